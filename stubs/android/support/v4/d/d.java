/*
 * Stand-in for the support library's SimpleCursorAdapter (short name d): hands on to
 * android.widget.SimpleCursorAdapter.
 */
package android.support.v4.d;

import android.content.Context;
import android.database.Cursor;
import android.widget.SimpleCursorAdapter;

public class d extends SimpleCursorAdapter {
    public d(Context context, int layout, String[] from, int[] to) {
        super(context, layout, null, from, to, 0);
    }

    /** Swaps its cursor. */
    public void b(Cursor cursor) {
        swapCursor(cursor);
    }
}

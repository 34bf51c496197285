/*
 * Stand-in for the support library's CursorLoader (short name d): hands on to
 * android.content.CursorLoader.
 */
package android.support.v4.a;

import android.content.Context;
import android.content.CursorLoader;
import android.database.Cursor;
import android.net.Uri;

public class d extends e<Cursor> {
    public d(Context context, Uri uri, String[] projection, String selection, String sortOrder) {
        super(new CursorLoader(context, uri, projection, selection, null, sortOrder));
    }
}

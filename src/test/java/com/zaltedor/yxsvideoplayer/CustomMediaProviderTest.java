/*
 * Exercises the video content provider through the ContentResolver under Robolectric: insert,
 * query, update, delete, getType, and refusal of unknown paths. insert builds a row whose title
 * and display name come from the file name after the last slash. count returns how many rows a
 * query with a given where clause sees. Each step in the first test depends on the rows the steps
 * before it left behind.
 */
package com.zaltedor.yxsvideoplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CustomMediaProviderTest {
    static final Uri VIDEO = Uri.parse("content://com.zaltedor.yxsvideoplayerdemo.provider/video");

    static Uri insert(String path, String holder, int excluded) {
        ContentValues values = new ContentValues();
        values.put("_data", path);
        // For "/sdcard/DCIM/a.mp4", the title and display name are "a.mp4".
        values.put("title", path.substring(path.lastIndexOf('/') + 1));
        values.put("_display_name", path.substring(path.lastIndexOf('/') + 1));
        values.put("duration", "01:00");
        values.put("videoholder", holder);
        values.put("excluded", excluded);
        return RuntimeEnvironment.getApplication().getContentResolver().insert(VIDEO, values);
    }

    static int count(Uri uri, String where) {
        Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver()
                .query(uri, new String[] {"_id", "_data"}, where, null, null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    @Test
    public void insertQueryUpdateDeleteAndType() {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        // The contract's URI must be the one used here, or the helpers would address a different
        // table.
        assertEquals(VIDEO, MediaContract.Video.VideoTable.getContentUri());
        Uri first = insert("/sdcard/DCIM/a.mp4", "Camera", 0);
        Uri second = insert("/sdcard/Movies/b.mkv", "Video", 0);
        // Removing the trailing id shows that insert returns the table URI with the new row's id
        // appended.
        assertEquals(VIDEO.toString(), first.toString().replaceFirst("/\\d+$", ""));
        assertEquals(2, count(VIDEO, null));
        // A row URI on its own sees exactly one row.
        assertEquals(1, count(second, null));

        // the row URI selects its own row, whatever the where clause says
        ContentValues values = new ContentValues();
        values.put("excluded", 1);
        assertEquals(1, resolver.update(first, values, "_id == -1", null));
        assertEquals(1, count(VIDEO, "excluded == 1"));
        // On the table URI, a null where clause updates both rows, including the one already
        // excluded.
        assertEquals(2, resolver.update(VIDEO, values, null, null));

        assertEquals(1, resolver.delete(first, null, null));
        assertEquals(1, count(VIDEO, null));
        // A where clause with a bound argument deletes only the matching row.
        assertEquals(1, resolver.delete(VIDEO, "_data == ?", new String[] {"/sdcard/Movies/b.mkv"}));
        assertEquals(0, count(VIDEO, null));

        String type = "vnd.android.cursor.dir/vnd.com.zaltedor.yxsvideoplayerdemo.provider.media_files";
        assertEquals(type, resolver.getType(VIDEO));
        // A row URI with any id gets the same dir type as the table.
        assertEquals(type, resolver.getType(ContentUris.withAppendedId(VIDEO, 7)));
    }

    @Test
    public void unknownUriIsRefused() {
        Uri unknown = Uri.parse("content://com.zaltedor.yxsvideoplayerdemo.provider/audio");
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        try {
            resolver.query(unknown, null, null, null, null);
            fail("query");
        } catch (IllegalArgumentException expected) {
            // query must name the problem in its message.
            assertTrue(expected.getMessage().contains("Unknown URI"));
        }
        try {
            resolver.insert(unknown, new ContentValues());
            fail("insert");
        } catch (IllegalArgumentException expected) {
            // insert's message only has to be non-empty.
            assertFalse(expected.getMessage().isEmpty());
        }
    }
}

package com.zaltedor.yxsvideoplayer;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore.MediaColumns;
import android.provider.MediaStore.Video.Media;
import android.support.v4.app.r;
import android.support.v4.app.s;
import android.widget.ListView;

import com.zaltedor.common.R;

import java.util.ArrayList;

public class ExcludedFileList extends android.support.v4.app.FragmentActivity {
	private static final String TAG = "ExcludedFileList";

	public static final class ExcludedFileListFragment extends r implements s.a {
		private final ArrayList<Long> checkedIds = new ArrayList<Long>();
		private android.support.v4.d.d adapter = null;
		
		@Override
		public final void a(final ListView l, final int position, final long id) {
			if (l.isItemChecked(position)) {
				checkedIds.add(id);
			} else {
				// id is a long, so it is boxed and remove(Object) is called. This deletes that
				// value, not the element at that index.
				checkedIds.remove(id);
			}
		}

		@Override
		public final void a(final Object data) {
			adapter.b((Cursor) data);
			if (l()) {
				super.a(true, true);
			} else {
				super.a(true, false);
			}
		}

		@Override
		public final void c(final Bundle savedInstanceState) {
			super.c(savedInstanceState);
			// Earlier selections are dropped, so only ids checked in this list are re-included.
			checkedIds.clear();
			a(j().getString(R.string.no_excluded_files_message));
			// Both mapped columns must also be in the loader's column list.
			adapter = new android.support.v4.d.d(i(), R.layout.excluded_file_list_item, 
					new String[] {MediaColumns.TITLE, MediaColumns.DATA}, 
							new int[] {R.id.list_excluded_file_title, R.id.list_excluded_file_path_name});
			a(adapter);
			super.a(false, true);
			m().a(this);
			// Several files can be checked at once
			final ListView list = c();
			list.setItemsCanFocus(false);
			list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		}

		@Override
		public final android.support.v4.a.e<Cursor> g_() {
			final Uri contentUri = MediaContract.Video.VideoTable.getContentUri();
			final String[] columns = {Media._ID, MediaColumns.TITLE, MediaColumns.DATA, 
					"excluded"};
			// Only rows with a non-empty path and excluded == 1 are listed, ordered by title with
			// Unicode collation.
			return new android.support.v4.a.d(i(), contentUri, columns, 
					MediaColumns.DATA + " != '' AND " + "excluded" + " == 1", 
					MediaColumns.TITLE + " COLLATE UNICODE");
		}
		
		@Override
		public final void h_() {
			adapter.b((Cursor) null);
		}

		@Override
		public final void o() {
			super.o();
			final ContentResolver contentResolver = i().getContentResolver();
			final String[] projection = new String[] {"excluded"};
			// Every file still checked gets excluded set back to 0. A row is updated only if the
			// query still finds it.
			for (final long id : checkedIds) {
				final Uri lookupUri = ContentUris.withAppendedId(MediaContract.Video.VideoTable.getContentUri(), id);
				final Cursor idCursor = contentResolver.query(lookupUri, projection, null, null, null);
				if (idCursor != null) {
					if (idCursor.getCount() > 0 && idCursor.moveToFirst()) {
						final ContentValues values = new ContentValues();
						values.put("excluded", 0);
						contentResolver.update(lookupUri, values, null, null);
						new StringBuilder("File included uri=").append(lookupUri);
					}
					idCursor.close();
				}
			}
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A new fragment is added only when none is found there, so a repeated onCreate does not
		// add a second list.
		if (c().a(android.R.id.content) == null) {
			final r listFragment = new ExcludedFileListFragment();
			c().a().a(listFragment).b();
		}
	}
}

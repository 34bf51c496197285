/*
 * Lists the videos flagged excluded in the app's video table and lets the user un-exclude several
 * of them. The activity adds one ListFragment, which loads the rows through a CursorLoader and
 * binds title and path with a SimpleCursorAdapter. Item clicks add or remove row ids in
 * checkedIds. When the fragment pauses, each checked row that still exists has its excluded column
 * set to 0, so those files drop out of the list the next time it loads.
 */
package com.zaltedor.yxsvideoplayer;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore.MediaColumns;
import android.provider.MediaStore.Video.Media;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.ListFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.View;
import android.widget.ListView;

import com.zaltedor.common.R;

import java.util.ArrayList;

public class ExcludedFileList extends FragmentActivity {
	private static final String TAG = "ExcludedFileList";

	public static final class ExcludedFileListFragment extends ListFragment implements LoaderManager.LoaderCallbacks<Cursor> {
		/**
		 * Row ids the user has checked. Cleared in onActivityCreated and read in onPause to write
		 * the changes back.
		 */
		private final ArrayList<Long> checkedIds = new ArrayList<Long>();
		private SimpleCursorAdapter adapter = null;
		
		@Override
		public final void onListItemClick(final ListView l, final View v, final int position, final long id) {
			if (l.isItemChecked(position)) {
				checkedIds.add(id);
			} else {
				// The long id is boxed to a Long, so this removes by value rather than by index.
				checkedIds.remove(id);
			}
		}

		@Override
		public final void onLoadFinished(final Loader<Cursor> loader, final Cursor data) {
			adapter.swapCursor(data);
			// Animates the list in only when the fragment is resumed; otherwise it is shown
			// without animation.
			if (isResumed()) {
				setListShown(true);
			} else {
				setListShownNoAnimation(true);
			}
		}

		@Override
		public final void onActivityCreated(final Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
			checkedIds.clear();
			setEmptyText(getResources().getString(R.string.no_excluded_files_message));
			adapter = new SimpleCursorAdapter(getActivity(), R.layout.excluded_file_list_item, null,
					new String[] {MediaColumns.TITLE, MediaColumns.DATA}, 
							new int[] {R.id.list_excluded_file_title, R.id.list_excluded_file_path_name}, 0);
			setListAdapter(adapter);
			// Shows the progress indicator until onLoadFinished delivers the first cursor.
			setListShown(false);
			getLoaderManager().initLoader(0, null, this);
			// Several files can be checked at once
			final ListView list = getListView();
			list.setItemsCanFocus(false);
			list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		}

		@Override
		public final Loader<Cursor> onCreateLoader(final int id, final Bundle args) {
			final Uri contentUri = MediaContract.Video.VideoTable.getContentUri();
			final String[] columns = {Media._ID, MediaColumns.TITLE, MediaColumns.DATA, 
					"excluded"};
			// Rows with an empty path are skipped. Sorting by title uses the UNICODE collation.
			return new CursorLoader(getActivity(), contentUri, columns, 
					MediaColumns.DATA + " != '' AND " + "excluded" + " == 1", null, 
					MediaColumns.TITLE + " COLLATE UNICODE");
		}
		
		@Override
		public final void onLoaderReset(final Loader<Cursor> loader) {
			adapter.swapCursor(null);
		}

		@Override
		public final void onPause() {
			super.onPause();
			final ContentResolver contentResolver = getActivity().getContentResolver();
			final String[] projection = new String[] {"excluded"};
			for (final long id : checkedIds) {
				final Uri lookupUri = ContentUris.withAppendedId(MediaContract.Video.VideoTable.getContentUri(), id);
				final Cursor idCursor = contentResolver.query(lookupUri, projection, null, null, null);
				if (idCursor != null) {
					// The query confirms the row still exists before the update, so rows removed
					// in the meantime are left alone.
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
		// After a configuration change the fragment manager restores the fragment itself, so a new
		// one is added only on first creation.
		if (getSupportFragmentManager().findFragmentById(android.R.id.content) == null) {
			final ListFragment listFragment = new ExcludedFileListFragment();
			getSupportFragmentManager().beginTransaction().add(android.R.id.content, listFragment).commit();
		}
	}
}

/*
 * Lists the provider's video rows through a CursorLoader into a SimpleCursorAdapter that shows
 * title and duration. onActivityCreated builds the adapter, hides the list, wires the long-press
 * exclude dialog and only then calls applyFilter, which fixes the selection and starts loader 0.
 * The selection must be set before initLoader because onCreateLoader reads it. onLoadFinished
 * swaps the cursor in and shows the list. A tap reads the row's file path and opens it in
 * DemoMovieView, and the options menu opens ExcludedFileList.
 */
package com.zaltedor.yxsvideoplayer;

import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore.MediaColumns;
import android.provider.MediaStore.Video.Media;
import android.support.v4.app.ListFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zaltedor.yxsvideoplayerdemo.R;

import java.io.File;

/**
 * The list of the provider's videos that are not excluded; a subclass narrows it with
 * extraSelection. A tap plays the file, a long press offers to exclude it.
 */
public class BaseVideoFragment extends ListFragment implements LoaderManager.LoaderCallbacks<Cursor> {
	private static final int MENU_EXCLUDED_FILES = 1;
	/**
	 * Appended as-is after the base condition, so a non-empty value must begin with its own
	 * connector, such as " AND " followed by a condition.
	 */
	protected String extraSelection = "";
	private String selection;
	private SimpleCursorAdapter adapter = null;

	/**
	 * Sets up the loader with the base selection and extraSelection, which a subclass sets first.
	 */
	public void applyFilter(final Bundle savedInstanceState) {
		// With the default empty extraSelection this gives "_data != '' AND excluded == 0", which
		// keeps rows that have a path and are not excluded.
		selection = MediaColumns.DATA + " != '' AND " + "excluded" + " == 0" + extraSelection;
		// initLoader reuses a loader that already has id 0, so onCreateLoader is not called again
		// and a selection changed by a later applyFilter call is not used.
		getLoaderManager().initLoader(0, null, this);
	}

	@Override
	public final void onActivityCreated(final Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setEmptyText(getResources().getString(R.string.no_videos_message));
		// The null cursor leaves the list empty until onLoadFinished swaps the loaded one in. The
		// from and to arrays pair title with video_title and duration with video_duration.
		adapter = new SimpleCursorAdapter(getActivity(), R.layout.video_list_item, null,
				new String[] {MediaColumns.TITLE, Media.DURATION},
				new int[] {R.id.video_title, R.id.video_duration}, 0);
		setListAdapter(adapter);
		// The list stays hidden behind the progress indicator until the first load finishes.
		setListShown(false);
		setHasOptionsMenu(true);
		getListView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(final AdapterView<?> parent, final View view,
					final int position, final long id) {
				// The dialog has one item. Choosing it marks the long-pressed row's id as excluded
				// in the provider, and the base selection leaves that row out of the next load.
				new AlertDialog.Builder(getActivity()).setItems(new CharSequence[] {getResources().getString(R.string.exclude_msg)},
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(final DialogInterface dialog, final int which) {
								final ContentValues values = new ContentValues();
								values.put("excluded", 1);
								getActivity().getContentResolver().update(ContentUris.withAppendedId(
										MediaContract.Video.VideoTable.getContentUri(), id), values, null, null);
							}
						}).show();
				// Returning true consumes the long press, so no item click follows it.
				return true;
			}
		});
		applyFilter(savedInstanceState);
	}

	@Override
	public final void onListItemClick(final ListView l, final View v, final int position, final long id) {
		// The adapter's item at a position is its cursor moved to that row, so DATA is read from
		// the tapped row.
		final Cursor cursor = (Cursor) adapter.getItem(position);
		final String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaColumns.DATA));
		// The app's own VIEW action: DemoMovieView then connects no second DemoClient.
		startActivity(new Intent(getActivity().getPackageName() + ".action.VIEW", Uri.fromFile(new File(path)),
				getActivity(), DemoMovieView.class));
	}

	@Override
	public final Loader<Cursor> onCreateLoader(final int id, final Bundle args) {
		final String[] columns = {Media._ID, MediaColumns.TITLE, MediaColumns.DATA, Media.DURATION};
		return new CursorLoader(getActivity(), MediaContract.Video.VideoTable.getContentUri(), columns,
				selection, null, MediaColumns.TITLE + " COLLATE UNICODE");
	}

	@Override
	public final void onLoadFinished(final Loader<Cursor> loader, final Cursor data) {
		adapter.swapCursor(data);
		// The list animates in only when the fragment is on screen. A load that finishes before
		// resume shows the list at once.
		if (isResumed()) {
			setListShown(true);
		} else {
			setListShownNoAnimation(true);
		}
	}

	@Override
	public final void onLoaderReset(final Loader<Cursor> loader) {
		// Drops the cursor that the loader is about to close, so the adapter never reads a closed
		// cursor.
		adapter.swapCursor(null);
	}

	@Override
	public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
		menu.add(Menu.NONE, MENU_EXCLUDED_FILES, Menu.NONE, R.string.excluded_files_msg);
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		// Returning false for other ids lets the activity or other fragments handle them.
		if (item.getItemId() != MENU_EXCLUDED_FILES) {
			return false;
		}
		startActivity(new Intent(getActivity(), ExcludedFileList.class));
		return true;
	}
}

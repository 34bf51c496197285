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
import android.support.v4.app.r;
import android.support.v4.app.s;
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
public class BaseVideoFragment extends r implements s.a {
	private static final int MENU_EXCLUDED_FILES = 1;
	protected String extraSelection = "";
	private String selection;
	private android.support.v4.d.d adapter = null;

	/**
	 * Sets up the loader with the base selection and extraSelection, which a subclass sets first.
	 */
	public void applyFilter(final Bundle savedInstanceState) {
		selection = MediaColumns.DATA + " != '' AND " + "excluded" + " == 0" + extraSelection;
		m().a(this);
	}

	@Override
	public final void c(final Bundle savedInstanceState) {
		super.c(savedInstanceState);
		a(j().getString(R.string.no_videos_message));
		adapter = new android.support.v4.d.d(i(), R.layout.video_list_item,
				new String[] {MediaColumns.TITLE, Media.DURATION},
				new int[] {R.id.video_title, R.id.video_duration});
		a(adapter);
		super.a(false, true);
		setHasOptionsMenu(true);
		c().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(final AdapterView<?> parent, final View view,
					final int position, final long id) {
				new AlertDialog.Builder(i()).setItems(new CharSequence[] {j().getString(R.string.exclude_msg)},
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(final DialogInterface dialog, final int which) {
								final ContentValues values = new ContentValues();
								values.put("excluded", 1);
								i().getContentResolver().update(ContentUris.withAppendedId(
										MediaContract.Video.VideoTable.getContentUri(), id), values, null, null);
							}
						}).show();
				return true;
			}
		});
		applyFilter(savedInstanceState);
	}

	@Override
	public final void a(final ListView l, final int position, final long id) {
		final Cursor cursor = (Cursor) adapter.getItem(position);
		final String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaColumns.DATA));
		// The app's own VIEW action: DemoMovieView then connects no second DemoClient.
		startActivity(new Intent(i().getPackageName() + ".action.VIEW", Uri.fromFile(new File(path)),
				i(), DemoMovieView.class));
	}

	@Override
	public final android.support.v4.a.e<Cursor> g_() {
		final String[] columns = {Media._ID, MediaColumns.TITLE, MediaColumns.DATA, Media.DURATION};
		return new android.support.v4.a.d(i(), MediaContract.Video.VideoTable.getContentUri(), columns,
				selection, MediaColumns.TITLE + " COLLATE UNICODE");
	}

	@Override
	public final void a(final Object data) {
		adapter.b((Cursor) data);
		super.a(true, l());
	}

	@Override
	public final void h_() {
		adapter.b((Cursor) null);
	}

	@Override
	public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
		menu.add(Menu.NONE, MENU_EXCLUDED_FILES, Menu.NONE, R.string.excluded_files_msg);
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		if (item.getItemId() != MENU_EXCLUDED_FILES) {
			return false;
		}
		startActivity(new Intent(i(), ExcludedFileList.class));
		return true;
	}
}

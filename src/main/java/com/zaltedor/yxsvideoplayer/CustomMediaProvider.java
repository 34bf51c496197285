/*
 * Exposes one SQLite table of media-file records through the content-provider interface. onCreate
 * builds the authority from the package name and registers two URI patterns: the "video"
 * collection as code 2 and "video/#" single rows as code 1. It also creates the DatabaseHelper
 * that query, insert, update and delete open on demand. Query, update and delete turn code 1 into
 * an "_id ==" selection built from the last path segment and pass the caller's selection through
 * for code 2; insert accepts either code. Every operation throws IllegalArgumentException for
 * other URIs, and writes notify the content resolver so cursors registered by query see changes.
 */
package com.zaltedor.yxsvideoplayer;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import java.util.HashMap;

public class CustomMediaProvider extends ContentProvider {
	/**
	 * Static and empty until onCreate adds the patterns, because the authority depends on the
	 * package name; matching before then returns NO_MATCH and every operation throws.
	 */
	private static final UriMatcher uriMatcher;
	/**
	 * Maps each column name to itself; query installs it on SQLiteQueryBuilder, which then rejects
	 * projected columns missing from the map and uses all mapped columns when the projection is
	 * null.
	 */
	private static final HashMap<String, String> projectionMap;

	private DatabaseHelper databaseHelper;

	/**
	 * Set in onCreate; getType returns this same directory type for both single-row and collection
	 * URIs.
	 */
	private String mimeType;

	/**
	 * Opens "media_files.db" at schema version 2; a different stored version makes the framework
	 * call onUpgrade on first open.
	 */
	static final class DatabaseHelper extends SQLiteOpenHelper {
		DatabaseHelper(final Context context) {
			super(context, "media_files.db", null, 2);
		}

		@Override
		public final void onCreate(final SQLiteDatabase db) {
			// "_id INTEGER PRIMARY KEY" aliases the SQLite rowid, which is the id insert returns
			// and the value the "video/#" selection compares against.
			db.execSQL("CREATE TABLE media_files ("
					+ "_id INTEGER PRIMARY KEY,"
					+ "artist TEXT,"
					+ "album TEXT,"
					+ "title TEXT,"
					+ "_data TEXT,"
					+ "mime_type TEXT,"
					+ "_display_name TEXT,"
					+ "_size INTEGER,"
					+ "date_added INTEGER,"
					+ "duration TEXT,"
					+ "resolution TEXT,"
					+ "datetaken INTEGER,"
					+ "bookmark INTEGER,"
					+ "videoholder TEXT,"
					+ "audiochannel INTEGER,"
					+ "subtitlechannel INTEGER,"
					+ "thumbnail DATA STREAM,"
					+ "excluded INTEGER" + ");");
		}

		@Override
		public final void onUpgrade(final SQLiteDatabase db,
				final int oldVersion, final int newVersion) {
			new StringBuilder("Upgrading database from version ").append(
					oldVersion).append(" to ").append(newVersion).append(
					", which will destroy all old data");

			// Any version change drops the table and rebuilds it empty, so every stored row is
			// lost on upgrade.
			db.execSQL("DROP TABLE IF EXISTS media_files");

			onCreate(db);
		}
	}

	static {
		uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		projectionMap = new HashMap<String, String>();
		projectionMap.put("_id", "_id");

		projectionMap.put("artist", "artist");
		projectionMap.put("album", "album");
		projectionMap.put("title", "title");

		projectionMap.put("_data", "_data");
		projectionMap.put("mime_type", "mime_type");
		projectionMap.put("_display_name",
				"_display_name");

		projectionMap.put("_size", "_size");
		projectionMap.put("date_added", "date_added");

		projectionMap.put("duration",
				"duration");
		projectionMap.put("resolution",
				"resolution");
		projectionMap.put("datetaken",
				"datetaken");
		projectionMap.put("bookmark",
				"bookmark");
		projectionMap.put("videoholder",
				"videoholder");

		projectionMap.put("audiochannel",
				"audiochannel");
		projectionMap.put("subtitlechannel",
				"subtitlechannel");

		projectionMap.put("thumbnail", "thumbnail");
		projectionMap.put("excluded", "excluded");
	}

	@Override
	public int delete(final Uri url, final String where,
			final String[] whereArgs) {
		final SQLiteDatabase db = databaseHelper.getWritableDatabase();
		int count;

		String effectiveWhere;
		switch (uriMatcher.match(url)) {
		case 1: {
			// For a single-row URI the caller's where is replaced, not combined, so only the id
			// from the path selects the row.
			effectiveWhere = "_id == " + url.getLastPathSegment();
			break;
		}
		case 2: {
			// A null where on the collection URI removes every row in the table.
			effectiveWhere = where;
			break;
		}
		default: {
			throw new IllegalArgumentException("Unknown URI ".concat(String.valueOf(url)));
		}
		}

		count = db.delete("media_files", effectiveWhere, whereArgs);

		// Notifies on the URI as given, even when count is 0.
		getContext().getContentResolver().notifyChange(url, null);

		return count;
	}

	@Override
	public String getType(final Uri url) {
		String type;

		switch (uriMatcher.match(url)) {
		case 1:
		case 2: {
			type = mimeType;
			break;
		}
		default: {
			throw new IllegalArgumentException("Unknown URI ".concat(String.valueOf(url)));
		}
		}
		return type;
	}

	@Override
	public Uri insert(final Uri url, final ContentValues initialValues) {
		Uri insertedUri = null;
		ContentValues values;

		switch (uriMatcher.match(url)) {
		case 1:
		case 2: {
			// A null initialValues becomes an empty set of values instead of failing here.
			if (initialValues != null) {
				values = new ContentValues(initialValues);
			} else {
				values = new ContentValues();
			}

			final SQLiteDatabase db = databaseHelper.getWritableDatabase();
			final long rowId = db.insert("media_files", null, values);
			// SQLiteDatabase.insert returns -1 on failure, so any non-positive id is reported as
			// an SQLException.
			if (rowId > 0) {
				// The id is appended to the URI as passed; inserting through ".../video" that
				// yields row 7 returns ".../video/7".
				insertedUri = ContentUris.withAppendedId(url, rowId);

				getContext().getContentResolver().notifyChange(insertedUri,
						null);
			} else {
				throw new SQLException("Failed to insert row into " + url);
			}
			break;
		}
		default: {
			throw new IllegalArgumentException("Unknown URI ".concat(String.valueOf(url)));
		}
		}

		return insertedUri;
	}

	@Override
	public boolean onCreate() {
		// For package "com.zaltedor.yxsvideoplayer" the authority is
		// "com.zaltedor.yxsvideoplayer.provider", and the type becomes
		// "vnd.android.cursor.dir/vnd.com.zaltedor.yxsvideoplayer.provider.media_files".
		final String authority = getContext().getPackageName() + ".provider";
		mimeType = "vnd.android.cursor.dir/" + "vnd." + authority
				+ ".media_files";
		MediaContract.Video.VideoTable.setUri(authority, "video");
		uriMatcher.addURI(authority, "video", 2);
		// "#" matches only a numeric segment, so ".../video/abc" gets NO_MATCH and is rejected.
		uriMatcher.addURI(authority, "video/#", 1);

		// Constructing the helper does not open the file; the first getWritableDatabase or
		// getReadableDatabase call creates or upgrades it.
		databaseHelper = new DatabaseHelper(getContext());
		return true;
	}

	@Override
	public Cursor query(final Uri url, final String[] project,
			final String where, final String[] whereArgs, final String sortOrder) {
		final SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
		String effectiveWhere;
		String effectiveSortOrder;

		queryBuilder.setTables("media_files");

		switch (uriMatcher.match(url)) {
		case 1: {
			// Single row - "_id" added
			effectiveWhere = "_id == " + url.getLastPathSegment();
			break;
		}
		case 2: {
			// Multiple row - filter
			effectiveWhere = where;
			break;
		}
		default: {
			throw new IllegalArgumentException("Unknown URI ".concat(String.valueOf(url)));
		}
		}

		// If no sort order is specified use the default
		if (TextUtils.isEmpty(sortOrder)) {
			// The default order lists rows by display name, descending.
			effectiveSortOrder = "_display_name DESC";
		} else {
			effectiveSortOrder = sortOrder;
		}

		// Set the projection map for the query
		queryBuilder.setProjectionMap(projectionMap);

		// Get a readable database to perform the query on
		final SQLiteDatabase db = databaseHelper.getReadableDatabase();

		// Perform the query and return a cursor
		final Cursor queryCursor = queryBuilder.query(db, project,
				effectiveWhere, whereArgs, null, null, effectiveSortOrder);

		// Tell the cursor to watch for notification on the given URI and return the cursor
		queryCursor.setNotificationUri(getContext().getContentResolver(), url);
		return queryCursor;
	}

	@Override
	public int update(final Uri url, final ContentValues values,
			final String where, final String[] whereArgs) {
		// Initialize the database
		final SQLiteDatabase db = databaseHelper.getWritableDatabase();
		int count;
		String effectiveWhere;

		switch (uriMatcher.match(url)) {
		case 1: {
			// Single row update "_id" added
			effectiveWhere = "_id == " + url.getLastPathSegment();
			break;
		}
		case 2: {
			// Multiple row update - filter
			effectiveWhere = where;
			break;
		}
		default: {
			throw new IllegalArgumentException("Unknown URI ".concat(String.valueOf(url)));
		}
		}

		// Returns the number of rows changed; for a single-row URI the caller's where is ignored
		// just as in delete.
		count = db.update("media_files", values, effectiveWhere, whereArgs);

		// Observers are notified even when no row matched.
		getContext().getContentResolver().notifyChange(url, null);
		return count;
	}
}

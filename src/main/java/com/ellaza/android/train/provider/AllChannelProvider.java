/*
 * Stores channel records in a single SQLite table and exposes them as a content provider at two
 * URI shapes: "channel" for the whole table and "channel/#" for one row by _ID. The static block
 * builds the URI matcher and the column map before any instance exists. onCreate only creates the
 * open helper, and the query, insert, update and delete methods get the database from it on each
 * call. Every write notifies the content resolver, and query registers its URI on the returned
 * cursor, so observers of that URI see later changes.
 */
package com.ellaza.android.train.provider;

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

import com.ellaza.android.train.provider.AllChannelProviderConfigs.Channel;

import java.util.HashMap;

public class AllChannelProvider extends ContentProvider {

	private static final String DATABASE_NAME = "allchannel.db";
	/**
	 * onUpgrade drops and recreates the table, so raising this number discards every stored row on
	 * devices that already have the file.
	 */
	private static final int DATABASE_VERSION = 9;
	private static final String CHANNEL_TABLE_NAME = "table_all_channel";

	/**
	 * Maps each column name to itself. The query builder checks requested projection columns
	 * against this map, so a new column must be added here as well as in onCreate.
	 */
	private static HashMap<String, String> channelProjectionMap;

	/**
	 * Codes returned by sUriMatcher.match; any other URI yields NO_MATCH and reaches the default
	 * branch, which throws.
	 */
	private static final int CHANNEL = 1;
	private static final int CHANNEL_ID = 2;

	private static final UriMatcher sUriMatcher;

	/**
	 * This class helps open, create, and upgrade the database file.
	 */
	private static class DatabaseHelper extends SQLiteOpenHelper {

		DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// Runs only when the database file is first created, so a schema change also needs a
			// DATABASE_VERSION bump. _ID as INTEGER PRIMARY KEY is the SQLite rowid, which is why
			// insert's returned row id can be used as _ID.
			db.execSQL("CREATE TABLE " + CHANNEL_TABLE_NAME + " ("
					+ Channel._ID + " INTEGER PRIMARY KEY," + Channel.CHANNEL_ID
					+ " TEXT," + Channel.CHANNEL_NAME + " TEXT,"
					+ Channel.CHANNEL_ICON + " TEXT,"
					+ Channel.CHANNEL_SNIPPET + " TEXT,"
					+ Channel.CHANNEL_RATING + " TEXT,"
					+ Channel.CHANNEL_CATEGORY_ID + " TEXT,"
					+ Channel.CHANNEL_LOCAL_ICON + " TEXT,"
					+ Channel.CHANNEL_LIST_ICON + " TEXT,"
					+ Channel.CHANNEL_TITLE_ICON + " TEXT,"
					+ Channel.CHANNEL_NOT_DELETE + " TEXT,"
					+ Channel.CHANNEL_SORT + " NUMBER,"
					+ Channel.CHANNEL_REFRESH_TIME + " NUMBER,"
					+ Channel.CHANNEL_REFRESH_RANGE + " NUMBER,"
					+ Channel.FLAG + " NUMBER," + Channel.UPDATE_TIME
					+ " NUMBER," + Channel.CHANNEL_TEMPLATE_ALIAS + " TEXT,"
					+ Channel.CHANNEL_IS_REDIRECT + " TEXT,"
					+ Channel.CHANNEL_IS_FLASH + " TEXT,"
					+ Channel.CHANNEL_IS_CHANNEL + " TEXT,"
					+ Channel.CHANNEL_TEMP1 + " NUMBER,"
					+ Channel.CHANNEL_TEMP2 + " NUMBER,"
					+ Channel.CHANNEL_SHOW_VIEW + " TEXT,"
					+ Channel.CHANNEL_SHOW_CONTENTS + " TEXT,"
					+ Channel.CHANNEL_TEMP5 + " TEXT,"
					+ Channel.CHANNEL_TEMP6 + " TEXT,"
					+ Channel.CHANNEL_SHOW_TYPE + " TEXT,"
					+ Channel.CHANNEL_IS_NEW + " TEXT,"
					+ Channel.CHANNEL_TEMP7 + " TEXT,"
					+ Channel.CHANNEL_TEMP8 + " TEXT,"
					+ Channel.CHANNEL_TEMP9 + " TEXT" + ");");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Ignores oldVersion and newVersion, so every upgrade path loses all data.
			db.execSQL("DROP TABLE IF EXISTS " + CHANNEL_TABLE_NAME);
			onCreate(db);
		}
	}

	/**
	 * Null until onCreate runs; each CRUD method depends on it.
	 */
	private DatabaseHelper mOpenHelper;

	public AllChannelProvider() {
	}

	@Override
	public int delete(Uri uri, String where, String[] whereArgs) {
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		int count;
		switch (sUriMatcher.match(uri)) {
		case CHANNEL:
			count = db.delete(CHANNEL_TABLE_NAME, where, whereArgs);
			break;

		case CHANNEL_ID:
			// For "channel/5" the path segments are ["channel", "5"], so index 1 is the id. The
			// "#" pattern guarantees digits, so the segment is placed straight into the SQL as a
			// number.
			String segment = uri.getPathSegments().get(1);
			// With where "flag=?" the clause becomes "_id=5 AND (flag=?)". The parentheses keep an
			// OR in the caller's clause from widening the match beyond row 5.
			count = db.delete(
					CHANNEL_TABLE_NAME,
					Channel._ID
							+ "="
							+ segment
							+ (!TextUtils.isEmpty(where) ? " AND (" + where
									+ ')' : ""), whereArgs);
			break;

		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		// Notifies even when count is 0.
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	@Override
	public String getType(Uri uri) {
		switch (sUriMatcher.match(uri)) {
		case CHANNEL:
			return Channel.CONTENT_TYPE;

		case CHANNEL_ID:
			return Channel.CONTENT_ITEM_TYPE;

		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
	}

	/**
	 * Only the collection URI is accepted. The values are copied, so the defaults added below do
	 * not change the caller's object.
	 */
	@Override
	public Uri insert(Uri uri, ContentValues initialValues) {
		// Validate the requested uri
		if (sUriMatcher.match(uri) != CHANNEL) {
			throw new IllegalArgumentException("Unknown URI " + uri);
		}

		ContentValues values;
		if (initialValues != null) {
			values = new ContentValues(initialValues);
		} else {
			values = new ContentValues();
		}

		// Make sure that the fields are all set
		if (values.containsKey(Channel.FLAG) == false) {
			values.put(Channel.FLAG, 0);
		}

		if (values.containsKey(Channel.CHANNEL_NOT_DELETE) == false) {
			values.put(Channel.CHANNEL_NOT_DELETE, "false");
		}

		if (values.containsKey(Channel.CHANNEL_REFRESH_TIME) == false) {
			// Default of 300 * 1000 = 300000 ms.
			values.put(Channel.CHANNEL_REFRESH_TIME, 300 * 1000L);
		}
		if (values.containsKey(Channel.CHANNEL_REFRESH_RANGE) == false) {
			values.put(Channel.CHANNEL_REFRESH_RANGE, 500);
		}
		if (values.containsKey(Channel.UPDATE_TIME) == false) {
			// Epoch milliseconds; this is also the column used by the default sort order in query.
			Long now = Long.valueOf(System.currentTimeMillis());
			values.put(Channel.UPDATE_TIME, now);
		}

		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		// Values always hold at least the defaults set above, so the _ID null-column hack never
		// has to supply an empty row.
		long rowId = db.insert(CHANNEL_TABLE_NAME, Channel._ID, values);
		// SQLiteDatabase.insert returns -1 on failure, and assigned rowids start at 1, so a
		// positive id means the row was written.
		if (rowId > 0) {
			// The notification goes to the new row's URI built from Channel.CONTENT_URI, not to
			// the URI the caller passed.
			Uri smsUri = ContentUris
					.withAppendedId(Channel.CONTENT_URI, rowId);
			getContext().getContentResolver().notifyChange(smsUri, null);
			return smsUri;
		}

		throw new SQLException("Failed to insert row into " + uri);
	}

	@Override
	public boolean onCreate() {
		// The database is not opened here. The helper opens it on the first getReadableDatabase or
		// getWritableDatabase call, which is also when its onCreate or onUpgrade runs.
		mOpenHelper = new DatabaseHelper(getContext());
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

		switch (sUriMatcher.match(uri)) {
		case CHANNEL:
			qb.setTables(CHANNEL_TABLE_NAME);
			qb.setProjectionMap(channelProjectionMap);
			break;

		case CHANNEL_ID:
			qb.setTables(CHANNEL_TABLE_NAME);
			qb.setProjectionMap(channelProjectionMap);
			// The query builder ANDs this id restriction with the caller's selection.
			qb.appendWhere(Channel._ID + "=" + uri.getPathSegments().get(1));
			break;

		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}

		// If no sort order is specified use the default
		String orderBy;
		// A null or empty sortOrder falls back to ascending updatetime.
		if (TextUtils.isEmpty(sortOrder)) {
			orderBy = Channel.DEFAULT_SORT_ORDER;
		} else {
			orderBy = sortOrder;
		}

		// Get the database and run the query
		SQLiteDatabase db = mOpenHelper.getReadableDatabase();
		// No GROUP BY or HAVING is applied.
		Cursor c = qb.query(db, projection, selection, selectionArgs, null,
				null, orderBy);

		// Tell the cursor what uri to watch, so it knows when its source data
		// changes
		c.setNotificationUri(getContext().getContentResolver(), uri);
		return c;
	}

	@Override
	public int update(Uri uri, ContentValues values, String where,
			String[] whereArgs) {
		// Unlike insert, update writes the timestamp into the caller's own ContentValues. values
		// must be non-null because containsKey is called on it.
		Long now = Long.valueOf(System.currentTimeMillis());
		// Make sure that the update time is set
		if (values.containsKey(Channel.UPDATE_TIME) == false) {
			values.put(Channel.UPDATE_TIME, now);
		}
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		int count;
		switch (sUriMatcher.match(uri)) {
		case CHANNEL:
			count = db.update(CHANNEL_TABLE_NAME, values, where, whereArgs);
			break;

		case CHANNEL_ID:
			// Same id extraction and parenthesised AND as in delete.
			String segment = uri.getPathSegments().get(1);
			count = db.update(
					CHANNEL_TABLE_NAME,
					values,
					Channel._ID
							+ "="
							+ segment
							+ (!TextUtils.isEmpty(where) ? " AND (" + where
									+ ')' : ""), whereArgs);
			break;

		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		// Notifies the URI as passed, even when no row matched.
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	static {
		// With NO_MATCH as the root code, match returns -1 for any URI that fits neither pattern.
		sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		sUriMatcher.addURI(AllChannelProviderConfigs.AUTHORITY, "channel",
				CHANNEL);
		sUriMatcher.addURI(AllChannelProviderConfigs.AUTHORITY, "channel/#",
				CHANNEL_ID);

		// Lists the same columns as the CREATE TABLE statement in onCreate.
		channelProjectionMap = new HashMap<String, String>();
		channelProjectionMap.put(Channel._ID, Channel._ID);
		channelProjectionMap.put(Channel.CHANNEL_ID, Channel.CHANNEL_ID);
		channelProjectionMap.put(Channel.CHANNEL_NAME, Channel.CHANNEL_NAME);
		channelProjectionMap.put(Channel.CHANNEL_ICON, Channel.CHANNEL_ICON);
		channelProjectionMap.put(Channel.CHANNEL_SNIPPET,
				Channel.CHANNEL_SNIPPET);
		channelProjectionMap.put(Channel.CHANNEL_RATING, Channel.CHANNEL_RATING);
		channelProjectionMap.put(Channel.CHANNEL_CATEGORY_ID,
				Channel.CHANNEL_CATEGORY_ID);
		channelProjectionMap.put(Channel.CHANNEL_LOCAL_ICON,
				Channel.CHANNEL_LOCAL_ICON);
		channelProjectionMap.put(Channel.CHANNEL_LIST_ICON,
				Channel.CHANNEL_LIST_ICON);
		channelProjectionMap.put(Channel.CHANNEL_TITLE_ICON,
				Channel.CHANNEL_TITLE_ICON);
		channelProjectionMap.put(Channel.CHANNEL_NOT_DELETE,
				Channel.CHANNEL_NOT_DELETE);
		channelProjectionMap.put(Channel.CHANNEL_SORT, Channel.CHANNEL_SORT);
		channelProjectionMap.put(Channel.CHANNEL_REFRESH_TIME,
				Channel.CHANNEL_REFRESH_TIME);
		channelProjectionMap.put(Channel.CHANNEL_REFRESH_RANGE,
				Channel.CHANNEL_REFRESH_RANGE);
		channelProjectionMap.put(Channel.FLAG, Channel.FLAG);
		channelProjectionMap.put(Channel.UPDATE_TIME, Channel.UPDATE_TIME);
		channelProjectionMap.put(Channel.CHANNEL_TEMPLATE_ALIAS,
				Channel.CHANNEL_TEMPLATE_ALIAS);

		channelProjectionMap.put(Channel.CHANNEL_IS_REDIRECT,
				Channel.CHANNEL_IS_REDIRECT);
		channelProjectionMap.put(Channel.CHANNEL_IS_FLASH,
				Channel.CHANNEL_IS_FLASH);
		channelProjectionMap.put(Channel.CHANNEL_IS_CHANNEL,
				Channel.CHANNEL_IS_CHANNEL);

		channelProjectionMap
				.put(Channel.CHANNEL_TEMP1, Channel.CHANNEL_TEMP1);
		channelProjectionMap
				.put(Channel.CHANNEL_TEMP2, Channel.CHANNEL_TEMP2);
		channelProjectionMap.put(Channel.CHANNEL_SHOW_VIEW,
				Channel.CHANNEL_SHOW_VIEW);
		channelProjectionMap.put(Channel.CHANNEL_SHOW_CONTENTS,
				Channel.CHANNEL_SHOW_CONTENTS);
		channelProjectionMap
				.put(Channel.CHANNEL_TEMP5, Channel.CHANNEL_TEMP5);
		channelProjectionMap
				.put(Channel.CHANNEL_TEMP6, Channel.CHANNEL_TEMP6);

		channelProjectionMap.put(Channel.CHANNEL_SHOW_TYPE,
				Channel.CHANNEL_SHOW_TYPE);
		channelProjectionMap.put(Channel.CHANNEL_IS_NEW,
				Channel.CHANNEL_IS_NEW);

		channelProjectionMap
				.put(Channel.CHANNEL_TEMP7, Channel.CHANNEL_TEMP7);
		channelProjectionMap
				.put(Channel.CHANNEL_TEMP8, Channel.CHANNEL_TEMP8);
		channelProjectionMap
				.put(Channel.CHANNEL_TEMP9, Channel.CHANNEL_TEMP9);
	}
}

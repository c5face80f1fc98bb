/*
 * Serves a favorites table in a SQLite database through two URIs: "fav" for the whole table and
 * "fav/#" for one row by _id, both resolved by sUriMatcher in the static block. query, delete and
 * update switch on the match result; for a single row they add an _id condition from the second
 * path segment to the caller's where clause, and they throw IllegalArgumentException for any other
 * URI. insert accepts only the table URI. insert and update add updatetime when the caller leaves
 * it out, and insert defaults flag to 0. Each write notifies observers, and query registers its
 * cursor for such notifications.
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

import java.util.HashMap;

/**
 * Provides access to a database of mapbar favorite.
 */
public class FavoriteProvider extends ContentProvider {

	private static final String DATABASE_NAME = "mapbarFav.db";
	/**
	 * Raising this number triggers onUpgrade, which drops and recreates the table and loses all
	 * stored favorites.
	 */
	private static final int DATABASE_VERSION = 5;
	private static final String FAV_TABLE_NAME = "table_favorite";

	/**
	 * Passed to SQLiteQueryBuilder, which rejects projection columns not listed here.
	 */
	private static HashMap<String, String> favProjectionMap;

	private static final int FAVORITE = 1;
	private static final int FAVORITE_ID = 2;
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
			// Column names must match the keys in favProjectionMap for queries to request them.
			db.execSQL("CREATE TABLE " + FAV_TABLE_NAME + " ("
					+ "_id INTEGER PRIMARY KEY,"
					+ "id TEXT,"
					+ "name TEXT,"
					+ "phone TEXT,"
					+ "address TEXT,"
					+ "description TEXT,"
					+ "image TEXT,"
					+ "lng TEXT,"
					+ "lat TEXT,"
					+ "snippet TEXT,"
					+ "images TEXT,"
					+ "rating TEXT,"
					+ "channelID TEXT,"
					+ "flag NUMBER,"
					+ "updatetime NUMBER,"
					+ "mapViewImage TEXT,"
					+ "correct TEXT,"
					+ "temp1 TEXT,"
					+ "temp2 TEXT,"
					+ "temp3 TEXT,"
					+ "temp4 TEXT,"
					+ "temp5 TEXT);");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// The table is dropped whatever oldVersion and newVersion are.
			db.execSQL("DROP TABLE IF EXISTS " + FAV_TABLE_NAME);
			onCreate(db);
		}
	}

	private DatabaseHelper mOpenHelper;

	@Override
	public boolean onCreate() {
		// The database file is opened or created only on the first getReadableDatabase or
		// getWritableDatabase call.
		mOpenHelper = new DatabaseHelper(getContext());
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

		switch (sUriMatcher.match(uri)) {
		case FAVORITE:
			qb.setTables(FAV_TABLE_NAME);
			qb.setProjectionMap(favProjectionMap);
			break;

		case FAVORITE_ID:
			qb.setTables(FAV_TABLE_NAME);
			qb.setProjectionMap(favProjectionMap);
			// Path segment 1 is the number after "fav", so "fav/7" adds "_id=7". The # pattern
			// lets only digits match.
			qb.appendWhere("_id="
					+ uri.getPathSegments().get(1));

			break;

		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}

		// If no sort order is specified use the default
		String orderBy;
		if (TextUtils.isEmpty(sortOrder)) {
			// The default orders by updatetime ascending, so the oldest entries come first.
			orderBy = "updatetime";
		} else {
			orderBy = sortOrder;
		}

		// Get the database and run the query
		SQLiteDatabase db = mOpenHelper.getReadableDatabase();
		Cursor c = qb.query(db, projection, selection, selectionArgs, null,
				null, orderBy);

		// Tell the cursor what uri to watch, so it knows when its source data
		// changes
		c.setNotificationUri(getContext().getContentResolver(), uri);
		return c;
	}

	@Override
	public String getType(Uri uri) {
		switch (sUriMatcher.match(uri)) {
		case FAVORITE:
			return "vnd.android.cursor.dir/vnd.mapbar.android.fav";

		case FAVORITE_ID:
			return "vnd.android.cursor.item/vnd.mapbar.android.fav";

		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
	}

	@Override
	public Uri insert(Uri uri, ContentValues initialValues) {
		// Validate the requested uri
		if (sUriMatcher.match(uri) != FAVORITE) {
			throw new IllegalArgumentException("Unknown URI " + uri);
		}

		ContentValues values;
		if (initialValues != null) {
			// Copying leaves the caller's ContentValues unchanged when defaults are added.
			values = new ContentValues(initialValues);
		} else {
			values = new ContentValues();
		}

		if (values.containsKey("flag") == false) {
			values.put("flag", 0);
		}

		if (values.containsKey("updatetime") == false) {
			Long currentUpdateTime = System.currentTimeMillis();	
			values.put("updatetime", currentUpdateTime);
		}

		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		// "_id" is the null-column hack, which lets an otherwise empty values set still insert a
		// row.
		long rowId = db.insert(FAV_TABLE_NAME, "_id",
				values);
		// db.insert returns -1 on failure, which falls through to the SQLException. The notified
		// Uri is built from FavoriteProviderConfigs.Fav.CONTENT_URI, not from the Uri passed in.
		if (rowId > 0) {
			Uri smsUri = ContentUris.withAppendedId(
					FavoriteProviderConfigs.Fav.CONTENT_URI, rowId);
			getContext().getContentResolver().notifyChange(smsUri, null);
			return smsUri;
		}

		throw new SQLException("Failed to insert row into " + uri);
	}

	@Override
	public int delete(Uri uri, String where, String[] whereArgs) {
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		int count;
		switch (sUriMatcher.match(uri)) {
		case FAVORITE:
			count = db
					.delete(FAV_TABLE_NAME, where, whereArgs);
			break;

		case FAVORITE_ID:
			String noteId = uri.getPathSegments().get(1);
			// The caller's where clause is wrapped in parentheses so an OR inside it cannot escape
			// the _id condition.
			count = db.delete(FAV_TABLE_NAME,
					"_id=" + noteId
							+ (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""),
					whereArgs);
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		// Observers are notified even when nothing was deleted.
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	@Override
	public int update(Uri uri, ContentValues values, String where,
			String[] whereArgs) {
		// Unlike insert, this adds updatetime straight into the caller's values object.
		if (values.containsKey("updatetime") == false) {
			Long currentUpdateTime = System.currentTimeMillis();	
			values.put("updatetime", currentUpdateTime);
		}
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		int count;
		switch (sUriMatcher.match(uri)) {
		case FAVORITE:
			count = db.update(FAV_TABLE_NAME, values, where, whereArgs);
			break;

		case FAVORITE_ID:
			String noteId = uri.getPathSegments().get(1);
			// Combines _id with the caller's where clause the same way delete does.
			count = db.update(FAV_TABLE_NAME, values,
					"_id=" + noteId
							+ (!TextUtils.isEmpty(where)
									? " AND (" + where + ')'
									: ""),
					whereArgs);
			break;

		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}

		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	static {
		// URIs whose authority or path match neither pattern return NO_MATCH and are rejected by
		// each switch.
		sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		sUriMatcher.addURI(
				"com.ellaza.android.train.provider.FavoriteProvider",
				"fav", FAVORITE);
		sUriMatcher.addURI(
				"com.ellaza.android.train.provider.FavoriteProvider",
				"fav/#", FAVORITE_ID);

		favProjectionMap = new HashMap<String, String>();
		favProjectionMap.put("_id", "_id");
		favProjectionMap.put("id", "id");
		favProjectionMap.put("name", "name");
		favProjectionMap.put("phone", "phone");
		favProjectionMap.put("address", "address");
		favProjectionMap.put("description", "description");
		favProjectionMap.put("image", "image");
		favProjectionMap.put("lng", "lng");
		favProjectionMap.put("lat", "lat");
		favProjectionMap.put("snippet", "snippet");
		favProjectionMap.put("images", "images");
		favProjectionMap.put("rating", "rating");
		favProjectionMap.put("channelID", "channelID");
		favProjectionMap.put("mapViewImage", "mapViewImage");
		favProjectionMap.put("correct", "correct");
		favProjectionMap.put("temp1", "temp1");
		favProjectionMap.put("temp2", "temp2");
		favProjectionMap.put("temp3", "temp3");
		favProjectionMap.put("temp4", "temp4");
		favProjectionMap.put("temp5", "temp5");
		favProjectionMap.put("flag", "flag");
		favProjectionMap.put("updatetime", "updatetime");
	}
}

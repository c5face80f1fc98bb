/*
 * Exposes one SQLite table of channel picture rows through the content resolver. It answers a
 * directory URI for the whole table and an item URI that ends in a numeric row id. A
 * DatabaseHelper owns the database. The static block builds the shared URI matcher and column map,
 * which query, getType, insert, delete and update all consult, rejecting any other URI. Writes
 * stamp the update time when the caller leaves it out and then notify observers, and query
 * registers its cursor on the requested URI so those notifications reach it.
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

import com.ellaza.android.train.provider.ChannelPictureProviderConfigs.ChannelPicture;

import java.util.HashMap;

/**
 * <具体描述>画面频道数据表的provider
 */
public class ChannelPictureProvider extends ContentProvider {
    /** 数据库以及版本常量定义 */
    private static final String  DATABASE_NAME                 = "channelpicture.db";
    /**
     * Raising this number makes DatabaseHelper.onUpgrade drop and recreate the table on existing
     * installs, which discards every stored row.
     */
    private static final int     DATABASE_VERSION              = 2;

    /** 数据表名称常量定义*/
    private static final String  CHANNELPICTURE_TABLE_NAME     = "table_channelpicture";

    /**
     * Match codes returned by sUriMatcher: 1 for the directory URI ending in channelPicture, 2 for
     * that URI followed by a numeric row id.
     */
    private static final int CHANNELPICTURE = 1;
    private static final int CHANNELPICTURE_ID = 2;
    private static final UriMatcher sUriMatcher;
    /**
     * Identity map from each exposed column to itself, set on every query so callers name only
     * these columns; a null projection selects all of them.
     */
    private static HashMap<String, String> channelpictureProjection;

    /**
     * Created in onCreate; SQLiteOpenHelper opens the database file only on the first
     * getReadableDatabase or getWritableDatabase call.
     */
    private DatabaseHelper mOpenHelper;

	
	/* (non-Javadoc)
	 * @see android.content.ContentProvider#onCreate()
	 */
	@Override
	public boolean onCreate() {
		// Only builds the helper and does no disk work here; returning true reports a successful
		// start.
		mOpenHelper = new DatabaseHelper(getContext());
		return true;
	}

	/* (non-Javadoc)
	 * @see android.content.ContentProvider#query(android.net.Uri, java.lang.String[], java.lang.String, java.lang.String[], java.lang.String)
	 */
	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		switch(sUriMatcher.match(uri)){
		case CHANNELPICTURE:
				qb.setTables(CHANNELPICTURE_TABLE_NAME);
				qb.setProjectionMap(channelpictureProjection);
				break;
				
		case CHANNELPICTURE_ID:
				qb.setTables(CHANNELPICTURE_TABLE_NAME);
				qb.setProjectionMap(channelpictureProjection);
				// Path segment 1 is the digits matched by '#'. For example, .../channelPicture/7
				// has segments [channelPicture, 7] and gives the clause _id=7, which the builder
				// ANDs with the caller's selection.
				qb.appendWhere(ChannelPicture._ID + "=" + uri.getPathSegments().get(1));
				break;
			default:
					throw new IllegalArgumentException("Unknown URI " + uri);
		}
		
		// If no sort order is specified use the default
		String orderBy;
		// A null or empty order falls back to updatetime ascending, so the last cursor row is the
		// most recently updated one; ChannelPictureProviderUtil relies on this when it calls
		// moveToLast.
		if (TextUtils.isEmpty(sortOrder)) {
			orderBy = ChannelPicture.DEFAULT_SORT_ORDER;
		} else {
			orderBy = sortOrder;
		}
		
		// Get the database and run the query
		SQLiteDatabase db = mOpenHelper.getReadableDatabase();
		Cursor c = qb.query(db, projection, selection, selectionArgs, null, null, orderBy);
		
		// Tell the cursor what uri to watch, so it knows when its source data changes
		c.setNotificationUri(getContext().getContentResolver(), uri);
		return c;
	}


	/* (non-Javadoc)
	 * @see android.content.ContentProvider#getType(android.net.Uri)
	 */
	@Override
	public String getType(Uri uri) {
		// Directory and item URIs map to the list and single-row MIME types declared in
		// ChannelPicture.
		switch(sUriMatcher.match(uri)){
		case CHANNELPICTURE:
				return ChannelPicture.CONTENT_TYPE;
			case CHANNELPICTURE_ID:
				return ChannelPicture.CONTENT_ITEM_TYPE;
			default:
					throw new IllegalArgumentException("Unknown URI " + uri);
		}
	}

	/* (non-Javadoc)
	 * @see android.content.ContentProvider#insert(android.net.Uri, android.content.ContentValues)
	 */
	@Override
	public Uri insert(Uri uri, ContentValues initialValues) {
		// Validate the requested uri
		if (sUriMatcher.match(uri) != CHANNELPICTURE) {
			// Inserts are accepted only on the directory URI, so an item URI carrying an id is
			// rejected here as well.
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		
		ContentValues values;
		if(initialValues != null){
			// Copies the caller's values so the defaults added below leave the caller's object
			// unchanged; null input yields a row made entirely of defaults.
			values = new ContentValues(initialValues);
		}else{
			values = new ContentValues();
		}
		
		// Each missing column gets a default: numeric columns 0, name an empty string,
		// useDefaultPic false, and updatetime the current time in milliseconds. temp1 to temp5
		// stay null.
		if(values.containsKey(ChannelPicture.CHANNELPICTURE_ID) == false){
			values.put(ChannelPicture.CHANNELPICTURE_ID, 0);
		}
		
		if(values.containsKey(ChannelPicture.CHANNELPICTURE_MODE) == false){
			values.put(ChannelPicture.CHANNELPICTURE_MODE, 0);
		}
		
		if(values.containsKey(ChannelPicture.CHANNELPICTURE_NAME) == false){
			values.put(ChannelPicture.CHANNELPICTURE_NAME, "");
		}
		
		if(values.containsKey(ChannelPicture.CHANNELPICTURE_POLLING) == false){
			values.put(ChannelPicture.CHANNELPICTURE_POLLING, 0);
		}
		
		if(values.containsKey(ChannelPicture.CHANNELPICTURE_REMAIN) == false){
			values.put(ChannelPicture.CHANNELPICTURE_REMAIN, 0);
		}
		
		if(values.containsKey(ChannelPicture.CHANNELPICTURE_SCROLLTIME) == false){
			values.put(ChannelPicture.CHANNELPICTURE_SCROLLTIME, 0);
		}
		
		if(values.containsKey(ChannelPicture.CHANNELPICTURE_USEDEFAULTPIC) == false){
			values.put(ChannelPicture.CHANNELPICTURE_USEDEFAULTPIC, false);
		}
		
		if(values.containsKey(ChannelPicture.CHANNELPICTURE_UPDATE_TIME) == false){
			Long now = Long.valueOf(System.currentTimeMillis());
			values.put(ChannelPicture.CHANNELPICTURE_UPDATE_TIME, now);
		}
		
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		// Passing _ID as the null-column hack lets SQLite insert a row even from empty values;
		// insert returns -1 on failure, so only a positive id counts as success.
		long rowId = db.insert(CHANNELPICTURE_TABLE_NAME, ChannelPicture._ID, values);
		if(rowId > 0){
			Uri channelpictureUri = ContentUris.withAppendedId(ChannelPicture.CONTENT_URI, rowId);
			// Cursors registered on the directory URI also watch its descendants, so they see this
			// item notification.
			getContext().getContentResolver().notifyChange(channelpictureUri, null);
			return channelpictureUri;
		}
		throw new SQLException("Failed to insert row into " + uri);
	}

	/* (non-Javadoc)
	 * @see android.content.ContentProvider#delete(android.net.Uri, java.lang.String, java.lang.String[])
	 */
	@Override
	public int delete(Uri uri, String where, String[] whereArgs) {
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		int count;
		switch(sUriMatcher.match(uri)){
		case CHANNELPICTURE:
				// With a null where, every row in the table is deleted.
				count = db.delete(CHANNELPICTURE_TABLE_NAME, where, whereArgs);
				break;
				
		case CHANNELPICTURE_ID:
				// Row id from path segment 1, as in query. Any caller clause is wrapped in
				// parentheses and ANDed, so an OR inside it cannot widen the match beyond this
				// row.
				String smsId = uri.getPathSegments().get(1);
				count = db.delete(CHANNELPICTURE_TABLE_NAME, ChannelPicture._ID + "=" + smsId
						+ (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
				break;
			default:
				throw new IllegalArgumentException("Unknown URI " + uri);
		}
		
		// Observers are notified even when count is 0.
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	/* (non-Javadoc)
	 * @see android.content.ContentProvider#update(android.net.Uri, android.content.ContentValues, java.lang.String, java.lang.String[])
	 */
	@Override
	public int update(Uri uri, ContentValues values, String where,
			String[] whereArgs) {
		// Stamps the update time into the caller's own ContentValues, so the caller sees the added
		// key afterwards.
		if(values.containsKey(ChannelPicture.CHANNELPICTURE_UPDATE_TIME) == false) {
			Long now = Long.valueOf(System.currentTimeMillis());
			values.put(ChannelPicture.CHANNELPICTURE_UPDATE_TIME, now);
		}
		
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		int count;
		switch(sUriMatcher.match(uri)){
		case CHANNELPICTURE:
				count = db.update(CHANNELPICTURE_TABLE_NAME, values, where, whereArgs);
				break;
				
		case CHANNELPICTURE_ID:
				// Item updates are limited to the id in path segment 1, combined with where as in
				// delete.
				String smsId = uri.getPathSegments().get(1);
				count = db.update(CHANNELPICTURE_TABLE_NAME, values, ChannelPicture._ID + "=" + smsId
						+ (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
				break;
			default:
				throw new IllegalArgumentException("Unknown URI " + uri);
		}
		
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}
	/**
	 * Opens channelpicture.db at DATABASE_VERSION and creates the table the first time the file is
	 * opened.
	 */
	private static class DatabaseHelper extends SQLiteOpenHelper {
		DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}
		
		@Override
		public void onCreate(SQLiteDatabase db) {
			// id and useDefaultPic are TEXT columns, so numeric or boolean values written into
			// them, such as the insert defaults, are stored as text.
			db.execSQL("CREATE TABLE " + CHANNELPICTURE_TABLE_NAME + " ("
					+ ChannelPicture._ID + " INTEGER PRIMARY KEY," 

					+ ChannelPicture.CHANNELPICTURE_ID + " TEXT,"
					+ ChannelPicture.CHANNELPICTURE_NAME + " TEXT,"
					+ ChannelPicture.CHANNELPICTURE_MODE + " NUMBER,"
					+ ChannelPicture.CHANNELPICTURE_POLLING + " NUMBER,"
					+ ChannelPicture.CHANNELPICTURE_REMAIN + " NUMBER,"
					+ ChannelPicture.CHANNELPICTURE_USEDEFAULTPIC + " TEXT,"
					+ ChannelPicture.CHANNELPICTURE_SCROLLTIME + " NUMBER,"
					+ ChannelPicture.CHANNELPICTURE_TEMP1 + " TEXT,"
					+ ChannelPicture.CHANNELPICTURE_TEMP2 + " TEXT,"
					+ ChannelPicture.CHANNELPICTURE_TEMP3 + " TEXT,"
					+ ChannelPicture.CHANNELPICTURE_TEMP4 + " TEXT,"
					+ ChannelPicture.CHANNELPICTURE_TEMP5 + " TEXT,"
					+ ChannelPicture.CHANNELPICTURE_UPDATE_TIME + " NUMBER"
					+ ");");
		}
		
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// An upgrade to a newer version drops the table and all its rows, then rebuilds it
			// from onCreate; no data is migrated.
			db.execSQL("DROP TABLE IF EXISTS " + CHANNELPICTURE_TABLE_NAME);
			onCreate(db);
		}
	}
	static{
		// NO_MATCH makes unregistered URIs return -1, which every method rejects with
		// IllegalArgumentException.
		sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		sUriMatcher.addURI(ChannelPictureProviderConfigs.AUTHORITY, "channelPicture", CHANNELPICTURE);
		// '#' matches a path segment made of digits only.
		sUriMatcher.addURI(ChannelPictureProviderConfigs.AUTHORITY, "channelPicture/#", CHANNELPICTURE_ID);
		
		channelpictureProjection = new HashMap<String, String>();
	    channelpictureProjection.put(ChannelPicture._ID, ChannelPicture._ID);
	    channelpictureProjection.put(ChannelPicture.CHANNELPICTURE_ID, ChannelPicture.CHANNELPICTURE_ID);
	    channelpictureProjection.put(ChannelPicture.CHANNELPICTURE_NAME, ChannelPicture.CHANNELPICTURE_NAME);
	    channelpictureProjection.put(ChannelPicture.CHANNELPICTURE_MODE, ChannelPicture.CHANNELPICTURE_MODE);
	    channelpictureProjection.put(ChannelPicture.CHANNELPICTURE_POLLING, ChannelPicture.CHANNELPICTURE_POLLING);
	    channelpictureProjection.put(ChannelPicture.CHANNELPICTURE_REMAIN, ChannelPicture.CHANNELPICTURE_REMAIN);
	    channelpictureProjection.put(ChannelPicture.CHANNELPICTURE_USEDEFAULTPIC, ChannelPicture.CHANNELPICTURE_USEDEFAULTPIC);
	    channelpictureProjection.put(ChannelPicture.CHANNELPICTURE_SCROLLTIME, ChannelPicture.CHANNELPICTURE_SCROLLTIME);
	    
	    channelpictureProjection.put(ChannelPicture.CHANNELPICTURE_TEMP1, ChannelPicture.CHANNELPICTURE_TEMP1);
	    channelpictureProjection.put(ChannelPicture.CHANNELPICTURE_TEMP2, ChannelPicture.CHANNELPICTURE_TEMP2);
	    channelpictureProjection.put(ChannelPicture.CHANNELPICTURE_TEMP3, ChannelPicture.CHANNELPICTURE_TEMP3);
	    channelpictureProjection.put(ChannelPicture.CHANNELPICTURE_TEMP4, ChannelPicture.CHANNELPICTURE_TEMP4);
	    channelpictureProjection.put(ChannelPicture.CHANNELPICTURE_TEMP5, ChannelPicture.CHANNELPICTURE_TEMP5);
	    
	    channelpictureProjection.put(ChannelPicture.CHANNELPICTURE_UPDATE_TIME, ChannelPicture.CHANNELPICTURE_UPDATE_TIME);
	}
}

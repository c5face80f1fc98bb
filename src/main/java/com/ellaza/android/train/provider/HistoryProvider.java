/*
 * A ContentProvider backed by a SQLite table with one row per history entry. It answers two URI
 * shapes under HistoryProviderConfigs.AUTHORITY: channel for the whole table and channel/# for one
 * row by _id. The static block builds the UriMatcher and the projection map once per class load.
 * onCreate only constructs the DatabaseHelper; the database is opened by the first
 * getReadableDatabase or getWritableDatabase call. insert and update fill in default values, and
 * each successful write calls notifyChange, so cursors that query registered with
 * setNotificationUri learn that the data changed.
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
 * 
 * 历史数据content provider
 * 每条浏览记录即为table_history表中的一行数据
 *
 */

public class HistoryProvider extends ContentProvider {

    /** 数据库名称 */
	private static final String DATABASE_NAME = "history.db";
	
    /** 数据库版本号*/
    private static final int DATABASE_VERSION = 9;
    
    /**
     * The single table that every URI of this provider reads and writes.
     */
    private static final String CHANNEL_TABLE_NAME = "table_history";
    
    /** uriMatcher返回值*/
    private static final int CHANNEL = 1;
    /**
     * The match code for channel/#; CHANNEL, for the plain channel path, is 1. Any other URI
     * returns UriMatcher.NO_MATCH and falls to the default branches, which throw
     * IllegalArgumentException.
     */
    private static final int CHANNEL_ID = 2;
    
    /**
     * Set in onCreate and used by every query and write method, so none of them may run before
     * onCreate.
     */
    private DatabaseHelper mOpenHelper;
    
    /**
     * An identity map from each column name to itself. SQLiteQueryBuilder maps the requested
     * columns through it, and a null projection selects every column listed here.
     */
    private static HashMap<String, String> channelProjectionMap;
    
    private static final UriMatcher sUriMatcher;

    private static class DatabaseHelper extends SQLiteOpenHelper {

        /**
         * Passing DATABASE_VERSION makes SQLiteOpenHelper call onCreate for a new file and
         * onUpgrade whenever the stored version is lower.
         */
        DatabaseHelper(Context context) {

            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // The column order here matches HistoryProviderConfigs.Channel.project. _ID is INTEGER
            // PRIMARY KEY, so SQLite assigns it as the rowid on insert. Columns declared NUMBER
            // get numeric affinity; the others are TEXT.
            db.execSQL("CREATE TABLE "+ CHANNEL_TABLE_NAME+ " "
            		+ "("
            		+ HistoryProviderConfigs.Channel._ID + " INTEGER PRIMARY KEY,"
            		+ HistoryProviderConfigs.Channel.CHANNEL_ID + " TEXT,"
            		+ HistoryProviderConfigs.Channel.CHANNEL_NAME + " TEXT,"
            		+ HistoryProviderConfigs.Channel.CHANNEL_ICON + " TEXT,"
            		+ HistoryProviderConfigs.Channel.CHANNEL_SNIPPET + " TEXT,"
            		+ HistoryProviderConfigs.Channel.CHANNEL_RATING + " TEXT,"
            		+ HistoryProviderConfigs.Channel.CHANNEL_CATEGORY_ID + " TEXT,"
            		+ HistoryProviderConfigs.Channel.CHANNEL_LOCAL_ICON + " TEXT,"
            		+ HistoryProviderConfigs.Channel.CHANNEL_LIST_ICON + " TEXT,"
            		+ HistoryProviderConfigs.Channel.CHANNEL_TITLE_ICON + " TEXT,"
            		+ HistoryProviderConfigs.Channel.CHANNEL_NOT_DELETE + " TEXT,"
            		+ HistoryProviderConfigs.Channel.CHANNEL_SORT + " NUMBER,"
            		+ HistoryProviderConfigs.Channel.CHANNEL_REFRESH_TIME + " NUMBER,"
            		+ HistoryProviderConfigs.Channel.CHANNEL_REFRESH_RANGE + " NUMBER,"
            		+ HistoryProviderConfigs.Channel.FLAG + " NUMBER,"
            		+ HistoryProviderConfigs.Channel.UPDATE_TIME + " NUMBER,"
            		+ HistoryProviderConfigs.Channel.CHANNEL_TEMPLATE_ALIAS + " TEXT,"
            		+ HistoryProviderConfigs.Channel.CHANNEL_IS_REDIRECT + " TEXT,"
            		+ HistoryProviderConfigs.Channel.CHANNEL_IS_FLASH + " TEXT,"
            		+ HistoryProviderConfigs.Channel.CHANNEL_IS_CHANNEL + " TEXT,"
            		+ HistoryProviderConfigs.Channel.CHANNEL_TEMP1 + " NUMBER,"
            		+ HistoryProviderConfigs.Channel.CHANNEL_TEMP2 + " NUMBER,"
            		+ HistoryProviderConfigs.Channel.CHANNEL_SHOW_VIEW + " TEXT,"
            		+ HistoryProviderConfigs.Channel.CHANNEL_SHOW_CONTENTS + " TEXT,"
            		+ HistoryProviderConfigs.Channel.CHANNEL_TEMP5 + " TEXT,"
            		+ HistoryProviderConfigs.Channel.CHANNEL_TEMP6 + " TEXT,"
            		+ HistoryProviderConfigs.Channel.CHANNEL_SHOW_TYPE + " TEXT,"
            		+ HistoryProviderConfigs.Channel.CHANNEL_IS_NEW + " TEXT,"
            		+ HistoryProviderConfigs.Channel.CHANNEL_TEMP7 + " TEXT,"
            		+ HistoryProviderConfigs.Channel.CHANNEL_TEMP8 + " TEXT,"
            		+ HistoryProviderConfigs.Channel.CHANNEL_TEMP9 + " TEXT"
            		+ ");"
            		);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // An upgrade drops the table and creates it again, so any version change discards
            // every stored row; moving from version 8 to 9, for example, empties the history.
            db.execSQL("DROP TABLE IF EXISTS " + CHANNEL_TABLE_NAME);
            onCreate(db);
        }
    }
	
	@Override
	public int delete(Uri uri, String where, String[] whereArgs) {
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        int count;
        // Path segment 0 is channel and segment 1 is the id. The # pattern ensures that segment is
        // digits before it is joined into SQL.
        switch (sUriMatcher.match(uri)) {
        case CHANNEL:
            // A null where removes every row in the table.
            count = db.delete(CHANNEL_TABLE_NAME, where, whereArgs);
            break;
        case CHANNEL_ID:
            String noteId = uri.getPathSegments().get(1);
            // Example: channel/7 with where flag=1 becomes _id=7 AND (flag=1). The parentheses
            // keep an OR inside the caller's clause from widening the delete.
            count = db.delete(CHANNEL_TABLE_NAME, HistoryProviderConfigs.Channel._ID 
            + "=" + noteId + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
            break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
        }
        // Observers are notified with the URI exactly as the caller passed it.
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
	}
	
	 /**
     * Return mime type's
     */
    @Override
    public String getType(Uri uri) {
        // Maps the table URI to the directory MIME type and channel/# to the single-item type; any
        // other URI throws.
        switch (sUriMatcher.match(uri)) {
        case CHANNEL:
            return HistoryProviderConfigs.Channel.CONTENT_TYPE;
        case CHANNEL_ID:
            return HistoryProviderConfigs.Channel.CONTENT_ITEM_TYPE ;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

	
	 /**
     * 插入历史数据
     */
    @Override
    public Uri insert(Uri uri, ContentValues initialValues) {
        // Validate the requested uri
        if (sUriMatcher.match(uri) != CHANNEL) {
            // Rows can only be inserted through the table URI; a URI such as channel/5 is
            // rejected.
            throw new IllegalArgumentException("Unknown URI " + uri);
        }

        ContentValues values;
        if (initialValues != null) {
            // The caller's values are copied, so the defaults added below do not change the
            // caller's object.
            values = new ContentValues(initialValues);
        } else {
            values = new ContentValues();
        }
        
        //insert data in table history
        if (values.containsKey(HistoryProviderConfigs.Channel.FLAG) == false) {
            // Defaults apply only to keys the caller left out: flag 0, notdelete set to false,
            // refreshTime 300000, refreshRange 500, and updatetime set to the current time.
            values.put(HistoryProviderConfigs.Channel.FLAG, 0);
        }
        if(values.containsKey(HistoryProviderConfigs.Channel.CHANNEL_NOT_DELETE) == false) {
        	values.put(HistoryProviderConfigs.Channel.CHANNEL_NOT_DELETE, "false");
        }
        if (values.containsKey(HistoryProviderConfigs.Channel.CHANNEL_REFRESH_TIME) == false) {
            values.put(HistoryProviderConfigs.Channel.CHANNEL_REFRESH_TIME, 300000L);
        }
        if (values.containsKey(HistoryProviderConfigs.Channel.CHANNEL_REFRESH_RANGE) == false) {
            values.put(HistoryProviderConfigs.Channel.CHANNEL_REFRESH_RANGE, 500);
        }
        if (values.containsKey(HistoryProviderConfigs.Channel.UPDATE_TIME) == false) {
        	Long now = Long.valueOf(System.currentTimeMillis());
            values.put(HistoryProviderConfigs.Channel.UPDATE_TIME, now);
        }
      
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        // Passing _ID as the null-column hack lets an otherwise empty row be inserted. db.insert
        // returns -1 on failure.
        long rowId = db.insert(CHANNEL_TABLE_NAME, HistoryProviderConfigs.Channel._ID, values);
        if (rowId > 0) {
            Uri smsUri = ContentUris.withAppendedId(HistoryProviderConfigs.Channel.CONTENT_URI, rowId);
            getContext().getContentResolver().notifyChange(smsUri, null);
            return smsUri;
        }

        // A failed insert is reported as a SQLException rather than a null URI.
        throw new SQLException("Failed to insert row into " + uri);
    }
	
	 /**
     * 初始化函数
     */
    @Override
    public boolean onCreate() {
        // Returning true marks the provider as loaded; no database file is opened here.
        mOpenHelper = new DatabaseHelper(getContext());
        return true;
    }
	
	 /**返回查找结果集
	 * 根据uri和selection属性进行结果集过滤
	 * @param uri
	 * @param projection  字段名  
	 * @param selection  过滤条件
	 */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        switch (sUriMatcher.match(uri)) {
        case CHANNEL:
        	//查询table_history所有数据
            qb.setTables(CHANNEL_TABLE_NAME);
            qb.setProjectionMap(channelProjectionMap);
            break;
        case CHANNEL_ID:
            qb.setTables(CHANNEL_TABLE_NAME);
            qb.setProjectionMap(channelProjectionMap);
            // For channel/#, the builder ANDs _id=N with the caller's selection, so the result has
            // at most one row.
            qb.appendWhere(HistoryProviderConfigs.Channel._ID + "=" + uri.getPathSegments().get(1));
            break;

        default:
            throw new IllegalArgumentException("Unknown URI " + uri);
        }

        // If no sort order is specified use the default
        String orderBy;
        // With no sort order given, rows come back by ascending updatetime, oldest first.
        if (TextUtils.isEmpty(sortOrder)) {
            orderBy = HistoryProviderConfigs.Channel.DEFAULT_SORT_ORDER;
        } else {
            orderBy = sortOrder;
        }

        // 构建游标
        SQLiteDatabase db = mOpenHelper.getReadableDatabase();

        Cursor c = qb.query(
            db, 
            projection, 
            selection, 
            selectionArgs,
            null,
            null, 
            orderBy
        );

        // Registers the cursor on the queried URI, so the notifyChange calls made by insert,
        // update and delete reach it.
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }
	
	/**更新信息 
	*根据uri和selection属性修改符合条件的结果集为 values对象属性值
	 */
    @Override
    public int update(Uri uri, ContentValues values, String where, String[] whereArgs) {
    	// When the caller gave no updatetime, the current time is added to the caller's own
    	// ContentValues object, because no copy is made here.
    	if (values.containsKey(HistoryProviderConfigs.Channel.UPDATE_TIME) == false) {
 		Long now = Long.valueOf(System.currentTimeMillis());
         values.put(HistoryProviderConfigs.Channel.UPDATE_TIME, now);
     	}
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        int count;
        switch (sUriMatcher.match(uri)) {
        case CHANNEL:
            count = db.update(CHANNEL_TABLE_NAME, values, where, whereArgs);
            break;

        case CHANNEL_ID:
            String noteId = uri.getPathSegments().get(1);
            // As in delete, channel/N limits the update to _id N, and any caller where clause is
            // ANDed inside parentheses.
            count = db.update(CHANNEL_TABLE_NAME, values, HistoryProviderConfigs.Channel._ID + "=" + noteId 
                    + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
            break;

        default:
            throw new IllegalArgumentException("Unknown URI " + uri);
        }

        // Observers are notified even when no row matched and count is 0.
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }
	
	static {
        // NO_MATCH is what match returns for URIs not added below.
        sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        sUriMatcher.addURI(HistoryProviderConfigs.AUTHORITY, "channel", CHANNEL);
        sUriMatcher.addURI(HistoryProviderConfigs.AUTHORITY, "channel/#", CHANNEL_ID);

        // Every column in the table is mapped to itself. A column missing from this map cannot be
        // requested by name through query.
        channelProjectionMap = new HashMap<String, String>();
        channelProjectionMap.put(HistoryProviderConfigs.Channel._ID, HistoryProviderConfigs.Channel._ID);
        channelProjectionMap.put(HistoryProviderConfigs.Channel.CHANNEL_ID, HistoryProviderConfigs.Channel.CHANNEL_ID);
        channelProjectionMap.put(HistoryProviderConfigs.Channel.CHANNEL_NAME, HistoryProviderConfigs.Channel.CHANNEL_NAME);
        channelProjectionMap.put(HistoryProviderConfigs.Channel.CHANNEL_ICON, HistoryProviderConfigs.Channel.CHANNEL_ICON);
        channelProjectionMap.put(HistoryProviderConfigs.Channel.CHANNEL_SNIPPET, HistoryProviderConfigs.Channel.CHANNEL_SNIPPET);
        channelProjectionMap.put(HistoryProviderConfigs.Channel.CHANNEL_RATING, HistoryProviderConfigs.Channel.CHANNEL_RATING);
        channelProjectionMap.put(HistoryProviderConfigs.Channel.CHANNEL_CATEGORY_ID, HistoryProviderConfigs.Channel.CHANNEL_CATEGORY_ID);
        channelProjectionMap.put(HistoryProviderConfigs.Channel.CHANNEL_LOCAL_ICON, HistoryProviderConfigs.Channel.CHANNEL_LOCAL_ICON);
        channelProjectionMap.put(HistoryProviderConfigs.Channel.CHANNEL_LIST_ICON, HistoryProviderConfigs.Channel.CHANNEL_LIST_ICON);
        channelProjectionMap.put(HistoryProviderConfigs.Channel.CHANNEL_TITLE_ICON, HistoryProviderConfigs.Channel.CHANNEL_TITLE_ICON);
        channelProjectionMap.put(HistoryProviderConfigs.Channel.CHANNEL_NOT_DELETE, HistoryProviderConfigs.Channel.CHANNEL_NOT_DELETE);
        channelProjectionMap.put(HistoryProviderConfigs.Channel.CHANNEL_SORT, HistoryProviderConfigs.Channel.CHANNEL_SORT);
        channelProjectionMap.put(HistoryProviderConfigs.Channel.CHANNEL_REFRESH_TIME, HistoryProviderConfigs.Channel.CHANNEL_REFRESH_TIME);
        channelProjectionMap.put(HistoryProviderConfigs.Channel.CHANNEL_REFRESH_RANGE, HistoryProviderConfigs.Channel.CHANNEL_REFRESH_RANGE);
        channelProjectionMap.put(HistoryProviderConfigs.Channel.FLAG, HistoryProviderConfigs.Channel.FLAG);
        channelProjectionMap.put(HistoryProviderConfigs.Channel.UPDATE_TIME, HistoryProviderConfigs.Channel.UPDATE_TIME);
        channelProjectionMap.put(HistoryProviderConfigs.Channel.CHANNEL_TEMPLATE_ALIAS, HistoryProviderConfigs.Channel.CHANNEL_TEMPLATE_ALIAS);
        channelProjectionMap.put(HistoryProviderConfigs.Channel.CHANNEL_IS_REDIRECT, HistoryProviderConfigs.Channel.CHANNEL_IS_REDIRECT);
        channelProjectionMap.put(HistoryProviderConfigs.Channel.CHANNEL_IS_FLASH, HistoryProviderConfigs.Channel.CHANNEL_IS_FLASH);
        channelProjectionMap.put(HistoryProviderConfigs.Channel.CHANNEL_IS_CHANNEL, HistoryProviderConfigs.Channel.CHANNEL_IS_CHANNEL);
        channelProjectionMap.put(HistoryProviderConfigs.Channel.CHANNEL_TEMP1, HistoryProviderConfigs.Channel.CHANNEL_TEMP1);
        channelProjectionMap.put(HistoryProviderConfigs.Channel.CHANNEL_TEMP2, HistoryProviderConfigs.Channel.CHANNEL_TEMP2);
        channelProjectionMap.put(HistoryProviderConfigs.Channel.CHANNEL_SHOW_VIEW, HistoryProviderConfigs.Channel.CHANNEL_SHOW_VIEW);
        channelProjectionMap.put(HistoryProviderConfigs.Channel.CHANNEL_SHOW_CONTENTS, HistoryProviderConfigs.Channel.CHANNEL_SHOW_CONTENTS);
        channelProjectionMap.put(HistoryProviderConfigs.Channel.CHANNEL_TEMP5, HistoryProviderConfigs.Channel.CHANNEL_TEMP5);
        channelProjectionMap.put(HistoryProviderConfigs.Channel.CHANNEL_TEMP6, HistoryProviderConfigs.Channel.CHANNEL_TEMP6);
        channelProjectionMap.put(HistoryProviderConfigs.Channel.CHANNEL_SHOW_TYPE, HistoryProviderConfigs.Channel.CHANNEL_SHOW_TYPE);
        channelProjectionMap.put(HistoryProviderConfigs.Channel.CHANNEL_IS_NEW, HistoryProviderConfigs.Channel.CHANNEL_IS_NEW);
        channelProjectionMap.put(HistoryProviderConfigs.Channel.CHANNEL_TEMP7, HistoryProviderConfigs.Channel.CHANNEL_TEMP7);
        channelProjectionMap.put(HistoryProviderConfigs.Channel.CHANNEL_TEMP8, HistoryProviderConfigs.Channel.CHANNEL_TEMP8);
        channelProjectionMap.put(HistoryProviderConfigs.Channel.CHANNEL_TEMP9, HistoryProviderConfigs.Channel.CHANNEL_TEMP9);
    }

	

}

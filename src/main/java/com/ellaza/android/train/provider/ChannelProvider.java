/*
 * Exposes one SQLite table of channel records through Android's content-provider interface,
 * addressed either as the whole collection ("channel") or as one row ("channel/<row id>"). The
 * static block maps those two URI shapes to codes, and query, update, delete and getType switch on
 * that code and reject anything else, while insert accepts only the collection code.
 * DatabaseHelper creates the table or drops and recreates it, while onCreate patches an existing
 * table by adding four columns when they are absent. Writes fill in default values and a
 * timestamp, then notify the content resolver so cursors returned by query can see the change.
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

import com.ellaza.android.train.provider.ChannelProviderConfigs.Channel;

import java.util.HashMap;

public class ChannelProvider extends ContentProvider {

    private static final String DATABASE_NAME = "mapbar.db";

    /**
     * Raising this value makes the helper run onUpgrade on the next open, which discards every
     * stored row; only the column checks in onCreate keep existing rows while the schema changes.
     */
    private static final int DATABASE_VERSION = 6;
    
    private static final String CHANNEL_TABLE_NAME = "table_channel";
    
    
    /**
     * Identity map from each exposed column to itself, filled in the static block; query installs
     * it, so only these column names can be requested.
     */
    private static HashMap<String, String> channelProjectionMap;

    /**
     * Match codes returned by sUriMatcher: CHANNEL for the whole table, CHANNEL_ID for one row
     * selected by _id.
     */
    private static final int CHANNEL = 1;

    private static final int CHANNEL_ID = 2;
    
    private static final UriMatcher sUriMatcher;

    /**
     * Set in onCreate; every other method of the provider reads the database through it.
     */
    private DatabaseHelper mOpenHelper;

    /**
     * Owns the database file and its schema: onCreate runs when the file has no table yet, and
     * onUpgrade runs when the stored version is lower than DATABASE_VERSION.
     */
    private static class DatabaseHelper extends SQLiteOpenHelper {

        DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // Builds the full current schema, including the four columns that the provider's
            // onCreate otherwise adds with ALTER TABLE; because _ID is INTEGER PRIMARY KEY, it is
            // the row id that insert returns.
            db.execSQL("CREATE TABLE " + CHANNEL_TABLE_NAME + " (" 
                    + Channel._ID + " INTEGER PRIMARY KEY," 
                    + Channel.CHANNEL_ID // id
                    + " TEXT," 
                    + Channel.CHANNEL_NAME // name
                    + " TEXT," 
                    + Channel.CHANNEL_ICON // icon
                    + " TEXT," 
                    + Channel.CHANNEL_SNIPPET // snippet
                    + " TEXT," 
                    + Channel.CHANNEL_RATING // rating
                    + " TEXT,"
                    + Channel.CHANNEL_CATEGORY_ID // categoryID
                    + " TEXT,"
                    + Channel.CHANNEL_LOCAL_ICON // localicon
                    + " TEXT,"
                    + Channel.CHANNEL_LIST_ICON // listicon
                    + " TEXT,"
                    + Channel.CHANNEL_TITLE_ICON // titleicon
                    + " TEXT,"
                    + Channel.CHANNEL_NOT_DELETE //notdelete
                    + " TEXT,"
                    + Channel.CHANNEL_SORT //sort
                    + " NUMBER,"
                    + Channel.CHANNEL_REFRESH_TIME //refreshtime
                    + " NUMBER,"
                    + Channel.CHANNEL_REFRESH_RANGE //refreshrange
                    + " NUMBER,"
                    + Channel.FLAG //flag
                    + " NUMBER,"
                    + Channel.UPDATE_TIME //updatetime
                    + " NUMBER,"
                    + Channel.CHANNEL_TEMPLATE_ALIAS// templateAlias
                    + " TEXT,"
                    + Channel.CHANNEL_IS_REDIRECT //isredirect
                    + " TEXT,"
                    + Channel.CHANNEL_IS_FLASH //isflash
                    + " TEXT," 
                    + Channel.CHANNEL_SHOW_TYPE //show type
                    + " TEXT," 
                    + Channel.CHANNEL_IS_NEW //isnew
                    + " TEXT," 
                    + Channel.CHANNEL_SHOW_VIEW //showview
                    + " TEXT," 
                    + Channel.CHANNEL_SHOW_CONTENTS //showContents
                    + " TEXT);");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // There is no data migration: the table and all of its rows are dropped and rebuilt
            // empty with the current schema.
            db.execSQL("DROP TABLE IF EXISTS " + CHANNEL_TABLE_NAME);
            onCreate(db);
        }
    }
    
    @Override
    public int delete(Uri uri, String where, String[] whereArgs) {
        int count;
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        // For the collection URI the caller's where clause is used unchanged, so a null where
        // removes every row; for an item URI the row id from the path is combined with it.
        switch (sUriMatcher.match(uri)) {
        case CHANNEL:
            count = db.delete(CHANNEL_TABLE_NAME, where, whereArgs);
            break;
        case CHANNEL_ID:
            // The path segments of ".../channel/7" are ["channel", "7"], so index 1 is the id; the
            // "#" pattern matches only digits, so the text joined into the SQL is numeric.
            String channel_id = uri.getPathSegments().get(1);
            // With id 7 and where "flag=1" this becomes "_id=7 AND (flag=1)"; the parentheses stop
            // an OR in the caller's clause from widening the match beyond that row.
            count = db.delete(CHANNEL_TABLE_NAME, Channel._ID
                    + "=" + channel_id
                    + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""),
                    whereArgs);
            break;
        default:
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        // The request URI is notified even when count is zero, so observers hear of every accepted
        // delete.
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    /**
     * Maps the collection URI to the directory MIME type and an item URI to the single-row type,
     * both taken from Channel.
     */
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

    @Override
    public Uri insert(Uri uri, ContentValues initialValues) {
        ContentValues values;

        // Only the collection URI accepts inserts, because SQLite chooses the new row id.
        if (sUriMatcher.match(uri) != CHANNEL) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }

        // The caller's values are copied, so the defaults added below are not written into the
        // object that was passed in.
        if (initialValues != null) {
            values = new ContentValues(initialValues);
        } else {
            values = new ContentValues();
        }

        // 以下是添加相应字段信息

        if (values.containsKey(Channel.FLAG) == false) {
            // Each default below applies only when the caller left that key out: flag 0, notdelete
            // "false", refreshTime 5*60*1000 = 300000, refreshRange 500, and updatetime set to the
            // current epoch milliseconds.
            values.put(Channel.FLAG, 0);
        }
        
         if(values.containsKey(Channel.CHANNEL_NOT_DELETE) == false){
         values.put(Channel.CHANNEL_NOT_DELETE, "false");
        }
        
         if(values.containsKey(Channel.CHANNEL_REFRESH_TIME) == false){
         values.put(Channel.CHANNEL_REFRESH_TIME, 5*60*1000L);
        }
        
         if(values.containsKey(Channel.CHANNEL_REFRESH_RANGE) == false){
         values.put(Channel.CHANNEL_REFRESH_RANGE, 500);
        }

        if (values.containsKey(Channel.UPDATE_TIME) == false) {
            Long now = Long.valueOf(System.currentTimeMillis());
            values.put(Channel.UPDATE_TIME, now);
        }

        long rowId = 0;
        // Channel._ID is passed as the null-column hack, which matters only for empty values; the
        // defaults above mean values is never empty here.
        rowId = mOpenHelper.getWritableDatabase().insert(CHANNEL_TABLE_NAME,
                Channel._ID, values);
        // SQLiteDatabase.insert returns -1 on failure, so any non-positive id ends in the
        // SQLException below; row id 7 yields CONTENT_URI with "/7" appended, and that item URI is
        // notified and returned.
        if (rowId > 0) {
            Uri smsUri = ContentUris.withAppendedId(Channel.CONTENT_URI,
                    rowId);
            getContext().getContentResolver().notifyChange(smsUri, null);
            return smsUri;
        }
        throw new android.database.SQLException("Failed to insert row into "
                + uri);
    }

    @Override
    public boolean onCreate() {
        // The first getReadableDatabase call, made inside isColumnExist, opens the file; when
        // there is no table yet it creates the complete one, so the four checks below find every
        // column and alter nothing.
        mOpenHelper = new DatabaseHelper(getContext());
        // Four columns are checked in turn and appended as TEXT when missing, which keeps the rows
        // of an existing table whose stored schema lacks them.
        boolean isColumnTemplateType = isColumnExist(CHANNEL_TABLE_NAME, Channel.CHANNEL_SHOW_TYPE);
        if (isColumnTemplateType == false) {
            // 添加缺少的列
            try {
                mOpenHelper.getReadableDatabase().execSQL(
                        "ALTER TABLE " + CHANNEL_TABLE_NAME
                                + " ADD " + Channel.CHANNEL_SHOW_TYPE
                                + " TEXT");
            } catch (Exception e) {
                // If ALTER TABLE throws, for example because the table itself is missing, the
                // table is dropped and rebuilt through the helper's onCreate, losing its rows. The
                // rebuilt table already has every column, so the method returns without the
                // remaining checks.
                SQLiteDatabase db = mOpenHelper.getReadableDatabase();
                db.execSQL("DROP TABLE IF EXISTS " + CHANNEL_TABLE_NAME);
                mOpenHelper.onCreate(db);
                return true;
            }
        }
        
        boolean isColumnTemplateType1 = isColumnExist(CHANNEL_TABLE_NAME, Channel.CHANNEL_IS_NEW);
        if (isColumnTemplateType1 == false) {
            // 添加缺少的列
            try {
                mOpenHelper.getReadableDatabase().execSQL(
                        "ALTER TABLE " + CHANNEL_TABLE_NAME
                                + " ADD " + Channel.CHANNEL_IS_NEW
                                + " TEXT");
            } catch (Exception e) {
                SQLiteDatabase db = mOpenHelper.getReadableDatabase();
                db.execSQL("DROP TABLE IF EXISTS " + CHANNEL_TABLE_NAME);
                mOpenHelper.onCreate(db);
                return true;
            }
        }
        boolean isColumnTemplateType2 = isColumnExist(CHANNEL_TABLE_NAME, Channel.CHANNEL_SHOW_VIEW);
        if (isColumnTemplateType2 == false) {
            // 添加缺少的列
            try {
                mOpenHelper.getReadableDatabase().execSQL(
                        "ALTER TABLE " + CHANNEL_TABLE_NAME
                                + " ADD " + Channel.CHANNEL_SHOW_VIEW
                                + " TEXT");
            } catch (Exception e) {
                SQLiteDatabase db = mOpenHelper.getReadableDatabase();
                db.execSQL("DROP TABLE IF EXISTS " + CHANNEL_TABLE_NAME);
                mOpenHelper.onCreate(db);
                return true;
            }
        }
        boolean isColumnTemplateType3 = isColumnExist(CHANNEL_TABLE_NAME, Channel.CHANNEL_SHOW_CONTENTS);
        if (isColumnTemplateType3 == false) {
            // 添加缺少的列
            try {
                mOpenHelper.getReadableDatabase().execSQL(
                        "ALTER TABLE " + CHANNEL_TABLE_NAME
                                + " ADD " + Channel.CHANNEL_SHOW_CONTENTS
                                + " TEXT");
            } catch (Exception e) {
                SQLiteDatabase db = mOpenHelper.getReadableDatabase();
                db.execSQL("DROP TABLE IF EXISTS " + CHANNEL_TABLE_NAME);
                // The rebuild here is the last check, so falling through to the final return has
                // the same effect as an early return.
                mOpenHelper.onCreate(db);
            }
        }
        return true;
    }
    
    /**
     * Reports whether columnName appears anywhere as a substring of the table's stored CREATE text
     * in sqlite_master. It returns false for a null table name, for a missing table and for any
     * exception, and onCreate treats all of these as the column being absent.
     */
    private boolean isColumnExist(String tableName, String columnName) {
        boolean result = false;
        if (tableName == null) {
            return false;
        }
        try {
            SQLiteDatabase db = mOpenHelper.getReadableDatabase();
            // count(1) always yields one row; because table names are unique, its value is 0 or 1.
            String sql = "select count(1) as c from sqlite_master where type ='table' and name ='"
            + tableName.trim() + "' and sql like '%" + columnName.trim() + "%'";
            Cursor cursor = db.rawQuery(sql, null);
            if (cursor.moveToNext()) {
                int count = cursor.getInt(0);
                if (count > 0) {
                    result = true;
                }
            }
            cursor.close();
        } catch (Exception e) {
        }
        return result;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        switch (sUriMatcher.match(uri)) {
        case CHANNEL:
            qb.setTables(CHANNEL_TABLE_NAME);
            // With a projection map set, asking for a column that is not in the map makes the
            // query fail, and a null projection selects every mapped column.
            qb.setProjectionMap(channelProjectionMap);
            break;
        case CHANNEL_ID:
            qb.setTables(CHANNEL_TABLE_NAME);
            qb.setProjectionMap(channelProjectionMap);
            // SQLiteQueryBuilder joins this "_id=<id>" condition to the caller's selection with
            // AND.
            qb.appendWhere(Channel._ID + "=" + uri.getPathSegments().get(1));
            break;
        default:
            throw new IllegalArgumentException("Unknown URI " + uri);
        }

        String orderBy;
        // With no sort order, rows are ordered by updatetime ascending, so the least recently
        // written rows come first.
        if (TextUtils.isEmpty(sortOrder)) {
            orderBy = Channel.DEFAULT_SORT_ORDER;
        } else {
            orderBy = sortOrder;
        }

        SQLiteDatabase db = mOpenHelper.getReadableDatabase();

        Cursor c = qb.query(db, projection, selection, selectionArgs, null,
                null, orderBy);
        // Registers the cursor on the request URI, so the notifyChange calls made by insert,
        // update and delete can tell it to reload.
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    @Override
    public int update(Uri uri, ContentValues values, String where,
            String[] whereArgs) {
        int count;
        // The timestamp is put into the caller's own values object, unlike insert, which works on
        // a copy; an updatetime supplied by the caller is kept.
        if (values.containsKey(Channel.UPDATE_TIME) == false) {
            Long now = Long.valueOf(System.currentTimeMillis());
            values.put(Channel.UPDATE_TIME, now);
        }
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        switch (sUriMatcher.match(uri)) {
        case CHANNEL:
            count = db.update(CHANNEL_TABLE_NAME, values, where, whereArgs);
            break;
        case CHANNEL_ID:
            // Uses the same id extraction and "_id=<id> AND (where)" combination as delete.
            String channel_id = uri.getPathSegments().get(1);
            count = db.update(CHANNEL_TABLE_NAME, values, Channel._ID
                    + "=" + channel_id
                    + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""),
                    whereArgs);
            break;
        default:
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    static {
        // With NO_MATCH, unknown URIs match as -1, which falls to the IllegalArgumentException
        // branch of each switch.
        sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        sUriMatcher.addURI(ChannelProviderConfigs.AUTHORITY, "channel",
                CHANNEL);
        sUriMatcher.addURI(ChannelProviderConfigs.AUTHORITY, "channel/#",
                CHANNEL_ID);
        // Each column maps to itself; a column added to the schema also needs an entry here, or
        // query will reject it.
        channelProjectionMap = new HashMap<String, String>();
        channelProjectionMap.put(Channel._ID, Channel._ID);
        channelProjectionMap.put(Channel.CHANNEL_ID, Channel.CHANNEL_ID); 
        channelProjectionMap.put(Channel.CHANNEL_NAME,Channel.CHANNEL_NAME);
        channelProjectionMap.put(Channel.CHANNEL_ICON,Channel.CHANNEL_ICON);
        channelProjectionMap.put(Channel.CHANNEL_SNIPPET,Channel.CHANNEL_SNIPPET);
        channelProjectionMap.put(Channel.CHANNEL_RATING,Channel.CHANNEL_RATING);
        channelProjectionMap.put(Channel.CHANNEL_CATEGORY_ID,Channel.CHANNEL_CATEGORY_ID);
        channelProjectionMap.put(Channel.CHANNEL_LOCAL_ICON, Channel.CHANNEL_LOCAL_ICON);
        channelProjectionMap.put(Channel.CHANNEL_LIST_ICON, Channel.CHANNEL_LIST_ICON);
        channelProjectionMap.put(Channel.CHANNEL_TITLE_ICON, Channel.CHANNEL_TITLE_ICON);
        channelProjectionMap.put(Channel.CHANNEL_NOT_DELETE, Channel.CHANNEL_NOT_DELETE);
        channelProjectionMap.put(Channel.CHANNEL_SORT, Channel.CHANNEL_SORT);
        channelProjectionMap.put(Channel.CHANNEL_REFRESH_TIME, Channel.CHANNEL_REFRESH_TIME);
        channelProjectionMap.put(Channel.CHANNEL_REFRESH_RANGE, Channel.CHANNEL_REFRESH_RANGE);
        channelProjectionMap.put(Channel.FLAG, Channel.FLAG);
        channelProjectionMap.put(Channel.UPDATE_TIME, Channel.UPDATE_TIME);
        channelProjectionMap.put(Channel.CHANNEL_TEMPLATE_ALIAS, Channel.CHANNEL_TEMPLATE_ALIAS);
        channelProjectionMap.put(Channel.CHANNEL_IS_REDIRECT, Channel.CHANNEL_IS_REDIRECT);
        channelProjectionMap.put(Channel.CHANNEL_IS_FLASH, Channel.CHANNEL_IS_FLASH);
        channelProjectionMap.put(Channel.CHANNEL_SHOW_TYPE, Channel.CHANNEL_SHOW_TYPE);
        channelProjectionMap.put(Channel.CHANNEL_IS_NEW, Channel.CHANNEL_IS_NEW);
        channelProjectionMap.put(Channel.CHANNEL_SHOW_VIEW, Channel.CHANNEL_SHOW_VIEW);
        channelProjectionMap.put(Channel.CHANNEL_SHOW_CONTENTS, Channel.CHANNEL_SHOW_CONTENTS);
    }

}

/*
 * Generic single-table ContentProvider. Subclasses pass the database file, schema version, table
 * name, column definitions, content URI and MIME types to the constructor, which registers the
 * URI's first path segment as the whole table and that segment plus a number as one row. onCreate
 * only builds the SQLiteOpenHelper, so the table is created on first database access, and a
 * version change drops and recreates it, losing its rows. For a row URI, where and args prepend
 * the _id condition, and every write notifies observers of the URI.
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
import android.provider.BaseColumns;
import android.text.TextUtils;

/**
 * 单表的ContentProvider: "path"为整表, "path/#"为一行(_id); 插入与更新时未给出的updatetime取当前时间,
 * 默认按updatetime排序.
 */
abstract class TableProvider extends ContentProvider {

	private static final int DIR = 1;
	private static final int ITEM = 2;
	private static final String UPDATE_TIME = "updatetime";

	private final String mDatabase;
	private final int mVersion;
	private final String mTable;
	private final String mColumns;
	private final Uri mContentUri;
	private final String mDirType;
	private final String mItemType;
	private final UriMatcher mUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
	private SQLiteOpenHelper mOpenHelper;

	/**
	 * @param columns 除_id外的列定义, 如 "keyword TEXT, num INTEGER"
	 */
	TableProvider(String database, int version, String table, String columns, Uri contentUri,
			String dirType, String itemType) {
		mDatabase = database;
		mVersion = version;
		mTable = table;
		mColumns = columns;
		mContentUri = contentUri;
		mDirType = dirType;
		mItemType = itemType;
		String path = contentUri.getPathSegments().get(0);
		mUriMatcher.addURI(contentUri.getAuthority(), path, DIR);
		mUriMatcher.addURI(contentUri.getAuthority(), path + "/#", ITEM);
	}

	/**
	 * 插入时补上未给出的列
	 */
	protected abstract void putDefaults(ContentValues values);

	@Override
	public boolean onCreate() {
		final Context context = getContext();
		// SQLiteOpenHelper does not open the database until getReadableDatabase or
		// getWritableDatabase is first called.
		mOpenHelper = new SQLiteOpenHelper(context, mDatabase, null, mVersion) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				db.execSQL("CREATE TABLE " + mTable + " (" + BaseColumns._ID + " INTEGER PRIMARY KEY,"
						+ mColumns + ");");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
				// An upgrade discards all existing rows.
				db.execSQL("DROP TABLE IF EXISTS " + mTable);
				onCreate(db);
			}
		};
		return true;
	}

	@Override
	public String getType(Uri uri) {
		// An unknown URI throws from match rather than returning null.
		return match(uri) == DIR ? mDirType : mItemType;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		qb.setTables(mTable);
		Cursor c = qb.query(mOpenHelper.getReadableDatabase(), projection, where(uri, selection),
				args(uri, selectionArgs), null, null, TextUtils.isEmpty(sortOrder) ? UPDATE_TIME : sortOrder);
		c.setNotificationUri(getContext().getContentResolver(), uri);
		return c;
	}

	@Override
	public Uri insert(Uri uri, ContentValues initialValues) {
		if (match(uri) != DIR) {
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		// The caller's values are copied so the added keys do not change them; null values become
		// an empty set.
		ContentValues values = initialValues != null ? new ContentValues(initialValues) : new ContentValues();
		if (!values.containsKey(UPDATE_TIME)) {
			values.put(UPDATE_TIME, System.currentTimeMillis());
		}
		putDefaults(values);
		long rowId = mOpenHelper.getWritableDatabase().insert(mTable, BaseColumns._ID, values);
		// SQLiteDatabase.insert returns -1 on failure, so any failed insert ends in the
		// SQLException.
		if (rowId > 0) {
			Uri rowUri = ContentUris.withAppendedId(mContentUri, rowId);
			getContext().getContentResolver().notifyChange(rowUri, null);
			return rowUri;
		}
		throw new SQLException("Failed to insert row into " + uri);
	}

	@Override
	public int update(Uri uri, ContentValues values, String where, String[] whereArgs) {
		// Unlike insert, update writes the timestamp into the caller's own values and accepts both
		// row and table URIs; null values throw a NullPointerException here.
		if (!values.containsKey(UPDATE_TIME)) {
			values.put(UPDATE_TIME, System.currentTimeMillis());
		}
		int count = mOpenHelper.getWritableDatabase().update(mTable, values, where(uri, where), args(uri, whereArgs));
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	@Override
	public int delete(Uri uri, String where, String[] whereArgs) {
		int count = mOpenHelper.getWritableDatabase().delete(mTable, where(uri, where), args(uri, whereArgs));
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	private int match(Uri uri) {
		int match = mUriMatcher.match(uri);
		if (match == UriMatcher.NO_MATCH) {
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		return match;
	}

	/**
	 * 一行的URI在条件前加上 "_id=?"
	 */
	private String where(Uri uri, String where) {
		if (match(uri) == DIR) {
			return where;
		}
		// For ".../7" with where "name=?" this gives "_id=? AND (name=?)". The parentheses keep an
		// OR in the caller's clause from escaping the id test.
		return BaseColumns._ID + "=?" + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : "");
	}

	/**
	 * 一行的URI在参数前加上_id
	 */
	private String[] args(Uri uri, String[] whereArgs) {
		if (match(uri) == DIR) {
			return whereArgs;
		}
		int n = whereArgs == null ? 0 : whereArgs.length;
		String[] args = new String[n + 1];
		// The row id from the path becomes the first argument, matching the leading _id=?; for
		// example {"abc"} becomes {"7", "abc"}.
		args[0] = uri.getPathSegments().get(1);
		if (n > 0) {
			System.arraycopy(whereArgs, 0, args, 1, n);
		}
		return args;
	}
}

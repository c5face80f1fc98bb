/*
 * Stores saved channel records in one SQLite table, with one row per insert holding a channel id,
 * a channel count string, and lat and lon as text. Access goes through one process-wide instance.
 * Every data operation first calls open(), which fetches the shared ChannelsHelper and its
 * writable database, so operations still work after close().
 */
package com.ellaza.android.train;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class SavedChannelsDBHelper
{
	public static final int VERTION = 1;

	public static final String CHANNELID = "channelid";

	public static final String CHANNEL_COUNT = "channelcount";

	public static final String ID = "_id";

	public static final String LAT = "lat";

	public static final String LON = "lon";

	public static final String DB_NAME = "mapbarsavedchannels.db";

	public static final String TABLE_NAME_SAVED_CHANNELS = "savechannels";

	/**
	 * Shared by the outer class and ChannelsHelper.getInstance, so only one open helper is
	 * created.
	 */
	private static ChannelsHelper helper = null;

	private SQLiteDatabase db;

	private static SavedChannelsDBHelper _MSavedChannelsDBHelper;

	private Context mContext;

	private SavedChannelsDBHelper(Context context)
	{
		mContext = context;
	}

	/**
	 * Keeps the context from the first call; contexts passed on later calls are ignored.
	 */
	public static SavedChannelsDBHelper getInstance(Context context)
	{
		if (_MSavedChannelsDBHelper == null)
			_MSavedChannelsDBHelper = new SavedChannelsDBHelper(context);
		return _MSavedChannelsDBHelper;
	}

	private void open()
	{
		helper = ChannelsHelper.getInstance(mContext);
		db = helper.getWritableDatabase();
	}

	/**
	 * Closing leaves the instance usable, since the next operation reopens the database through
	 * open().
	 */
	public void close()
	{
		if (db != null && db.isOpen())
		{
			db.close();
		}
	}

	/**
	 * channelid has no uniqueness constraint, so inserting an existing id adds a second row, which
	 * getChannel and delChannel then match as well.
	 */
	public void insertChannel(String id, String channels, String lon, String lat)
	{
		open();
		ContentValues values = new ContentValues();
		values.put("channelid", id);
		values.put("channelcount", channels);
		values.put("lon", lon);
		values.put("lat", lat);
		db.insert(TABLE_NAME_SAVED_CHANNELS, null, values);
	}

	public void delChannel(String id)
	{
		open();
		db.delete(TABLE_NAME_SAVED_CHANNELS, CHANNELID + "= ? ", new String[] { String.valueOf(id) });
	}

	public void delAllChannels()
	{
		open();
		db.delete(TABLE_NAME_SAVED_CHANNELS, null, null);
	}

	/**
	 * Returns every row with the given channelid; the caller owns the cursor and should close it.
	 */
	public Cursor getChannel(String id)
	{
		open();
		return db.query(TABLE_NAME_SAVED_CHANNELS, null, CHANNELID + "=?", new String[] { id }, null, null, null);
	}

	/**
	 * Updates every row matching the id; no row is created when none matches.
	 */
	public void updateChannel(String id, String channels, String lon, String lat)
	{
		open();
		ContentValues values = new ContentValues();
		values.put("channelcount", channels);
		values.put("lon", lon);
		values.put("lat", lat);
		db.update(TABLE_NAME_SAVED_CHANNELS, values, CHANNELID + "= ? ", new String[] { String.valueOf(id) });
	}

	public Cursor getChannels()
	{
		open();
		return db.query(TABLE_NAME_SAVED_CHANNELS, null, null, null, null, null, null);
	}

	static class ChannelsHelper extends SQLiteOpenHelper
	{
		private ChannelsHelper(Context context)
		{
			super(context, DB_NAME, null, VERTION);
		}

		public static ChannelsHelper getInstance(Context c)
		{
			if (helper == null)
				helper = new ChannelsHelper(c);
			return helper;
		}

		@Override
		public void onCreate(SQLiteDatabase db)
		{
			String sql_col = "create table savechannels(_id integer primary key autoincrement,channelid text,channelcount text,lat text,lon text) ";
			db.execSQL(sql_col);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
		{
			// Upgrading drops the table, so saved channels are lost before onCreate rebuilds it
			// empty.
			String sql_col = " drop table savechannels";
			db.execSQL(sql_col);
			this.onCreate(db);
		}
	}
}

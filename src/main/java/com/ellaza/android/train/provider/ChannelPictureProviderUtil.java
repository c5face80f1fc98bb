/*
 * Wraps the provider's directory URI in static helpers that look up, insert, update and delete one
 * channel picture by its id column, converting between rows and ItemInfo. Each helper first
 * queries with the full ChannelPicture.project list and reads columns by position in that order.
 * It then takes the last matching row, which under the default updatetime sort is the most
 * recently updated one. Exceptions are printed and turned into null or false, and the cursor is
 * closed on every path.
 */
package com.ellaza.android.train.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.ellaza.android.train.common.ItemInfo;
import com.ellaza.android.train.provider.ChannelPictureProviderConfigs.ChannelPicture;
import com.ellaza.android.train.tools.Tools;

public class ChannelPictureProviderUtil {
	public static boolean isSaveFinish = false;
	
	/**
	 * Returns null when no row matches or the query throws. A null id drops the filter, so the
	 * most recently updated row of the whole table is returned. The temp and update time columns
	 * are not read.
	 */
	public static ItemInfo getChannelPictureInfos(Context context,String id){
		ItemInfo cinfo = null;
		
		String where = null;
		String[] whereArgs = null;

        if (id != null) {
            where = ChannelPicture.CHANNELPICTURE_ID + " = ?";
            whereArgs = new String[]{id};
        }
		
		Cursor c = null;
		try {
			c = context.getContentResolver().query(ChannelPicture.CONTENT_URI, ChannelPicture.project, where, whereArgs, null);
			if(c != null && c.getCount() > 0){
				// Column indexes follow ChannelPicture.project: 0 _id, 1 id, 2 name, 3 mode, 4
				// polling, 5 remain, 6 useDefaultPic, 7 scrolltime.
				c.moveToLast();
				cinfo = new ItemInfo();
				cinfo.mBaseId 		= c.getInt(0);
				cinfo.mId 			= c.getString(1);
				cinfo.mName 		= c.getString(2);
				cinfo.mMode 		= c.getInt(3);
				cinfo.mPolling 		= c.getInt(4);
				cinfo.mRemain 		= c.getLong(5);
				// useDefaultPic goes into the item's key-value store as a string, not into a
				// field.
				cinfo.put(ChannelPicture.CHANNELPICTURE_USEDEFAULTPIC, c.getString(6));
				cinfo.mScrolltime	= c.getLong(7);
			}
		} catch (Exception e) {
			e.printStackTrace();
			cinfo = null;
		} finally{
			try {
				if (c != null) {
					c.close();
				}
			} catch (Exception e) {
			}
		}
		
		return cinfo;
	}
	
	/**
	 * Returns false for a null item, an id that Tools.isNull rejects, or an exception; otherwise
	 * returns true, whether it refreshed a row or inserted one.
	 */
	public static boolean insertChannelPictureInfo(Context context,ItemInfo info){
		if(info == null){
			return false;
		}
		String id = info.mId;
		if(Tools.isNull(id)){
			return false;
		}
		
		String where = ChannelPicture.CHANNELPICTURE_ID + " = ?";
		String[] whereArgs = new String[]{id};
		Cursor c = null;
		try {
			c = context.getContentResolver().query(ChannelPicture.CONTENT_URI, ChannelPicture.project, where, whereArgs, null);
			ContentValues cont = new ContentValues();
			// An existing row is not overwritten: only its update time is refreshed through the
			// item URI, and the other fields of info are ignored.
			if(c != null && c.getCount() > 0){
				c.moveToLast();
				int _id = c.getInt(0);
				Long now = Long.valueOf(System.currentTimeMillis());
				cont.put(ChannelPicture.CHANNELPICTURE_UPDATE_TIME,		now);
				
				context.getContentResolver().update(
						Uri.withAppendedPath(
								ChannelPicture.CONTENT_URI,
								String.valueOf(_id)), 
						cont, null, null);
			}else{
				// New rows take id and name through Tools.formatStr with an empty-string fallback
				// and the numeric fields as they stand; the provider's insert fills updatetime.
				cont.put(ChannelPicture.CHANNELPICTURE_ID, 			Tools.formatStr(info.mId, ""));
				cont.put(ChannelPicture.CHANNELPICTURE_NAME, 		Tools.formatStr(info.mName, ""));
				cont.put(ChannelPicture.CHANNELPICTURE_MODE, 		(info.mMode == 0 ? 0 : info.mMode));
				cont.put(ChannelPicture.CHANNELPICTURE_POLLING, 	(info.mPolling == 0 ? 0 : info.mPolling));
				cont.put(ChannelPicture.CHANNELPICTURE_REMAIN, 		(info.mRemain == 0 ? 0 : info.mRemain));
				cont.put(ChannelPicture.CHANNELPICTURE_USEDEFAULTPIC, Tools.formatStr(String.valueOf(info.mUseDefaultPic), "true"));
				cont.put(ChannelPicture.CHANNELPICTURE_SCROLLTIME, 	(info.mScrolltime == 0 ? 0 : info.mScrolltime));
				
				context.getContentResolver().insert(ChannelPicture.CONTENT_URI, cont);
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}finally{
			try {
				if(c != null){
					c.close();
				}
			} catch (Exception e) {
			}
		}
		
		return true;
	}
	
	/**
	 * Deletes only the last matching row and returns true only when the provider reports at least
	 * one deleted row. A missing row or an exception gives false, and a null channelId becomes the
	 * text "null" through String.valueOf.
	 */
	public static boolean deleteChannelPictureInfo(Context context,String channelId){
		boolean successful = false;
		
		String where = ChannelPicture.CHANNELPICTURE_ID + " = ?";
		String[] whereArgs = new String[]{String.valueOf(channelId)};
		Cursor c = null;
		try {
			c = context.getContentResolver().query(ChannelPicture.CONTENT_URI, ChannelPicture.project, where, whereArgs, null);
			if(c != null && c.getCount() > 0){
				c.moveToLast();
				int _id = c.getInt(0);
				
				StringBuffer whereClause = new StringBuffer();
				whereClause.append(ChannelPicture._ID + " = " + _id);
				
				// Deletes through the directory URI with an _id clause built from the integer read
				// back, rather than through the item URI.
				int re = context.getContentResolver().delete(ChannelPicture.CONTENT_URI, whereClause.toString(), null);
				if(re != 0){
					successful = true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			try {
				if(c != null){
					c.close();
				}
			} catch (Exception e) {
			}
		}
		
		return successful;
	}
	
	/**
	 * Rewrites every mapped field plus updatetime on the last row whose id matches. When no row
	 * matches, nothing is written and true is still returned.
	 */
	public static boolean updateChannelPictureInfo(Context context,ItemInfo info){
		if(info == null){
			return false;
		}
		String id = info.mId;
		if(Tools.isNull(id)){
			return false;
		}
		
		String where = ChannelPicture.CHANNELPICTURE_ID + " = ?";
		String[] whereArgs = new String[]{id};
		Cursor c = null;
		try {
			c = context.getContentResolver().query(ChannelPicture.CONTENT_URI, ChannelPicture.project, where, whereArgs, null);
			ContentValues cont = new ContentValues();
			if(c != null && c.getCount() > 0){
				c.moveToLast();
				int _id = c.getInt(0);
				Long now = Long.valueOf(System.currentTimeMillis());
				cont.put(ChannelPicture.CHANNELPICTURE_UPDATE_TIME,		now);
				
				cont.put(ChannelPicture.CHANNELPICTURE_ID, 			Tools.formatStr(info.mId, ""));
				cont.put(ChannelPicture.CHANNELPICTURE_NAME, 		Tools.formatStr(info.mName, ""));
				cont.put(ChannelPicture.CHANNELPICTURE_MODE, 		(info.mMode == 0 ? 0 : info.mMode));
				cont.put(ChannelPicture.CHANNELPICTURE_POLLING, 	(info.mPolling == 0 ? 0 : info.mPolling));
				cont.put(ChannelPicture.CHANNELPICTURE_REMAIN, 		(info.mRemain == 0 ? 0 : info.mRemain));
				cont.put(ChannelPicture.CHANNELPICTURE_USEDEFAULTPIC, Tools.formatStr(String.valueOf(info.mUseDefaultPic), "true"));
				cont.put(ChannelPicture.CHANNELPICTURE_SCROLLTIME, 	(info.mScrolltime == 0 ? 0 : info.mScrolltime));
				
				context.getContentResolver().update(
						Uri.withAppendedPath(
								ChannelPicture.CONTENT_URI,
								String.valueOf(_id)), 
						cont, null, null);
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}finally{
			try {
				if(c != null){
					c.close();
				}
			} catch (Exception e) {
			}
		}
		
		return true;
	}
}

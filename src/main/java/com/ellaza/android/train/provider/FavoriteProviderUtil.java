/*
 * Static helpers that read and write favorite points through the ContentResolver at
 * Fav.CONTENT_URI, where each favorite is identified by a type flag plus a point id. Each method
 * builds its own selection, queries, acts on the row's _id, and closes the cursor in a finally
 * block. Exceptions are printed and turned into null or false rather than thrown. insertPoiInfo
 * and updateFavoriteInfo first look up the row for the same flag and id, so a pair is not inserted
 * twice through these helpers. getFavoriteInfos maps rows back into ItemInfo objects using the
 * column positions of Fav.project.
 */
package com.ellaza.android.train.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;

import com.ellaza.android.train.common.ItemInfo;
import com.ellaza.android.train.tools.Tools;

import java.util.Vector;

/**
 * <pre>
 * <b>FavoriteProviderUtil</b> 该类提供收藏夹信息相关的操作接口
 * </pre>
 */
public class FavoriteProviderUtil {

	/**
	 * Returns the favorites of one type, newest first, or null when there are none or when any row
	 * fails to convert; it never returns an empty Vector.
	 */
	public static Vector<ItemInfo> getFavoriteInfos(Context context,
			int typeFlag) {
		Vector<ItemInfo> vHouseInfos = null;
		Cursor c = null;
		String where = null;

		// The value -1 means no filter, so every favorite is returned. typeFlag is an int, so
		// joining it straight into the selection yields only a number.
		if (typeFlag != -1) {
			where = FavoriteProviderConfigs.Fav.FLAG+ " = " + typeFlag;
		}

		try {
			c = context.getContentResolver().query(
					FavoriteProviderConfigs.Fav.CONTENT_URI,
					FavoriteProviderConfigs.Fav.project, where, null,
					FavoriteProviderConfigs.Fav.UPDATE_TIME);
			if (c != null && c.getCount() > 0) {

				vHouseInfos = new Vector<ItemInfo>();
				// Example: update times 100, 200 and 300 produce a Vector ordered 300, 200, 100.
				c.moveToLast();
				do {
					ItemInfo houseInfo = new ItemInfo();
					// mBaseId keeps the row _id that deletePoiInfo(Context, int) later deletes by.
					houseInfo.mBaseId = c.getInt(0);
					houseInfo.mId = c.getString(1);
					houseInfo.mName = c.getString(2);
					houseInfo.mPhone = c.getString(3);
					// Phone and address are kept both in fields and under their column keys. The
					// insert and update helpers read the field first and fall back to the key.
					houseInfo.put(FavoriteProviderConfigs.Fav.POI_PHONE, houseInfo.mPhone);
					houseInfo.mAddress = c.getString(4);
					houseInfo.put(FavoriteProviderConfigs.Fav.POI_ADDRESS, houseInfo.mAddress);
					houseInfo.put(FavoriteProviderConfigs.Fav.POI_DESC, c.getString(5));
					houseInfo.put(FavoriteProviderConfigs.Fav.POI_IMAGE, c.getString(6));
					// parseInt throws on empty or non-integer text. The catch below then makes the
					// whole call return null, not just skip the row.
					houseInfo.mLongitude = Integer.parseInt(c.getString(7));
					houseInfo.mLatitude = Integer.parseInt(c.getString(8));
					houseInfo.put(FavoriteProviderConfigs.Fav.POI_SNIPPET, c.getString(9));
					houseInfo.put(FavoriteProviderConfigs.Fav.POI_IMAGES, c.getString(10));
					houseInfo.put(FavoriteProviderConfigs.Fav.POI_RATING, c.getString(11));
					houseInfo.put(FavoriteProviderConfigs.Fav.POI_CHANNEL_ID, c.getString(12));
					houseInfo.put(FavoriteProviderConfigs.Fav.POI_MAP_VIEW_IMAGE, c.getString(15));
					// Boolean.valueOf yields true only for the text "true" in any case; null or
					// any other text gives false.
					houseInfo.mCorrect = Boolean.valueOf(c.getString(16));
					// Index 13 is FLAG in project. Index 14, UPDATE_TIME, is not copied into the
					// item.
					houseInfo.mFlag = c.getInt(13);
					vHouseInfos.add(houseInfo);

				} while (c.moveToPrevious());
			} else {
				return null;
			}
		} catch (Exception e) {
			e.printStackTrace();

			return null;
		} finally {
			// Errors raised while closing the cursor are ignored, so they cannot replace the
			// result.
			try {
				if (c != null) {
					c.close();
				}
			} catch (Exception e) {

			}
		}
		return vHouseInfos;
	}

	/**
	 * Returns true when at least one row has this flag and id. A null cursor, no match or a query
	 * error all give false.
	 */
	public static boolean checkInFavorite(Context context,int flag,String id){
		
		// sqlEscapeString wraps the id in single quotes and doubles any quote inside it, so O'Hare
		// becomes 'O''Hare'. String.valueOf turns a null id into the text null.
		String where = FavoriteProviderConfigs.Fav.FLAG + " = " + flag + " AND " 
		+ FavoriteProviderConfigs.Fav.POI_ID + " = " + DatabaseUtils.sqlEscapeString(String.valueOf(id));
		
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(
					FavoriteProviderConfigs.Fav.CONTENT_URI,
					FavoriteProviderConfigs.Fav.project, where,
					null, null);
			if (cursor == null) {
				return false;
			}
			int count = cursor.getCount();
			
			if(count > 0){
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally{
			if(cursor != null) cursor.close();
		}
		return false;
	}
	
	/**
	 * Adds a favorite for this flag, or, if one already exists for the same flag and id, only
	 * refreshes its update time. Returns false when Tools.isNull rejects the id or an exception
	 * occurs.
	 */
	public static boolean insertPoiInfo(Context context,int flag,ItemInfo poiData){
		
		String pid  = poiData.mId;
		if(Tools.isNull(pid)){
			return false;
		}
		
		String where = FavoriteProviderConfigs.Fav.FLAG + " = " + flag + " AND " 
		+ FavoriteProviderConfigs.Fav.POI_ID + " = " + DatabaseUtils.sqlEscapeString(String.valueOf(pid));

		Cursor c = null;
		try {
			c = context.getContentResolver().query(
					FavoriteProviderConfigs.Fav.CONTENT_URI,
					FavoriteProviderConfigs.Fav.project, where,
					null, null);
			ContentValues cont = new ContentValues();
			
			// On a match, only updatetime is written; the stored name, address and other details
			// are left as they were, and updateFavoriteInfo is the path that overwrites them. If
			// the flag and id match several rows, the last row in the cursor is the one touched.
			if (c != null && c.getCount() > 0) { // 数据集存在同一个点 更新数据
				c.moveToLast();
				int _Id = c.getInt(0);
				cont.put(FavoriteProviderConfigs.Fav.UPDATE_TIME, System.currentTimeMillis());
				context.getContentResolver().update(Uri.withAppendedPath(FavoriteProviderConfigs.Fav.CONTENT_URI, _Id + ""), cont, null, null);
			} else{ // 数据库里面不存在此数据 插入
				cont.put(FavoriteProviderConfigs.Fav.POI_ID, Tools.formatStr(poiData.mId, ""));
				cont.put(FavoriteProviderConfigs.Fav.POI_NAME, Tools.formatStr(poiData.mName, ""));
				// A set field takes priority over the map entry with the same key; this mirrors
				// how getFavoriteInfos fills both.
				cont.put(FavoriteProviderConfigs.Fav.POI_PHONE, Tools.formatStr(poiData.mPhone != null ? poiData.mPhone : poiData.getString(FavoriteProviderConfigs.Fav.POI_PHONE), ""));
				cont.put(FavoriteProviderConfigs.Fav.POI_ADDRESS, Tools.formatStr(poiData.mAddress != null ? poiData.mAddress : poiData.getString(FavoriteProviderConfigs.Fav.POI_ADDRESS), ""));
				cont.put(FavoriteProviderConfigs.Fav.POI_DESC, Tools.formatStr(poiData.mDetail != null ? poiData.mDetail : poiData.getString(FavoriteProviderConfigs.Fav.POI_DESC), ""));
				cont.put(FavoriteProviderConfigs.Fav.POI_IMAGE, Tools.formatStr(poiData.getString(FavoriteProviderConfigs.Fav.POI_IMAGE), ""));
				// Coordinates are written as decimal text so getFavoriteInfos can parse them back
				// with Integer.parseInt.
				cont.put(FavoriteProviderConfigs.Fav.POI_LNG, poiData.mLongitude + "");
				cont.put(FavoriteProviderConfigs.Fav.POI_LAT, poiData.mLatitude + "");
				cont.put(FavoriteProviderConfigs.Fav.POI_SNIPPET, Tools.formatStr(poiData.getString(FavoriteProviderConfigs.Fav.POI_SNIPPET), ""));
				// When mImages is set, its toString() text is stored, not the map value.
				cont.put(FavoriteProviderConfigs.Fav.POI_IMAGES, poiData.mImages != null ? poiData.mImages.toString() : Tools.formatStr(poiData.getString(FavoriteProviderConfigs.Fav.POI_IMAGES), ""));
				cont.put(FavoriteProviderConfigs.Fav.POI_RATING, Tools.formatStr(poiData.getString(FavoriteProviderConfigs.Fav.POI_RATING), "0"));
				cont.put(FavoriteProviderConfigs.Fav.POI_CHANNEL_ID, Tools.formatStr(poiData.getString(FavoriteProviderConfigs.Fav.POI_CHANNEL_ID), ""));
				cont.put(FavoriteProviderConfigs.Fav.POI_MAP_VIEW_IMAGE, Tools.formatStr(poiData.getString(FavoriteProviderConfigs.Fav.POI_MAP_VIEW_IMAGE), ""));
				// String.valueOf of mCorrect gives text that getFavoriteInfos reads back with
				// Boolean.valueOf.
				cont.put(FavoriteProviderConfigs.Fav.POI_CORRECT, Tools.formatStr(String.valueOf(poiData.mCorrect), "false"));
				
				
				// The flag comes from the caller, not from poiData, so the same point can be
				// stored once per flag.
				cont.put(FavoriteProviderConfigs.Fav.FLAG, flag);
				context.getContentResolver().insert(FavoriteProviderConfigs.Fav.CONTENT_URI, cont);				
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			try {
				if (c != null) {
					c.close();
				}
			} catch (Exception e) {

			}
		}
		// Returns true once the update or insert call finishes without throwing; neither the
		// update count nor the returned URI is inspected.
		return true;
	}
	
	/**
	 * Overwrites every stored column of the existing favorite for this flag and id, and sets a new
	 * update time. When no row matches, nothing is written and it still returns true.
	 */
	public static boolean updateFavoriteInfo(Context context,int flag,ItemInfo poiData){
		String pid  = poiData.mId;
		if(Tools.isNull(pid)){
			return false;
		}
		
		String where = FavoriteProviderConfigs.Fav.FLAG + " = " + flag + " AND " 
		+ FavoriteProviderConfigs.Fav.POI_ID + " = " + DatabaseUtils.sqlEscapeString(String.valueOf(pid));

		Cursor c = null;
		try {
			c = context.getContentResolver().query(
					FavoriteProviderConfigs.Fav.CONTENT_URI,
					FavoriteProviderConfigs.Fav.project, where,
					null, null);
			ContentValues cont = new ContentValues();
			if (c != null && c.getCount() > 0) { // 数据集存在同一个点 更新数据
				// When duplicates match, only the last row in the cursor is rewritten.
				c.moveToLast();
				int _Id = c.getInt(0);
				cont.put(FavoriteProviderConfigs.Fav.UPDATE_TIME, System.currentTimeMillis());
				cont.put(FavoriteProviderConfigs.Fav.POI_ID, Tools.formatStr(poiData.mId, ""));
				cont.put(FavoriteProviderConfigs.Fav.POI_NAME, Tools.formatStr(poiData.mName, ""));
				cont.put(FavoriteProviderConfigs.Fav.POI_PHONE, Tools.formatStr(poiData.mPhone != null ? poiData.mPhone : poiData.getString(FavoriteProviderConfigs.Fav.POI_PHONE), ""));
				cont.put(FavoriteProviderConfigs.Fav.POI_ADDRESS, Tools.formatStr(poiData.mAddress != null ? poiData.mAddress : poiData.getString(FavoriteProviderConfigs.Fav.POI_ADDRESS), ""));
				cont.put(FavoriteProviderConfigs.Fav.POI_DESC, Tools.formatStr(poiData.mDetail != null ? poiData.mDetail : poiData.getString(FavoriteProviderConfigs.Fav.POI_DESC), ""));
				cont.put(FavoriteProviderConfigs.Fav.POI_IMAGE, Tools.formatStr(poiData.getString(FavoriteProviderConfigs.Fav.POI_IMAGE), ""));
				cont.put(FavoriteProviderConfigs.Fav.POI_LNG, poiData.mLongitude + "");
				cont.put(FavoriteProviderConfigs.Fav.POI_LAT, poiData.mLatitude + "");
				cont.put(FavoriteProviderConfigs.Fav.POI_SNIPPET, Tools.formatStr(poiData.getString(FavoriteProviderConfigs.Fav.POI_SNIPPET), ""));
				cont.put(FavoriteProviderConfigs.Fav.POI_IMAGES, poiData.mImages != null ? poiData.mImages.toString() : Tools.formatStr(poiData.getString(FavoriteProviderConfigs.Fav.POI_IMAGES), ""));
				cont.put(FavoriteProviderConfigs.Fav.POI_RATING, Tools.formatStr(poiData.getString(FavoriteProviderConfigs.Fav.POI_RATING), "0"));
				cont.put(FavoriteProviderConfigs.Fav.POI_CHANNEL_ID, Tools.formatStr(poiData.getString(FavoriteProviderConfigs.Fav.POI_CHANNEL_ID), ""));
				cont.put(FavoriteProviderConfigs.Fav.POI_MAP_VIEW_IMAGE, Tools.formatStr(poiData.getString(FavoriteProviderConfigs.Fav.POI_MAP_VIEW_IMAGE), ""));
				cont.put(FavoriteProviderConfigs.Fav.POI_CORRECT, Tools.formatStr(String.valueOf(poiData.mCorrect), "false"));
				cont.put(FavoriteProviderConfigs.Fav.FLAG, flag);
				
				// The update targets the single row by its _id URI, so the flag and id selection
				// is not applied again here.
				context.getContentResolver().update(Uri.withAppendedPath(FavoriteProviderConfigs.Fav.CONTENT_URI, _Id + ""), cont, null, null);
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			try {
				if (c != null) {
					c.close();
				}
			} catch (Exception e) {

			}
		}
		return true;
	}
	
	/**
	 * Deletes the favorite with this flag and point id. Returns true only when the provider
	 * reports at least one row removed, and false when nothing matches or an error occurs.
	 */
	public static boolean deletePoiInfo(Context context,int flag,String pid){
		String where = FavoriteProviderConfigs.Fav.FLAG + " = " + flag + " AND " 
		+ FavoriteProviderConfigs.Fav.POI_ID + " = " + DatabaseUtils.sqlEscapeString(String.valueOf(pid));
		/**类型数据库自增id**/
		int _Id = 0;
		int result;
		Cursor c = null;
		try {
			c = context.getContentResolver().query(
					FavoriteProviderConfigs.Fav.CONTENT_URI,
					FavoriteProviderConfigs.Fav.project, where,
					null, null);
			if (c != null && c.getCount() > 0) { // 删除一条收藏点
				c.moveToLast();
				// The delete goes by the row's _id, an int, so only the row that was found is
				// removed, even if other rows share the flag and id.
				_Id = c.getInt(0);
				StringBuffer str = new StringBuffer();
				str.append("_id = " + _Id);
				result = context.getContentResolver().delete(FavoriteProviderConfigs.Fav.CONTENT_URI, str.toString(), null);

				return result == 0 ? false : true;
			} else {
				return false;
			}
		} catch (Exception e) {
			// An exception falls through to the final return false.
			e.printStackTrace();
		} finally {
			try {
				if (c != null) {
					c.close();
				}
			} catch (Exception e) {
			}
		}
		return false;
	}
	
	/**
	 * Deletes by row _id, such as the mBaseId set by getFavoriteInfos. The flag and point id are
	 * not checked.
	 */
	public static boolean deletePoiInfo(Context context,int baseId){
		int result;
		try {
			StringBuffer str = new StringBuffer();
			str.append("_id = " + baseId);
			result = context.getContentResolver().delete(FavoriteProviderConfigs.Fav.CONTENT_URI, str.toString(), null);
			// A count of 0 means no row had this _id.
			if(result == 0){
				return false;
			} else {
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
}

/*
 * Wraps the channel content provider with static helpers that read channel rows into ItemInfo
 * objects and insert, update or delete rows by flag and id or by the `_id` row key. Readers map
 * cursor columns by position, so they depend on the column order of Channel.project. Writers that
 * take an id first query for a matching row, take `_id` from the last match and then act on the
 * URI built from that key. Most methods catch every exception and report failure as null or false,
 * closing the cursor in a finally block.
 */
package com.ellaza.android.train.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.ellaza.android.train.common.ItemInfo;
import com.ellaza.android.train.provider.ChannelProviderConfigs.Channel;
import com.ellaza.android.train.tools.Tools;

import java.util.Vector;

public class ChannelProviderUtil {

	// 转义单引号，使值保持在SQL字符串字面量之内
	private static String escape(String value) {
		// Doubling each quote keeps the value inside the quoted literal, e.g. O'Neil becomes
		// O''Neil. A null id stays null, and string concatenation then puts the literal text null
		// into the where clause.
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * A flag of -1 means no filter, so all rows come back. Rows are queried by sort descending and
	 * read from the last row backwards, so the vector ends up in ascending sort order: sorts 3,2,1
	 * are read as 1,2,3. No rows, a null cursor or an exception all give null, never an empty
	 * vector.
	 */
	public static Vector<ItemInfo> getChannelInfos(Context context, int flag) {
		// 获取满足条件的所有频道的基本信息
		String where = null;
		if (flag != -1) {
			where = "flag = " + flag;
		}
		Cursor cur = null;
		try {
			cur = context.getContentResolver().query(
					Channel.CONTENT_URI, Channel.project, where, null,
					"sort desc");
			if (cur != null && cur.getCount() > 0) {
				Vector<ItemInfo> vChannelInfos = new Vector<ItemInfo>();
				// 从最后一行向前遍历
				cur.moveToLast();
				do {
					ItemInfo item = new ItemInfo();
					item.mBaseId = cur.getInt(0);
					item.mId = cur.getString(1);
					item.mName = cur.getString(2);
					item.put("icon", cur.getString(3));
					item.put("snippet", cur.getString(4));
					item.put("rating", cur.getString(5));
					item.put("categoryID", cur.getString(6));
					item.put("localResIcon", cur.getString(7));
					item.put("listicon", cur.getString(8));
					item.put("titleicon",cur.getString(9));
					String notdelete = cur.getString(10);
					// Only the exact string "true" survives; null, empty, "TRUE" or "yes" all
					// become "false".
					if (notdelete == null || "".equals(notdelete) || !"true".equals(notdelete)) {
						notdelete = "false";						
					}
					item.put("notdelete", notdelete);
					item.mSort = cur.getInt(11);
					// Non-positive stored values fall back to defaults, e.g. a refreshTime of 0 or
					// -5 becomes 300000 and a refreshRange of 0 becomes 500.
					long refreshTime = cur.getLong(12);
					item.mRefreshTime = refreshTime > 0 ? refreshTime : 300000;
					int refreshRange = cur.getInt(13);
					item.mRefreshRange = refreshRange > 0 ? refreshRange : 500;
					item.mFlag = cur.getInt(14);
					item.put("templateAlias", cur.getString(16));
					item.put("redirect", cur.getString(17));
					item.put("flush", cur.getString(18));
					// Optional display columns get defaults when Tools.isNull reports them:
					// showtype and showView fall back to "1", isnew to "false" and showContents to
					// the empty string.
					if(!Tools.isNull(cur.getString(19))){
						item.put("showtype",  cur.getString(19));
					}
					else{
						item.put("showtype",  "1");
					}
					if(!Tools.isNull(cur.getString(20))){
						item.put("isnew",  cur.getString(20));
					}
					else{
						item.put("isnew",  "false");
					}
					if(!Tools.isNull(cur.getString(21))){
						item.put("showView",  cur.getString(21));
					}
					else{
						item.put("showView", "1");
					}
					
					if(!Tools.isNull(cur.getString(22))){
						item.put("showContents",  cur.getString(22));
					}
					else{
						item.put("showContents", "");
					}
	
					vChannelInfos.add(item);
				} while (cur.moveToPrevious());
				return vChannelInfos;
			}
		} catch (Exception e) {
			e.printStackTrace(); // 将异常信息在日志上打印出来
		} finally {
			if (cur != null) {
				try {
					cur.close();
				} catch (Exception e) {
				}
			}
		}
		return null;
	}

	/**
	 * The flag filter applies only when flag is not -1; the id filter always applies. If several
	 * rows match, the last one is returned. Errors are swallowed silently and give null.
	 */
	public static ItemInfo getChannelItemInfo(Context context, int flag, String id) {
		// 获取满足条件的频道的基本信息
		String where = "id = '" + escape(id) + "'";
		// Putting the flag first leaves the id condition unchanged, e.g. flag 2 and id abc give
		// flag = 2 AND id = 'abc'.
		if (flag != -1) {
			where = "flag = " + flag + " AND " + where;
		}
		Cursor cur = null;

		try {
			cur = context.getContentResolver().query(
					Channel.CONTENT_URI, Channel.project, where, null, null);
			if (cur != null && cur.getCount() > 0) {
				ItemInfo item = new ItemInfo();
				cur.moveToLast(); // 将游标移动到最后一行
				item.mBaseId = cur.getInt(0);
				item.mId = cur.getString(1);
				item.mName = cur.getString(2);
				item.put("icon", cur.getString(3));
				item.put("snippet", cur.getString(4));
				item.put("rating", cur.getString(5));
				item.put("categoryID", cur.getString(6));
				item.put("localResIcon",  cur.getString(7));
				item.put("listicon", cur.getString(8));
				item.put("titleicon",cur.getString(9));
				String notdelete = cur.getString(10);
				if (notdelete == null || "".equals(notdelete) || !"true".equals(notdelete)) {
					notdelete = "false";						
				}
				item.put("notdelete", notdelete);
				item.mSort   =  cur.getInt(11);
				long refreshTime = cur.getLong(12);
				// Same defaulting as in getChannelInfos, so single and list reads give the same
				// ItemInfo values for one row.
				item.mRefreshTime  = refreshTime > 0 ? refreshTime : 300000;
				int refreshRange = cur.getInt(13);
				item.mRefreshRange =  refreshRange > 0 ? refreshRange : 500;
				item.mFlag         =  cur.getInt(14);
				item.put("templateAlias", cur.getString(16));				
				item.put("redirect", cur.getString(17));
				item.put("flush",  cur.getString(18));
				if(!Tools.isNull(cur.getString(19))){
					item.put("showtype",  cur.getString(19));
				}
				else{
					item.put("showtype",  "1");
				}
				if(!Tools.isNull(cur.getString(20))){
					item.put("isnew",  cur.getString(20));
				}
				else{
					item.put("isnew",  "false");
				}
				if(!Tools.isNull(cur.getString(21))){
					item.put("showView",  cur.getString(21));
				}
				else{
					item.put("showView",  "1");
				}	
				if(!Tools.isNull(cur.getString(22))){
					item.put("showContents",  cur.getString(22));
				}
				else{
					item.put("showContents",  "");
				}
				return item;
			}
		} catch (Exception e) {
		} finally {
			if (cur != null) {
				try {
					cur.close();
				} catch (Exception e) {
				}
			}
		}
		return null;
	}

	/**
	 * Unlike getChannelItemInfo, the flag is always part of the filter here, so -1 matches only
	 * rows whose flag is -1. Returns true only when at least one row matches; a null cursor, zero
	 * rows or an exception give false.
	 */
	public static boolean checkInTable(Context context, int flag, String id) {
		// 获取满足条件的频道的基本信息
		String where = "flag = " + flag + " AND id = '" + escape(id) + "'";
		Cursor cur = null;

		try {
			cur = context.getContentResolver().query(
					Channel.CONTENT_URI, Channel.project, where, null, null);
			if (cur == null)
				return false;
			if (cur.getCount() > 0) {
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace(); // 将异常信息在日志上打印出来
		} finally {
			if (cur != null) {
				try {
					cur.close();
				} catch (Exception e) {
				}
			}
		}
		return false;
	}
	
	/**
	 * Addresses the row directly by appending baseId to the content URI, with no id or flag
	 * lookup. Returns true whenever the update call does not throw, even if no row has that key.
	 */
	public static boolean updateChannelSort(Context context, int baseId, int sort) {
		try {		
			ContentValues initialValues = new ContentValues();			
			Long now = Long.valueOf(System.currentTimeMillis());
			initialValues.put("updatetime", now);	
			initialValues.put("sort", sort);
		    context.getContentResolver().update(
                    Uri.withAppendedPath(Channel.CONTENT_URI, String.valueOf(baseId)), initialValues, null, null);
			return true; 
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * Returns false for a null channel or an id that Tools.isNull reports. A missing row is not an
	 * error: nothing is written and true is still returned. When several rows match, only the last
	 * one gets the new sort and updatetime.
	 */
	public static boolean updateChannelSort2(Context context, int flag, ItemInfo channel) {
		if (channel == null) {
			return false;
		}
		String id = channel.mId; 
		if (Tools.isNull(id)) {
			return false;
		}
		
		// 根据频道ID在频道表中查询这个频道
		String where = "flag = " + flag + " AND "
				      + "id = '" + escape(id) + "'";
		Cursor cur = null;
		try {
			cur = context.getContentResolver().query(
					Channel.CONTENT_URI, Channel.project, where, null, null);
			ContentValues initialValues = new ContentValues();
			if (cur != null && cur.getCount() > 0) {
				// 频道表中已有此频道
				cur.moveToLast();
				int baseId = cur.getInt(0);			
				Long now = Long.valueOf(System.currentTimeMillis());
				initialValues.put("updatetime", now);	
				initialValues.put("sort", channel.mSort);
				context.getContentResolver().update(
		                Uri.withAppendedPath(Channel.CONTENT_URI, String.valueOf(baseId)), initialValues, null, null);			
			}						
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cur != null) {
				try {
					cur.close();
				} catch (Exception e) {
				}
			}
		}
		return false;
	}

	/**
	 * Acts as an insert-if-absent. If a row with this flag and id exists, only its updatetime is
	 * touched and none of the channel's other fields are written. Otherwise a full row is
	 * inserted. True means no exception occurred, not that a row was added.
	 */
	public static boolean insertChannelInfo(Context context, int flag, ItemInfo channel) {
		if (channel == null) {
			return false;
		}
		String id = channel.mId; 
		if (Tools.isNull(id)) {
			return false;
		}
		
		// 根据频道ID在频道表中查询这个频道
		String where = "flag = " + flag + " AND "
				      + "id = '" + escape(id) + "'";
		Cursor cur = null;
		try {
			cur = context.getContentResolver().query(
					Channel.CONTENT_URI, Channel.project, where, null, null);
			ContentValues initialValues = new ContentValues();
			if (cur != null && cur.getCount() > 0) {
				// 频道表中已有此频道
				cur.moveToLast();
				int baseId = cur.getInt(0);			
				Long now = Long.valueOf(System.currentTimeMillis());
				initialValues.put("updatetime", now);				
				context.getContentResolver().update(
		                Uri.withAppendedPath(Channel.CONTENT_URI, String.valueOf(baseId)), initialValues, null, null);			
			} else {
				// 频道表中尚没有此频道，向该表中插入此频道的数据							
				initialValues.put("id", Tools.formatStr(channel.mId, ""));
				initialValues.put("name", Tools.formatStr(channel.mName, ""));
				initialValues.put("icon", Tools.formatStr(channel.getString("icon"), ""));						
				initialValues.put("snippet", Tools.formatStr(channel.getString("snippet"), ""));						
				initialValues.put("rating", Tools.formatStr(channel.getString("rating"), "0"));
				initialValues.put("categoryID", Tools.formatStr(channel.getString("categoryID"), ""));
				initialValues.put("localIcon", Tools.formatStr(channel.getString("localResIcon"), ""));
						
				initialValues.put("listIcon", Tools.formatStr(channel.getString("listicon"), ""));
				initialValues.put("titleIcon", Tools.formatStr(channel.getString("titleicon"), ""));
				initialValues.put("notdelete", Tools.formatStr(channel.getString("notdelete"), "false"));
									
				initialValues.put("sort", channel.mSort);
				// Only an exact 0 is replaced with a default here, so a negative refresh value is
				// stored as given, while readers later turn it into the default.
				initialValues.put("refreshTime", channel.mRefreshTime == 0 ? 300000 : channel.mRefreshTime);
				initialValues.put("refreshRange", channel.mRefreshRange == 0 ? 500 : channel.mRefreshRange);
				// The flag comes from the argument, not from the channel object, so the same item
				// can be stored once per flag.
				initialValues.put("flag", flag);
				initialValues.put("templateAlias", Tools.formatStr(channel.getString("templateAlias"), ""));
				initialValues.put("redirect", Tools.formatStr(channel.getString("redirect"), ""));
				initialValues.put("flush", Tools.formatStr(channel.getString("flush"), ""));
				initialValues.put("showtype", Tools.formatStr(channel.getString("showtype"), "1"));
				initialValues.put("isnew", Tools.formatStr(channel.getString("isnew"), "false"));
				initialValues.put("showview", Tools.formatStr(channel.getString("showView"), "1"));
				initialValues.put("showContents", Tools.formatStr(channel.getString("showContents"), ""));
			
				
				context.getContentResolver().insert(Channel.CONTENT_URI, initialValues);				
			}						
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cur != null) {
				try {
					cur.close();
				} catch (Exception e) {
				}
			}
		}
		return false;
	}
	
	

	/**
	 * Finds the row by flag and id, then deletes by flag and `_id`, so at most the last matching
	 * row is removed even when several rows share the id. Returns true only if the provider
	 * reports at least one deleted row; no match or an exception gives false.
	 */
	public static boolean deleteChannelInfo(Context context, int flag, String id) {
		String where = "flag = " + flag + " AND "
			      + "id = '" + escape(id) + "'";
	    Cursor cur = null;
	    try {
	    	
	    	cur = context.getContentResolver().query(Channel.CONTENT_URI, Channel.project, where, null, null);
	    	if (cur != null && cur.getCount() > 0) {
	    		cur.moveToLast();
	    		int baseId = cur.getInt(0);
	    		StringBuffer wherestr = new StringBuffer();
				wherestr.append("flag = " + flag);
				wherestr.append(" AND _id = " + baseId);
				int nRet = context.getContentResolver().delete(Channel.CONTENT_URI,wherestr.toString(), null);
				return nRet == 0 ? false : true;
			}
	    } catch (Exception e) {
	    	e.printStackTrace();			
	    } finally {
	    	if (cur != null) {
	    		try {
	    			cur.close();
				} catch (Exception e) {
				}
	    	}
	    }
	    return false;
	}
	
	/**
	 * Deletes by row key alone, whatever the row's flag, and returns false when nothing was
	 * deleted.
	 */
	public static boolean deleteChannelInfo(Context context, int baseId) {	    
	    try {
	    	
	    	StringBuffer wherestr = new StringBuffer();			
			wherestr.append("_id = " + baseId);
			int nRet = context.getContentResolver().delete(Channel.CONTENT_URI,wherestr.toString(), null);
			return nRet == 0 ? false : true;			
	    } catch (Exception e) {
	    	e.printStackTrace();			
	    } 
	    return false;
	}
	
	/**
	 * A null where clause removes every row. An already empty table gives a count of 0 and
	 * therefore false, even though nothing failed.
	 */
	public static boolean deleteAll(Context context) {	    
	    try {	    	    	
			int nRet = context.getContentResolver().delete(Channel.CONTENT_URI,null, null);
			return nRet == 0 ? false : true;						
	    } catch (Exception e) {
	    	e.printStackTrace();			
	    } 
	    return false;
	}
	
	/**
	 * Overwrites the stored columns of an existing row with the channel's values, using the same
	 * fallbacks as insertChannelInfo. The sort and localIcon columns are not written, so they keep
	 * their stored values. When no row matches, nothing is inserted and the method still returns
	 * true.
	 */
	public static boolean updateChannelInfo(Context context, int flag, ItemInfo channel) {
		if (channel == null) {
			return false;
		}
		String id = channel.mId; 
		if (Tools.isNull(id)) {
			return false;
		}
		
		// 根据频道ID在频道表中查询这个频道
		String where = "flag = " + flag + " AND "
				      + "id = '" + escape(id) + "'";
		Cursor cur = null;
		try {
			cur = context.getContentResolver().query(
			Channel.CONTENT_URI, Channel.project, where, null, null);
			ContentValues initialValues = new ContentValues();
			if (cur != null && cur.getCount() > 0) {
				// 频道表中已有此频道
				cur.moveToLast();
				int baseId = cur.getInt(0);			
				Long now = Long.valueOf(System.currentTimeMillis());
				initialValues.put("updatetime", now);				
				initialValues.put("id", Tools.formatStr(channel.mId, ""));
				initialValues.put("name", Tools.formatStr(channel.mName, ""));
				initialValues.put("icon", Tools.formatStr(channel.getString("icon"), ""));						
				initialValues.put("snippet", Tools.formatStr(channel.getString("snippet"), ""));						
				initialValues.put("rating", Tools.formatStr(channel.getString("rating"), "0"));
				initialValues.put("categoryID", Tools.formatStr(channel.getString("categoryID"), ""));
				initialValues.put("listIcon", Tools.formatStr(channel.getString("listicon"), ""));
				initialValues.put("titleIcon", Tools.formatStr(channel.getString("titleicon"), ""));
				initialValues.put("notdelete", Tools.formatStr(channel.getString("notdelete"), "false"));
				initialValues.put("refreshTime", channel.mRefreshTime == 0 ? 300000 : channel.mRefreshTime);
				initialValues.put("refreshRange", channel.mRefreshRange == 0 ? 500 : channel.mRefreshRange);
				initialValues.put("flag", flag);
				initialValues.put("templateAlias", Tools.formatStr(channel.getString("templateAlias"), ""));
				initialValues.put("redirect", Tools.formatStr(channel.getString("redirect"), ""));
				initialValues.put("flush", Tools.formatStr(channel.getString("flush"), ""));
				initialValues.put("showtype", Tools.formatStr(channel.getString("showtype"), "1"));
				initialValues.put("isnew", Tools.formatStr(channel.getString("isnew"), "false"));
				initialValues.put("showview", Tools.formatStr(channel.getString("showView"), "1"));	
				initialValues.put("showContents", Tools.formatStr(channel.getString("showContents"), ""));
				// The update targets the `_id` found by the lookup, so the flag and id written in
				// the values may change which later queries match this row.
				context.getContentResolver().update(
		                Uri.withAppendedPath(Channel.CONTENT_URI, String.valueOf(baseId)), initialValues, null, null);			

			}						
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cur != null) {
				try {
					cur.close();
				} catch (Exception e) {
				}
			}
		}
		return false;
	}
}

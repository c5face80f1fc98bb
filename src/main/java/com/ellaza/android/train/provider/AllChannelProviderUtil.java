/*
 * Reads and writes channel rows through the Android content resolver at the Channel content URI.
 * Reads build a where clause from a flag (where -1 drops the flag filter) plus an optional escaped
 * id or name pattern, then map each cursor row to an ItemInfo by fixed column position. Writes
 * first look up the row by flag and id to learn its _id, then either update that row through a URI
 * ending in the _id, or insert a new row when none matches. Every call opens and closes its own
 * cursor and keeps no state between calls. Errors are caught and printed; readers then return null
 * and writers return false.
 */
package com.ellaza.android.train.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.ellaza.android.train.common.ItemInfo;
import com.ellaza.android.train.tools.Tools;

import java.util.Vector;

/**
 * Static helpers only; nothing is cached, so each call goes back to the provider.
 */
public class AllChannelProviderUtil {
	/**
	 * Doubles single quotes so the value can be placed inside a quoted SQL literal.
	 */
	private static String escapeSql(String value) {
		// Inside a quoted SQL literal a quote is written as two quotes, e.g. O'Neil becomes
		// O''Neil and the literal stays closed. A null argument comes back as null.
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * Returns the channels for one flag, or for every flag when flag is -1. The result is null,
	 * not an empty vector, when no row matches or the query fails, so callers must check for null.
	 */
	public static Vector<ItemInfo> getChannelInfos(Context context, int flag) {
		Vector<ItemInfo> vAllCityInfos = null;
		String where = null;
		// With flag -1 the where clause stays null, and the provider is asked for every row.
		if (flag != -1) {
			where = "flag = " + flag;
		}
		Cursor cursor = null;
		try {
			// Rows come back ordered by sort descending but are then read from last to first. The
			// vector therefore ends up in ascending sort order: stored sort values 3, 2, 1 arrive
			// as 1, 2, 3.
			cursor = context.getContentResolver().query(AllChannelProviderConfigs.Channel.CONTENT_URI,
					AllChannelProviderConfigs.Channel.project, where, null,
					"sort desc");

			if (cursor != null && cursor.getCount() > 0) {
				vAllCityInfos = new Vector<ItemInfo>();
				// The getCount check above guarantees moveToLast lands on a row, so the do/while
				// can read before it first calls moveToPrevious.
				cursor.moveToLast();
				do {
					ItemInfo itemInfo = new ItemInfo();
					// Indexes follow the order of Channel.project, so reordering that projection
					// shifts every read here. Indexes 15, 20, 21, 24 and 25 are skipped.
					itemInfo.mBaseId = cursor.getInt(0);
					itemInfo.mId = cursor.getString(1);
					itemInfo.mName = cursor.getString(2);
					itemInfo.put("icon", cursor.getString(3));
					itemInfo.put("snippet", cursor.getString(4));
					itemInfo.put("rating", cursor.getString(5));
					itemInfo.put("categoryID", cursor.getString(6));
					itemInfo.put("localResIcon", cursor.getString(7));
					itemInfo.put("listicon", cursor.getString(8));
					itemInfo.put("titleicon", cursor.getString(9));

					// Normalizes notdelete to exactly "true" or "false". Any other stored text,
					// such as "TRUE" or "1", is read as "false".
					String notDeleteString = cursor.getString(10);
					if (notDeleteString == null || "".equals(notDeleteString)) {
						notDeleteString = "false";
					} else {
						if (!"true".equals(notDeleteString)) {
							notDeleteString = "false";
						}
					}
					itemInfo.put("notdelete", notDeleteString);
					itemInfo.mSort = cursor.getInt(11);
					long refreshTime = cursor.getLong(12);

					// A stored 0 or negative refresh time becomes 300000 ms (5 * 60 * 1000). For
					// example, 0 is read as 300000, while 120000 is kept.
					itemInfo.mRefreshTime = refreshTime <= 0 ? 5 * 60 * 1000
							: refreshTime;
					int refreshRange = cursor.getInt(13);
					// A stored 0 or negative range is replaced by 500.
					itemInfo.mRefreshRange = refreshRange <= 0 ? 500
							: refreshRange;
					itemInfo.mFlag = cursor.getInt(14);

					itemInfo.put("templateAlias", cursor.getString(16));
					itemInfo.put("redirect", cursor.getString(17));
					itemInfo.put("flush", cursor.getString(18));
					itemInfo.put("isChannel", cursor.getString(19));
					// The fallbacks for showView "1", showContents "" and isnew "false" match the
					// defaults the insert path writes for temp3, temp4 and isnew.
					if (!Tools.isNull(cursor.getString(22))) {
						itemInfo.put("showView", cursor.getString(22));
					} else {
						itemInfo.put("showView", "1");
					}
					if (!Tools.isNull(cursor.getString(23))) {
						itemInfo.put("showContents", cursor.getString(23));
					} else {
						itemInfo.put("showContents", "");
					}
					itemInfo.put("showtype", cursor.getString(26));
					if (!Tools.isNull(cursor.getString(27))) {
						itemInfo.put("isnew", cursor.getString(27));
					} else {
						itemInfo.put("isnew", "false");
					}
					vAllCityInfos.add(itemInfo);
				} while (cursor.moveToPrevious());
			}
		} catch (Exception e) {
			// Any exception, including one partway through the loop, discards the rows read so
			// far. The finally block still closes the cursor.
			e.printStackTrace();
			return null;
		} finally {
			if (cursor != null) {
				try {
					cursor.close();
				} catch (Exception e) {
				}
			}
		}
		return vAllCityInfos;
	}
	/**
	 * Maps rows exactly as getChannelInfos does, but filters on a substring of name. Like
	 * getChannelInfos, it returns null when nothing matches.
	 */
	public static Vector<ItemInfo> getLikeAlls(Context context, String channelName, int flag) {
		Vector<ItemInfo> vAllCityInfos = null;
		String where = null;
		if (flag != -1) {
			where = "flag = " + flag;
		}
		// The name filter joins the flag filter with AND. For example, flag 2 and "news" give
		// "flag = 2 AND name like '%news%'", while flag -1 and "news" give only the like clause. A
		// % or _ inside channelName keeps its LIKE wildcard meaning.
		if (channelName != null) {
			where = (where == null ? "" : where + " AND ") + "name like '%" +  escapeSql(channelName) + "%'";
		}
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(AllChannelProviderConfigs.Channel.CONTENT_URI,
					AllChannelProviderConfigs.Channel.project, where, null, null);
			if (cursor != null && cursor.getCount() > 0) {
				vAllCityInfos = new Vector<ItemInfo>();
				cursor.moveToLast();
				do {
					ItemInfo itemInfo = new ItemInfo();
					itemInfo.mBaseId = cursor.getInt(0);
					itemInfo.mId = cursor.getString(1);
					itemInfo.mName = cursor.getString(2);
					itemInfo.put("icon", cursor.getString(3));
					itemInfo.put("snippet", cursor.getString(4));
					itemInfo.put("rating", cursor.getString(5));
					itemInfo.put("categoryID", cursor.getString(6));
					itemInfo.put("localResIcon", cursor.getString(7));
					itemInfo.put("listicon", cursor.getString(8));
					itemInfo.put("titleicon", cursor.getString(9));

					String notDeleteString = cursor.getString(10);
					if (notDeleteString == null || "".equals(notDeleteString)) {
						notDeleteString = "false";
					} else {
						if (!"true".equals(notDeleteString)) {
							notDeleteString = "false";
						}
					}
					itemInfo.put("notdelete", notDeleteString);
					itemInfo.mSort = cursor.getInt(11);
					long refreshTime = cursor.getLong(12);

					itemInfo.mRefreshTime = refreshTime <= 0 ? 5 * 60 * 1000
							: refreshTime;
					int refreshRange = cursor.getInt(13);
					itemInfo.mRefreshRange = refreshRange <= 0 ? 500
							: refreshRange;
					itemInfo.mFlag = cursor.getInt(14);

					itemInfo.put("templateAlias", cursor.getString(16));
					itemInfo.put("redirect", cursor.getString(17));
					itemInfo.put("flush", cursor.getString(18));
					itemInfo.put("isChannel", cursor.getString(19));
					if (!Tools.isNull(cursor.getString(22))) {
						itemInfo.put("showView", cursor.getString(22));
					} else {
						itemInfo.put("showView", "1");
					}
					if (!Tools.isNull(cursor.getString(23))) {
						itemInfo.put("showContents", cursor.getString(23));
					} else {
						itemInfo.put("showContents", "");
					}
					itemInfo.put("showtype", cursor.getString(26));
					if (!Tools.isNull(cursor.getString(27))) {
						itemInfo.put("isnew", cursor.getString(27));
					} else {
						itemInfo.put("isnew", "false");
					}
					vAllCityInfos.add(itemInfo);
				} while (cursor.moveToPrevious());
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (cursor != null) {
				try {
					cursor.close();
				} catch (Exception e) {
				}
			}
		}
		return vAllCityInfos;
	}
	
	/**
	 * Looks up a single channel by id. If several rows match, only the last row in the cursor is
	 * used. Returns null when nothing matches or the query fails.
	 */
	public static ItemInfo getChannelItemInfo(Context context, int flag, String id) {
		ItemInfo itemInfo = null;
		// The id is compared as a quoted string, so "7" matches a stored "7" but not "07".
		String where = "id = '" + escapeSql(id) + "'";
		// With flag -1 only the id is applied, so rows of every flag are read.
		if (flag != -1) {
			where = "flag = " + flag + " AND " + where;
		}
		
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(AllChannelProviderConfigs.Channel.CONTENT_URI,
					AllChannelProviderConfigs.Channel.project, where, null, null);
			ItemInfo itemInfo2 = null;
			if (cursor != null && cursor.getCount() > 0) {
				itemInfo2 = new ItemInfo();
				// Only the cursor's last row is read. Any other matching rows are ignored.
				cursor.moveToLast();
				itemInfo2.mBaseId = cursor.getInt(0);
				itemInfo2.mId = cursor.getString(1);
				itemInfo2.mName = cursor.getString(2);
				itemInfo2.put("icon", cursor.getString(3));
				itemInfo2.put("snippet", cursor.getString(4));
				itemInfo2.put("rating", cursor.getString(5));
				itemInfo2.put("categoryID", cursor.getString(6));
				itemInfo2.put("localResIcon", cursor.getString(7));
				itemInfo2.put("listicon", cursor.getString(8));
				itemInfo2.put("titleicon", cursor.getString(9));

				String notDeleteString = cursor.getString(10);
				if (notDeleteString == null || "".equals(notDeleteString)) {
					notDeleteString = "false";
				} else {
					if (!"true".equals(notDeleteString)) {
						notDeleteString = "false";
					}
				}
				itemInfo2.put("notdelete", notDeleteString);
				itemInfo2.mSort = cursor.getInt(11);
				long refreshTime = cursor.getLong(12);

				itemInfo2.mRefreshTime = refreshTime <= 0 ? 5 * 60 * 1000
						: refreshTime;
				int refreshRange = cursor.getInt(13);
				itemInfo2.mRefreshRange = refreshRange <= 0 ? 500
						: refreshRange;
				itemInfo2.mFlag = cursor.getInt(14);

				itemInfo2.put("templateAlias", cursor.getString(16));
				itemInfo2.put("redirect", cursor.getString(17));
				itemInfo2.put("flush", cursor.getString(18));
				itemInfo2.put("isChannel", cursor.getString(19));
				if (!Tools.isNull(cursor.getString(22))) {
					itemInfo2.put("showView", cursor.getString(22));
				} else {
					itemInfo2.put("showView", "1");
				}
				if (!Tools.isNull(cursor.getString(23))) {
					itemInfo2.put("showContents", cursor.getString(23));
				} else {
					itemInfo2.put("showContents", "");
				}
				itemInfo2.put("showtype", cursor.getString(26));
				if (!Tools.isNull(cursor.getString(27))) {
					itemInfo2.put("isnew", cursor.getString(27));
				} else {
					itemInfo2.put("isnew", "false");
				}
				
				itemInfo = itemInfo2;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (cursor != null) {
				try {
					cursor.close();
				} catch (Exception e) {
				}
			}
		}
		return itemInfo;
	}
	/**
	 * 判断主页外面频道是否在数据库中存在
	 * 
	 * @param context
	 * @param flag
	 * @param channelId
	 */
	public static boolean checkInTable(Context context, int flag,
			String channelId) {
		// Returns true when at least one row has both this flag and this id. A null cursor and a
		// failed query also return false, so an error looks the same as an absent channel. Unlike
		// the readers, this check has no -1 shortcut: -1 is compared literally.
		String where = "flag = " + flag
		+ " AND id = '"
		+ escapeSql(channelId) + "'";
		
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(AllChannelProviderConfigs.Channel.CONTENT_URI, AllChannelProviderConfigs.Channel.project, where, null, null);
			if (cursor == null) {
				return false;
			}
			int count = cursor.getCount();
			if (count > 0) {
				return true;
			}
			return false;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			if (cursor != null) {
				try {
					cursor.close();
				} catch (Exception e) {
				}
			}
		}
	}

	/**
	 * 更新主页外面频道的sort字段
	 * 
	 * @param context
	 * @param baseId
	 * @param num
	 */
	public static boolean updateChannelSort(Context context, int baseId, int num) {
		// Writes the new sort value and the current time to the row whose _id is baseId, e.g.
		// baseId 12 addresses CONTENT_URI/12. The count returned by update is not checked, so the
		// method returns true even when no row has that _id. Only an exception makes it false.
		boolean result = true;

		try {
			ContentValues cont = new ContentValues();
			Long updateTime = System.currentTimeMillis();

			cont.put("updatetime", updateTime);
			cont.put("sort", num);
			Uri uri2 = Uri.withAppendedPath(
					AllChannelProviderConfigs.Channel.CONTENT_URI, baseId + "");
			context.getContentResolver().update(uri2, cont, null, null);

		} catch (Exception e) {
			e.printStackTrace();
			result = false;
		}


		return result;
	}
	/**
	 * 插入一个频道
	 * 
	 * @param context
	 * @param flag
	 * @param channelInfo
	 */
	public static boolean insertChannelInfo(Context context, int flag, ItemInfo channelInfo) {
		// A null channelInfo or an id for which Tools.isNull is true returns false before any
		// query is made.
		boolean result = true;
		if (channelInfo == null) {
			result = false;
		} else {
			String channelId = channelInfo.mId;
			if (Tools.isNull(channelId)) {
				result = false;
			} else {
				String where = "flag = "
						+ flag + " AND id = '"
						+ escapeSql(channelId) + "'";
				Cursor cursor = null;
				try {
					cursor = context.getContentResolver()
							.query(
									AllChannelProviderConfigs.Channel.CONTENT_URI,
									AllChannelProviderConfigs.Channel.project,
									where, null, null);
					ContentValues cont = new ContentValues();

					// If the channel already exists under this flag, only updatetime is touched.
					// The other fields in channelInfo are not written, so this call never
					// overwrites a stored channel.
					if (cursor != null && cursor.getCount() > 0) {
						cursor.moveToLast();
						int baseid = cursor.getInt(0);
						Long updateTime = System.currentTimeMillis();

						cont.put("updatetime", updateTime);
						Uri uri2 = Uri.withAppendedPath(AllChannelProviderConfigs.Channel.CONTENT_URI, baseid + "");
						context.getContentResolver().update(uri2, cont, null, null);
					} else {
						// Several ItemInfo keys differ from the column names they are written to:
						// localResIcon goes to localIcon, listicon to listIcon, titleicon to
						// titleIcon, isChannel to channelischannel, showView to temp3 and
						// showContents to temp4.
						cont.put("id", Tools.formatStr(channelInfo.mId, ""));
						cont.put("name", Tools.formatStr(channelInfo.mName, ""));
						cont.put("icon", Tools.formatStr(channelInfo.getString("icon"), ""));
						cont.put("snippet", Tools.formatStr(channelInfo.getString("snippet"), ""));
						cont.put("rating", Tools.formatStr(channelInfo.getString("rating"), "0"));
						cont.put("categoryID", Tools.formatStr(channelInfo.getString("categoryID"), ""));
						cont.put("localIcon", Tools.formatStr(channelInfo.getString("localResIcon"), ""));
						cont.put("listIcon", Tools.formatStr(channelInfo.getString("listicon"), ""));
						cont.put("titleIcon", Tools.formatStr(channelInfo.getString("titleicon"), ""));
						cont.put("notdelete", Tools.formatStr(channelInfo.getString("notdelete"), "false"));
						cont.put("sort", channelInfo.mSort);
						// Only an exact 0 is replaced by a default here, while the readers also
						// replace negative values. A stored -1 is therefore read back as 300000
						// and 500.
						cont.put("refreshTime", (channelInfo.mRefreshTime == 0 ? 5 * 60 * 1000 : channelInfo.mRefreshTime));
						cont.put("refreshRange", (channelInfo.mRefreshRange == 0 ? 500 : channelInfo.mRefreshRange));
						// The flag argument is stored, not channelInfo.mFlag, so the same ItemInfo
						// can be filed under another flag.
						cont.put("flag", flag);

						cont.put("templateAlias", Tools.formatStr(channelInfo.getString("templateAlias"), ""));
						cont.put("redirect", Tools.formatStr(channelInfo.getString("redirect"), ""));
						cont.put("flush", Tools.formatStr(channelInfo.getString("flush"), ""));
						cont.put("channelischannel", Tools.formatStr(channelInfo.getString("isChannel"), "false"));
						cont.put("showtype", Tools.formatStr(channelInfo.getString("showtype"), "1"));
						cont.put("temp3", Tools.formatStr(channelInfo.getString("showView"), "1"));
						cont.put("temp4", Tools.formatStr(channelInfo.getString("showContents"), ""));
						cont.put("isnew", Tools.formatStr(channelInfo.getString("isnew"), "false"));
						
						// The Uri returned by insert is not checked, so result stays true unless
						// an exception is thrown.
						context.getContentResolver().insert(
								AllChannelProviderConfigs.Channel.CONTENT_URI,
								cont);
					}

				} catch (Exception e) {
					e.printStackTrace();
					result = false;
				} finally {
					if (cursor != null) {
						try {
							cursor.close();
						} catch (Exception e) {
						}
					}
				}
			}
		}
		return result;
	}

	/**
	 * 删除一个频道
	 * 
	 * @param context
	 * @param flag
	 * @param channelId
	 */
	public static boolean deleteChannelInfo(Context context, int flag,
	int channelId) {
		// The id is compared unquoted, as a number. The last matching row supplies the _id, and
		// the delete then targets that _id under the same flag. Returns false when no row matches,
		// when the delete removes nothing, or on error.
		boolean result = false;

		String where = "flag = " + flag
		+ " AND id = "
		+ channelId;
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(AllChannelProviderConfigs.Channel.CONTENT_URI,
					AllChannelProviderConfigs.Channel.project, where, null, null);

			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToLast();
				int baseid = cursor.getInt(0);
					StringBuffer where2 = new StringBuffer();
					where2.append("flag = "
							+ flag);
					where2.append(" AND _id"
							+ " = " + baseid);
					
					int count = context.getContentResolver().delete(AllChannelProviderConfigs.Channel.CONTENT_URI,
							where2.toString(), null);
					// A nonzero count from the delete is reported as success.
					result = count == 0 ? false : true;
			}
		} catch (Exception e) {
			e.printStackTrace();
			result = false;
		} finally {
			if (cursor != null) {
				try {
					cursor.close();
				} catch (Exception e) {
				}
			}
		}
		return result;
	}
	
	/**
	 * Deletes by _id alone, with no flag condition. Returns false when nothing was removed or on
	 * error.
	 */
	public static boolean deleteChannelInfo(Context context, int baseId) {
		boolean result = false;
		try {
			StringBuffer where2 = new StringBuffer();
			where2.append("_id = " + baseId);
			
			int count = context.getContentResolver().delete(AllChannelProviderConfigs.Channel.CONTENT_URI,
					where2.toString(), null);
			result = count == 0 ? false : true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * 删除所有频道数据
	 * 
	 * @param context
	 */
	public static boolean deleteAll(Context context) {
		boolean result = false;
		try {
			// A null selection removes every row. The method returns false whenever delete reports
			// zero rows, which includes an already empty table.
			int count = context.getContentResolver().delete(AllChannelProviderConfigs.Channel.CONTENT_URI, null, null);
			result = count == 0 ? false : true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 更新一个频道
	 * 
	 * @param context
	 * @param flag
	 * @param channelInfo
	 */
	public static boolean updateChannelInfo(Context context, int flag,
	ItemInfo channelInfo) {
		// Overwrites an existing channel found by flag and id. When no row matches, nothing is
		// written and the method still returns true. A false result only means a null channelInfo,
		// an id for which Tools.isNull is true, or an exception.
		boolean result = true;
		if (channelInfo == null) {
			result = false;
		} else {
			String channelId = channelInfo.mId;
			if (Tools.isNull(channelId)) {
				result = false;
			} else {
				String where = "flag = "
						+ flag + " AND id = '"
						+ escapeSql(channelId) + "'";
				Cursor cursor = null;
				try {
					cursor = context.getContentResolver().query(
									AllChannelProviderConfigs.Channel.CONTENT_URI,
									AllChannelProviderConfigs.Channel.project,
									where, null, null);
					ContentValues cont = new ContentValues();

					if (cursor != null && cursor.getCount() > 0) {
						cursor.moveToLast();
						int baseid = cursor.getInt(0);
						Long updateTime = System.currentTimeMillis();

						// Unlike the insert path, sort and localIcon are not written here, so the
						// row keeps its stored values for those two columns.
						cont.put("updatetime", updateTime);
						
						cont.put("id", Tools.formatStr(channelInfo.mId, ""));
						cont.put("name", Tools.formatStr(channelInfo.mName, ""));
						cont.put("icon", Tools.formatStr(channelInfo.getString("icon"), ""));
						cont.put("snippet", Tools.formatStr(channelInfo.getString("snippet"), ""));
						cont.put("rating", Tools.formatStr(channelInfo.getString("rating"), "0"));
						cont.put("categoryID", Tools.formatStr(channelInfo.getString("categoryID"), ""));
						cont.put("listIcon", Tools.formatStr(channelInfo.getString("listicon"), ""));
						cont.put("titleIcon", Tools.formatStr(channelInfo.getString("titleicon"), ""));
						cont.put("notdelete", Tools.formatStr(channelInfo.getString("notdelete"), "false"));
						cont.put("refreshTime", (channelInfo.mRefreshTime == 0 ? 5 * 60 * 1000 : channelInfo.mRefreshTime));
						cont.put("refreshRange", (channelInfo.mRefreshRange == 0 ? 500 : channelInfo.mRefreshRange));
						cont.put("flag", flag);

						cont.put("templateAlias", Tools.formatStr(channelInfo.getString("templateAlias"), ""));
						cont.put("redirect", Tools.formatStr(channelInfo.getString("redirect"), ""));
						cont.put("flush", Tools.formatStr(channelInfo.getString("flush"), ""));
						cont.put("channelischannel", Tools.formatStr(channelInfo.getString("isChannel"), "false"));
						cont.put("showtype", Tools.formatStr(channelInfo.getString("showtype"), "1"));
						cont.put("temp3", Tools.formatStr(channelInfo.getString("showView"), "1"));
						cont.put("temp4", Tools.formatStr(channelInfo.getString("showContents"), ""));
						cont.put("isnew", Tools.formatStr(channelInfo.getString("isnew"), "false"));
						
						// The update addresses the row by the _id read from the last matching row.
						// Any other rows with the same flag and id are left unchanged.
						Uri uri2 = Uri.withAppendedPath(AllChannelProviderConfigs.Channel.CONTENT_URI, baseid+ "");
						context.getContentResolver().update(uri2, cont, null, null);
					}
				} catch (Exception e) {
					e.printStackTrace();
					result = false;
				} finally {
					if (cursor != null) {
						try {
							cursor.close();
						} catch (Exception e) {
						}
					}
				}
			}
		}
		return result;
	}
}

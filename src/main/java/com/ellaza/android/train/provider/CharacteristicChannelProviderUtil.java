/*
 * Reads and writes channel rows through the ContentResolver at Channel.CONTENT_URI, and maps
 * cursor columns by position into ItemInfo objects, holding some values in fixed fields and the
 * rest under string keys. Reads replace missing or non-positive values with defaults: refresh time
 * 300000, refresh range 500, "false", "1" or "". Insert and update first query by flag and escaped
 * id, then act on the _id (column 0) of the last matching row. Each method catches exceptions,
 * prints them and returns null or false instead of throwing, and each query closes its cursor in
 * finally.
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
 * 栏目数据操作
 * 
 */
public class CharacteristicChannelProviderUtil {
	/**
	 * 获取栏目列表
	 * 
	 * @param context
	 * @param channelFlag
	 *            栏目类型
	 * @return 数据
	 */
  public static Vector<ItemInfo> getChannelInfos(Context context, int channelFlag) {
		// Reads every matching row, or every row when channelFlag is -1, into a vector of
		// ItemInfo. Column indexes must follow the order of Channel.project, so reordering that
		// array breaks each cursor.getXxx call below.
		Cursor cursor = null;
		// Stays null when the cursor is null or has no rows, so callers get null rather than an
		// empty vector; they must check for it.
		Vector<ItemInfo> vChannelInfos = null;
		String where = null;

		// -1 查询所有类型
		if (channelFlag != -1) {
			where = "flag = " + channelFlag;
		}
		try {
			// The rows are sorted by "sort desc" but read from last to first, so the vector ends
			// up in ascending sort order.
			cursor = context.getContentResolver().query(
					CharacteristicChannelProviderConfigs.Channel.CONTENT_URI,
					CharacteristicChannelProviderConfigs.Channel.project, where,
					null, "sort desc");
			if (cursor != null && cursor.getCount() > 0) {
				vChannelInfos = new Vector<ItemInfo>();
				// Walks backwards with moveToPrevious. For example, sort values 3, 2, 1 in the
				// cursor give a vector ordered 1, 2, 3.
				cursor.moveToLast();
				do {
					ItemInfo info = new ItemInfo();

					info.mBaseId = cursor.getInt(0);
					info.mId = cursor.getString(1);
					info.mName = cursor.getString(2);
					info.put("icon", cursor.getString(3));
					info.put("snippet", cursor.getString(4));
					info.put("rating", cursor.getString(5));
					info.put("categoryID", cursor.getString(6));
					info.put("localResIcon", cursor.getString(7));
					info.put("listicon", cursor.getString(8));
					info.put("titleicon", cursor.getString(9));
					// Any value other than exactly "true" becomes "false", so "TRUE" or "yes" are
					// read as "false".
					String notdelete = cursor.getString(10);
					if (notdelete == null || "".equals(notdelete)
							|| !"true".equals(notdelete))
						notdelete = "false";
					info.put("notdelete", notdelete);
					info.mSort = cursor.getInt(11);
					// A zero or negative stored value falls back to 300000. For example, 0 from an
					// empty column gives 300000, while 60000 is kept.
					long refreshTime = cursor.getLong(12);
					refreshTime = refreshTime > 0 ? refreshTime
							: 300000L;
					info.mRefreshTime = refreshTime;
					// Zero or negative ranges fall back to 500.
					int refreshRange = cursor.getInt(13);
					refreshRange = refreshRange > 0 ? refreshRange
							: 500;
					info.mRefreshRange = refreshRange;
					info.mFlag = cursor.getInt(14);
					// Column 15 is skipped here, and columns 21 and 22 are skipped below.
					info.put("templateAlias", cursor.getString(16));
					info.put("redirect", cursor.getString(17));
					info.put("flush", cursor.getString(18));
					//模板类型
					info.put("showtype", cursor.getString(19));
					//是否显示新标签
					String isnew = cursor.getString(20);
					// When Tools.isNull reports the stored value as empty, "false" is stored under
					// "isnew" so the key is always present.
					if(!Tools.isNull(isnew)){
						info.put("isnew", isnew);
					}else{
						info.put("isnew", "false");		
					}
					//是否显示栏目
					String showView = cursor.getString(23);
					// Defaults to "1" when Tools.isNull reports the column as empty.
					if(!Tools.isNull(showView)){
						info.put("showView", showView);
					}else{
						info.put("showView", "1");		
					}
					//下级栏目
					String showContents = cursor.getString(24);
					// Defaults to "" so readers of "showContents" never get a missing key.
					if(!Tools.isNull(showContents)){
						info.put("showContents", showContents);
					}else{
						info.put("showContents", "");		
					}
					vChannelInfos.add(info);

				} while (cursor.moveToPrevious());
			}
		} catch (Exception e) {
			e.printStackTrace();
			// An exception part-way through drops the rows already read and returns null.
			return null;
		} finally {
			// Closing in finally runs on success, failure and the early return alike.
			if (cursor != null) {
				try {
					cursor.close();
				} catch (Exception e) {
				}
			}
		}
		return vChannelInfos;
	}

	/**
	 * 获取栏目对象
	 * 
	 * @param context
	 * @param channelFlag
	 *            栏目类型
	 * @param id
	 *            栏目id
	 * @return 数据
	 */
	public static ItemInfo getChannelItemInfo(Context context,
			int channelFlag, String id) {
		// Uses the same column mapping and defaults as getChannelInfos, so a change to one copy
		// must be made in both.
		Cursor cursor = null;
		ItemInfo info = null;

		// The id is quoted with sqlEscapeString. A null id becomes the string "null" through
		// String.valueOf and is searched for as that literal.
		String where = "id = "
				+ DatabaseUtils.sqlEscapeString(String.valueOf(id));
		// With channelFlag -1 only the id is applied, so rows of every type are queried.
		if (channelFlag != -1) {
			where = "flag = " + channelFlag
					+ " AND " + where;
		}
		try {
			cursor = context.getContentResolver().query(
					CharacteristicChannelProviderConfigs.Channel.CONTENT_URI,
					CharacteristicChannelProviderConfigs.Channel.project, where,
					null, null);
			if (cursor != null && cursor.getCount() > 0) {
				// info stays null when no row matches; the cursor is read only at its last row.
				info = new ItemInfo();
				cursor.moveToLast();

				info.mBaseId = cursor.getInt(0);
				info.mId = cursor.getString(1);
				info.mName = cursor.getString(2);
				info.put("icon", cursor.getString(3));
				info.put("snippet", cursor.getString(4));
				info.put("rating", cursor.getString(5));
				info.put("categoryID", cursor.getString(6));
				info.put("localResIcon", cursor.getString(7));
				info.put("listicon", cursor.getString(8));
				info.put("titleicon", cursor.getString(9));
				String notdelete = cursor.getString(10);
				if (notdelete == null || "".equals(notdelete)
						|| !"true".equals(notdelete))
					notdelete = "false";
				info.put("notdelete", notdelete);
				info.mSort = cursor.getInt(11);
				long refreshTime = cursor.getLong(12);
				refreshTime = refreshTime > 0 ? refreshTime
						: 300000L;
				info.mRefreshTime = refreshTime;
				int refreshRange = cursor.getInt(13);
				refreshRange = refreshRange > 0 ? refreshRange
						: 500;
				info.mRefreshRange = refreshRange;
				info.mFlag = cursor.getInt(14);
				info.put("templateAlias", cursor.getString(16));
				info.put("redirect", cursor.getString(17));
				info.put("flush", cursor.getString(18));
				//模板类型
				info.put("showtype", cursor.getString(19));
				//是否显示新标签
				String isnew = cursor.getString(20);
				if(!Tools.isNull(isnew)){
					info.put("isnew", isnew);
				}else{
					info.put("isnew", "false");		
				}
				//是否显示栏目
				String showView = cursor.getString(23);
				if(!Tools.isNull(showView)){
					info.put("showView", showView);
				}else{
					info.put("showView", "1");		
				}
				//下级栏目
				String showContents = cursor.getString(24);
				if(!Tools.isNull(showContents)){
					info.put("showContents", showContents);
				}else{
					info.put("showContents", "");		
				}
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
		return info;
	}

	/**
	 * 检查栏目对象是否已经在表中
	 * 
	 * @param context
	 * @param channelFlag
	 *            栏目类型
	 * @param id
	 *            栏目ID
	 * @return
	 */
	public static boolean checkInTable(Context context,
			int channelFlag, String id) {
		Cursor cursor = null;

		// The flag is always applied, so here -1 matches only rows whose stored flag is -1, not
		// every type.
		String where = "flag = " + channelFlag
				+ " AND id = "
				+ DatabaseUtils.sqlEscapeString(String.valueOf(id));
		try {
			cursor = context.getContentResolver().query(
					CharacteristicChannelProviderConfigs.Channel.CONTENT_URI,
					CharacteristicChannelProviderConfigs.Channel.project, where,
					null, null);
			// A null cursor is treated as "not in table".
			if (cursor == null) {
				return false;
			}
			int nRows = cursor.getCount();
			if (nRows > 0) {
				return true;
			} else {
				return false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			// A failed query also returns false, so callers cannot tell it apart from an absent
			// row.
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
	 * 更新栏目排序
	 * 
	 * @param context
	 * @return
	 */
	public static boolean updateChannelSort(Context context, int id,
			int sort) {
		// Here id is the _id row key appended as a path segment, not the channel id string used by
		// the other methods.
		try {
			ContentValues cont = new ContentValues();
			Long currentUpdateTime = System.currentTimeMillis();
			cont.put("updatetime", currentUpdateTime);
			cont.put("sort", sort);
			// The update count is ignored, so true is returned even when no row has that _id.
			context.getContentResolver().update(
					Uri.withAppendedPath(
							CharacteristicChannelProviderConfigs.Channel.CONTENT_URI,
							id + ""), cont, null, null);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	/**
	 * 插入栏目对象
	 * 
	 * @param context
	 * @param channelFlag
	 *            栏目类型
	 * @param info
	 *            栏目info对象
	 * @return
	 */
	public static boolean insertChannelInfo(Context context,
			int channelFlag, ItemInfo info) {
		if (info == null) {
			return false;
		}
		String channelId = info.mId;
		// Tools.isNull decides whether the id is usable; without an id the lookup below cannot be
		// built.
		if (Tools.isNull(channelId)) {
			return false;
		}

		// This lookup decides between touching an existing row and inserting a new one.
		String where = "flag = " + channelFlag
				+ " AND id = "
				+ DatabaseUtils.sqlEscapeString(channelId);
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(
					CharacteristicChannelProviderConfigs.Channel.CONTENT_URI,
					CharacteristicChannelProviderConfigs.Channel.project, where,
					null, null);
			ContentValues cont = new ContentValues();
			if (cursor != null && cursor.getCount() > 0) {
				// For an existing row, only updatetime is written to the last match. None of
				// info's other values are stored.
				cursor.moveToLast();
				int baseId = cursor.getInt(0);
				Long currentUpdateTime = System.currentTimeMillis();
				cont.put("updatetime",
						currentUpdateTime);

				context.getContentResolver().update(
								Uri.withAppendedPath(
										CharacteristicChannelProviderConfigs.Channel.CONTENT_URI,
										baseId + ""), cont, null, null);

			} else {
				// New row. Tools.formatStr supplies a default for each absent value. Some keys are
				// stored under other column names: localResIcon goes to localIcon, showView to
				// temp3 and showContents to temp4.
				cont.put("id",
						Tools.formatStr(info.mId, ""));
				cont.put("name",
						Tools.formatStr(info.mName, ""));
				cont.put("icon",
						Tools.formatStr(info.getString("icon"),
								""));
				cont.put("snippet",
						Tools.formatStr(info.getString("snippet"),
								""));
				cont.put("rating",
						Tools.formatStr(info.getString("rating"),
								"0"));
				cont.put(
						"categoryID",
						Tools.formatStr(info.getString("categoryID"), ""));
				cont.put(
						"localIcon",
						Tools.formatStr(info.getString("localResIcon"), ""));
				cont.put(
						"listIcon",
						Tools.formatStr(info.getString("listicon"), ""));
				cont.put(
						"titleIcon",
						Tools.formatStr(info.getString("titleicon"), ""));
				cont.put(
						"notdelete",
						Tools.formatStr(info.getString("notdelete"),
								"false"));
				cont.put("sort",
						info.mSort);
				// Only exactly 0 gets the default. A negative value is stored as it is and is
				// turned into 300000 only when the row is read.
				long refreshTime = info.mRefreshTime == 0 ? 300000L
						: info.mRefreshTime;
				cont.put(
						"refreshTime",
						refreshTime);
				// 如果刷新距离未设置，默认为500
				int refreshRange = info.mRefreshRange == 0 ? 500
						: info.mRefreshRange;
				cont.put(
						"refreshRange",
						refreshRange);
				// The stored flag comes from the parameter, not from info.mFlag.
				cont.put("flag",
						channelFlag);
				cont.put(
						"templateAlias",
						Tools.formatStr(info.getString("templateAlias"),
								""));
				cont.put(
						"redirect",
						Tools.formatStr(info.getString("redirect"),
								""));
				cont.put(
						"flush",
						Tools.formatStr(info.getString("flush"), ""));
				//模板类型
				cont.put(
						"showtype",
						Tools.formatStr(info.getString("showtype"), "1"));
				//是否显示栏目
				cont.put(
						"temp3",
						Tools.formatStr(info.getString("showView"), "1"));
				//下级栏目
				cont.put(
						"temp4",
						Tools.formatStr(info.getString("showContents"), ""));
				//是否显示NEW标签
				cont.put(
						"isnew",
						Tools.formatStr(info.getString("isnew"), "false"));	
				// The returned Uri is not checked, so true means only that no exception was
				// thrown.
				context.getContentResolver().insert(
								CharacteristicChannelProviderConfigs.Channel.CONTENT_URI,
								cont);
			}
			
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
		return true;
	}

	/**
	 * 根据flag和id, 删除栏目对象
	 * 
	 * @param context
	 * @param channelFlag
	 *            栏目类型
	 * @param id
	 *            栏目ID
	 * @return
	 */
	public static boolean deleteChannelInfo(Context context,
			int channelFlag, int id) {
		boolean result = false;
		Cursor cursor = null;

		// The int id is concatenated unquoted, unlike the escaped string ids in the other lookups.
		String where = "flag = " + channelFlag
				+ " AND id = " + id;
		try {
			cursor = context.getContentResolver().query(
					CharacteristicChannelProviderConfigs.Channel.CONTENT_URI,
					CharacteristicChannelProviderConfigs.Channel.project, where,
					null, null);
			if (cursor != null && cursor.getCount() > 0) {
				// Deletes only the last matching row by its _id. Any other rows with the same flag
				// and id stay in the table.
				cursor.moveToLast();
				int baseId = cursor.getInt(0);
				StringBuffer str = new StringBuffer();
				str.append("flag = " + channelFlag);
				str.append(" AND _id = "
						+ baseId);
				int flag = context.getContentResolver()
						.delete(CharacteristicChannelProviderConfigs.Channel.CONTENT_URI,
								str.toString(), null);
				// Returns true only if the provider reports at least one deleted row.
				if (flag != 0) {
					result = true;
				}
			}
		} catch (Exception e) {
			// An exception leaves result false.
			e.printStackTrace();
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
	 * 根据_id, 删除栏目对象
	 * 
	 * @param context
	 * @param id
	 *            栏目ID
	 * @return
	 */
	public static boolean deleteChannelInfo(Context context, int id) {
		boolean result = false;
		try {
			StringBuffer str = new StringBuffer();
			// Matches the _id row key alone, without any flag condition.
			str.append("_id = " + id);
			int flag = context.getContentResolver().delete(
					CharacteristicChannelProviderConfigs.Channel.CONTENT_URI,
					str.toString(), null);
			if (flag != 0) {
				result = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 删除所有栏目
	 * 
	 * @param context
	 * @return 是否删除成功
	 */
	public static boolean deleteAll(Context context) {
		boolean result = false;
		try {
			// A null where deletes every row of every flag. On an already empty table the count is
			// 0, so false is returned.
			int flag = context.getContentResolver().delete(
					CharacteristicChannelProviderConfigs.Channel.CONTENT_URI,
					null, null);
			if (flag != 0) {
				result = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 更新栏目对象
	 * 
	 * @param context
	 * @param channelFlag
	 *            栏目类型
	 * @param info
	 *            栏目info对象
	 * @return
	 */
	public static boolean updateChannelInfo(Context context,
			int channelFlag, ItemInfo info) {
		if (info == null) {
			return false;
		}
		String channelId = info.mId;
		if (Tools.isNull(channelId)) {
			return false;
		}

		// The row is located by flag and escaped id, the same way insertChannelInfo does.
		String where = "flag = " + channelFlag
				+ " AND id = "
				+ DatabaseUtils.sqlEscapeString(channelId);
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(
					CharacteristicChannelProviderConfigs.Channel.CONTENT_URI,
					CharacteristicChannelProviderConfigs.Channel.project, where,
					null, null);

			ContentValues cont = new ContentValues();
			// When no row matches, nothing is written and true is still returned; this method
			// never inserts.
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToLast();
				int baseId = cursor.getInt(0);
				/** 用当前时间作为更新时间 */
				Long currentUpdateTime = System.currentTimeMillis();
				cont.put("updatetime",
						currentUpdateTime);
				// The localIcon and sort columns are not written here, so an update keeps their
				// stored values.
				cont.put("id",
						Tools.formatStr(info.mId, ""));
				cont.put("name",
						Tools.formatStr(info.mName, ""));
				cont.put("icon",
						Tools.formatStr(info.getString("icon"),
								""));
				cont.put("snippet",
						Tools.formatStr(info.getString("snippet"),
								""));
				cont.put("rating",
						Tools.formatStr(info.getString("rating"),
								"0"));
				cont.put(
						"categoryID",
						Tools.formatStr(info.getString("categoryID"), ""));
				cont.put(
						"listIcon",
						Tools.formatStr(info.getString("listicon"), ""));
				cont.put(
						"titleIcon",
						Tools.formatStr(info.getString("titleicon"), ""));
				cont.put(
						"notdelete",
						Tools.formatStr(info.getString("notdelete"),
								"false"));
				long refreshTime = info.mRefreshTime == 0 ? 300000L
						: info.mRefreshTime;
				cont.put(
						"refreshTime",
						refreshTime);
				// 如果刷新距离未设置，默认为500
				int refreshRange = info.mRefreshRange == 0 ? 500
						: info.mRefreshRange;
				cont.put(
						"refreshRange",
						refreshRange);
				// The flag is set to channelFlag, the same value used in the lookup, so the row
				// still matches afterwards.
				cont.put("flag",
						channelFlag);
				cont.put(
						"templateAlias",
						Tools.formatStr(info.getString("templateAlias"),
								""));
				cont.put(
						"redirect",
						Tools.formatStr(info.getString("redirect"),
								""));
				cont.put(
						"flush",
						Tools.formatStr(info.getString("flush"), ""));
				//模板类型
				cont.put(
						"showtype",
						Tools.formatStr(info.getString("showtype"), "1"));
				//是否显示栏目
				cont.put(
						"temp3",
						Tools.formatStr(info.getString("showView"), "1"));
				//下级栏目
				cont.put(
						"temp4",
						Tools.formatStr(info.getString("showContents"), ""));
				//是否显示NEW标签
				cont.put(
						"isnew",
						Tools.formatStr(info.getString("isnew"), "false"));					
				context.getContentResolver().update(
								Uri.withAppendedPath(
										CharacteristicChannelProviderConfigs.Channel.CONTENT_URI,
										baseId + ""), cont, null, null);
			}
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
		return true;
	}
}

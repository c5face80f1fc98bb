/*
 * Reads and writes channel rows through the content resolver at
 * HistoryProviderConfigs.Channel.CONTENT_URI and turns each row into an ItemInfo, with some fields
 * set directly and the rest stored as string extras through put. The readers fetch rows by fixed
 * column positions that follow Channel.project, and filter on an optional flag, where -1 means any
 * flag, plus an id, a name or a keyword. The writers first find the matching row by flag and id,
 * take its _id from column 0, and then update or delete through that _id. Every method is static
 * and holds no state between calls. Exceptions are caught, printed and turned into a null or false
 * result.
 */
package com.ellaza.android.train.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.ellaza.android.train.common.ItemInfo;
import com.ellaza.android.train.tools.Tools;

import java.util.Vector;

public class HistoryProviderUtil {

	/*
	 * Get Vector<ItemInfo> channelInfos
	 */
	public static Vector<ItemInfo> getChannelInfos(Context context, int flag) {
		// A null selection returns every row; a flag of -1 turns the flag filter off, while any
		// other value is written into the SQL as an integer literal.
		String selection = null;
		if (flag != -1) {
			selection = "flag = " + flag;
		}
		// Stays null when the cursor is null or empty, or when an exception occurs, so callers get
		// null and never an empty vector.
		Vector<ItemInfo> vChannelInfos = null;

		Cursor cursor = null;

		try {
			// The provider is asked to sort ascending by updatetime, and the backward walk below
			// reverses that order.
			cursor = context.getContentResolver().query(
					HistoryProviderConfigs.Channel.CONTENT_URI,
					HistoryProviderConfigs.Channel.project, selection, null,
					"updatetime");

			if (cursor == null || cursor.getCount() <= 0) {
				return vChannelInfos;
			}

			vChannelInfos = new Vector<ItemInfo>();

			// Reading starts at the last row and steps back with moveToPrevious, so rows updated
			// at times 10, 20 and 30 come out as 30, 20, 10; the do-while only runs because the
			// count was checked above.
			cursor.moveToLast();
			do {
				ItemInfo itemInfo = new ItemInfo();
				// Indices follow the order of Channel.project, so reordering that array shifts
				// every read below; the same mapping is repeated in all four readers and must be
				// changed in each.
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

				// Normalised to exactly "true" or "false": only the exact string "true" stays
				// true, and null, empty, "TRUE" or any other text become "false".
				String notdelete = cursor.getString(10);
				if (notdelete == null || "".equals(notdelete)) {
					notdelete = "false";
				} else if ("true".equals(notdelete)) {
					notdelete = "true";
				} else {
					notdelete = "false";
				}
				itemInfo.put("notdelete", notdelete);

				itemInfo.mSort = cursor.getInt(11);

				// Values of zero or below are replaced by defaults, so a stored 0 reads as 300000
				// while a stored 60000 is kept; refreshRange works the same way with 500.
				long refreshTime = cursor.getLong(12);
				itemInfo.mRefreshTime = (refreshTime <= 0) ? 300000 : refreshTime;

				int refreshRange = cursor.getInt(13);
				itemInfo.mRefreshRange = (refreshRange <= 0) ? 500 : refreshRange;

				itemInfo.mFlag = cursor.getInt(14);

				itemInfo.put("templateAlias", cursor.getString(16));
				itemInfo.put("redirect", cursor.getString(17));
				itemInfo.put("flush", cursor.getString(18));
				itemInfo.put("isChannel", cursor.getString(19));

				// A value that Tools.isNull rejects falls back to "1"; showContents and isnew
				// below use "" and "false" in the same way.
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

				vChannelInfos.add(itemInfo);
			} while (cursor.moveToPrevious());

		} catch (Exception e) {
			// Rows already read are dropped, and the caller sees null just as it would for no
			// match.
			e.printStackTrace();
			vChannelInfos = null;
		} finally {
			// The finally block also runs on the early return above, so the cursor is closed on
			// every path.
			if (cursor != null) {
				cursor.close();
			}
		}

		return vChannelInfos;
	}

	public static Vector<ItemInfo> getLikeAlls(Context context, String str, int flag) {
		String selection = null;
		String[] selectionArgs = null;
		// Same flag handling as getChannelInfos: -1 means any flag.
		if (flag != -1) {
			selection = "flag = " + flag;
		}
		// With flag 3 and str "abc" the selection becomes "flag = 3 AND name like ?" with the
		// argument "%abc%"; a null str leaves the name unfiltered.
		if (str != null) {
			// keyword is bound as an argument instead of being spliced into the SQL
			selection = (selection == null ? "" : selection + " AND ") + "name like ?";
			selectionArgs = new String[] { "%" + str + "%" };
		}
		Vector<ItemInfo> vChannelInfos = null;

		Cursor cursor = null;

		try {
			// No sort order is passed, so rows come in the provider's default order, reversed by
			// the backward walk below.
			cursor = context.getContentResolver().query(
					HistoryProviderConfigs.Channel.CONTENT_URI,
					HistoryProviderConfigs.Channel.project, selection, selectionArgs,
					null);

			if (cursor == null || cursor.getCount() <= 0) {
				return vChannelInfos;
			}

			vChannelInfos = new Vector<ItemInfo>();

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
				String notdelete = cursor.getString(10);
				if (notdelete == null || "".equals(notdelete)) {
					notdelete = "false";
				} else if ("true".equals(notdelete)) {
					notdelete = "true";
				} else {
					notdelete = "false";
				}
				itemInfo.put("notdelete", notdelete);

				itemInfo.mSort = cursor.getInt(11);

				long refreshTime = cursor.getLong(12);
				itemInfo.mRefreshTime = (refreshTime <= 0) ? 300000 : refreshTime;

				int refreshRange = cursor.getInt(13);
				itemInfo.mRefreshRange = (refreshRange <= 0) ? 500 : refreshRange;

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

				vChannelInfos.add(itemInfo);
			} while (cursor.moveToPrevious());

		} catch (Exception e) {
			e.printStackTrace();
			vChannelInfos = null;
		} finally {
			if (cursor != null) {
				// Close failures are swallowed so they cannot replace the result that was already
				// built.
				try {
					cursor.close();
				} catch (Exception e) {

				}
			}
		}

		return vChannelInfos;
	}

	public static ItemInfo getChannelItemByName(Context context,int flag, String name){
		// String.valueOf on a null name gives the text "null", so a null name looks for that
		// literal value.
		String selection = "name = ?";
		// name is bound as an argument instead of being spliced into the SQL
		String[] selectionArgs = new String[] { String.valueOf(name) };
		// The flag -1 leaves only the name condition; any other flag is added as a literal.
		if (flag != -1) {
			selection = "flag = " + flag + " AND name = ?";
		}

		ItemInfo item = null;
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(
					HistoryProviderConfigs.Channel.CONTENT_URI,
					HistoryProviderConfigs.Channel.project, selection, selectionArgs,
					null);
			if (cursor == null || cursor.getCount() <= 0) {
				return null;
			}
			item = new ItemInfo();

			// When several rows match, only the last one in cursor order is returned.
			cursor.moveToLast();
			item.mBaseId = cursor.getInt(0);
			item.mId = cursor.getString(1);
			item.mName = cursor.getString(2);
			item.put("icon", cursor.getString(3));
			item.put("snippet", cursor.getString(4));
			item.put("rating", cursor.getString(5));
			item.put("categoryID", cursor.getString(6));
			item.put("localResIcon", cursor.getString(7));
			item.put("listicon", cursor.getString(8));
			item.put("titleicon", cursor.getString(9));
			String notdelete = cursor.getString(10);
			if (notdelete == null || "".equals(notdelete)) {
				notdelete = "false";
			} else if ("true".equals(notdelete)) {
				notdelete = "true";
			} else {
				notdelete = "false";
			}
			item.put("notdelete", notdelete);

			item.mSort = cursor.getInt(11);

			long refreshTime = cursor.getLong(12);
			item.mRefreshTime = (refreshTime <= 0) ? 300000 : refreshTime;

			int refreshRange = cursor.getInt(13);
			item.mRefreshRange = (refreshRange <= 0) ? 500 : refreshRange;

			item.mFlag = cursor.getInt(14);

			item.put("templateAlias", cursor.getString(16));
			item.put("redirect", cursor.getString(17));
			item.put("flush", cursor.getString(18));
			item.put("isChannel", cursor.getString(19));

			if (!Tools.isNull(cursor.getString(22))) {
				item.put("showView", cursor.getString(22));
			} else {
				item.put("showView", "1");
			}

			if (!Tools.isNull(cursor.getString(23))) {
				item.put("showContents", cursor.getString(23));
			} else {
				item.put("showContents", "");
			} 
			item.put("showtype", cursor.getString(26));

			if (!Tools.isNull(cursor.getString(27))) {
				item.put("isnew", cursor.getString(27));
			} else {
				item.put("isnew", "false");
			}
		} catch (Exception e) {
			e.printStackTrace();
			// An exception returns null, and the finally block still closes the cursor.
			return null;
		} finally {
			try {
				if (cursor != null) {
					cursor.close();
				}

			} catch (Exception e2) {
			}
		}
		return item;
	}
	
	/*
	 * Get ChannelItemInfo id
	 */
	public static ItemInfo getChannelItemInfo(Context context, int flag, String id) {
		// Works like getChannelItemByName but matches the id column instead of name.
		String selection = "id = ?";
		String[] selectionArgs = new String[] { String.valueOf(id) };
		if (flag != -1) {
			selection = "flag = " + flag + " AND id = ?";
		}
		ItemInfo item = null;
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(
					HistoryProviderConfigs.Channel.CONTENT_URI,
					HistoryProviderConfigs.Channel.project, selection, selectionArgs,
					null);
			if (cursor == null || cursor.getCount() <= 0) {
				return null;
			}
			item = new ItemInfo();

			// With more than one match, the last row in cursor order wins.
			cursor.moveToLast();
			item.mBaseId = cursor.getInt(0);
			item.mId = cursor.getString(1);
			item.mName = cursor.getString(2);
			item.put("icon", cursor.getString(3));
			item.put("snippet", cursor.getString(4));
			item.put("rating", cursor.getString(5));
			item.put("categoryID", cursor.getString(6));
			item.put("localResIcon", cursor.getString(7));
			item.put("listicon", cursor.getString(8));
			item.put("titleicon", cursor.getString(9));
			String notdelete = cursor.getString(10);
			if (notdelete == null || "".equals(notdelete)) {
				notdelete = "false";
			} else if ("true".equals(notdelete)) {
				notdelete = "true";
			} else {
				notdelete = "false";
			}
			item.put("notdelete", notdelete);

			item.mSort = cursor.getInt(11);

			long refreshTime = cursor.getLong(12);
			item.mRefreshTime = (refreshTime <= 0) ? 300000 : refreshTime;

			int refreshRange = cursor.getInt(13);
			item.mRefreshRange = (refreshRange <= 0) ? 500 : refreshRange;

			item.mFlag = cursor.getInt(14);

			item.put("templateAlias", cursor.getString(16));
			item.put("redirect", cursor.getString(17));
			item.put("flush", cursor.getString(18));
			item.put("isChannel", cursor.getString(19));

			if (!Tools.isNull(cursor.getString(22))) {
				item.put("showView", cursor.getString(22));
			} else {
				item.put("showView", "1");
			}

			if (!Tools.isNull(cursor.getString(23))) {
				item.put("showContents", cursor.getString(23));
			} else {
				item.put("showContents", "");
			} 
			item.put("showtype", cursor.getString(26));

			if (!Tools.isNull(cursor.getString(27))) {
				item.put("isnew", cursor.getString(27));
			} else {
				item.put("isnew", "false");
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			try {
				if (cursor != null) {
					cursor.close();
				}

			} catch (Exception e2) {
			}
		}
		return item;
	}
	

	/**
	 * 功能：查询id是否在表里
	 * 
	 * @param context
	 * @param flag
	 * @param id
	 * @return
	 */
	public static boolean checkInTable(Context context, int flag, String id) {
		// The flag condition is always added, so -1 here is not a wildcard and only matches rows
		// whose flag is -1.
		String selection = "flag = " + flag
				+ " AND id = ?";
		String[] selectionArgs = new String[] { String.valueOf(id) };

		Cursor cursor = null;

		try {
			cursor = context.getContentResolver().query(
					HistoryProviderConfigs.Channel.CONTENT_URI,
					HistoryProviderConfigs.Channel.project, selection, selectionArgs,
					null);

			// A null cursor is treated as not found.
			if (cursor == null) {
				return false;
			}

			// One or more matching rows give true.
			int re = cursor.getCount();
			if (re > 0) {
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			try {
				if (cursor != null) {
					cursor.close();
				}
			} catch (Exception e) {

			}
		}

		return false;
	}

	/*
	 * Update Channelsort sort
	 */
	public static boolean updateChannelSort(Context context, int baseID, int sort) {
		// Turns true once update returns without an exception; the number of rows the provider
		// reports is not checked.
		boolean bool = false;
		try {
			ContentValues cont = new ContentValues();
			// updatetime is refreshed along with sort, so the row also moves to the front of
			// getChannelInfos' updatetime ordering.
			Long currentTime = System.currentTimeMillis();
			cont.put("updatetime", currentTime);
			cont.put("sort", sort);

			// The row is addressed by its _id appended to the URI, so baseID 12 targets
			// CONTENT_URI/12 with no selection.
			context.getContentResolver().update(
					Uri.withAppendedPath(
							HistoryProviderConfigs.Channel.CONTENT_URI, baseID
									+ ""), cont, null, null);
			bool = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bool;
	}

	/*
	 * Insert ChannelInfo info
	 */
	public static boolean insertChannelInfo(Context context, int flag, ItemInfo info) {
		// A null info or an mId that Tools.isNull rejects returns false without reaching the
		// provider.
		if (info == null) {
			return false;
		}

		String channelId = info.mId;
		if (Tools.isNull(channelId)) {
			return false;
		}

		// Looks for an existing row with the same flag and id to choose between touching it and
		// inserting a new one.
		String selection = "flag = " + flag
				+ " AND id = ?";
		String[] selectionArgs = new String[] { channelId };

		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(
					HistoryProviderConfigs.Channel.CONTENT_URI,
					HistoryProviderConfigs.Channel.project, selection, selectionArgs,
					null);

			ContentValues cont = new ContentValues();

			// For an existing row only updatetime changes; the other fields in info are not
			// written, and the method still returns true.
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToLast();
				int baseId = cursor.getInt(0);
				Long currentTime = System.currentTimeMillis();
				cont.put("updatetime", currentTime);
				context.getContentResolver().update(
						Uri.withAppendedPath(
								HistoryProviderConfigs.Channel.CONTENT_URI,
								baseId + ""), cont, null, null);
				
			} else {
				// Each value goes through Tools.formatStr with a default; several column names
				// differ from the ItemInfo keys, such as localResIcon stored as localIcon and
				// isChannel stored as channelischannel.
				cont.put("id",
						Tools.formatStr(info.mId, ""));
				cont.put("name",
						Tools.formatStr(info.mName, ""));
				cont.put("icon",
						Tools.formatStr(info.getString("icon"), ""));
				cont.put("snippet",
						Tools.formatStr(info.getString("snippet"), ""));
				cont.put("rating",
						Tools.formatStr(info.getString("rating"), "0"));
				cont.put("categoryID",
						Tools.formatStr(info.getString("categoryID"), ""));
				cont.put("localIcon",
						Tools.formatStr(info.getString("localResIcon"), ""));
				cont.put("listIcon",
						Tools.formatStr(info.getString("listicon"), ""));
				cont.put("titleIcon",
						Tools.formatStr(info.getString("titleicon"), ""));
				cont.put("notdelete",
						Tools.formatStr(info.getString("notdelete"), "false"));
				cont.put("sort", info.mSort);
				// Only an exact 0 is replaced here, while the readers replace any value of zero or
				// below, so -1 is stored as -1 and read back as 300000.
				cont.put("refreshTime",
						info.mRefreshTime == 0 ? 300000 : info.mRefreshTime);
				cont.put("refreshRange",
						info.mRefreshRange == 0 ? 500 : info.mRefreshRange);
				cont.put("flag", flag);
				cont.put("templateAlias",
						Tools.formatStr(info.getString("templateAlias"), ""));
				cont.put("redirect",
						Tools.formatStr(info.getString("redirect"), ""));
				cont.put("flush",
						Tools.formatStr(info.getString("flush"), ""));
				cont.put("channelischannel",
						Tools.formatStr(info.getString("isChannel"), "false"));
				// showView is stored in temp3 and showContents in temp4.
				cont.put("showtype",
						Tools.formatStr(info.getString("showtype"), "1"));
				cont.put("temp3",
						Tools.formatStr(info.getString("showView"), "1"));
				cont.put("temp4",
						Tools.formatStr(info.getString("showContents"), ""));
				cont.put("isnew",
						Tools.formatStr(info.getString("isnew"), "false"));
				// The Uri returned by insert is not checked, so success means only that no
				// exception occurred.
				context.getContentResolver().insert(
						HistoryProviderConfigs.Channel.CONTENT_URI, cont);
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			try {
				if (cursor != null) {
					cursor.close();
				}
			} catch (Exception e2) {
			}
		}
		return true;
	}

	/*
	 * Delete Channelinfo by flag and id
	 */
	public static boolean deleteChannelInfo(Context context, int flag,int id) {
		// Both flag and id are written into the SQL as integer literals; the row's _id is looked
		// up first, and then the delete uses flag and _id.
		String selection = "flag = " + flag + " AND id = " + id ;
		int baseID = 0;
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(
					HistoryProviderConfigs.Channel.CONTENT_URI,
					HistoryProviderConfigs.Channel.project, selection, null,
					null);

			if (cursor != null && cursor.getCount() > 0) {
				// Only the last matching row's _id is kept, so if several rows share flag and id,
				// only one of them is deleted.
				cursor.moveToLast();
				baseID = cursor.getInt(0);
			} else {
				// No match returns false, and the finally block still closes the cursor.
				return false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			try {
				if (cursor != null) {
					cursor.close();
				}
			} catch (Exception e2) {
			}
		}

		boolean bool = false;
		try {
			StringBuffer str = new StringBuffer();
			str.append("flag = " + flag);
			str.append(" AND _id = " + baseID);
			int re = context.getContentResolver().delete(
					HistoryProviderConfigs.Channel.CONTENT_URI, str.toString(),
					null);
			// True only when the provider reports at least one deleted row.
			if (re != 0) {
				bool = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return bool;
	}
	
	/*
	 * Delete Channelinfo by _id
	 */
	public static boolean deleteChannelInfo(Context context, int id) {
		// Matches the provider's _id key and not the id column used by the overload above.
		boolean bool = false;
		try {
			StringBuffer str = new StringBuffer();
			str.append("_id = " + id);
			int re = context.getContentResolver().delete(
					HistoryProviderConfigs.Channel.CONTENT_URI, str.toString(),
					null);
			if (re != 0) {
				bool = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return bool;
	}
	
	/**
	 * 删除整个表
	 */
	public static boolean deleteAll(Context context) {
		boolean bool = false;
		try {
			// A null selection deletes every row; an already empty table returns false because the
			// count is 0.
			int re = context.getContentResolver().delete(
					HistoryProviderConfigs.Channel.CONTENT_URI, null,
					null);
			if (re != 0) {
				bool = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return bool;
	}
	/*
	 * Update Channelinfo info
	 */
	public static boolean updateChannelInfo(Context context, int flag, ItemInfo info) {
		// Uses the same guards as insertChannelInfo: a null info or a blank mId returns false.
		if (info == null) {
			return false;
		}

		String channelId = info.mId;
		if (Tools.isNull(channelId)) {
			return false;
		}

		String selection = "flag = " + flag
				+ " AND id = ?";
		String[] selectionArgs = new String[] { channelId };

		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(
					HistoryProviderConfigs.Channel.CONTENT_URI,
					HistoryProviderConfigs.Channel.project, selection, selectionArgs,
					null);

			ContentValues cont = new ContentValues();

			// When no row matches, nothing is written, yet the method still returns true.
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToLast();
				int baseId = cursor.getInt(0);
				Long currentTime = System.currentTimeMillis();
				cont.put("updatetime", currentTime);

				// Rewrites most columns and updatetime; unlike insertChannelInfo it does not write
				// sort or localIcon, so their stored values are kept.
				cont.put("id",
						Tools.formatStr(info.mId, ""));
				cont.put("name",
						Tools.formatStr(info.mName, ""));
				cont.put("icon",
						Tools.formatStr(info.getString("icon"), ""));
				cont.put("snippet",
						Tools.formatStr(info.getString("snippet"), ""));
				cont.put("rating",
						Tools.formatStr(info.getString("rating"), "0"));
				cont.put("categoryID",
						Tools.formatStr(info.getString("categoryID"), ""));
				cont.put("listIcon",
						Tools.formatStr(info.getString("listicon"), ""));
				cont.put("titleIcon",
						Tools.formatStr(info.getString("titleicon"), ""));
				cont.put("notdelete",
						Tools.formatStr(info.getString("notdelete"), "false"));
				cont.put("refreshTime",
						info.mRefreshTime == 0 ? 300000 : info.mRefreshTime);
				cont.put("refreshRange",
						info.mRefreshRange == 0 ? 500 : info.mRefreshRange);
				cont.put("flag", flag);
				cont.put("templateAlias",
						Tools.formatStr(info.getString("templateAlias"), ""));
				cont.put("redirect",
						Tools.formatStr(info.getString("redirect"), ""));
				cont.put("flush",
						Tools.formatStr(info.getString("flush"), ""));
				cont.put("channelischannel",
						Tools.formatStr(info.getString("isChannel"), "false"));
				cont.put("showtype",
						Tools.formatStr(info.getString("showtype"), "1"));
				cont.put("temp3",
						Tools.formatStr(info.getString("showView"), "1"));
				cont.put("temp4",
						Tools.formatStr(info.getString("showContents"), ""));
				cont.put("isnew",
						Tools.formatStr(info.getString("isnew"), "false"));

				// The update targets the matched row through its _id in the URI, not through a
				// selection.
				context.getContentResolver().update(
						Uri.withAppendedPath(
								HistoryProviderConfigs.Channel.CONTENT_URI,
								baseId + ""), cont, null, null);
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			try {
				if (cursor != null) {
					cursor.close();
				}
			} catch (Exception e2) {
			}
		}
		return true;
	}
}

package com.ellaza.android.train.provider;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * 栏目常量定义: 列与ChannelProvider相同到isnew, 之后为temp1..temp4 (temp3 = showView, temp4 = showContents)
 */
public final class CharacteristicChannelProviderConfigs {

	public static final String AUTHORITY = "com.ellaza.android.train.provider.CharacteristicChannelProvider";

	public static final class Channel implements BaseColumns {

		/**
		 * TableProvider takes the first path segment, "channel", as the table path, so one row is
		 * "channel/<_id>".
		 */
		public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/channel");

		/**
		 * 游标列顺序, 按下标读取
		 */
		public static final String[] project = { _ID, "id", "name", "icon", "snippet", "rating",
				"categoryID", "localIcon", "listIcon", "titleIcon", "notdelete", "sort", "refreshTime",
				"refreshRange", "flag", "updatetime", "templateAlias", "redirect", "flush", "showtype",
				"isnew", "temp1", "temp2", "temp3", "temp4" };

		private Channel() {
		}
	}
}

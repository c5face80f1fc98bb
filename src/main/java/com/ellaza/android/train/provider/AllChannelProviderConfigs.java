package com.ellaza.android.train.provider;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Contract shared by the provider and its clients: authority, URIs, MIME types and column names.
 */
public final class AllChannelProviderConfigs {
	/**
	 * UriMatcher in the provider only matches URIs with this authority, so it must equal the
	 * authority written into CONTENT_URI.
	 */
	public static final String AUTHORITY = "com.ellaza.android.train.provider.AllChannelProvider";

	public AllChannelProviderConfigs() {
	}

	/**
	 * Column and type constants for the channel table. _ID comes from BaseColumns and is the
	 * INTEGER PRIMARY KEY used in channel/<id> URIs. Several constant names differ from their
	 * stored names, for example CHANNEL_SHOW_VIEW is the column temp3. Renaming a constant is
	 * harmless, but changing a stored name changes the schema.
	 */
	public static final class Channel implements BaseColumns {

		/**
		 * Holds only constants and is never instantiated.
		 */
		private Channel() {
		}

		/**
		 * The authority is written out literally here rather than taken from AUTHORITY. The two
		 * must stay equal, or URIs returned by insert will not match the provider's own patterns.
		 */
		public static final Uri CONTENT_URI = Uri.parse("content://"
				+ "com.ellaza.android.train.provider.AllChannelProvider"
				+ "/channel");

		/**
		 * The MIME type of {@link #CONTENT_URI} providing a directory of
		 * channel.
		 */
		public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.mapbar.android.channel";

		/**
		 * The MIME type of a {@link #CONTENT_URI} sub-directory of a single
		 * channel.
		 */
		public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.mapbar.android.channel";

		/**
		 * Channel Name
		 * <P>
		 * Type: TEXT
		 * </P>
		 */
		public static final String CHANNEL_NAME = "name";

		/**
		 * Channel icon
		 * <P>
		 * Type: TEXT
		 * </P>
		 */
		public static final String CHANNEL_ICON = "icon";

		/**
		 * Channel snippet
		 * <P>
		 * Type: TEXT
		 * </P>
		 */
		public static final String CHANNEL_SNIPPET = "snippet";

		/**
		 * Channel rating
		 * <P>
		 * Type: TEXT
		 * </P>
		 */
		public static final String CHANNEL_RATING = "rating";

		/**
		 * Channel categoryID
		 * <P>
		 * Type: TEXT
		 * </P>
		 */
		public static final String CHANNEL_CATEGORY_ID = "categoryID";

		/**
		 * Channel icon local path
		 * <P>
		 * Type: TEXT
		 * </P>
		 */
		public static final String CHANNEL_LOCAL_ICON = "localIcon";

		/**
		 * Channel listIcon
		 * <P>
		 * Type: TEXT
		 * </P>
		 */
		public static final String CHANNEL_LIST_ICON = "listIcon";

		/**
		 * Channel titleIcon
		 * <P>
		 * Type: TEXT
		 * </P>
		 */
		public static final String CHANNEL_TITLE_ICON = "titleIcon";

		/**
		 * Channel notdelete
		 * <P>
		 * Type: TEXT
		 * </P>
		 */
		public static final String CHANNEL_NOT_DELETE = "notdelete";

		/**
		 * Channel sort
		 * <P>
		 * Type: NUMBER
		 * </P>
		 */
		public static final String CHANNEL_SORT = "sort";

		/**
		 * Channel refreshTime (ms)
		 * <P>
		 * Type: NUMBER
		 * </P>
		 */
		public static final String CHANNEL_REFRESH_TIME = "refreshTime";

		/**
		 * Channel refreshRange
		 * <P>
		 * Type: NUMBER
		 * </P>
		 */
		public static final String CHANNEL_REFRESH_RANGE = "refreshRange";

		/**
		 * Channel flag
		 * <P>
		 * Type: NUMBER
		 * </P>
		 */
		public static final String FLAG = "flag";

		/**
		 * Channel templateAlias
		 * <P>
		 * Type: TEXT
		 * </P>
		 */
		public static final String CHANNEL_TEMPLATE_ALIAS = "templateAlias";

		/**
		 * update time
		 * <P>
		 * Type: NUMBER
		 * </P>
		 */
		public static final String UPDATE_TIME = "updatetime";

		/**
		 * channel id
		 * <P>
		 * Type: TEXT
		 * </P>
		 */
		public static final String CHANNEL_ID = "id";

		/**
		 * channel is redirect
		 * <P>
		 * Type: TEXT
		 * </P>
		 */
		public static final String CHANNEL_IS_REDIRECT = "redirect";

		/**
		 * <P>
		 * Type: NUMBER
		 * </P>
		 */
		public static final String CHANNEL_TEMP1 = "temp1";

		/**
		 * <P>
		 * Type: TEXT
		 * </P>
		 */
		public static final String CHANNEL_IS_FLASH = "flush";

		/**
		 * <P>
		 * Type: TEXT
		 * </P>
		 */
		public static final String CHANNEL_IS_CHANNEL = "channelischannel";

		/**
		 * <P>
		 * Type: NUMBER
		 * </P>
		 */
		public static final String CHANNEL_TEMP2 = "temp2";

		/**
		 * view type
		 * <P>
		 * Type: TEXT
		 * </P>
		 */
		public static final String CHANNEL_SHOW_VIEW = "temp3";

		/**
		 * contents type
		 * <P>
		 * Type: TEXT
		 * </P>
		 */
		public static final String CHANNEL_SHOW_CONTENTS = "temp4";

		public static final String CHANNEL_IS_TEST = "test";

		/**
		 * <P>
		 * Type: TEXT
		 * </P>
		 */
		public static final String CHANNEL_TEMP5 = "temp5";

		/**
		 * <P>
		 * Type: TEXT
		 * </P>
		 */
		public static final String CHANNEL_TEMP6 = "temp6";

		/**
		 * show type
		 * <P>
		 * Type: TEXT
		 * </P>
		 */
		public static final String CHANNEL_SHOW_TYPE = "showtype";

		/**
		 * is show new
		 * <P>
		 * Type: TEXT
		 * </P>
		 */
		public static final String CHANNEL_IS_NEW = "isnew";

		/**
		 * <P>
		 * Type: TEXT
		 * </P>
		 */
		public static final String CHANNEL_TEMP7 = "temp7";

		/**
		 * <P>
		 * Type: TEXT
		 * </P>
		 */
		public static final String CHANNEL_TEMP8 = "temp8";

		/**
		 * <P>
		 * Type: TEXT
		 * </P>
		 */
		public static final String CHANNEL_TEMP9 = "temp9";

		/**
		 * The default sort order for this table
		 */
		public static final String DEFAULT_SORT_ORDER = "updatetime";

		/**
		 * All table columns in the order onCreate creates them, usable as a full projection for
		 * query. Every entry is in the provider's projection map.
		 */
		public static final String[] project = new String[] { Channel._ID,
				Channel.CHANNEL_ID, Channel.CHANNEL_NAME, Channel.CHANNEL_ICON,
				Channel.CHANNEL_SNIPPET, Channel.CHANNEL_RATING,
				Channel.CHANNEL_CATEGORY_ID, Channel.CHANNEL_LOCAL_ICON,
				Channel.CHANNEL_LIST_ICON, Channel.CHANNEL_TITLE_ICON,
				Channel.CHANNEL_NOT_DELETE, Channel.CHANNEL_SORT,
				Channel.CHANNEL_REFRESH_TIME, Channel.CHANNEL_REFRESH_RANGE,
				Channel.FLAG, Channel.UPDATE_TIME,
				Channel.CHANNEL_TEMPLATE_ALIAS, Channel.CHANNEL_IS_REDIRECT,
				Channel.CHANNEL_IS_FLASH, Channel.CHANNEL_IS_CHANNEL,
				Channel.CHANNEL_TEMP1, Channel.CHANNEL_TEMP2,
				Channel.CHANNEL_SHOW_VIEW, Channel.CHANNEL_SHOW_CONTENTS,
				Channel.CHANNEL_TEMP5, Channel.CHANNEL_TEMP6,
				Channel.CHANNEL_SHOW_TYPE, Channel.CHANNEL_IS_NEW,
				Channel.CHANNEL_TEMP7, Channel.CHANNEL_TEMP8,
				Channel.CHANNEL_TEMP9 };
	}
}

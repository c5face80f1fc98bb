/*
 * Holds the contract constants for the history provider: its authority, the column names of the
 * history table, its content URI, a projection listing the columns in table order, the MIME types
 * and the default sort order. HistoryProvider uses AUTHORITY in its UriMatcher, the column names
 * in CREATE TABLE and in its projection map, CONTENT_URI for the URIs of inserted rows, the MIME
 * types in getType, and DEFAULT_SORT_ORDER whenever a query gives no sort order.
 */
package com.ellaza.android.train.provider;

import android.net.Uri;
import android.provider.BaseColumns;

public final class HistoryProviderConfigs {

	/** Provider's Authority */
    public static final String AUTHORITY = "com.ellaza.android.train.provider.HistoryProvider";

    /**
     * 表格，记录历史浏览数据信息
     * 
     */
    public static final class Channel implements BaseColumns {
    	
        /**
         * The private constructor stops Channel from being instantiated, so it is only a holder of
         * constants.
         */
        private Channel() {
        	
        }
        
        public static final String CHANNEL_ID = "id";
        
        public static final String CHANNEL_NAME = "name";
        
        public static final String CHANNEL_ICON = "icon";
        
        public static final String CHANNEL_SNIPPET = "snippet";
        
        public static final String CHANNEL_RATING = "rating";
        
        public static final String CHANNEL_CATEGORY_ID = "categoryID";
        
        public static final String CHANNEL_LOCAL_ICON = "localIcon";
        
        public static final String CHANNEL_LIST_ICON = "listIcon";
        
        public static final String CHANNEL_TITLE_ICON = "titleIcon";
        
        public static final String CHANNEL_NOT_DELETE = "notdelete";
        
        public static final String CHANNEL_SORT = "sort";
        
        public static final String CHANNEL_REFRESH_TIME = "refreshTime";
        
        public static final String CHANNEL_REFRESH_RANGE = "refreshRange";
        
        public static final String FLAG = "flag";
        
        public static final String UPDATE_TIME = "updatetime";
        
        public static final String CHANNEL_TEMPLATE_ALIAS = "templateAlias";
        
        public static final String CHANNEL_IS_REDIRECT = "redirect";
        
        /**
         * The column text is flush, which differs from the constant's name; any SQL written by
         * hand must use the text.
         */
        public static final String CHANNEL_IS_FLASH = "flush";
        
        /**
         * This column is neither created by HistoryProvider.onCreate nor listed in project or in
         * the projection map, so it cannot be read or written through that provider.
         */
        public static final String CHANNEL_IS_TEST = "test";
        
        public static final String CHANNEL_IS_CHANNEL = "channelischannel";
        
        /**
         * CHANNEL_SHOW_VIEW and CHANNEL_SHOW_CONTENTS occupy the temp3 and temp4 columns, so no
         * separate constants exist for those two names.
         */
        public static final String CHANNEL_SHOW_VIEW = "temp3";
        
        public static final String CHANNEL_SHOW_CONTENTS = "temp4";
        
        public static final String CHANNEL_SHOW_TYPE = "showtype";
        
        public static final String CHANNEL_IS_NEW = "isnew";
        
        public static final String CHANNEL_TEMP1 = "temp1";
        
        public static final String CHANNEL_TEMP2 = "temp2";
        
        public static final String CHANNEL_TEMP5 = "temp5";
        
        public static final String CHANNEL_TEMP6 = "temp6";
        
        public static final String CHANNEL_TEMP7 = "temp7";
        
        public static final String CHANNEL_TEMP8 = "temp8";
        
        public static final String CHANNEL_TEMP9 = "temp9";
        
        /** The content:// style URI for this table */
        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/channel");

        /**
         * The order matches the CREATE TABLE statement, so index i in this array and column i of
         * the table are the same column.
         */
        public static final String[] project = {_ID, CHANNEL_ID, CHANNEL_NAME, CHANNEL_ICON, 
        	CHANNEL_SNIPPET, CHANNEL_RATING, CHANNEL_CATEGORY_ID, CHANNEL_LOCAL_ICON, CHANNEL_LIST_ICON,
        	CHANNEL_TITLE_ICON, CHANNEL_NOT_DELETE, CHANNEL_SORT, CHANNEL_REFRESH_TIME, CHANNEL_REFRESH_RANGE, 
        	FLAG, UPDATE_TIME, CHANNEL_TEMPLATE_ALIAS, CHANNEL_IS_REDIRECT,
        	CHANNEL_IS_FLASH, CHANNEL_IS_CHANNEL,CHANNEL_TEMP1,CHANNEL_TEMP2,CHANNEL_SHOW_VIEW,CHANNEL_SHOW_CONTENTS,
        	CHANNEL_TEMP5,CHANNEL_TEMP6,CHANNEL_SHOW_TYPE,CHANNEL_IS_NEW,CHANNEL_TEMP7,CHANNEL_TEMP8,CHANNEL_TEMP9};
       
        /** The MIME type of {@link #CONTENT_URI} providing a directory of history entries. */
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.mapbar.android.channel";
        
        /** The MIME type of a {@link #CONTENT_URI} sub-directory of a single history entry. */
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.mapbar.android.channel";
        
        /** The default sort order for this table */
        public static final String DEFAULT_SORT_ORDER = UPDATE_TIME;
        
    }
}

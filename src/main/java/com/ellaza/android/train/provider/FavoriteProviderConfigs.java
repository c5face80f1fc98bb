/*
 * Holds the contract constants for the favorites content provider: its authority, the column names
 * of the favorites table, its content URI, a full-row projection, the MIME types and the default
 * sort order. Fav implements BaseColumns, so the _ID column name comes from the platform.
 * FavoriteProviderUtil builds all of its queries, inserts, updates and deletes from these
 * constants, and it reads cursor columns by their position in project.
 */
package com.ellaza.android.train.provider;

import android.net.Uri;
import android.provider.BaseColumns;

public final class FavoriteProviderConfigs {

	/** Provider's Authority */
    public static final String AUTHORITY = "com.ellaza.android.train.provider.FavoriteProvider";

	/**
	 * 
	 * 收藏夹信息约定内容
	 *
	 */
	public static final class Fav implements BaseColumns  {
		
		/**
		 * The private constructor stops Fav from being instantiated, so it is only a holder of
		 * static constants.
		 */
		private Fav() {}
		
		public static final String POI_ID = "id";
		
		public static final String POI_NAME = "name";
		
		public static final String POI_PHONE = "phone";
		
		public static final String POI_ADDRESS = "address";
		
		public static final String POI_DESC = "description";
		
		public static final String POI_IMAGE = "image";
		
		/**
		 * Longitude and latitude are stored as the decimal text of ints, and getFavoriteInfos
		 * turns them back into ints with Integer.parseInt.
		 */
		public static final String POI_LNG = "lng";
		
		public static final String POI_LAT = "lat";
		
		public static final String POI_SNIPPET = "snippet";
		
		public static final String POI_IMAGES = "images";
		
		public static final String POI_RATING = "rating";
		
		public static final String POI_CHANNEL_ID = "channelID";
		
		public static final String POI_MAP_VIEW_IMAGE = "mapViewImage";
		
		public static final String POI_CORRECT = "correct";
		
		public static final String POI_TEMP1 = "temp1";
		
		public static final String POI_TEMP2 = "temp2";
		
		public static final String POI_TEMP3 = "temp3";
		
		public static final String POI_TEMP4 = "temp4";
		
		public static final String POI_TEMP5 = "temp5";
		
		/**
		 * FavoriteProviderUtil uses this column to split favorites by a caller-supplied type, and
		 * pairs it with POI_ID to identify one favorite.
		 */
		public static final String FLAG = "flag";
		
		/**
		 * Holds System.currentTimeMillis() whenever a favorite is re-added or updated, so newer
		 * favorites have larger values.
		 */
		public static final String UPDATE_TIME = "updatetime";
		
        /** The content:// style URI for this table */
        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/fav");

        /**
         * The order of this array is a contract: getFavoriteInfos reads columns by index, for
         * example 0 for _ID, 13 for FLAG, 15 for POI_MAP_VIEW_IMAGE and 16 for POI_CORRECT.
         * Inserting or reordering entries shifts those indexes.
         */
        public static final String[] project = {_ID, POI_ID, POI_NAME, POI_PHONE, POI_ADDRESS, POI_DESC, 
        	POI_IMAGE, POI_LNG, POI_LAT, POI_SNIPPET, POI_IMAGES, POI_RATING, POI_CHANNEL_ID, 
        	FLAG, UPDATE_TIME, POI_MAP_VIEW_IMAGE, POI_CORRECT, POI_TEMP1, POI_TEMP2, POI_TEMP3, POI_TEMP4, POI_TEMP5};
        
        /** The MIME type of {@link #CONTENT_URI} providing a directory of favorites. */
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.mapbar.android.fav";
        
        /** The MIME type of a {@link #CONTENT_URI} sub-directory of a single favorite. */
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.mapbar.android.fav";
        
        /** The default sort order for this table */
        public static final String DEFAULT_SORT_ORDER = UPDATE_TIME;
        
    }
}

package com.ellaza.android.train.provider;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Contract shared by ChannelPictureProvider and its callers: authority, URIs, MIME types and
 * column names.
 */
public final class ChannelPictureProviderConfigs {
    /**
     * This must equal the authority the provider is declared under. CONTENT_URI and the provider's
     * UriMatcher are both built from it.
     */
    public static final String AUTHORITY = "com.ellaza.android.train.provider.ChannelPictureProvider";
    /**
    * Defines convenience APIs for use with <code>ChannelPictureProvider</code> 
    */
    public static final class ChannelPicture implements BaseColumns {
            /**
            * No public constructor since this is a utility class
            */
            private ChannelPicture(){
            }
            /**
            * The content:// style URL for this table
            */
            public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/channelPicture");
            /**
            * The MIME type of {@link #CONTENT_URI} providing a directory of channel pictures.
            */
            public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.mapbar.android.channelPicture";
            /**
            * The MIME type of a {@link #CONTENT_URI} sub-directory of a single channel picture.
            */
            public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.mapbar.android.channelPicture";
            /**
            * The default sort order for this table
            */
            public static final String DEFAULT_SORT_ORDER = "updatetime";
            /**
            * The database table column names 
            */
			public static final String CHANNELPICTURE_ID	= "id";
			/**
			 * These names are SQL identifiers in CREATE TABLE. A rename reaches an existing
			 * database only through a DATABASE_VERSION bump, which drops its rows.
			 */
			public static final String CHANNELPICTURE_NAME	= "name";
			public static final String CHANNELPICTURE_MODE	= "mode";
			public static final String CHANNELPICTURE_POLLING	= "polling";
			public static final String CHANNELPICTURE_REMAIN	= "remain";
			public static final String CHANNELPICTURE_USEDEFAULTPIC	= "useDefaultPic";
			public static final String CHANNELPICTURE_SCROLLTIME	= "scrolltime";
			
			public static final String CHANNELPICTURE_TEMP1	= "temp1";
			public static final String CHANNELPICTURE_TEMP2	= "temp2";
			public static final String CHANNELPICTURE_TEMP3	= "temp3";
			public static final String CHANNELPICTURE_TEMP4	= "temp4";
			public static final String CHANNELPICTURE_TEMP5	= "temp5";
			
			
			/**
			 * This is also the DEFAULT_SORT_ORDER value, sorted ascending, so a cursor from a
			 * default query ends with the newest row.
			 */
			public static final String CHANNELPICTURE_UPDATE_TIME	= "updatetime";
			/**
			 * Order matters: ChannelPictureProviderUtil reads cursors by position, from 0 = _ID
			 * through 7 = SCROLLTIME.
			 */
			public static final String[] project = new String[]{
					ChannelPicture._ID, 
					ChannelPicture.CHANNELPICTURE_ID, 
					ChannelPicture.CHANNELPICTURE_NAME, 
					ChannelPicture.CHANNELPICTURE_MODE, 
					ChannelPicture.CHANNELPICTURE_POLLING, 
					ChannelPicture.CHANNELPICTURE_REMAIN, 
					ChannelPicture.CHANNELPICTURE_USEDEFAULTPIC, 
					ChannelPicture.CHANNELPICTURE_SCROLLTIME,
					ChannelPicture.CHANNELPICTURE_TEMP1, 
					ChannelPicture.CHANNELPICTURE_TEMP2, 
					ChannelPicture.CHANNELPICTURE_TEMP3, 
					ChannelPicture.CHANNELPICTURE_TEMP4, 
					ChannelPicture.CHANNELPICTURE_TEMP5, 
					ChannelPicture.CHANNELPICTURE_UPDATE_TIME,
					
					 };
        }

}

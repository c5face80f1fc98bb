package com.ellaza.android.train.provider;

import android.net.Uri;
import android.provider.BaseColumns;

public final class SuggestionProviderConfigs {
	public static final String AUTHORITY = "com.ellaza.android.train.provider.SuggestionProvider";  
	// 搜索关键字
    public static final int SUGGESTION_TYPE_SEARCH_KEYWORD=1;
	public static final class Suggestion implements BaseColumns {
		public static final Uri CONTENT_URI = Uri.parse("content://"
				+ AUTHORITY + "/suggestion");
		public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.mapbar.android.suggestion";
		public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.mapbar.android.suggestion";
		public static final String DEFAULT_SORT_ORDER = "updatetime";

		/** The column names descrption */
		public static final String KEYWORD = "keyword";
		public static final String USENUM = "num";
		public static final String INDEX = "mark";
		public static final String UPDATE_TIME = "updatetime";

		/**
		 * The array order sets cursor indices: 0 _id, 1 mark, 2 keyword, 3 num and 4 updatetime.
		 */
		public static final String[] project = new String[] { 
			_ID,
			INDEX, 
			KEYWORD, 
			USENUM, 
			UPDATE_TIME
		};

		/**
		 * The private constructor stops instances from being created, so the class is used only
		 * for its static constants.
		 */
		private Suggestion() {
		}
	}
}

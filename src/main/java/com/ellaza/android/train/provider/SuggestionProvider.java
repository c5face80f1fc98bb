/*
 * Provider for the suggestion table in suggestion.db, schema version 1, with index, keyword, use
 * count and update time columns besides _id.
 */
package com.ellaza.android.train.provider;

import android.content.ContentValues;

import com.ellaza.android.train.provider.SuggestionProviderConfigs.Suggestion;

/**
 * 搜索关键字提示
 */
public class SuggestionProvider extends TableProvider {

	public SuggestionProvider() {
		super("suggestion.db", 1, "table_suggestion", Suggestion.INDEX + " INTEGER," + Suggestion.KEYWORD
				+ " TEXT," + Suggestion.USENUM + " INTEGER," + Suggestion.UPDATE_TIME + " INTEGER",
				Suggestion.CONTENT_URI, Suggestion.CONTENT_TYPE, Suggestion.CONTENT_ITEM_TYPE);
	}

	/**
	 * No defaults are added, so inserts store the given values plus the updatetime key that
	 * TableProvider adds.
	 */
	@Override
	protected void putDefaults(ContentValues values) {
	}
}

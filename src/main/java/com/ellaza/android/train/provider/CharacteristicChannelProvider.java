/*
 * Provider for the characteristic channel table in characteristic.db, schema version 1. It serves
 * the configs class's Channel.CONTENT_URI but reports the MIME types of
 * ChannelProviderConfigs.Channel.
 */
package com.ellaza.android.train.provider;

import android.content.ContentValues;

import com.ellaza.android.train.provider.CharacteristicChannelProviderConfigs.Channel;

/**
 * 栏目
 */
public class CharacteristicChannelProvider extends TableProvider {

	public CharacteristicChannelProvider() {
		super("characteristic.db", 1, "table_characteristic_channel", "id TEXT,name TEXT,icon TEXT,"
				+ "snippet TEXT,rating TEXT,categoryID TEXT,localIcon TEXT,listIcon TEXT,titleIcon TEXT,"
				+ "notdelete TEXT,sort NUMBER,refreshTime NUMBER,refreshRange NUMBER,flag NUMBER,"
				+ "updatetime NUMBER,templateAlias TEXT,redirect TEXT,flush TEXT,showtype TEXT,isnew TEXT,"
				+ "temp1 TEXT,temp2 TEXT,temp3 TEXT,temp4 TEXT", Channel.CONTENT_URI,
				ChannelProviderConfigs.Channel.CONTENT_TYPE, ChannelProviderConfigs.Channel.CONTENT_ITEM_TYPE);
	}

	/**
	 * Fills only the keys the caller left out, after TableProvider has set updatetime: flag 0,
	 * notdelete "false", refreshTime 300000 ms (5 * 60 * 1000) and refreshRange 500. It runs on
	 * insert only, not on update.
	 */
	@Override
	protected void putDefaults(ContentValues values) {
		if (!values.containsKey("flag")) {
			values.put("flag", 0);
		}
		if (!values.containsKey("notdelete")) {
			values.put("notdelete", "false");
		}
		if (!values.containsKey("refreshTime")) {
			values.put("refreshTime", 5 * 60 * 1000L);
		}
		if (!values.containsKey("refreshRange")) {
			values.put("refreshRange", 500);
		}
	}
}

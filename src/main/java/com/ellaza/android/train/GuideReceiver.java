/*
 * Listens for the system broadcast sent when an installed app is replaced, and reacts only when
 * the replaced app is this package. It then sets five first-use flags in the default
 * SharedPreferences back to true. It also clears two stored counters through
 * Tools.removeLaunchCount.
 */
package com.ellaza.android.train;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.ellaza.android.train.tools.Tools;

/**
 * 升级安装后，重置引导标记
 */
public class GuideReceiver extends BroadcastReceiver {

	/** 安装包名 **/
	private static final String PACKAGE="package:com.ellaza.android.train";

	@Override
	public void onReceive(Context context, Intent intent) {
		// PACKAGE_REPLACED is broadcast for every app that gets updated, so the data URI must also
		// match. The data string has the form "package:<name>", which is why PACKAGE keeps the
		// "package:" prefix.
		if(intent.getAction().equals("android.intent.action.PACKAGE_REPLACED")&&intent.getDataString().equals(PACKAGE)){
		     SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		     SharedPreferences.Editor editor = sp.edit();
		     editor.putBoolean("SHARED_MARK_FIRSTUSE", true);
		     editor.putBoolean("SHARED_MARK_LIST_FIRST", true);
		     editor.putBoolean("SHARED_MARK_MAP_FIRST", true);
		     editor.putBoolean("SHARED_ADD_CHANNEL_FIRST", true);
		     editor.putBoolean("SHARED_GRADE_FIRST", true);
		     // commit writes the flags synchronously before the counters below are cleared.
		     editor.commit();
		     
		     // Each call passes a store name and a key, so the launch count and the "later" click
		     // count are cleared separately.
		     Tools.removeLaunchCount(context, "launchCount", "count");
		     Tools.removeLaunchCount(context, "laterClickCount", "clickCount");
		} 
	}
}

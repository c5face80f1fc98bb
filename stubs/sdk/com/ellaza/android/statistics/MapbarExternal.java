package com.ellaza.android.statistics;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the maker's statistics SDK, which cannot be had: it sends nothing and only logs each
 * call under the tag "statistics", so the app's calls run.
 */
public class MapbarExternal {

	private static final String TAG = "statistics";

	public static void onError(Context context) {
		Log.i(TAG, "onError " + context.getPackageName());
	}

	public static void updateOnlineConfig(Context context) {
		Log.i(TAG, "updateOnlineConfig " + context.getPackageName());
	}

	public static void onResume(Context context) {
		Log.i(TAG, "onResume " + context.getClass().getName());
	}

	public static void onPause(Context context) {
		Log.i(TAG, "onPause " + context.getClass().getName());
	}

	public static void onEvent(Context context, String eventId) {
		Log.i(TAG, "onEvent " + eventId);
	}
}

package com.ellaza.user.internal;

import android.util.Log;

/**
 * Log output of the user SDK. Levels are those of android.util.Log; messages are written at
 * DEBUG, so they show only while the level is DEBUG or VERBOSE.
 */
public class Logger {
	private static int mLevel = Log.INFO;

	public static void setLevel(int level) {
		mLevel = level;
	}

	public static int getLevel() {
		return mLevel;
	}

	public static void log(String tag, String msg) {
		if (mLevel <= Log.DEBUG) {
			Log.d(tag, msg);
		}
	}
}

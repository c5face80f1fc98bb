package com.ellaza.user.internal;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Persistent text store (shared preferences) of the user SDK. The two-key calls keep a value per
 * user. read/write, getCache/putCache and get/put are the same calls under the names the api
 * classes use. Before init and after release, reads give null and writes are dropped.
 */
public class CacheStore {
	public static final String KEY_TOKEN = "token";
	public static final String KEY_LOCAL_USER = "local_user";
	public static final String KEY_BIND_USERS = "bind_users";
	/** The user's profile (UserModel); KEY_USER and KEY_USER_INFO name the same entry. */
	public static final String USER_INFO_KEY = "user_info";
	public static final String KEY_USER = USER_INFO_KEY;
	public static final String KEY_USER_INFO = USER_INFO_KEY;
	public static final String LEVEL_KEY = "levels";
	public static final String KEY_TASKS = "tasks";
	public static final String KEY_ONLINE = "online";
	public static final String KEY_PRESENTS = "presents";

	private static SharedPreferences mPrefs;

	public static synchronized void init(Context context) {
		mPrefs = context.getSharedPreferences("com.ellaza.user", Context.MODE_PRIVATE);
	}

	public static synchronized void release() {
		mPrefs = null;
	}

	/** Removes every entry, of all users. */
	public static synchronized void clear() {
		if (mPrefs != null) {
			mPrefs.edit().clear().commit();
		}
	}

	public static synchronized String read(String key) {
		return mPrefs == null ? null : mPrefs.getString(key, null);
	}

	public static synchronized void write(String key, String value) {
		if (mPrefs != null) {
			mPrefs.edit().putString(key, value).commit();
		}
	}

	public static String read(String userId, String key) {
		return read(userId + "/" + key);
	}

	public static void write(String userId, String key, String value) {
		write(userId + "/" + key, value);
	}

	public static String getCache(String key) {
		return read(key);
	}

	public static String getCache(String userId, String key) {
		return read(userId, key);
	}

	public static void putCache(String key, String value) {
		write(key, value);
	}

	public static void putCache(String userId, String key, String value) {
		write(userId, key, value);
	}

	public static String get(String key) {
		return read(key);
	}

	public static String get(String userId, String key) {
		return read(userId, key);
	}

	public static void put(String key, String value) {
		write(key, value);
	}

	public static void put(String userId, String key, String value) {
		write(userId, key, value);
	}
}

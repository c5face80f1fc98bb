/*
 * Keeps one instance per application context and hands out the system ConnectivityManager through
 * it.
 */
package com.ellaza.android.net;

import android.content.Context;
import android.net.ConnectivityManager;

/**
 * 网络连接状态的入口, 每个应用一个实例
 */
public class ConnectedReceiver {

	private static ConnectedReceiver mInstance;
	private final Context mContext;

	private ConnectedReceiver(Context context) {
		mContext = context;
	}

	public static synchronized ConnectedReceiver getInstance(Context context) {
		Context app = context.getApplicationContext();
		// Only the application context is stored, never the caller's Activity. A call with a
		// different application context replaces the shared instance.
		if (mInstance == null || mInstance.mContext != app) {
			mInstance = new ConnectedReceiver(app);
		}
		return mInstance;
	}

	/**
	 * 可能为null
	 */
	public ConnectivityManager getConnectivityManager() {
		return (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
	}
}

package com.ellaza.user.internal;

import android.os.Handler;
import android.os.Looper;

import com.ellaza.user.api.OnResultListener;

/**
 * Base of the api classes: the server's host, the name of the token header, and the delivery of
 * results that are known before any request is sent.
 */
public class ApiBase {
	private static final Handler mMainHandler = new Handler(Looper.getMainLooper());

	/** host[:port][/prefix] of the user server, without scheme or trailing slash. */
	protected static String getDomain() {
		return "user.example";
	}

	/** Name of the request header that carries the login token. */
	protected static String getTokenKey() {
		return "token";
	}

	/** Calls l.onResult later on the main thread, never from within this call. */
	protected static <T> void sendAsyncResultListener(final int requestCode, final int resultCode,
			final OnResultListener<T> l, final T result) {
		mMainHandler.post(new Runnable() {
			@Override
			public void run() {
				l.onResult(requestCode, resultCode, result);
			}
		});
	}
}

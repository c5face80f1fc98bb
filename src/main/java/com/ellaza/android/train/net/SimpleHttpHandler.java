/*
 * Thin HttpHandler subclass whose context-only constructor supplies the instance id "Accompany".
 */
package com.ellaza.android.train.net;

import android.content.Context;

import com.ellaza.android.net.HttpHandler;

public class SimpleHttpHandler extends HttpHandler {

	public SimpleHttpHandler(Context context) {
		this("Accompany", context);
	}

	public SimpleHttpHandler(String instanceId, Context context) {
		super(instanceId, context);
	}

}

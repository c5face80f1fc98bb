/*
 * Wraps its own HttpExecutor and forwards get, delete, post and put to it. Every method is
 * synchronized on this instance, so calls through one RequestExecutor run one at a time while
 * other instances proceed independently.
 */
package com.ellaza.user.internal;

import com.ellaza.user.internal.HttpExecutor.HttpResult;

import java.util.Map;

public class RequestExecutor {
	private HttpExecutor httpExecutor = new HttpExecutor();
	public final synchronized HttpResult get(String url, String json, Map<String, String> headers) {
		return httpExecutor.get(url, json, headers);
	}
	public final synchronized HttpResult delete(String url, String json, Map<String, String> headers) {
		return httpExecutor.delete(url, json, headers);
	}
	public final synchronized HttpResult post(String url, String json, Map<String, String> params) {
		return httpExecutor.post(url, json, params);
	}
	public final synchronized HttpResult put(String url, String json, Map<String, String> params) {
		return httpExecutor.put(url, json, params);
	}
}

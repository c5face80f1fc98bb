/*
 * Receives a finished request, its caller-chosen code, result state and payload.
 */
package com.ellaza.user.internal;

public interface ResultCallback {
	public void onResult(ApiRequest<?> request, int requestCode, int code, ResultPayload result);
}

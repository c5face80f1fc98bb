package com.ellaza.user.internal;

/**
 * JSON that cannot be mapped to the type asked for.
 */
public class JsonParseException extends com.google.gson.JsonParseException {

	public JsonParseException(String msg) {
		super(msg);
	}

	public JsonParseException(String msg, Throwable cause) {
		super(msg, cause);
	}
}

package com.ellaza.user.internal;

import com.google.gson.JsonPrimitive;

/**
 * A JSON string value.
 */
public class JsonStringElement extends JsonElement {

	public JsonStringElement(String value) {
		super(new JsonPrimitive(value));
	}
}

package com.ellaza.user.internal;

import com.google.gson.JsonDeserializationContext;

/**
 * The mapper's state while a TypeDeserializer runs.
 */
public final class DeserializationContext {
	final JsonDeserializationContext context;

	DeserializationContext(JsonDeserializationContext context) {
		this.context = context;
	}
}

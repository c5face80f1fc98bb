package com.ellaza.user.internal;

import com.google.gson.JsonSerializationContext;

/**
 * The mapper's state while a TypeSerializer runs.
 */
public final class SerializationContext {
	final JsonSerializationContext context;

	SerializationContext(JsonSerializationContext context) {
		this.context = context;
	}
}

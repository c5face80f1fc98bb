package com.ellaza.user.internal;

import java.lang.reflect.Type;

/**
 * Reads objects of one type from a JSON value.
 */
public interface TypeDeserializer {
	Object deserialize(JsonElement json, Type typeOfT, DeserializationContext context) throws JsonParseException;
}

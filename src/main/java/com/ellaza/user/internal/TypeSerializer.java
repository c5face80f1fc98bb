package com.ellaza.user.internal;

import java.lang.reflect.Type;

/**
 * Writes objects of one type as a JSON value.
 */
public interface TypeSerializer {
	JsonElement serialize(Object src, Type typeOfSrc, SerializationContext context);
}

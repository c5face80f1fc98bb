package com.ellaza.user.internal;

import com.google.gson.Gson;

import java.lang.reflect.Type;

/**
 * Maps objects to JSON text and back (Gson does the work): a field's JSON key is its declared
 * name, fields of superclasses count, static fields and null values are left out, enums go by
 * constant name. Built by JsonBuilder, or with no filters by the no-argument constructor.
 */
public class JsonParser {
	private final Gson gson;

	public JsonParser() {
		this(new JsonBuilder().builder.create());
	}

	JsonParser(Gson gson) {
		this.gson = gson;
	}

	public <T> T fromJson(String json, Class<T> type) {
		return gson.fromJson(json, type);
	}

	public <T> T fromJson(String json, Type type) {
		return gson.fromJson(json, type);
	}

	public String toJson(Object src) {
		return gson.toJson(src);
	}
}

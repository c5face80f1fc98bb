/*
 * Converts objects to and from JSON with Gson, with Date values handled by DateTypeAdapter. Each
 * write builds a new Gson whose exclusion strategy filters fields by name. Both exclude-style
 * writes also drop mMessage. Reads go through one shared Gson with no filters. hasAnyKey uses
 * org.json to check a JSON object for keys.
 */
package com.ellaza.user.internal;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.lang.reflect.Type;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils {
	/**
	 * Used only by the read methods; each write builds its own instance because it needs its own
	 * exclusion strategy.
	 */
	private static Gson gson = newBuilder().create();

	/**
	 * to json string,exclude the fields which field's name in the excludes
	 * list; "mMessage" is always excluded.
	 */
	public static String toJsonExcluding(Object src, String[] excludes) {
		// A null excludes array throws NullPointerException here; the extra last slot is filled
		// with mMessage.
		String[] exclude = new String[excludes.length + 1];
		for (int i = 0, len = excludes.length; i < len; i++) {
			exclude[i] = excludes[i];
		}
		exclude[exclude.length - 1] = "mMessage";
		return newBuilder().addSerializationExclusionStrategy(new ExcludeNamesFilter(exclude)).create().toJson(src);
	}

	public static String toJsonIncluding(Object src, String[] includes) {
		// Only listed names are written; a null or empty list makes every field skipped.
		return newBuilder().addSerializationExclusionStrategy(new IncludeNamesFilter(includes)).create().toJson(src);
	}

	public static String toJson(Object src) {
		return newBuilder().addSerializationExclusionStrategy(new ExcludeNamesFilter(new String[] { "mMessage" })).create().toJson(src);
	}

	public static <T> T fromJson(String json, Class<T> type) {
		return gson.fromJson(json, type);
	}
	
	public static boolean hasAnyKey(String json, String[] keys) {
		boolean result = false;
		if (StringUtils.isBlank(json) || keys == null || keys.length == 0) {
			return result;
		}
		JSONObject jsoObj = null;
		try {
			jsoObj = new JSONObject(json);
		} catch (JSONException e) {
			// Malformed JSON only prints a stack trace, leaving jsoObj null so the method returns
			// false.
			e.printStackTrace();
		}
		if (jsoObj != null) {
			for (String key : keys) {
				// org.json's isNull is true for a missing key and for an explicit JSON null, so
				// only a key with a non-null value counts.
				if(!jsoObj.isNull(key)){
					result = true;
					break;
				}
			}
		}
		return result;
	}

	public static <T> T fromJsonType(String json, Type type) {
		return gson.fromJson(json, type);
	}

	/**
	 * A GsonBuilder that writes and reads dates through DateTypeAdapter.
	 */
	private static GsonBuilder newBuilder() {
		return new GsonBuilder().registerTypeAdapter(Date.class, new DateTypeAdapter());
	}

	private static class ExcludeNamesFilter implements ExclusionStrategy {
		private String[] excludedNames;

		public ExcludeNamesFilter(String[] excludedNames) {
			this.excludedNames = excludedNames;
		}

		@Override
		public final boolean shouldSkipField(FieldAttributes fieldAttributes) {
			if (excludedNames == null || excludedNames.length == 0) {
				return false;
			}
			if (StringUtils.isBlank(fieldAttributes.getName())) {
				return false;
			}
			for (String str : excludedNames) {
				if (StringUtils.isBlank(str)) {
					continue;
				}
				// Both names are trimmed before comparing, and blank entries in the list are
				// passed over.
				if (str.trim().equals(fieldAttributes.getName().trim())) {
					return true;
				}
			}
			return false;
		}

		@Override
		public boolean shouldSkipClass(Class<?> clazz) {
			return false;
		}
	}

	private static class IncludeNamesFilter implements ExclusionStrategy {
		private String[] includedNames;

		public IncludeNamesFilter(String[] includedNames) {
			this.includedNames = includedNames;
		}

		@Override
		public final boolean shouldSkipField(FieldAttributes fieldAttributes) {
			if (includedNames == null || includedNames.length == 0) {
				return true;
			}
			if (StringUtils.isBlank(fieldAttributes.getName())) {
				return true;
			}
			for (String str : includedNames) {
				if (StringUtils.isBlank(str)) {
					continue;
				}
				// Gson runs this check on fields at every nesting level, so a nested object's own
				// fields must also be listed to appear in the output.
				if (str.trim().equals(fieldAttributes.getName().trim())) {
					return false;
				}
			}
			return true;
		}

		@Override
		public boolean shouldSkipClass(Class<?> clazz) {
			return false;
		}
	}
}

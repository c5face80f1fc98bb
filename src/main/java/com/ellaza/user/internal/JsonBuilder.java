package com.ellaza.user.internal;

import com.google.gson.ExclusionStrategy;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.util.Date;

/**
 * Builds a JsonParser; field filters apply when writing JSON. Dates go through DateTypeAdapter.
 */
public class JsonBuilder {
	final GsonBuilder builder = new GsonBuilder().registerTypeAdapter(Date.class,
			new Adapter(new DateTypeAdapter()));

	public JsonBuilder addFieldFilter(final FieldFilter filter) {
		builder.addSerializationExclusionStrategy(new ExclusionStrategy() {
			@Override
			public boolean shouldSkipField(com.google.gson.FieldAttributes f) {
				try {
					return filter.shouldSkipField(new FieldAttributes(f.getDeclaringClass().getDeclaredField(f.getName())));
				} catch (NoSuchFieldException e) {
					throw new IllegalStateException(e);
				}
			}

			@Override
			public boolean shouldSkipClass(Class<?> clazz) {
				return false;
			}
		});
		return this;
	}

	public JsonParser create() {
		return new JsonParser(builder.create());
	}

	/** Hands a TypeSerializer/TypeDeserializer pair to Gson. */
	private static final class Adapter implements JsonSerializer<Object>, JsonDeserializer<Object> {
		private final TypeSerializer serializer;
		private final TypeDeserializer deserializer;

		<A extends TypeSerializer & TypeDeserializer> Adapter(A adapter) {
			this.serializer = adapter;
			this.deserializer = adapter;
		}

		@Override
		public com.google.gson.JsonElement serialize(Object src, Type type, JsonSerializationContext context) {
			return serializer.serialize(src, type, new SerializationContext(context)).tree;
		}

		@Override
		public Object deserialize(com.google.gson.JsonElement json, Type type, JsonDeserializationContext context) {
			return deserializer.deserialize(JsonElement.of(json), type, new DeserializationContext(context));
		}
	}
}

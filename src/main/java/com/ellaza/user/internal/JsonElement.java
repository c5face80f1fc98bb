package com.ellaza.user.internal;

/**
 * A JSON value, as handed to and taken from a TypeSerializer or TypeDeserializer.
 */
public class JsonElement {
	final com.google.gson.JsonElement tree;

	JsonElement(com.google.gson.JsonElement tree) {
		this.tree = tree;
	}

	/** A JSON string becomes a JsonStringElement. */
	static JsonElement of(com.google.gson.JsonElement tree) {
		if (tree.isJsonPrimitive() && tree.getAsJsonPrimitive().isString()) {
			return new JsonStringElement(tree.getAsString());
		}
		return new JsonElement(tree);
	}

	public String getAsString() {
		return tree.getAsString();
	}
}

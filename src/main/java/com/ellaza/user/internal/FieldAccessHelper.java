/*
 * Passes a non-null argument straight back; null throws a bare NullPointerException.
 */
package com.ellaza.user.internal;

final class FieldAccessHelper {

	static <T> T checkNotNull(T obj) {
		if (obj == null) {
			throw new NullPointerException();
		}
		return obj;
	}
}

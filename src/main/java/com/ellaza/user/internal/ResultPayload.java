/*
 * Holds one untyped result value; RequestDispatcher stores response data here.
 */
package com.ellaza.user.internal;

public class ResultPayload extends BaseModel {
	private Object value = null;

	public final void setValue(Object value) {
		this.value = value;
	}

	public final Object getValue() {
		return this.value;
	}
}

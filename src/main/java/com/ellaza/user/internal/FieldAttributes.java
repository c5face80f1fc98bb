/*
 * Wraps a reflected Field, passed first to FieldAccessHelper.checkNotNull, and exposes its name.
 */
package com.ellaza.user.internal;

import java.lang.reflect.Field;

public final class FieldAttributes{

	private final Field field;

	public FieldAttributes(Field f)
	{
		FieldAccessHelper.checkNotNull(f);
		this.field = f;
	}
	
	public final String getName(){
		return this.field.getName();
	}
}

/*
 * Decides, from a field's attributes, whether that field should be skipped.
 */
package com.ellaza.user.internal;

public interface FieldFilter
{
	boolean shouldSkipField(FieldAttributes paramFieldAttributes);
}

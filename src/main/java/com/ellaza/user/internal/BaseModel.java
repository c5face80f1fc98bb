package com.ellaza.user.internal;

/**
 * Base of the models; declares no fields, so it adds nothing to their JSON.
 */
public class BaseModel {

	@Override
	public String toString() {
		return JsonUtils.toJson(this);
	}
}

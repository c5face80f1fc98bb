/*
 * Sets a SimpleResultModel's message and a UserModel's create-info flag. It looks up setMessage
 * and setIsCreateInfo by name and parameter type through ReflectUtil and invokes them.
 */
package com.ellaza.user.internal;

import com.ellaza.user.api.model.SimpleResultModel;
import com.ellaza.user.api.model.UserModel;

public class ModelSetter {

	public static void setResultMessage(SimpleResultModel model, String message) {
		ReflectUtil.invoke(model, ReflectUtil.getMethod(SimpleResultModel.class, "setMessage", String.class), message);
	}

	public static void setCreateInfo(UserModel user, boolean value) {
		ReflectUtil.invoke(user, ReflectUtil.getMethod(UserModel.class, "setIsCreateInfo", boolean.class), Boolean.valueOf(value));
	}

}

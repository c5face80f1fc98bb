package com.ellaza.user.api.model;

import com.ellaza.user.internal.BaseModel;

/**
 * Result of a call: the text of its result code (OnResultListener.getErrorInfo).
 */
public class SimpleResultModel extends BaseModel {
	private String mMessage;

	public String getMessage() {
		return mMessage;
	}

	protected void setMessage(String message) {
		mMessage = message;
	}
}

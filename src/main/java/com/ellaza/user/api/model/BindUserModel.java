package com.ellaza.user.api.model;

import com.ellaza.user.internal.BaseModel;

/**
 * A third-party account bound to the user, and whether it is bound on this device.
 */
public class BindUserModel extends BaseModel {
	private enumBindType thirdparty;
	private String thirdparty_id;
	private enumBindStatus status;

	public enumBindType getBindType() {
		return thirdparty;
	}

	public void setBindType(enumBindType bindType) {
		thirdparty = bindType;
	}

	public String getBindId() {
		return thirdparty_id;
	}

	public void setBindId(String bindId) {
		thirdparty_id = bindId;
	}

	public enumBindStatus getBindStatus() {
		return status;
	}

	public void setBindStatus(enumBindStatus status) {
		this.status = status;
	}
}

package com.ellaza.user.api.model;

import com.ellaza.user.internal.BaseModel;

/**
 * A gift the user has won.
 */
public class PresentExchangeModel extends BaseModel {
	private String present_id;
	private String name;

	public String getPresentId() {
		return present_id;
	}
}

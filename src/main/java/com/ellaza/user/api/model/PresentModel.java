package com.ellaza.user.api.model;

import com.ellaza.user.internal.BaseModel;

/**
 * A gift of the catalogue: a draw costs price balances; count gifts are left.
 */
public class PresentModel extends BaseModel {
	private String id;
	private String name;
	private int price;
	private int count;

	public String getId() {
		return id;
	}
}

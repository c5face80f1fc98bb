package com.ellaza.user.api.model;

import com.ellaza.user.internal.BaseModel;

/**
 * A task of the catalogue: the balances it gives, and whether it can be done only once.
 */
public class TaskModel extends BaseModel {
	private enumTaskIdentification identification;
	private String name;
	private int integration;
	private boolean once;

	public enumTaskIdentification getIdentification() {
		return identification;
	}
}

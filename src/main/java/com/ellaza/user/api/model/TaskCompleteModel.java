package com.ellaza.user.api.model;

import com.ellaza.user.internal.BaseModel;

/**
 * A task the user has done: how often, and the balances it gave in all.
 */
public class TaskCompleteModel extends BaseModel {
	private enumTaskIdentification identification;
	private int count;
	private int integration;

	public enumTaskIdentification getIdentification() {
		return identification;
	}

	public int getCount() {
		return count;
	}
}

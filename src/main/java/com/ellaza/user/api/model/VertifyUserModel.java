package com.ellaza.user.api.model;

/**
 * Result of checking the token: days logged in one after another, and the balances that gave.
 */
public class VertifyUserModel extends SimpleResultModel {
	private int continuous_landing;
	private int increased;

	public int getContinuousLanding() {
		return continuous_landing;
	}

	public int getIncreased() {
		return increased;
	}
}

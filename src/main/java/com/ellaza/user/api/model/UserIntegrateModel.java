/*
 * Holds one leaderboard row; only user_id and balances have getters, and no field has a setter.
 */
package com.ellaza.user.api.model;

import com.ellaza.user.internal.BaseModel;

/**
 * A user in the leaderboard.
 */
public class UserIntegrateModel extends BaseModel {
	private String user_id;
	private String nickname;
	private int balances;
	private int level;

	public String getUserId() {
		return user_id;
	}

	public int getBalances() {
		return balances;
	}
}

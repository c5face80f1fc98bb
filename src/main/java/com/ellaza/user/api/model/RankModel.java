package com.ellaza.user.api.model;

/**
 * The user's place among all users by balances (1 is first).
 */
public class RankModel extends SimpleResultModel {
	private int rank;
	private int balances;

	public int getRank() {
		return rank;
	}
}

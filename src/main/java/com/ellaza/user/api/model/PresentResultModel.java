package com.ellaza.user.api.model;

/**
 * The user's balances after a draw, won or not.
 */
public class PresentResultModel extends SimpleResultModel {
	private int balances;

	public int getBalances() {
		return balances;
	}
}

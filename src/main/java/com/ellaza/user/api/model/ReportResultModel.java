package com.ellaza.user.api.model;

/**
 * The user's balances and level after a task or report.
 */
public class ReportResultModel extends SimpleResultModel {
	private int balances;
	private int level;

	public int getBalances() {
		return balances;
	}

	public void setBalances(int balances) {
		this.balances = balances;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}
}

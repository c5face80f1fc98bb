package com.ellaza.user.api.model;

/**
 * The user's profile. It counts as created once any of its base properties is set.
 */
public class UserModel extends SimpleResultModel {
	private String user_id;
	private String nickname;
	private int balances;
	private int level;
	private boolean isCreateInfo;

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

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

	public boolean isCreateInfo() {
		return isCreateInfo;
	}

	protected void setIsCreateInfo(boolean isCreateInfo) {
		this.isCreateInfo = isCreateInfo;
	}

	/** The profile properties the user fills in. */
	protected String[] getBasePropertys() {
		return new String[] { "nickname" };
	}

	/** The properties User.setUserInfo sends. */
	protected String[] getUpdatePropertys() {
		return new String[] { "nickname" };
	}
}

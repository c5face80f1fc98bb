/*
 * Holds the publisher of a list item, an icon string and a user name, both null until set.
 */
package com.ellaza.android.train.common;

/**
 * 发布者
 */
public class DetailUserInfo {
	private String icon;
	private String userName;

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}
}

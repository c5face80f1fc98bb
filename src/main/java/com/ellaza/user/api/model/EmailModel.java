package com.ellaza.user.api.model;

/**
 * The verification email address and whether it is activated.
 */
public class EmailModel extends SimpleResultModel {
	private String email;
	private boolean activated;

	public String getEmail() {
		return email;
	}

	public boolean isActivated() {
		return activated;
	}
}

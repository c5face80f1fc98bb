package com.ellaza.user.internal;

import java.util.regex.Pattern;

/**
 * Format checks made before a request is sent; null is never valid.
 */
public class ValidateUtil {
	private static final Pattern EMAIL = Pattern.compile("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+");
	private static final Pattern MOBILE = Pattern.compile("1\\d{10}");

	/** An account is an email address or a mobile number. */
	public static boolean isValidAccount(String account) {
		return isValidEmail(account) || (account != null && MOBILE.matcher(account).matches());
	}

	/** A password has 6 to 20 characters. */
	public static boolean isValidPassword(String password) {
		return password != null && password.length() >= 6 && password.length() <= 20;
	}

	public static boolean isValidEmail(String email) {
		return email != null && EMAIL.matcher(email).matches();
	}
}

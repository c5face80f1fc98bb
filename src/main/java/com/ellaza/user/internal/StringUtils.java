/*
 * String helpers for blank checks and substitutes, null-passing trim, UTF-8 Base64 encoding and
 * form-style URL encoding.
 */
package com.ellaza.user.internal;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class StringUtils {

	public static boolean isBlank(String str) {
		// Blank means null, or only characters that String.trim removes, such as spaces and tabs.
		return str == null || "".equals(str.trim());
	}
	
	public static String trimNullable(String s) {
		return s != null ? s.trim() : s;
	}
	
	public static String encodeBase64Utf8(String str) {
		String res = "";
		try {
			// A null str throws NullPointerException at getBytes.
			res = Base64Encoder.encodeBase64(str.getBytes("UTF-8"));
		}
		catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return res;
	}
	public static final String urlEncode(String url){
		try {
			// Form encoding turns a space into '+'; on an encoding failure the input comes back
			// unchanged.
			url=URLEncoder.encode(url, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return url;
	}
	public static final String blankToEmpty(String s) {
		return isBlank(s) ? "" : s;
	}
	
	public static final String blankToSpace(String s){
		return isBlank(s) ? " " : s;
	}

}

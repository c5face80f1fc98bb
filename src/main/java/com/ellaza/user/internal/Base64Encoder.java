/*
 * Encodes bytes as Base64 text with the standard alphabet and '=' padding.
 */
package com.ellaza.user.internal;

public class Base64Encoder {
	private static final char[] ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".toCharArray();

	/**
	 * Translates the specified byte array into Base64 string.
	 * 
	 * @param buf
	 *            the byte array (not null)
	 * @return the translated Base64 string (not null)
	 */
	public static String encodeBase64(byte[] buf) {
		int size = buf.length;
		StringBuffer ar = new StringBuffer(buf.length * 3 / 2);
		int index = 0, n = size;
		int rest = size % 3;
		int charValue = 0;
		for (int i = 0; i < n - rest; i += 3) {
			// Masking with 0xFF stops negative bytes from sign-extending; the 24 bits are then cut
			// into four 6-bit alphabet indexes.
			int cur = (((buf[i] & 0xFF) << 16) | ((buf[i + 1] & 0xFF) << 8) | (buf[i + 2] & 0xFF));
			ar.append(ALPHABET[(cur >> 18) & 0x3F]);
			ar.append(ALPHABET[(cur >> 12) & 0x3F]);
			ar.append(ALPHABET[(cur >> 6) & 0x3F]);
			ar.append(ALPHABET[cur & 0x3F]);
			index = i + 3;
			if ((charValue++) >= 14) {
				ar.append(' ');
				charValue = 0;
			}

		}
		// index marks where the unprocessed tail starts, and is 0 if no full group ran. Two
		// leftover bytes give three characters plus '=', and one leftover byte gives two
		// characters plus '=='. A 1-byte input skips the loop, index 0 equals n-1, and the result
		// is two characters and '=='. Empty input matches neither branch and returns an empty
		// string.
		if (index == (n - 2)) {
			int cur = (((buf[index] & 0xFF) << 16) | ((buf[index + 1] & 0xFF) << 8));
			ar.append(ALPHABET[(cur >> 18) & 0x3F]);
			ar.append(ALPHABET[(cur >> 12) & 0x3F]);
			ar.append(ALPHABET[(cur >> 6) & 0x3F]);
			ar.append('=');
		} else if (index == (n - 1)) {
			int cur = (((buf[index] & 0xFF) << 16));
			ar.append(ALPHABET[(cur >> 18) & 0x3F]);
			ar.append(ALPHABET[(cur >> 12) & 0x3F]);
			ar.append('=');
			ar.append('=');
		}

		return ar.toString();
	}

}

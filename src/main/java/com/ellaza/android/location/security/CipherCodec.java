/*
 * Encodes text by encrypting it in 8-byte blocks with a BlockCipher built from a fixed key, then
 * writing each cipher byte as two letters; decode reverses that letter pairing, decrypts each
 * block and joins the plaintext. Encode and decode share nothing but the key literal, so both must
 * use the same value for a round trip to work.
 */
package com.ellaza.android.location.security;

public class CipherCodec {

	public static String decode(String szCipher) {

		String szMessage = "";

		BlockCipher cipher = new BlockCipher(123231312L);
		long msg;
		byte b_cipher[] = new byte[8];
		byte b_message[] = new byte[8];

		byte[] cipherArray = szCipher.getBytes();

		// Only whole 16-character groups are read, so a 33-character input yields two blocks and
		// its last character is ignored.
		for (int i = 0; i < cipherArray.length / 16; i++) {
			for (int j = 0; j <= 7; j++) {
				// Each letter pair rebuilds one byte: the upper-case letter gives the high nibble
				// and the lower-case letter the low nibble, e.g. "Dk" gives (3 << 4) + 10 = 0x3A.
				b_cipher[j] = (byte) (((byte) (cipherArray[i * 16 + j * 2] - 65) << 4) + (byte) (cipherArray[i * 16 + j * 2 + 1] - 97));
			}

			msg = BlockCipher.bytesToLong(b_cipher);
			BlockCipher.longToBytes(cipher.decrypt(msg), b_message);
			String szNeedFormat = new String(b_message);
			szMessage += szNeedFormat;

		}
		// Trimming drops the space padding that encode adds, but it also strips any leading or
		// trailing whitespace the original message had.
		return szMessage.trim();

	}

	public static String encode(String szMessage) {
		String szCipher = "";

		BlockCipher cipher = new BlockCipher(123231312L);
		long msg;
		byte message[] = szMessage.getBytes();
		int size = message.length;
		// Bytes needed to reach the next multiple of 8, e.g. 13 bytes need (8 - 5) % 8 = 3 and 16
		// bytes need 0.
		int length = (8 - size % 8) % 8;
		byte needFormat[] = new byte[size + length];

		// pad with spaces to a multiple of 8 bytes
		for (int i = 0; i < needFormat.length; i++) {
			if (i <= size - 1) {
				needFormat[i] = message[i];

			} else {
				needFormat[i] = 0x20;
			}
		}

		for (int i = 0; i < needFormat.length / 8; i++) {
			byte b[] = new byte[8];
			for (int j = 0; j <= 7; j++) {
				b[j] = needFormat[i * 8 + j];
			}
			msg = BlockCipher.bytesToLong(b);

			byte cipher_bytes[] = new byte[8];

			BlockCipher.longToBytes(cipher.encrypt(msg), cipher_bytes);

			byte cipher_bytes0_f[] = new byte[16];

			// each byte becomes two letters: high nibble 'A'-based, low nibble 'a'-based
			char c_ch;
			for (int k = 0; k < 8; k++) {
				// Casting a negative byte to char sign-extends it, but the masks below keep only
				// the low eight bits, so 0x3A and (byte) 0xF0 both encode correctly.
				c_ch = (char) cipher_bytes[k];
				cipher_bytes0_f[k * 2] = (byte) (((c_ch & 0x00F0) >> 4) + 65);
				cipher_bytes0_f[k * 2 + 1] = (byte) ((c_ch & 0x000F) + 97);
			}

			szCipher += new String(cipher_bytes0_f);
		}
		// The result holds 16 letters per 8-byte block, and an empty message gives "".
		return szCipher;
	}
}

/*
 * Encrypts and decrypts one 64-bit block held in a long, with helpers that convert between longs
 * and big-endian byte arrays.
 */
package com.ellaza.android.location.security;

/**
 * 64位分组密码（XTEA，32轮），密钥由一个long展开为四个32位字。
 */
public class BlockCipher {

	private static final int DELTA = 0x9E3779B9;

	private static final int ROUNDS = 32;

	private final int[] key = new int[4];

	public BlockCipher(long key) {
		// The high half of the key becomes word 0 and the low half becomes word 1.
		this.key[0] = (int) (key >>> 32);
		this.key[1] = (int) key;
		this.key[2] = this.key[0] ^ DELTA;
		this.key[3] = this.key[1] ^ 0x7F4A7C15;
	}

	public long encrypt(long block) {
		int v0 = (int) (block >>> 32), v1 = (int) block, sum = 0;
		for (int i = 0; i < ROUNDS; i++) {
			// For this half, the key word is picked by the low two bits of sum; the other half
			// uses bits 11–12.
			v0 += (((v1 << 4) ^ (v1 >>> 5)) + v1) ^ (sum + key[sum & 3]);
			sum += DELTA;
			v1 += (((v0 << 4) ^ (v0 >>> 5)) + v0) ^ (sum + key[(sum >>> 11) & 3]);
		}
		// Masking v1 stops its sign bit from spreading into the high word.
		return ((long) v0 << 32) | (v1 & 0xFFFFFFFFL);
	}

	public long decrypt(long block) {
		// Decryption starts sum where encryption ends, with int overflow wrapping the same way,
		// and undoes the steps in reverse order.
		int v0 = (int) (block >>> 32), v1 = (int) block, sum = DELTA * ROUNDS;
		for (int i = 0; i < ROUNDS; i++) {
			v1 -= (((v0 << 4) ^ (v0 >>> 5)) + v0) ^ (sum + key[(sum >>> 11) & 3]);
			sum -= DELTA;
			v0 -= (((v1 << 4) ^ (v1 >>> 5)) + v1) ^ (sum + key[sum & 3]);
		}
		return ((long) v0 << 32) | (v1 & 0xFFFFFFFFL);
	}

	/** 8个字节（高位在前）转为long */
	public static long bytesToLong(byte[] b) {
		long value = 0;
		for (int i = 0; i < 8; i++) {
			// The & 0xFF stops negative bytes from sign-extending; only the first 8 bytes of b are
			// read.
			value = (value << 8) | (b[i] & 0xFF);
		}
		return value;
	}

	/** long转为8个字节（高位在前），写入out */
	public static void longToBytes(long value, byte[] out) {
		for (int i = 7; i >= 0; i--) {
			// The cast keeps the low 8 bits, so out[7] gets the lowest byte.
			out[i] = (byte) value;
			value >>>= 8;
		}
	}
}

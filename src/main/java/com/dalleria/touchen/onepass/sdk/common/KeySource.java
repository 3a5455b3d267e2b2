package com.dalleria.touchen.onepass.sdk.common;

import android.os.Build;

import java.security.MessageDigest;
import java.security.SecureRandom;

/**
 * Transaction ids, fresh random keys and the device-bound local key part.
 */
public class KeySource {
	private static final char[] HEX = "0123456789abcdef".toCharArray();
	private static final SecureRandom random = new SecureRandom();

	/** a new transaction id */
	public String generate() {
		return randomHex(16);
	}

	/** a fresh random key (32 hex characters) */
	public String createKey() {
		return randomHex(16);
	}

	/** a fresh random key for custom data */
	public String generateKey() {
		return createKey();
	}

	/** the local key part, the same on every call on this device */
	public String getKey() {
		try {
			MessageDigest md = MessageDigest.getInstance("SHA-256");
			byte[] digest = md.digest((Build.FINGERPRINT + Build.MODEL + Build.MANUFACTURER).getBytes("UTF-8"));
			return toHex(digest);
		} catch (Exception e) {
			return null;
		}
	}

	private static String randomHex(int byteCount) {
		byte[] bytes = new byte[byteCount];
		random.nextBytes(bytes);
		return toHex(bytes);
	}

	private static String toHex(byte[] bytes) {
		char[] out = new char[bytes.length * 2];
		for (int i = 0; i < bytes.length; i++) {
			out[i * 2] = HEX[(bytes[i] >> 4) & 0x0f];
			out[i * 2 + 1] = HEX[bytes[i] & 0x0f];
		}
		return new String(out);
	}
}

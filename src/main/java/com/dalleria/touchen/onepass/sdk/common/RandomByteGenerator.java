package com.dalleria.touchen.onepass.sdk.common;

import java.security.SecureRandom;

/**
 * Random bytes (key handles and the like) from a SecureRandom.
 */
public class RandomByteGenerator {
	private static final SecureRandom random = new SecureRandom();

	public byte[] generateBytes(int length) {
		byte[] bytes = new byte[length];
		random.nextBytes(bytes);
		return bytes;
	}
}

package com.priretec.fido.client.asm.protocol;

/**
 * String table of the client's ASM protocol package. The callers' arguments are hidden (emptied); no decoding is
 * done here: a lookup yields the value it is given.
 */
public final class StatusCode {
	private StatusCode() {
	}

	public static String decode(String value) {
		return value;
	}

	public static String decodeString(String value) {
		return value;
	}

	public static String decipher(String value) {
		return value;
	}

	public static String unmask(String value) {
		return value;
	}
}

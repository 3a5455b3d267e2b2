/*
 * Wraps android.util.Base64 with fixed flags: the encoders emit standard-alphabet Base64 on a
 * single line, and the decoders read the standard alphabet.
 */
package com.priretec.fido.uaf.util;

import android.util.Base64;

public class Base64Helper {
	public static byte[] encode(byte[] bytes) {
		// NO_WRAP
		return Base64.encode(bytes, 2);
	}

	public static String encodeToString(byte[] bytes) {
		// NO_WRAP
		return Base64.encodeToString(bytes, 2);
	}

	public static byte[] decode(String str) {
		// DEFAULT
		return Base64.decode(str, 0);
	}

	public static byte[] decodeRaw(byte[] bytes) {
		// DEFAULT
		return Base64.decode(bytes, 0);
	}
}

/*
 * Calls Base64Core with fixed options: 11, the bitwise OR of 1, 2 and 8, for encoding, and 8 for
 * decoding.
 */
package com.priretec.fido.util;

public class UrlSafeBase64Codec {
	public static byte[] encode(byte[] data) {
		return Base64Core.encode(data, 11);
	}

	public static byte[] decode(byte[] data) {
		return Base64Core.decode(data, 8);
	}

	public static byte[] decode(String str) {
		return Base64Core.decode(str, 8);
	}
	
	public static String encodeToString(byte[] bytes) {
		return Base64Core.encodeToString(bytes, 11);
	}
}

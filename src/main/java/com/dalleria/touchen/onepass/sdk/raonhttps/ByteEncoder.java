/*
 * Thin wrappers over android.util.Base64. The decoders use URL_SAFE (flag 8), and the encoders use
 * URL_SAFE, NO_WRAP and NO_PADDING (flag 11), giving unpadded single-line output.
 */
package com.dalleria.touchen.onepass.sdk.raonhttps;

import android.util.Base64;

public class ByteEncoder {
	public static byte[] stringToBytes(String str_to_bytes) {
		return Base64.decode(str_to_bytes, 8);
	}

	public static byte[] bytesToCode8(byte[] bytes_to_code) {
		return Base64.decode(bytes_to_code, 8);
	}

	public static byte[] bytesToCode11(byte[] bytes_to_code) {
		return Base64.encode(bytes_to_code, 11);
	}

	public static String bytesToString11(byte[] bytes_to_string) {
		return Base64.encodeToString(bytes_to_string, 11);
	}
}

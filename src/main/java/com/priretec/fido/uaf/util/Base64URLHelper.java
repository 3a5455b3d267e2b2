/*
 * Wraps android.util.Base64 with the URL-safe alphabet, which uses '-' and '_' in place of '+' and
 * '/'. The encoders produce one unpadded line, and the decoders use the same alphabet so they can
 * read that output back.
 */
package com.priretec.fido.uaf.util;

import android.util.Base64;

public class Base64URLHelper {
	public static byte[] encodeUrl(byte[] bytes) {
		// URL_SAFE | NO_WRAP | NO_PADDING
		return Base64.encode(bytes, 11);
	}

	public static String encodeUrlToString(byte[] bytes) {
		// URL_SAFE | NO_WRAP | NO_PADDING
		return Base64.encodeToString(bytes, 11);
	}

	public static byte[] decodeUrl(String str) {
		// URL_SAFE
		return Base64.decode(str, 8);
	}

	public static byte[] decodeUrlRaw(byte[] utf8bytes) {
		// URL_SAFE
		return Base64.decode(utf8bytes, 8);
	}
}

package com.priretec.fido.uaf.metadata;

/**
 * String table of the metadata package. The callers' arguments are hidden (emptied); no decoding is done here:
 * a lookup yields the value it is given.
 */
public class BiometricAccuracyDescriptor {
	protected BiometricAccuracyDescriptor() {
	}

	public static String decode(String value) {
		return value;
	}

	public static String decodeString(String value) {
		return value;
	}

	public static String decodeText(String value) {
		return value;
	}

	public static String unmask(String value) {
		return value;
	}
}

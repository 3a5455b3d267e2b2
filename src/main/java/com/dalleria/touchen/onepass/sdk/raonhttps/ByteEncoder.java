package com.dalleria.touchen.onepass.sdk.raonhttps;

public class ByteEncoder {
	public static byte[] stringToBytes(String str_to_bytes) {
		return ByteConverter.decode(str_to_bytes, 8);
	}

	public static byte[] bytesToCode8(byte[] bytes_to_code) {
		return ByteConverter.decode(bytes_to_code, 8);
	}

	public static byte[] bytesToCode11(byte[] bytes_to_code) {
		return ByteConverter.encode(bytes_to_code, 11);
	}

	public static String bytesToString11(byte[] bytes_to_string) {
		return ByteConverter.encodeToString(bytes_to_string, 11);
	}
}

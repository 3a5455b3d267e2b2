package com.dalleria.common.http;

/**
 * Base64 변환 Util
 *
 */
public class Base64Utils {

	/**
	 * package 내에 존재하는 Base642 로 encoding 수행.
	 *
	 * @param raw
	 *            raw byte[]
	 * @return encode 후 byte[]
	 */
	public static byte[] encodeBytes(byte[] raw) {
		return Base642.encode(raw, Base642.URL_SAFE | Base642.NO_WRAP
				| Base642.NO_PADDING);
	}

	/**
	 * package 내에 존재하는 Base642 로 decodeing 수행
	 *
	 * @param encode
	 *            Enconde 된 byte[]
	 * @return decode 된 byte[]
	 */
	public static byte[] decodeBytes(byte[] encode) {
		return Base642.decode(encode, Base642.URL_SAFE);
	}

	/**
	 * package 내에 존재하는 Base642 로 decodeing 수행
	 *
	 * @param encode
	 *            Enconde 된 Sting
	 * @return decode 된 byte[]
	 */
	public static byte[] decodeString(String encode) {
		return Base642.decode(encode, Base642.URL_SAFE);
	}

	/**
	 * package 내에 존재하는 Base642 로 encode 된 값을 문자열 변환( ASCII로 변환 )
	 *
	 * @param raw
	 *            raw byte[]
	 * @return encode 된 문자열
	 */
	public static String encodeToString(byte[] raw) {
		return Base642.encodeToString(raw, Base642.URL_SAFE | Base642.NO_WRAP
				| Base642.NO_PADDING);
	}

	/**
	 * 끝에서부터 두 글자씩, 홀수/짝수 위치마다 다른 키로 XOR 하여 문자열을 복원한다.
	 */
	public static String unmask(String str) {
		int SUBTR = 0x34;
		int XOR = 0x5b;
		char[] raw = new char[str.length()];
		for (int i = str.length() - 1; i >= 0; i -= 2) {
			raw[i] = (char) (str.charAt(i) ^ SUBTR);
			if (i > 0)
				raw[i - 1] = (char) (str.charAt(i - 1) ^ XOR);
			else
				break;
		}
		return new String(raw);
	}
}

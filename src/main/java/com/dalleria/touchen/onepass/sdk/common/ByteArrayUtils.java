package com.dalleria.touchen.onepass.sdk.common;

import java.util.Arrays;

public class ByteArrayUtils {
	/**
	 * byte array를 0(ZERO)으로 초기화 한다.
	 * 
	 * @param byteArray
	 *          초기화 할 byte array
	 */
	public static void wipe(byte[] byteArray) {
		if (byteArray != null) {
			Arrays.fill(byteArray, (byte) 0);
		}
	}

	/**
	 * byte array가 비었는지 확인한다.
	 * 
	 * @param byteArray
	 *          확인 할 byte array
	 * @return byte array가 비어 있는 경우 true
	 */
	public static boolean isEmptyBytes(byte[] byteArray) {
		return byteArray == null || byteArray.length <= 0;
	}

	/**
	 * String이 비어있는지 확인한다.
	 * 
	 * @param str
	 *          확인 할 string 값
	 * @return String 이 비어있는 경우 true
	 */
	public static boolean isEmptyString(String str) {
		return str == null || str.isEmpty();
	}
	
	/**
	 * Byte array 값을 복사한다.
	 * 
	 * @param src
	 *          복사 소스
	 * @param dest
	 *          복사 대상
	 */
	public static void copyBytes(byte[] src, byte[] dest) {
		System.arraycopy(src, 0, dest, 0, src.length);
	}

	/**
	 * 두 Byte array 값을 비교한다.
	 * 
	 * @param byteArray1
	 *          비교 대상
	 * @param byteArray2
	 *          비교 대상
	 * @return 두 값이 같은 경우 true
	 */
	public static boolean bytesEqual(byte[] byteArray1, byte[] byteArray2) {
		return Arrays.equals(byteArray1, byteArray2);
	}
}

/*
 * Converts byte arrays to and from hexadecimal text and unmasks XOR-masked strings. The named
 * encoders only choose the case and separator flags for toHex, which reads the input in 16-byte
 * rows and joins the rows with no break between them; fromHex turns pairs of ASCII digit bytes
 * back into bytes.
 */
package com.dalleria.oms.auth.utility.crypto;

public class HexCodec 
{

	// HexCodec 클래스의 공개 메서드: toHexLower
	public static String toHexLower(byte[] data) {
		return toHex(data, 0, 0);
	}

	// HexCodec 클래스의 공개 메서드: toHexUpper
	public static String toHexUpper(byte[] data) {
		return toHex(data, 1, 0);
	}

	// HexCodec 클래스의 공개 메서드: toHexLowerSeparated
	public static String toHexLowerSeparated(byte[] data) {
		return toHex(data, 0, 1);
	}

	// HexCodec 클래스의 공개 메서드: toHex
	public static String toHex(byte[] values, int upperCase, int addSpace) {
		int LINE_LENGTH = 16;
		int len = values.length;
		int x =  (int)len / LINE_LENGTH;
		StringBuffer out = new StringBuffer(256);

		for(int line = 0; line <= x; ++line) {
			StringBuffer lout = new StringBuffer(83);
			int beginIndex = LINE_LENGTH * line;
			int loutLen = Math.min(LINE_LENGTH, len - beginIndex);

			for(int i = 0; i < loutLen; ++i) {
				// Masking with 15 drops the sign extension of negative bytes: -1 >> 4 stays -1 but
				// masks to 15, which gives 'f'.
				int highByte = values[beginIndex + i] >> 4 & 15;
				int lowByte = values[beginIndex + i] & 15;
				char highChar = Character.forDigit(highByte, LINE_LENGTH);
				char lowChar = Character.forDigit(lowByte, LINE_LENGTH);
				if(upperCase == 0) {
					lout.append(Character.toLowerCase(highChar));
					lout.append(Character.toLowerCase(lowChar));
				}
				else {
					lout.append(Character.toUpperCase(highChar));
					lout.append(Character.toUpperCase(lowChar));
				}
				if(addSpace == 1 && (line != x || i != loutLen - 1)) {
					lout.append(Asn1Codec.unmaskString(""));
				}
			}

			out.append(lout.toString());
		}

		return out.toString();
	}

	// HexCodec 클래스의 공개 메서드: toHexUpperSeparated
	public static String toHexUpperSeparated(byte[] data) {
		return toHex(data, 1, 1);
	}

	// HexCodec 클래스의 공개 메서드: fromHex
	public static byte[] fromHex(byte[] data) {
		int i = 2;
		int vLen = data.length;
		// Odd lengths return null. Each character counts as a lowercase letter from 97 up, an
		// uppercase letter from 65 up and a digit below that, so "a3" gives 10 * 16 + 3 = 163,
		// stored as (byte) -93.
		if(vLen % i == 1) {
			return null;
		} else {
			byte[] decoded = new byte[(int)vLen / i];
			i = 0;

			while(i < vLen) {
				int highByte;
				if(data[i] >= 97) {
					highByte = data[i] - 97;
					highByte = highByte + 10;
				} else if(data[i] < 65) {
					highByte = data[i] - 48;
				} else {
					highByte = data[i] - 65;
					highByte = highByte + 10;
				}

				int shiftLeft4 = highByte << 4;
				int lowValue = data[i+1];
				int lowByte;
				
				if(lowValue >= 97) {
					lowByte = lowValue - 97;
					lowByte = lowByte + 10;
				} else if(lowValue >= 65) {
					lowByte = lowValue - 65;
					lowByte = lowByte + 10;
				} else {
					lowByte = lowValue - 48;
				}

				int combine = shiftLeft4 + lowByte;
				decoded[(int)i / 2] = (byte)combine;
				i = i + 2;
			}

			return decoded;
		}
	}
	// HexCodec 클래스의 공개 메서드: fromHexString
	public static byte[] fromHexString(String hex) {
		return fromHex(hex.getBytes());
	}

	// HexCodec 클래스의 공개 메서드: xorDecode
	// 의미: 문자열 마스킹 해제(XOR), 뒤에서부터 두 마스크를 번갈아 적용
	public static String xorDecode(String str) {
		int DECODE_SHIFT_0 = 64;
		int DECODE_MASK_0 = 106;
		// Starts at the last character and works backwards, applying DECODE_MASK_0 to it and
		// DECODE_SHIFT_0 to the one before it, then alternating.
		int strLen = str.length();
		char[] chs = new char[strLen];
		S0: for(int i = strLen-1; i >= 0;) {
			chs[i] = (char) (str.charAt(i) ^ DECODE_MASK_0);
			i--;
			
			if(i < 0) {
				break S0;
			}
			
			chs[i] = (char) (str.charAt(i) ^ DECODE_SHIFT_0);
			i--;
		}

		return new String(chs);
	}
}

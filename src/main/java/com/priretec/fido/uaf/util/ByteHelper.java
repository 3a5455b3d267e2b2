/*
 * Static byte-array helpers for hex formatting, copying, range extraction and concatenation, plus
 * a character unscrambler. Every array-returning method allocates a new array rather than handing
 * back an argument, so callers can change a result without touching the inputs. concatAll builds
 * its result by calling concat once per extra argument.
 */
package com.priretec.fido.uaf.util;

import com.priretec.fido.uaf.protocol.AuthCriteria;

public class ByteHelper {
	public static String toHex(byte[] bytes) {
		if (bytes == null || bytes.length <= 0)
			return null;

		// The table is indexed by a nibble value from 0 to 15; entries 10 to 15 are produced at
		// run time by unscramble helpers in other classes.
		final String[] byteToHex = { "0", "1", "2", "3", "4", "5", "6", "7", "8",
				"9", FileHelper.unscrambleFileText(""), AuthCriteria.unmask(""),
				FileHelper.unscrambleFileText(""), AuthCriteria.unmask(""),
				FileHelper.unscrambleFileText(""), AuthCriteria.unmask("") };

		int v = 0;
		StringBuffer result = new StringBuffer(bytes.length * 2);
		for (int i = 0; i < bytes.length; i++) {
			// Each byte yields two characters, high nibble first: for 0x3C, (0x3C & 0xF0) >>> 4 =
			// 3 selects table[3], then 0x3C & 0x0F = 12 selects table[12].
			v = bytes[i] & 0xF0;
			v = v >>> 4;
			v = v & 0x0F;

			result.append(byteToHex[v]);

			v = bytes[i] & 0x0F;
			result.append(byteToHex[v]);

		}

		return new String(result);
	}

	public static byte[] copy(byte[] src) {
		if (src == null) {
			return null;
		}
		byte[] newByte = new byte[src.length];

		System.arraycopy(src, 0, newByte, 0, src.length);
		return newByte;
	}

	public static byte[] copyRange(byte[] src, int offset, int length) {
		if (src == null) {
			return null;
		}

		// A range running past the end gives null instead of an exception; e.g. a 10-byte source
		// with offset 8 and length 4 needs 12 bytes, so null is returned.
		if (src.length < offset + length) {
			return null;
		}

		byte[] newByte = new byte[length];
		System.arraycopy(src, offset, newByte, 0, newByte.length);
		return newByte;
	}

	public static byte[] concatAll(final byte[]... args) {
		if (args == null) {
			return null; // error
		}
		// Even a single argument is copied, so the result never aliases the caller's array; with
		// several arguments each concat call allocates a larger array holding everything so far.
		if (args.length == 1) {
			byte[] dst = new byte[args[0].length];
			System.arraycopy(args[0], 0, dst, 0, args[0].length);
			return dst;
		} else {
			byte[] result = new byte[args[0].length];
			System.arraycopy(args[0], 0, result, 0, args[0].length);
			for (int i = 1; i < args.length; i++) {
				result = ByteHelper.concat(result, args[i]);
			}
			return result;

		}

	}

	public static byte[] concat(byte[] a, byte[] b) {
		if (a == null && b == null) {
			return null;
		}

		// A null side is treated as empty, but the other array is still copied rather than
		// returned as is.
		if (a == null) {
			byte[] newByte = new byte[b.length];
			System.arraycopy(b, 0, newByte, 0, b.length);
			return newByte;
		} else if (b == null) {
			byte[] newByte = new byte[a.length];
			System.arraycopy(a, 0, newByte, 0, a.length);
			return newByte;
		} else {
			int aLen = a.length;
			int bLen = b.length;
			byte[] c = new byte[aLen + bLen];
			System.arraycopy(a, 0, c, 0, aLen);
			System.arraycopy(b, 0, c, aLen, bLen);
			return c;
		}
	}
	
	/**
	 * Walks from the last character backward in pairs: the last character of each pair is XORed
	 * with 0x60 and the one before it with 0x32. In a three-character string, indices 2 and 0 take
	 * 0x60 and index 1 takes 0x32.
	 */
	public static String unscrambleString(String scrambled) {
		int end = scrambled.length();
		char[] chars = new char[end];
		for (int i = end - 1; i >= 0; --i) {
			char ch = scrambled.charAt(i);
			chars[i--] = (char) (ch ^ 0x60);
			if (i >= 0) {
				ch = scrambled.charAt(i);
				chars[i] = (char) (ch ^ 0x32);
			} else break;
		}
		return new String(chars);
	}
	
	/**
	 * The argument is ignored; each call returns a fresh zero-length array.
	 */
	public static byte[] emptyBytes(long now) {
		return new byte[]{};
	}
}

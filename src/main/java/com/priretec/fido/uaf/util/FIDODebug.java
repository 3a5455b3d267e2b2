/*
 * Null-aware equality helpers and debug formatting. Each equals method returns true when both
 * arguments are null and false when only the first one is; otherwise it defers to the value's own
 * comparison. The formatting methods build a timestamp and a nested-array string for log output,
 * taking their pattern and separators from decode helpers in other classes.
 */
package com.priretec.fido.uaf.util;

import com.priretec.fido.uaf.metadata.DisplayPNGCharacteristicsDescriptor;
import com.dalleria.touchen.onepass.sdk.misc.DebugFormatText;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

public class FIDODebug {
	public static boolean Debug = true;
	
	public static boolean equalsAsString(Object o1, Object o2) {
		if (o1 == null && o2 == null) {
			return true;
		} else if (o1 == null || o2 == null) {
			return false;
		} else {
			// Comparison goes through toString with case ignored, so "ABC" and "abc", or a
			// StringBuilder and a String holding the same text, count as equal.
			return o1.toString().equalsIgnoreCase(o2.toString());
		}
	}

	public static boolean equalsByte(Byte b1, Byte b2) {
		if (b1 == null) {
			return b2 == null;
		}
		return b1.equals(b2);
	}

	public static boolean equalsBytes(byte[] b1, byte[] b2) {
		return Arrays.equals(b1, b2);
	}

	public static boolean equalsNestedBytes(byte[][] b1, byte[][] b2) {

		if (b1 == null) {
			return b2 == null;
		}

		for (int i = 0; i < b1.length; i++) {
			// Rows are compared with Arrays.equals, so a null row matches only a null row.
			if (!Arrays.equals(b1[i], b2[i])) {
				return false;
			}
		}
		return true;
	}

	public static boolean equalsInteger(Integer i1, Integer i2) {
		if (i1 == null) {
			return i2 == null;
		}
		return i1.equals(i2);
	}

	public static boolean equalsArrays(Object[] obj1, Object[] obj2) {
		if (obj1 == null) {
			return obj2 == null;
		}
		// Compares rendered text, so elements with the same toString match even across types, e.g.
		// Integer 1 and String "1" both render as "[1]".
		return (Arrays.toString(obj1).equals(Arrays.toString(obj2)));
	}

	public static boolean equalsShort(Short i1, Short i2) {
		if (i1 == null) {
			return i2 == null;
		}
		return i1.equals(i2);
	}

	public static boolean equalsString(String s1, String s2) {
		if (s1 == null) {
			return s2 == null;
		}

		return s1.equals(s2);
	}

	public static String currentTimestamp() {
		Calendar cal = Calendar.getInstance();
		Date date = cal.getTime();

		// A new SimpleDateFormat is built on each call, so threads never share formatter state.
		SimpleDateFormat sdf = new SimpleDateFormat(DebugFormatText.decodeString(""));
		return sdf.format(date);
	}
	
	/**
	 * Row renderings sit between an opening and a closing marker, and every row, the last
	 * included, is followed by a separator; a null argument gives the literal "null".
	 */
	public static String formatNestedBytes(byte[][] obj) {
		StringBuffer buf = new StringBuffer();

		if (obj != null) {
			buf.append(DisplayPNGCharacteristicsDescriptor.decodeString(""));
			for (int i = 0; i < obj.length; i++) {
				buf.append(Arrays.toString(obj[i]));
				buf.append(DebugFormatText.decodeString(""));
			}
			buf.append(DisplayPNGCharacteristicsDescriptor.decodeString(""));

		}
		else {
			buf.append("null");
		}

		return buf.toString();
	}
}

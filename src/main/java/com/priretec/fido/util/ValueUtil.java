/*
 * Offers equality checks that accept null, for boxed values, arrays and strings, plus a timestamp
 * and a text form for byte matrices. In every check two nulls are equal, and a null against a
 * value is unequal.
 */
package com.priretec.fido.util;

import com.dalleria.oms.auth.utility.crypto.HexCodec;
import com.dalleria.oms.asm.model.AuthenticatorInfoTable;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

public class ValueUtil {

	public static boolean enabled = true;
	
	
	public static boolean equalsAsString(Object obj1, Object obj2) {
		if (obj1 == null && obj2 == null) {
			return true;
		} else if (obj1 == null || obj2 == null) {
			return false;
		} else {
			String str1 = obj1.toString();
			String str2 = obj2.toString();
			// Compares toString results ignoring case, so the Integer 10 matches the String "10",
			// and "ABC" matches "abc".
			if (str1.equalsIgnoreCase(str2)) {
				return true;
			} else {
				return false;
			}
		}
	}
	
	public static boolean equalsByte(Byte obj1, Byte obj2) {
		if (obj1 == null)
			return obj2 == null;
		return obj1.equals(obj2);
	}
	
	public static boolean equalsBytes(byte[] obj1, byte[] obj2) {
		return Arrays.equals(obj1, obj2);
	}
	
	public static boolean equalsByteMatrix(byte[][] obj1, byte[][] obj2) {
		if (obj1 == null)
			return obj2 == null;
		if (obj2 == null || obj1.length != obj2.length)
			return false;
		
		for (int i = 0; i < obj1.length; i++) {
			// Arrays.equals treats two null rows at the same index as equal.
			if (!Arrays.equals(obj1[i], obj2[i])) {
				return false;
			}
		}
		return true;
	}
		
	public static boolean equalsInteger(Integer obj1, Integer obj2) {
		if (obj1 == null)
			return obj2 == null;
		return obj1.equals(obj2);
	}
	
	public static boolean equalsArray(Object[] obj1, Object[] obj2) {
		if (obj1 == null)
			return obj2 == null;
		// Compares Arrays.toString text, so elements with the same toString output count as equal,
		// for example Integer 1 and String "1".
		return Arrays.toString(obj1).equals(Arrays.toString(obj2));
	}
	
	public static boolean equalsShort(Short obj1, Short obj2) {
		if (obj1 == null)
			return obj2 == null;
		return obj1.equals(obj2);
	}
	
	public static boolean equalsString(String obj1, String obj2) {
		if (obj1 == null)
			return obj2 == null;
		return obj1.equals(obj2);
	}

	public static String currentTimestamp() {
		Calendar calendar = Calendar.getInstance();

		// Formats the current local time with a pattern from HexCodec.xorDecode, building a new
		// formatter on every call.
		SimpleDateFormat formatter = new SimpleDateFormat(HexCodec.xorDecode(""));
		Date currentTime = calendar.getTime();
		return formatter.format(currentTime);
	}
	
	public static String formatMatrix(byte[][] m) {
		StringBuffer sb = new StringBuffer();
		// A non-null matrix is framed by AuthenticatorInfoTable strings, with each row in
		// Arrays.toString form followed by a HexCodec separator. A null matrix yields only the
		// HexCodec string.
		if (m != null) {
			sb.append(AuthenticatorInfoTable.decodeString(""));
			for (int i = 0; i < m.length; i++) {
				sb.append(Arrays.toString(m[i]));
				sb.append(HexCodec.xorDecode(""));
			}
			sb.append(AuthenticatorInfoTable.decodeString(""));
		} else {
			sb.append(HexCodec.xorDecode(""));
		}
		return sb.toString();
	}
}

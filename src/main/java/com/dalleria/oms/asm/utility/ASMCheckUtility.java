/*
 * Password strength checks over raw bytes, plus a small XOR string decoder. The boolean
 * passwd_count methods walk adjacent byte pairs counting runs and return true when no run reaches
 * the limit. The int checks return a negative value when the pattern they test for is present, or
 * when a required character class is missing. checkSeq and checkSeqA combine the ascending and
 * descending tests.
 */
package com.dalleria.oms.asm.utility;

public class ASMCheckUtility {

	// passwd
	public static boolean passwd_count(byte[] passwd, int count) {
		// The i++ peeks at the next byte and i-- steps back, so each pass advances one position.
		// cnt is the current run where each byte is one above the previous. For "1234" with count
		// 3, cnt reaches 3 at the pair '2','3' and the method returns false. A count of 1 or less
		// always returns false, since cnt starts at 1.
		int cnt;

		char ch1;
		char ch2;

		cnt = 1;
		for (int i = 0; i < passwd.length; i++) {
			ch1 = (char) passwd[i];
			i++;
			if (i == passwd.length) {
				break;
			}

			ch2 = (char) passwd[i];
			ch1++;
			if ((char) ch1 == (char) ch2) {
				cnt++;
			} else {
				cnt = 1;
			}
			i--;
			if (cnt >= count) {
				break;
			}

		}
		return (cnt < count);

	}

	/**
	 * Uses the same pair walk but counts runs of identical bytes, so "aaab" with count 3 returns
	 * false.
	 */
	public static boolean passwd_count_same(byte[] passwd, int count) {
		if (passwd == null || passwd.length <= 0) {
			return false;
		}

		int cnt = 1;

		char ch1;
		char ch2;

		for (int i = 0; i < passwd.length; i++) {
			ch1 = (char) passwd[i];
			i++;
			if (i == passwd.length) {
				break;
			}

			ch2 = (char) passwd[i];

			if (ch1 == ch2) {
				cnt++;
			} else {
				cnt = 1;
			}
			i--;
			if (cnt >= count) {
				break;
			}
		}
		return (cnt < count);

	}

	/**
	 * Counts runs where each byte is one below the previous, so "4321" with count 3 returns false.
	 */
	public static boolean passwd_count_rv(byte[] passwd, int count) {
		if (passwd == null || passwd.length <= 0) {
			return false;
		}

		int cnt = 1;

		char ch1;
		char ch2;

		for (int i = 0; i < passwd.length; i++) {
			ch1 = (char) passwd[i];
			i++;
			if (i == passwd.length) {
				break;
			}

			ch2 = (char) passwd[i];

			ch1--;
			if ((char) ch1 == (char) ch2) {
				cnt++;
			} else {
				cnt = 1;
			}
			i--;
			if (cnt >= count) {
				break;
			}

		}

		return (cnt < count);

	}

	/**
	 * Returns -1 when the first inlen bytes all equal pIn[0], and 1 at the first mismatch. An
	 * inlen of 1 or less returns -1.
	 */
	static public int checkUni(byte[] pIn, int inlen) {
		byte ch = pIn[0];
		for (int i = 1; i < inlen; i++) {
			if (pIn[i] != ch) {
				return 1;
			}
		}
		return -1;
	}

	/**
	 * Returns -1 when every step in the prefix rises by one. A '9' followed by '0' counts as
	 * continuing, so "7890" returns -1.
	 */
	static private int checkAscSeq(byte[] pIn, int inlen) {

		for (int i = 1; i < inlen; i++) {

			if (pIn[i] == '0' && pIn[i - 1] == '9') {
				continue;
			}
			if (pIn[i] != pIn[i - 1] + 1) {
				return 1;
			}
		}
		return -1;
	}

	/**
	 * Mirrors checkAscSeq for falling steps, with '0' followed by '9' allowed, so "1098" returns
	 * -1.
	 */
	static private int checkDescSeq(byte[] pIn, int inlen) {

		for (int i = 1; i < inlen; i++) {

			if (pIn[i] == '9' && pIn[i - 1] == '0') {
				continue;
			}
			if (pIn[i] != pIn[i - 1] - 1) {
				return 1;
			}
		}
		return -1;
	}

	/**
	 * Under 8 bytes gives -400. Otherwise it gives -404 when digits or letters are missing, else
	 * 1.
	 */
	private int checkMinLengthCombi(byte[] pData, int length) {

		if (length < 8) {
			return -400;
		}

		int ret;

		ret = checkEngNumCombi(pData, length);

		if (ret < 0) {
			return -404;
		}

		return 1;
	}

	static public int checkSeq(byte[] pIn, int inlen) {
		if (checkAscSeq(pIn, inlen) < 0) {
			return -1;
		}

		if (checkDescSeq(pIn, inlen) < 0) {
			return -1;
		}

		return 1;
	}
	
	static private int countUpper(byte[] pData, int length) {
		int count = 0;
		for (int i = 0; i < length; i++) {
			if (pData[i] >= 'A' && pData[i] <= 'Z') {
				count++;
			}
		}
		return count;
	}

	/**
	 * Checks digits before letters, so "ABC" returns -1 and "123" returns -2. Only ASCII letters
	 * count.
	 */
	static public int checkEngNumCombi(byte[] pData, int length) {
		int ret;
		ret = countDigits(pData, length);
		int lower = countLower(pData, length);
		int upper = countUpper(pData, length);

		if (ret == 0) {
			return -1;
		}

		if (lower == 0 && upper == 0) {
			return -2;
		}

		return 1;

	}
	
	private static int countDigits(byte[] pData, int length) {
		int count = 0;
		for (int i = 0; i < length; i++) {
			if (pData[i] >= '0' && pData[i] <= '9') {
				count++;
			}
		}
		return count;
	}

	static private int countLower(byte[] pData, int length) {
		int count = 0;
		for (int i = 0; i < length; i++) {
			if (pData[i] >= 'a' && pData[i] <= 'z') {
				count++;
			}
		}
		return count;
	}
	
	/**
	 * Returns true only when both the ascending and descending run checks pass. The descending
	 * check is skipped once the ascending one fails.
	 */
	public static boolean checkSeqA(byte[] passwd, int count) {
		boolean result = passwd_count(passwd, count);
		if (result) {
			result = passwd_count_rv(passwd, count);
			if (!result) {
				return false;
			}
		} else {
			return false;
		}

		return result;

	}
	
	
	// XORs characters from the end alternately with 0x23 and 8
	public static String decodeString(String key) {
		// The last index uses 35 and the keys alternate toward the start, so the pattern depends
		// on length: for length 4, indices 3 and 1 use 35 while 2 and 0 use 8. Running the output
		// through again restores the input.
		byte xorKey = 35;
		int keyLen = key.length();
		char[] decKey = new char[keyLen];
		for (int i = keyLen - 1; i >= 0; i--) {
			decKey[i] = (char) (key.charAt(i) ^ xorKey);
			i--;
			if (i < 0) {
				break;
			}
			decKey[i] = (char) (key.charAt(i) ^ 8);
		}
		return new String(decKey);
	}
	
}

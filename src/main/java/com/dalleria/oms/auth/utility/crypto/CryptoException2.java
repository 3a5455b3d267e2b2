/*
 * Checked exception for crypto failures that carries an optional message or a numeric result code,
 * plus a static helper that turns an encoded string back into text by a per-character XOR.
 */
package com.dalleria.oms.auth.utility.crypto;

public class CryptoException2 extends Exception {

	private static final long serialVersionUID = 1L;

	public CryptoException2() {
		super();
	}

	public CryptoException2(String msg) {
		super(msg);
	}

	public CryptoException2(int nResult) {
		super(Integer.toString(nResult));
	}

	
	/**
	 * Walks from the last character backward, XORing positions alternately with two fixed
	 * constants, the last character with the first. The result has the same length, and applying
	 * the helper twice gives back the input.
	 */
	public static String decodeString(String encoded)
	{
		char[] decoded = encoded.toCharArray();
		int i = decoded.length;
		for (int j = i - 1; j >= 0;)
		{
			arrayXor: {
			}
			decoded[j] = (char)(encoded.charAt(j) ^ '\161');
			int k = j - 1;
			if (k < 0)
				break;
			decoded[k] = (char)(encoded.charAt(k) ^ '\011');
			j = k - 1;
		}
		return new String(decoded);
	}
}

/*
 * Runs PBKDF2: deriveKey keys the named HMAC with the password bytes, and fillBlocks builds the
 * output block by block from chained, XORed MAC outputs.
 */
package com.quarira.transkey.keyderivation;

import java.security.GeneralSecurityException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class Pbkdf2 {
	public static byte[] deriveKey(String prfAlgorithm, byte[] password, byte[] salt, int iterations, int derivedKeyLength)
			throws GeneralSecurityException {
		Mac prf = Mac.getInstance(prfAlgorithm);
		prf.init(new SecretKeySpec(password, prfAlgorithm));
		byte[] derivedKey = new byte[derivedKeyLength];
		fillBlocks(prf, salt, iterations, derivedKey, derivedKeyLength);
		return derivedKey;
	}

	public static void fillBlocks(Mac mac, byte[] salt, int iterationCount, byte[] derivedKey, int derivedKeyLength)
			throws GeneralSecurityException {
		int hLen = mac.getMacLength();
		// step 1
		if (derivedKeyLength > (Math.pow(2, 32) - 1) * hLen) {
			throw new GeneralSecurityException(KeyDeriverBase.decodeString(""));
		}
		// step 2
		byte[] u = new byte[hLen];
		byte[] t = new byte[hLen];
		byte[] asalt = new byte[salt.length + 4];
		// l blocks are needed and r bytes of the last one are kept; a 20-byte HMAC-SHA1 output and
		// 64 requested bytes give l = 4 and r = 64 - 60 = 4.
		int l = (int) Math.ceil(((double) derivedKeyLength) / hLen);
		int r = derivedKeyLength - (l - 1) * hLen;
		System.arraycopy(salt, 0, asalt, 0, salt.length);

		for (int i = 1; i <= l; i++) {
			// The block index is appended to the salt in big-endian order, so with an empty salt
			// asalt is just the four index bytes.
			asalt[salt.length + 0] = (byte) ((i >> 24) & 0xFF);
			asalt[salt.length + 1] = (byte) ((i >> 16) & 0xFF);
			asalt[salt.length + 2] = (byte) ((i >> 8) & 0xFF);
			asalt[salt.length + 3] = (byte) ((i >> 0) & 0xFF);
			mac.update(asalt);
			// doFinal also resets the Mac while keeping its key, so each following update starts a
			// fresh MAC.
			mac.doFinal(u, 0);
			System.arraycopy(u, 0, t, 0, hLen);
			for (int j = 1; j < iterationCount; j++) {
				mac.update(u);
				mac.doFinal(u, 0);
				for (int k = 0; k < hLen; k++) {
					t[k] ^= u[k];
				}
			}
			System.arraycopy(t, 0, derivedKey, (i - 1) * hLen, i == l ? r : hLen);
		}
	}
}

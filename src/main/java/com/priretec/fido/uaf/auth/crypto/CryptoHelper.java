package com.priretec.fido.uaf.auth.crypto;

import java.security.SecureRandom;

import com.priretec.fido.crypto.CryptoHelper2;
import com.priretec.fido.tlv.ProtocolException;
import com.priretec.fido.uaf.auth.common.AuthException;

/**
 * The crypto the UAF protocol objects use (hashes, random challenges), on top of {@link CryptoHelper2}.
 */
public class CryptoHelper {

	public static byte[] hash(byte[] data) throws AuthException {
		try {
			return CryptoHelper2.sha256(data);
		} catch (ProtocolException e) {
			throw new AuthException(e.getMessage());
		}
	}

	public static byte[] digest(byte[] data) throws AuthException {
		return hash(data);
	}

	public static void generateRandomBytes(byte[] buf) throws AuthException {
		new SecureRandom().nextBytes(buf);
	}
}

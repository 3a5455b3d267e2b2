/*
 * Encrypts and decrypts byte arrays with AES in CBC mode. Both directions share one helper, which
 * builds a new Cipher on each call and wraps any failure in an SdkCodeException.
 */
package com.dalleria.touchen.onepass.sdk.keymanager;

import com.dalleria.touchen.onepass.sdk.m.SdkCodeException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import com.dalleria.touchen.onepass.sdk.common.RaonResultCode;

/**
 * AES-128 (CBC, PKCS#5 padding, zero IV) for the token and key parts.
 */
public class AesCipher {
	private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";

	public byte[] encrypt(byte[] data, byte[] key) throws SdkCodeException {
		return run(Cipher.ENCRYPT_MODE, data, key);
	}

	public byte[] decrypt(byte[] data, byte[] key) throws SdkCodeException {
		return run(Cipher.DECRYPT_MODE, data, key);
	}

	private byte[] run(int mode, byte[] data, byte[] key) throws SdkCodeException {
		try {
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			// Only the first 16 bytes of key are used, so a longer key is cut to AES-128. A key
			// shorter than 16 bytes throws, and the catch below handles it.
			cipher.init(mode, new SecretKeySpec(key, 0, 16, "AES"), new IvParameterSpec(new byte[16]));
			return cipher.doFinal(data);
		} catch (Exception e) {
			// The result code shows the direction. Encryption failures get one code; decryption
			// failures, such as bad padding from a wrong key, get the other.
			throw new SdkCodeException(e.getMessage(), mode == Cipher.ENCRYPT_MODE ? RaonResultCode.ERROR_TOKEN_ENCDATA_NULL : RaonResultCode.ERROR_TOKEN_COMBINE);
		}
	}
}

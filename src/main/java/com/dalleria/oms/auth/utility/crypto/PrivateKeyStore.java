/*
 * Keeps a string secret AES-encrypted in memory under password and salt bytes, both empty strings
 * by default. storeSecret encrypts the text into encryptedKey and decrypts it straight back into
 * cipherText. decryptToString decrypts encryptedKey again and returns it as UTF-8 text, so
 * storeSecret must run first.
 */
package com.dalleria.oms.auth.utility.crypto;

import com.dalleria.common.logger.OnePassLogger;

import java.io.UnsupportedEncodingException;

public class PrivateKeyStore {
	private static final String LOG_TAG = "KSSavePrivate";
	
	byte[] encryptedKey;

	String password;
	String salt;
	byte[] cipherText;

	public PrivateKeyStore() {
		password = "";
		salt = "";
	}

	public String decryptToString() {
		AesCipher aes = new AesCipher();

		// On CryptoException the failure is only logged, and cipherText keeps its earlier value,
		// which is then turned into the returned string.
		try {
			cipherText = aes.decrypt(encryptedKey, password.getBytes(), salt.getBytes());
		} catch (CryptoException e) {
			OnePassLogger.e(LOG_TAG, ContentInfoParser.decodeString(""), e.getMessage());
		}

		try {
			return new String(cipherText, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			OnePassLogger.e(LOG_TAG, IntArrayParser.decodeString(""), e.getMessage());
		}

		// Reached only when UTF-8 decoding is unsupported.
		return "";
	}

	public void storeSecret(String plainPri) {
		byte[] cleardata = plainPri.getBytes();
		AesCipher aes = new AesCipher();
		try {
			encryptedKey = aes.encrypt(cleardata, password.getBytes(),
					salt.getBytes());

			aes.encrypt(cleardata, password.getBytes(),
					salt.getBytes());

			cipherText = aes.decrypt(encryptedKey, password.getBytes(),
					salt.getBytes());
		} catch (CryptoException e) {
			OnePassLogger.e(LOG_TAG, IntArrayParser.decodeString(""), e.getMessage());
		}
	}
}

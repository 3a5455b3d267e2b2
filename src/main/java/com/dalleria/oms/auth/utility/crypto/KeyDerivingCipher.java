/*
 * Password-based AES encryption with two ways to derive the key. encrypt and decrypt call
 * deriveKey, which rehashes password followed by salt with Sha1Digest, returns a 16-byte key and,
 * as a side effect, stores the IV in the key field according to version. encryptRaw and
 * decryptLogged call pbkdf2 instead, which leaves the key field alone, so they use whatever IV the
 * salt constructor or an earlier deriveKey left there. Encryption pads to 16-byte blocks with each
 * pad byte equal to the pad length, and decryption checks and strips that padding.
 */
package com.dalleria.oms.auth.utility.crypto;

import com.dalleria.oms.asm.model.TokenInfoTable;

public class KeyDerivingCipher {
	/**
	 * Selects the IV rule in deriveKey; only VERSION_4 and VERSION_15 pass its checks.
	 */
	public int version = 15;
	/**
	 * PBE-Cipher Version 설정. {@link #VERSION_4} or {@link #VERSION_15}
	 * 
	 */
	public static final int VERSION_4 = 4;
	public static final int ATTRIBUTE_TAG_12 = 12;
	/**
	 * PBE-Cipher Version 설정. {@link #VERSION_4} or {@link #VERSION_15}
	 * 
	 */
	public static final int VERSION_15 = 15;
	public static final int ATTRIBUTE_TAG_13 = 13;
	public static final int ATTRIBUTE_TAG_3 = 3;

	/**
	 * Holds the IV passed to AesCipher by every encrypt and decrypt method; it is set by the salt
	 * constructor and replaced by each deriveKey call.
	 */
	public byte[] key;

	public byte[] encrypt(byte[] data, byte[] password, byte[] salt)
			throws CryptoException {
		// The round count is fixed at 1024 here, while decrypt takes it as a parameter, so callers
		// must pass 1024 to reverse this.
		return this.encryptPadded(data, password, salt, 1024);
	}

	public byte[] decrypt(byte[] ciphertext, byte[] password, byte[] salt,int kdf_round)
			throws CryptoException {

		byte[] derivedKey = this.deriveKey(password, salt, kdf_round, 16);

		// Read after deriveKey, which has just replaced key with the IV for the current version.
		byte[] iv = this.key;

		AesCipher blockcipher = new AesCipher();
		byte[] newdata = blockcipher.decrypt(ciphertext, iv, derivedKey);

		// The pad length is the last byte read as unsigned; for example, a trailing 03 03 03 gives
		// pad 3, and three bytes are stripped.
		int pad = newdata[newdata.length - 1] & 0xff;
		int i;

		// The plaintext must begin with 0x30, the DER SEQUENCE tag, or null is returned, so a
		// wrong password shows up as null rather than as an exception.
		if (newdata[0] != 0x30) {
			return null;
		} else {
			for (i = 0; i < pad; i++) {
				if (newdata[newdata.length - 1 - i] != (byte) pad)
					return null;
			}
			// final unpad process
			byte[] finaldata = new byte[newdata.length - pad];
			System.arraycopy(newdata, 0, finaldata, 0, finaldata.length);
			return finaldata;
		}
	}

	public byte[] encryptPadded(byte[] data, byte[] password, byte[] salt,
			int kdf_round) throws CryptoException {

		byte[] derivedKey = this.deriveKey(password, salt, kdf_round, 16);

		byte[] iv = this.key;
		// Always adds 1 to 16 bytes: 20 bytes get 12 pad bytes to make 32, while 16 bytes get a
		// full block of 16 to make 32, so decryption always has padding to strip.
		int pad = 16 - (data.length % 16);
		byte[] paddedData = new byte[data.length + pad];
		System.arraycopy(data, 0, paddedData, 0, data.length);
		for (int i = 0; i < pad; i++) {
			paddedData[data.length + i] = (byte) pad;
		}

		AesCipher blockcipher = new AesCipher();
		byte[] newdata = blockcipher.encrypt(paddedData, iv, derivedKey);

		DebugLog.logBytes(TokenInfoTable.decodeString(""), salt);
		DebugLog.logInfo(SignedEnvelope.decodeLiteral("") + kdf_round);

		int i;

		// free the sensitive data
		for (i = 0; i < derivedKey.length; i++)
			derivedKey[i] = 0;
		// iv is the same array as the key field, so this also zeroes the stored IV; the next
		// deriveKey call builds a fresh one.
		for (i = 0; i < iv.length; i++)
			iv[i] = 0;

		DebugLog.logBytes(TokenInfoTable.decodeString(""), derivedKey);
		DebugLog.logBytes(SignedEnvelope.decodeLiteral(""), iv);
		DebugLog.logBytes(TokenInfoTable.decodeString(""), salt);
		DebugLog.logInfo(SignedEnvelope.decodeLiteral("") + 0);

		return newdata;
	}

	/**
	 * Like encrypt, but the key comes from pbkdf2 and no checked exception is declared.
	 */
	public byte[] encryptSilently(byte[] data, byte[] password, byte[] salt) {
		return this.encryptRaw(data, password, salt, 1024);
	}

	public byte[] encryptRaw(byte[] data, byte[] password, byte[] salt,
			int kdf_round) {

		byte[] derivedKey = this.pbkdf2(password, salt, kdf_round, 16);

		byte[] iv = this.key;
		int pad = 16 - (data.length % 16);
		byte[] paddedData = new byte[data.length + pad];
		System.arraycopy(data, 0, paddedData, 0, data.length);
		for (int i = 0; i < pad; i++) {
			paddedData[data.length + i] = (byte) pad;
		}

		AesCipher blockcipher = new AesCipher();
		return blockcipher.encrypt(paddedData, iv, derivedKey);
	}

	public byte[] decryptLogged(byte[] ciphertext, byte[] password, byte[] salt,
			int kdf_round) {

		DebugLog.logBytes(TokenInfoTable.decodeString(""), ciphertext);
		DebugLog.logBytes(TokenInfoTable.decodeString(""), salt);
		DebugLog.logInfo(SignedEnvelope.decodeLiteral("") + kdf_round);

		byte[] derivedKey = this.pbkdf2(password, salt, kdf_round, 16);

		byte[] iv = this.key;

		AesCipher blockcipher = new AesCipher();
		byte[] newData = blockcipher.decrypt(ciphertext, iv, derivedKey);

		int pad = newData[newData.length - 1] & 0xff;
		int i;

		// Same checks as decrypt, but each failure is logged before null is returned.
		if (newData[0] != 0x30) {
			DebugLog.logError(TokenInfoTable.decodeString(""), SignedEnvelope.decodeLiteral(""));
			return null;
		} else {
			for (i = 0; i < pad; i++) {
				if (newData[newData.length - 1 - i] != (byte) pad) {
					DebugLog.logError(TokenInfoTable.decodeString(""), SignedEnvelope.decodeLiteral(""));
					return null;
				}
			}
			// final unpad process
			byte[] finalData = new byte[newData.length - pad];
			System.arraycopy(newData, 0, finalData, 0, finalData.length);

			return finalData;
		}
	}

	public KeyDerivingCipher() {
		version = 15;
	}

	/**
	 * Selects VERSION_4 and takes the first 16 bytes of pbeSalt as the initial IV; a shorter array
	 * throws ArrayIndexOutOfBoundsException.
	 */
	public KeyDerivingCipher(byte[] pbeSalt) {
		version = 4;
		key = new byte[16];
		System.arraycopy(pbeSalt, 0, key, 0, key.length);
	}

	/**
	 * Hashes password followed by salt once, then rehashes the digest kdf_round minus 1 more
	 * times, so a round count of 0 or 1 gives a single hash. The key is the first wanted_key_len
	 * bytes of the final digest.
	 */
	public byte[] deriveKey(byte[] password, byte[] salt, int kdf_round,
			int wanted_key_len) throws CryptoException {

		DebugLog.logInfo(TokenInfoTable.decodeString(""));
		DebugLog.logBytes(TokenInfoTable.decodeString(""), salt);
		DebugLog.logInfo(SignedEnvelope.decodeLiteral("") + kdf_round);

		// Lengths above 20 are rejected for both versions, and any other version value is rejected
		// before hashing.
		if ((wanted_key_len > 20) && (version == VERSION_4)) {
			throw new CryptoException(TokenInfoTable.decodeString(""));
		} else if ((wanted_key_len > 20) && (version == VERSION_15)) {
			throw new CryptoException(TokenInfoTable.decodeString(""));
		} else if ((version != VERSION_4) && (version != VERSION_15)) {
			throw new CryptoException(SignedEnvelope.decodeLiteral(""));
		}

		int newKeyLen = wanted_key_len;
		byte[] keystream = new byte[password.length + salt.length];
		byte[] sha_digest;

		System.arraycopy(password, 0, keystream, 0, password.length);
		System.arraycopy(salt, 0, keystream, password.length, salt.length);

		Sha1Digest sha = new Sha1Digest();
		sha_digest = sha.digest(keystream);

		for (int i = 1; i < kdf_round; i++) {
			sha_digest = sha.digest(sha_digest);
		}

		byte[] derivedKey = new byte[newKeyLen];
		System.arraycopy(sha_digest, 0, derivedKey, 0, newKeyLen);

		// the IV depends on the version
		if (version == VERSION_4) {

			// VERSION_4 uses a fixed IV, the first 16 bytes of a decoded constant string, which is
			// the same on every call.
			key = new byte[16];
			System.arraycopy(TokenInfoTable.decodeString("").getBytes(), 0, key, 0,
					key.length);
		} else if (version == VERSION_15) {
			// VERSION_15 hashes bytes 16 to 19 of the final digest and keeps the first 16 bytes of
			// that hash, so the IV depends on password, salt and round count.
			byte[] indiceBytes = new byte[4];
			byte[] digest;
			System.arraycopy(sha_digest, 16, indiceBytes, 0, 4);
			digest = sha.digest(indiceBytes);

			key = new byte[16];
			System.arraycopy(digest, 0, key, 0, key.length);
		} else {
			throw new CryptoException(SignedEnvelope.decodeLiteral(""));
		}

		DebugLog.logInfo(TokenInfoTable.decodeString(""));

		return derivedKey;
	}

	/**
	 * Follows the PBKDF2 block construction with Hmac keyed by the passphrase: each block starts
	 * from the HMAC of salt followed by the block number as 4 big-endian bytes, and each further
	 * round's HMAC of the previous output is XORed in. Example: 16 wanted bytes take one block
	 * trimmed to 16; 32 take block 1 in full and 12 bytes of block 2.
	 */
	public byte[] pbkdf2(byte[] passphrase, byte[] salt, int kdf_round,
			int wanted_key_len) {

		int newKeyLen = wanted_key_len;
		byte[] sha_digest;

		Hmac hmac;

		byte[] derivedKey = new byte[newKeyLen];
		byte[] key_input = new byte[4];
		byte[] tempKey = new byte[20];
		int blockCount = 1;
		int nextBlockPos = 0;

		while (newKeyLen > 0) {
			key_input[0] = (byte) (blockCount >>> 24);
			key_input[1] = (byte) (blockCount >>> 16);
			key_input[2] = (byte) (blockCount >>> 8);
			key_input[3] = (byte) blockCount;
			blockCount++;

			hmac = new Hmac(passphrase);
			hmac.update(salt);
			hmac.update(key_input);
			sha_digest = hmac.doFinal();
			System.arraycopy(sha_digest, 0, tempKey, 0, 20);

			// With kdf_round of 1 or less, the block is the first HMAC output alone.
			for (int i = 2; i <= kdf_round; i++) {
				hmac = new Hmac(passphrase);
				hmac.update(sha_digest);
				sha_digest = hmac.doFinal();

				for (int j = 0; j < 20; j++) {
					tempKey[j] ^= sha_digest[j];
				}
			}

			// Each block supplies up to 20 bytes; a final partial block is trimmed to the bytes
			// still needed.
			if (newKeyLen < 20) {
				System.arraycopy(tempKey, 0, derivedKey, nextBlockPos,
						newKeyLen);
				nextBlockPos += newKeyLen;
				newKeyLen = 0;
			} else {
				System.arraycopy(tempKey, 0, derivedKey, nextBlockPos, 20);
				newKeyLen -= 20;
				nextBlockPos += 20;
			}
		}

		return derivedKey;
	}

	/**
	 * Accepts any value; an unsupported one fails only later, in deriveKey, and the pbkdf2 path
	 * ignores it.
	 */
	public void setVersion(int pbeAlgoVer) {
		version = pbeAlgoVer;
	}

	public int getVersion() {
		return version;
	}
}

/*
 * Sets up a cipher and a MAC, deriving each key from the password in its own PBKDF2 run with its
 * own salt and length, or taking them from raw key bytes or two key specs. Both salts are empty
 * here and both lengths come from the 256-bit key sizes, so each run yields 32 bytes. The
 * iterations field holds the caller's argument after a password setup and -1 after either of the
 * other two.
 */
package com.quarira.transkey.keyderivation;

import com.quarira.transkey.PopupWindows;
import com.quarira.transkey.pattern.zhanghai.StringCodec;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

public class SaltedKeyDeriver  extends  KeyDeriverBase    {
	/**
	 * Reports -1 unless the keys came from initFromPassword.
	 */
	private int iterations;
	{iterations=-1;}

	protected String getCipherAlgorithm() {
		return StringCodec.decode("");
	}

	protected byte[] getMacSalt() {
		return new byte[] {};
	}

	protected String getCipherTransformation() {
		return StringCodec.decode("");
	}

	protected byte[] getCipherSalt() {
		return new byte[] {};
	}

	@Override
	public void initFromPassword(String password, int iterations) throws UnsupportedEncodingException, GeneralSecurityException {
		// Validation happens inside createKeySpec, once per key, after this line has already
		// replaced the cipher field.
		cipher = Cipher.getInstance(getCipherTransformation());
		this.cipherKey = createKeySpec(getPrfAlgorithm(), getCipherAlgorithm(),
				password, getCipherSalt(), iterations, getCipherKeyBits());
		this.mac = Mac.getInstance(getMacAlgorithm());
		this.macKey = createKeySpec(getPrfAlgorithm(), getMacAlgorithm(),
				password, getMacSalt(), iterations, getMacKeyBits());
		this.iterations=iterations;
	}
	
	@Override
	public int getIterations(){
		return iterations;
	}
	

	/**
	 * Shared by both keys: rejects an empty password, turns counts below 64 into that power of two
	 * (12 gives 4096 rounds), then runs PBKDF2 for keySize / 8 bytes, which is 32 for 256 bits.
	 */
	private static SecretKeySpec createKeySpec(String prfAlgorithm, String encryptionAlgorithm, String password, byte[] salt, int iterations, int keySize)
			throws UnsupportedEncodingException, GeneralSecurityException {
		if (password.length() == 0) {
			throw new IllegalArgumentException( StringCodec.decode(""));
		}
		// Values below 64 are taken as a power-of-two exponent for the round count.
		if (iterations < 1 || (31 < iterations && iterations < 64)) {
			throw new IllegalArgumentException(PopupWindows.decodeString(""));
		}
		// Counts below 1 and from 32 to 63 were refused above, so only exponents 1 to 31 are
		// shifted here.
		if (iterations < 64)
			iterations = (1 << iterations);
		byte[] rawKey = Pbkdf2.deriveKey(prfAlgorithm,
				password.getBytes(StringCodec.decode("")), salt, iterations,
				keySize / 8);
		return new SecretKeySpec(rawKey, encryptionAlgorithm);
	}

	@Override
	public void setKeys(SecretKeySpec cipherKey, SecretKeySpec macKey) throws NoSuchAlgorithmException, NoSuchPaddingException {
		this.cipher = Cipher.getInstance(getCipherTransformation());
		this.cipherKey = cipherKey;
		this.mac = Mac.getInstance(getMacAlgorithm());
		this.macKey = macKey;
		iterations=-1;
	}
	
	@Override
	public void loadKeyBytes(byte[] keyMaterial) throws NoSuchAlgorithmException,
			InvalidKeySpecException, NoSuchPaddingException {
		// validate length
		int cipherKeyBytes = getCipherKeyBits() / 8;
		int macKeyBytes = getMacKeyBits() / 8;
		// With the default sizes the material must be exactly 64 bytes: the first 32 key the
		// cipher and the last 32 the MAC, the layout getKeyLength reports.
		if (keyMaterial.length != cipherKeyBytes + macKeyBytes) {
			throw new InvalidKeySpecException(PopupWindows.decodeString(""));
		}
		this.cipher = Cipher.getInstance(getCipherTransformation());
		this.cipherKey = new SecretKeySpec(keyMaterial, 0, cipherKeyBytes,
				getCipherAlgorithm());
		this.mac = Mac.getInstance(getMacAlgorithm());
		this.macKey = new SecretKeySpec(keyMaterial, cipherKeyBytes,
				macKeyBytes, getMacAlgorithm());
		iterations=-1;
	}

	@Override
	public KeyDeriverBase newInstance() {
		return new SaltedKeyDeriver();
	}

	@Override
	public String getAlgorithmName() {
		return PopupWindows.decodeString("");
	}

	@Override
	public int getKeyLength() {
		return (getCipherKeyBits() + getMacKeyBits()) / 8;
	}

	@Override
	public boolean isAvailable() {
		try {
			// Besides probing, this stores the created Cipher in the cipher field.
			cipher = Cipher.getInstance(getCipherTransformation());
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	protected int getCipherKeyBits() {
		return 256;
	}

	protected String getMacAlgorithm() {
		return "";
	}
	
	protected int getMacKeyBits() {
		return 256;
	}

	
	/**
	 * Used as the PBKDF2 HMAC for both keys, keyed with the encoded password bytes.
	 */
	protected String getPrfAlgorithm() {
		return "";
	}
}

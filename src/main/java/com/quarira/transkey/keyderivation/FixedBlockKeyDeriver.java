/*
 * Sets up a cipher and a MAC with their keys, taken from a password, from one raw byte array, or
 * from two ready key specs. The password path runs PBKDF2 once with the empty salt from getSalt
 * and splits the 64 resulting bytes into a 32-byte cipher key and a 32-byte MAC key. The
 * iterations field tells which path ran: it holds the caller's argument after a password setup and
 * -1 after either of the other two.
 */
package com.quarira.transkey.keyderivation;

import android.annotation.SuppressLint;

import com.quarira.transkey.Utils;
import com.quarira.transkey.hash.Sha1Digest;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

public class FixedBlockKeyDeriver extends KeyDeriverBase {
	protected int iterations;
	{iterations=-1;}

	protected String getCipherAlgorithm() {
		return decodeString("");
	}

	@Override
	public void loadKeyBytes(byte[] keyMaterial) throws NoSuchAlgorithmException,
			InvalidKeySpecException, NoSuchPaddingException {
		// validate length
		int cipherKeyBytes = getCipherKeyBits() / 8;
		int macKeyBytes = getMacKeyBits() / 8;
		// With the default 256-bit sizes the material must be exactly 64 bytes: bytes 0 to 31 key
		// the cipher and bytes 32 to 63 key the MAC, the same total getKeyLength reports.
		if (keyMaterial.length != cipherKeyBytes + macKeyBytes) {
			throw new InvalidKeySpecException(decodeString(""));
		}
		this.cipher = Cipher.getInstance(getCipherTransformation());
		this.cipherKey = new SecretKeySpec(keyMaterial, 0, cipherKeyBytes,
				getCipherAlgorithm());
		this.mac = Mac.getInstance(getMacAlgorithm());
		this.macKey = new SecretKeySpec(keyMaterial, cipherKeyBytes, macKeyBytes,
				getMacAlgorithm());
		// Raw bytes carry no iteration count, so the field goes back to -1.
		iterations=-1;
	}
	

	protected String getCipherTransformation() {
		return Sha1Digest.xorDecode("");
	}

	protected String getPrfAlgorithm() {
		return Sha1Digest.xorDecode("");
	}
	
	@Override
	public int getIterations(){
		return iterations;
	}

	protected byte[] getSalt() {
		return new byte[] {};
	}

	@SuppressLint("NewApi")
	@Override
	public void initFromPassword(String password, int iterations) throws UnsupportedEncodingException, GeneralSecurityException {
		if (password.length() == 0) {
			throw new IllegalArgumentException( Sha1Digest.xorDecode(""));
		}
		// Values below 64 are taken as a power-of-two exponent for the round count.
		if (iterations < 1 || (31 < iterations && iterations < 64)) {
			throw new IllegalArgumentException(decodeString(""));
		}
		// For example 10 becomes 1 << 10 = 1024 rounds, while 100 is used as 100 rounds.
		int rounds = iterations;
		if (rounds < 64)
			rounds = (1 << rounds);
		byte[] rawkeys = Pbkdf2.deriveKey( getPrfAlgorithm(),
				password.getBytes(Sha1Digest.xorDecode("")), getSalt(), rounds,
				64);

		this.cipher = Cipher.getInstance(getCipherTransformation());
		// The Cipher and Mac are only created here; they are not initialised with their keys.
		this.cipherKey = new SecretKeySpec(Utils.copyOfRange(rawkeys, 0, 32), getCipherAlgorithm());
		this.mac = Mac.getInstance(getMacAlgorithm());
		this.macKey = new SecretKeySpec(Utils.copyOfRange(rawkeys, 32, 64), getMacAlgorithm());
		// Stores the argument as given, such as 10, not the expanded round count.
		this.iterations=iterations;

	}

	@Override
	public int getKeyLength() {
		return (getCipherKeyBits() + getMacKeyBits()) / 8;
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
	public boolean isAvailable() {
		try {
			// Besides probing, this stores the created Cipher in the cipher field.
			cipher = Cipher.getInstance(getCipherTransformation());
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	@Override
	public KeyDeriverBase newInstance() {
		return new FixedBlockKeyDeriver();
	}

	@Override
	public String getAlgorithmName() {
		return decodeString("");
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



}

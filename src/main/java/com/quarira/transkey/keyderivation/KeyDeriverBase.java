/*
 * Defines what every key deriver provides: filling the four shared fields below by one of three
 * setup paths (a password, raw key bytes, or two key specs), reporting the key length and
 * iteration count, and creating fresh instances of its own kind. It also holds a string-decoding
 * helper that subclasses and other classes call.
 */
package com.quarira.transkey.keyderivation;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

public   abstract class KeyDeriverBase{
	protected Mac mac;
	protected SecretKeySpec macKey;
	protected Cipher cipher;
	protected SecretKeySpec cipherKey;	
	
	/**
	 * Each character is XORed with 0x72 or 0x0e by its distance from the end, so a 3-character
	 * string uses 0x72, 0x0e, 0x72 from first to last. Applying it twice restores the input, and
	 * an empty string gives an empty result.
	 */
	public static String decodeString(String s){
        int len    	  = s.length();
        char chars [] = new char[len];
        
        // Walks from the last character backwards, alternating the XOR key
        int i = len - 1;
        while (i >= 0) {
        	char  a	  = s.charAt(i);
        	int tmpA  = a;
        	chars [i	] = (char)(tmpA ^ 0x72);
        	if(i - 1 < 0)break;
        	 a	  = s.charAt(i - 1);
         	tmpA  = a;
        	chars [i - 1	] = (char)(tmpA ^ 0x0e);
        	i -= 2;
        }
        
		return new String(chars);
	}

	public abstract int getKeyLength();
	


	public abstract KeyDeriverBase newInstance();

	public abstract String getAlgorithmName();
	
	public abstract void initFromPassword(String password, int iterations)throws UnsupportedEncodingException, GeneralSecurityException;
	
	public abstract void setKeys(SecretKeySpec cipherKey, SecretKeySpec macKey) throws NoSuchAlgorithmException, NoSuchPaddingException;

	
	public abstract void loadKeyBytes(byte[] keyMaterial) throws NoSuchAlgorithmException, InvalidKeySpecException, NoSuchPaddingException ;

	public abstract boolean isAvailable();

	public abstract int getIterations();
}

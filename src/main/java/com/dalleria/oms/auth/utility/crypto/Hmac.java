/*
 * Computes HMAC-SHA1 over data passed to update: the inner hash starts with the key XOR 0x36 at
 * construction, and doFinal hashes the key XOR 0x5C with the inner digest.
 */
package com.dalleria.oms.auth.utility.crypto;

public class Hmac {

	public static final int BLOCK_SIZE = 64;
	
	public byte[] keyBlock;
	public int keyLength;
	Sha1Digest innerHash;
	
	
	public Hmac(byte[] key) {
		keyBlock = new byte[BLOCK_SIZE];
		// Keys longer than 64 bytes contribute only their first 64 bytes, and shorter keys are
		// zero-filled to the block size.
		keyLength = (key.length > BLOCK_SIZE ? 64 : key.length);
		System.arraycopy(key, 0, keyBlock, 0, keyLength);
		
		byte[] paddedKey = new byte[BLOCK_SIZE];
		for (int i = 0; i < BLOCK_SIZE; i++) {
			paddedKey[i] = (byte) (keyBlock[i] ^ 0x36);
		}
		innerHash = new Sha1Digest();
		innerHash.update(paddedKey, 0, BLOCK_SIZE);
	}
	
	public void update(byte[] data) {
		innerHash.update(data, 0, data.length);
	}
	
	public byte[] doFinal() {
		byte[] innerDigest = new byte[20];
		innerHash.digestTo(innerDigest, 0);
		
		byte[] outerKey = new byte[BLOCK_SIZE];
		for (int i = 0; i < BLOCK_SIZE; i++) {
			outerKey[i] = (byte) (keyBlock[i] ^ 0x5C);
		}
		
		Sha1Digest outerHash = new Sha1Digest();
		outerHash.update(outerKey, 0, BLOCK_SIZE);
		outerHash.update(innerDigest, 0, 20);
		
		byte[] finalDigest = new byte[20];
		outerHash.digestTo(finalDigest, 0);
		return finalDigest;
	}
}

/*
 * Carries one key's id, encoded public key, format code and signature algorithm. AuthResp copies
 * the last three onto the assertion this key is mapped to before it checks that assertion's
 * signature.
 */
package com.priretec.fido.uaf.processor;

/**
 * <pre> 
 * Authentication용 공개키.
 * 
 * </pre> 
 * 
 * @see com.priretec.fido.uaf.processor.AuthResp
 */
public class AuthPubKey {
	private String keyId = null;
	private String publicKey = null;
	private short publicKeyFormat = 0;
	private short signAlgorithm = 0;

	/**
	 * Authentication Public Key
	 */
	public AuthPubKey() {}

	public void setKeyId(String id) {
		keyId = id;
	}

	public String getKeyId() {
		return keyId;
	}

	public String getPublicKey() {
		return publicKey;
	}

	public void setPublicKey(String pk) {
		publicKey = pk;
	}

	public short getPublicKeyFormat() {
		return publicKeyFormat;
	}

	/**
	 * The int setters narrow with a cast, so values outside the short range wrap; for example,
	 * 65537 is stored as 1.
	 */
	public void setPublicKeyFormat(int pf) {
		publicKeyFormat = (short)pf;
	}

	public void setSignAlgorithm(int sa) {
		signAlgorithm = (short)sa;
	}

	public short getSignAlgorithm() {
		return signAlgorithm;
	}
}

/*
 * Wraps one authentication assertion and checks it. JSON carries the scheme, the Base64URL
 * assertion and the extensions. Before calling verifySignature, the caller supplies through
 * setters the expected final challenge hash, the cached transaction hashes, the public key with
 * its format, and the signature algorithm. verifySignature decodes the assertion into an
 * AuthAssertion, checks both hashes and then the signature. The other getters that read
 * authAssertion need a prior decode.
 */
package com.priretec.fido.uaf.protocol;

import com.priretec.fido.crypto.CryptoHelper2;
import com.priretec.fido.tlv.ProtocolException;
import com.priretec.fido.uaf.auth.assertion.AuthAssertion;
import com.priretec.fido.uaf.auth.assertion.AuthAssertionDecoder;
import com.priretec.fido.uaf.exception.InvalidException;
import com.priretec.fido.uaf.util.Base64URLHelper;
import com.priretec.fido.uaf.util.ObjectCheck;
import com.priretec.fido.uaf.util.Util;

import java.security.PublicKey;

public class AuthenticatorSignAssertion implements UAFObject {
	private String assertionScheme;
	private String assertion;
	/**
	 * These transient inputs stay out of JSON and default to 0 or null until they are set. A zero
	 * format or algorithm is passed on unchanged.
	 */
	private transient short publicKeyFormat;
	private transient byte[] publicKey;

	private transient byte[][] cachedTRHashList;
	private transient byte[] fchHash;
	private final int assertionMaxSize = 4096;
	private final String assertionSchemeName = "UAFV1TLV";
	private AuthAssertion authAssertion;
	private Extension[] exts;
	private transient short signAlgorithm;

	public AuthenticatorSignAssertion() {
	}

	public void setAssertion(String assertion) {
		this.assertion = assertion;
	}

	public Extension[] getExts() {
		return exts;
	}

	public void setAssertionScheme(String assertionScheme) {
		this.assertionScheme = assertionScheme;
	}

	public String getAssertion() {
		return assertion;
	}

	public String getAssertionText() {
		// Returns the signed data as text in the platform default charset. Throws
		// NullPointerException if no decode has happened yet.
		return new String(authAssertion.getSignedData());
	}

	public String getAssertionScheme() {
		return assertionScheme;
	}

	public String getEncodedKeyId() {
		return Base64URLHelper.encodeUrlToString(authAssertion.getKeyId());
	}

	public void setExts(Extension[] exts) {
		this.exts = exts;
	}

	public void setPublicKeyFormat(short publicKeyFormat) {
		this.publicKeyFormat = publicKeyFormat;
	}

	public void setPublicKey(String encodedPublicKey) {
		// Takes Base64URL text and keeps the decoded bytes. verifySignature returns false while
		// this is unset.
		this.publicKey = Base64URLHelper.decodeUrl(encodedPublicKey);
	}

	@Override
	public String toJson() {
		return Util.gson.toJson(this);
	}

	public String getSignCounterText() {
		return String.valueOf(authAssertion.getSignCounter());
	}

	@Override
	public void fromJson(String json) {
		AuthenticatorSignAssertion authenticatorSignAssertion = Util.gson
				.fromJson(json, this.getClass());
		this.assertionScheme = authenticatorSignAssertion.getAssertionScheme();
		this.assertion = authenticatorSignAssertion.getAssertion();

		// Only the scheme, assertion and extensions are copied, so authAssertion and the
		// verification inputs keep their values.
		this.exts = authenticatorSignAssertion.getExts();
	}

	@Override
	public void validate() throws InvalidException {
		ObjectCheck check = new ObjectCheck(this.getClass().getName());
		check.setObj(assertionScheme);
		check.checkNotNull();
		check.checkNotEmpty();
		check.checkEquals("UAFV1TLV");

		check.setObj(assertion);
		check.checkNotNull();
		check.checkNotEmpty();
		// Requires the exact scheme "UAFV1TLV" and at most 4096 characters of encoded text.
		check.checkMaxLength(assertionMaxSize);
	}

	public void setFchHash(byte[] fchHash) {
		this.fchHash = fchHash;
	}

	public void setCachedTRHashList(byte[][] cachedTRHashList) {
		this.cachedTRHashList = cachedTRHashList;
	}

	public void setSignAlgorithm(short signAlgorithm) {
		this.signAlgorithm = signAlgorithm;
	}

	public byte[] getSignatureBytes() {
		return authAssertion.getSignature();
	}

	public int getSignCounter() {
		return authAssertion.getSignCounter();
	}

	public short getVersionCode() {
		return authAssertion.getAuthenticatorVersion();
	}

	private boolean containsHash(byte[][] list, byte[] hash) {
		// Scans the list in order and returns on the first equal entry. An empty list gives false.
		for (int i = 0; i < list.length; i++) {
			if (equalsBytes(list[i], hash)) {
				return true;
			}
		}
		return false;
	}

	private boolean equalsBytes(byte[] arr1, byte[] arr2) {
		if (arr1.length != arr2.length) {
			return false;
		}
		for (int i = 0; i < arr1.length; i++) {
			if (arr1[i] != arr2[i]) {
				return false;
			}
		}
		return true;
	}

	public boolean decodeAssertion() {
		try {
			byte[] assertionByte = Base64URLHelper.decodeUrl(assertion);
			// Any exception, including one from a null assertion string, yields false.
			// authAssertion is replaced only on success.
			authAssertion = new AuthAssertionDecoder()
					.decode(assertionByte);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/** The AAID of the authenticator that made the assertion (null when the assertion can't be decoded). */
	public String getAaid() {
		if (!decodeAssertion() || authAssertion.getAAID() == null) {
			return null;
		}
		return new String(authAssertion.getAAID());
	}

	/** The assertion's KeyID, Base64URL-encoded (null when the assertion can't be decoded). */
	public String getAssertionId() {
		// Returns the same value as getEncodedKeyId, but decodes first and returns null instead of
		// throwing.
		if (!decodeAssertion() || authAssertion.getKeyId() == null) {
			return null;
		}
		return Base64URLHelper.encodeUrlToString(authAssertion.getKeyId());
	}

	/**
	 * Decodes the assertion and checks it: the final challenge hash (when set), the transaction hash against the
	 * cached list (when the assertion has one), and the signature over the signed data with the public key set
	 * for it.
	 */
	public boolean verifySignature() {
		if (!decodeAssertion()) {
			return false;
		}
		// A null fchHash skips this check. Otherwise the assertion's final challenge must exist
		// and match byte for byte.
		if (fchHash != null && (authAssertion.getFinalChallenge() == null
				|| !equalsBytes(fchHash, authAssertion.getFinalChallenge()))) {
			return false;
		}
		byte[] trHash = authAssertion.getTrContentHash();
		// A missing or empty transaction hash skips this check. A present hash must appear in
		// cachedTRHashList, and a null list fails.
		if (trHash != null && trHash.length > 0
				&& (cachedTRHashList == null || !containsHash(cachedTRHashList, trHash))) {
			return false;
		}
		if (publicKey == null) {
			return false;
		}
		try {
			// The key format and algorithm come from the setters, not from the assertion. A
			// ProtocolException from decoding or verifying turns into false.
			PublicKey key = CryptoHelper2.decodePublicKey(publicKey, publicKeyFormat, signAlgorithm);
			return CryptoHelper2.verifySignature(authAssertion.getSignedData(), authAssertion.getSignature(), key,
					signAlgorithm);
		} catch (ProtocolException e) {
			return false;
		}
	}
}

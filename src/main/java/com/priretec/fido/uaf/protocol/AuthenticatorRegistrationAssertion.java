/*
 * Wraps one registration assertion. The scheme name and the Base64URL assertion text travel as
 * JSON, and decodeAssertion turns the text into a RegAssertion held in a transient field. The
 * getters for AAID text, key ID, public key, counters, certificates and version read that decoded
 * object, so decodeAssertion, getAaid or verifySignature must run first or those getters throw
 * NullPointerException. verifySignature compares against fchHash, which the caller sets
 * beforehand.
 */
package com.priretec.fido.uaf.protocol;

import com.priretec.fido.crypto.CryptoHelper2;
import com.priretec.fido.tlv.ProtocolException;
import java.io.ByteArrayInputStream;
import java.security.PublicKey;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;

import com.priretec.fido.uaf.auth.assertion.RegAssertion;
import com.priretec.fido.uaf.auth.assertion.RegAssertionDecoder;
import com.priretec.fido.uaf.exception.InvalidException;
import com.priretec.fido.uaf.metadata.DisplayPNGCharacteristicsDescriptor;
import com.priretec.fido.uaf.util.Base64URLHelper;
import com.priretec.fido.uaf.util.ObjectCheck;
import com.priretec.fido.uaf.util.Util;

public class AuthenticatorRegistrationAssertion implements UAFObject {
	private String assertionScheme;
	private String assertion;

	/**
	 * transient keeps the hash and the decoded assertion out of Gson's JSON, so both live only in
	 * memory.
	 */
	private transient byte[] fchHash;
	/**
	 * This limit applies to the length of the Base64URL text in validate, not to the decoded
	 * bytes.
	 */
	private final int assertionMaxSize = 4096;
	private transient RegAssertion regAssertion;
	private final int highRegCounter = 1000;
	private Extension[] exts;

	private DisplayPNGCharacteristicsDescriptor[] tcDisplayPNGCharacteristics;

	public AuthenticatorRegistrationAssertion() {
	}

	public String getAssertion() {
		return assertion;
	}

	public boolean decodeAssertion() {
		try {
			// Any failure returns false, from a null or malformed string to a decoder error.
			// regAssertion is assigned only on success, so a failed call leaves the previous
			// result in place.
			byte[] assertionByte = Base64URLHelper.decodeUrl(assertion);
			regAssertion = new RegAssertionDecoder()
					.decode(assertionByte);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	public String getVersionText() {
		return String.valueOf(regAssertion.getAuthenticatorVersion());
	}

	public String getAssertionScheme() {
		return assertionScheme;
	}

	public void setAssertion(String assertion) {
		this.assertion = assertion;
	}

	public String getAaidText() {
		// Uses the platform default charset, and throws NullPointerException if the assertion was
		// never decoded.
		return new String(regAssertion.getAAID());
	}

	public String toTcDisplayJson() {
		if (tcDisplayPNGCharacteristics == null) {
			// Returns null when no PNG characteristics were set. Otherwise the characteristics are
			// wrapped in a descriptors holder and serialized by it.
			return null;
		}

		DisplayPNGCharacteristicsDescriptors descriptors = new DisplayPNGCharacteristicsDescriptors();
		descriptors.setDescriptors(tcDisplayPNGCharacteristics);
		return descriptors.toJson();
	}

	public String getEncodedKeyId() {
		return Base64URLHelper.encodeUrlToString(regAssertion.getKeyId());
	}

	public String getEncodedPublicKey() {
		return Base64URLHelper.encodeUrlToString(regAssertion.getPublicKey());
	}

	public void setAssertionScheme(String assertionScheme) {
		this.assertionScheme = assertionScheme;
	}

	public short getPublicKeyAlgAndEncoding() {
		return regAssertion.getPublicKeyAlgAndEncoding();
	}

	public int getSignCounter() {
		return regAssertion.getSignCounter();
	}

	public String getAttestationChainJson() {
		byte[][] certs = regAssertion.getCertificates();

		return new AttestationCertificateChain(certs).toJson();
	}

	private boolean equalsBytes(byte[] arr1, byte[] arr2) {
		// Different lengths fail at once. Otherwise bytes are compared in order, and the first
		// mismatch returns false.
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

	public short getVersionCode() {
		return regAssertion.getAuthenticatorVersion();
	}

	@Override
	public void validate() throws InvalidException {
		ObjectCheck check = new ObjectCheck(this.getClass().getName());
		check.setObj(assertionScheme);
		check.checkNotNull();
		check.checkNotEmpty();
		// Only the exact scheme "UAFV1TLV" passes, and the assertion content is not decoded here.
		check.checkEquals("UAFV1TLV");

		check.setObj(assertion);
		check.checkNotNull();
		check.checkNotEmpty();
		// The limit counts characters. For example, a 3,100-byte assertion encodes to about 4,134
		// characters and fails.
		check.checkMaxLength(assertionMaxSize);
	}

	public DisplayPNGCharacteristicsDescriptor[] getTcDisplayPNGCharacteristics() {
		return tcDisplayPNGCharacteristics;
	}

	public void setTcDisplayPNGCharacteristics(
			DisplayPNGCharacteristicsDescriptor[] tcDisplayPNGCharacteristics) {
		this.tcDisplayPNGCharacteristics = tcDisplayPNGCharacteristics;
	}

	public byte[] getBioId() {
		return regAssertion.getBioId();
	}

	public short getAssertionTag() {
		return regAssertion.getAssertionTag();
	}

	public int getRegCounter() {
		return regAssertion.getRegCounter();
	}

	public byte[][] getAttestationCertificates() {
		return regAssertion.getCertificates();
	}

	public Extension[] getExts() {
		return exts;
	}

	public void setExts(Extension[] exts) {
		this.exts = exts;
	}

	public void setFchHash(byte[] fchHash) {
		this.fchHash = fchHash;
	}

	@Override
	public String toJson() {
		return Util.gson.toJson(this);
	}

	@Override
	public void fromJson(String json) {
		AuthenticatorRegistrationAssertion authenticatorRegistrationAssertion = Util.gson
				.fromJson(json, this.getClass());
		// Only the four serialized fields are copied, so fchHash and the decoded assertion keep
		// their values.
		this.assertionScheme = authenticatorRegistrationAssertion
				.getAssertionScheme();

		this.assertion = authenticatorRegistrationAssertion.getAssertion();

		this.tcDisplayPNGCharacteristics = authenticatorRegistrationAssertion
				.getTcDisplayPNGCharacteristics();
		this.exts = authenticatorRegistrationAssertion.getExts();

	}


	/** The AAID of the authenticator that made the assertion (null when the assertion can't be decoded). */
	public String getAaid() {
		// Decodes afresh on every call, which replaces regAssertion.
		if (!decodeAssertion() || regAssertion.getAAID() == null) {
			return null;
		}
		return new String(regAssertion.getAAID());
	}

	/**
	 * Decodes the assertion and checks it: the final challenge hash (when set) and the signature over the key
	 * registration data, with the attestation certificate's key (basic full) or else the new key itself (surrogate).
	 */
	public boolean verifySignature() {
		if (!decodeAssertion()) {
			return false;
		}
		// A null fchHash skips this check. Otherwise the assertion must carry a final challenge
		// that matches byte for byte.
		if (fchHash != null && (regAssertion.getFinalChallenge() == null
				|| !equalsBytes(fchHash, regAssertion.getFinalChallenge()))) {
			return false;
		}
		short alg = regAssertion.getSignatureAlgAndEncoding();
		try {
			PublicKey key;
			byte[][] certs = regAssertion.getCertificates();
			// Only certs[0] supplies the key. An empty or null chain falls back to the public key
			// inside the assertion.
			if (certs != null && certs.length > 0 && certs[0] != null) {
				key = CertificateFactory.getInstance("X.509")
						.generateCertificate(new ByteArrayInputStream(certs[0])).getPublicKey();
			} else {
				key = CryptoHelper2.decodePublicKey(regAssertion.getPublicKey(),
						regAssertion.getPublicKeyAlgAndEncoding(), alg);
			}
			// The signature covers the KRD bytes. ProtocolException and CertificateException
			// become false, while other runtime exceptions propagate.
			return CryptoHelper2.verifySignature(regAssertion.getKRD(), regAssertion.getSignature(), key, alg);
		} catch (ProtocolException | CertificateException e) {
			return false;
		}
	}
}

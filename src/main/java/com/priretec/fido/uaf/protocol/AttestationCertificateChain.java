/*
 * Holds an attestation certificate chain as Base64URL strings, so Gson writes it as a JSON array
 * of text. toByteArrays decodes the strings back to bytes in the same index order.
 */
package com.priretec.fido.uaf.protocol;

import com.priretec.fido.uaf.util.Base64URLHelper;
import com.priretec.fido.uaf.util.Util;

public class AttestationCertificateChain {
	private String[] attCerts;

	public AttestationCertificateChain(byte[][] certs) {
		attCerts = new String[certs.length];
		for (int i = 0; i < certs.length; i++) {
			attCerts[i] = Base64URLHelper.encodeUrlToString(certs[i]);
		}
	}

	/**
	 * Returns a new parsed instance and leaves the object it is called on unchanged.
	 */
	public AttestationCertificateChain fromJson(String json) {
		return Util.gson.fromJson(json, AttestationCertificateChain.class);
	}

	public String[] getAttCerts() {
		return attCerts;
	}

	public byte[][] toByteArrays() {
		byte[][] byteAttestaionCerts = new byte[this.attCerts.length][];

		for (int i = 0; i < this.attCerts.length; i++) {
			byteAttestaionCerts[i] = Base64URLHelper.decodeUrl(attCerts[i]);
		}
		return byteAttestaionCerts;
	}

	public String toJson() {
		return Util.gson.toJson(this);
	}
}

package com.dalleria.touchen.onepass.sdk.context;

/**
 * Bio certificate part of a UAF response sent to the server: hash of the new public key and the certificate.
 */
public class AdditionalBioCertResponseContext {
	private String pukHash;
	private String certificate;

	public void setPukHash(String pukHash) {
		this.pukHash = pukHash;
	}

	public String getCertificate() {
		return certificate;
	}

	public void setCertificate(String certificate) {
		this.certificate = certificate;
	}
}

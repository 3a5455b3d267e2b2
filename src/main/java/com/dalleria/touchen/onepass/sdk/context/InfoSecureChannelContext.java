package com.dalleria.touchen.onepass.sdk.context;

import com.priretec.fido.uaf.util.Base64URLHelper;

/**
 * Secure channel information of a token append job: the server's public key and a nonce.
 */
public class InfoSecureChannelContext {
	private String serverPuk;
	private String nonce;

	public String getNonce() {
		return nonce;
	}

	public byte[] getServerPukToByte() {
		return serverPuk == null ? null : Base64URLHelper.decodeUrl(serverPuk);
	}
}

/*
 * Holds the fields of one tokenSelect command and turns the whole object into a Gson JSON tree
 * through getObject. Subclasses reuse the fields and pass their own command name through the
 * protected constructor.
 */
package com.dalleria.touchen.onepass.sdk.context;

import com.dalleria.common.json.GsonHolder;

/**
 * tokenSelect append-job command.
 */
public class TokenSelectContext implements JsonSerializable {
	private String command;
	private String secureChannelVersion;
	private String tokenSN;
	private String packageNm;
	private String nonce;

	/**
	 * Delegates to the protected constructor so the serialized command is always tokenSelect for
	 * this class.
	 */
	public TokenSelectContext() {
		this("tokenSelect");
	}

	protected TokenSelectContext(String command) {
		this.command = command;
	}

	public void setSecureChannelVersion(String secureChannelVersion) {
		this.secureChannelVersion = secureChannelVersion;
	}

	public String getTokenSN() {
		return tokenSN;
	}

	public void setTokenSN(String tokenSN) {
		this.tokenSN = tokenSN;
	}

	public String getPackageNm() {
		return packageNm;
	}

	public void setPackageNm(String packageNm) {
		this.packageNm = packageNm;
	}

	public String getNonce() {
		return nonce;
	}

	public void setNonce(String nonce) {
		this.nonce = nonce;
	}

	public Object getObject() {
		// Serializes every field, command included, with the shared Gson instance.
		return GsonHolder.gson.toJsonTree(this);
	}

}

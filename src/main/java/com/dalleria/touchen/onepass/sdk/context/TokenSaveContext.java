/*
 * Holds the fields of a tokenSave append job: the secure channel version, token serial number,
 * device public key, secure token and package. getObject gives them, with the command, as a Gson
 * JSON tree for the append-job list.
 */
package com.dalleria.touchen.onepass.sdk.context;

import com.dalleria.common.json.GsonHolder;

/**
 * tokenSave append-job command.
 */
public class TokenSaveContext implements JsonSerializable {
	private String command;
	private String secureChannelVersion;
	private String tokenSN;
	private String devicePuk;
	private String secureToken;
	private String packageNm;

	public TokenSaveContext() {
		this("tokenSave");
	}

	/**
	 * Lets a subclass send the same fields under another command, as BioTokenSaveContext does with
	 * bioTokenSave.
	 */
	protected TokenSaveContext(String command) {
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

	public void setDevicePuk(String devicePuk) {
		this.devicePuk = devicePuk;
	}

	public void setSecureToken(String secureToken) {
		this.secureToken = secureToken;
	}

	public String getPackageNm() {
		return packageNm;
	}

	public void setPackageNm(String packageNm) {
		this.packageNm = packageNm;
	}

	public Object getObject() {
		return GsonHolder.gson.toJsonTree(this);
	}

}

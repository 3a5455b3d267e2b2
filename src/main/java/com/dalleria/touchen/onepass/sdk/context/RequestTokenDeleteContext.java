/*
 * Holds the fields of a deleteTokens request, set one by one by the caller, and turns them with
 * Gson into the JSON body; the command is fixed where the field is declared, so every instance
 * names the same operation. Only deviceMac, tokenSN and packageNm can be read back, while the
 * other fields are write-only and reach the server only through toJSON.
 */
package com.dalleria.touchen.onepass.sdk.context;

import com.dalleria.common.json.GsonHolder;

/**
 * Builds the deleteTokens request body.
 */
public class RequestTokenDeleteContext implements JsonSerializable {
	private String command = "deleteTokens";
	private String siteId;
	private String svcId;
	private String loginId;
	private String verifyType;
	private String deviceMac;
	private String tokenSN;
	private String packageNm;
	private String sdkVersion;
	private String osKind;

	public void setSiteId(String siteId) {
		this.siteId = siteId;
	}

	public void setSvcId(String svcId) {
		this.svcId = svcId;
	}

	public void setLoginId(String loginId) {
		this.loginId = loginId;
	}

	public void setVerifyType(String verifyType) {
		this.verifyType = verifyType;
	}

	public String getDeviceMac() {
		return deviceMac;
	}

	public void setDeviceMac(String deviceMac) {
		this.deviceMac = deviceMac;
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

	public void setSdkVersion(String sdkVersion) {
		this.sdkVersion = sdkVersion;
	}

	public void setOsKind(String osKind) {
		this.osKind = osKind;
	}

	public String toJSON() {
		return GsonHolder.gson.toJson(this);
	}
}

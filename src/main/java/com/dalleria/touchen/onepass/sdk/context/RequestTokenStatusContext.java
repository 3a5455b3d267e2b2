/*
 * Holds the fields of a checkTokenStatus request and turns them with Gson into the JSON body, the
 * command being fixed for every instance. It carries the device as deviceId, where the other token
 * requests use a deviceMac member.
 */
package com.dalleria.touchen.onepass.sdk.context;

import com.dalleria.common.json.GsonHolder;

/**
 * Builds the checkTokenStatus request body.
 */
public class RequestTokenStatusContext implements JsonSerializable {
	private String command = "checkTokenStatus";
	private String siteId;
	private String svcId;
	private String loginId;
	private String deviceId;
	/**
	 * Readable through getTokenSN, like deviceId; the site, service and login fields have setters
	 * only.
	 */
	private String tokenSN;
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

	public String getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public String getTokenSN() {
		return tokenSN;
	}

	public void setTokenSN(String tokenSN) {
		this.tokenSN = tokenSN;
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

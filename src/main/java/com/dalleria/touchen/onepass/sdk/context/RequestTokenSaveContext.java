/*
 * Holds the fields of a token request plus a nested OwnerInfoContext, and turns them with Gson
 * into the JSON body. The command is chosen at construction: requestTokenUpdate by default, or a
 * name a subclass passes to the protected constructor, as RequestTokenSelectContext does with
 * requestTokenSelect. Only deviceMac can be read back; the other fields are set and then reach the
 * server only through toJSON.
 */
package com.dalleria.touchen.onepass.sdk.context;

import com.dalleria.common.json.GsonHolder;

/**
 * Builds the requestTokenUpdate request body.
 */
public class RequestTokenSaveContext implements JsonSerializable {
	private String command;
	private String svcTrId;
	private String siteId;
	private String svcId;
	private String loginId;
	private String verifyType;
	private String deviceMac;
	private String packageNms;
	private String sdkVersion;
	private String osKind;
	/**
	 * Serialized as a nested object; it stays null when setOwnerInfo is never called.
	 */
	private OwnerInfoContext ownerInfo;

	public RequestTokenSaveContext() {
		this("requestTokenUpdate");
	}

	protected RequestTokenSaveContext(String command) {
		this.command = command;
	}

	public void setSvcTrId(String svcTrId) {
		this.svcTrId = svcTrId;
	}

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

	public void setPackageNms(String packageNms) {
		this.packageNms = packageNms;
	}

	public void setSdkVersion(String sdkVersion) {
		this.sdkVersion = sdkVersion;
	}

	public void setOsKind(String osKind) {
		this.osKind = osKind;
	}

	public void setOwnerInfo(OwnerInfoContext ownerInfo) {
		this.ownerInfo = ownerInfo;
	}

	public String toJSON() {
		return GsonHolder.gson.toJson(this);
	}
}

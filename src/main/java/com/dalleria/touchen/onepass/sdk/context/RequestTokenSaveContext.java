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
	private OwnerInfoContext ownerInfo;

	public RequestTokenSaveContext() {
		this("requestTokenUpdate");
	}

	protected RequestTokenSaveContext(String command) {
		this.command = command;
	}

	public String getSvcTrId() {
		return svcTrId;
	}

	public void setSvcTrId(String svcTrId) {
		this.svcTrId = svcTrId;
	}

	public String getSiteId() {
		return siteId;
	}

	public void setSiteId(String siteId) {
		this.siteId = siteId;
	}

	public String getSvcId() {
		return svcId;
	}

	public void setSvcId(String svcId) {
		this.svcId = svcId;
	}

	public String getLoginId() {
		return loginId;
	}

	public void setLoginId(String loginId) {
		this.loginId = loginId;
	}

	public String getVerifyType() {
		return verifyType;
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

	public String getPackageNms() {
		return packageNms;
	}

	public void setPackageNms(String packageNms) {
		this.packageNms = packageNms;
	}

	public String getSdkVersion() {
		return sdkVersion;
	}

	public void setSdkVersion(String sdkVersion) {
		this.sdkVersion = sdkVersion;
	}

	public String getOsKind() {
		return osKind;
	}

	public void setOsKind(String osKind) {
		this.osKind = osKind;
	}

	public OwnerInfoContext getOwnerInfo() {
		return ownerInfo;
	}

	public void setOwnerInfo(OwnerInfoContext ownerInfo) {
		this.ownerInfo = ownerInfo;
	}

	public String toJSON() {
		return GsonHolder.gson.toJson(this);
	}
}

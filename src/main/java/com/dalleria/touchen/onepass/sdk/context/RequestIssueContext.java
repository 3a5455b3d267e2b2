/*
 * Holds the fields of a requestIssueCert request and serializes them with the shared Gson
 * instance. Unlike the auth and registration contexts, bizReqType has a setter here, so it starts
 * as app but callers may replace it, while command stays fixed.
 */
package com.dalleria.touchen.onepass.sdk.context;

import com.dalleria.common.json.GsonHolder;

public class RequestIssueContext implements JsonSerializable {
	
	public static final String COMMAND_ISSUE = "requestIssueCert";
	/**
	 * These are two-digit issueType codes, 01 to 03, offered for setIssueType. The setter accepts
	 * any string, and nothing here checks the value against them.
	 */
	public static final String ISSUETYPE_SPASS = "01";
	public static final String ISSUETYPE_INITECH = "02";
	public static final String ISSUETYPE_RAON = "03";
	
	/**
	 * Among the contexts here, only this request carries refNumber and authCode. issueType is also
	 * found in RequestRevokeContext and RequestSignContext.
	 */
	private String command = COMMAND_ISSUE, bizReqType = "app", loginId, 
					svcTrId, siteId, svcId, issueType, refNumber, authCode, appId, deviceId, verifyType;
	
	private OwnerInfoContext ownerInfo;

	public String getAppId() {
		return appId;
	}

	public String getAuthCode() {
		return authCode;
	}

	public String getBizReqType() {
		return bizReqType;
	}

	public String getCommand() {
		return command;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public String getIssueType() {
		return issueType;
	}

	public String getLoginId() {
		return loginId;
	}

	public OwnerInfoContext getOwnerInfo() {
		return ownerInfo;
	}

	public String getRefNumber() {
		return refNumber;
	}

	public String getSiteId() {
		return siteId;
	}

	public String getSvcId() {
		return svcId;
	}

	public String getSvcTrId() {
		return svcTrId;
	}

	public String getVerifyType() {
		return verifyType;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public void setAuthCode(String authCode) {
		this.authCode = authCode;
	}

	/**
	 * Overwrites the preset app value for this instance only.
	 */
	public void setBizReqType(String bizReqType) {
		this.bizReqType = bizReqType;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public void setIssueType(String issueType) {
		this.issueType = issueType;
	}

	public void setLoginId(String loginId) {
		this.loginId = loginId;
	}

	public void setOwnerInfo(OwnerInfoContext ownerInfo) {
		this.ownerInfo = ownerInfo;
	}

	public void setRefNumber(String refNumber) {
		this.refNumber = refNumber;
	}

	public void setSiteId(String siteId) {
		this.siteId = siteId;
	}

	public void setSvcId(String svcId) {
		this.svcId = svcId;
	}

	public void setSvcTrId(String svcTrId) {
		this.svcTrId = svcTrId;
	}

	public void setVerifyType(String verifyType) {
		this.verifyType = verifyType;
	}

	public String toJSON() {
		return GsonHolder.gson.toJson(this);
	}

}

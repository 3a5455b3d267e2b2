/*
 * Holds the fields of a signing request and serializes them with the shared Gson instance. Data to
 * sign can be set in three shapes: a single tranData, a tranDataList of strings, or a
 * multiSignData array of MultiSignDataContext items. The class does not check which of them are
 * filled. command has no setter, while bizReqType starts as app and can be replaced.
 */
package com.dalleria.touchen.onepass.sdk.context;

import com.dalleria.common.json.GsonHolder;

public class RequestSignContext implements JsonSerializable {
	/**
	 * command is initialised from this constant and has no setter, so every instance serializes it
	 * unchanged.
	 */
	public static final String COMMAND_SIGN = "";
	private String command = COMMAND_SIGN, bizReqType = "app", loginId, svcTrId 
					, siteId, svcId, appId, deviceId, issueType, tranData, tranHash, transType, signReqDt, verifyType;
	private OwnerInfoContext ownerInfo;
	/**
	 * Arrays are kept by reference, so changes the caller makes after setting them appear in
	 * toJSON.
	 */
	private String[] tranDataList;
	/**
	 * Gson serializes each element from the instance fields of MultiSignDataContext, giving a JSON
	 * array of objects.
	 */
	private MultiSignDataContext[] multiSignData;
	
	public String getAppId() {
		return appId;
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
	public MultiSignDataContext[] getMultiSignData() {
		return multiSignData;
	}
	public OwnerInfoContext getOwnerInfo() {
		return ownerInfo;
	}
	public String getSignReqDt() {
		return signReqDt;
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
	public String getTranData() {
		return tranData;
	}
	public String[] getTranDataList() {
		return tranDataList;
	}
	public String getTranHash() {
		return tranHash;
	}
	public String getTransType() {
		return transType;
	}
	public String getVerifyType() {
		return verifyType;
	}
	public void setAppId(String appId) {
		this.appId = appId;
	}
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
	public void setMultiSignData(MultiSignDataContext[] multiSignData) {
		this.multiSignData = multiSignData;
	}
	public void setOwnerInfo(OwnerInfoContext ownerInfo) {
		this.ownerInfo = ownerInfo;
	}
	/**
	 * Each MultiSignDataContext has its own signReqDt as well; this setter changes only the
	 * request-level value.
	 */
	public void setSignReqDt(String signReqDt) {
		this.signReqDt = signReqDt;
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
	public void setTranData(String tranData) {
		this.tranData = tranData;
	}
	public void setTranDataList(String[] tranDataList) {
		this.tranDataList = tranDataList;
	}
	public void setTranHash(String tranHash) {
		this.tranHash = tranHash;
	}
	public void setTransType(String transType) {
		this.transType = transType;
	}
	public void setVerifyType(String verifyType) {
		this.verifyType = verifyType;
	}
	public String toJSON() {
		return GsonHolder.gson.toJson(this);
	}

}

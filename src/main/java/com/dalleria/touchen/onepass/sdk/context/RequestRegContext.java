/*
 * Holds the fields of a requestServiceRegist request and serializes them with the shared Gson
 * instance. command and bizReqType are preset with no setters, so only the other fields and
 * ownerInfo vary between instances.
 */
package com.dalleria.touchen.onepass.sdk.context;

import com.dalleria.common.json.GsonHolder;

public class RequestRegContext implements JsonSerializable {
	
	public static final String COMMAND_REG = "requestServiceRegist";
	
	/**
	 * tranData is passed through as given; this class does not encode or check it.
	 */
	private String command = COMMAND_REG, bizReqType = "app", loginId, 
						svcTrId, siteId, svcId, tranData, appId, deviceId, verifyType;
	
	/**
	 * Nested owner details, serialized as an embedded object inside this request's JSON.
	 */
	private OwnerInfoContext ownerInfo;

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

	public String getLoginId() {
		return loginId;
	}

	public OwnerInfoContext getOwnerInfo() {
		return ownerInfo;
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

	public String getVerifyType() {
		return verifyType;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public void setLoginId(String loginId) {
		this.loginId = loginId;
	}

	public void setOwnerInfo(OwnerInfoContext ownerInfo) {
		this.ownerInfo = ownerInfo;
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

	public void setVerifyType(String verifyType) {
		this.verifyType = verifyType;
	}

	/**
	 * Builds the JSON from the current field values on every call, so setters called afterwards
	 * are reflected in the next result.
	 */
	public String toJSON() {
		return GsonHolder.gson.toJson(this);
	}

}

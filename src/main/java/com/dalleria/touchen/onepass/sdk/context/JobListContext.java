/*
 * Builds the bizReqCheck body that asks the server for a transaction's jobs: the caller sets the
 * transaction id and device fields, and toJSON renders every field, the fixed command included,
 * through Gson. Every value is a string, so flags such as isSpass travel as text and not as
 * booleans.
 */
package com.dalleria.touchen.onepass.sdk.context;

import com.dalleria.common.json.GsonHolder;

/**
 * Asks the server for the job list of a transaction (bizReqCheck).
 */
public class JobListContext implements JsonSerializable {
	private String command = "bizReqCheck";
	private String trId;
	private String deviceMac;
	private String isSpass;
	private String osKind;
	private String sdkVersion;
	private String packageNm;

	public String getTrId() {
		return trId;
	}

	public void setTrId(String trId) {
		this.trId = trId;
	}

	public String getDeviceMac() {
		return deviceMac;
	}

	public void setDeviceMac(String deviceMac) {
		this.deviceMac = deviceMac;
	}

	public void setIsSpass(String isSpass) {
		this.isSpass = isSpass;
	}

	public void setOsKind(String osKind) {
		this.osKind = osKind;
	}

	public void setSdkVersion(String sdkVersion) {
		this.sdkVersion = sdkVersion;
	}

	public String getPackageNm() {
		return packageNm;
	}

	public void setPackageNm(String packageNm) {
		this.packageNm = packageNm;
	}

	public String toJSON() {
		return GsonHolder.gson.toJson(this);
	}
}

/*
 * Builds the simpleCert command with Gson, as a JSON tree to embed (getObject) or as text
 * (toJSON).
 */
package com.dalleria.touchen.onepass.sdk.context;

import com.dalleria.common.json.GsonHolder;
import android.content.Context;
import com.dalleria.touchen.onepass.sdk.common.DeviceInfo;

/**
 * Simple-certificate request (simpleAuth) and its append-job command.
 */
public class SimpleAuthContext implements JsonSerializable {
	private String command = "simpleCert";
	private String trId;
	private String deviceMac;
	private String packageNm;

	/**
	 * The device id and the package name are read once here, while trId stays null until setTrId,
	 * so set it before serializing. The device id is the value DeviceInfo.getDeviceMac returns,
	 * stored or generated on the first call.
	 */
	public SimpleAuthContext(Context context) {
		this.deviceMac = DeviceInfo.getDeviceMac(context);
		this.packageNm = context.getPackageName();
	}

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

	public String getPackageNm() {
		return packageNm;
	}

	public void setPackageNm(String packageNm) {
		this.packageNm = packageNm;
	}

	public Object getObject() {
		return GsonHolder.gson.toJsonTree(this);
	}

	public String toJSON() {
		return GsonHolder.gson.toJson(this);
	}
}

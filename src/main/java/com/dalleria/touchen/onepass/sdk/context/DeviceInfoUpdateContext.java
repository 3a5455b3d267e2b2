/*
 * Holds the device description that Gson turns into a deviceInfoReg command, either as a JSON tree
 * to embed in a larger body (getObject) or as text (toJSON). init fills every field except pushId
 * from the context and Build, so the push id is set separately, before or after init, and init
 * leaves it alone.
 */
package com.dalleria.touchen.onepass.sdk.context;

import com.dalleria.common.json.GsonHolder;
import android.content.Context;
import android.os.Build;
import com.dalleria.touchen.onepass.sdk.common.DeviceInfo;

/**
 * Device information sent with bizRegPush and the deviceInfoReg append job.
 */
public class DeviceInfoUpdateContext implements JsonSerializable {
	private String command = "deviceInfoReg";
	private String pushId;
	private String deviceMac;
	private String packageNm;
	private String osKind;
	private String osVersion;
	private String model;
	private String sdkVersion;

	public void setPushId(String pushId) {
		this.pushId = pushId;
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

	public void setOsKind(String osKind) {
		this.osKind = osKind;
	}

	public void setSdkVersion(String sdkVersion) {
		this.sdkVersion = sdkVersion;
	}

	public void init(Context context) {
		// Gets the same value as DeviceInfo.getDeviceId: the stored or generated device id.
		this.deviceMac = DeviceInfo.getDeviceMac(context);
		this.packageNm = context.getPackageName();
		this.osKind = "1";
		this.osVersion = Build.VERSION.RELEASE;
		this.model = Build.MODEL;
		this.sdkVersion = "1.0.32.1";
	}

	/**
	 * The tree keeps the command member, so the embedded object still names its job.
	 */
	public Object getObject() {
		return GsonHolder.gson.toJsonTree(this);
	}

	public String toJSON() {
		return GsonHolder.gson.toJson(this);
	}
}

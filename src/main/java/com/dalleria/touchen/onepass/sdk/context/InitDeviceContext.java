/*
 * Holds the fields of a device init request, filled one by one through setters, and turns them
 * with Gson into a JSON body that also carries the command name.
 */
package com.dalleria.touchen.onepass.sdk.context;

import com.dalleria.common.json.GsonHolder;

/**
 * Builds the requestServiceInitDevice request body.
 */
public class InitDeviceContext implements JsonSerializable {
	private String command;
	private String svcTrId;
	private String siteId;
	private String svcId;
	private String appId;
	private String deviceId;

	public InitDeviceContext() {
		this("requestServiceInitDevice");
	}

	/**
	 * Lets a subclass reuse all these fields under another command, as InitAuthNrContext does with
	 * requestServiceInitAuthnr.
	 */
	protected InitDeviceContext(String command) {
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

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public String toJSON() {
		return GsonHolder.gson.toJson(this);
	}
}

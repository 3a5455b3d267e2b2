/*
 * Carries a lock-status query for a device and key, scoped by site and service IDs, with no bio
 * data or transaction ID. BaseRequestContext.toJSON encrypts the fields and sends them under
 * COMMAND_LOCKSTATUS.
 */
package com.dalleria.oms.bioserver.context;

import com.priretec.fido.model.SensorReading;
import com.dalleria.oms.auth.utility.crypto.HexCodec;

public class RequestServiceLockStatusContext extends BaseRequestContext {

	public final static String COMMAND_LOCKSTATUS = "";
	
	private String deviceId;														// 단말 인스턴스 ID
	private String keyId;
	/**
	 * This class has neither a getter nor a setter for os. It is read here only by toString and by
	 * Gson inside toJSON.
	 */
	private String os = "";
	private String siteId;
	private String svcId;
	
	public String getDeviceId() {
		return deviceId;
	}
	
	public String getKeyId() {
		return keyId;
	}

	public String getSiteId() {
		return siteId;
	}
	
	public String getSvcId() {
		return svcId;
	}
	
	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}
	
	public void setKeyId(String keyId) {
		this.keyId = keyId;
	}
	
	public void setSiteId(String siteId) {
		this.siteId = siteId;
	}
	
	public void setSvcId(String svcId) {
		this.svcId = svcId;
	}
	
	@Override
	public String toJSON() {
		return super.toJSON();
	}

	@Override
	public String toString() {
		final StringBuilder sb;
		sb = new StringBuilder();
		sb.append(HexCodec.xorDecode(""));
		sb.append(deviceId).append('\'');
		sb.append(SensorReading.decode("")).append(keyId).append('\'');
		sb.append(HexCodec.xorDecode("")).append(os).append('\'');
		sb.append(SensorReading.decode("")).append(siteId).append('\'');
		sb.append(HexCodec.xorDecode("")).append(svcId).append('\'');
		sb.append('}');
		return sb.toString();
	}

	@Override
	public String getCommand() {
		return COMMAND_LOCKSTATUS;
	}
}

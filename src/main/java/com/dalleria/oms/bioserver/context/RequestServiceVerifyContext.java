/*
 * Carries a verification request with the same fields as the authentication request (device, key,
 * bio data, transaction, aaid) plus site and service IDs. Setters fill the fields, then
 * BaseRequestContext.toJSON serializes them with Gson, encrypts them under a fresh AES key and
 * tags the envelope with COMMAND_SERVICE_VERIFY.
 */
package com.dalleria.oms.bioserver.context;

import com.priretec.fido.model.SensorReading;
import com.dalleria.oms.asm.utility.Base64URLHelper;

public class RequestServiceVerifyContext extends BaseRequestContext {

	public final static String COMMAND_SERVICE_VERIFY = "";
	
	private String deviceId;														// 단말 인스턴스 ID
	private String keyId;
	private String bioData;															// 바이오정보
	private String trId;
	/**
	 * Has a getter only. No setter in this class changes it, so this initial value is what gets
	 * serialized unless changed elsewhere.
	 */
	private String os = "";
	private String siteId;
	private String svcId;
	private String aaid; 
	
	public String getAaid() {
		return aaid;
	}
	
	public String getBioData() {
		return bioData;
	}
			
	public String getDeviceId() {
		return deviceId;
	}

	public String getKeyId() {
		return keyId;
	}
	
	public String getOs() {
		return os;
	}
	
	public String getSiteId() {
		return siteId;
	}
	
	public String getSvcId() {
		return svcId;
	}
	
	public String getTrId() {
		return trId;
	}

	
	public void setAaid(String aaid) {
		this.aaid = aaid;
	}
	
	public void setBioData(String bioData) {
		this.bioData = bioData;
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
	
	public void setTrId(String trId) {
		this.trId = trId;
	}
	
	@Override
	public String toString() {
		final StringBuilder sb;
		sb = new StringBuilder();
		sb.append(Base64URLHelper.unscramble(""));
		sb.append(deviceId).append('\'');
		sb.append(SensorReading.decode("")).append(keyId).append('\'');
		sb.append(Base64URLHelper.unscramble("")).append(bioData).append('\'');
		sb.append(SensorReading.decode("")).append(trId).append('\'');
		sb.append(Base64URLHelper.unscramble("")).append(os).append('\'');
		sb.append(SensorReading.decode("")).append(aaid).append('\'');
		sb.append('}');
		return sb.toString();
	}

	@Override
	public String getCommand() {
		return COMMAND_SERVICE_VERIFY;
	}
}

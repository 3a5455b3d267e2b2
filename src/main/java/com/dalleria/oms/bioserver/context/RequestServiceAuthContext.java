/*
 * Carries a biometric authentication request: device ID, key ID, bio data, transaction ID and
 * aaid. Callers fill the fields through the setters, then BaseRequestContext.toJSON serializes
 * them with Gson, encrypts them and tags the envelope with COMMAND_AUTH.
 */
package com.dalleria.oms.bioserver.context;

import com.dalleria.oms.asm.model.AuthenticatorInfoTable;

public class RequestServiceAuthContext extends BaseRequestContext {

	public final static String COMMAND_AUTH = "";
	
	private String deviceId;														// 단말 인스턴스 ID
	private String keyId;
	private String bioData;															// 바이오정보
	private String trId;
	/**
	 * Has a getter but no setter in this class, so it is serialized with this initial value unless
	 * changed elsewhere.
	 */
	private String os = "";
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
	
	public void setTrId(String trId) {
		this.trId = trId;
	}

	@Override
	public String toString() {
		final StringBuilder sb;
		sb = new StringBuilder();
		sb.append(AuthenticatorInfoTable.decodeString(""));
		sb.append(deviceId).append('\'');
		sb.append(AuthenticatorInfoTable.decodeString("")).append(keyId).append('\'');
		sb.append(AuthenticatorInfoTable.decodeString("")).append(bioData).append('\'');
		sb.append(AuthenticatorInfoTable.decodeString("")).append(trId).append('\'');
		sb.append(AuthenticatorInfoTable.decodeString("")).append(os).append('\'');
		sb.append(AuthenticatorInfoTable.decodeString("")).append(aaid).append('\'');
		sb.append('}');
		return sb.toString();
	}

	@Override
	public String getCommand() {
		return COMMAND_AUTH;
	}
}

/*
 * Carries a registration request: device and key IDs, bio data and a transaction ID. Callers set
 * the fields, then BaseRequestContext.toJSON serializes them with Gson, encrypts the result and
 * tags it with COMMAND_REG.
 */
package com.dalleria.oms.bioserver.context;

import com.priretec.fido.model.ShortPair;
import com.dalleria.oms.asm.TextUtil;

public class RequestServiceRegistContext extends BaseRequestContext {

	public final static String COMMAND_REG = "";
	
	private String deviceId;														// 단말 인스턴스 ID
	private String keyId;
	private String bioData;															// 바이오정보
	private String trId;
	/**
	 * Has a getter but no setter here, so it stays at this initial value unless changed elsewhere.
	 */
	private String os = "";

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
		final StringBuilder builder;
		builder = new StringBuilder();
		builder.append(ShortPair.xorDecode(""));
		builder.append(deviceId).append('\'');
		builder.append(TextUtil.xorTransform("")).append(keyId).append('\'');
		builder.append(ShortPair.xorDecode("")).append(bioData).append('\'');
		builder.append(TextUtil.xorTransform("")).append(trId).append('\'');
		builder.append(ShortPair.xorDecode("")).append(os);
		builder.append('\'');
		builder.append('}');
		return builder.toString();
	}

	@Override
	public String getCommand() {
		return COMMAND_REG;
	}
}

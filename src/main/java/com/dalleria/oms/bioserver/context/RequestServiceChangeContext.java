/*
 * Carries a change request holding both the new and the old key ID and bio data, plus device,
 * transaction, site and service IDs. Setters fill the fields, then BaseRequestContext.toJSON
 * serializes every field with Gson, encrypts the result and tags it with COMMAND_CHANGE.
 */
package com.dalleria.oms.bioserver.context;

import com.priretec.fido.crypto.SignatureChecker;
import com.dalleria.oms.asm.utility.Base64URLHelper;

public class RequestServiceChangeContext extends BaseRequestContext {

	public final static String COMMAND_CHANGE = "";
	
	private String deviceId;													// 단말 인스턴스 ID
	private String keyId;
	private String oldKeyId;
	private String bioData;															// 바이오정보
	private String oldBioData;															// 바이오정보
	private String trId;
	private String siteId;
	private String svcId;
	/**
	 * Has a getter but no setter here, so it keeps this initial value unless changed elsewhere.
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
	
	public String getOldBioData() {
		return oldBioData;
	}
	
	public String getOldKeyId() {
		return oldKeyId;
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
	
	public void setBioData(String bioData) {
		this.bioData = bioData;
	}
	
	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}
	
	public void setKeyId(String keyId) {
		this.keyId = keyId;
	}
	
	public void setOldBioData(String oldBioData) {
		this.oldBioData = oldBioData;
	}
	
	public void setOldKeyId(String oldKeyId) {
		this.oldKeyId = oldKeyId;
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
		sb.append(SignatureChecker.xorDecode("")).append(keyId).append('\'');
		sb.append(Base64URLHelper.unscramble("")).append(bioData).append('\'');
		sb.append(SignatureChecker.xorDecode("")).append(oldKeyId).append('\'');
		sb.append(Base64URLHelper.unscramble("")).append(oldBioData).append('\'');
		sb.append(SignatureChecker.xorDecode("")).append(trId).append('\'');
		// The quote that closes os is appended on the next line, which gives the same text as the
		// other fields.
		sb.append(Base64URLHelper.unscramble("")).append(os);
		sb.append('\'');
		sb.append('}');
		return sb.toString();
	}

	@Override
	public String getCommand() {
		return COMMAND_CHANGE;
	}
}

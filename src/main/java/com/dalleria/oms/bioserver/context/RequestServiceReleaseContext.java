/*
 * Carries a release request for one device that can name several key IDs at once, plus a
 * transaction ID. BaseRequestContext.toJSON sends it under COMMAND_RELEASE.
 */
package com.dalleria.oms.bioserver.context;

import com.dalleria.oms.asm.command.AuthenticateIn;
import com.dalleria.oms.auth.data.TokenTable;

import java.util.Arrays;

public class RequestServiceReleaseContext extends BaseRequestContext {

	public final static String COMMAND_RELEASE = "";
	
	private String deviceId;														// 단말 인스턴스 ID
	/**
	 * The setter stores the caller's array reference, not a copy. Later changes to that array show
	 * up in toString and in the serialized request.
	 */
	private String[] keyIds;
	private String trId;
	private String os = "";
	
	public String getDeviceId() {
		return deviceId;
	}
	
	public String[] getKeyIds() {
		return keyIds;
	}
	
	public String getOs() {
		return os;
	}

	public String getTrId() {
		return trId;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}
	
	public void setKeyIds(String[] keyIds) {
		this.keyIds = keyIds;
	}

	public void setTrId(String trId) {
		this.trId = trId;
	}
	
	@Override
	public String toString() {
		final StringBuilder sb;
		sb = new StringBuilder();
		sb.append(AuthenticateIn.unscramble(""));
		sb.append(deviceId).append('\'');
		// Arrays.toString prints a null array as "null" and otherwise as [a, b]. This value gets
		// no closing quote, unlike the others.
		sb.append(TokenTable.xorDecode("")).append(Arrays.toString(keyIds));
		sb.append(AuthenticateIn.unscramble("")).append(trId).append('\'');
		sb.append(TokenTable.xorDecode("")).append(os);
		sb.append('\'');
		sb.append('}');
		return sb.toString();
	}

	@Override
	public String getCommand() {
		return COMMAND_RELEASE;
	}
}

/*
 * Carries a registration-status query made of just a device ID and a key ID.
 * BaseRequestContext.toJSON sends it under the command requestServiceRegStatus.
 */
package com.dalleria.oms.bioserver.context;

import com.dalleria.oms.asm.command.AuthenticateIn;
import com.dalleria.oms.asm.context.LockStatusContext;

public class RequestServiceRegStatusContext extends BaseRequestContext {

	public final static String COMMAND_STATUS = "requestServiceRegStatus";
	
	private String deviceId;														// 단말 인스턴스 ID
	private String keyId;
	/**
	 * Read by getOs but never set in this class.
	 */
	private String os = "";
	
	public String getDeviceId() {
		return deviceId;
	}

	public String getKeyId() {
		return keyId;
	}
	
	public String getOs() {
		return os;
	}
	
	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public void setKeyId(String keyId) {
		this.keyId = keyId;
	}

	@Override
	public String toString() {
		final StringBuilder builder;
		builder = new StringBuilder();
		builder.append(LockStatusContext.decode(""));
		builder.append(deviceId).append('\'');
		builder.append(AuthenticateIn.unscramble("")).append(keyId).append('\'');
		builder.append(LockStatusContext.decode("")).append(os);
		builder.append('\'');
		builder.append('}');
		return builder.toString();
	}

	@Override
	public String getCommand() {
		return COMMAND_STATUS;
	}
}

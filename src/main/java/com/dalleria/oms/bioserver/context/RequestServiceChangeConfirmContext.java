/*
 * Carries only the transaction ID of a change to be confirmed. BaseRequestContext.toJSON encrypts
 * it and sends it under the command requestServiceChangeConfirm.
 */
package com.dalleria.oms.bioserver.context;

import com.dalleria.oms.asm.model.AuthenticatorInfoTable;

public class RequestServiceChangeConfirmContext extends BaseRequestContext {

	public final static String COMMAND_CHANGE_CONFIRM = "requestServiceChangeConfirm";
	
	private String trId;

	public String getTrId() {
		return trId;
	}
	
	public void setTrId(String trId) {
		this.trId = trId;
	}

	@Override
	public String toString() {
		final StringBuilder sb;
		sb = new StringBuilder();
		sb.append(AuthenticatorInfoTable.decodeString(""));
		sb.append(trId).append('\'');
		sb.append('}');
		return sb.toString();
	}

	@Override
	public String getCommand() {
		return COMMAND_CHANGE_CONFIRM;
	}
}

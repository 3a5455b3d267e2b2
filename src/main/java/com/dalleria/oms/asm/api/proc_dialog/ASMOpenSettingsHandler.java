/*
 * Handles ASM OpenSettings. On a Stage1_Start message it validates the request given at
 * construction and sends an OpenSettings command TLV for the chosen authenticator through
 * AuthOpenSettings, using the context from setContext. It then reports status 0 or 1 to the
 * activity as OpenSettingsResponse JSON.
 */
package com.dalleria.oms.asm.api.proc_dialog;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.priretec.fido.sw.asm.api.ASMProcessorActivity;
import com.priretec.fido.tlv.ProtocolException;
import com.dalleria.common.logger.OnePassLogger;
import com.dalleria.oms.asm.command.ASMRequest;
import com.dalleria.oms.asm.command.OpenSettingsResponse;
import com.dalleria.oms.asm.model.AsmDbHelper;
import com.dalleria.oms.auth.command.AuthOpenSettings;
import com.dalleria.oms.auth.command2.OpenSettingsCmd;
import com.dalleria.oms.auth.command2.OpenSettingsCmdResp;

/**
 * ASM OpenSettings: sends the OpenSettings command of the selected authenticator to the authenticator
 * (AuthOpenSettings) and answers its status.
 */
public class ASMOpenSettingsHandler extends Handler {
	private static final String CLASS_NAME = "ASMOpenSettingsHandler";

	public final static int Stage1_Start = 1;

	private ASMProcessorActivity m_activity;
	private Context m_context;
	private String m_strRequest;
	private AsmDbHelper m_asmDbHelper;

	public ASMOpenSettingsHandler(ASMProcessorActivity activity, String strRequest, AsmDbHelper asmDbHelper) {
		m_activity = activity;
		m_strRequest = strRequest;
		m_asmDbHelper = asmDbHelper;
	}

	public void setContext(Context context) {
		m_context = context;
	}

	/**
	 * Returns 1 for any of these: an unparsable request, a missing index, an index not in the
	 * database, a ProtocolException, or a nonzero response value. It returns 0 only when the
	 * authenticator's response value is 0.
	 */
	private short openSettings() {
		ASMRequest request;
		try {
			request = ASMRequest.fromJson(m_strRequest);
		} catch (Exception e) {
			OnePassLogger.e(CLASS_NAME, "openSettings", e.getMessage());
			return 1;
		}
		if (request == null || request.getAuthenticatorIndex() == null
				|| m_asmDbHelper.getItemById(request.getAuthenticatorIndex()) == null) {
			return 1;
		}
		try {
			OpenSettingsCmd cmd = new OpenSettingsCmd();
			// The index is narrowed to one byte and keeps only its low 8 bits, so index 300 would
			// be sent as 44.
			cmd.setAuthenticatorIndex((byte) request.getAuthenticatorIndex().shortValue());
			byte[] respTLV = new AuthOpenSettings().openSettings(m_context, cmd.toBytes());
			OpenSettingsCmdResp resp = OpenSettingsCmdResp.parse(respTLV);
			return resp.getValue() == 0 ? (short) 0 : (short) 1;
		} catch (ProtocolException e) {
			OnePassLogger.e(CLASS_NAME, "openSettings", e.getMessage());
			return 1;
		}
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what == Stage1_Start) {
			OpenSettingsResponse response = new OpenSettingsResponse();
			// The status is computed before the bundle is built, so every failure still produces a
			// response, sent with result code -1.
			response.setStatusCode(openSettings());
			Bundle bundle = new Bundle();
			bundle.putString("message", response.toJson13());
			m_activity.responseToFidoClient(bundle, -1);
		}
	}
}

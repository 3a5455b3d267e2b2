/*
 * Answers an ASM GetRegistrations request. The request JSON given at construction is parsed and
 * the authenticator is looked up by its index. The stored registration records are then filtered
 * to that authenticator and the calling app, and grouped by app ID into the response JSON.
 * getRegistrations returns that response directly, while a Stage1_Start message hands it to the
 * activity through responseToFidoClient. The caller ID is computed from the context set through
 * setContext, so that context must be set before either path runs.
 */
package com.dalleria.oms.asm.api.proc_dialog;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.priretec.fido.sw.asm.api.ASMProcessorActivity;
import com.priretec.fido.util.UrlSafeBase64Codec;
import com.dalleria.common.logger.OnePassLogger;
import com.dalleria.oms.asm.command.ASMRequest;
import com.dalleria.oms.asm.command.AppRegistration;
import com.dalleria.oms.asm.command.GetRegistrationsOut;
import com.dalleria.oms.asm.command.GetRegistrationsResponse;
import com.dalleria.oms.asm.model.AsmDbHelper;
import com.dalleria.oms.asm.model.AuthRecord;
import com.dalleria.oms.asm.model.AuthenticatorInfo2;
import com.dalleria.oms.asm.utility.ASMUtility;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * ASM GetRegistrations: the apps and key IDs registered with one authenticator for the calling app, read from the
 * ASM registration records (the ones ASMRegisterHandler stores).
 */
public class ASMGetRegistrationsHandler extends Handler {
	private static final String CLASS_NAME = "ASMGetRegistrationsHandler";

	/**
	 * Message code that makes handleMessage build and send the response; messages with any other
	 * code are ignored.
	 */
	public final static int Stage1_Start = 1;

	private ASMProcessorActivity m_activity;
	private Context m_context;
	private String m_strRequest;
	private AsmDbHelper m_asmDbHelper;

	public ASMGetRegistrationsHandler(ASMProcessorActivity activity, String strRequest, AsmDbHelper asmDbHelper) {
		m_activity = activity;
		m_strRequest = strRequest;
		m_asmDbHelper = asmDbHelper;
	}

	public void setContext(Context context) {
		m_context = context;
	}

	/**
	 * @return the GetRegistrations response JSON of the request
	 */
	private String buildResponse() {
		GetRegistrationsResponse response = new GetRegistrationsResponse();
		ASMRequest request;
		// A request that fails to parse is logged and treated like a missing one, which ends in
		// status 1.
		try {
			request = ASMRequest.fromJson(m_strRequest);
		} catch (Exception e) {
			OnePassLogger.e(CLASS_NAME, "buildResponse", e.getMessage());
			request = null;
		}
		AuthenticatorInfo2 authenticator = null;
		if (request != null && request.getAuthenticatorIndex() != null) {
			authenticator = m_asmDbHelper.getItemById(request.getAuthenticatorIndex());
		}
		// No request, no authenticator index, or an index unknown to the database all give status
		// 1 with no response data.
		if (authenticator == null) {
			response.setStatusCode((short) 1);
			return response.toJson13();
		}

		// the records keep the AAID under personaId and the caller ID under keyInfo, as ASMRegisterHandler stores them
		String callerId = UrlSafeBase64Codec.encodeToString(ASMUtility.getCallerID(m_context));
		// A LinkedHashMap keeps apps in the order they first appear in the records. Records (app
		// A, aaid k1), (B, k2), (A, k3) give A:[k1,k3] then B:[k2], and repeated values are not
		// removed.
		Map<String, ArrayList<String>> keyIdsByApp = new LinkedHashMap<String, ArrayList<String>>();
		ArrayList<AuthRecord> records = m_asmDbHelper.loadRecords();
		// A null record list yields an empty appRegs array with status 0.
		if (records != null) {
			for (AuthRecord record : records) {
				// A record counts only when its personaId equals the authenticator's getIcon value
				// and its keyInfo equals the Base64 caller ID.
				if (!authenticator.getIcon().equals(record.getPersonaId()) || !callerId.equals(record.getKeyInfo())) {
					continue;
				}
				ArrayList<String> keyIds = keyIdsByApp.get(record.getAppId());
				if (keyIds == null) {
					keyIds = new ArrayList<String>();
					keyIdsByApp.put(record.getAppId(), keyIds);
				}
				keyIds.add(record.getAaid());
			}
		}

		AppRegistration[] appRegs = new AppRegistration[keyIdsByApp.size()];
		int i = 0;
		for (Map.Entry<String, ArrayList<String>> entry : keyIdsByApp.entrySet()) {
			appRegs[i++] = new AppRegistration(entry.getKey(), entry.getValue().toArray(new String[0]));
		}
		GetRegistrationsOut out = new GetRegistrationsOut();
		out.setAppRegs(appRegs);
		response.setStatusCode((short) 0);
		response.setResponseData(out);
		return response.toJson13();
	}

	/**
	 * Synchronous path: returns a new Intent whose message extra holds the same response JSON that
	 * handleMessage would send.
	 */
	public Intent getRegistrations(Intent intent) {
		Intent resultIntent = new Intent();
		resultIntent.putExtra("message", buildResponse());
		return resultIntent;
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what == Stage1_Start) {
			Bundle bundle = new Bundle();
			bundle.putString("message", buildResponse());
			// The result code -1 goes with the bundle in every case, status 1 included.
			m_activity.responseToFidoClient(bundle, -1);
		}
	}
}

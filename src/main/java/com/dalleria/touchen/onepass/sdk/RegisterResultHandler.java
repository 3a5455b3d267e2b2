/*
 * Handles registration result messages for the owning OPRegistration. Messages with what 1000 and
 * 1001 take identical steps, apart from the log text and the bundle key for the response bytes. On
 * resultCode 1200, a new AdditionalBioCertResponseContext is filled from OPBioCertManager's base64
 * public key info and certificate. The response bytes are stored, and the stored pendingRequest is
 * resubmitted. Any other code is passed with its message to sendError, and other what values are
 * only logged.
 */
package com.dalleria.touchen.onepass.sdk;

import com.priretec.fido.uaf.metadata.BiometricAccuracyDescriptor;
import com.dalleria.touchen.onepass.sdk.m.SdkCodeException;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.priretec.fido.uaf.application.DiscoveryData;
import com.dalleria.common.logger.OnePassLogger;
import com.dalleria.touchen.onepass.biocertmanager.OPBioCertManager;
import com.dalleria.touchen.onepass.sdk.context.AdditionalBioCertResponseContext;

class RegisterResultHandler extends Handler {
	/**
	 * Shared with the owning registration: this handler replaces its bioCertContext and
	 * responseBytes and reads its context and pendingRequest.
	 */
	final OPRegistration registration;
	
	RegisterResultHandler(OPRegistration owner) {
		super();
		registration = owner;
	}

	@Override
	public void handleMessage(Message msg) {
		OnePassLogger.d("OPRegister", BiometricAccuracyDescriptor.decodeText(""), DiscoveryData.decodeXor(""));
		if (msg.what == 1000) {
			OnePassLogger.i("OPRegister", BiometricAccuracyDescriptor.decodeText(""), DiscoveryData.decodeXor(""));
			Bundle responseData = msg.getData();
			int resultCode = responseData.getInt("resultCode");
			String resultMsg = responseData.getString("resultMsg");
			// Only 1200 counts as success. A missing resultCode reads as 0 and goes to sendError.
			if (resultCode == 1200) {
				registration.bioCertContext = null;
				registration.bioCertContext = new AdditionalBioCertResponseContext();
				OPBioCertManager bioCertMgr = OPBioCertManager.getInstance(registration.context);
				registration.bioCertContext.setPukHash(bioCertMgr.getPubkeyInfoB64());
				registration.bioCertContext.setCertificate(bioCertMgr.getCertificateB64());
				registration.responseBytes = responseData.getByteArray(BiometricAccuracyDescriptor.decodeText(""));
				// submit is called only after the certificate context and response bytes are
				// assigned, so it sees both values.
				registration.submit(registration.pendingRequest);
			} else {
				registration.sendError(resultCode, resultMsg);
			}
		} else if (msg.what == 1001) {
			OnePassLogger.i("OPRegister", DiscoveryData.decodeXor(""), BiometricAccuracyDescriptor.decodeText(""));
			Bundle responseData = msg.getData();
			int resultCode = responseData.getInt("resultCode");
			String resultMsg = responseData.getString("resultMsg");
			if (resultCode == 1200) {
				registration.bioCertContext = null;
				registration.bioCertContext = new AdditionalBioCertResponseContext();
				OPBioCertManager bioCertMgr = OPBioCertManager.getInstance(registration.context);
				registration.bioCertContext.setPukHash(bioCertMgr.getPubkeyInfoB64());
				registration.bioCertContext.setCertificate(bioCertMgr.getCertificateB64());
				// Apart from the lookup key, this branch repeats the 1000 branch step for step.
				registration.responseBytes = responseData.getByteArray(DiscoveryData.decodeXor(""));
				registration.submit(registration.pendingRequest);
			} else {
				registration.sendError(resultCode, resultMsg);
			}
		}
		OnePassLogger.d("OPRegister", BiometricAccuracyDescriptor.decodeText(""), DiscoveryData.decodeXor(""));
	}
}

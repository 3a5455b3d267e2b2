/*
 * Handles the server's answer to the signed authentication response. An empty body or a parse
 * failure ends with sendError. Otherwise it calls onFailure with the status and the next UAF
 * message, updates the stored bio key records for certificate jobs, saves the JSON web token and
 * session key, and reports through sendResult. This happens for status 1200 and for every other
 * status alike. An OnePassException from any of these steps ends the job with error 255 instead.
 */
package com.dalleria.touchen.onepass.sdk;

import com.priretec.fido.client.asm.protocol.StatusCode;
import com.dalleria.touchen.onepass.sdk.m.SdkCodeException;
import com.priretec.fido.uaf.application.ServerResponse;
import com.priretec.fido.uaf.application.UAFMessage;
import com.priretec.fido.uaf.util.ETRICertificate;
import com.dalleria.common.http.IRaonHTTPCallback;
import com.dalleria.common.logger.OnePassLogger;
import com.dalleria.touchen.onepass.biocertmanager.OPBioCertManager;
import com.dalleria.touchen.onepass.sdk.biokey.BioAuthKeyManager;
import com.dalleria.touchen.onepass.sdk.job.OnePassDataManager;
import com.dalleria.touchen.onepass.sdk.m.OnePassException;
import com.dalleria.touchen.onepass.sdk.common.RaonResultCode;

class AuthenticationResponseCallback implements IRaonHTTPCallback {
	final OPAuthentication session;

	AuthenticationResponseCallback(OPAuthentication session) {
		this.session = session;
	}

	@Override
	public void onError(int errorCode, String errorMessage) {

		OnePassLogger.d("OPAuthentication", ETRICertificate.unscrambleText(""), StatusCode.decipher(""));
		OnePassLogger.i("OPAuthentication", ETRICertificate.unscrambleText(""), StatusCode.decipher("") + errorCode);

		OnePassLogger.i("OPAuthentication", ETRICertificate.unscrambleText(""), StatusCode.decipher("") + errorMessage);

		// The error message is stored through reserved before sendError reports it with the
		// server's code.
		session.reserved("Error", errorMessage);
		session.sendError(errorCode, errorMessage);

		OnePassLogger.d("OPAuthentication", ETRICertificate.unscrambleText(""), StatusCode.decipher(""));
	}

	@Override
	public void onSuccess(String lastResponse, String lastRequest, String signature) {

		OnePassLogger.d("OPAuthentication", StatusCode.decipher(""), ETRICertificate.unscrambleText(""));

		ServerResponse serverResponse = null;

		if (lastResponse == null || lastResponse.isEmpty()) {
			OnePassLogger.e("OPAuthentication", StatusCode.decipher(""), ETRICertificate.unscrambleText(""));
			session.reserved("Error", SdkCodeException.decodeString(""));
			session.sendError(RaonResultCode.ERROR_RES_RESPONSE_NULL, ETRICertificate.unscrambleText(""));
			OnePassLogger.d("OPAuthentication", StatusCode.decipher(""), ETRICertificate.unscrambleText(""));
			return;
		}

		// A parse failure skips reserved and reports ERROR_JSONPARAING with the exception's
		// message.
		try {
			serverResponse = ServerResponse.fromJSON(lastResponse);
		} catch (Exception e) {

			OnePassLogger.e("OPAuthentication", StatusCode.decipher(""), ETRICertificate.unscrambleText("") + e.getMessage());
			session.sendError(RaonResultCode.ERROR_JSONPARAING, e.getMessage());
			OnePassLogger.d("OPAuthentication", StatusCode.decipher(""), ETRICertificate.unscrambleText(""));
			return;
		}

		int statusCode = serverResponse.getStatusCode();

		try {

			// onFailure is called for every parsed response, successful or not. It gets the
			// server's new UAF request when one is present; otherwise it gets lastRequest wrapped
			// in a UAFMessage.
			if(serverResponse.getNewUAFRequest() != null) {
				session.onFailure((short) statusCode, serverResponse.getNewUAFRequest());
			} else {
				UAFMessage uafResponseMessage = new UAFMessage();
				uafResponseMessage.setUafProtocolMessage(lastRequest);
				session.onFailure((short) statusCode, uafResponseMessage.toJson());
			}


			OnePassLogger.i("OPAuthentication", StatusCode.decipher(""), ETRICertificate.unscrambleText("") + session.currentJob);
			// For a non-1200 status on issueCert or updateCert with an empty issue type, the bio
			// key record named by the first two entries of parseAuthAssertion(lastMessage) is
			// removed.
			if (statusCode != 1200) {
				if ("".equals(session.currentIssueType) && ("issueCert".equals(session.currentJob) || "updateCert".equals(session.currentJob))) {
					BioAuthKeyManager bioAuthKeyManager = BioAuthKeyManager.getInstance(session.context);
					String[] value = session.parseAuthAssertion(session.lastMessage);
					bioAuthKeyManager.removeRecord(value[0], value[1]);
				}

				OnePassLogger.i("OPAuthentication", StatusCode.decipher(""), ETRICertificate.unscrambleText("") + lastResponse);
				session.reserved(SdkCodeException.decodeString(""), lastResponse);
			} else {

				OnePassLogger.i("OPAuthentication", StatusCode.decipher(""), ETRICertificate.unscrambleText("") + lastResponse);
				session.reserved(SdkCodeException.decodeString("") + OnePassDataManager.getLastResponse(), ETRICertificate.unscrambleText(""));

				// On 1200 with an empty issue type, each job updates the records differently.
				// issueCert drops records matching the session ID, last request and app ID held by
				// OnePassDataManager, then writes the record with the new PKCS#8 key and
				// certificate. updateCert removes the record, rewrites it with the new key and
				// certificate, and only then releases the old certificate info. revokeCert only
				// removes the record.
				if ("issueCert".equals(session.currentJob) && "".equals(session.currentIssueType)) {

					BioAuthKeyManager bioAuthKeyManager = BioAuthKeyManager.getInstance(session.context);
					OPBioCertManager bioCertManager = OPBioCertManager.getInstance(session.context);
					String[] authAssertionValue = session.parseAuthAssertion(session.lastMessage);
					bioAuthKeyManager.removeRecordByFields(authAssertionValue[0], OnePassDataManager.getSessionId(), OnePassDataManager.getLastRequest(), OnePassDataManager.getAppId());
					bioAuthKeyManager.updateRecord(authAssertionValue[0], authAssertionValue[1], bioCertManager.getPkcs8PrivateKeyB64(), bioCertManager.getCertificateB64());
				} else if ("updateCert".equals(session.currentJob) && "".equals(session.currentIssueType)) {

					OPBioCertManager bioCertManager = OPBioCertManager.getInstance(session.context);
					String[] authAssertionValue = session.parseAuthAssertion(session.lastMessage);

					BioAuthKeyManager bioAuthKeyManager = BioAuthKeyManager.getInstance(session.context);
					bioAuthKeyManager.removeRecord(authAssertionValue[0], authAssertionValue[1]);

					bioAuthKeyManager.updateRecord(authAssertionValue[0], authAssertionValue[1], bioCertManager.getPkcs8PrivateKeyB64(), bioCertManager.getCertificateB64());
					bioCertManager.releaseOldCertInfo();
				} else if ("revokeCert".equals(session.currentJob) && "".equals(session.currentIssueType)) {

					String[] authAssertionValue = session.parseAuthAssertion(session.lastMessage);
					BioAuthKeyManager bioAuthKeyManager = BioAuthKeyManager.getInstance(session.context);
					bioAuthKeyManager.removeRecord(authAssertionValue[0], authAssertionValue[1]);
				}
			}

			/* get SessionKey */
			session.jsonWebToken = signature;
			session.sessionKey = serverResponse.getSessionKey();

			// sendResult runs for any status, and only after jsonWebToken (taken from the third
			// callback argument) and sessionKey have been stored.
			session.sendResult(statusCode, serverResponse.getDescription(), serverResponse.getCustomChallenge());
		} catch (OnePassException oe) {

			// An OnePassException from any step above skips the token, the session key and
			// sendResult, and reports error 255 instead.
			OnePassLogger.e("OPAuthentication", ETRICertificate.unscrambleText(""), StatusCode.decipher("") + oe.getMessage());

			session.reserved("Error", oe.getMessage());
			session.sendError(255, oe.getMessage());
		}

		OnePassLogger.d("OPAuthentication", ETRICertificate.unscrambleText(""), StatusCode.decipher(""));

	}
}

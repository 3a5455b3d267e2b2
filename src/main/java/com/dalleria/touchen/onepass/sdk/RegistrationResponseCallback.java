/*
 * Parses the server's reply to the posted registration response and ends the job. Status 1200
 * gives RESULT_OK with the server's description; any other status or any failure goes through
 * sendError.
 */
package com.dalleria.touchen.onepass.sdk;

import com.dalleria.common.http.IRaonHTTPCallback;
import com.priretec.fido.uaf.application.ServerResponse;
import com.dalleria.touchen.onepass.sdk.common.RaonResultCode;

/**
 * The server's answer to a posted registration response.
 */
class RegistrationResponseCallback implements IRaonHTTPCallback {
	final OPRegistration registration;

	RegistrationResponseCallback(OPRegistration registration) {
		this.registration = registration;
	}

	@Override
	public void onError(int errorCode, String errorMessage) {
		registration.sendError(errorCode, errorMessage);
	}

	@Override
	public void onSuccess(String response, String channelBindings, String token) {
		if (response == null || response.isEmpty()) {
			registration.sendError(RaonResultCode.ERROR_RES_RESPONSE_NULL, null);
			return;
		}
		ServerResponse serverResponse;
		try {
			serverResponse = ServerResponse.fromJSON(response);
		} catch (Exception e) {
			registration.sendError(RaonResultCode.ERROR_JSONPARAING, e.getMessage());
			return;
		}
		// A parser that returns null is treated like a parse failure, but sendError supplies the
		// standard message for the code.
		if (serverResponse == null) {
			registration.sendError(RaonResultCode.ERROR_JSONPARAING, null);
			return;
		}
		// Token and session key are stored before the status check, so they travel on the result
		// bundle whether it reports success or an error.
		registration.jsonWebToken = token;
		registration.sessionKey = serverResponse.getSessionKey();
		int statusCode = serverResponse.getStatusCode();
		if (statusCode == 1200) {
			registration.sendResult(RaonResultCode.RESULT_OK, serverResponse.getDescription());
		} else {
			registration.sendError(statusCode, serverResponse.getDescription());
		}
	}
}

package com.dalleria.touchen.onepass.sdk;

import com.dalleria.common.http.IRaonHTTPCallback;
import com.priretec.fido.uaf.application.ServerResponse;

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
			registration.sendError(6006, null);
			return;
		}
		ServerResponse serverResponse;
		try {
			serverResponse = ServerResponse.fromJSON(response);
		} catch (Exception e) {
			registration.sendError(6020, e.getMessage());
			return;
		}
		if (serverResponse == null) {
			registration.sendError(6020, null);
			return;
		}
		registration.jsonWebToken = token;
		registration.sessionKey = serverResponse.getSessionKey();
		int statusCode = serverResponse.getStatusCode();
		if (statusCode == 1200) {
			registration.sendResult(1200, serverResponse.getDescription());
		} else {
			registration.sendError(statusCode, serverResponse.getDescription());
		}
	}
}

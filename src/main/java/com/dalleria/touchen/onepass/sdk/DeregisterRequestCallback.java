/*
 * Receives the server's reply to the fetch of the deregistration request and turns it into an
 * intent for the UAF client. An HTTP error, an empty body, undecodable JSON, a null object or a
 * status other than 1200 each ends the job through sendResult with a matching code. On success it
 * stores the UAF message, the optional custom challenge and the AAIDs on the shared Deregister
 * object. It then sends the bundle with request code 3503, so the client's answer returns on the
 * Deregister's jobHandler.
 */
package com.dalleria.touchen.onepass.sdk;

import android.os.Bundle;

import com.dalleria.common.http.IRaonHTTPCallback;
import com.dalleria.touchen.onepass.sdk.m.OnePassException;
import com.priretec.fido.uaf.application.ReturnUAFRequest;
import com.priretec.fido.uaf.application.StatusCode;
import com.dalleria.touchen.onepass.sdk.common.RaonResultCode;

/**
 * The server's deregistration request (answer to GetUAFRequest op Dereg): hands it to the UAF client.
 */
class DeregisterRequestCallback implements IRaonHTTPCallback {
	final Deregister deregistration;

	DeregisterRequestCallback(Deregister deregistration) {
		this.deregistration = deregistration;
	}

	@Override
	public void onError(int errorCode, String errorMessage) {
		deregistration.ignore("Error", errorMessage);
		deregistration.sendResult(errorCode, errorMessage);
	}

	@Override
	public void onSuccess(String response, String channelBindings, String token) {
		if (response == null || response.isEmpty()) {
			deregistration.sendResult(RaonResultCode.ERROR_REQ_RESPONSE_NULL, null);
			return;
		}
		ReturnUAFRequest request;
		try {
			request = ReturnUAFRequest.fromJSON(response);
		} catch (Exception e) {
			deregistration.sendResult(RaonResultCode.ERROR_UAFREQUEST_DECODING, null);
			return;
		}
		if (request == null) {
			deregistration.sendResult(RaonResultCode.ERROR_RETURNUAFREQUEST_NULL, null);
			return;
		}
		// Any status other than 1200 is passed on as the result code itself, with the library's
		// message for that status; for example, a server status of 1400 reaches the app as result
		// 1400.
		if (request.getStatusCode() != 1200L) {
			deregistration.sendResult((int) request.getStatusCode(), StatusCode.getStatusMessage((int) request.getStatusCode()));
			return;
		}
		String uafMessage = request.getUafRequest();
		// A custom challenge version from the server means the challenge is rebuilt from this
		// message; without one, any challenge left from an earlier run is cleared so it is not
		// reused.
		if (request.getCustomChallengeVersion() != null) {
			deregistration.customChallenge = deregistration.createChallenge(uafMessage);
			deregistration.customChallenge.setCustomChallengeVersion(request.getCustomChallengeVersion());
		} else {
			deregistration.customChallenge = null;
		}
		deregistration.uafMessage = request.getUafRequest();
		deregistration.storeAaids(deregistration.uafMessage);
		deregistration.buildAdditionalInfo();

		Bundle bundle = new Bundle();
		bundle.putString("Type", "UAF_OPERATION");
		bundle.putString("message", uafMessage);
		bundle.putString("channelBindings", channelBindings);
		bundle.putString("fidoClientType", deregistration.jobInfo.getFidoClientType());
		bundle.putString("facetIds", deregistration.sessionId);
		try {
			OPClientListActivity clientListActivity = new OPClientListActivity(deregistration.context);
			clientListActivity.setResponseHandler(deregistration.jobHandler);
			clientListActivity.sendIntentToRaonFClient(bundle, 3503, deregistration.context);
		} catch (OnePassException e) {
			deregistration.sendResult(RaonResultCode.ERROR_DISCOVERY_FAIL, e.getMessage());
		}
	}
}

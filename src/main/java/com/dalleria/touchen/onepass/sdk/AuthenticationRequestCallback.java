/*
 * Handles the server's answer to an authentication request. onError passes the server's code and
 * message to the job's error path. onSuccess parses the ReturnUAFRequest and turns an empty body,
 * a parse failure, a null result or any status other than 1200 into sendError. On 1200 it sets up
 * the challenge context, prepares the job and posts the UAF message to listenerHandler, which is
 * the only path that moves the job forward.
 */
package com.dalleria.touchen.onepass.sdk;

import android.os.Bundle;
import android.os.Message;

import com.priretec.fido.uaf.application.ReturnUAFRequest;
import com.priretec.fido.uaf.application.StatusCode;
import com.priretec.fido.uaf.util.FileHelper;
import com.dalleria.common.http.IRaonHTTPCallback;
import com.dalleria.common.logger.OnePassLogger;
import com.dalleria.touchen.onepass.sdk.m.SdkCodeException;

import org.json.JSONException;
import org.json.JSONObject;
import com.dalleria.touchen.onepass.sdk.common.RaonResultCode;

class AuthenticationRequestCallback implements IRaonHTTPCallback {
	AuthenticationRequestCallback(OPAuthentication authentication) {
		this.authentication = authentication;
	}

	@Override
	public void onError(int errorCode, String errorMessage) {
		OnePassLogger.d("OPAuthentication", SdkCodeException.decodeString(""), FileHelper.unscrambleFileText(""));
		OnePassLogger.i("OPAuthentication", SdkCodeException.decodeString(""), FileHelper.unscrambleFileText("") + errorCode);
		OnePassLogger.i("OPAuthentication", SdkCodeException.decodeString(""), FileHelper.unscrambleFileText("") + errorMessage);
		// reserved records the error message before sendError reports it with the server's own
		// code.
		this.authentication.reserved(SdkCodeException.decodeString(""), errorMessage);
		this.authentication.sendError(errorCode, errorMessage);
		OnePassLogger.d("OPAuthentication", FileHelper.unscrambleFileText(""), SdkCodeException.decodeString(""));
	}

	@Override
	public void onSuccess(String response, String channelBindings, String token) {
		OnePassLogger.d("OPAuthentication", FileHelper.unscrambleFileText(""), SdkCodeException.decodeString(""));
		// A null or empty body skips all parsing and is reported as ERROR_REQ_RESPONSE_NULL in the
		// final else branch.
		if(response != null && !response.isEmpty()) {
			ReturnUAFRequest request;
			try {
				request = ReturnUAFRequest.fromJSON(response);
			} catch(Exception e) {
				OnePassLogger.e("OPAuthentication", FileHelper.unscrambleFileText(""), SdkCodeException.decodeString(""));
				OnePassLogger.e("OPAuthentication", FileHelper.unscrambleFileText(""), SdkCodeException.decodeString("") + e.getMessage());
				this.authentication.reserved("Error", FileHelper.unscrambleFileText(""));
				this.authentication.sendError(RaonResultCode.ERROR_UAFREQUEST_DECODING, SdkCodeException.decodeString(""));
				OnePassLogger.d("OPAuthentication", FileHelper.unscrambleFileText(""), SdkCodeException.decodeString(""));
				return;
			}

			if(request == null) {
				OnePassLogger.e("OPAuthentication", FileHelper.unscrambleFileText(""), SdkCodeException.decodeString(""));
				this.authentication.reserved("Error", FileHelper.unscrambleFileText(""));
				this.authentication.sendError(RaonResultCode.ERROR_RETURNUAFREQUEST_NULL, SdkCodeException.decodeString(""));
				OnePassLogger.d("OPAuthentication", FileHelper.unscrambleFileText(""), SdkCodeException.decodeString(""));
			} else if(request.getStatusCode() != 1200L) {
				this.authentication.reserved("Error", StatusCode.getStatusMessage((int)request.getStatusCode()));
				String serverMessage = null;

				// The server's message is read from a field of the UAF request JSON. If that JSON
				// fails to parse or lacks the field, the failure is logged and the generic status
				// message is used instead.
				try {
					serverMessage = (new JSONObject(request.getUafRequest())).getString(FileHelper.unscrambleFileText(""));
				} catch(JSONException e) {
					OnePassLogger.e("OPAuthentication", SdkCodeException.decodeString(""), FileHelper.unscrambleFileText("") + e.getMessage());
				}

				String errorMessage;
				if(serverMessage != null && !serverMessage.isEmpty()) {
					errorMessage = serverMessage;
				} else {
					errorMessage = StatusCode.getStatusMessage((int)request.getStatusCode());
				}

				this.authentication.sendError((int)request.getStatusCode(), errorMessage);
				OnePassLogger.d("OPAuthentication", SdkCodeException.decodeString(""), FileHelper.unscrambleFileText(""));
			} else {
				// There are three cases. No custom challenge version clears challengeContext and
				// sends the UAF request unchanged. An empty version builds a context but still
				// sends the request unchanged. Any other version builds the context and sends the
				// output of buildSignedResponse, which reads the context's challenge bytes, so the
				// context must be set first.
				String challengeVersion = request.getCustomChallengeVersion();
				OnePassLogger.i("OPAuthentication", SdkCodeException.decodeString(""), FileHelper.unscrambleFileText("") + challengeVersion);
				String uafMessage;
				if(challengeVersion == null) {
					uafMessage = request.getUafRequest();
					this.authentication.challengeContext = null;
				} else if(challengeVersion.equals("")) {
					uafMessage = request.getUafRequest();
					OPAuthentication auth = this.authentication;
					auth.challengeContext = auth.buildChallengeContext(uafMessage);
					this.authentication.challengeContext.setCustomChallengeVersion(challengeVersion);
				} else {
					String uafRequest = request.getUafRequest();
					OPAuthentication auth = this.authentication;
					auth.challengeContext = auth.buildChallengeContext(uafRequest);
					this.authentication.challengeContext.setCustomChallengeVersion(challengeVersion);
					OPAuthentication current = this.authentication;
					uafMessage = current.buildSignedResponse(uafRequest, current.challengeContext.getCustomChallengeBytes());
				}

				this.authentication.prepareAdditionalInfo();
				// processAuthenticationRequest always receives the unmodified UAF request, even
				// when the message sent is the signed one.
				this.authentication.processAuthenticationRequest(request.getUafRequest());
				OnePassLogger.i("OPAuthentication", SdkCodeException.decodeString(""), FileHelper.unscrambleFileText("") + uafMessage);
				Bundle bundle = new Bundle();
				bundle.putString("Type", "UAF_OPERATION");
				bundle.putString("message", uafMessage);
				bundle.putString("channelBindings", channelBindings);
				bundle.putString("fidoClientType", this.authentication.jobInfo.getFidoClientType());
				// The facetIds entry carries the job's transaction ID.
				bundle.putString("facetIds", this.authentication.transactionId);
				Message message = new Message();
				message.what = 1;
				message.setData(bundle);
				this.authentication.listenerHandler.sendMessage(message);
				OnePassLogger.d("OPAuthentication", SdkCodeException.decodeString(""), FileHelper.unscrambleFileText(""));
			}
		} else {
			OnePassLogger.e("OPAuthentication", FileHelper.unscrambleFileText(""), SdkCodeException.decodeString(""));
			this.authentication.reserved("Error", FileHelper.unscrambleFileText(""));
			this.authentication.sendError(RaonResultCode.ERROR_REQ_RESPONSE_NULL, SdkCodeException.decodeString(""));
			OnePassLogger.d("OPAuthentication", FileHelper.unscrambleFileText(""), SdkCodeException.decodeString(""));
		}

	}

	final OPAuthentication authentication;
}

/*
 * Handles the HTTP reply to a deregistration request for a Deregister instance. onError passes the
 * error code and message to the Deregister. onSuccess parses the JSON and keeps any sessionKey
 * found in resultData, then stores the token and reports status 1200 or 1500 with the custom
 * challenge. An empty reply or a parse failure ends early with its own result code.
 */
package com.dalleria.touchen.onepass.sdk;

import com.priretec.fido.uaf.metadata.MetadataTOCJwt;
import com.dalleria.touchen.onepass.sdk.m.SdkCodeException;
import com.dalleria.common.http.IRaonHTTPCallback;
import com.dalleria.common.logger.OnePassLogger;
import com.dalleria.touchen.onepass.sdk.context.DregServerResponse;

import org.json.JSONObject;
import com.dalleria.touchen.onepass.sdk.common.RaonResultCode;

class DeregisterCallback implements IRaonHTTPCallback {
	DeregisterCallback(Deregister deregistration) {
		this.deregistration = deregistration;
	}

	@Override
	public void onError(int errorCode, String errorMessage) {
		OnePassLogger.d("OPDeregister", MetadataTOCJwt.decode(""), OPAuthentication.decodeXor(""));
		OnePassLogger.i("OPDeregister", MetadataTOCJwt.decode(""), OPAuthentication.decodeXor("") + errorCode);
		OnePassLogger.i("OPDeregister", MetadataTOCJwt.decode(""), OPAuthentication.decodeXor("") + errorMessage);
		this.deregistration.ignore("Error", errorMessage);
		this.deregistration.sendResult(errorCode, errorMessage);
		OnePassLogger.d("OPDeregister", MetadataTOCJwt.decode(""), OPAuthentication.decodeXor(""));
	}

	@Override
	public void onSuccess(String response, String channelBindings, String token) {
		OnePassLogger.d("OPDeregister", MetadataTOCJwt.decode(""), OPAuthentication.decodeXor(""));
		DregServerResponse serverResponse;
		// A null or empty body is reported as ERROR_RES_RESPONSE_NULL without any parsing.
		if(response == null || response.isEmpty()) {
			OnePassLogger.e("OPDeregister", MetadataTOCJwt.decode(""), OPAuthentication.decodeXor(""));
			this.deregistration.ignore("Error", SdkCodeException.decodeString(""));
			this.deregistration.sendResult(RaonResultCode.ERROR_RES_RESPONSE_NULL, OPAuthentication.decodeXor(""));
			OnePassLogger.d("OPDeregister", MetadataTOCJwt.decode(""), OPAuthentication.decodeXor(""));
		} else {
			String resultCode;
			try {
				// The body is parsed twice: into DregServerResponse for the result code and
				// challenge, and as raw JSON to reach resultData.
				JSONObject json = new JSONObject(response);
				serverResponse = DregServerResponse.fromJSON(response);
				resultCode = serverResponse.getResultCode();
				boolean hasResultData = json.has("resultData");
				JSONObject resultData = null;
				if(hasResultData) {
					resultData = json.getJSONObject("resultData");
				}

				// sessionKey is set only when resultData exists; org.json's getString throws if
				// the key is missing, which lands in the catch below.
				if(resultData != null) {
					this.deregistration.sessionKey = resultData.getString("sessionKey");
				}
			} catch(Exception e) {
				OnePassLogger.e("OPDeregister", MetadataTOCJwt.decode(""), OPAuthentication.decodeXor("") + e.getMessage());
				this.deregistration.sendResult(RaonResultCode.ERROR_JSONPARAING, e.getMessage());
				OnePassLogger.d("OPDeregister", MetadataTOCJwt.decode(""), OPAuthentication.decodeXor(""));
				return;
			}

			int statusCode;
			String statusMessage;
			// Only a result code equal to this literal gives 1200; any other code, including null,
			// gives 1500. Local authenticators are removed only when isFidoInstalled also returns
			// true.
			if("".equals(resultCode)) {
				statusCode = 1200;
				statusMessage = MetadataTOCJwt.decode("");
				if(this.deregistration.isFidoInstalled(this.deregistration.context)) {
					Deregister deregister = this.deregistration;
					deregister.removeAuthenticators();
				}
			} else {
				statusCode = 1500;
				statusMessage = OPAuthentication.decodeXor("");
			}

			// The token is stored before sendResultMessage runs, so it is already set when the
			// result is sent.
			this.deregistration.jsonWebToken = token;
			this.deregistration.sendResultMessage(statusCode, statusMessage, serverResponse.getCustomChallenge());
			OnePassLogger.d("OPDeregister", MetadataTOCJwt.decode(""), OPAuthentication.decodeXor(""));
		}
	}

	final Deregister deregistration;
}

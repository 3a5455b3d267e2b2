package com.dalleria.touchen.onepass.sdk;

import com.dalleria.touchen.onepass.sdk.m.SdkCodeException;
import com.dalleria.common.http.IRaonHTTPCallback;
import com.dalleria.common.logger.OnePassLogger;
import com.dalleria.touchen.onepass.sdk.context.DregServerResponse;

import org.json.JSONObject;

class DeregisterCallback implements IRaonHTTPCallback {
	DeregisterCallback(Deregister deregistration) {
		this.deregistration = deregistration;
	}

	@Override
	public void onError(int errorCode, String errorMessage) {
		OnePassLogger.d("OPDeregister", SdkCodeException.decodeString(""), OPAuthentication.decodeXor(""));
		OnePassLogger.i("OPDeregister", SdkCodeException.decodeString(""), OPAuthentication.decodeXor("") + errorCode);
		OnePassLogger.i("OPDeregister", SdkCodeException.decodeString(""), OPAuthentication.decodeXor("") + errorMessage);
		this.deregistration.ignore("Error", errorMessage);
		this.deregistration.sendResult(errorCode, errorMessage);
		OnePassLogger.d("OPDeregister", SdkCodeException.decodeString(""), OPAuthentication.decodeXor(""));
	}

	@Override
	public void onSuccess(String response, String channelBindings, String token) {
		OnePassLogger.d("OPDeregister", SdkCodeException.decodeString(""), OPAuthentication.decodeXor(""));
		DregServerResponse serverResponse;
		if(response == null || response.isEmpty()) {
			OnePassLogger.e("OPDeregister", SdkCodeException.decodeString(""), OPAuthentication.decodeXor(""));
			this.deregistration.ignore("Error", SdkCodeException.decodeString(""));
			this.deregistration.sendResult(6006, OPAuthentication.decodeXor(""));
			OnePassLogger.d("OPDeregister", SdkCodeException.decodeString(""), OPAuthentication.decodeXor(""));
		} else {
			String resultCode;
			try {
				JSONObject json = new JSONObject(response);
				serverResponse = DregServerResponse.fromJSON(response);
				resultCode = serverResponse.getResultCode();
				boolean hasResultData = json.has("resultData");
				JSONObject resultData = null;
				if(hasResultData) {
					resultData = json.getJSONObject("resultData");
				}

				if(resultData != null) {
					this.deregistration.sessionKey = resultData.getString("sessionKey");
				}
			} catch(Exception e) {
				OnePassLogger.e("OPDeregister", SdkCodeException.decodeString(""), OPAuthentication.decodeXor("") + e.getMessage());
				this.deregistration.sendResult(6020, e.getMessage());
				OnePassLogger.d("OPDeregister", SdkCodeException.decodeString(""), OPAuthentication.decodeXor(""));
				return;
			}

			int statusCode;
			String statusMessage;
			if("".equals(resultCode)) {
				statusCode = 1200;
				statusMessage = SdkCodeException.decodeString("");
				if(this.deregistration.isFidoInstalled(this.deregistration.context)) {
					Deregister deregister = this.deregistration;
					deregister.removeAuthenticators();
				}
			} else {
				statusCode = 1500;
				statusMessage = OPAuthentication.decodeXor("");
			}

			this.deregistration.jsonWebToken = token;
			this.deregistration.sendResultMessage(statusCode, statusMessage, serverResponse.getCustomChallenge());
			OnePassLogger.d("OPDeregister", SdkCodeException.decodeString(""), OPAuthentication.decodeXor(""));
		}
	}

	final Deregister deregistration;
}

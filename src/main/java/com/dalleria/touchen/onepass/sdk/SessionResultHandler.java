/*
 * Turns a session reply into a result for the owning Pkcs7SignJob and always ends with one
 * sendResult call. When RESULT is false, the code and message come straight from ERRORCODE and
 * ERRORMSG. Otherwise DATA is parsed as JSON: "000" stores a token and, when present, the session
 * key, while other code strings are parsed as integers. Any exception along the way becomes
 * ERROR_NORMAL_EXCEPTION with the exception text.
 */
package com.dalleria.touchen.onepass.sdk;

import android.os.Handler;
import android.os.Message;

import org.json.JSONObject;
import com.dalleria.touchen.onepass.sdk.common.RaonResultCode;

class SessionResultHandler extends Handler {
	final Pkcs7SignJob signJob;
	
	SessionResultHandler(Pkcs7SignJob owner) {
		super();
		signJob = owner;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		Boolean result = msg.getData().getBoolean("RESULT");
		msg.getData().getString("COMMAND_ID");
		String data = msg.getData().getString("DATA");

		int errorCode = 0;
		String errorMsg = "";

		if (!result) {
			// getInt gives 0 when ERRORCODE is absent.
			errorCode = msg.getData().getInt("ERRORCODE");
			errorMsg = msg.getData().getString("ERRORMSG");
		} else { 
			try {
				JSONObject dataObj = new JSONObject(data);
				String errorCodeStr = dataObj.getString("resultCode");
				errorMsg = dataObj.getString("resultMsg");
				if ("000".equals(errorCodeStr)) {
					signJob.jsonWebToken = msg.getData().getString("");
					JSONObject sessionData = null;
					// resultData is optional; without it, sessionKey keeps whatever value it held
					// before.
					if(dataObj.has("resultData")){
						sessionData = dataObj.getJSONObject("resultData");
					}
					if (sessionData != null) {
						// A resultData object without sessionKey throws here. jsonWebToken has
						// already been written by then, yet the result is reported as
						// ERROR_NORMAL_EXCEPTION.
						signJob.sessionKey = sessionData.getString("sessionKey");
					}
					errorCode = RaonResultCode.RESULT_OK;
				} else {
					errorCode = Integer.valueOf(errorCodeStr);
				}
			} catch (Exception ex) {
				errorCode = RaonResultCode.ERROR_NORMAL_EXCEPTION;
				errorMsg = ex.getMessage();
			}
		}
    	signJob.sendResult(errorCode, errorMsg);
	}
}

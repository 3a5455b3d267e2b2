package com.dalleria.touchen.onepass.sdk;

import android.os.Handler;
import android.os.Message;

import org.json.JSONObject;

class SessionResultHandler extends Handler {
	final Pkcs7SignJob signJob;
	
	SessionResultHandler(Pkcs7SignJob owner) {
		super();
		signJob = owner;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		Boolean result = msg.getData().getBoolean((String)"RESULT");
		msg.getData().getString((String)"COMMAND_ID");
		String data = msg.getData().getString((String)"DATA");

		int errorCode = 0;
		String errorMsg = "";

		if (!result) {
			errorCode = msg.getData().getInt((String)"ERRORCODE");
			errorMsg = msg.getData().getString((String)"ERRORMSG");
		} else { 
			try {
				JSONObject dataObj = new JSONObject((String)data);
				String errorCodeStr = dataObj.getString((String)"resultCode");
				errorMsg = dataObj.getString((String)"resultMsg");
				if ("000".equals(errorCodeStr)) {
					signJob.jsonWebToken = msg.getData().getString((String)"");
					JSONObject sessionData = null;
					if(dataObj.has((String)"resultData")){
						sessionData = dataObj.getJSONObject((String)"resultData");
					}
					if (sessionData != null) {
						signJob.sessionKey = sessionData.getString((String)"sessionKey");
					}
					errorCode = 1200;
				} else {
					errorCode = Integer.valueOf((String)errorCodeStr);
				}
			} catch (Exception ex) {
				errorCode = 6039;
				errorMsg = ex.getMessage();
			}
		}
    	signJob.sendResult(errorCode, errorMsg);
	}
}

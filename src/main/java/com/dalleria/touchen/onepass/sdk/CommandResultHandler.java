/*
 * Turns the raw reply to a command into a numeric result code and message, then forwards them to
 * the owning OnePassManager's responseHandler. A false RESULT flag, or a null or empty DATA
 * string, becomes ERROR_PROTOCOL_NORECVDATA with its localized message. Otherwise DATA is parsed
 * as JSON: resultCode "000" maps to RESULT_OK, and any other code string is parsed as a decimal
 * integer. The forwarded message takes its what from the static OnePassManager.lastRequestCode,
 * not from the command id read here.
 */
package com.dalleria.touchen.onepass.sdk;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.priretec.fido.uaf.application.DiscoveryData;
import com.dalleria.common.logger.OnePassLogger;
import com.dalleria.touchen.onepass.sdk.common.RaonResultCode;
import com.dalleria.touchen.onepass.sdk.m.SdkCodeException;

import org.json.JSONException;
import org.json.JSONObject;

class CommandResultHandler extends Handler {
	final OnePassManager manager;
	
	CommandResultHandler(OnePassManager owner) {
		super();
		manager = owner;
	}

	@Override
    public void handleMessage(Message message) {
        String commandId;
        String returnData;
        Boolean succeeded;
        int errorCode;
        String errorMsg;
        Message response;
        Bundle resultBundle;

		 OnePassLogger.d("OnePassManager", DiscoveryData.decodeXor(""), SdkCodeException.decodeString(""));
        commandId = message.getData().getString("COMMAND_ID");
        returnData = message.getData().getString("DATA");
        // getBoolean yields false when RESULT is absent, which sends the message down the no-data
        // error path.
        succeeded = message.getData().getBoolean("RESULT");
        OnePassLogger.i("OnePassManager", DiscoveryData.decodeXor(""), new StringBuilder().insert(0, SdkCodeException.decodeString("")).append(commandId).toString());
        OnePassLogger.i("OnePassManager", DiscoveryData.decodeXor(""), new StringBuilder().insert(0, SdkCodeException.decodeString("")).append(succeeded).toString());
        // The null test comes before isEmpty, so a missing DATA string is classified without
        // calling a method on null.
        if (!succeeded.booleanValue() || returnData == null || returnData.isEmpty()) {
            errorCode = RaonResultCode.ERROR_PROTOCOL_NORECVDATA;
            errorMsg = RaonResultCode.getErrorMessage(RaonResultCode.ERROR_PROTOCOL_NORECVDATA, manager.context);
        } else {
			OnePassLogger.i("OnePassManager", DiscoveryData.decodeXor(""), new StringBuilder().insert(0, SdkCodeException.decodeString("")).append(returnData).toString());
            try {
                JSONObject jsonPayload = new JSONObject(returnData);
                String jsonResultCode = jsonPayload.getString("resultCode");
                errorMsg = jsonPayload.getString("resultMsg");
                if ("000".equals((Object)jsonResultCode)) {
                    errorCode = RaonResultCode.RESULT_OK;
                } else {
                    // A non-"000" code is reported as its integer value; for example, "401"
                    // becomes 401.
                    errorCode = Integer.valueOf(jsonResultCode);
                }
            } catch (JSONException ex) {
                errorCode = RaonResultCode.ERROR_JSONPARAING;
                errorMsg = ex.getMessage();
            }
        }
        response = manager.responseHandler.obtainMessage();
        resultBundle = new Bundle();
        resultBundle.putInt("resultCode", errorCode);
        resultBundle.putString("resultMsg", errorMsg);
        response.setData(resultBundle);
        // Replies are labelled with the most recent request code, so the receiver matches them by
        // that static value.
        response.what = OnePassManager.lastRequestCode;
		manager.responseHandler.sendMessage(response);
      OnePassLogger.d("OnePassManager", DiscoveryData.decodeXor(""), SdkCodeException.decodeString(""));
    }
}

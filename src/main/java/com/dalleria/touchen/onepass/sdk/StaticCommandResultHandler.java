/*
 * Maps a command reply to a result code and message, like CommandResultHandler, but works only
 * through static fields of OnePassManager rather than an owner instance. The error message lookup
 * uses OnePassManager.appContext, which is then set to null on every path. The reply goes to
 * OnePassManager.callbackHandler, tagged with the static lastRequestCode.
 */
package com.dalleria.touchen.onepass.sdk;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.priretec.fido.uaf.util.ETRICertificate;
import com.dalleria.common.logger.OnePassLogger;
import com.dalleria.touchen.onepass.sdk.common.RaonResultCode;

import org.json.JSONException;
import org.json.JSONObject;

final class StaticCommandResultHandler extends Handler {

	@Override
    public void handleMessage(Message message) {
        String resultData;
        Boolean result;
        int respId;
        String msg;
        Message response;
        Bundle errorBundle;

		OnePassLogger.d("OnePassManager", ETRICertificate.unscrambleText(""), OPAuthentication.decodeXor(""));
        message.getData().getString("COMMAND_ID");
        resultData = message.getData().getString("DATA");
        result = message.getData().getBoolean("RESULT");
        OnePassLogger.i("OnePassManager", ETRICertificate.unscrambleText(""), new StringBuilder().insert(0, OPAuthentication.decodeXor("")).append(result).toString());
        // A false or missing RESULT, or a null or empty DATA, gives ERROR_PROTOCOL_NORECVDATA.
        if (!result.booleanValue() || resultData == null || resultData.isEmpty()) {
            respId = RaonResultCode.ERROR_PROTOCOL_NORECVDATA;
            // This lookup runs before appContext is cleared below, so it still sees the context
            // stored for this request.
            msg = RaonResultCode.getErrorMessage(RaonResultCode.ERROR_PROTOCOL_NORECVDATA, OnePassManager.appContext);
        } else {
			OnePassLogger.i("OnePassManager", ETRICertificate.unscrambleText(""), new StringBuilder().insert(0, OPAuthentication.decodeXor("")).append(resultData).toString());
            try {
                JSONObject jsonData = new JSONObject(resultData);
                String resultCStr = jsonData.getString("resultCode");
                msg = jsonData.getString("resultMsg");
                if ("000".equals((Object)resultCStr)) {
                    respId = RaonResultCode.RESULT_OK;
                } else {
                    // Codes other than "000" are parsed as decimal integers; for example, "500"
                    // becomes 500.
                    respId = Integer.valueOf(resultCStr);
                }
            } catch (JSONException ex) {
                respId = RaonResultCode.ERROR_JSONPARAING;
                msg = ex.getMessage();
            }
        }
        // appContext is cleared after every reply, so any later lookup needs it stored again.
        if (OnePassManager.appContext != null) {
            OnePassManager.appContext = null;
        }
        response = OnePassManager.callbackHandler.obtainMessage();
        errorBundle = new Bundle();
        errorBundle.putInt("resultCode", respId);
        errorBundle.putString("resultMsg", msg);
        response.setData(errorBundle);
        // The reply is labelled with the most recent request code held statically in
        // OnePassManager.
        response.what = OnePassManager.lastRequestCode;
        OnePassManager.callbackHandler.sendMessage(response);
        OnePassLogger.d("OnePassManager", ETRICertificate.unscrambleText(""), OPAuthentication.decodeXor(""));
    }
}

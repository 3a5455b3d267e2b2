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

		OnePassLogger.d((String)"OnePassManager", (String)ETRICertificate.unscrambleText((String)""), (String)OPAuthentication.decodeXor((String)""));
        message.getData().getString("COMMAND_ID");
        resultData = message.getData().getString("DATA");
        result = message.getData().getBoolean("RESULT");
        OnePassLogger.i((String)"OnePassManager", (String)ETRICertificate.unscrambleText((String)""), (String)new StringBuilder().insert(0, OPAuthentication.decodeXor((String)"")).append(result).toString());
        if (!result.booleanValue() || resultData == null || resultData.isEmpty()) {
            respId = 6021;
            msg = RaonResultCode.getErrorMessage((int)6021, OnePassManager.appContext);
        } else {
			OnePassLogger.i((String)"OnePassManager", (String)ETRICertificate.unscrambleText((String)""), (String)new StringBuilder().insert(0, OPAuthentication.decodeXor((String)"")).append(resultData).toString());
            try {
                JSONObject jsonData = new JSONObject((String)resultData);
                String resultCStr = jsonData.getString("resultCode");
                msg = jsonData.getString("resultMsg");
                if ("000".equals((Object)resultCStr)) {
                    respId = 1200;
                } else {
                    respId = Integer.valueOf((String)resultCStr);
                }
            } catch (JSONException ex) {
                respId = 6020;
                msg = ex.getMessage();
            }
        }
        if (OnePassManager.appContext != null) {
            OnePassManager.appContext = null;
        }
        response = OnePassManager.callbackHandler.obtainMessage();
        errorBundle = new Bundle();
        errorBundle.putInt("resultCode", respId);
        errorBundle.putString("resultMsg", msg);
        response.setData(errorBundle);
        response.what = OnePassManager.lastRequestCode;
        OnePassManager.callbackHandler.sendMessage(response);
        OnePassLogger.d((String)"OnePassManager", (String)ETRICertificate.unscrambleText((String)""), (String)OPAuthentication.decodeXor((String)""));
    }
}

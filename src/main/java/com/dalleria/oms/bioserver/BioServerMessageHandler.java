/*
 * Turns a command-result Message into a result Bundle for BioServerManager. It reads the command
 * ID, success flag, error code and error message from the message data. On success it copies
 * resultCode, resultMsg and resultData from the DATA JSON; on failure it maps the error code and
 * message to resultCode and resultMsg. Both paths hand the Bundle to manager.deliverResult on this
 * handler's thread.
 */
package com.dalleria.oms.bioserver;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.dalleria.common.logger.OnePassLogger;
import com.dalleria.oms.auth.command.AuthChange;
import com.dalleria.oms.auth.command2.GetInfoCommand;

import org.json.JSONObject;

class BioServerMessageHandler extends Handler {

    final BioServerManager manager;

    BioServerMessageHandler(BioServerManager manager) {
        // The no-argument Handler constructor binds to the constructing thread's Looper and throws
        // if that thread has none.
        super();
        this.manager = manager;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);

        OnePassLogger.d("BioServerManager", GetInfoCommand.decodeString(""), AuthChange.decodeString(""));

        // 1. 결과 데이터 추출
        String commandID = msg.getData().getString("COMMAND_ID");
        // A missing RESULT reads as false, so the message takes the failure path; a missing
        // ERRORCODE reads as 0.
        Boolean result = msg.getData().getBoolean("RESULT");
        int errorCode = msg.getData().getInt("ERRORCODE");
        String errorMsg = msg.getData().getString("ERRORMSG");

        OnePassLogger.i("BioServerManager", GetInfoCommand.decodeString(""), AuthChange.decodeString("") + commandID);
        OnePassLogger.i("BioServerManager", GetInfoCommand.decodeString(""), AuthChange.decodeString("") + result);
        OnePassLogger.i("BioServerManager", GetInfoCommand.decodeString(""), AuthChange.decodeString("") + errorCode);
        OnePassLogger.i("BioServerManager", GetInfoCommand.decodeString(""), AuthChange.decodeString("") + errorMsg);

        // The code becomes a decimal string, so -3 becomes "-3".
        String code = String.valueOf(errorCode);
        Bundle returnBundle = new Bundle();

        // 2. 성공 시 응답 JSON 파싱
        if (result == true) {
            try {
                String data = msg.getData().getString("DATA");
                OnePassLogger.i("BioServerManager", GetInfoCommand.decodeString(""), AuthChange.decodeString("") + data);
                // DATA that is not valid JSON throws and is caught, and the Bundle is still
                // delivered without the result keys.
                JSONObject jo = new JSONObject(data);

                if (jo.has("resultCode")) {
                    returnBundle.putString("resultCode", jo.getString("resultCode"));
                }
                if (jo.has("resultMsg")) {
                    returnBundle.putString("resultMsg", jo.getString("resultMsg"));
                }
                if (jo.has("resultData")) {
                    returnBundle.putString("resultData", jo.getString("resultData"));
                }
            } catch (Exception e) {
                // Keys added before the failure stay in the Bundle.
                OnePassLogger.e("BioServerManager", GetInfoCommand.decodeString(""), AuthChange.decodeString("") + e.getMessage());
            }

        // 3. 실패 시 errorCode/errorMsg를 resultCode/resultMsg에 매핑
        } else {
            // The failure path never sets resultData.
            returnBundle.putString("resultCode", code);
            returnBundle.putString("resultMsg", errorMsg);
        }

        // 4. 결과 전달
        manager.deliverResult(returnBundle);

        OnePassLogger.d("BioServerManager", GetInfoCommand.decodeString(""), AuthChange.decodeString(""));
    }
}

/*
 * Turns the result of an authentication step into updates on the PatternAuthView. It reads three
 * values from the message's data bundle: a result type, a JSON string and a success flag. Only a
 * successful message of the expected type is parsed further. The JSON gives a command and a
 * lock-status JSON. For the expected command, a non-zero lock status hands the status to the
 * view's over-max-wrong path, and a zero status sets the view's limit and asks for the pattern
 * again.
 */
package com.priretec.lockmodule.view;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.priretec.lockmodule.AuthStrings;
import com.priretec.lockmodule.core.PatternFileStore;
import com.dalleria.common.logger.OnePassLogger;
import com.dalleria.oms.asm.context.LockStatusContext;

import org.json.JSONObject;

class AuthResultHandler extends Handler {

    final PatternAuthView view;

    AuthResultHandler(PatternAuthView view) {
        this.view = view;
    }

    @Override
    public void handleMessage(Message msg) {
        OnePassLogger.d("", PatternFileStore.decode(""), AuthStrings.decode(""));

        String resultType = msg.getData().getString(PatternFileStore.decode(""));
        String jsonResult = msg.getData().getString(AuthStrings.decode(""));
        boolean bResult = msg.getData().getBoolean(PatternFileStore.decode(""));

        OnePassLogger.i("", AuthStrings.decode(""), PatternFileStore.decode("") + resultType);
        OnePassLogger.i("", AuthStrings.decode(""), PatternFileStore.decode("") + jsonResult);
        OnePassLogger.i("", AuthStrings.decode(""), PatternFileStore.decode("") + bResult);

        // A false flag or any other result type skips straight to the exit log. resultType must be
        // non-null whenever bResult is true, because equals is called on it.
        if(bResult && resultType.equals(AuthStrings.decode(""))) {

            OnePassLogger.i("", PatternFileStore.decode(""), AuthStrings.decode(""));

            try{
                JSONObject cmdJson = new JSONObject(jsonResult);
                String cmd = cmdJson.getString("");
                String result = cmdJson.getString(PatternFileStore.decode(""));

                OnePassLogger.i("", AuthStrings.decode(""), PatternFileStore.decode("") + cmd);
                OnePassLogger.i("", AuthStrings.decode(""), PatternFileStore.decode("") + result);

                if(AuthStrings.decode("").equals(cmd)) {
                    // When result is null these -1 values stay in place, and a lockStatus of -1
                    // counts as non-zero, so it takes the lock branch below.
                    int nMaxWrongCount = -1;
                    int nWrongCount  = -1;
                    int lockStatus = -1;
                    int localFailType = -1;
                    LockStatusContext lockStatContext = null;

                    if(result != null) {
                        lockStatContext = LockStatusContext.fromJSON(result);

                        // The view's maximum is one more than the allowed failure count, so an
                        // allowance of 4 gives a maximum of 5.
                        nMaxWrongCount = lockStatContext.getLocalFailAllowCnt()+1;
                        nWrongCount = lockStatContext.getLocalFailCnt();
                        lockStatus = lockStatContext.getLockStatus();
                        localFailType = lockStatContext.getLocalFailType();
                        view.nWrongCnt = nWrongCount;
                    }

                    if(lockStatus != 0) {
                        OnePassLogger.i("", PatternFileStore.decode(""), AuthStrings.decode(""));
                        Bundle data_Lock = new Bundle();
                        data_Lock.putString("", lockStatContext.toJSON());
                        view.doOverMaxWrongCnt(null, data_Lock);
                    }
                    else {
                        view.patternDesign.setMaxWrongCnt(nMaxWrongCount);
                        view.reInputPattern(localFailType);

                    }

                }
                else {

                    OnePassLogger.e("", PatternFileStore.decode(""), AuthStrings.decode("") + cmd);
                    view.patternError((short) 2);
                }
            }
            catch (Exception e){
                OnePassLogger.e("", PatternFileStore.decode(""), AuthStrings.decode("") + e.getMessage());
                view.patternError((short) 102);

            }
        }
        OnePassLogger.d("", PatternFileStore.decode(""), AuthStrings.decode(""));
    }
}

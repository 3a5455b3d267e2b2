/*
 * Receives result messages from a pattern-lock flow and turns them into a short result code sent
 * on to PatternDlgHelper's own handler. Message 1005 is passed straight to the helper's
 * handleLockStatus. Message 1002 carries a "resultCode" string. On "0000" it applies the helper's
 * key index to its lock manager and initialises it; on any other code it forwards that code. Other
 * message codes only produce log output.
 */
package com.priretec.fido.auth.sw.sdk;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.priretec.lockmodule.api.PatternManager;
import com.priretec.lockmodule.core.ErrorMessages;
import com.dalleria.common.logger.OnePassLogger;

class PatternDlgMessageHandler extends Handler {
    /**
     * Provides the lock manager, the key index and the m_handler that receive the outcome of
     * message 1002.
     */
    final PatternDlgHelper dlgHelper;

    PatternDlgMessageHandler(PatternDlgHelper helper) {
        dlgHelper = helper;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);

        OnePassLogger.d("PatternDlgHelper", PatternManager.decodeString(""), ErrorMessages.decode(""));

        Bundle resultBun = msg.getData();

        switch (msg.what) {
            case 1005: {
                dlgHelper.handleLockStatus(resultBun);
                break;
            }
            case 1002: {
                OnePassLogger.d("PatternDlgHelper", PatternManager.decodeString(""), ErrorMessages.decode(""));

                boolean setResult = false;
                String resultCode = resultBun.getString("resultCode");
                OnePassLogger.i("PatternDlgHelper", PatternManager.decodeString(""), new StringBuilder().insert(0, ErrorMessages.decode("")).append(resultCode).toString());
                // Only the exact string "0000" counts as success; null or any other text follows
                // the failure branch.
                if ("0000".equals(resultCode)) {
                    setResult = true;
                }

                if (setResult) {
                    try {
                        // The key index must be set before initAll, so that initialisation applies
                        // to the chosen key.
                        dlgHelper.lockManager.setKeyIndex(dlgHelper.keyIndex);
                        dlgHelper.lockManager.initAll();
                    } catch (Exception e) {

                        OnePassLogger.e("PatternDlgHelper", PatternManager.decodeString(""), new StringBuilder().insert(0, ErrorMessages.decode("")).append(e.getMessage()).toString());

                        OnePassLogger.e("PatternDlgHelper", PatternManager.decodeString(""), ErrorMessages.decode(""));
                        Bundle resBundle = new Bundle();
                        // If setting up the lock manager throws, the outcome sent is 2 instead of
                        // 0, and the return stops the success report below from also being sent.
                        resBundle.putShort("res", (short) 2);

                        // obtainMessage leaves what at 0, so the receiver tells outcomes apart
                        // only by the "res" short in the bundle.
                        Message m = dlgHelper.m_handler.obtainMessage();
                        m.setData(resBundle);
                        dlgHelper.m_handler.sendMessage(m);

                        return;
                    }
                    OnePassLogger.i("PatternDlgHelper", PatternManager.decodeString(""), ErrorMessages.decode(""));

                    Bundle resBundle = new Bundle();
                    resBundle.putShort("res", (short) 0);

                    Message m = dlgHelper.m_handler.obtainMessage();
                    m.setData(resBundle);
                    dlgHelper.m_handler.sendMessage(m);
                } else {
                    OnePassLogger.w("PatternDlgHelper", PatternManager.decodeString(""), ErrorMessages.decode(""));
                    Bundle resBundle = new Bundle();
                    if ((resultCode != null) && (!resultCode.isEmpty())) {
                        // The service's code is forwarded as a number; for example, "0013" becomes
                        // 13. Text that is not a decimal short makes Short.valueOf throw
                        // NumberFormatException.
                        resBundle.putShort("res", Short.valueOf(resultCode).shortValue());
                    } else {
                        // A missing or empty code is reported as 2, the same value used for a
                        // setup exception.
                        resBundle.putShort("res", (short) 2);
                    }
                    Message m = dlgHelper.m_handler.obtainMessage();
                    m.setData(resBundle);
                    dlgHelper.m_handler.sendMessage(m);
                }
                OnePassLogger.d("PatternDlgHelper", PatternManager.decodeString(""), ErrorMessages.decode(""));
                break;
            }
        }

        OnePassLogger.d("PatternDlgHelper", PatternManager.decodeString(""), ErrorMessages.decode(""));
    }
}

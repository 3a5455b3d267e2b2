/*
 * Dialog button handler that aborts a log send: whichever dialog or button triggered it, it
 * records a failed send result on the manager and posts a message carrying sendResult false to the
 * given handler, the same reply key the upload callbacks use.
 */
package com.dalleria.common.logger;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

class SendCancelListener implements DialogInterface.OnClickListener {
    final OPLoggerManager manager;
    final Handler handler;

    SendCancelListener(OPLoggerManager manager, Handler handler) {
        this.manager = manager;
        this.handler = handler;
    }

    @Override
    public void onClick(DialogInterface mDlg, int i) {
        OnePassLogger.i("OPLoggerManager", RSLogger.decrypt(""), RSLogger.decrypt(""));
        Bundle respBundle = new Bundle();
        Message reply = this.handler.obtainMessage();
        this.manager.setLogSendResult(false);
        respBundle.putBoolean("sendResult", false);
        reply.setData(respBundle);
        this.handler.sendMessage(reply);
    }
}

/*
 * Handles the confirming button of the log-upload consent dialog. It marks the user's agreement on
 * the manager and then starts the log upload with the handler it was given.
 */
package com.dalleria.common.logger;

import android.content.DialogInterface;
import android.os.Handler;

class SendConfirmListener implements DialogInterface.OnClickListener {
    final OPLoggerManager manager;
    final Handler handler;

    SendConfirmListener(OPLoggerManager manager, Handler handler) {
        this.manager = manager;
        this.handler = handler;
    }

    @Override
    public void onClick(DialogInterface mDlg, int i) {
        OnePassLogger.i("OPLoggerManager", RSLogger.decrypt(""), RSLogger.decrypt(""));
        this.manager.setIsGetAgreement(true);
        this.manager.sendLog(this.handler);
    }
}

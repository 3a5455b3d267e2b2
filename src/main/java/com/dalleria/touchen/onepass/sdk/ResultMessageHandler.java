/*
 * Ends a OnePass session in one of two ways, chosen by the logger manager's send mode. With an
 * empty send mode it notifies the app handler and at once returns the stored response data to the
 * app under the launcher's response key. Otherwise it shows a dialog whose text depends on a
 * boolean success flag in the message. Pressing OK is handled by a DialogClickListener bound to
 * this handler.
 */
package com.dalleria.touchen.onepass.sdk;

import com.dalleria.touchen.onepass.sdk.structs.KeyStrings;
import com.dalleria.touchen.onepass.sdk.m.SdkCodeException;
import android.app.AlertDialog;
import android.os.Handler;
import android.os.Message;

import com.dalleria.common.logger.OnePassLogger;

class ResultMessageHandler extends Handler {
    final OnePassSessionHolder sessionHolder;

    ResultMessageHandler(OnePassSessionHolder holder) {
        sessionHolder = holder;
    }

    @Override
    public void handleMessage(Message message) {
        super.handleMessage(message);
        OnePassLogger.d("OPMainActivity", KeyStrings.decode(""), Deregister.decodeXor(""));

        String sendMode = ActivityLauncher.loggerManager.getSendMode();
        // Comparing from the literal side stays false for a null send mode, so null falls through
        // to the dialog path.
        if ("".equals(sendMode)) {
            OnePassLogger.i("OPMainActivity", KeyStrings.decode(""), Deregister.decodeXor(""));

            sessionHolder.launcher.notifyAppHandler();
            OnePassManager.ResponseToApp(sessionHolder.launcher.responseKey, sessionHolder.responseData);
            OnePassLogger.d("OPMainActivity", KeyStrings.decode(""), Deregister.decodeXor(""));
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(sessionHolder.launcher.context);
        boolean isSuccess = message.getData().getBoolean(KeyStrings.decode(""));

        OnePassLogger.i("OPMainActivity", Deregister.decodeXor(""),
                new StringBuilder().insert(0, KeyStrings.decode("")).append(isSuccess).toString());

        if (isSuccess)
            builder.setMessage(ActivityLauncher.loggerManager.getSuccessMsg());
        else
            builder.setMessage(ActivityLauncher.loggerManager.getFailMsg());

        builder.setPositiveButton(ActivityLauncher.loggerManager.getBtnOkString(), new DialogClickListener(this));
        // Not cancelable, so the only way to leave the dialog is the positive button and its
        // listener.
        builder.setCancelable(false);
        builder.show();

        OnePassLogger.d("OPMainActivity", Deregister.decodeXor(""), KeyStrings.decode(""));
    }
}

/*
 * Handles messages posted back to an authentication flow: when the bundle holds a decoded marker
 * value, it logs an error and passes the bundle's title and message to ErrorNotifier under the
 * authentication's context.
 */
package com.dalleria.touchen.onepass.sdk;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.priretec.fido.uaf.processor.AuthResp;
import com.priretec.fido.uaf.util.ByteHelper;

class AuthErrorHandler extends Handler {
    final OPAuthentication authentication;

    AuthErrorHandler(OPAuthentication auth) {
        authentication = auth;
    }

    @Override
    public void handleMessage(Message msg) {
        Bundle extras = msg.getData();
        // The marker is read under a decoded key, and a bundle without it yields null, which never
        // equals the expected value.
        String key = extras.getString(AuthResp.unscramble(""));

        if (ByteHelper.unscrambleString("").equals(key)) {
            String tag = AuthResp.unscramble("");
            String message = ByteHelper.unscrambleString("");
            Log.e(tag, message);

            // The cast needs authentication.context to hold a Context.
            Context context = (Context) authentication.context;
            String title = extras.getString(AuthResp.unscramble(""));
            String errorMsg = extras.getString(ByteHelper.unscrambleString(""));
            ErrorNotifier.notifyError(context, title, errorMsg);
        }
    }
}

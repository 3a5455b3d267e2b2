/*
 * Reads a type string from each incoming message's data Bundle. When the type matches one expected
 * value, it takes an error code and an error message from the same Bundle and shows them through
 * ErrorNotifier, using the owning Deregister's context. Messages of any other type are only
 * logged.
 */
package com.dalleria.touchen.onepass.sdk;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.priretec.fido.uaf.application.DiscoveryData;
import com.dalleria.common.logger.OnePassLogger;
import com.dalleria.touchen.onepass.sdk.m.SdkCodeException;

class MessageHandler extends Handler {

    final Deregister handlerOwner;

    MessageHandler(Deregister deregister) {
        handlerOwner = deregister;
    }

    @Override
    public void handleMessage(Message message) {
        OnePassLogger.d("", SdkCodeException.decodeString(""), DiscoveryData.decodeXor(""));

        Bundle data = message.getData();

        String type = data.getString(SdkCodeException.decodeString(""));

        // The constant is the receiver of equals, so a missing type key makes getString return
        // null and the test fails quietly instead of throwing.
        if(DiscoveryData.decodeXor("").equals(type)) {
            String errorCode = data.getString(SdkCodeException.decodeString(""));
            String errorMessage = data.getString(DiscoveryData.decodeXor(""));
            // The code and message are passed on as read; either is null if its key is absent.
            ErrorNotifier.notify(handlerOwner.context, errorCode, errorMessage);
        }

        OnePassLogger.d("", SdkCodeException.decodeString(""), DiscoveryData.decodeXor(""));
    }
}

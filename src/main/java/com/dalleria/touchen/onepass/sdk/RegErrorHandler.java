/*
 * Does for registration what the authentication error handler does: a bundle holding a decoded
 * marker value leads to an error log and an ErrorNotifier call with the bundle's title and
 * message, using the registration's context.
 */
package com.dalleria.touchen.onepass.sdk;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.priretec.fido.uaf.metadata.rgbPalletteEntry;

class RegErrorHandler extends Handler {
    final OPRegistration registration;

    RegErrorHandler(OPRegistration reg) {
        registration = reg;
    }

    @Override
    public void handleMessage(Message msg) {
        Bundle extras = msg.getData();
        String key = extras.getString(rgbPalletteEntry.unscramble(""));

        if (DiscoveryController.decode("").equals(key)) {
            String tag = rgbPalletteEntry.unscramble("");
            String message = DiscoveryController.decode("");
            Log.e(tag, message);

            // The cast needs registration.context to hold a Context.
            Context context = (Context) registration.context;
            String title = extras.getString(rgbPalletteEntry.unscramble(""));
            String errorMsg = extras.getString(DiscoveryController.decode(""));
            ErrorNotifier.notifyError(context, title, errorMsg);
        } else {
            // The value read here is neither stored nor acted on, so messages without the marker
            // change nothing.
            extras.getString(rgbPalletteEntry.unscramble(""));
        }
    }
}

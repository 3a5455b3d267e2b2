/*
 * Handles a button press on a dialog by telling the session's launcher to notify its app handler,
 * then sending the session's stored response data back to the calling app under the launcher's
 * response key.
 */
package com.dalleria.touchen.onepass.sdk;

import com.priretec.fido.uaf.metadata.MetadataTOCJwt;
import com.priretec.fido.uaf.metadata.MetadataService;
import com.dalleria.touchen.onepass.sdk.m.SdkCodeException;
import android.content.DialogInterface;

import com.dalleria.common.logger.OnePassLogger;

class DialogClickListener implements DialogInterface.OnClickListener {

    final ResultMessageHandler handler;

    DialogClickListener(ResultMessageHandler handler) {
        this.handler = handler;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {

        OnePassLogger.i("OPMainActivity", MetadataService.decodeText(""), MetadataTOCJwt.decodeMessage("") );
        // The button index i is never read, so every button triggers the same notify-then-respond
        // sequence.
        this.handler.sessionHolder.launcher.notifyAppHandler();
        OnePassManager.ResponseToApp(this.handler.sessionHolder.launcher.responseKey, this.handler.sessionHolder.responseData);
        OnePassLogger.d("OPMainActivity", MetadataService.decodeText(""), MetadataTOCJwt.decodeMessage("") );

    }
}

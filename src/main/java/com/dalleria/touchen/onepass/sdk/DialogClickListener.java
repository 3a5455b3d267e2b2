package com.dalleria.touchen.onepass.sdk;

import android.content.DialogInterface;

import com.priretec.fido.uaf.metadata.MetadataService;
import com.priretec.fido.uaf.metadata.MetadataTOCJwt;
import com.dalleria.common.logger.OnePassLogger;

class DialogClickListener implements DialogInterface.OnClickListener {

    final ResultMessageHandler handler;

    DialogClickListener(ResultMessageHandler handler) {
        this.handler = handler;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {

        OnePassLogger.i("OPMainActivity", MetadataService.decodeText(""), MetadataTOCJwt.decodeMessage("") );
        this.handler.owner.owner.close();
        OnePassManager.ResponseToApp(this.handler.owner.owner.busy, this.handler.owner.result);
        OnePassLogger.d("OPMainActivity", MetadataService.decodeText(""), MetadataTOCJwt.decodeMessage("") );

    }
}

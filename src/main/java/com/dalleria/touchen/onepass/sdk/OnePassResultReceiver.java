/*
 * Receives a launched screen's result and routes it into ActivityLauncher. A result code of -1
 * means the bundle carries an inner code, where RESULT_CONFIRMED becomes a success and anything
 * else becomes an error with its message. Any other result code is reported as an error directly,
 * and afterwards the launcher's receiver reference is cleared.
 */
package com.dalleria.touchen.onepass.sdk;

import com.priretec.fido.uaf.metadata.MetadataService;
import com.dalleria.touchen.onepass.sdk.m.SdkCodeException;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

import com.priretec.fido.uaf.application.DiscoveryData;
import com.dalleria.common.logger.OnePassLogger;

class OnePassResultReceiver extends ResultReceiver {
    final ActivityLauncher launcher;

    OnePassResultReceiver(ActivityLauncher activityLauncher, Handler handler) {
        super(handler);
        launcher = activityLauncher;
    }

    @Override
    protected void onReceiveResult(int resultCode, Bundle resultData) {
        super.onReceiveResult(resultCode, resultData);

        OnePassLogger.d("OPMainActivity", MetadataService.decodeText(""), DiscoveryData.decodeXor(""));
        OnePassLogger.i("OPMainActivity", MetadataService.decodeText(""),
                new StringBuilder().insert(0, DiscoveryData.decodeXor("")).append(resultCode).toString());
        OnePassLogger.i("OPMainActivity", MetadataService.decodeText(""),
                new StringBuilder().insert(0, DiscoveryData.decodeXor("")).append(resultData).toString());

        if (resultCode == -1) {
            // On this path resultData must be non-null, and a missing "RESULT" key reads as 0.
            int errorCode = resultData.getInt("RESULT");
            String resultMsg = resultData.getString("resultMsg");

            if (errorCode == OPPlainViewActivity.RESULT_CONFIRMED)
                launcher.handleResult(OnePassManager.RESULT_OK, null);
            else
                launcher.finishWithError(errorCode, resultMsg);
        } else {
            // The raw resultCode itself becomes the error code with no message, and resultData is
            // not read here, so it may be null.
            launcher.finishWithError(resultCode, null);
        }

        // Cleared after either branch, so this receiver stops being the launcher's active one once
        // any result has been handled.
        launcher.resultReceiver = null;
        OnePassLogger.d("OPMainActivity", MetadataService.decodeText(""), DiscoveryData.decodeXor(""));
    }
}

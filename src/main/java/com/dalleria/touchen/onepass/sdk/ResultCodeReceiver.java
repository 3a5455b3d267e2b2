/*
 * Receives the outcome from the plain-view screen and either submits or abandons the
 * authentication session's pending request. On confirmation it sends session.pendingRequest to the
 * UAF request URL with session.requestCallback; otherwise it reports the result code and message
 * through sendError.
 */
package com.dalleria.touchen.onepass.sdk;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

import com.dalleria.common.http.RaonHttpRequest;
import com.dalleria.touchen.onepass.sdk.job.ServerConfig;

class ResultCodeReceiver extends ResultReceiver {

    final OPAuthentication session;

    ResultCodeReceiver(OPAuthentication session, Handler handler) {
        super(handler);
        this.session = session;
    }

    @Override
    protected void onReceiveResult(int resultCode, Bundle resultData) {
        super.onReceiveResult(resultCode, resultData);

        // The resultCode argument is ignored; the outcome comes only from the Bundle's RESULT
        // entry, which defaults to 3 when absent.
        int result = resultData.getInt("RESULT", 3);
        String resultMsg = resultData.getString("resultMsg");

        if (result == OPPlainViewActivity.RESULT_CONFIRMED) {
            RaonHttpRequest.response(session.context, ServerConfig.getUafRequestUrl(),
                    1, session.pendingRequest, session.requestCallback);
        } else {
            session.sendError(result, resultMsg);
        }

        // pendingRequest is cleared in both branches, after it has been handed to the request
        // call, so a confirmed request is not held for reuse.
        session.pendingRequest = null;
    }
}

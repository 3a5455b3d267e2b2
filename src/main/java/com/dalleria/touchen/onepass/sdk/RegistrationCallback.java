/*
 * Receives the result of the registration HTTP request and turns it into either an error report or
 * a UAF operation message. Errors and invalid replies go to the OPRegistration session through
 * notifyResult and sendError, and processing stops. A valid reply is parsed into a
 * ReturnUAFRequest and must carry status 1200. The session's customChallenge is then set or
 * cleared, its state is cleared, and the raw request is stored. Finally a UAF_OPERATION message
 * with what = 1 is posted to session.messageHandler.
 */
package com.dalleria.touchen.onepass.sdk;

import com.priretec.fido.uaf.protocol.ServerData;
import com.dalleria.touchen.onepass.sdk.m.SdkCodeException;
import android.os.Bundle;
import android.os.Message;

import com.priretec.fido.uaf.application.ReturnUAFRequest;
import com.priretec.fido.uaf.application.StatusCode;
import com.dalleria.common.http.IRaonHTTPCallback;
import com.dalleria.common.logger.OnePassLogger;

import org.json.JSONException;
import org.json.JSONObject;
import com.dalleria.touchen.onepass.sdk.common.RaonResultCode;

class RegistrationCallback implements IRaonHTTPCallback {

    final OPRegistration session;

    RegistrationCallback(OPRegistration session) {
        this.session = session;
    }

    @Override
    public void onError(int errorCode, String errorMessage) {

        OnePassLogger.d("OPRegister", ServerData.decipherText(""), DiscoveryController.decode("") );

        OnePassLogger.i("OPRegister", ServerData.decipherText(""), DiscoveryController.decode("") + errorCode );

        OnePassLogger.i("OPRegister", ServerData.decipherText(""), DiscoveryController.decode("") + errorMessage);

        // A transport error is reported twice: through notifyResult for display and through
        // sendError with the error code and message unchanged.
        session.notifyResult(SdkCodeException.decodeString(""), errorMessage);
        session.sendError(errorCode, errorMessage);

        OnePassLogger.d("OPRegister", DiscoveryController.decode(""), ServerData.decipherText(""));

    }

    @Override
    public void onSuccess(String body, String channelBinding, String signature) {

        OnePassLogger.d("OPRegister", DiscoveryController.decode(""), ServerData.decipherText("") );

        // A null or empty body stops here with ERROR_REQ_RESPONSE_NULL before any parsing is
        // tried.
        if( body == null || body.isEmpty() ) {
            OnePassLogger.e("OPRegister", DiscoveryController.decode(""), ServerData.decipherText(""));
            session.notifyResult("Error", DiscoveryController.decode(""));
            session.sendError(RaonResultCode.ERROR_REQ_RESPONSE_NULL, SdkCodeException.decodeString(""));
            OnePassLogger.d("OPRegister", DiscoveryController.decode(""), ServerData.decipherText("") );
            return;
        }

        ReturnUAFRequest returnUAFRequest = null;

        // Any exception from fromJSON is caught and reported as ERROR_UAFREQUEST_DECODING; this
        // path calls sendError but not notifyResult.
        try {
            returnUAFRequest = ReturnUAFRequest.fromJSON(body);
        } catch (Exception e) {
            OnePassLogger.e("OPRegister", DiscoveryController.decode(""), ServerData.decipherText("") + e.getMessage());

            OnePassLogger.e("OPRegister", DiscoveryController.decode(""), ServerData.decipherText("") );
            session.sendError(RaonResultCode.ERROR_UAFREQUEST_DECODING, DiscoveryController.decode(""));
            OnePassLogger.d("OPRegister", ServerData.decipherText(""), DiscoveryController.decode(""));
            return;
        }

        // fromJSON can return null without throwing, so that case gets its own code,
        // ERROR_RETURNUAFREQUEST_NULL.
        if(returnUAFRequest == null) {

            OnePassLogger.e("OPRegister", ServerData.decipherText(""), DiscoveryController.decode(""));
            session.notifyResult("Error", SdkCodeException.decodeString("") );
            session.sendError(RaonResultCode.ERROR_RETURNUAFREQUEST_NULL, DiscoveryController.decode(""));
            OnePassLogger.d("OPRegister", ServerData.decipherText(""), DiscoveryController.decode("") );
            return;
        }

        long statusCode = returnUAFRequest.getStatusCode();
        // Only status 1200 continues. Any other value is cast to int and used both for the
        // displayed status message and as the error code passed to sendError.
        if(statusCode != 1200) {
            OnePassLogger.e("OPRegister", ServerData.decipherText(""), DiscoveryController.decode("") );
            session.notifyResult("Error", StatusCode.getStatusMessage((int) returnUAFRequest.getStatusCode() ));

            String description = null;

            // The server may put a description inside the uafRequest JSON. If that text is not
            // JSON or lacks the key, the JSONException is swallowed and description stays null.
            try {
                String responseString = returnUAFRequest.getUafRequest();
                JSONObject jsonObject = new JSONObject(responseString);
                description = jsonObject.getString(ServerData.decipherText(""));
            } catch (JSONException e) {
            }

            // A null or empty description falls back to the generic message for the status code.
            if( description == null || description.isEmpty() ) {
                description = StatusCode.getStatusMessage((int) returnUAFRequest.getStatusCode());
            }

            session.sendError((int) returnUAFRequest.getStatusCode(), description );
            OnePassLogger.d("OPRegister", DiscoveryController.decode(""), ServerData.decipherText(""));
            return;
        }

        String customChallengeVersion = returnUAFRequest.getCustomChallengeVersion();
        String uafRequest;

        OnePassLogger.i("OPRegister", DiscoveryController.decode(""), ServerData.decipherText("")+customChallengeVersion);

        // There are three cases. A null version clears customChallenge and forwards the request as
        // is. An empty version creates and tags a challenge but still forwards the unchanged
        // request. Any other version also rebuilds the request with the challenge bytes through
        // buildChallengeResponse.
        if (customChallengeVersion == null) {
            uafRequest = returnUAFRequest.getUafRequest();
            session.customChallenge = null;
        } else if (customChallengeVersion.equals("")) {
            session.customChallenge = session.createCustomChallenge(returnUAFRequest.getUafRequest());
            session.customChallenge.setCustomChallengeVersion(customChallengeVersion);
            uafRequest = returnUAFRequest.getUafRequest();
        } else {
            session.customChallenge = session.createCustomChallenge(returnUAFRequest.getUafRequest());
            session.customChallenge.setCustomChallengeVersion(customChallengeVersion);
            uafRequest = session.buildChallengeResponse(returnUAFRequest.getUafRequest(),
                    session.customChallenge.getCustomChallengeBytes());
        }

        // State is cleared before storing. What is stored is always the raw request from the
        // server, not the possibly rebuilt uafRequest that is sent.
        session.clearState();
        session.storeUafRequest(returnUAFRequest.getUafRequest());
        OnePassLogger.i("OPRegister", DiscoveryController.decode(""), ServerData.decipherText("")+ uafRequest);

        // These Bundle keys are what the receiving handler reads. The facetIds key carries
        // session.sessionId, and channelBindings carries the value the HTTP layer passed to
        // onSuccess.
        Bundle bundle = new Bundle();
        bundle.putString("Type", "UAF_OPERATION");
        bundle.putString("message", uafRequest);
        bundle.putString("channelBindings", channelBinding);
        bundle.putString("fidoClientType", session.jobInfo.getFidoClientType());
        bundle.putString("facetIds", session.sessionId);

        // The message is queued with what = 1, so it is handled later on messageHandler's thread
        // rather than inside this callback.
        Message msg = new Message();
        msg.what = 1;
        msg.setData(bundle);
        session.messageHandler.sendMessage(msg);

        OnePassLogger.d("OPRegister", DiscoveryController.decode(""), ServerData.decipherText(""));
    }
}

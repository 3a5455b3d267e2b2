/*
 * Sends each message's bundle to the UAF client with request code 3502 through a new
 * OPClientListActivity, whatever msg.what is.
 */
package com.dalleria.touchen.onepass.sdk;

import android.os.Handler;
import android.os.Message;

import com.dalleria.touchen.onepass.sdk.m.OnePassException;
import com.dalleria.touchen.onepass.sdk.common.RaonResultCode;

/**
 * Hands the authentication's UAF request to the UAF client; its answer comes to the job's eventHandler.
 */
class AuthListenerHandler extends Handler {
	final OPAuthentication authentication;

	AuthListenerHandler(OPAuthentication authentication) {
		super();
		this.authentication = authentication;
	}

	@Override
	public void handleMessage(Message msg) {
		try {
			OPClientListActivity clientListActivity = new OPClientListActivity(authentication.context);
			// The response handler is set before sending so that the client's answer reaches the
			// job's eventHandler. A discovery failure is reported as ERROR_DISCOVERY_FAIL.
			clientListActivity.setResponseHandler(authentication.eventHandler);
			clientListActivity.sendIntentToRaonFClient(msg.getData(), 3502, authentication.context);
		} catch (OnePassException e) {
			authentication.sendError(RaonResultCode.ERROR_DISCOVERY_FAIL, e.getMessage());
		}
	}
}

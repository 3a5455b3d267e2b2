/*
 * Passes every message on to OPAuthentication.onActivityResult: msg.what becomes the request code,
 * the bundle's resultCode int becomes the result code (0 when absent), and the bundle itself is
 * the data.
 */
package com.dalleria.touchen.onepass.sdk;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

/**
 * The UAF client's answer to an authentication request (request code 3502).
 */
class AuthEventHandler extends Handler {
	final OPAuthentication authentication;

	AuthEventHandler(OPAuthentication authentication) {
		super();
		this.authentication = authentication;
	}

	@Override
	public void handleMessage(Message msg) {
		Bundle data = msg.getData();
		authentication.onActivityResult(msg.what, data.getInt("resultCode"), data);
	}
}

/*
 * Handler that passes the UAF client's message to OPRegistration.onActivityResult as its what
 * code, the bundle's resultCode int and the bundle; onActivityResult ignores any code other than
 * 3501.
 */
package com.dalleria.touchen.onepass.sdk;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

/**
 * The UAF client's answer to a registration request (request code 3501).
 */
class RegisterEventHandler extends Handler {
	final OPRegistration registration;

	RegisterEventHandler(OPRegistration registration) {
		super();
		this.registration = registration;
	}

	@Override
	public void handleMessage(Message msg) {
		Bundle data = msg.getData();
		registration.onActivityResult(msg.what, data.getInt("resultCode"), data);
	}
}

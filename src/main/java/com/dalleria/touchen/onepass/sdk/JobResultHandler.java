/*
 * Handler that unpacks the UAF client's message and forwards its what code, the bundle's
 * resultCode int and the bundle itself to Deregister.handleActivityResult.
 */
package com.dalleria.touchen.onepass.sdk;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

/**
 * The UAF client's answer to a deregistration request (request code 3503).
 */
class JobResultHandler extends Handler {
	final Deregister deregistration;

	JobResultHandler(Deregister deregistration) {
		super();
		this.deregistration = deregistration;
	}

	@Override
	public void handleMessage(Message msg) {
		Bundle data = msg.getData();
		deregistration.handleActivityResult(msg.what, data.getInt("resultCode"), data);
	}
}

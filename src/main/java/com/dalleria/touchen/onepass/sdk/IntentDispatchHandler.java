/*
 * Carries out the dispatch step of DiscoveryController on this handler's looper. It builds an
 * OPClientListActivity with the controller's context, registers the controller's responseHandler
 * on it, and passes along the message bundle and what code. If sending throws OnePassException,
 * discovery is ended at once through sendResult with ERROR_DISCOVERY_FAIL.
 */
package com.dalleria.touchen.onepass.sdk;

import com.priretec.fido.uaf.metadata.BiometricAccuracyDescriptor;
import com.dalleria.touchen.onepass.sdk.m.SdkCodeException;
import android.os.Handler;
import android.os.Message;

import com.dalleria.common.logger.OnePassLogger;
import com.dalleria.touchen.onepass.sdk.common.RaonResultCode;
import com.dalleria.touchen.onepass.sdk.m.OnePassException;

class IntentDispatchHandler extends Handler {
	final DiscoveryController controller;
	
	IntentDispatchHandler(DiscoveryController owner) {
		super();
		controller = owner;
	}

	@Override
	public void handleMessage(Message intentMsg) {
		OnePassLogger.d("OPDiscoveryActivity", BiometricAccuracyDescriptor.decodeText(""), RaonResultCode.decodeText(""));
		try {
			OPClientListActivity clientListActivity = new OPClientListActivity(controller.context);
			clientListActivity.setResponseHandler(controller.responseHandler);
			// The what code is passed on unchanged; for example, messageBase 0 gives 3500.
			clientListActivity.sendIntentToRaonFClient(intentMsg.getData(), intentMsg.what, controller.context);
		} catch (OnePassException ex) {
			OnePassLogger.e("OPDiscoveryActivity", BiometricAccuracyDescriptor.decodeText(""), new StringBuilder().insert(0, RaonResultCode.decodeText("")).append(ex.getMessage()).toString());
			// sendResult also releases the controller's lists and answers the requesting app, so
			// nothing further runs after this failure.
			controller.sendResult(RaonResultCode.ERROR_DISCOVERY_FAIL, BiometricAccuracyDescriptor.decodeText(""));
			OnePassLogger.d("OPDiscoveryActivity", RaonResultCode.decodeText(""), BiometricAccuracyDescriptor.decodeText(""));
			return;
		}
		OnePassLogger.d("OPDiscoveryActivity", RaonResultCode.decodeText(""), BiometricAccuracyDescriptor.decodeText(""));
	}
}

/*
 * Handler tied to an ActivityLauncher and a fixed Bundle. For any message it ignores the message's
 * contents, calls the launcher's notifyAppHandler, and then passes the stored bundle to
 * OnePassManager.ResponseToApp under the launcher's responseKey.
 */
package com.dalleria.touchen.onepass.sdk;

import com.priretec.fido.uaf.metadata.MetadataService;
import com.dalleria.touchen.onepass.sdk.m.SdkCodeException;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.priretec.fido.uaf.protocol.AuthCriteria;
import com.dalleria.common.logger.OnePassLogger;

class ResponseMessageHandler extends Handler {
	ResponseMessageHandler(ActivityLauncher launcher, Bundle bundle) {
		this.launcher = launcher;
		this.bundle = bundle;
	}

	@Override
	public void handleMessage(Message message) {
		super.handleMessage(message);
		OnePassLogger.i("", AuthCriteria.unmask(""), MetadataService.decode(""));
		this.launcher.notifyAppHandler();
		OnePassManager.ResponseToApp(this.launcher.responseKey, this.bundle);
	}

	final Bundle bundle;
	final ActivityLauncher launcher;
}

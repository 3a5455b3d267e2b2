/*
 * Dialog click listener that, on any button, notifies the launcher's app handler, marks log
 * sending as succeeded on the static ActivityLauncher.loggerManager, and then hands the Bundle
 * captured at construction to OnePassManager.ResponseToApp under the launcher's responseKey.
 */
package com.dalleria.touchen.onepass.sdk;

import com.dalleria.touchen.onepass.sdk.m.SdkCodeException;
import android.content.DialogInterface;
import android.os.Bundle;

import com.priretec.fido.uaf.protocol.AuthCriteria;
import com.dalleria.common.logger.OnePassLogger;

class ResponseDialogListener implements DialogInterface.OnClickListener {
	final ActivityLauncher owner;
	final Bundle bundle;

	ResponseDialogListener(ActivityLauncher activityLauncher, Bundle bundle){
		this.owner = activityLauncher;
		this.bundle = bundle;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		OnePassLogger.i("", AuthCriteria.unmask(""), SdkCodeException.decodeString(""));
		
		owner.notifyAppHandler();
		ActivityLauncher.loggerManager.setLogSendSucceed();
		
		OnePassManager.ResponseToApp(owner.responseKey, bundle);
	}
}

/*
 * Turns request messages into Android intents that open the SDK's screens, using settings read
 * from the shared OnePassManager. For each message the handler registers a callback through
 * OnePassManager.registerCallbackFor and puts the returned key into the intent as response_key.
 * Codes 10000 and 10001 start the intent either through a new ActivityLauncher or as
 * OPBackgroundActivity. Code 10002 passes its intent to a DiscoveryController instead.
 */
package com.dalleria.touchen.onepass.sdk;

import com.dalleria.touchen.onepass.sdk.structs.KeyStrings;
import com.dalleria.touchen.onepass.sdk.m.SdkCodeException;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.priretec.fido.uaf.processor.AuthResp;
import com.dalleria.common.logger.OnePassLogger;
import com.dalleria.touchen.onepass.sdk.job.ServerConfig;
import com.dalleria.touchen.onepass.sdk.job.OnePassDataManager;

class ActivityMessageHandler extends Handler {
	ActivityMessageHandler(OnePassManager manager) {
		this.manager = manager;
	}

	@Override
	public void handleMessage(Message message) {
		super.handleMessage(message);
		OnePassLogger.d("OnePassManager", KeyStrings.decode(""), AuthResp.unscramble(""));
		Bundle data = message.getData();
		// The bundle's WHAT value, not message.what, is the id passed to registerCallbackFor;
		// message.what only picks the branch below.
		int what = data.getInt("WHAT");
		OnePassLogger.i("OnePassManager", KeyStrings.decode(""), AuthResp.unscramble("") + message.what);
		Intent intent;
		String responseKey;
		switch(message.what) {
			case 10000:
				String responseData = data.getString(AuthResp.unscramble(""));
				int loadingType = data.getInt(KeyStrings.decode(""));
				// Registered before the intent is built, so the returned key can be sent along as
				// response_key.
				responseKey = OnePassManager.registerCallbackFor(this.manager, what, responseData);
				// When progressResId is -1 and the context is an Activity, the intent gets no
				// target class and is handed to ActivityLauncher below; otherwise it targets
				// OPBackgroundActivity.
				if(this.manager.progressResId == -1 && this.manager.context instanceof Activity) {
					intent = new Intent();
				} else {
					intent = new Intent(this.manager.context, OPBackgroundActivity.class);
				}

				// A negative loading type falls back to 5, while zero or more passes through
				// unchanged: -1 gives 5 and 2 gives 2.
				if(loadingType < 0) {
					if(this.manager.plainDataRequested) {
						intent.putExtra("type_loading", 5);
					} else {
						intent.putExtra("type_loading", 5);
					}
				} else {
					intent.putExtra("type_loading", loadingType);
				}

				intent.putExtra("response_key", responseKey);
				intent.putExtra("proglayoutresid", this.manager.progressResId);
				intent.putExtra("plaindatavisible", this.manager.plainDataVisible);
				intent.putExtra("plaindatacharset", this.manager.charset);
				// Added only when a value to compare has been set.
				if(this.manager.plainDataToCompare != null) {
					intent.putExtra("comparePlainData", this.manager.plainDataToCompare);
				}

				intent.putExtra("checkasmstatuskey", this.manager.checkAsmTranId);
				// Both values are stored before any screen is started, so they are already set
				// when it launches.
				OnePassDataManager.setLastResponse(responseData);
				ServerConfig.setBaseUrl(this.manager.topsUrl);
				if(this.manager.progressResId == -1 && this.manager.context instanceof Activity) {
					// A fresh ActivityLauncher for each request replaces any earlier one the
					// manager held.
					this.manager.asmListHelper = null;
					this.manager.asmListHelper = new ActivityLauncher();
					this.manager.asmListHelper.start(intent, this.manager.context);
				} else {
					// Intent.FLAG_ACTIVITY_NEW_TASK
					intent.addFlags(268435456);
					// NEW_TASK is needed when the context is not an Activity; when it is one,
					// overridePendingTransition(0, 0) removes the opening animation.
					this.manager.context.startActivity(intent);
					if(this.manager.context instanceof Activity) {
						((Activity)this.manager.context).overridePendingTransition(0, 0);
					}
				}
				break;
			case 10001:
				String authData = data.getString(AuthResp.unscramble(""));
				String tranData = data.getString("tranData");
				String extraValue = data.getString(KeyStrings.decode(""));
				Bundle extras = data.getBundle(AuthResp.unscramble(""));
				if(this.manager.progressResId == -1 && this.manager.context instanceof Activity) {
					intent = new Intent();
				} else {
					intent = new Intent(this.manager.context, OPBackgroundActivity.class);
				}

				// Unlike case 10000, the loading type here is always 6.
				intent.putExtra("type_loading", 6);
				intent.putExtra("topsUrl", this.manager.topsUrl);
				intent.putExtra("siteId", this.manager.initServerUrl);
				intent.putExtra("", authData);
				intent.putExtra("", this.manager.initCertPath);
				intent.putExtra("loginId", this.manager.userId);
				intent.putExtra("tranData", tranData);
				intent.putExtra("", extraValue);
				// The auth data string is registered with the callback, as case 10000 registers
				// the response data.
				intent.putExtra("response_key", OnePassManager.registerCallbackFor(this.manager, what, authData));
				intent.putExtra("verifytype", this.manager.verifyType);
				intent.putExtra("proglayoutresid", this.manager.progressResId);
				intent.putExtra("plaindatavisible", this.manager.plainDataVisible);
				intent.putExtra("plaindatacharset", this.manager.charset);
				intent.putExtra("checkasmstatuskey", this.manager.checkAsmTranId);
				// The nested bundle's extras go in last, so any key they share with the values
				// above replaces that value.
				if(extras != null) {
					intent.putExtras(extras);
				}

				if(this.manager.progressResId == -1 && this.manager.context instanceof Activity) {
					this.manager.asmListHelper = null;
					this.manager.asmListHelper = new ActivityLauncher();
					this.manager.asmListHelper.start(intent, this.manager.context);
				} else {
					// Intent.FLAG_ACTIVITY_NEW_TASK
					intent.addFlags(268435456);
					this.manager.context.startActivity(intent);
					if(this.manager.context instanceof Activity) {
						((Activity)this.manager.context).overridePendingTransition(0, 0);
					}
				}
				break;
			case 10002:
				// Discovery registers no payload, and its intent carries only a loading type of 5,
				// the key, the aaidlist array and the layout id.
				responseKey = OnePassManager.registerCallbackFor(this.manager, what, (String)null);
				intent = new Intent();
				intent.putExtra("type_loading", 5);
				intent.putExtra("response_key", responseKey);
				intent.putExtra("aaidlist", data.getStringArray(KeyStrings.decode("")));
				intent.putExtra("proglayoutresid", this.manager.progressResId);
				(new DiscoveryController()).startDiscovery(intent, this.manager.context);
		}

		OnePassLogger.d("OnePassManager", KeyStrings.decode(""), AuthResp.unscramble(""));
	}

	/**
	 * Every branch reads this manager's context and settings; the first two branches also replace
	 * its asmListHelper.
	 */
	final OnePassManager manager;
}

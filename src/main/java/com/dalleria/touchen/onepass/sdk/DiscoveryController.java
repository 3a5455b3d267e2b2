package com.dalleria.touchen.onepass.sdk;

import com.priretec.fido.uaf.metadata.MetadataService;
import com.dalleria.touchen.onepass.sdk.m.SdkCodeException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.priretec.fido.uaf.application.Authenticator;
import com.priretec.fido.uaf.application.DiscoveryData;
import com.priretec.fido.uaf.util.FileHelper;
import com.dalleria.common.logger.OnePassLogger;
import com.dalleria.touchen.onepass.sdk.common.ByteArrayUtil;
import com.dalleria.touchen.onepass.sdk.common.RaonResultCode;
import com.dalleria.touchen.onepass.sdk.job.OnePassDataManager;

import java.util.ArrayList;

public class DiscoveryController {
	private static final String TAG = "OPDiscoveryActivity";
	private boolean hasBiometric = false;
	private boolean hasCertificate = false;
	private String[] aaidList;
	private ArrayList<String> availableAaids = null;
	private ArrayList<String> supportedAaids = null;
	private String responseKey;
	private int authenticatorCount;
	private int pendingFlags;
	int messageBase = 0;
	Context context = null;
	Handler responseHandler = new DiscoveryResponseHandler(this);
	private Handler dispatchHandler = new IntentDispatchHandler(this);
	
	final int collectAvailableAaids(DiscoveryData discoveryData) {
		OnePassLogger.d((String)TAG, (String)MetadataService.decodeText((String)""), (String)FileHelper.unscrambleFileText((String)""));
		if (this.aaidList.length <= 0
				|| discoveryData == null
				|| discoveryData.getAvailableAuthenticators() == null
				) {
			
		} else {
			this.authenticatorCount = discoveryData.getAvailableAuthenticators().length;
			for (Authenticator auth: discoveryData.getAvailableAuthenticators()) {
				this.availableAaids.add(auth.getAaid());
			}
		}
		OnePassLogger.d((String)TAG, (String)MetadataService.decodeText((String)""), (String)FileHelper.unscrambleFileText((String)""));
		return 0;
	}

	/**
	 * 
	 * @param data intent carrying the response key and the AAID list
	 * @param ctx context
	 */
	public void startDiscovery(Intent data, Context ctx) {
		OnePassLogger.d((String)TAG, (String)MetadataService.decodeText((String)""), (String)FileHelper.unscrambleFileText((String)""));
		this.context = ctx;
		this.parseIntent(data);
		Message dispMsg = new Message();
		dispMsg.what = messageBase + 3500;
		Bundle msgData = new Bundle();
		msgData.putString((String)"Type", (String)"DISCOVER");
		dispMsg.setData(msgData);
		this.dispatchHandler.sendMessage(dispMsg);
		OnePassLogger.d((String)TAG, (String)MetadataService.decodeText((String)""), (String)FileHelper.unscrambleFileText((String)""));
	}

	private void release() {
		OnePassLogger.d((String)TAG, (String)"release", (String)MetadataService.decodeText((String)""));
		OnePassDataManager.setLabels(null);
		OnePassDataManager.setCriteria(null);
		this.aaidList = null;
		this.availableAaids = null;
		OnePassLogger.d((String)TAG, (String)"release", (String)FileHelper.unscrambleFileText((String)""));
	}

	private void parseIntent(Intent intent) {
		OnePassLogger.d((String)TAG, (String)MetadataService.decodeText((String)""), (String)FileHelper.unscrambleFileText((String)""));
		if (intent == null) {
			OnePassLogger.e((String)TAG, (String)MetadataService.decodeText((String)""), (String)FileHelper.unscrambleFileText((String)""));
			OnePassLogger.d((String)TAG, (String)MetadataService.decodeText((String)""), (String)FileHelper.unscrambleFileText((String)""));
			return;
		}
		if (intent.hasExtra((String)"response_key")) {
			this.responseKey = intent.getStringExtra((String)"response_key");
		}
		if (this.responseKey == null) {
			OnePassLogger.w((String)TAG, (String)MetadataService.decodeText((String)""), (String)FileHelper.unscrambleFileText((String)""));
		}
		this.authenticatorCount = 0;
		if (intent.hasExtra((String)"aaidlist")) {
			this.aaidList = intent.getStringArrayExtra((String)"aaidlist");
			OnePassDataManager.setLabels(this.aaidList);
			for (String aaid : this.aaidList) {
				if (aaid == null || aaid.isEmpty() || ByteArrayUtil.isKnownAaid((String)aaid)) {
					continue;
				}
				OnePassDataManager.setCacheEnabled(true);
				break;
			}
			this.checkAaidTypes();
			if (this.availableAaids == null) {
				this.availableAaids = new ArrayList<String>();
			}
		}
		this.supportedAaids = null;
		OnePassLogger.d((String)TAG, (String)MetadataService.decodeText((String)""), (String)FileHelper.unscrambleFileText((String)""));
	}
	
	int matchSupportedAaids(DiscoveryData ddata) {
		int supportedCount = 0;
		OnePassLogger.d((String)TAG, (String)MetadataService.decodeText((String)""), (String)FileHelper.unscrambleFileText((String)""));
		if (this.aaidList.length <= 0
				|| ddata == null
				|| ddata.getAvailableAuthenticators() == null) {
			
		} else {
			this.authenticatorCount = ddata.getAvailableAuthenticators().length;
			this.authenticatorCount = this.availableAaids.size();
			this.supportedAaids = new ArrayList<String>();
			
			for (int i = 0; i <this.authenticatorCount; i++){
				for (String aaid : this.aaidList) {
					if (aaid.equalsIgnoreCase((String)this.availableAaids.get((int)i))) {
						++supportedCount;
						this.supportedAaids.add((String)aaid);
						break;
					}
				}
			}
		}
		OnePassLogger.i((String)TAG, (String)MetadataService.decodeText((String)""), (String)new StringBuilder().insert(0, FileHelper.unscrambleFileText((String)"")).append(supportedCount).toString());
		OnePassLogger.d((String)TAG, (String)MetadataService.decodeText((String)""), (String)FileHelper.unscrambleFileText((String)""));
		return supportedCount;
	}

	void sendResult(int resultCode, String resultMsg) {
		OnePassLogger.d((String)TAG, (String)MetadataService.decodeText((String)""), (String)FileHelper.unscrambleFileText((String)""));
		int typedResultCode = RaonResultCode.getTypedCode((int)resultCode);
		Bundle data = new Bundle();
		int supportedAaidCount = 0;
		boolean isSupported = false;
		if (this.supportedAaids != null && this.supportedAaids.size() > 0) {
			supportedAaidCount = this.supportedAaids.size();
			String[] supportedAaidArray = new String[supportedAaidCount];
			this.supportedAaids.toArray(supportedAaidArray);
			data.putStringArray((String)"supportedaaids", supportedAaidArray);
			isSupported = true;
		}
		OnePassLogger.i((String)TAG, (String)MetadataService.decodeText((String)""), (String)new StringBuilder().insert(0, FileHelper.unscrambleFileText((String)"")).append(typedResultCode).append(MetadataService.decodeText((String)"")).append(resultCode).append(FileHelper.unscrambleFileText((String)"")).toString());
		OnePassLogger.i((String)TAG, (String)MetadataService.decodeText((String)""), (String)new StringBuilder().insert(0, FileHelper.unscrambleFileText((String)"")).append(resultMsg).toString());
		OnePassLogger.i((String)TAG, (String)MetadataService.decodeText((String)""), (String)new StringBuilder().insert(0, FileHelper.unscrambleFileText((String)"")).append(isSupported).toString());
		data.putInt("resultCode", resultCode);
		data.putString("resultMsg", resultMsg);
		data.putInt("allowedaaidcount", supportedAaidCount);
		data.putBoolean("issupporteddevice", isSupported);
		this.release();
		OnePassManager.ResponseToApp(this.responseKey, data);
		this.aaidList = null;
		this.availableAaids = null;
		OnePassLogger.d((String)TAG, (String)MetadataService.decodeText((String)""), (String)FileHelper.unscrambleFileText((String)""));
	}

	private void checkAaidTypes() {
		OnePassLogger.d((String)TAG, (String)MetadataService.decodeText((String)""), (String)FileHelper.unscrambleFileText((String)""));
		for (String aaid : this.aaidList) {
			if (aaid.contains((String)MetadataService.decodeText((String)""))) {
				this.hasCertificate = true;
				continue;
			}
			if (!aaid.contains((String)FileHelper.unscrambleFileText((String)""))) {
				continue;
			}
			this.hasBiometric = true;
		}
		OnePassLogger.d((String)TAG, (String)MetadataService.decodeText((String)""), (String)FileHelper.unscrambleFileText((String)""));
	}
	
	// Decodes from the end of the string, XOR-ing characters alternately with 0x4e and 0x69
 	 public static String decode(String string) {
         int length = string.length();
         char[] charArray = new char[length];
		 
		for (int i = length - 1; i >= 0; ) {
			
            char c;
			int next, decoded;
            c = string.charAt((int)i);
            next = i - 1;
            decoded = c ^ '\u004e';
            charArray[(int)i] = (char)decoded;
            if (next < 0) 
                break;
			i = next - 1;
			char nextChar = string.charAt((int)next);
			int decodedNext = nextChar ^ '\u0069';
			charArray[(int)next] = (char)decodedNext;

        }
         return new String(charArray);
     }
}

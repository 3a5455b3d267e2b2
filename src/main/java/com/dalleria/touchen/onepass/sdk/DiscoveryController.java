/*
 * Runs authenticator discovery for a requesting app. startDiscovery stores the context, reads the
 * response key and the wanted AAID list from the intent, then posts a DISCOVER message to
 * IntentDispatchHandler. That handler passes the message to a client object that has
 * responseHandler registered. Discovered authenticator AAIDs are gathered into availableAaids and
 * matched against aaidList into supportedAaids. sendResult then packs the supported list, its
 * count and a supported-device flag into a bundle for OnePassManager.ResponseToApp. The list
 * fields are shared across these steps, so parseIntent must run before the collecting and matching
 * methods, and sendResult clears the lists afterwards.
 */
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
	/**
	 * Set to true only by checkAaidTypes; neither release nor sendResult resets it or
	 * hasCertificate.
	 */
	private boolean hasBiometric = false;
	private boolean hasCertificate = false;
	private String[] aaidList;
	/**
	 * Created only in parseIntent, when the intent carries an aaidlist, and set to null by release
	 * and sendResult, so each discovery needs a fresh parseIntent.
	 */
	private ArrayList<String> availableAaids = null;
	/**
	 * Reset to null on every parseIntent and rebuilt by matchSupportedAaids. sendResult reports a
	 * supported device only when this list is non-empty.
	 */
	private ArrayList<String> supportedAaids = null;
	private String responseKey;
	private int authenticatorCount;
	private int pendingFlags;
	/**
	 * Offset added to 3500 to form the what code of the dispatch message; with the default 0, the
	 * code is 3500.
	 */
	int messageBase = 0;
	Context context = null;
	/**
	 * Package-visible so IntentDispatchHandler can register it on the client object it creates.
	 */
	Handler responseHandler = new DiscoveryResponseHandler(this);
	private Handler dispatchHandler = new IntentDispatchHandler(this);
	
	/**
	 * Appends the AAID of each available authenticator to availableAaids without clearing it
	 * first, so a second call adds duplicate entries. The count field is updated, and the return
	 * value is 0 on every path.
	 */
	final int collectAvailableAaids(DiscoveryData discoveryData) {
		OnePassLogger.d(TAG, MetadataService.decodeText(""), FileHelper.unscrambleFileText(""));
		// aaidList.length is read before the other checks, so aaidList must already have been set
		// by parseIntent.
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
		OnePassLogger.d(TAG, MetadataService.decodeText(""), FileHelper.unscrambleFileText(""));
		return 0;
	}

	/**
	 * 
	 * @param data intent carrying the response key and the AAID list
	 * @param ctx context
	 */
	public void startDiscovery(Intent data, Context ctx) {
		OnePassLogger.d(TAG, MetadataService.decodeText(""), FileHelper.unscrambleFileText(""));
		this.context = ctx;
		// Parsing happens before the dispatch is posted, so responseKey and aaidList are set by
		// the time any reply arrives.
		this.parseIntent(data);
		Message dispMsg = new Message();
		dispMsg.what = messageBase + 3500;
		Bundle msgData = new Bundle();
		msgData.putString("Type", "DISCOVER");
		dispMsg.setData(msgData);
		// The default Handler is bound to the looper of the thread that built this controller, so
		// the client call runs from that looper rather than inside this method.
		this.dispatchHandler.sendMessage(dispMsg);
		OnePassLogger.d(TAG, MetadataService.decodeText(""), FileHelper.unscrambleFileText(""));
	}

	private void release() {
		OnePassLogger.d(TAG, "release", MetadataService.decodeText(""));
		// Clears the labels and criteria held in OnePassDataManager as well as this object's
		// lists.
		OnePassDataManager.setLabels(null);
		OnePassDataManager.setCriteria(null);
		this.aaidList = null;
		this.availableAaids = null;
		OnePassLogger.d(TAG, "release", FileHelper.unscrambleFileText(""));
	}

	private void parseIntent(Intent intent) {
		OnePassLogger.d(TAG, MetadataService.decodeText(""), FileHelper.unscrambleFileText(""));
		// A null intent returns early and leaves any earlier responseKey and lists untouched.
		if (intent == null) {
			OnePassLogger.e(TAG, MetadataService.decodeText(""), FileHelper.unscrambleFileText(""));
			OnePassLogger.d(TAG, MetadataService.decodeText(""), FileHelper.unscrambleFileText(""));
			return;
		}
		if (intent.hasExtra("response_key")) {
			this.responseKey = intent.getStringExtra("response_key");
		}
		// If the new intent has no response_key extra, a key from an earlier call is kept.
		if (this.responseKey == null) {
			OnePassLogger.w(TAG, MetadataService.decodeText(""), FileHelper.unscrambleFileText(""));
		}
		this.authenticatorCount = 0;
		if (intent.hasExtra("aaidlist")) {
			this.aaidList = intent.getStringArrayExtra("aaidlist");
			OnePassDataManager.setLabels(this.aaidList);
			// Caching is enabled at the first non-empty AAID that isKnownAaid rejects. For
			// example, with {"", known, unknown}, the first two are skipped and the third turns
			// caching on and ends the loop.
			for (String aaid : this.aaidList) {
				if (aaid == null || aaid.isEmpty() || ByteArrayUtil.isKnownAaid(aaid)) {
					continue;
				}
				OnePassDataManager.setCacheEnabled(true);
				break;
			}
			// checkAaidTypes calls contains on every entry, so the list must hold no null entries.
			this.checkAaidTypes();
			if (this.availableAaids == null) {
				this.availableAaids = new ArrayList<String>();
			}
		}
		this.supportedAaids = null;
		OnePassLogger.d(TAG, MetadataService.decodeText(""), FileHelper.unscrambleFileText(""));
	}
	
	/**
	 * Counts the available AAIDs that appear, ignoring case, in the requested list. Each available
	 * entry adds at most one match because of the break. The loop bound comes from
	 * availableAaids.size(), which replaces the authenticator count assigned just before. For
	 * example, available {"AB#01"} and requested {"ab#01"} give a count of 1 and supportedAaids
	 * {"ab#01"}, keeping the requester's spelling.
	 */
	int matchSupportedAaids(DiscoveryData ddata) {
		int supportedCount = 0;
		OnePassLogger.d(TAG, MetadataService.decodeText(""), FileHelper.unscrambleFileText(""));
		if (this.aaidList.length <= 0
				|| ddata == null
				|| ddata.getAvailableAuthenticators() == null) {
			
		} else {
			this.authenticatorCount = ddata.getAvailableAuthenticators().length;
			this.authenticatorCount = this.availableAaids.size();
			this.supportedAaids = new ArrayList<String>();
			
			for (int i = 0; i <this.authenticatorCount; i++){
				for (String aaid : this.aaidList) {
					if (aaid.equalsIgnoreCase(this.availableAaids.get(i))) {
						++supportedCount;
						this.supportedAaids.add(aaid);
						break;
					}
				}
			}
		}
		OnePassLogger.i(TAG, MetadataService.decodeText(""), new StringBuilder().insert(0, FileHelper.unscrambleFileText("")).append(supportedCount).toString());
		OnePassLogger.d(TAG, MetadataService.decodeText(""), FileHelper.unscrambleFileText(""));
		return supportedCount;
	}

	void sendResult(int resultCode, String resultMsg) {
		OnePassLogger.d(TAG, MetadataService.decodeText(""), FileHelper.unscrambleFileText(""));
		// The typed code is only logged; the bundle carries the raw resultCode.
		int typedResultCode = RaonResultCode.getTypedCode(resultCode);
		Bundle data = new Bundle();
		int supportedAaidCount = 0;
		boolean isSupported = false;
		// With two supported AAIDs, the bundle gets the array, allowedaaidcount 2 and
		// issupporteddevice true. With a null or empty list, the array key is omitted and 0 and
		// false are sent.
		if (this.supportedAaids != null && this.supportedAaids.size() > 0) {
			supportedAaidCount = this.supportedAaids.size();
			String[] supportedAaidArray = new String[supportedAaidCount];
			this.supportedAaids.toArray(supportedAaidArray);
			data.putStringArray("supportedaaids", supportedAaidArray);
			isSupported = true;
		}
		OnePassLogger.i(TAG, MetadataService.decodeText(""), new StringBuilder().insert(0, FileHelper.unscrambleFileText("")).append(typedResultCode).append(MetadataService.decodeText("")).append(resultCode).append(FileHelper.unscrambleFileText("")).toString());
		OnePassLogger.i(TAG, MetadataService.decodeText(""), new StringBuilder().insert(0, FileHelper.unscrambleFileText("")).append(resultMsg).toString());
		OnePassLogger.i(TAG, MetadataService.decodeText(""), new StringBuilder().insert(0, FileHelper.unscrambleFileText("")).append(isSupported).toString());
		data.putInt("resultCode", resultCode);
		data.putString("resultMsg", resultMsg);
		data.putInt("allowedaaidcount", supportedAaidCount);
		data.putBoolean("issupporteddevice", isSupported);
		// release runs before the response is delivered, but supportedAaids is not cleared here;
		// it stays until the next parseIntent.
		this.release();
		OnePassManager.ResponseToApp(this.responseKey, data);
		this.aaidList = null;
		this.availableAaids = null;
		OnePassLogger.d(TAG, MetadataService.decodeText(""), FileHelper.unscrambleFileText(""));
	}

	/**
	 * An AAID matching the first pattern only sets hasCertificate, because continue skips the
	 * biometric test.
	 */
	private void checkAaidTypes() {
		OnePassLogger.d(TAG, MetadataService.decodeText(""), FileHelper.unscrambleFileText(""));
		for (String aaid : this.aaidList) {
			if (aaid.contains(MetadataService.decodeText(""))) {
				this.hasCertificate = true;
				continue;
			}
			if (!aaid.contains(FileHelper.unscrambleFileText(""))) {
				continue;
			}
			this.hasBiometric = true;
		}
		OnePassLogger.d(TAG, MetadataService.decodeText(""), FileHelper.unscrambleFileText(""));
	}
	
	// Decodes from the end of the string, XOR-ing characters alternately with 0x4e and 0x69
 	 public static String decode(String string) {
         int length = string.length();
         char[] charArray = new char[length];
		 
		// The loop works backwards in steps of two: the last character is XORed with 0x4e and the
		// one before it with 0x69. For length 4, the indexes are 3→0x4e, 2→0x69, 1→0x4e and
		// 0→0x69. For length 3, they are 2→0x4e, 1→0x69 and 0→0x4e.
		for (int i = length - 1; i >= 0; ) {
			
            char c;
			int next, decoded;
            c = string.charAt(i);
            next = i - 1;
            decoded = c ^ '\u004e';
            charArray[i] = (char)decoded;
            // Reached only for an odd length, once index 0 has taken the 0x4e key; an empty string
            // skips the loop and returns an empty string.
            if (next < 0) 
                break;
			i = next - 1;
			char nextChar = string.charAt(next);
			int decodedNext = nextChar ^ '\u0069';
			charArray[next] = (char)decodedNext;

        }
         return new String(charArray);
     }
}

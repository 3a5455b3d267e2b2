/*
 * Runs one UAF client request inside an activity and reports its outcome to a ResultReceiver
 * passed in the launching intent. onCreate stores the receiver, sets a static ready flag and
 * initializes ASMManager. onResume then hands the intent to UAFProcessor once the ASM list is
 * non-empty, and onActivityResult feeds each ASM reply back to UAFProcessor. Every failure path
 * clears the shared ASMManager and UAFProcessor state before sendResultAndFinish delivers a cancel
 * result and closes the activity.
 */
package com.priretec.fido.client.process;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;

import com.priretec.fido.client.asm.process.ASMManager;
import com.priretec.fido.uaf.exception.UAFException;
import com.priretec.fido.uaf.protocol.AuthenticatorInfo;
import com.priretec.fido.uaf.util.FileHelper;
import com.dalleria.common.logger.OnePassLogger;
import com.dalleria.touchen.onepass.sdk.OPBaseActivity;
import com.dalleria.touchen.onepass.sdk.common.ByteArrayUtil;
import com.dalleria.common.json.TraceLogger;
import com.dalleria.touchen.onepass.sdk.structs.StringCodec;

public class UAFClientActivity extends OPBaseActivity {
	private String uafType;
	/**
	 * Set in onCreate from the launching intent; every result, success or error, travels back
	 * through it as the extras Bundle of an Intent.
	 */
	private ResultReceiver mResultReceiver = null;
	/**
	 * Static, so it is shared by every instance and the static helpers below; it gates onResume so
	 * the request intent is processed only once after each onCreate.
	 */
	private static boolean clientstate = false; /** for checking uafclient responds **/
	private static final String CLASS_NAME = "UAFClientActivity";
	
	/**
	 * Builds a cancelable dialog whose single positive button has no listener, so pressing it only
	 * dismisses the dialog.
	 */
	public static void showDialog (Context ctx, String msg) {
		OnePassLogger.d(CLASS_NAME, StringCodec.decode(""), FileHelper.unscrambleFileText(""));
		OnePassLogger.i(CLASS_NAME, StringCodec.decode(""), FileHelper.unscrambleFileText("") + msg);

		AlertDialog.Builder builder = new AlertDialog.Builder (ctx);
		builder.setMessage (msg);
		builder.setCancelable (true);
		builder.setPositiveButton (StringCodec.decode(""), null);
		AlertDialog mDialog = builder.create();
		mDialog.show();

		OnePassLogger.d(CLASS_NAME, FileHelper.unscrambleFileText(""), StringCodec.decode(""));
	}
	

	/** set uafclient state when the activity is created. **/
	public static void markClientReady()
	{
		 OnePassLogger.d(CLASS_NAME, StringCodec.decode(""), FileHelper.unscrambleFileText(""));
		 
		 clientstate = true;
		 
		 OnePassLogger.d(CLASS_NAME, StringCodec.decode(""), FileHelper.unscrambleFileText(""));
	}
	
	public static void markClientNotReady()
	{
		 OnePassLogger.d(CLASS_NAME, StringCodec.decode(""), FileHelper.unscrambleFileText(""));
		
		 clientstate = false;
		 
		 OnePassLogger.d(CLASS_NAME, StringCodec.decode(""), FileHelper.unscrambleFileText(""));
	}
	
	/**
	 * Outcomes: RESULT_OK goes to UAFProcessor; a non-OK result on request 2056 is passed through
	 * unchanged; any other non-OK result consumes one available ASM and reports an error only when
	 * the last one fails.
	 */
	@Override
	public void onActivityResult (int requestCode, int resultCode, Intent intent) {
		OnePassLogger.d(CLASS_NAME, StringCodec.decode(""), FileHelper.unscrambleFileText(""));
		
		OnePassLogger.i(CLASS_NAME, StringCodec.decode(""), FileHelper.unscrambleFileText("") + requestCode);
		OnePassLogger.i(CLASS_NAME, StringCodec.decode(""), FileHelper.unscrambleFileText("") + resultCode);
		// Default used when a non-OK result arrives with a null intent, so 255 is reported in that
		// case.
		short errorCode = 255;
		
		if (resultCode == RESULT_OK) {
			try {
				
				// Any exception here ends the request: a UAFException reports its own code,
				// message and the AAID for this request code, and any other exception reports 255.
				UAFProcessor.handleAsmResult(this, requestCode, resultCode, intent, true);
				
			} catch (UAFException e) {
				OnePassLogger.e(CLASS_NAME, StringCodec.decode(""), FileHelper.unscrambleFileText("") + e.getMessage());
				
				ASMManager.reset();
				UAFProcessor.clearState();
				
				Intent errorIntent = new Intent();
	
				errorIntent.putExtra ("UAFIntentType", uafType);
				errorIntent.putExtra ("componentName", getComponentName().flattenToString());
				errorIntent.putExtra ("errorCode", (short)e.getErrorCode());
				errorIntent.putExtra ("message", e.getErrorMessage());
				errorIntent.putExtra ("aaid", getAaid(requestCode));
				
				sendResultAndFinish (RESULT_CANCELED, errorIntent);
			} catch (Exception e) {
				OnePassLogger.e(CLASS_NAME, StringCodec.decode(""), FileHelper.unscrambleFileText("") + e.getMessage());
				
				ASMManager.reset();
				UAFProcessor.clearState();
				
				Intent errorIntent = new Intent();

				errorIntent.putExtra ("UAFIntentType", uafType);
				errorIntent.putExtra ("componentName", getComponentName().flattenToString());
				errorIntent.putExtra ("errorCode", (short)255);
				
				sendResultAndFinish (RESULT_CANCELED, errorIntent);
			}
		}
		else {
			OnePassLogger.i(CLASS_NAME, StringCodec.decode(""), FileHelper.unscrambleFileText(""));
			
			// Request 2056 is forwarded as is, with its own result code and extras, substituting
			// an empty intent when none was returned.
			if( requestCode == 2056 )
			{
				ASMManager.reset();
				UAFProcessor.clearState();
				
				/** bypass **/
				sendResultAndFinish (resultCode, intent == null ? new Intent() : intent);
				
			    OnePassLogger.i(CLASS_NAME, StringCodec.decode(""), FileHelper.unscrambleFileText(""));
				OnePassLogger.d(CLASS_NAME, StringCodec.decode(""), FileHelper.unscrambleFileText(""));
				return;
			}
			
			// Each failed ASM reply lowers the count; with a count of 3, the first two failures
			// bring it to 1 and only the third sends an error result.
			int cnt = ASMManager .availableASMCount;
			if (cnt == 1) {
				ASMManager.reset();
				UAFProcessor.clearState();
				
				Intent errorIntent = new Intent();
				
				errorIntent.putExtra ("UAFIntentType", "UAF_OPERATION_RESULT");
				errorIntent.putExtra ("componentName", getComponentName().flattenToString());
				if (intent != null) {
					// A missing errorCode extra yields 0, which the next line replaces with 6046.
					errorCode = intent.getShortExtra ("errorCode", (short) 0);
				}
				errorIntent.putExtra ("errorCode", errorCode == 0 ? (short)6046 : errorCode);
				
				sendResultAndFinish (RESULT_CANCELED, errorIntent);
			}
			else {
				ASMManager.availableASMCount = cnt - 1;
			}
		}
		OnePassLogger.d(CLASS_NAME, StringCodec.decode(""), FileHelper.unscrambleFileText(""));
	}

	@Override
	protected void onCreate (Bundle savedInstanceState) {
		super.onCreate (savedInstanceState);

		OnePassLogger.d(CLASS_NAME, StringCodec.decode(""), FileHelper.unscrambleFileText(""));

		// The layout id is resolved by name at run time through ByteArrayUtil instead of a
		// generated R constant.
		setContentView (ByteArrayUtil.getResourceId (StringCodec.decode(""), FileHelper.unscrambleFileText(""), this));
		mResultReceiver = getIntent().getParcelableExtra (StringCodec.decode(""));

		// Initialization failures are only logged, so the flag may be set while the ASM list stays
		// empty, and onResume then just logs and waits.
		try {
			
			markClientReady();
			
			TraceLogger.start(FileHelper.unscrambleFileText(""));
						
			ASMManager.initializeFromActivity(this);
		} catch (Exception e) {
			OnePassLogger.e(CLASS_NAME, StringCodec.decode(""), FileHelper.unscrambleFileText("") + e.getMessage());
		}
		
		OnePassLogger.d(CLASS_NAME, StringCodec.decode(""), FileHelper.unscrambleFileText(""));
	}
	
	@Override
	protected void onStart () { /** Called when the activity is becoming visible to the user. **/
		super.onStart();
	}
	
	@Override
	protected void onDestroy () {
		super.onDestroy();

		OnePassLogger.d(CLASS_NAME, FileHelper.unscrambleFileText(""), StringCodec.decode(""));

		mResultReceiver = null;

		OnePassLogger.d(CLASS_NAME, FileHelper.unscrambleFileText(""), StringCodec.decode(""));
	}

	@Override
	protected void onResume () {
		super.onResume();

		OnePassLogger.d(CLASS_NAME, FileHelper.unscrambleFileText(""), StringCodec.decode(""));

		// Read here, not in onCreate, and reused by every error intent built later for this
		// request.
		uafType = getIntent().getExtras().getString ("UAFIntentType");
		OnePassLogger.i(CLASS_NAME, FileHelper.unscrambleFileText(""), StringCodec.decode("") + uafType);

		try {

			/** is uafclient ready? **/
			if( !this.isClientReady() )
			{
				OnePassLogger.w(CLASS_NAME, FileHelper.unscrambleFileText(""), StringCodec.decode(""));
				
				OnePassLogger.d(CLASS_NAME, FileHelper.unscrambleFileText(""), StringCodec.decode(""));
				return;
			}
			
			// The ready flag is cleared before processing, so a later onResume of this instance,
			// for example after an ASM activity returns, skips this block and does not resend the
			// request.
			if( (ASMManager.getAsmList() != null) && !ASMManager.isAsmListEmpty() )
			{
				TraceLogger.end(FileHelper.unscrambleFileText("")); 
				UAFClientActivity.markClientNotReady();
				
				UAFProcessor.processIntent(this, getIntent(), true); /** process the request intent **/ 
			}
			else
			{
				OnePassLogger.i(CLASS_NAME, StringCodec.decode(""), FileHelper.unscrambleFileText("") + (ASMManager.getAsmList() != null));
				OnePassLogger.i(CLASS_NAME, StringCodec.decode(""), FileHelper.unscrambleFileText("") + !ASMManager.isAsmListEmpty());
			}
		} catch (UAFException e) {
			OnePassLogger.e(CLASS_NAME, StringCodec.decode(""), FileHelper.unscrambleFileText("") + e.getMessage());
			
			ASMManager.reset();
			UAFProcessor.clearState();
			
			Intent errorIntent = new Intent();

			errorIntent.putExtra ("UAFIntentType", uafType);
			errorIntent.putExtra ("componentName", getComponentName().flattenToString());
			errorIntent.putExtra ("errorCode", (short)e.getErrorCode());
			
			sendResultAndFinish (RESULT_CANCELED, errorIntent);
		} catch (Exception e) {
			OnePassLogger.e(CLASS_NAME, StringCodec.decode(""), FileHelper.unscrambleFileText("") + e.getMessage());
			
			ASMManager.reset();
			UAFProcessor.clearState();
			
			Intent errorIntent = new Intent();

			errorIntent.putExtra ("UAFIntentType", uafType);
			errorIntent.putExtra ("componentName", getComponentName().flattenToString());
			errorIntent.putExtra ("errorCode", (short)255);

			sendResultAndFinish (RESULT_CANCELED, errorIntent);
		}

		OnePassLogger.d(CLASS_NAME, StringCodec.decode(""), FileHelper.unscrambleFileText(""));
	}
	
	
	
	/** return uafclient's state **/
	public static boolean isClientReady()
	{
		OnePassLogger.i(CLASS_NAME, StringCodec.decode(""), FileHelper.unscrambleFileText("") + clientstate);
		
		return clientstate;
	}
	
	@Override
	public void onFinishing () {
		super.onFinishing();

		OnePassLogger.d(CLASS_NAME, StringCodec.decode(""), FileHelper.unscrambleFileText(""));
		
		ASMManager.reset();
		UAFProcessor.clearState();

		Intent errorIntent = new Intent();
		
		errorIntent.putExtra ("UAFIntentType", uafType);
		errorIntent.putExtra ("componentName", getComponentName().flattenToString());
		errorIntent.putExtra ("errorCode", (short)3);

		sendResultAndFinish (RESULT_CANCELED, errorIntent);

		OnePassLogger.d(CLASS_NAME, StringCodec.decode(""), FileHelper.unscrambleFileText(""));
	}
	
	
	/**
	 * Sends only the intent's extras, not the intent itself, then drops the receiver reference so
	 * a result goes out once, and finishes the activity.
	 */
	private void sendResultAndFinish (int resultCode, Intent intent) {
		OnePassLogger.d(CLASS_NAME, StringCodec.decode(""), FileHelper.unscrambleFileText(""));

		OnePassLogger.i(CLASS_NAME, StringCodec.decode(""), FileHelper.unscrambleFileText("") + resultCode);

		mResultReceiver.send (resultCode, intent.getExtras());
		mResultReceiver = null;

		finish();

		OnePassLogger.d(CLASS_NAME, StringCodec.decode(""), FileHelper.unscrambleFileText(""));
	}

	/**
	 * Maps a request code back to the AAID of the authenticator it was sent to; returns an empty
	 * string when there is no flag, no array, an out-of-range index or a null entry.
	 */
	private String getAaid (int requestCode) {
		OnePassLogger.d(CLASS_NAME, FileHelper.unscrambleFileText(""), StringCodec.decode(""));
		OnePassLogger.i(CLASS_NAME, FileHelper.unscrambleFileText(""), StringCodec.decode("") + requestCode);
		
		AuthenticatorInfo[] authenticatorInfos = UAFClient.getInstance().getArrSendAAID();
		String aaid = "";

		/** the authenticator index is encoded above the 0x4000 or 0x2000 flag of the request code **/
		int index = -1;
		// The 0x4000 flag is tested first: 0x4003 gives index 3 and 0x2001 gives index 1, while
		// 2056 (0x808) carries neither flag and gives -1.
		if ((requestCode & 0x4000) == 0x4000) {
			index = requestCode - 0x4000;
		} else if ((requestCode & 0x2000) == 0x2000) {
			index = requestCode - 0x2000;
		}

		if (index < 0 || authenticatorInfos == null) {
			OnePassLogger.w(CLASS_NAME, FileHelper.unscrambleFileText(""), StringCodec.decode(""));
			OnePassLogger.d(CLASS_NAME, FileHelper.unscrambleFileText(""), StringCodec.decode(""));
			return "";
		}

		if (authenticatorInfos.length > index) {
			AuthenticatorInfo authenticatorInfo = authenticatorInfos[index];
			if (authenticatorInfo != null) {
				aaid = authenticatorInfo.getAaid();
			}
		}

		OnePassLogger.d(CLASS_NAME, FileHelper.unscrambleFileText(""), StringCodec.decode(""));

		return aaid;
	}

	public void doNothing () {}
}

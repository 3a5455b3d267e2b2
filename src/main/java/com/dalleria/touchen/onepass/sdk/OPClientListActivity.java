/*
 * Builds a FIDO UAF request intent from the caller's extras and passes it to the UAFClient
 * singleton. The intent targets a UAF client activity inside the calling app's own package. It
 * carries the response handler set earlier and the caller's request code. setResponseHandler must
 * run before sendIntentToRaonFClient, or the stored null handler is passed along. The last intent
 * and package name are kept in static fields, so the two static getters reflect the most recent
 * send from any instance. Missing required extras throw FidoException before anything is sent.
 */
package com.dalleria.touchen.onepass.sdk;

import com.priretec.fido.uaf.metadata.DisplayPNGCharacteristicsDescriptor;
import com.dalleria.touchen.onepass.sdk.m.SdkCodeException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.priretec.fido.client.process.UAFClient;
import com.dalleria.common.logger.OnePassLogger;
import com.dalleria.touchen.onepass.sdk.exception.FidoException;

public class OPClientListActivity {
	private static final String LOG_TAG = OPClientListActivity.class.getSimpleName();
	public static final String TYPE_EXTRA_KEY = "Type";
	
	public static final String MESSAGE_EXTRA_KEY = "message";
	public static final String FIDO_CLIENT_TYPE_EXTRA_KEY = "fidoClientType";
	public static final String ORIGIN_EXTRA_KEY = "origin";
	public static final String CHANNEL_BINDINGS_EXTRA_KEY = "channelBindings";
	public static final String RESPONSE_CODE_EXTRA_KEY = "responseCode";
	public static final String UAF_CLIENT_ACTIVITY_CLASS_NAME = "com.priretec.fido.client.process.UAFClientActivity";
	
	public final String fidoClientPackage = "com.sec.android.fido.uaf.client";
	public final String samsungAuthPackage = "com.samsung.android.authfw";
	
	
	/**
	 * Request codes are offsets from this base: UAF = 3500, UAF_RESULT = 3501, STATUS = 3502,
	 * CANCEL = 3503.
	 */
	public static final int REQUEST_CODE_GENERIC = 3000;            
	public static final int REQUEST_CODE_UAF = REQUEST_CODE_GENERIC+500;
	public static final int REQUEST_CODE_UAF_RESULT = REQUEST_CODE_GENERIC+501;
	public static final int REQUEST_CODE_STATUS = REQUEST_CODE_GENERIC+502;
	public static final int REQUEST_CODE_CANCEL = REQUEST_CODE_GENERIC+503;

	private String pendingClientName = null;
	/**
	 * Static and shared by every instance; each send overwrites it with the newest intent.
	 */
	private static Intent fidoClientInfo;
	private static String selectedClientName;
	/**
	 * Null until setResponseHandler is called; handed to UAFClient unchanged on every send.
	 */
	private Handler responseHandler = null;
	/**
	 * Set by the constructor, but sendIntentToRaonFClient takes its own context parameter, which
	 * shadows this field inside that method.
	 */
	public Context context=null;
	
	public OPClientListActivity(Context context){
		this.context = context;
	}
		
	//For RAON FDO 
	public void sendIntentToRaonFClient(Bundle extras, int uafCode, Context context ) throws FidoException{
		OnePassLogger.d(LOG_TAG, StringDecryptor.decrypt(""), DisplayPNGCharacteristicsDescriptor.decode(""));
		
		String type = extras.getString(TYPE_EXTRA_KEY);		
		OnePassLogger.i(LOG_TAG, StringDecryptor.decrypt(""), new StringBuilder().insert(0, DisplayPNGCharacteristicsDescriptor.decode("")).append(extras).toString());
		OnePassLogger.i(LOG_TAG, StringDecryptor.decrypt(""), new StringBuilder().insert(0, DisplayPNGCharacteristicsDescriptor.decode("")).append(uafCode).toString());
		OnePassLogger.i(LOG_TAG, StringDecryptor.decrypt(""), new StringBuilder().insert(0, DisplayPNGCharacteristicsDescriptor.decode("")).append(type).toString());
		OnePassLogger.i(LOG_TAG, StringDecryptor.decrypt(""), new StringBuilder().insert(0, DisplayPNGCharacteristicsDescriptor.decode("")).append(context.getPackageName()).toString());        
		OnePassLogger.i(LOG_TAG, StringDecryptor.decrypt(""), DisplayPNGCharacteristicsDescriptor.decode(""));
		Intent intent = new Intent();
		
		// Copied under a different key than the one it was read from, even when the type is null.
		intent.putExtra("UAFIntentType", type);
		
		// CHECK_POLICY requires a message; origin is forwarded only when present.
		if("CHECK_POLICY".equals(type)){
			String message = extras.getString(MESSAGE_EXTRA_KEY);			
			if(message == null){
				throw new FidoException(StringDecryptor.decrypt(""));
			}
			intent.putExtra(MESSAGE_EXTRA_KEY, message);
			String origin = extras.getString(ORIGIN_EXTRA_KEY);	
			if(origin != null){
				intent.putExtra(ORIGIN_EXTRA_KEY, origin);
			}
		}
		else if("UAF_OPERATION".equals(type)){
			String message = extras.getString(MESSAGE_EXTRA_KEY);	
			if(message == null){
				throw new FidoException(DisplayPNGCharacteristicsDescriptor.decode(""));	
			}
			intent.putExtra(MESSAGE_EXTRA_KEY, message);
			String origin = extras.getString(ORIGIN_EXTRA_KEY);	
			if (origin != null){
				intent.putExtra(ORIGIN_EXTRA_KEY, origin);	
			}
			String channelBinding = extras.getString(CHANNEL_BINDINGS_EXTRA_KEY);	
			if(channelBinding == null){
				throw new FidoException(StringDecryptor.decrypt(""));
			}
			intent.putExtra(CHANNEL_BINDINGS_EXTRA_KEY, channelBinding);
			String facetId = extras.getString("facetIds");
			intent.putExtra("facetIds", facetId);				
		}
		// UAF_OPERATION_COMPLETION_STATUS
		else if("UAF_OPERATION_COMPLETION_STATUS".equals(type)){
			String message = extras.getString(MESSAGE_EXTRA_KEY);
			if(message == null){
				throw new FidoException(DisplayPNGCharacteristicsDescriptor.decode(""));
			}
			intent.putExtra(MESSAGE_EXTRA_KEY, message);
			intent.putExtra( 
								RESPONSE_CODE_EXTRA_KEY,
								Short.valueOf(extras.getShort(RESPONSE_CODE_EXTRA_KEY)));	
		}
		// call to a specific FIDO Client
		ComponentName cn = new ComponentName(
											context.getPackageName(),
											"com.priretec.fido.client.process.UAFClientActivity");
	    // Both statics are assigned before startRequest, so they already hold the new values if
	    // the request itself throws.
	    selectedClientName = context.getPackageName();
		intent.setComponent(cn);
		fidoClientInfo = intent;
		
		UAFClient client = UAFClient.getInstance();
		// The handler and request code are registered before starting, so the response route is in
		// place when the client replies.
		client.setResponseHandler(responseHandler, uafCode);		
		client.startRequest(context, intent);
		OnePassLogger.d(LOG_TAG, StringDecryptor.decrypt(""), DisplayPNGCharacteristicsDescriptor.decode(""));
	 	
	}
	
	/**
	 * Returns null until the first successful send.
	 */
	public static Intent getFidoClientInfo(){
		return fidoClientInfo;
	}
	
	public static String getSelectedClientName(){
		return selectedClientName;
	}
	
	public void setResponseHandler(Handler handler) {
		responseHandler = handler;
	}
	
	

}

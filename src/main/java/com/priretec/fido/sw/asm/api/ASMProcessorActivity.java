/*
 * Takes a bundle holding a JSON request, prepares a crypto provider and two database helpers,
 * installs authenticator data when none is recorded, and routes the request by its type to a
 * handler object that does the work. Handlers call back into this object to show confirmation
 * dialogs and to send a status-coded JSON response. Dialog buttons post the user's choice as a
 * Message to the current handler. Every response goes through responseToFidoClient, which posts to
 * the handler given by setFidoClientResponseHandler and then releases the handler, that callback
 * handler and the context, so setFidoClientResponseHandler must be called before each process
 * call. getInfo and getRegistrations instead return an Intent directly to the caller.
 */
package com.priretec.fido.sw.asm.api;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcel;
import android.os.ResultReceiver;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.priretec.fido.crypto.SignatureChecker;
import com.dalleria.common.logger.OnePassLogger;
import com.dalleria.oms.asm.api.proc_dialog.ASMAuthenticateHandler;
import com.dalleria.oms.asm.api.proc_dialog.ASMDeregisterHandler;
import com.dalleria.oms.asm.api.proc_dialog.ASMGetInfoHandler;
import com.dalleria.oms.asm.api.proc_dialog.ASMGetRegistrationsHandler;
import com.dalleria.oms.asm.api.proc_dialog.ASMOpenSettingsHandler;
import com.dalleria.oms.asm.api.proc_dialog.ASMRegisterHandler;
import com.dalleria.oms.asm.command.ASMRequest;
import com.dalleria.oms.asm.command.ASMResponse;
import com.dalleria.oms.asm.context.AdditionalInfoContext;
import com.dalleria.oms.asm.model.AuthenticatorInfo2;
import com.dalleria.oms.asm.model.AsmDbHelper;
import com.dalleria.oms.asm.check.KeyInitializer;
import com.dalleria.oms.asm.check.AuthCheck;
import com.dalleria.oms.asm.utility.Base64URLHelper;
import com.dalleria.oms.auth.data.AuthDbHelper;
import com.dalleria.oms.auth.command2.UserNameKeyHandle;
import com.dalleria.oms.asm.model.AuthenticatorInfoTable;

import java.security.Security;

import org.spongycastle.jce.provider.BouncyCastleProvider;

public class ASMProcessorActivity {
	private final static String CLASS_NAME = "ASMProcessorActivity";

	/**
	 * Result code that onReceiveResult looks for; only results carrying this code are forwarded to
	 * the current handler.
	 */
	public static int DIALOG_RESULT = 100;
	/**
	 * Static, so it is shared by every instance and overwritten on each process call. getInfo
	 * resets it to null when the intent lacks the checked extra.
	 */
	public static String[]ALLOWED_AAID_LIST= null;
	
	/**
	 * Both helpers are filled only by initASM; until then they are null.
	 */
	AsmDbHelper m_asmDbHelper;
	AuthDbHelper m_authDbHelper;
	
	/**
	 * Handler for the request now in progress, replaced on each dispatch and cleared by release.
	 * The dialog buttons cast it to ASMAuthenticateHandler.
	 */
	Handler m_handler;
	private Context m_context;
	/**
	 * Receives every response Message; it stays null until setFidoClientResponseHandler is called
	 * and is cleared again by release.
	 */
	private Handler m_handlerFidoClientResponse = null;
	/**
	 * Copied into Message.what of each response so the receiver can match it to its request; -1
	 * until process runs.
	 */
	private int m_requestCode=-1;
	String m_requestType;
	
	/**
	 * Shared by the text and image confirmation dialogs; opening one replaces the reference to the
	 * other.
	 */
	private Dialog m_dlg_confirm_tc;
	private TextView m_txt_tc;
	private ImageView m_image_tc;
	/**
	 * Index picked in the user name dialog, written by the list listener and read when OK is
	 * pressed.
	 */
	private int m_selected_UserName;	
	
	/**
	 * Only logs; context, helpers and handlers are set later by process, getInfo or the setters.
	 */
	public ASMProcessorActivity(){
		OnePassLogger.d(CLASS_NAME,"ASMProcessorActivity", SignatureChecker.xorDecode(""));
		OnePassLogger.i(CLASS_NAME,"ASMProcessorActivity", AuthenticatorInfo2.decodeString(""));
		OnePassLogger.i(CLASS_NAME,"ASMProcessorActivity", SignatureChecker.xorDecode(""));
		OnePassLogger.d(CLASS_NAME,"ASMProcessorActivity", AuthenticatorInfo2.decodeString(""));
	}
	
	/**
	 * Adds the BouncyCastleProvider to java.security.Security only when the named lookup returns
	 * null, so repeated process calls do not register it twice.
	 */
	private void checkBouncyCastleProvider() {
		OnePassLogger.d(CLASS_NAME,SignatureChecker.xorDecode(""),AuthenticatorInfo2.decodeString(""));
		if (Security.getProvider("") == null)
		{
			OnePassLogger.i(CLASS_NAME,SignatureChecker.xorDecode(""), AuthenticatorInfo2.decodeString(""));
			Security.addProvider(new BouncyCastleProvider());
		}
		OnePassLogger.i(CLASS_NAME,SignatureChecker.xorDecode(""), AuthenticatorInfo2.decodeString(""));
	}	
	
	/**
	 * Matches the request type case-insensitively, so "register" and "Register" both select the
	 * register handler. Register, Authenticate and Deregister handlers get this object, both
	 * helpers and the additional info, and are started with startStage. GetInfo, GetRegistrations
	 * and OpenSettings handlers are started by posting an empty message with what 1. A null or
	 * unknown type ends in a status 1 error response.
	 */
	private void dispatchRequest(Bundle bundle){
		OnePassLogger.d(CLASS_NAME,SignatureChecker.xorDecode(""),AuthenticatorInfo2.decodeString(""));
		String jsonMessage = bundle.getString("message");
		String requestType = getRequestType(jsonMessage);
		String strAdditionalInfo = bundle.getString("additionalinfo");
		AdditionalInfoContext additionalInfoContext = null;
		// When the extra is absent the staged handlers receive a null additional info.
		if ( strAdditionalInfo != null )
			additionalInfoContext = AdditionalInfoContext.fromJSON(strAdditionalInfo);
		
		if(requestType == null){
			OnePassLogger.e(CLASS_NAME,SignatureChecker.xorDecode(""),AuthenticatorInfo2.decodeString(""));
			// The error response releases this object, which clears m_handler and m_context, so
			// the method must return right away.
			returnErrorResponse();
			OnePassLogger.d(CLASS_NAME,SignatureChecker.xorDecode(""),AuthenticatorInfo2.decodeString(""));
			return;
		}
		if(requestType.equalsIgnoreCase("GetInfo")){
			OnePassLogger.i(CLASS_NAME,SignatureChecker.xorDecode(""),AuthenticatorInfo2.decodeString("")+jsonMessage);
			OnePassLogger.i(CLASS_NAME,SignatureChecker.xorDecode(""),AuthenticatorInfo2.decodeString(""));
			
			// Unlike the others this handler is built with the context rather than this object.
			m_handler=new ASMGetInfoHandler(m_context, jsonMessage, m_asmDbHelper);
			
			// Posting what 1 queues the work on the handler instead of running it inside this
			// call; the response arrives later.
			m_handler.sendEmptyMessage(1);
		}
		else if(requestType.equalsIgnoreCase("Register")){
			OnePassLogger.i(CLASS_NAME,SignatureChecker.xorDecode(""),AuthenticatorInfo2.decodeString("")+jsonMessage);
			OnePassLogger.i(CLASS_NAME,SignatureChecker.xorDecode(""),AuthenticatorInfo2.decodeString(""));
			
			// m_handler is assigned before startStage so that dialogs and resultReceiver, which
			// read m_handler, already see this handler during the first stage.
			m_handler=new ASMRegisterHandler(this, jsonMessage, m_asmDbHelper , m_authDbHelper);
			((ASMRegisterHandler)m_handler).setContext(m_context);
			((ASMRegisterHandler)m_handler).setAdditionalInfo(additionalInfoContext);
			((ASMRegisterHandler)m_handler).startStage();
		}
		else if(requestType.equalsIgnoreCase("Authenticate")){
			OnePassLogger.i(CLASS_NAME,SignatureChecker.xorDecode(""),AuthenticatorInfo2.decodeString("")+jsonMessage);
			OnePassLogger.i(CLASS_NAME,SignatureChecker.xorDecode(""),AuthenticatorInfo2.decodeString(""));
			
			m_handler=new ASMAuthenticateHandler(this, jsonMessage, m_asmDbHelper , m_authDbHelper);
			((ASMAuthenticateHandler)m_handler).setContext(m_context);
			((ASMAuthenticateHandler)m_handler).setAdditionalInfo(additionalInfoContext);
			((ASMAuthenticateHandler)m_handler).startStage();
		}
		else if(requestType.equalsIgnoreCase("Deregister")){
			OnePassLogger.i(CLASS_NAME,SignatureChecker.xorDecode(""),AuthenticatorInfo2.decodeString("")+jsonMessage);
			OnePassLogger.i(CLASS_NAME,SignatureChecker.xorDecode(""),AuthenticatorInfo2.decodeString(""));
			
			m_handler=new ASMDeregisterHandler(this, jsonMessage, m_asmDbHelper , m_authDbHelper);
			((ASMDeregisterHandler)m_handler).setContext(m_context);
			((ASMDeregisterHandler)m_handler).setAdditionalInfo(additionalInfoContext);
			((ASMDeregisterHandler)m_handler).startStage();
		}
		else if(requestType.equalsIgnoreCase("GetRegistrations")){
			OnePassLogger.i(CLASS_NAME,SignatureChecker.xorDecode(""),AuthenticatorInfo2.decodeString("")+jsonMessage);
			OnePassLogger.i(CLASS_NAME,SignatureChecker.xorDecode(""),AuthenticatorInfo2.decodeString(""));
			
			m_handler=new ASMGetRegistrationsHandler(this, jsonMessage, m_asmDbHelper);
			((ASMGetRegistrationsHandler)m_handler).setContext(m_context);
			((ASMGetRegistrationsHandler)m_handler).sendEmptyMessage(1);
		}
		else if(requestType.equalsIgnoreCase("OpenSettings")){
			OnePassLogger.i(CLASS_NAME,SignatureChecker.xorDecode(""),AuthenticatorInfo2.decodeString("")+jsonMessage);
			
			m_handler=new ASMOpenSettingsHandler(this, jsonMessage, m_asmDbHelper);
			((ASMOpenSettingsHandler)m_handler).setContext(m_context);
			((ASMOpenSettingsHandler)m_handler).sendEmptyMessage(1);
		}
		else{
			returnErrorResponse();
		}
		
		OnePassLogger.d(CLASS_NAME,SignatureChecker.xorDecode(""),AuthenticatorInfo2.decodeString(""));
	}
	
	/**
	 * Parse exceptions and a null parse result both yield null, which dispatchRequest turns into a
	 * status 1 error.
	 */
	private String getRequestType(String jsonMessage){
		OnePassLogger.d(CLASS_NAME,SignatureChecker.xorDecode(""), AuthenticatorInfo2.decodeString(""));
		OnePassLogger.i(CLASS_NAME,SignatureChecker.xorDecode(""), AuthenticatorInfo2.decodeString("") + jsonMessage);

		ASMRequest request ;
		try{
			request=ASMRequest.fromJson(jsonMessage);
			
		}catch(Exception e){
			OnePassLogger.e(CLASS_NAME,SignatureChecker.xorDecode(""), AuthenticatorInfo2.decodeString("") + e.getMessage());
			OnePassLogger.d(CLASS_NAME,SignatureChecker.xorDecode(""), AuthenticatorInfo2.decodeString(""));
			return null;
		}
		
		if(request==null){
			OnePassLogger.w(CLASS_NAME,SignatureChecker.xorDecode(""), AuthenticatorInfo2.decodeString(""));
			OnePassLogger.d(CLASS_NAME,SignatureChecker.xorDecode(""), AuthenticatorInfo2.decodeString(""));
			return null;
		}
		
		String type = request.getRequestType();
		OnePassLogger.d(CLASS_NAME,SignatureChecker.xorDecode(""), AuthenticatorInfo2.decodeString(""));
		return type;
	}
	
	/**
	 * Fetches both singleton helpers for m_context, so m_context must already be set. Returns
	 * false when either helper is null.
	 */
	private boolean initASM(){
		OnePassLogger.d(CLASS_NAME,SignatureChecker.xorDecode(""),AuthenticatorInfo2.decodeString(""));
		m_asmDbHelper=AsmDbHelper.getInstance(m_context);
		m_authDbHelper=AuthDbHelper.getInstance(m_context);
		
		if(m_asmDbHelper==null || m_authDbHelper==null){
			OnePassLogger.w(CLASS_NAME,SignatureChecker.xorDecode(""),AuthenticatorInfo2.decodeString(""));
			OnePassLogger.d(CLASS_NAME,SignatureChecker.xorDecode(""),AuthenticatorInfo2.decodeString(""));
			return false;
		}
		
		OnePassLogger.d(CLASS_NAME,SignatureChecker.xorDecode(""),AuthenticatorInfo2.decodeString(""));
		return true;
	}
	
	/**
	 * Returns early when getAuthenticators gives a non-null result. Otherwise it runs the auth
	 * data check before the key check, then calls endTransaction on both helpers. m_authDbHelper
	 * must be set by a successful initASM first.
	 */
	private void installAuthenticatorIfNot(Context context){
		OnePassLogger.d(CLASS_NAME,SignatureChecker.xorDecode(""),AuthenticatorInfo2.decodeString(""));
		if(m_authDbHelper.getAuthenticators() != null){
			OnePassLogger.i(CLASS_NAME,SignatureChecker.xorDecode(""),AuthenticatorInfo2.decodeString(""));
			OnePassLogger.d(CLASS_NAME,SignatureChecker.xorDecode(""),AuthenticatorInfo2.decodeString(""));
			return;
		}

		AuthCheck.verifyAuthData(context);
		KeyInitializer.verifyKeys(context);
		m_asmDbHelper.endTransaction();
		m_authDbHelper.endTransaction();
		OnePassLogger.d(CLASS_NAME,SignatureChecker.xorDecode(""),AuthenticatorInfo2.decodeString(""));
	}
	
	/**
	 * Only the register, authenticate, deregister and get-info handlers get a release call; the
	 * other handler types are simply dropped. Clearing the response handler means
	 * setFidoClientResponseHandler must be called again before another request.
	 */
	private void release(){
		OnePassLogger.d(CLASS_NAME,"release",SignatureChecker.xorDecode(""));
		
		if(m_handler != null){
			if (m_handler instanceof ASMRegisterHandler) {
				((ASMRegisterHandler) m_handler).release();
			} else if (m_handler instanceof ASMAuthenticateHandler) {
				((ASMAuthenticateHandler) m_handler).release();
			} else if (m_handler instanceof ASMDeregisterHandler) {
				((ASMDeregisterHandler) m_handler).release();
			} else if (m_handler instanceof ASMGetInfoHandler) {
				((ASMGetInfoHandler) m_handler).release();
			}
		}
		m_handler=null;
		m_handlerFidoClientResponse=null;
		m_context=null;
		
		OnePassLogger.d(CLASS_NAME,"release",AuthenticatorInfo2.decodeString(""));
		
	}

	/**
	 * Status 251 is sent when initASM could not obtain a helper; like every error here it reports
	 * result code -1.
	 */
	private void returnDBErrorResponse(){
		OnePassLogger.d(CLASS_NAME,SignatureChecker.xorDecode(""),AuthenticatorInfo2.decodeString(""));
		
		ASMResponse asmResponse = new ASMResponse();
		asmResponse.setStatusCode((short) 251);
		String jsonMessage = asmResponse.toJson13();
	
		Intent returnIntent = new Intent();
		returnIntent.putExtra("message", jsonMessage);

		Bundle bundle = new Bundle();
		bundle.putString("message", jsonMessage);

		responseToFidoClient(bundle, -1);
		
		OnePassLogger.d(CLASS_NAME,SignatureChecker.xorDecode(""),AuthenticatorInfo2.decodeString(""));
		return;
	}
	
	/**
	 * Generic failure with status 1, used for an unparsable or unknown request.
	 */
	private void returnErrorResponse(){
		OnePassLogger.d(CLASS_NAME,SignatureChecker.xorDecode(""),AuthenticatorInfo2.decodeString(""));
	
		
		ASMResponse asmResponse = new ASMResponse();	
		asmResponse.setStatusCode((short) 1);
		
		String jsonMessage = asmResponse.toJson13();
	
		Intent returnIntent = new Intent();
		returnIntent.putExtra("message", jsonMessage);

		Bundle bundle = new Bundle();
		bundle.putString("message", jsonMessage);
		responseToFidoClient(bundle, -1);
		OnePassLogger.d(CLASS_NAME,SignatureChecker.xorDecode(""),AuthenticatorInfo2.decodeString(""));
		return;
	}
	
	/**
	 * Same flow as the status 1 variant, but with the status code chosen by the caller.
	 */
	private void returnErrorResponse(short aStatusCode){
		OnePassLogger.d(CLASS_NAME,SignatureChecker.xorDecode(""),AuthenticatorInfo2.decodeString(""));
		OnePassLogger.i(CLASS_NAME,SignatureChecker.xorDecode(""), AuthenticatorInfo2.decodeString("") + aStatusCode);
		
		ASMResponse asmResponse = new ASMResponse();	
		asmResponse.setStatusCode(aStatusCode);
		
		String jsonMessage = asmResponse.toJson13();
	
		Intent returnIntent = new Intent();
		returnIntent.putExtra("message", jsonMessage);

		Bundle bundle = new Bundle();
		bundle.putString("message", jsonMessage);
		responseToFidoClient(bundle, -1);
		OnePassLogger.d(CLASS_NAME,SignatureChecker.xorDecode(""),AuthenticatorInfo2.decodeString(""));
		return;
	}
	
	/**
	 * Lets handlers end a request with status 1 through the private path that also releases this
	 * object.
	 */
	public void returnErrorResponseFromHelper(){
		returnErrorResponse();
	}
	
	public void returnErrorResponseFromHelper(short aStatusCode){
		returnErrorResponse(aStatusCode);
	}
	
	/**
	 * Status 0 marks success; the bundle carries only the status JSON under "message".
	 */
	public void returnNormalResponse(){
		OnePassLogger.d(CLASS_NAME,SignatureChecker.xorDecode(""),AuthenticatorInfo2.decodeString(""));
		
		ASMResponse asmResponse = new ASMResponse();	
		asmResponse.setStatusCode((short) 0);
		
		String jsonMessage = asmResponse.toJson13();
	
		Intent returnIntent = new Intent();
		returnIntent.putExtra("message", jsonMessage);

		Bundle bundle = new Bundle();
		bundle.putString("message", jsonMessage);
		responseToFidoClient(bundle, -1);
		
		OnePassLogger.d(CLASS_NAME,SignatureChecker.xorDecode(""),AuthenticatorInfo2.decodeString(""));
		return;
	}
	
	/**
	 * inSampleSize 1 decodes at full resolution with no downsampling. If the bytes are not a
	 * decodable image, decodeByteArray returns null and the drawable holds no bitmap; a null array
	 * throws on its length.
	 */
	public static BitmapDrawable toBitmapDrawable(Resources aResource, byte[] imageArray) {
		OnePassLogger.d(CLASS_NAME,SignatureChecker.xorDecode(""),AuthenticatorInfo2.decodeString(""));
		final BitmapFactory.Options options = new BitmapFactory.Options(); 
		BitmapDrawable result=null;
	    options.inSampleSize = 1;
		Bitmap img = BitmapFactory.decodeByteArray(imageArray, 0, imageArray.length, options);
		result = new BitmapDrawable(aResource, img);

		OnePassLogger.d(CLASS_NAME,SignatureChecker.xorDecode(""),AuthenticatorInfo2.decodeString(""));
		return result;
	}
	
	/**
	 * Order matters: m_context is stored before initASM because the helpers are fetched for it,
	 * and the install step needs the helpers that initASM sets. If a helper is missing, the
	 * request is not dispatched and a status 251 response is sent.
	 */
	public void process(Bundle extras, int aRequestCode,Context ac_context) {
		OnePassLogger.d(CLASS_NAME,AuthenticatorInfo2.decodeString(""),SignatureChecker.xorDecode(""));
		OnePassLogger.i(CLASS_NAME,AuthenticatorInfo2.decodeString(""), SignatureChecker.xorDecode("") + aRequestCode);
		
		ALLOWED_AAID_LIST=extras.getStringArray(AuthenticatorInfo2.decodeString(""));
		m_requestCode=aRequestCode;
		m_context=ac_context;
		
		checkBouncyCastleProvider();
		
		
		if(initASM()){
			installAuthenticatorIfNot(m_context);
			dispatchRequest(extras);
		}else{
			returnDBErrorResponse();
		}
		
		OnePassLogger.d(CLASS_NAME,SignatureChecker.xorDecode(""),AuthenticatorInfo2.decodeString(""));
		return;
	}
	
	/**
	 * Synchronous path: the Intent comes straight from the handler's getInfo, and nothing is sent
	 * through responseToFidoClient, so this object is not released. The result of initASM is
	 * ignored, so the helper passed on may be null.
	 */
	public Intent getInfo(Context ac_context, Intent intent){
		OnePassLogger.d(CLASS_NAME,SignatureChecker.xorDecode(""),AuthenticatorInfo2.decodeString(""));

		if(intent.hasExtra(SignatureChecker.xorDecode(""))) {
			ALLOWED_AAID_LIST = intent.getStringArrayExtra(AuthenticatorInfo2.decodeString(""));
		} else {
			ALLOWED_AAID_LIST = null;
		}

		m_context=ac_context;
		
		initASM();	
		String message=intent.getStringExtra("message");
		ASMGetInfoHandler h=new ASMGetInfoHandler(ac_context,message,m_asmDbHelper);
		OnePassLogger.d(CLASS_NAME,SignatureChecker.xorDecode(""),AuthenticatorInfo2.decodeString(""));
		return h.getInfo();
	}
	
	/**
	 * Does not call initASM or set m_context, so it uses whatever m_asmDbHelper an earlier process
	 * or getInfo call left.
	 */
	public Intent getRegistrations(Context ac_context, Intent intent){
		OnePassLogger.d(CLASS_NAME,SignatureChecker.xorDecode(""),AuthenticatorInfo2.decodeString(""));
		
		String message=intent.getStringExtra("message");
		ASMGetRegistrationsHandler h=new ASMGetRegistrationsHandler(this,message,m_asmDbHelper);
		h.setContext(ac_context);
		OnePassLogger.d(CLASS_NAME,SignatureChecker.xorDecode(""),AuthenticatorInfo2.decodeString(""));
		return h.getRegistrations(intent);
	}
	
	/**
	 * Adds "resultCode" to the bundle and tags the Message with the stored request code. For
	 * example, after process(extras, 7, ctx) a failed parse arrives as what 7, resultCode -1, with
	 * the status 1 JSON under "message". release runs right after sending, so one request yields
	 * at most one response per set handler.
	 */
	public void responseToFidoClient(Bundle intentBundle, int resultCode){
		OnePassLogger.d(CLASS_NAME,SignatureChecker.xorDecode(""),AuthenticatorInfo2.decodeString(""));
		
		OnePassLogger.i(CLASS_NAME,SignatureChecker.xorDecode(""),AuthenticatorInfo2.decodeString("")+intentBundle);
		OnePassLogger.i(CLASS_NAME,SignatureChecker.xorDecode(""), AuthenticatorInfo2.decodeString("") + resultCode);
		
		Message msgRes = new Message();
		intentBundle.putInt("resultCode", resultCode);
		msgRes.setData(intentBundle);
		msgRes.what= m_requestCode;
		m_handlerFidoClientResponse.sendMessage(msgRes);
		release();
		OnePassLogger.d(CLASS_NAME,SignatureChecker.xorDecode(""),AuthenticatorInfo2.decodeString(""));
		return;
	}
	
	/**
	 * The dialog cannot be cancelled, so it closes only through one of its two buttons. Both
	 * buttons post what 11 to the authenticate handler. OK sends "userconfirm" with the chosen
	 * index, and Cancel sends "usercancel". With three names and the second tapped,
	 * "usernameindex" is 1.
	 */
	public void openSelectUserNameDialog(UserNameKeyHandle[] UserNameList){
		OnePassLogger.d(CLASS_NAME,SignatureChecker.xorDecode(""),AuthenticatorInfo2.decodeString(""));

		String[] itemArray =new String[UserNameList.length];
			for(int i=0;i<UserNameList.length;i++){
				
				itemArray[i] =new String(UserNameList[i].getUserName());
			}
		// Reset so pressing OK without tapping returns 0, matching the item preselected by
		// setSingleChoiceItems.
		m_selected_UserName=0;
		AlertDialog.Builder dialog = new AlertDialog.Builder(m_context);	
		dialog.setIcon(getResourceId(SignatureChecker.xorDecode(""),AuthenticatorInfo2.decodeString("")));
		dialog.setTitle(SignatureChecker.xorDecode(""));
		dialog.setCancelable(false);
		   
		dialog.setSingleChoiceItems(itemArray, 0, new DialogInterface.OnClickListener() {
		     @Override
		     public void onClick(DialogInterface dialog, int which) {
		    	 m_selected_UserName=which;
		         
		     }
		 });
		   
		dialog.setPositiveButton(AuthenticatorInfo2.decodeString(""), new DialogInterface.OnClickListener() {
		    @Override
		    public void onClick(DialogInterface dialog, int which) {
		        // The cast assumes this dialog is opened only while an ASMAuthenticateHandler is
		        // current; any other handler type throws ClassCastException here.
		        Handler handler = (ASMAuthenticateHandler) m_handler;
		        Message msg = handler.obtainMessage();
		        msg.what=11;
		        Bundle intentBundle=new Bundle();
		        intentBundle.putBoolean("userconfirm",true);
		        intentBundle.putInt("usernameindex",m_selected_UserName);
				msg.setData(intentBundle);
				handler.sendMessage(msg);
		    	
		    }
		});  
		   
		dialog.setNegativeButton(SignatureChecker.xorDecode(""), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Handler handler = (ASMAuthenticateHandler) m_handler;
		        Message msg = handler.obtainMessage();
		        msg.what=11;
		        Bundle intentBundle=new Bundle();
		        intentBundle.putBoolean("usercancel",true);
				msg.setData(intentBundle);
				handler.sendMessage(msg);
				
			}
		});  

		dialog.create().show();
		
		
		OnePassLogger.d(CLASS_NAME,AuthenticatorInfo2.decodeString(""),SignatureChecker.xorDecode(""));
	}
	/**
	 * Style, title, layout, text view and buttons are all looked up by name through getResourceId
	 * at run time. Each button posts what 6 with "userconfirm" true for OK or false for Cancel,
	 * then dismisses. setCancelable(false) leaves those buttons as the only way out.
	 */
	public void openTransactionContentConfirmDialog(String aTrContent){
		OnePassLogger.d(CLASS_NAME,SignatureChecker.xorDecode(""),AuthenticatorInfo2.decodeString(""));
		OnePassLogger.i(CLASS_NAME,SignatureChecker.xorDecode(""),AuthenticatorInfo2.decodeString("")+aTrContent);
		
		m_dlg_confirm_tc = new Dialog(m_context, getResourceId(SignatureChecker.xorDecode(""),AuthenticatorInfo2.decodeString("")));
		m_dlg_confirm_tc.setTitle(getResourceId(SignatureChecker.xorDecode(""),AuthenticatorInfo2.decodeString("")));
		m_dlg_confirm_tc.setCancelable(false);
		m_dlg_confirm_tc.setContentView(getResourceId(SignatureChecker.xorDecode(""),AuthenticatorInfo2.decodeString("")));
		m_txt_tc = (TextView) m_dlg_confirm_tc.findViewById(getResourceId(SignatureChecker.xorDecode(""),AuthenticatorInfo2.decodeString("")));
		m_txt_tc.setText(aTrContent);
		Button  button_ok = (Button)m_dlg_confirm_tc.findViewById(getResourceId(SignatureChecker.xorDecode(""),AuthenticatorInfo2.decodeString(""))); 
		button_ok.setOnClickListener(new View.OnClickListener() {
			@Override
		    public void onClick(View view) {	
				Handler handler = (ASMAuthenticateHandler) m_handler;
		        Message msg = handler.obtainMessage();
		        msg.what=6;
		        Bundle intentBundle=new Bundle();
		        intentBundle.putBoolean("userconfirm",true);
				msg.setData(intentBundle);
				handler.sendMessage(msg);
		        m_dlg_confirm_tc.dismiss();
					
			}
		});
		Button button_cancel = (Button)m_dlg_confirm_tc.findViewById(getResourceId(SignatureChecker.xorDecode(""),AuthenticatorInfo2.decodeString(""))); 
		button_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Handler handler = (ASMAuthenticateHandler) m_handler;
		        Message msg = handler.obtainMessage();
		        msg.what=6;
		        Bundle intentBundle=new Bundle();
		        intentBundle.putBoolean("userconfirm",false);
				msg.setData(intentBundle);
				handler.sendMessage(msg);
				m_dlg_confirm_tc.dismiss();
			}
		});
		
		m_dlg_confirm_tc.show();
		
		OnePassLogger.d(CLASS_NAME,SignatureChecker.xorDecode(""),AuthenticatorInfo2.decodeString(""));
	}
	
	/**
	 * Same flow and message as the text dialog, but shows a decoded image instead of text.
	 */
	public void openTransactionImageConfirmDialog(byte[] aImage){
		OnePassLogger.d(CLASS_NAME,SignatureChecker.xorDecode(""),AuthenticatorInfo2.decodeString(""));
		
		
		m_dlg_confirm_tc = new Dialog(m_context, getResourceId(SignatureChecker.xorDecode(""),AuthenticatorInfo2.decodeString("")));
		m_dlg_confirm_tc.setTitle(getResourceId(SignatureChecker.xorDecode(""),AuthenticatorInfo2.decodeString("")));
		m_dlg_confirm_tc.setCancelable(false);
		m_dlg_confirm_tc.setContentView(getResourceId(SignatureChecker.xorDecode(""),AuthenticatorInfo2.decodeString("")));
		m_image_tc = (ImageView) m_dlg_confirm_tc.findViewById(getResourceId(SignatureChecker.xorDecode(""),AuthenticatorInfo2.decodeString("")));
		m_image_tc.setImageDrawable(toBitmapDrawable(m_context.getResources(),aImage));
		// Made visible explicitly so the image shows whatever visibility the layout sets for this
		// view.
		m_image_tc.setVisibility(View.VISIBLE);
		Button  button_ok = (Button)m_dlg_confirm_tc.findViewById(getResourceId(SignatureChecker.xorDecode(""),AuthenticatorInfo2.decodeString(""))); 
		button_ok.setOnClickListener(new View.OnClickListener() {
			@Override
		    public void onClick(View view) {	
				Handler handler = (ASMAuthenticateHandler) m_handler;
		        Message msg = handler.obtainMessage();
		        msg.what=6;
		        Bundle intentBundle=new Bundle();
		        intentBundle.putBoolean("userconfirm",true);
				msg.setData(intentBundle);
				handler.sendMessage(msg);
		        m_dlg_confirm_tc.dismiss();
					
			}
		});
		Button button_cancel = (Button)m_dlg_confirm_tc.findViewById(getResourceId(SignatureChecker.xorDecode(""),AuthenticatorInfo2.decodeString(""))); 
		button_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Handler handler = (ASMAuthenticateHandler) m_handler;
		        Message msg = handler.obtainMessage();
		        msg.what=6;
		        Bundle intentBundle=new Bundle();
		        intentBundle.putBoolean("userconfirm",false);
				msg.setData(intentBundle);
				handler.sendMessage(msg);
				m_dlg_confirm_tc.dismiss();
			}
		});
		
		m_dlg_confirm_tc.show();
		
		OnePassLogger.d(CLASS_NAME,SignatureChecker.xorDecode(""),AuthenticatorInfo2.decodeString(""));
	}
	
	
	/**
	 * Resolves a resource by name and type within m_context's package; getIdentifier returns 0
	 * when no such resource exists, and a null m_context, as after release, throws.
	 */
	public int getResourceId(String Type,String variable){
		
		
		return m_context.getResources().getIdentifier(variable, Type, m_context.getPackageName());
		
		
	}
	
	/**
	 * Needs resultReceiver to be non-null at the time of the call.
	 */
	public ResultReceiver getResultReceiver(){
		
		OnePassLogger.d(CLASS_NAME,SignatureChecker.xorDecode(""),AuthenticatorInfo2.decodeString(""));
		
		// Round-trip through a Parcel so the caller gets a parcelable proxy of the receiver
		Parcel parcel = Parcel.obtain();
		resultReceiver.writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		ResultReceiver  result = ResultReceiver.CREATOR.createFromParcel(parcel);
		parcel.recycle();
		
		OnePassLogger.d(CLASS_NAME,SignatureChecker.xorDecode(""),AuthenticatorInfo2.decodeString(""));
		
		return result;
	}
	
	/**
	 * Must be called before process, and again after each response, since release clears it.
	 */
	public void setFidoClientResponseHandler(Handler handler){
		m_handlerFidoClientResponse = handler;
	}
	
	/**
	 * Created with a null Handler, so onReceiveResult runs directly on whichever thread delivers
	 * the result rather than on a looper.
	 */
	private ResultReceiver resultReceiver = new ResultReceiver(null) {
		
		@Override
		protected void onReceiveResult(int aResultCode, Bundle aData) {
			super.onReceiveResult(aResultCode, aData);		
			OnePassLogger.d(CLASS_NAME,AuthenticatorInfoTable.decodeString(""),Base64URLHelper.unscramble(""));
				
			OnePassLogger.i(CLASS_NAME,AuthenticatorInfoTable.decodeString(""),Base64URLHelper.unscramble("") + aResultCode);
			OnePassLogger.i(CLASS_NAME,AuthenticatorInfoTable.decodeString(""),Base64URLHelper.unscramble("") + aData);

			// The Message's what is the current stage of a register, authenticate or deregister
			// handler. For example, an authenticate handler at stage 6 gets what 6. Any other
			// handler type leaves what at 0. The payload is the nested "data" bundle.
			if(aResultCode == ASMProcessorActivity.DIALOG_RESULT){
				
				Message msg = Message.obtain();
				Handler tempHandler = m_handler;
				if(tempHandler instanceof ASMRegisterHandler) {
					msg.what = ((ASMRegisterHandler) tempHandler).getCurrentStage();
				} else 	if( tempHandler instanceof ASMAuthenticateHandler){
					msg.what=((ASMAuthenticateHandler)tempHandler).getCurrentStage();
				} else if( tempHandler instanceof ASMDeregisterHandler){
					msg.what=((ASMDeregisterHandler)tempHandler).getCurrentStage();
				}
				
				msg.setData(aData.getBundle("data"));
				
				if(tempHandler != null) {
					tempHandler.sendMessage(msg);	
				}else {
					OnePassLogger.d(CLASS_NAME,AuthenticatorInfoTable.decodeString(""),Base64URLHelper.unscramble(""));
				}
				
				resultReceiver = null;
			}
			
			OnePassLogger.d(CLASS_NAME,AuthenticatorInfoTable.decodeString(""),Base64URLHelper.unscramble(""));

		}
	};


	/**
	 * Replaces the context used for dialogs, resource lookups and the helpers; release sets it
	 * back to null.
	 */
	public void setContext(Context mainContextFrmHelper) {
		
		m_context = mainContextFrmHelper;
	}

	public void setOnePassMainResponseHandler(Handler handlerOfOnepassHelper) {
	}
}

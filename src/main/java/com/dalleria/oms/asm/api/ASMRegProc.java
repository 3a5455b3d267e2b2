/*
 * Holds the state for handling one register request: the raw request text, its parsed form, the
 * chosen authenticator, the response code and message, and the two database helpers. It also keeps
 * a current stage number. The stage constants number the steps of a registration flow from 0 to
 * 11. The fingerprint dialog helper posts Stage08_CheckRegisterCmdResp as a Message.what value, so
 * these numbers form a shared contract with other classes. Build an instance with the request
 * string, then call createRegisterRequest to parse it.
 */
package com.dalleria.oms.asm.api;

import android.os.Handler;

import com.priretec.fido.sw.asm.api.ASMProcessorActivity;
import com.dalleria.common.logger.OnePassLogger;
import com.dalleria.oms.asm.command.AuthenticateIn;
import com.dalleria.oms.asm.command.RegisterRequest;
import com.dalleria.oms.asm.model.AsmDbHelper;
import com.dalleria.oms.asm.model.AsmStringDecoder;
import com.dalleria.oms.asm.model.AuthenticatorInfo2;
import com.dalleria.oms.auth.data.AuthDbHelper;

public class ASMRegProc extends Handler {
	private static final String  CLASS_NAME = "ASMRegProc";

	/**
	 * The values run from 0 to 11 and are used as Message.what codes. Renumbering any of them
	 * changes what the message senders and receivers match on.
	 */
	public static final int Stage00_Ready = 0;
	public static final int Stage01_Start = 1;
	public static final int Stage02_Enrollment = 2;
	public static final int Stage03_EnrollmentUVTokenWrapKey = 3;
	public static final int Stage04_Verification = 4;
	public static final int Stage05_VerificationUVTokenWrapKey = 5;
	public static final int Stage06_GenerateRegisterCmd = 6;
	public static final int Stage07_CallAuthRegister = 7;
	public static final int Stage08_CheckRegisterCmdResp = 8;
	public static final int Stage09_GenerateRegisterOut = 9;
	public static final int Stage10_ReturnRegisterResponse = 10;
	public static final int Stage11_ResetEnrollment = 11;

	protected ASMProcessorActivity mActivity;
	protected int mCurrentStage;

	protected String mASMRequestString;
	protected RegisterRequest mASMRequest;
	
	protected short mASMResponseCode;
	protected String mASMResponseMessage;
	
	protected AuthenticatorInfo2 mSelectedAuthenticator;
	
	protected AsmDbHelper mASMDbHelper;
	protected AuthDbHelper mAuthDbHelper;
	
	/**
	 * This constructor leaves every field at its default, so mASMRequestString stays null until
	 * something assigns it.
	 */
	public ASMRegProc() {
	}
	
	public ASMRegProc(ASMProcessorActivity activity, String asmRequest, AsmDbHelper dbHelper, AuthDbHelper authDbHelper) {
		OnePassLogger.d(CLASS_NAME, "ASMRegProc", AsmStringDecoder.decodeString(""));
		mActivity = activity;
		mASMRequestString = asmRequest;
		mASMDbHelper = dbHelper;
		mAuthDbHelper = authDbHelper;
		
		OnePassLogger.d(CLASS_NAME, "ASMRegProc", AuthenticateIn.unscramble(""));
	}
	
	/**
	 * Parses mASMRequestString with RegisterRequest.fromJson. Any exception is logged with its
	 * message and becomes a null return, so callers must check for null. The result is returned
	 * only; it is not stored in mASMRequest.
	 */
	public RegisterRequest createRegisterRequest() {		
		OnePassLogger.d(CLASS_NAME, AsmStringDecoder.decodeString(""), AuthenticateIn.unscramble(""));
		RegisterRequest registerRequest;
		try {
			registerRequest = RegisterRequest.fromJson(mASMRequestString);
		} catch (Exception e) {
		
			OnePassLogger.e(CLASS_NAME, AsmStringDecoder.decodeString(""), AuthenticateIn.unscramble("") +  e.getMessage());
			OnePassLogger.d(CLASS_NAME, AsmStringDecoder.decodeString(""), AuthenticateIn.unscramble(""));
			return null;
		}
		
		OnePassLogger.d(CLASS_NAME, AsmStringDecoder.decodeString(""), AuthenticateIn.unscramble(""));
		return registerRequest;
	}
	
}

/*
 * Connects register and authenticate requests to the platform fingerprint or biometric prompt.
 * Each open method works in two passes. When paramsBundle has no "resultCode", it launches a
 * prompt activity that carries the aaid, a byte array, the onScreen list and the activity's
 * ResultReceiver. When paramsBundle has a result code, it maps that code to flags in a Bundle and
 * posts a message to m_handler. Call isEnrollment or isEvaluate first: they fill mOnScreenList and
 * mFingerprintManager. Both rely on m_context, which setContext must have set.
 */
package com.dalleria.oms.asm.api.dialog;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.priretec.fido.sw.asm.api.ASMProcessorActivity;
import com.dalleria.common.logger.OnePassLogger;
import com.dalleria.oms.OMSFingerPrintManager;
import com.dalleria.oms.asm.api.ASMRegProc;
import com.dalleria.oms.asm.api.dialog.ui.mfinger.tee.BiometricPromptMainActivityKeyChainSign;
import com.dalleria.oms.asm.api.dialog.ui.mfinger.tee.FingerMainActivityKeyChainSign;
import com.dalleria.oms.asm.api.proc_dialog.ASMAuthenticateHandler;
import com.dalleria.oms.asm.api.proc_dialog.ASMRegisterHandler;
import com.dalleria.oms.asm.model.AsmDbHelper;
import com.dalleria.oms.asm.utility.RandomKeyGenerator;
import com.dalleria.oms.auth.command.AuthVerify;
import com.dalleria.oms.auth.command2.SignCommand;
import com.dalleria.oms.auth.data.AuthDbHelper;

@SuppressLint("NewApi")
public class ASMAccessOSFingerTeeDlgHelper extends ASMAccessDlgHelper {
	private static final String  CLASS_NAME = "ASMAccessOSFingerTeeDlgHelper";
	
	/**
	 * These request codes go into the intent's "req" extra. Both open methods send
	 * RequestUserFingerForAuth, including the registration path.
	 */
	public static final int RequestUserFingerForInit = 1;
	public static final int RequestUserFingerForAuth = 2;
	public static final int RequestIsEnroll = 3;
	
	/**
	 * Set by isEnrollment or isEvaluate on API 23 (M) or later; otherwise it stays null.
	 */
	FingerprintManager mFingerprintManager;

	public ASMAccessOSFingerTeeDlgHelper(ASMProcessorActivity activity,
			AsmDbHelper asmDbHelper, AuthDbHelper authDbHelper,
			Handler handler) {
		super(activity, asmDbHelper, authDbHelper, handler);
	}

	// "유저가 지문을 등록했는지" 여부만 체크한다.
	@Override
	public boolean isEnrollment(Bundle paramsBundle) {
		// Returns true only on API 23 or later when FingerprintManager reports at least one
		// enrolled fingerprint. Below API 23 it always returns false.
		OnePassLogger.d(CLASS_NAME,  SignCommand.decodeString(""), RandomKeyGenerator.unscramble(""));

		OnePassLogger.i(CLASS_NAME, SignCommand.decodeString(""), new StringBuilder().insert(0, RandomKeyGenerator.unscramble("")).append(paramsBundle).toString());

		// Cached before any check, so the list is kept even when the method returns false. A
		// missing key stores null, which later becomes the "onScreen" extra.
		mOnScreenList = paramsBundle.getStringArray("onScreen");

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			// Throws NullPointerException if setContext has not been called first.
			mFingerprintManager = m_context.getSystemService(FingerprintManager.class);
			if (!mFingerprintManager.hasEnrolledFingerprints()) {
				OnePassLogger.i(CLASS_NAME,  SignCommand.decodeString(""), RandomKeyGenerator.unscramble(""));
				OnePassLogger.d(CLASS_NAME,  SignCommand.decodeString(""), RandomKeyGenerator.unscramble(""));
				return false;
			}
		} else {
			OnePassLogger.d(CLASS_NAME, SignCommand.decodeString(""), RandomKeyGenerator.unscramble(""));
			return false;
		}

		OnePassLogger.d(CLASS_NAME, SignCommand.decodeString(""), RandomKeyGenerator.unscramble(""));
		return true;
	}

	/**
	 * Read by both open methods, but only on the FingerMainActivityKeyChainSign path.
	 */
	private String[] mOnScreenList;

	// "유효한 지문이 있는지" 여부만 체크한다.
	@Override
	public boolean isEvaluate(Bundle paramsBundle) {
		// Performs the same check as isEnrollment, except that below API 23 it returns true. On
		// older devices evaluation therefore passes without consulting any fingerprint manager.
		OnePassLogger.d(CLASS_NAME, SignCommand.decodeString(""), RandomKeyGenerator.unscramble(""));

		OnePassLogger.i(CLASS_NAME, SignCommand.decodeString(""), new StringBuilder().insert(0, RandomKeyGenerator.unscramble("")).append(paramsBundle).toString());

		mOnScreenList = paramsBundle.getStringArray("onScreen");

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			mFingerprintManager = m_context.getSystemService(FingerprintManager.class);
			if (!mFingerprintManager.hasEnrolledFingerprints()) {
				OnePassLogger.i(CLASS_NAME, SignCommand.decodeString(""), RandomKeyGenerator.unscramble(""));
				OnePassLogger.d(CLASS_NAME, SignCommand.decodeString(""), RandomKeyGenerator.unscramble(""));
				return false;
			}
		}

		OnePassLogger.d(CLASS_NAME, SignCommand.decodeString(""), RandomKeyGenerator.unscramble(""));
		return true;
	}

	/**
	 * Always reports success and changes no state.
	 */
	@Override
	public boolean resetEnrollment(String aaid, boolean enrolledExistKey,
			Bundle paramsBundle) {
		return true;
	}

	/**
	 * Setup does nothing for this helper; all three arguments are ignored.
	 */
	@Override
	public void openSetupDialog(byte[] aaid, Bundle paramsBundle,
			Bundle callbackBundle) {

	}

	/**
	 * Registration entry point. With no result yet, it starts the prompt activity. With a result,
	 * it posts Stage08_CheckRegisterCmdResp to the register handler, and the bundle flags carry
	 * the outcome.
	 */
	@Override
	public void openRegisterInputDialog(byte[] aaid, Bundle paramsBundle, Bundle callbackBundle) {
		OnePassLogger.d(CLASS_NAME,  SignCommand.decodeString(""), RandomKeyGenerator.unscramble(""));
		OnePassLogger.i(CLASS_NAME, SignCommand.decodeString(""), new StringBuilder().insert(0, RandomKeyGenerator.unscramble("")).append(paramsBundle).toString());
		OnePassLogger.i(CLASS_NAME, SignCommand.decodeString(""), new StringBuilder().insert(0, RandomKeyGenerator.unscramble("")).append(callbackBundle).toString());
		
		paramsBundle.size();
		// The value -2 stands for "no result yet": a missing key yields -2 and selects the launch
		// path. Any other value is handled as the prompt's result.
		int resultCode = paramsBundle.getInt("resultCode", -2);
	    String strMessage = paramsBundle.getString("resultMsg");
	    
	    if( resultCode == -2 ) {
	    	OnePassLogger.i(CLASS_NAME,  SignCommand.decodeString(""), RandomKeyGenerator.unscramble(""));

	    	Intent intent;
	    	// On API 28 (P) or later with IsUseBiometric true, the BiometricPrompt activity is
	    	// used and gets no onScreen extra. In every other case FingerMainActivityKeyChainSign
	    	// gets the cached list.
	    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
				if (OMSFingerPrintManager.IsUseBiometric())
					intent = new Intent(this.m_context, BiometricPromptMainActivityKeyChainSign.class);
				else {
					intent = new Intent(this.m_context, FingerMainActivityKeyChainSign.class);
					intent.putExtra("onScreen", mOnScreenList);
				}
			} else {
				intent = new Intent(this.m_context, FingerMainActivityKeyChainSign.class);
				intent.putExtra("onScreen", mOnScreenList);
			}
	    	
	    	intent.putExtra("req", RequestUserFingerForAuth);
	    	intent.putExtra("title", "reg");
	    	// Forwards a byte array from paramsBundle into the intent. Both key names come from
	    	// the decode helpers.
	    	intent.putExtra(SignCommand.decodeString(""), paramsBundle.getByteArray(RandomKeyGenerator.unscramble("")));
	    	// The aaid bytes are turned into a String using the platform default charset.
	    	intent.putExtra("aaid", (new String(aaid)));
	    	// Passing the activity's ResultReceiver lets the launched activity send its result
	    	// back to that activity.
	    	intent.putExtra("receiver", m_activity.getResultReceiver());

	    	m_context.startActivity(intent);
	    	
	    	OnePassLogger.d(CLASS_NAME, SignCommand.decodeString(""), RandomKeyGenerator.unscramble(""));

	    } else {

	    	// Reads the same key again; the value equals the resultCode already read above.
	    	resultCode = paramsBundle.getInt("resultCode");
	    	OnePassLogger.i(CLASS_NAME,  SignCommand.decodeString(""), new StringBuilder().insert(0, RandomKeyGenerator.unscramble("")).append(resultCode).toString());

	    	byte[] uvToken;
	    	Handler toActivityHandler;
	    	Message toActivityMessage;
	    	Bundle bundle;
	    	switch(resultCode) {
	    	case 0:
	    		// On success, AuthVerify.createChallenge derives a uvToken from the aaid, and it
	    		// travels under "uvtoken". The wrong-passcode counter is reset to 0.
	    		uvToken = new AuthVerify().createChallenge(m_context, null, aaid);
	    		
	    		m_wrongPasscodeCnt = 0;

	    	     // m_handler must be an ASMRegisterHandler, or this cast throws
	    	     // ClassCastException.
	    	     toActivityHandler = (ASMRegisterHandler)m_handler;
	    	     toActivityMessage = toActivityHandler.obtainMessage();
	    	     toActivityMessage.what = ASMRegProc.Stage08_CheckRegisterCmdResp;
	    	     bundle = new Bundle();
	    	     bundle.putBoolean("usercancel", false);
	    	     bundle.putBoolean("verifyfail", false);
	    	     bundle.putBoolean("internalerror", false);
	    	     bundle.putByteArray("uvtoken", uvToken);
	    	     
	    	     toActivityMessage.setData(bundle);
	    	     toActivityHandler.sendMessage(toActivityMessage);

	    		break;
	    	// Only verifyfail is set here. A receiver reading the other flags with
	    	// Bundle.getBoolean gets the default, false.
	    	case -1:
	    		toActivityHandler = (ASMRegisterHandler)m_handler;
	    		toActivityMessage = toActivityHandler.obtainMessage();
	    		toActivityMessage.what = ASMRegProc.Stage08_CheckRegisterCmdResp;
	    		bundle = new Bundle();
	    		bundle.putBoolean("verifyfail", true);
	    		toActivityMessage.setData(bundle);
	    		toActivityHandler.sendMessage(toActivityMessage);
	    		break;
	    	case 1: //cancel
	    		toActivityHandler = (ASMRegisterHandler)m_handler;
	    		toActivityMessage = toActivityHandler.obtainMessage();
	    		toActivityMessage.what = ASMRegProc.Stage08_CheckRegisterCmdResp;
	    		bundle = new Bundle();
	    		bundle.putBoolean("usercancel", true);
	    		toActivityMessage.setData(bundle);
	    		toActivityHandler.sendMessage(toActivityMessage);
	    		break;

	    	// internalerrorcode is the code negated and cast to short. For example, -5 becomes 5
	    	// and 3 becomes -3.
	    	default: //internal error
	    		Bundle params = new Bundle();
	    		params.putBoolean("internalerror", true);
	    		params.putShort("internalerrorcode", (short)(resultCode * -1));
	    		params.putString("internalerrormessage", strMessage);

	    		toActivityHandler = (ASMRegisterHandler)m_handler;
	    		toActivityMessage = toActivityHandler.obtainMessage();
	    		toActivityMessage.what = ASMRegProc.Stage08_CheckRegisterCmdResp;
	    		toActivityMessage.setData(params);
	    		toActivityHandler.sendMessage(toActivityMessage);
	    		break;
	    	}
	    	OnePassLogger.d(CLASS_NAME,  SignCommand.decodeString(""), RandomKeyGenerator.unscramble(""));
	    }
	}

	/**
	 * Authentication entry point with the same two-pass shape. Results go to an
	 * ASMAuthenticateHandler, and every result bundle except the internal-error one carries
	 * final_result true.
	 */
	@Override
	public void openAuthenticateInputDialog(byte[] aaid, Bundle paramsBundle,
			Bundle callbackBundle) {
		OnePassLogger.d(CLASS_NAME, SignCommand.decodeString(""), RandomKeyGenerator.unscramble(""));
		
		OnePassLogger.i(CLASS_NAME, SignCommand.decodeString(""), new StringBuilder().insert(0, RandomKeyGenerator.unscramble("")).append(paramsBundle).toString());
		OnePassLogger.i(CLASS_NAME, SignCommand.decodeString(""), new StringBuilder().insert(0, RandomKeyGenerator.unscramble("")).append(callbackBundle).toString());

		int resultCode = paramsBundle.getInt("resultCode", -2);
		String strMessage = paramsBundle.getString("resultMsg");

		if (resultCode == -2) { // key generation fail;
			Intent intent;

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
				if (OMSFingerPrintManager.IsUseBiometric())
					intent = new Intent(this.m_context, BiometricPromptMainActivityKeyChainSign.class);
				else {
					intent = new Intent(this.m_context, FingerMainActivityKeyChainSign.class);
					intent.putExtra("onScreen", mOnScreenList);
				}
			} else {
				intent = new Intent(this.m_context, FingerMainActivityKeyChainSign.class);
				intent.putExtra("onScreen", mOnScreenList);
			}

			intent.putExtra("req", RequestUserFingerForAuth);
			// Here the title and the byte-array key both come from decode helpers, whereas
			// registration uses the literal "reg" as its title.
			intent.putExtra("title", SignCommand.decodeString(""));
			intent.putExtra(RandomKeyGenerator.unscramble(""), paramsBundle.getByteArray(SignCommand.decodeString("")));
			intent.putExtra("aaid", (new String(aaid)));
			intent.putExtra("receiver", m_activity.getResultReceiver());
			
			m_context.startActivity(intent);
		
			OnePassLogger.d(CLASS_NAME, RandomKeyGenerator.unscramble(""), SignCommand.decodeString(""));

		} else {
			resultCode = paramsBundle.getInt("resultCode");
			OnePassLogger.i(CLASS_NAME, RandomKeyGenerator.unscramble(""), new StringBuilder().insert(0, SignCommand.decodeString("")).append(resultCode).toString());

			switch (resultCode) {
			case 0:
				new AuthVerify();
				m_wrongPasscodeCnt = 0;

				Handler toActivityHandler = (ASMAuthenticateHandler) m_handler;
				Message toActivityMessage = toActivityHandler.obtainMessage();

				// The literal 8 has the same value as ASMRegProc.Stage08_CheckRegisterCmdResp.
				toActivityMessage.what = 8;
				
				Bundle bundle = new Bundle();
				bundle.putBoolean("usercancel", false);
				bundle.putBoolean("internalerror", false);
				bundle.putBoolean("final_result", true);
				
				toActivityMessage.setData(bundle);
				toActivityHandler.sendMessage(toActivityMessage);

				break;
			case -1:
				toActivityHandler = (ASMAuthenticateHandler) m_handler;
				toActivityMessage = toActivityHandler.obtainMessage();
				toActivityMessage.what = 8;
				
				bundle = new Bundle();
				bundle.putBoolean("verifyfail", true);
				bundle.putBoolean("final_result", true);
				
				toActivityMessage.setData(bundle);
				toActivityHandler.sendMessage(toActivityMessage);
				
				break;
			case 1: // cancel
				toActivityHandler = (ASMAuthenticateHandler) m_handler;
				toActivityMessage = toActivityHandler.obtainMessage();
				toActivityMessage.what = 8;
				
				bundle = new Bundle();
				bundle.putBoolean("usercancel", true);
				bundle.putBoolean("final_result", true);
				
				toActivityMessage.setData(bundle);
				toActivityHandler.sendMessage(toActivityMessage);

				break;
				
			// Code 4 gets its own wrapfail flag together with the message, instead of falling
			// through to the internal-error branch.
			case 4:
				toActivityHandler = (ASMAuthenticateHandler) m_handler;
				toActivityMessage = toActivityHandler.obtainMessage();
				toActivityMessage.what = 8;

				bundle = new Bundle();
				bundle.putBoolean("wrapfail", true);
				bundle.putBoolean("final_result", true);
				bundle.putString("internalerrormessage", strMessage);

				toActivityMessage.setData(bundle);
				toActivityHandler.sendMessage(toActivityMessage);

				break;
			// Unlike every other case, this posts what = 4 and sets no final_result.
			// internalerrorcode is again the negated code, so -7 becomes 7.
			default: // internal error
				Bundle bundleInternalError = new Bundle();
				bundleInternalError.putBoolean("internalerror", true);

				bundleInternalError.putShort("internalerrorcode", (short) (resultCode * -1));
				bundleInternalError.putString("internalerrormessage", strMessage);

				toActivityHandler = (ASMAuthenticateHandler) m_handler;

				toActivityMessage = toActivityHandler.obtainMessage();
				toActivityMessage.what = 4;
				toActivityMessage.setData(bundleInternalError);
				toActivityHandler.sendMessage(toActivityMessage);

				break;
			}
			OnePassLogger.d(CLASS_NAME, RandomKeyGenerator.unscramble(""), SignCommand.decodeString(""));
		}
	}

}

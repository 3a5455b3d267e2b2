/*
 * Abstract base for helpers that run user verification for register, authenticate and setup
 * requests. It holds the activity, both database helpers, a Handler that subclasses post their
 * results to, and a wrong-passcode counter that starts at zero. The constructor does not set the
 * context, so setContext must be called before a subclass uses m_context.
 */
package com.dalleria.oms.asm.api.dialog;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import com.priretec.fido.sw.asm.api.ASMProcessorActivity;
import com.dalleria.oms.asm.ASMConst;
import com.dalleria.oms.asm.model.AsmDbHelper;
import com.dalleria.oms.auth.data.AuthDbHelper;

public abstract class ASMAccessDlgHelper {
	ASMProcessorActivity m_activity;
	public Context m_context;
	AsmDbHelper m_asmDbHelper;
	AuthDbHelper m_authDbHelper;

	/**
	 * Subclasses cast this handler to the concrete handler type they expect before posting result
	 * messages to it.
	 */
	Handler m_handler;
	int m_wrongPasscodeCnt;
	
	
	public ASMAccessDlgHelper(ASMProcessorActivity activity, AsmDbHelper asmDbHelper, AuthDbHelper authDbHelper, Handler handler) {
		m_activity = activity;
		m_asmDbHelper = asmDbHelper;
		m_authDbHelper = authDbHelper;
		m_handler = handler;
		
		m_wrongPasscodeCnt = 0;
	}
	
	/**
	 * Returns true only when AAID matches an entry of ASMConst.aaidsInAuthnr exactly, meaning
	 * compareTo returns 0. A null AAID throws as soon as the array has an entry.
	 */
	public static boolean isPreDlgHelper(String AAID) {
		for(String item : ASMConst.aaidsInAuthnr) {
			if(AAID.compareTo(item)==0) {
				return true;
			}
		}
		return false;
	}
	
	public abstract boolean isEnrollment(final Bundle paramsBundle);
	public abstract boolean isEvaluate(final Bundle paramsBundle);
	public abstract boolean resetEnrollment(final String aaid, final boolean enrolledExistKey, final Bundle paramsBundle);
	
	/**
	 * 등록 처리
	 */
	public abstract void openRegisterInputDialog(byte[] request, Bundle paramsBundle, Bundle callbackBundle);
	
	
	/**
	 * 인증 처리
	 */
	public abstract void openAuthenticateInputDialog(byte[] request, Bundle paramsBundle, Bundle callbackBundle);
	
	/**
	 * 설정 화면 처리
	 */
	public abstract void openSetupDialog(byte[] request, Bundle paramsBundle, Bundle callbackBundle);
	
	/**
	 * Error reporting is handed to the activity rather than done here.
	 */
	public void returnErrorResponse() {
		m_activity.returnErrorResponseFromHelper();
	}
	
	public void setContext(Context context) {
		m_context = context;
	}
	
}

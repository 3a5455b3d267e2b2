/*
 * Answers an ASM GetInfo request. getInfo parses the JSON request string given to the constructor
 * and sends a GetInfo TLV command to the authenticator layer. If the reply's result code is zero,
 * it returns a JSON GetInfo response in an Intent. That response lists the stored authenticators
 * that pass device-capability checks. On failure getInfo returns null, and m_statusCode records
 * the cause where one is set. getAuthenticatorInfos reads entries through AsmDbHelper, filters
 * them, and copies each into an AuthenticatorInfo; release drops the context and belongs after
 * getInfo has finished.
 */
package com.dalleria.oms.asm.api.proc_dialog;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;

import com.priretec.fido.model.AuthData;
import com.priretec.fido.tlv.ProtocolException;
import com.google.gson.Gson;
import com.dalleria.common.logger.OnePassLogger;
import com.dalleria.oms.OMSManager;
import com.dalleria.oms.asm.api.dialog.samsungpass.SPassManagerActivitry;
import com.dalleria.oms.asm.command.AuthenticateIn;
import com.dalleria.oms.asm.command.AuthenticatorInfo;
import com.dalleria.oms.asm.command.GetInfoOut;
import com.dalleria.oms.asm.command.GetInfoRequest;
import com.dalleria.oms.asm.command.GetInfoResponse;
import com.dalleria.oms.asm.command.Version;
import com.dalleria.oms.asm.context.LockStatusContext;
import com.dalleria.oms.asm.model.AuthenticatorInfo2;
import com.dalleria.oms.asm.model.AsmDbHelper;
import com.dalleria.oms.asm.utility.ASMUtility;
import com.dalleria.oms.auth.command.GetInfoCommand;
import com.dalleria.oms.auth.command2.GetInfoCmdResp;

import java.util.ArrayList;

public class ASMGetInfoHandler extends Handler{
	private static final String CLASS_NAME = "ASMGetInfoHandler";
	
	int m_currentStage; 
	private String m_strRequest;
	private Context m_context;
	
	byte[] m_getInfoCmdTLV;
	GetInfoCmdResp m_getInfoResp;
    GetInfoRequest m_request;
    /**
     * Outcome of the last getInfo call: 0 on success, 1 when the request or the authenticator
     * reply cannot be parsed, or the negated authenticator result code.
     */
    private short m_statusCode;
    private GetInfoOut m_getInfoOut;
    byte[] m_getInfoRespTLV;
    
    /**
     * Set by getAuthenticatorInfos from isEnableOSFinger; true only on API 23+ with fingerprint
     * hardware detected.
     */
    public boolean enableOSFinger = false;
    /**
     * Set only when the device passes both ASMUtility checks for Samsung and Samsung Pass;
     * otherwise the fingerprint and iris flags keep their prior values, false on a fresh handler.
     */
    public boolean mIsEnableSPassFinger = false;
    public boolean mIsEnableSPassIris = false;
    AsmDbHelper m_asmDbHelper = null;
    
    public final static int Stage1_Start = 1;
    public final static int Stage2_GetInfoCmd	= 2;
    public final static int Stage3_CheckGetInfoCmdResp	= 3;
    public final static int Stage4_GenerateGetInfoOut = 4;
    public final static int Stage5_ReturnGetInfoResponse = 5;

    /**
     * Only stores its arguments; nothing is parsed or sent until getInfo runs.
     */
    public ASMGetInfoHandler(Context context, String strRequest, AsmDbHelper asmDbHelper) {
    	
		OnePassLogger.d(CLASS_NAME, "ASMGetInfoHandler", AuthenticateIn.unscramble(""));
		
		OnePassLogger.i(CLASS_NAME, "ASMGetInfoHandler", LockStatusContext.decode("") + strRequest);
	
		m_context = context;
		m_strRequest = strRequest;
		m_asmDbHelper = asmDbHelper;
		
        OnePassLogger.d(CLASS_NAME, "ASMGetInfoHandler", AuthenticateIn.unscramble(""));        
    }
    
    /**
     * Any exception from fromJson yields null, which getInfo turns into status code 1.
     */
    private GetInfoRequest createGetInfoRequest(){
    	
    	OnePassLogger.d(CLASS_NAME, AuthenticateIn.unscramble(""), LockStatusContext.decode(""));
        
    	GetInfoRequest request;
    	
        try {
	        request = GetInfoRequest.fromJson(m_strRequest);
		} catch (Exception e) {
			OnePassLogger.e(CLASS_NAME, AuthenticateIn.unscramble(""), LockStatusContext.decode("") + e.getMessage());
			
	    	OnePassLogger.d(CLASS_NAME, AuthenticateIn.unscramble(""), LockStatusContext.decode(""));
	    	return null;
	   	}
        
    	OnePassLogger.d(CLASS_NAME, AuthenticateIn.unscramble(""), LockStatusContext.decode(""));   	
		return request;
    }
    
    /**
     * Interface Definition and Type Mappings에서 정의된 오류코드로 변환한다.
     * @param resultCode
     */
    private short getASMErrorCode(Short resultCode){
        
    	OnePassLogger.i(CLASS_NAME, AuthenticateIn.unscramble(""), LockStatusContext.decode("") + resultCode);
    	
		// Negates the authenticator result code, e.g. 3 becomes -3. A null code throws
		// NullPointerException on unboxing.
		return (short)(resultCode * -1);
    }
   
    /**
     * 등록된 AAID의 전체 목록을 가져온다.
     */
    private AuthenticatorInfo[] getAuthenticatorInfos(){
  
    	OnePassLogger.d(CLASS_NAME, LockStatusContext.decode(""), AuthenticateIn.unscramble(""));
    	   
    	// A null list from the database yields null, which getInfo replaces with an empty array.
    	AuthenticatorInfo2[] omsAuthenticators = m_asmDbHelper.getAllItems();
        if(omsAuthenticators == null){
        	
        	OnePassLogger.d(CLASS_NAME, LockStatusContext.decode(""), AuthenticateIn.unscramble(""));
        	return null;
        }
        
        int nAuthenticator = omsAuthenticators.length;
        ArrayList<AuthenticatorInfo2> arrAsmAuthenticator = new ArrayList<AuthenticatorInfo2>();
        
    	// Both Samsung checks must pass before the Samsung Pass activity is asked for fingerprint
    	// and iris support.
    	if(ASMUtility.isSamsungDevice() && ASMUtility.isLoadedSamsungPass()) {
    		SPassManagerActivitry spMgrActivitry = new SPassManagerActivitry();
    		mIsEnableSPassFinger = spMgrActivitry.isSupportedSPassFingerprint(m_context);//Fingerprint
    		mIsEnableSPassIris = spMgrActivitry.isSupportedSPassIrisprint(m_context); //Iris(Camera)
    	}
    	
		OnePassLogger.i(CLASS_NAME, LockStatusContext.decode(""), AuthenticateIn.unscramble("") + mIsEnableSPassFinger + LockStatusContext.decode("") + mIsEnableSPassIris );
		
		enableOSFinger = isEnableOSFinger();
    	        
        for(int i = 0;i < omsAuthenticators.length; i++) {
        	String delimtr = null;
        	
        	delimtr = omsAuthenticators[i].getIcon();
        	
        	// Two filtering modes: per-entry isSupported checks on the value from getIcon, or a
        	// combined test of the OS-fingerprint, Samsung Pass fingerprint and iris flags
        	// computed above.
        	if(OMSManager.IsCheckSupportedEnv()) {
				if(isSupported(delimtr)) {
					arrAsmAuthenticator.add(omsAuthenticators[i]);
				}
			} else {
	            // An entry is kept only when all four conjuncts hold; each flag that is false
	            // excludes the entries its conjunct matches.
	            if( 	((enableOSFinger == true || (!delimtr.equalsIgnoreCase("") && !delimtr.equalsIgnoreCase(""))))
	            	  	 && (mIsEnableSPassFinger == true || !delimtr.equalsIgnoreCase("")) 
	        	 		 && (mIsEnableSPassIris == true || !delimtr.equalsIgnoreCase("")) 
	        	 		 && (delimtr.equalsIgnoreCase("")) == false
	            	 ) {
	            	arrAsmAuthenticator.add(omsAuthenticators[i]);
	            }
        	}
        } 
        
        // Sized to the filtered list, so entries rejected above leave no gaps.
        AuthenticatorInfo[] asmAuthenticators = new AuthenticatorInfo[arrAsmAuthenticator.size()];
        
        Gson gson = new Gson();
        
        for(int i=0 ; i < asmAuthenticators.length ; i++){
        	
        	AuthenticatorInfo2 omsAuthenticator = arrAsmAuthenticator.get(i);
        	
        	asmAuthenticators[i] = new AuthenticatorInfo();
        	asmAuthenticators[i].setAaid(omsAuthenticator.getIcon()); 
        	
        	// Four stored fields hold JSON arrays that Gson parses into Version, Short, String and
        	// AuthData arrays. A null field gives a null array, and malformed JSON throws, which
        	// getInfo's outer catch turns into a null Intent.
        	Version[] versions = gson.fromJson(omsAuthenticator.getTcContentType(), Version[].class);
        	asmAuthenticators[i].setAsmVersions(versions);
        	
        	asmAuthenticators[i].setAssertionScheme(omsAuthenticator.getAuthenticatorVersion()); 
        	asmAuthenticators[i].setAttachmentHint(omsAuthenticator.getUserVerification());
        	
        	Short[] attestationTypes = gson.fromJson(omsAuthenticator.getDescription(),Short[].class);
        	asmAuthenticators[i].setAttestationTypes(attestationTypes);
        	
        	asmAuthenticators[i].setAuthenticationAlgorithm(omsAuthenticator.getKeyProtection());
        	asmAuthenticators[i].setAuthenticatorIndex(omsAuthenticator.getAttachmentHint());
        	asmAuthenticators[i].setDescription(omsAuthenticator.getAttestationTypes()); 
        	asmAuthenticators[i].setHasSettings(omsAuthenticator.getIsRoamingAuthenticator());
        	asmAuthenticators[i].setIcon(omsAuthenticator.getTitle());
        	asmAuthenticators[i].setKeyProtection(omsAuthenticator.getAuthenticatorType());
        	asmAuthenticators[i].setMatcherProtection(omsAuthenticator.getMatcherProtection());
        	asmAuthenticators[i].setIsRoamingAuthenticator(omsAuthenticator.getHasSettings());
        	asmAuthenticators[i].setSecondFactorOnly(omsAuthenticator.getIsUserEnrolled());
        	
        	String[] str =  gson.fromJson(omsAuthenticator.getAaid(),String[].class);
        	asmAuthenticators[i].setSupportedExtensionIDs(str);
        	
        	asmAuthenticators[i].setTcDisplay(omsAuthenticator.getAuthenticationAlg());
        	asmAuthenticators[i].setTcDisplayContentType(omsAuthenticator.getSupportedExtensionIds());
        	
        	AuthData[] pngCharacteristics = gson.fromJson(omsAuthenticator.getTcDisplay(),AuthData[].class);
        	asmAuthenticators[i].setTcDisplayPNGCharacteristics(pngCharacteristics);
        	
        	asmAuthenticators[i].setTitle(omsAuthenticator.getAssertionScheme());
        	asmAuthenticators[i].setIsUserEnrolled(omsAuthenticator.getIsSecondFactorOnly());
        	asmAuthenticators[i].setUserVerification(omsAuthenticator.getAuthenticatorIndex());
        }
        
        OnePassLogger.d(CLASS_NAME, AuthenticateIn.unscramble(""), LockStatusContext.decode(""));
        return asmAuthenticators;
    }

    /**
     * 지문 스캐너의 존재 여부 조사
     */
    @TargetApi(Build.VERSION_CODES.M)
    private boolean isEnableOSFinger() {
    	
    	OnePassLogger.d(CLASS_NAME, AuthenticateIn.unscramble(""), LockStatusContext.decode(""));

    	boolean result = false;
    	
    	OnePassLogger.i(CLASS_NAME, AuthenticateIn.unscramble(""), LockStatusContext.decode("") + android.os.Build.VERSION.SDK_INT);
    	
        // FingerprintManager exists from API 23, so older devices report false without touching
        // it.
        if (android.os.Build.VERSION.SDK_INT >= 23) {
            FingerprintManager fingerPrintManager = m_context.getSystemService(FingerprintManager.class);
              
            if(fingerPrintManager != null){
            	
            	OnePassLogger.i(CLASS_NAME, AuthenticateIn.unscramble(""), LockStatusContext.decode("") + fingerPrintManager.isHardwareDetected());
            	
            	// Only hardware presence is tested; whether any fingerprint is enrolled is not
            	// checked.
            	if( fingerPrintManager.isHardwareDetected() ){
            		
                	result = true;
            		OnePassLogger.d(CLASS_NAME, AuthenticateIn.unscramble(""), LockStatusContext.decode(""));
                    return result;            		
                }                
            }
        }
    	
    	OnePassLogger.i(CLASS_NAME, AuthenticateIn.unscramble(""), LockStatusContext.decode(""));
    	
    	OnePassLogger.d(CLASS_NAME, AuthenticateIn.unscramble(""), LockStatusContext.decode(""));
    	
        return result;
    }
    
    private boolean isSupported(String AAID) {

		int sdkVersion = android.os.Build.VERSION.SDK_INT;

    	OnePassLogger.d(CLASS_NAME, LockStatusContext.decode(""), AuthenticateIn.unscramble(""));
				
		boolean result = true;
		
		OnePassLogger.i(CLASS_NAME, LockStatusContext.decode(""), AuthenticateIn.unscramble("") + AAID);
		
		// AAIDs not listed below keep the default true. A null AAID throws NullPointerException,
		// since switch on a String dereferences it.
		switch (AAID) {
		// These three AAIDs depend on OS fingerprint hardware, re-checked on every call.
		case "0012#0020":
		case "0012#0021":
		case "0012#0023":
			result = isEnableOSFinger();
			break;
		case "0012#0090":
			// For example, "0012#0090" on API 14 gives false, and on API 15 or later it stays
			// true.
			if (sdkVersion < Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
				result = false;
			}
			break;
		// Requires API 23 (M) or later.
		case "0012#0052":
		case "0012#0054":
			if (sdkVersion < Build.VERSION_CODES.M) {
				result = false;
			}break;
		case "0012#0002":
		case "0012#0003":
			if (sdkVersion < Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1){
				result = false;
			}break;
		// Same Samsung Pass gate as getAuthenticatorInfos, evaluated afresh for this entry.
		case "0012#0022":
			if (ASMUtility.isSamsungDevice() && ASMUtility.isLoadedSamsungPass()) {								
				SPassManagerActivitry spMgrActivitry = new SPassManagerActivitry();
				result = spMgrActivitry.isSupportedSPassFingerprint(m_context); //Fingerprint
			} else {
				result = false;
			}break;
		case "0012#0070":
			if (ASMUtility.isSamsungDevice() && ASMUtility.isLoadedSamsungPass()) {
				SPassManagerActivitry spMgrActivitry = new SPassManagerActivitry();
				result = spMgrActivitry.isSupportedSPassIrisprint(m_context);  // Iris(Camera) 
			} else {
				result = false;
			}break;
		case "0012#0032":
			if (sdkVersion < Build.VERSION_CODES.M){
				result = false;
			}break;
		// This AAID is always reported unsupported.
		case "0012#0006":
			result = false;
			break;
		}

		OnePassLogger.i(CLASS_NAME, LockStatusContext.decode(""), AuthenticateIn.unscramble("") + AAID + LockStatusContext.decode("") + result);
	
		OnePassLogger.d(CLASS_NAME, AuthenticateIn.unscramble(""), LockStatusContext.decode(""));
		return result;
	}
    
    /**
     * request message를 Authenticator로 부터 가져온다.
     * @return response message
     */
	public Intent getInfo() {

		OnePassLogger.d(CLASS_NAME, LockStatusContext.decode(""), AuthenticateIn.unscramble(""));

		Intent resultIntent = null;

		// create Get Info Request
		m_request = createGetInfoRequest();

		// Request가 없을시, 오류 상태로 null을 리턴한다.
		if (m_request == null) {
			// An unparsable request returns null before any command is sent.
			m_statusCode = 1;
			OnePassLogger.e(CLASS_NAME, LockStatusContext.decode(""), AuthenticateIn.unscramble(""));

			OnePassLogger.d(CLASS_NAME, LockStatusContext.decode(""), AuthenticateIn.unscramble(""));
			return null;
		}

		try {

			// build a getInfo request
			try {
				// If building the command TLV fails, null is returned and m_statusCode keeps
				// whatever value it had before.
				m_getInfoCmdTLV = com.dalleria.oms.auth.command2.GetInfoCommand.buildRequest();
			} catch (ProtocolException e) {
				OnePassLogger.e(CLASS_NAME, LockStatusContext.decode(""),
						AuthenticateIn.unscramble("") + e.getMessage());
				OnePassLogger.e(CLASS_NAME, LockStatusContext.decode(""), AuthenticateIn.unscramble(""));

				OnePassLogger.d(CLASS_NAME, LockStatusContext.decode(""), AuthenticateIn.unscramble(""));
				return null;
			}

			// Send a getInfo command and receive a GetInfo response to
			// Authenticator
			GetInfoCommand GetInfoCmd = new GetInfoCommand();
			// The raw TLV reply is kept in a field so the parse step below and later inspection
			// can read it.
			m_getInfoRespTLV = GetInfoCmd.getInfo(m_context, m_getInfoCmdTLV);

			// Parse a GetInfo response
			try {
				m_getInfoResp = GetInfoCmdResp.parse(m_getInfoRespTLV);
			} catch (ProtocolException e) {
				OnePassLogger.e(CLASS_NAME, LockStatusContext.decode(""),
						AuthenticateIn.unscramble("") + e.getMessage());
				OnePassLogger.e(CLASS_NAME, LockStatusContext.decode(""), AuthenticateIn.unscramble(""));
				m_statusCode = 1;

				OnePassLogger.d(CLASS_NAME, LockStatusContext.decode(""), AuthenticateIn.unscramble(""));
				return null;
			}

			// Check error code
			if (m_getInfoResp.getResultCode() != (short) 0) {
				// Any nonzero authenticator result ends processing with its negated value as the
				// status and no Intent.
				m_statusCode = getASMErrorCode(m_getInfoResp.getResultCode());
				OnePassLogger.d(CLASS_NAME, LockStatusContext.decode(""), AuthenticateIn.unscramble(""));
				return null;
			}

			// Generate GetInfo response
			m_getInfoOut = new GetInfoOut();

			AuthenticatorInfo[] asmAuthenticators = getAuthenticatorInfos();

			// Guarantees a non-null authenticator array, so an empty database gives an empty list
			// instead of a missing field.
			if (asmAuthenticators == null) {
				asmAuthenticators = new AuthenticatorInfo[0];
			}

			m_getInfoOut.setAuthenticators(asmAuthenticators);

			// Reaching here means every earlier check passed, so the response always carries
			// status 0 and the authenticator data.
			m_statusCode = 0;
			GetInfoResponse response = new GetInfoResponse();
			response.setStatusCode(m_statusCode);
			if (m_statusCode == 0) {
				response.setResponseData(m_getInfoOut);
			}

			// toJson13 serializes the response; callers read it from the "message" extra of the
			// returned Intent.
			String responseMessage = response.toJson13();
			OnePassLogger.i(CLASS_NAME, LockStatusContext.decode(""),
					AuthenticateIn.unscramble("") + responseMessage);

			resultIntent = new Intent();
			resultIntent.putExtra("message", responseMessage);
		} catch (Exception e) {
			// Any other runtime failure, including Gson errors while building the authenticator
			// list, leaves resultIntent null without updating m_statusCode.
			OnePassLogger.e(CLASS_NAME, LockStatusContext.decode(""),
					AuthenticateIn.unscramble("") + e.getMessage());
		}

		OnePassLogger.d(CLASS_NAME, LockStatusContext.decode(""), AuthenticateIn.unscramble(""));

		return resultIntent;
	}
    
	/**
	 * Messages are only logged; no stage processing is done here, and getInfo runs independently
	 * of this handler's queue.
	 */
	@Override
	public void handleMessage(Message msg) {

		OnePassLogger.d(CLASS_NAME, LockStatusContext.decode(""),
				AuthenticateIn.unscramble(""));
		OnePassLogger.i(CLASS_NAME, LockStatusContext.decode(""), AuthenticateIn.unscramble("")
				+ msg.what);

		OnePassLogger.d(CLASS_NAME, LockStatusContext.decode(""),
				AuthenticateIn.unscramble(""));

	}
    
    public void release(){
    	
    	OnePassLogger.d(CLASS_NAME, "release", LockStatusContext.decode(""));   
    	
    	// Calls made after this that need the context, such as getInfo, would have no context to
    	// use, so call release only after getInfo returns.
    	m_context = null;
    	
    	OnePassLogger.d(CLASS_NAME, "release", AuthenticateIn.unscramble(""));
    } 

}

package com.dalleria.oms.asm.api.dialog.samsungpass;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Base64;
import android.view.View;
import com.priretec.fido.sw.asm.api.ASMProcessorActivity;
import com.priretec.fido.sw.asm.api.ASMSuperProcessorActivity;
import com.dalleria.common.logger.OnePassLogger;
import com.dalleria.oms.OMSManager;
import com.dalleria.oms.asm.context.AdditionalCertInfoContext;
import com.dalleria.oms.asm.context.AdditionalInfoContext;
import com.dalleria.oms.asm.utility.RandomKeyGenerator;
import com.dalleria.oms.auth.utility.crypto.oms_ca;
import com.samsung.android.authfw.pass.sdk.PassService;
import com.samsung.android.authfw.pass.sdk.PassStatus;
import com.samsung.android.authfw.pass.sdk.PassUnsupportedException;
import com.samsung.android.authfw.pass.sdk.operation.SCertificate;
import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.List;
import javax.crypto.Mac;
import javax.crypto.SecretKey;

public class SPassManagerActivitry extends ASMSuperProcessorActivity implements View.OnClickListener {

	private PassService mPassService;

	private AdditionalInfoContext mAdditionalInfoContext;
	
	private String mResultText;
	
	static KeyStore 	mKeyStore;
	
	static Mac			mac;
	
	private int  mVerifyType;
	
	
	/*****************************************************************************
    [Utility] Convert sub error code
    *****************************************************************************/
	private int getErrorCodeChange(int errorCode) {
		OnePassLogger.d(SPassManagerActivitry.class.getSimpleName(), RandomKeyGenerator.m(""), oms_ca.m(""));
		OnePassLogger.i(SPassManagerActivitry.class.getSimpleName(), RandomKeyGenerator.m(""),  
							new StringBuilder().insert(0, oms_ca.m("")).append(errorCode).toString());
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			switch (errorCode) {
				case 2:		errorCode = 7;		break;
				case 3:		errorCode = 4;		break;
				case 12:	errorCode = 51;		break;
			}
		}
		OnePassLogger.i(SPassManagerActivitry.class.getSimpleName(), RandomKeyGenerator.m(""), 
							new StringBuilder().insert(0, oms_ca.m("")).append(errorCode).toString());
		OnePassLogger.d(SPassManagerActivitry.class.getSimpleName(), RandomKeyGenerator.m(""), oms_ca.m(""));
		
		return errorCode;
	}

	/*****************************************************************************
    [Utility] Convert signedData(byte[]) to base64-encoded string.
    *****************************************************************************/
    private String getSignatureToString(byte[] source) {
    	OnePassLogger.d(SPassManagerActivitry.class.getSimpleName(), RandomKeyGenerator.m(""), oms_ca.m(""));
    	String base64Signature = Base64.encodeToString(source, Base64.NO_WRAP);
    	OnePassLogger.d(SPassManagerActivitry.class.getSimpleName(), RandomKeyGenerator.m(""), oms_ca.m(""));
    	return base64Signature;
    }
    
    
    /*****************************************************************************
    [Utility] Find the additional cert info whose AAID matches the verify type.
    *****************************************************************************/
    private AdditionalCertInfoContext getSpecifiedCertInfo() {
    	OnePassLogger.d(SPassManagerActivitry.class.getSimpleName(), RandomKeyGenerator.m(""), oms_ca.m(""));
    	
    	AdditionalCertInfoContext[] certs;
    	
    	AdditionalCertInfoContext targetCert = null;
    	String targetAAID = null;
    	if(mAdditionalInfoContext != null && mAdditionalInfoContext.getCertInfoContext() != null){    	
    		certs = mAdditionalInfoContext.getCertInfoContext();
    		
        	if(mVerifyType == 1) 			{ targetAAID = "";	}
        	else if(mVerifyType == 2) 	{ targetAAID = "";	}
        	
        	for (AdditionalCertInfoContext additionalCertInfoContext : certs) {
        		if (additionalCertInfoContext.getAaid().equalsIgnoreCase(targetAAID)) {
        			if (additionalCertInfoContext.getCertificate() != null) {
    					targetCert = additionalCertInfoContext;
    				}
        			break;
				}
    		}
        	
        	OnePassLogger.d(SPassManagerActivitry.class.getSimpleName(), RandomKeyGenerator.m(""), oms_ca.m(""));
    		return targetCert;
    	}
    	else {
    		OnePassLogger.w(SPassManagerActivitry.class.getSimpleName(), RandomKeyGenerator.m(""), oms_ca.m(""));
		}
    	
    	OnePassLogger.d(SPassManagerActivitry.class.getSimpleName(), RandomKeyGenerator.m(""), oms_ca.m(""));
    	return targetCert;
    }
    
    
    /*****************************************************************************
    [Utility] Find the single Samsung Pass certificate matching type and subject.
    *****************************************************************************/
    private SCertificate getSpecifiedCertificate(
    		String arg_passAuthType, 			// Type of target pass certificate.
    		int    arg_userIDType,
    		String arg_targetCertSubject ) {	// Subject DN name of target certificate.
    	
    	OnePassLogger.d(SPassManagerActivitry.class.getSimpleName(), oms_ca.m(""), RandomKeyGenerator.m(""));
    	OnePassLogger.i(SPassManagerActivitry.class.getSimpleName(), oms_ca.m(""), new StringBuilder().insert(0, RandomKeyGenerator.m("")).append(arg_passAuthType).append(oms_ca.m("")).append(arg_userIDType).append(RandomKeyGenerator.m("")).append(arg_targetCertSubject).toString());
    	
    	List<SCertificate> list		= mPassService.getCertificate(null);
    	List<SCertificate> filteredList	= new ArrayList<SCertificate>();
    	
    	for (SCertificate temp : list) {
    		OnePassLogger.i(SPassManagerActivitry.class.getSimpleName(), oms_ca.m(""), new StringBuilder().insert(0,RandomKeyGenerator.m("")).append(temp.getAuthenticatorType()).toString());
    		OnePassLogger.i(SPassManagerActivitry.class.getSimpleName(), oms_ca.m(""), new StringBuilder().insert(0,RandomKeyGenerator.m("")).append(temp.getCertificate().getSubjectDN().getName()).toString());
			
    		if(temp.getAuthenticatorType().equalsIgnoreCase(arg_passAuthType)) {
    			if( temp.getCertificate().getSubjectDN().getName().equalsIgnoreCase(arg_targetCertSubject) ) {
    				filteredList.add(temp);
    			}
    		}
		}
    	
    	
    	int filteredListCount = filteredList.size();
    	OnePassLogger.i(SPassManagerActivitry.class.getSimpleName(), oms_ca.m(""), new StringBuilder().insert(0,RandomKeyGenerator.m("")).append(filteredListCount).toString());
    	if(filteredListCount == 1) {
    		return filteredList.get(0);
    	}
    	else if(filteredListCount >= 2) {
    		OnePassLogger.i(SPassManagerActivitry.class.getSimpleName(), oms_ca.m(""), RandomKeyGenerator.m(""));
    		onSPassError(1018);
    	}
    	else if(filteredListCount <= 0) { 
    		OnePassLogger.i(SPassManagerActivitry.class.getSimpleName(), oms_ca.m(""), RandomKeyGenerator.m(""));
    		onSPassError(1019);
    	}
    	
    	OnePassLogger.d(SPassManagerActivitry.class.getSimpleName(), oms_ca.m(""), RandomKeyGenerator.m(""));
    	
    	return null;
    }
    
    
    /*****************************************************************************
    [Utility] Get parsed value.
    *****************************************************************************/
    private String getValueByKey(String rawData, String key) {
    	OnePassLogger.d(SPassManagerActivitry.class.getSimpleName(), RandomKeyGenerator.m(""), oms_ca.m(""));
    	
    	if( rawData == null ) {
    		OnePassLogger.w(SPassManagerActivitry.class.getSimpleName(), RandomKeyGenerator.m(""), oms_ca.m(""));
    		OnePassLogger.d(SPassManagerActivitry.class.getSimpleName(), RandomKeyGenerator.m(""), oms_ca.m(""));
    		
			return null;
		}
    	
		String[] oast = rawData.split(RandomKeyGenerator.m(""));
		
		String value = null;
		for (String line : oast) {
			if(line.contains(new StringBuilder().insert(0, key).append(oms_ca.m("")).toString())) {
				value = line.split(RandomKeyGenerator.m(""))[1].trim();
			}
		}
		
		OnePassLogger.d(SPassManagerActivitry.class.getSimpleName(), oms_ca.m(""), RandomKeyGenerator.m(""));
		
		return value;
    }
    
    
    /*****************************************************************************
    [Utility] Initialize cipher for Fingerprint authentication. ( only Android's version is M:23 or later )
    *****************************************************************************/
    @TargetApi(Build.VERSION_CODES.M)
    private int initCipher(){
    	OnePassLogger.d(SPassManagerActivitry.class.getSimpleName(), RandomKeyGenerator.m(""), oms_ca.m(""));
    	
		if (Build.VERSION.SDK_INT >= 23) {
			try {
				mKeyStore.load(null);
			 
				mac =  Mac.getInstance("HmacSHA256", RandomKeyGenerator.m(""));
				SecretKey key = (SecretKey) mKeyStore.getKey("RAON_PASSFINGER_WARP", null);
				if (key==null) {													// 키 없는 경우 
					OnePassLogger.w(SPassManagerActivitry.class.getSimpleName(), oms_ca.m(""), RandomKeyGenerator.m(""));
					OnePassLogger.d(SPassManagerActivitry.class.getSimpleName(), oms_ca.m(""), RandomKeyGenerator.m(""));
					return 1;							// Process : Error Report
				}

				mac.init(key);	
				return 0;
			} 
			catch (KeyStoreException | 
				   CertificateException | 
				   UnrecoverableKeyException | 
				   IOException | 
				   NoSuchAlgorithmException | 
				   InvalidKeyException e) 
			{
				// Process : Error Report
				OnePassLogger.e(SPassManagerActivitry.class.getSimpleName(), oms_ca.m(""), new StringBuilder().insert(0, RandomKeyGenerator.m("")).append(e.getMessage()).toString()); 			
				OnePassLogger.d(SPassManagerActivitry.class.getSimpleName(), oms_ca.m(""), RandomKeyGenerator.m(""));
				return 1;
			}
			catch (Exception e) {
				OnePassLogger.e(SPassManagerActivitry.class.getSimpleName(), oms_ca.m(""), new StringBuilder().insert(0, RandomKeyGenerator.m("")).append(e.getMessage()).toString());
				OnePassLogger.d(SPassManagerActivitry.class.getSimpleName(), oms_ca.m(""), RandomKeyGenerator.m(""));
				return 255;
			}
		}
		OnePassLogger.i(SPassManagerActivitry.class.getSimpleName(), oms_ca.m(""), RandomKeyGenerator.m(""));
		return -1;			// Process : Error Report
	}
    
	
	/**	Checks whether a Samsung Pass AAID is in the allowed AAID list (allowed when the list is empty). */
	private static boolean isAllowedSPass() {
		OnePassLogger.d(SPassManagerActivitry.class.getSimpleName(), oms_ca.m(""), RandomKeyGenerator.m(""));
		
		boolean isAllowed = true;
		
		boolean isEnable = false;
		if( ASMProcessorActivity.ALLOWED_AAID_LIST != null && ASMProcessorActivity.ALLOWED_AAID_LIST.length > 0 ) {
			isEnable = true;
		}
		if( isEnable ) {
			isAllowed = false;	
			String targetAAID;
			for (int loop = 0; loop < ASMProcessorActivity.ALLOWED_AAID_LIST.length; loop++) {
				targetAAID = ASMProcessorActivity.ALLOWED_AAID_LIST[loop];
				OnePassLogger.i(SPassManagerActivitry.class.getSimpleName(), oms_ca.m(""), new StringBuilder().insert(0, RandomKeyGenerator.m("")).append(targetAAID).toString());
				if( ("").equals(targetAAID) ||
					("").equals(targetAAID)  ) {
					isAllowed = true;
					break;
				}
			}
			OnePassLogger.i(SPassManagerActivitry.class.getSimpleName(), oms_ca.m(""), new StringBuilder().insert(0, RandomKeyGenerator.m("")).append(isAllowed).toString());
			
			OnePassLogger.d(SPassManagerActivitry.class.getSimpleName(), oms_ca.m(""), RandomKeyGenerator.m(""));
		}
		
		return isAllowed;
	}
	
	/*****************************************************************************
    [Utility] Check Samsung Pass service version against the minimum (20001).
    *****************************************************************************/
	private boolean isPassSupportBank() {
		OnePassLogger.d(SPassManagerActivitry.class.getSimpleName(), oms_ca.m(""), RandomKeyGenerator.m(""));

		int passVersCode 			= mPassService.getVersion();
		int criteriaVersCode 		= 20001;
		OnePassLogger.i(SPassManagerActivitry.class.getSimpleName(), oms_ca.m(""), new StringBuilder().insert(0, RandomKeyGenerator.m("")).append(criteriaVersCode).append(oms_ca.m("")).append(passVersCode).toString());
		// Check version.
		boolean checkResult = criteriaVersCode <= passVersCode;
		
        OnePassLogger.d(SPassManagerActivitry.class.getSimpleName(), RandomKeyGenerator.m(""), oms_ca.m(""));
		
		return checkResult;
	}
    
	/*****************************************************************************
    [Utility] Check version of samsung pass application.
    *****************************************************************************/
	private boolean isPassSupportVersion() {
		OnePassLogger.d(SPassManagerActivitry.class.getSimpleName(), RandomKeyGenerator.m(""), oms_ca.m(""));	
		
		int passVersionCode = 0;
		try {
			PackageInfo pkgInfo = getPackageManager().getPackageInfo(RandomKeyGenerator.m(""), PackageManager.GET_META_DATA);
			passVersionCode = pkgInfo.versionCode;
		} 
		catch (PackageManager.NameNotFoundException e) { 
			OnePassLogger.e(SPassManagerActivitry.class.getSimpleName(), oms_ca.m(""), new StringBuilder().insert(0, RandomKeyGenerator.m("")).append(e.getMessage()).toString());
		}
		
		int majorVer = 1;
		if( OMSManager.getSamsungPassMajorVer() >= 0 ) {
			majorVer = OMSManager.getSamsungPassMajorVer();
			OnePassLogger.i(SPassManagerActivitry.class.getSimpleName(), oms_ca.m(""), new StringBuilder().insert(0, RandomKeyGenerator.m("")).append(majorVer).toString());
		}
		int minorVer = 43;
		if( OMSManager.getSamsungPassMinorVer() >= 0 ) {
			minorVer = OMSManager.getSamsungPassMinorVer();
			OnePassLogger.i(SPassManagerActivitry.class.getSimpleName(), oms_ca.m(""), new StringBuilder().insert(0, RandomKeyGenerator.m("")).append(majorVer).toString());
		}
		int criteriaVersCode = (majorVer * 100000000) + (minorVer * 100000);	
		
		OnePassLogger.i(SPassManagerActivitry.class.getSimpleName(), oms_ca.m(""), new StringBuilder().insert(0, RandomKeyGenerator.m("")).append(criteriaVersCode).append(oms_ca.m("")).append(passVersionCode).toString());	
		
		// The versions are only logged; the check always passes.
		boolean checkResult = true;
		
		OnePassLogger.d(SPassManagerActivitry.class.getSimpleName(), RandomKeyGenerator.m(""), oms_ca.m(""));	
		return checkResult;
	}
	
	
	/*****************************************************************************
	[Utility] Accessor -  View
	*****************************************************************************/
	/**
	 * Check support SamsungPass authenticator in the device.
	 * @return true : support / false : not support
	 */
	public static boolean isSupportSPass(Context context) 
	{
		OnePassLogger.d(SPassManagerActivitry.class.getSimpleName(), oms_ca.m(""), RandomKeyGenerator.m(""));
		boolean isSupportSPass = true;
		PassService mPassService = PassService.getInstance(context);
		try {
			mPassService.initialize();
			int authState = mPassService.getState();
			OnePassLogger.i(SPassManagerActivitry.class.getSimpleName(), oms_ca.m(""), new StringBuilder().insert(0, RandomKeyGenerator.m("")).append(authState).toString());
			
		    switch (authState) {
			    case 0:
			    case 48:
			    case 16:
			    case 17:
					OnePassLogger.i(SPassManagerActivitry.class.getSimpleName(), oms_ca.m(""), new StringBuilder().insert(0, RandomKeyGenerator.m("")).append(PassStatus.stringValueOf(authState)).toString());
					break;
				 default:
					OnePassLogger.i(SPassManagerActivitry.class.getSimpleName(), oms_ca.m(""), RandomKeyGenerator.m(""));
					isSupportSPass = false;
					break;
			}
	
		} catch (PassUnsupportedException e) {
			OnePassLogger.e(SPassManagerActivitry.class.getSimpleName(), oms_ca.m(""), new StringBuilder().insert(0, RandomKeyGenerator.m("")).append(e.getMessage()).toString());
			isSupportSPass = false;
		}
		OnePassLogger.d(SPassManagerActivitry.class.getSimpleName(), oms_ca.m(""), RandomKeyGenerator.m(""));
		return isSupportSPass;
	}
	
	
	/*****************************************************************************
	[Utility] Accessor -  View
	*****************************************************************************/
	/**
	 * Prepare for Authenitcate  
	 */
	private void prepareAuthenticate() 
	{
		OnePassLogger.d(SPassManagerActivitry.class.getSimpleName(), RandomKeyGenerator.m(""), oms_ca.m(""));	
		mResultText += RandomKeyGenerator.m("");
		mResultText = new StringBuilder().insert(0, mResultText).append(oms_ca.m("")).toString();
		mResultText += getAuthenticateArgs().toString();
		mResultText += RandomKeyGenerator.m("");
		
		mPassService.prepareForAuthenticate(getAuthenticateArgs(), getPrepareForAuthenticateListener());
		OnePassLogger.d(SPassManagerActivitry.class.getSimpleName(), oms_ca.m(""), RandomKeyGenerator.m(""));	
	}
}

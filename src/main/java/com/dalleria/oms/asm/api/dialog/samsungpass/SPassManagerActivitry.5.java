package com.dalleria.oms.asm.api.dialog.samsungpass;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.view.View;
import com.priretec.fido.sw.asm.api.ASMProcessorActivity;
import com.priretec.fido.sw.asm.api.ASMSuperProcessorActivity;
import com.dalleria.common.logger.OnePassLogger;
import com.dalleria.oms.asm.utility.RandomKeyGenerator;
import com.dalleria.oms.auth.utility.crypto.oms_ca;
import com.samsung.android.authfw.pass.sdk.PassService;
import com.samsung.android.authfw.pass.sdk.PassStatus;
import com.samsung.android.authfw.pass.sdk.PassUnsupportedException;
import com.samsung.android.authfw.pass.sdk.authenticator.FingerprintManager;
import com.samsung.android.authfw.pass.sdk.authenticator.IrisManager;
import java.security.KeyStore;

import javax.crypto.KeyGenerator;

public class SPassManagerActivitry extends ASMSuperProcessorActivity implements View.OnClickListener {
	static KeyGenerator mKeyGenerator;
	static KeyStore mKeyStore;

	private SPassProgressbarDialog mSPassProgressbarDialog;
	private String mResultText;
    private FingerprintManager mFingerPrint;
    private PassService mPassService;
    private IrisManager mIris;
    private String USE_AUTHENTICATOR;
	private String SERVICE_BIZ_CODE;
	private int currentType;

    /**
     * Samsung Pass SDK Initialize
     * 1.Check whether Samsung Pass supports this bank
     * 2.Check the state of PASS
     */
    public boolean InitializePass(int type) {
        OnePassLogger.d("SPassManagerActivitry", oms_ca.m(""), RandomKeyGenerator.m(""));
        OnePassLogger.i("SPassManagerActivitry", oms_ca.m(""), RandomKeyGenerator.m("")+type);

        mPassService = PassService.getInstance(getApplicationContext());
        
        // 1: fingerprint, 2: iris
        if (type == 1) {
            USE_AUTHENTICATOR = "Fingerprint";
        } else if (type == 2) {
            USE_AUTHENTICATOR = "Iris";
        }
        
        try {
            mPassService.initialize();

            if(!isPassSupportBank()) {
                OnePassLogger.e("SPassManagerActivitry", oms_ca.m(""), RandomKeyGenerator.m(""));
                PassService.updateSamsungPass(this);
                onSPassError(1017);
				OnePassLogger.d("SPassManagerActivitry", oms_ca.m(""), RandomKeyGenerator.m(""));
				return false;
            }
            int state = mPassService.getState();
            OnePassLogger.i("SPassManagerActivitry", oms_ca.m(""), RandomKeyGenerator.m("")+PassStatus.stringValueOf(state)+oms_ca.m(""));
            switch( state ) {
                case 0:
                    startPassService();
                    break;
                case 16:
                case 17:
                    activatePassService();
                    break;
                case 48:
                    onSPassError(1029);
                    onSPassError(1025);
                    break;
                default:
                	onSPassError(1025);
                    break;
            }
        } catch (PassUnsupportedException e) {
            mResultText += (RandomKeyGenerator.m("") + e.getMessage() + oms_ca.m(""));
            OnePassLogger.e("SPassManagerActivitry", RandomKeyGenerator.m(""), oms_ca.m("") + e.getMessage());
            if (e.getErrorType() ==  PassUnsupportedException.DEVICE_NOT_SUPPORTED) {
                OnePassLogger.e("SPassManagerActivitry", RandomKeyGenerator.m(""), oms_ca.m("") + e.getMessage());
            }
            onSPassError(1012);
			OnePassLogger.d("SPassManagerActivitry", RandomKeyGenerator.m(""), oms_ca.m(""));
			return false;
        } catch (SecurityException e) {
            mResultText += (RandomKeyGenerator.m("") + e.getMessage() + oms_ca.m(""));
            OnePassLogger.e("SPassManagerActivitry", RandomKeyGenerator.m(""), oms_ca.m("") + e.getMessage() );
            onSPassError(1012);
			OnePassLogger.d("SPassManagerActivitry", RandomKeyGenerator.m(""), oms_ca.m(""));
			return false;
        }

        OnePassLogger.d("SPassManagerActivitry", RandomKeyGenerator.m(""), oms_ca.m(""));
        return true;
    }

    /**
     * Samsung Pass SDK Authenticate
     * Shows the loading view and prepares authentication
     */
    public void authenticate() {
        OnePassLogger.d("SPassManagerActivitry", RandomKeyGenerator.m(""), oms_ca.m(""));
        // 1: authenticate
        currentType = 1;
        SERVICE_BIZ_CODE = "";
        if(createLodingView()) {
        	prepareAuthenticate();
        }
        OnePassLogger.d("SPassManagerActivitry", RandomKeyGenerator.m(""), oms_ca.m(""));
    }
    
    /**
	 * Samsung Pass SDK Bind
	 * Shows the loading view and prepares binding
	 */
	public void bind() {
		OnePassLogger.d("SPassManagerActivitry", oms_ca.m(""), RandomKeyGenerator.m(""));
		// 0: register
		currentType = 0;
		SERVICE_BIZ_CODE = "";
		if(createLodingView()) {
        	prepareBind();
        }
		OnePassLogger.d("SPassManagerActivitry", oms_ca.m(""), RandomKeyGenerator.m(""));
	}
	
    /**
     * Generate key for Fingerprint
     */
    @TargetApi(Build.VERSION_CODES.M)
    public boolean createKey() {
        OnePassLogger.d("SPassManagerActivitry", oms_ca.m(""), RandomKeyGenerator.m(""));
        try {
	        mKeyStore.load(null);
	    	mKeyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_HMAC_SHA256, oms_ca.m(""));
        
            // Set the alias of the entry in Android KeyStore where the key will appear
            // and the constrains (purposes) in the constructor of the Builder
	    	KeyGenParameterSpec.Builder builder = new KeyGenParameterSpec.Builder("RAON_PASSFINGER_WARP",
	                KeyProperties.PURPOSE_SIGN)
	                .setUserAuthenticationRequired(false);
	        
	        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
	
	        	builder.setInvalidatedByBiometricEnrollment(true);
	        }

        	mKeyGenerator.init(builder.build());
        	mKeyGenerator.generateKey();
        	return true;
        } catch (Exception e) {
        	OnePassLogger.e("SPassManagerActivitry", RandomKeyGenerator.m(""), oms_ca.m("")+e.getMessage());
			dismissLodingView();

			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putInt("resultCode", 244);
			intent.putExtra("data", bundle);
			setResult(ASMProcessorActivity.DIALOG_RESULT, intent);
			doFinish(intent);
        	OnePassLogger.d("SPassManagerActivitry", RandomKeyGenerator.m(""), oms_ca.m(""));
        	return false;
        }
    }

    /**
	 * Show Progress Indicator
	 */
	public boolean createLodingView() {
		OnePassLogger.d("SPassManagerActivitry", RandomKeyGenerator.m(""), oms_ca.m(""));
		
		if(isFinishing())
		{
			OnePassLogger.i("SPassManagerActivitry", RandomKeyGenerator.m(""), oms_ca.m(""));
			if(mSPassProgressbarDialog != null && mSPassProgressbarDialog.isShowing()) {
				mSPassProgressbarDialog.dismiss();
			}
			onCancel();
			OnePassLogger.d("SPassManagerActivitry", RandomKeyGenerator.m(""), oms_ca.m(""));
			return false;
		}
		if(mSPassProgressbarDialog == null) {
			mSPassProgressbarDialog = new SPassProgressbarDialog(this, getResourceId(RandomKeyGenerator.m(""), oms_ca.m("")));
			mSPassProgressbarDialog.setCancelable(false);
		}

		if(mSPassProgressbarDialog.isShowing())
			mSPassProgressbarDialog.dismiss();
		mSPassProgressbarDialog.show();

		OnePassLogger.d("SPassManagerActivitry", RandomKeyGenerator.m(""), oms_ca.m(""));
		return true;
	}

    /**
	 * dismiss Progress Indicator
	 */
	public void dismissLodingView() {
		OnePassLogger.d("SPassManagerActivitry", RandomKeyGenerator.m(""), oms_ca.m(""));
		if(mSPassProgressbarDialog != null) {
			mSPassProgressbarDialog.dismiss();
			mSPassProgressbarDialog = null;
		}
		OnePassLogger.d("SPassManagerActivitry", RandomKeyGenerator.m(""), oms_ca.m(""));
	}

    @Override
    public int getResourceId(String type, String name) {
		return getResources().getIdentifier(name, type, this.getPackageName());
	}
	
    /**
	 * Check the Fingerprint enrollment
	 */
	public boolean isPassEnrollmentFingerPrint(Context context) {
		OnePassLogger.d("SPassManagerActivitry", RandomKeyGenerator.m(""), oms_ca.m(""));
		boolean isEnrollment = false;
		mResultText += RandomKeyGenerator.m("");
		
		if (!isAllowedSPass()) {
			OnePassLogger.w("SPassManagerActivitry", oms_ca.m(""), RandomKeyGenerator.m(""));
			OnePassLogger.d("SPassManagerActivitry", oms_ca.m(""), RandomKeyGenerator.m(""));
			return isEnrollment;
		} 
		
		final PassService mPassService = PassService.getInstance(context.getApplicationContext());
		try {
			mPassService.initialize();
			OnePassLogger.i("SPassManagerActivitry", oms_ca.m(""), RandomKeyGenerator.m("")+mPassService.isSupportedAuthenticator("Fingerprint"));
            OnePassLogger.i("SPassManagerActivitry", oms_ca.m(""), RandomKeyGenerator.m("")+mPassService.isEnabledAuthenticator("Fingerprint"));
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
				&& mPassService.isSupportedAuthenticator("Fingerprint")
				&& mPassService.isEnabledAuthenticator("Fingerprint")) {
				mFingerPrint = FingerprintManager.getInstance(context.getApplicationContext());
				OnePassLogger.i("SPassManagerActivitry", oms_ca.m(""), RandomKeyGenerator.m("")+mFingerPrint.isSupported()+oms_ca.m("")+mFingerPrint.isEnabled());
				isEnrollment = mFingerPrint.isSupported() && mFingerPrint.isEnabled();
				mResultText += RandomKeyGenerator.m("")+isEnrollment+oms_ca.m("");
				OnePassLogger.i("SPassManagerActivitry", RandomKeyGenerator.m(""), oms_ca.m("")+isEnrollment);
				
			}
		} catch (PassUnsupportedException e) {
			OnePassLogger.e("SPassManagerActivitry", RandomKeyGenerator.m(""), oms_ca.m("")+e.getMessage());
		}

		OnePassLogger.d("SPassManagerActivitry", RandomKeyGenerator.m(""), oms_ca.m(""));
		return isEnrollment;
	}

    /**
	 * Check the Iris enrollment
	 */
	public boolean isPassEnrollmentIrisPrint(Context context) {
		OnePassLogger.d("SPassManagerActivitry", oms_ca.m(""), RandomKeyGenerator.m(""));
		boolean isEnrollment = false;
		mResultText += oms_ca.m("");
		
		if (!isAllowedSPass()) {
			OnePassLogger.w("SPassManagerActivitry",RandomKeyGenerator.m(""), oms_ca.m(""));
			OnePassLogger.d("SPassManagerActivitry",RandomKeyGenerator.m(""), oms_ca.m(""));
			return isEnrollment;
		}
		
		final PassService mPassService = PassService.getInstance(context.getApplicationContext());
		try {
			mPassService.initialize();
			OnePassLogger.i("SPassManagerActivitry", RandomKeyGenerator.m(""), oms_ca.m("")+mPassService.isSupportedAuthenticator("Iris"));
			OnePassLogger.i("SPassManagerActivitry", RandomKeyGenerator.m(""), oms_ca.m("")+mPassService.isEnabledAuthenticator("Iris"));
			if(mPassService.isSupportedAuthenticator("Iris") && mPassService.isEnabledAuthenticator("Iris")) {
				mIris = IrisManager.getInstance(context.getApplicationContext());
				OnePassLogger.i("SPassManagerActivitry", RandomKeyGenerator.m(""), oms_ca.m("")+mIris.getMinimumIrisViewSize());
				OnePassLogger.i("SPassManagerActivitry", RandomKeyGenerator.m(""), oms_ca.m("")+mIris.isSupported()+RandomKeyGenerator.m("")+mIris.isEnabled());
                isEnrollment = mIris.isSupported() && mIris.isEnabled();
                mResultText += (oms_ca.m("")+isEnrollment+RandomKeyGenerator.m(""));
				OnePassLogger.i("SPassManagerActivitry", oms_ca.m(""), RandomKeyGenerator.m("")+isEnrollment);
			}
		} catch (PassUnsupportedException e) {
			OnePassLogger.e("SPassManagerActivitry", oms_ca.m(""), RandomKeyGenerator.m("")+e.getMessage());
		}

		OnePassLogger.d("SPassManagerActivitry", oms_ca.m(""), RandomKeyGenerator.m(""));
		return isEnrollment;
	}
}

/*
 * Runs one biometric check for a caller and returns a single result code through the
 * ResultReceiver passed in the launching intent. onCreate first checks the system feature, the
 * fingerprint hardware, enrolled fingerprints and a permission. It then opens a key store and
 * prepares an HMAC-SHA256 Mac over a key that needs user authentication, creating the key when
 * initCipher reports it missing. startAuthenticate shows the system BiometricPrompt with that Mac
 * as its crypto object, and the callbacks map each outcome to a result code. On success the Mac
 * signs a fixed message and the tag is returned. Every outcome ends in doFinish, which sends once,
 * drops the receiver and finishes, so any later result is only logged.
 */
package com.dalleria.oms.asm.api.dialog.ui.mfinger.biometric;

import android.annotation.TargetApi;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.hardware.biometrics.BiometricPrompt;
import android.os.Build;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ResultReceiver;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.support.v4.content.ContextCompat;
import android.support.v4.hardware.fingerprint.FingerprintManagerCompat;
import android.view.View;
import android.view.Window;

import com.priretec.fido.crypto.SignatureChecker;
import com.priretec.fido.sw.asm.api.ASMProcessorActivity;
import com.priretec.fido.sw.asm.api.ASMSuperProcessorActivity;
import com.dalleria.common.logger.OnePassLogger;
import com.dalleria.oms.OMSFingerPrintManager;
import com.dalleria.oms.OMSManager;
import com.dalleria.oms.asm.TextUtil;
import com.dalleria.oms.asm.utility.ASMCheckUtility;
import com.dalleria.oms.auth.utility.crypto.Sha1Digest;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.ProviderException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;

import javax.crypto.KeyGenerator;
import javax.crypto.Mac;
import javax.crypto.SecretKey;

public class BiometricPromptMainAcitivity extends ASMSuperProcessorActivity {

    /**
     * Created in onCreate after the device checks pass; createKey, initCipher and deleteKey all
     * dereference it, so none of them may run before that point.
     */
    private KeyStore mKeyStore;
    private KeyGenerator mKeyGenerator;
    private KeyguardManager mKeyguardManager;
    /**
     * Assigned by initCipher before the key lookup, so it can be non-null but uninitialised when
     * initCipher returns 1; onCreate calls startAuthenticate only after a 0 result.
     */
    private Mac mMac;
    private static final String KEY_NAME = "RAON_MFiNGER_WARP";
    /**
     * Fixed input that the authenticated Mac signs on success; changing it changes every tag
     * returned to the caller.
     */
    private final static String MESSAGE = "secret message11";
    /**
     * Holds the HMAC tag produced in onAuthenticationSucceeded, which is the payload sent with
     * result code 0.
     */
    byte[] mEncryptedMessage;
    private BiometricPrompt mBiometricPrompt;

    /**
     * Taken from the "receiver" extra of the launching intent; doFinish sets it to null after the
     * first send, so only the first result ever reaches the caller.
     */
    private ResultReceiver mResultReceiver = null;

    /**
     * Counts non-matching attempts in this session; a lockout after at least one miss is reported
     * as -1 rather than 243.
     */
    private int mAuthFailCount = 0;

    // Offset added to BiometricPrompt error codes before they are passed on.
    private int BIOMETRICPROMPT_ERRORCODE = 2000;
    private final static String CLASS_NAME = "BiometricPromptMainAcitivity";

    /**
     * Loads the key store and generates an HMAC-SHA256 signing key under KEY_NAME that can be used
     * only after user authentication. On N and above the key is also invalidated by a new
     * biometric enrolment, so a later enrolment makes initCipher return 1. Below M no key is
     * generated, yet the method still returns true. Any exception sends 244 through passError and
     * returns false, and by then the activity is already finishing.
     */
    public boolean createKey() {
        OnePassLogger.d(CLASS_NAME, SignatureChecker.xorDecode(""), TextUtil.xorTransform(""));
        try {
            // A key store instance must be loaded before use; the null parameter is the form used
            // for the Android key store.
            mKeyStore.load(null);
            mKeyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_HMAC_SHA256, SignatureChecker.xorDecode(""));

            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                KeyGenParameterSpec.Builder builder = new KeyGenParameterSpec.Builder(KEY_NAME,
                            KeyProperties.PURPOSE_SIGN)
                            .setUserAuthenticationRequired(true);
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                    builder.setInvalidatedByBiometricEnrollment(true);
                }
                mKeyGenerator.init(builder.build());
                mKeyGenerator.generateKey();
            }
            OnePassLogger.d(CLASS_NAME, TextUtil.xorTransform(""), SignatureChecker.xorDecode(""));
        } catch (Exception e) {
            OnePassLogger.e(CLASS_NAME, TextUtil.xorTransform(""),SignatureChecker.xorDecode("") + e.getMessage());
            passError(244);
            OnePassLogger.d(CLASS_NAME, TextUtil.xorTransform(""), SignatureChecker.xorDecode(""));
            return false;
        }
        return true;
    }

    /**
     * Puts the code under "resultCode" in a Bundle that is stored as the "data" extra. doFinish
     * sends intent.getExtras(), so the receiver gets a bundle whose "data" entry holds the code
     * bundle. Every other reporting method in this class builds the same shape.
     */
    private void passError(int code) {
        OnePassLogger.d(CLASS_NAME, TextUtil.xorTransform(""), SignatureChecker.xorDecode(""));
        OnePassLogger.i(CLASS_NAME, TextUtil.xorTransform(""), SignatureChecker.xorDecode("") + code);
        Intent intent = new Intent();
        Bundle extras = new Bundle();
        extras.putInt("resultCode", code);
        intent.putExtra("data", extras);
        doFinish(intent);
        OnePassLogger.d(CLASS_NAME, TextUtil.xorTransform(""), SignatureChecker.xorDecode(""));
    }

    /**
     * General failure, result -1. onCreate uses it for failed device checks, and the callbacks use
     * it for unexpected errors.
     */
    public void passError(){
        OnePassLogger.d(CLASS_NAME, SignatureChecker.xorDecode(""), TextUtil.xorTransform(""));
        passError(-1);
        OnePassLogger.d(CLASS_NAME, SignatureChecker.xorDecode(""), TextUtil.xorTransform(""));
    }

    /**
     * Reports result -3 in the same bundle shape as passError.
     */
    public void keyNotFoundError(){
        OnePassLogger.d(CLASS_NAME, SignatureChecker.xorDecode(""), TextUtil.xorTransform(""));
        Intent intent = new Intent();
        Bundle extras = new Bundle();
        extras.putInt("resultCode", -3);
        intent.putExtra("data", extras);
        doFinish(intent);
        OnePassLogger.d(CLASS_NAME, SignatureChecker.xorDecode(""), TextUtil.xorTransform(""));
    }

    /**
     * Reports result -2. onCreate sends it when the Mac cannot be prepared even after createKey,
     * or when initCipher returns anything other than 0 or 1.
     */
    public void wrapKeyError(){
        OnePassLogger.d(CLASS_NAME, TextUtil.xorTransform(""), SignatureChecker.xorDecode(""));
        Intent intent = new Intent();
        Bundle extras = new Bundle();
        extras.putInt("resultCode", -2);
        intent.putExtra("data", extras);
        doFinish(intent);
        OnePassLogger.d(CLASS_NAME, TextUtil.xorTransform(""), SignatureChecker.xorDecode(""));
    }

    /**
     * Reports result 1. It is reached from the prompt's negative button, user cancel or timeout,
     * onPause and onConfigurationChanged.
     */
    public void onCancel(){
        OnePassLogger.d(CLASS_NAME, SignatureChecker.xorDecode(""), TextUtil.xorTransform(""));
        Intent intent = new Intent();
        Bundle extras = new Bundle();

        extras.putInt("resultCode", 1);

        intent.putExtra("data", extras);
        doFinish(intent);
        OnePassLogger.d(CLASS_NAME, SignatureChecker.xorDecode(""), TextUtil.xorTransform(""));
    }

    /**
     * Reports result 243. It is used only for a lockout error that arrives before any failed match
     * in this session.
     */
    public void onLockout(){
        OnePassLogger.d(CLASS_NAME, SignatureChecker.xorDecode(""), TextUtil.xorTransform(""));
        Intent intent = new Intent();
        Bundle extras = new Bundle();

        extras.putInt("resultCode", 243);

        intent.putExtra("data", extras);
        doFinish(intent);
        OnePassLogger.d(CLASS_NAME, SignatureChecker.xorDecode(""), TextUtil.xorTransform(""));
    }

    // Returns 0 when the Mac is ready, 1 when the key is missing or unusable,
    // 255 on an unexpected error and -1 below API 23.
    private int initCipher() {
        OnePassLogger.d(CLASS_NAME, TextUtil.xorTransform(""), SignatureChecker.xorDecode(""));
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            OnePassLogger.i(CLASS_NAME, SignatureChecker.xorDecode(""), TextUtil.xorTransform(""));
            OnePassLogger.d(CLASS_NAME, SignatureChecker.xorDecode(""), TextUtil.xorTransform(""));
            return -1;
        }
        try {
            mKeyStore.load(null);
            mMac = Mac.getInstance(KeyProperties.KEY_ALGORITHM_HMAC_SHA256, TextUtil.xorTransform(""));
            // Key store keys are read without a password. A missing alias yields null, and the
            // method returns 1 so that onCreate creates the key.
            SecretKey key = (SecretKey)mKeyStore.getKey(KEY_NAME, null);
            if (key == null) {
                OnePassLogger.w(CLASS_NAME, SignatureChecker.xorDecode(""), TextUtil.xorTransform(""));
                OnePassLogger.d(CLASS_NAME, SignatureChecker.xorDecode(""), TextUtil.xorTransform(""));
                return 1;
            }
            // When the key was invalidated by a new enrolment, init throws an InvalidKeyException
            // subtype. The first catch maps it to 1, and createKey then generates a fresh key
            // under the same alias.
            mMac.init(key);
            OnePassLogger.d(CLASS_NAME, SignatureChecker.xorDecode(""), TextUtil.xorTransform(""));
            return 0;
        } catch (KeyStoreException | CertificateException | UnrecoverableKeyException | IOException | NoSuchAlgorithmException | InvalidKeyException | ProviderException e) {
            OnePassLogger.e(CLASS_NAME, SignatureChecker.xorDecode(""), TextUtil.xorTransform("") + e.getMessage());
            OnePassLogger.d(CLASS_NAME, SignatureChecker.xorDecode(""), TextUtil.xorTransform(""));
            return 1;
        } catch (Exception e) {
            OnePassLogger.e(CLASS_NAME, SignatureChecker.xorDecode(""), TextUtil.xorTransform("") + e.getMessage());
            OnePassLogger.d(CLASS_NAME, SignatureChecker.xorDecode(""), TextUtil.xorTransform(""));
            return 255;
        }
    }

    /**
     * Runs initCipher again and ignores its result, then builds the prompt on P and above. Text
     * comes from the get*Str helpers, and callbacks run on the main executor. authenticate is
     * called only when mMac is set.
     */
    private void startAuthenticate() {
        OnePassLogger.d(CLASS_NAME, TextUtil.xorTransform(""), SignatureChecker.xorDecode(""));
        initCipher();
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            mBiometricPrompt = new BiometricPrompt.Builder(this)
                    .setDescription(getDescStr(this))
                    .setTitle(getTitleStr(this))
                    .setSubtitle(getSubTitleStr(this))
                    .setNegativeButton(getCancelStr(this),
                            getMainExecutor(), new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    // The negative button reports cancel, result 1, to the caller.
                                    OnePassLogger.i(CLASS_NAME, TextUtil.xorTransform(""), Sha1Digest.xorDecode(""));
                                    onCancel();
                                }
                            })

                    .build();

            // Created locally and not kept, so nothing in this class cancels the prompt through
            // this signal.
            CancellationSignal cancellationSignal = new CancellationSignal();


            BiometricPrompt.AuthenticationCallback authenticationCallback = getAuthenticationCallback();


            if(mMac!=null) {
                OnePassLogger.i(CLASS_NAME, TextUtil.xorTransform(""), SignatureChecker.xorDecode(""));
                mBiometricPrompt
                        .authenticate(new BiometricPrompt.CryptoObject(mMac),
                                cancellationSignal ,getMainExecutor(), authenticationCallback);
            }

        }
        OnePassLogger.d(CLASS_NAME, TextUtil.xorTransform(""), SignatureChecker.xorDecode(""));

    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        OnePassLogger.d(CLASS_NAME, SignatureChecker.xorDecode(""), TextUtil.xorTransform(""));

        setContentView(getResourceId(SignatureChecker.xorDecode(""), TextUtil.xorTransform("")));

        // The receiver is read before any check, so the early passError calls below can still
        // deliver their result.
        mResultReceiver = getIntent().getParcelableExtra("receiver");
        mAuthFailCount = 0;

        // Each of the four checks reports -1 and returns before the key store is touched. Their
        // order decides only which log line appears.
        if(!isSupportBiometricPrompt()){
            OnePassLogger.w(CLASS_NAME, SignatureChecker.xorDecode(""), TextUtil.xorTransform(""));
            passError();
            OnePassLogger.d(CLASS_NAME, SignatureChecker.xorDecode(""), TextUtil.xorTransform(""));
            return;

        }
        if(!isHardwareSupported(this)){
            OnePassLogger.w(CLASS_NAME, SignatureChecker.xorDecode(""), TextUtil.xorTransform(""));
            passError();
            OnePassLogger.d(CLASS_NAME, SignatureChecker.xorDecode(""), TextUtil.xorTransform(""));
            return;
        }

        if(!isFingerprintAvailable(this)){
            OnePassLogger.w(CLASS_NAME, SignatureChecker.xorDecode(""), TextUtil.xorTransform(""));
            passError();
            OnePassLogger.d(CLASS_NAME, SignatureChecker.xorDecode(""), TextUtil.xorTransform(""));
            return;
        }

        if(!isPermissionGranted(this)){
            OnePassLogger.w(CLASS_NAME, SignatureChecker.xorDecode(""), TextUtil.xorTransform(""));
            passError();
            OnePassLogger.d(CLASS_NAME, SignatureChecker.xorDecode(""), TextUtil.xorTransform(""));
            return;
        }

        try {
            mKeyStore = KeyStore.getInstance(SignatureChecker.xorDecode(""));
        } catch (Exception e) {
            OnePassLogger.e(CLASS_NAME, TextUtil.xorTransform(""), SignatureChecker.xorDecode("") + e.getMessage());
            passError();
        }
        // 0 shows the prompt at once. 1 creates the key and retries once. Any other value, such as
        // -1 below M or 255, reports -2. Example: on a first run with no key, initCipher returns
        // 1, createKey succeeds, the second initCipher returns 0, and the prompt is shown.
        switch(initCipher()){
            case 0:
                OnePassLogger.i(CLASS_NAME, TextUtil.xorTransform(""), SignatureChecker.xorDecode(""));
                startAuthenticate();
                break;
            case 1:
                // createKey has already sent 244 on failure, so the method only returns here.
                if(!createKey()){
                    OnePassLogger.w(CLASS_NAME, TextUtil.xorTransform(""), SignatureChecker.xorDecode(""));
                    OnePassLogger.d(CLASS_NAME, TextUtil.xorTransform(""), SignatureChecker.xorDecode(""));
                    return;
                }
                if(initCipher()==0){
                    OnePassLogger.i(CLASS_NAME, TextUtil.xorTransform(""), SignatureChecker.xorDecode(""));
                    startAuthenticate();
                }else{
                    OnePassLogger.e(CLASS_NAME, TextUtil.xorTransform(""), SignatureChecker.xorDecode(""));
                    wrapKeyError();
                    OnePassLogger.d(CLASS_NAME, TextUtil.xorTransform(""), SignatureChecker.xorDecode(""));
                    return;
                }
                break;
            default:
                wrapKeyError();
                OnePassLogger.d(CLASS_NAME, TextUtil.xorTransform(""), SignatureChecker.xorDecode(""));
                return;
        }
        OnePassLogger.d(CLASS_NAME, TextUtil.xorTransform(""), SignatureChecker.xorDecode(""));

    }


    /**
     * BiometricPrompt exists only from API 28. The callbacks arrive on the main executor passed to
     * authenticate.
     */
    @TargetApi(Build.VERSION_CODES.P)
    private BiometricPrompt.AuthenticationCallback getAuthenticationCallback(){

        return new BiometricPrompt.AuthenticationCallback(){


            @Override
            public void onAuthenticationError(int errorCode, CharSequence errString) {
                super.onAuthenticationError(errorCode, errString);
                OnePassLogger.d(CLASS_NAME, TextUtil.xorTransform(""), ASMCheckUtility.decodeString(""));
                OnePassLogger.i(CLASS_NAME, TextUtil.xorTransform(""), ASMCheckUtility.decodeString("") + errorCode);
                OnePassLogger.i(CLASS_NAME, TextUtil.xorTransform(""), ASMCheckUtility.decodeString("") + errString);
                switch(errorCode){
                    case BiometricPrompt.BIOMETRIC_ERROR_LOCKOUT:
                    case BiometricPrompt.BIOMETRIC_ERROR_LOCKOUT_PERMANENT:
                        // If the user has missed at least once, the lockout is reported as -1. If
                        // the prompt opened already locked out, the result is 243.
                        if (mAuthFailCount > 0) {
                            passError(-1);
                        } else{
                            onLockout();
                        }
                        break;
                    case BiometricPrompt.BIOMETRIC_ERROR_USER_CANCELED:
                    case BiometricPrompt.BIOMETRIC_ERROR_TIMEOUT:
                        onCancel();
                        break;
                    case BiometricPrompt.BIOMETRIC_ERROR_HW_NOT_PRESENT:
                    case BiometricPrompt.BIOMETRIC_ERROR_HW_UNAVAILABLE:
                    case BiometricPrompt.BIOMETRIC_ERROR_NO_BIOMETRICS:
                    case BiometricPrompt.BIOMETRIC_ERROR_NO_DEVICE_CREDENTIAL:
                    case BiometricPrompt.BIOMETRIC_ERROR_NO_SPACE:
                    case BiometricPrompt.BIOMETRIC_ERROR_CANCELED:
                    case BiometricPrompt.BIOMETRIC_ERROR_UNABLE_TO_PROCESS:
                    case BiometricPrompt.BIOMETRIC_ERROR_VENDOR:
                    // All remaining codes are offset by BIOMETRICPROMPT_ERRORCODE. For example,
                    // BIOMETRIC_ERROR_HW_UNAVAILABLE (1) reaches the caller as 2001.
                    default:
                        passError(errorCode+BIOMETRICPROMPT_ERRORCODE);

                }
                OnePassLogger.d(CLASS_NAME, TextUtil.xorTransform(""), ASMCheckUtility.decodeString(""));
            }

            @Override
            public void onAuthenticationFailed() {
                super.onAuthenticationFailed();
                // A non-matching finger does not close the prompt. It only raises the count used
                // by the lockout branch.
                mAuthFailCount++;
                OnePassLogger.d(CLASS_NAME, TextUtil.xorTransform(""), ASMCheckUtility.decodeString(""));
                OnePassLogger.d(CLASS_NAME, TextUtil.xorTransform(""), ASMCheckUtility.decodeString(""));
            }

            @Override
            public void onAuthenticationHelp(int helpCode, CharSequence helpString) {
                // Help messages are only logged; the prompt stays open and no result is sent.
                super.onAuthenticationHelp(helpCode, helpString);
                OnePassLogger.i(CLASS_NAME, TextUtil.xorTransform(""), ASMCheckUtility.decodeString("") + helpCode);
                OnePassLogger.i(CLASS_NAME, TextUtil.xorTransform(""), ASMCheckUtility.decodeString("") + helpString);
            }

            @Override
            public void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult result) {
                super.onAuthenticationSucceeded(result);
                OnePassLogger.d(CLASS_NAME, TextUtil.xorTransform(""), ASMCheckUtility.decodeString(""));
                Intent intent = new Intent();
                Bundle extras = new Bundle();

                try{

                    // The Mac can sign only because the authentication unlocked its key. The tag
                    // over the fixed message is returned with code 0.
                    mEncryptedMessage = mMac.doFinal(MESSAGE.getBytes());
                    extras.putInt("resultCode", 0);
                    extras.putByteArray(TextUtil.xorTransform(""), mEncryptedMessage);
                    intent.putExtra("data", extras);
                    doFinish(intent);
                }
                catch( ProviderException e){
                    OnePassLogger.e(CLASS_NAME, ASMCheckUtility.decodeString(""), TextUtil.xorTransform("") + e.getMessage());
                    try {
                        if(mKeyStore.containsAlias(KEY_NAME)){
                            deleteKey();
                        }
                    }catch (Exception e1){
                        OnePassLogger.e(CLASS_NAME, ASMCheckUtility.decodeString(""), TextUtil.xorTransform("") + e1.getMessage());
                        passError();
                    }
                    extras.putInt("resultCode",-2);
                    intent.putExtra("data", extras);
                    doFinish(intent);
                    OnePassLogger.d(CLASS_NAME, ASMCheckUtility.decodeString(""), TextUtil.xorTransform(""));
                    return;
                }catch (Exception e) {
                    OnePassLogger.e(CLASS_NAME, ASMCheckUtility.decodeString(""), TextUtil.xorTransform("") + e.getMessage());
                    passError();
                }
                OnePassLogger.d(CLASS_NAME, ASMCheckUtility.decodeString(""), TextUtil.xorTransform(""));
            }

        };
    }

    /**
     * Loads the store and removes the KEY_NAME entry; a failure reports -1 through passError.
     */
    public void deleteKey() {
        OnePassLogger.d(CLASS_NAME, SignatureChecker.xorDecode(""), TextUtil.xorTransform(""));
        try {
            mKeyStore.load(null);
            mKeyStore.deleteEntry(KEY_NAME);
        } catch (Exception e) {
            OnePassLogger.e(CLASS_NAME, SignatureChecker.xorDecode(""), TextUtil.xorTransform("") + e.getMessage());
            passError();
        }
        OnePassLogger.d(CLASS_NAME, SignatureChecker.xorDecode(""), TextUtil.xorTransform(""));
    }

    @Override
    public int getResourceId(String defType, String name) {
        // Looks up a resource by name and type in this app's package. getIdentifier returns 0 when
        // nothing matches.
        return getResources().getIdentifier(name, defType, getPackageName());
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        OnePassLogger.d(CLASS_NAME, SignatureChecker.xorDecode(""), TextUtil.xorTransform(""));
        onCancel();
        OnePassLogger.d(CLASS_NAME, SignatureChecker.xorDecode(""), TextUtil.xorTransform(""));
    }

    @Override
    public void onBackPressed() {
        // Back press is ignored.
        OnePassLogger.d(CLASS_NAME, SignatureChecker.xorDecode(""), TextUtil.xorTransform(""));
        OnePassLogger.d(CLASS_NAME, SignatureChecker.xorDecode(""), TextUtil.xorTransform(""));
    }

    @Override
    protected void onPause() {
        // The result is sent through doFinish, so a pause after a result was already sent only
        // logs.
        super.onPause();
        OnePassLogger.d(CLASS_NAME, SignatureChecker.xorDecode(""), TextUtil.xorTransform(""));
        //send cancellation result to client when app goes to background.
        onCancel();
        OnePassLogger.d(CLASS_NAME, SignatureChecker.xorDecode(""), TextUtil.xorTransform(""));
    }


    /**
     * Please check {@link OMSFingerPrintManager#GetBiometricCancel}
     */
    private String getCancelStr(Context context) {

        String buf = OMSFingerPrintManager.GetBiometricCancel();
        if (buf == null || buf.equals("")) {
            buf = context.getResources().getString(getResourceId(SignatureChecker.xorDecode(""),
                    TextUtil.xorTransform("")));
        }
        return buf;
    }

    /**
     * Please check {@link OMSFingerPrintManager#GetBiometricDescription}
     */
    private String getDescStr(Context context) {

        String buf = OMSFingerPrintManager.GetBiometricDescription();
        if (buf == null || buf.equals("")) {
            buf = context.getResources().getString(getResourceId(SignatureChecker.xorDecode(""),
                    TextUtil.xorTransform("")));
        }
        return buf;
    }

    /**
     * Please check {@link OMSFingerPrintManager#GetBiometricSubTitle}
     */
    private String getSubTitleStr(Context context) {

        String buf = OMSFingerPrintManager.GetBiometricSubTitle();
        if (buf == null) {
            buf = context.getResources().getString(getResourceId(SignatureChecker.xorDecode(""),
                    TextUtil.xorTransform("")));
        }
        return buf;
    }

    /**
     * Please check {@link OMSFingerPrintManager#GetBiometricTitle}
     */
    private String getTitleStr(Context context) {

        String buf = OMSFingerPrintManager.GetBiometricTitle();
        if (buf == null || buf.equals("")) {
            buf = context.getResources().getString(getResourceId(SignatureChecker.xorDecode(""),
                    TextUtil.xorTransform("")));
        }
        return buf;
    }

    /**
     * From O_MR1 on it sets decor view UI flags, choosing between two sets by
     * OMSManager.GetLightStatusBar(). Every lower version sets the same window flag.
     */
    private void setLightNavigationBar() {
        View decorView = getWindow().getDecorView();
        Window window = getWindow();
        int sdk = Build.VERSION.SDK_INT;
        if (sdk >= Build.VERSION_CODES.O_MR1) {
            if (OMSManager.GetLightStatusBar()) {
                decorView.setSystemUiVisibility(-2147475440);
                return;
            }
            decorView.setSystemUiVisibility(-2147483632);
            return;
        }
        if (sdk >= Build.VERSION_CODES.M && sdk < Build.VERSION_CODES.O_MR1) {
            window.setFlags(134217728, 134217728);
            return;
        }
        window.setFlags(134217728, 134217728);
    }


    /**
     * Sends the bundle with DIALOG_RESULT, clears the receiver and finishes. With no receiver it
     * only logs and returns, leaving the activity open.
     */
    private void doFinish(Intent data) {
        OnePassLogger.d(CLASS_NAME, SignatureChecker.xorDecode(""), TextUtil.xorTransform(""));
        if(mResultReceiver == null) {
            OnePassLogger.w(CLASS_NAME, SignatureChecker.xorDecode(""), TextUtil.xorTransform(""));
            OnePassLogger.d(CLASS_NAME, SignatureChecker.xorDecode(""), TextUtil.xorTransform(""));
            return;
        }
        mResultReceiver.send(ASMProcessorActivity.DIALOG_RESULT, data.getExtras());
        mResultReceiver = null;
        finish();
        OnePassLogger.d(CLASS_NAME, SignatureChecker.xorDecode(""), TextUtil.xorTransform(""));
    }

    /**
     * Checks only through FingerprintManagerCompat, so it reflects fingerprint hardware rather
     * than other biometrics.
     */
    public static boolean isHardwareSupported(Context context){
        OnePassLogger.d(CLASS_NAME, SignatureChecker.xorDecode(""), TextUtil.xorTransform(""));
        FingerprintManagerCompat fingerprintManagerCompat = FingerprintManagerCompat.from(context);
        OnePassLogger.d(CLASS_NAME, SignatureChecker.xorDecode(""), TextUtil.xorTransform(""));
        return fingerprintManagerCompat.isHardwareDetected();
    }

    /**
     * True only when at least one fingerprint is enrolled; onCreate reports -1 otherwise.
     */
    public static boolean isFingerprintAvailable(Context context){
        OnePassLogger.d(CLASS_NAME, TextUtil.xorTransform(""), SignatureChecker.xorDecode(""));
        FingerprintManagerCompat fingerprintManagerCompat = FingerprintManagerCompat.from(context);
        OnePassLogger.d(CLASS_NAME, TextUtil.xorTransform(""), SignatureChecker.xorDecode(""));
        return fingerprintManagerCompat.hasEnrolledFingerprints();
    }

    /**
     * True only when the named permission is granted to this context.
     */
    public static boolean isPermissionGranted(Context context){
        if (ContextCompat.checkSelfPermission(context, SignatureChecker.xorDecode("")) != PackageManager.PERMISSION_GRANTED) {
            return false;
        }
        return true;
    }

    /**
     * True on API 28 and above, where BiometricPrompt exists. onCreate relies on the
     * system-feature check below instead.
     */
    public static boolean isBiometricPromptEnabled() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P;
    }
    /**
     * Asks the package manager whether the named system feature exists; onCreate reports -1 when
     * it does not.
     */
    private boolean isSupportBiometricPrompt() {
        OnePassLogger.d(CLASS_NAME, TextUtil.xorTransform(""), SignatureChecker.xorDecode(""));
        boolean hasFeature = getPackageManager().hasSystemFeature(TextUtil.xorTransform(""));
        if (hasFeature) {
            OnePassLogger.d(CLASS_NAME, SignatureChecker.xorDecode(""), TextUtil.xorTransform(""));
            return true;
        } else {
            OnePassLogger.i(CLASS_NAME, SignatureChecker.xorDecode(""), TextUtil.xorTransform(""));
            OnePassLogger.d(CLASS_NAME, SignatureChecker.xorDecode(""), TextUtil.xorTransform(""));
            return false;
        }
    }
}

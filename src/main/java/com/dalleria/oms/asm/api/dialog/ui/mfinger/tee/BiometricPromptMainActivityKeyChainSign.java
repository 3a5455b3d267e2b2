/*
 * Shows the platform biometric prompt so the user can unlock a signing key, then reports the
 * outcome to the caller. onCreate reads a request code, a key id and a ResultReceiver from the
 * launching Intent. It checks the system feature, the fingerprint hardware and enrolled
 * fingerprints, then hands off to doProcess. For requests 1 and 2, startAuth prepares
 * FingerKeyChain with the key id, and startAuthenticate shows the prompt with
 * FingerKeyChain.signature as its CryptoObject. Results travel as a "data" bundle holding
 * "resultCode" and an optional "resultMsg". doFinish sends this bundle once through the receiver
 * and then closes the activity.
 */
package com.dalleria.oms.asm.api.dialog.ui.mfinger.tee;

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
import android.support.v4.content.ContextCompat;
import android.support.v4.hardware.fingerprint.FingerprintManagerCompat;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.priretec.fido.sw.asm.api.ASMProcessorActivity;
import com.priretec.fido.sw.asm.api.ASMSuperProcessorActivity;
import com.priretec.fido.tlv.ProtocolException;
import com.dalleria.common.logger.OnePassLogger;
import com.dalleria.oms.OMSFingerPrintManager;
import com.dalleria.oms.OMSManager;
import com.dalleria.oms.asm.model.AuthenticatorInfo2;
import com.dalleria.oms.asm.TextUtil;
import com.dalleria.oms.asm.utility.ASMCheckUtility;
import com.dalleria.oms.asm.utility.RandomKeyGenerator;
import com.dalleria.oms.auth.command2.ConfigCmdResp;
import com.dalleria.oms.auth.utility.crypto.HexCodec;

import java.util.concurrent.Executor;

/**
 * Dialog-style processor activity: each instance serves one request, and its state lives in the
 * fields below for the life of that request.
 */
public class BiometricPromptMainActivityKeyChainSign extends ASMSuperProcessorActivity {

    private final static String CLASS_NAME = "BiometricPromptMainActivityKeyChainSign";

    private KeyguardManager mKeyguardManager;
    /**
     * Filled only by the success callback with a 16-byte array, which is then placed in the result
     * bundle.
     */
    byte[] mEncryptedMessage;
    private BiometricPrompt mBiometricPrompt;

    /**
     * Stays -1 when the Intent has no "req" extra; doProcess acts only on 1, 2 and 3.
     */
    int currentRequest = -1;
    /**
     * Becomes true only after startAuthenticate returns without readyToSign having thrown.
     */
    boolean isShow = false;
    /**
     * Cleared by doFinish after the first send, so later result attempts find it null and are
     * dropped.
     */
    private ResultReceiver mResultReceiver = null;

    /**
     * Key id passed to FingerKeyChain.readyToSign before the prompt is shown.
     */
    byte[] mKeyId; // sign
    /**
     * Counts non-matching attempts in this session; the lockout branch reads it to choose between
     * code 243 and -1.
     */
    private int mAuthFailCount = 0;
    /**
     * Offset added to unmapped platform error codes; for example BIOMETRIC_ERROR_HW_UNAVAILABLE
     * (1) is reported as 2001.
     */
    private int BIOMETRICPROMPT_ERRORCODE = 2000;

    /**
     * Resolves a resource by name and type inside this app's package; Resources.getIdentifier
     * yields 0 when no such resource exists.
     */
    @Override
    public int getResourceId(String resourceType, String resourceName) {
        return getResources().getIdentifier(resourceName, resourceType, getPackageName());
    }

    /**
     * Logs without calling super, so the back key does not close the activity; the prompt's own
     * cancel paths are how the user leaves.
     */
    @Override
    public void onBackPressed() {
        OnePassLogger.d(CLASS_NAME, ConfigCmdResp.xorDecode(""), HexCodec.xorDecode(""));
        OnePassLogger.d(CLASS_NAME, ConfigCmdResp.xorDecode(""), HexCodec.xorDecode(""));
    }

    /**
     * Code 1 is the shared cancel result for the negative button, user cancel, timeout, pause and
     * configuration change.
     */
    public void onCancel() {
        returnResultWithCode(1);
    }

    /**
     * When a configuration change is delivered here instead of recreating the activity, the
     * request is cancelled rather than the prompt being rebuilt.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        OnePassLogger.d(CLASS_NAME, HexCodec.xorDecode(""), ConfigCmdResp.xorDecode(""));
        onCancel();
        OnePassLogger.d(CLASS_NAME, HexCodec.xorDecode(""), ConfigCmdResp.xorDecode(""));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        OnePassLogger.d(CLASS_NAME, HexCodec.xorDecode(""), ConfigCmdResp.xorDecode(""));
        setContentView(getResourceId(HexCodec.xorDecode(""), ConfigCmdResp.xorDecode("")));

        Intent intent = getIntent();
        // The request code picks the branch in doProcess; -1 means none was given.
        this.currentRequest = intent.getIntExtra("req", -1);
        this.mKeyId = intent.getByteArrayExtra(HexCodec.xorDecode(""));
        this.mResultReceiver = intent.getParcelableExtra("receiver");
        mAuthFailCount = 0;

        // The three checks run in order: system feature, hardware, enrolled fingerprints. The
        // first one that fails returns -1 and stops before doProcess.
        if (!this.isSupportBiometricPrompt()) {
            OnePassLogger.w(CLASS_NAME, ConfigCmdResp.xorDecode(""), HexCodec.xorDecode(""));
            returnResultWithCode(-1);
            OnePassLogger.d(CLASS_NAME, ConfigCmdResp.xorDecode(""), HexCodec.xorDecode(""));
            return;
        }

        if (!isHardwareSupported(this)) {
            OnePassLogger.w(CLASS_NAME, ConfigCmdResp.xorDecode(""), HexCodec.xorDecode(""));
            returnResultWithCode(-1);
            OnePassLogger.d(CLASS_NAME, ConfigCmdResp.xorDecode(""), HexCodec.xorDecode(""));
            return;
        }

        if (!isFingerprintAvailable(this)) {
            OnePassLogger.w(CLASS_NAME, ConfigCmdResp.xorDecode(""), HexCodec.xorDecode(""));
            returnResultWithCode(-1);
            OnePassLogger.d(CLASS_NAME, ConfigCmdResp.xorDecode(""), HexCodec.xorDecode(""));
            return;
        }

        doProcess();
        OnePassLogger.d(CLASS_NAME, ConfigCmdResp.xorDecode(""), HexCodec.xorDecode(""));
    }

    /**
     * Reports 243 straight through doFinish; unlike returnResultWithCode, it does not call
     * setResult, so only the ResultReceiver sees this code.
     */
    public void onLockout() {
        OnePassLogger.d(CLASS_NAME, ConfigCmdResp.xorDecode(""), HexCodec.xorDecode(""));
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putInt("resultCode", 243);
        intent.putExtra("data", bundle);
        doFinish(intent);
        OnePassLogger.d(CLASS_NAME, ConfigCmdResp.xorDecode(""), HexCodec.xorDecode(""));
    }

    /**
     * Any pause cancels. This includes the pause that follows finish(), but by then doFinish has
     * cleared mResultReceiver, so that second result is dropped.
     */
    @Override
    protected void onPause() {
        super.onPause();

        OnePassLogger.d(CLASS_NAME, HexCodec.xorDecode(""), ConfigCmdResp.xorDecode(""));

        onCancel();

        OnePassLogger.d(CLASS_NAME, HexCodec.xorDecode(""), ConfigCmdResp.xorDecode(""));
    }
    
    /**
     * Reports code 4, the same code startAuth uses for ProtocolException 247.
     */
    public void passWrapkeyError() {
        returnResultWithCode(4);
    }

    /**
     * Convenience form that omits "resultMsg" from the bundle.
     */
    public void returnResultWithCode(int errorCode) {
        returnResultWithCode(errorCode, null);
    }
    
    /**
     * Readies the key for signing, then shows the prompt; a ProtocolException from readyToSign
     * skips the prompt entirely.
     */
    public void startAuth() {
        OnePassLogger.d(CLASS_NAME, ConfigCmdResp.xorDecode(""), HexCodec.xorDecode(""));

        try {
            FingerKeyChain.getInstance().readyToSign(this.mKeyId);

            OnePassLogger.i(CLASS_NAME, ConfigCmdResp.xorDecode(""), HexCodec.xorDecode(""));

            startAuthenticate();
            isShow = true;
        } catch (ProtocolException e) {
            // Mapping: 248 becomes -1 with no message, 247 becomes 4 with the exception message,
            // and 246 and 245 are passed through unchanged with their message.
            int err = e.getCode();

            if (err == 248) {
                returnResultWithCode(-1);
            } else if (err == 247) {
                returnResultWithCode(4, e.getMessage());
            } else if (err == 246 || err == 245) {
                returnResultWithCode(err, e.getMessage());
            }
        }

        OnePassLogger.d(CLASS_NAME, ConfigCmdResp.xorDecode(""), HexCodec.xorDecode(""));

    }
    
    /**
     * Central error and result path: the bundle goes both to setResult, for a caller using
     * startActivityForResult, and to the ResultReceiver via doFinish.
     */
    public void returnResultWithCode(int errorCode, String message) {
        OnePassLogger.d(CLASS_NAME, ConfigCmdResp.xorDecode(""), HexCodec.xorDecode(""));
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putInt("resultCode", errorCode);
        if (message != null) {
            bundle.putString("resultMsg", message);
        }
        intent.putExtra("data", bundle);

        // setResult must come before finish() inside doFinish for the activity result to carry
        // this intent.
        setResult(ASMProcessorActivity.DIALOG_RESULT, intent);

        doFinish(intent);

        OnePassLogger.d(CLASS_NAME, ConfigCmdResp.xorDecode(""), HexCodec.xorDecode(""));
    }

    /**
     * Delivers the extras to the ResultReceiver and closes the activity. With no receiver, it
     * returns without calling finish(), so the activity stays open.
     */
    private void doFinish(Intent intent) {

        OnePassLogger.d(CLASS_NAME, ConfigCmdResp.xorDecode(""), HexCodec.xorDecode(""));

        if (mResultReceiver == null) {
            OnePassLogger.w(CLASS_NAME, ConfigCmdResp.xorDecode(""), HexCodec.xorDecode(""));
            OnePassLogger.d(CLASS_NAME, ConfigCmdResp.xorDecode(""), HexCodec.xorDecode(""));
            return;
        }

        // The receiver gets intent.getExtras(), which holds the "data" bundle under that key, with
        // ASMProcessorActivity.DIALOG_RESULT as its result code.
        mResultReceiver.send(ASMProcessorActivity.DIALOG_RESULT, intent.getExtras());

        // Nulling the field limits each request to a single send, even when cancel, lockout and
        // success paths race.
        mResultReceiver = null;

        finish();

        OnePassLogger.d(CLASS_NAME, ConfigCmdResp.xorDecode(""), HexCodec.xorDecode(""));

    }

    /**
     * Dispatches on currentRequest: 1 and 2 both go through the prompt, 3 answers at once without
     * authentication, and any other value sends nothing.
     */
    private void doProcess() {
        OnePassLogger.d(CLASS_NAME, ConfigCmdResp.xorDecode(""), HexCodec.xorDecode(""));
        switch (this.currentRequest) {
            case 1: {
                startAuth();
                break;
            }
            case 2: {
                startAuth();
                break;
            }
            case 3: {
                if (this.currentRequest == -1)
                    break;
                Intent intent = new Intent();
                Bundle bundle = new Bundle();

                bundle.putInt("resultCode", 0);
                // Request 3 returns resultCode 0 with a freshly allocated 16-byte array and never
                // shows the prompt.
                bundle.putByteArray(ConfigCmdResp.xorDecode(""), new byte[16]);

                intent.putExtra("data", bundle);

                setResult(ASMProcessorActivity.DIALOG_RESULT, intent);

                doFinish(intent);
                break;
            }
            default:
                break;
        }
        OnePassLogger.d(CLASS_NAME, HexCodec.xorDecode(""), ConfigCmdResp.xorDecode(""));
    }

    /**
     * Prefers the title set on OMSFingerPrintManager and falls back to a bundled string resource
     * when that title is null or empty.
     */
    private String getTitleStr(Context context) {
        String title = OMSFingerPrintManager.GetBiometricTitle();
        if (title == null || title.equals("")) {
            title = context.getResources().getString(getResourceId(HexCodec.xorDecode(""), ConfigCmdResp.xorDecode("")));
        }
        return title;
    }

    /**
     * Same fallback rule as the title, applied to the description.
     */
    private String getDescStr(Context context) {
        String desc = OMSFingerPrintManager.GetBiometricDescription();
        if (desc == null || desc.equals("")) {
            desc = context.getResources().getString(getResourceId(ConfigCmdResp.xorDecode(""), HexCodec.xorDecode("")));
        }
        return desc;
    }

    /**
     * Unlike the other getters, only null falls back. An empty subtitle such as "" is passed to
     * the prompt as is, not replaced by the resource string.
     */
    private String getSubTitleStr(Context context) {
        String subTitle = OMSFingerPrintManager.GetBiometricSubTitle();
        if (subTitle == null) {
            subTitle = context.getResources().getString(getResourceId(ConfigCmdResp.xorDecode(""), HexCodec.xorDecode("")));
        }
        return subTitle;
    }

    /**
     * Label for the prompt's negative button; null or empty falls back to the resource string.
     */
    private String getCancelStr(Context context) {
        String cancel = OMSFingerPrintManager.GetBiometricCancel();
        if (cancel == null || cancel.equals("")) {
            cancel = context.getResources().getString(getResourceId(ConfigCmdResp.xorDecode(""), HexCodec.xorDecode("")));
        }
        return cancel;
    }

    /**
     * BiometricPrompt exists from API 28 (Android P); startAuthenticate repeats this same check
     * internally.
     */
    public static boolean isBiometricPromptEnabled() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P;
    }

    /**
     * True only when at least one fingerprint is enrolled; onCreate rejects the request with -1
     * otherwise.
     */
    public static boolean isFingerprintAvailable(Context context) {
        OnePassLogger.d(CLASS_NAME, ConfigCmdResp.xorDecode(""), HexCodec.xorDecode(""));
        FingerprintManagerCompat fingerprintManager = FingerprintManagerCompat.from(context);
        OnePassLogger.d(CLASS_NAME, ConfigCmdResp.xorDecode(""), HexCodec.xorDecode(""));
        return fingerprintManager.hasEnrolledFingerprints();
    }

    /**
     * Checks for fingerprint hardware only, not for enrollment; onCreate calls it before
     * isFingerprintAvailable.
     */
    public static boolean isHardwareSupported(Context context) {
        OnePassLogger.d(CLASS_NAME, ConfigCmdResp.xorDecode(""), HexCodec.xorDecode(""));
        FingerprintManagerCompat fingerprintManager = FingerprintManagerCompat.from(context);
        OnePassLogger.d(CLASS_NAME, ConfigCmdResp.xorDecode(""), HexCodec.xorDecode(""));
        return fingerprintManager.isHardwareDetected();
    }

    /**
     * Wraps ContextCompat.checkSelfPermission, returning true only for PERMISSION_GRANTED.
     */
    public static boolean isPermissionGranted(Context context) {
        int permissionCheck = ContextCompat.checkSelfPermission(context, HexCodec.xorDecode(""));
        return permissionCheck == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Reports whether the package manager declares the queried system feature; without it,
     * onCreate ends the request with -1.
     */
    private boolean isSupportBiometricPrompt() {

        OnePassLogger.d(CLASS_NAME, ConfigCmdResp.xorDecode(""), HexCodec.xorDecode(""));

        if (this.getPackageManager().hasSystemFeature(ConfigCmdResp.xorDecode(""))) {
            OnePassLogger.i(CLASS_NAME, HexCodec.xorDecode(""), ConfigCmdResp.xorDecode(""));
        } else {
            OnePassLogger.d(CLASS_NAME, HexCodec.xorDecode(""), ConfigCmdResp.xorDecode(""));
            return false;
        }

        OnePassLogger.d(CLASS_NAME, HexCodec.xorDecode(""), ConfigCmdResp.xorDecode(""));

        return true;

    }

    /**
     * On API 27 and above, picks one of two fixed system UI visibility values according to
     * OMSManager.GetLightStatusBar. Below API 27, both remaining branches set translucent
     * navigation.
     */
    private void setLightNavigationBar() {
        View decorView = getWindow().getDecorView();
        Window window = getWindow();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            if (OMSManager.GetLightStatusBar()) {
                decorView.setSystemUiVisibility(-2147475440);
            } else {
                decorView.setSystemUiVisibility(-2147483632);
            }

        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT < Build.VERSION_CODES.O_MR1) {
            window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION, WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);

        } else {
            window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION, WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
    }

    /**
     * Below API 28 nothing is shown and no result is sent from here, so the activity waits for
     * pause or a configuration change to cancel.
     */
    private void startAuthenticate() {
        OnePassLogger.d(CLASS_NAME, HexCodec.xorDecode(""), ConfigCmdResp.xorDecode(""));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            mBiometricPrompt = new BiometricPrompt.Builder(this)
                    .setDescription(getDescStr(this))
                    .setTitle(getTitleStr(this))
                    .setSubtitle(getSubTitleStr(this))
                    .setNegativeButton(getCancelStr(this),
                            getMainExecutor(), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    OnePassLogger.i(CLASS_NAME, ASMCheckUtility.decodeString(""), RandomKeyGenerator.unscramble(""));
                                    // The negative button cancels with code 1 rather than an error
                                    // code.
                                    onCancel();
                                }
                            })
                    .build();
            // The signal is local, so nothing in this class cancels the prompt programmatically.
            CancellationSignal cancellationSignal = new CancellationSignal();
            BiometricPrompt.AuthenticationCallback authCallback = getAuthenticationCallback();

            OnePassLogger.i(CLASS_NAME, HexCodec.xorDecode(""), ConfigCmdResp.xorDecode(""));

            FingerKeyChain.getInstance();
            Executor executor = getMainExecutor();
            // Binding the signature as the CryptoObject ties a successful match to that keystore
            // signature object.
            mBiometricPrompt.authenticate(new BiometricPrompt.CryptoObject(FingerKeyChain.signature), cancellationSignal, executor, authCallback);
        }
        OnePassLogger.d(CLASS_NAME, HexCodec.xorDecode(""), ConfigCmdResp.xorDecode(""));
    }

    /**
     * Turns platform callbacks into result codes; the prompt keeps running after failures and help
     * events until an error or a success.
     */
    @TargetApi(Build.VERSION_CODES.P)
    private BiometricPrompt.AuthenticationCallback getAuthenticationCallback() {
        return new BiometricPrompt.AuthenticationCallback() {
            @Override
            public void onAuthenticationError(int errorCode, CharSequence errString) {
                super.onAuthenticationError(errorCode, errString);
                OnePassLogger.d(CLASS_NAME, AuthenticatorInfo2.decodeString(""), TextUtil.xorTransform(""));
                OnePassLogger.i(CLASS_NAME, AuthenticatorInfo2.decodeString(""), TextUtil.xorTransform("") + errorCode);
                OnePassLogger.i(CLASS_NAME, AuthenticatorInfo2.decodeString(""), TextUtil.xorTransform("") + errString);
                // Mapping: timeout and user cancel give 1. Lockout gives 243 if no attempt failed
                // this session and -1 otherwise. Any other code gets the offset, so
                // BIOMETRIC_ERROR_CANCELED (5) becomes 2005.
                switch (errorCode) {
                    case BiometricPrompt.BIOMETRIC_ERROR_TIMEOUT: /* timeout */
                        onCancel();
                        break;

                    case BiometricPrompt.BIOMETRIC_ERROR_LOCKOUT: /* locked */
                    case BiometricPrompt.BIOMETRIC_ERROR_LOCKOUT_PERMANENT: /* permanent lock */
                        // Example: a prompt opened while the sensor is already locked has
                        // mAuthFailCount 0 and reports 243. A lockout reached after three
                        // mismatches here has a count of 3 and reports -1.
                        if (mAuthFailCount <= 0) {
                            onLockout();
                            break;
                        } else if (mAuthFailCount > 0) {
                            returnResultWithCode(-1);
                            break;
                        }

                    // The default label sits before the user-cancel case, but a switch matches by
                    // value, so code 10 still reaches onCancel.
                    default:
                        returnResultWithCode(errorCode + BIOMETRICPROMPT_ERRORCODE);
                        break;

                    case BiometricPrompt.BIOMETRIC_ERROR_USER_CANCELED: /* cancel */
                        onCancel();
                        break;
                }

                OnePassLogger.d(CLASS_NAME, AuthenticatorInfo2.decodeString(""), TextUtil.xorTransform(""));
            }

            @Override
            public void onAuthenticationFailed() {
                super.onAuthenticationFailed();

                mAuthFailCount++;
                OnePassLogger.d(CLASS_NAME, AuthenticatorInfo2.decodeString(""), TextUtil.xorTransform(""));
                OnePassLogger.d(CLASS_NAME, AuthenticatorInfo2.decodeString(""), TextUtil.xorTransform(""));
            }

            @Override
            public void onAuthenticationHelp(int helpCode, CharSequence helpString) {
                super.onAuthenticationHelp(helpCode, helpString);
                OnePassLogger.d(CLASS_NAME, AuthenticatorInfo2.decodeString(""), TextUtil.xorTransform(""));
                OnePassLogger.i(CLASS_NAME, AuthenticatorInfo2.decodeString(""), TextUtil.xorTransform("") + helpCode);
                OnePassLogger.i(CLASS_NAME, AuthenticatorInfo2.decodeString(""), TextUtil.xorTransform("") + helpString);
                OnePassLogger.d(CLASS_NAME, AuthenticatorInfo2.decodeString(""), TextUtil.xorTransform(""));
            }

            @Override
            public void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult result) {
                OnePassLogger.d(CLASS_NAME, TextUtil.xorTransform(""), AuthenticatorInfo2.decodeString(""));

                Intent intent = new Intent();
                Bundle bundle = new Bundle();

                int message_len = 16;

                byte message[] = new byte[message_len];

                mEncryptedMessage = message;

                if (currentRequest != -1) {
                    bundle.putInt("resultCode", 0);
                    bundle.putByteArray(TextUtil.xorTransform(""), mEncryptedMessage);
                    intent.putExtra("data", bundle);
                    setResult(ASMProcessorActivity.DIALOG_RESULT, intent);

                    doFinish(intent);
                }

                OnePassLogger.d(CLASS_NAME, AuthenticatorInfo2.decodeString(""), TextUtil.xorTransform(""));
            }
        };
    }
}

/*
 * Runs a fingerprint check backed by an Android Keystore HMAC-SHA256 key and reports the outcome
 * to the caller through a ResultReceiver. onCreate reads the request code, receiver and on-screen
 * list from the launching intent and checks the fingerprint hardware, system services and enrolled
 * prints, then doProcess calls startAuth. startAuth prepares mMac through initCipher, creating the
 * key when initCipher returns 1, and shows a FingerprintAuthenticationDialogFragment that holds
 * the Mac as its CryptoObject. The dialog callbacks and error helpers each put a "resultCode" into
 * a "data" bundle and hand it to doFinish, which sends it once and closes the activity. onOk
 * computes the MAC over MESSAGE with the authorised Mac and returns the bytes on success.
 */
package com.dalleria.oms.asm.api.dialog.ui.mfinger;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.priretec.fido.sw.asm.api.ASMProcessorActivity;
import com.priretec.fido.sw.asm.api.ASMSuperProcessorActivity;
import com.dalleria.common.logger.OnePassLogger;
import com.dalleria.oms.OMSFingerPrintManager;
import com.dalleria.oms.asm.command.AuthenticateIn;
import com.dalleria.oms.asm.TextUtil;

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

/**
 * MFINGER Activity
 *
 */

@SuppressLint("NewApi")
public class FingerMainActivity extends ASMSuperProcessorActivity implements FingerPrintInterface {
    private static final String CLASS_NAME = "FingerMainActivity";
    private static final String DIALOG_FRAGMENT_TAG = "myFragment";
    /**
     * Alias of the keystore entry shared by createKey, initCipher, deleteKey and onOk; changing it
     * leaves keys made under the old alias unused.
     */
    private static final String KEY_NAME = "RAON_MFiNGER_WARP";
    /**
     * Fixed input fed to the authorised Mac in onOk; the caller receives the MAC over these bytes,
     * so changing it changes every returned value.
     */
    private static final String MESSAGE = "secret message11";

    /**
     * Output of mMac.doFinal in onOk; it is set only after the fingerprint-authorised Mac
     * completes.
     */
    byte[] mEncryptedMessage;

    Button deleteKeyButton;
    /**
     * Request code from the "req" extra, -1 when absent. doProcess starts authentication only for
     * 1 or 2. Any value other than -1 hides the ok and delete buttons and makes onOk report its
     * result.
     */
    int mCurrentRequest = -1;

    /**
     * Set on the first non-provider failure in onOk; a second such failure cancels instead of
     * retrying. doProcess clears it.
     */
    private boolean mIsAuthFail = false;
    private FingerprintManager mFingerprintManager;
    private KeyguardManager mKeyguardManager;

    Button okButton;
    private KeyGenerator mKeyGenerator;
    /**
     * The dialog of the current attempt; startAuth replaces it on each call and doFinish drops it.
     */
    private FingerprintAuthenticationDialogFragment mFragment;
    private KeyStore mKeyStore;

    /**
     * HMAC initialised with the keystore key by initCipher and wrapped in a CryptoObject, so the
     * fingerprint prompt authorises exactly this instance.
     */
    private Mac mMac;

    /**
     * One-shot result channel. doFinish clears it after sending, so any later doFinish call only
     * logs and returns without finishing.
     */
    private ResultReceiver mResultReceiver = null;

    /**
     * String array from the "onScreen" extra, handed to each new dialog as it is.
     */
    private String[] mOnScreenList = null;

    /**
     * Sends the intent's extras with DIALOG_RESULT, then drops the dialog and receiver and
     * finishes. Every result path ends here. With no receiver it returns before finish(), so the
     * activity stays open.
     */
    private void doFinish(Intent intent) {
        OnePassLogger.d(CLASS_NAME, TextUtil.xorTransform(""), AuthenticateIn.unscramble(""));
        if (mResultReceiver == null) {
            OnePassLogger.w(CLASS_NAME, TextUtil.xorTransform(""), AuthenticateIn.unscramble(""));
            OnePassLogger.d(CLASS_NAME, TextUtil.xorTransform(""), AuthenticateIn.unscramble(""));
            return;
        }

        // getExtras() is the outer bundle, so the receiver gets the "data" bundle nested inside
        // it, not the result values directly.
        mResultReceiver.send(ASMProcessorActivity.DIALOG_RESULT, intent.getExtras());
        mFragment = null;
        mResultReceiver = null;

        finish();

        OnePassLogger.d(CLASS_NAME, TextUtil.xorTransform(""), AuthenticateIn.unscramble(""));
    }

    /**
     * Both known request codes start the same flow. Any other value, including the default -1,
     * starts nothing and leaves the ok button as the only way to begin.
     */
    private void doProcess() {
        OnePassLogger.d(CLASS_NAME, AuthenticateIn.unscramble(""), TextUtil.xorTransform(""));

        // Resetting the flag gives each new request one retry in onOk.
        mIsAuthFail = false;
        switch (mCurrentRequest) {
            case 1:
                startAuth();

                break;
            case 2:
                startAuth();

                break;
        }

        OnePassLogger.d(CLASS_NAME, AuthenticateIn.unscramble(""), TextUtil.xorTransform(""));
    }

    /**
     * Returns 0 when mMac is initialised with the key, and 1 when the key is absent or one of the
     * listed keystore or crypto exceptions occurs, which makes startAuth regenerate the key. It
     * returns 255 for any other exception and -1 below API 23; startAuth's default branch handles
     * -1 and 255 the same way.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private int initCipher() {
        OnePassLogger.d(CLASS_NAME, TextUtil.xorTransform(""), AuthenticateIn.unscramble(""));

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            OnePassLogger.i(CLASS_NAME, AuthenticateIn.unscramble(""), TextUtil.xorTransform(""));
            OnePassLogger.d(CLASS_NAME, AuthenticateIn.unscramble(""), TextUtil.xorTransform(""));
            return -1;
        }
        try {
            // A KeyStore must be loaded before getKey; a null parameter loads it without an input
            // stream.
            mKeyStore.load(null);
            mMac = Mac.getInstance("HmacSHA256", TextUtil.xorTransform(""));

            // A null result means no entry exists under KEY_NAME; it is reported as 1 so that
            // startAuth creates one.
            SecretKey secretKey = (SecretKey) mKeyStore.getKey(KEY_NAME, null);
            if (secretKey == null) {
                OnePassLogger.w(CLASS_NAME, AuthenticateIn.unscramble(""), TextUtil.xorTransform(""));
                OnePassLogger.d(CLASS_NAME, AuthenticateIn.unscramble(""), TextUtil.xorTransform(""));
                return 1;
            }
            // A key invalidated by a new fingerprint enrollment throws
            // KeyPermanentlyInvalidatedException here, a subclass of InvalidKeyException, so it
            // also yields 1 and leads to regeneration.
            mMac.init(secretKey);

            OnePassLogger.d(CLASS_NAME, AuthenticateIn.unscramble(""), TextUtil.xorTransform(""));
            return 0;
        } catch (KeyStoreException | CertificateException | UnrecoverableKeyException | IOException
                | NoSuchAlgorithmException | InvalidKeyException | ProviderException e) {
            OnePassLogger.e(CLASS_NAME, AuthenticateIn.unscramble(""), new StringBuilder().insert(0, TextUtil.xorTransform(""))
                    .append(e.getMessage()).toString());

            OnePassLogger.d(CLASS_NAME, AuthenticateIn.unscramble(""), TextUtil.xorTransform(""));
            return 1;
        } catch (Exception e2) {
            OnePassLogger.e(CLASS_NAME, AuthenticateIn.unscramble(""), new StringBuilder().insert(0, TextUtil.xorTransform(""))
                    .append(e2.getMessage()).toString());

            OnePassLogger.d(CLASS_NAME, AuthenticateIn.unscramble(""), TextUtil.xorTransform(""));
            return 255;
        }
    }

    /**
     * True only on API 23 or later when a FingerprintManager exists and reports hardware; whether
     * prints are enrolled is checked later in onCreate.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private boolean isEnableOSFinger(Context context) {
        OnePassLogger.d(CLASS_NAME, AuthenticateIn.unscramble(""), TextUtil.xorTransform(""));
        if (Build.VERSION.SDK_INT >= 23) {
            FingerprintManager fingerprintManager = context.getSystemService(FingerprintManager.class);
            if (fingerprintManager != null) {
                OnePassLogger.i(CLASS_NAME, AuthenticateIn.unscramble(""), TextUtil.xorTransform(""));
                if (fingerprintManager.isHardwareDetected()) {
                    OnePassLogger.i(CLASS_NAME, AuthenticateIn.unscramble(""), TextUtil.xorTransform(""));
                    OnePassLogger.d(CLASS_NAME, AuthenticateIn.unscramble(""), TextUtil.xorTransform(""));
                    return true;
                }
            }
        }

        OnePassLogger.d(CLASS_NAME, AuthenticateIn.unscramble(""), TextUtil.xorTransform(""));
        return false;
    }

    /**
     * Inflates the fingerprint layout only to inspect the background of one of its views, then
     * discards it. If that background is a ColorDrawable of the compared color, another theme is
     * set. It must run before setContentView, because setTheme does not restyle views that already
     * exist.
     */
    private void setCustomTheme() {
        OnePassLogger.d(CLASS_NAME, AuthenticateIn.unscramble(""), TextUtil.xorTransform(""));

        View addLayout = null;
        // 지문 모듈 중 맨위 View를 가져옴.
        LayoutInflater inflater = (LayoutInflater) getSystemService(AuthenticateIn.unscramble(""));
        // A positive id means a layout was supplied through OMSFingerPrintManager; 0 or a negative
        // value falls back to the container resource.
        if (OMSFingerPrintManager.GetFingerPrintLayout() > 0) {
            addLayout = inflater.inflate(OMSFingerPrintManager.GetFingerPrintLayout(), null);
        } else {
            int resourceId = getResourceId(TextUtil.xorTransform(""), FingerPrintInterfaceUI.resName_containerLayout);
            addLayout = inflater.inflate(resourceId, null);
        }
        // When the layout has no view with that id, the result is null and the theme stays
        // unchanged.
        LinearLayout fingerprintMainView = (LinearLayout) addLayout.findViewById(getResourceId(AuthenticateIn.unscramble(""), TextUtil.xorTransform("")));

        if (fingerprintMainView != null) {
            Drawable viewBackground = fingerprintMainView.getBackground();
            if (viewBackground instanceof ColorDrawable) {
                ColorDrawable colorDrawable = (ColorDrawable) viewBackground;
                int backgroundColor = ((ColorDrawable) colorDrawable).getColor();
                Color.parseColor(AuthenticateIn.unscramble(""));
                // Switch to the dialog theme when the background has the matching color.
                if (backgroundColor == Color.parseColor(TextUtil.xorTransform(""))) {
                    setTheme(getResourceId(AuthenticateIn.unscramble(""), TextUtil.xorTransform("")));
                }
            }

        }

        OnePassLogger.d(CLASS_NAME, AuthenticateIn.unscramble(""), TextUtil.xorTransform(""));
    }

    /**
     * Generates an HMAC-SHA256 key under KEY_NAME that is usable only after user authentication.
     * On failure it reports 244 through passError, which sends the result and finishes, and
     * returns false so that startAuth stops.
     */
    public boolean createKey() {
        OnePassLogger.d(CLASS_NAME, AuthenticateIn.unscramble(""), TextUtil.xorTransform(""));

        try {
            mKeyStore.load(null);
            mKeyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_HMAC_SHA256,
                    AuthenticateIn.unscramble(""));

            // Purpose 4 is KeyProperties.PURPOSE_SIGN, the purpose a Mac needs to use the key.
            KeyGenParameterSpec.Builder builder = new KeyGenParameterSpec.Builder(KEY_NAME, 4)
                    .setUserAuthenticationRequired(true);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // On API 24 and later, enrolling another fingerprint invalidates the key;
                // initCipher then returns 1 and startAuth creates a fresh one.
                builder.setInvalidatedByBiometricEnrollment(true);
            }
            mKeyGenerator.init(builder.build());
            mKeyGenerator.generateKey();

            OnePassLogger.d(CLASS_NAME, TextUtil.xorTransform(""), AuthenticateIn.unscramble(""));
            return true;
        } catch (Exception e) {
            OnePassLogger.e(CLASS_NAME, TextUtil.xorTransform(""),
                    new StringBuilder().insert(0, AuthenticateIn.unscramble("")).append(e.getMessage()).toString());
            passError(244);

            OnePassLogger.d(CLASS_NAME, TextUtil.xorTransform(""), AuthenticateIn.unscramble(""));
            return false;
        }
    }

    /**
     * Reports the same result as onCancel: resultCode 1.
     */
    public void dailogCancelEvent() {
        OnePassLogger.d(CLASS_NAME, AuthenticateIn.unscramble(""), TextUtil.xorTransform(""));

        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putInt("resultCode", 1);
        intent.putExtra("data", bundle);
        doFinish(intent);

        OnePassLogger.d(CLASS_NAME, AuthenticateIn.unscramble(""), TextUtil.xorTransform(""));
    }

    /**
     * After deletion the next startAuth gets 1 from initCipher and creates a new key. A failure
     * reports -1 through passError. Called from the delete button and from onOk after a provider
     * error.
     */
    public void deleteKey() {
        OnePassLogger.d(CLASS_NAME, AuthenticateIn.unscramble(""), TextUtil.xorTransform(""));

        try {
            mKeyStore.load(null);
            mKeyStore.deleteEntry(KEY_NAME);
        } catch (Exception e) {
            OnePassLogger.e(CLASS_NAME, AuthenticateIn.unscramble(""), new StringBuilder().insert(0, TextUtil.xorTransform(""))
                    .append(e.getMessage()).toString());
            passError();
        }

        OnePassLogger.d(CLASS_NAME, AuthenticateIn.unscramble(""), TextUtil.xorTransform(""));
    }

    /**
     * The first parameter is the resource type and the second the name; getIdentifier takes them
     * in the reverse order and returns 0 when no resource matches.
     */
    @Override
    public int getResourceId(String name, String id) {
        return getResources().getIdentifier(id, name, getPackageName());
    }

    /**
     * Reports resultCode -3 through doFinish.
     */
    public void keyNotFoundError() {
        OnePassLogger.d(CLASS_NAME, AuthenticateIn.unscramble(""), TextUtil.xorTransform(""));

        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putInt("resultCode", -3);
        intent.putExtra("data", bundle);
        doFinish(intent);

        OnePassLogger.d(CLASS_NAME, AuthenticateIn.unscramble(""), TextUtil.xorTransform(""));
    }

    /**
     * The superclass handles the back press; no result is sent from this method.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        OnePassLogger.d(CLASS_NAME, TextUtil.xorTransform(""), AuthenticateIn.unscramble(""));

        OnePassLogger.d(CLASS_NAME, TextUtil.xorTransform(""), AuthenticateIn.unscramble(""));
    }

    /**
     * Reports resultCode 1. It is reached from the dialog, the cancel button, onPause and a second
     * failure in onOk.
     */
    @Override
    public void onCancel() {
        OnePassLogger.d(CLASS_NAME, TextUtil.xorTransform(""), AuthenticateIn.unscramble(""));

        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putInt("resultCode", 1);
        intent.putExtra("data", bundle);
        doFinish(intent);

        OnePassLogger.d(CLASS_NAME, TextUtil.xorTransform(""), AuthenticateIn.unscramble(""));
    }

    /**
     * Click target that shares the cancel result with onCancel.
     */
    public void onClickCancel(View view) {
        onCancel();
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
    }

    /**
     * Order matters here: the theme is set before the content view, and the intent extras are read
     * before any check so that passError can reach the receiver. Each failed check ends with
     * passError (-1) and a return.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        OnePassLogger.d(CLASS_NAME, AuthenticateIn.unscramble(""), TextUtil.xorTransform(""));

        setCustomTheme();
        setContentView(getResourceId(AuthenticateIn.unscramble(""), TextUtil.xorTransform("")));

        mCurrentRequest = getIntent().getIntExtra("req", -1);
        // The receiver must be read before the first passError, or doFinish finds it null and
        // cannot report.
        mResultReceiver = getIntent().getParcelableExtra("receiver");
        mOnScreenList = getIntent().getStringArrayExtra("onScreen");

        if (!isEnableOSFinger(this)) {
            OnePassLogger.w(CLASS_NAME, AuthenticateIn.unscramble(""), TextUtil.xorTransform(""));
            passError();
            OnePassLogger.d(CLASS_NAME, AuthenticateIn.unscramble(""), TextUtil.xorTransform(""));
            return;
        }

        mKeyguardManager = (KeyguardManager) getSystemService(AuthenticateIn.unscramble(""));
        if (mKeyguardManager == null) {
            OnePassLogger.w(CLASS_NAME, TextUtil.xorTransform(""), AuthenticateIn.unscramble(""));
            passError();
            OnePassLogger.d(CLASS_NAME, TextUtil.xorTransform(""), AuthenticateIn.unscramble(""));
            return;
        }
        mFingerprintManager = (FingerprintManager) getSystemService(TextUtil.xorTransform(""));
        if (mFingerprintManager == null) {
            OnePassLogger.w(CLASS_NAME, AuthenticateIn.unscramble(""), TextUtil.xorTransform(""));
            passError();
            OnePassLogger.d(CLASS_NAME, AuthenticateIn.unscramble(""), TextUtil.xorTransform(""));
            return;
        }
        okButton = (Button) findViewById(getResourceId(AuthenticateIn.unscramble(""), TextUtil.xorTransform("")));
        if (okButton != null) {
            if (mCurrentRequest != -1) {
                // 8 is View.GONE; the buttons stay visible only when the activity was started
                // without a request code.
                okButton.setVisibility(8);
            }
            okButton.setText(getResourceId(AuthenticateIn.unscramble(""), TextUtil.xorTransform("")));
            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startAuth();
                }
            });
        }

        deleteKeyButton = (Button) findViewById(getResourceId(AuthenticateIn.unscramble(""), TextUtil.xorTransform("")));
        if (deleteKeyButton != null) {
            if (mCurrentRequest != -1) {
                deleteKeyButton.setVisibility(8);
            }
            deleteKeyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    deleteKey();
                }
            });
        }

        // The keystore instance is created here and loaded in initCipher, createKey and deleteKey
        // before each use.
        try {
            mKeyStore = KeyStore.getInstance(AuthenticateIn.unscramble(""));
        } catch (Exception e) {
            OnePassLogger.e(CLASS_NAME, TextUtil.xorTransform(""), new StringBuilder().insert(0, AuthenticateIn.unscramble(""))
                    .append(e.getMessage()).toString());
            passError();
        }

        // Hardware with no enrolled fingerprint ends the request with -1.
        if (!mFingerprintManager.hasEnrolledFingerprints()) {
            OnePassLogger.e(CLASS_NAME, TextUtil.xorTransform(""), AuthenticateIn.unscramble(""));
            passError();

            OnePassLogger.d(CLASS_NAME, TextUtil.xorTransform(""), AuthenticateIn.unscramble(""));
            return;
        }

        doProcess();

        OnePassLogger.d(CLASS_NAME, TextUtil.xorTransform(""), AuthenticateIn.unscramble(""));
    }

    /**
     * Reports resultCode 243 through doFinish.
     */
    @Override
    public void onLockout() {
        OnePassLogger.d(CLASS_NAME, AuthenticateIn.unscramble(""), TextUtil.xorTransform(""));

        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putInt("resultCode", 243);
        intent.putExtra("data", bundle);
        doFinish(intent);

        OnePassLogger.d(CLASS_NAME, AuthenticateIn.unscramble(""), TextUtil.xorTransform(""));
    }

    /**
     * Called after the dialog authenticates. It has three outcomes: success returns 0 with the
     * MAC; a ProviderException deletes the key and returns -2; any other exception retries once
     * through startAuth and cancels on the second failure.
     */
    @Override
    public void onOk() {
        OnePassLogger.d(CLASS_NAME, TextUtil.xorTransform(""), AuthenticateIn.unscramble(""));

        Intent intent = new Intent();
        Bundle bundle = new Bundle();

        try {
            // getBytes() uses the platform default charset, so the MAC input depends on it.
            mEncryptedMessage = mMac.doFinal(MESSAGE.getBytes());
        } catch (ProviderException e) {
            OnePassLogger.e(CLASS_NAME, TextUtil.xorTransform(""),
                    new StringBuilder().insert(0, AuthenticateIn.unscramble("")).append(e.getMessage()).toString());

            try {
                // Removing the key forces startAuth to generate a fresh one on the next attempt.
                if (mKeyStore.containsAlias(KEY_NAME)) {
                    deleteKey();
                }
            } catch (Exception keyStoreError) {
                OnePassLogger.e(CLASS_NAME, TextUtil.xorTransform(""),
                        new StringBuilder().insert(0, AuthenticateIn.unscramble("")).append(e.getMessage()).toString());
                passError();
            }

            // Without a request code nothing is reported, and the activity stays open for another
            // manual attempt.
            if (mCurrentRequest != -1) {
                bundle.putInt("resultCode", -2);
                intent.putExtra("data", bundle);

                mFragment = null;
                doFinish(intent);
            }

            OnePassLogger.d(CLASS_NAME, TextUtil.xorTransform(""), AuthenticateIn.unscramble(""));
            return;
        } catch (Exception e2) {
            OnePassLogger.e(CLASS_NAME, TextUtil.xorTransform(""),
                    new StringBuilder().insert(0, AuthenticateIn.unscramble("")).append(e2.getMessage()).toString());

            if (mIsAuthFail) {
                OnePassLogger.i(CLASS_NAME, TextUtil.xorTransform(""), AuthenticateIn.unscramble(""));
                onCancel();

                OnePassLogger.d(CLASS_NAME, TextUtil.xorTransform(""), AuthenticateIn.unscramble(""));
                return;
            }

            mIsAuthFail = true;
            // A retry starts only when a dialog exists and is not visible; otherwise only the flag
            // is set.
            if (!(mFragment == null || mFragment.isVisible())) {
                startAuth();
            }

            OnePassLogger.d(CLASS_NAME, TextUtil.xorTransform(""), AuthenticateIn.unscramble(""));
            return;
        }
        // Success for a request: "resultCode" 0 and the MAC bytes go in the same bundle.
        if (mCurrentRequest != -1) {
            bundle.putInt("resultCode", 0);
            bundle.putByteArray(TextUtil.xorTransform(""), mEncryptedMessage);
            intent.putExtra("data", bundle);

            doFinish(intent);
        }

        OnePassLogger.d(CLASS_NAME, AuthenticateIn.unscramble(""), TextUtil.xorTransform(""));
    }

    /**
     * Leaving the screen while the dialog is visible and showing dismisses it and reports cancel
     * (1). A visible fragment whose Dialog is missing or hidden returns early without reporting.
     */
    @Override
    public void onPause() {
        super.onPause();
        OnePassLogger.d(CLASS_NAME, AuthenticateIn.unscramble(""), TextUtil.xorTransform(""));

        if (mFragment != null && mFragment.isVisible()) {
            if (mFragment.getDialog() == null || !mFragment.getDialog().isShowing()) {
                return;
            }

            mFragment.dismiss();
            onCancel();
        }

        OnePassLogger.d(CLASS_NAME, AuthenticateIn.unscramble(""), TextUtil.xorTransform(""));
    }

    @Override
    public void onResume() {
        super.onResume();
        OnePassLogger.d(CLASS_NAME, AuthenticateIn.unscramble(""), TextUtil.xorTransform(""));

        OnePassLogger.d(CLASS_NAME, AuthenticateIn.unscramble(""), TextUtil.xorTransform(""));
    }

    /**
     * Keeps the dialog's icon animation in step with window focus; nothing happens without a
     * dialog or its helper.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (!(mFragment == null || mFragment.getFingerprintUiHelper() == null)) {
            if (hasFocus) {
                mFragment.getFingerprintUiHelper().startIconAnimation();
            } else {
                mFragment.getFingerprintUiHelper().stopIconAnimation();
            }
        }
    }

    /**
     * Common error exit that reports errorCode as "resultCode" through doFinish. createKey uses
     * 244, and the no-argument overload uses -1.
     */
    @Override
    public void passError(int errorCode) {
        OnePassLogger.d(CLASS_NAME, AuthenticateIn.unscramble(""), TextUtil.xorTransform(""));
        OnePassLogger.i(CLASS_NAME, AuthenticateIn.unscramble(""),
                new StringBuilder().insert(0, TextUtil.xorTransform("")).append(errorCode).toString());

        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putInt("resultCode", errorCode);
        intent.putExtra("data", bundle);
        doFinish(intent);

        OnePassLogger.d(CLASS_NAME, AuthenticateIn.unscramble(""), TextUtil.xorTransform(""));
    }

    /**
     * Each call builds a new dialog, prepares mMac and shows the dialog with the Mac as its
     * CryptoObject. When initCipher returns 1, the key is created and initCipher runs once more; a
     * second non-zero result ends with wrapKeyError (-2). Results of -1 or 255 go straight to -2.
     */
    public void startAuth() {
        OnePassLogger.d(CLASS_NAME, TextUtil.xorTransform(""), AuthenticateIn.unscramble(""));

        mFingerprintManager = (FingerprintManager) getSystemService(TextUtil.xorTransform(""));
        try {
            // createKey assigns mKeyGenerator again before it uses it. A failure here reports -1
            // through passError.
            mKeyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_HMAC_SHA256,
                    AuthenticateIn.unscramble(""));
        } catch (Exception e) {
            OnePassLogger.e(CLASS_NAME, TextUtil.xorTransform(""),
                    new StringBuilder().insert(0, AuthenticateIn.unscramble("")).append(e.getMessage()).toString());
            passError();
        }

        mFragment = new FingerprintAuthenticationDialogFragment();
        mFragment.setFingerprintManager(mFingerprintManager);
        int ret = initCipher();
        OnePassLogger.i(CLASS_NAME, TextUtil.xorTransform(""),
                new StringBuilder().insert(0, AuthenticateIn.unscramble("")).append(ret).toString());

        switch (ret) {
            case 0:
                OnePassLogger.i(CLASS_NAME, TextUtil.xorTransform(""), AuthenticateIn.unscramble(""));
                // The CryptoObject ties the fingerprint authorisation to this mMac, the same
                // instance onOk later calls doFinal on.
                mFragment.setCryptoObject(new FingerprintManager.CryptoObject(mMac));
                mFragment.setStage(FingerprintAuthenticationDialogFragment.Stage.FINGERPRINT_AUTH);
                mFragment.setOnScreenList(mOnScreenList);
                // A non-cancelable dialog ignores back presses and outside touches, so it closes
                // only through its own callbacks or onPause.
                mFragment.setCancelable(false);
                mFragment.show(getFragmentManager(), DIALOG_FRAGMENT_TAG);
                break;
            case 1:
                // The key is missing or invalidated: create it again and retry.
                if (!createKey()) {
                    OnePassLogger.w(CLASS_NAME, TextUtil.xorTransform(""), AuthenticateIn.unscramble(""));
                    OnePassLogger.d(CLASS_NAME, TextUtil.xorTransform(""), AuthenticateIn.unscramble(""));
                    return;
                }
                // Only one retry, so a freshly created key that still fails cannot cause a loop.
                if (initCipher() != 0) {
                    OnePassLogger.e(CLASS_NAME, TextUtil.xorTransform(""), AuthenticateIn.unscramble(""));
                    wrapKeyError();
                    OnePassLogger.d(CLASS_NAME, TextUtil.xorTransform(""), AuthenticateIn.unscramble(""));
                    return;
                }
                OnePassLogger.i(CLASS_NAME, TextUtil.xorTransform(""), AuthenticateIn.unscramble(""));
                mFragment.setCryptoObject(new FingerprintManager.CryptoObject(mMac));
                mFragment.setStage(FingerprintAuthenticationDialogFragment.Stage.FINGERPRINT_AUTH);
                mFragment.setOnScreenList(mOnScreenList);
                mFragment.setCancelable(false);
                mFragment.show(getFragmentManager(), DIALOG_FRAGMENT_TAG);
                break;
            default:
                OnePassLogger.e(CLASS_NAME, TextUtil.xorTransform(""),
                        new StringBuilder().insert(0, AuthenticateIn.unscramble("")).append(ret).toString());
                wrapKeyError();
                OnePassLogger.d(CLASS_NAME, TextUtil.xorTransform(""), AuthenticateIn.unscramble(""));
                return;
        }

        OnePassLogger.d(CLASS_NAME, TextUtil.xorTransform(""), AuthenticateIn.unscramble(""));
    }

    /**
     * Reports resultCode -2 through doFinish.
     */
    public void wrapKeyError() {
        OnePassLogger.d(CLASS_NAME, AuthenticateIn.unscramble(""), TextUtil.xorTransform(""));

        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putInt("resultCode", -2);
        intent.putExtra("data", bundle);
        doFinish(intent);

        OnePassLogger.d(CLASS_NAME, AuthenticateIn.unscramble(""), TextUtil.xorTransform(""));
    }

    /**
     * Default error code -1.
     */
    public void passError() {
        passError(-1);
    }

    /**
     * Returning true without adding items leaves the options menu empty.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }
}

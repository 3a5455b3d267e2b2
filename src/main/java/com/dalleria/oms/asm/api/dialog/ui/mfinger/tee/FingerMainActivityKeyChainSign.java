/*
 * The activity reads the request type, key id, result receiver and on-screen model list from its
 * intent. It returns an error at once when the fingerprint hardware is missing or no finger is
 * enrolled. Otherwise it has FingerKeyChain prepare a signature for the key id and shows a
 * non-cancelable fingerprint dialog that uses the signature as its crypto object. Each outcome is
 * written to the activity result, sent once to the receiver, and then the activity finishes.
 */
package com.dalleria.oms.asm.api.dialog.ui.mfinger.tee;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Bundle;
import android.os.ResultReceiver;

import com.priretec.fido.sw.asm.api.ASMProcessorActivity;
import com.priretec.fido.sw.asm.api.ASMSuperProcessorActivity;
import com.priretec.fido.tlv.ProtocolException;
import com.dalleria.common.logger.OnePassLogger;
import com.dalleria.oms.asm.TextUtil;
import com.dalleria.oms.asm.api.dialog.ui.mfinger.FingerPrintInterface;
import com.dalleria.oms.asm.api.dialog.ui.mfinger.FingerprintAuthenticationDialogFragment;
import com.dalleria.oms.auth.command2.SignCommand;

/**
 * OS fingerprint screen of the TEE authenticator (below the biometric prompt): makes the key chain's signature ready
 * for the key handle, lets the fingerprint dialog authorise it and reports the result to the "receiver".
 */
@SuppressLint("NewApi")
public class FingerMainActivityKeyChainSign extends ASMSuperProcessorActivity implements FingerPrintInterface {
    private static final String CLASS_NAME = "FingerMainActivityKeyChainSign";
    private static final String DIALOG_FRAGMENT_TAG = "myFragment";

    /**
     * Only 1 and 2 start authentication; with any other value onCreate shows nothing and sets no
     * result.
     */
    int currentRequest = -1;
    byte[] mKeyId;
    private ResultReceiver mResultReceiver = null;
    private String[] mOnScreenList = null;
    private FingerprintAuthenticationDialogFragment mFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        currentRequest = intent.getIntExtra("req", -1);
        mKeyId = intent.getByteArrayExtra(SignCommand.decodeString(""));
        mResultReceiver = intent.getParcelableExtra("receiver");
        mOnScreenList = intent.getStringArrayExtra("onScreen");

        FingerprintManager fingerprintManager = getSystemService(FingerprintManager.class);
        if (fingerprintManager == null || !fingerprintManager.isHardwareDetected()) {
            // Platform error codes are offset by 2000: FINGERPRINT_ERROR_HW_UNAVAILABLE (1) is
            // reported as 2001, and FINGERPRINT_ERROR_NO_FINGERPRINTS (11) as 2011 below.
            returnResultWithCode(2000 + FingerprintManager.FINGERPRINT_ERROR_HW_UNAVAILABLE, null);
            return;
        }
        if (!fingerprintManager.hasEnrolledFingerprints()) {
            returnResultWithCode(2000 + FingerprintManager.FINGERPRINT_ERROR_NO_FINGERPRINTS, null);
            return;
        }
        if (currentRequest == 1 || currentRequest == 2) {
            startAuth(fingerprintManager);
        }
    }

    private void startAuth(FingerprintManager fingerprintManager) {
        OnePassLogger.d(CLASS_NAME, "startAuth", TextUtil.xorTransform(""));
        try {
            // Must succeed before the dialog is built, because FingerKeyChain.signature, prepared
            // here, becomes the dialog's crypto object.
            FingerKeyChain.getInstance().readyToSign(mKeyId);
        } catch (ProtocolException e) {
            int err = e.getCode();
            // ProtocolException codes are remapped: 248 becomes -1 with no message, 247 becomes 4
            // with the exception message, and every other code is passed through with its message.
            if (err == 248) {
                returnResultWithCode(-1, null);
            } else if (err == 247) {
                returnResultWithCode(4, e.getMessage());
            } else {
                returnResultWithCode(err, e.getMessage());
            }
            return;
        }
        mFragment = new FingerprintAuthenticationDialogFragment();
        mFragment.setFingerprintManager(fingerprintManager);
        mFragment.setCryptoObject(new FingerprintManager.CryptoObject(FingerKeyChain.signature));
        mFragment.setStage(FingerprintAuthenticationDialogFragment.Stage.FINGERPRINT_AUTH);
        mFragment.setOnScreenList(mOnScreenList);
        // The dialog cannot be dismissed by touching outside it; it ends through its cancel button
        // or a sensor outcome.
        mFragment.setCancelable(false);
        mFragment.show(getFragmentManager(), DIALOG_FRAGMENT_TAG);
    }

    /**
     * The result code goes into a "data" bundle, with "resultMsg" only when a message is given.
     * The receiver is cleared after sending, so a second call still sets the result but sends
     * nothing more.
     */
    private void returnResultWithCode(int resultCode, String message) {
        Bundle bundle = new Bundle();
        bundle.putInt("resultCode", resultCode);
        if (message != null) {
            bundle.putString("resultMsg", message);
        }
        Intent intent = new Intent();
        intent.putExtra("data", bundle);
        setResult(ASMProcessorActivity.DIALOG_RESULT, intent);
        if (mResultReceiver != null) {
            mResultReceiver.send(ASMProcessorActivity.DIALOG_RESULT, intent.getExtras());
            mResultReceiver = null;
        }
        mFragment = null;
        finish();
    }

    @Override
    public void onOk() {
        Bundle bundle = new Bundle();
        bundle.putInt("resultCode", 0);
        // Success uses code 0 and adds a 16-byte zero array to the bundle, so it builds its own
        // result instead of calling returnResultWithCode. It also leaves mFragment set.
        bundle.putByteArray(TextUtil.xorTransform(""), new byte[16]);
        Intent intent = new Intent();
        intent.putExtra("data", bundle);
        setResult(ASMProcessorActivity.DIALOG_RESULT, intent);
        if (mResultReceiver != null) {
            mResultReceiver.send(ASMProcessorActivity.DIALOG_RESULT, intent.getExtras());
            mResultReceiver = null;
        }
        finish();
    }

    @Override
    public void onCancel() {
        // Fixed codes: cancel reports 1 and lockout reports 243, while sensor errors pass their
        // own code through unchanged.
        returnResultWithCode(1, null);
    }

    @Override
    public void onLockout() {
        returnResultWithCode(243, null);
    }

    @Override
    public void passError(int errorCode) {
        returnResultWithCode(errorCode, null);
    }

    @Override
    public void onBackPressed() {
        // Back is reported as a user cancel; super.onBackPressed is not called, so the result goes
        // out through returnResultWithCode before the activity finishes.
        onCancel();
    }
}

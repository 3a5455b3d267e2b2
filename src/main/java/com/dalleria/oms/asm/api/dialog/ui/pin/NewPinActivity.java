/*
 * Runs a PIN entry screen on a secure keypad, collects each PIN as encrypted keypad output, checks
 * it, and reports the outcome to a ResultReceiver passed in the launching intent. onCreate builds
 * the digit boxes and the TransKeyCtrl keypad. The keypad then calls input for every key, which
 * fills or clears boxes, and done with the encrypted entry, which checkPinCode stores in one of
 * three cipher slots chosen by onClickIndex and checks against the configured rules. A passing
 * entry reaches onSuccess: request 1 asks for a confirmation entry and compares the two, while
 * request 2 derives a wrap key from the PIN and tests it against a value read from PinDBHelper,
 * with failures counted locally or reported to a server whose reply arrives in resHandler. Every
 * result is sent through doFinish, and the isFinish flag it sets keeps onPause from sending a
 * second, cancelling result.
 */
package com.dalleria.oms.asm.api.dialog.ui.pin;

import android.accessibilityservice.AccessibilityServiceInfo;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.ResultReceiver;
import android.speech.tts.TextToSpeech;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.priretec.fido.crypto.CryptoHelper2;
import com.priretec.fido.tlv.ProtocolException;
import com.priretec.fido.sw.asm.api.ASMProcessorActivity;
import com.priretec.fido.sw.asm.api.ASMSuperProcessorActivity;
import com.dalleria.common.logger.OnePassLogger;
import com.dalleria.oms.OMSManager;
import com.dalleria.oms.OMSPinManager;
import com.dalleria.oms.asm.context.LockStatusContext;
import com.dalleria.oms.asm.utility.ASMCheckUtility;
import com.dalleria.oms.asm.utility.RandomKeyGenerator;
import com.dalleria.oms.auth.utility.crypto.CryptoException;
import com.dalleria.oms.auth.utility.crypto.KeyDerivingCipher;
import com.dalleria.oms.network.util.LocalFailCount;
import com.dalleria.oms.validator.IOnePassPinValidateResultCallback;
import com.quarira.transkey.ITransKeyActionListener;
import com.quarira.transkey.ITransKeyActionListenerEx;
import com.quarira.transkey.RecycleUtils;
import com.quarira.transkey.TransKeyActivity;
import com.quarira.transkey.TransKeyCipher;
import com.quarira.transkey.TransKeyCtrl;
import com.quarira.transkey.KeypadVersion;

import java.util.Arrays;

import org.json.JSONObject;

public class NewPinActivity extends ASMSuperProcessorActivity
        implements View.OnClickListener, View.OnTouchListener, ITransKeyActionListener, ITransKeyActionListenerEx, TextToSpeech.OnInitListener, IOnePassPinValidateResultCallback {

    /**
     * Tag passed as the first argument of every OnePassLogger call in this class, including the
     * call from the static getPlainData.
     */
    private static final String CLASS_NAME = "";
    private static final int LAST_PIN_CODE = 1;
    /**
     * Name of the intent extra that onCreate reads into current_Request; when the extra is absent,
     * the default -1 is replaced by 100.
     */
    public static final String PIN_INTENT_KEY_REQ = "req";
    public static final String PIN_INTENT_KEY_RECEIVER = "";
    public static final String PIN_INTENT_KEY_AAID = "";
    public static final String PIN_INTENT_KEY_ADDINFO = "";
    public static final String PIN_INTENT_KEY_TITLE = "";
    /**
     * The code compares current_Request with the literals 1, 2 and 100 instead of these names.
     * Request 1 runs two entries and compares them in onSuccess, request 2 checks one entry
     * against the value from PinDBHelper, and request 100 fills three cipher slots and hands them
     * to processChangeTask from onClick.
     */
    static final int Request_Pass = 1;
    static final int Request_Pass2 = 2;
    static final int Request_Pass3 = 3;
    static final int RequestForChange = 100;
    static final String m_aaid = "";
    private TextView mTxMtkWongCount;
    private TextView m_txHelp;
    private byte[] mAaid;
    /**
     * Bundle from the launching intent. getRealWrapKey takes the second derivation input from it,
     * request 2 takes the PinDBHelper lookup key from it, and the server fail report receives the
     * whole bundle. None of these paths checks it for null, so those flows need the intent to
     * carry it.
     */
    private Bundle mAddInfo;
    /**
     * Selects the flow, as described for Request_Pass above. checkPinCode also receives it as
     * currentStep, so it decides which entries skip decryption and the PIN rules.
     */
    public int current_Request;
    /**
     * Slot 0 of the encrypted keypad output. It holds the cipher text, the secure key needed to
     * decrypt it and the plaintext length, and checkPinCode writes it while onClickIndex is 0. The
     * ...2 fields form slot 1 and the ...3 fields form slot 2, filled the same way for
     * onClickIndex 1 and 2. All three slots are saved and restored with instance state.
     */
    private String re_chpherText = "";
    private byte[] re_secureKey;
    private int re_dataLength;
    private String re_chpherText2 = "";
    private byte[] re_secureKey2;
    private int re_dataLength2;
    /**
     * speakText uses this to decide whether spoken prompts are wanted at all.
     */
    private AccessibilityManager mManager;
    /**
     * Created in onCreate with this activity as its init listener, and stopped, shut down and set
     * to null in onDestroy.
     */
    private TextToSpeech mTts;
    /**
     * Only its visibility changes, in onRestoreInstanceState, according to curViewIndex.
     */
    ViewGroup inputDataLayout;
    private String re_chpherText3 = "";
    private byte[] re_secureKey3;
    private int re_dataLength3;
    /**
     * Saved and restored with instance state. A value of 0 makes inputDataLayout visible and any
     * other value makes it invisible (4 is View.INVISIBLE); nothing else in this class assigns it.
     */
    int curViewIndex = 0;
    /**
     * The entry step within the current request, and also the slot that checkPinCode writes.
     * Request 1 moves it from 0 to 1 after the first entry passes and back to 0 on a mismatch.
     * reInputPin and a failed local verification also reset it to 0.
     */
    int onClickIndex = 0;
    /**
     * Created in onCreate inside a try block, so it stays null if the TransKeyCtrl constructor
     * throws.
     */
    TransKeyCtrl m_tkMngr = null;
    /**
     * True while the keypad is shown. startKeyPad and onTouch set it; done, cancel and clearKeyPad
     * clear it.
     */
    boolean mIsViewCtrlKeypad = false;
    /**
     * Records that showKeypad has already run for the current entry. A later show then only makes
     * a view visible again, instead of reopening the keypad and blanking the digit boxes.
     */
    boolean mCalledCtrlKeypad = false;
    /**
     * Number of filled digit boxes, kept within 0..mPinMaxLength by input. checkPin and unCheckPin
     * use mInputCount - 1 as the box index.
     */
    private int mInputCount = 0;
    private EditText[] mEditText = null;
    /**
     * Read once when the instance is constructed. It sizes mEditText, bounds every loop over the
     * boxes and sets the keypad's maximum length, so a later change in OMSPinManager doesn't reach
     * this instance.
     */
    private int mPinMaxLength = OMSPinManager.GetPinMaxLength();
    /**
     * Taken from the launching intent in onCreate. When it is null, doFinish neither sends a
     * result nor finishes the activity.
     */
    private ResultReceiver mResultReceiver = null;
    /**
     * Count of wrong entries in request 2 when the server doesn't keep the count. It is not saved
     * in onSaveInstanceState, so a recreated instance starts again from 0.
     */
    private int mLocalFailCnt = 0;
    /**
     * Set on every path that sends a result. onPause sends a cancel result only while this is
     * false, so the pause caused by finish() doesn't produce a second result.
     */
    boolean isFinish = false;
    /**
     * Marks an error currently shown inline. input and pinErrorMsg use it to put the entry prompt
     * back once and then clear it.
     */
    boolean mIsShowError = false;
    /**
     * Tells pinErrorMsg whether to restore the entry prompt when the timed hide runs.
     * hideWongCount copies it from showErrorMsg's argument.
     */
    boolean mIsShowInputMsg = false;
    private final String TALKBACK_SETTING_ACTIVITY_NAME = "";
    /**
     * Drops repeated done callbacks within one keypad session; showTransKeyPad clears it each time
     * the keypad is opened.
     */
    private boolean mIsDone = false;
    /**
     * Touch targets registered in onCreate. A press on any of them, or on mMainEditText, reopens
     * the keypad through onTouch.
     */
    ViewGroup mScrollView;
    ViewGroup mImgEditContainer;
    EditText mMainEditText;
    /**
     * Bound to the looper of the thread that constructs the activity, so pinErrorMsg runs there.
     * hideWongCount uses it to schedule the delayed hide.
     */
    private Handler handler = new Handler();

    // Completes the keypad input once the last PIN digit has been entered
    private Handler mLastPinHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // input sends message 1 when the last box fills and mIsPINConfFinish is set. Going
            // through the handler makes the keypad's done run after the current input callback has
            // returned.
            if (msg.what == 1) {
                NewPinActivity.this.m_tkMngr.done();
            }
        }
    };

    // Hides the error message and restores the input guide text
    private Runnable pinErrorMsg = new Runnable() {
        @Override
        public void run() {
            OnePassLogger.d(CLASS_NAME, RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble(""));
            // Runs 1.6 s after the latest hideWongCount call. The prompt is restored only if the
            // error was shown with mIsShowInputMsg true, as after a confirmation mismatch. A
            // non-empty configured string wins; otherwise a string resource looked up by name is
            // used.
            if (NewPinActivity.this.mTxMtkWongCount != null) {
                NewPinActivity.this.mTxMtkWongCount.setVisibility(4);
            }
            if (NewPinActivity.this.mIsShowInputMsg) {
                if ((OMSPinManager.GetPinInputStr() != null) && !OMSPinManager.GetPinInputStr().isEmpty()) {
                    NewPinActivity.this.m_txHelp.setText(OMSPinManager.GetPinInputStr());
                    NewPinActivity.this.speakText(OMSPinManager.GetPinInputStr());
                } else {
                    NewPinActivity.this.m_txHelp.setText(NewPinActivity.this.getResourceId(
                            RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble("")));
                    NewPinActivity.this.speakText(NewPinActivity.this.getString(NewPinActivity.this.getResourceId(
                            RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble(""))));
                }
            }
            NewPinActivity.this.mIsShowError = false;
            OnePassLogger.d(CLASS_NAME, RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble(""));
        }
    };

    // Handles the server response to a reported authentication failure
    private Handler resHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            OnePassLogger.d(CLASS_NAME, RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble(""));
            // The message data carries the request type, the response body, a success flag and, on
            // failure, an error code. A successful reply whose type doesn't match leaves the
            // screen unchanged and sends nothing.
            String requestType = msg.getData().getString("");
            String responseData = msg.getData().getString("");
            boolean isSuccess = msg.getData().getBoolean("");
            OnePassLogger.i(CLASS_NAME, RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble("") + requestType);
            if (isSuccess) {
                if (requestType.equals("")) {
                    OnePassLogger.i(CLASS_NAME, RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble(""));
                    try {
                        JSONObject response = new JSONObject(responseData);
                        String resultCode = response.getString("");
                        String lockStatusJson = response.getString("");
                        LockStatusContext lockStatusContext = null;
                        int lockStatus = -1;
                        // A matching result code means the server handled the report. Any other
                        // code is parsed as an integer and passed to onNetWorkFail; a non-numeric
                        // code throws into the catch below and ends in onError.
                        if ("".equals(resultCode)) {
                            int maxCount;
                            int failCount;
                            int failType;
                            if (lockStatusJson != null) {
                                lockStatusContext = LockStatusContext.fromJSON(lockStatusJson);
                                // The server's allow count plus one becomes maxCount; for example,
                                // an allow count of 4 gives 5. That total also replaces
                                // OMSPinManager's verify count, which reInputPin then tests
                                // against 2.
                                maxCount = lockStatusContext.getLocalFailAllowCnt() + 1;
                                failCount = lockStatusContext.getLocalFailCnt();
                                lockStatus = lockStatusContext.getLockStatus();
                                failType = lockStatusContext.getLocalFailType();
                                OMSPinManager.SetVerifyCount(maxCount);
                            } else {
                                maxCount = -1;
                                failCount = -1;
                                failType = -1;
                            }
                            // Lock status 0 lets the user try again on the same screen. Any other
                            // status ends the dialog with the lock status JSON, and a missing
                            // context ends it through onError.
                            if (lockStatus == 0) {
                                NewPinActivity.this.reInputPin(maxCount, failCount, lockStatus, failType);
                            } else if (lockStatusContext != null) {
                                NewPinActivity.this.onVerifyFail(lockStatusContext.toJSON());
                            } else {
                                NewPinActivity.this.onError();
                            }
                        } else {
                            NewPinActivity.this.onNetWorkFail(Integer.parseInt(resultCode));
                        }
                    } catch (Exception e) {
                        // JSON parse errors, missing fields and a non-numeric result code all end
                        // here and close the dialog through onError.
                        OnePassLogger.e(CLASS_NAME, RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble("") + e.getMessage());
                        NewPinActivity.this.onError();
                    }
                }
            } else {
                // Transport failure: the error code from the message data goes straight to
                // onNetWorkFail, which ends the dialog.
                int errorCode = msg.getData().getInt("");
                NewPinActivity.this.onNetWorkFail(errorCode);
            }
            OnePassLogger.d(CLASS_NAME, RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble(""));
        }
    };

    /**
     * Marks the box at mInputCount - 1, so input must raise the count before calling it. With the
     * count at 3, the box at index 2 gets the filled text, tag true and the checked background.
     * done later reads these texts to decide whether every box was filled.
     */
    private void checkPin() {
        OnePassLogger.d(CLASS_NAME, RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble(""));

        int idx = this.mInputCount - 1;

        if (this.mEditText[idx] != null) {
            this.mEditText[idx].setText(RandomKeyGenerator.unscramble(""));
            this.mEditText[idx].setTag(Boolean.valueOf(true));
            this.mEditText[idx].setBackgroundResource(checkPinResId());
        }
        OnePassLogger.d(CLASS_NAME, RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble(""));
    }

    /**
     * Handles the keypad's done bundle for one entry. It stores the entry in the slot for
     * onClickIndex, then either reports success at once or decrypts the PIN and applies the rules
     * first. The result reaches callback, which is this activity, either directly or through the
     * configured validator, which is handed this activity as its callback.
     */
    private void checkPinCode(Bundle result, int currentStep, IOnePassPinValidateResultCallback callback) {
        OnePassLogger.d(CLASS_NAME, RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble(""));

        String cipherText = result.getString(RandomKeyGenerator.unscramble(""));
        int dataLength = result.getInt(RandomKeyGenerator.unscramble(""), 0);
        result.getString(RandomKeyGenerator.unscramble(""));
        byte[] secureKey = result.getByteArray(RandomKeyGenerator.unscramble(""));

        OnePassLogger.i(CLASS_NAME, RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble("") + result.keySet());
        OnePassLogger.i(CLASS_NAME, RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble("") + currentStep);
        OnePassLogger.i(CLASS_NAME, RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble("") + this.onClickIndex);

        // Keep the encrypted input of the current entry step
        if (this.onClickIndex == 0) {
            this.re_chpherText = cipherText;
            this.re_dataLength = dataLength;
            this.re_secureKey = secureKey;
        } else if (this.onClickIndex == 1) {
            this.re_chpherText2 = cipherText;
            this.re_dataLength2 = dataLength;
            this.re_secureKey2 = secureKey;
        } else if (this.onClickIndex == 2) {
            // An onClickIndex outside 0..2 stores nothing, but the steps below still run.
            this.re_chpherText3 = cipherText;
            this.re_dataLength3 = dataLength;
            this.re_secureKey3 = secureKey;
        }

        // Request 2, and the confirmation entry of request 1, skip decryption and the PIN rules
        // here. The first is checked against stored data in onSuccess, and the second is compared
        // with slot 0 there.
        if (currentStep == 2) {
            OnePassLogger.i(CLASS_NAME, RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble("") + currentStep);
            callback.onSuccess(null);
            OnePassLogger.d(CLASS_NAME, RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble(""));
            return;
        } else if ((currentStep == 1) && (this.onClickIndex != 0)) {
            OnePassLogger.i(CLASS_NAME, RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble("") + currentStep);
            callback.onSuccess(null);
            OnePassLogger.d(CLASS_NAME, RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble(""));
            return;
        }

        byte[] pinData = null;
        boolean isInvalidPin = false;
        String msg = "";
        try {
            // The buffer is sized from the length the keypad reported, e.g. 6 bytes for a
            // six-digit PIN. If decryption fails, isInvalidPin is set but the rule checks still
            // run on the buffer.
            TransKeyCipher mTransKeyCipher = new TransKeyCipher(RandomKeyGenerator.unscramble(""));
            mTransKeyCipher.setSecureKey(secureKey);

            pinData = new byte[dataLength];

            if (!mTransKeyCipher.getDecryptCipherData(cipherText, pinData)) {
                OnePassLogger.e(CLASS_NAME, RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble(""));
                msg = RandomKeyGenerator.unscramble("");
                isInvalidPin = true;
            }

            // The checkSeqA rule applies only when mIsPwSeq is false, and the passwd_count_same
            // rule only when mIsPwSame is false. Neither check stops the other, so when both fail,
            // the message from the later check is the one reported.
            if (!OMSPinManager.mIsPwSeq) {
                if (ASMCheckUtility.checkSeqA(pinData, OMSPinManager.getPwSeqLength())) {
                    OnePassLogger.i(CLASS_NAME, RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble(""));
                } else {
                    OnePassLogger.i(CLASS_NAME, RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble(""));
                    msg = OMSPinManager.GetPinConsecutiveStr();
                    if (msg == null || msg.isEmpty()) {
                        msg = getString(getResourceId(RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble("")));
                    }
                    isInvalidPin = true;
                }
            }

            if (!OMSPinManager.mIsPwSame) {
                if (ASMCheckUtility.passwd_count_same(pinData, OMSPinManager.getPwSameLength())) {
                    OnePassLogger.i(CLASS_NAME, RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble(""));
                } else {
                    OnePassLogger.i(CLASS_NAME, RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble(""));
                    msg = OMSPinManager.GetPinSameStr();
                    if (msg == null || msg.isEmpty()) {
                        msg = getString(getResourceId(RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble("")));
                    }
                    isInvalidPin = true;
                }
            }

            OnePassLogger.i(CLASS_NAME, RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble("") + !isInvalidPin);
            if (!isInvalidPin) {
                // The external validator sees only the first entry, and its answer must come back
                // through this activity's onSuccess or onError. Without a validator, or on any
                // later step, success is reported directly.
                if ((OMSPinManager.GetValidator() != null) && (this.onClickIndex == 0)) {
                    OnePassLogger.i(CLASS_NAME, RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble(""));
                    OMSPinManager.GetValidator().onValidate(pinData, this);
                } else {
                    callback.onSuccess(null);
                }
            } else {
                callback.onError(msg, null);
            }
        } catch (Exception e) {
            OnePassLogger.e(CLASS_NAME, RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble("") + e.getMessage());
            callback.onError(e.getMessage(), null);
        } finally {
            // The plaintext buffer is zeroed on every exit, including the validator path, as soon
            // as onValidate returns.
            if (pinData != null) {
                Arrays.fill(pinData, (byte) 0x00);
            }
        }
        OnePassLogger.d(CLASS_NAME, RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble(""));
    }

    /**
     * A configured drawable id greater than 0 takes precedence. Otherwise the default is looked up
     * by name, and getIdentifier yields 0 when no such resource exists.
     */
    private int checkPinResId() {
        OnePassLogger.d(CLASS_NAME, RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble(""));
        if (OMSPinManager.GetPinCheckResId() > 0) {
            OnePassLogger.d(CLASS_NAME, RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble(""));
            return OMSPinManager.GetPinCheckResId();
        } else {
            OnePassLogger.i(CLASS_NAME, RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble(""));
        }
        OnePassLogger.d(CLASS_NAME, RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble(""));
        return getResourceId(RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble(""));
    }

    /**
     * True only when both buffers are non-null, non-empty and equal byte for byte. A null or empty
     * side shows a toast and returns false even if the other side matches, so two null results
     * never count as equal. For example, {1,2,3,4} against {1,2,3,4} is true, and against
     * {1,2,3,5} it is false.
     */
    private boolean comparePinNumber(byte[] pwdPlain, byte[] pwdPlain2) {
        OnePassLogger.d(CLASS_NAME, RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble(""));
        boolean isRet = false;
        boolean isValid = true;
        if ((pwdPlain == null) || (pwdPlain.length <= 0) || (pwdPlain2 == null)
                || (pwdPlain2.length <= 0)) {
            OnePassLogger.w(CLASS_NAME, RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble(""));
            Toast.makeText(this, getString(getResourceId(RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble(""))),
                    Toast.LENGTH_LONG).show();
            isValid = false;
        }
        if (!Arrays.equals(pwdPlain, pwdPlain2)) {
            OnePassLogger.w(CLASS_NAME, RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble(""));
        } else {
            isRet = isValid;
        }
        OnePassLogger.d(CLASS_NAME, RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble(""));
        return isRet;
    }

    /**
     * Wraps resultData in an outer bundle, sends it with ASMProcessorActivity.DIALOG_RESULT, then
     * finishes the activity. With no receiver it returns before setting isFinish or finishing, so
     * the screen stays open.
     */
    private void doFinish(Bundle resultData) {
        OnePassLogger.d(CLASS_NAME, RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble(""));
        if (this.mResultReceiver == null) {
            OnePassLogger.w(CLASS_NAME, RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble(""));
            OnePassLogger.d(CLASS_NAME, RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble(""));
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putBundle("", resultData);

        this.mResultReceiver.send(ASMProcessorActivity.DIALOG_RESULT, bundle);
        this.isFinish = true;
        finish();
        OnePassLogger.d(CLASS_NAME, RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble(""));
    }

    /**
     * Decrypts a stored keypad result into a new buffer of dataLength bytes. A failed decryption
     * is only logged and the buffer is still returned, while an exception before allocation (for
     * example a negative length) returns null. The caller owns the returned array.
     */
    public static byte[] getPlainData(String encryptData, byte[] key, int dataLength) {
        OnePassLogger.d(CLASS_NAME, RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble(""));
        byte[] pwd_plain = null;
        try {
            TransKeyCipher mCipherObj = new TransKeyCipher(RandomKeyGenerator.unscramble(""));
            mCipherObj.setSecureKey(key);

            pwd_plain = new byte[dataLength];

            if (!mCipherObj.getDecryptCipherData(encryptData, pwd_plain)) {
                OnePassLogger.w(CLASS_NAME, RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble(""));
            }
        } catch (Exception e) {
            OnePassLogger.e(CLASS_NAME, RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble("") + e.getMessage());
        }
        OnePassLogger.d(CLASS_NAME, RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble(""));
        return pwd_plain;
    }

    /**
     * Encrypts a fixed byte string with the wrap key through CryptoHelper2. Request 2 later
     * decrypts the PinDBHelper value with a derived key and compares the result with the same
     * fixed bytes. Returns null on ProtocolException.
     */
    private byte[] getRealPassCode(byte[] re_WrapKey) {
        OnePassLogger.d(CLASS_NAME, RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble(""));
        try {
            byte[] passcode;
            passcode = CryptoHelper2.encryptAes(re_WrapKey,
                    "".getBytes());
            return passcode;
        } catch (ProtocolException e) {
            OnePassLogger.e(CLASS_NAME, RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble("") + e.getMessage());
        }
        OnePassLogger.d(CLASS_NAME, RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble(""));
        return null;
    }

    /**
     * Derives the key from the PIN bytes with KeyDerivingCipher, using a byte array from mAddInfo
     * as the second input and the fixed arguments 1024 and 32. Returns null on CryptoException;
     * other exceptions, such as from a null mAddInfo, propagate to the caller.
     */
    private byte[] getRealWrapKey(byte[] aaid, byte[] pin) {
        OnePassLogger.d(CLASS_NAME, RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble(""));
        KeyDerivingCipher mCipherKey = new KeyDerivingCipher();
        try {
            OnePassLogger.d(CLASS_NAME, RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble(""));
            return mCipherKey.deriveKey(pin, this.mAddInfo.getByteArray(""), 1024, 32);
        } catch (CryptoException e) {
            OnePassLogger.e(CLASS_NAME, RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble("") + e.getMessage());
        }
        OnePassLogger.d(CLASS_NAME, RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble(""));
        return null;
    }

    /**
     * Removing the pending runnable first means each new error restarts the 1.6 s timer, instead
     * of letting an earlier timer hide the new message early.
     */
    private void hideWongCount(boolean mIsShowInputMsg) {
        OnePassLogger.d(CLASS_NAME, RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble(""));

        this.mIsShowInputMsg = mIsShowInputMsg;
        this.handler.removeCallbacks(this.pinErrorMsg);
        this.handler.postDelayed(this.pinErrorMsg, 1600L);
        OnePassLogger.d(CLASS_NAME, RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble(""));
    }

    /**
     * Ends the dialog with the values 2 and 6 plus the error code. isFinish is set first, so
     * onPause can't send a cancel result even if doFinish returns early for lack of a receiver.
     */
    private void onNetWorkFail(int errorCode) {
        OnePassLogger.d(CLASS_NAME, RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble(""));
        OnePassLogger.i(CLASS_NAME, RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble("") + errorCode);
        Bundle resultData = new Bundle();
        resultData.putInt(RandomKeyGenerator.unscramble(""), 2);
        resultData.putInt("", 6);
        resultData.putInt(RandomKeyGenerator.unscramble(""), errorCode);

        this.isFinish = true;
        doFinish(resultData);
        OnePassLogger.d(CLASS_NAME, RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble(""));
    }

    /**
     * Called with the server's lock status JSON when the status is non-zero, or with null when the
     * local failure count reaches the verify count. The JSON is added to the result only when
     * present.
     */
    private void onVerifyFail(String json) {
        OnePassLogger.d(CLASS_NAME, RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble(""));
        OnePassLogger.i(CLASS_NAME, RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble("") + json);
        Bundle resultData = new Bundle();
        resultData.putInt(RandomKeyGenerator.unscramble(""), 2);
        if (json != null) {
            resultData.putString("", json);
        }
        resultData.putInt("", 5);

        this.isFinish = true;
        doFinish(resultData);
        OnePassLogger.d(CLASS_NAME, RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble(""));
    }

    /**
     * Used after the server accepts a failure report with lock status 0. With a verify count below
     * 2 no count is shown. Otherwise failType 0 shows an unformatted message, and any other type
     * formats failCount and maxCount, e.g. 2 and 5. clearKeyPad already reopens the keypad, so the
     * startKeyPad call after it finds the keypad shown and only logs.
     */
    private void reInputPin(int maxCount, int failCount, int lockStatus, int failType) {
        OnePassLogger.d(CLASS_NAME, RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble(""));
        this.onClickIndex = 0;

        if (OMSPinManager.GetVerifyCount() < 2) {
            if (this.mTxMtkWongCount != null) {
                this.mTxMtkWongCount.setVisibility(4);
            }
        } else {
            String errorFmtMsg = failType == 0
                    ? (getString(getResourceId(RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble(""))))
                    : String.format(
                            getString(getResourceId(RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble(""))),
                            failCount, maxCount);
            showErrorMsg(errorFmtMsg, OMSPinManager.GetShowErrorMsgType(), false);
        }
        OnePassLogger.i(CLASS_NAME, RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble(""));
        clearKeyPad();
        startKeyPad();
        OnePassLogger.d(CLASS_NAME, RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble(""));
    }

    /**
     * Fills mEditText with one box per PIN digit. Without the container, it looks up boxes already
     * in the layout by a name ending in i + 1, so six boxes use the suffixes 1 to 6. With the
     * container, it inflates one item layout per digit and appends it in order.
     */
    private void setPinItem() {
        OnePassLogger.d(CLASS_NAME, RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble(""));
        LinearLayout linearLayout = (LinearLayout) findViewById(
                getResourceId(RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble("")));
        this.mEditText = new EditText[this.mPinMaxLength];

        if (linearLayout == null) {
            OnePassLogger.w(CLASS_NAME, RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble(""));
            for (int i = 0; i < this.mPinMaxLength; i++) {
                this.mEditText[i] = ((EditText) findViewById(getResourceId(RandomKeyGenerator.unscramble(""),
                        RandomKeyGenerator.unscramble("") + (i + 1))));
            }
            OnePassLogger.d(CLASS_NAME, RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble(""));
            return;
        }
        LayoutInflater inflater = (LayoutInflater) getSystemService(RandomKeyGenerator.unscramble(""));

        for (int i = 0; i < this.mPinMaxLength; i++) {
            View view = inflater.inflate(
                    getResourceId(RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble("")), null);
            EditText editText = (EditText) view
                    .findViewById(getResourceId(RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble("")));
            this.mEditText[i] = editText;

            linearLayout.addView(view);
        }
        OnePassLogger.d(CLASS_NAME, RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble(""));
    }

    private void showErrorCountMsg(boolean c, String errorFmtMsg) {
    }

    /**
     * showMsgType 1 shows the text inline in mTxMtkWongCount and schedules its hide. Any other
     * type uses a short toast and, when the flag is true, restores the prompt at once. The
     * parameter shadows the field; only the inline case copies it into the field, through
     * hideWongCount.
     */
    private void showErrorMsg(String errorFmtMsg, int showMsgType,
            boolean mIsShowInputMsg) {
        OnePassLogger.d(CLASS_NAME, RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble(""));
        OnePassLogger.i(CLASS_NAME, RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble("") + errorFmtMsg);
        OnePassLogger.i(CLASS_NAME, RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble("") + showMsgType);
        OnePassLogger.i(CLASS_NAME, RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble("") + mIsShowInputMsg);

        if (showMsgType == 1) {
            this.mIsShowError = true;
            if (this.mTxMtkWongCount != null) {
                this.mTxMtkWongCount.setVisibility(0);
                this.mTxMtkWongCount.setText(errorFmtMsg);
            }
            hideWongCount(mIsShowInputMsg);
        } else {
            Toast.makeText(this, errorFmtMsg, Toast.LENGTH_SHORT).show();
            if (mIsShowInputMsg != false) {
                if ((OMSPinManager.GetPinInputStr() != null)
                        && !OMSPinManager.GetPinInputStr().isEmpty()) {
                    this.m_txHelp.setText(OMSPinManager.GetPinInputStr());
                    speakText(OMSPinManager.GetPinInputStr());
                } else {
                    this.m_txHelp.setText(
                            getResourceId(RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble("")));
                    speakText(getString(getResourceId(RandomKeyGenerator.unscramble(""),
                            RandomKeyGenerator.unscramble(""))));
                }
            }
        }
        OnePassLogger.d(CLASS_NAME, RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble(""));
    }

    /**
     * Speaks only when accessibility and touch exploration are both on. Queue mode 0 is
     * TextToSpeech.QUEUE_FLUSH, so a new prompt cuts off one still being spoken.
     */
    private void speakText(String helpMsg) {
        if (this.mManager.isEnabled() && this.mManager.isTouchExplorationEnabled()) {
            OnePassLogger.d(CLASS_NAME, RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble(""));
            OnePassLogger.i(CLASS_NAME, RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble("") + helpMsg);
            this.mTts.speak(helpMsg, 0, null, null);
            OnePassLogger.d(CLASS_NAME, RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble(""));
        }
    }

    /**
     * With isAllClear, every box is reset. Otherwise only the box at mInputCount - 1 is reset, so
     * input calls this before decrementing: with 4 boxes filled it clears index 3, and then the
     * count drops to 3.
     */
    private void unCheckPin(boolean isAllClear) {
        OnePassLogger.d(CLASS_NAME, RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble(""));
        OnePassLogger.i(CLASS_NAME, RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble("") + isAllClear);
        if (isAllClear) {
            for (int i = 0; i < this.mEditText.length; i++) {
                if (this.mEditText[i] != null) {
                    this.mEditText[i].setTag(Boolean.valueOf(false));
                    this.mEditText[i].setBackgroundResource(uncheckPinResId());
                }
            }
            OnePassLogger.d(CLASS_NAME, RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble(""));
            return;
        }
        int idx = this.mInputCount - 1;

        if (this.mEditText[idx] != null) {
            this.mEditText[idx].setTag(Boolean.valueOf(false));
            this.mEditText[idx].setBackgroundResource(uncheckPinResId());
        }
        OnePassLogger.d(CLASS_NAME, RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble(""));
    }

    private int uncheckPinResId() {
        OnePassLogger.d(CLASS_NAME, RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble(""));
        if (OMSPinManager.GetPinUncheckResId() > 0) {
            OnePassLogger.d(CLASS_NAME, RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble(""));
            return OMSPinManager.GetPinUncheckResId();
        } else {
            OnePassLogger.i(CLASS_NAME, RandomKeyGenerator.unscramble(""),
                    RandomKeyGenerator.unscramble(""));
        }
        OnePassLogger.d(CLASS_NAME, RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble(""));
        return getResourceId(RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble(""));
    }

    /**
     * Scans the enabled services with feedback type 1 (AccessibilityServiceInfo.FEEDBACK_SPOKEN)
     * for one whose settings activity name equals the literal compared here. Any exception while
     * scanning yields false.
     */
    public boolean accessibilityEnable(Context context) {
        OnePassLogger.d(CLASS_NAME, RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble(""));
        boolean isAccessibillityEnable = false;
        try {
            boolean isTalkBackFound = false;
            for (AccessibilityServiceInfo info : ((AccessibilityManager) context
                    .getSystemService(RandomKeyGenerator.unscramble(""))).getEnabledAccessibilityServiceList(1)) {
                String settingsActivityName = info.getSettingsActivityName();
                if (!TextUtils.isEmpty(settingsActivityName) && settingsActivityName.equals("")) {
                    isTalkBackFound = true;
                }
            }
            isAccessibillityEnable = isTalkBackFound;
        } catch (Exception localException) {
            OnePassLogger.e(CLASS_NAME, RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble("") + localException.getMessage());
        }
        OnePassLogger.d(CLASS_NAME, RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble(""));
        return isAccessibillityEnable;
    }

    /**
     * Keypad cancel callback. With mIsPINCancelFinish set, it ends the dialog with the same value
     * 1 that onBackPressed, onClickCancel and onPause send. Otherwise it repeats clearKeyPad's
     * resets and reopens the keypad, keeping onClickIndex and the stored slots.
     */
    @Override
    public void cancel(Intent data) {
        OnePassLogger.d(CLASS_NAME, RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble(""));
        if (OMSPinManager.mIsPINCancelFinish) {
            Bundle bundle = new Bundle();
            bundle.putInt("", 1);

            doFinish(bundle);
        } else {
            this.mIsViewCtrlKeypad = false;
            this.m_tkMngr.ClearAllData();
            this.mInputCount = 0;
            unCheckPin(true);
            this.mCalledCtrlKeypad = false;
            startKeyPad();
        }
        OnePassLogger.d(CLASS_NAME, RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble(""));
    }

    /**
     * mCalledCtrlKeypad must be false before startKeyPad runs, so that showTransKeyPad is called
     * again. That reopens the keypad, blanks every box and clears mIsDone for the next entry.
     */
    public void clearKeyPad() {
        OnePassLogger.d(CLASS_NAME, RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble(""));
        this.mIsViewCtrlKeypad = false;
        this.m_tkMngr.ClearAllData();
        this.mInputCount = 0;
        unCheckPin(true);
        this.mCalledCtrlKeypad = false;
        startKeyPad();
        OnePassLogger.d(CLASS_NAME, RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble(""));
    }

    /**
     * Adds the current prompt to accessibility events only in request 1: the input prompt at step
     * 0 and the re-input prompt at step 1. Other requests keep the default event text.
     */
    @Override
    public boolean dispatchPopulateAccessibilityEvent(AccessibilityEvent event) {
        OnePassLogger.d(CLASS_NAME, RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble(""));
        boolean result = super.dispatchPopulateAccessibilityEvent(event);
        if ((this.current_Request == 1) && (this.onClickIndex == 0)) {
            if ((OMSPinManager.GetPinInputStr() != null)
                    && !OMSPinManager.GetPinInputStr().isEmpty()) {
                event.getText().add(OMSPinManager.GetPinInputStr());
            } else {
                event.getText().add(getString(
                        getResourceId(RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble(""))));
            }

        } else if ((this.current_Request == 1) && (this.onClickIndex == 1)) {
            if ((OMSPinManager.GetPinReInputStr() != null)
                    && !OMSPinManager.GetPinReInputStr().isEmpty()) {
                event.getText().add(OMSPinManager.GetPinReInputStr());
            } else {
                event.getText()
                        .add(getString(getResourceId(RandomKeyGenerator.unscramble(""),
                                RandomKeyGenerator.unscramble(""))));
            }
        }
        OnePassLogger.d(CLASS_NAME, RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble(""));
        return result;
    }

    /**
     * The keypad has finished an entry. mIsDone drops a second done for the same session. If any
     * box is still empty, a minimum-size error is shown and entry restarts through clearKeyPad,
     * which also clears mIsDone. Otherwise the extras go to checkPinCode, with current_Request as
     * the step.
     */
    @Override
    public void done(Intent data) {
        OnePassLogger.d(CLASS_NAME, RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble(""));
        this.mIsViewCtrlKeypad = false;
        if (data == null) {
            OnePassLogger.w(CLASS_NAME, RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble(""));
            OnePassLogger.d(CLASS_NAME, RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble(""));
            return;
        }
        if (this.mIsDone) {
            return;
        }
        this.mIsDone = true;
        for (int i = 0; i < this.mPinMaxLength; i++) {
            String input = this.mEditText[i].getText().toString();
            if ((input == null) || (input.length() == 0)) {
                if ((OMSPinManager.GetPinMinSizeStr() != null)
                        && !OMSPinManager.GetPinMinSizeStr().isEmpty()) {
                    showErrorMsg(OMSPinManager.GetPinMinSizeStr(),
                            OMSPinManager.GetShowErrorMsgType(), false);
                } else {
                    showErrorMsg(
                            getString(
                                    getResourceId(RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble(""))),
                            OMSPinManager.GetShowErrorMsgType(), false);
                }
                clearKeyPad();
                OnePassLogger.d(CLASS_NAME, RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble(""));
                return;
            }
        }
        checkPinCode(data.getExtras(), this.current_Request, this);
        OnePassLogger.d(CLASS_NAME, RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble(""));
    }

    /**
     * Builds the TransKeyActivity intent that configures the keypad. OMSPinManager's MTK params
     * are copied in before the fixed extras, so for any key both set, the value put later here
     * wins.
     */
    public Intent getIntentParam(int cryptMode, int currentStep, String name, String hint,
            int maxPinLength, String inputPwd, int pwdCheckMode, int transkeyBackgroundColor) {
        OnePassLogger.d(CLASS_NAME, RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble(""));
        OnePassLogger.i(CLASS_NAME, RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble("") + cryptMode);
        OnePassLogger.i(CLASS_NAME, RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble("") + currentStep);
        OnePassLogger.i(CLASS_NAME, RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble("") + name);
        OnePassLogger.i(CLASS_NAME, RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble("") + hint);
        OnePassLogger.i(CLASS_NAME, RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble("") + maxPinLength);
        OnePassLogger.i(CLASS_NAME, RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble("") + inputPwd);
        OnePassLogger.i(CLASS_NAME, RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble("") + pwdCheckMode);
        OnePassLogger.i(CLASS_NAME, RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble("") + transkeyBackgroundColor);

        Intent intent = new Intent(getApplicationContext(), TransKeyActivity.class);

        // Keypad language follows the device locale
        if (getResources().getConfiguration().locale.getLanguage()
                .equalsIgnoreCase(RandomKeyGenerator.unscramble(""))) {
            // Two specific language codes select 0 and 3; every other locale selects 1.
            intent.putExtra(RandomKeyGenerator.unscramble(""), 0);
        } else if (getResources().getConfiguration().locale.getLanguage()
                .equalsIgnoreCase(RandomKeyGenerator.unscramble(""))) {
            intent.putExtra(RandomKeyGenerator.unscramble(""), 3);
        } else {
            intent.putExtra(RandomKeyGenerator.unscramble(""), 1);
        }
        intent.putExtra(RandomKeyGenerator.unscramble(""), true);
        intent.putExtra(RandomKeyGenerator.unscramble(""), true);
        intent.putExtra(RandomKeyGenerator.unscramble(""), true);
        if (OMSPinManager.GetMTKParams() != null) {
            intent.putExtras(OMSPinManager.GetMTKParams());
        }

        intent.putExtra(RandomKeyGenerator.unscramble(""), cryptMode);
        intent.putExtra(RandomKeyGenerator.unscramble(""), currentStep);
        intent.putExtra(RandomKeyGenerator.unscramble(""), name);
        intent.putExtra(RandomKeyGenerator.unscramble(""), false);
        intent.putExtra(RandomKeyGenerator.unscramble(""), maxPinLength);
        intent.putExtra(RandomKeyGenerator.unscramble(""), inputPwd);
        intent.putExtra(RandomKeyGenerator.unscramble(""), 1);
        intent.putExtra(RandomKeyGenerator.unscramble(""), new byte[] {});
        intent.putExtra(RandomKeyGenerator.unscramble(""), hint);
        intent.putExtra(RandomKeyGenerator.unscramble(""), 0);
        intent.putExtra(RandomKeyGenerator.unscramble(""), false);
        intent.putExtra(RandomKeyGenerator.unscramble(""), transkeyBackgroundColor);
        intent.putExtra(RandomKeyGenerator.unscramble(""), false);
        intent.putExtra(RandomKeyGenerator.unscramble(""), true);
        intent.putExtra(RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble(""));
        intent.putExtra(RandomKeyGenerator.unscramble(""), pwdCheckMode);

        OnePassLogger.i(CLASS_NAME, RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble("") + intent.getExtras().toString());
        OnePassLogger.d(CLASS_NAME, RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble(""));
        return intent;
    }

    /**
     * Arguments pass to getIntentParam by position. From onCreate, 4 arrives as its cryptMode, 1
     * as currentStep, the mtkid string as inputPwd, 5 as pwdCheckMode and 0x14 as
     * transkeyBackgroundColor. Listeners are registered only if init doesn't throw; any exception,
     * including from a null m_tkMngr, is logged and swallowed.
     */
    public void initTransKeyPad(int keypadType, int cryptMode, String title, String mtkid,
            int maxPinLength, String inputText, int spcButtonVisible, FrameLayout uiContainer,
            EditText editText, HorizontalScrollView horizontalScrollView, LinearLayout specialCharLayout,
            ImageButton deleteButton, RelativeLayout spcLayout) {
        OnePassLogger.d(CLASS_NAME, RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble(""));
        OnePassLogger.i(CLASS_NAME, RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble("") + keypadType);
        OnePassLogger.i(CLASS_NAME, RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble("") + cryptMode);
        OnePassLogger.i(CLASS_NAME, RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble("") + title);
        OnePassLogger.i(CLASS_NAME, RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble("") + mtkid);
        OnePassLogger.i(CLASS_NAME, RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble("") + maxPinLength);
        OnePassLogger.i(CLASS_NAME, RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble("") + inputText);
        OnePassLogger.i(CLASS_NAME, RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble("") + spcButtonVisible);
        try {
            Intent intent = getIntentParam(keypadType, cryptMode, title, mtkid, maxPinLength,
                    inputText, spcButtonVisible, 0x14);

            this.m_tkMngr.init(intent, uiContainer, editText, horizontalScrollView,
                    specialCharLayout, deleteButton, spcLayout);
            this.m_tkMngr.setTransKeyListener(this);
            this.m_tkMngr.setTransKeyListenerEx(this);
        } catch (Exception ex) {
            OnePassLogger.e(CLASS_NAME, RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble("") + ex.getMessage());
        }
        OnePassLogger.d(CLASS_NAME, RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble(""));
    }

    /**
     * Keypad key callback: flag 0 adds a digit, 1 removes the last digit and 2 clears all digits.
     * Other flags are ignored.
     */
    @Override
    public void input(int inputFlag) {
        OnePassLogger.d(CLASS_NAME, RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble(""));
        if (inputFlag == 0) {
            // With inline errors, the first key after an error hides it. In request 1 at step 0 it
            // also puts the input prompt back once.
            if (OMSPinManager.GetShowErrorMsgType() == 1) {
                if (this.mTxMtkWongCount != null) {
                    this.mTxMtkWongCount.setVisibility(4);
                }

                OnePassLogger.i(CLASS_NAME, RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble("") + this.onClickIndex + RandomKeyGenerator.unscramble("") + this.mIsShowError);

                if ((this.current_Request == 1) && (this.onClickIndex == 0)
                        && (this.mIsShowError)) {
                    if ((OMSPinManager.GetPinInputStr() != null)
                            && !OMSPinManager.GetPinInputStr().isEmpty()) {
                        this.m_txHelp.setText(OMSPinManager.GetPinInputStr());
                        speakText(OMSPinManager.GetPinInputStr());
                    } else {
                        this.m_txHelp.setText(
                                getResourceId(RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble("")));
                        speakText(getString(getResourceId(RandomKeyGenerator.unscramble(""),
                                RandomKeyGenerator.unscramble(""))));
                    }
                    this.mIsShowError = false;
                }
            }
            // The count stops at mPinMaxLength, and extra keys mark nothing. With mIsPINConfFinish
            // set, filling the last box (the sixth of six, say) triggers done through
            // mLastPinHandler.
            if (this.mInputCount < this.mPinMaxLength) {
                this.mInputCount += 1;
                checkPin();
                if (OMSPinManager.mIsPINConfFinish) {
                    if (this.mPinMaxLength == this.mInputCount) {
                        this.mLastPinHandler.sendEmptyMessage(1);
                    }
                }
            }
        } else if (inputFlag == 1) {
            // Clears the box before decrementing, because unCheckPin indexes with mInputCount - 1;
            // with no digits entered, a delete does nothing.
            if (this.mInputCount > 0) {
                unCheckPin(false);
                this.mInputCount -= 1;
            }
        } else if (inputFlag == 2) {
            // Blanks every box; the count is set to 0 on each pass, so it ends at 0 whenever there
            // is at least one box.
            for (int i = 0; i < this.mPinMaxLength; i++) {
                this.mEditText[i].setText("");
                this.mEditText[i].setBackgroundResource(uncheckPinResId());
                this.mInputCount = 0;
            }
        }

        OnePassLogger.d(CLASS_NAME, RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble(""));
    }

    /**
     * Replaces the default back handling: it ends the dialog with the value 1 through doFinish
     * instead of calling super.
     */
    @Override
    public void onBackPressed() {
        OnePassLogger.d(CLASS_NAME, RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble(""));
        Bundle bundle = new Bundle();
        bundle.putInt("", 1);

        doFinish(bundle);
        OnePassLogger.d(CLASS_NAME, RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble(""));
    }

    /**
     * Only the view with one looked-up id is handled. A slot counts as filled once checkPinCode or
     * onRestoreInstanceState has assigned its cipher text. Request 2 needs slot 0, request 1 slots
     * 0 and 1, and request 100 all three; otherwise the click does nothing. Requests 1 and 2 send
     * the encrypted entries through doFinish, while request 100 passes them to processChangeTask.
     */
    @Override
    public void onClick(View arg0) {
        if (arg0.getId() == getResourceId(RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble(""))) {
            Bundle bundle = new Bundle();
            if (this.re_chpherText == "") {
                return;
            }
            if (this.current_Request == 2) {
                bundle.putString(RandomKeyGenerator.unscramble(""), this.re_chpherText);
                bundle.putByteArray(RandomKeyGenerator.unscramble(""), this.re_secureKey);
                bundle.putInt(RandomKeyGenerator.unscramble(""), this.re_dataLength);
                bundle.putInt("", 0);
                bundle.putInt(RandomKeyGenerator.unscramble(""), 2);

                doFinish(bundle);
            } else {
                if (this.re_chpherText2 == "") {
                    return;
                }
                if (this.current_Request == 1) {
                    bundle.putString(RandomKeyGenerator.unscramble(""), this.re_chpherText);
                    bundle.putByteArray(RandomKeyGenerator.unscramble(""), this.re_secureKey);
                    bundle.putInt(RandomKeyGenerator.unscramble(""), this.re_dataLength);
                    bundle.putString(RandomKeyGenerator.unscramble(""), this.re_chpherText2);
                    bundle.putByteArray(RandomKeyGenerator.unscramble(""), this.re_secureKey2);
                    bundle.putInt(RandomKeyGenerator.unscramble(""), this.re_dataLength2);

                    bundle.putInt("", 0);
                    bundle.putInt(RandomKeyGenerator.unscramble(""), 1);

                    doFinish(bundle);
                } else {
                    if (this.re_chpherText3 == "") {
                        return;
                    }
                    if (this.current_Request == 100) {
                        bundle.putString(RandomKeyGenerator.unscramble(""), this.re_chpherText);
                        bundle.putByteArray(RandomKeyGenerator.unscramble(""), this.re_secureKey);
                        bundle.putInt(RandomKeyGenerator.unscramble(""), this.re_dataLength);
                        bundle.putString(RandomKeyGenerator.unscramble(""), this.re_chpherText2);
                        bundle.putByteArray(RandomKeyGenerator.unscramble(""), this.re_secureKey2);
                        bundle.putInt(RandomKeyGenerator.unscramble(""), this.re_dataLength2);
                        bundle.putString(RandomKeyGenerator.unscramble(""), this.re_chpherText3);
                        bundle.putByteArray(RandomKeyGenerator.unscramble(""), this.re_secureKey3);
                        bundle.putInt(RandomKeyGenerator.unscramble(""), this.re_dataLength3);

                        processChangeTask(bundle);
                    }
                }
            }
        }
    }

    /**
     * Ends the dialog with the value 1, the same as onBackPressed.
     */
    public void onClickCancel(View v) {
        OnePassLogger.d(CLASS_NAME, RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble(""));
        Bundle bundle = new Bundle();
        bundle.putInt("", 1);

        doFinish(bundle);
        OnePassLogger.d(CLASS_NAME, RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble(""));
    }

    /**
     * Called only when the activity handles configuration changes itself. It asks the keypad to
     * lay itself out for the new orientation instead of rebuilding it.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        OnePassLogger.d(CLASS_NAME, RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble(""));
        this.m_tkMngr.showKeypad_changeOrientation();
        OnePassLogger.d(CLASS_NAME, RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble(""));
    }

    /**
     * The layout is set before any findViewById, setPinItem runs before startKeyPad touches
     * mEditText, and initTransKeyPad runs before startKeyPad opens the keypad.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        OnePassLogger.d(CLASS_NAME, RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble(""));
        this.mManager = ((AccessibilityManager) getApplicationContext()
                .getSystemService(RandomKeyGenerator.unscramble("")));
        this.mTts = new TextToSpeech(this, this);
        if (OMSPinManager.GetPinLayoutResId() > 0) {
            OnePassLogger.i(CLASS_NAME, RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble(""));
            setContentView(OMSPinManager.GetPinLayoutResId());
        } else {
            setContentView(getResourceId(RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble("")));
        }
        // FLAG_SECURE keeps this window out of screenshots and off non-secure displays when
        // capture prevention is configured.
        if (OMSPinManager.IsPreventCapture()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }

        this.inputDataLayout = (ViewGroup) findViewById(
                getResourceId(RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble("")));
        this.m_txHelp = ((TextView) findViewById(
                getResourceId(RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble(""))));
        if ((OMSPinManager.GetPinInputStr() != null) && !OMSPinManager.GetPinInputStr().isEmpty()) {
            this.m_txHelp.setText(OMSPinManager.GetPinInputStr());
        } else {
            this.m_txHelp.setText(getResourceId(RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble("")));
        }
        this.mTxMtkWongCount = ((TextView) findViewById(
                getResourceId(RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble(""))));

        Intent intent = getIntent();
        this.mResultReceiver = ((ResultReceiver) intent.getParcelableExtra(""));
        this.mAaid = getIntent().getByteArrayExtra(PIN_INTENT_KEY_AAID);
        this.mAddInfo = getIntent().getBundleExtra(PIN_INTENT_KEY_ADDINFO);

        // A missing request extra selects 100.
        if ((this.current_Request = getIntent().getIntExtra(PIN_INTENT_KEY_REQ, -1)) == -1) {
            this.current_Request = 100;
        }

        mMainEditText = (EditText) findViewById(getResourceId(RandomKeyGenerator.unscramble(""),
                RandomKeyGenerator.unscramble("")))
                        .findViewById(getResourceId(RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble("")));
        mMainEditText.setOnTouchListener(this);

        mScrollView = (ViewGroup) findViewById(getResourceId(RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble("")))
                .findViewById(getResourceId(RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble("")));
        mScrollView.setOnTouchListener(this);

        mImgEditContainer = (ViewGroup) findViewById(getResourceId(RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble("")))
                .findViewById(getResourceId(RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble("")));
        mImgEditContainer.setOnTouchListener(this);

        try {
            this.m_tkMngr = new TransKeyCtrl(this);
            OnePassLogger.i(CLASS_NAME, RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble("") + KeypadVersion.getVersion());
        } catch (Exception ex) {
            OnePassLogger.e(CLASS_NAME, RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble("") + ex.getMessage());
        }

        OnePassLogger.i(CLASS_NAME, RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble("") + this.mPinMaxLength);
        // This string, built from mPinMaxLength, becomes the keypad's input text; with
        // mIsPINConfFinish set, null is passed instead.
        String mtkid = RandomKeyGenerator.unscramble("") + this.mPinMaxLength + RandomKeyGenerator.unscramble("");

        setPinItem();

        if (OMSPinManager.mIsPINConfFinish) {
            mtkid = null;
        }

        this.initTransKeyPad(4, 1, "", "", this.mPinMaxLength, mtkid, 5,
                (FrameLayout) findViewById(getResourceId(RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble(""))),
                (EditText) findViewById(getResourceId(RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble("")))
                        .findViewById(getResourceId(RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble(""))),
                (HorizontalScrollView) findViewById(getResourceId(RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble("")))
                        .findViewById(getResourceId(RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble(""))),
                (LinearLayout) findViewById(getResourceId(RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble("")))
                        .findViewById(getResourceId(RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble(""))),
                (ImageButton) findViewById(getResourceId(RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble("")))
                        .findViewById(getResourceId(RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble(""))),
                (RelativeLayout) findViewById(getResourceId(RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble(""))));
        startKeyPad();

        if ((OMSPinManager.GetPinInputStr() != null) && !OMSPinManager.GetPinInputStr().isEmpty()) {
            speakText(OMSPinManager.GetPinInputStr());
        } else {
            speakText(getString(getResourceId(RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble(""))));
        }
        OnePassLogger.d(CLASS_NAME, RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble(""));
    }

    /**
     * Views are recycled before super.onDestroy. The TTS engine is then stopped and shut down,
     * with failures only logged, and the field is cleared.
     */
    @Override
    protected void onDestroy() {
        OnePassLogger.d(CLASS_NAME, RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble(""));
        RecycleUtils.recursiveRecycle(getWindow().getDecorView());
        super.onDestroy();
        if (this.mTts != null) {
            try {
                this.mTts.stop();
                this.mTts.shutdown();
                OnePassLogger.i(CLASS_NAME, RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble(""));
            } catch (Exception ex) {
                OnePassLogger.e(CLASS_NAME, RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble("") + ex.getMessage());
            }
        }
        this.mTts = null;
        OnePassLogger.d(CLASS_NAME, RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble(""));
    }

    /**
     * Failure callback from checkPinCode or the external validator. It shows the message inline or
     * as a long toast and restarts entry, leaving onClickIndex and the stored slots unchanged.
     */
    @Override
    public void onError(String errorMsg, Bundle arg1) {
        OnePassLogger.d(CLASS_NAME, RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble(""));
        OnePassLogger.i(CLASS_NAME, RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble("") + errorMsg);
        if (OMSPinManager.GetShowErrorMsgType() == 1) {
            if (this.mTxMtkWongCount != null) {
                this.mTxMtkWongCount.setVisibility(0);
                this.mTxMtkWongCount.setText(errorMsg);
            }
            hideWongCount(false);
        } else {
            Toast.makeText(this, errorMsg, Toast.LENGTH_LONG).show();
        }
        clearKeyPad();
        OnePassLogger.d(CLASS_NAME, RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble(""));
    }

    /**
     * Leaving the screen for any reason, including another activity on top or the screen turning
     * off, ends the dialog with the value 1 unless a result was already sent.
     */
    @Override
    protected void onPause() {
        super.onPause();
        OnePassLogger.d(CLASS_NAME, RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble(""));
        if (!this.isFinish) {
            Bundle bundle = new Bundle();

            bundle.putInt("", 1);

            doFinish(bundle);
        }
        OnePassLogger.d(CLASS_NAME, RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble(""));
    }

    /**
     * Runs after onStart when the activity is recreated. It brings back the three slots and the
     * step index, shows the prompt for step 0 or 1, and restarts the keypad so the boxes match an
     * empty entry.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        OnePassLogger.d(CLASS_NAME, RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble(""));
        this.curViewIndex = savedInstanceState.getInt(RandomKeyGenerator.unscramble(""));
        this.re_chpherText = savedInstanceState.getString(RandomKeyGenerator.unscramble(""));
        this.re_secureKey = savedInstanceState.getByteArray(RandomKeyGenerator.unscramble(""));
        this.re_dataLength = savedInstanceState.getInt(RandomKeyGenerator.unscramble(""));
        this.re_chpherText2 = savedInstanceState.getString(RandomKeyGenerator.unscramble(""));
        this.re_secureKey2 = savedInstanceState.getByteArray(RandomKeyGenerator.unscramble(""));
        this.re_dataLength2 = savedInstanceState.getInt(RandomKeyGenerator.unscramble(""));
        this.re_chpherText3 = savedInstanceState.getString(RandomKeyGenerator.unscramble(""));
        this.re_secureKey3 = savedInstanceState.getByteArray(RandomKeyGenerator.unscramble(""));
        this.re_dataLength3 = savedInstanceState.getInt(RandomKeyGenerator.unscramble(""));
        this.onClickIndex = savedInstanceState.getInt(RandomKeyGenerator.unscramble(""));
        if (this.onClickIndex == 0) {
            if ((OMSPinManager.GetPinInputStr() != null) && !OMSPinManager.GetPinInputStr().isEmpty()) {
                this.m_txHelp.setText(OMSPinManager.GetPinInputStr());
                speakText(OMSPinManager.GetPinInputStr());
            } else {
                this.m_txHelp.setText(getResourceId(RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble("")));
                speakText(getString(getResourceId(RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble(""))));
            }
        } else if (this.onClickIndex == 1) {
            if ((OMSPinManager.GetPinReInputStr() != null)
                    && !OMSPinManager.GetPinReInputStr().isEmpty()) {
                this.m_txHelp.setText(OMSPinManager.GetPinReInputStr());
                speakText(OMSPinManager.GetPinReInputStr());
            } else {
                this.m_txHelp.setText(
                        getResourceId(RandomKeyGenerator.unscramble(""),
                                RandomKeyGenerator.unscramble("")));
                speakText(getString(getResourceId(RandomKeyGenerator.unscramble(""),
                        RandomKeyGenerator.unscramble(""))));
            }
        }
        if (this.curViewIndex == 0) {
            this.inputDataLayout.setVisibility(0);
        } else {
            this.inputDataLayout.setVisibility(4);
        }
        clearKeyPad();
        OnePassLogger.d(CLASS_NAME, RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble(""));
    }

    /**
     * The keys here must match those read in onRestoreInstanceState. mLocalFailCnt and mInputCount
     * are not saved; current_Request is read again from the intent in onCreate.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        OnePassLogger.d(CLASS_NAME, RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble(""));
        outState.putInt(RandomKeyGenerator.unscramble(""), this.curViewIndex);
        outState.putString(RandomKeyGenerator.unscramble(""), this.re_chpherText);
        outState.putByteArray(RandomKeyGenerator.unscramble(""), this.re_secureKey);
        outState.putInt(RandomKeyGenerator.unscramble(""), this.re_dataLength);
        outState.putString(RandomKeyGenerator.unscramble(""), this.re_chpherText2);
        outState.putByteArray(RandomKeyGenerator.unscramble(""), this.re_secureKey2);
        outState.putInt(RandomKeyGenerator.unscramble(""), this.re_dataLength2);
        outState.putString(RandomKeyGenerator.unscramble(""), this.re_chpherText3);
        outState.putByteArray(RandomKeyGenerator.unscramble(""), this.re_secureKey3);
        outState.putInt(RandomKeyGenerator.unscramble(""), this.re_dataLength3);
        outState.putInt(RandomKeyGenerator.unscramble(""), this.onClickIndex);

        OnePassLogger.d(CLASS_NAME, RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble(""));
        super.onSaveInstanceState(outState);
    }

    /**
     * Success callback for an entry that passed checkPinCode or the validator. It advances request
     * 1 from entry to confirmation, or finishes it after comparing both entries. For request 2 it
     * checks the PIN against stored data. Any other request only resets mCalledCtrlKeypad.
     */
    @Override
    public void onSuccess(Bundle responseData) {
        OnePassLogger.d(CLASS_NAME, RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble(""));
        OnePassLogger.i(CLASS_NAME, RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble("") + this.current_Request);

        Bundle resultData = new Bundle();
        if (this.current_Request == 1) {
            if (this.onClickIndex == 0) {
                // First entry accepted, ask for the confirmation entry
                this.onClickIndex = 1;
                clearKeyPad();
                if ((OMSPinManager.GetPinReInputStr() != null)
                        && !OMSPinManager.GetPinReInputStr().isEmpty()) {
                    this.m_txHelp.setText(OMSPinManager.GetPinReInputStr());
                    speakText(OMSPinManager.GetPinReInputStr());
                } else {
                    this.m_txHelp.setText(
                            getResourceId(RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble("")));
                    speakText(getString(getResourceId(RandomKeyGenerator.unscramble(""),
                            RandomKeyGenerator.unscramble(""))));
                }
                startKeyPad();
            } else if (this.onClickIndex == 1) {
                // Both entries are decrypted again from their slots; either result can be null,
                // which comparePinNumber treats as a mismatch.
                byte[] curPwdPlain = getPlainData(this.re_chpherText, this.re_secureKey, this.re_dataLength);
                byte[] changePwdPlain = getPlainData(this.re_chpherText2, this.re_secureKey2, this.re_dataLength2);

                boolean isRet = comparePinNumber(curPwdPlain, changePwdPlain);
                OnePassLogger.i(CLASS_NAME, RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble("") + isRet);
                if (!isRet) {
                    OnePassLogger.i(CLASS_NAME, RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble(""));
                    // On a mismatch the user starts over from the first entry, and the error is
                    // shown with mIsShowInputMsg true so the input prompt comes back.
                    this.onClickIndex = 0;
                    if ((OMSPinManager.GetPinNotSameStr() != null)
                            && !OMSPinManager.GetPinNotSameStr().isEmpty()) {
                        showErrorMsg(OMSPinManager.GetPinNotSameStr(),
                                OMSPinManager.GetShowErrorMsgType(), true);
                    } else {
                        showErrorMsg(getString(
                                getResourceId(RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble(""))),
                                OMSPinManager.GetShowErrorMsgType(), true);
                    }

                    clearKeyPad();
                    startKeyPad();
                } else {
                    // The wrap key is derived from the first entry. The result carries both the
                    // wrap key and the pass code encrypted with it.
                    byte[] wrapKey = getRealWrapKey(this.mAaid, curPwdPlain);
                    resultData.putByteArray("", getRealPassCode(wrapKey));
                    resultData.putByteArray(RandomKeyGenerator.unscramble(""), wrapKey);
                    resultData.putInt(RandomKeyGenerator.unscramble(""), 1);
                    resultData.putInt("", 0);

                    this.isFinish = true;
                    doFinish(resultData);
                    // The plaintexts are zeroed only on this path, after the result has been sent.
                    Arrays.fill(curPwdPlain, (byte) 0x00);
                    Arrays.fill(changePwdPlain, (byte) 0x00);
                }
            }
        } else if (this.current_Request == 2) {
            // Request 2 checks the entry by decrypting the value stored under a key from mAddInfo
            // with the freshly derived wrap key; a match must give back exactly the fixed pass
            // code bytes.
            byte[] curPwdPlain = getPlainData(this.re_chpherText, this.re_secureKey, this.re_dataLength);
            byte[] wrapKey = getRealWrapKey(this.mAaid, curPwdPlain);
            PinDBHelper dbHelper = new PinDBHelper(getApplicationContext());
            byte[] storedEncodedWrapKey = dbHelper.select(this.mAddInfo.getString(""));
            byte[] passCodeBytes = "".getBytes();
            int result = 0;
            // The stored pass code must decrypt with the derived wrap key
            try {
                if (Arrays.equals(passCodeBytes, CryptoHelper2.decryptAes(wrapKey, storedEncodedWrapKey)))
                    result = 1;
                else {
                    result = 0;
                    OnePassLogger.w(CLASS_NAME, RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble(""));
                }
            } catch (ProtocolException e) {
                OnePassLogger.e(CLASS_NAME, RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble("") + e.getMessage());
                OnePassLogger.e(CLASS_NAME, RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble(""));
            }
            if (result == 0) {
                // When the server keeps the count, the failure is reported and the reply decides
                // the next step in resHandler. Otherwise the count is kept locally below.
                if (OMSManager.IsUseVerifyCountFromServer()) {
                    new LocalFailCount().sendToServerFailAuth(this, this.mAddInfo, this.resHandler);
                } else {
                    this.mLocalFailCnt += 1;

                    // Example with a verify count of 3: the first wrong entry shows the message
                    // formatted with 1 and 3, and the third reaches the limit. With a count below
                    // 2, no count message is shown.
                    if (OMSPinManager.GetVerifyCount() < 2) {
                        if (this.mTxMtkWongCount != null)
                            this.mTxMtkWongCount.setVisibility(4);
                    } else {
                        String wrongPw_FmtMsg = getString(getResourceId(RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble("")));
                        showErrorMsg(String.format(wrongPw_FmtMsg, this.mLocalFailCnt, OMSPinManager.GetVerifyCount()),
                                OMSPinManager.GetShowErrorMsgType(), false);
                    }

                    // The limit is tested by equality, once per wrong entry. Because mLocalFailCnt
                    // is at least 1 when tested, a verify count of 0 or less is never reached.
                    if (this.mLocalFailCnt == OMSPinManager.GetVerifyCount()) {
                        onVerifyFail(null);
                    }
                    OnePassLogger.i(CLASS_NAME, RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble(""));
                    this.onClickIndex = 0;
                    clearKeyPad();
                    startKeyPad();
                }
            } else {
                resultData.putByteArray(RandomKeyGenerator.unscramble(""), wrapKey);
                resultData.putByteArray(RandomKeyGenerator.unscramble(""), null);
                resultData.putInt(RandomKeyGenerator.unscramble(""), 2);
                resultData.putInt("", 0);
                this.isFinish = true;
                doFinish(resultData);
            }
        }
        // Cleared on every path, so the next startKeyPad reopens the keypad and blanks the boxes.
        this.mCalledCtrlKeypad = false;
        OnePassLogger.d(CLASS_NAME, RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble(""));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onInit(int status) {
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void processChangeTask(Bundle bundle) {
    }

    /**
     * Mirrors startKeyPad on ACTION_DOWN (0) while the keypad is hidden, and consumes that touch.
     * Other actions, or any touch while the keypad is shown, return false and pass through.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if ((event.getAction() == 0) && (!this.mIsViewCtrlKeypad)) {
            if (!this.mCalledCtrlKeypad) {
                this.mMainEditText.requestFocus();
                showTransKeyPad(4);
                this.mCalledCtrlKeypad = true;
                for (int i = 0; i < this.mPinMaxLength; i++) {
                    this.mEditText[i].setText("");
                    this.mEditText[i].setBackgroundResource(uncheckPinResId());
                }

            } else {
                findViewById(getResourceId(RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble(""))).setVisibility(0);
            }
            this.mIsViewCtrlKeypad = true;
            return true;
        }
        return false;
    }

    /**
     * Re-applies the keypad's current secure key before showing it in the given mode, and clears
     * mIsDone so the next done callback is processed.
     */
    public void showTransKeyPad(int transkeyMode) {
        OnePassLogger.d(CLASS_NAME, RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble(""));
        OnePassLogger.i(CLASS_NAME, RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble("") + transkeyMode);
        this.m_tkMngr.setSecureKey(this.m_tkMngr.getSecureKey());
        this.m_tkMngr.showKeypad(transkeyMode);
        this.mIsDone = false;
        OnePassLogger.d(CLASS_NAME, RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble(""));
    }

    /**
     * Does nothing but log when the keypad is already shown. Otherwise it either opens the keypad
     * fresh (on the first call for an entry) or only makes a view visible again, and then marks
     * the keypad as shown.
     */
    public void startKeyPad() {
        OnePassLogger.d(CLASS_NAME, RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble(""));
        if (!this.mIsViewCtrlKeypad) {
            if (!this.mCalledCtrlKeypad) {
                this.mMainEditText.requestFocus();
                showTransKeyPad(4);
                this.mCalledCtrlKeypad = true;
                for (int i = 0; i < this.mPinMaxLength; i++) {
                    this.mEditText[i].setText("");
                    this.mEditText[i].setBackgroundResource(uncheckPinResId());
                }
            } else {
                findViewById(getResourceId(RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble("")))
                        .setVisibility(0);
            }
            this.mIsViewCtrlKeypad = true;
            OnePassLogger.d(CLASS_NAME, RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble(""));
            return;
        }
        OnePassLogger.i(CLASS_NAME, RandomKeyGenerator.unscramble(""),
                RandomKeyGenerator.unscramble(""));
        OnePassLogger.d(CLASS_NAME, RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble(""));
    }

    /**
     * Takes the resource type first and the name second, the reverse of Resources.getIdentifier's
     * order. Returns 0 when nothing in this package matches.
     */
    @Override
    public int getResourceId(String resGroupName, String resIdName) {
        return getResources().getIdentifier(resIdName, resGroupName, getPackageName());
    }

    /**
     * Ends the dialog with the values 2 and -1. resHandler uses it when the reply can't be parsed
     * or carries no lock status.
     */
    private void onError() {
        OnePassLogger.d(CLASS_NAME, RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble(""));
        Bundle resultData = new Bundle();
        resultData.putInt(RandomKeyGenerator.unscramble(""), 2);

        resultData.putInt("", -1);

        this.isFinish = true;
        doFinish(resultData);
        OnePassLogger.d(CLASS_NAME, RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble(""));
    }
}

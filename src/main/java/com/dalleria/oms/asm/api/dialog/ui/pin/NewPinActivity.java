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

import com.priretec.fido.client.crypto.ClientStringDecoder;
import com.priretec.fido.client.crypto.PassCodeCipher;
import com.priretec.fido.client.error.CipherException;
import com.priretec.fido.util.FidoStringDecoder;
import com.priretec.fido.sw.asm.api.ASMProcessorActivity;
import com.priretec.fido.sw.asm.api.ASMSuperProcessorActivity;
import com.dalleria.common.logger.OnePassLogger;
import com.dalleria.oms.OMSManager;
import com.dalleria.oms.OMSPinManager;
import com.dalleria.oms.asm.context.LockStatusContext;
import com.dalleria.oms.asm.utility.ASMCheckUtility;
import com.dalleria.oms.asm.utility.RandomKeyGenerator;
import com.dalleria.oms.auth.codec.AuthStringDecoder;
import com.dalleria.oms.auth.common.CommonStringDecoder;
import com.dalleria.oms.auth.utility.crypto.CryptoException;
import com.dalleria.oms.auth.utility.crypto.CryptoStringDecoder;
import com.dalleria.oms.auth.utility.crypto.KeyDerivation;
import com.dalleria.oms.network.util.LocalFailCount;
import com.dalleria.oms.validator.IOnePassPinValidateResultCallback;
import com.quarira.transkey.ITransKeyActionListener;
import com.quarira.transkey.ITransKeyActionListenerEx;
import com.quarira.transkey.RecycleUtils;
import com.quarira.transkey.TransKeyActivity;
import com.quarira.transkey.TransKeyCipher;
import com.quarira.transkey.TransKeyCtrl;
import com.quarira.transkey.mf;

import java.util.Arrays;

import org.json.JSONObject;

public class NewPinActivity extends ASMSuperProcessorActivity
        implements View.OnClickListener, View.OnTouchListener, ITransKeyActionListener, ITransKeyActionListenerEx, TextToSpeech.OnInitListener, IOnePassPinValidateResultCallback {

    private static final String CLASS_NAME = "";
    private static final int LAST_PIN_CODE = 1;
    public static final String PIN_INTENT_KEY_REQ = "req";
    public static final String PIN_INTENT_KEY_RECEIVER = "";
    public static final String PIN_INTENT_KEY_AAID = "";
    public static final String PIN_INTENT_KEY_ADDINFO = "";
    public static final String PIN_INTENT_KEY_TITLE = "";
    static final int Request_Pass = 1;
    static final int Request_Pass2 = 2;
    static final int Request_Pass3 = 3;
    static final int RequestForChange = 100;
    static final String m_aaid = "";
    private TextView mTxMtkWongCount;
    private TextView m_txHelp;
    private byte[] mAaid;
    private Bundle mAddInfo;
    public int current_Request;
    private String re_chpherText = "";
    private byte[] re_secureKey;
    private int re_dataLength;
    private String re_chpherText2 = "";
    private byte[] re_secureKey2;
    private int re_dataLength2;
    private AccessibilityManager mManager;
    private TextToSpeech mTts;
    ViewGroup inputDataLayout;
    private String re_chpherText3 = "";
    private byte[] re_secureKey3;
    private int re_dataLength3;
    int curViewIndex = 0;
    int onClickIndex = 0;
    TransKeyCtrl m_tkMngr = null;
    boolean mIsViewCtrlKeypad = false;
    boolean mCalledCtrlKeypad = false;
    private int mInputCount = 0;
    private EditText[] mEditText = null;
    private int mPinMaxLength = OMSPinManager.GetPinMaxLength();
    private ResultReceiver mResultReceiver = null;
    private int mLocalFailCnt = 0;
    boolean isFinish = false;
    boolean mIsShowError = false;
    boolean mIsShowInputMsg = false;
    private final String TALKBACK_SETTING_ACTIVITY_NAME = "";
    private boolean mIsDone = false;
    ViewGroup mScrollView;
    ViewGroup mImgEditContainer;
    EditText mMainEditText;
    private Handler handler = new Handler();

    // Completes the keypad input once the last PIN digit has been entered
    private Handler mLastPinHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                NewPinActivity.this.m_tkMngr.done();
            }
        }
    };

    // Hides the error message and restores the input guide text
    private Runnable pinErrorMsg = new Runnable() {
        @Override
        public void run() {
            OnePassLogger.d(CLASS_NAME, FidoStringDecoder.decodeText(""), CryptoStringDecoder.decode(""));
            if (NewPinActivity.this.mTxMtkWongCount != null) {
                NewPinActivity.this.mTxMtkWongCount.setVisibility(4);
            }
            if (NewPinActivity.this.mIsShowInputMsg) {
                if ((OMSPinManager.GetPinInputStr() != null) && !OMSPinManager.GetPinInputStr().isEmpty()) {
                    NewPinActivity.this.m_txHelp.setText(OMSPinManager.GetPinInputStr());
                    NewPinActivity.this.speakText(OMSPinManager.GetPinInputStr());
                } else {
                    NewPinActivity.this.m_txHelp.setText(NewPinActivity.this.getResourceId(
                            FidoStringDecoder.decodeText(""), CryptoStringDecoder.decode("")));
                    NewPinActivity.this.speakText(NewPinActivity.this.getString(NewPinActivity.this.getResourceId(
                            FidoStringDecoder.decodeText(""), CryptoStringDecoder.decode(""))));
                }
            }
            NewPinActivity.this.mIsShowError = false;
            OnePassLogger.d(CLASS_NAME, FidoStringDecoder.decodeText(""), CryptoStringDecoder.decode(""));
        }
    };

    // Handles the server response to a reported authentication failure
    private Handler resHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            OnePassLogger.d(CLASS_NAME, RandomKeyGenerator.decode(""), CommonStringDecoder.decode(""));
            String requestType = msg.getData().getString("");
            String responseData = msg.getData().getString("");
            boolean isSuccess = msg.getData().getBoolean("");
            OnePassLogger.i(CLASS_NAME, RandomKeyGenerator.decode(""), CommonStringDecoder.decode("") + requestType);
            if (isSuccess) {
                if (requestType.equals("")) {
                    OnePassLogger.i(CLASS_NAME, RandomKeyGenerator.decode(""), CommonStringDecoder.decode(""));
                    try {
                        JSONObject response = new JSONObject(responseData);
                        String resultCode = response.getString("");
                        String lockStatusJson = response.getString("");
                        LockStatusContext lockStatusContext = null;
                        int lockStatus = -1;
                        if ("".equals(resultCode)) {
                            int maxCount;
                            int failCount;
                            int failType;
                            if (lockStatusJson != null) {
                                lockStatusContext = LockStatusContext.fromJSON(lockStatusJson);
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
                        OnePassLogger.e(CLASS_NAME, RandomKeyGenerator.decode(""), CommonStringDecoder.decode("") + e.getMessage());
                        NewPinActivity.this.onError();
                    }
                }
            } else {
                int errorCode = msg.getData().getInt("");
                NewPinActivity.this.onNetWorkFail(errorCode);
            }
            OnePassLogger.d(CLASS_NAME, RandomKeyGenerator.decode(""), CommonStringDecoder.decode(""));
        }
    };

    private void checkPin() {
        OnePassLogger.d(CLASS_NAME, AuthStringDecoder.decode(""), ClientStringDecoder.decode(""));

        int idx = this.mInputCount - 1;

        if (this.mEditText[idx] != null) {
            this.mEditText[idx].setText(AuthStringDecoder.decode(""));
            this.mEditText[idx].setTag(Boolean.valueOf(true));
            this.mEditText[idx].setBackgroundResource(checkPinResId());
        }
        OnePassLogger.d(CLASS_NAME, ClientStringDecoder.decode(""), AuthStringDecoder.decode(""));
    }

    private void checkPinCode(Bundle result, int currentStep, IOnePassPinValidateResultCallback callback) {
        OnePassLogger.d(CLASS_NAME, AuthStringDecoder.decode(""), ClientStringDecoder.decode(""));

        String cipherText = result.getString(AuthStringDecoder.decode(""));
        int dataLength = result.getInt(ClientStringDecoder.decode(""), 0);
        result.getString(ClientStringDecoder.decode(""));
        byte[] secureKey = result.getByteArray(AuthStringDecoder.decode(""));

        OnePassLogger.i(CLASS_NAME, AuthStringDecoder.decode(""), ClientStringDecoder.decode("") + result.keySet());
        OnePassLogger.i(CLASS_NAME, AuthStringDecoder.decode(""), ClientStringDecoder.decode("") + currentStep);
        OnePassLogger.i(CLASS_NAME, AuthStringDecoder.decode(""), ClientStringDecoder.decode("") + this.onClickIndex);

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
            this.re_chpherText3 = cipherText;
            this.re_dataLength3 = dataLength;
            this.re_secureKey3 = secureKey;
        }

        if (currentStep == 2) {
            OnePassLogger.i(CLASS_NAME, AuthStringDecoder.decode(""), ClientStringDecoder.decode("") + currentStep);
            callback.onSuccess(null);
            OnePassLogger.d(CLASS_NAME, AuthStringDecoder.decode(""), ClientStringDecoder.decode(""));
            return;
        } else if ((currentStep == 1) && (this.onClickIndex != 0)) {
            OnePassLogger.i(CLASS_NAME, AuthStringDecoder.decode(""), ClientStringDecoder.decode("") + currentStep);
            callback.onSuccess(null);
            OnePassLogger.d(CLASS_NAME, AuthStringDecoder.decode(""), ClientStringDecoder.decode(""));
            return;
        }

        byte[] pinData = null;
        boolean isInvalidPin = false;
        String msg = "";
        try {
            TransKeyCipher mTransKeyCipher = new TransKeyCipher(AuthStringDecoder.decode(""));
            mTransKeyCipher.setSecureKey(secureKey);

            pinData = new byte[dataLength];

            if (!mTransKeyCipher.getDecryptCipherData(cipherText, pinData)) {
                OnePassLogger.e(CLASS_NAME, ClientStringDecoder.decode(""), AuthStringDecoder.decode(""));
                msg = ClientStringDecoder.decode("");
                isInvalidPin = true;
            }

            if (!OMSPinManager.mIsPwSeq) {
                if (ASMCheckUtility.checkSeqA(pinData, OMSPinManager.getPwSeqLength())) {
                    OnePassLogger.i(CLASS_NAME, AuthStringDecoder.decode(""), ClientStringDecoder.decode(""));
                } else {
                    OnePassLogger.i(CLASS_NAME, AuthStringDecoder.decode(""), ClientStringDecoder.decode(""));
                    msg = OMSPinManager.GetPinConsecutiveStr();
                    if (msg == null || msg.isEmpty()) {
                        msg = getString(getResourceId(AuthStringDecoder.decode(""), ClientStringDecoder.decode("")));
                    }
                    isInvalidPin = true;
                }
            }

            if (!OMSPinManager.mIsPwSame) {
                if (ASMCheckUtility.passwd_count_same(pinData, OMSPinManager.getPwSameLength())) {
                    OnePassLogger.i(CLASS_NAME, AuthStringDecoder.decode(""), ClientStringDecoder.decode(""));
                } else {
                    OnePassLogger.i(CLASS_NAME, AuthStringDecoder.decode(""), ClientStringDecoder.decode(""));
                    msg = OMSPinManager.GetPinSameStr();
                    if (msg == null || msg.isEmpty()) {
                        msg = getString(getResourceId(AuthStringDecoder.decode(""), ClientStringDecoder.decode("")));
                    }
                    isInvalidPin = true;
                }
            }

            OnePassLogger.i(CLASS_NAME, AuthStringDecoder.decode(""), ClientStringDecoder.decode("") + !isInvalidPin);
            if (!isInvalidPin) {
                if ((OMSPinManager.GetValidator() != null) && (this.onClickIndex == 0)) {
                    OnePassLogger.i(CLASS_NAME, AuthStringDecoder.decode(""), ClientStringDecoder.decode(""));
                    OMSPinManager.GetValidator().onValidate(pinData, this);
                } else {
                    callback.onSuccess(null);
                }
            } else {
                callback.onError(msg, null);
            }
        } catch (Exception e) {
            OnePassLogger.e(CLASS_NAME, AuthStringDecoder.decode(""), ClientStringDecoder.decode("") + e.getMessage());
            callback.onError(e.getMessage(), null);
        } finally {
            if (pinData != null) {
                Arrays.fill(pinData, (byte) 0x00);
            }
        }
        OnePassLogger.d(CLASS_NAME, AuthStringDecoder.decode(""), ClientStringDecoder.decode(""));
    }

    private int checkPinResId() {
        OnePassLogger.d(CLASS_NAME, ClientStringDecoder.decode(""), AuthStringDecoder.decode(""));
        if (OMSPinManager.GetPinCheckResId() > 0) {
            OnePassLogger.d(CLASS_NAME, ClientStringDecoder.decode(""), AuthStringDecoder.decode(""));
            return OMSPinManager.GetPinCheckResId();
        } else {
            OnePassLogger.i(CLASS_NAME, ClientStringDecoder.decode(""), AuthStringDecoder.decode(""));
        }
        OnePassLogger.d(CLASS_NAME, ClientStringDecoder.decode(""), AuthStringDecoder.decode(""));
        return getResourceId(ClientStringDecoder.decode(""), AuthStringDecoder.decode(""));
    }

    private boolean comparePinNumber(byte[] pwdPlain, byte[] pwdPlain2) {
        OnePassLogger.d(CLASS_NAME, AuthStringDecoder.decode(""), ClientStringDecoder.decode(""));
        boolean isRet = false;
        boolean isValid = true;
        if ((pwdPlain == null) || (pwdPlain.length <= 0) || (pwdPlain2 == null)
                || (pwdPlain2.length <= 0)) {
            OnePassLogger.w(CLASS_NAME, AuthStringDecoder.decode(""), ClientStringDecoder.decode(""));
            Toast.makeText(this, getString(getResourceId(AuthStringDecoder.decode(""), ClientStringDecoder.decode(""))),
                    Toast.LENGTH_LONG).show();
            isValid = false;
        }
        if (!Arrays.equals(pwdPlain, pwdPlain2)) {
            OnePassLogger.w(CLASS_NAME, AuthStringDecoder.decode(""), ClientStringDecoder.decode(""));
        } else {
            isRet = isValid;
        }
        OnePassLogger.d(CLASS_NAME, AuthStringDecoder.decode(""), ClientStringDecoder.decode(""));
        return isRet;
    }

    private void doFinish(Bundle resultData) {
        OnePassLogger.d(CLASS_NAME, ClientStringDecoder.decode(""), AuthStringDecoder.decode(""));
        if (this.mResultReceiver == null) {
            OnePassLogger.w(CLASS_NAME, ClientStringDecoder.decode(""), AuthStringDecoder.decode(""));
            OnePassLogger.d(CLASS_NAME, ClientStringDecoder.decode(""), AuthStringDecoder.decode(""));
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putBundle("", resultData);

        this.mResultReceiver.send(ASMProcessorActivity.DIALOG_RESULT, bundle);
        this.isFinish = true;
        finish();
        OnePassLogger.d(CLASS_NAME, ClientStringDecoder.decode(""), AuthStringDecoder.decode(""));
    }

    public static byte[] getPlainData(String encryptData, byte[] key, int dataLength) {
        OnePassLogger.d(CLASS_NAME, AuthStringDecoder.decode(""), ClientStringDecoder.decode(""));
        byte[] pwd_plain = null;
        try {
            TransKeyCipher mCipherObj = new TransKeyCipher(AuthStringDecoder.decode(""));
            mCipherObj.setSecureKey(key);

            pwd_plain = new byte[dataLength];

            if (!mCipherObj.getDecryptCipherData(encryptData, pwd_plain)) {
                OnePassLogger.w(CLASS_NAME, ClientStringDecoder.decode(""), AuthStringDecoder.decode(""));
            }
        } catch (Exception e) {
            OnePassLogger.e(CLASS_NAME, ClientStringDecoder.decode(""), AuthStringDecoder.decode("") + e.getMessage());
        }
        OnePassLogger.d(CLASS_NAME, ClientStringDecoder.decode(""), AuthStringDecoder.decode(""));
        return pwd_plain;
    }

    private byte[] getRealPassCode(byte[] re_WrapKey) {
        OnePassLogger.d(CLASS_NAME, ClientStringDecoder.decode(""), AuthStringDecoder.decode(""));
        try {
            byte[] passcode;
            passcode = PassCodeCipher.encrypt(re_WrapKey,
                    "".getBytes());
            return passcode;
        } catch (CipherException e) {
            OnePassLogger.e(CLASS_NAME, ClientStringDecoder.decode(""), AuthStringDecoder.decode("") + e.getMessage());
        }
        OnePassLogger.d(CLASS_NAME, ClientStringDecoder.decode(""), AuthStringDecoder.decode(""));
        return null;
    }

    private byte[] getRealWrapKey(byte[] aaid, byte[] pin) {
        OnePassLogger.d(CLASS_NAME, ClientStringDecoder.decode(""), AuthStringDecoder.decode(""));
        KeyDerivation mCipherKey = new KeyDerivation();
        try {
            OnePassLogger.d(CLASS_NAME, ClientStringDecoder.decode(""), AuthStringDecoder.decode(""));
            return mCipherKey.deriveKey(pin, this.mAddInfo.getByteArray(""), 1024, 32);
        } catch (CryptoException e) {
            OnePassLogger.e(CLASS_NAME, ClientStringDecoder.decode(""), AuthStringDecoder.decode("") + e.getMessage());
        }
        OnePassLogger.d(CLASS_NAME, ClientStringDecoder.decode(""), AuthStringDecoder.decode(""));
        return null;
    }

    private void hideWongCount(boolean mIsShowInputMsg) {
        OnePassLogger.d(CLASS_NAME, AuthStringDecoder.decode(""), ClientStringDecoder.decode(""));

        this.mIsShowInputMsg = mIsShowInputMsg;
        this.handler.removeCallbacks(this.pinErrorMsg);
        this.handler.postDelayed(this.pinErrorMsg, 1600L);
        OnePassLogger.d(CLASS_NAME, AuthStringDecoder.decode(""), ClientStringDecoder.decode(""));
    }

    private void onNetWorkFail(int errorCode) {
        OnePassLogger.d(CLASS_NAME, ClientStringDecoder.decode(""), AuthStringDecoder.decode(""));
        OnePassLogger.i(CLASS_NAME, ClientStringDecoder.decode(""), AuthStringDecoder.decode("") + errorCode);
        Bundle resultData = new Bundle();
        resultData.putInt(ClientStringDecoder.decode(""), 2);
        resultData.putInt("", 6);
        resultData.putInt(AuthStringDecoder.decode(""), errorCode);

        this.isFinish = true;
        doFinish(resultData);
        OnePassLogger.d(CLASS_NAME, ClientStringDecoder.decode(""), AuthStringDecoder.decode(""));
    }

    private void onVerifyFail(String json) {
        OnePassLogger.d(CLASS_NAME, AuthStringDecoder.decode(""), ClientStringDecoder.decode(""));
        OnePassLogger.i(CLASS_NAME, AuthStringDecoder.decode(""), ClientStringDecoder.decode("") + json);
        Bundle resultData = new Bundle();
        resultData.putInt(AuthStringDecoder.decode(""), 2);
        if (json != null) {
            resultData.putString("", json);
        }
        resultData.putInt("", 5);

        this.isFinish = true;
        doFinish(resultData);
        OnePassLogger.d(CLASS_NAME, ClientStringDecoder.decode(""), AuthStringDecoder.decode(""));
    }

    private void reInputPin(int maxCount, int failCount, int lockStatus, int failType) {
        OnePassLogger.d(CLASS_NAME, AuthStringDecoder.decode(""), ClientStringDecoder.decode(""));
        this.onClickIndex = 0;

        if (OMSPinManager.GetVerifyCount() < 2) {
            if (this.mTxMtkWongCount != null) {
                this.mTxMtkWongCount.setVisibility(4);
            }
        } else {
            String errorFmtMsg = failType == 0
                    ? (getString(getResourceId(AuthStringDecoder.decode(""), ClientStringDecoder.decode(""))))
                    : String.format(
                            getString(getResourceId(AuthStringDecoder.decode(""), ClientStringDecoder.decode(""))),
                            failCount, maxCount);
            showErrorMsg(errorFmtMsg, OMSPinManager.GetShowErrorMsgType(), false);
        }
        OnePassLogger.i(CLASS_NAME, AuthStringDecoder.decode(""), ClientStringDecoder.decode(""));
        clearKeyPad();
        startKeyPad();
        OnePassLogger.d(CLASS_NAME, AuthStringDecoder.decode(""), ClientStringDecoder.decode(""));
    }

    private void setPinItem() {
        OnePassLogger.d(CLASS_NAME, ClientStringDecoder.decode(""), AuthStringDecoder.decode(""));
        LinearLayout linearLayout = (LinearLayout) findViewById(
                getResourceId(ClientStringDecoder.decode(""), AuthStringDecoder.decode("")));
        this.mEditText = new EditText[this.mPinMaxLength];

        if (linearLayout == null) {
            OnePassLogger.w(CLASS_NAME, ClientStringDecoder.decode(""), AuthStringDecoder.decode(""));
            for (int i = 0; i < this.mPinMaxLength; i++) {
                this.mEditText[i] = ((EditText) findViewById(getResourceId(ClientStringDecoder.decode(""),
                        AuthStringDecoder.decode("") + (i + 1))));
            }
            OnePassLogger.d(CLASS_NAME, ClientStringDecoder.decode(""), AuthStringDecoder.decode(""));
            return;
        }
        LayoutInflater inflater = (LayoutInflater) getSystemService(ClientStringDecoder.decode(""));

        for (int i = 0; i < this.mPinMaxLength; i++) {
            View view = inflater.inflate(
                    getResourceId(AuthStringDecoder.decode(""), ClientStringDecoder.decode("")), null);
            EditText editText = (EditText) view
                    .findViewById(getResourceId(AuthStringDecoder.decode(""), ClientStringDecoder.decode("")));
            this.mEditText[i] = editText;

            linearLayout.addView(view);
        }
        OnePassLogger.d(CLASS_NAME, AuthStringDecoder.decode(""), ClientStringDecoder.decode(""));
    }

    private void showErrorCountMsg(boolean c, String errorFmtMsg) {
    }

    private void showErrorMsg(String errorFmtMsg, int showMsgType,
            boolean mIsShowInputMsg) {
        OnePassLogger.d(CLASS_NAME, AuthStringDecoder.decode(""), ClientStringDecoder.decode(""));
        OnePassLogger.i(CLASS_NAME, AuthStringDecoder.decode(""), ClientStringDecoder.decode("") + errorFmtMsg);
        OnePassLogger.i(CLASS_NAME, AuthStringDecoder.decode(""), ClientStringDecoder.decode("") + showMsgType);
        OnePassLogger.i(CLASS_NAME, AuthStringDecoder.decode(""), ClientStringDecoder.decode("") + mIsShowInputMsg);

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
                            getResourceId(AuthStringDecoder.decode(""), ClientStringDecoder.decode("")));
                    speakText(getString(getResourceId(AuthStringDecoder.decode(""),
                            ClientStringDecoder.decode(""))));
                }
            }
        }
        OnePassLogger.d(CLASS_NAME, AuthStringDecoder.decode(""), ClientStringDecoder.decode(""));
    }

    private void speakText(String helpMsg) {
        if (this.mManager.isEnabled() && this.mManager.isTouchExplorationEnabled()) {
            OnePassLogger.d(CLASS_NAME, ClientStringDecoder.decode(""), AuthStringDecoder.decode(""));
            OnePassLogger.i(CLASS_NAME, ClientStringDecoder.decode(""), AuthStringDecoder.decode("") + helpMsg);
            this.mTts.speak(helpMsg, 0, null, null);
            OnePassLogger.d(CLASS_NAME, ClientStringDecoder.decode(""), AuthStringDecoder.decode(""));
        }
    }

    private void unCheckPin(boolean isAllClear) {
        OnePassLogger.d(CLASS_NAME, AuthStringDecoder.decode(""), ClientStringDecoder.decode(""));
        OnePassLogger.i(CLASS_NAME, AuthStringDecoder.decode(""), ClientStringDecoder.decode("") + isAllClear);
        if (isAllClear) {
            for (int i = 0; i < this.mEditText.length; i++) {
                if (this.mEditText[i] != null) {
                    this.mEditText[i].setTag(Boolean.valueOf(false));
                    this.mEditText[i].setBackgroundResource(uncheckPinResId());
                }
            }
            OnePassLogger.d(CLASS_NAME, AuthStringDecoder.decode(""), ClientStringDecoder.decode(""));
            return;
        }
        int idx = this.mInputCount - 1;

        if (this.mEditText[idx] != null) {
            this.mEditText[idx].setTag(Boolean.valueOf(false));
            this.mEditText[idx].setBackgroundResource(uncheckPinResId());
        }
        OnePassLogger.d(CLASS_NAME, AuthStringDecoder.decode(""), ClientStringDecoder.decode(""));
    }

    private int uncheckPinResId() {
        OnePassLogger.d(CLASS_NAME, AuthStringDecoder.decode(""), ClientStringDecoder.decode(""));
        if (OMSPinManager.GetPinUncheckResId() > 0) {
            OnePassLogger.d(CLASS_NAME, AuthStringDecoder.decode(""), ClientStringDecoder.decode(""));
            return OMSPinManager.GetPinUncheckResId();
        } else {
            OnePassLogger.i(CLASS_NAME, AuthStringDecoder.decode(""),
                    ClientStringDecoder.decode(""));
        }
        OnePassLogger.d(CLASS_NAME, AuthStringDecoder.decode(""), ClientStringDecoder.decode(""));
        return getResourceId(AuthStringDecoder.decode(""), ClientStringDecoder.decode(""));
    }

    public boolean accessibilityEnable(Context context) {
        OnePassLogger.d(CLASS_NAME, AuthStringDecoder.decode(""), ClientStringDecoder.decode(""));
        boolean isAccessibillityEnable = false;
        try {
            boolean isTalkBackFound = false;
            for (AccessibilityServiceInfo info : ((AccessibilityManager) context
                    .getSystemService(AuthStringDecoder.decode(""))).getEnabledAccessibilityServiceList(1)) {
                String settingsActivityName = info.getSettingsActivityName();
                if (!TextUtils.isEmpty(settingsActivityName) && settingsActivityName.equals("")) {
                    isTalkBackFound = true;
                }
            }
            isAccessibillityEnable = isTalkBackFound;
        } catch (Exception localException) {
            OnePassLogger.e(CLASS_NAME, ClientStringDecoder.decode(""), AuthStringDecoder.decode("") + localException.getMessage());
        }
        OnePassLogger.d(CLASS_NAME, ClientStringDecoder.decode(""), AuthStringDecoder.decode(""));
        return isAccessibillityEnable;
    }

    @Override
    public void cancel(Intent data) {
        OnePassLogger.d(CLASS_NAME, AuthStringDecoder.decode(""), ClientStringDecoder.decode(""));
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
        OnePassLogger.d(CLASS_NAME, AuthStringDecoder.decode(""), ClientStringDecoder.decode(""));
    }

    public void clearKeyPad() {
        OnePassLogger.d(CLASS_NAME, ClientStringDecoder.decode(""), AuthStringDecoder.decode(""));
        this.mIsViewCtrlKeypad = false;
        this.m_tkMngr.ClearAllData();
        this.mInputCount = 0;
        unCheckPin(true);
        this.mCalledCtrlKeypad = false;
        startKeyPad();
        OnePassLogger.d(CLASS_NAME, ClientStringDecoder.decode(""), AuthStringDecoder.decode(""));
    }

    @Override
    public boolean dispatchPopulateAccessibilityEvent(AccessibilityEvent event) {
        OnePassLogger.d(CLASS_NAME, AuthStringDecoder.decode(""), ClientStringDecoder.decode(""));
        boolean result = super.dispatchPopulateAccessibilityEvent(event);
        if ((this.current_Request == 1) && (this.onClickIndex == 0)) {
            if ((OMSPinManager.GetPinInputStr() != null)
                    && !OMSPinManager.GetPinInputStr().isEmpty()) {
                event.getText().add(OMSPinManager.GetPinInputStr());
            } else {
                event.getText().add(getString(
                        getResourceId(AuthStringDecoder.decode(""), ClientStringDecoder.decode(""))));
            }

        } else if ((this.current_Request == 1) && (this.onClickIndex == 1)) {
            if ((OMSPinManager.GetPinReInputStr() != null)
                    && !OMSPinManager.GetPinReInputStr().isEmpty()) {
                event.getText().add(OMSPinManager.GetPinReInputStr());
            } else {
                event.getText()
                        .add(getString(getResourceId(AuthStringDecoder.decode(""),
                                ClientStringDecoder.decode(""))));
            }
        }
        OnePassLogger.d(CLASS_NAME, AuthStringDecoder.decode(""), ClientStringDecoder.decode(""));
        return result;
    }

    @Override
    public void done(Intent data) {
        OnePassLogger.d(CLASS_NAME, AuthStringDecoder.decode(""), ClientStringDecoder.decode(""));
        this.mIsViewCtrlKeypad = false;
        if (data == null) {
            OnePassLogger.w(CLASS_NAME, AuthStringDecoder.decode(""), ClientStringDecoder.decode(""));
            OnePassLogger.d(CLASS_NAME, AuthStringDecoder.decode(""), ClientStringDecoder.decode(""));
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
                                    getResourceId(AuthStringDecoder.decode(""), ClientStringDecoder.decode(""))),
                            OMSPinManager.GetShowErrorMsgType(), false);
                }
                clearKeyPad();
                OnePassLogger.d(CLASS_NAME, AuthStringDecoder.decode(""), ClientStringDecoder.decode(""));
                return;
            }
        }
        checkPinCode(data.getExtras(), this.current_Request, this);
        OnePassLogger.d(CLASS_NAME, AuthStringDecoder.decode(""), ClientStringDecoder.decode(""));
    }

    public Intent getIntentParam(int cryptMode, int currentStep, String name, String hint,
            int maxPinLength, String inputPwd, int pwdCheckMode, int transkeyBackgroundColor) {
        OnePassLogger.d(CLASS_NAME, ClientStringDecoder.decode(""), AuthStringDecoder.decode(""));
        OnePassLogger.i(CLASS_NAME, ClientStringDecoder.decode(""), AuthStringDecoder.decode("") + cryptMode);
        OnePassLogger.i(CLASS_NAME, ClientStringDecoder.decode(""), AuthStringDecoder.decode("") + currentStep);
        OnePassLogger.i(CLASS_NAME, ClientStringDecoder.decode(""), AuthStringDecoder.decode("") + name);
        OnePassLogger.i(CLASS_NAME, ClientStringDecoder.decode(""), AuthStringDecoder.decode("") + hint);
        OnePassLogger.i(CLASS_NAME, ClientStringDecoder.decode(""), AuthStringDecoder.decode("") + maxPinLength);
        OnePassLogger.i(CLASS_NAME, ClientStringDecoder.decode(""), AuthStringDecoder.decode("") + inputPwd);
        OnePassLogger.i(CLASS_NAME, ClientStringDecoder.decode(""), AuthStringDecoder.decode("") + pwdCheckMode);
        OnePassLogger.i(CLASS_NAME, ClientStringDecoder.decode(""), AuthStringDecoder.decode("") + transkeyBackgroundColor);

        Intent intent = new Intent(getApplicationContext(), TransKeyActivity.class);

        // Keypad language follows the device locale
        if (getResources().getConfiguration().locale.getLanguage()
                .equalsIgnoreCase(ClientStringDecoder.decode(""))) {
            intent.putExtra(AuthStringDecoder.decode(""), 0);
        } else if (getResources().getConfiguration().locale.getLanguage()
                .equalsIgnoreCase(ClientStringDecoder.decode(""))) {
            intent.putExtra(AuthStringDecoder.decode(""), 3);
        } else {
            intent.putExtra(ClientStringDecoder.decode(""), 1);
        }
        intent.putExtra(AuthStringDecoder.decode(""), true);
        intent.putExtra(ClientStringDecoder.decode(""), true);
        intent.putExtra(AuthStringDecoder.decode(""), true);
        if (OMSPinManager.GetMTKParams() != null) {
            intent.putExtras(OMSPinManager.GetMTKParams());
        }

        intent.putExtra(ClientStringDecoder.decode(""), cryptMode);
        intent.putExtra(AuthStringDecoder.decode(""), currentStep);
        intent.putExtra(ClientStringDecoder.decode(""), name);
        intent.putExtra(AuthStringDecoder.decode(""), false);
        intent.putExtra(ClientStringDecoder.decode(""), maxPinLength);
        intent.putExtra(AuthStringDecoder.decode(""), inputPwd);
        intent.putExtra(ClientStringDecoder.decode(""), 1);
        intent.putExtra(AuthStringDecoder.decode(""), new byte[] {});
        intent.putExtra(ClientStringDecoder.decode(""), hint);
        intent.putExtra(AuthStringDecoder.decode(""), 0);
        intent.putExtra(ClientStringDecoder.decode(""), false);
        intent.putExtra(AuthStringDecoder.decode(""), transkeyBackgroundColor);
        intent.putExtra(ClientStringDecoder.decode(""), false);
        intent.putExtra(AuthStringDecoder.decode(""), true);
        intent.putExtra(ClientStringDecoder.decode(""), AuthStringDecoder.decode(""));
        intent.putExtra(ClientStringDecoder.decode(""), pwdCheckMode);

        OnePassLogger.i(CLASS_NAME, AuthStringDecoder.decode(""), ClientStringDecoder.decode("") + intent.getExtras().toString());
        OnePassLogger.d(CLASS_NAME, AuthStringDecoder.decode(""), ClientStringDecoder.decode(""));
        return intent;
    }

    public void initTransKeyPad(int keypadType, int cryptMode, String title, String mtkid,
            int maxPinLength, String inputText, int spcButtonVisible, FrameLayout uiContainer,
            EditText editText, HorizontalScrollView horizontalScrollView, LinearLayout specialCharLayout,
            ImageButton deleteButton, RelativeLayout spcLayout) {
        OnePassLogger.d(CLASS_NAME, AuthStringDecoder.decode(""), ClientStringDecoder.decode(""));
        OnePassLogger.i(CLASS_NAME, AuthStringDecoder.decode(""), ClientStringDecoder.decode("") + keypadType);
        OnePassLogger.i(CLASS_NAME, AuthStringDecoder.decode(""), ClientStringDecoder.decode("") + cryptMode);
        OnePassLogger.i(CLASS_NAME, AuthStringDecoder.decode(""), ClientStringDecoder.decode("") + title);
        OnePassLogger.i(CLASS_NAME, AuthStringDecoder.decode(""), ClientStringDecoder.decode("") + mtkid);
        OnePassLogger.i(CLASS_NAME, AuthStringDecoder.decode(""), ClientStringDecoder.decode("") + maxPinLength);
        OnePassLogger.i(CLASS_NAME, AuthStringDecoder.decode(""), ClientStringDecoder.decode("") + inputText);
        OnePassLogger.i(CLASS_NAME, AuthStringDecoder.decode(""), ClientStringDecoder.decode("") + spcButtonVisible);
        try {
            Intent intent = getIntentParam(keypadType, cryptMode, title, mtkid, maxPinLength,
                    inputText, spcButtonVisible, 0x14);

            this.m_tkMngr.init(intent, uiContainer, editText, horizontalScrollView,
                    specialCharLayout, deleteButton, spcLayout);
            this.m_tkMngr.setTransKeyListener(this);
            this.m_tkMngr.setTransKeyListenerEx(this);
        } catch (Exception ex) {
            OnePassLogger.e(CLASS_NAME, AuthStringDecoder.decode(""), ClientStringDecoder.decode("") + ex.getMessage());
        }
        OnePassLogger.d(CLASS_NAME, AuthStringDecoder.decode(""), ClientStringDecoder.decode(""));
    }

    @Override
    public void input(int inputFlag) {
        OnePassLogger.d(CLASS_NAME, ClientStringDecoder.decode(""), AuthStringDecoder.decode(""));
        if (inputFlag == 0) {
            if (OMSPinManager.GetShowErrorMsgType() == 1) {
                if (this.mTxMtkWongCount != null) {
                    this.mTxMtkWongCount.setVisibility(4);
                }

                OnePassLogger.i(CLASS_NAME, ClientStringDecoder.decode(""), AuthStringDecoder.decode("") + this.onClickIndex + ClientStringDecoder.decode("") + this.mIsShowError);

                if ((this.current_Request == 1) && (this.onClickIndex == 0)
                        && (this.mIsShowError)) {
                    if ((OMSPinManager.GetPinInputStr() != null)
                            && !OMSPinManager.GetPinInputStr().isEmpty()) {
                        this.m_txHelp.setText(OMSPinManager.GetPinInputStr());
                        speakText(OMSPinManager.GetPinInputStr());
                    } else {
                        this.m_txHelp.setText(
                                getResourceId(AuthStringDecoder.decode(""), ClientStringDecoder.decode("")));
                        speakText(getString(getResourceId(AuthStringDecoder.decode(""),
                                ClientStringDecoder.decode(""))));
                    }
                    this.mIsShowError = false;
                }
            }
            if (this.mInputCount <= this.mPinMaxLength) {
                this.mInputCount += 1;
                checkPin();
                if (OMSPinManager.mIsPINConfFinish) {
                    if (this.mPinMaxLength == this.mInputCount) {
                        this.mLastPinHandler.sendEmptyMessage(1);
                    }
                }
            }
        } else if (inputFlag == 1) {
            if (this.mInputCount > 0) {
                unCheckPin(false);
                this.mInputCount -= 1;
            }
        } else if (inputFlag == 2) {
            for (int i = 0; i < this.mPinMaxLength; i++) {
                this.mEditText[i].setText("");
                this.mEditText[i].setBackgroundResource(uncheckPinResId());
                this.mInputCount = 1;
            }
        }

        OnePassLogger.d(CLASS_NAME, AuthStringDecoder.decode(""), ClientStringDecoder.decode(""));
    }

    @Override
    public void onBackPressed() {
        OnePassLogger.d(CLASS_NAME, AuthStringDecoder.decode(""), ClientStringDecoder.decode(""));
        Bundle bundle = new Bundle();
        bundle.putInt("", 1);

        doFinish(bundle);
        OnePassLogger.d(CLASS_NAME, AuthStringDecoder.decode(""), ClientStringDecoder.decode(""));
    }

    @Override
    public void onClick(View arg0) {
        if (arg0.getId() == getResourceId(ClientStringDecoder.decode(""), AuthStringDecoder.decode(""))) {
            Bundle bundle = new Bundle();
            if (this.re_chpherText == "") {
                return;
            }
            if (this.current_Request == 2) {
                bundle.putString(ClientStringDecoder.decode(""), this.re_chpherText);
                bundle.putByteArray(AuthStringDecoder.decode(""), this.re_secureKey);
                bundle.putInt(ClientStringDecoder.decode(""), this.re_dataLength);
                bundle.putInt("", 0);
                bundle.putInt(AuthStringDecoder.decode(""), 2);

                doFinish(bundle);
            } else {
                if (this.re_chpherText2 == "") {
                    return;
                }
                if (this.current_Request == 1) {
                    bundle.putString(ClientStringDecoder.decode(""), this.re_chpherText);
                    bundle.putByteArray(AuthStringDecoder.decode(""), this.re_secureKey);
                    bundle.putInt(ClientStringDecoder.decode(""), this.re_dataLength);
                    bundle.putString(AuthStringDecoder.decode(""), this.re_chpherText2);
                    bundle.putByteArray(ClientStringDecoder.decode(""), this.re_secureKey2);
                    bundle.putInt(AuthStringDecoder.decode(""), this.re_dataLength2);

                    bundle.putInt("", 0);
                    bundle.putInt(ClientStringDecoder.decode(""), 1);

                    doFinish(bundle);
                } else {
                    if (this.re_chpherText3 == "") {
                        return;
                    }
                    if (this.current_Request == 100) {
                        bundle.putString(AuthStringDecoder.decode(""), this.re_chpherText);
                        bundle.putByteArray(ClientStringDecoder.decode(""), this.re_secureKey);
                        bundle.putInt(AuthStringDecoder.decode(""), this.re_dataLength);
                        bundle.putString(ClientStringDecoder.decode(""), this.re_chpherText2);
                        bundle.putByteArray(AuthStringDecoder.decode(""), this.re_secureKey2);
                        bundle.putInt(ClientStringDecoder.decode(""), this.re_dataLength2);
                        bundle.putString(AuthStringDecoder.decode(""), this.re_chpherText3);
                        bundle.putByteArray(ClientStringDecoder.decode(""), this.re_secureKey3);
                        bundle.putInt(AuthStringDecoder.decode(""), this.re_dataLength3);

                        processChangeTask(bundle);
                    }
                }
            }
        }
    }

    public void onClickCancel(View v) {
        OnePassLogger.d(CLASS_NAME, ClientStringDecoder.decode(""), AuthStringDecoder.decode(""));
        Bundle bundle = new Bundle();
        bundle.putInt("", 1);

        doFinish(bundle);
        OnePassLogger.d(CLASS_NAME, ClientStringDecoder.decode(""), AuthStringDecoder.decode(""));
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        OnePassLogger.d(CLASS_NAME, AuthStringDecoder.decode(""), ClientStringDecoder.decode(""));
        this.m_tkMngr.showKeypad_changeOrientation();
        OnePassLogger.d(CLASS_NAME, AuthStringDecoder.decode(""), ClientStringDecoder.decode(""));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        OnePassLogger.d(CLASS_NAME, AuthStringDecoder.decode(""), ClientStringDecoder.decode(""));
        this.mManager = ((AccessibilityManager) getApplicationContext()
                .getSystemService(AuthStringDecoder.decode("")));
        this.mTts = new TextToSpeech(this, this);
        if (OMSPinManager.GetPinLayoutResId() > 0) {
            OnePassLogger.i(CLASS_NAME, ClientStringDecoder.decode(""), AuthStringDecoder.decode(""));
            setContentView(OMSPinManager.GetPinLayoutResId());
        } else {
            setContentView(getResourceId(ClientStringDecoder.decode(""), AuthStringDecoder.decode("")));
        }
        if (OMSPinManager.IsPreventCapture()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }

        this.inputDataLayout = (ViewGroup) findViewById(
                getResourceId(ClientStringDecoder.decode(""), AuthStringDecoder.decode("")));
        this.m_txHelp = ((TextView) findViewById(
                getResourceId(ClientStringDecoder.decode(""), AuthStringDecoder.decode(""))));
        if ((OMSPinManager.GetPinInputStr() != null) && !OMSPinManager.GetPinInputStr().isEmpty()) {
            this.m_txHelp.setText(OMSPinManager.GetPinInputStr());
        } else {
            this.m_txHelp.setText(getResourceId(ClientStringDecoder.decode(""), AuthStringDecoder.decode("")));
        }
        this.mTxMtkWongCount = ((TextView) findViewById(
                getResourceId(ClientStringDecoder.decode(""), AuthStringDecoder.decode(""))));

        Intent intent = getIntent();
        this.mResultReceiver = ((ResultReceiver) intent.getParcelableExtra(""));
        this.mAaid = getIntent().getByteArrayExtra(PIN_INTENT_KEY_AAID);
        this.mAddInfo = getIntent().getBundleExtra(PIN_INTENT_KEY_ADDINFO);

        if ((this.current_Request = getIntent().getIntExtra(PIN_INTENT_KEY_REQ, -1)) == -1) {
            this.current_Request = 100;
        }

        mMainEditText = (EditText) findViewById(getResourceId(ClientStringDecoder.decode(""),
                AuthStringDecoder.decode("")))
                        .findViewById(getResourceId(ClientStringDecoder.decode(""), AuthStringDecoder.decode("")));
        mMainEditText.setOnTouchListener(this);

        mScrollView = (ViewGroup) findViewById(getResourceId(ClientStringDecoder.decode(""), AuthStringDecoder.decode("")))
                .findViewById(getResourceId(ClientStringDecoder.decode(""), AuthStringDecoder.decode("")));
        mScrollView.setOnTouchListener(this);

        mImgEditContainer = (ViewGroup) findViewById(getResourceId(ClientStringDecoder.decode(""), AuthStringDecoder.decode("")))
                .findViewById(getResourceId(ClientStringDecoder.decode(""), AuthStringDecoder.decode("")));
        mImgEditContainer.setOnTouchListener(this);

        try {
            this.m_tkMngr = new TransKeyCtrl(this);
            OnePassLogger.i(CLASS_NAME, ClientStringDecoder.decode(""), AuthStringDecoder.decode("") + mf.getVersion());
        } catch (Exception ex) {
            OnePassLogger.e(CLASS_NAME, ClientStringDecoder.decode(""), AuthStringDecoder.decode("") + ex.getMessage());
        }

        OnePassLogger.i(CLASS_NAME, ClientStringDecoder.decode(""), AuthStringDecoder.decode("") + this.mPinMaxLength);
        String mtkid = ClientStringDecoder.decode("") + this.mPinMaxLength + AuthStringDecoder.decode("");

        setPinItem();

        if (OMSPinManager.mIsPINConfFinish) {
            mtkid = null;
        }

        this.initTransKeyPad(4, 1, "", "", this.mPinMaxLength, mtkid, 5,
                (FrameLayout) findViewById(getResourceId(ClientStringDecoder.decode(""), AuthStringDecoder.decode(""))),
                (EditText) findViewById(getResourceId(ClientStringDecoder.decode(""), AuthStringDecoder.decode("")))
                        .findViewById(getResourceId(ClientStringDecoder.decode(""), AuthStringDecoder.decode(""))),
                (HorizontalScrollView) findViewById(getResourceId(ClientStringDecoder.decode(""), AuthStringDecoder.decode("")))
                        .findViewById(getResourceId(ClientStringDecoder.decode(""), AuthStringDecoder.decode(""))),
                (LinearLayout) findViewById(getResourceId(ClientStringDecoder.decode(""), AuthStringDecoder.decode("")))
                        .findViewById(getResourceId(ClientStringDecoder.decode(""), AuthStringDecoder.decode(""))),
                (ImageButton) findViewById(getResourceId(ClientStringDecoder.decode(""), AuthStringDecoder.decode("")))
                        .findViewById(getResourceId(ClientStringDecoder.decode(""), AuthStringDecoder.decode(""))),
                (RelativeLayout) findViewById(getResourceId(ClientStringDecoder.decode(""), AuthStringDecoder.decode(""))));
        startKeyPad();

        if ((OMSPinManager.GetPinInputStr() != null) && !OMSPinManager.GetPinInputStr().isEmpty()) {
            speakText(OMSPinManager.GetPinInputStr());
        } else {
            speakText(getString(getResourceId(ClientStringDecoder.decode(""), AuthStringDecoder.decode(""))));
        }
        OnePassLogger.d(CLASS_NAME, ClientStringDecoder.decode(""), AuthStringDecoder.decode(""));
    }

    @Override
    protected void onDestroy() {
        OnePassLogger.d(CLASS_NAME, ClientStringDecoder.decode(""), AuthStringDecoder.decode(""));
        RecycleUtils.recursiveRecycle(getWindow().getDecorView());
        super.onDestroy();
        if (this.mTts != null) {
            try {
                this.mTts.stop();
                this.mTts.shutdown();
                OnePassLogger.i(CLASS_NAME, ClientStringDecoder.decode(""), AuthStringDecoder.decode(""));
            } catch (Exception ex) {
                OnePassLogger.e(CLASS_NAME, ClientStringDecoder.decode(""), AuthStringDecoder.decode("") + ex.getMessage());
            }
        }
        this.mTts = null;
        OnePassLogger.d(CLASS_NAME, ClientStringDecoder.decode(""), AuthStringDecoder.decode(""));
    }

    @Override
    public void onError(String errorMsg, Bundle arg1) {
        OnePassLogger.d(CLASS_NAME, AuthStringDecoder.decode(""), ClientStringDecoder.decode(""));
        OnePassLogger.i(CLASS_NAME, AuthStringDecoder.decode(""), ClientStringDecoder.decode("") + errorMsg);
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
        OnePassLogger.d(CLASS_NAME, AuthStringDecoder.decode(""), ClientStringDecoder.decode(""));
    }

    @Override
    protected void onPause() {
        super.onPause();
        OnePassLogger.d(CLASS_NAME, AuthStringDecoder.decode(""), ClientStringDecoder.decode(""));
        if (!this.isFinish) {
            Bundle bundle = new Bundle();

            bundle.putInt("", 1);

            doFinish(bundle);
        }
        OnePassLogger.d(CLASS_NAME, AuthStringDecoder.decode(""), ClientStringDecoder.decode(""));
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        OnePassLogger.d(CLASS_NAME, AuthStringDecoder.decode(""), ClientStringDecoder.decode(""));
        this.curViewIndex = savedInstanceState.getInt(AuthStringDecoder.decode(""));
        this.re_chpherText = savedInstanceState.getString(ClientStringDecoder.decode(""));
        this.re_secureKey = savedInstanceState.getByteArray(AuthStringDecoder.decode(""));
        this.re_dataLength = savedInstanceState.getInt(ClientStringDecoder.decode(""));
        this.re_chpherText2 = savedInstanceState.getString(AuthStringDecoder.decode(""));
        this.re_secureKey2 = savedInstanceState.getByteArray(ClientStringDecoder.decode(""));
        this.re_dataLength2 = savedInstanceState.getInt(AuthStringDecoder.decode(""));
        this.re_chpherText3 = savedInstanceState.getString(ClientStringDecoder.decode(""));
        this.re_secureKey3 = savedInstanceState.getByteArray(AuthStringDecoder.decode(""));
        this.re_dataLength3 = savedInstanceState.getInt(ClientStringDecoder.decode(""));
        this.onClickIndex = savedInstanceState.getInt(AuthStringDecoder.decode(""));
        if (this.onClickIndex == 0) {
            if ((OMSPinManager.GetPinInputStr() != null) && !OMSPinManager.GetPinInputStr().isEmpty()) {
                this.m_txHelp.setText(OMSPinManager.GetPinInputStr());
                speakText(OMSPinManager.GetPinInputStr());
            } else {
                this.m_txHelp.setText(getResourceId(ClientStringDecoder.decode(""), AuthStringDecoder.decode("")));
                speakText(getString(getResourceId(ClientStringDecoder.decode(""), AuthStringDecoder.decode(""))));
            }
        } else if (this.onClickIndex == 1) {
            if ((OMSPinManager.GetPinReInputStr() != null)
                    && !OMSPinManager.GetPinReInputStr().isEmpty()) {
                this.m_txHelp.setText(OMSPinManager.GetPinReInputStr());
                speakText(OMSPinManager.GetPinReInputStr());
            } else {
                this.m_txHelp.setText(
                        getResourceId(ClientStringDecoder.decode(""),
                                AuthStringDecoder.decode("")));
                speakText(getString(getResourceId(ClientStringDecoder.decode(""),
                        AuthStringDecoder.decode(""))));
            }
        }
        if (this.curViewIndex == 0) {
            this.inputDataLayout.setVisibility(0);
        } else {
            this.inputDataLayout.setVisibility(4);
        }
        clearKeyPad();
        OnePassLogger.d(CLASS_NAME, ClientStringDecoder.decode(""), AuthStringDecoder.decode(""));
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        OnePassLogger.d(CLASS_NAME, ClientStringDecoder.decode(""), AuthStringDecoder.decode(""));
        outState.putInt(ClientStringDecoder.decode(""), this.curViewIndex);
        outState.putString(AuthStringDecoder.decode(""), this.re_chpherText);
        outState.putByteArray(ClientStringDecoder.decode(""), this.re_secureKey);
        outState.putInt(AuthStringDecoder.decode(""), this.re_dataLength);
        outState.putString(ClientStringDecoder.decode(""), this.re_chpherText2);
        outState.putByteArray(AuthStringDecoder.decode(""), this.re_secureKey2);
        outState.putInt(ClientStringDecoder.decode(""), this.re_dataLength2);
        outState.putString(AuthStringDecoder.decode(""), this.re_chpherText3);
        outState.putByteArray(ClientStringDecoder.decode(""), this.re_secureKey3);
        outState.putInt(AuthStringDecoder.decode(""), this.re_dataLength3);
        outState.putInt(ClientStringDecoder.decode(""), this.onClickIndex);

        OnePassLogger.d(CLASS_NAME, AuthStringDecoder.decode(""), ClientStringDecoder.decode(""));
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onSuccess(Bundle responseData) {
        OnePassLogger.d(CLASS_NAME, ClientStringDecoder.decode(""), AuthStringDecoder.decode(""));
        OnePassLogger.i(CLASS_NAME, ClientStringDecoder.decode(""), AuthStringDecoder.decode("") + this.current_Request);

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
                            getResourceId(AuthStringDecoder.decode(""), ClientStringDecoder.decode("")));
                    speakText(getString(getResourceId(AuthStringDecoder.decode(""),
                            ClientStringDecoder.decode(""))));
                }
                startKeyPad();
            } else if (this.onClickIndex == 1) {
                byte[] curPwdPlain = getPlainData(this.re_chpherText, this.re_secureKey, this.re_dataLength);
                byte[] changePwdPlain = getPlainData(this.re_chpherText2, this.re_secureKey2, this.re_dataLength2);

                boolean isRet = comparePinNumber(curPwdPlain, changePwdPlain);
                OnePassLogger.i(CLASS_NAME, AuthStringDecoder.decode(""), ClientStringDecoder.decode("") + isRet);
                if (!isRet) {
                    OnePassLogger.i(CLASS_NAME, AuthStringDecoder.decode(""), ClientStringDecoder.decode(""));
                    this.onClickIndex = 0;
                    if ((OMSPinManager.GetPinNotSameStr() != null)
                            && !OMSPinManager.GetPinNotSameStr().isEmpty()) {
                        showErrorMsg(OMSPinManager.GetPinNotSameStr(),
                                OMSPinManager.GetShowErrorMsgType(), true);
                    } else {
                        showErrorMsg(getString(
                                getResourceId(AuthStringDecoder.decode(""), ClientStringDecoder.decode(""))),
                                OMSPinManager.GetShowErrorMsgType(), true);
                    }

                    clearKeyPad();
                    startKeyPad();
                } else {
                    byte[] wrapKey = getRealWrapKey(this.mAaid, curPwdPlain);
                    resultData.putByteArray("", getRealPassCode(wrapKey));
                    resultData.putByteArray(AuthStringDecoder.decode(""), wrapKey);
                    resultData.putInt(ClientStringDecoder.decode(""), 1);
                    resultData.putInt("", 0);

                    this.isFinish = true;
                    doFinish(resultData);
                    Arrays.fill(curPwdPlain, (byte) 0x00);
                    Arrays.fill(changePwdPlain, (byte) 0x00);
                }
            }
        } else if (this.current_Request == 2) {
            byte[] curPwdPlain = getPlainData(this.re_chpherText, this.re_secureKey, this.re_dataLength);
            byte[] wrapKey = getRealWrapKey(this.mAaid, curPwdPlain);
            PinDBHelper dbHelper = new PinDBHelper(getApplicationContext());
            byte[] storedEncodedWrapKey = dbHelper.select(this.mAddInfo.getString(""));
            byte[] passCodeBytes = "".getBytes();
            int result = 0;
            // The stored pass code must decrypt with the derived wrap key
            try {
                if (Arrays.equals(passCodeBytes, PassCodeCipher.decrypt(wrapKey, storedEncodedWrapKey)))
                    result = 1;
                else {
                    result = 0;
                    OnePassLogger.w(CLASS_NAME, ClientStringDecoder.decode(""), AuthStringDecoder.decode(""));
                }
            } catch (CipherException e) {
                OnePassLogger.e(CLASS_NAME, ClientStringDecoder.decode(""), AuthStringDecoder.decode("") + e.getMessage());
                OnePassLogger.e(CLASS_NAME, ClientStringDecoder.decode(""), AuthStringDecoder.decode(""));
            }
            if (result == 0) {
                if (OMSManager.IsUseVerifyCountFromServer()) {
                    new LocalFailCount().sendToServerFailAuth(this, this.mAddInfo, this.resHandler);
                } else {
                    this.mLocalFailCnt += 1;

                    if (OMSPinManager.GetVerifyCount() < 2) {
                        if (this.mTxMtkWongCount != null)
                            this.mTxMtkWongCount.setVisibility(4);
                    } else {
                        String wrongPw_FmtMsg = getString(getResourceId(ClientStringDecoder.decode(""), AuthStringDecoder.decode("")));
                        showErrorMsg(String.format(wrongPw_FmtMsg, this.mLocalFailCnt, OMSPinManager.GetVerifyCount()),
                                OMSPinManager.GetShowErrorMsgType(), false);
                    }

                    if (this.mLocalFailCnt == OMSPinManager.GetVerifyCount()) {
                        onVerifyFail(null);
                    }
                    OnePassLogger.i(CLASS_NAME, ClientStringDecoder.decode(""), AuthStringDecoder.decode(""));
                    this.onClickIndex = 0;
                    clearKeyPad();
                    startKeyPad();
                }
            } else {
                resultData.putByteArray(ClientStringDecoder.decode(""), wrapKey);
                resultData.putByteArray(AuthStringDecoder.decode(""), null);
                resultData.putInt(ClientStringDecoder.decode(""), 2);
                resultData.putInt("", 0);
                this.isFinish = true;
                doFinish(resultData);
            }
        }
        this.mCalledCtrlKeypad = false;
        OnePassLogger.d(CLASS_NAME, AuthStringDecoder.decode(""), ClientStringDecoder.decode(""));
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
                findViewById(getResourceId(AuthStringDecoder.decode(""), ClientStringDecoder.decode(""))).setVisibility(0);
            }
            this.mIsViewCtrlKeypad = true;
            return true;
        }
        return false;
    }

    public void showTransKeyPad(int transkeyMode) {
        OnePassLogger.d(CLASS_NAME, ClientStringDecoder.decode(""), AuthStringDecoder.decode(""));
        OnePassLogger.i(CLASS_NAME, ClientStringDecoder.decode(""), AuthStringDecoder.decode("") + transkeyMode);
        this.m_tkMngr.setSecureKey(this.m_tkMngr.getSecureKey());
        this.m_tkMngr.showKeypad(transkeyMode);
        this.mIsDone = false;
        OnePassLogger.d(CLASS_NAME, ClientStringDecoder.decode(""), AuthStringDecoder.decode(""));
    }

    public void startKeyPad() {
        OnePassLogger.d(CLASS_NAME, AuthStringDecoder.decode(""), ClientStringDecoder.decode(""));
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
                findViewById(getResourceId(AuthStringDecoder.decode(""), ClientStringDecoder.decode("")))
                        .setVisibility(0);
            }
            this.mIsViewCtrlKeypad = true;
            OnePassLogger.d(CLASS_NAME, AuthStringDecoder.decode(""), ClientStringDecoder.decode(""));
            return;
        }
        OnePassLogger.i(CLASS_NAME, AuthStringDecoder.decode(""),
                ClientStringDecoder.decode(""));
        OnePassLogger.d(CLASS_NAME, AuthStringDecoder.decode(""), ClientStringDecoder.decode(""));
    }

    @Override
    public int getResourceId(String resGroupName, String resIdName) {
        return getResources().getIdentifier(resIdName, resGroupName, getPackageName());
    }

    private void onError() {
        OnePassLogger.d(CLASS_NAME, ClientStringDecoder.decode(""), AuthStringDecoder.decode(""));
        Bundle resultData = new Bundle();
        resultData.putInt(ClientStringDecoder.decode(""), 2);

        resultData.putInt("", -1);

        this.isFinish = true;
        doFinish(resultData);
        OnePassLogger.d(CLASS_NAME, AuthStringDecoder.decode(""), ClientStringDecoder.decode(""));
    }
}

/*
 * Stores PIN-screen settings as static state: display strings, layout and check resource IDs,
 * length limits, the error-message mode, a validator and capture prevention. Values are written
 * through the setters or, for the public fields, directly, and read back through getters or the
 * fields. Nothing here checks or converts a value, so callers must pass what the reading code
 * expects. Unset state shows as -1 for key type, key shape and input limits, as null for strings,
 * the bundle and the validator, and as 0 for resource IDs.
 */
package com.dalleria.oms;

import android.os.Bundle;

import com.dalleria.oms.validator.IOnePassPinValidator;

public class OMSPinManager {

    /**
     * SetShowErrorMsgType takes one of these; because mShowErrorMsg starts at 0, the toast mode
     * applies until it is changed.
     */
    public static final int SHOW_ERR_MSG_LAYOUT = 1;
    public static final int SHOW_ERR_MSG_TOAST = 0;
    /**
     * Both finish flags start true; setCancelFinish and setPinFinish are the only methods here
     * that change them.
     */
    public static boolean mIsPINCancelFinish = true;
    public static boolean mIsPINConfFinish = true;
    /**
     * Both flags start false. The one-argument setters change only the flag, while the
     * two-argument overloads also replace the matching length, which otherwise stays 4.
     */
    public static boolean mIsPwSame;
    public static boolean mIsPwSeq;
    /**
     * mKeyType, mKeyShape, mMaxInput and mMinInput are written together by setPinType and stay -1
     * until that call.
     */
    public static int mKeyShape = -1;
    public static int mKeyType = -1;
    public static int mMaxInput = -1;
    public static int mMinInput = -1;
    public static int mPwSameLength = 4;
    public static int mPwSeqLength = 4;
    private static boolean mIsPreventCapture;
    private static int mLayoutResId;
    /**
     * The Bundle reference is kept as given; it stays null until SetMTKParams is called.
     */
    private static Bundle mMTKParams;
    private static int mPinCheckResId;
    private static String mPinConsecutiveStr;
    private static String mPinInputStr;
    /**
     * Defaults to 6 and is kept apart from mMaxInput, which only setPinType writes.
     */
    private static int mPinMaxLength = 6;
    private static String mPinMaxLengthStr;
    private static String mPinMinSizeStr;
    private static String mPinNewInputStr;
    private static String mPinNewReInputStr;
    private static String mPinNotSameStr;
    private static String mPinReInputStr;
    private static String mPinSameStr;
    private static int mPinUncheckResId;
    private static int mShowErrorMsg;
    private static IOnePassPinValidator mValidator;

    /**
     * Starts at 1; SetVerifyCount stores any int, including zero or a negative value, without
     * checking it.
     */
    private static int mVerifyCount = 1;

    public static Bundle GetMTKParams() {
        return mMTKParams;
    }

    public static int GetPinCheckResId() {
        return mPinCheckResId;
    }

    public static String GetPinConsecutiveStr() {
        return mPinConsecutiveStr;
    }

    public static String GetPinInputStr() {
        return mPinInputStr;
    }

    public static int GetPinLayoutResId() {
        return mLayoutResId;
    }

    public static int GetPinMaxLength() {
        return mPinMaxLength;
    }

    public static String GetPinMaxLengthStr() {
        return mPinMaxLengthStr;
    }

    public static String GetPinMinSizeStr() {
        return mPinMinSizeStr;
    }

    public static String GetPinNewInputStr() {
        return mPinNewInputStr;
    }

    public static String GetPinNewReInputStr() {
        return mPinNewReInputStr;
    }

    public static String GetPinNotSameStr() {
        return mPinNotSameStr;
    }

    public static String GetPinReInputStr() {
        return mPinReInputStr;
    }

    public static String GetPinSameStr() {
        return mPinSameStr;
    }

    public static int GetPinUncheckResId() {
        return mPinUncheckResId;
    }

    public static int GetShowErrorMsgType() {
        return mShowErrorMsg;
    }

    public static IOnePassPinValidator GetValidator() {
        return mValidator;
    }

    public static int GetVerifyCount() {
        return mVerifyCount;
    }

    public static boolean IsPreventCapture() {
        return mIsPreventCapture;
    }

    public static void SetMTKParams(Bundle mtkParams) {
        mMTKParams = mtkParams;
    }


    public static void SetPinCheckResId(int pinCheckResId) {
        mPinCheckResId = pinCheckResId;
    }

    public static void SetPinConsecutiveStr(String pinConsecutiveStr) {
        mPinConsecutiveStr = pinConsecutiveStr;
    }

    public static void SetPinInputStr(String pinInputStr) {
        mPinInputStr = pinInputStr;
    }

    public static void SetPinLayoutResId(int pinLayoutResId) {
        mLayoutResId = pinLayoutResId;
    }

    public static void SetPinMaxLength(int pinMaxLength) {
        mPinMaxLength = pinMaxLength;
    }

    public static void SetPinMaxLengthStr(String pinMaxLengthStr) {
        mPinMaxLengthStr = pinMaxLengthStr;
    }

    public static void SetPinMinSizeStr(String pinMinSizeStr) {
        mPinMinSizeStr = pinMinSizeStr;
    }

    public static void SetPinNewInputStr(String pinNewInputStr) {
        mPinNewInputStr = pinNewInputStr;
    }

    public static void SetPinNewReInputStr(String pinNewReInputStr) {
        mPinNewReInputStr = pinNewReInputStr;
    }

    public static void SetPinNotSameStr(String pinNotSameStr) {
        mPinNotSameStr = pinNotSameStr;
    }

    public static void SetPinReInputStr(String pinReInputStr) {
        mPinReInputStr = pinReInputStr;
    }

    public static void SetPinSameStr(String pinSameStr) {
        mPinSameStr = pinSameStr;

    }

    public static void SetPinUncheckResId(int pinUncheckResId) {
        mPinUncheckResId = pinUncheckResId;
    }

    public static void SetPreventCapture(boolean isSecure) {
        mIsPreventCapture = isSecure;
    }

    public static void SetShowErrorMsgType(int showErrorMsg) {
        mShowErrorMsg = showErrorMsg;
    }

    public static void SetValidator(IOnePassPinValidator validator) {
        mValidator = validator;
    }

    public static void SetVerifyCount(int verifycount) {
        mVerifyCount = verifycount;
    }

    public static int getPwSameLength() {
        return mPwSameLength;
    }

    public static int getPwSeqLength() {
        return mPwSeqLength;
    }

    public static void setCancelFinish(boolean isPINCancelFinish) {
        mIsPINCancelFinish = isPINCancelFinish;
    }

    public static void setPinFinish(boolean isfinishAfterResult) {
        mIsPINConfFinish = isfinishAfterResult;
    }

    /**
     * Overwrites all four fields in one call, so a caller changing one must supply the other three
     * again; nMinInput is not compared with nMaxInput.
     */
    public static void setPinType(int nKeyType, int nKeyShape, int nMaxInput, int nMinInput) {
        mKeyType = nKeyType;
        mKeyShape = nKeyShape;
        mMaxInput = nMaxInput;
        mMinInput = nMinInput;
    }

    public static void setUseConsecutivePin(boolean useConsecutivePin) {
        mIsPwSeq = useConsecutivePin;
    }

    public static void setUseSamePin(boolean useSamePin) {
        mIsPwSame = useSamePin;
    }

    /**
     * Replaces both the flag and the length; for example, setUseConsecutivePin(true, 3) sets
     * mIsPwSeq to true and makes getPwSeqLength return 3.
     */
    public static void setUseConsecutivePin(boolean useConsecutivePin, int seqLength) {
        mIsPwSeq = useConsecutivePin;
        mPwSeqLength = seqLength;

    }

    /**
     * Works the same for the same-PIN setting: setUseSamePin(true, 5) makes getPwSameLength return
     * 5 until another two-argument call.
     */
    public static void setUseSamePin(boolean useSamePin, int samePinLength) {
        mIsPwSame = useSamePin;
        mPwSameLength = samePinLength;
    }
}

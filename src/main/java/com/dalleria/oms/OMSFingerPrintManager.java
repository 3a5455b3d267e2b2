/*
 * Keeps every fingerprint-screen setting in static fields, so a value set once applies to every
 * screen opened afterwards in the process, until it is set again. The screens read the settings
 * through the getters. There is no synchronization, so settings are meant to be written before a
 * screen starts reading them.
 */
package com.dalleria.oms;

import android.os.Handler;

import com.dalleria.oms.callback.IOnePassFingerPrintErrorMessageCallback;

/**
 * Settings the host app gives the fingerprint and biometric screens (layout, texts, colours, images, behaviour),
 * beside OMSPinManager for the PIN screen. Unset values are 0 / null: the screens then use their own resources.
 */
public class OMSFingerPrintManager {

    /**
     * Animation choice for the Samsung Pass screen; NONE is the default.
     */
    public enum AnimationType {
        NONE, UP_DOWN, DOWN_UP
    }

    /**
     * Layout resource id; FingerprintAuthenticationDialogFragment uses it only when it is greater
     * than 0, and otherwise looks up its own layout by name.
     */
    private static int mFingerPrintLayout;
    /**
     * Colour ints; 0 reads as unset.
     */
    private static int mTitleColor;
    private static String mTitleText;
    private static int mHintColor;
    /**
     * Drawable resource ids shown for the hint, failure, over-try and success states; 0 reads as
     * unset.
     */
    private static int mHintImgResId;
    private static String mHintText;
    private static int mFailColor;
    private static int mFailImgResId;
    private static String mFailText;
    private static String mFailTitleText;
    private static String mFailHintText;
    private static int mOverTryImgResId;
    private static int mSuccessTextColor;
    private static int mSuccessImgResId;
    private static String mSuccessText;
    /**
     * Behaviour switches read by the screens; all start false.
     */
    private static boolean mIsUseAniGIF;
    private static boolean mIsUseBiometric;
    private static String mBiometricTitle;
    private static String mBiometricSubTitle;
    private static String mBiometricDescription;
    private static String mBiometricCancel;
    private static int mNavigationBarColor;
    private static boolean mIsLightNavigationBar;
    /**
     * Together with mPostDelayMillis, controls whether showing the success state is delayed, and
     * by how many milliseconds.
     */
    private static boolean mIsPostDelayedSuccessStatus;
    private static long mPostDelayMillis;
    private static AnimationType mSpassAnimationType = AnimationType.NONE;
    /**
     * Handler and callback that screens can fetch; both are null until assigned.
     */
    private static Handler mCancelHandler;
    private static IOnePassFingerPrintErrorMessageCallback mErrorMessageCallback;

    public static int GetFingerPrintLayout() {
        return mFingerPrintLayout;
    }

    public static int GetTitleColor() {
        return mTitleColor;
    }

    /**
     * Like every setter here, it replaces the shared value for all later readers.
     */
    public static void SetTitleColor(int titleColor) {
        mTitleColor = titleColor;
    }

    public static String GetTitleText() {
        return mTitleText;
    }

    public static void SetTitleText(String titleText) {
        mTitleText = titleText;
    }

    public static int GetHintColor() {
        return mHintColor;
    }

    public static void SetHintColor(int hintColor) {
        mHintColor = hintColor;
    }

    public static int GetHintImgResId() {
        return mHintImgResId;
    }

    public static String GetHintText() {
        return mHintText;
    }

    public static void SetHintText(String hintText) {
        mHintText = hintText;
    }

    public static int GetFailColor() {
        return mFailColor;
    }

    public static void SetFailColor(int failColor) {
        mFailColor = failColor;
    }

    public static int GetFailImgResId() {
        return mFailImgResId;
    }

    public static String GetFailText() {
        return mFailText;
    }

    public static void SetFailText(String failText) {
        mFailText = failText;
    }

    public static String GetFailTitleText() {
        return mFailTitleText;
    }

    public static String GetFailHintText() {
        return mFailHintText;
    }

    public static int GetOverTryImgResId() {
        return mOverTryImgResId;
    }

    public static int GetSuccessTextColor() {
        return mSuccessTextColor;
    }

    /**
     * Returns the success image id, which is held in mSuccessImgResId.
     */
    public static int GetSucccesImgResId() {
        return mSuccessImgResId;
    }

    public static String GetSuccessText() {
        return mSuccessText;
    }

    public static boolean IsUseAniGIF() {
        return mIsUseAniGIF;
    }

    public static boolean IsUseBiometric() {
        return mIsUseBiometric;
    }

    public static String GetBiometricTitle() {
        return mBiometricTitle;
    }

    public static String GetBiometricSubTitle() {
        return mBiometricSubTitle;
    }

    public static String GetBiometricDescription() {
        return mBiometricDescription;
    }

    public static String GetBiometricCancel() {
        return mBiometricCancel;
    }

    public static int GetNavigationBarColor() {
        return mNavigationBarColor;
    }

    public static boolean IsLightNavigationBar() {
        return mIsLightNavigationBar;
    }

    public static boolean IsPostDelayedSuccessStatus() {
        return mIsPostDelayedSuccessStatus;
    }

    public static long GetPostDelayMillis() {
        return mPostDelayMillis;
    }

    /**
     * Returns the value stored by SetAnimationType.
     */
    public static AnimationType GetSpassAnimationType() {
        return mSpassAnimationType;
    }

    /**
     * Stores the value as given; passing null makes GetSpassAnimationType return null rather than
     * NONE.
     */
    public static void SetAnimationType(AnimationType animationType) {
        mSpassAnimationType = animationType;
    }

    public static Handler GetCancelHandler() {
        return mCancelHandler;
    }

    public static IOnePassFingerPrintErrorMessageCallback GetErrorMessageCallback() {
        return mErrorMessageCallback;
    }

}

/*
 * Holds process-wide SDK settings in static fields: callers store values through the Set methods
 * and other code reads them back through the Get and Is accessors, so no instance is needed and
 * values last as long as the class stays loaded. PrepareInit and Release bracket the two database
 * helpers: the first obtains both helpers with a context, and the second clears the view-ID map
 * and releases whichever helpers a null-context lookup returns. The two deprecated setters forward
 * inverted flags to OMSPinManager.
 */
package com.dalleria.oms;

import android.content.Context;

import com.dalleria.oms.asm.model.AsmDbHelper;
import com.dalleria.oms.auth.data.AuthDbHelper;

import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.SSLSocketFactory;

public class OMSManager {

    public static final String AUTHTYPE_FINGER = "finger";
    public static final String AUTHTYPE_PATTERN = "pattern";
    public static final String AUTHTYPE_PASSCODE = "passcode";
    public static final String AUTHTYPE_FACE = "face";
    public static final String AUTHTYPE_EYE = "eye";
    public static final String AUTHTYPE_VOICE = "voice";
    public static final String AUTHTYPE_LOCATION = "location";
    public static final String AUTHTYPE_HAND = "hand";

    private static String mDeviceBizRequestpath = "/interfDeviceBiz/processRequest.do";
    private static int mDeviceidOption;
    private static boolean mIsSupportedEnv = true;
    private static boolean mIsLightSatusBar;
    private static boolean mIsLog;
    private static boolean mIsUseVerifyCountFromServer;
    private static Map<String, Object> mMapViewCertficateInfoViewResID;

    /**
     * Both version parts stay -1 until setSamsungPassVersion is called, so -1 means no version was
     * set.
     */
    private static int mSPassMajorVer = -1;
    private static int mSPassMinorVer = -1;

    /**
     * Null until SetSSLSocketFactory is called; GetSSLSocketFactory hands back whatever was
     * stored.
     */
    private static SSLSocketFactory mSSLSocketFactory;
    private static String mServiceDomain = "https://auth-dev.example:8445";

    public static int GetDeviceIDOption() {
        return mDeviceidOption;
    }

    public static boolean GetLightStatusBar() {
        return mIsLightSatusBar;
    }

    public static boolean GetRaonLog() {
        return mIsLog;
    }

    public static SSLSocketFactory GetSSLSocketFactory() {
        return mSSLSocketFactory;
    }

    /**
     * Returns -1 when the map was never filled, was cleared by Release, or has no entry for the
     * key; otherwise it unboxes the stored Integer. For example, after
     * SetViewCertficateInfoViewResID("title", 42), a lookup of "title" gives 42 and "other" gives
     * -1.
     */
    public static int GetViewCertficateInfoViewResID(String key) {
        int resId;
        if (mMapViewCertficateInfoViewResID == null || mMapViewCertficateInfoViewResID.size() <= 0) {
            return -1;
        }
        Object res = mMapViewCertficateInfoViewResID.get(key);
        if (res == null) {
            resId = -1;
        } else {
            resId = ((Integer) res).intValue();
        }
        return resId;
    }

    public static boolean IsCheckSupportedEnv() {
        return mIsSupportedEnv;
    }

    public static boolean IsUseVerifyCountFromServer() {
        return mIsUseVerifyCountFromServer;
    }

    /**
     * Calls each helper's getInstance with the context only for its side effect; the returned
     * instances are discarded.
     */
    public static void PrepareInit(Context context) {
        AsmDbHelper.getInstance(context);
        AuthDbHelper.getInstance(context);
    }


    public static void Release() {

        // With the map gone, GetViewCertficateInfoViewResID returns -1 for every key until an ID
        // is set again.
        mMapViewCertficateInfoViewResID = null;

        // Each helper is looked up with a null context and released only if that lookup returns an
        // object; the auth helper goes before the ASM helper.
        if (AuthDbHelper.getInstance(null) != null) {
            AuthDbHelper.getInstance(null).release();
        }
        if (AsmDbHelper.getInstance(null) != null) {
            AsmDbHelper.getInstance(null).releaseContext();
        }
    }

    public static void SetCheckSupportedEnv(boolean isCheckSupportedEnv) {
        mIsSupportedEnv = isCheckSupportedEnv;
    }

    public static void SetDeviceIDOption(int deviceIDOption) {
        mDeviceidOption = deviceIDOption;
    }

    public static void SetLightStatusBar(boolean isLightStatusBar) {
        mIsLightSatusBar = isLightStatusBar;
    }

    public static void SetRaonLog(boolean isLog) {
        mIsLog = isLog;
    }

    public static void SetSSLSocketFactory(SSLSocketFactory sSLSocketFactory) {
        mSSLSocketFactory = sSLSocketFactory;
    }

    public static void SetUseVerifyCountFromServer(boolean useVerifyCountFromServer) {
        mIsUseVerifyCountFromServer = useVerifyCountFromServer;
    }

    public static void SetViewCertficateInfoViewResID(String key, int viewId) {
        if (mMapViewCertficateInfoViewResID == null) {
            // The map is created on the first set; a later put with the same key overwrites the
            // earlier ID.
            mMapViewCertficateInfoViewResID = new HashMap();
        }
        mMapViewCertficateInfoViewResID.put(key, Integer.valueOf(viewId));
    }

    public static int getSamsungPassMajorVer() {
        return mSPassMajorVer;
    }

    public static int getSamsungPassMinorVer() {
        return mSPassMinorVer;
    }

    public static void setSamsungPassVersion(int makorVer, int mimorVer) {
        mSPassMajorVer = makorVer;
        mSPassMinorVer = mimorVer;
    }

    @Deprecated
    public static void setUseConsecutivePin(boolean useConsecutivePin) {
        // Passes the negated flag, so true here stores false in OMSPinManager's consecutive-PIN
        // flag, and false stores true.
        OMSPinManager.setUseConsecutivePin(!useConsecutivePin);
    }

    @Deprecated
    public static void setUseSamePin(boolean useSamePin) {
        // Also negates, so true here turns OMSPinManager's same-PIN flag off.
        OMSPinManager.setUseSamePin(!useSamePin);
    }
}

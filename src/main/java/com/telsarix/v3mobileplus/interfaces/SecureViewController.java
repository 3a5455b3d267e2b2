package com.telsarix.v3mobileplus.interfaces;

import android.annotation.SuppressLint;
import android.content.Context;

import com.telsarix.v3mobileplus.secureview.SecureViewApplication;
import com.telsarix.v3mobileplus.secureview.SecureViewManager;

/**
 * SecureViewManager 의 메소드호출을 담당합니다.
 */
public class SecureViewController extends SecureViewManager {

    /**
     * A single instance for the process. The context kept beside it is captured only when the
     * instance is first created.
     */
    @SuppressLint("StaticFieldLeak")
    private static SecureViewController instance;

    private final Utils utils= new Utils();

    @SuppressLint("StaticFieldLeak")
    private static Context mCtx;

    private SecureViewController() {}

    /**
     * The context argument is stored only on the first call. Later calls return the same instance
     * and ignore their argument.
     */
    public static SecureViewController getInstance(Context context) {
        if (instance == null){
            synchronized (SecureViewController.class) {
                instance = new SecureViewController();
                mCtx= context;
            }
        }
        return instance;
    }

    public int exceptSecureView(Class... components) {
        try {
            // Returns 112 when the installed package's version is not above
            // SUPPORT_VERSION_SECUREVIEW or the package is absent, 0 on success, and -1 when any
            // exception is thrown.
            if(utils.isV3MPLowerVersionForSecureView(mCtx)) return 112;

            except(mCtx, components);
            return 0;
        } catch (Exception e) {
            return -1;
        }
    }

    public int removeSecureView() {
        try {
            if(utils.isV3MPLowerVersionForSecureView(mCtx)) return 112;

            remove(mCtx);
            return 0;
        } catch (Exception e) {
            return -1;
        }
    }

    public void setDeviceId(int deviceId) {
        super.setDeviceId(mCtx, deviceId);
        // The device id is stored first, and SecureView is then re-initialised so the new id is
        // used.
        SecureViewApplication.getInstance().initSecureViewforMPL();
    }

    public int setSecureView() {
        try {
            if(utils.isV3MPLowerVersionForSecureView(mCtx)) return 112;

            setSecureViewWithOptions(true, true);
            return 0;
        } catch (Exception e) {
            return -1;
        }
    }

    public int setSecureViewDetectOnly() {
        try {
            if(utils.isV3MPLowerVersionForSecureView(mCtx)) return 112;

            setSecureViewWithOptions(true, false);
            return 0;
        } catch (Exception e) {
            return -1;
        }
    }

    public int setSecureViewOnly() {
        try {
            if(utils.isV3MPLowerVersionForSecureView(mCtx)) return 112;

            setSecureViewWithOptions(false, true);
            return 0;
        } catch (Exception e) {
            return -1;
        }
    }


    public int setSecureViewWithOption(boolean isDetectOn, boolean isShieldOn) {
        try {
            if(utils.isV3MPLowerVersionForSecureView(mCtx)) return 112;

            setSecureViewWithOptions(isDetectOn, isShieldOn);
            return 0;
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * 주어진 옵션으로 SecureView 기능을 설정합니다.
     */
    private void setSecureViewWithOptions(boolean isDetectOn, boolean isShieldOn){
        // The third option is always passed as false from this class.
        super.setWithOptions(mCtx, isDetectOn, false, isShieldOn);
    }

    public int getDeviceId() {
        return super.getDeviceId(mCtx);
    }

    /**
     * V3Mobile+ 에 SecureView 장치 ID 를 설정합니다.
     */
    public int setMPLDeviceId(int deviceId){
        return V3MobilePlusCtl.getInstance(mCtx).setSecureViewDeviceId(deviceId);
    }
}

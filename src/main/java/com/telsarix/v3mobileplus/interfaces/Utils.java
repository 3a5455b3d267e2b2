package com.telsarix.v3mobileplus.interfaces;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;

/**
 * Version checks here treat a missing package as too old. The comparison is strictly greater-than.
 */
public class Utils {
    /**
     * 리스너 지원 V3MP버전.
     */
    public static final int SUPPORT_VERSION_LISTENER= 2031;

    /**
     * 루팅검사 지원 V3MP버전.
     */
    public final int SUPPORT_VERSION_ROOTCHECK= 1964;
    /**
     * SecureView 지원 V3MP버전.
     */
    public final int SUPPORT_VERSION_SECUREVIEW= 2031;
    /**
     * 단말 정보 제공 및 주기적 루팅검사 지원 V3MP버전.
     */
    public final int SUPPORT_VERSION_DEVICEINFO_INTERVAL_RC= 2236;

    public Utils() {}


    public boolean isUsbConnected(Context ctx) {
        // Registering a null receiver does not register anything. It only returns the last sticky
        // USB state broadcast, or null if none has been sent.
        Intent intent = ctx.registerReceiver(null, new IntentFilter("android.hardware.usb.action.USB_STATE"));
        return intent != null && intent.getExtras() != null && intent.getExtras().getBoolean("connected");
    }


    /**
     * True unless the installed versionCode is strictly greater than SUPPORT_VERSION_ROOTCHECK.
     * For example, 1964 gives true and 1965 gives false. A missing package gives true.
     */
    public boolean isV3MPLowerVersion(Context ctx) {
        boolean isV3MPLowerVersion= true;
        try{
            PackageInfo info= getMplPackageInfo(ctx);
            int mplVersion= info!=null ? info.versionCode : 0;
            if(mplVersion> SUPPORT_VERSION_ROOTCHECK) isV3MPLowerVersion= false;
        } catch(Exception ignore){}

        return isV3MPLowerVersion;
    }

    public boolean isV3MPLowerVersionForDeviceInfoAndIntervalRC(Context ctx) {
        boolean isV3MPLowerVersionForUnmanagedDeviceInfo= true;
        try{
            PackageInfo info= getMplPackageInfo(ctx);
            int mplVersion= info!=null ? info.versionCode : 0;
            if(mplVersion> SUPPORT_VERSION_DEVICEINFO_INTERVAL_RC) isV3MPLowerVersionForUnmanagedDeviceInfo= false;
        } catch(Exception ignore){}

        return isV3MPLowerVersionForUnmanagedDeviceInfo;
    }

    public boolean isV3MPLowerVersionForSecureView(Context ctx) {
        boolean isV3MPLowerVersion= true;
        try{
            PackageInfo info= getMplPackageInfo(ctx);
            int mplVersion= info!=null ? info.versionCode : 0;
            if(mplVersion> SUPPORT_VERSION_SECUREVIEW) isV3MPLowerVersion= false;
        } catch(Exception ignore){}

        return isV3MPLowerVersion;
    }

    /**
     * Same rule with a caller-supplied threshold. With versionOfSupport 2236, version 2236 is
     * still reported as lower.
     */
    public boolean isV3MPLowerVersion(Context ctx, int versionOfSupport) {
        boolean isV3MPLowerVersion= true;
        try{
            PackageInfo info= getMplPackageInfo(ctx);
            int mplVersion= info!=null ? info.versionCode : 0;
            if(mplVersion> versionOfSupport) isV3MPLowerVersion= false;
        } catch(Exception ignore){}

        return isV3MPLowerVersion;
    }

    public PackageInfo getMplPackageInfo(Context context) throws PackageManager.NameNotFoundException {
        // Throws NameNotFoundException when the package is not installed. The version checks above
        // catch it and report "lower".
        return context.getPackageManager().getPackageInfo("com.telsarix.v3mobileplus", PackageManager.GET_META_DATA);
    }


    public boolean isDebugEnable(Context context){
        // A missing setting reads as 0, so it is reported as disabled.
        return Settings.Secure.getInt(context.getContentResolver(), Settings.Global.ADB_ENABLED, 0) != 0;
    }
}

package com.telsarix.enginesdk;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.provider.Settings;

/**
 * Facts about the app and the device that reports and engine requests carry.
 */
public class MetadataManager {

    public static class ID {
        public static final int METADATA_ID_ANDROID_ID = 1;
        public static final int METADATA_ID_APP_VERSION_CODE = 2;
        public static final int METADATA_ID_DEVICE_NAME = 3;
        public static final int METADATA_ID_APP_PACKAGE_NAME = 4;
    }

    static volatile Context context;

    static void initialize(Context appContext) {
        context = appContext;
    }

    /** null before initialize or for an unknown id */
    public static String getString(int id) {
        Context c = context;
        if (c == null) {
            return null;
        }
        switch (id) {
            case ID.METADATA_ID_ANDROID_ID:
                return Settings.Secure.getString(c.getContentResolver(), Settings.Secure.ANDROID_ID);
            case ID.METADATA_ID_DEVICE_NAME:
                return Build.MODEL;
            case ID.METADATA_ID_APP_PACKAGE_NAME:
                return c.getPackageName();
            default:
                return null;
        }
    }

    /** -1 before initialize or for an unknown id */
    public static int getInt(int id) {
        PackageInfo info = packageInfo();
        return id == ID.METADATA_ID_APP_VERSION_CODE && info != null ? info.versionCode : -1;
    }

    static PackageInfo packageInfo() {
        Context c = context;
        try {
            return c == null ? null : c.getPackageManager().getPackageInfo(c.getPackageName(), 0);
        } catch (Exception e) {
            return null;
        }
    }
}

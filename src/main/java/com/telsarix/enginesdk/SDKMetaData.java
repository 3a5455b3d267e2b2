package com.telsarix.enginesdk;

import android.content.pm.PackageInfo;

/**
 * The time the SDK's files packed in the app's assets carry: the time the app was installed or last updated,
 * so working copies are refreshed after an app update.
 */
class SDKMetaData {

    /** 0 when it is not known (copies then keep the time they are written at) */
    static long getLastModifiedTime(String assetPath) {
        PackageInfo info = MetadataManager.packageInfo();
        return info == null ? 0L : info.lastUpdateTime;
    }
}

/*
 * Stand-in for the updater's native bridge (libupdater.so / SUarez through libEngineManager.so), which can't be
 * had. It loads no native library: every call reports what the bridge reports while no engine is loaded,
 * ENGINE_NOT_LOADED; a licence is never found valid.
 */
package com.telsarix.enginesdk.up;

import android.os.Build;
import android.util.Log;

import com.telsarix.enginesdk.Updater;

import java.io.File;
import java.util.TreeMap;

public class EngineManagerWrapper {
    /** The result of every engine call while no engine is loaded. */
    public static final int ENGINE_NOT_LOADED = -1;
    private static final String TAG = "telsarix";

    public EngineManagerWrapper(Updater context) {
    }

    public EngineManagerWrapper(UpdateAsyncTask task) {
    }

    /** The ABI whose engine files the app packs: the device's first. */
    public static String getCurrentABI() {
        return Build.SUPPORTED_ABIS.length > 0 ? Build.SUPPORTED_ABIS[0] : "";
    }

    public int loadUpdater(String updaterPath) {
        Log.w(TAG, "UP: " + (new File(updaterPath).exists() ? "no native updater in this build: " : "updater not found: ")
                + updaterPath);
        return ENGINE_NOT_LOADED;
    }

    public int unloadUpdater() {
        return ENGINE_NOT_LOADED;
    }

    public int initUpdater(String workingDir, int sdkVersion) {
        return ENGINE_NOT_LOADED;
    }

    public int checkLicenseValidity(String license, String packageName) {
        return ENGINE_NOT_LOADED;
    }

    public int checkAddOnLicensesValidity(String[] licenses, String packageName) {
        return ENGINE_NOT_LOADED;
    }

    /** No operation is allowed without a licence check. */
    public int getOperationFlag() {
        return 0;
    }

    public int getAddOnOperationFlag(String license) {
        return 0;
    }

    public int getProductCode() {
        return ENGINE_NOT_LOADED;
    }

    public int getVersionAll(TreeMap<String, String> versions) {
        return ENGINE_NOT_LOADED;
    }

    public int setDebugOption() {
        return ENGINE_NOT_LOADED;
    }

    public int cancelSuarez() {
        return ENGINE_NOT_LOADED;
    }

    public int startAuthentication(AuthElement element, AuthResult result) {
        return ENGINE_NOT_LOADED;
    }

    public int getUpdateInfo(CallbackInfo info) {
        return ENGINE_NOT_LOADED;
    }

    public int startUpdate(UpdateElement element, UpdateResult result) {
        return ENGINE_NOT_LOADED;
    }
}

/*
 * Stand-in for the root check engine's native bridge (librcengine.so through libEngineManager.so), which can't
 * be had. It loads no native library: every call reports what the bridge reports while no engine is loaded,
 * ENGINE_NOT_LOADED.
 */
package com.telsarix.enginesdk.rc;

import android.os.Build;
import android.util.Log;

import com.telsarix.enginesdk.RootChecker;

import java.io.File;
import java.util.TreeMap;

public class EngineManagerWrapper {
    /** The result of every engine call while no engine is loaded. */
    public static final int ENGINE_NOT_LOADED = -1;
    private static final String TAG = "telsarix";

    public EngineManagerWrapper(RootChecker context) {
    }

    /** The ABI whose engine files the app packs: the device's first. */
    public static String getCurrentABI() {
        return Build.SUPPORTED_ABIS.length > 0 ? Build.SUPPORTED_ABIS[0] : "";
    }

    public int loadEngine(String enginePath, String packageCodePath) {
        Log.w(TAG, "RC: " + (new File(enginePath).exists() ? "no native engine in this build: " : "engine not found: ")
                + enginePath);
        return ENGINE_NOT_LOADED;
    }

    public int unloadEngine() {
        return ENGINE_NOT_LOADED;
    }

    public int check(RootCheckElement element, RootCheckInfo info) {
        return ENGINE_NOT_LOADED;
    }

    public int getVersionAll(TreeMap<String, String> versions) {
        return ENGINE_NOT_LOADED;
    }

    public int setDebugOption() {
        return ENGINE_NOT_LOADED;
    }

    public int getToken(TamperDetectionElement element, StringBuffer token) {
        return ENGINE_NOT_LOADED;
    }

    public int verifyToken(TamperDetectionElement element, String token) {
        return ENGINE_NOT_LOADED;
    }

    public void tdsCancel() {
    }

    public void setHsResult(int result) {
    }

    public int getInitData(TamperDetectionElement element, StringBuffer initData) {
        return ENGINE_NOT_LOADED;
    }

    public int getVerifyData(String serverData, StringBuffer verifyData) {
        return ENGINE_NOT_LOADED;
    }

    public int getVerifyResult(String serverToken, StringBuffer result) {
        return ENGINE_NOT_LOADED;
    }
}

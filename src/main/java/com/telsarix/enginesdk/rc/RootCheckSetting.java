package com.telsarix.enginesdk.rc;

/**
 * Settings the root check engine reads: the hooking detection callback.
 */
public class RootCheckSetting {
    private static volatile HookingCheckCallback callback;

    public static void setCallback(HookingCheckCallback hookingCheckCallback) {
        callback = hookingCheckCallback;
    }
}

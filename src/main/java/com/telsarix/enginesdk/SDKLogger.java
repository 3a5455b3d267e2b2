package com.telsarix.enginesdk;

import android.util.Log;

/**
 * The SDK's log: normal entries always, debug entries only with debug logging on.
 */
public class SDKLogger {
    private static final String TAG = "telsarix";
    static volatile boolean debug = false;

    public static void normalLog(String tag, String message) {
        Log.i(TAG, tag + ": " + message);
    }

    public static void debugLog(String tag, String message) {
        if (debug) {
            Log.d(TAG, tag + ": " + message);
        }
    }
}

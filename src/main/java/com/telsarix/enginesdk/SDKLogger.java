package com.telsarix.enginesdk;

import android.util.Log;

/**
 * The SDK's log: normal entries at info level, debug entries at debug level.
 */
public class SDKLogger {
    private static final String TAG = "telsarix";

    public static void normalLog(String tag, String message) {
        Log.i(TAG, tag + ": " + message);
    }

    public static void debugLog(String tag, String message) {
        Log.d(TAG, tag + ": " + message);
    }
}

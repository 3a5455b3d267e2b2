package com.dalleria.ksw;

import android.content.Context;

/**
 * Stand-in for the vendor certificate library's loader (com.dalleria.ksw; no file of it in the first commit).
 * The stand-in is pure Java: there is no native library to load, so this only records the context.
 */
public class RSKSWLibrary {
    private static Context appContext;

    public static void initJniLib(Context context) throws RSKSWException {
        if (context == null) {
            throw new RSKSWException(-1, "no context");
        }
        appContext = context;
    }
}

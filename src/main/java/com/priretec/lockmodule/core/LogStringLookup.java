package com.priretec.lockmodule.core;

/**
 * String table of the pattern lock. The callers' arguments are hidden (emptied); no decoding is done here:
 * a lookup yields the value it is given.
 */
public final class LogStringLookup {
    private LogStringLookup() {
    }

    public static String lookup(String value) {
        return value;
    }
}

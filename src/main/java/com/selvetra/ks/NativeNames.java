package com.selvetra.ks;

/**
 * Names used by the ks package and its native bridge. The callers' arguments are hidden (emptied); no decoding
 * is done here: a lookup yields the value it is given.
 */
public final class NativeNames {
    private NativeNames() {
    }

    public static String get(String value) {
        return value;
    }

    public static String decode(String value) {
        return value;
    }
}

package com.selvetra.ks;

/**
 * String table of the ks package. The callers' arguments are hidden (emptied); no decoding is done here:
 * a lookup yields the value it is given.
 */
public final class StringTable {
    private StringTable() {
    }

    public static String get(String value) {
        return value;
    }
}

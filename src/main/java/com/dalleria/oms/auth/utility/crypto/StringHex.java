package com.dalleria.oms.auth.utility.crypto;

/**
 * String table of this package. The callers' arguments are hidden (emptied); no decoding is done here:
 * a lookup yields the value it is given.
 */
public final class StringHex {
    private StringHex() {
    }

    public static String decode(String value) {
        return value;
    }
}

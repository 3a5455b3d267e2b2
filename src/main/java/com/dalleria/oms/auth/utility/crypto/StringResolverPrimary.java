package com.dalleria.oms.auth.utility.crypto;

/**
 * String table of this package. The callers' arguments are hidden (emptied); no decoding is done here:
 * a lookup yields the value it is given.
 */
public final class StringResolverPrimary {
    private StringResolverPrimary() {
    }

    public static String resolve(String value) {
        return value;
    }
}

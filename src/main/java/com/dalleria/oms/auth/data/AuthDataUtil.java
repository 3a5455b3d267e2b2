package com.dalleria.oms.auth.data;

/**
 * String table of this package. The callers' arguments are hidden (emptied); no decoding is done here:
 * a lookup yields the value it is given.
 */
public final class AuthDataUtil {
    private AuthDataUtil() {
    }

    public static String unscramble(String value) {
        return value;
    }
}

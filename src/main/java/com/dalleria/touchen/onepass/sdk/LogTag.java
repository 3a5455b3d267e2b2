package com.dalleria.touchen.onepass.sdk;

/**
 * String table of the OnePass SDK. The callers' arguments are hidden (emptied); no decoding is done here:
 * a lookup yields the value it is given.
 */
public final class LogTag {
    private LogTag() {
    }

    public static String decrypt(String value) {
        return value;
    }
}

package com.dalleria.touchen.onepass.sdk.structs;

/**
 * String table of the OnePass SDK. The callers' arguments are hidden (emptied); no decoding is done here:
 * a lookup yields the value it is given.
 */
public final class LogLabel {
    private LogLabel() {
    }

    public static String decrypt(String value) {
        return value;
    }
}

package com.dalleria.touchen.onepass.sdk.misc;

/**
 * String table of the OnePass SDK. The callers' arguments are hidden (emptied); no decoding is done here:
 * a lookup yields the value it is given.
 */
public final class DebugFormatText {
    private DebugFormatText() {
    }

    public static String decodeString(String value) {
        return value;
    }
}

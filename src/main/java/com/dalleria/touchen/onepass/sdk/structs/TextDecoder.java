package com.dalleria.touchen.onepass.sdk.structs;

/**
 * String table of the OnePass SDK. The callers' arguments are hidden (emptied); no decoding is done here:
 * a lookup yields the value it is given.
 */
public final class TextDecoder {
    private TextDecoder() {
    }

    public static String decode(String value) {
        return value;
    }
}

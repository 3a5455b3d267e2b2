package com.quarira.transkey.pattern.zhanghai;

/**
 * String table of the keypad. The callers' arguments are hidden (emptied); no decoding is done here:
 * a lookup yields the value it is given.
 */
public final class StringDecoder {
    private StringDecoder() {
    }

    public static String decode(String value) {
        return value;
    }
}

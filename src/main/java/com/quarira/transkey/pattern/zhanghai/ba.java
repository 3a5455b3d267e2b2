package com.quarira.transkey.pattern.zhanghai;

/**
 * String table of the keypad. The callers' arguments are hidden (emptied); no decoding is done here:
 * a lookup yields the value it is given.
 */
public final class ba {
    private ba() {
    }

    public static String K(String value) {
        return value;
    }
}

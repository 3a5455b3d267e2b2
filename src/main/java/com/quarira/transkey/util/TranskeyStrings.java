package com.quarira.transkey.util;

/**
 * String table of the keypad. The callers' arguments are hidden (emptied); no decoding is done here:
 * a lookup yields the value it is given.
 */
public final class TranskeyStrings {
    private TranskeyStrings() {
    }

    public static String decode(String value) {
        return value;
    }
}

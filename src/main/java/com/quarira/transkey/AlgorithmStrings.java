package com.quarira.transkey;

/**
 * String table of the key derivers' algorithm names. The callers' arguments are hidden (emptied); no decoding
 * is done here: a lookup yields the value it is given.
 */
public final class AlgorithmStrings {
    private AlgorithmStrings() {
    }

    public static String decodeString(String value) {
        return value;
    }
}

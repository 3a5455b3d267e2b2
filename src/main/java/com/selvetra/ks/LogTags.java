package com.selvetra.ks;

/**
 * Log tags of the ks package. The callers' arguments are hidden (emptied); no decoding is done here: a lookup
 * yields the value it is given.
 */
public final class LogTags {
    private LogTags() {
    }

    public static String decode(String value) {
        return value;
    }
}

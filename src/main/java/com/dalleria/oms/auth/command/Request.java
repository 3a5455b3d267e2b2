package com.dalleria.oms.auth.command;

/**
 * String table of this package. The callers' arguments are hidden (emptied); no decoding is done here:
 * a lookup yields the value it is given.
 */
public final class Request {
    private Request() {
    }

    public static String decodeString(String value) {
        return value;
    }
}

package com.selvetra.ks;

/**
 * String table of the ks package used by the certificate relay. The callers' arguments are hidden (emptied); no
 * decoding is done here: a lookup yields the value it is given.
 */
public final class a_2 {
    private a_2() {
    }

    public static String a(String value) {
        return value;
    }
}

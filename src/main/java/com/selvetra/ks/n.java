package com.selvetra.ks;

import org.spongycastle.util.encoders.Hex;

/** Hex encoder. */
public final class n {
    private n() {
    }

    /** Lower-case hex. */
    public static String b(byte[] data) {
        return Hex.toHexString(data);
    }

    /** Upper-case hex. */
    public static String c(byte[] data) {
        return Hex.toHexString(data).toUpperCase(java.util.Locale.ROOT);
    }
}

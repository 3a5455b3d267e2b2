package com.selvetra.ks;

import org.spongycastle.util.encoders.Base64;

/** Base64 encoder. */
public final class d {
    private d() {
    }

    public static byte[] a(String text) {
        return Base64.decode(text);
    }

    public static byte[] b(byte[] data) {
        return Base64.encode(data);
    }
}

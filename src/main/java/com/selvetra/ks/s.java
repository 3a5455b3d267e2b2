package com.selvetra.ks;

import org.spongycastle.util.encoders.Base64;

/** Certificate text (PEM or bare base64) to DER. */
public final class s {
    private s() {
    }

    public static byte[] a(String text) {
        if (text == null) {
            throw new m(-1);
        }
        try {
            return PemUtil.decodePem(text);
        } catch (Exception e) {
            throw new m(-1);
        }
    }
}

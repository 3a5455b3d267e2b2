package com.dalleria.ksw;

import org.spongycastle.util.encoders.Base64;

/**
 * Stand-in for the vendor certificate module's encoder (com.dalleria.ksw): the callers use type 4, base64.
 */
public final class RSKSWUtils {
    public static final int BASE64 = 4;

    private RSKSWUtils() {
    }

    public static String encode(byte[] data, int type) throws RSKSWException {
        if (type != BASE64) {
            throw new RSKSWException(-1, "unknown encoding type " + type);
        }
        return Base64.toBase64String(data);
    }
}

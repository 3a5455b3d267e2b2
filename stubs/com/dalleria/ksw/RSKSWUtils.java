package com.dalleria.ksw;

import android.util.Base64;

/**
 * Stand-in for the vendor certificate library's encoders (com.dalleria.ksw; no file of it in the first commit):
 * encode(data, 4) gives Base64 without line breaks, the other kinds hex.
 */
public class RSKSWUtils {
    public static final int ENCODE_BASE64 = 4;

    public static String encode(byte[] data, int kind) {
        if (kind == ENCODE_BASE64) {
            return Base64.encodeToString(data, Base64.NO_WRAP);
        }
        StringBuilder hex = new StringBuilder();
        for (byte b : data) {
            hex.append(String.format("%02X", b & 0xff));
        }
        return hex.toString();
    }
}

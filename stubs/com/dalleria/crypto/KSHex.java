package com.dalleria.crypto;

/**
 * Stand-in for the vendor's crypto module hex helper (com.dalleria.crypto, no file of it in the first commit):
 * only the member the OnePass SDK calls.
 */
public class KSHex {
    private static final char[] LOWER = "0123456789abcdef".toCharArray();

    public static String encodeLower(byte[] data) {
        char[] out = new char[data.length * 2];
        for (int i = 0; i < data.length; i++) {
            out[i * 2] = LOWER[(data[i] >> 4) & 0x0f];
            out[i * 2 + 1] = LOWER[data[i] & 0x0f];
        }
        return new String(out);
    }
}

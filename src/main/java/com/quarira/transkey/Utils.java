/*
 * Converts hex text to bytes and copies a byte range, filling with zeros where the source runs
 * short.
 */
package com.quarira.transkey;

/**
 * Byte helpers of the keypad.
 */
public class Utils {

    /** "0a1B.." -> bytes; an odd or non-hex string gives null. */
    public static byte[] hexToByteArray(String hex) {
        if (hex == null || hex.length() % 2 != 0) {
            return null;
        }
        byte[] out = new byte[hex.length() / 2];
        for (int i = 0; i < out.length; i++) {
            int hi = Character.digit(hex.charAt(2 * i), 16);
            int lo = Character.digit(hex.charAt(2 * i + 1), 16);
            if (hi < 0 || lo < 0) {
                return null;
            }
            // Each output byte takes two characters: "3f" gives hi 3 and lo 15, so (3 << 4) | 15 =
            // 63.
            out[i] = (byte) ((hi << 4) | lo);
        }
        return out;
    }

    public static byte[] copyOfRange(byte[] from, int start, int end) {
        byte[] out = new byte[end - start];
        // The copy stops at the end of the source, so copyOfRange(new byte[4], 2, 6) copies 2
        // bytes and leaves the last 2 zero.
        System.arraycopy(from, start, out, 0, Math.min(from.length - start, out.length));
        return out;
    }
}

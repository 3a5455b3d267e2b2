package com.priretec.fido.util;

/**
 * Utilities for encoding and decoding the Base64 representation of
 * binary data.
 */
public class Base64Codec {

    /**
     * Decode the Base64-encoded data in input and return the data in
     * a new byte array.
     *
     * @throws IllegalArgumentException if the input is malformed
     */
    public static byte[] decode(byte[] input) {
        return Base64Core.decode(input, Base64Core.OPT_NONE);
    }

    /**
     * Decode the Base64-encoded data in input and return the data in
     * a new byte array.
     *
     * @param str the input String to decode, which is converted to
     * bytes using the default charset
     * @throws IllegalArgumentException if the input is malformed
     */
    public static byte[] decode(String str) {
        return Base64Core.decode(str, Base64Core.OPT_NONE);
    }

    public static byte[] encode(byte[] input) {
        return Base64Core.encode(input, 2);
    }
    
    public static String encodeToString(byte[] input) {
        return Base64Core.encodeToString(input, 2);
    }
}

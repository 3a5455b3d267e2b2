/*
 * Thin static wrappers that pass bytes or strings straight to the imported URL-safe Base64 codec.
 * The class also has a character unscrambler.
 */
package com.dalleria.oms.asm.utility;

import com.priretec.fido.util.UrlSafeBase64Codec;

public class Base64URLHelper {
    public static byte[] decode(byte[] input) {
        return UrlSafeBase64Codec.decode(input);
    }

    public static byte[] encode(byte[] input) {
        return UrlSafeBase64Codec.encode(input);
    }

    public static String encodeToString(byte[] input) {
        return UrlSafeBase64Codec.encodeToString(input);
    }

    public static byte[] decode(String str) {
        return UrlSafeBase64Codec.decode(str);
    }

    // Decodes a string whose characters are XORed with two alternating keys, starting from the end
    public static String unscramble(String str) {
        String obfuscated = str;

        int length = obfuscated.length();
        char[] buffer = new char[length];

        // The walk starts at the last index: the last character is XORed with 68, the one before
        // it with 28, and so on alternately. For length 3, indices 2, 1 and 0 take 68, 28 and 68.
        int index = length - 1;
        while (index >= 0) {
            buffer[index] = (char) (obfuscated.charAt(index) ^ 68);
            index--;
            if (index >= 0) {
                buffer[index] = (char) (obfuscated.charAt(index) ^ 28);
                index--;
            } else {
                break;
            }
        }
        return new String(buffer);
    }
}

package com.dalleria.oms.asm.utility;

public class Base64URLHelper {
    public static byte[] decode(byte[] input) {
        return Base64Codec.decode(input, 8);
    }

    public static byte[] encode(byte[] input) {
        return Base64Codec.encode(input, 11);
    }

    public static String encodeToString(byte[] input) {
        return Base64Codec.encodeToString(input, 11);
    }

    public static byte[] decode(String str) {
        return Base64Codec.decode(str, 8);
    }

    // Decodes a string whose characters are XORed with two alternating keys, starting from the end
    public static String unscramble(String str) {
        String obfuscated = str;

        int length = obfuscated.length();
        char[] buffer = new char[length];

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

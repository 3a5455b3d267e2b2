/*
 * Character helpers: an alternating XOR over a string that undoes itself, plus private digit and
 * control-character checks.
 */
package com.dalleria.oms.asm;

public class TextUtil {
    /**
     * Maps 0–9 to '0'–'9' and 10–35 to 'a'–'z'; for example, digit 11 in radix 16 gives 'b'.
     * Out-of-range input gives char 0.
     */
    private static char toDigit(int digit, int radix) {
        if (digit < radix && digit >= 0 && radix >= 2 && radix <= 36) {
            return (char) (digit < 10 ? digit + 48 : (digit - 10) + 97);
        }
        return 0;
    }

    // Walks the text from the end, XOR-ing characters alternately with 0x0A and 0x06.
    public static String xorTransform(String text) {
        // Running it twice restores the input, because each position gets the same mask both
        // times; for a length of 3, indices 2 and 0 get 0x0A and index 1 gets 0x06.
        int length = text.length();
        char[] xorText = new char[length];
        int i = length - 1;
        while (i >= 0) {
            int i2 = i - 1;
            xorText[i] = (char) (text.charAt(i) ^ 10);
            if (i2 < 0) {
                break;
            }
            i = i2 - 1;
            xorText[i2] = (char) (text.charAt(i2) ^ 6);
        }
        return new String(xorText);
    }

    /**
     * True for 0–31 and 127–159, and false for anything above 159.
     */
    private static boolean isControlChar(char tmp) {
        if (tmp <= 159) {
            return tmp <= 31 || tmp >= 127;
        }
        return false;
    }
}

/*
 * Produces 20-character keys, plus a character unscrambler. Each key method builds a prefix (hex
 * of a random long, decimal of a random long, or the current time in milliseconds). It copies the
 * prefix into a fresh 20-character array and fills the remaining slots with random decimal digits.
 */
package com.dalleria.oms.asm.utility;

import java.security.SecureRandom;

public class RandomKeyGenerator {
    /**
     * Each of these equals the 20-character length that every key method produces.
     */
    public static final int KEY_SIZE = 20;
    public static final int NUMBER_KEY_SIZE = 20;
    public static final int NUMBER_SEQ_KEY_SIZE = 20;

    public String nextKey() {
        SecureRandom secureRandom = new SecureRandom();
        // Long.toHexString gives at most 16 hex digits (exactly 16 for a negative long), so at
        // least 4 random digits follow.
        char[] randomCode = Long.toHexString(((System.currentTimeMillis() & secureRandom.nextLong()) | new SecureRandom().nextLong()) ^ new SecureRandom().nextLong()).toUpperCase().toCharArray();
        char[] keyChars = new char[20];
        System.arraycopy(randomCode, 0, keyChars, 0, randomCode.length);
        for (int i = randomCode.length; i < 20; i++) {
            // 48 is the character '0', so each padding character is a digit from 0 to 9.
            keyChars[i] = (char) (new SecureRandom().nextInt(10) + 48);
        }
        return String.valueOf(keyChars);
    }

    public String nextNumberKey() {
        SecureRandom secureRandom = new SecureRandom();
        // Math.abs of Long.MIN_VALUE stays negative and prints as 20 characters with the minus
        // sign, which exactly fills the array. Every other value gives at most 19 digits.
        char[] randomCode = Long.toString(Math.abs(((System.currentTimeMillis() & secureRandom.nextLong()) | new SecureRandom().nextLong()) ^ new SecureRandom().nextLong())).toCharArray();
        char[] keyChars = new char[20];
        System.arraycopy(randomCode, 0, keyChars, 0, randomCode.length);
        for (int i = randomCode.length; i < 20; i++) {
            keyChars[i] = (char) (new SecureRandom().nextInt(10) + 48);
        }
        return String.valueOf(keyChars);
    }

    /**
     * synchronized plus the 1 ms sleep keeps calls on one instance at least a millisecond apart,
     * so their time prefixes normally differ. A 13-digit millisecond value leaves 7 slots for
     * random digits.
     */
    public synchronized String nextSeqNumberKey() {
        long millis = 0;
        try {
            Thread.sleep(1);
            millis = System.currentTimeMillis();
        } catch (InterruptedException ignored) {
        }
        char[] randomCode = Long.toString(millis).toCharArray();
        char[] keyChars = new char[20];
        System.arraycopy(randomCode, 0, keyChars, 0, randomCode.length);
        for (int i = randomCode.length; i < 20; i++) {
            keyChars[i] = (char) (new SecureRandom().nextInt(10) + 48);
        }
        return String.valueOf(keyChars);
    }

    // Decodes a string whose characters are XORed with two alternating keys, starting from the end
    public static String unscramble(String str) {
        String userCode = str;

        int length = userCode.length();
        char[] buffer = new char[length];

        int i = length - 1;
        while (i >= 0) {
            // Same walk from the end as the other unscrambler, but the last character takes 86 and
            // the one before it takes 103.
            buffer[i] = (char) (userCode.charAt(i) ^ 86);
            i--;
            if (i >= 0) {
                buffer[i] = (char) (userCode.charAt(i) ^ 103);
                i--;
            } else {
                return new String(buffer);
            }
        }
        return new String(buffer);
    }
}

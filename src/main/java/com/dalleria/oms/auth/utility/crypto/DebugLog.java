package com.dalleria.oms.auth.utility.crypto;

public class DebugLog {
    private static final String TAG = "lumen";
    private static final boolean ENABLED = true;

    public DebugLog() {
    }

    public static void logInfo(String message) {
    }

    public static void logInfoTagged(String tag, String message) {
    }

    public static void logError(String tag, String message) {
    }

    public static char toDigit(int digit, int radix) {
        if (digit < radix && digit >= 0 && radix >= 2 && radix <= 36) {
            char result;
            if (digit < 10) {
                result = (char) (48 + digit);
            } else {
                result = (char) (97 + digit - 10);
            }

            return result;
        } else {
            return '\u0000';
        }
    }

    public static void logMessage(String message) {
    }

    public static void logMessageTagged(String tag, String message) {
    }

    public static void logBytes(String label, byte[] data) {
    }

    public static void logBytesRange(String label, byte[] data, int offset, int length) {
    }

    public static void logHex(byte[] data) {
    }

    public static boolean isNonPrintable(char c) {
        return c <= '\u009f' && (c <= '\u001f' || c >= '\u007f');
    }
}

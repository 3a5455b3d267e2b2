/*
 * Static logging front end for the license code that writes to the Android log only while a
 * process-wide flag is on; the flag starts off and is changed through setFLAG. Besides plain e, i,
 * v and w pass-throughs, it prints byte arrays as a hex dump and exceptions frame by frame, both
 * under the LOGKEY tag.
 */
package com.dalleria.license;

import android.util.Log;

public final class RSLLog {
    static private boolean enabled = false;

    public static final String LOGKEY = "";

    /**
     * Held only so getInstance has an object to return; every logging method is static.
     */
    private static RSLLog INSTANCE = new RSLLog();

    private RSLLog() {
    }

    /**
     * Formats 16 bytes per row: uppercase hex pairs each followed by ':', then padding pieces,
     * then the same bytes as characters with control codes shown as '.'.
     */
    private static void dumpHex(byte[] data) {
        if (!enabled) return;
        int index = 0;
        int length = data.length;
        int rowCount = length / 16;

        Log.i(LOGKEY, LicenseStrings.get(""));
        Log.i(LOGKEY, LicenseStrings.get(""));
        // rowCount is length / 16 and the loop runs rows 0 through rowCount inclusive; for 20
        // bytes that is rows 0 and 1, holding 16 and 4 bytes.
        for (int row = 0; row <= rowCount; row++) {
            StringBuffer sb = new StringBuffer(50 + 33);
            int rowBytes = Math.min(16, length - 16 * row);
            for (int i = 0; i < rowBytes; ++i) {
                index = 16*row + i;
                // Masking after the shift undoes sign extension: byte 0xA3 is -93, shifting gives
                // -6, and & 0x0f yields 10, which digitChar turns into 'a' and the next line
                // uppercases to 'A'.
                char high = digitChar((data[index] >> 4) & 0x0f, 16);
                char low   = digitChar( data[index] & 0x0f, 16);
                sb.append(Character.toUpperCase(high)).append(Character.toUpperCase(low));
                sb.append(':');
            }
            // Counts from 16 down to rowBytes, appending 17 - rowBytes padding pieces, for example
            // 13 for a 4-byte row, so shorter rows get more filler before the character column.
            for (int i = 16; i >= rowBytes; i--) {
                sb.append(LicenseStrings.get(""));
            }
            for (int i = 0; i < rowBytes; i++) {
                index = 16*row + i;
                char ch = (char) data[index];
                if (isUnprintable(ch)) {
                    sb.append('.');
                } else {
                    sb.append((char) data[index]);
                }
            }
            Log.i(LOGKEY, LicenseStrings.get("") + sb);
        }
    }

    public static void d(String tag, String message) {
        // debug output is never written
        if (enabled) {

        }
    }

    public static void e(String tag, String message) {
        if (enabled) Log.e(tag, message);
    }

    public static RSLLog getInstance() {

        return INSTANCE;
    }

    public static void i(String tag, String message) {
        if (enabled) Log.i(tag, message);
    }

    public static boolean isFLAG() {

        return enabled;
    }

    /**
     * Nothing is logged while the flag is off. A null array logs only the title line, and a
     * non-null array with a null title logs nothing.
     */
    public static void printHex(String title, byte[] data) {
        if (!enabled) return;

        if (data == null) {
            Log.i(LOGKEY, LicenseStrings.get("") + title + LicenseStrings.get(""));
            return;
        }
        if (title != null) {
            Log.i(LOGKEY, LicenseStrings.get("") + title + LicenseStrings.get("") + data.length + LicenseStrings.get(""));
            dumpHex(data);
        }
    }

    public static void printStackTrace(Exception e) {
        printStackTrace(null, e);
    }

    public static void setFLAG(boolean bFlag) {

        enabled = bFlag;
    }

    public static void v(String message) {
        v(LOGKEY, message);
    }
    
    public static void v(String tag, String message) {
        if (enabled) {

            Log.v(tag, message);
        }
    }

    public static void w(String tag, String message) {
        if (enabled) {

            Log.w(tag, message);
        }
    }

    /**
     * Every line starts with a head prefix that stays empty without a title. The exception's
     * toString and message come first, then one line per stack frame with class, method, file name
     * and line number.
     */
    public static void printStackTrace(String title, Exception e) {
        if (!enabled) return;
        String head = "";
        if (title == null) {
            head = "";
        } else {
            head = LicenseStrings.get("") + title + LicenseStrings.get("");
        }
        Log.i(LOGKEY, head + LicenseStrings.get("") + e.toString() + LicenseStrings.get("") + e.getMessage());
        StackTraceElement[] elements = e.getStackTrace();
        for (StackTraceElement element : elements) {
            Log.i(LOGKEY, head + LicenseStrings.get("") + element.getClassName() + LicenseStrings.get("") +
                    element.getMethodName() + LicenseStrings.get("") + element.getFileName() + LicenseStrings.get("") +
                    element.getLineNumber() + LicenseStrings.get(""));
        }
    }

    /**
     * Returns the digit for v in radix r, using '0' to '9' then lowercase letters, so v = 11 gives
     * 'b'; a v outside 0 to r - 1 or a radix outside Character's limits gives char 0.
     */
    private static char digitChar(int v, int r) {
        char ret = 0;
        if ((v < r) && (v >= 0) && (r >= Character.MIN_RADIX) && (r <= Character.MAX_RADIX)) {
            int val = (v < 10 ? '0' + v : 'a' + (v - 10));
            ret = (char) val;
        }
        return ret;
    }

    /**
     * True for the C0 controls up to U+001F and for U+007F through U+009F, which covers DEL and
     * the C1 controls; anything above U+009F counts as printable.
     */
    private static boolean isUnprintable(char c) {
        return (c <= '\u009f') && ((c <= '\u001f') || ((c >= '\u007f')));
    }
}

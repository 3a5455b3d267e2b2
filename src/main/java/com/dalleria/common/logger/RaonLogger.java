/*
 * Deprecated static facade whose level methods forward to the same-named OnePassLogger methods. It
 * keeps its own debug flag and its own log4j reference. Its printHex(byte[]) is a separate copy of
 * the dump that builds some header and padding text from Base64Utils.unmask instead of
 * RSLogger.decrypt.
 */
package com.dalleria.common.logger;

import android.util.Log;

import com.dalleria.common.http.Base64Utils;

import org.apache.log4j.Logger;

@Deprecated
public class RaonLogger {

    static final String TAG = "OnePass";

    private static boolean isWriteLog;

    /**
     * Read and written only through GetIsDebug and SetIsDebug; false until set.
     */
    private static boolean isDebug;

    /**
     * Separate from OnePassLogger's logger field; printHex(byte[]) here writes through it, so this
     * class's SetLogger must run before that dump is used while GetIsCollectLog is true.
     */
    private static Logger logger;

    public static boolean GetIsDebug()
    {
        return isDebug;
    }

    public static void SetIsDebug(boolean _val)
    {
        isDebug = _val;
    }

    public static void SetLogger() {
        logger = Logger.getLogger("OnePassLogger");
    }

    public static void a(String msg)
    {
        OnePassLogger.a(msg);
    }

    public static void d(String tag, String method, String msg)
    {
        OnePassLogger.d(tag, method, msg);
    }

    public static void e(String tag, String method, String msg)
    {
        OnePassLogger.e(tag, method, msg);
    }

    public static void i(String tag, String method, String msg)
    {
        OnePassLogger.i(tag, method, msg);
    }

    public static void printHex(String tag, String method, String msg, byte[] data)
    {
        OnePassLogger.printHex(tag, method, msg, data);
    }


    public static void v(String msg)
    {
        OnePassLogger.v(msg);
    }

    public static void w(String tag, String method, String msg)
    {
        OnePassLogger.w(tag, method, msg);
    }

    public static void a(String tag, String method, String msg) {
        OnePassLogger.a(tag, method, msg);
    }

    /**
     * Returns true without consulting OPLoggerManager, so it says nothing about whether Logcat or
     * log4j output is on.
     */
    public static boolean IsLogging()
    {
        return true;
    }

    /**
     * Same row layout as OnePassLogger.printHex(byte[]): 16 bytes per row, hex pairs, padding,
     * then the text, so 20 bytes give rows of 16 and 4. Logcat output is not gated by any writable
     * check.
     */
    public static void printHex(byte[] data) {
        int bytes = data.length;
        int rowLen = 16;

        StringBuffer osp = null;
        int row;
        int col;

        Log.i(TAG, Base64Utils.unmask(""));
        Log.i(TAG, RSLogger.decrypt(""));

        if(OPLoggerManager.GetIsCollectLog())
        {
            logger.info(Base64Utils.unmask(""));
            logger.info(RSLogger.decrypt(""));
        }

        for (row = 0; row <= bytes / rowLen; row++) {
            osp = new StringBuffer(83);
            int current = row * rowLen;
            int remaining = bytes - current;
            int rowBytes = Math.min(rowLen, remaining);

            for (col = 0; col < rowBytes; col++) {
                int theByte = data[col + current];
                // The 0xF masks undo sign extension, so byte -1 prints as FF:.
                char theDigit = forDigit(theByte >> 4 & 0xF, 0x10);
                osp.append(Character.toUpperCase(theDigit));
                theDigit = forDigit(theByte & 0xF, 0x10);
                osp.append(Character.toUpperCase(theDigit));
                osp.append(':');
            }

            // pad short rows up to the full row length.
            for (col = rowLen; col >= rowBytes; col--) {
                // col runs from 16 down to rowBytes, so padding is appended 17 - rowBytes times.
                osp.append(Base64Utils.unmask(""));
            }

            // print the text representation.
            for (col = 0; col < rowBytes; col++) {
                char c = (char) data[col + current];

                if (isISOControl(c)) {
                    osp.append('.');
                } else {
                    osp.append(c);
                }
            }
            Log.i(TAG, RSLogger.decrypt("")+ osp);

            if(OPLoggerManager.GetIsCollectLog())
                logger.info(Base64Utils.unmask("") + osp);
        }
    }

    /**
     * Same logic as OnePassLogger.forDigit: forDigit(15, 16) is 'f' and forDigit(16, 16) is char
     * 0.
     */
    public static char forDigit(int digit, int radix) {
        if ((digit >= radix) || (digit < 0)) {
            return 0;
        }
        if((radix < Character.MIN_RADIX) || (radix > Character.MAX_RADIX)) {
            return 0;
        }
        if(digit < 10) {
            return (char)('0' + digit);
        }
        return (char)('a' - 10 + digit);
    }

    /**
     * Same logic as OnePassLogger.isISOControl: true for U+0000 to U+001F and U+007F to U+009F.
     */
    public static boolean isISOControl(char ch) {
        return ch <= 0x9F && (ch <= 0x1F || ch >= 0x7F);
    }
}

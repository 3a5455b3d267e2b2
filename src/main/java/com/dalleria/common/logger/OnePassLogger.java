/*
 * Static logging facade that sends messages to Android Logcat and, separately, to a log4j logger.
 * The level methods first ask OPLoggerManager.GetIsWritableLog, either globally or for a given
 * tag, before touching Logcat. Most of them cut the text into 4000-character pieces so no single
 * Logcat entry exceeds the platform's per-entry size limit. A second, independent GetIsCollectLog
 * check decides whether log4j also gets the entry. Three-argument overloads log under the fixed
 * TAG, while four-argument overloads use the caller's tag as the Logcat tag. The printHex family
 * adds a hexadecimal-and-text dump of a byte array, 16 bytes per line.
 */
package com.dalleria.common.logger;

import android.util.Log;

import org.apache.log4j.Logger;

public class OnePassLogger {

    /**
     * Logcat tag used by the overloads that take no Logcat tag from the caller, and by
     * printHex(byte[]) for its header and dump rows.
     */
    static final String TAG = "OnePass";

    /**
     * Starts null; SetLogger must run before any call reaches a log4j write while GetIsCollectLog
     * is true, or that call throws NullPointerException.
     */
    private static Logger mLogger = null;

    /**
     * log4j returns the same Logger for the same name, so this and RaonLogger.SetLogger end up
     * holding one shared logger instance.
     */
    public static void SetLogger() {
        mLogger = Logger.getLogger("OnePassLogger");
    }

    /**
     * Writes at Log.ASSERT priority through Log.println; a 9000-character message becomes Logcat
     * entries of 4000, 4000 and 1000 characters.
     */
    public static void a(String msg) {
        if(OPLoggerManager.GetIsWritableLog()) {
            // An empty message skips the loop and writes nothing to Logcat; a null message throws
            // NullPointerException at length().
            while (msg.length() > 0) {
                if (msg.length() > 4000) {
                    Log.println(Log.ASSERT, TAG, msg.substring(0, 4000));
                    // Keeping only the tail lets the loop treat the rest like a new message until
                    // 4000 or fewer characters remain.
                    msg = msg.substring(4000);
                    if (OPLoggerManager.GetIsCollectLog())
                        mLogger.fatal(msg);
                } else {
                    Log.println(Log.ASSERT, TAG, msg);
                    if (OPLoggerManager.GetIsCollectLog())
                        mLogger.fatal(msg);
                    break;
                }
            }
        }
    }

    /**
     * Joins the parts in order, with RSLogger.decrypt results placed between tag and method and
     * between method and msg; no part is null-checked, so a null part is concatenated as the text
     * null.
     */
    public static String buildLogMsg(String tag, String method, String msg) {
        return tag + RSLogger.decrypt("")  + method + RSLogger.decrypt("") + RSLogger.decrypt("") + msg;
    }

    public static void d(String tag, String method, String msg) {
        if(OPLoggerManager.GetIsWritableLog()) {
            while (msg.length() > 0) {
                if (msg.length() > 4000) {
                    buildLogMsg(tag, method, msg.substring(0, 4000));
                    msg = msg.substring(4000);
                } else {
                    buildLogMsg(tag, method, msg);
                    break;
                }
            }
        }
        // This check does not depend on GetIsWritableLog, so log4j collection can stay on while
        // Logcat output is switched off.
        if(OPLoggerManager.GetIsCollectLog())
            mLogger.debug(buildLogMsg(tag, method, msg));
    }

    /**
     * Each Logcat piece goes through buildLogMsg, so every entry of a split message repeats tag
     * and method; a 4001-character message yields two Log.e calls carrying 4000 and 1 characters
     * of text.
     */
    public static void e(String tag, String method, String msg) {
        if(OPLoggerManager.GetIsWritableLog()) {
            while (msg.length() > 0) {
                if (msg.length() > 4000) {
                    Log.e(TAG, buildLogMsg(tag, method, msg.substring(0, 4000)));
                    msg = msg.substring(4000);
                } else {
                    Log.e(TAG, buildLogMsg(tag, method, msg));
                    break;
                }
            }
        }
        if(OPLoggerManager.GetIsCollectLog())
            mLogger.error(buildLogMsg(tag, method, msg));
    }

    /**
     * Same chunking and dual output as e, at info level under the fixed TAG.
     */
    public static void i(String tag, String method, String msg) {
        if(OPLoggerManager.GetIsWritableLog()) {
            while (msg.length() > 0) {
                if (msg.length() > 4000) {
                    Log.i(TAG, buildLogMsg(tag, method, msg.substring(0, 4000)));
                    msg = msg.substring(4000);
                } else {
                    Log.i(TAG, buildLogMsg(tag, method, msg));
                    break;
                }
            }
        }
        if(OPLoggerManager.GetIsCollectLog())
            mLogger.info(buildLogMsg(tag, method, msg));
    }

    /**
     * Logs one header line holding msg and data.length, then the full dump via printHex(byte[]);
     * nothing is written unless the global GetIsWritableLog check passes, and a null data throws
     * NullPointerException at data.length.
     */
    public static void printHex(String tag, String method, String msg, byte[] data) {
        if(OPLoggerManager.GetIsWritableLog()) {
            msg = buildLogMsg(tag, method, RSLogger.decrypt("") + msg + RSLogger.decrypt("") + data.length + RSLogger.decrypt(""));
            Log.i(TAG, msg);
            if(OPLoggerManager.GetIsCollectLog())
                mLogger.info(msg);
            // printHex(byte[]) makes no writable check of its own, so the enclosing check is what
            // gates the dump.
            printHex(data);
        }
    }

    /**
     * Unlike the other levels, this overload sends msg as a single Log.v call, without chunking or
     * buildLogMsg.
     */
    public static void v(String msg) {
        if(OPLoggerManager.GetIsWritableLog())
            Log.v(TAG, msg);
        if(OPLoggerManager.GetIsCollectLog())
            mLogger.trace(msg);
    }

    public static void w(String tag, String method, String msg) {
        if(OPLoggerManager.GetIsWritableLog()) {
            while (msg.length() > 0) {
                if (msg.length() > 4000) {
                    Log.w(TAG, buildLogMsg(tag, method, msg.substring(0, 4000)));
                    msg = msg.substring(4000);
                } else {
                    Log.w(TAG, buildLogMsg(tag, method, msg));
                    break;
                }
            }
        }
        if(OPLoggerManager.GetIsCollectLog())
            mLogger.warn(buildLogMsg(tag, method, msg));
    }

    /**
     * Uses the per-tag GetIsWritableLog(tag) check and the caller's tag as the Logcat tag; log4j
     * still gets msg at trace level.
     */
    public static void v(String tag, String msg) {
        if(OPLoggerManager.GetIsWritableLog(tag))
            Log.v(tag, msg);
        if(OPLoggerManager.GetIsCollectLog())
            mLogger.trace(msg);
    }

    /**
     * The caller's tag is the Logcat tag for the header, while method and head fill buildLogMsg's
     * first two slots; the dump rows then go out under the fixed TAG through printHex(byte[]).
     */
    public static void printHex(String tag, String method, String head, String msg, byte[] data) {
        if(OPLoggerManager.GetIsWritableLog(tag)) {
            msg = buildLogMsg(method, head, RSLogger.decrypt("") + msg + RSLogger.decrypt("") + data.length + RSLogger.decrypt(""));
            Log.i(tag, msg);
            if(OPLoggerManager.GetIsCollectLog())
                mLogger.info(msg);
            printHex(data);
        }
    }
    public static void d(String tag, String method, String head, String msg) {
        if(OPLoggerManager.GetIsWritableLog(tag)) {
            while (msg.length() > 0) {
                if (msg.length() > 4000) {
                    buildLogMsg(method, head, msg.substring(0, 4000));
                    msg = msg.substring(4000);
                } else {
                    buildLogMsg(method, head, msg);
                    break;
                }
            }
        }
        if(OPLoggerManager.GetIsCollectLog())
            mLogger.debug(buildLogMsg(method, head, msg));
    }

    /**
     * In the four-argument overloads tag only selects the Logcat tag and the per-tag writable
     * check; method and head take buildLogMsg's tag and method slots. RSLogger calls these with
     * its stored tag.
     */
    public static void e(String tag, String method, String head, String msg) {
        if(OPLoggerManager.GetIsWritableLog(tag)) {
            while (msg.length() > 0) {
                if (msg.length() > 4000) {
                    Log.e(tag, buildLogMsg(method, head, msg.substring(0, 4000)));
                    msg = msg.substring(4000);
                } else {
                    Log.e(tag, buildLogMsg(method, head, msg));
                    break;
                }
            }
        }
        if(OPLoggerManager.GetIsCollectLog())
            mLogger.error(buildLogMsg(method, head, msg));
    }

    /**
     * Info-level counterpart of the four-argument e, with the same chunking and per-tag check.
     */
    public static void i(String tag, String method, String head, String msg) {
        if(OPLoggerManager.GetIsWritableLog(tag)) {
            while (msg.length() > 0) {
                if (msg.length() > 4000) {
                    Log.i(tag, buildLogMsg(method, head, msg.substring(0, 4000)));
                    msg = msg.substring(4000);
                } else {
                    Log.i(tag, buildLogMsg(method, head, msg));
                    break;
                }
            }
        }
        if(OPLoggerManager.GetIsCollectLog())
            mLogger.info(buildLogMsg(method, head, msg));
    }

    /**
     * Warn-level counterpart of the four-argument e, with the same chunking and per-tag check.
     */
    public static void w(String tag, String method, String head, String msg) {
        if(OPLoggerManager.GetIsWritableLog(tag)) {
            while (msg.length() > 0) {
                if (msg.length() > 4000) {
                    Log.w(tag, buildLogMsg(method, head, msg.substring(0, 4000)));
                    msg = msg.substring(4000);
                } else {
                    Log.w(tag, buildLogMsg(method, head, msg));
                    break;
                }
            }
        }
        if(OPLoggerManager.GetIsCollectLog())
            mLogger.warn(buildLogMsg(method, head, msg));
    }

    /**
     * Unlike the four-argument overloads, this ASSERT-level variant ignores any per-tag setting:
     * it checks the global GetIsWritableLog and logs under the fixed TAG.
     */
    public static void a(String tag, String method, String msg) {
        if(OPLoggerManager.GetIsWritableLog()) {
            while (msg.length() > 0) {
                if (msg.length() > 4000) {
                    Log.println(Log.ASSERT, TAG, buildLogMsg(tag, method, msg.substring(0, 4000)));
                    msg = msg.substring(4000);
                } else {
                    Log.println(Log.ASSERT, TAG, buildLogMsg(tag, method, msg));
                    break;
                }
            }
        }
        if(OPLoggerManager.GetIsCollectLog())
            mLogger.fatal(msg);
    }

    /**
     * Each row holds up to 16 bytes: hex pairs each followed by ':', then padding, then the bytes
     * as characters; 20 bytes give a 16-byte row and a 4-byte row. Logcat output here is not gated
     * by GetIsWritableLog.
     */
    public static void printHex(byte[] data) {
        int bytes = data.length;
        int rowLen = 16;

        StringBuffer osp = null;
        int row;
        int col;

        Log.i(TAG, RSLogger.decrypt(""));
        Log.i(TAG, RSLogger.decrypt(""));

        if(OPLoggerManager.GetIsCollectLog()) {
            mLogger.info(RSLogger.decrypt(""));
            mLogger.info(RSLogger.decrypt(""));
        }

        // bytes / rowLen rounds down, and <= adds one more pass for the partial row; with 20
        // bytes, 20 / 16 = 1, so rows 0 and 1 run.
        for (row = 0; row <= bytes / rowLen; row++) {
            osp = new StringBuffer(83);
            int current = row * rowLen;
            int remaining = bytes - current;
            int rowBytes = Math.min(rowLen, remaining);

            for (col = 0; col < rowBytes; col++) {
                // The byte is sign-extended to int, but the 0xF masks keep each nibble in 0..15;
                // (byte) 0xAB is -85, giving nibbles 10 and 11, printed as AB:.
                int theByte = data[col + current];
                // forDigit returns lowercase a to f, hence the toUpperCase calls.
                char theDigit = forDigit(theByte >> 4 & 0xF, 0x10);
                osp.append(Character.toUpperCase(theDigit));
                theDigit = forDigit(theByte & 0xF, 0x10);
                osp.append(Character.toUpperCase(theDigit));
                osp.append(':');
            }

            // pad short rows up to the full row length.
            for (col = rowLen; col >= rowBytes; col--) {
                // col counts from 16 down to rowBytes inclusive, so this runs 17 - rowBytes times:
                // once for a full row, 13 times for a 4-byte row.
                osp.append(RSLogger.decrypt(""));
            }

            // print the text representation.
            for (col = 0; col < rowBytes; col++) {
                // A negative byte sign-extends to a char from U+FF80 upward, above 0x9F, so
                // isISOControl returns false and it is appended as is; byte 0x0A becomes U+000A
                // and is shown as '.'.
                char c = (char) data[col + current];

                if (isISOControl(c)) {
                    osp.append('.');
                } else {
                    osp.append(c);
                }
            }
            Log.i(TAG, RSLogger.decrypt("") + osp);

            // Each row goes to log4j only while GetIsCollectLog holds, independent of the Logcat
            // write above.
            if(OPLoggerManager.GetIsCollectLog())
                mLogger.info(RSLogger.decrypt("") + osp);
        }
    }

    /**
     * Same dump as printHex(byte[]), except the header and rows go to Logcat under the given tag;
     * log4j output is unchanged.
     */
    public static void printHex(String tag, byte[] data) {
        int bytes = data.length;
        int rowLen = 16;

        StringBuffer osp = null;
        int row;
        int col;

        Log.i(tag, RSLogger.decrypt(""));
        Log.i(tag, RSLogger.decrypt(""));

        if(OPLoggerManager.GetIsCollectLog()) {
            mLogger.info(RSLogger.decrypt(""));
            mLogger.info(RSLogger.decrypt(""));
        }

        for (row = 0; row <= bytes / rowLen; row++) {
            osp = new StringBuffer(83);
            int current = row * rowLen;
            int remaining = bytes - current;
            int rowBytes = Math.min(rowLen, remaining);

            for (col = 0; col < rowBytes; col++) {
                int theByte = data[col + current];
                char theDigit = forDigit(theByte >> 4 & 0xF, 0x10);
                osp.append(Character.toUpperCase(theDigit));
                theDigit = forDigit(theByte & 0xF, 0x10);
                osp.append(Character.toUpperCase(theDigit));
                osp.append(':');
            }

            // pad short rows up to the full row length.
            for (col = rowLen; col >= rowBytes; col--) {
                osp.append(RSLogger.decrypt(""));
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
            Log.i(tag, RSLogger.decrypt("") + osp);

            if(OPLoggerManager.GetIsCollectLog())
                mLogger.info(RSLogger.decrypt("") + osp);
        }
    }

    /**
     * Returns char 0 when digit is outside 0..radix-1 or radix lies outside
     * Character.MIN_RADIX..MAX_RADIX; otherwise 0-9 map to '0'-'9' and larger digits to lowercase
     * letters, so forDigit(11, 16) gives 'b'.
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
     * True for U+0000 to U+001F and U+007F to U+009F, the same ranges as Character.isISOControl;
     * 0x41 is false and 0x7F is true.
     */
    public static boolean isISOControl(char ch) {
        return ch <= 0x9F && (ch <= 0x1F || ch >= 0x7F);
    }
}

/*
 * Instance-style wrapper that forwards logging calls to OnePassLogger and configuration calls to
 * OPLoggerManager. Every field is static, so all callers share one RSLogger, one manager and one
 * tag. getInstance must run before any instance method, since mOPLoggerManager starts null.
 */
package com.dalleria.common.logger;

import android.content.Context;
import android.os.Handler;

public class RSLogger
{
    private static String mTag;
    private static OPLoggerManager mOPLoggerManager;
    private static Context mContext;
    private static RSLogger mRsLoger;

    /**
     * Creates the shared instance only on the first call, but every call replaces the static
     * manager and tag, so getInstance("B") after getInstance("A") makes holders of either
     * reference log under B.
     */
    public static RSLogger getInstance(String _tag)
    {
        if (mRsLoger == null) {
            mRsLoger = new RSLogger();
        }
        mOPLoggerManager = OPLoggerManager.getInstance(_tag);
        mTag = _tag;
        return mRsLoger;
    }

    /**
     * Same as the one-argument form, but obtains the manager with the context too and keeps that
     * context in mContext.
     */
    public static RSLogger getInstance(Context _context, String _tag) {
        if (mRsLoger == null) {
            mRsLoger = new RSLogger();
        }
        mOPLoggerManager = OPLoggerManager.getInstance(_context, _tag);
        mContext = _context;
        mTag = _tag;
        return mRsLoger;
    }

    public void setConstraint(boolean _bConstraint) {
        mOPLoggerManager.setConstraint(_bConstraint);
    }

    // Decodes an obfuscated string, XOR-ing characters from the end with alternating keys.
    public static String decrypt(String text){

        // Position from the end picks the key: for length 4, indices 3 and 1 use 0x79 and indices
        // 2 and 0 use 0x4f; for length 3, indices 2 and 0 use 0x79, and the break ends the loop
        // once index 0 is done.
        int len = text.length();
        char[] arr = new char[len];
        int index = len - 1;
        while (index >= 0)
        {
            char c = text.charAt(index);
            int next = index - 1;
            arr[index] = (char)(c ^ 0x79);

            if (next < 0)
                break;

            index = next - 1;
            arr[next] = (char)(text.charAt(next) ^ 0x4f);
        }

        return new String(arr);
    }

    /**
     * Changes the tag for every holder, since mTag is static; any later getInstance call also
     * overwrites it.
     */
    public void setTag(String tag) {
        mTag = tag;
    }

    /**
     * location and method become buildLogMsg's first two parts, and mTag becomes the Logcat tag
     * and the key of the per-tag writable check.
     */
    public void i(String location, String method, String message) {
        OnePassLogger.i(mTag, location, method, message);
    }

    public void d(String location, String method, String message) {
        OnePassLogger.d(mTag, location, method, message);
    }

    public void e(String location, String method, String message) {
        OnePassLogger.e(mTag, location, method, message);
    }

    public void w(String location, String method, String message) {
        OnePassLogger.w(mTag, location, method, message);
    }

    /**
     * Unlike the other levels this passes no mTag, so the entry lands under OnePassLogger's fixed
     * TAG with the global writable check.
     */
    public void a(String location, String method, String message) {
        OnePassLogger.a(location, method, message);
    }

    public void v(String message) {
        OnePassLogger.v(mTag, message);
    }

    /**
     * The argument roles shift: method reaches OnePassLogger as head, and message as msg.
     */
    public void printHex(String location, String method, String message, byte[] data) {
        OnePassLogger.printHex(mTag, location, method, message, data);
    }

    public void setInitServer(int _contents_id, String app_id, String app_ver, String purpose, String category,
                              String log_level, String log_contents) {
        mOPLoggerManager.setInitServerLog(_contents_id, app_id, app_ver, purpose, category, log_level, log_contents);
    }

    public void setInitEmail(String app_contents, int from_address_variable, String from_address,
                             String mail_server_addr, String registrant_email_addr, String registrant_password) {
        mOPLoggerManager.setInitEMailLog(app_contents, from_address_variable, from_address, mail_server_addr, registrant_email_addr, registrant_password);
    }

    public void sendLogFile(Handler _handler) {
        mOPLoggerManager.sendLogFile(_handler);
    }

    /**
     * Keys the setting by the current mTag, the same tag the level methods pass on to
     * GetIsWritableLog(tag).
     */
    public void setIsWritableLog(boolean _bWritableLog) {
        OPLoggerManager.SetIsWritableLog(_bWritableLog, mTag);
    }
}

/*
 * Describes the config table: its column names, readers for a row's user-verify flag, passcode,
 * token value, creation time, lifetime and aaid, and fixed version numbers 0 and 1. It also has a
 * string decoder that XORs characters with two alternating keys.
 */
package com.dalleria.oms.auth.data;

import android.database.Cursor;

import com.dalleria.oms.auth.utility.crypto.Sha1Digest;

public class TokenTable {

    public static final String configtble = "configtble";

    public static String getSchemaName() {
        return Sha1Digest.xorDecode("");
    }

    public static String getDbName() {
        return Sha1Digest.xorDecode("");
    }

    public static final String userverify = "userverify";

    public static int getUserVerify(Cursor cur) {
        return cur.getInt(cur.getColumnIndex(userverify));
    }

    public static final String passcode = "passcode";

    public static byte[] getPasscode(Cursor cur) {
        return cur.getBlob(cur.getColumnIndex(passcode));
    }

    public static final String tokencreationtime = "tokencreationtime";

    public static long getTokenCreationTime(Cursor cur) {
        return cur.getLong(cur.getColumnIndex(tokencreationtime));
    }

    public static final String tokenvalue = "tokenvalue";

    public static byte[] getTokenValue(Cursor cur) {
        return cur.getBlob(cur.getColumnIndex(tokenvalue));
    }

    public static final String tokenlifetime = "tokenlifetime";

    public static int getTokenLifetime(Cursor cur) {
        return cur.getInt(cur.getColumnIndex(tokenlifetime));
    }

    public static final String aaid = "aaid";

    public static byte[] getAaid(Cursor cur) {
        return cur.getBlob(cur.getColumnIndex(aaid));
    }

    public static int getMinVersion() {
        return 0;
    }

    public static int getDbVersion() {
        return 1;
    }

    // Walks the string from its end, XOR-ing characters alternately with 9 and 0x41.
    public static String xorDecode(String s) {
        int length = s.length();
        char[] chars = new char[length];
        // The keys follow position counted from the end, not the start. For length 3, indices 2
        // and 0 take 9 and index 1 takes 0x41. For length 4, indices 3 and 1 take 9 and indices 2
        // and 0 take 0x41. XOR is its own inverse, so passing the output back in restores the
        // input.
        int index = length - 1;
        while (index >= 0) {
            chars[index] = (char) (s.charAt(index) ^ 9);
            index--;
            // Stops an odd-length string after index 0, so charAt is never called with -1.
            if (index < 0) {
                break;
            }
            chars[index] = (char) (s.charAt(index) ^ 0x41);
            index--;
        }
        return new String(chars);
    }
}

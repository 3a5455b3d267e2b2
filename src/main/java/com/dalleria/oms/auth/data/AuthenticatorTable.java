/*
 * Holds the column names of the authenticator table and static readers that each take one column
 * from the current row of an Android Cursor. Each reader looks its column up by name on every
 * call, so the cursor must already sit on a row, and getColumnIndex yields -1 when the column is
 * absent. Two one-byte values are stored as blobs, and only their first byte is returned. The two
 * name getters take no cursor and delegate to helpers in LockStatusContext and AppRegistration.
 */
package com.dalleria.oms.auth.data;

import android.database.Cursor;

import com.dalleria.oms.asm.command.AppRegistration;
import com.dalleria.oms.asm.context.LockStatusContext;

public class AuthenticatorTable {

    public static final String authenticatortbl = "authenticatortbl";

    public static final String authenticatorindex = "authenticatorindex";
    /**
     * Returns byte 0 of the stored blob. A null blob raises NullPointerException and an empty one
     * raises ArrayIndexOutOfBoundsException.
     */
    public static byte getAuthenticatorIndex(Cursor cur) {
        byte[] bArr = cur.getBlob(cur.getColumnIndex(authenticatorindex));
        return bArr[0x00];
    }

    public static final String aaid = "aaid";
    public static byte[] getAaid(Cursor cur) {
        return cur.getBlob(cur.getColumnIndex(aaid));
    }

    public static final String authenticatorversion = "authenticatorversion";
    public static short getAuthenticatorVersion(Cursor cur) {
        return cur.getShort(cur.getColumnIndex(authenticatorversion));
    }

    public static final String authenticationalg = "authenticationalg";
    public static short getAuthenticationAlg(Cursor cur) {
        return cur.getShort(cur.getColumnIndex(authenticationalg));
    }

    public static final String userverification = "userverification";
    public static int getUserVerification(Cursor cur) {
        return cur.getInt(cur.getColumnIndex(userverification));
    }

    public static final String keyprotection = "keyprotection";
    public static short getKeyProtection(Cursor cur) {
        return cur.getShort(cur.getColumnIndex(keyprotection));
    }

    public static final String matcherprotection = "matcherprotection";
    public static short getMatcherProtection(Cursor cur) {
        return cur.getShort(cur.getColumnIndex(matcherprotection));
    }

    public static final String attestsurrogate = "attestsurrogate";
    public static int getAttestSurrogate(Cursor cur) {
        return cur.getInt(cur.getColumnIndex(attestsurrogate));
    }

    public static final String publickeyalg = "publickeyalg";
    public static short getPublicKeyAlg(Cursor cur) {
        return cur.getShort(cur.getColumnIndex(publickeyalg));
    }

    public static final String maxkeyhandles = "maxkeyhandles";
    public static byte getMaxKeyHandles(Cursor cur) {
        // Uses a literal equal to maxkeyhandles instead of the constant, so renaming the constant
        // alone leaves this lookup unchanged. Like getAuthenticatorIndex, it returns only byte 0
        // of the blob.
        byte[] bArr = cur.getBlob(cur.getColumnIndex("maxkeyhandles"));
        return bArr[0x00];
    }

    public static final String regcounter = "regcounter";
    public static int getRegCounter(Cursor cur) {
        return cur.getInt(cur.getColumnIndex(regcounter));
    }

    public static final String authenticatortype = "authenticatortype";
    public static short getAuthenticatorType(Cursor cur) {
        return cur.getShort(cur.getColumnIndex(authenticatortype));
    }

    public static final String contenttype = "contenttype";
    public static byte[] getContentType(Cursor cur) {
        // The concatenation is a compile-time constant that spells the same name as contenttype,
        // so it must be edited separately if that column name changes.
        return cur.getBlob(cur.getColumnIndex("c" + "o" + "n" + "t" + "e" + "n" + "t" + "t" + "y" + "p" + "e"));
    }

    public static final String attestfull = "attestfull";
    public static int getAttestFull(Cursor cur) {
        return cur.getInt(cur.getColumnIndex(attestfull));
    }

    public static final String attestprivkey = "attestprivkey";
    public static byte[] getAttestPrivKey(Cursor cur) {
        return cur.getBlob(cur.getColumnIndex(attestprivkey));
    }

    /**
     * Returns whatever LockStatusContext.decode yields for the literal passed, and reads no
     * cursor.
     */
    public static String getLockStatusName() {
        return LockStatusContext.decode("");
    }

    public static final String tcdisplay = "tcdisplay";
    public static short getTcDisplay(Cursor cur) {
        return cur.getShort(cur.getColumnIndex(tcdisplay));
    }

    /**
     * Returns whatever AppRegistration.unscramble yields for the literal passed, and reads no
     * cursor.
     */
    public static String getRegistrationName() {
        return AppRegistration.unscramble("");
    }

    public static final String wrapkey = "wrapkey";
    public static byte[] getWrapKey(Cursor cur) {
        return cur.getBlob(cur.getColumnIndex(wrapkey));
    }

}

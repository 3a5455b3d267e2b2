/*
 * Holds the column names of the key info table, with static readers that take the key id, aaid and
 * access-token blobs and the signature counter from the cursor's current row. The schema and table
 * name getters delegate to decoders in CryptoException2 and Base64Codec.
 */
package com.dalleria.oms.auth.data;

import android.database.Cursor;

import com.dalleria.oms.auth.utility.crypto.Base64Codec;
import com.dalleria.oms.auth.utility.crypto.CryptoException2;

public class KeyInfoTable {

    public static final String keyinfotbl = "keyinfotbl";

    public static String getSchemaName() {
        return CryptoException2.decodeString("");
    }

    public static String getTableName() {
        return Base64Codec.xorDecode("");
    }

    public static final String keyid = "keyid";

    public static byte[] getKeyId(Cursor cur) {
        return cur.getBlob(cur.getColumnIndex(keyid));
    }

    public static final String aaid = "aaid";

    public static byte[] getAaid(Cursor cur) {
        return cur.getBlob(cur.getColumnIndex(aaid));
    }

    public static final String signcounter = "signcounter";

    /**
     * Looks the column up by name on every call, and getColumnIndex yields -1 if the cursor does
     * not carry it.
     */
    public static int getSignCounter(Cursor cur) {
        return cur.getInt(cur.getColumnIndex(signcounter));
    }

    public static final String khaccesstoken = "khaccesstoken";

    public static byte[] getKhAccessToken(Cursor cur) {
        return cur.getBlob(cur.getColumnIndex(khaccesstoken));
    }

}

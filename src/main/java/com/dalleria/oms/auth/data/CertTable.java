/*
 * Names the certificate table's columns and reads a row's sequence number, aaid blob and
 * certificate blob from a positioned Cursor. The two name getters delegate to decoders in other
 * classes.
 */
package com.dalleria.oms.auth.data;

import android.database.Cursor;

import com.priretec.fido.crypto.SignatureChecker;
import com.dalleria.oms.auth.utility.crypto.Asn1Codec;

public class CertTable {
    public static final String certtble = "certtble";

    public static String getCertSchemaName() {
        return Asn1Codec.unmaskString("");
    }

    /**
     * Delegates to SignatureChecker.xorDecode, not to Asn1Codec as the schema name above does.
     */
    public static String getCertTableName() {
        return SignatureChecker.xorDecode("");
    }

    public static final String seq = "seq";

    public static int getSeq(Cursor cur) {
        return cur.getInt(cur.getColumnIndex(seq));
    }

    public static final String aaid = "aaid";

    public static byte[] getAaid(Cursor cur) {
        return cur.getBlob(cur.getColumnIndex(aaid));
    }

    public static final String cert = "cert";

    public static byte[] getCert(Cursor cur) {
        return cur.getBlob(cur.getColumnIndex(cert));
    }
}

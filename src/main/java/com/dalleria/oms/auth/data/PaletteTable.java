/*
 * Names columns of a palette table and reads a row's sequence number, aaid blob and three short
 * values from a positioned Cursor. The table and palette name getters delegate to decoders in
 * Base64Codec and ShortPair.
 */
package com.dalleria.oms.auth.data;

import android.database.Cursor;

import com.priretec.fido.model.ShortPair;
import com.dalleria.oms.auth.utility.crypto.Base64Codec;

public class PaletteTable {

    public static final String pallettetbl = "pallettetbl";

    public static String getPaletteTableName() {
        return Base64Codec.xorDecode("");
    }

    public static final String seq = "seq";

    public static int getSeq(Cursor cur) {
        return cur.getInt(cur.getColumnIndex(seq));
    }

    public static final String aaid = "aaid";

    public static byte[] getAaid(Cursor cur) {
        return cur.getBlob(cur.getColumnIndex(aaid));
    }

    public static String getPaletteName() {
        return ShortPair.xorDecode("");
    }

    public static final String primaryShortColumn = "";

    public static final String secondaryShortColumn = "";

    public static final String tertiaryShortColumn = "";

    /**
     * Each of the three short readers passes its own literal to getColumnIndex instead of the
     * matching constant above, so changing a constant does not change which column is read.
     */
    public static short getPrimaryShort(Cursor cur) {
        return cur.getShort(cur.getColumnIndex(""));
    }

    public static short getSecondaryShort(Cursor cur) {
        return cur.getShort(cur.getColumnIndex(""));
    }

    public static short getTertiaryShort(Cursor cur) {
        return cur.getShort(cur.getColumnIndex(""));
    }

}

/*
 * Names the columns of an image table and reads typed values by column name from the current row
 * of an Android Cursor. The table and database names come from decoding helpers at call time. Each
 * getter looks the column index up again on every call, so the cursor must already be on a row.
 */
package com.dalleria.oms.auth.data;

import android.database.Cursor;

import com.priretec.fido.model.SensorReading;
import com.dalleria.oms.auth.command2.ConfigCmdResp;

public class ImageColumns {
    public static final String AAID = "aaid";
    public static final String BIT_DEPTH = "bitdepth";
    public static final String COLOR_TYPE = "colortype";
    public static final String COMPRESSION = "compression";
    public static final String EMPTY = "";
    public static final String FILTER = "filter";
    public static final String HEIGHT = "height";
    public static final String INTERLACE = "interlace";
    public static final String SEQ = "seq";
    public static final String WIDTH = "width";

    public static String getTableName() {
        String userCode = "";
        return ConfigCmdResp.xorDecode(userCode);
    }

    public static byte getCompression(Cursor cursor) {
        // Single-byte attributes are stored as blobs and only byte 0 is returned. An empty blob
        // throws ArrayIndexOutOfBoundsException.
        return cursor.getBlob(cursor.getColumnIndex(COMPRESSION))[0];
    }

    public static byte getColorType(Cursor cursor) {
        return cursor.getBlob(cursor.getColumnIndex(COLOR_TYPE))[0];
    }

    public static byte getBitDepth(Cursor cursor) {
        return cursor.getBlob(cursor.getColumnIndex("bitdepth"))[0];
    }

    public static byte[] getAaid(Cursor cursor) {
        // The aaid blob is returned whole, unlike the single-byte columns.
        return cursor.getBlob(cursor.getColumnIndex("aaid"));
    }

    public static byte getFilter(Cursor cursor) {
        return cursor.getBlob(cursor.getColumnIndex("filter"))[0];
    }

    public static int getSeq(Cursor cursor) {
        // The integer columns seq, height and width are read with getInt rather than as blobs.
        return cursor.getInt(cursor.getColumnIndex(SEQ));
    }

    public static String getDatabaseName() {
        String userCode = "";
        return SensorReading.decode(userCode);
    }

    public static int getHeight(Cursor cursor) {
        return cursor.getInt(cursor.getColumnIndex("height"));
    }

    public static byte getInterlace(Cursor cursor) {
        return cursor.getBlob(cursor.getColumnIndex("interlace"))[0];
    }

    public static int getWidth(Cursor cursor) {
        return cursor.getInt(cursor.getColumnIndex("width"));
    }
}

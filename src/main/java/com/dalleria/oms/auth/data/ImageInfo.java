/*
 * Mutable holder for one image row: aaid bytes, width, height and sequence, plus the single-byte
 * compression, color type, bit depth, interlace and filter attributes that ImageColumns reads from
 * a cursor. Values are set one at a time and read back through getters. toString labels each value
 * for logging.
 */
package com.dalleria.oms.auth.data;

import com.dalleria.oms.asm.utility.ASMCheckUtility;
import com.dalleria.oms.auth.utility.crypto.CryptoCodec;

import java.util.Arrays;

public class ImageInfo {
    /**
     * The aaid array is stored and returned by reference.
     */
    private byte[] aaid;
    private int height;
    private int width;
    private int seq;
    /**
     * When filled from ImageColumns, each of these byte fields holds byte 0 of its matching blob
     * column.
     */
    private byte compression;
    private byte colorType;
    private byte bitDepth;
    private byte interlace;
    private byte filter;

    public byte getFilter() {
        return this.filter;
    }

    public byte getInterlace() {
        return this.interlace;
    }

    public byte getColorType() {
        return this.colorType;
    }

    public byte getBitDepth() {
        return this.bitDepth;
    }

    public byte[] getAaid() {
        return this.aaid;
    }

    @Override
    public String toString() {
        // Labels alternate between ASMCheckUtility and CryptoCodec decodings. The order is aaid,
        // height, width, seq, compression, color type, bit depth, interlace, filter, then a
        // closing label. Byte fields print as signed decimals, so 0xFF shows as -1.
        String userCode = ASMCheckUtility.decodeString("");
        StringBuilder builder = new StringBuilder(userCode);
        byte[] bytes = this.aaid;
        String userCode2 = CryptoCodec.decodeString("");
        StringBuilder append = builder.append(Arrays.toString(bytes)).append(userCode2).append(this.height);
        String userCode3 = ASMCheckUtility.decodeString("");
        StringBuilder append2 = append.append(userCode3).append(this.width);
        String userCode4 = CryptoCodec.decodeString("");
        StringBuilder append3 = append2.append(userCode4).append(this.seq);
        String userCode5 = ASMCheckUtility.decodeString("");
        StringBuilder append4 = append3.append(userCode5).append(this.compression);
        String userCode6 = CryptoCodec.decodeString("");
        StringBuilder append5 = append4.append(userCode6).append(this.colorType);
        String userCode7 = ASMCheckUtility.decodeString("");
        StringBuilder append6 = append5.append(userCode7).append(this.bitDepth);
        String userCode8 = CryptoCodec.decodeString("");
        String userCode9 = ASMCheckUtility.decodeString("");
        String userCode10 = CryptoCodec.decodeString("");
        return append6.append(userCode8).append(this.interlace).append(userCode9).append(this.filter).append(userCode10).toString();
    }

    public int getHeight() {
        return this.height;
    }

    public void setInterlace(byte interlace) {
        this.interlace = interlace;
    }

    public void setBitDepth(byte bitDepth) {
        this.bitDepth = bitDepth;
    }

    public int getSeq() {
        return this.seq;
    }

    public int getWidth() {
        return this.width;
    }

    public byte getCompression() {
        return this.compression;
    }

    public void setCompression(byte compression) {
        this.compression = compression;
    }

    public void setColorType(byte colorType) {
        this.colorType = colorType;
    }

    public void setSeq(int seq) {
        this.seq = seq;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setAaid(byte[] aaid) {
        this.aaid = aaid;
    }

    public void setFilter(byte filter) {
        this.filter = filter;
    }

    public void setWidth(int width) {
        this.width = width;
    }
}

/*
 * Parses a DER SEQUENCE that holds a version INTEGER followed by eight INTEGERs. Each INTEGER is
 * turned into an int array by RsaPadding.bytesToIntsOffset, and its word count is recorded. parse
 * reads them in order through readIntArray, which leaves the word count in tempLen and the element
 * size in offset. parse copies both before the next call overwrites them. decodeString is a
 * standalone reversible XOR helper used for exception messages.
 */
package com.dalleria.oms.auth.utility.crypto;

import com.dalleria.oms.asm.command.AuthenticateIn;

public class IntArrayParser {
    public int lenU;
    public int lenK;
    public int lenB;
    public int lenE;
    public int lenC;
    public int lenG;
    public int lenO;
    public int lenS;
    int tempLen;
    int offset;
    /**
     * readIntArray checks the same bound with a literal 64.
     */
    public static final int MAX_LIMBS = 64;
    /**
     * These starting arrays are replaced by whatever parse reads.
     */
    public int[] dataF = new int[65];
    public int[] dataL = new int[33];
    public int[] dataH = new int[65];
    public int[] dataM = new int[33];
    public int[] dataV = new int[33];
    public int[] dataZ = new int[33];
    public int[] dataI = new int[33];
    public int[] dataN = new int[33];

    public IntArrayParser() {
    }

    public void parse(byte[] data) throws CryptoException {
        Asn1Codec codec = new Asn1Codec();
        ParseResult header;
        // Null data throws CryptoException.
        if (data != null) {
            header = codec.parseSequence(data, 0);
            int position = 0 + header.consumed;
            int end = header.length + position;
            // The SEQUENCE must end exactly at the end of data; extra or missing bytes throw.
            if (end == data.length) {
                // Parses the version integer only to move past it.
                ParseResult version = codec.parseInteger(data, position);
                position += version.consumed;
                this.dataF = this.readIntArray(data, position);
                this.lenU = this.tempLen;
                position += this.offset;
                this.dataL = this.readIntArray(data, position);
                this.lenK = this.tempLen;
                position += this.offset;
                this.dataH = this.readIntArray(data, position);
                this.lenB = this.tempLen;
                position += this.offset;
                this.dataM = this.readIntArray(data, position);
                this.lenE = this.tempLen;
                position += this.offset;
                this.dataV = this.readIntArray(data, position);
                this.lenC = this.tempLen;
                position += this.offset;
                this.dataZ = this.readIntArray(data, position);
                this.lenG = this.tempLen;
                position += this.offset;
                this.dataI = this.readIntArray(data, position);
                this.lenO = this.tempLen;
                position += this.offset;
                this.dataN = this.readIntArray(data, position);
                this.lenS = this.tempLen;
            } else {
                throw new CryptoException(decodeString(""));
            }
        } else {
            throw new CryptoException(AuthenticateIn.unscramble(""));
        }
    }

    public IntArrayParser(byte[] data) throws CryptoException {
        this.parse(data);
    }

    public int[] readIntArray(byte[] data, int start) throws CryptoException {
        ParseResult integer = new Asn1Codec().parseInteger(data, start);
        int end = integer.consumed + start;
        int skip = 0;
        byte[] payload;

        // skip leading zero bytes
        while(true) {
            payload = integer.payload;
            if (payload[skip] != 0) {
                break;
            }

            ++skip;
        }

        // Rounds the remaining bytes up to whole 4-byte words. For example, 129 bytes with one
        // leading zero leave 128, and (128+3)/4 gives 32. More than 64 words throws.
        if ((this.tempLen = (integer.length - skip + 3) / 4) > 64) {
            throw new CryptoException(decodeString("") + this.tempLen);
        }

        // Records the whole element size so parse can advance past it.
        this.offset = end - start;
        return RsaPadding.bytesToIntsOffset(payload, skip);
    }

    // XORs characters from the end, alternating 9 and 23
    public static String decodeString(String text) {
        // Pairs positions from the end of the text. For length 4, index 3 uses 9, index 2 uses 23,
        // index 1 uses 9 and index 0 uses 23. XORing again with the same keys restores the input,
        // and empty input gives an empty string.
        int length = text.length();
        char[] chars = new char[length];
        int index = length - 1;

        while(index >= 0) {
            char current = text.charAt(index);
            int previous = index - 1;
            chars[index] = (char)(current ^ 9);
            if (previous < 0) {
                break;
            }

            index = previous - 1;
            chars[previous] = (char)(text.charAt(previous) ^ 23);
        }

        return new String(chars);
    }
}

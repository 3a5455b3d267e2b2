/*
 * Encodes bytes as padded standard Base64 and decodes them back, using the usual A–Z, a–z, 0–9,
 * '+', '/' alphabet. encode turns each 3-byte group into four 6-bit table lookups and pads a short
 * final group with '='. The two decode overloads, one for ASCII bytes and one for a String, run
 * the same steps in reverse through a lookup table that the static block fills once. Decoding
 * expects padded input whose length is a multiple of four and at least four.
 */
package com.dalleria.oms.auth.utility.crypto;

public class Base64Codec2 {

    /**
     * The index is the 6-bit value and the entry is the ASCII code of its character; decodeTable
     * must stay the exact inverse of this table.
     */
    private static final byte[] encodeTable = {(byte) 'A', (byte) 'B', (byte) 'C', (byte) 'D', (byte) 'E', (byte) 'F', (byte) 'G', (byte) 'H', // 7
            (byte) 'I', (byte) 'J', (byte) 'K', (byte) 'L', (byte) 'M', (byte) 'N', (byte) 'O', (byte) 'P', // 15
            (byte) 'Q', (byte) 'R', (byte) 'S', (byte) 'T', (byte) 'U', (byte) 'V', (byte) 'W', (byte) 'X', // 23
            (byte) 'Y', (byte) 'Z', (byte) 'a', (byte) 'b', (byte) 'c', (byte) 'd', (byte) 'e', (byte) 'f', // 31
            (byte) 'g', (byte) 'h', (byte) 'i', (byte) 'j', (byte) 'k', (byte) 'l', (byte) 'm', (byte) 'n', // 39
            (byte) 'o', (byte) 'p', (byte) 'q', (byte) 'r', (byte) 's', (byte) 't', (byte) 'u', (byte) 'v', // 47
            (byte) 'w', (byte) 'x', (byte) 'y', (byte) 'z', (byte) '0', (byte) '1', (byte) '2', (byte) '3', // 55
            (byte) '4', (byte) '5', (byte) '6', (byte) '7', (byte) '8', (byte) '9', (byte) '+', (byte) '/'  // 63
    };

    /**
     * Indexed by ASCII code and holding the 6-bit value. Only the 64 alphabet entries are set, so
     * '=' and every other ASCII character read as 0, the same as 'A'. A byte or char above 127
     * lies outside the array.
     */
    private static final byte[] decodeTable = new byte[128];

    static {

        // Fills each range so that, for example, 'A' maps to 0, 'a' to 26 and '0' to 52, matching
        // the positions in encodeTable.
        int upperBound = 'Z';
        for (int i = 'A'; i <= upperBound; i++) {
            decodeTable[i] = (byte) (i - 'A');
        }

        int lowerBound = 'z';
        for (int i = 'a'; i <= lowerBound; i++) {
            decodeTable[i] = (byte) (i - 'a' + 26);
        }

        upperBound = '9';
        for (int i = '0'; i <= upperBound; i++) {
            decodeTable[i] = (byte) (i - '0' + 52);
        }

        decodeTable['+'] = 62;
        decodeTable['/'] = 63;
    }

    /**
     * All members are static, so an instance carries no state.
     */
    public Base64Codec2() {

    }

    /**
     * Example: "Man" is the bytes 77, 97, 110, which give the indices 19, 22, 5 and 46, so the
     * output is "TWFu".
     */
    public static byte[] encode(byte[] pBytes) {
        // x is the count of bytes left after whole groups (0, 1 or 2), and y is where those bytes
        // start. For 5 input bytes, x is 2, y is 3 and the output is (5 / 3 + 1) * 4 = 8 bytes. An
        // empty input gives an empty array.
        int x = pBytes.length % 3;
        int y = pBytes.length - x;
        int z = 0;
        // Output is always padded to a multiple of 4 characters
        byte[] rBytes = x == 0 ? new byte[pBytes.length * 4 / 3] : new byte[(pBytes.length / 3 + 1) * 4];
        int aBinaryOctet;
        int bBinaryOctet;
        int cBinaryOctet;
        for (int i = 0; i < y; i += 3) {
            // Split each 3-byte group into four 6-bit indices
            aBinaryOctet = pBytes[i] & 0xff;
            bBinaryOctet = pBytes[i + 1] & 0xff;
            cBinaryOctet = pBytes[i + 2] & 0xff;
            rBytes[z++] = encodeTable[(aBinaryOctet >>> 2) & 63];
            // The low 2 bits of the first byte become the high bits of the second index and are
            // joined with the top 4 bits of the second byte; & 63 drops everything above 6 bits.
            rBytes[z++] = encodeTable[((aBinaryOctet << 4) | (bBinaryOctet >>> 4)) & 63];
            rBytes[z++] = encodeTable[((bBinaryOctet << 2) | (cBinaryOctet >>> 6)) & 63];
            rBytes[z++] = encodeTable[cBinaryOctet & 63];
        }
        // Dangling bytes?
        if (x == 1) {
            // One leftover byte yields two characters followed by "==". The second character holds
            // the byte's low 2 bits with four zero bits below them.
            cBinaryOctet = pBytes[y] & 0xff;
            rBytes[z++] = encodeTable[(cBinaryOctet >>> 2) & 63];
            rBytes[z++] = encodeTable[(cBinaryOctet << 4) & 63];
            rBytes[z++] = '=';
            rBytes[z] = '=';
        } else if (x == 2) {
            // Two leftover bytes yield three characters and one '='; for "Ma" this gives "TWE=".
            aBinaryOctet = pBytes[y] & 0xff;
            bBinaryOctet = pBytes[y + 1] & 0xff;
            rBytes[z++] = encodeTable[(aBinaryOctet >>> 2) & 63];
            rBytes[z++] = encodeTable[((aBinaryOctet << 4) | (bBinaryOctet >>> 4)) & 63];
            rBytes[z++] = encodeTable[(bBinaryOctet << 2) & 63];
            rBytes[z] = '=';
        }
        return rBytes;
    }

    public static byte[] decode(byte[] pBytes) {
        byte[] rBytes;
        // Checking the second-to-last position first separates "==" (one byte in the last group)
        // from a single '=' (two bytes). Sizing assumes every group but the last gives 3 bytes:
        // for "TWE=" that is (4 / 4 - 1) * 3 + 2 = 2 bytes.
        if (pBytes[pBytes.length - 2] == '=') {
            rBytes = new byte[((pBytes.length / 4) - 1) * 3 + 1];
        } else if (pBytes[pBytes.length - 1] == '=') {
            rBytes = new byte[((pBytes.length / 4) - 1) * 3 + 2];
        } else {
            rBytes = new byte[pBytes.length / 4 * 3];
        }

        byte aByte;
        byte bByte;
        byte cByte;
        byte dByte;
        // All groups except the last one; the last group may carry padding
        for (int i = 0, j = 0; i < pBytes.length - 4; i += 4, j += 3) {
            aByte = decodeTable[pBytes[i]];
            bByte = decodeTable[pBytes[i + 1]];
            cByte = decodeTable[pBytes[i + 2]];
            dByte = decodeTable[pBytes[i + 3]];

            // Each table value is 0..63, and the byte cast keeps only the low 8 bits. The first
            // byte takes 6 bits of aByte plus the top 2 of bByte, the second takes 4 and 4, and
            // the third takes 2 and 6.
            rBytes[j] = (byte) ((aByte << 2) | (bByte >> 4));
            rBytes[j + 1] = (byte) ((bByte << 4) | (cByte >> 2));
            rBytes[j + 2] = (byte) ((cByte << 6) | dByte);
        }

        // The final group is written backwards from the end of rBytes, so its position does not
        // depend on j from the loop.
        if (pBytes[pBytes.length - 2] == '=') {
            aByte = decodeTable[pBytes[pBytes.length - 4]];
            bByte = decodeTable[pBytes[pBytes.length - 3]];

            rBytes[rBytes.length - 1] = (byte) ((aByte << 2) | (bByte >> 4));
        } else if (pBytes[pBytes.length - 1] == '=') {
            aByte = decodeTable[pBytes[pBytes.length - 4]];
            bByte = decodeTable[pBytes[pBytes.length - 3]];
            cByte = decodeTable[pBytes[pBytes.length - 2]];

            rBytes[rBytes.length - 2] = (byte) ((aByte << 2) | (bByte >> 4));
            // This matches the second byte of a full group with the operands swapped; the low 2
            // bits of cByte are padding and drop out.
            rBytes[rBytes.length - 1] = (byte) ((cByte >> 2) | (bByte << 4));
        } else {
            aByte = decodeTable[pBytes[pBytes.length - 4]];
            bByte = decodeTable[pBytes[pBytes.length - 3]];
            cByte = decodeTable[pBytes[pBytes.length - 2]];
            dByte = decodeTable[pBytes[pBytes.length - 1]];

            rBytes[rBytes.length - 3] = (byte) ((aByte << 2) | (bByte >> 4));
            rBytes[rBytes.length - 2] = (byte) ((bByte << 4) | (cByte >> 2));
            rBytes[rBytes.length - 1] = (byte) ((cByte << 6) | dByte);
        }

        return rBytes;
    }

    /**
     * Mirrors decode(byte[]) step for step but reads chars instead of bytes, so a change to one
     * overload has to be made in the other.
     */
    public static byte[] decode(String pString) {
        byte[] rBytes;
        if (pString.charAt(pString.length() - 2) == '=') {
            rBytes = new byte[((pString.length() / 4) - 1) * 3 + 1];
        } else if (pString.charAt(pString.length() - 1) == '=') {
            rBytes = new byte[((pString.length() / 4) - 1) * 3 + 2];
        } else {
            rBytes = new byte[pString.length() / 4 * 3];
        }

        byte aByte;
        byte bByte;
        byte cByte;
        byte dByte;
        for (int i = 0, j = 0; i < pString.length() - 4; i += 4, j += 3) {
            aByte = decodeTable[pString.charAt(i)];
            bByte = decodeTable[pString.charAt(i + 1)];
            cByte = decodeTable[pString.charAt(i + 2)];
            dByte = decodeTable[pString.charAt(i + 3)];

            rBytes[j] = (byte) ((aByte << 2) | (bByte >> 4));
            rBytes[j + 1] = (byte) ((bByte << 4) | (cByte >> 2));
            rBytes[j + 2] = (byte) ((cByte << 6) | dByte);
        }

        if (pString.charAt(pString.length() - 2) == '=') {
            aByte = decodeTable[pString.charAt(pString.length() - 4)];
            bByte = decodeTable[pString.charAt(pString.length() - 3)];

            rBytes[rBytes.length - 1] = (byte) ((aByte << 2) | (bByte >> 4));
        } else if (pString.charAt(pString.length() - 1) == '=') {
            aByte = decodeTable[pString.charAt(pString.length() - 4)];
            bByte = decodeTable[pString.charAt(pString.length() - 3)];
            cByte = decodeTable[pString.charAt(pString.length() - 2)];

            rBytes[rBytes.length - 2] = (byte) ((aByte << 2) | (bByte >> 4));
            rBytes[rBytes.length - 1] = (byte) ((cByte >> 2) | (bByte << 4));
        } else {
            aByte = decodeTable[pString.charAt(pString.length() - 4)];
            bByte = decodeTable[pString.charAt(pString.length() - 3)];
            cByte = decodeTable[pString.charAt(pString.length() - 2)];
            dByte = decodeTable[pString.charAt(pString.length() - 1)];

            rBytes[rBytes.length - 3] = (byte) ((aByte << 2) | (bByte >> 4));
            rBytes[rBytes.length - 2] = (byte) ((bByte << 4) | (cByte >> 2));
            rBytes[rBytes.length - 1] = (byte) ((cByte << 6) | dByte);
        }

        return rBytes;
    }


}

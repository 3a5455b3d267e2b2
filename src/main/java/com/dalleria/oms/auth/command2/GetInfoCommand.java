/*
 * Builds the fixed 4-byte get-info request, a tag followed by a zero body length in little-endian
 * order, and checks that a response has exactly that same shape. decodeString is a separate helper
 * that XORs each character with one of two alternating keys, and the other two methods do not call
 * it.
 */
package com.dalleria.oms.auth.command2;

import com.priretec.fido.tlv.ProtocolException;
import com.priretec.fido.tlv.TlvTags;
import com.priretec.fido.bytes.LittleEndianCodec;
import com.priretec.fido.model.ShortPair;
import com.dalleria.common.logger.OnePassLogger;
import com.dalleria.oms.auth.data.TokenTable;

public class GetInfoCommand {
    private static final String TAG = "GetInfoCmd";

    public static byte[] buildRequest() throws ProtocolException {
        OnePassLogger.d(TAG, ShortPair.xorDecode(""), TokenTable.xorDecode(""));

        // Only the header is sent; the zero length at offset 2 marks an empty body.
        byte [] request = new byte[4];
        LittleEndianCodec.writeShort2(TlvTags.TAG_UAFV1_GETINFO_CMD, request, 0);
        LittleEndianCodec.writeShort((short) 0, request, 2);

        OnePassLogger.d(TAG, ShortPair.xorDecode(""), TokenTable.xorDecode(""));

        return request;
    }

    public static boolean validateResponse(byte [] response) throws ProtocolException {
        OnePassLogger.d(TAG, TokenTable.xorDecode(""), ShortPair.xorDecode(""));

        // This check sits outside the try, so its failure skips the catch's extra logging. With
        // exactly 4 bytes, both reads below stay in bounds.
        if (response.length != 4) {
            OnePassLogger.e(TAG, TokenTable.xorDecode(""), ShortPair.xorDecode(""));
            OnePassLogger.d(TAG, TokenTable.xorDecode(""), ShortPair.xorDecode(""));

            throw new ProtocolException(TokenTable.xorDecode(""));
        }

        try {
            short magic = LittleEndianCodec.readShort(response,0);
            if (magic != TlvTags.TAG_UAFV1_GETINFO_CMD) {
                OnePassLogger.e(TAG, ShortPair.xorDecode(""), TokenTable.xorDecode(""));
                OnePassLogger.d(TAG, ShortPair.xorDecode(""), TokenTable.xorDecode(""));
                throw new ProtocolException(ShortPair.xorDecode(""));
            }

            if (LittleEndianCodec.readShort(response,2) != 0) {
                OnePassLogger.e(TAG, TokenTable.xorDecode(""), ShortPair.xorDecode(""));
                OnePassLogger.d(TAG, TokenTable.xorDecode(""), ShortPair.xorDecode(""));
                throw new ProtocolException(TokenTable.xorDecode(""));
            }

            // Returns true or throws, and never produces false.
            return true;
        } catch (ProtocolException pe) {
            // Only ProtocolExceptions from the two checks above reach this point; they are logged
            // and rethrown unchanged.
            OnePassLogger.e(TAG, ShortPair.xorDecode(""), TokenTable.xorDecode("")+pe.getMessage());
            OnePassLogger.e(TAG, ShortPair.xorDecode(""), TokenTable.xorDecode(""));
            OnePassLogger.d(TAG, ShortPair.xorDecode(""), TokenTable.xorDecode(""));
            throw pe;
        }
    }

    // XORs from the last character backwards, alternating keys 0x2d and 0x3b
    public static String decodeString(String s) {
        // Each pass handles two characters. For a 3-character input, index 2 uses 0x2d, index 1
        // uses 0x3b and index 0 uses 0x2d again, so the key depends on the distance from the end.
        int length = s.length();
        char[] chars = new char[length];
        int i = length - 1;
        while (i >= 0) {
            char charAt = s.charAt(i);
            int next = i - 1;
            chars[i] = (char) (charAt ^ 0x2d);
            // With an odd length, index 0 falls on a 0x2d step and next becomes -1, so the loop
            // stops before a 0x3b step.
            if (next < 0) {
                break;
            }
            i = next - 1;
            chars[next] = (char) (s.charAt(next) ^ 0x3b);
        }
        return new String(chars);
    }
}

package com.dalleria.oms.auth.command2;

import com.priretec.fido.bytes.LittleEndianCodec;
import com.priretec.fido.tlv.ProtocolException;
import com.priretec.fido.tlv.TlvTags;
import com.dalleria.common.logger.OnePassLogger;
import com.dalleria.oms.asm.command.AppRegistration;
import com.dalleria.oms.asm.model.TokenInfoTable;

public class DeregisterCmdResp {

    private static final String TAG = "DeregisterCmdResp";

    private Short statusCode;

    /**
     * Serialize this {@link DeregisterCmdResp} object into a byte array:
     *
     * 2-byte outer tag (0x3604), 2-byte length (6) +
     * 2-byte inner tag (0x2808), 2-byte length (2), 2-byte status code.
     */
    public byte[] toBytes() throws ProtocolException {
        OnePassLogger.d(TAG, AppRegistration.unscramble(""), TokenInfoTable.decodeString(""));

        int length = 10;
        byte[] output = null;

        try {
            if (this.statusCode == null) {
                OnePassLogger.e(TAG, AppRegistration.unscramble(""), TokenInfoTable.decodeString(""));
                OnePassLogger.d(TAG, AppRegistration.unscramble(""), TokenInfoTable.decodeString(""));
                throw new ProtocolException(AppRegistration.unscramble(""));
            }

            // Create output buffer.
            output = new byte[length];

            // Write outer tag and its length.
            LittleEndianCodec.writeShort2(TlvTags.TAG_UAFV1_DEREGISTER_CMD_RESPONSE, output, 0);
            LittleEndianCodec.writeShort((short) 6, output, 2);
            LittleEndianCodec.writeShort2(TlvTags.TAG_STATUS_CODE, output, 4);

            // Write length of the status code.
            LittleEndianCodec.writeShort((short) 2, output, 6);

            // Write the status code.
            LittleEndianCodec.writeShort(this.statusCode, output, 8);
        } catch (IndexOutOfBoundsException e) {
            OnePassLogger.e(TAG, TokenInfoTable.decodeString(""), AppRegistration.unscramble("") + e.getMessage());
            OnePassLogger.e(TAG, TokenInfoTable.decodeString(""), AppRegistration.unscramble(""));
            OnePassLogger.d(TAG, TokenInfoTable.decodeString(""), AppRegistration.unscramble(""));

            throw new ProtocolException(TokenInfoTable.decodeString(""));
        }

        OnePassLogger.d(TAG, TokenInfoTable.decodeString(""), AppRegistration.unscramble(""));
        return output;
    }

    /**
     * Convert a {@link DeregisterCmdResp} object from a binary structure represented by a byte[].
     *
     * The byte[] should contain:
     *
     * 2-byte outer tag (0x3604), 2-byte length of the rest +
     * 2-byte inner tag (0x2808), 2-byte length (2), 2-byte status code.
     */
    public static DeregisterCmdResp fromBytes(final byte[] input) throws ProtocolException {
        OnePassLogger.d(TAG, TokenInfoTable.decodeString(""), AppRegistration.unscramble(""));

        try {
            DeregisterCmdResp result = new DeregisterCmdResp();

            // Check if input is null.
            if (input == null) {
                OnePassLogger.e(TAG, TokenInfoTable.decodeString(""), AppRegistration.unscramble(""));
                OnePassLogger.d(TAG, TokenInfoTable.decodeString(""), AppRegistration.unscramble(""));
                throw new ProtocolException();
            }

            // Check if first two bytes hold the outer tag.
            if (LittleEndianCodec.readShort(input, 0) != TlvTags.TAG_UAFV1_DEREGISTER_CMD_RESPONSE) {
                OnePassLogger.e(TAG, TokenInfoTable.decodeString(""), AppRegistration.unscramble(""));
                OnePassLogger.d(TAG, TokenInfoTable.decodeString(""), AppRegistration.unscramble(""));
                throw new ProtocolException(TokenInfoTable.decodeString(""));
            }

            // Check if third and fourth bytes hold the length of the rest of the input.
            if (LittleEndianCodec.readShort(input, 2) + 4 != input.length) {
                OnePassLogger.e(TAG, AppRegistration.unscramble(""), TokenInfoTable.decodeString(""));
                OnePassLogger.d(TAG, AppRegistration.unscramble(""), TokenInfoTable.decodeString(""));
                throw new ProtocolException(AppRegistration.unscramble(""));
            }

            // Check if next 2 bytes hold the inner tag.
            if (LittleEndianCodec.readShort(input, 4) != TlvTags.TAG_STATUS_CODE) {
                OnePassLogger.e(TAG, TokenInfoTable.decodeString(""), AppRegistration.unscramble(""));
                OnePassLogger.d(TAG, TokenInfoTable.decodeString(""), AppRegistration.unscramble(""));
                throw new ProtocolException(TokenInfoTable.decodeString(""));
            }

            // Check if next 2 bytes hold the length of the status code (2).
            if (LittleEndianCodec.readShort(input, 6) != 2) {
                OnePassLogger.e(TAG, AppRegistration.unscramble(""), TokenInfoTable.decodeString(""));
                OnePassLogger.d(TAG, AppRegistration.unscramble(""), TokenInfoTable.decodeString(""));
                throw new ProtocolException(AppRegistration.unscramble(""));
            }

            // Read the status code at offset 8.
            result.setStatusCode(LittleEndianCodec.readShort2(input, 8));

            OnePassLogger.d(TAG, TokenInfoTable.decodeString(""), AppRegistration.unscramble(""));
            return result;
        } catch (IndexOutOfBoundsException e) {
            OnePassLogger.e(TAG, TokenInfoTable.decodeString(""), AppRegistration.unscramble("") + e.getMessage());
            OnePassLogger.e(TAG, TokenInfoTable.decodeString(""), AppRegistration.unscramble(""));
            OnePassLogger.d(TAG, TokenInfoTable.decodeString(""), AppRegistration.unscramble(""));
            throw new ProtocolException(TokenInfoTable.decodeString(""));
        }
    }

    @Override
    public String toString() {
        return AppRegistration.unscramble("") + this.statusCode + TokenInfoTable.decodeString("");
    }

    public Short getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(Short statusCode) {
        this.statusCode = statusCode;
    }
}

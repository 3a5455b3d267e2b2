/*
 * Holds four byte-array fields of a key handle (handle data, wrapped key, salt and checksum) and
 * converts them to and from an AES-encrypted blob. parseEncrypted decrypts with a wrap key and
 * reads the fields in a fixed order. encrypt writes them in the same order and encrypts the result
 * with the key it is given. The layout is a 1-byte handle length and the handle, a 2-byte
 * wrapped-key length and the wrapped key, a 1-byte salt length and the salt, then a 1-byte
 * checksum length and the checksum.
 */
package com.dalleria.oms.auth.utility;

import com.priretec.fido.crypto.CryptoHelper2;
import com.priretec.fido.tlv.ProtocolException;
import com.priretec.fido.bytes.ByteUtils;
import com.priretec.fido.bytes.LittleEndianCodec;
import com.dalleria.common.logger.OnePassLogger;
import com.dalleria.oms.asm.model.TokenInfoTable;
import com.dalleria.oms.asm.utility.ASMUtility;
import com.dalleria.oms.auth.command.AuthChange;

import java.util.Arrays;

public class RawKeyHandle {
    private static final String TAG = "RawKeyHandle";

    byte[] handleData;
    byte[] wrappedKey;
    byte[] salt;
    byte[] checksum;

    /**
     * Decrypts the raw key handle with the given wrap key and parses its length-prefixed fields.
     * Returns null when the decrypted data is malformed.
     */
    public static RawKeyHandle parseEncrypted(byte[] handleData, byte[] wrapKey) throws ProtocolException {

        // p is the read cursor into the decrypted bytes and moves past each length prefix and
        // field in turn.
        int p = 0;
        byte[] parsedData;

        OnePassLogger.d(TAG, AuthChange.decodeString(""), TokenInfoTable.decodeString(""));
        try {
            parsedData = ASMUtility.decryptwithWrapKey(handleData, wrapKey);
        } catch (ProtocolException ex) {
            OnePassLogger.e(TAG, AuthChange.decodeString(""), TokenInfoTable.decodeString("") + ex.getMessage());
            OnePassLogger.e(TAG, AuthChange.decodeString(""), TokenInfoTable.decodeString(""));
            OnePassLogger.d(TAG, AuthChange.decodeString(""), TokenInfoTable.decodeString(""));
            // Rethrown after logging, so the caller still sees the decryption failure.
            throw ex;
        }

        int totalLength = parsedData.length;

        //handle concatenated key handle and wrapped private key wrappedKey
        //read key handle
        byte keyHandleLen = parsedData[p++];

        // The length byte is signed: 0 or any value from 0x80 to 0xFF (for example 0x90 reads as
        // -112) returns null.
        if (keyHandleLen <= 0)
            return null;

        byte[] keyHandle = ByteUtils.copyRange(parsedData, p, keyHandleLen);

        //read wrappedKey data
        p += keyHandleLen;

        short wrappedKeyLen;
        try {
            // Read as little-endian, so bytes 0x20 0x01 give a length of 288.
            wrappedKeyLen = LittleEndianCodec.readShort2(parsedData, p);
        } catch (ProtocolException ex) {
            OnePassLogger.e(TAG, AuthChange.decodeString(""), TokenInfoTable.decodeString("") + ex.getMessage());
            OnePassLogger.e(TAG, AuthChange.decodeString(""), TokenInfoTable.decodeString(""));
            OnePassLogger.d(TAG, AuthChange.decodeString(""), TokenInfoTable.decodeString(""));
            throw ex;
        }

        // Skips the two length bytes just read.
        p += 2;
        byte[] wrappedKey = ByteUtils.copyRange(parsedData, p, wrappedKeyLen);
        p += wrappedKeyLen;

        //read salt
        if (p >= totalLength) {
            OnePassLogger.e(TAG, AuthChange.decodeString(""), TokenInfoTable.decodeString(""));
            OnePassLogger.e(TAG, AuthChange.decodeString(""), TokenInfoTable.decodeString("") + totalLength);
            OnePassLogger.e(TAG, AuthChange.decodeString(""), TokenInfoTable.decodeString("") + p);
            return null;
        }

        // The bounds check above guarantees that this salt length byte exists.
        byte saltLen = parsedData[p++];
        byte[] salt = ByteUtils.copyRange(parsedData, p, saltLen);
        p += saltLen;

        //read checksum
        if (p >= totalLength) {
            OnePassLogger.e(TAG, AuthChange.decodeString(""), TokenInfoTable.decodeString(""));
            OnePassLogger.e(TAG, AuthChange.decodeString(""), TokenInfoTable.decodeString("") + totalLength);
            OnePassLogger.e(TAG, AuthChange.decodeString(""), TokenInfoTable.decodeString("") + p);
            return null;
        }
        // The checksum is the last field; p is not advanced after it, so any trailing bytes are
        // ignored.
        byte checksumLen = parsedData[p++];
        byte[] checksum = ByteUtils.copyRange(parsedData, p, checksumLen);

        RawKeyHandle key = new RawKeyHandle();
        key.setHandleData(keyHandle);
        key.setWrappedKey(wrappedKey);
        key.setSalt(salt);
        key.setChecksum(checksum);

        OnePassLogger.d(TAG, AuthChange.decodeString(""), TokenInfoTable.decodeString(""));
        return key;
    }



    public byte[] getSalt() {
        return salt;
    }

    public byte[] getChecksum() {
        return checksum;
    }

    public byte[] getHandleData() {
        return handleData;
    }

    /**
     * Joins decoded label strings with Arrays.toString of each field, including the wrapped key.
     */
    @Override
    public String toString() {

        StringBuilder sb = new StringBuilder();
        sb.append(TokenInfoTable.decodeString(""));
        sb.append(Arrays.toString(handleData));
        sb.append(AuthChange.decodeString(""));
        sb.append(Arrays.toString(wrappedKey));
        sb.append(TokenInfoTable.decodeString(""));
        sb.append(Arrays.toString(salt));
        sb.append(AuthChange.decodeString(""));
        sb.append(Arrays.toString(checksum));
        sb.append(TokenInfoTable.decodeString(""));
        return sb.toString();
    }


    public void setHandleData(byte[] keyHandleData) {
        this.handleData = keyHandleData;
    }

    public void setWrappedKey(byte[] wrappedKey) {
        this.wrappedKey = wrappedKey;
    }

    public void setSalt(byte[] salt) {
        this.salt = salt;
    }

    /**
     * The salt parameter is the AES key and differs from this.salt, which is written into the
     * blob. Lengths are narrowed by casts, so a 200-byte handle gets length byte -56, which
     * parseEncrypted turns into null.
     */
    public byte[] encrypt(byte[] salt) throws ProtocolException {

        OnePassLogger.d(TAG, AuthChange.decodeString(""), TokenInfoTable.decodeString(""));
        byte handleLen = (byte) handleData.length;
        short wrappedKeyLen = (short) wrappedKey.length;
        byte saltLen = (byte) this.salt.length;
        byte checksumLen = (byte) checksum.length;

        byte[] arrHandleLen = new byte[]{handleLen};
        byte[] arrWrappedKeyLen = LittleEndianCodec.shortToBytes(wrappedKeyLen);
        byte[] arrSaltLen = new byte[]{saltLen};
        byte[] arrChecksumLen = new byte[]{checksumLen};

        // Field order matches what parseEncrypted reads back.
        byte[] toEncrypt = ByteUtils.concat(arrHandleLen, handleData, arrWrappedKeyLen, wrappedKey, arrSaltLen, this.salt, arrChecksumLen, checksum);

        byte[] encrypt = null;
        try {
            encrypt = CryptoHelper2.encryptAes(salt, toEncrypt);
        } catch (ProtocolException ex) {
            OnePassLogger.e(TAG, AuthChange.decodeString(""), TokenInfoTable.decodeString("") + ex.getMessage());
            OnePassLogger.e(TAG, AuthChange.decodeString(""), TokenInfoTable.decodeString(""));
            OnePassLogger.d(TAG, AuthChange.decodeString(""), TokenInfoTable.decodeString(""));
            throw ex;
        }
        OnePassLogger.d(TAG, AuthChange.decodeString(""), TokenInfoTable.decodeString(""));
        return encrypt;

    }

    public byte[] getWrappedKey() {
        return wrappedKey;
    }

    public void setChecksum(byte[] checksum) {
        this.checksum = checksum;
    }
}

/*
 * Encodes and decodes a user name and key handle pair as nested tag-length-value records: an outer
 * record whose content is a user-name record followed by a key-handle record, each headed by a
 * two-byte tag and a two-byte length. parse starts from the no-arg constructor and fills the
 * fields through the setters, checking every tag, the outer length and that no bytes are left
 * over. serialize sizes its buffer with encodedLength, which runs validate first, so both fields
 * must be set before encoding. matches compares two instances field by field, and index errors in
 * parse or serialize are rethrown as ProtocolException.
 */
package com.dalleria.oms.auth.command2;

import com.priretec.fido.tlv.ProtocolException;
import com.priretec.fido.tlv.TlvTags;
import com.priretec.fido.bytes.LittleEndianCodec;
import com.priretec.fido.util.ValueUtil;
import com.dalleria.common.logger.OnePassLogger;
import com.dalleria.oms.asm.TextUtil;
import com.dalleria.oms.auth.utility.crypto.CryptoException2;

import java.util.Arrays;

/**
 * Holds the two byte arrays by reference without copying them, so the getters and setters share
 * the same arrays with callers, and outside changes show up in later serialize or matches calls.
 */
public class UserNameKeyHandle {

    private static final String LOG_TAG = "UserNameKeyHandle";

    private byte[] userName;
    private byte[] keyHandle;

    /**
     * Leaves both fields null; parse fills them through the setters, and encodedLength or
     * serialize on an unfilled instance fails in validate.
     */
    public UserNameKeyHandle() {
    }

    /**
     * Null input is rejected before any read, and index errors from reading beyond the array are
     * caught at the end, so callers only ever see ProtocolException.
     */
    public static UserNameKeyHandle parse(byte[] bytes) throws ProtocolException {
        OnePassLogger.d(LOG_TAG, TextUtil.xorTransform(""), CryptoException2.decodeString(""));
        try {
            UserNameKeyHandle userNameKeyHandle = new UserNameKeyHandle();
            if (bytes == null) {
                OnePassLogger.e(LOG_TAG, TextUtil.xorTransform(""), CryptoException2.decodeString(""));
                OnePassLogger.d(LOG_TAG, TextUtil.xorTransform(""), CryptoException2.decodeString(""));
                throw new ProtocolException();
            }

            int offset = 0;

            // outer TLV: tag, then length of the remaining content
            int type = LittleEndianCodec.readShort(bytes, offset);
            if (type != TlvTags.TAG_USERNAME_AND_KEYHANDLE) {
                OnePassLogger.e(LOG_TAG, TextUtil.xorTransform(""), CryptoException2.decodeString(""));
                OnePassLogger.d(LOG_TAG, TextUtil.xorTransform(""), CryptoException2.decodeString(""));
                throw new ProtocolException(TextUtil.xorTransform(""));
            }
            // Each two-byte tag or length field moves the offset on by 2, so the outer header
            // takes bytes 0 to 3.
            offset += 2;

            int length = LittleEndianCodec.readShort(bytes, offset);
            offset += 2;
            // The outer length must cover exactly the rest of the array; for a 20-byte input with
            // outer length 16, 4 + 16 = 20 passes, while extra or missing bytes fail here before
            // the inner records are read.
            if (offset + length != bytes.length) {
                OnePassLogger.e(LOG_TAG, CryptoException2.decodeString(""), TextUtil.xorTransform(""));
                OnePassLogger.d(LOG_TAG, CryptoException2.decodeString(""), TextUtil.xorTransform(""));
                throw new ProtocolException(CryptoException2.decodeString(""));
            }

            {
                // The inner records have a fixed order, user name first and key handle second; a
                // swapped order fails this tag check.
                type = LittleEndianCodec.readShort(bytes, offset);
                if (type != TlvTags.TAG_USERNAME) {
                    OnePassLogger.e(LOG_TAG, TextUtil.xorTransform(""), CryptoException2.decodeString(""));
                    OnePassLogger.d(LOG_TAG, TextUtil.xorTransform(""), CryptoException2.decodeString(""));
                    throw new ProtocolException(TextUtil.xorTransform(""));
                }
                offset += 2;

                length = LittleEndianCodec.readShort(bytes, offset);
                offset += 2;

                // Inner lengths are not checked one by one against the outer length; only their
                // total is checked, by the final offset test after both records.
                userNameKeyHandle.setUserName(LittleEndianCodec.copyRange(bytes, offset, length));
                offset += length;
            }

            {
                type = LittleEndianCodec.readShort(bytes, offset);
                if (type != TlvTags.TAG_KEYHANDLE) {
                    OnePassLogger.e(LOG_TAG, CryptoException2.decodeString(""), TextUtil.xorTransform(""));
                    OnePassLogger.d(LOG_TAG, CryptoException2.decodeString(""), TextUtil.xorTransform(""));
                    throw new ProtocolException(CryptoException2.decodeString(""));
                }
                offset += 2;

                length = LittleEndianCodec.readShort(bytes, offset);
                offset += 2;

                userNameKeyHandle.setKeyHandle(LittleEndianCodec.copyRange(bytes, offset, length));
                offset += length;
            }

            // Catches inner lengths that do not add up to the outer one, for example a key handle
            // record that is shorter than the bytes left and leaves some of them unread.
            if (offset != bytes.length) {
                OnePassLogger.e(LOG_TAG, TextUtil.xorTransform(""), CryptoException2.decodeString(""));
                OnePassLogger.d(LOG_TAG, TextUtil.xorTransform(""), CryptoException2.decodeString(""));
                throw new ProtocolException(TextUtil.xorTransform(""));
            }

            return userNameKeyHandle;
        } catch (IndexOutOfBoundsException e) {
            // Out-of-range reads end up here and are turned into ProtocolException, so a malformed
            // array never escapes as an index error.
            OnePassLogger.e(LOG_TAG, CryptoException2.decodeString(""), TextUtil.xorTransform("") + e.getMessage());
            OnePassLogger.e(LOG_TAG, CryptoException2.decodeString(""), TextUtil.xorTransform(""));
            OnePassLogger.d(LOG_TAG, CryptoException2.decodeString(""), TextUtil.xorTransform(""));
            throw new ProtocolException(CryptoException2.decodeString(""));
        }
    }

    /**
     * Writes the same layout that parse accepts, in the same record order, so parsing the output
     * gives back arrays with the same contents.
     */
    public byte[] serialize() throws ProtocolException {
        OnePassLogger.d(LOG_TAG, TextUtil.xorTransform(""), CryptoException2.decodeString(""));
        try {
            // encodedLength calls validate first, so a null field throws before the buffer is
            // allocated.
            int totalLength = encodedLength();
            byte[] bytes = new byte[totalLength];
            int offset = 0;

            LittleEndianCodec.writeShort2(TlvTags.TAG_USERNAME_AND_KEYHANDLE, bytes, offset);
            offset += 2;
            // The outer length counts everything after this four-byte header: with a 5-byte user
            // name and a 3-byte key handle, totalLength is 20 and 20 - 2 - 2 = 16 is written.
            LittleEndianCodec.writeShort((short) (totalLength - offset - 2), bytes, offset);
            offset += 2;

            LittleEndianCodec.writeShort2(TlvTags.TAG_USERNAME, bytes, offset);
            offset += 2;
            // Lengths are written as two-byte fields, so each array length must fit in a short for
            // parse to read back the same value.
            LittleEndianCodec.writeShort((short) userName.length, bytes, offset);
            offset += 2;
            LittleEndianCodec.copyInto(userName, bytes, offset);
            offset += userName.length;

            LittleEndianCodec.writeShort2(TlvTags.TAG_KEYHANDLE, bytes, offset);
            offset += 2;
            LittleEndianCodec.writeShort((short) keyHandle.length, bytes, offset);
            offset += 2;
            LittleEndianCodec.copyInto(keyHandle, bytes, offset);
            offset += keyHandle.length;

            if (offset != totalLength) {
                OnePassLogger.e(LOG_TAG, TextUtil.xorTransform(""), CryptoException2.decodeString(""));
                OnePassLogger.d(LOG_TAG, TextUtil.xorTransform(""), CryptoException2.decodeString(""));
                throw new ProtocolException(TextUtil.xorTransform(""));
            }

            OnePassLogger.d(LOG_TAG, CryptoException2.decodeString(""), TextUtil.xorTransform(""));
            return bytes;
        } catch (IndexOutOfBoundsException e) {
            OnePassLogger.e(LOG_TAG, CryptoException2.decodeString(""), TextUtil.xorTransform(""));
            OnePassLogger.d(LOG_TAG, CryptoException2.decodeString(""), TextUtil.xorTransform(""));
            throw new ProtocolException(CryptoException2.decodeString(""));
        }
    }

    public byte[] getKeyHandle() {
        return keyHandle;
    }

    /**
     * Shows the numeric byte values of both arrays through Arrays.toString.
     */
    @Override
    public String toString() {
        return CryptoException2.decodeString("") + Arrays.toString(userName) +
                TextUtil.xorTransform("") + Arrays.toString(keyHandle) +
                CryptoException2.decodeString("");
    }

    /**
     * Stores the given arrays as they are; nulls are accepted here and are only rejected once
     * validate runs during encoding.
     */
    public UserNameKeyHandle(byte[] userName, byte[] keyHandle) {
        this.userName = userName;
        this.keyHandle = keyHandle;
    }

    public void setKeyHandle(byte[] keyHandle) {
        this.keyHandle = keyHandle;
    }

    /**
     * Sums the outer four-byte header and each inner record's four-byte header plus its payload;
     * with a 5-byte user name and a 3-byte key handle that is 4 + 9 + 7 = 20. The sum is cast to
     * short, so it is only correct while it stays at or below 32767.
     */
    short encodedLength() throws ProtocolException {
        OnePassLogger.d(LOG_TAG, TextUtil.xorTransform(""), CryptoException2.decodeString(""));
        try {
            validate();
        } catch (ProtocolException e) {
            OnePassLogger.e(LOG_TAG, TextUtil.xorTransform(""), CryptoException2.decodeString("") + e.getMessage());
            OnePassLogger.d(LOG_TAG, TextUtil.xorTransform(""), CryptoException2.decodeString(""));
            throw e;
        }

        short s = (short) (
                4 + /* for outer tlv header */
                        (4 + userName.length) + /* for userName tlv */
                        (4 + keyHandle.length)  /* for keyHandle tlv */
        );
        OnePassLogger.d(LOG_TAG, TextUtil.xorTransform(""), CryptoException2.decodeString(""));
        return s;
    }

    /**
     * Checks only that both fields are present; empty arrays pass and encode as records of length
     * 0. It returns true or throws, never false.
     */
    boolean validate() throws ProtocolException {
        OnePassLogger.d(LOG_TAG, TextUtil.xorTransform(""), CryptoException2.decodeString(""));
        if (userName == null) {
            OnePassLogger.e(LOG_TAG, TextUtil.xorTransform(""), CryptoException2.decodeString(""));
            OnePassLogger.d(LOG_TAG, TextUtil.xorTransform(""), CryptoException2.decodeString(""));
            throw new ProtocolException(TextUtil.xorTransform(""));
        }
        if (keyHandle == null) {
            OnePassLogger.e(LOG_TAG, CryptoException2.decodeString(""), TextUtil.xorTransform(""));
            OnePassLogger.d(LOG_TAG, CryptoException2.decodeString(""), TextUtil.xorTransform(""));
            throw new ProtocolException(CryptoException2.decodeString(""));
        }
        OnePassLogger.d(LOG_TAG, TextUtil.xorTransform(""), CryptoException2.decodeString(""));
        return true;
    }

    /**
     * A null argument gives false; otherwise the user name is compared first and then the key
     * handle through ValueUtil.equalsBytes, and both must match.
     */
    public boolean matches(UserNameKeyHandle other) {
        if (other == null) {
            return false;
        }

        if (!ValueUtil.equalsBytes(userName, other.getUserName())) {
            return false;
        }

        if (!ValueUtil.equalsBytes(keyHandle, other.getKeyHandle())) {
            return false;
        }

        return true;
    }

    public byte[] getUserName() {
        return userName;
    }

    public void setUserName(byte[] userName) {
        this.userName = userName;
    }
}

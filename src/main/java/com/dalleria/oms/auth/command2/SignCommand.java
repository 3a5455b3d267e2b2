/*
 * Reads and writes a sign command as a flat run of fields, each a two-byte tag, a two-byte length
 * and a value, in the fixed order given in the class comment. parse walks a byte array once with a
 * running offset and stores each field through the setters. It turns any wrong tag, length
 * mismatch or out-of-range read into ProtocolException. toBytes goes the other way: it calls
 * computeSize, which first runs validate, then allocates exactly that many bytes and writes the
 * fields in the same order. Getters and setters hand out and keep the caller's array references as
 * they are.
 */
package com.dalleria.oms.auth.command2;

import com.priretec.fido.bytes.ByteUtils;
import com.priretec.fido.bytes.LittleEndianCodec;
import com.priretec.fido.tlv.ProtocolException;
import com.priretec.fido.tlv.TlvTags;
import com.priretec.fido.util.ValueUtil;
import com.dalleria.common.logger.OnePassLogger;
import com.dalleria.oms.asm.utility.Base64URLHelper;
import com.dalleria.oms.auth.utility.crypto.SignedEnvelope;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Sign command message, encoded as tag/length/value fields.
 *
 * <pre>
 *  0x3403  command tag, followed by the length of the rest
 *  0x280D  authenticatorIndex, one byte
 *  0x2804  appId (optional)
 *  0x2E0A  finalChallengeHash
 *  0x2810  transactionContent (optional)
 *  0x2805  khAccessToken
 *  0x2803  uvToken (optional)
 *  0x2801  keyHandles (optional, repeated)
 * </pre>
 */
public class SignCommand {
    /**
     * Label passed as the first argument to every OnePassLogger call in this class.
     */
    private static final String TAG = "SignCmd";

    /**
     * Zero or more key handles, each written as its own repeated field after uvToken; null means
     * no key handle fields, and parse also stores null when none follow.
     */
    private byte[][] keyHandles;
    /**
     * Boxed so an unset index can be detected: validate rejects null, and toBytes unboxes it into
     * the single value byte.
     */
    private Byte authenticatorIndex;
    /**
     * Required by validate; written under the literal tag 0x2E0A with its own length field.
     */
    private byte[] finalChallengeHash;
    /**
     * Required by validate; written after the optional transactionContent and before uvToken.
     */
    private byte[] khAccessToken;
    /**
     * Optional; when non-null it sits directly after the authenticator index and before
     * finalChallengeHash, the only position where parse looks for it.
     */
    private byte[] appId;
    /**
     * Optional; sits between finalChallengeHash and khAccessToken in both parse and toBytes.
     */
    private byte[] transactionContent;
    /**
     * Optional; if present it must come right after khAccessToken and before any key handles.
     */
    private byte[] uvToken;

    /**
     * Retrieves appId.
     *
     * @return appId
     */
    public byte[] getAppId() {
        return appId;
    }

    /**
     * Retrieves finalChallengeHash.
     *
     * @return finalChallengeHash
     */
    public byte[] getFinalChallengeHash() {
        return finalChallengeHash;
    }

    /**
     * Retrieves khAccessToken.
     *
     * @return khAccessToken
     */
    public byte[] getKhAccessToken() {
        return khAccessToken;
    }

    /**
     * Retrieves transactionContent.
     *
     * @return transactionContent
     */
    public byte[] getTransactionContent() {
        return transactionContent;
    }

    /**
     * Parses on the byte array for creating an instance of SignCommand.
     *
     * @param bytes byte array for parsing
     * @return SignCommand object
     * @throws ProtocolException fail to parse
     */
    public static SignCommand parse(byte[] bytes) throws ProtocolException {
        OnePassLogger.d(TAG, SignedEnvelope.decodeLiteral(""), Base64URLHelper.unscramble(""));
        // Every read below goes through the running offset, so a truncated array can raise
        // IndexOutOfBoundsException, as the direct array access for the authenticator index
        // certainly does; the catch at the end turns it into ProtocolException.
        try {
            SignCommand model = new SignCommand();
            // A null input is rejected before any read, so it never reaches the offset arithmetic.
            if (bytes == null) {
                OnePassLogger.e(TAG, SignedEnvelope.decodeLiteral(""), Base64URLHelper.unscramble(""));
                OnePassLogger.d(TAG, SignedEnvelope.decodeLiteral(""), Base64URLHelper.unscramble(""));
                throw new ProtocolException();
            }

            int offset = 0;
            // The first two bytes must be the sign command tag; parsing stops at the first field
            // that breaks the expected order.
            short tag = LittleEndianCodec.readShort(bytes, offset);
            if (tag != TlvTags.TAG_UAFV1_SIGN_CMD) {
                OnePassLogger.e(TAG, SignedEnvelope.decodeLiteral(""), Base64URLHelper.unscramble(""));
                OnePassLogger.d(TAG, SignedEnvelope.decodeLiteral(""), Base64URLHelper.unscramble(""));
                throw new ProtocolException(SignedEnvelope.decodeLiteral(""));
            }

            offset += 2;
            short len = LittleEndianCodec.readShort(bytes, offset);
            // The declared length covers everything after the four header bytes, so it must equal
            // bytes.length minus 4; for example, an 81-byte command declares 77. Extra or missing
            // bytes fail here before any field is read.
            if ((len + 2 + 2) != bytes.length) {
                OnePassLogger.e(TAG, Base64URLHelper.unscramble(""), SignedEnvelope.decodeLiteral(""));
                OnePassLogger.d(TAG, Base64URLHelper.unscramble(""), SignedEnvelope.decodeLiteral(""));
                throw new ProtocolException(Base64URLHelper.unscramble(""));
            }

            offset += 2;
            // The authenticator index must be the first field inside the command.
            tag = LittleEndianCodec.readShort(bytes, offset); // 0x280D
            if (tag != TlvTags.TAG_AUTHENTICATOR_INDEX) {
                OnePassLogger.e(TAG, SignedEnvelope.decodeLiteral(""), Base64URLHelper.unscramble(""));
                OnePassLogger.d(TAG, SignedEnvelope.decodeLiteral(""), Base64URLHelper.unscramble(""));
                throw new ProtocolException(SignedEnvelope.decodeLiteral(""));
            }

            offset += 2;
            len = LittleEndianCodec.readShort(bytes, offset); // 0x0001
            // The index field must carry exactly one value byte; any other length is rejected
            // rather than skipped.
            if (len != 1) {
                OnePassLogger.e(TAG, Base64URLHelper.unscramble(""), SignedEnvelope.decodeLiteral(""));
                OnePassLogger.d(TAG, Base64URLHelper.unscramble(""), SignedEnvelope.decodeLiteral(""));
                throw new ProtocolException(Base64URLHelper.unscramble(""));
            }
            // offset += 2 steps over the length field onto the value byte, which is read straight
            // from the array.
            byte ver = bytes[offset += 2];
            model.setAuthenticatorIndex(ver);

            // Adding len, known here to be 1, moves the offset past the value byte onto the next
            // tag.
            offset += len;
            tag = LittleEndianCodec.readShort(bytes, offset);
            // appId is optional: when its tag is present, its value is copied and the following
            // tag is read; otherwise the tag already read is reused as the candidate for
            // finalChallengeHash.
            if (tag == TlvTags.TAG_APPID) {
                offset += 2;
                len = LittleEndianCodec.readShort(bytes, offset);
                byte[] val = LittleEndianCodec.copyRange(bytes, offset + 2, len);
                model.setAppId(val);
                offset += 2 + len;
                tag = LittleEndianCodec.readShort(bytes, offset);
            }

            // The finalChallengeHash tag is compared with the literal 0x2E0A, and toBytes writes
            // the same literal, so the two places must change together.
            if (tag != (short) 0x2E0A) {
                OnePassLogger.e(TAG, SignedEnvelope.decodeLiteral(""), Base64URLHelper.unscramble(""));
                OnePassLogger.d(TAG, SignedEnvelope.decodeLiteral(""), Base64URLHelper.unscramble(""));
                throw new ProtocolException(SignedEnvelope.decodeLiteral(""));
            }

            offset += 2;
            len = LittleEndianCodec.readShort(bytes, offset);
            // Each value starts two bytes after its length field; the offset then advances by 2 +
            // len so it lands on the next tag.
            byte[] val = LittleEndianCodec.copyRange(bytes, 2 + offset, len);
            model.setFinalChallengeHash(val);

            offset += 2 + len;
            tag = LittleEndianCodec.readShort(bytes, offset);
            // transactionContent is optional in the same way as appId: if the tag is absent, the
            // tag just read goes on to the khAccessToken check.
            if (tag == TlvTags.TAG_TRANSACTION_CONTENT) {
                offset += 2;
                len = LittleEndianCodec.readShort(bytes, offset);
                val = LittleEndianCodec.copyRange(bytes, offset + 2, len);
                model.setTransactionContent(val);

                offset += 2 + len;
                tag = LittleEndianCodec.readShort(bytes, offset);
            }

            // khAccessToken is required; a missing or misplaced one rejects the command.
            if (tag != TlvTags.TAG_KEYHANDLE_ACCESS_TOKEN) {
                OnePassLogger.e(TAG, Base64URLHelper.unscramble(""), SignedEnvelope.decodeLiteral(""));
                OnePassLogger.d(TAG, Base64URLHelper.unscramble(""), SignedEnvelope.decodeLiteral(""));
                throw new ProtocolException(Base64URLHelper.unscramble(""));
            }

            offset += 2;
            len = LittleEndianCodec.readShort(bytes, offset);
            val = LittleEndianCodec.copyRange(bytes, 2 + offset, len);
            model.setKhAccessToken(val);

            offset += 2 + len;
            // Ending exactly after khAccessToken is the shortest valid command: uvToken and
            // keyHandles are set to null explicitly and the model is returned.
            if (offset == bytes.length) {
                OnePassLogger.i(TAG, SignedEnvelope.decodeLiteral(""), Base64URLHelper.unscramble(""));
                model.setUvToken(null);
                model.setKeyHandles(null);
                OnePassLogger.d(TAG, SignedEnvelope.decodeLiteral(""), Base64URLHelper.unscramble(""));
                return model;
            }

            tag = LittleEndianCodec.readShort(bytes, offset);
            // An optional uvToken may follow; if it ends the buffer exactly, the command is
            // returned with keyHandles null.
            if (tag == TlvTags.TAG_USERVERIFY_TOKEN) {
                offset += 2;
                len = LittleEndianCodec.readShort(bytes, offset);
                val = LittleEndianCodec.copyRange(bytes, 2 + offset, len);
                model.setUvToken(val);

                offset += 2 + len;
                if (offset == bytes.length) {
                    OnePassLogger.i(TAG, SignedEnvelope.decodeLiteral(""), Base64URLHelper.unscramble(""));
                    model.setKeyHandles(null);
                    OnePassLogger.d(TAG, SignedEnvelope.decodeLiteral(""), Base64URLHelper.unscramble(""));
                    return model;
                }
                tag = LittleEndianCodec.readShort(bytes, offset);
            }

            // Anything left after the tokens must start with a key handle tag; any other tag fails
            // here.
            if (tag != TlvTags.TAG_KEYHANDLE) {
                OnePassLogger.e(TAG, SignedEnvelope.decodeLiteral(""), Base64URLHelper.unscramble(""));
                OnePassLogger.d(TAG, SignedEnvelope.decodeLiteral(""), Base64URLHelper.unscramble(""));
                throw new ProtocolException(SignedEnvelope.decodeLiteral(""));
            }

            List<byte[]> temp = new ArrayList<>();
            // Reads consecutive key handle fields until the end of the buffer or the first tag
            // that is not a key handle, so at least one handle is always collected.
            do {
                offset += 2;
                len = LittleEndianCodec.readShort(bytes, offset);
                val = ByteUtils.copyRange(bytes, 2 + offset, len);
                temp.add(val);

                offset += 2 + len;
                if (offset == bytes.length) {
                    break;
                }

                if (LittleEndianCodec.readShort(bytes, offset) != TlvTags.TAG_KEYHANDLE) {
                    break;
                }
            } while (true);
            // Handles keep the order in which they appeared, which is also the order toBytes
            // writes them back.
            model.setKeyHandles((byte[][]) temp.toArray(new byte[0][]));

            // A foreign tag after the handles stops the loop without being consumed, so the offset
            // falls short of the end and the command is rejected.
            if (offset != bytes.length) {
                OnePassLogger.e(TAG, Base64URLHelper.unscramble(""), SignedEnvelope.decodeLiteral(""));
                OnePassLogger.d(TAG, Base64URLHelper.unscramble(""), SignedEnvelope.decodeLiteral(""));
                throw new ProtocolException(Base64URLHelper.unscramble(""));
            }

            OnePassLogger.d(TAG, SignedEnvelope.decodeLiteral(""), Base64URLHelper.unscramble(""));
            return model;
        } catch (IndexOutOfBoundsException e) {
            // Out-of-range reads anywhere above end in the same ProtocolException as a malformed
            // field, so callers handle one exception type for bad input.
            OnePassLogger.e(TAG, SignedEnvelope.decodeLiteral(""), Base64URLHelper.unscramble("") + e.getMessage());
            OnePassLogger.e(TAG, SignedEnvelope.decodeLiteral(""), Base64URLHelper.unscramble(""));
            OnePassLogger.d(TAG, SignedEnvelope.decodeLiteral(""), Base64URLHelper.unscramble(""));
            throw new ProtocolException(SignedEnvelope.decodeLiteral(""));
        }
    }

    /**
     * Generates byte array of this SignCommand object.
     *
     * @return byte array
     * @throws ProtocolException fail to create byte array
     */
    public byte[] toBytes() throws ProtocolException {
        OnePassLogger.d(TAG, SignedEnvelope.decodeLiteral(""), Base64URLHelper.unscramble(""));
        try {
            // computeSize runs validate first, so a missing authenticatorIndex, finalChallengeHash
            // or khAccessToken fails with ProtocolException before any array is allocated.
            short length = computeSize();
            byte[] bytes = new byte[length];
            int offset = 0;

            // command tag and length of the rest
            LittleEndianCodec.writeShort2(TlvTags.TAG_UAFV1_SIGN_CMD, bytes, offset);
            // The header length excludes its own four bytes: with a 32-byte hash, a 32-byte token
            // and no optional fields, computeSize gives 4 + 5 + 36 + 36 = 81, so 77 is written
            // here.
            LittleEndianCodec.writeShort((short) (length - 4), bytes, offset += 2);

            // authenticator index
            LittleEndianCodec.writeShort2(TlvTags.TAG_AUTHENTICATOR_INDEX, bytes, offset += 2);
            LittleEndianCodec.writeShort((short) 1, bytes, offset += 2);
            // The value byte lands at offset 8, after the command header, the index tag and its
            // length; offset++ then points at the next tag.
            bytes[offset += 2] = authenticatorIndex;
            offset++;

            // appId tag
            if (appId != null) {
                // Each optional field follows the same tag, length and value steps and is skipped
                // entirely when null, matching computeSize, which adds 4 + length bytes only under
                // the same condition.
                LittleEndianCodec.writeShort2(TlvTags.TAG_APPID, bytes, offset);
                LittleEndianCodec.writeShort((short) appId.length, bytes, offset += 2);
                LittleEndianCodec.copyInto(appId, bytes, offset += 2);
                offset += this.appId.length;
            }

            // Written with the same 0x2E0A literal that parse expects.
            LittleEndianCodec.writeShort2((short) 0x2E0A, bytes, offset);
            LittleEndianCodec.writeShort((short) finalChallengeHash.length, bytes, offset += 2);
            LittleEndianCodec.copyInto(finalChallengeHash, bytes, offset += 2);
            offset += finalChallengeHash.length;

            if (transactionContent != null) {
                LittleEndianCodec.writeShort2(TlvTags.TAG_TRANSACTION_CONTENT, bytes, offset);
                LittleEndianCodec.writeShort((short) transactionContent.length, bytes, offset += 2);
                LittleEndianCodec.copyInto(transactionContent, bytes, offset += 2);
                offset += transactionContent.length;
            }

            // Written unconditionally; validate has already ensured khAccessToken is non-null.
            LittleEndianCodec.writeShort2(TlvTags.TAG_KEYHANDLE_ACCESS_TOKEN, bytes, offset);
            LittleEndianCodec.writeShort((short) khAccessToken.length, bytes, offset += 2);
            LittleEndianCodec.copyInto(khAccessToken, bytes, offset += 2);
            offset += this.khAccessToken.length;

            if (uvToken != null) {
                LittleEndianCodec.writeShort2(TlvTags.TAG_USERVERIFY_TOKEN, bytes, offset);
                LittleEndianCodec.writeShort((short) uvToken.length, bytes, offset += 2);
                LittleEndianCodec.copyInto(uvToken, bytes, offset += 2);
                offset += uvToken.length;
            }

            if (keyHandles != null) {
                // Each handle gets its own tag and length, written in array order.
                for (int i = 0; i < keyHandles.length; ++i) {
                    LittleEndianCodec.writeShort2(TlvTags.TAG_KEYHANDLE, bytes, offset);
                    LittleEndianCodec.writeShort((short) keyHandles[i].length, bytes, offset += 2);
                    LittleEndianCodec.copyInto(keyHandles[i], bytes, offset += 2);
                    offset += keyHandles[i].length;
                }

            }

            // Cross-checks the writing steps against computeSize; a field counted in one but not
            // the other ends with the offset off the allocated length and throws
            // ProtocolException.
            if (offset != length) {
                OnePassLogger.e(TAG, SignedEnvelope.decodeLiteral(""), Base64URLHelper.unscramble(""));
                OnePassLogger.d(TAG, SignedEnvelope.decodeLiteral(""), Base64URLHelper.unscramble(""));
                throw new ProtocolException(SignedEnvelope.decodeLiteral(""));
            }

            OnePassLogger.d(TAG, Base64URLHelper.unscramble(""), SignedEnvelope.decodeLiteral(""));
            return bytes;
        } catch (IndexOutOfBoundsException e) {
            // A write past the allocated array is reported as ProtocolException, like the size
            // mismatch above.
            OnePassLogger.e(TAG, Base64URLHelper.unscramble(""), SignedEnvelope.decodeLiteral("") + e.getMessage());
            OnePassLogger.e(TAG, Base64URLHelper.unscramble(""), SignedEnvelope.decodeLiteral(""));
            throw new ProtocolException(Base64URLHelper.unscramble(""));
        }

    }

    /**
     * Describes all fields of this command.
     *
     * @return text form of this command
     */
    @Override
    public String toString() {
        // Joins a label from the helper calls with each field. Byte arrays print as decimal lists
        // through Arrays.toString; for keyHandles each inner array prints as its default object
        // string, not its bytes.
        return Base64URLHelper.unscramble("") + authenticatorIndex +
                SignedEnvelope.decodeLiteral("") + Arrays.toString(appId) +
                Base64URLHelper.unscramble("") + Arrays.toString(finalChallengeHash) +
                SignedEnvelope.decodeLiteral("") + Arrays.toString(transactionContent) +
                Base64URLHelper.unscramble("") + Arrays.toString(khAccessToken) +
                SignedEnvelope.decodeLiteral("") + Arrays.toString(uvToken) +
                Base64URLHelper.unscramble("") + Arrays.toString(keyHandles) +
                SignedEnvelope.decodeLiteral("");
    }

    /**
     * Fetches size of the key handles.
     *
     * @return size of the key handles
     */
    public short getKeyHandlesSize() {
        OnePassLogger.d(TAG, Base64URLHelper.unscramble(""), SignedEnvelope.decodeLiteral(""));
        // Counts 2 + length per handle, the length field and value without tag bytes, unlike the 4
        // + length per handle in computeSize; two handles of 16 and 20 bytes give 18 + 22 = 40,
        // cast to short.
        int size = 0;
        if (keyHandles != null) {
            for (int i = 0; i < this.keyHandles.length; ++i) {
                size += 2 + this.keyHandles[i].length;
            }
        }
        OnePassLogger.d(TAG, Base64URLHelper.unscramble(""), SignedEnvelope.decodeLiteral(""));
        return (short) size;
    }

    /**
     * Modifies current finalChallengeHash as assigned.
     *
     * @param finalChallengeHash finalChallengeHash to be modified
     */
    public void setFinalChallengeHash(byte[] finalChallengeHash) {
        this.finalChallengeHash = finalChallengeHash;
    }

    /**
     * Modifies current khAccessToken as assigned.
     *
     * @param khAccessToken khAccessToken to be replaced
     */
    public void setKhAccessToken(byte[] khAccessToken) {
        this.khAccessToken = khAccessToken;
    }

    /**
     * Modifies current uvToken as assigned.
     *
     * @param uvToken uvToken to be replaced
     */
    public void setUvToken(byte[] uvToken) {
        this.uvToken = uvToken;
    }

    /**
     * Modifies current appId as assigned.
     *
     * @param appId appId to be replaced
     */
    public void setAppId(byte[] appId) {
        this.appId = appId;
    }

    /**
     * Returns the exact encoded length after running validate; a ProtocolException from validate
     * is logged and rethrown unchanged.
     */
    short computeSize() throws ProtocolException {
        OnePassLogger.d(TAG, Base64URLHelper.unscramble(""), SignedEnvelope.decodeLiteral(""));
        try {
            validate();
        } catch (ProtocolException e) {
            OnePassLogger.e(TAG, Base64URLHelper.unscramble(""), SignedEnvelope.decodeLiteral("") + e.getMessage());
            OnePassLogger.d(TAG, Base64URLHelper.unscramble(""), SignedEnvelope.decodeLiteral(""));
            throw e;
        }
        // Four bytes for the command tag and the length field that follows it.
        short size = 2 + 2;
        // Authenticator index field: tag, length and one value byte, always present.
        size += 2 + 2 + 1;
        if (appId != null) {
            size += 2 + 2 + appId.length;
        }
        // finalChallengeHash and khAccessToken always add 4 header bytes plus their lengths, since
        // validate has ensured both are set.
        size += 2 + 2 + finalChallengeHash.length;
        if (transactionContent != null) {
            size += 2 + 2 + transactionContent.length;
        }
        size += 2 + 2 + khAccessToken.length;
        if (uvToken != null) {
            size += 2 + 2 + uvToken.length;
        }

        // Each key handle adds 4 + length, so an empty array adds nothing, the same as null.
        if (keyHandles != null) {
            for (int i = 0; i < this.keyHandles.length; ++i) {
                size += 2 + 2 + this.keyHandles[i].length;
            }
        }
        OnePassLogger.d(TAG, Base64URLHelper.unscramble(""), SignedEnvelope.decodeLiteral(""));
        return size;
    }

    /**
     * Checks only that the three required fields are set; it never returns false, because any
     * failure is thrown, and lengths and optional fields are not checked.
     */
    boolean validate() throws ProtocolException {
        OnePassLogger.d(TAG, Base64URLHelper.unscramble(""), SignedEnvelope.decodeLiteral(""));
        if (authenticatorIndex == null) {
            OnePassLogger.e(TAG, Base64URLHelper.unscramble(""), SignedEnvelope.decodeLiteral(""));
            OnePassLogger.d(TAG, Base64URLHelper.unscramble(""), SignedEnvelope.decodeLiteral(""));
            throw new ProtocolException(Base64URLHelper.unscramble(""));
        }
        if (finalChallengeHash == null) {
            OnePassLogger.e(TAG, SignedEnvelope.decodeLiteral(""), Base64URLHelper.unscramble(""));
            OnePassLogger.d(TAG, SignedEnvelope.decodeLiteral(""), Base64URLHelper.unscramble(""));
            throw new ProtocolException(SignedEnvelope.decodeLiteral(""));
        }
        if (khAccessToken == null) {
            OnePassLogger.e(TAG, Base64URLHelper.unscramble(""), SignedEnvelope.decodeLiteral(""));
            OnePassLogger.d(TAG, Base64URLHelper.unscramble(""), SignedEnvelope.decodeLiteral(""));
            throw new ProtocolException(Base64URLHelper.unscramble(""));
        }

        OnePassLogger.d(TAG, SignedEnvelope.decodeLiteral(""), Base64URLHelper.unscramble(""));
        return true;
    }

    /**
     * Returns whether current SignCommand is equal to another SignCommand.
     *
     * @param other another SignCommand
     * @return whether current SignCommand is equal to another SignCommand
     */
    public boolean matches(SignCommand other) {
        // Compares field by field through ValueUtil and returns false at the first difference; a
        // null other is never a match.
        if (other == null) {
            return false;
        }

        if (!ValueUtil.equalsBytes(appId, other.getAppId())) {
            return false;
        }
        if (!ValueUtil.equalsByte(authenticatorIndex, other.getAuthenticatorIndex())) {
            return false;
        }
        if (!ValueUtil.equalsBytes(finalChallengeHash, other.getFinalChallengeHash())) {
            return false;
        }
        if (!ValueUtil.equalsBytes(khAccessToken, other.getKhAccessToken())) {
            return false;
        }
        if (!ValueUtil.equalsBytes(transactionContent, other.getTransactionContent())) {
            return false;
        }
        if (!ValueUtil.equalsBytes(uvToken, other.getUvToken())) {
            return false;
        }
        // Key handles are compared as a whole matrix by ValueUtil.equalsByteMatrix.
        if (!ValueUtil.equalsByteMatrix(keyHandles, other.getKeyHandles())) {
            return false;
        }

        return true;
    }

    /**
     * Retrieves authenticatorIndex.
     *
     * @return authenticatorIndex
     */
    public Byte getAuthenticatorIndex() {
        return authenticatorIndex;
    }

    /**
     * Returns the stored array itself, so changes made through it also change what a later toBytes
     * writes.
     */
    public byte[][] getKeyHandles() {
        return keyHandles;
    }

    /**
     * Retrieves uvToken.
     *
     * @return uvToken
     */
    public byte[] getUvToken() {
        return uvToken;
    }

    /**
     * No check is made here; a null index is only rejected when validate runs during toBytes.
     */
    public void setAuthenticatorIndex(Byte authenticatorIndex) {
        this.authenticatorIndex = authenticatorIndex;
    }

    /**
     * Both null and an empty array make toBytes write no key handle fields.
     */
    public void setKeyHandles(byte[][] keyHandles) {
        this.keyHandles = keyHandles;
    }

    /**
     * A null value makes toBytes omit the transactionContent field.
     */
    public void setTransactionContent(byte[] transactionContent) {
        this.transactionContent = transactionContent;
    }

    /**
     * Unmasks a string by XOR-ing its characters, from the last one backwards,
     * alternately with 4 and 2.
     *
     * @param s masked string
     * @return unmasked string
     */
    public static String decodeString(String s) {
        int length = s.length();
        char[] chars = new char[length];
        // Walks from the last index in steps of two: position i gets XOR 4 and i - 1 gets XOR 2,
        // so the mask depends on the distance from the end. For a three-character string, indexes
        // 2 and 0 use 4 and index 1 uses 2.
        int i = length - 1;
        while (i >= 0) {
            char c = s.charAt(i);
            int previous = i - 1;
            chars[i] = (char) (c ^ 4);
            // With an odd length, index 0 is handled as i and the loop breaks here; an empty
            // string skips the loop and returns an empty string, and a null s throws
            // NullPointerException at length().
            if (previous < 0) {
                break;
            }
            i = previous - 1;
            chars[previous] = (char) (s.charAt(previous) ^ 2);
        }
        return new String(chars);
    }
}

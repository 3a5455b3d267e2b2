/*
 * Converts an authenticator-info record between a byte array of nested little-endian
 * tag/length/value fields and a plain object with one field per decoded value. parse reads the
 * fields in a fixed order, checks each tag and fixed length, and throws ProtocolException on the
 * first mismatch or on a read past the end of the input. toBytes runs the other way: it asks
 * calcLength, which first calls validate, for the exact size, writes the same layout, and checks
 * that the write position ends at that size. The setters do no checking, so an object built by
 * hand must pass validate before it can be written.
 */
package com.dalleria.oms.auth.command2;

import com.priretec.fido.bytes.ByteUtils;
import com.priretec.fido.bytes.LittleEndianCodec;
import com.priretec.fido.tlv.ProtocolException;
import com.priretec.fido.tlv.TlvTags;
import com.dalleria.common.logger.OnePassLogger;
import com.dalleria.oms.auth.utility.crypto.Sha1Digest;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Boxed field types let null mean "not set"; validate rejects null for every field except
 * attachment and entries, which stay optional in both directions.
 */
public class AuthenticatorInfo2 {
    private static final String TAG = "AuthenticatorInfo";

    /**
     * Optional; null when parse finds no tag 10252 after the status block, and toBytes then writes
     * no such field.
     */
    private byte[] attachment;
    /**
     * Optional list of nested records that parse reads in input order; toBytes writes them back in
     * array order.
     */
    private ConfigCmdResp[] entries;
    /**
     * After a successful parse this holds at least one value, because the reading loop runs its
     * body before testing for more.
     */
    private Short[] codes;
    /**
     * Must be exactly 9 bytes for both parse and validate to accept it.
     */
    private byte[] keyId;
    /**
     * Required; written after the header, status block and any attachment and entries, and before
     * the codes.
     */
    private byte[] payload;

    /**
     * Scalar status values read from fixed offsets; each must be non-null before toBytes can use
     * it.
     */
    private Byte type;
    private Short mode;
    private Short status;
    private Integer timestamp;
    private Byte algorithm;
    private Short count;
    private Short sequence;
    private Short timeout;

    /**
     * Walks the input with a running offset, checking each tag and length in turn, and stops at
     * the first mismatch by throwing ProtocolException. The result is only returned once the last
     * code ends exactly at bytes.length.
     */
    public static AuthenticatorInfo2 parse(byte[] bytes) throws ProtocolException {
        OnePassLogger.d(TAG, ConfigCmdResp.xorDecode(""), Sha1Digest.xorDecode(""));
        try {
            AuthenticatorInfo2 authenticatorInfo = new AuthenticatorInfo2();
            // A null input is rejected before any read, so the catch below never sees it.
            if (bytes == null) {
                OnePassLogger.w(TAG, ConfigCmdResp.xorDecode(""),
                        Sha1Digest.xorDecode(""));
                OnePassLogger.d(TAG, ConfigCmdResp.xorDecode(""), Sha1Digest.xorDecode(""));
                throw new ProtocolException(ConfigCmdResp.xorDecode(""));
            }
            if (LittleEndianCodec.readShort(bytes, 0) != TlvTags.TAG_AUTHENTICATOR_INFO) {
                OnePassLogger.w(TAG, Sha1Digest.xorDecode(""),
                        ConfigCmdResp.xorDecode(""));
                OnePassLogger.d(TAG, Sha1Digest.xorDecode(""), ConfigCmdResp.xorDecode(""));
                throw new ProtocolException(Sha1Digest.xorDecode(""));
            }
            // the declared length excludes the outer tag and length fields
            if (LittleEndianCodec.readShort(bytes, 2) + 4 != bytes.length) {
                OnePassLogger.e(TAG, ConfigCmdResp.xorDecode(""),
                        Sha1Digest.xorDecode(""));
                OnePassLogger.d(TAG, ConfigCmdResp.xorDecode(""), Sha1Digest.xorDecode(""));
                throw new ProtocolException(ConfigCmdResp.xorDecode(""));
            }
            // The first inner field sits right after the 4-byte outer header and must carry the
            // authenticator-index tag.
            if (LittleEndianCodec.readShort(bytes, 4) != TlvTags.TAG_AUTHENTICATOR_INDEX) {
                OnePassLogger.e(TAG, Sha1Digest.xorDecode(""),
                        ConfigCmdResp.xorDecode(""));
                OnePassLogger.d(TAG, Sha1Digest.xorDecode(""), ConfigCmdResp.xorDecode(""));
                throw new ProtocolException(Sha1Digest.xorDecode(""));
            }
            // Its length must be 1, so its value is the single byte at offset 8.
            if (LittleEndianCodec.readShort(bytes, 6) != 1) {
                OnePassLogger.e(TAG, ConfigCmdResp.xorDecode(""),
                        Sha1Digest.xorDecode(""));
                OnePassLogger.d(TAG, ConfigCmdResp.xorDecode(""), Sha1Digest.xorDecode(""));
                throw new ProtocolException(ConfigCmdResp.xorDecode(""));
            }
            authenticatorInfo.setType(bytes[8]);
            // Offsets 9 and 10 must hold tag 11787; its length follows at offset 11.
            if (LittleEndianCodec.readShort(bytes, 9) != 11787) {
                OnePassLogger.w(TAG, Sha1Digest.xorDecode(""),
                        ConfigCmdResp.xorDecode(""));
                OnePassLogger.d(TAG, Sha1Digest.xorDecode(""), ConfigCmdResp.xorDecode(""));
                throw new ProtocolException(Sha1Digest.xorDecode(""));
            }
            short keyIdLength = LittleEndianCodec.readShort(bytes, 11);
            // Any length other than 9 is rejected, so every later offset is fixed until the status
            // block ends.
            if (keyIdLength != 9) {
                OnePassLogger.w(TAG, ConfigCmdResp.xorDecode(""),
                        Sha1Digest.xorDecode(""));
                OnePassLogger.d(TAG, ConfigCmdResp.xorDecode(""), Sha1Digest.xorDecode(""));
                throw new ProtocolException(ConfigCmdResp.xorDecode(""));
            }
            authenticatorInfo.setKeyId(LittleEndianCodec.copyRange(bytes, 13, keyIdLength));
            // Offset 9 plus the 4-byte header plus the key bytes; with a 9-byte key this gives 9 +
            // 13 = 22.
            int index = 9 + (keyIdLength + 4);
            if (LittleEndianCodec.readShort(bytes, index) != 10249) {
                OnePassLogger.e(TAG, Sha1Digest.xorDecode(""),
                        ConfigCmdResp.xorDecode(""));
                OnePassLogger.d(TAG, Sha1Digest.xorDecode(""), ConfigCmdResp.xorDecode(""));
                throw new ProtocolException(Sha1Digest.xorDecode(""));
            }
            // Tag 10249 must declare exactly 15 bytes, matching the fixed reads that follow.
            if (LittleEndianCodec.readShort(bytes, index + 2) != 15) {
                OnePassLogger.e(TAG, ConfigCmdResp.xorDecode(""),
                        Sha1Digest.xorDecode(""));
                OnePassLogger.d(TAG, ConfigCmdResp.xorDecode(""), Sha1Digest.xorDecode(""));
                throw new ProtocolException(ConfigCmdResp.xorDecode(""));
            }
            // fixed 15-byte block of status fields
            index += 4;
            // Within the block: status at 0–1, algorithm at 2, timestamp at 3–6, count at 7–8,
            // sequence at 9–10, timeout at 11–12 and mode at 13–14. With the 9-byte key the block
            // spans offsets 26 to 40.
            authenticatorInfo.setStatus(LittleEndianCodec.readShort2(bytes, index));
            authenticatorInfo.setAlgorithm(bytes[index + 2]);
            authenticatorInfo.setTimestamp(LittleEndianCodec.readInt(bytes, index + 3));
            authenticatorInfo.setCount(LittleEndianCodec.readShort2(bytes, index + 7));
            authenticatorInfo.setSequence(LittleEndianCodec.readShort2(bytes, index + 9));
            authenticatorInfo.setTimeout(LittleEndianCodec.readShort2(bytes, index + 11));
            authenticatorInfo.setMode(LittleEndianCodec.readShort2(bytes, index + 13));
            index += 15;
            // From here the next tag decides which optional fields are present, so it is read once
            // up front and re-read after each field.
            short tag = LittleEndianCodec.readShort(bytes, index);
            // optional attachment
            if (tag == 10252) {
                short attachmentLength = LittleEndianCodec.readShort(bytes, index + 2);
                authenticatorInfo.setAttachment(LittleEndianCodec.copyRange(bytes, index + 4, attachmentLength));
                // Skips the 4-byte header plus the attachment; a 3-byte attachment moves the
                // offset by 7.
                index += attachmentLength + 4;
                tag = LittleEndianCodec.readShort(bytes, index);
            }
            // optional repeated entries, each parsed with its tag and length
            if (tag == TlvTags.TAG_TC_DISPLAY_PNG_CHARACTERISTICS) {
                ArrayList<ConfigCmdResp> entryList = new ArrayList<>();
                do {
                    // The slice passed on includes the entry's own tag and length, so a declared
                    // length of 10 copies 14 bytes.
                    int entryLength = LittleEndianCodec.readShort(bytes, index + 2) + 4;
                    entryList.add(ConfigCmdResp.parse(ByteUtils.copyRange(bytes, index, entryLength)));
                    // Any read past the end of the buffer here surfaces as an
                    // IndexOutOfBoundsException and is turned into a ProtocolException by the
                    // catch below.
                    index += entryLength;
                    tag = LittleEndianCodec.readShort(bytes, index);
                } while (tag == TlvTags.TAG_TC_DISPLAY_PNG_CHARACTERISTICS);
                authenticatorInfo.setEntries(entryList.toArray(new ConfigCmdResp[0]));
            }
            // Whether or not the optional fields appeared, the next tag must be 10250, so unknown
            // or misplaced fields stop parsing here.
            if (tag != 10250) {
                OnePassLogger.e(TAG, Sha1Digest.xorDecode(""),
                        ConfigCmdResp.xorDecode(""));
                OnePassLogger.d(TAG, Sha1Digest.xorDecode(""), ConfigCmdResp.xorDecode(""));
                throw new ProtocolException(Sha1Digest.xorDecode(""));
            }
            short payloadLength = LittleEndianCodec.readShort(bytes, index + 2);
            authenticatorInfo.setPayload(LittleEndianCodec.copyRange(bytes, index + 4, payloadLength));
            // Moves past the 4-byte header plus the payload; the codes must begin at the new
            // offset.
            index += payloadLength + 4;
            // At least one attestation-type field must follow the payload.
            if (LittleEndianCodec.readShort(bytes, index) != TlvTags.TAG_ATTESTATION_TYPE) {
                OnePassLogger.e(TAG, ConfigCmdResp.xorDecode(""),
                        Sha1Digest.xorDecode(""));
                OnePassLogger.d(TAG, ConfigCmdResp.xorDecode(""), Sha1Digest.xorDecode(""));
                throw new ProtocolException(ConfigCmdResp.xorDecode(""));
            }
            ArrayList<Short> codeList = new ArrayList<>();
            do {
                // The step uses the declared length, but only the first two bytes of each value
                // are kept as the code.
                short codeLength = LittleEndianCodec.readShort(bytes, index + 2);
                codeList.add(LittleEndianCodec.readShort2(bytes, index + 4));
                index += codeLength + 4;
            } while (index != bytes.length && LittleEndianCodec.readShort(bytes, index) == TlvTags.TAG_ATTESTATION_TYPE);
            authenticatorInfo.setCodes(codeList.toArray(new Short[0]));
            if (index != bytes.length) {
                OnePassLogger.e(TAG, Sha1Digest.xorDecode(""),
                        ConfigCmdResp.xorDecode(""));
                OnePassLogger.d(TAG, Sha1Digest.xorDecode(""), ConfigCmdResp.xorDecode(""));
                throw new ProtocolException(Sha1Digest.xorDecode(""));
            }
            OnePassLogger.d(TAG, ConfigCmdResp.xorDecode(""), Sha1Digest.xorDecode(""));
            return authenticatorInfo;
        } catch (IndexOutOfBoundsException ex) {
            // Out-of-range reads from any step above end here and are rethrown as
            // ProtocolException, so callers only see that one checked type.
            OnePassLogger.e(TAG, ConfigCmdResp.xorDecode(""),
                    new StringBuilder()
                    .insert(0,
                    Sha1Digest.xorDecode(""))
                    .append(ex.getMessage()).toString());
            OnePassLogger.e(TAG, ConfigCmdResp.xorDecode(""),
                    Sha1Digest.xorDecode(""));
            OnePassLogger.d(TAG, ConfigCmdResp.xorDecode(""), Sha1Digest.xorDecode(""));
            throw new ProtocolException(ConfigCmdResp.xorDecode(""));
        }
    }

    public byte[] getPayload() {
        return this.payload;
    }

    public Short getMode() {
        return this.mode;
    }

    /**
     * Writes fields in the same order and at the same offsets that parse reads them, so
     * parse(toBytes()) yields equal field values.
     */
    public byte[] toBytes() throws ProtocolException {
        OnePassLogger.d(TAG, ConfigCmdResp.xorDecode(""), Sha1Digest.xorDecode(""));
        // Also runs validate, so a missing required field or a key not 9 bytes long throws here
        // before any array is allocated.
        short length = this.calcLength();
        byte[] bytes = new byte[length];
        LittleEndianCodec.writeShort2(TlvTags.TAG_AUTHENTICATOR_INFO, bytes, 0);
        // The outer length excludes the 4-byte outer header, matching the check in parse.
        LittleEndianCodec.writeShort((short) (length - 4), bytes, 2);
        LittleEndianCodec.writeShort2(TlvTags.TAG_AUTHENTICATOR_INDEX, bytes, 4);
        LittleEndianCodec.writeShort((short) 1, bytes, 6);
        // Unboxing the Byte is safe here only because validate has already rejected a null type.
        bytes[8] = this.type;
        LittleEndianCodec.writeShort2((short) 11787, bytes, 9);
        LittleEndianCodec.writeShort((short) this.keyId.length, bytes, 11);
        LittleEndianCodec.copyInto(this.keyId, bytes, 13);
        // Same start as in parse: with the 9-byte key that validate demands, the status-block tag
        // lands at offset 22.
        int index = 9 + (this.keyId.length + 4);
        LittleEndianCodec.writeShort2((short) 10249, bytes, index);
        LittleEndianCodec.writeShort((short) 15, bytes, index + 2);
        index += 4;
        LittleEndianCodec.writeShort(this.status, bytes, index);
        bytes[index + 2] = this.algorithm;
        LittleEndianCodec.writeInt(this.timestamp, bytes, index + 3);
        LittleEndianCodec.writeShort(this.count, bytes, index + 7);
        LittleEndianCodec.writeShort(this.sequence, bytes, index + 9);
        LittleEndianCodec.writeShort(this.timeout, bytes, index + 11);
        LittleEndianCodec.writeShort(this.mode, bytes, index + 13);
        index += 15;
        // Written only when set, which is what lets parse treat tag 10252 as optional.
        if (this.attachment != null) {
            LittleEndianCodec.writeShort2((short) 10252, bytes, index);
            LittleEndianCodec.writeShort((short) this.attachment.length, bytes, index + 2);
            LittleEndianCodec.copyInto(this.attachment, bytes, index + 4);
            index += this.attachment.length + 4;
        }

        // Each entry serializes its own tag and length, so its bytes are copied as they are.
        if (this.entries != null) {
            for (int i = 0; i < this.entries.length; ++i) {
                byte[] entryBytes = this.entries[i].toBytes();
                LittleEndianCodec.copyInto(entryBytes, bytes, index);
                index += entryBytes.length;
            }
        }

        // The payload field is always written, since validate requires a payload.
        LittleEndianCodec.writeShort2((short) 10250, bytes, index);
        LittleEndianCodec.writeShort((short) this.payload.length, bytes, index + 2);
        LittleEndianCodec.copyInto(this.payload, bytes, index + 4);
        index += this.payload.length + 4;

        // Every code is written with a fixed length of 2, taking 6 bytes in all, which is what
        // calcLength counts.
        for (int i = 0; i < this.codes.length; ++i) {
            LittleEndianCodec.writeShort2(TlvTags.TAG_ATTESTATION_TYPE, bytes, index);
            LittleEndianCodec.writeShort((short) 2, bytes, index + 2);
            LittleEndianCodec.writeShort(this.codes[i], bytes, index + 4);
            index += 6;
        }

        // Compares the bytes written with the size from calcLength, so if an entry's toBytes
        // output and its getSize() + 4 disagree, this throws instead of returning a partly filled
        // array.
        if (index != length) {
            OnePassLogger.e(TAG, ConfigCmdResp.xorDecode(""),
                    Sha1Digest.xorDecode(""));
            OnePassLogger.d(TAG, ConfigCmdResp.xorDecode(""), Sha1Digest.xorDecode(""));
            throw new ProtocolException(ConfigCmdResp.xorDecode(""));
        }
        OnePassLogger.d(TAG, Sha1Digest.xorDecode(""), ConfigCmdResp.xorDecode(""));
        return bytes;
    }

    public byte[] getKeyId() {
        return this.keyId;
    }

    @Override
    public String toString() {
        // Arrays.toString is used for the array fields so their contents are printed rather than
        // identity hashes; entries appear through each element's own toString.
        return new StringBuilder()
                .insert(0,
                Sha1Digest.xorDecode(""))
                .append(this.type).append(ConfigCmdResp.xorDecode("")).append(Arrays.toString(this.keyId))
                .append(Sha1Digest.xorDecode("")).append(this.status)
                .append(ConfigCmdResp.xorDecode("")).append(this.algorithm)
                .append(Sha1Digest.xorDecode("")).append(this.timestamp)
                .append(ConfigCmdResp.xorDecode("")).append(this.count)
                .append(Sha1Digest.xorDecode("")).append(this.sequence)
                .append(ConfigCmdResp.xorDecode("")).append(this.timeout)
                .append(Sha1Digest.xorDecode("")).append(this.mode)
                .append(ConfigCmdResp.xorDecode("")).append(Arrays.toString(this.attachment))
                .append(Sha1Digest.xorDecode(""))
                .append(Arrays.toString(this.entries)).append(ConfigCmdResp.xorDecode(""))
                .append(Arrays.toString(this.payload)).append(Sha1Digest.xorDecode(""))
                .append(Arrays.toString(this.codes)).append(ConfigCmdResp.xorDecode("")).toString();
    }

    public Byte getType() {
        return this.type;
    }

    public void setStatus(Short status) {
        this.status = status;
    }

    public Short getTimeout() {
        return this.timeout;
    }

    public Short getCount() {
        return this.count;
    }

    public void setAttachment(byte[] attachment) {
        this.attachment = attachment;
    }

    public void setPayload(byte[] buffer) {
        this.payload = buffer;
    }

    public void setSequence(Short sequence) {
        this.sequence = sequence;
    }

    public void setMode(Short mode) {
        this.mode = mode;
    }

    public void setAlgorithm(Byte algorithm) {
        this.algorithm = algorithm;
    }

    public Short getStatus() {
        return this.status;
    }

    public void setCount(Short count) {
        this.count = count;
    }

    /**
     * Returns the total encoded size including the outer header, and is the size toBytes
     * allocates. All arithmetic is in short, so a total above 32767 wraps to a negative value.
     */
    short calcLength() throws ProtocolException {
        OnePassLogger.d(TAG, Sha1Digest.xorDecode(""), ConfigCmdResp.xorDecode(""));

        try {
            // Validation runs first because the sums below read keyId, payload and codes and would
            // fail on null.
            this.validate();
        } catch (ProtocolException ex) {
            OnePassLogger.e(TAG, Sha1Digest.xorDecode(""),
                    new StringBuilder().insert(0, ConfigCmdResp.xorDecode("")).append(ex.getMessage())
                    .toString());
            OnePassLogger.d(TAG, Sha1Digest.xorDecode(""), ConfigCmdResp.xorDecode(""));
            throw ex;
        }

        // header with type field, key id field and the 15-byte status block
        short length = (short) ((short) ((short) ((short) 4 + 5) + (this.keyId.length + 4)) + 19);
        // The 4-byte header plus the data; a 3-byte attachment adds 7.
        if (this.attachment != null) {
            length += this.attachment.length + 4;
        }

        if (this.entries != null) {
            for (int i = 0; i < this.entries.length; ++i) {
                // Counts each entry as its getSize() plus 4 header bytes, while toBytes copies
                // whatever each entry's toBytes returns, so the two must agree.
                length += this.entries[i].getSize() + 4;
            }
        }

        // Example with a 9-byte key, no attachment or entries, a 5-byte payload and two codes: 41
        // + 9 + 12 = 62.
        length = (short) (length + (this.payload.length + 4));

        // each code is a tag, a length and a two-byte value
        for (int i = 0; i < this.codes.length; ++i) {
            length += 6;
        }

        OnePassLogger.d(TAG, Sha1Digest.xorDecode(""), ConfigCmdResp.xorDecode(""));
        // The fixed part alone is 4 + 5 + 13 + 19 = 41 bytes for the 9-byte key: outer header,
        // index field, key field, then the status block with its header.
        return length;
    }

    /**
     * Returns true or throws; it never returns false. It checks presence only, plus the 9-byte key
     * length, and sets no limits on the scalar values or on array contents.
     */
    boolean validate() throws ProtocolException {
        OnePassLogger.d(TAG, Sha1Digest.xorDecode(""),
                ConfigCmdResp.xorDecode(""));
        if (this.type == null) {
            OnePassLogger.e(TAG, Sha1Digest.xorDecode(""),
                    ConfigCmdResp.xorDecode(""));
            OnePassLogger.d(TAG, Sha1Digest.xorDecode(""),
                    ConfigCmdResp.xorDecode(""));
            throw new ProtocolException(Sha1Digest.xorDecode(""));
        }
        // The same 9-byte rule as parse, so objects from setters and from parse share the same
        // layout.
        if (this.keyId == null || this.keyId.length != 9) {
            OnePassLogger.e(TAG, ConfigCmdResp.xorDecode(""),
                    Sha1Digest.xorDecode(""));
            OnePassLogger.d(TAG, ConfigCmdResp.xorDecode(""), Sha1Digest.xorDecode(""));
            throw new ProtocolException(ConfigCmdResp.xorDecode(""));
        }
        if (this.status == null) {
            OnePassLogger.e(TAG, Sha1Digest.xorDecode(""),
                    ConfigCmdResp.xorDecode(""));
            OnePassLogger.d(TAG, Sha1Digest.xorDecode(""),
                    ConfigCmdResp.xorDecode(""));
            throw new ProtocolException(Sha1Digest.xorDecode(""));
        }
        if (this.algorithm == null) {
            OnePassLogger.e(TAG, ConfigCmdResp.xorDecode(""),
                    Sha1Digest.xorDecode(""));
            OnePassLogger.d(TAG, ConfigCmdResp.xorDecode(""), Sha1Digest.xorDecode(""));
            throw new ProtocolException(ConfigCmdResp.xorDecode(""));
        }
        if (this.timestamp == null) {
            OnePassLogger.e(TAG, Sha1Digest.xorDecode(""),
                    ConfigCmdResp.xorDecode(""));
            OnePassLogger.d(TAG, Sha1Digest.xorDecode(""),
                    ConfigCmdResp.xorDecode(""));
            throw new ProtocolException(Sha1Digest.xorDecode(""));
        }
        if (this.count == null) {
            OnePassLogger.e(TAG, ConfigCmdResp.xorDecode(""),
                    Sha1Digest.xorDecode(""));
            OnePassLogger.d(TAG, ConfigCmdResp.xorDecode(""), Sha1Digest.xorDecode(""));
            throw new ProtocolException(ConfigCmdResp.xorDecode(""));
        }
        if (this.sequence == null) {
            OnePassLogger.e(TAG, Sha1Digest.xorDecode(""),
                    ConfigCmdResp.xorDecode(""));
            OnePassLogger.d(TAG, Sha1Digest.xorDecode(""),
                    ConfigCmdResp.xorDecode(""));
            throw new ProtocolException(Sha1Digest.xorDecode(""));
        }
        if (this.timeout == null) {
            OnePassLogger.e(TAG, ConfigCmdResp.xorDecode(""),
                    Sha1Digest.xorDecode(""));
            OnePassLogger.d(TAG, ConfigCmdResp.xorDecode(""), Sha1Digest.xorDecode(""));
            throw new ProtocolException(ConfigCmdResp.xorDecode(""));
        }
        if (this.mode == null) {
            OnePassLogger.e(TAG, Sha1Digest.xorDecode(""),
                    ConfigCmdResp.xorDecode(""));
            OnePassLogger.d(TAG, Sha1Digest.xorDecode(""),
                    ConfigCmdResp.xorDecode(""));
            throw new ProtocolException(Sha1Digest.xorDecode(""));
        }
        // An empty payload passes; only null is rejected.
        if (this.payload == null) {
            OnePassLogger.e(TAG, ConfigCmdResp.xorDecode(""),
                    Sha1Digest.xorDecode(""));
            OnePassLogger.d(TAG, ConfigCmdResp.xorDecode(""), Sha1Digest.xorDecode(""));
            throw new ProtocolException(ConfigCmdResp.xorDecode(""));
        }
        // An empty codes array passes here, although parse never produces one.
        if (this.codes == null) {
            OnePassLogger.e(TAG, Sha1Digest.xorDecode(""),
                    ConfigCmdResp.xorDecode(""));
            OnePassLogger.d(TAG, Sha1Digest.xorDecode(""),
                    ConfigCmdResp.xorDecode(""));
            throw new ProtocolException(Sha1Digest.xorDecode(""));
        }
        OnePassLogger.d(TAG, ConfigCmdResp.xorDecode(""), Sha1Digest.xorDecode(""));
        return true;
    }

    public Short[] getCodes() {
        return this.codes;
    }

    public byte[] getAttachment() {
        return this.attachment;
    }

    public Short getSequence() {
        return this.sequence;
    }

    public Byte getAlgorithm() {
        return this.algorithm;
    }

    public ConfigCmdResp[] getEntries() {
        return this.entries;
    }

    public Integer getTimestamp() {
        return this.timestamp;
    }

    /**
     * No length check here; a key of the wrong size is only rejected later by validate.
     */
    public void setKeyId(byte[] keyId) {
        this.keyId = keyId;
    }

    public void setCodes(Short[] codes) {
        this.codes = codes;
    }

    public void setType(Byte type) {
        this.type = type;
    }

    public void setEntries(ConfigCmdResp[] entries) {
        this.entries = entries;
    }

    public void setTimeout(Short timeout) {
        this.timeout = timeout;
    }

    public void setTimestamp(Integer timestamp) {
        this.timestamp = timestamp;
    }
}

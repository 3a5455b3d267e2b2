/*
 * Encodes and decodes a little-endian TLV response to a sign command. The layout is an outer
 * response tag with a 2-byte length, then a status-code element, then, only when the status is
 * zero, either a run of user-name/key-handle elements or one authenticator-assertion element that
 * wraps a nested TLV message. serialize calls computeSize (which runs validate first), allocates a
 * buffer of exactly that size, writes each part, and then requires the final offset to equal the
 * buffer length. parse walks the same layout from offset zero and rejects any mismatch or leftover
 * bytes. In both directions, index errors are turned into ProtocolException.
 */
package com.dalleria.oms.auth.command2;

import com.priretec.fido.bytes.ByteUtils;
import com.priretec.fido.bytes.LittleEndianCodec;
import com.priretec.fido.tlv.ProtocolException;
import com.priretec.fido.tlv.TlvTags;
import com.priretec.fido.tlv2.TlvMessage;
import com.priretec.fido.tlv2.TlvParser2;
import com.priretec.fido.util.ValueUtil;
import com.dalleria.common.logger.OnePassLogger;
import com.dalleria.oms.asm.TextUtil;
import com.dalleria.oms.auth.utility.crypto.ContentInfoParser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * When the status is zero, exactly one of entries or payload must be set; validate enforces this
 * before serialize writes anything.
 */
public class SignCmdResp {
    private TlvMessage payload;
    /**
     * Boxed so that an unset status stays null, which validate rejects. Because getStatus unboxes
     * it, calling getStatus before a status is set throws NullPointerException.
     */
    private Short status;
    private UserNameKeyHandle[] entries;
    /**
     * Set only by parse, to the value bytes of an assertion element without their 4-byte header;
     * serialize and computeSize never read it.
     */
    private byte[] raw;
    private static final String TAG = "SignCmdResp";

    public TlvMessage getPayload() {
        return payload;
    }

    public short getStatus() {
        return status;
    }

    public UserNameKeyHandle[] getEntries() {
        return entries;
    }

    public void setPayload(TlvMessage payload) {
        this.payload = payload;
    }

    public void setStatus(short status) {
        this.status = status;
    }

    public void setEntries(UserNameKeyHandle[] entries) {
        this.entries = entries;
    }

    public byte[] getRaw() {
        return raw;
    }

    /**
     * Package-private, so callers outside the package cannot replace the captured assertion bytes.
     */
    void setRaw(byte[] raw) {
        this.raw = raw;
    }

    public byte[] serialize() throws ProtocolException {
        TlvMessage tlvMessage;
        OnePassLogger.d(TAG, ContentInfoParser.decodeString(""), TextUtil.xorTransform(""));
        try {
            // Sizing the buffer up front means an invalid status/body combination throws here,
            // before anything is written.
            short totalLength = computeSize();
            byte[] res = new byte[totalLength];
            int offset = 0;
            LittleEndianCodec.writeShort2(TlvTags.TAG_UAFV1_SIGN_CMD_RESPONSE, res, offset);
            offset += 2;
            // The outer length excludes the 4-byte tag-and-length header. For a status-only
            // response, totalLength is 10, so 6 is written.
            LittleEndianCodec.writeShort((short) (totalLength - 4), res, offset);
            offset += 2;
            LittleEndianCodec.writeShort2(TlvTags.TAG_STATUS_CODE, res, offset);
            offset += 2;
            LittleEndianCodec.writeShort((short) 2, res, offset);
            offset += 2;
            LittleEndianCodec.writeShort(status, res, offset);
            offset += 2;
            // A non-zero status ends the message after the status element, matching computeSize's
            // early return. The 10-byte buffer is already full here.
            if (status != 0) {
                OnePassLogger.w(TAG, ContentInfoParser.decodeString(""), TextUtil.xorTransform("") +
                        status);
                OnePassLogger.d(TAG, ContentInfoParser.decodeString(""), TextUtil.xorTransform(""));
                return res;
            }
            // Entries are written back to back with no extra wrapper header. validate has already
            // ensured that payload is null on this branch.
            if (entries != null) {
                for (int i = 0; i < entries.length; i++) {
                    // Each entry's serialized length must equal the encodedLength that computeSize
                    // added for it; otherwise the final offset check fails or the copy runs past
                    // the buffer.
                    byte[] entryRaw = entries[i].serialize();
                    LittleEndianCodec.copyInto(entryRaw, res, offset);
                    offset += entryRaw.length;
                }
            } else {
                tlvMessage = payload;
                // The length written below comes from these encoded bytes, but the buffer was
                // sized from payload.getTotalLength(), so the two must agree.
                byte[] serializedPayload = tlvMessage.encodeWithSignature();
                int valueLength = serializedPayload.length;
                LittleEndianCodec.writeShort2(TlvTags.TAG_AUTHENTICATOR_ASSERTION, res, offset);
                offset += 2;
                LittleEndianCodec.writeShort((short) valueLength, res, offset);
                offset += 2;
                LittleEndianCodec.copyInto(serializedPayload, res, offset);
                offset += serializedPayload.length;
            }
            // Catches entries or payloads that write fewer bytes than they reported when the
            // buffer was sized.
            if (offset != res.length) {
                OnePassLogger.e(TAG, ContentInfoParser.decodeString(""), TextUtil.xorTransform(""));
                OnePassLogger.d(TAG, ContentInfoParser.decodeString(""), TextUtil.xorTransform(""));
                throw new ProtocolException(ContentInfoParser.decodeString(""));
            }
            OnePassLogger.d(TAG, TextUtil.xorTransform(""), ContentInfoParser.decodeString(""));
            return res;
        } catch (IndexOutOfBoundsException e) {
            OnePassLogger.e(TAG, TextUtil.xorTransform(""), ContentInfoParser.decodeString("") +
                    e.getMessage());
            OnePassLogger.e(TAG, TextUtil.xorTransform(""), ContentInfoParser.decodeString(""));
            OnePassLogger.d(TAG, TextUtil.xorTransform(""), ContentInfoParser.decodeString(""));
            throw new ProtocolException(TextUtil.xorTransform(""));
        }
    }

    /**
     * Reads the layout that serialize writes. A non-zero status returns an object with only the
     * status set; a zero status yields either entries or payload, never both.
     */
    public static SignCmdResp parse(byte[] eparam) throws ProtocolException {

        OnePassLogger.d(TAG, ContentInfoParser.decodeString(""), TextUtil.xorTransform(""));
        SignCmdResp ret = new SignCmdResp();

        try {
            if (eparam == null) {
                OnePassLogger.e(TAG, ContentInfoParser.decodeString(""), TextUtil.xorTransform(""));
                OnePassLogger.d(TAG, ContentInfoParser.decodeString(""), TextUtil.xorTransform(""));
                throw new ProtocolException();
            }
            int offset = 0;
            // The first two bytes must be the sign-command response tag, or the input is rejected
            // before any length is trusted.
            if (LittleEndianCodec.readShort(eparam, offset) != TlvTags.TAG_UAFV1_SIGN_CMD_RESPONSE) {
                OnePassLogger.e(TAG, ContentInfoParser.decodeString(""), TextUtil.xorTransform(""));
                OnePassLogger.d(TAG, ContentInfoParser.decodeString(""), TextUtil.xorTransform(""));
                throw new ProtocolException(ContentInfoParser.decodeString(""));
            }
            offset += 2;

            // The declared length must cover exactly the bytes after the header. For example, a
            // 10-byte status-only message must declare 6.
            int length = LittleEndianCodec.readShort(eparam, offset);
            if (length + 4 != eparam.length) {
                OnePassLogger.e(TAG, TextUtil.xorTransform(""), ContentInfoParser.decodeString(""));
                OnePassLogger.d(TAG, TextUtil.xorTransform(""), ContentInfoParser.decodeString(""));
                throw new ProtocolException(TextUtil.xorTransform(""));
            }
            offset += 2; //length read

            if (LittleEndianCodec.readShort(eparam, offset) != TlvTags.TAG_STATUS_CODE) {
                OnePassLogger.e(TAG, ContentInfoParser.decodeString(""), TextUtil.xorTransform(""));
                OnePassLogger.d(TAG, ContentInfoParser.decodeString(""), TextUtil.xorTransform(""));
                throw new ProtocolException(ContentInfoParser.decodeString(""));
            }
            offset += 2;

            int valueLength = LittleEndianCodec.readShort(eparam, offset);
            offset += 2;
            // The status value is fixed at 2 bytes, the same size serialize always writes.
            if (valueLength != 2) {
                OnePassLogger.e(TAG, TextUtil.xorTransform(""), ContentInfoParser.decodeString(""));
                OnePassLogger.d(TAG, TextUtil.xorTransform(""), ContentInfoParser.decodeString(""));
                throw new ProtocolException(TextUtil.xorTransform(""));
            }

            short status = LittleEndianCodec.readShort2(eparam, offset);
            ret.setStatus(status);
            offset += 2;
            // With a non-zero status, any bytes after the status element are not examined, though
            // the outer length check has already passed.
            if (status != 0) {
                OnePassLogger.w(TAG, ContentInfoParser.decodeString(""), TextUtil.xorTransform("") + status);
                OnePassLogger.d(TAG, ContentInfoParser.decodeString(""), TextUtil.xorTransform(""));
                return ret;
            }

            // The body tag at offset 10 picks the branch; any tag other than the two known ones is
            // rejected below.
            short type = LittleEndianCodec.readShort(eparam, offset);
            if (type == TlvTags.TAG_USERNAME_AND_KEYHANDLE) {
                List<UserNameKeyHandle> entryList = new ArrayList();
                // Each pass reads the value length at p+2 and hands the whole element, header
                // included, to UserNameKeyHandle.parse. The loop stops at the end of the array or
                // at the first non-entry tag. For example, entries with 10- and 6-byte values
                // starting at 10 move p from 10 to 24 to 34, and a 34-byte array breaks there.
                int p = offset;
                do {
                    short valLength = LittleEndianCodec.readShort(eparam, p + 2);
                    byte[] entryBuf = ByteUtils.copyRange(eparam, p, 4 + valLength);
                    UserNameKeyHandle entry = UserNameKeyHandle.parse(entryBuf);
                    entryList.add(entry);
                    p += 4 + valLength;
                    if (p == eparam.length) {
                        break;
                    }
                } while (LittleEndianCodec.readShort(eparam, p) == TlvTags.TAG_USERNAME_AND_KEYHANDLE);
                ret.setEntries((UserNameKeyHandle[]) entryList.toArray(new UserNameKeyHandle[0]));
                // If the loop stopped on a different tag, p is short of the end and the
                // trailing-bytes check below rejects the message.
                offset = p;
            } else if (type == TlvTags.TAG_AUTHENTICATOR_ASSERTION) {
                // Only the value bytes after the 4-byte assertion header are parsed as the nested
                // message and kept in raw.
                valueLength = LittleEndianCodec.readShort(eparam, offset + 2);
                byte[] bs = ByteUtils.copyRange(eparam, offset + 4, valueLength);

                TlvParser2 innerParser = new TlvParser2();
                ret.setPayload(innerParser.parse(bs));
                ret.setRaw(bs);
                offset += 4 + bs.length;
            } else {
                OnePassLogger.e(TAG, ContentInfoParser.decodeString(""), TextUtil.xorTransform(""));
                OnePassLogger.d(TAG, ContentInfoParser.decodeString(""), TextUtil.xorTransform(""));
                throw new ProtocolException(ContentInfoParser.decodeString(""));
            }
            // Rejects trailing bytes left after the body, so a message is accepted only if every
            // byte was consumed.
            if (offset != eparam.length) {
                OnePassLogger.e(TAG, TextUtil.xorTransform(""), ContentInfoParser.decodeString(""));
                OnePassLogger.d(TAG, TextUtil.xorTransform(""), ContentInfoParser.decodeString(""));
                throw new ProtocolException(TextUtil.xorTransform(""));
            }
            OnePassLogger.d(TAG, ContentInfoParser.decodeString(""), TextUtil.xorTransform(""));
            return ret;
        } catch (IndexOutOfBoundsException e) {
            OnePassLogger.e(TAG, ContentInfoParser.decodeString(""), TextUtil.xorTransform("") + e.getMessage());
            OnePassLogger.e(TAG, ContentInfoParser.decodeString(""), TextUtil.xorTransform(""));
            OnePassLogger.d(TAG, ContentInfoParser.decodeString(""), TextUtil.xorTransform(""));
            throw new ProtocolException(ContentInfoParser.decodeString(""));
        }
    }

    /**
     * Produces the exact byte count serialize fills: 4 header bytes plus 6 status bytes, then
     * either the sum of every entry's encodedLength or the payload size plus its 4-byte header.
     * Validation runs first, so a null status or a bad body combination throws before any size is
     * read.
     */
    private short computeSize() throws ProtocolException {
        int size = 0;
        OnePassLogger.d(TAG, TextUtil.xorTransform(""), ContentInfoParser.decodeString(""));
        try {
            validate();
        } catch (ProtocolException ex) {
            OnePassLogger.e(TAG, TextUtil.xorTransform(""), ContentInfoParser.decodeString("") + ex
                    .getMessage());
            OnePassLogger.d(TAG, TextUtil.xorTransform(""), ContentInfoParser.decodeString(""));
            throw ex;
        }
        // message header plus status field
        size += 4 + 6;
        // This matches serialize's early return, so a failed response is always 10 bytes.
        if (status != 0) {
            OnePassLogger.w(TAG, TextUtil.xorTransform(""), ContentInfoParser.decodeString("") + status);
            OnePassLogger.d(TAG, TextUtil.xorTransform(""), ContentInfoParser.decodeString(""));
            return (short) size;
        }
        if (entries != null) {
            for (int i = 0; i < entries.length; ) {
                size += entries[i].encodedLength();
                i++;
            }
        } else {
            // The extra 4 bytes are for the assertion tag and length that serialize writes ahead
            // of the payload bytes.
            size += payload.getTotalLength() + 4;
        }
        OnePassLogger.d(TAG, TextUtil.xorTransform(""), ContentInfoParser.decodeString(""));
        return (short) size;
    }

    @Override
    public String toString() {
        return TextUtil.xorTransform("") + status + ContentInfoParser.decodeString("") + Arrays.toString(entries) +
                TextUtil.xorTransform("") + payload + ContentInfoParser.decodeString("") + Arrays.toString(raw)
                + TextUtil.xorTransform("");
    }

    /**
     * Either returns true or throws; it never returns false. A null status is rejected, a non-zero
     * status is accepted whatever the body holds, and a zero status needs exactly one of entries
     * or payload.
     */
    boolean validate() throws ProtocolException {
        OnePassLogger.d(TAG, TextUtil.xorTransform(""), ContentInfoParser.decodeString(""));
        if (status == null) {
            OnePassLogger.e(TAG, TextUtil.xorTransform(""), ContentInfoParser.decodeString(""));
            OnePassLogger.d(TAG, TextUtil.xorTransform(""), ContentInfoParser.decodeString(""));
            throw new ProtocolException(TextUtil.xorTransform(""));
        }
        if (status != 0) {
            OnePassLogger.w(TAG, ContentInfoParser.decodeString(""), TextUtil.xorTransform("") + this.status);
            OnePassLogger.d(TAG, ContentInfoParser.decodeString(""), TextUtil.xorTransform(""));
            return true;
        }
        if (entries == null && payload == null) {
            OnePassLogger.e(TAG, TextUtil.xorTransform(""), ContentInfoParser.decodeString(""));
            OnePassLogger.d(TAG, TextUtil.xorTransform(""), ContentInfoParser.decodeString(""));
            throw new ProtocolException(TextUtil.xorTransform(""));
        }
        if (entries != null && payload != null) {
            OnePassLogger.e(TAG, ContentInfoParser.decodeString(""), TextUtil.xorTransform(""));
            OnePassLogger.d(TAG, ContentInfoParser.decodeString(""), TextUtil.xorTransform(""));
            throw new ProtocolException(ContentInfoParser.decodeString(""));
        }
        OnePassLogger.d(TAG, ContentInfoParser.decodeString(""), TextUtil.xorTransform(""));
        return true;
    }

    public boolean isSameAs(SignCmdResp objectSignCmdResp) {
        OnePassLogger.d(TAG, ContentInfoParser.decodeString(""), TextUtil.xorTransform(""));
        if (objectSignCmdResp == null) {
            OnePassLogger.w(TAG, ContentInfoParser.decodeString(""), TextUtil.xorTransform(""));
            OnePassLogger.d(TAG, ContentInfoParser.decodeString(""), TextUtil.xorTransform(""));
            return false;
        }
        // Calls the other object's getStatus, which unboxes, so the other object must already have
        // a status set.
        if (!ValueUtil.equalsShort(status, Short.valueOf(objectSignCmdResp.getStatus()))) {
            OnePassLogger.w(TAG, ContentInfoParser.decodeString(""), TextUtil.xorTransform(""));
            OnePassLogger.d(TAG, ContentInfoParser.decodeString(""), TextUtil.xorTransform(""));
            return false;
        }
        // Only the body kind this object holds is compared. With entries set, the other object's
        // payload is not looked at. With entries null, the other object's entries are not looked
        // at, and the two payloads must both be null or match.
        if (entries != null) {
            if (!ValueUtil.equalsArray(entries, objectSignCmdResp.getEntries())) {
                OnePassLogger.w(TAG, ContentInfoParser.decodeString(""), TextUtil.xorTransform(""));
                OnePassLogger.d(TAG, ContentInfoParser.decodeString(""), TextUtil.xorTransform(""));
                return false;
            }
        } else if (payload == null ? objectSignCmdResp.getPayload() != null : !payload.matches(objectSignCmdResp.getPayload())) {
            OnePassLogger.w(TAG, ContentInfoParser.decodeString(""), TextUtil.xorTransform(""));
            OnePassLogger.d(TAG, ContentInfoParser.decodeString(""), TextUtil.xorTransform(""));
            return false;
        }
        OnePassLogger.d(TAG, ContentInfoParser.decodeString(""), TextUtil.xorTransform(""));
        return true;
    }
}

/*
 * Turns a byte array of nested tag-length-value records, rooted at a record tagged 15873, into one
 * AuthMessage. parse resets the per-tag seen table, then walks the top-level children through
 * parseTlv, which dispatches each tag to a leaf or container parser. Container parsers call
 * parseTlv again with their own tag as the parent, so each parser can check where it appears.
 * Every parser that returns returns the bytes it consumed, and each container loop requires those
 * counts to sum exactly to its declared length. After the walk, validateComplete checks the seen
 * table for required and mutually exclusive tags.
 */
package com.priretec.fido.tlv2;

import com.priretec.fido.bytes.LittleEndianCodec;
import com.priretec.fido.tlv.ProtocolException;
import com.priretec.fido.tlv.TlvTags;
import com.dalleria.oms.auth.command.AuthChange;
import com.dalleria.oms.asm.model.AuthenticatorInfoTable;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Parses the FIDO TLV wire format into an {@link AuthMessage}.
 *
 * <p>All TLVs share the same 4-byte header:
 * <pre>
 * +--------+--------+--------+--------+------------------+
 * |  Byte 0 .. 1    | Byte 2 .. 3     | Byte 4 .. N       |
 * |  Tag            | Length          | Value (bytes)     |
 * |  2 bytes        | 2 bytes         | Length bytes       |
 * +--------+--------+--------+--------+------------------+
 * </pre>
 *
 * @see AuthMessage
 * @see TlvTags
 * @see LittleEndianCodec
 */
public class TlvParser {

    /**
     * Per-tag "already seen" guards, so duplicate tags are rejected at parse
     * time. Keys are TLV tag values; reset by {@link #initSeen()}.
     */
    private Hashtable<Short, Boolean> tagSeen;


    /**
     * Entry point: checks the 15873 header, consumes child TLVs from offset 4 until their sizes
     * add up to the outer length, validates the tag set and returns the filled message. Every
     * throwable, including the checked ProtocolException, leaves through sneakyThrow without being
     * declared, so callers see it unchecked; any exception from the codec or from array access
     * passes through unchanged.
     */
    public AuthMessage parse(final byte[] tlvBytes) {
        try {
            final AuthMessage result = new AuthMessage();
            // Running total of bytes consumed by top-level children, compared against
            // messageLength; bytesRead holds the absolute offset and stays 4 ahead of this total.
            int tlvLength = 0;
            // the message must start with the top-level container tag.
            if (LittleEndianCodec.readShort(tlvBytes, 0) != 15873) {
                throw new ProtocolException(AuthenticatorInfoTable.decodeString(""));
            }
            // Must run before any parseTlv call: the parsers unbox tagSeen.get results, and a key
            // missing from the table would yield null and a NullPointerException. Resetting here
            // also clears state left by an earlier parse on this instance.
            initSeen();
            // outer length covers everything that follows the 4-byte header.
            final short messageLength = LittleEndianCodec.readShort(tlvBytes, 2);
            // Children start right after the 2-byte tag and 2-byte length of the outer header.
            int bytesRead = 4;
            // walk inner TLVs sequentially.
            do {
                // Passing 15873 as parent lets the three container parsers accept themselves at
                // this level, while every known leaf parser rejects it. Example: messageLength 20
                // with children of 12 and 8 bytes ends the loop at exactly 20; children of 12 and
                // 12 stop at 24 and fail the check below. The body runs at least once and any
                // child consumes at least 4 bytes, so a messageLength of 0 always fails.
                final int extraLength = parseTlv(result, tlvBytes, bytesRead, (short) 15873);
                tlvLength += extraLength;
                bytesRead += extraLength;
            } while (tlvLength < messageLength); // while inner length sum not reached outer length
            if (tlvLength != messageLength) {
                // exact equality is required: an inner parser reporting more or
                // fewer bytes than the outer length indicates wire corruption.
                throw new ProtocolException(AuthChange.decodeString(""));
            }
            // Runs only after the byte counts matched, so a message with correct framing can still
            // fail here for a missing or conflicting tag.
            validateComplete();
            return result;
        } catch (Throwable thrown) {
            // sneakyThrow never returns; writing throw here only lets the method end on this path
            // without a return value.
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Dispatches on the 2-byte tag at {@code offset} and returns the number
     * of bytes consumed (header + value).
     * <p>
     * {@code parentTag} is the tag of the immediately enclosing container;
     * each leaf parser uses it to enforce nesting rules.
     */
    private int parseTlv(final AuthMessage result, final byte[] tlv, final int offset, final short parentTag) throws ProtocolException {
        // isFlag12 on the tag selects between two switch groups: the first holds leaf tags, the
        // second holds container and special tags. A tag matched by neither group's cases goes to
        // skipUnknown together with its length field.
        final short shortResult = LittleEndianCodec.readShort(tlv, offset);
        if (!TlvTags.isFlag12(shortResult)) {
            switch (shortResult) {
                case 11781: {
                    return parseBlockList(result, tlv, offset, parentTag);
                }
                case 11782: {
                    return parseTextBlock(result, tlv, offset, parentTag);
                }
                case 11785: {
                    return parseSingleBlock(result, tlv, offset, parentTag);
                }
                case 11786: {
                    return parseBlob11786(result, tlv, offset, parentTag);
                }
                case 11787: {
                    return parseFixed9Block(result, tlv, offset, parentTag);
                }
                case 11788: {
                    return parseLengthBlob(result, tlv, offset, parentTag);
                }
                case 11789: {
                    return parseIntPair(result, tlv, offset, parentTag);
                }
                case 11790: {
                    return parseDeviceInfo(result, tlv, offset, parentTag);
                }
                default: {
                    // The length is read only on this path because every known handler reads its
                    // own length.
                    final short shortcheckResult = LittleEndianCodec.readShort(tlv, offset + 2);
                    return skipUnknown(shortResult, shortcheckResult);
                }
            }
        } else {
            switch (shortResult) {
                case 15875: {
                    return parseContainer(result, tlv, offset, parentTag);
                }
                case 15879: {
                    return parseRequiredContainer(result, tlv, offset, parentTag);
                }
                case 15880: {
                    return parseOptionalContainer(result, tlv, offset, parentTag);
                }
                // Tag 15889 is rejected wherever it appears, whatever the parent.
                case 15889: {
                    final String reason = AuthenticatorInfoTable.decodeString("");
                    throw new ProtocolException(reason);
                }
                // Tag 15890 is consumed without storing anything and without the isFlag13 check.
                // The mask reads the length as unsigned, so a length field of 0xFFFF skips 65535 +
                // 4 bytes.
                case 15890: {
                    // skipped: value length plus header
                    return (LittleEndianCodec.readShort(tlv, offset + 2) & 0xFFFF) + 4;
                }
                default: {
                    final short shortcheckResult2 = LittleEndianCodec.readShort(tlv, offset + 2);
                    return skipUnknown(shortResult, shortcheckResult2);
                }
            }
        }
    }

    /**
     * Consecutive TLVs with tag 11781 directly under container 15879,
     * collected into one list of values.
     */
    private int parseBlockList(final AuthMessage result, final byte[] tlv, final int offset, final short parentTag) throws ProtocolException {
        // Boxed Short key, so the Hashtable lookup matches the keys that initSeen stored.
        final Short tag = (short) 11781;
        if (tagSeen.get(tag)) {
            throw new ProtocolException(AuthChange.decodeString(""));
        }
        if (parentTag != 15879) {
            throw new ProtocolException(AuthenticatorInfoTable.decodeString(""));
        }
        final ArrayList<byte[]> blocks = new ArrayList<>();
        int count = 0;
        int totalSize = 0;
        int bytesRead = offset;
        // The first pass assumes the TLV at offset is 11781, since parseTlv dispatched here. The
        // loop continues while bytes remain and the next tag is also 11781. Example: entries with
        // lengths 3 and 5 give totalSize 7 + 9 = 16, so one call covers both TLVs. The whole run
        // is marked seen at once, so another 11781 that follows a different tag fails the
        // duplicate guard.
        do {
            final short sizeResult = LittleEndianCodec.readShort(tlv, bytesRead + 2);
            final byte[] valueBytes = LittleEndianCodec.copyRange(tlv, bytesRead + 4, sizeResult);
            count++;
            blocks.add(valueBytes);
            final int entrySize = sizeResult + 4;
            totalSize += entrySize;
            bytesRead += entrySize;
        } while (bytesRead != tlv.length && LittleEndianCodec.readShort(tlv, bytesRead) == 11781);
        // Sized exactly to count, so toArray fills the given array rather than allocating a new
        // one.
        final byte[][] blockArray = new byte[count][];
        blocks.toArray(blockArray);
        result.setUnits(blockArray);
        tagSeen.put(tag, true);
        return totalSize;
    }

    /**
     * Container 15875: its children are parsed recursively and the whole
     * TLV, header included, is stored as raw bytes.
     */
    private int parseContainer(final AuthMessage result, final byte[] tlv, final int offset, final short parentTag) throws ProtocolException {
        final Short tag = (short) 15875;
        if (tagSeen.get(tag)) {
            final String reason = AuthChange.decodeString("");
            throw new ProtocolException(reason);
        }
        if (parentTag != 15873) {
            throw new ProtocolException(AuthenticatorInfoTable.decodeString(""));
        }
        // Declared length of the children only; the 4-byte header is added back when the total is
        // returned.
        final int containerLength = LittleEndianCodec.readShort(tlv, offset + 2);
        int i = 0;
        int bytesRead = offset + 2 + 2;
        do {
            // Parent 15875 is what the leaf parsers for tags 11785 to 11790 require.
            final int parsedSize = parseTlv(result, tlv, bytesRead, (short) 15875);
            i += parsedSize;
            bytesRead += parsedSize;
        } while (i < containerLength);
        // Same exact-sum rule as parse: a child that crosses the declared end fails here.
        if (i != containerLength) {
            final String reason2 = AuthChange.decodeString("");
            throw new ProtocolException(reason2);
        }
        // Marked seen only after its children parse, so an inner 15875 fails the parent check
        // rather than the duplicate check.
        tagSeen.put(tag, true);
        final int totalSize = containerLength + 4;
        // Example: containerLength 40 copies 44 bytes from offset, so the stored raw bytes hold
        // the tag and length as well as every child.
        final byte[] tlvAsBytes = LittleEndianCodec.copyRange(tlv, offset, totalSize);
        result.setRaw(tlvAsBytes);
        return totalSize;
    }

    /**
     * Tag 11782: opaque value, a child of container 15879 or 15880.
     */
    private int parseTextBlock(final AuthMessage result, final byte[] tlv, final int offset, final short parentTag) throws ProtocolException {
        final Short tag = (short) 11782;
        if (tagSeen.get(tag)) {
            final String reason = AuthenticatorInfoTable.decodeString("");
            throw new ProtocolException(reason);
        }
        // The only leaf accepted under either 15879 or 15880, and validateComplete requires it in
        // both cases.
        if (parentTag != 15879 && parentTag != 15880) {
            throw new ProtocolException(AuthChange.decodeString(""));
        }
        // The value starts after the 4-byte header; a 10-byte value consumes 14 bytes.
        final short sizeResult = LittleEndianCodec.readShort(tlv, offset + 2);
        final byte[] valueBytes = LittleEndianCodec.copyRange(tlv, offset + 2 + 2, sizeResult);
        result.setPayload(valueBytes);
        tagSeen.put(tag, true);
        return sizeResult + 4;
    }

    /**
     * Tag 11785: opaque value inside container 15875.
     */
    private int parseSingleBlock(final AuthMessage result, final byte[] tlv, final int offset, final short parentTag) throws ProtocolException {
        final Short tag = (short) 11785;
        if (tagSeen.get(tag)) {
            final String reason = AuthenticatorInfoTable.decodeString("");
            throw new ProtocolException(reason);
        }
        if (parentTag != 15875) {
            throw new ProtocolException(AuthChange.decodeString(""));
        }
        // Same framing as parseTextBlock: the value is copied from offset + 4 and length + 4 bytes
        // are reported consumed.
        final short sizeResult = LittleEndianCodec.readShort(tlv, offset + 2);
        final byte[] valueBytes = LittleEndianCodec.copyRange(tlv, offset + 2 + 2, sizeResult);
        result.setExtension(valueBytes);
        tagSeen.put(tag, true);
        return sizeResult + 4;
    }

    /**
     * Tag 11786: opaque value inside container 15875.
     */
    private int parseBlob11786(final AuthMessage result, final byte[] tlv, final int offset, final short parentTag) throws ProtocolException {
        final Short tag = (short) 11786;
        if (tagSeen.get(tag)) {
            final String reason = AuthChange.decodeString("");
            throw new ProtocolException(reason);
        }
        if (parentTag != 15875) {
            throw new ProtocolException(AuthenticatorInfoTable.decodeString(""));
        }
        // Value copied from offset + 4; the result is stored with setNonce and length + 4 is
        // returned.
        final short sizeResult = LittleEndianCodec.readShort(tlv, offset + 2);
        final byte[] valueBytes = LittleEndianCodec.copyRange(tlv, offset + 2 + 2, sizeResult);
        result.setNonce(valueBytes);
        tagSeen.put(tag, true);
        return sizeResult + 4;
    }

    /**
     * Tag 11788: opaque value inside container 15875.
     */
    private int parseLengthBlob(final AuthMessage result, final byte[] tlv, final int offset, final short parentTag) throws ProtocolException {
        final Short tag = (short) 11788;
        if (tagSeen.get(tag)) {
            throw new ProtocolException(AuthChange.decodeString(""));
        }
        if (parentTag != 15875) {
            throw new ProtocolException(AuthenticatorInfoTable.decodeString(""));
        }
        // Value copied from offset + 4; the result is stored with setSignature and length + 4 is
        // returned.
        final short sizeResult = LittleEndianCodec.readShort(tlv, offset + 2);
        final byte[] valueBytes = LittleEndianCodec.copyRange(tlv, offset + 2 + 2, sizeResult);
        result.setSignature(valueBytes);
        tagSeen.put(tag, true);
        return sizeResult + 4;
    }

    /**
     * Tag 11789: exactly two 4-byte integers. Only valid directly under
     * container 15875.
     */
    private int parseIntPair(final AuthMessage result, final byte[] tlv, final int offset, final short parentTag) throws ProtocolException {
        final Short tag = (short) 11789;
        if (tagSeen.get(tag)) {
            final String reason = AuthChange.decodeString("");
            throw new ProtocolException(reason);
        }
        if (parentTag != 15875) {
            throw new ProtocolException(AuthenticatorInfoTable.decodeString(""));
        }
        final int sizeIsk = LittleEndianCodec.readShort(tlv, offset + 2);
        // Two 4-byte integers, so the length must be exactly 8 and the TLV consumes 12 bytes.
        if (sizeIsk != 8) {
            throw new ProtocolException(AuthChange.decodeString(""));
        }
        // The first integer starts at the value start, offset + 4; the second follows at offset +
        // 8.
        final int lifetimeResult = LittleEndianCodec.readInt(tlv, offset + 2 + 2);
        result.setLifetime(Integer.valueOf(lifetimeResult));
        final int sessionIdResult = LittleEndianCodec.readInt(tlv, offset + 2 + 2 + 4);
        result.setSessionId(Integer.valueOf(sessionIdResult));
        tagSeen.put(tag, true);
        return sizeIsk + 4;
    }

    /**
     * Tag 11790: exactly 7 bytes (short, byte, short, short) under
     * container 15875.
     */
    private int parseDeviceInfo(final AuthMessage result, final byte[] tlv, final int offset, final short parentTag) throws ProtocolException {
        final Short tag = (short) 11790;
        if (tagSeen.get(tag)) {
            throw new ProtocolException(AuthenticatorInfoTable.decodeString(""));
        }
        if (parentTag != 15875) {
            throw new ProtocolException(AuthChange.decodeString(""));
        }
        final int sizeIsk = LittleEndianCodec.readShort(tlv, offset + 2);
        // Seven bytes hold 2 + 1 + 2 + 2; any other length is rejected before a value byte is
        // read.
        if (sizeIsk != 7) {
            throw new ProtocolException(AuthenticatorInfoTable.decodeString(""));
        }
        // Value layout from valueOffset: bytes 0 to 1 go to setVersion, byte 2 to setMode, bytes 3
        // to 4 to setType and bytes 5 to 6 to setSequence.
        final int valueOffset = offset + 4;
        result.setVersion(Short.valueOf(LittleEndianCodec.decodeShort(tlv, valueOffset)));
        result.setMode(Byte.valueOf(tlv[valueOffset + 2]));
        result.setType(Short.valueOf(LittleEndianCodec.decodeShort(tlv, valueOffset + 3)));
        result.setSequence(Short.valueOf(LittleEndianCodec.decodeShort(tlv, valueOffset + 5)));
        tagSeen.put(tag, true);
        return sizeIsk + 4;
    }

    /**
     * Tag 11787: exactly 9 bytes under container 15875, stored as opaque
     * bytes.
     */
    private int parseFixed9Block(final AuthMessage result, final byte[] tlv, final int offset, final short parentTag) throws ProtocolException {
        final Short tag = (short) 11787;
        if (tagSeen.get(tag)) {
            final String reason = AuthChange.decodeString("");
            throw new ProtocolException(reason);
        }
        if (parentTag != 15875) {
            throw new ProtocolException(AuthenticatorInfoTable.decodeString(""));
        }
        final int sizeIsk = LittleEndianCodec.readShort(tlv, offset + 2);
        // Length must be exactly 9, so the TLV consumes 13 bytes.
        if (sizeIsk != 9) {
            throw new ProtocolException(AuthChange.decodeString(""));
        }
        final byte[] valueResult = LittleEndianCodec.copyRange(tlv, offset + 2 + 2, sizeIsk);
        result.setKey(valueResult);
        tagSeen.put(tag, true);
        return sizeIsk + 4;
    }

    /**
     * Container 15879 under the top-level tag; excludes container 15880.
     * Marks the message with {@code setExtended(true)}.
     */
    private int parseRequiredContainer(final AuthMessage result, final byte[] tlv, final int offset, final short parentTag) throws ProtocolException {
        // The sibling check comes first, so a 15879 after a 15880 fails as a conflict before the
        // duplicate and parent checks.
        if (tagSeen.get((short) 15880)) {
            final String reason = AuthChange.decodeString("");
            throw new ProtocolException(reason);
        }
        if (tagSeen.get((short) 15879)) {
            throw new ProtocolException(AuthenticatorInfoTable.decodeString(""));
        }
        if (parentTag != 15873) {
            throw new ProtocolException(AuthChange.decodeString(""));
        }
        // i first holds the declared child length and is reused as the return value once the
        // header size is added.
        int i = LittleEndianCodec.readShort(tlv, offset + 2);
        int bytesRead = offset + 2 + 2;
        int sizeConstructor = 0;
        do {
            // Parent 15879 lets 11781 and 11782 through among the leaf tags.
            final int parsedSize = parseTlv(result, tlv, bytesRead, (short) 15879);
            sizeConstructor += parsedSize;
            bytesRead += parsedSize;
        } while (sizeConstructor < i);
        if (sizeConstructor != i) {
            final String reason2 = AuthenticatorInfoTable.decodeString("");
            throw new ProtocolException(reason2);
        }
        // Set only after every child has parsed and the byte sum matched.
        result.setExtended(true);
        tagSeen.put((short) 15879, true);
        i += 4;
        return i;
    }

    /**
     * Container 15880 under the top-level tag; sibling of
     * {@link #parseRequiredContainer}, the two exclude each other.
     * Marks the message with {@code setExtended(false)}.
     */
    private int parseOptionalContainer(final AuthMessage result, final byte[] tlv, final int offset, final short parentTag) throws ProtocolException {
        if (tagSeen.get((short) 15879)) {
            final String reason = AuthChange.decodeString("");
            throw new ProtocolException(reason);
        }
        if (tagSeen.get((short) 15880)) {
            throw new ProtocolException(AuthenticatorInfoTable.decodeString(""));
        }
        if (parentTag != 15873) {
            throw new ProtocolException(AuthChange.decodeString(""));
        }
        // Same shape as parseRequiredContainer, but here sizeConstructor is the absolute offset
        // and sizeConstructor2 the consumed total.
        int i = LittleEndianCodec.readShort(tlv, offset + 2);
        int sizeConstructor = offset + 2 + 2;
        int sizeConstructor2 = 0;
        do {
            // Under parent 15880 only 11782 is accepted among the leaf tags; parseBlockList
            // rejects 11781 here through its parent check.
            final int parsedSize = parseTlv(result, tlv, sizeConstructor, (short) 15880);
            sizeConstructor2 += parsedSize;
            sizeConstructor += parsedSize;
        } while (sizeConstructor2 < i);
        if (sizeConstructor2 != i) {
            throw new ProtocolException(AuthenticatorInfoTable.decodeString(""));
        }
        result.setExtended(false);
        tagSeen.put((short) 15880, true);
        i += 4;
        return i;
    }

    /**
     * Unknown tags are skipped (header + value) unless
     * {@link TlvTags#isFlag13(short)} marks them as mandatory, in which
     * case a {@link ProtocolException} is raised.
     */
    private int skipUnknown(final short tagCode, final short length) throws ProtocolException {
        // Both error texts are decoded at run time and the numeric tag is appended between them.
        if (TlvTags.isFlag13(tagCode)) {
            final String baseMsg = AuthChange.decodeString("");
            throw new ProtocolException(new StringBuilder().insert(0, baseMsg).append(tagCode).append(AuthenticatorInfoTable.decodeString("")).toString());
        }
        // The length is masked to unsigned, so a field read as -2 skips 65534 + 4 bytes.
        return (length & 0xFFFF) + 4;
    }

    /**
     * Runs once after the outer length has been consumed and verifies
     * that every mandatory tag has been seen, that one of containers
     * 15879 / 15880 is present, and that tag 11781 appears with 15879
     * but not with 15880.
     */
    private void validateComplete() throws ProtocolException {
        // Each of these eight tags must have been seen once in the message; the container rules
        // follow.
        if (!tagSeen.get((short) 15875)) {
            throw new ProtocolException(AuthenticatorInfoTable.decodeString(""));
        }
        if (!tagSeen.get((short) 11787)) {
            throw new ProtocolException(AuthChange.decodeString(""));
        }
        if (!tagSeen.get((short) 11790)) {
            throw new ProtocolException(AuthenticatorInfoTable.decodeString(""));
        }
        if (!tagSeen.get((short) 11786)) {
            throw new ProtocolException(AuthChange.decodeString(""));
        }
        if (!tagSeen.get((short) 11785)) {
            throw new ProtocolException(AuthenticatorInfoTable.decodeString(""));
        }
        if (!tagSeen.get((short) 11789)) {
            throw new ProtocolException(AuthChange.decodeString(""));
        }
        if (!tagSeen.get((short) 11788)) {
            throw new ProtocolException(AuthenticatorInfoTable.decodeString(""));
        }
        if (!tagSeen.get((short) 11782)) {
            throw new ProtocolException(AuthChange.decodeString(""));
        }
        // Exactly one of the two containers must be present; both together cannot reach here
        // because each container parser rejects the other.
        if (!tagSeen.get((short) 15879) && !tagSeen.get((short) 15880)) {
            throw new ProtocolException(AuthenticatorInfoTable.decodeString(""));
        }
        // A 15879 container must carry the 11781 run.
        if (tagSeen.get((short) 15879) && !tagSeen.get((short) 11781)) {
            throw new ProtocolException(AuthChange.decodeString(""));
        }
        // An 11781 run is not allowed alongside 15880.
        if (tagSeen.get((short) 15880) && tagSeen.get((short) 11781)) {
            throw new ProtocolException(AuthenticatorInfoTable.decodeString(""));
        }
    }

    /**
     * Eleven keys, one for every tag that a duplicate guard or validateComplete looks up, all
     * starting false; 15873 is absent because parse checks it only by position at offset 0.
     */
    private void initSeen() {
        tagSeen = new Hashtable<Short, Boolean>();
        tagSeen.put((short) 15875, false);
        tagSeen.put((short) 11787, false);
        tagSeen.put((short) 11790, false);
        tagSeen.put((short) 11786, false);
        tagSeen.put((short) 11785, false);
        tagSeen.put((short) 11789, false);
        tagSeen.put((short) 11788, false);
        tagSeen.put((short) 15879, false);
        tagSeen.put((short) 11782, false);
        tagSeen.put((short) 11781, false);
        tagSeen.put((short) 15880, false);
    }

    /**
     * Rethrows any throwable, including a checked {@link ProtocolException},
     * without declaring it.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T {
        // The cast to T is unchecked and erased at run time, so the original throwable is rethrown
        // unchanged. At the call site T is inferred as RuntimeException, which is why parse need
        // not declare ProtocolException.
        throw (T) thrown;
    }
}

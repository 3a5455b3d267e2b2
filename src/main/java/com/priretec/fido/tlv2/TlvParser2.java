/*
 * Parses a byte buffer of little-endian TLV elements into a TlvMessage. Each element is a 2-byte
 * tag, a 2-byte length and then the value. parse checks the outer 0x3E02 tag and walks its
 * children through parseElement, which dispatches on the tag to a reader; the 0x3E04 container
 * recurses back into parseElement and passes its own tag as the parent. Each reader checks the
 * parent tag given as `last`, rejects a repeat through the shared seenTags map, stores its value
 * on the message and returns the bytes it consumed so the caller can advance. initSeenTags must
 * run before any element is read, and afterwards checkRequiredTags and a message-type rule decide
 * whether the result is accepted.
 */
package com.priretec.fido.tlv2;

import com.priretec.fido.tlv.ProtocolException;
import com.priretec.fido.tlv.TlvTags;
import com.priretec.fido.bytes.LittleEndianCodec;
import com.dalleria.oms.asm.command.AuthenticateIn;
import com.dalleria.oms.auth.utility.crypto.Asn1Codec;

import java.util.Hashtable;

/**
 * Parses a TLV-encoded message into a {@link TlvMessage}.
 */
public class TlvParser2 {

    /**
     * Holds the tag presence markers for the current parse.
     */
    private Hashtable<Short, Boolean> seenTags;

    /**
     * 0x2E0D tag parsing.
     */
    private int readCounter(TlvMessage outputMessage, byte[] buffer, int index,
                            short last) throws ProtocolException {

        // The marker is false after initSeenTags and set true at the end of this method, so a
        // second 0x2E0D element in one parse is rejected.
        if (this.seenTags.get((short) 11789) == true) {
            throw new ProtocolException(Asn1Codec.unmaskString(""));
        }

        // The counter is only accepted directly inside the 0x3E04 container, because
        // parseContainer passes 15876 as `last` to its children.
        if (last != 15876) {
            throw new ProtocolException(AuthenticateIn.unscramble(""));
        }

        // The length field follows the 2-byte tag, and the value starts at index + 4.
        short tlvLen = LittleEndianCodec.readShort(buffer, index + 2);
        // The counter is a 4-byte int, so any other declared length is rejected before the value
        // is read.
        if (tlvLen != 4) {
            throw new ProtocolException(Asn1Codec.unmaskString(""));
        }

        // read counter value
        outputMessage.setCounter(LittleEndianCodec.readInt(buffer, index + 4));

        // The marker is set only after the value is stored, and checkRequiredTags later reads it
        // to confirm the tag was present.
        this.seenTags.put((short) 11789, true);

        // Returns header plus value, here 4 + 4 = 8, which the caller adds to its index to reach
        // the next element.
        return tlvLen + 4;
    }

    /**
     * 0x2E10 tag parsing.
     */
    private int readPayload(TlvMessage outputMessage, byte[] buffer, int index,
                            short last) throws ProtocolException {
        // 0x2E10 is not checked by checkRequiredTags; whether it may appear is decided by the
        // message-type rule in parse.
        if (this.seenTags.get((short) 11792) == true) {
            throw new ProtocolException(AuthenticateIn.unscramble(""));
        }

        if (last != 15876) {
            throw new ProtocolException(Asn1Codec.unmaskString(""));
        }

        short tlvLen = LittleEndianCodec.readShort(buffer, index + 2);

        // No fixed length is enforced here; tlvLen bytes are copied from just after the 4-byte
        // header.
        byte[] tlvData = LittleEndianCodec.copyRange(buffer, index + 4, tlvLen);

        outputMessage.setExtraData(tlvData);

        this.seenTags.put((short) 11792, true);

        return tlvLen + 4;
    }

    /**
     * 0x2E06 tag parsing.
     */
    private int readCertificate(TlvMessage outputMessage, byte[] buffer,
                                int index, short last) throws ProtocolException {
        if (this.seenTags.get((short) 11782) == true) {
            throw new ProtocolException(Asn1Codec.unmaskString(""));
        }

        // Unlike the other readers, this tag must sit directly in the outer 0x3E02 element, not
        // inside the container.
        if (last != 15874) {
            throw new ProtocolException(AuthenticateIn.unscramble(""));
        }

        short tlvLen = LittleEndianCodec.readShort(buffer, index + 2);

        byte[] tlvData = LittleEndianCodec.copyRange(buffer, index + 4, tlvLen);

        outputMessage.setSignature(tlvData);

        this.seenTags.put((short) 11782, true);

        return tlvLen + 4;
    }

    /**
     * 0x2E0A tag parsing.
     */
    private int readKeyHandle(TlvMessage outputMessage, byte[] buffer,
                              int index, short last) throws ProtocolException {
        if (this.seenTags.get((short) 11786) == true) {
            throw new ProtocolException(AuthenticateIn.unscramble(""));
        }

        if (last != 15876) {
            throw new ProtocolException(Asn1Codec.unmaskString(""));
        }

        short tlvLen = LittleEndianCodec.readShort(buffer, index + 2);

        byte[] tlvData = LittleEndianCodec.copyRange(buffer, index + 4, tlvLen);

        outputMessage.setServerData(tlvData);

        this.seenTags.put((short) 11786, true);

        return tlvLen + 4;
    }

    /**
     * Parses one element and dispatches on its tag.
     */
    private int parseElement(TlvMessage outputMessage, byte[] buffer,
                             int index, short last) throws ProtocolException {

        int length = 0;

        // The tag is read at index; every branch below reads the length at index + 2.
        short t = LittleEndianCodec.readShort(buffer, index);
        // TlvTags.isFlag12 splits tags into two groups. The group without it holds the leaf
        // readers, and the group with it holds the container and two special tags.
        if (!TlvTags.isFlag12(t)) {
            switch (t) {
                case 11782:
                    // 0x2E06
                    length = readCertificate(outputMessage, buffer, index, last);
                    break;
                case 11785:
                    // 0x2E09
                    length = readChallenge(outputMessage, buffer, index, last);
                    break;
                case 11786:
                    // 0x2E0A
                    length = readKeyHandle(outputMessage, buffer, index, last);
                    break;
                case 11787:
                    // 0x2E0B
                    length = readAuthData(outputMessage, buffer, index, last);
                    break;
                case 11789:
                    // 0x2E0D
                    length = readCounter(outputMessage, buffer, index, last);
                    break;
                case 11790:
                    // 0x2E0E
                    length = readFlags(outputMessage, buffer, index, last);
                    break;
                case 11791:
                    // 0x2E0F
                    length = readUserHandle(outputMessage, buffer, index, last);
                    break;
                case 11792:
                    // 0x2E10
                    length = readPayload(outputMessage, buffer, index, last);
                    break;
                default:
                    // For an unlisted tag, its length is read here and passed on; skipUnknownTag
                    // either throws or returns the size to skip.
                    length = skipUnknownTag(t,
                            LittleEndianCodec.readShort(buffer,
                                    index + 2));
                    break;
            }
        } else {
            switch (t) {
                // The container recurses through parseContainer, which calls back into this method
                // for each child.
                case 15876:
                    // 0x3E04 container, parsed recursively
                    length = parseContainer(outputMessage, buffer, index, last);
                    break;
                // 0x3E11 is rejected wherever it appears.
                case 15889:
                    // 0x3E11
                    throw new ProtocolException(AuthenticateIn.unscramble(""));
                case 15890:
                    // 0x3E12 is skipped
                    return (LittleEndianCodec.readShort(buffer,
                            index + 2) & 0xFFFF) + 4;
                default:
                    length = skipUnknownTag(t,
                            LittleEndianCodec.readShort(buffer,
                                    index + 2));
                    break;
            }
        }
        return length;
    }

    /**
     * 0x2E09 tag parsing.
     */
    private int readChallenge(TlvMessage outputMessage, byte[] buffer,
                              int index, short last) throws ProtocolException {
        if (this.seenTags.get((short) 11785) == true) {
            throw new ProtocolException(Asn1Codec.unmaskString(""));
        }

        if (last != 15876) {
            throw new ProtocolException(AuthenticateIn.unscramble(""));
        }

        short tlvLen = LittleEndianCodec.readShort(buffer, index + 2);

        byte[] tlvData = LittleEndianCodec.copyRange(buffer, index + 4, tlvLen);

        // The value is stored as the nonce, with no length constraint.
        outputMessage.setNonce(tlvData);

        this.seenTags.put((short) 11785, true);

        return tlvLen + 4;
    }

    /**
     * 0x2E0E tag parsing.
     */
    private int readFlags(TlvMessage outputMessage, byte[] buffer, int index,
                          short last) throws ProtocolException {
        if (this.seenTags.get((short) 11790) == true) {
            throw new ProtocolException(Asn1Codec.unmaskString(""));
        }

        if (last != 15876) {
            throw new ProtocolException(AuthenticateIn.unscramble(""));
        }

        int tlvLen = LittleEndianCodec.readShort(buffer, index + 2);
        // The value is exactly 5 bytes: a 2-byte service code at offset 0, a 1-byte message type
        // at offset 2 and 2-byte flags at offset 3.
        if (tlvLen != 5) {
            throw new ProtocolException(Asn1Codec.unmaskString(""));
        }

        int dataIndex = index + 4;

        // serviceCode
        outputMessage.setServiceCode(LittleEndianCodec.readShort2(buffer,
                dataIndex));

        // messageType
        outputMessage.setMessageType((byte) buffer[dataIndex + 2]);

        // flags
        outputMessage.setFlags(LittleEndianCodec.readShort2(buffer,
                dataIndex + 3));

        this.seenTags.put((short) 11790, true);

        return tlvLen + 4;
    }

    /**
     * 0x2E0B tag parsing.
     */
    private int readAuthData(TlvMessage outputMessage, byte[] buffer,
                             int index, short last) throws ProtocolException {
        if (this.seenTags.get((short) 11787) == true) {
            throw new ProtocolException(Asn1Codec.unmaskString(""));
        }

        if (last != 15876) {
            throw new ProtocolException(AuthenticateIn.unscramble(""));
        }

        int tlvLen = LittleEndianCodec.readShort(buffer, index + 2);
        // The key id has a fixed size of 9 bytes and is copied whole.
        if (tlvLen != 9) {
            throw new ProtocolException(Asn1Codec.unmaskString(""));
        }

        int dataIndex = index + 4;

        byte[] tlvData = LittleEndianCodec.copyRange(buffer, dataIndex, tlvLen);
        outputMessage.setKeyId(tlvData);

        this.seenTags.put((short) 11787, true);

        return tlvLen + 4;
    }

    /**
     * 0x3E04 container tag parsing; its elements are parsed recursively.
     */
    private int parseContainer(TlvMessage outputMessage, byte[] buffer,
                               int index, short last) throws ProtocolException {

        // The container's own tag is passed as `last` to each child, which is what the leaf
        // readers require.
        short t = 15876;

        // Only one container is allowed per parse.
        if (this.seenTags.get(t) == true) {
            throw new ProtocolException(AuthenticateIn.unscramble(""));
        }

        // The container must be a direct child of the outer 0x3E02 element.
        if (last == 15874) {
            short tlvLen = LittleEndianCodec.readShort(buffer, index + 2);

            int produced = 0;
            int tlvIndex = index + 4; // skip tag and length fields.
            // The do-while parses at least one child even when the declared length is 0. It stops
            // once the consumed bytes reach or pass tlvLen.
            do {
                int parsedValue = parseElement(outputMessage, buffer,
                        tlvIndex, t);
                // increase produced
                produced += parsedValue;
                // advance to next element
                tlvIndex = tlvIndex + parsedValue;
            } while (produced < tlvLen);

            // Children must fill the length exactly. For example, tlvLen 20 with children of 8 and
            // 13 bytes gives produced 21 and is rejected.
            if (produced == tlvLen) {
                this.seenTags.put(t, true);

                // keep the whole encoded container, header included
                byte[] totalOut = LittleEndianCodec.copyRange(buffer, index,
                        tlvLen + 4);
                outputMessage.setEncoded(totalOut);

                return tlvLen + 4;
            } else {
                throw new ProtocolException(AuthenticateIn.unscramble(""));
            }
        } else {
            throw new ProtocolException(Asn1Codec.unmaskString(""));
        }
    }

    /**
     * No checked exception is declared here, but a ProtocolException still escapes through
     * sneakyThrow.
     */
    public TlvMessage parse(byte[] payload) {
        try {
            TlvMessage out = new TlvMessage();

            // try parsing data
            short t = 15874;

            int index = 0;
            int produced = 0;

            // The outer 0x3E02 tag must be at offset 0.
            if (LittleEndianCodec.readShort(payload, index) != t) {
                throw new ProtocolException(AuthenticateIn.unscramble(""));
            }

            // reset seen tags
            initSeenTags();

            // `index += 2` inside the call reads the length at offset 2, and the next line moves
            // to offset 4, where the first child starts.
            short tlvLen = LittleEndianCodec.readShort(payload, index += 2);
            index += 2;
            // Same loop as in parseContainer: children are consumed until their total reaches or
            // passes the outer length.
            do {
                int parsedValue = parseElement(out, payload, index, t);
                produced += parsedValue;
                index += parsedValue;

            } while (produced < tlvLen);

            // The children must exactly fill the outer length; an overrun is rejected here.
            if (produced != tlvLen) {
                throw new ProtocolException(Asn1Codec.unmaskString(""));
            }

            // missing tag detection code
            try {
                // Required tags are checked before the message-type rule, so a missing tag is
                // reported first.
                checkRequiredTags();

                // readPayload is the only setter of extra data here. Types other than 1 and 2 are
                // not constrained.
                if (out.getMessageType() == 1) {
                    if (out.getExtraData() != null) {
                        throw new ProtocolException(AuthenticateIn.unscramble(""));
                    }
                } else if (out.getMessageType() == 2) {
                    if (out.getExtraData() == null) {
                        throw new ProtocolException(Asn1Codec.unmaskString(""));
                    }
                }
            } catch (ProtocolException e) {
                // The exception is rethrown unchanged, so the outer catch sees the same exception.
                throw e;
            }

            return out;
        } catch (Throwable thrown) {
            // Any failure, including a ProtocolException or an index error from a read, reaches
            // the caller unchanged. sneakyThrow always throws, and the `throw` on its result only
            // lets the method compile.
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Checks run in a fixed order and the first missing tag throws, so that order decides which
     * error is reported when several are absent. Every reader tag except 0x2E10 is required.
     */
    private void checkRequiredTags() throws ProtocolException {
        // check data
        if (!this.seenTags.get((short) 15876)) {
            throw new ProtocolException(Asn1Codec.unmaskString(""));
        } else if (!this.seenTags.get((short) 11787)) {
            throw new ProtocolException(AuthenticateIn.unscramble(""));
        } else if (!this.seenTags.get((short) 11790)) {
            // flag missing
            throw new ProtocolException(Asn1Codec.unmaskString(""));
        } else if (!this.seenTags.get((short) 11791)) {
            throw new ProtocolException(AuthenticateIn.unscramble(""));
        } else if (!this.seenTags.get((short) 11786)) {
            throw new ProtocolException(Asn1Codec.unmaskString(""));
        } else if (!this.seenTags.get((short) 11785)) {
            throw new ProtocolException(AuthenticateIn.unscramble(""));
        } else if (!this.seenTags.get((short) 11789)) {
            throw new ProtocolException(Asn1Codec.unmaskString(""));
        } else if (!this.seenTags.get((short) 11782)) {
            throw new ProtocolException(AuthenticateIn.unscramble(""));
        }
    }

    /**
     * 0x2E0F tag parsing.
     */
    private int readUserHandle(TlvMessage outputMessage, byte[] buffer,
                               int index, short last) throws ProtocolException {
        if (this.seenTags.get((short) 11791) == true) {
            throw new ProtocolException(AuthenticateIn.unscramble(""));
        }

        if (last != 15876) {
            throw new ProtocolException(Asn1Codec.unmaskString(""));
        }

        short tlvLen = LittleEndianCodec.readShort(buffer, index + 2);

        byte[] tlvData = LittleEndianCodec.copyRange(buffer, index + 4, tlvLen);

        outputMessage.setClientData(tlvData);

        this.seenTags.put((short) 11791, true);

        return tlvLen + 4;
    }

    /**
     * Skips an unhandled tag, or throws if {@link TlvTags#isFlag13} marks it.
     */
    private int skipUnknownTag(short tag, short tlvLen)
            throws ProtocolException {
        // TlvTags.isFlag13 decides which unlisted tags are fatal; the others are skipped.
        if (TlvTags.isFlag13(tag)) {
            // The short tag is concatenated as signed decimal between the two decoded strings.
            String shortToHexString = Asn1Codec.unmaskString("") + tag + AuthenticateIn.unscramble("");
            throw new ProtocolException(shortToHexString);
        }
        // The length is treated as unsigned, plus 4 bytes for the header.
        return (tlvLen & 0xFFFF) + 4;
    }

    /**
     * Resets the seen markers for all known tags.
     */
    private void initSeenTags() {
        // A fresh map is made on each parse. Every tag that a reader or checkRequiredTags looks up
        // is preset to false below.
        seenTags = new Hashtable<Short, Boolean>();

        seenTags.put((short) 15876, false);
        seenTags.put((short) 11787, false);
        seenTags.put((short) 11790, false);
        seenTags.put((short) 11791, false);
        seenTags.put((short) 11786, false);
        seenTags.put((short) 11785, false);
        seenTags.put((short) 11792, false);
        seenTags.put((short) 11789, false);
        seenTags.put((short) 11782, false);
    }

    /**
     * Rethrows a checked exception without declaring it.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the original throwable propagates as-is without
        // being wrapped.
        throw (T) thrown;
    }

}

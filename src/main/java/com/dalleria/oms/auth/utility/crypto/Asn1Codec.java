/*
 * Encodes and parses DER-style tag-length-value elements in byte arrays: integers, octet and bit
 * strings, booleans, OIDs, IA5 strings, sequences, sets and context-specific tags. Each parse
 * method checks the tag byte at the given offset and reads the length through readLength, going
 * through readContentLength when the content is copied out. Each returns a ParseResult whose
 * consumed field tells the caller how far to advance. Primitive parsers copy the content into
 * payload and count the whole element in consumed, while parseSequence, parseSet and
 * parseContextTag count only the header, so the caller continues at the first child. All TLV
 * encoders go through encodeTlvWithLength, which picks one of three length forms.
 */
package com.dalleria.oms.auth.utility.crypto;

import com.dalleria.oms.asm.model.TokenInfoTable;

public class Asn1Codec {
    public static final byte TAG_BOOLEAN = 0x1;
    public static final byte TAG_INTEGER = 0x2;
    public static final byte TAG_BIT_STRING = 0x3;
    public static final byte TAG_OCTET_STRING = 0x4;
    public static final byte TAG_NULL = 0x5;
    public static final byte TAG_OID = 0x6;
    public static final byte TAG_UTF8_STRING = 0xC;
    public static final byte TAG_PRINTABLE_STRING = 19;
    public static final byte TAG_IA5_STRING = 22;
    public static final byte TAG_UTC_TIME = 23;
    public static final byte TAG_GENERALIZED_TIME = 24;
    public static final byte TAG_SEQUENCE = 48;
    public static final byte TAG_SET = 49;
    /**
     * -96 is the signed-byte form of 0xA0: context-specific class, constructed, tag number 0,
     * which is the identifier encodeTaggedHigh produces for tag number 0.
     */
    public static final byte TAG_CONTEXT_0 = -96;

    public Asn1Codec() {
    }

    /**
     * Widens a byte without sign extension, so (byte) 0x82, which Java holds as -126, becomes 130;
     * length parsing needs this to compare header bytes against 128 and 129.
     */
    public int toUnsigned(byte value) {
        return value & 255;
    }

    /**
     * Produces a minimal big-endian INTEGER element by dropping leading zero bytes of the
     * four-byte form; zero is handled separately because stripping would leave no content byte.
     * Example: 300 is 00 00 01 2C, start stops at 2, and the result is 02 02 01 2C. Negative
     * values have a nonzero first byte and keep all four bytes.
     */
    public byte[] encodeInteger(int value) {
        byte[] bytes = java.nio.ByteBuffer.allocate(4).putInt(value).array();
        if (value == 0) {
            return new byte[] {TAG_INTEGER, 1, 0};
        }
        // skip leading zero bytes of the 4-byte representation
        int start;
        for (start = 0; start < 4 && bytes[start] == 0; start++) {
        }
        // Two header bytes plus 4 - start value bytes; the length is at most 4, so the short form
        // always fits.
        byte[] encoded = new byte[6 - start];
        encoded[0] = 2;
        int length = 4 - start;
        encoded[1] = (byte) length;
        System.arraycopy(bytes, start, encoded, 2, length);
        return encoded;
    }

    /**
     * Reads an INTEGER into the tag field of the result, keeps the raw content in payload and sets
     * consumed to the full element size.
     */
    public ParseResult parseInteger(byte[] data, int offset) throws CryptoException {
        int pos = offset + 1;
        // Any tag other than 0x02 raises CryptoException before a length is read.
        if (data[offset] != 2) {
            throw new CryptoException(Sha1Digest.xorDecode(""));
        }
        ParseResult result = this.readContentLength(data, pos);
        pos += result.consumed;
        result.payload = new byte[result.length];
        System.arraycopy(data, pos, result.payload, 0, result.length);

        // accumulate the big-endian value; only the leading byte keeps its sign
        for (int index = 1; index <= result.length; ++index) {
            byte current = data[pos];
            ++pos;
            // Only the first byte is sign-extended, so a leading byte with its high bit set makes
            // the whole value negative. Example with content FF 38: -1 << 8 is -256, plus 56 gives
            // -200.
            int digit = index == 1 ? current : (current & 0xff);
            result.tag += digit << (result.length - index) * 8;
        }

        // consumed held only the length-header size from readContentLength; it now covers tag
        // byte, header and content, measured from offset.
        result.consumed = pos - offset;
        return result;
    }

    /**
     * Copies an OCTET STRING's content into payload; readContentLength has already checked that
     * the content lies inside data, so the arraycopy stays in range.
     */
    public ParseResult parseOctetString(byte[] data, int offset) throws CryptoException {
        int pos = offset + 1;
        if (data[offset] != 4) {
            throw new CryptoException(TokenInfoTable.decodeString(""));
        }
        ParseResult result = this.readContentLength(data, pos);
        pos += result.consumed;
        result.payload = new byte[result.length];
        System.arraycopy(data, pos, result.payload, 0, result.length);
        pos += result.length;
        result.consumed = pos - offset;
        return result;
    }

    public byte[] encodeOctetString(byte[] content) {
        return this.encodeTlv((byte) 4, content);
    }

    /**
     * Returns the bit data in payload and the unused-bits count in the version field.
     */
    public ParseResult parseBitString(byte[] data, int offset) throws CryptoException {
        int pos = offset + 1;
        if (data[offset] != 3) {
            throw new CryptoException(Sha1Digest.xorDecode(""));
        }
        ParseResult result = this.readContentLength(data, pos);
        // A BIT STRING needs at least the unused-bits byte, so empty content is rejected before it
        // is read.
        if (result.length < 1) {
            throw new CryptoException(Sha1Digest.xorDecode(""));
        }
        pos += result.consumed;
        // first content byte holds the number of unused bits
        result.version = data[pos];
        ++pos;
        // Payload excludes the unused-bits byte, so length drops by one to match it, while pos has
        // already counted that byte for consumed.
        result.length = result.length - 1;
        result.payload = new byte[result.length];
        System.arraycopy(data, pos, result.payload, 0, result.length);
        pos += result.length;
        result.consumed = pos - offset;
        return result;
    }

    /**
     * Checks the SEQUENCE tag 0x30 and returns its content length; consumed covers only the tag
     * and length octets, so the caller parses the children starting at offset + consumed.
     */
    public ParseResult parseSequence(byte[] data, int offset) throws CryptoException {
        if (data[offset] != 48) {
            throw new CryptoException(TokenInfoTable.decodeString(""));
        }
        ParseResult result = this.readLength(data, offset + 1);
        // Adds the tag byte to the length-octet count returned by readLength.
        result.consumed++;
        return result;
    }

    public byte[] encodeSequence(byte[] content) {
        return this.encodeTlv((byte) 48, content);
    }

    /**
     * Same header-only parse as parseSequence, for the SET tag 0x31.
     */
    public ParseResult parseSet(byte[] data, int offset) throws CryptoException {
        if (data[offset] != 49) {
            throw new CryptoException(Sha1Digest.xorDecode(""));
        }
        ParseResult result = this.readLength(data, offset + 1);
        result.consumed++;
        return result;
    }

    public byte[] encodeSet(byte[] content) {
        return this.encodeTlv((byte) 49, content);
    }

    /**
     * Accepts only context-specific identifiers, whose top two bits are 10, and reports the tag
     * number in errorCode; as in parseSequence, consumed covers only the header.
     */
    public ParseResult parseContextTag(byte[] data, int offset) throws CryptoException {
        int tag = data[offset] & 0xff;
        int pos = offset + 1;
        if (tag >>> 6 != 2) {
            throw new CryptoException(Sha1Digest.xorDecode(""));
        }
        // Top three bits 100 mean a primitive tag in 0x80-0x9F, from which 128 is removed;
        // otherwise the tag is in the constructed range 0xA0-0xBF and loses 160. Example: 0xA1 is
        // 161, 161 >>> 5 is 5, so the tag number is 1; 0x81 gives 129 >>> 5 = 4 and also tag
        // number 1.
        if (tag >>> 5 == 4) {
            tag -= 128;
        } else {
            tag -= 160;
        }

        ParseResult result = this.readLength(data, pos);
        result.consumed++;
        result.errorCode = tag;
        return result;
    }

    /**
     * Adding 128 gives a primitive context-specific identifier; for example, tag number 2 becomes
     * 0x82.
     */
    public byte[] encodeTlvTagged(byte[] content, byte tagNumber) {
        return this.encodeTlv((byte) (tagNumber + 128), content);
    }

    /**
     * Subtracting 96 in byte arithmetic equals adding 0xA0, giving a constructed context-specific
     * identifier: tag number 0 yields -96 (0xA0), the value of TAG_CONTEXT_0.
     */
    public byte[] encodeTaggedHigh(byte[] content, byte tagNumber) {
        return this.encodeTlv((byte) (tagNumber - 96), content);
    }

    /**
     * Returns the 1-based position of the first differing byte among count bytes, or 0 when all
     * match; a difference at the third byte yields 3.
     */
    public int mismatchIndex(byte[] first, int firstOffset, byte[] second, int secondOffset, int count) {
        for (int index = 0; index < count; ++index) {
            if (first[firstOffset + index] != second[secondOffset + index]) {
                return index + 1;
            }
        }

        return 0;
    }

    /**
     * Parses a BOOLEAN into the complete field; the length byte must be exactly 1 and any nonzero
     * value counts as true.
     */
    public ParseResult parseBoolean(byte[] data, int offset) throws CryptoException {
        ParseResult result = new ParseResult();
        int pos = offset + 1;
        if (data[offset] != 1) {
            throw new CryptoException(Sha1Digest.xorDecode(""));
        }
        // The length byte is read directly rather than through readLength, since a single
        // short-form 1 is the only accepted value.
        byte length = data[pos];
        ++pos;
        if (length != 1) {
            throw new CryptoException(TokenInfoTable.decodeString(""));
        }
        byte value = data[pos];
        ++pos;
        if (value == 0) {
            result.complete = false;
        } else {
            result.complete = true;
        }

        result.consumed = pos - offset;
        return result;
    }

    /**
     * Returns the OID content bytes in payload without decoding them into arcs.
     */
    public ParseResult parseOid(byte[] data, int offset) throws CryptoException {
        int pos = offset + 1;
        if (data[offset] != 6) {
            throw new CryptoException(TokenInfoTable.decodeString(""));
        }
        ParseResult result = this.readContentLength(data, pos);
        pos += result.consumed;
        result.payload = new byte[result.length];
        System.arraycopy(data, pos, result.payload, 0, result.length);
        pos += result.length;
        result.consumed = pos - offset;
        return result;
    }

    /**
     * Uses the same copy-out pattern as parseOctetString, for the IA5String tag 22 (0x16).
     */
    public ParseResult parseIa5String(byte[] data, int offset) throws CryptoException {
        int pos = offset + 1;
        if (data[offset] != 22) {
            throw new CryptoException(TokenInfoTable.decodeString(""));
        }
        ParseResult result = this.readContentLength(data, pos);
        pos += result.consumed;
        result.payload = new byte[result.length];
        System.arraycopy(data, pos, result.payload, 0, result.length);
        pos += result.length;
        result.consumed = pos - offset;
        return result;
    }

    /**
     * Returns 0 only for equal arrays: when lengths differ it returns their difference, otherwise
     * the 1-based index of the first mismatch. Example: {1,2} vs {1,3} gives 2.
     */
    public int compareArrays(byte[] first, byte[] second) {
        if (first.length != second.length) {
            return first.length - second.length;
        }
        for (int index = 0; index < first.length; ++index) {
            if (first[index] != second[index]) {
                return index + 1;
            }
        }

        return 0;
    }

    /**
     * Builds only the length octets: short form below 128, 0x81 plus one byte for 128-255, and
     * 0x82 plus two big-endian bytes from 256. The length field holds how many octets were
     * produced; for example, 300 gives 82 01 2C with length 3.
     */
    public ParseResult encodeLength(int length) {
        ParseResult result = new ParseResult();
        if (length >= 128 && length < 256) {
            result.length = 2;
            result.payload = new byte[2];
            // -127 is the signed-byte form of 0x81, announcing one following length byte.
            result.payload[0] = -127;
            result.payload[1] = (byte) (length % 256);
            return result;
        } else if (length >= 256) {
            result.length = 3;
            result.payload = new byte[3];
            // -126 is 0x82, announcing two following length bytes.
            result.payload[0] = -126;
            result.payload[1] = (byte) (length / 256);
            result.payload[2] = (byte) (length % 256);
            return result;
        } else {
            result.length = 1;
            result.payload = new byte[1];
            result.payload[0] = (byte) (length % 256);
            return result;
        }
    }

    // reads a short or long form length; long forms other than 0x81 are read as two bytes
    public ParseResult readLength(byte[] data, int offset) {
        ParseResult result = new ParseResult();
        int pos = offset;
        // Example: bytes 82 01 2C give length 1 * 256 + 44 = 300 with consumed 3, while a single
        // byte 2C gives 44 with consumed 1.
        if (this.toUnsigned(data[pos]) < 128) {
            result.length = this.toUnsigned(data[pos]);
            ++pos;
        } else {
            int form = this.toUnsigned(data[pos]);
            ++pos;
            if (form == 129) {
                result.length = this.toUnsigned(data[pos]);
                ++pos;
            } else {
                result.length = this.toUnsigned(data[pos]) * 256;
                result.length = result.length + this.toUnsigned(data[pos + 1]);
                pos += 2;
            }
        }

        // consumed counts the length octets only, not the tag byte, which callers add themselves.
        result.consumed = pos - offset;
        return result;
    }

    // reads a length header and requires the header and its content to lie within the buffer
    private ParseResult readContentLength(byte[] data, int offset) throws CryptoException {
        // Rejects an offset outside the buffer before the first length byte is read.
        if (offset < 0 || offset >= data.length) {
            throw new CryptoException(Sha1Digest.xorDecode(""));
        }
        int form = this.toUnsigned(data[offset]);
        // Predicts how many bytes readLength will read, so the header is known to fit before
        // readLength indexes into it.
        int headerSize = form < 128 ? 1 : (form == 129 ? 2 : 3);
        if (headerSize > data.length - offset) {
            throw new CryptoException(Sha1Digest.xorDecode(""));
        }
        ParseResult result = this.readLength(data, offset);
        // Requires the content to fit after the header. Example: with 10 bytes, offset 1 and
        // header 05, 10 - 1 - 1 = 8 bytes remain, so it passes; a header of 09 would fail.
        if (result.length < 0 || result.length > data.length - offset - result.consumed) {
            throw new CryptoException(Sha1Digest.xorDecode(""));
        }
        return result;
    }

    public byte[] encodeTlv(byte tag, byte[] content) {
        return this.encodeTlvWithLength(tag, content, content.length);
    }

    /**
     * Writes the tag, length octets in the same three forms as encodeLength, then the first length
     * bytes of content. Example: 200 content bytes give tag, 0x81, 0xC8 and a 203-byte array with
     * content starting at index 3.
     */
    public byte[] encodeTlvWithLength(byte tag, byte[] content, int length) {
        int headerSize = 2;
        byte[] encoded;
        if (length >= 128 && length < 256) {
            encoded = new byte[3 + length];
            encoded[0] = tag;
            encoded[1] = -127;
            encoded[2] = (byte) (length % 256);
            headerSize = 3;
        } else if (length >= 256) {
            encoded = new byte[4 + length];
            encoded[0] = tag;
            encoded[1] = -126;
            encoded[2] = (byte) (length / 256);
            encoded[3] = (byte) (length % 256);
            headerSize = 4;
        } else {
            encoded = new byte[2 + length];
            encoded[0] = tag;
            encoded[1] = (byte) (length % 256);
        }

        // headerSize follows the chosen length form, so content lands right after the length
        // octets.
        System.arraycopy(content, 0, encoded, headerSize, length);
        return encoded;
    }

    // undoes the alternating XOR mask (0x0c / 0x2a) applied from the end of the string
    public static String unmaskString(String masked) {
        char[] chars = new char[masked.length()];
        int index = masked.length() - 1;

        // For a two-char input, index 1 is XORed with 12 and index 0 with 42; with three chars,
        // index 0 gets 12 again.
        while (index >= 0) {
            char last = masked.charAt(index);
            --index;
            chars[index + 1] = (char) (last ^ 12);
            // Reached after the 12 step when the length is odd, because no character is left for
            // the 42 step.
            if (index < 0) {
                break;
            }

            char previous = masked.charAt(index);
            --index;
            chars[index + 1] = (char) (previous ^ 42);
        }

        return new String(chars);
    }
}

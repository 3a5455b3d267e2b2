/*
 * Encodes and decodes an open-settings command as a fixed 9-byte little-endian TLV message that
 * carries one authenticator index byte. toBytes calls getLength, and getLength calls validate, so
 * a missing index stops serialization before any buffer is allocated. parse works the other way:
 * it checks each tag and length against the buffer before it builds an instance through
 * setAuthenticatorIndex. Both directions turn an array overrun into a ProtocolException, so
 * callers handle a single checked exception type.
 */
package com.dalleria.oms.auth.command2;

import com.priretec.fido.tlv.ProtocolException;
import com.priretec.fido.tlv.TlvTags;
import com.priretec.fido.bytes.LittleEndianCodec;
import com.dalleria.common.logger.OnePassLogger;
import com.dalleria.oms.asm.TextUtil;
import com.dalleria.oms.auth.command.AuthChange;

public class OpenSettingsCmd {

    private static final String TAG = "OpenSettingsCmd";

    /**
     * Boxed so that an unset index stays null, which validate rejects; this is the only field
     * carried in the encoded message.
     */
    private Byte authenticatorIndex;

    @Override
    public String toString() {
        return new StringBuilder().insert(0, TextUtil.xorTransform("")).append(authenticatorIndex).append(AuthChange.decodeString("")).toString();
    }

    /**
     * Returns the total encoded size only after validate passes; a validation failure is logged
     * and rethrown, so a null index never yields a length.
     */
    short getLength() throws ProtocolException {

        OnePassLogger.d(TAG, TextUtil.xorTransform(""), AuthChange.decodeString(""));

        try {
            validate();
        } catch (ProtocolException p) {
            OnePassLogger.e(TAG, TextUtil.xorTransform(""), new StringBuilder().insert(0, AuthChange.decodeString("")).append(p.getMessage()).toString());
            OnePassLogger.d(TAG, TextUtil.xorTransform(""), AuthChange.decodeString(""));
            throw p;
        }

        OnePassLogger.d(TAG, TextUtil.xorTransform(""), AuthChange.decodeString(""));

        // 4-byte command header plus the 5-byte authenticatorIndex field
        return (short) ((short) 4 + 5);
    }

    /**
     * Returns true or throws and never returns false, so callers depend on the exception rather
     * than on the result.
     */
    boolean validate() throws ProtocolException {

        OnePassLogger.d(TAG, TextUtil.xorTransform(""), AuthChange.decodeString(""));

        if (authenticatorIndex == null) {
            OnePassLogger.e(TAG, TextUtil.xorTransform(""), AuthChange.decodeString(""));
            OnePassLogger.d(TAG, TextUtil.xorTransform(""), AuthChange.decodeString(""));
            throw new ProtocolException(TextUtil.xorTransform(""));
        }

        OnePassLogger.d(TAG, AuthChange.decodeString(""), TextUtil.xorTransform(""));

        return true;
    }

    /**
     * Builds the wire form in one array with the command tag at offset 0, the body length at 2,
     * the index tag at 4, the index length at 6 and the index byte at 8. For example, getLength
     * gives 9, so the body length written is 9 - 4 = 5, which covers the 4-byte index header and
     * its 1-byte value.
     */
    public byte[] toBytes() throws ProtocolException {

        OnePassLogger.d(TAG, TextUtil.xorTransform(""), AuthChange.decodeString(""));

        try {
            short length = getLength();
            byte[] buf = new byte[length];
            // command tag, body length, authenticatorIndex tag, authenticatorIndex length, authenticatorIndex value
            LittleEndianCodec.writeShort2(TlvTags.TAG_UAFV1_OPEN_SETTINGS_CMD, buf, 0);
            // The body length leaves out the 4-byte command header, which is why 4 is subtracted
            // from the full length.
            LittleEndianCodec.writeShort((short) (length - 4), buf, 2);
            LittleEndianCodec.writeShort2(TlvTags.TAG_AUTHENTICATOR_INDEX, buf, 4);
            LittleEndianCodec.writeShort((short) 1, buf, 6);
            // Unboxes the Byte, which is non-null here because getLength has already run validate.
            buf[8] = authenticatorIndex;
            // Cross-checks that the five fields just written exactly fill the computed length of 9
            // bytes.
            if (9 != length) {
                OnePassLogger.e(TAG, TextUtil.xorTransform(""), AuthChange.decodeString(""));
                OnePassLogger.d(TAG, TextUtil.xorTransform(""), AuthChange.decodeString(""));
                throw new ProtocolException(TextUtil.xorTransform(""));
            } else {
                OnePassLogger.d(TAG, AuthChange.decodeString(""), TextUtil.xorTransform(""));
                return buf;
            }
        } catch (IndexOutOfBoundsException iobException) {
            OnePassLogger.e(TAG, AuthChange.decodeString(""), new StringBuilder().insert(0, TextUtil.xorTransform("")).append(iobException.getMessage()).toString());
            OnePassLogger.e(TAG, AuthChange.decodeString(""), TextUtil.xorTransform(""));
            OnePassLogger.d(TAG, AuthChange.decodeString(""), TextUtil.xorTransform(""));
            // An overrun while writing is reported as a ProtocolException, so callers see only one
            // error type.
            throw new ProtocolException(AuthChange.decodeString(""));
        }

    }

    /**
     * Accepts only a buffer of exactly 9 bytes, and any tag, length or size mismatch throws
     * ProtocolException. Array reads past the end of a shorter buffer are caught and rethrown as
     * ProtocolException as well.
     */
    public static OpenSettingsCmd parse(byte[] buffer) throws ProtocolException {

        OnePassLogger.d(TAG, TextUtil.xorTransform(""), AuthChange.decodeString(""));

        try {
            OpenSettingsCmd c = new OpenSettingsCmd();

            if (buffer == null) {
                OnePassLogger.e(TAG, TextUtil.xorTransform(""), AuthChange.decodeString(""));
                OnePassLogger.d(TAG, TextUtil.xorTransform(""), AuthChange.decodeString(""));
                // A null buffer throws with no message, unlike the other failures.
                throw new ProtocolException();
            } else {
                //verify type
                if (LittleEndianCodec.readShort(buffer, 0) != TlvTags.TAG_UAFV1_OPEN_SETTINGS_CMD) {
                    OnePassLogger.e(TAG, TextUtil.xorTransform(""), AuthChange.decodeString(""));
                    OnePassLogger.d(TAG, TextUtil.xorTransform(""), AuthChange.decodeString(""));
                    throw new ProtocolException(TextUtil.xorTransform(""));
                }

                //verify length
                int value = LittleEndianCodec.readShort(buffer, 2) + 4;
                // The declared body length plus the 4-byte header must equal the buffer size; for
                // example, a 9-byte buffer must declare 5.
                if (value != buffer.length) {
                    OnePassLogger.e(TAG, AuthChange.decodeString(""), TextUtil.xorTransform(""));
                    OnePassLogger.d(TAG, AuthChange.decodeString(""), TextUtil.xorTransform(""));
                    throw new ProtocolException(AuthChange.decodeString(""));
                }

                //authenticatorIndex
                //verify type
                if (LittleEndianCodec.readShort(buffer, 4) != TlvTags.TAG_AUTHENTICATOR_INDEX) {
                    OnePassLogger.e(TAG, TextUtil.xorTransform(""), AuthChange.decodeString(""));
                    OnePassLogger.d(TAG, TextUtil.xorTransform(""), AuthChange.decodeString(""));
                    throw new ProtocolException(TextUtil.xorTransform(""));
                }

                //verify length
                short authenticatorIndexLength = LittleEndianCodec.readShort(buffer, 6);
                // The index is a single byte, so any declared length other than 1 is rejected.
                if (authenticatorIndexLength != 1) {
                    OnePassLogger.e(TAG, AuthChange.decodeString(""), TextUtil.xorTransform(""));
                    OnePassLogger.d(TAG, AuthChange.decodeString(""), TextUtil.xorTransform(""));
                    throw new ProtocolException(AuthChange.decodeString(""));
                }

                // Offset 8 is read before the final size check, so on a buffer shorter than 9
                // bytes this read overruns and ends in the catch below.
                c.setAuthenticatorIndex(Byte.valueOf(buffer[8]));

                // Final check that the header, the index header and the 1-byte value add up to the
                // buffer size: 4 + (1 + 4) = 9.
                if (4 + (authenticatorIndexLength + 4) != buffer.length) {
                    OnePassLogger.e(TAG, TextUtil.xorTransform(""), AuthChange.decodeString(""));
                    OnePassLogger.d(TAG, TextUtil.xorTransform(""), AuthChange.decodeString(""));
                    throw new ProtocolException(TextUtil.xorTransform(""));
                } else {
                    OnePassLogger.d(TAG, AuthChange.decodeString(""), TextUtil.xorTransform(""));
                    return c;
                }
            }
        } catch (IndexOutOfBoundsException iobException) {
            OnePassLogger.e(TAG, AuthChange.decodeString(""), new StringBuilder().insert(0, TextUtil.xorTransform("")).append(iobException.getMessage()).toString());
            OnePassLogger.e(TAG, AuthChange.decodeString(""), TextUtil.xorTransform(""));
            OnePassLogger.d(TAG, AuthChange.decodeString(""), TextUtil.xorTransform(""));
            throw new ProtocolException(AuthChange.decodeString(""));
        }

    }

    public Byte getAuthenticatorIndex() {
        return authenticatorIndex;
    }

    /**
     * Accepts null, but such an instance then fails validate on the next getLength or toBytes
     * call.
     */
    public void setAuthenticatorIndex(Byte authenticatorIndex) {
        this.authenticatorIndex = authenticatorIndex;
    }

}

/*
 * Converts a deregistration command between an object holding an authenticator index, an optional
 * app ID, a key ID and a key-handle access token, and its little-endian tag-length-value byte
 * form. parse walks the bytes with a running offset, checking each tag and length in a fixed order
 * and storing values through the setters. encode writes the same order into a buffer sized by
 * encodedLength, which first calls validate so that the three required fields are non-null. Both
 * directions turn an IndexOutOfBoundsException into ProtocolException, and both require the final
 * offset to land exactly on the end of the buffer.
 */
package com.dalleria.oms.auth.command2;

import com.priretec.fido.tlv.ProtocolException;
import com.priretec.fido.tlv.TlvTags;
import com.priretec.fido.bytes.LittleEndianCodec;
import com.dalleria.common.logger.OnePassLogger;
import com.dalleria.oms.asm.model.AuthenticatorInfoTable;

import java.util.Arrays;

/**
 * Instances start empty, and parse or the setters fill them. encode works only once the index, key
 * ID and access token are set, while appId may stay null.
 */
public class DeregisterCommand {
    private static final String TAG = "DeregisterCmd";

    /**
     * Returns a filled command or throws ProtocolException, with no partial result. Bytes are read
     * as a 2-byte tag at 0 and a body length at 2, then an index block, an optional app ID block,
     * a key ID block and an access-token block, each made of a 2-byte tag, a 2-byte length and the
     * value.
     */
    public static DeregisterCommand parse(byte [] deregisterCommand) throws ProtocolException {

        OnePassLogger.d(TAG, AuthenticatorInfoTable.decodeString(""), AuthenticatorInfoTable.decodeString(""));
        try {
            DeregisterCommand dc = new DeregisterCommand();
            // Null input is rejected here, before any readShort call touches it.
            if(deregisterCommand == null) {
                OnePassLogger.e(TAG, AuthenticatorInfoTable.decodeString(""), AuthenticatorInfoTable.decodeString(""));
                OnePassLogger.d(TAG, AuthenticatorInfoTable.decodeString(""), AuthenticatorInfoTable.decodeString(""));
                throw new ProtocolException();
            }
            short magic = LittleEndianCodec.readShort(deregisterCommand, 0);
            if(magic != TlvTags.TAG_UAFV1_DEREGISTER_CMD) {
                OnePassLogger.e(TAG, AuthenticatorInfoTable.decodeString(""), AuthenticatorInfoTable.decodeString(""));
                OnePassLogger.d(TAG, AuthenticatorInfoTable.decodeString(""), AuthenticatorInfoTable.decodeString(""));
                throw new ProtocolException(AuthenticatorInfoTable.decodeString(""));
            }

            // The length field counts only the body after the 4-byte header, so an 81-byte message
            // must carry 77 here. Any mismatch stops parsing at this point.
            if(LittleEndianCodec.readShort(deregisterCommand, 2) + 4 != deregisterCommand.length) {
                OnePassLogger.e(TAG, AuthenticatorInfoTable.decodeString(""), AuthenticatorInfoTable.decodeString(""));
                OnePassLogger.d(TAG, AuthenticatorInfoTable.decodeString(""), AuthenticatorInfoTable.decodeString(""));
                throw new ProtocolException(AuthenticatorInfoTable.decodeString(""));
            }

            int offset = 4;
            short extension = LittleEndianCodec.readShort(deregisterCommand,offset);
            if(extension != TlvTags.TAG_AUTHENTICATOR_INDEX) {
                OnePassLogger.e(TAG, AuthenticatorInfoTable.decodeString(""), AuthenticatorInfoTable.decodeString(""));
                OnePassLogger.d(TAG, AuthenticatorInfoTable.decodeString(""), AuthenticatorInfoTable.decodeString(""));
                throw new ProtocolException(AuthenticatorInfoTable.decodeString(""));
            }
            offset += 2;
            short verLen = LittleEndianCodec.readShort(deregisterCommand,offset);
            // The index value must be exactly one byte, and that byte sits just past the 2-byte
            // length, at offset+2.
            if(verLen != 1) {
                OnePassLogger.e(TAG, AuthenticatorInfoTable.decodeString(""), AuthenticatorInfoTable.decodeString(""));
                OnePassLogger.d(TAG, AuthenticatorInfoTable.decodeString(""), AuthenticatorInfoTable.decodeString(""));
                throw new ProtocolException(AuthenticatorInfoTable.decodeString(""));
            }

            dc.setAuthenticatorIndex(deregisterCommand[offset+2]);
            // After the 4-byte header, 2-byte tag, 2-byte length and 1 value byte, the offset is 9
            // for every message that gets this far.
            offset += verLen+2;
            // extension 10244
            extension = LittleEndianCodec.readShort(deregisterCommand,offset);
            // The app ID block is optional. When present, it is consumed and the next tag is read;
            // otherwise the tag already read is the one checked against the key ID tag.
            if(extension == TlvTags.TAG_APPID){
                offset += 2;
                short appIdLength = LittleEndianCodec.readShort(deregisterCommand,offset);
                // offset + 2 skips the length field, so the value starts right after it; the
                // offset then moves past both.
                dc.setAppId(LittleEndianCodec.copyRange(deregisterCommand, offset + 2, appIdLength));
                offset += appIdLength+2;
                extension = LittleEndianCodec.readShort(deregisterCommand,offset);
            }

            // key ID
            if (extension != 11785) {
                OnePassLogger.e(TAG, AuthenticatorInfoTable.decodeString(""), AuthenticatorInfoTable.decodeString(""));
                OnePassLogger.d(TAG, AuthenticatorInfoTable.decodeString(""), AuthenticatorInfoTable.decodeString(""));
                throw new ProtocolException(AuthenticatorInfoTable.decodeString(""));
            }
            // Tag 11785 is required whether or not an app ID came before it. encode writes the
            // same literal, so the two must change together.
            offset += 2;
            verLen = LittleEndianCodec.readShort(deregisterCommand, offset);
            // verLen is reused for the key ID length, and the key ID is copied from just after its
            // length field.
            dc.setKeyId(LittleEndianCodec.copyRange(deregisterCommand, offset + 2, verLen));
            offset += verLen+2;

            // extension 10245
            extension = LittleEndianCodec.readShort(deregisterCommand,offset);
            // The access-token block is mandatory and must follow the key ID directly.
            if(extension != TlvTags.TAG_KEYHANDLE_ACCESS_TOKEN) {
                OnePassLogger.e(TAG, AuthenticatorInfoTable.decodeString(""), AuthenticatorInfoTable.decodeString(""));
                OnePassLogger.d(TAG, AuthenticatorInfoTable.decodeString(""), AuthenticatorInfoTable.decodeString(""));
                throw new ProtocolException();
            }
            offset += 2;
            verLen = LittleEndianCodec.readShort(deregisterCommand,offset);
            dc.setKhAccessToken(LittleEndianCodec.copyRange(deregisterCommand, offset + 2, verLen));
            offset += verLen+2;

            // The access token must end the message. Extra bytes after it fail here even though
            // the header length already matched.
            if(offset != deregisterCommand.length) {
                OnePassLogger.e(TAG, AuthenticatorInfoTable.decodeString(""), AuthenticatorInfoTable.decodeString(""));
                OnePassLogger.d(TAG, AuthenticatorInfoTable.decodeString(""), AuthenticatorInfoTable.decodeString(""));
                throw new ProtocolException(AuthenticatorInfoTable.decodeString(""));
            }

            OnePassLogger.d(TAG, AuthenticatorInfoTable.decodeString(""), AuthenticatorInfoTable.decodeString(""));
            return dc;

        } catch (IndexOutOfBoundsException ioobe) {
            // Reads past the end of a short buffer, or one whose declared lengths overshoot, land
            // here and are reported as ProtocolException instead of an index exception.
            OnePassLogger.e(TAG, AuthenticatorInfoTable.decodeString(""), AuthenticatorInfoTable.decodeString("")+ioobe.getMessage());
            OnePassLogger.e(TAG, AuthenticatorInfoTable.decodeString(""), AuthenticatorInfoTable.decodeString(""));
            OnePassLogger.d(TAG, AuthenticatorInfoTable.decodeString(""), AuthenticatorInfoTable.decodeString(""));
            throw new ProtocolException(AuthenticatorInfoTable.decodeString(""));
        }
    }

    /**
     * Writes the blocks in the same order parse reads them, so parsing the result gives back the
     * same field values. Throws ProtocolException if a required field is null.
     */
    public byte [] encode() throws ProtocolException
    {
        OnePassLogger.d(TAG, AuthenticatorInfoTable.decodeString(""), AuthenticatorInfoTable.decodeString(""));
        try {

            // encodedLength validates first, so a missing field fails before any buffer is
            // allocated.
            short encodedDeregisterCommandLen = this.encodedLength();
            byte [] encodedDeregisterCommand = new byte[encodedDeregisterCommandLen];

            LittleEndianCodec.writeShort2(TlvTags.TAG_UAFV1_DEREGISTER_CMD, encodedDeregisterCommand, 0);

            // The header length excludes its own 4 bytes: for an 81-byte buffer it writes 77,
            // which matches the check in parse.
            LittleEndianCodec.writeShort((short)(encodedDeregisterCommandLen - 4),encodedDeregisterCommand, 2);
            int offset = 4;
            LittleEndianCodec.writeShort2(TlvTags.TAG_AUTHENTICATOR_INDEX, encodedDeregisterCommand, offset);
            offset += 2;
            // The index value length is always 1, for the single byte written next.
            LittleEndianCodec.writeShort((short)1, encodedDeregisterCommand, offset);
            offset += 2;

            // Unboxes the Byte; validate has already ruled out null.
            encodedDeregisterCommand[offset] = this.authenticatorIndex;
            offset += 1;

            // A null appId leaves out the whole block, which parse reads back as a null appId.
            if(appId != null)
            {
                LittleEndianCodec.writeShort2(TlvTags.TAG_APPID, encodedDeregisterCommand, offset);
                offset += 2;
                LittleEndianCodec.writeShort((short)appId.length,encodedDeregisterCommand, offset);
                offset += 2;
                LittleEndianCodec.copyInto(appId,encodedDeregisterCommand, offset);
                offset += appId.length;
            }

            // This is the same literal key ID tag that parse requires.
            LittleEndianCodec.writeShort2((short) 11785, encodedDeregisterCommand, offset);
            offset += 2;
            LittleEndianCodec.writeShort((short)keyId.length,encodedDeregisterCommand, offset);
            offset += 2;
            LittleEndianCodec.copyInto(keyId,encodedDeregisterCommand, offset);
            offset += keyId.length;

            LittleEndianCodec.writeShort2(TlvTags.TAG_KEYHANDLE_ACCESS_TOKEN, encodedDeregisterCommand, offset);
            offset += 2;
            LittleEndianCodec.writeShort((short)khAccessToken.length,encodedDeregisterCommand, offset);
            offset += 2;
            LittleEndianCodec.copyInto(khAccessToken,encodedDeregisterCommand, offset);
            offset += khAccessToken.length;

            // Cross-checks the bytes written against encodedLength. A layout change made here but
            // not there either fails this check or overruns the buffer and is caught below.
            if(offset != encodedDeregisterCommandLen)
            {
                OnePassLogger.e(TAG, AuthenticatorInfoTable.decodeString(""), AuthenticatorInfoTable.decodeString(""));
                OnePassLogger.d(TAG, AuthenticatorInfoTable.decodeString(""), AuthenticatorInfoTable.decodeString(""));
                throw new ProtocolException(AuthenticatorInfoTable.decodeString(""));
            }

            OnePassLogger.d(TAG, AuthenticatorInfoTable.decodeString(""), AuthenticatorInfoTable.decodeString(""));
            return encodedDeregisterCommand;

        } catch (IndexOutOfBoundsException ioobe) {
            OnePassLogger.e(TAG, AuthenticatorInfoTable.decodeString(""), AuthenticatorInfoTable.decodeString("")+ioobe.getMessage());
            OnePassLogger.e(TAG, AuthenticatorInfoTable.decodeString(""), AuthenticatorInfoTable.decodeString(""));
            OnePassLogger.d(TAG, AuthenticatorInfoTable.decodeString(""), AuthenticatorInfoTable.decodeString(""));
            throw new ProtocolException(AuthenticatorInfoTable.decodeString(""));
        }
    }

    /**
     * Sums the block sizes in the order encode writes them. For example, no app ID, a 32-byte key
     * ID and a 32-byte token give 4 + 5 + 36 + 36 = 81.
     */
    short encodedLength() throws ProtocolException
    {
        OnePassLogger.d(TAG, AuthenticatorInfoTable.decodeString(""), AuthenticatorInfoTable.decodeString(""));
        try
        {
            // Validation errors are logged and rethrown unchanged, so the caller keeps the
            // original message.
            validate();
        }
        catch (ProtocolException e)
        {
            OnePassLogger.e(TAG, AuthenticatorInfoTable.decodeString(""), AuthenticatorInfoTable.decodeString("")+e.getMessage());
            OnePassLogger.d(TAG, AuthenticatorInfoTable.decodeString(""), AuthenticatorInfoTable.decodeString(""));
            throw e;
        }

        // magic + len
        short len = (short) 4;

        // authenticator index
        len += 5;

        // appId
        if (appId != null)
        {
            len += (4 + appId.length);
        }

        // key ID
        len += (4 + keyId.length);

        // khAccessToken
        len += (4 + khAccessToken.length);

        OnePassLogger.d(TAG, AuthenticatorInfoTable.decodeString(""), AuthenticatorInfoTable.decodeString(""));
        return len;
    }

    /**
     * Returns true or throws, and never returns false. It checks only for null, so empty arrays
     * pass and are encoded as zero-length values.
     */
    boolean validate() throws ProtocolException
    {
        OnePassLogger.d(TAG, AuthenticatorInfoTable.decodeString(""), AuthenticatorInfoTable.decodeString(""));

        if (authenticatorIndex == null)
        {
            OnePassLogger.e(TAG, AuthenticatorInfoTable.decodeString(""), AuthenticatorInfoTable.decodeString(""));
            OnePassLogger.d(TAG, AuthenticatorInfoTable.decodeString(""), AuthenticatorInfoTable.decodeString(""));
            throw new ProtocolException(AuthenticatorInfoTable.decodeString(""));
        }
        if (keyId == null)
        {
            OnePassLogger.e(TAG, AuthenticatorInfoTable.decodeString(""), AuthenticatorInfoTable.decodeString(""));
            OnePassLogger.d(TAG, AuthenticatorInfoTable.decodeString(""), AuthenticatorInfoTable.decodeString(""));
            throw new ProtocolException(AuthenticatorInfoTable.decodeString(""));
        }
        if (khAccessToken == null)
        {
            OnePassLogger.e(TAG, AuthenticatorInfoTable.decodeString(""), AuthenticatorInfoTable.decodeString(""));
            OnePassLogger.d(TAG, AuthenticatorInfoTable.decodeString(""), AuthenticatorInfoTable.decodeString(""));
            throw new ProtocolException(AuthenticatorInfoTable.decodeString(""));
        }

        OnePassLogger.d(TAG, AuthenticatorInfoTable.decodeString(""), AuthenticatorInfoTable.decodeString(""));
        return true;
    }


    /**
     * Boxed so that null can mark an unset index, which validate rejects.
     */
    private Byte authenticatorIndex;
    private byte[] keyId;
    private byte[] khAccessToken;
    /**
     * Optional: null means the app ID block is left out of the encoding.
     */
    private byte[] appId;

    public byte[] getKhAccessToken() {
        return khAccessToken;
    }

    public byte[] getKeyId() {
        return keyId;
    }

    public void setKeyId(byte[] keyId) {
        this.keyId = keyId;
    }

    public void setKhAccessToken(byte[] khAccessToken) {
        this.khAccessToken = khAccessToken;
    }

    public byte[] getAppId() {
        return appId;
    }

    public Byte getAuthenticatorIndex() {
        return authenticatorIndex;
    }

    public void setAppId(byte[] appId) {
        this.appId = appId;
    }

    public void setAuthenticatorIndex(Byte authenticatorIndex) {
        this.authenticatorIndex = authenticatorIndex;
    }

    @Override
    public String toString()
    {
        // Arrays.toString prints null for an absent array, so an unset field shows as null rather
        // than throwing.
        return AuthenticatorInfoTable.decodeString("")+authenticatorIndex+AuthenticatorInfoTable.decodeString("")+Arrays.toString(appId)+AuthenticatorInfoTable.decodeString("")+Arrays.toString(keyId)+AuthenticatorInfoTable.decodeString("")+Arrays.toString(khAccessToken)+AuthenticatorInfoTable.decodeString("");
    }
}

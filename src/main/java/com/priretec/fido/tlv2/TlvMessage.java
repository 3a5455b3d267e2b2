/*
 * Builds the byte encoding of a message made of tag-length-value fields, each written as a 2-byte
 * tag and a 2-byte length through LittleEndianCodec, followed by the value bytes. Callers fill the
 * fields through setters, then call encode() for the unsigned body or encodeWithSignature(), which
 * wraps that body in a second header and appends a signature field. Both paths first size the
 * array through bodyLength(), which runs validate() and the message-type rules. They then write
 * field by field and check that the final offset equals the array length.
 */
package com.priretec.fido.tlv2;

import com.priretec.fido.bytes.LittleEndianCodec;
import com.priretec.fido.tlv.ProtocolException;
import com.priretec.fido.util.ValueUtil;
import com.dalleria.oms.auth.command2.SignCommand;
import com.dalleria.oms.auth.utility.crypto.Sha1Digest;

import java.util.Arrays;

public class TlvMessage {

    /**
     * Must hold exactly 9 bytes, as validate() enforces; the constant 26 in bodyLength() depends
     * on this size.
     */
    private byte[] keyId;

    private byte[] clientData;

    private byte[] serverData;

    private byte[] nonce;

    private byte[] signature;

    private byte[] encoded;

    /**
     * Optional, but whether it may be present depends on messageType, checked in bodyLength();
     * when null, encode() still writes its tag with a zero length.
     */
    private byte[] extraData;

    /**
     * Boxed so validate() can tell an unset value apart; encode() writes it as a single byte.
     */
    private Byte messageType;

    private Short serviceCode;

    private Short flags;

    private short bodyLength() throws ProtocolException {

        // Validation runs first, so a missing field raises ProtocolException before the length sum
        // dereferences it and before the unboxed messageType comparisons below.
        validate();

        // Type 0x01 must carry no extra data and type 0x02 must carry it; any other type accepts
        // either.
        if (this.messageType == 0x01 && this.extraData != null) {
            throw new ProtocolException(
                    Sha1Digest.xorDecode("")
            );
        } else if (this.messageType == 0x02 && this.extraData == null) {
            throw new ProtocolException(
                    SignCommand.decodeString("")
            );
        }

        int extra_len = this.extraData == null ? 0 : extraData.length;

        // 26 = key id TLV (4 + 9) + code/type/flags TLV (4 + 5) + client data header (4);
        // every further TLV adds a 2-byte tag and a 2-byte length
        int len =
                clientData.length + 26
                        + 2 + 2 + serverData.length
                        + 2 + 2 + extra_len
                        + 2 + 2 + nonce.length
                        + 2 + 2 + 4;

        // Example: keyId 9, clientData 10, serverData 20, no extra data and nonce 8 give
        // 10+26+4+20+4+0+4+8+8 = 84, so encode() allocates 88 bytes. The narrowing cast keeps only
        // the low 16 bits of the sum.
        return (short) len;
    }

    private short totalLength() throws ProtocolException {

        // The added 4 bytes are the header encode() writes before the body, so this is the full
        // length of encode()'s output.
        short len = (short) (bodyLength() + 4);

        // Checked after bodyLength(), so field errors are reported before a missing signature.
        if (signature == null) {
            throw new ProtocolException(SignCommand.decodeString(""));
        }

        // Adds the signature field with its own 4-byte tag and length; with the 88-byte body above
        // and a 64-byte signature, the result is 88 + 68 = 156.
        return (short) (len + (short) (signature.length + 4));
    }

    public byte[] encode() throws ProtocolException {

        short bodyLength = bodyLength();

        byte[] bytes = new byte[bodyLength + 4];

        int offset = 0;
        // message header
        LittleEndianCodec.writeShort2((short) 15876, bytes, offset);

        offset += 2;
        LittleEndianCodec.writeShort(bodyLength, bytes, offset);

        offset += 2;
        // key id
        LittleEndianCodec.writeShort2((short) 11787, bytes, offset);

        offset += 2;
        LittleEndianCodec.writeShort((short) keyId.length, bytes, offset);

        offset += 2;
        LittleEndianCodec.copyInto(keyId, bytes, offset);

        offset += keyId.length;
        // service code (2) + message type (1) + flags (2)
        LittleEndianCodec.writeShort2((short) 11790, bytes, offset);

        offset += 2;
        // The fixed length 5 covers the two shorts and one byte written next.
        LittleEndianCodec.writeShort((short) 5, bytes, offset);

        offset += 2;
        LittleEndianCodec.writeShort(serviceCode, bytes, offset);

        offset += 2;
        bytes[offset] = messageType;

        offset += 1;
        LittleEndianCodec.writeShort(flags, bytes, offset);

        offset += 2;
        // client data
        LittleEndianCodec.writeShort2((short) 11791, bytes, offset);

        offset += 2;
        LittleEndianCodec.writeShort((short) clientData.length, bytes, offset);

        offset += 2;
        LittleEndianCodec.copyInto(clientData, bytes, offset);

        offset += clientData.length;
        // server data
        LittleEndianCodec.writeShort2((short) 11786, bytes, offset);

        offset += 2;
        LittleEndianCodec.writeShort((short) serverData.length, bytes, offset);

        offset += 2;
        LittleEndianCodec.copyInto(serverData, bytes, offset);

        offset += serverData.length;
        // extra data, written with zero length when absent
        LittleEndianCodec.writeShort2((short) 11792, bytes, offset);

        offset += 2;

        // Absent extra data still takes a 4-byte tag and length, matching the 2 + 2 + extra_len
        // term in bodyLength().
        if (extraData == null) {
            LittleEndianCodec.writeShort((short) 0, bytes, offset);
            offset += 2;
        } else {
            LittleEndianCodec.writeShort((short) extraData.length, bytes, offset);
            offset += 2;
            LittleEndianCodec.copyInto(extraData, bytes, offset);
            offset += extraData.length;
        }
        // nonce
        LittleEndianCodec.writeShort2((short) 11785, bytes, offset);

        offset += 2;
        LittleEndianCodec.writeShort((short) nonce.length, bytes, offset);

        offset += 2;
        LittleEndianCodec.copyInto(nonce, bytes, offset);

        offset += nonce.length;
        // counter
        LittleEndianCodec.writeShort2((short) 11789, bytes, offset);

        offset += 2;
        LittleEndianCodec.writeShort((short) 4, bytes, offset);

        offset += 2;
        // validate() has already rejected a null counter, so this unboxing only sees a value.
        LittleEndianCodec.writeInt(counter.intValue(), bytes, offset);

        offset += 4;
        // Confirms that the write sequence and bodyLength() agree; a field added to one but not
        // the other ends here.
        if (offset != bytes.length) {
            throw new ProtocolException(Sha1Digest.xorDecode(""));
        }
        return bytes;
    }

    public byte[] getKeyId() {
        return keyId;
    }

    public byte[] getExtraData() {
        return extraData;
    }

    public byte[] getNonce() {
        return nonce;
    }

    public short getTotalLength() throws ProtocolException {
        // Adds the outer 4-byte header, giving the full length of the encodeWithSignature() array:
        // 160 bytes in the example above.
        return (short) (totalLength() + 4);
    }

    public byte[] encodeWithSignature() throws ProtocolException {

        short totalLength = totalLength();

        int len = totalLength + 4;
        byte[] bytes = new byte[len];

        int offset = 0;
        // signed message header
        LittleEndianCodec.writeShort2((short) 15874, bytes, offset);

        offset += 2;
        LittleEndianCodec.writeShort(totalLength, bytes, offset);

        offset += 2;
        // encode() recomputes and revalidates the body, and its length equals totalLength minus
        // the signature field, so the signature fills the array exactly.
        byte[] encoded = encode();
        LittleEndianCodec.copyInto(encoded, bytes, offset);

        offset += encoded.length;
        // signature
        LittleEndianCodec.writeShort2((short) 11782, bytes, offset);

        offset += 2;
        LittleEndianCodec.writeShort((short) signature.length, bytes, offset);

        offset += 2;
        LittleEndianCodec.copyInto(signature, bytes, offset);

        offset += signature.length;
        if (offset != bytes.length) {
            throw new ProtocolException(SignCommand.decodeString(""));
        }
        return bytes;
    }

    /**
     * encode() returns a new array on each call and never stores it here; only the package-private
     * setEncoded fills this field, so it is otherwise null.
     */
    public byte[] getEncoded() {
        return encoded;
    }

    @Override
    public String toString() {
        // Each label comes from a decoding helper; the signature and the stored encoded bytes are
        // printed along with the other fields.
        return new StringBuilder()
                .append(Sha1Digest.xorDecode(""))
                .append(Arrays.toString(keyId))
                .append(SignCommand.decodeString(""))
                .append(serviceCode)
                .append(Sha1Digest.xorDecode(""))
                .append(messageType)
                .append(SignCommand.decodeString(""))
                .append(flags)
                .append(Sha1Digest.xorDecode(""))
                .append(Arrays.toString(clientData))
                .append(SignCommand.decodeString(""))
                .append(Arrays.toString(serverData))
                .append(Sha1Digest.xorDecode(""))
                .append(Arrays.toString(extraData))
                .append(SignCommand.decodeString(""))
                .append(Arrays.toString(nonce))
                .append(Sha1Digest.xorDecode(""))
                .append(counter)
                .append(SignCommand.decodeString(""))
                .append(Arrays.toString(signature))
                .append(Sha1Digest.xorDecode(""))
                .append(Arrays.toString(encoded))
                .append(SignCommand.decodeString(""))
                .toString();
    }

    public void setClientData(byte[] clientData) {
        this.clientData = clientData;
    }

    public void setExtraData(byte[] extraData) {
        this.extraData = extraData;
    }

    public byte[] getClientData() {
        return clientData;
    }

    public void setNonce(byte[] nonce) {
        this.nonce = nonce;
    }

    private void validate() throws ProtocolException {
        // Checks run in field order, so only the first missing field is reported; signature and
        // extraData are handled in totalLength() and bodyLength() instead.
        if (keyId == null || keyId.length != 9) {
            throw new ProtocolException(Sha1Digest.xorDecode(""));
        }
        if (serviceCode == null) {
            throw new ProtocolException(SignCommand.decodeString(""));
        }
        if (messageType == null) {
            throw new ProtocolException(Sha1Digest.xorDecode(""));
        }
        if (flags == null) {
            throw new ProtocolException(SignCommand.decodeString(""));
        }
        if (clientData == null) {
            throw new ProtocolException(Sha1Digest.xorDecode(""));
        }
        if (serverData == null) {
            throw new ProtocolException(SignCommand.decodeString(""));
        }
        if (nonce == null) {
            throw new ProtocolException(Sha1Digest.xorDecode(""));
        }
        if (counter == null) {
            throw new ProtocolException(SignCommand.decodeString(""));
        }
    }

    public byte[] getServerData() {
        return serverData;
    }

    public Short getFlags() {
        return flags;
    }

    public void setServiceCode(Short serviceCode) {
        this.serviceCode = serviceCode;
    }

    public void setSignature(byte[] signature) {
        this.signature = signature;
    }

    public void setKeyId(byte[] keyId) {
        this.keyId = keyId;
    }

    /**
     * Compares every serialized field plus signature and counter through ValueUtil helpers,
     * stopping at the first mismatch; the stored encoded bytes are not compared.
     */
    public boolean matches(TlvMessage other) {
        if (other == null) return false;
        if (!ValueUtil.equalsBytes(this.keyId, other.getKeyId())) return false;
        // The other message's type is read through the primitive getter and boxed again for the
        // comparison.
        if (!ValueUtil.equalsByte(this.messageType, Byte.valueOf(other.getMessageType()))) return false;
        if (!ValueUtil.equalsShort(this.serviceCode, other.getServiceCode())) return false;
        if (!ValueUtil.equalsBytes(this.clientData, other.getClientData())) return false;
        if (!ValueUtil.equalsBytes(this.serverData, other.getServerData())) return false;
        if (!ValueUtil.equalsBytes(this.nonce, other.getNonce())) return false;
        if (!ValueUtil.equalsBytes(this.signature, other.getSignature())) return false;
        if (!ValueUtil.equalsShort(this.flags, other.getFlags())) return false;
        if (!ValueUtil.equalsInteger(this.counter, other.getCounter())) return false;
        return ValueUtil.equalsBytes(this.extraData, other.getExtraData());
    }

    /**
     * Unboxes the field, so calling this before setMessageType throws NullPointerException.
     */
    public byte getMessageType() {
        return messageType;
    }

    public Short getServiceCode() {
        return serviceCode;
    }

    public byte[] getSignature() {
        return signature;
    }

    void setEncoded(byte[] encoded) {
        this.encoded = encoded;
    }

    public Integer getCounter() {
        return counter;
    }

    public void setMessageType(Byte messageType) {
        this.messageType = messageType;
    }

    public void setServerData(byte[] serverData) {
        this.serverData = serverData;
    }

    public void setFlags(Short flags) {
        this.flags = flags;
    }

    /**
     * Declared after the methods but used like the other fields; validate() requires it, and
     * encode() writes it as a 4-byte int.
     */
    private Integer counter;

    public void setCounter(Integer counter) {
        this.counter = counter;
    }
}

package com.dalleria.oms.auth.command2;

import com.priretec.fido.bytes.ByteUtils;
import com.priretec.fido.bytes.LittleEndianCodec;
import com.priretec.fido.tlv.ProtocolException;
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
 *  0x280D  version, one byte
 *  0x2804  prefix (optional)
 *  0x2E0A  data
 *  0x2810  extra (optional)
 *  0x2805  signature
 *  0x2803  tail (optional)
 *  0x2801  chain entries (optional, repeated)
 * </pre>
 */
public class SignCommand {
    private static final String TAG = "SignCmd";

    private byte[][] chain;
    private Byte type;
    private byte[] data;
    private byte[] signature;
    private byte[] prefix;
    private byte[] extra;
    private byte[] tail;

    /**
     * Retrieves prefix data.
     *
     * @return prefix data
     */
    public byte[] getPrefix() {
        return prefix;
    }

    /**
     * Retrieves data.
     *
     * @return data
     */
    public byte[] getData() {
        return data;
    }

    /**
     * Retrieves signature.
     *
     * @return signature
     */
    public byte[] getSignature() {
        return signature;
    }

    /**
     * Retrieves extra data.
     *
     * @return extra data
     */
    public byte[] getExtra() {
        return extra;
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
        try {
            SignCommand model = new SignCommand();
            if (bytes == null) {
                OnePassLogger.e(TAG, SignedEnvelope.decodeLiteral(""), Base64URLHelper.unscramble(""));
                OnePassLogger.d(TAG, SignedEnvelope.decodeLiteral(""), Base64URLHelper.unscramble(""));
                throw new ProtocolException();
            }

            int offset = 0;
            short tag = LittleEndianCodec.readShort(bytes, offset);
            if (tag != (short) 0x3403) {
                OnePassLogger.e(TAG, SignedEnvelope.decodeLiteral(""), Base64URLHelper.unscramble(""));
                OnePassLogger.d(TAG, SignedEnvelope.decodeLiteral(""), Base64URLHelper.unscramble(""));
                throw new ProtocolException(SignedEnvelope.decodeLiteral(""));
            }

            offset += 2;
            short len = LittleEndianCodec.readShort(bytes, offset);
            if ((len + 2 + 2) != bytes.length) {
                OnePassLogger.e(TAG, Base64URLHelper.unscramble(""), SignedEnvelope.decodeLiteral(""));
                OnePassLogger.d(TAG, Base64URLHelper.unscramble(""), SignedEnvelope.decodeLiteral(""));
                throw new ProtocolException(Base64URLHelper.unscramble(""));
            }

            offset += 2;
            tag = LittleEndianCodec.readShort(bytes, offset); // 0x280D
            if (tag != (short) 0x280D) {
                OnePassLogger.e(TAG, SignedEnvelope.decodeLiteral(""), Base64URLHelper.unscramble(""));
                OnePassLogger.d(TAG, SignedEnvelope.decodeLiteral(""), Base64URLHelper.unscramble(""));
                throw new ProtocolException(SignedEnvelope.decodeLiteral(""));
            }

            offset += 2;
            len = LittleEndianCodec.readShort(bytes, offset); // 0x0001
            if (len != 1) {
                OnePassLogger.e(TAG, Base64URLHelper.unscramble(""), SignedEnvelope.decodeLiteral(""));
                OnePassLogger.d(TAG, Base64URLHelper.unscramble(""), SignedEnvelope.decodeLiteral(""));
                throw new ProtocolException(Base64URLHelper.unscramble(""));
            }
            byte ver = bytes[offset += 2];
            model.setType(ver);

            offset += len;
            tag = LittleEndianCodec.readShort(bytes, offset);
            if (tag == (short) 0x2804) {
                offset += 2;
                len = LittleEndianCodec.readShort(bytes, offset);
                byte[] val = LittleEndianCodec.copyRange(bytes, offset + 2, len);
                model.setPrefix(val);
                offset += 2 + len;
                tag = LittleEndianCodec.readShort(bytes, offset);
            }

            if (tag != (short) 0x2E0A) {
                OnePassLogger.e(TAG, SignedEnvelope.decodeLiteral(""), Base64URLHelper.unscramble(""));
                OnePassLogger.d(TAG, SignedEnvelope.decodeLiteral(""), Base64URLHelper.unscramble(""));
                throw new ProtocolException(SignedEnvelope.decodeLiteral(""));
            }

            offset += 2;
            len = LittleEndianCodec.readShort(bytes, offset);
            byte[] val = LittleEndianCodec.copyRange(bytes, 2 + offset, len);
            model.setData(val);

            offset += 2 + len;
            tag = LittleEndianCodec.readShort(bytes, offset);
            if (tag == (short) 0x2810) {
                offset += 2;
                len = LittleEndianCodec.readShort(bytes, offset);
                val = LittleEndianCodec.copyRange(bytes, offset + 2, len);
                model.setExtra(val);

                offset += 2 + len;
                tag = LittleEndianCodec.readShort(bytes, offset);
            }

            if (tag != (short) 0x2805) {
                OnePassLogger.e(TAG, Base64URLHelper.unscramble(""), SignedEnvelope.decodeLiteral(""));
                OnePassLogger.d(TAG, Base64URLHelper.unscramble(""), SignedEnvelope.decodeLiteral(""));
                throw new ProtocolException(Base64URLHelper.unscramble(""));
            }

            offset += 2;
            len = LittleEndianCodec.readShort(bytes, offset);
            val = LittleEndianCodec.copyRange(bytes, 2 + offset, len);
            model.setSignature(val);

            offset += 2 + len;
            if (offset == bytes.length) {
                OnePassLogger.i(TAG, SignedEnvelope.decodeLiteral(""), Base64URLHelper.unscramble(""));
                model.setTail(null);
                model.setChain(null);
                OnePassLogger.d(TAG, SignedEnvelope.decodeLiteral(""), Base64URLHelper.unscramble(""));
                return model;
            }

            tag = LittleEndianCodec.readShort(bytes, offset);
            if (tag == (short) 0x2803) {
                offset += 2;
                len = LittleEndianCodec.readShort(bytes, offset);
                val = LittleEndianCodec.copyRange(bytes, 2 + offset, len);
                model.setTail(val);

                offset += 2 + len;
                if (offset == bytes.length) {
                    OnePassLogger.i(TAG, SignedEnvelope.decodeLiteral(""), Base64URLHelper.unscramble(""));
                    model.setChain(null);
                    OnePassLogger.d(TAG, SignedEnvelope.decodeLiteral(""), Base64URLHelper.unscramble(""));
                    return model;
                }
                tag = LittleEndianCodec.readShort(bytes, offset);
            }

            if (tag != (short) 0x2801) {
                OnePassLogger.e(TAG, SignedEnvelope.decodeLiteral(""), Base64URLHelper.unscramble(""));
                OnePassLogger.d(TAG, SignedEnvelope.decodeLiteral(""), Base64URLHelper.unscramble(""));
                throw new ProtocolException(SignedEnvelope.decodeLiteral(""));
            }

            List<byte[]> temp = new ArrayList<>();
            do {
                offset += 2;
                len = LittleEndianCodec.readShort(bytes, offset);
                val = ByteUtils.copyRange(bytes, 2 + offset, len);
                temp.add(val);

                offset += 2 + len;
                if (offset == bytes.length) {
                    break;
                }

                if (LittleEndianCodec.readShort(bytes, offset) != (short) 0x2801) {
                    break;
                }
            } while (true);
            model.setChain((byte[][]) temp.toArray(new byte[0][]));

            if (offset != bytes.length) {
                OnePassLogger.e(TAG, Base64URLHelper.unscramble(""), SignedEnvelope.decodeLiteral(""));
                OnePassLogger.d(TAG, Base64URLHelper.unscramble(""), SignedEnvelope.decodeLiteral(""));
                throw new ProtocolException(Base64URLHelper.unscramble(""));
            }

            OnePassLogger.d(TAG, SignedEnvelope.decodeLiteral(""), Base64URLHelper.unscramble(""));
            return model;
        } catch (IndexOutOfBoundsException e) {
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
            short length = computeSize();
            byte[] bytes = new byte[length];
            int offset = 0;

            // command tag and length of the rest
            LittleEndianCodec.writeShort2((short) 0x3403, bytes, offset);
            LittleEndianCodec.writeShort((short) (length - 4), bytes, offset += 2);

            // version
            LittleEndianCodec.writeShort2((short) 0x280D, bytes, offset += 2);
            LittleEndianCodec.writeShort((short) 1, bytes, offset += 2);
            bytes[offset += 2] = type;
            offset++;

            // prefix tag
            if (prefix != null) {
                LittleEndianCodec.writeShort2((short) 0x2804, bytes, offset);
                LittleEndianCodec.writeShort((short) prefix.length, bytes, offset += 2);
                LittleEndianCodec.copyInto(prefix, bytes, offset += 2);
                offset += this.prefix.length;
            }

            LittleEndianCodec.writeShort2((short) 0x2E0A, bytes, offset);
            LittleEndianCodec.writeShort((short) data.length, bytes, offset += 2);
            LittleEndianCodec.copyInto(data, bytes, offset += 2);
            offset += data.length;

            if (extra != null) {
                LittleEndianCodec.writeShort2((short) 0x2810, bytes, offset);
                LittleEndianCodec.writeShort((short) extra.length, bytes, offset += 2);
                LittleEndianCodec.copyInto(extra, bytes, offset += 2);
                offset += extra.length;
            }

            LittleEndianCodec.writeShort2((short) 0x2805, bytes, offset);
            LittleEndianCodec.writeShort((short) signature.length, bytes, offset += 2);
            LittleEndianCodec.copyInto(signature, bytes, offset += 2);
            offset += this.signature.length;

            if (tail != null) {
                LittleEndianCodec.writeShort2((short) 0x2803, bytes, offset);
                LittleEndianCodec.writeShort((short) tail.length, bytes, offset += 2);
                LittleEndianCodec.copyInto(tail, bytes, offset += 2);
                offset += tail.length;
            }

            if (chain != null) {
                for (int i = 0; i < chain.length; ++i) {
                    LittleEndianCodec.writeShort2((short) 0x2801, bytes, offset);
                    LittleEndianCodec.writeShort((short) chain[i].length, bytes, offset += 2);
                    LittleEndianCodec.copyInto(chain[i], bytes, offset += 2);
                    offset += chain[i].length;
                }

            }

            if (offset != length) {
                OnePassLogger.e(TAG, SignedEnvelope.decodeLiteral(""), Base64URLHelper.unscramble(""));
                OnePassLogger.d(TAG, SignedEnvelope.decodeLiteral(""), Base64URLHelper.unscramble(""));
                throw new ProtocolException(SignedEnvelope.decodeLiteral(""));
            }

            OnePassLogger.d(TAG, Base64URLHelper.unscramble(""), SignedEnvelope.decodeLiteral(""));
            return bytes;
        } catch (IndexOutOfBoundsException e) {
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
        return Base64URLHelper.unscramble("") + type +
                SignedEnvelope.decodeLiteral("") + Arrays.toString(prefix) +
                Base64URLHelper.unscramble("") + Arrays.toString(data) +
                SignedEnvelope.decodeLiteral("") + Arrays.toString(extra) +
                Base64URLHelper.unscramble("") + Arrays.toString(signature) +
                SignedEnvelope.decodeLiteral("") + Arrays.toString(tail) +
                Base64URLHelper.unscramble("") + Arrays.toString(chain) +
                SignedEnvelope.decodeLiteral("");
    }

    /**
     * Fetches size of indicated chain data.
     *
     * @return size of the data
     */
    public short getChainSize() {
        OnePassLogger.d(TAG, Base64URLHelper.unscramble(""), SignedEnvelope.decodeLiteral(""));
        int size = 0;
        if (chain != null) {
            for (int i = 0; i < this.chain.length; ++i) {
                size += 2 + this.chain[i].length;
            }
        }
        OnePassLogger.d(TAG, Base64URLHelper.unscramble(""), SignedEnvelope.decodeLiteral(""));
        return (short) size;
    }

    /**
     * Modifies current data as assigned.
     *
     * @param data data to be modified
     */
    public void setData(byte[] data) {
        this.data = data;
    }

    /**
     * Modifies current signature as assigned.
     *
     * @param signature signature to be replaced
     */
    public void setSignature(byte[] signature) {
        this.signature = signature;
    }

    /**
     * Modifies current tail as assigned.
     *
     * @param tail tail to be replaced
     */
    public void setTail(byte[] tail) {
        this.tail = tail;
    }

    /**
     * Modifies current prefix as assigned.
     *
     * @param prefix prefix to be replaced
     */
    public void setPrefix(byte[] prefix) {
        this.prefix = prefix;
    }

    short computeSize() throws ProtocolException {
        OnePassLogger.d(TAG, Base64URLHelper.unscramble(""), SignedEnvelope.decodeLiteral(""));
        try {
            validate();
        } catch (ProtocolException e) {
            OnePassLogger.e(TAG, Base64URLHelper.unscramble(""), SignedEnvelope.decodeLiteral("") + e.getMessage());
            OnePassLogger.d(TAG, Base64URLHelper.unscramble(""), SignedEnvelope.decodeLiteral(""));
            throw e;
        }
        short size = 2 + 2;
        size += 2 + 2 + 1;
        if (prefix != null) {
            size += 2 + 2 + prefix.length;
        }
        size += 2 + 2 + data.length;
        if (extra != null) {
            size += 2 + 2 + extra.length;
        }
        size += 2 + 2 + signature.length;
        if (tail != null) {
            size += 2 + 2 + tail.length;
        }

        if (chain != null) {
            for (int i = 0; i < this.chain.length; ++i) {
                size += 2 + 2 + this.chain[i].length;
            }
        }
        OnePassLogger.d(TAG, Base64URLHelper.unscramble(""), SignedEnvelope.decodeLiteral(""));
        return size;
    }

    boolean validate() throws ProtocolException {
        OnePassLogger.d(TAG, Base64URLHelper.unscramble(""), SignedEnvelope.decodeLiteral(""));
        if (type == null) {
            OnePassLogger.e(TAG, Base64URLHelper.unscramble(""), SignedEnvelope.decodeLiteral(""));
            OnePassLogger.d(TAG, Base64URLHelper.unscramble(""), SignedEnvelope.decodeLiteral(""));
            throw new ProtocolException(Base64URLHelper.unscramble(""));
        }
        if (data == null) {
            OnePassLogger.e(TAG, SignedEnvelope.decodeLiteral(""), Base64URLHelper.unscramble(""));
            OnePassLogger.d(TAG, SignedEnvelope.decodeLiteral(""), Base64URLHelper.unscramble(""));
            throw new ProtocolException(SignedEnvelope.decodeLiteral(""));
        }
        if (signature == null) {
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
        if (other == null) {
            return false;
        }

        if (!ValueUtil.equalsBytes(prefix, other.getPrefix())) {
            return false;
        }
        if (!ValueUtil.equalsByte(type, other.getType())) {
            return false;
        }
        if (!ValueUtil.equalsBytes(data, other.getData())) {
            return false;
        }
        if (!ValueUtil.equalsBytes(signature, other.getSignature())) {
            return false;
        }
        if (!ValueUtil.equalsBytes(extra, other.getExtra())) {
            return false;
        }
        if (!ValueUtil.equalsBytes(tail, other.getTail())) {
            return false;
        }
        if (!ValueUtil.equalsByteMatrix(chain, other.getChain())) {
            return false;
        }

        return true;
    }

    /**
     * Retrieves type data.
     *
     * @return type data
     */
    public Byte getType() {
        return type;
    }

    public byte[][] getChain() {
        return chain;
    }

    /**
     * Retrieves tail data.
     *
     * @return tail data
     */
    public byte[] getTail() {
        return tail;
    }

    public void setType(Byte type) {
        this.type = type;
    }

    public void setChain(byte[][] chain) {
        this.chain = chain;
    }

    public void setExtra(byte[] extra) {
        this.extra = extra;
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
        int i = length - 1;
        while (i >= 0) {
            char c = s.charAt(i);
            int previous = i - 1;
            chars[i] = (char) (c ^ 4);
            if (previous < 0) {
                break;
            }
            i = previous - 1;
            chars[previous] = (char) (s.charAt(previous) ^ 2);
        }
        return new String(chars);
    }
}

/*
 * Converts int and short values to and from little-endian bytes through ByteBuffer and copies byte
 * ranges, turning out-of-range access into ProtocolException. The read methods declare that
 * exception, while the write methods raise it through sneakyThrow so their signatures carry no
 * throws clause. writeShort2 and putShort only call writeShort, and readShort, decodeShort and
 * readShort2 perform the same read with messages from different sources.
 */
package com.priretec.fido.bytes;

import com.priretec.fido.tlv.ProtocolException;
import com.dalleria.oms.asm.command.AppRegistration;
import com.dalleria.oms.auth.utility.crypto.HexCodec;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class LittleEndianCodec {

    /**
     * Least significant byte first: 0x01020304 becomes {0x04, 0x03, 0x02, 0x01}.
     */
    public static byte[] intToBytes(int value) {
        ByteBuffer buf = ByteBuffer.allocate(4);
        buf.order(ByteOrder.LITTLE_ENDIAN);
        buf.putInt(value);
        return buf.array();
    }
    public static void writeInt(int value, byte[] buf, int offset) {
        byte[] valbytes = intToBytes(value);

        try {
            // A null buf, a negative offset, or an offset with fewer than 4 bytes after it fails
            // here and is rethrown as ProtocolException.
            System.arraycopy(valbytes, 0, buf, offset, 4);
        } catch (Exception e) {
            throw sneakyThrow(new ProtocolException(HexCodec.xorDecode("")));
        }
    }

    public static int readInt(byte[] bytes, int offset) throws ProtocolException {

        try {
            // wrap checks that offset plus 4 fits the array and getInt reads from offset, so
            // {0x10, 0, 0, 0} reads as 16; a short array, bad offset or null all become
            // ProtocolException.
            return ByteBuffer.wrap(bytes, offset, 4).order(ByteOrder.LITTLE_ENDIAN).getInt();
        } catch (Exception e) {
            throw new ProtocolException(HexCodec.xorDecode(""));
        }
    }

    public static int readInt(byte[] bytes) throws ProtocolException {
        return readInt(bytes, 0);
    }

    public static byte[] shortToBytes(short value) {
        ByteBuffer buf = ByteBuffer.allocate(2);
        buf.order(ByteOrder.LITTLE_ENDIAN);
        // 0x0102 becomes {0x02, 0x01}.
        buf.putShort(value);
        return buf.array();
    }

    public static void writeShort(short value, byte[] buf, int offset) {
        byte[] valbytes = shortToBytes(value);
        try {
            System.arraycopy(valbytes, 0, buf, offset, 2);
        } catch (Exception e) {
            throw sneakyThrow(new ProtocolException(HexCodec.xorDecode("")));
        }
    }

    public static void writeShort2(short value, byte[] buf, int offset) {
        writeShort(value, buf, offset);
    }

    public static void putShort(short value, byte[] buf, int offset) {
        writeShort(value, buf, offset);
    }

    public static short readShort(byte[] bytes, int offset) throws ProtocolException {
        try {
            // The result is signed: {0xFF, 0xFF} reads as -1, so a caller needing 0 to 65535 has
            // to mask with 0xFFFF.
            return ByteBuffer.wrap(bytes, offset, 2).order(ByteOrder.LITTLE_ENDIAN).getShort();
        } catch (Exception e) {
            throw new ProtocolException(HexCodec.xorDecode(""));
        }
    }

    public static short decodeShort(byte[] bytes, int offset) throws ProtocolException {
        try {
            return ByteBuffer.wrap(bytes, offset, 2).order(ByteOrder.LITTLE_ENDIAN).getShort();
        } catch (Exception e) {
            throw new ProtocolException(AppRegistration.unscramble(""));
        }
    }

    public static short readShort(byte[] bytes) throws ProtocolException {
        // Routed to readShort2 rather than readShort(bytes, 0); both read the same two bytes and
        // differ only in where the message text comes from.
        return readShort2(bytes, 0);
    }

    public static short readShort2(byte[] bytes, int offset) throws ProtocolException {
        try {
            return ByteBuffer.wrap(bytes, offset, 2).order(ByteOrder.LITTLE_ENDIAN).getShort();
        } catch (Exception e) {
            throw new ProtocolException(AppRegistration.unscramble(""));
        }
    }

    public static byte[] copyRange(byte[] buffer, int start, int length) throws ProtocolException {
        // Rejecting negative lengths first turns what would be a NegativeArraySizeException into
        // ProtocolException.
        if (length < 0) {
            throw new ProtocolException(AppRegistration.unscramble(""));
        }

        // Zero length returns null rather than an empty array, so callers must null-check even
        // when nothing failed.
        if (length == 0) {
            return null;
        }

        try {
            byte[] copy = new byte[length];
            System.arraycopy(buffer, start, copy, 0, length);
            return copy;
        } catch (Exception e) {
            throw new ProtocolException(HexCodec.xorDecode(""));
        }
    }

    public static void copyInto(byte[] original, byte[] target, int position) throws ProtocolException {
        try {
            // All of original is copied; a null array or a target too short from position becomes
            // ProtocolException.
            System.arraycopy(original, 0, target, position, original.length);
        } catch (Exception e) {
            throw new ProtocolException(AppRegistration.unscramble(""));
        }
    }

    // Throws the given checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased, so the checked exception leaves unchanged; the RuntimeException
        // return type only lets callers write throw sneakyThrow(...) so the compiler sees the
        // branch end.
        throw (T) thrown;
    }

}

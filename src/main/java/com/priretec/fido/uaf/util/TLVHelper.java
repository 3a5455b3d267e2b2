/*
 * Converts ints and shorts to and from little-endian bytes at chosen offsets in byte arrays, and
 * copies byte ranges between arrays. Reads wrap the target region in a little-endian ByteBuffer.
 * Writes build a fresh 2- or 4-byte array and copy it in with System.arraycopy. A bad offset, a
 * short or null array, or any other failure is caught and rethrown as AuthException, so callers
 * handle a single checked type. No state is kept between calls.
 */
package com.priretec.fido.uaf.util;

import com.priretec.fido.uaf.application.DiscoveryData;
import com.priretec.fido.uaf.auth.common.AuthException;
import com.dalleria.touchen.onepass.sdk.structs.MessageDecoder;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Little-endian helpers for reading and writing TLV fields in byte buffers.
 */
public class TLVHelper
{
    /**
     * Least significant byte comes first, so 1 becomes {0x01, 0x00, 0x00, 0x00} and 0x12345678
     * becomes {0x78, 0x56, 0x34, 0x12}.
     */
    public static byte[] intToBytes(int param) {
        final ByteBuffer allocate = ByteBuffer.allocate(4);
        allocate.order(ByteOrder.LITTLE_ENDIAN);
        allocate.putInt(param);
        return allocate.array();
    }
    
    public static short readShort(final byte[] array, final int n) throws AuthException {
        try {
            // wrap bounds the view to two bytes starting at n and throws if fewer than two remain.
            // Bytes {0x34, 0x12} at n read as 0x1234.
            return ByteBuffer.wrap(array, n, 2).order(ByteOrder.LITTLE_ENDIAN).getShort();
        }
        catch (Exception ex) {
            throw new AuthException(DiscoveryData.decodeXor(""));
        }
    }
    
    public static short readShortChecked(final byte[] array, final int n) throws AuthException {
        try {
            return ByteBuffer.wrap(array, n, 2).order(ByteOrder.LITTLE_ENDIAN).getShort();
        }
        catch (Exception ex) {
            throw new AuthException(MessageDecoder.decode(""));
        }
    }
    
    public static void writeShort(final short n, final byte[] array, final int n2) throws AuthException {
        // Same result and failure rules as writeShortChecked, which does the work.
        writeShortChecked(n, array, n2);
    }
    
    public static void writeShortChecked(final short n, final byte[] array, final int n2) throws AuthException {
        final byte[] shortToBytes = shortToBytes(n);
        try {
            // Writes bytes n2 and n2+1, low byte first. If n2 + 2 exceeds the array length,
            // arraycopy throws and nothing is written.
            System.arraycopy(shortToBytes, 0, array, n2, 2);
        }
        catch (Exception ex) {
            throw new AuthException(DiscoveryData.decodeXor(""));
        }
    }
    
    public static byte[] shortToBytes(final short n) {
        final ByteBuffer allocate = ByteBuffer.allocate(2);
        allocate.order(ByteOrder.LITTLE_ENDIAN);
        allocate.putShort(n);
        return allocate.array();
    }
    
    public static int readInt(final byte[] array) throws AuthException {
        return readIntAt(array, 0);
    }
    
    public static int readIntAt(final byte[] array, final int n) throws AuthException {
        try {
            // Needs four bytes from n onward. Bytes {0x01, 0x00, 0x00, 0x00} read as 1.
            return ByteBuffer.wrap(array, n, 4).order(ByteOrder.LITTLE_ENDIAN).getInt();
        }
        catch (Exception ex) {
            throw new AuthException(MessageDecoder.decode(""));
        }
    }
    
    public static short readShortAt(final byte[] array, final int n) throws AuthException {
        try {
            return ByteBuffer.wrap(array, n, 2).order(ByteOrder.LITTLE_ENDIAN).getShort();
        }
        catch (Exception ex) {
            throw new AuthException(DiscoveryData.decodeXor(""));
        }
    }
    
    public static short readLeadingShort(final byte[] array) throws AuthException {
        return readShortChecked(array, 0);
    }
    
    // Returns null for a zero length.
    public static byte[] copyBytes(final byte[] array, final int n, final int i) throws AuthException {
        // A negative length is rejected before any allocation.
        if (i < 0) {
            throw new AuthException(MessageDecoder.decode(""));
        }
        if (i == 0) {
            return null;
        }
        try {
            final byte[] array2 = new byte[i];
            // Fails, and is rethrown, when n + i runs past the end of the source array.
            System.arraycopy(array, n, array2, 0, i);
            return array2;
        }
        catch (Exception ex) {
            throw new AuthException(DiscoveryData.decodeXor(""));
        }
    }
    
    public static void writeInt(final int n, final byte[] array, final int n2) throws AuthException {
        final byte[] intToBytes = intToBytes(n);
        try {
            System.arraycopy(intToBytes, 0, array, n2, 4);
        }
        catch (Exception ex) {
            throw new AuthException(MessageDecoder.decode(""));
        }
    }
    
    public static void putShort(final short n, final byte[] array, final int n2) throws AuthException {
        writeShortChecked(n, array, n2);
    }
    
    public static void copyInto(final byte[] array, final byte[] array2, final int n) throws AuthException {
        try {
            // Copies the whole source into the destination starting at n. This needs n +
            // array.length to be no more than the destination length.
            System.arraycopy(array, 0, array2, n, array.length);
        }
        catch (Exception ex) {
            throw new AuthException(MessageDecoder.decode(""));
        }
    }
}

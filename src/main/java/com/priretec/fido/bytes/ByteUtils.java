/*
 * Static helpers for byte arrays: one turns each byte into two strings looked up by half-byte in a
 * 16-entry table, and the rest copy, slice and join arrays into freshly allocated results.
 * toHexString, copy and copyRange return null for a null source rather than throwing. The
 * multi-array concat builds its result by folding through the two-array concat one pair at a time.
 */
package com.priretec.fido.bytes;

import com.dalleria.oms.asm.command.AuthenticateIn;
import com.dalleria.oms.auth.command2.ConfigCmdResp;

public class ByteUtils {

    public static String toHexString(byte[] bytes) {
        // An empty array also yields null, not an empty string.
        if (bytes == null || bytes.length <= 0) {
            return null;
        }

        // Indexed by a nibble value from 0 to 15, so the order of entries alone decides what text
        // each nibble maps to.
        String[] hexStringTable = { "0", "1", ConfigCmdResp.xorDecode(""), AuthenticateIn.unscramble(""),
                ConfigCmdResp.xorDecode(""), "5", AuthenticateIn.unscramble(""), ConfigCmdResp.xorDecode(""),
                AuthenticateIn.unscramble(""), ConfigCmdResp.xorDecode(""), AuthenticateIn.unscramble(""),
                ConfigCmdResp.xorDecode(""), AuthenticateIn.unscramble(""), ConfigCmdResp.xorDecode(""),
                AuthenticateIn.unscramble(""), ConfigCmdResp.xorDecode("") };

        StringBuffer sb = new StringBuffer(2 * bytes.length);
        for (int i = 0; i < bytes.length; i++) {
            // The high nibble is masked, shifted and masked again because Java bytes are signed:
            // for 0xA5 (-91), & 0xF0 gives 0xA0, the byte cast makes it -96, >>> 4 on the
            // sign-extended int gives 0x0FFFFFFA, the next cast gives -6, and the final & 0x0F
            // yields index 10.
            sb.append(hexStringTable[(byte) ((byte) (bytes[i] & 0xF0) >>> 4) & 0x0F]);
            // The low nibble needs one mask, 0xA5 & 0x0F being 5, so each byte appends two
            // entries, high nibble first.
            sb.append(hexStringTable[(byte) (bytes[i] & 0x0F)]);
        }

        return new String(sb);
    }
    
    public static byte[] copy(byte[] b) {
        if (b == null) {
            return null;
        }

        byte[] result = new byte[b.length];
        System.arraycopy(b, 0, result, 0, b.length);
        return result;
    }

    public static byte[] copyRange(byte[] buf, int from, int count) {
        if (buf == null) {
            return null;
        }

        // An over-long range returns null, not an exception: length 10, from 8, count 3 gives 11 >
        // 10.
        if (buf.length < from + count) {
            return null;
        }

        byte[] result = new byte[count];
        System.arraycopy(buf, from, result, 0, count);
        return result;
    }

    public static byte[] concat(byte[]... arrays) {
        if (arrays == null) {
            return null;
        }

        // A single array still comes back as a copy, so the caller never receives the input array
        // itself.
        if (arrays.length == 1) {
            byte[] result = new byte[arrays[0].length];
            System.arraycopy(arrays[0], 0, result, 0, arrays[0].length);
            return result;
        }

        // The first array is copied, then each later one is joined onto the running result, so
        // {1}, {2,3}, {4} goes {1}, {1,2,3}, {1,2,3,4}, with a new array allocated per step.
        byte[] result = new byte[arrays[0].length];
        System.arraycopy(arrays[0], 0, result, 0, arrays[0].length);

        for (int i = 1; i < arrays.length; i++) {
            result = concat(result, arrays[i]);
        }

        return result;
    }

    public static byte[] concat(byte[] buf1, byte[] buf2) {
        // Every branch returns a new array, so the result never shares storage with an input; one
        // null side just copies the other.
        if (buf1 == null && buf2 == null) {
            return null;
        } else if (buf1 == null) {
            byte[] result = new byte[buf2.length];
            System.arraycopy(buf2, 0, result, 0, buf2.length);
            return result;
        } else if (buf2 == null) {
            byte[] result = new byte[buf1.length];
            System.arraycopy(buf1, 0, result, 0, buf1.length);
            return result;
        }

        final byte[] result = new byte[buf1.length + buf2.length];
        System.arraycopy(buf1, 0, result, 0, buf1.length);
        // The second array starts right after the first: lengths 3 and 2 give 5 bytes, with buf2
        // at indices 3 and 4.
        System.arraycopy(buf2, 0, result, buf1.length, buf2.length);
        return result;
    }

    /**
     * maxSize is not read; the result always has length zero.
     */
    public static byte[] emptyBytes(long maxSize){
        return new byte[]{};
    }

}

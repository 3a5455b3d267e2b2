/*
 * Encodes and decodes Base64 between byte arrays and strings. Each call sizes an output buffer,
 * passes it with the flag bits to a Base64Decoder or Base64Encoder, and runs one final process
 * call over the whole input. Decoding trims the buffer to the decoder's reported position.
 * Encoding works out the exact output length before it starts.
 */
package com.dalleria.oms.asm.utility;

import com.dalleria.oms.asm.context.LockStatusContext;
import com.dalleria.oms.auth.utility.crypto.IntArrayParser;

import java.io.UnsupportedEncodingException;

class Base64Codec {
    /**
     * The flags are distinct powers of two (1, 2, 4, 8, 16), so callers combine them with |.
     * DEFAULT (0) sets none of them.
     */
    public static final int CRLF = 4;
    public static final int DEFAULT = 0;
    public static final int NO_CLOSE = 16;
    public static final int NO_PADDING = 1;
    public static final int NO_WRAP = 2;
    public static final int URL_SAFE = 8;
    private static final boolean assertionsOff = true;

    private Base64Codec() {
    }

    public static byte[] decode(byte[] input, int flags) {
        return decode(input, 0, input.length, flags);
    }

    public static byte[] decode(String str, int flags) {
        // getBytes uses the platform default charset to turn the string into bytes before
        // decoding.
        return decode(str.getBytes(), flags);
    }

    public static byte[] decode(byte[] input, int offset, int len, int flags) {
        // Four input characters give at most three bytes, so 8 characters get a 6-byte buffer.
        // Passing true marks the input as complete.
        Base64Decoder decoder = new Base64Decoder(flags, new byte[((len * 3) / 4)]);
        if (decoder.process(input, offset, len, true)) {
            byte[] temp = decoder.output;
            // Padding or skipped characters can leave fewer bytes than the buffer holds. The
            // buffer is returned as is only when it is full; otherwise exactly position bytes are
            // copied into a new array.
            if (decoder.position == temp.length) {
                return temp;
            }
            byte[] result = new byte[decoder.position];
            System.arraycopy(temp, 0, result, 0, result.length);
            return result;
        }
        // A false result from process means the input was rejected, and the caller gets an
        // IllegalArgumentException.
        String errorMsg = IntArrayParser.decodeString("");
        throw new IllegalArgumentException(errorMsg);
    }

    public static byte[] encode(byte[] input, int flags) {
        return encode(input, 0, input.length, flags);
    }

    public static byte[] encode(byte[] input, int offset, int len, int flags) {
        Base64Encoder encoder = new Base64Encoder(flags, null);
        // Worked example for len = 5: one full group gives 4 characters. The 2-byte remainder adds
        // 4 with padding (total 8) or 3 without it (total 7).
        int output_len = (len / 3) * 4;
        if (encoder.padding) {
            if (len % 3 > 0) {
                output_len += 4;
            }
        } else {
            switch (len % 3) {
                case 1:
                    output_len += 2;
                    break;
                case 2:
                    output_len += 3;
                    break;
            }
        }
        // One line break is added per started 57-byte block of input, which is 76 output
        // characters. It is one byte, or two with CRLF, so len = 5 adds 1 or 2.
        if (encoder.newline && len > 0) {
            output_len += (((len - 1) / 57) + 1) * (encoder.crlf ? 2 : 1);
        }
        encoder.output = new byte[output_len];
        encoder.process(input, offset, len, true);
        if (assertionsOff || encoder.position == output_len) {
            return encoder.output;
        }
        throw new AssertionError();
    }


    public static String encodeToString(byte[] input, int flags) {
        try {
            // The charset name is decoded at call time. An unsupported name comes back to the
            // caller as an AssertionError.
            String string = LockStatusContext.decode("");
            return new String(encode(input, flags), string);
        } catch (UnsupportedEncodingException e) {
            throw new AssertionError(e);
        }
    }

    public static String encodeToString(byte[] input, int offset, int len, int flags) {
        try {
            String string = LockStatusContext.decode("");
            return new String(encode(input, offset, len, flags), string);
        } catch (UnsupportedEncodingException e) {
            throw new AssertionError(e);
        }
    }
}

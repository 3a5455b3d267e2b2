/*
 * Shared constants: single-bit flag values from 1 to 64 in short form, with 1 and 16 also given as
 * bytes, a zero flag, the platform-default encodings of two MIME type names, and a zero-length
 * byte array.
 */
package com.priretec.fido.tlv;

public class MessageConstants {
   public static final short FLAG_8 = 8;
   public static final short FLAG_4 = 4;
   public static final short FLAG_64 = 64;
   public static final short FLAG_32 = 32;
   public static final short FLAG_1 = 1;
   public static final byte FLAG_1_BYTE = 1;
   public static final short FLAG_NONE = 0;
   public static final short FLAG_16 = 16;
   public static final byte FLAG_16_BYTE = 16;
   public static final short FLAG_2 = 2;
   public static final short FLAG_1_SHORT = 1;
   public static final byte[] TEXT_PLAIN_BYTES = "text/plain".getBytes();
   public static final byte[] IMAGE_PNG_BYTES = "image/png".getBytes();
   public static final byte[] EMPTY_BYTES = "".getBytes();
}

/*
 * Named 16-bit tag values for a tag-length-value encoding. They fall into command tags from 13313
 * to 13318, the matching response tags, field tags from 10241 to 10258, and small values from 0 to
 * 8 along with 4096 and 8192. Two one-byte mode values sit among them. The two static helpers each
 * test a single high bit of a tag value.
 */
package com.priretec.fido.tlv;

public class TlvTags {
   public static final short TAG_10250 = 10250;
   public static final short TAG_TRANSACTION_CONTENT = 10256;
   public static final short TAG_ATTESTATION_TYPE = 10247;
   public static final short TAG_4096 = 4096;
   public static final short TAG_UAFV1_SIGN_CMD_RESPONSE = 13827;
   public static final short TAG_2 = 2;
   /**
    * Byte-typed and not final, unlike the short tags around it.
    */
   public static byte AUTHENTICATION_MODE_TRANSACTION_CONTENT = 2;
   public static final short TAG_3 = 3;
   public static final short TAG_KEYHANDLE = 10241;
   public static final short TAG_0 = 0;
   public static final short TAG_AUTHENTICATOR_ASSERTION = 10255;
   public static final short TAG_UAFV1_OPEN_SETTINGS_CMD_RESPONSE = 13830;
   public static final short TAG_STATUS_CODE = 10248;
   public static final short TAG_8 = 8;
   public static final short TAG_UAFV1_GETINFO_CMD_RESPONSE = 13825;
   public static final short TAG_1 = 1;
   /**
    * Each response tag here is its command tag plus 512 (0x0200). For example, 13314 (0x3402) has
    * the response 13826 (0x3602).
    */
   public static final short TAG_UAFV1_REGISTER_CMD = 13314;
   public static final short TAG_AUTHENTICATOR_INDEX = 10253;
   public static final short TAG_UAFV1_DEREGISTER_CMD = 13316;
   public static final short TAG_USERNAME_AND_KEYHANDLE = 14338;
   public static final short TAG_APPID = 10244;
   public static final short TAG_KEYHANDLE_ACCESS_TOKEN = 10245;
   public static final short TAG_4 = 4;
   public static byte AUTHENTICATION_MODE_USER_VERIFIED = 1;
   public static final short TAG_7 = 7;
   public static final short TAG_10254 = 10254;
   public static final short TAG_UAFV1_GETINFO_CMD = 13313;
   public static final short TAG_AUTHENTICATOR_INFO = 14353;
   public static final short TAG_10249 = 10249;
   public static final short TAG_TC_DISPLAY_PNG_CHARACTERISTICS = 10251;
   public static final short TAG_5 = 5;
   public static final short TAG_USERNAME = 10246;
   public static final short TAG_USERVERIFY_TOKEN = 10243;
   public static final short TAG_10252 = 10252;
   public static final short TAG_10258 = 10258;
   public static final short TAG_UAFV1_SIGN_CMD = 13315;
   public static final short TAG_UAFV1_OPEN_SETTINGS_CMD = 13318;
   public static final short TAG_UAFV1_DEREGISTER_CMD_RESPONSE = 13828;
   public static final short TAG_UAFV1_REGISTER_CMD_RESPONSE = 13826;
   public static final short TAG_8192 = 8192;
   public static final short TAG_6 = 6;

   /**
    * Tests bit 13 (0x2000). The short is promoted to int before masking, but sign extension only
    * changes bits above 15, so the result is unaffected. 10241 (0x2801) gives true and 4096 gives
    * false.
    */
   public static boolean isFlag13(short value) {
      return (value & 8192) == 8192;
   }

   /**
    * Tests bit 12 (0x1000): 13314 (0x3402) gives true and 10241 (0x2801) gives false.
    */
   public static boolean isFlag12(short value) {
      return (value & 4096) == 4096;
   }
}

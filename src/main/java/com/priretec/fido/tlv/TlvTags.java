package com.priretec.fido.tlv;

public class TlvTags {
   public static final short TAG_10250 = 10250;
   public static final short TAG_10256 = 10256;
   public static final short TAG_10247 = 10247;
   public static final short TAG_4096 = 4096;
   public static final short TAG_13827 = 13827;
   public static final short TAG_2 = 2;
   public static byte TAG_2_BYTE = 2;
   public static final short TAG_3 = 3;
   public static final short TAG_10241 = 10241;
   public static final short TAG_0 = 0;
   public static final short TAG_10255 = 10255;
   public static final short TAG_13830 = 13830;
   public static final short TAG_10248 = 10248;
   public static final short TAG_8 = 8;
   public static final short TAG_13825 = 13825;
   public static final short TAG_1 = 1;
   public static final short TAG_13314 = 13314;
   public static final short TAG_10253 = 10253;
   public static final short TAG_13316 = 13316;
   public static final short TAG_14338 = 14338;
   public static final short TAG_10244 = 10244;
   public static final short TAG_10245 = 10245;
   public static final short TAG_4 = 4;
   public static byte TAG_1_BYTE = 1;
   public static final short TAG_7 = 7;
   public static final short TAG_10254 = 10254;
   public static final short TAG_13313 = 13313;
   public static final short TAG_14353 = 14353;
   public static final short TAG_10249 = 10249;
   public static final short TAG_10251 = 10251;
   public static final short TAG_5 = 5;
   public static final short TAG_10246 = 10246;
   public static final short TAG_10243 = 10243;
   public static final short TAG_10252 = 10252;
   public static final short TAG_10258 = 10258;
   public static final short TAG_13315 = 13315;
   public static final short TAG_13318 = 13318;
   public static final short TAG_13828 = 13828;
   public static final short TAG_13826 = 13826;
   public static final short TAG_8192 = 8192;
   public static final short TAG_6 = 6;

   public static boolean isFlag13(short value) {
      return (value & 8192) == 8192;
   }

   public static boolean isFlag12(short value) {
      return (value & 4096) == 4096;
   }
}

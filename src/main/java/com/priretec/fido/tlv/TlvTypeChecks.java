/*
 * Tests whether a 2-byte type field equals one of the values 0 to 7, with one method per value.
 * Each method reads the field with LittleEndianCodec.readShort and compares the result to its
 * constant. Any exception from reading is caught and reported as false, so a malformed field looks
 * the same as a field of another type.
 */
package com.priretec.fido.tlv;

import com.priretec.fido.bytes.LittleEndianCodec;

public class TlvTypeChecks {
   public static boolean isType3(byte[] tlvType) {
      try {
         // The short is promoted to int for the comparison, so only an exact 3 matches.
         if (3 == LittleEndianCodec.readShort(tlvType)) {
            return true;
         }
      } catch (Exception e) {
      }

      return false;
   }

   public static boolean isType1(byte[] tlvType) {
      try {
         if (1 == LittleEndianCodec.readShort(tlvType)) {
            return true;
         }
      } catch (Exception e) {
      }

      return false;
   }

   public static boolean isType2(byte[] tlvType) {
      try {
         if (2 == LittleEndianCodec.readShort(tlvType)) {
            return true;
         }
      } catch (Exception e) {
      }

      return false;
   }

   public static boolean isType4(byte[] tlvType) {
      try {
         if (4 == LittleEndianCodec.readShort(tlvType)) {
            return true;
         }
      } catch (Exception e) {
      }

      return false;
   }

   public static boolean isType5(byte[] tlvType) {
      try {
         if (5 == LittleEndianCodec.readShort(tlvType)) {
            return true;
         }
      } catch (Exception e) {
      }

      return false;
   }

   public static boolean isType7(byte[] tlvType) {
      try {
         if (7 == LittleEndianCodec.readShort(tlvType)) {
            return true;
         }
      } catch (Exception e) {
      }

      return false;
   }

   /**
    * Returns false, not true, when reading fails, so a failed read never passes as type 0.
    */
   public static boolean isType0(byte[] tlvType) {
      try {
         if (0 == LittleEndianCodec.readShort(tlvType)) {
            return true;
         }
      } catch (Exception e) {
      }

      return false;
   }

   public static boolean isType6(byte[] tlvType) {
      try {
         if (6 == LittleEndianCodec.readShort(tlvType)) {
            return true;
         }
      } catch (Exception e) {
      }

      return false;
   }
}

/*
 * Presents the inherited fields of a CertParser as strings and byte arrays: raw and reformatted
 * validity dates, hex renderings of the serial, value and extension bytes, a label picked from the
 * extension encoding, and text packets built from the two ContentInfoParser readers, sizeReader
 * and tagReader. Most methods are thin accessors. The packet methods run through buildPacket and
 * joinReversed, which walk a reader's certificates from last to first. The date methods run
 * through getPartByIndex, getIndexedFromJ and parseDate. The byte[] constructor hands its input to
 * CertParser, which fills the fields these methods read.
 */
package com.dalleria.oms.auth.utility.crypto;

import com.dalleria.oms.asm.model.AuthenticatorInfoTable;
import com.dalleria.oms.auth.command.AuthChange;

public class CryptoValue extends CertParser {
   
   /**
    * Caller-set text that getFormatted and getFormattedQ pass as input. It starts as an empty
    * string, not null.
    */
   public String text = "";

   public CryptoValue() {
   }

   public String getText() {
      return this.text;
   }

   /**
    * Returns sizeReader's signature bytes as a String through getStringV, whatever reader a caller
    * later passes to buildPacket.
    */
   public String getEncoded() {
      return this.getStringV(this.sizeReader, this.text);
   }

   /**
    * Takes the raw notAfterDate text and slices its first three two-character groups (positions
    * 0-2, 2-4 and 4-6), putting separator strings around them. The text must be at least six
    * characters long, or substring throws.
    */
   public String formatGrouped() {
      String date = this.getIndexedFromJ(0);
      return AuthenticatorInfoTable.decodeString("") + date.substring(0, 2) + AuthChange.decodeString("") + date.substring(2, 4) + AuthenticatorInfoTable.decodeString("") + date.substring(4, 6) + AuthChange.decodeString("");
   }

   public String getBodyString() {
      return "" + this.tag;
   }

   /**
    * Takes the separator first and the input second, the reverse of buildPacket's order, and uses
    * tagReader.
    */
   public String transformPair(String separator, String input) {
      return this.buildPacket(this.tagReader, input, separator);
   }

   // picks a label by comparing the extension value against the known encodings
   public String detectType() {
      // The label comes from the first constant for which compareArrays returns 0. The checks run
      // in this fixed order, and the labels alternate between the two decoding helpers.
      Asn1Codec codec = new Asn1Codec();
       byte[] encoded = this.extensions.value.encoded;
       if (codec.compareArrays(encoded, DerConstants.ENCODED_A) == 0) {
           return new String(AuthenticatorInfoTable.decodeString(""));
       } else if (codec.compareArrays(encoded, DerConstants.ENCODED_F) == 0) {
           return new String(AuthChange.decodeString(""));
       } else if (codec.compareArrays(encoded, DerConstants.ENCODED_LA) == 0) {
           return new String(AuthenticatorInfoTable.decodeString(""));
       } else if (codec.compareArrays(encoded, DerConstants.ENCODED_E) == 0) {
           return new String(AuthChange.decodeString(""));
       } else if (codec.compareArrays(encoded, DerConstants.ENCODED_GA) == 0) {
           return new String(AuthenticatorInfoTable.decodeString(""));
       } else if (codec.compareArrays(encoded, DerConstants.ENCODED_B) == 0) {
           return new String(AuthChange.decodeString(""));
       } else if (codec.compareArrays(encoded, DerConstants.ENCODED_C) == 0) {
           return new String(AuthenticatorInfoTable.decodeString(""));
       } else if (codec.compareArrays(encoded, DerConstants.ENCODED_V) == 0) {
           return new String(AuthChange.decodeString(""));
       } else if (codec.compareArrays(encoded, DerConstants.ENCODED_BA) == 0) {
           return new String(AuthenticatorInfoTable.decodeString(""));
       } else if (codec.compareArrays(encoded, DerConstants.ENCODED_DA) == 0) {
           return new String(AuthChange.decodeString(""));
       } else if (codec.compareArrays(encoded, DerConstants.ENCODED_D) == 0) {
           return new String(AuthenticatorInfoTable.decodeString(""));
       } else if (codec.compareArrays(encoded, DerConstants.ENCODED_XA) == 0) {
           return new String(AuthChange.decodeString(""));
       } else if (codec.compareArrays(encoded, DerConstants.ENCODED_JA) == 0) {
           return new String(AuthenticatorInfoTable.decodeString(""));
       } else if (codec.compareArrays(encoded, DerConstants.ENCODED_IA) == 0) {
           return new String(AuthChange.decodeString(""));
       } else {
           // This is the fifteenth and last comparison. An encoding that matches none of the
           // constants falls through to the final label.
           return codec.compareArrays(encoded, DerConstants.ENCODED_H) == 0 ? new String(AuthenticatorInfoTable.decodeString("")) : new String(AuthChange.decodeString(""));
       }
   }

   public String getStringZ() {
      // Returns sizeReader's digest as text; getStringL does the same for tagReader.
      return this.decodeE(this.sizeReader);
   }

   public String decodeN() {
      // HexCodec renders the serial bytes as lowercase hex with separators.
      return HexCodec.toHexLowerSeparated(this.serial);
   }

   public String getStoredS() {
      return this.name;
   }

   public String getPart(int index) {
      return this.getPartByIndex(index);
   }

   public String getIndexed(int index) {
      return this.getIndexedFromJ(index);
   }

   public String trimTrailingChar() {
      // joinReversed ends every certificate line with the separator, so cutting the last character
      // removes the final separator when it is one character long. With certificateCount 0 the
      // joined text is empty, and substring(0, -1) throws StringIndexOutOfBoundsException.
      String joined = this.joinReversed(this.sizeReader, this.text, AuthChange.decodeString(""));
      return joined.substring(0, joined.length() - 1);
   }

   public String getStringE() {
      // Appends the version to a decoded prefix string.
      return "" + AuthChange.decodeString("") + this.version;
   }

   public String decodeO() {
      // Shows as hex the same extension bytes that detectType compares.
      return HexCodec.toHexLowerSeparated(this.extensions.value.encoded);
   }

   public String formatSplit() {
      // Slices like formatGrouped, but reads notBeforeDate and has the two separator helpers in
      // swapped positions.
      String date = this.getPartByIndex(0);
      return AuthChange.decodeString("") + date.substring(0, 2) + AuthenticatorInfoTable.decodeString("") + date.substring(2, 4) + AuthChange.decodeString("") + date.substring(4, 6) + AuthenticatorInfoTable.decodeString("");
   }

   public String getFormattedQ() {
      // Builds a packet from tagReader with the stored text.
      return this.buildPacket(this.tagReader, this.text, AuthenticatorInfoTable.decodeString(""));
   }

   public void setText(String text) {
      this.text = text;
   }

   /**
    * Index 0 returns the raw notBeforeDate text. Indexes 1 and 2 return parseDate results, each
    * with its own separator string. Any other index returns an empty string.
    */
   public String getPartByIndex(int index) {
      if (index == 0) {
         return new String(this.notBeforeDate);
      } else if (index == 1) {
         return this.parseDate(new String(this.notBeforeDate), AuthenticatorInfoTable.decodeString(""));
      } else {
         return index == 2 ? this.parseDate(new String(this.notBeforeDate), AuthChange.decodeString("")) : "";
      }
   }

   public byte[] getLastTwentyBytes() {
      // Copies the final 20 bytes of the extensions' totalLength array. An array shorter than 20
      // makes arraycopy throw IndexOutOfBoundsException.
      byte[] raw = this.getRawJ();
      byte[] tail = new byte[20];
      System.arraycopy(raw, raw.length - 20, tail, 0, 20);
      return tail;
   }

   /**
    * Reads the first eight characters as two-digit year, month, day and hour fields. Each digit is
    * turned into its value by subtracting 48, the ASCII code of '0', so the text must start with
    * at least eight ASCII digits.
    */
   public String parseDate(String date, String separator) {
      byte[] bytes = date.getBytes();
      // days per month; February has 29 so that a leap day stays in its month
      int[] monthDays = new int[]{31, 29, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31};
      String result;
      if (date != null) {
         int year = (bytes[0] - 48) * 10 + bytes[1] - 48;
         int month = (bytes[2] - 48) * 10 + bytes[3] - 48;
         int day = (bytes[4] - 48) * 10 + bytes[5] - 48;
         int hour = (bytes[6] - 48) * 10 + bytes[7] - 48;
         // Two-digit years above 50 map to 19xx and the rest to 20xx, so 99 gives 1999 and 25
         // gives 2025.
         if (year > 50) {
            year += 1900;
         } else {
            year += 2000;
         }

         // add nine hours; past 23 the day rolls over
         hour += 9;
         if (hour > 23) {
            day++;
         }

         if (day > monthDays[month - 1]) {
            month++;
         }

         // A month pushed past 12 raises the shown year. For 991231200000Z: hour 20+9=29, day 32
         // is above 31, month becomes 13, and the shown year is 2000.
         int shownYear = month > 12 ? year + 1 : year;
         String yearText = new Integer(shownYear).toString();
         String yearMonth;
         // Months below 10 and days below 10 are joined with a different helper string than
         // two-digit values.
         if (month < 10) {
            yearMonth = yearText + AuthenticatorInfoTable.decodeString("") + month;
         } else {
            yearMonth = yearText + AuthChange.decodeString("") + month;
         }

         if (day < 10) {
            return yearMonth + AuthenticatorInfoTable.decodeString("") + day;
         }

         result = yearMonth + AuthChange.decodeString("") + day;
      } else {
         result = "";
      }

      return result;
   }

   public String encodeWith(String input) {
      String joined = this.joinReversed(this.sizeReader, input, AuthChange.decodeString(""));
      return joined;
   }

   public String decodeC() {
      // Renders the inherited value bytes as lowercase hex with separators.
      String hex = HexCodec.toHexLowerSeparated(this.value);
      return hex;
   }

   /**
    * Passes the encoded bytes to CertParser, which fills the inherited fields; it can throw
    * CryptoException as declared.
    */
   public CryptoValue(byte[] data) throws CryptoException {
      super(data);
   }

   public String transformWith(String input, String separator) {
      String joined = this.joinReversed(this.sizeReader, input, separator);
      return joined;
   }

   public String wrapLine(String input) {
      String packet = this.buildPacket(this.tagReader, input, AuthChange.decodeString(""));
      return packet;
   }

   public String getFormatted() {
      String packet = this.buildPacket(this.sizeReader, this.text, AuthChange.decodeString(""));
      return packet;
   }

   // joins this value, the reader's certificates in reverse order, its digest and its content
   public String buildPacket(ContentInfoParser reader, String input, String separator) {
      // The header uses getEncoded, which always reads sizeReader's signature, even when reader is
      // tagReader.
      String prefix = new String();
      String header = "" + AuthenticatorInfoTable.decodeString("") + this.getEncoded() + separator;
      String packet = prefix + header;

      // Emits certificates from the last index down to 0, each followed by the separator. With two
      // certificates the order is header, certificate 1, certificate 0, digest, content.
      for(int index = reader.certificateCount - 1; index >= 0; --index) {
         String line = "" + AuthChange.decodeString("") + new String(reader.certificates[index]) + separator;
         packet = packet + line;
      }

      String digestLine = "" + AuthenticatorInfoTable.decodeString("") + new String(reader.digest) + separator;
      packet = packet + digestLine;
      // The content line has no separator after it, so the packet has no trailing separator.
      String contentLine = "" + AuthChange.decodeString("") + new String(reader.content);
      return packet + contentLine;
   }

   public int computeHash() {
      // Base64Codec.hashOf computes the hash over the bytes of a decoded constant string and the
      // notAfterDate bytes.
      return Base64Codec.hashOf(AuthenticatorInfoTable.decodeString("").getBytes(), this.notAfterDate);
   }

   public byte[] getRawX() {
      return this.secondBlock;
   }

   public String joinReversed(ContentInfoParser reader, String input, String separator) {
      // Each certificate line gets a prefix from the decoding helper and ends with the separator.
      // A certificateCount of 0 yields an empty string.
      StringBuffer buffer = new StringBuffer();

      for(int index = reader.certificateCount - 1; index >= 0; --index) {
         String line = "" + AuthenticatorInfoTable.decodeString("") + new String(reader.certificates[index]) + separator;
         buffer.append(line);
      }

      return buffer.toString();
   }

   public String transformWithEmpty(String input) {
      // Builds a packet from sizeReader with the given input and a decoded separator.
      String packet = this.buildPacket(this.sizeReader, input, AuthenticatorInfoTable.decodeString(""));
      return packet;
   }

   public String getStringL() {
      String digest = this.decodeE(this.tagReader);
      return digest;
   }

   public byte[] getRawJ() {
      return this.extensions.totalLength;
   }

   // decoded signature text up to the first marker
   public String decodeToZero() {
      byte[] signature = this.getVBytes(this.sizeReader);
      char[] chars = Base64Codec.decodeToChars(signature, signature.length);
      String decoded = new String(chars);
      int markerIndex = decoded.indexOf(AuthenticatorInfoTable.decodeString(""));
      // When the marker is absent, the whole decoded text is kept.
      if (markerIndex < 0) {
         decoded = decoded.substring(0);
      } else {
         decoded = decoded.substring(0, markerIndex);
      }

      return decoded;
   }

   /**
    * Mirrors getPartByIndex for notAfterDate, with the separator helpers swapped for indexes 1 and
    * 2.
    */
   public String getIndexedFromJ(int index) {
      if (index == 0) {
         return new String(this.notAfterDate);
      } else if (index == 1) {
         return this.parseDate(new String(this.notAfterDate), AuthChange.decodeString(""));
      } else {
         return index == 2 ? this.parseDate(new String(this.notAfterDate), AuthenticatorInfoTable.decodeString("")) : "";
      }
   }

   public String getStringV(ContentInfoParser reader, String input) {
      String signature = new String(reader.signature);
      return signature;
   }

   public byte[] getVBytes(ContentInfoParser reader) {
      return reader.signature;
   }

   public String encryptWithZ(String input, String separator) {
      String packet = this.buildPacket(this.sizeReader, input, separator);
      return packet;
   }

   public String encryptZ(String input) {
      String signature = this.getStringV(this.sizeReader, input);
      return signature;
   }

   public PublicKeyDecoder parseN() throws CryptoException {
      // Builds a key decoder from the serial bytes; its constructor can throw CryptoException.
      PublicKeyDecoder decoder = new PublicKeyDecoder(this.serial);
      return decoder;
   }

   public byte[] getNBytes() {
      return this.serial;
   }

   public String decodeE(ContentInfoParser reader) {
      String digest = new String(reader.digest);
      return digest;
   }

   public byte[] getRawF() {
      return this.firstBlock;
   }

   public byte[] getRawV() {
      byte[] raw = this.rawValue;
      return raw;
   }
}

/*
 * Holds the fields of a nested tag-length-value message and writes them out as bytes.
 * serializeMessage wraps everything under tag 15873. It writes the header from buildHeader first:
 * key, version block, nonce, extension, lifetime block and signature, all under tag 15875. Then
 * comes a body, which is a payload entry under tag 15880, or under tag 15879 when extended is set,
 * in which case unit entries follow the payload. The calc*Length methods size each level before
 * writing so that arrays are allocated exactly. Setters check nothing; missing fields or a key
 * that is not 9 bytes long raise ProtocolException only during serialization.
 */
package com.priretec.fido.tlv2;

import com.priretec.fido.bytes.LittleEndianCodec;
import com.priretec.fido.tlv.ProtocolException;
import com.priretec.fido.util.ValueUtil;
import com.dalleria.oms.asm.command.AppRegistration;
import com.dalleria.oms.auth.utility.crypto.ContentInfoParser;

import java.util.Arrays;

public class AuthMessage {
   private byte[] signature;
   /**
    * Must be exactly 9 bytes when serializing, because validateFields rejects any other length.
    */
   private byte[] key;
   private byte[] payload;
   private Short sequence;
   private Integer sessionId;
   private byte[] nonce;
   private Byte mode;
   private Integer lifetime;
   private byte[] extension;
   /**
    * Chooses the body form: false writes the payload alone under tag 15880, and true adds the
    * units under tag 15879. It also decides getTag.
    */
   private boolean extended;
   /**
    * Not used by serialization or matches. It is written only through the package-private setRaw
    * and appears in toString.
    */
   private byte[] raw;
   private Short version;
   /**
    * Written only in the extended body, each unit under tag 11781. matches compares units even
    * when extended is false.
    */
   private byte[][] units;
   private Short type;

   /**
    * Size of the header content, not counting its own 4-byte tag and length. A 32-byte nonce, an
    * empty extension and a 64-byte signature give 32 + 0 + 64 + 48 = 144. Validation runs first,
    * so a null field raises ProtocolException before any .length access. The sum is cast to short,
    * so totals above 32767 wrap to a negative value.
    */
   private short calcFixedLength() throws ProtocolException {
      try {
         this.validateFields();
      } catch (ProtocolException e) {
         throw e;
      }

      // 28 covers the 9-byte key entry, the 7-byte version block and the nonce's tag/length;
      // the rest is extension, lifetime block and signature, each with a 2-byte tag and 2-byte length
      return (short)(this.nonce.length + 28 + 2 + 2 + this.extension.length + 2 + 2 + 4 + 4 + 2 + 2 + this.signature.length);
   }

   /**
    * Size of the payload entry: a 2-byte tag, a 2-byte length and the bytes, so 10 payload bytes
    * give 14. A null payload raises ProtocolException.
    */
   private short calcPayloadLength() throws ProtocolException {
      short len = 0;
      if (this.payload == null) {
         throw new ProtocolException(ContentInfoParser.decodeString(""));
      } else {
         len = (short)(len + (this.payload.length + 4));
         return len;
      }
   }

   /**
    * Size of the record content: the header (its fixed length plus its own 4-byte tag and length),
    * then the body content chosen by extended, plus 4 more bytes for the body's tag and length. A
    * fixed length of 144 with a 10-byte basic payload gives 148 + 14 + 4 = 166.
    */
   private short calcRecordLength() throws ProtocolException {
      short len = 0;
      len = (short)(len + (this.calcFixedLength() + 4));
      int len1;
      if (this.extended) {
         len1 = len + this.calcUnitsLength();
      } else {
         len1 = len + this.calcPayloadLength();
      }

      len = (short)(len1 + 4);
      return len;
   }

   /**
    * Size of the extended body content: the payload entry, plus for each unit 4 bytes of tag and
    * length and the unit's bytes. A payload of 10 bytes with units of 3 and 5 bytes gives 14 + 7 +
    * 9 = 30. An empty units array leaves only the payload entry. A null payload, a null units
    * array or a null unit raises ProtocolException.
    */
   private short calcUnitsLength() throws ProtocolException {
      short len = 0;
      if (this.payload == null) {
         throw new ProtocolException(AppRegistration.unscramble(""));
      } else if (this.units == null) {
         throw new ProtocolException(ContentInfoParser.decodeString(""));
      } else {
         len = (short)(len + (this.payload.length + 4));

         for(int i = 0; i < this.units.length; ++i) {
            len = (short)(len + 4);
            if (this.units[i] == null) {
               throw new ProtocolException(AppRegistration.unscramble(""));
            }

            len = (short)(len + this.units[i].length);
         }

         return len;
      }
   }

   public byte[] getRaw() {
      return this.raw;
   }

   /**
    * Returns the tag that the body is written under, not the outer tag 15873 that serializeMessage
    * uses.
    */
   public short getTag() {
      return this.isExtended() ? (short)15879 : (short)15880;
   }

   /**
    * Total bytes that serializeMessage produces: the record content plus its 4-byte tag and
    * length, so 166 becomes 170. It runs validation and throws just as serializeMessage does.
    */
   public short getLength() throws ProtocolException {
      short len = 0;
      len = (short)(len + (this.calcRecordLength() + 4));
      return len;
   }

   public byte[] getSignature() {
      return this.signature;
   }

   public byte[] getNonce() {
      return this.nonce;
   }

   /**
    * The array is allocated from calcFixedLength before anything is written, so the field order
    * and sizes here must stay in step with that sum. Tags are written with writeShort2, while
    * lengths and numeric fields are written with writeShort.
    */
   public byte[] buildHeader() throws ProtocolException {
      short headerLen = this.calcFixedLength();
      byte[] header = new byte[headerLen + 4];
      int offset = 0;
      LittleEndianCodec.writeShort2((short)15875, header, offset);
      offset += 2;
      LittleEndianCodec.writeShort(headerLen, header, offset);
      offset += 2;
      LittleEndianCodec.writeShort2((short)11787, header, offset);
      offset += 2;
      LittleEndianCodec.writeShort((short)this.key.length, header, offset);
      offset += 2;
      LittleEndianCodec.copyInto(this.key, header, offset);
      offset += this.key.length;
      LittleEndianCodec.writeShort2((short)11790, header, offset);
      offset += 2;
      // The block length of 7 is version (2) + mode (1) + type (2) + sequence (2).
      LittleEndianCodec.writeShort((short)7, header, offset);
      offset += 2;
      // Unboxes wrapper fields; validateFields has already thrown for any of them that is null.
      LittleEndianCodec.writeShort(this.version, header, offset);
      offset += 2;
      header[offset++] = this.mode;
      LittleEndianCodec.writeShort(this.type, header, offset);
      offset += 2;
      LittleEndianCodec.writeShort(this.sequence, header, offset);
      offset += 2;
      LittleEndianCodec.writeShort2((short)11786, header, offset);
      offset += 2;
      LittleEndianCodec.writeShort((short)this.nonce.length, header, offset);
      offset += 2;
      LittleEndianCodec.copyInto(this.nonce, header, offset);
      offset += this.nonce.length;
      LittleEndianCodec.writeShort2((short)11785, header, offset);
      offset += 2;
      LittleEndianCodec.writeShort((short)this.extension.length, header, offset);
      offset += 2;
      LittleEndianCodec.copyInto(this.extension, header, offset);
      offset += this.extension.length;
      LittleEndianCodec.writeShort2((short)11789, header, offset);
      offset += 2;
      // The length of 8 covers two 4-byte ints, lifetime and then sessionId.
      LittleEndianCodec.writeShort((short)8, header, offset);
      offset += 2;
      LittleEndianCodec.writeInt(this.lifetime, header, offset);
      offset += 4;
      LittleEndianCodec.writeInt(this.sessionId, header, offset);
      offset += 4;
      LittleEndianCodec.writeShort2((short)11788, header, offset);
      offset += 2;
      LittleEndianCodec.writeShort((short)this.signature.length, header, offset);
      offset += 2;
      // This is the last write, so offset is not advanced: the signature fills the array exactly
      // to its end.
      LittleEndianCodec.copyInto(this.signature, header, offset);
      return header;
   }

   @Override
   public String toString() {
      StringBuilder sb = new StringBuilder();
      sb.insert(0, AppRegistration.unscramble("")).append(Arrays.toString(this.key)).append(ContentInfoParser.decodeString("")).append(this.version).append(AppRegistration.unscramble("")).append(this.mode).append(ContentInfoParser.decodeString("")).append(this.type).append(AppRegistration.unscramble("")).append(this.sequence).append(ContentInfoParser.decodeString("")).append(Arrays.toString(this.nonce)).append(AppRegistration.unscramble("")).append(Arrays.toString(this.extension)).append(ContentInfoParser.decodeString("")).append(this.lifetime).append(AppRegistration.unscramble("")).append(this.sessionId).append(ContentInfoParser.decodeString("")).append(Arrays.toString(this.signature)).append(AppRegistration.unscramble("")).append(this.extended).append(ContentInfoParser.decodeString("")).append(Arrays.toString(this.payload)).append(AppRegistration.unscramble("")).append(Arrays.toString(this.units)).append(ContentInfoParser.decodeString("")).append(Arrays.toString(this.raw)).append(AppRegistration.unscramble(""));
      return sb.toString();
   }

   public byte[] getPayload() {
      return this.payload;
   }

   public byte[] getKey() {
      return this.key;
   }

   public void setKey(byte[] key) {
      this.key = key;
   }

   public Short getVersion() {
      return this.version;
   }

   /**
    * Needs only the payload, so it works even when header fields are unset. Ten payload bytes give
    * an 18-byte array: a 4-byte tag and length, then a 14-byte entry.
    */
   public byte[] serializeBasic() throws ProtocolException {
      short len = this.calcPayloadLength();
      byte[] message = new byte[len + 4];
      int offset = 0;
      LittleEndianCodec.writeShort2((short)15880, message, offset);
      offset += 2;
      LittleEndianCodec.writeShort(len, message, offset);
      offset += 2;
      LittleEndianCodec.writeShort2((short)11782, message, offset);
      offset += 2;
      LittleEndianCodec.writeShort((short)this.payload.length, message, offset);
      offset += 2;
      LittleEndianCodec.copyInto(this.payload, message, offset);
      return message;
   }

   /**
    * The body is chosen by extended. Units are ignored when extended is false, but payload is
    * required in both forms.
    */
   public byte[] serializeMessage() throws ProtocolException {
      short fullLen = this.calcRecordLength();
      byte[] record = new byte[fullLen + 4];
      int offset = 0;
      LittleEndianCodec.writeShort2((short)15873, record, offset);
      offset += 2;
      LittleEndianCodec.writeShort(fullLen, record, offset);
      offset += 2;
      byte[] header = this.buildHeader();
      LittleEndianCodec.copyInto(header, record, offset);
      offset += header.length;
      byte[] payload;
      if (this.extended) {
         payload = this.serializeExtended();
      } else {
         payload = this.serializeBasic();
      }

      LittleEndianCodec.copyInto(payload, record, offset);
      offset += payload.length;
      // Compares the bytes written with the precomputed size, which catches drift between the
      // length methods and the body writers.
      if (offset != fullLen + 4) {
         throw new ProtocolException(ContentInfoParser.decodeString(""));
      } else {
         return record;
      }
   }

   public void setVersion(Short version) {
      this.version = version;
   }

   public byte[] getExtension() {
      return this.extension;
   }

   public void setPayload(byte[] payload) {
      this.payload = payload;
   }

   public void setExtension(byte[] extension) {
      this.extension = extension;
   }

   /**
    * Checks the header fields in a fixed order and throws on the first one missing. Payload and
    * units are left to the body length methods.
    */
   private void validateFields() throws ProtocolException {
      if (this.key == null || this.key.length != 9) {
         throw new ProtocolException(ContentInfoParser.decodeString(""));
      } else if (this.version == null) {
         throw new ProtocolException(AppRegistration.unscramble(""));
      } else if (this.mode == null) {
         throw new ProtocolException(ContentInfoParser.decodeString(""));
      } else if (this.type == null) {
         throw new ProtocolException(AppRegistration.unscramble(""));
      } else if (this.sequence == null) {
         throw new ProtocolException(ContentInfoParser.decodeString(""));
      } else if (this.nonce == null) {
         throw new ProtocolException(AppRegistration.unscramble(""));
      } else if (this.extension == null) {
         throw new ProtocolException(ContentInfoParser.decodeString(""));
      } else if (this.lifetime == null) {
         throw new ProtocolException(AppRegistration.unscramble(""));
      } else if (this.sessionId == null) {
         throw new ProtocolException(ContentInfoParser.decodeString(""));
      } else if (this.signature == null) {
         throw new ProtocolException(AppRegistration.unscramble(""));
      }
   }

   public Short getType() {
      return this.type;
   }

   public Integer getLifetime() {
      return this.lifetime;
   }

   public void setNonce(byte[] nonce) {
      this.nonce = nonce;
   }

   public void setSessionId(Integer sessionId) {
      this.sessionId = sessionId;
   }

   public void setType(Short type) {
      this.type = type;
   }

   public void setSignature(byte[] signature) {
      this.signature = signature;
   }

   /**
    * Units are written in array order after the payload entry. A 10-byte payload with units of 3
    * and 5 bytes gives a 34-byte array.
    */
   public byte[] serializeExtended() throws ProtocolException {
      short len = this.calcUnitsLength();
      byte[] message = new byte[len + 4];
      int offset = 0;
      LittleEndianCodec.writeShort2((short)15879, message, offset);
      offset += 2;
      LittleEndianCodec.writeShort(len, message, offset);
      offset += 2;
      LittleEndianCodec.writeShort2((short)11782, message, offset);
      offset += 2;
      LittleEndianCodec.writeShort((short)this.payload.length, message, offset);
      offset += 2;
      LittleEndianCodec.copyInto(this.payload, message, offset);
      offset += this.payload.length;

      // calcUnitsLength has already thrown for any null unit, so every entry here has bytes to
      // copy.
      for(int i = 0; i < this.units.length; ++i) {
         LittleEndianCodec.writeShort2((short)11781, message, offset);
         offset += 2;
         LittleEndianCodec.writeShort((short)this.units[i].length, message, offset);
         offset += 2;
         LittleEndianCodec.copyInto(this.units[i], message, offset);
         offset += this.units[i].length;
      }

      return message;
   }

   /**
    * Returns false for a null other or at the first differing field. raw is not compared, and
    * units are compared even when neither message is extended.
    */
   public boolean matches(AuthMessage other) {
      if (other == null) {
         return false;
      } else if (!ValueUtil.equalsBytes(this.key, other.getKey())) {
         return false;
      } else if (!ValueUtil.equalsShort(this.version, other.getVersion())) {
         return false;
      } else if (!ValueUtil.equalsByte(this.mode, other.getMode())) {
         return false;
      } else if (!ValueUtil.equalsShort(this.type, other.getType())) {
         return false;
      } else if (!ValueUtil.equalsShort(this.sequence, other.getSequence())) {
         return false;
      } else if (!ValueUtil.equalsBytes(this.nonce, other.getNonce())) {
         return false;
      } else if (!ValueUtil.equalsBytes(this.extension, other.getExtension())) {
         return false;
      } else if (!ValueUtil.equalsInteger(this.lifetime, other.getLifetime())) {
         return false;
      } else if (!ValueUtil.equalsInteger(this.sessionId, other.getSessionId())) {
         return false;
      } else if (!ValueUtil.equalsBytes(this.signature, other.getSignature())) {
         return false;
      } else if (this.isExtended() != other.isExtended()) {
         return false;
      } else if (!ValueUtil.equalsBytes(this.payload, other.getPayload())) {
         return false;
      } else {
         return ValueUtil.equalsByteMatrix(this.units, other.getUnits());
      }
   }

   public Byte getMode() {
      return this.mode;
   }

   public byte[][] getUnits() {
      return this.units;
   }

   public Short getSequence() {
      return this.sequence;
   }

   public Integer getSessionId() {
      return this.sessionId;
   }

   public boolean isExtended() {
      return this.extended;
   }

   public void setExtended(boolean extended) {
      this.extended = extended;
   }

   public void setMode(Byte mode) {
      this.mode = mode;
   }

   public void setUnits(byte[][] units) {
      this.units = units;
   }

   /**
    * Package-private, so only code in this package can set the raw bytes.
    */
   void setRaw(byte[] raw) {
      this.raw = raw;
   }

   public void setSequence(Short sequence) {
      this.sequence = sequence;
   }

   public void setLifetime(Integer lifetime) {
      this.lifetime = lifetime;
   }
}

/*
 * Builds the binary tag-length-value encoding of a registration assertion from fields set one at a
 * time through setters. encode() writes outer tag 15873 and places two blocks under it. The first
 * is the authenticator data from encodeAuthenticatorInfo(). The second is either a
 * signature-plus-certificates block (encodeAttestation) or a signature-only block
 * (encodeSignature), depending on attestationBasicFull. Each encoder sizes its buffer with a
 * matching compute*Length method. computeDataLength runs validateFields, so every required field
 * must be set before encode, encodeAuthenticatorInfo or getAttestationTotalLength is called.
 */
package com.priretec.fido.uaf.auth.assertion;

import com.priretec.fido.uaf.application.DiscoveryData;
import com.priretec.fido.uaf.auth.common.AuthException;
import com.priretec.fido.uaf.util.FIDODebug;
import com.priretec.fido.uaf.util.TLVHelper;

import java.util.Arrays;

/**
 * Every item written here is a 2-byte tag, then a 2-byte length, then the value, which is why the
 * length code adds 4 for each item's header.
 */
public class RegAssertion {
   /**
    * Each entry is written as its own tag-11781 item after the signature. It is read only when
    * attestationBasicFull is true, and then the array and every entry must be non-null.
    */
   private byte[][] certificates;
   private Byte authenticationMode;
   private Short authenticatorVersion;
   /**
    * validateFields requires exactly 9 bytes, and the fixed 28 in computeDataLength depends on
    * that size.
    */
   private byte[] AAID;
   private byte[] publicKey;
   /**
    * signCounter and regCounter are written together as one 8-byte value under tag 11789,
    * signCounter first.
    */
   private Integer signCounter;
   private Integer regCounter;
   private byte[] keyId;
   /**
    * Not encoded, compared in matches or printed by toString; it is only stored and returned.
    */
   private byte[] bioId;
   private byte[] finalChallenge;
   private Short signatureAlgAndEncoding;
   private Short publicKeyAlgAndEncoding;
   private boolean attestationBasicFull;
   /**
    * Settable only from within this package, and used only by toString; it is neither encoded nor
    * compared.
    */
   private byte[] kRD;
   /**
    * Required by both attestation forms, since each of them starts with this signature item.
    */
   private byte[] signature;

   /**
    * Gives the full byte count that encode() returns: the outer item's value length plus its
    * 4-byte header. It runs all field validation, so it can throw.
    */
   public short getAttestationTotalLength() throws AuthException {
      return (short)(this.computeAttestationLength() + 4);
   }

   private short computeSignatureTlvLength() throws AuthException {
      if(this.signature == null) {
         throw new AuthException(DiscoveryData.decodeXor(""));
      }
      // Gives the size of the signature item including its own header; for example, a 72-byte
      // signature gives 76, and encodeSignature adds another 4 for the tag-15880 header to make an
      // 80-byte buffer.
      return (short)(this.signature.length + 4);
   }

   private short computeAttestationLength() throws AuthException {
      // The +4 covers the header of the authenticator-data item.
      short length = (short)(this.computeDataLength() + 4);
      int attestationLength;
      if(this.attestationBasicFull) {
         attestationLength = this.computeCertificatesTlvLength();
      } else {
         attestationLength = this.computeSignatureTlvLength();
      }

      // The +4 covers the header of the attestation block. Example: a 32-byte challenge, 32-byte
      // keyId and 65-byte key give data 177, so 181 for that item; a 72-byte signature-only block
      // gives 80, for a total of 261, and getAttestationTotalLength reports 265.
      attestationLength += 4;
      length = (short)(length + (short)attestationLength);
      return length;
   }

   private short computeDataLength() throws AuthException {
      // Validation runs first so that the length reads below never meet a null array.
      this.validateFields();
      // the fixed part covers all tag/length headers, the 9-byte AAID, the assertion info and the counters
      return (short)(this.finalChallenge.length + 28 + 2 + 2 + this.keyId.length + 2 + 2 + 4 + 4 + 2 + 2 + this.publicKey.length);
   }

   /**
    * Example: a 72-byte signature and certificates of 500 and 600 bytes give 76 + 504 + 604 =
    * 1184.
    */
   private short computeCertificatesTlvLength() throws AuthException {
      if(this.signature == null) {
         throw new AuthException(DiscoveryData.decodeXor(""));
      } else if(this.certificates == null) {
         throw new AuthException(DiscoveryData.decodeXor(""));
      } else {
         int signatureLength = this.signature.length + 4;
         int certificatesLength = 0;

         for(int index = 0; index < this.certificates.length; ++index) {
            certificatesLength += 4;
            if(this.certificates[index] == null) {
               throw new AuthException(DiscoveryData.decodeXor(""));
            }

            certificatesLength += this.certificates[index].length;
         }

         // The sum is narrowed to short, so the result only matches the real size while it stays
         // within 32767.
         return (short)(signatureLength + certificatesLength);
      }
   }

   /**
    * Checks fields in a fixed order, so only the first missing field is reported. The signature
    * and certificates are checked separately by the length methods.
    */
   private void validateFields() throws AuthException {
      if(this.AAID == null || this.AAID.length != 9) {
         throw new AuthException(DiscoveryData.decodeXor(""));
      } else if(this.authenticatorVersion == null) {
         throw new AuthException(DiscoveryData.decodeXor(""));
      } else if(this.authenticationMode == null) {
         throw new AuthException(DiscoveryData.decodeXor(""));
      } else if(this.signatureAlgAndEncoding == null) {
         throw new AuthException(DiscoveryData.decodeXor(""));
      } else if(this.publicKeyAlgAndEncoding == null) {
         throw new AuthException(DiscoveryData.decodeXor(""));
      } else if(this.finalChallenge == null) {
         throw new AuthException(DiscoveryData.decodeXor(""));
      } else if(this.keyId == null) {
         throw new AuthException(DiscoveryData.decodeXor(""));
      } else if(this.signCounter == null) {
         throw new AuthException(DiscoveryData.decodeXor(""));
      } else if(this.regCounter == null) {
         throw new AuthException(DiscoveryData.decodeXor(""));
      } else if(this.publicKey == null) {
         throw new AuthException(DiscoveryData.decodeXor(""));
      }
   }

   public byte[] encodeSignature() throws AuthException {
      short length = this.computeSignatureTlvLength();
      // The layout is the tag-15880 header at 0, then the inner signature header at 4, then the
      // signature bytes from 8.
      byte[] buffer = new byte[length + 4];
      TLVHelper.writeShort((short)15880, buffer, 0);
      TLVHelper.putShort(length, buffer, 2);
      TLVHelper.writeShort((short)11782, buffer, 4);
      TLVHelper.putShort((short)this.signature.length, buffer, 6);
      TLVHelper.copyInto(this.signature, buffer, 8);
      return buffer;
   }

   public byte[] encodeAuthenticatorInfo() throws AuthException {
      short length = this.computeDataLength();
      byte[] buffer = new byte[length + 4];
      TLVHelper.writeShort((short)15875, buffer, 0);
      TLVHelper.putShort(length, buffer, 2);
      TLVHelper.writeShort((short)11787, buffer, 4);
      TLVHelper.putShort((short)this.AAID.length, buffer, 6);
      TLVHelper.copyInto(this.AAID, buffer, 8);
      // Offset 17: the outer header plus the AAID item's header (8) plus the 9 AAID bytes.
      int offset = this.AAID.length + 4 + 4;
      TLVHelper.writeShort((short)11790, buffer, offset);
      // 7 bytes: the version (2), the mode (1), and the two algorithm/encoding codes (2 each),
      // filled at offsets +4, +6, +7 and +9.
      TLVHelper.putShort((short)7, buffer, offset + 2);
      TLVHelper.writeShortChecked(this.authenticatorVersion.shortValue(), buffer, offset + 4);
      buffer[offset + 6] = this.authenticationMode.byteValue();
      TLVHelper.writeShortChecked(this.signatureAlgAndEncoding.shortValue(), buffer, offset + 7);
      TLVHelper.writeShortChecked(this.publicKeyAlgAndEncoding.shortValue(), buffer, offset + 9);
      // Skips the 4-byte header and 7-byte value just written, giving offset 28 when the AAID is 9
      // bytes.
      offset += 11;
      TLVHelper.writeShort((short)11786, buffer, offset);
      TLVHelper.putShort((short)this.finalChallenge.length, buffer, offset + 2);
      TLVHelper.copyInto(this.finalChallenge, buffer, offset + 4);
      offset += this.finalChallenge.length + 4;
      TLVHelper.writeShort((short)11785, buffer, offset);
      TLVHelper.putShort((short)this.keyId.length, buffer, offset + 2);
      TLVHelper.copyInto(this.keyId, buffer, offset + 4);
      offset += this.keyId.length + 4;
      TLVHelper.writeShort((short)11789, buffer, offset);
      // 8 bytes hold the two 4-byte counters.
      TLVHelper.putShort((short)8, buffer, offset + 2);
      TLVHelper.writeInt(this.signCounter.intValue(), buffer, offset + 4);
      TLVHelper.writeInt(this.regCounter.intValue(), buffer, offset + 8);
      offset += 12;
      TLVHelper.writeShort((short)11788, buffer, offset);
      TLVHelper.putShort((short)this.publicKey.length, buffer, offset + 2);
      TLVHelper.copyInto(this.publicKey, buffer, offset + 4);
      return buffer;
   }

   public byte[] encode() throws AuthException {
      short length = this.computeAttestationLength();
      int totalLength = length + 4;
      byte[] buffer = new byte[totalLength];
      TLVHelper.writeShort((short)15873, buffer, 0);
      TLVHelper.putShort(length, buffer, 2);
      // The returned block already has its own tag-15875 header, so it is copied whole after the
      // outer header. Field validation runs again inside it.
      byte[] authenticatorInfo = this.encodeAuthenticatorInfo();
      TLVHelper.copyInto(authenticatorInfo, buffer, 2 + 2);
      int offset = 2 + 2 + authenticatorInfo.length;
      byte[] attestation;
      if(this.attestationBasicFull) {
         attestation = this.encodeAttestation();
      } else {
         attestation = this.encodeSignature();
      }

      TLVHelper.copyInto(attestation, buffer, offset);
      // Confirms that the pieces actually written fill exactly the size computed up front.
      if(offset + attestation.length != totalLength) {
         throw new AuthException(DiscoveryData.decodeXor(""));
      } else {
         return buffer;
      }
   }

   public byte[] encodeAttestation() throws AuthException {
      short length = this.computeCertificatesTlvLength();
      byte[] buffer = new byte[length + 4];
      TLVHelper.writeShort((short)15879, buffer, 0);
      TLVHelper.putShort(length, buffer, 2);
      TLVHelper.writeShort((short)11782, buffer, 4);
      TLVHelper.putShort((short)this.signature.length, buffer, 6);
      TLVHelper.copyInto(this.signature, buffer, 8);
      int index = 0;

      // Certificate items start right after the 4-byte outer header, the 4-byte signature header
      // and the signature bytes.
      for(int offset = this.signature.length + 4 + 4; index < this.certificates.length; ++index) {
         TLVHelper.writeShort((short)11781, buffer, offset);
         TLVHelper.putShort((short)this.certificates[index].length, buffer, offset + 2);
         TLVHelper.copyInto(this.certificates[index], buffer, offset + 4);
         offset += this.certificates[index].length + 4;
      }

      return buffer;
   }

   public Short getAuthenticatorVersion() {
      return this.authenticatorVersion;
   }

   public Byte getAuthenticationMode() {
      return this.authenticationMode;
   }

   public Short getSignatureAlgAndEncoding() {
      return this.signatureAlgAndEncoding;
   }

   public Short getPublicKeyAlgAndEncoding() {
      return this.publicKeyAlgAndEncoding;
   }

   public byte[] getFinalChallenge() {
      return this.finalChallenge;
   }

   /**
    * Setters keep the caller's array or boxed value as given, and getters return the stored
    * reference, so later changes to an array show up in the next encoding.
    */
   public void setFinalChallenge(byte[] finalChallenge) {
      this.finalChallenge = finalChallenge;
   }

   public byte[] getKeyId() {
      return this.keyId;
   }

   public void setKeyId(byte[] keyId) {
      this.keyId = keyId;
   }

   public Integer getSignCounter() {
      return this.signCounter;
   }

   public Integer getRegCounter() {
      return this.regCounter;
   }

   public void setRegCounter(Integer regCounter) {
      this.regCounter = regCounter;
   }

   public byte[] getPublicKey() {
      return this.publicKey;
   }

   public void setPublicKey(byte[] publicKey) {
      this.publicKey = publicKey;
   }

   public boolean isAttestationBasicFull() {
      return this.attestationBasicFull;
   }

   public void setAttestationBasicFull(boolean attestationBasicFull) {
      this.attestationBasicFull = attestationBasicFull;
   }

   public byte[] getSignature() {
      return this.signature;
   }

   public byte[][] getCertificates() {
      return this.certificates;
   }

   public void setAuthenticatorVersion(Short value) {
      this.authenticatorVersion = value;
   }

   public void setAuthenticationMode(Byte value) {
      this.authenticationMode = value;
   }

   public void setSignatureAlgAndEncoding(Short value) {
      this.signatureAlgAndEncoding = value;
   }

   public void setPublicKeyAlgAndEncoding(Short value) {
      this.publicKeyAlgAndEncoding = value;
   }

   public void setSignCounter(Integer value) {
      this.signCounter = value;
   }

   public void setSignature(byte[] signature) {
      this.signature = signature;
   }

   public void setCertificates(byte[][] certificates) {
      this.certificates = certificates;
   }

   public byte[] getAAID() {
      return this.AAID;
   }

   public void setAAID(byte[] aaid) {
      this.AAID = aaid;
   }

   public byte[] getKRD() {
      return this.kRD;
   }

   void setKRD(byte[] kRD) {
      this.kRD = kRD;
   }

   public byte[] getBioId() {
      return this.bioId;
   }

   public void setBioId(byte[] bioId) {
      this.bioId = bioId;
   }

   /**
    * Returns false at the first field that differs, comparing every encoded field, the attestation
    * flag, the signature and then the certificates. bioId and kRD are not compared.
    */
   public boolean matches(RegAssertion assertion) {
      if(assertion == null) {
         return false;
      } else if(!FIDODebug.equalsBytes(this.AAID, assertion.getAAID())) {
         return false;
      } else if(!FIDODebug.equalsShort(this.authenticatorVersion, assertion.getAuthenticatorVersion())) {
         return false;
      } else if(!FIDODebug.equalsByte(this.authenticationMode, assertion.getAuthenticationMode())) {
         return false;
      } else if(!FIDODebug.equalsShort(this.signatureAlgAndEncoding, assertion.getSignatureAlgAndEncoding())) {
         return false;
      } else if(!FIDODebug.equalsShort(this.publicKeyAlgAndEncoding, assertion.getPublicKeyAlgAndEncoding())) {
         return false;
      } else if(!FIDODebug.equalsBytes(this.finalChallenge, assertion.getFinalChallenge())) {
         return false;
      } else if(!FIDODebug.equalsBytes(this.keyId, assertion.getKeyId())) {
         return false;
      } else if(!FIDODebug.equalsInteger(this.signCounter, assertion.getSignCounter())) {
         return false;
      } else if(!FIDODebug.equalsInteger(this.regCounter, assertion.getRegCounter())) {
         return false;
      } else if(!FIDODebug.equalsBytes(this.publicKey, assertion.getPublicKey())) {
         return false;
      } else if(this.isAttestationBasicFull() != assertion.isAttestationBasicFull()) {
         return false;
      } else {
         return !FIDODebug.equalsBytes(this.signature, assertion.getSignature())?false:FIDODebug.equalsNestedBytes(this.certificates, assertion.getCertificates());
      }
   }

   public short getAssertionTag() {
      // Returns the same tag that encode() puts on the attestation block for the current flag:
      // 15879 with certificates, 15880 for a signature only.
      return this.isAttestationBasicFull()? (short)15879 : (short)15880;
   }

   public String toString() {
      // Renders every encoded field plus the flag, the signature, the certificates and kRD between
      // fixed label strings; bioId is left out.
      return DiscoveryData.decodeXor("") + Arrays.toString(this.AAID) + DiscoveryData.decodeXor("") + this.authenticatorVersion + DiscoveryData.decodeXor("") + this.authenticationMode + DiscoveryData.decodeXor("") + this.signatureAlgAndEncoding + DiscoveryData.decodeXor("") + this.publicKeyAlgAndEncoding + DiscoveryData.decodeXor("") + Arrays.toString(this.finalChallenge) + DiscoveryData.decodeXor("") + Arrays.toString(this.keyId) + DiscoveryData.decodeXor("") + this.signCounter + DiscoveryData.decodeXor("") + this.regCounter + DiscoveryData.decodeXor("") + Arrays.toString(this.publicKey) + DiscoveryData.decodeXor("") + this.attestationBasicFull + DiscoveryData.decodeXor("") + Arrays.toString(this.signature) + DiscoveryData.decodeXor("") + Arrays.toString(this.certificates) + DiscoveryData.decodeXor("") + Arrays.toString(this.kRD) + DiscoveryData.decodeXor("");
   }
}

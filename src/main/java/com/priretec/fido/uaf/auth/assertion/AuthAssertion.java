/*
 * Builds the byte encoding of an authentication assertion as nested tag-length-value records, and
 * compares two assertions field by field. Callers fill the fields through setters. validate and
 * computeLength check the fields and size the unsigned body, and toTlv writes that body.
 * toSignedTlv wraps the body and the signature in one outer record, whose size getTotalLength
 * reports. No size is cached: each call recomputes it from the current fields, and bioId and
 * signedData are never encoded.
 */
package com.priretec.fido.uaf.auth.assertion;

import com.priretec.fido.uaf.auth.common.AuthException;
import com.priretec.fido.uaf.util.ETRICertificate;
import com.priretec.fido.uaf.util.FIDODebug;
import com.priretec.fido.uaf.util.TLVHelper;
import com.dalleria.touchen.onepass.sdk.structs.KeyStrings;

import java.util.Arrays;

public class AuthAssertion {
    private byte[] signature;
    private byte[] signedData;
    private byte[] bioId;
    private byte[] finalChallenge;
    private byte[] authnrNonce;

    // must be 9 bytes long
    private byte[] AAID;
    /**
     * Written together with authenticationMode and signatureAlgAndEncoding in one 5-byte record.
     */
    private Short authenticatorVersion;

    private Byte authenticationMode;  // 1 byte
    private Short signatureAlgAndEncoding;
    /**
     * Required when authenticationMode is 2 and forbidden when it is 1; other modes accept either.
     */
    private byte[] trContentHash;
    private byte[] keyId;
    private Integer signCounter;  // 4 bytes

    /**
     * Returns the size of the body's contents, excluding the body's own 4-byte tag and length
     * header. validate runs first, so the mode comparisons below never unbox a null Byte. Example:
     * a 9-byte AAID, 8-byte nonce, 32-byte challenge, no content hash and 32-byte keyId give
     * 13+4+5+12+36+4+36+8 = 118.
     */
    private short computeLength() throws AuthException {
        validate();
        // mode 1 forbids a transaction content hash, mode 2 requires one
        if (this.authenticationMode == 1 && this.trContentHash != null) {
            throw new AuthException(KeyStrings.unscrambleText(""));
        } else if (this.authenticationMode == 2 && this.trContentHash == null) {
            throw new AuthException(ETRICertificate.unscrambleText(""));
        }

        // The total is held in a short, so all fields together must stay within 32767 bytes.
        short length = 0;

        length += this.AAID.length + 4;
        length += 4;  // authenticatorVersion tag and length
        length += 5;  // authenticatorVersion, authenticationMode, signatureAlgAndEncoding
        length += this.authnrNonce.length + 4;
        length += this.finalChallenge.length + 4;
        // An absent content hash still costs its 4-byte header, because toTlv writes the tag with
        // a zero length.
        length += (this.trContentHash == null ? 0 : this.trContentHash.length) + 4;
        length += this.keyId.length + 4;
        length += 4 + 4; // signCounter
        return length;
    }

    /**
     * Adds the full body record (contents plus its 4-byte header) and the signature record. With
     * the 118-byte example and a 64-byte signature this is 122 + 68 = 190. Throws when no
     * signature has been set.
     */
    private short computeSignedLength() throws AuthException {
        short length = 0;
        length += computeLength() + 4;    // signed TLV header

        if (this.signature == null) {
            throw new AuthException(KeyStrings.unscrambleText(""));
        }

        length += this.signature.length + 4;  // signature
        return length;
    }

    public byte[] getSignature() {
        return this.signature;
    }

    /**
     * Size of the whole array that toSignedTlv returns, outer header included: 194 bytes in the
     * example above.
     */
    public short getTotalLength() throws AuthException {
        return (short) (4 + computeSignedLength());
    }

    public byte[] getSignedData() {
        return signedData;
    }

    /**
     * Writes each field as a two-byte tag, a two-byte length and the value, moving idx by hand in
     * the same order that computeLength counts them. The array is sized from computeLength, so
     * adding a field means changing both methods.
     */
    public byte[] toTlv() throws AuthException {
        byte[] tlv = new byte[computeLength() + 4];
        int idx = 0;
        // Outer body tag; its length value covers the contents only, not these 4 header bytes.
        TLVHelper.writeShort((short) 15876, tlv, idx);
        idx += 2;
        TLVHelper.putShort(computeLength(), tlv, idx);
        idx += 2;

        TLVHelper.writeShort((short) 11787, tlv, idx);
        idx += 2;
        TLVHelper.putShort((short) this.AAID.length, tlv, idx);
        idx += 2;
        TLVHelper.copyInto(this.AAID, tlv, idx);
        idx += this.AAID.length;

        TLVHelper.writeShort((short) 11790, tlv, idx);
        idx += 2;
        // One record carries three values, version (2 bytes), mode (1) and algorithm-and-encoding
        // (2), hence the length 5.
        TLVHelper.putShort((short) 5, tlv, idx);
        idx += 2;
        TLVHelper.writeShortChecked(this.authenticatorVersion, tlv, idx);
        idx += 2;

        tlv[idx] = this.authenticationMode;

        idx += 1;
        TLVHelper.writeShortChecked(this.signatureAlgAndEncoding, tlv, idx);
        idx += 2;

        TLVHelper.writeShort((short) 11791, tlv, idx);
        idx += 2;
        TLVHelper.putShort((short) this.authnrNonce.length, tlv, idx);
        idx += 2;
        TLVHelper.copyInto(this.authnrNonce, tlv, idx);
        idx += this.authnrNonce.length;

        TLVHelper.writeShort((short) 11786, tlv, idx);
        idx += 2;
        TLVHelper.putShort((short) this.finalChallenge.length, tlv, idx);
        idx += 2;
        TLVHelper.copyInto(this.finalChallenge, tlv, idx);
        idx += this.finalChallenge.length;

        TLVHelper.writeShort((short) 11792, tlv, idx);
        idx += 2;
        // A missing hash is written as the tag with a zero length and no value.
        if (this.trContentHash == null) {
            TLVHelper.putShort((short) 0x0, tlv, idx);
            idx += 2;
        } else {
            TLVHelper.putShort((short) this.trContentHash.length, tlv, idx);
            idx += 2;
            TLVHelper.copyInto(this.trContentHash, tlv, idx);
            idx += this.trContentHash.length;
        }

        TLVHelper.writeShort((short) 11785, tlv, idx);
        idx += 2;
        TLVHelper.putShort((short) this.keyId.length, tlv, idx);
        idx += 2;
        TLVHelper.copyInto(this.keyId, tlv, idx);
        idx += this.keyId.length;

        // Sign counter record: a fixed length of 4 followed by the integer.
        TLVHelper.writeShort((short) 11789, tlv, idx);
        idx += 2;
        TLVHelper.putShort((short) 4, tlv, idx);
        idx += 2;
        TLVHelper.writeInt(this.signCounter, tlv, idx);

        idx += 4;
        // Throws when the bytes written here drift from the sizes counted in computeLength.
        if (idx != tlv.length) {
            throw new AuthException(ETRICertificate.unscrambleText(""));
        }
        return tlv;
    }

    public byte[] getFinalChallenge() {
        return this.finalChallenge;
    }

    public byte[] getKeyId() {
        return this.keyId;
    }

    public byte[] getAuthnrNonce() {
        return this.authnrNonce;
    }

    public byte[] getAAID() {
        return this.AAID;
    }

    /**
     * Prints every field except bioId; byte arrays appear as decimal lists through
     * Arrays.toString.
     */
    @Override
    public String toString() {
        return ETRICertificate.unscrambleText("")
                + Arrays.toString(AAID)
                + KeyStrings.unscrambleText("") + authenticatorVersion
                + ETRICertificate.unscrambleText("") + authenticationMode
                + KeyStrings.unscrambleText("") + signatureAlgAndEncoding
                + ETRICertificate.unscrambleText("") + Arrays.toString(authnrNonce)
                + KeyStrings.unscrambleText("") + Arrays.toString(finalChallenge)
                + ETRICertificate.unscrambleText("") + Arrays.toString(trContentHash)
                + KeyStrings.unscrambleText("") + Arrays.toString(keyId)
                + ETRICertificate.unscrambleText("") + signCounter
                + KeyStrings.unscrambleText("") + Arrays.toString(signature)
                + ETRICertificate.unscrambleText("") + Arrays.toString(signedData)
                + KeyStrings.unscrambleText("");
    }

    /**
     * Checks only that values are present and that the AAID is 9 bytes long. The signature is
     * checked in computeSignedLength, and the content hash rule depends on the mode in
     * computeLength.
     */
    private void validate() throws AuthException {
        if (this.AAID == null || this.AAID.length != 9) {
            throw new AuthException(KeyStrings.unscrambleText(""));
        }

        if (this.authenticatorVersion == null) {
            throw new AuthException(ETRICertificate.unscrambleText(""));
        }
        if (this.authenticationMode == null) {
            throw new AuthException(KeyStrings.unscrambleText(""));
        }
        if (this.signatureAlgAndEncoding == null) {
            throw new AuthException(ETRICertificate.unscrambleText(""));
        }

        if (this.authnrNonce == null) {
            throw new AuthException(KeyStrings.unscrambleText(""));
        }
        if (this.finalChallenge == null) {
            throw new AuthException(ETRICertificate.unscrambleText(""));
        }
        if (this.keyId == null) {
            throw new AuthException(KeyStrings.unscrambleText(""));
        }
        if (this.signCounter == null) {
            throw new AuthException(ETRICertificate.unscrambleText(""));
        }
    }

    public void setSignature(byte[] signature) {
        this.signature = signature;
    }

    public void setBioId(byte[] bioId) {
        this.bioId = bioId;
    }

    public void setFinalChallenge(byte[] finalChallenge) {
        this.finalChallenge = finalChallenge;
    }

    /**
     * Package-private, so only code in this package can set the signed bytes; neither encoder
     * reads them.
     */
    void setSignedData(byte[] signedData) {
        this.signedData = signedData;
    }

    public byte[] getBioId() {
        return bioId;
    }

    public void setAuthnrNonce(byte[] authnrNonce) {
        this.authnrNonce = authnrNonce;
    }

    /**
     * Produces an outer record whose value is the full body record from toTlv followed by the
     * signature record. computeSignedLength runs first, so a missing signature or invalid field
     * throws before anything is allocated.
     */
    public byte[] toSignedTlv() throws AuthException {
        short signatureDataLength = computeSignedLength();

        byte[] tlv = new byte[signatureDataLength + 4];
        int idx = 0;

        TLVHelper.writeShort((short) 15874, tlv, idx);
        idx += 2;

        // The outer length covers the nested body record and the signature record, but not this
        // 4-byte header.
        TLVHelper.putShort(signatureDataLength, tlv, idx);
        idx += 2;

        // toTlv revalidates and resizes the body itself; its length equals the computeLength() + 4
        // already counted in signatureDataLength.
        byte[] bodyTlv = toTlv();
        TLVHelper.copyInto(bodyTlv, tlv, idx);
        idx += bodyTlv.length;

        // signature
        TLVHelper.writeShort((short) 11782, tlv, idx);
        idx += 2;
        TLVHelper.putShort((short) this.signature.length, tlv, idx);
        idx += 2;
        TLVHelper.copyInto(this.signature, tlv, idx);
        idx += this.signature.length;

        if (idx != tlv.length) {
            throw new AuthException(KeyStrings.unscrambleText(""));
        }

        return tlv;
    }

    /**
     * Compares AAID, mode, version, nonce, challenge, keyId, signature, algorithm, counter and
     * content hash through the FIDODebug helpers, and returns false at the first difference. bioId
     * and signedData take no part, and a null argument gives false.
     */
    public boolean matches(AuthAssertion a) {
        if (a == null) {
            return false;
        }
        if (!FIDODebug.equalsBytes(this.AAID, a.getAAID())) {
            return false;
        }
        if (!FIDODebug.equalsByte(this.authenticationMode, Byte.valueOf(a.getAuthenticationMode()))) {
            return false;
        }
        if (!FIDODebug.equalsShort(this.authenticatorVersion, a.getAuthenticatorVersion())) {
            return false;
        }
        if (!FIDODebug.equalsBytes(this.authnrNonce, a.getAuthnrNonce())) {
            return false;
        }
        if (!FIDODebug.equalsBytes(this.finalChallenge, a.getFinalChallenge())) {
            return false;
        }
        if (!FIDODebug.equalsBytes(this.keyId, a.getKeyId())) {
            return false;
        }
        if (!FIDODebug.equalsBytes(this.signature, a.getSignature())) {
            return false;
        }
        if (!FIDODebug.equalsShort(this.signatureAlgAndEncoding, a.getSignatureAlgAndEncoding())) {
            return false;
        }
        if (!FIDODebug.equalsInteger(this.signCounter, a.getSignCounter())) {
            return false;
        }
        if (!FIDODebug.equalsBytes(this.trContentHash, a.getTrContentHash())) {
            return false;
        }
        return true;
    }

    public Short getSignatureAlgAndEncoding() {
        return signatureAlgAndEncoding;
    }

    public void setAAID(byte[] AAID) {
        this.AAID = AAID;
    }

    public void setAuthenticatorVersion(Short authenticatorVersion) {
        this.authenticatorVersion = authenticatorVersion;
    }

    /**
     * Unboxes the stored Byte, so it throws NullPointerException when the mode was never set.
     */
    public byte getAuthenticationMode() {
        return authenticationMode;
    }

    public Short getAuthenticatorVersion() {
        return authenticatorVersion;
    }

    public Integer getSignCounter() {
        return signCounter;
    }

    public byte[] getTrContentHash() {
        return trContentHash;
    }

    public void setAuthenticationMode(Byte authenticationMode) {
        this.authenticationMode = authenticationMode;
    }

    public void setKeyId(byte[] keyId) {
        this.keyId = keyId;
    }

    public void setSignatureAlgAndEncoding(Short signatureAlgAndEncoding) {
        this.signatureAlgAndEncoding = signatureAlgAndEncoding;
    }

    public void setTrContentHash(byte[] trContentHash) {
        this.trContentHash = trContentHash;
    }

    public void setSignCounter(Integer signCounter) {
        this.signCounter = signCounter;
    }
}

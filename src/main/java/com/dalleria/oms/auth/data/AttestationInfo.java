/*
 * Mutable holder for attestation data: public key, attestation and signature bytes, version, flags
 * and timestamp, with a labelled toString for logging. Setters store the caller's arrays by
 * reference, and getters return those same arrays.
 */
package com.dalleria.oms.auth.data;

import com.dalleria.oms.auth.utility.crypto.SignedEnvelope;

import java.util.Arrays;

public class AttestationInfo {
    private byte[] attestation;
    private int flags;
    private byte[] publicKey;
    private byte[] signature;
    private long timestamp;
    private int version;

    public byte[] getAttestation() {
        return this.attestation;
    }

    public byte[] getPublicKey() {
        return this.publicKey;
    }

    public long getTimestamp() {
        return this.timestamp;
    }

    @Override
    public String toString() {
        // Labels come from two decoding helpers used in turn, each followed by one field value.
        // The order is public key, version, flags, attestation, timestamp, signature, then a
        // closing label. Arrays print via Arrays.toString, so a null array prints as "null".
        StringBuilder sb = new StringBuilder(SignedEnvelope.decodeLiteral(""));
        sb.append(Arrays.toString(this.publicKey));
        sb.append(AuthDataUtil.unscramble(""));
        sb.append(this.version);
        sb.append(SignedEnvelope.decodeLiteral(""));
        sb.append(this.flags);
        sb.append(AuthDataUtil.unscramble(""));
        sb.append(Arrays.toString(this.attestation));
        sb.append(SignedEnvelope.decodeLiteral(""));
        sb.append(this.timestamp);
        sb.append(AuthDataUtil.unscramble(""));
        sb.append(Arrays.toString(this.signature));
        sb.append(SignedEnvelope.decodeLiteral(""));
        return sb.toString();
    }

    public int getFlags() {
        return this.flags;
    }

    public void setSignature(byte[] signature) {
        this.signature = signature;
    }

    public byte[] getSignature() {
        return this.signature;
    }

    public void setAttestation(byte[] attestation) {
        this.attestation = attestation;
    }

    public int getVersion() {
        return this.version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public void setPublicKey(byte[] publicKey) {
        this.publicKey = publicKey;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }
}

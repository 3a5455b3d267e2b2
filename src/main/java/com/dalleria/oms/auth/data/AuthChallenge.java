/*
 * Mutable holder for a challenge, public key, key handle and counter. Setters keep the caller's
 * arrays as given.
 */
package com.dalleria.oms.auth.data;

import com.dalleria.oms.asm.model.TokenInfoTable;
import com.dalleria.oms.auth.utility.crypto.Asn1Codec;

import java.util.Arrays;

public class AuthChallenge {
    private int counter;
    private byte[] keyHandle;
    /**
     * challenge and publicKey start as null, as keyHandle does by default; counter starts at 0.
     */
    private byte[] challenge = null;
    private byte[] publicKey = null;

    public byte[] getKeyHandle() {
        return this.keyHandle;
    }

    public byte[] getPublicKey() {
        return this.publicKey;
    }

    public byte[] getChallenge() {
        return this.challenge;
    }

    @Override
    public String toString() {
        // Labels from TokenInfoTable and Asn1Codec alternate between challenge, public key, key
        // handle and counter, with a closing label at the end. A null array prints as "null".
        StringBuilder sb = new StringBuilder(TokenInfoTable.decodeString(""));
        sb.append(Arrays.toString(this.challenge));
        sb.append(Asn1Codec.unmaskString(""));
        sb.append(Arrays.toString(this.publicKey));
        sb.append(TokenInfoTable.decodeString(""));
        sb.append(Arrays.toString(this.keyHandle));
        sb.append(Asn1Codec.unmaskString(""));
        sb.append(this.counter);
        sb.append(TokenInfoTable.decodeString(""));
        return sb.toString();
    }

    public void setChallenge(byte[] challenge) {
        this.challenge = challenge;
    }

    public void setKeyHandle(byte[] keyHandle) {
        this.keyHandle = keyHandle;
    }

    public int getCounter() {
        return this.counter;
    }

    public void setPublicKey(byte[] publicKey) {
        this.publicKey = publicKey;
    }

    public void setCounter(int counter) {
        this.counter = counter;
    }
}

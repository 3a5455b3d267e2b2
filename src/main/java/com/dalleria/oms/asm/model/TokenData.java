/*
 * Groups a byte payload, a label and a byte digest behind plain getters and setters with no
 * validation.
 */
package com.dalleria.oms.asm.model;

import com.dalleria.oms.auth.utility.crypto.CryptoException2;

import java.util.Arrays;

public class TokenData {

    private byte[] payload;

    private String label;

    private byte[] digest;

    public byte[] getDigest() {
        return digest;
    }

    public String getLabel() {
        return label;
    }

    public byte[] getPayload() {
        return payload;
    }

    /**
     * Stores the caller's array reference, not a copy, so later changes to that array show through
     * getPayload and toString; setDigest behaves the same way.
     */
    public void setPayload(byte[] data) {
        payload = data;
    }

    public void setLabel(String lbl) {
        label = lbl;
    }

    public void setDigest(byte[] dgst) {
        digest = dgst;
    }

    /**
     * Arrays.toString renders each array as bracketed, comma-separated signed byte values, e.g.
     * [1, -2], or as null when unset.
     */
    @Override
    public String toString() {
        StringBuilder content = new StringBuilder().insert(0, CryptoException2.decodeString(""));
        content.append(label)
               .append(CryptoException2.decodeString(""))
               .append(Arrays.toString(payload))
               .append(CryptoException2.decodeString(""))
               .append(Arrays.toString(digest))
               .append(CryptoException2.decodeString(""));
        return content.toString();
    }

}

/*
 * Mutable holder that pairs a key handle with its public key and an integer count. The setters
 * keep the array references they are given and the getters hand back those same references, so
 * outside changes to the arrays show through.
 */
package com.dalleria.oms.auth.data;

import com.dalleria.oms.auth.utility.crypto.HexCodec;

import java.util.Arrays;

public class KeyHandleData {
    private byte[] keyHandle;
    private byte[] publicKey;
    private int count;

    public byte[] getKeyHandle() {
        return keyHandle;
    }

    public byte[] getPublicKey() {
        return publicKey;
    }

    public int getCount() {
        return count;
    }

    public void setKeyHandle(byte[] keyHandle) {
        this.keyHandle = keyHandle;
    }

    public void setPublicKey(byte[] publicKey) {
        this.publicKey = publicKey;
    }

    public void setCount(int count) {
        this.count = count;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        // Inserting at offset 0 of an empty builder works like an append. Arrays.toString prints a
        // null array as the word null, so toString works before either array is set.
        sb.insert(0, HexCodec.xorDecode(""));
        sb.append(Arrays.toString(keyHandle)).append(HexCodec.xorDecode("")).append(count);
        sb.append(HexCodec.xorDecode("")).append(Arrays.toString(publicKey)).append(HexCodec.xorDecode(""));
        return sb.toString();
    }
}

/*
 * Mutable holder for a single short, 0 until set, whose toString places the number between two
 * fixed strings.
 */
package com.dalleria.oms.asm.model;

import com.dalleria.oms.auth.data.TokenTable;
import com.dalleria.oms.auth.utility.crypto.Sha1Digest;

public class ShortValue {

    private short value;

    public short getValue() {
        return value;
    }

    public void setValue(short val) {
        value = val;
    }

    @Override
    public String toString() {
        StringBuilder content = new StringBuilder().insert(0, Sha1Digest.xorDecode(""));
        content.append(value).append(TokenTable.xorDecode(""));
        return content.toString();
    }

}

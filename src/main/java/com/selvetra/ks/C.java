package com.selvetra.ks;

/** Key derivation from device values: 20 bytes from the whole input. */
public class C {
    public void i(byte[] out, byte[] in) {
        b_2.derive(out, in, in.length, 4);
    }
}

package com.selvetra.ks;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/** SHA-1 based derivations: each fills 20 bytes of out from the first len bytes of in. */
public final class b_2 {
    private b_2() {
    }

    public static void a(byte[] out, byte[] in, int len) {
        derive(out, in, len, 1);
    }

    public static void b(byte[] out, byte[] in, int len) {
        derive(out, in, len, 2);
    }

    public static void c(byte[] out, byte[] in, int len) {
        derive(out, in, len, 3);
    }

    // SHA-1(in || counter), counter as 4 bytes big-endian (KDF1 style)
    static void derive(byte[] out, byte[] in, int len, int counter) {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-1");
            md.update(in, 0, len);
            md.update(new byte[] {0, 0, 0, (byte) counter});
            System.arraycopy(md.digest(), 0, out, 0, Math.min(20, out.length));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}

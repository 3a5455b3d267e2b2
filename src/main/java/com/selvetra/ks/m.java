package com.selvetra.ks;

/** Error of the certificate library, carrying its code as the message (e.g. "-1001": wrong password). */
public class m extends RuntimeException {
    /** The identity number does not match the certificate's VID. */
    public static final int ERR_IDENTITY_MISMATCH = -1100;

    public m(int code) {
        super(String.valueOf(code));
    }
}

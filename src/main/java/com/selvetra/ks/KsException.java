package com.selvetra.ks;

/** Error of KSNative's Java side, with the code it returns to its callers. */
public class KsException extends Exception {
    public static final int ERR_UNKNOWN_TYPE = -1;
    public static final int ERR_IO = -2;
    public static final int ERR_SIGN = -3;
    public static final int ERR_NATIVE = -4;
    /** Wrong password (the private key does not decrypt). */
    public static final int ERR_PASSWORD = -1001;
    public static final int ERR_FORMAT = -5;

    private final int code;

    public KsException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}

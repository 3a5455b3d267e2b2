package com.dalleria.ksw;

/**
 * Stand-in for the vendor certificate library's exception (com.dalleria.ksw, helper ksw's module; no file of it in
 * the first commit): only the members the OnePass SDK uses.
 */
public class RSKSWException extends Exception {
    private static final long serialVersionUID = 1L;

    public int errorCode;

    public RSKSWException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }
}

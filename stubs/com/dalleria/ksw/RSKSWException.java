package com.dalleria.ksw;

/**
 * Stand-in for the vendor certificate module's exception (com.dalleria.ksw, no file of it in the first commit):
 * an error code with its message, as the OnePass SDK's callers read them (errorCode, getMessage()).
 */
public class RSKSWException extends Exception {
    public int errorCode;

    public RSKSWException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }
}

package com.dalleria.touchen.onepass.biocertmanager.exception;

/**
 * Stand-in for the bio certificate module's exception (com.dalleria.touchen.onepass.biocertmanager; no file of it in
 * the first commit): a failure with the SDK result code.
 */
public class RaonException extends Exception {
    private static final long serialVersionUID = 1L;

    private final int code;

    public RaonException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}

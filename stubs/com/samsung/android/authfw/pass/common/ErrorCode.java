/*
 * Stand-in for the Samsung Pass SDK (com.samsung.android.authfw.pass), which no registry serves.
 * It answers as a device without Samsung Pass: no licence, service and authenticators not supported.
 */
package com.samsung.android.authfw.pass.common;

public final class ErrorCode {
    public static final int SUCCESS = 0;
    public static final int NOT_SUPPORTED = 2;
    public static final int NO_CERTIFICATE = 3;

    private ErrorCode() {
    }

    public static String stringValueOf(Integer code) {
        if (code == null) {
            return "UNKNOWN";
        }
        switch (code) {
            case SUCCESS: return "SUCCESS";
            case NOT_SUPPORTED: return "NOT_SUPPORTED";
            case NO_CERTIFICATE: return "NO_CERTIFICATE";
            default: return "ERROR_" + code;
        }
    }
}

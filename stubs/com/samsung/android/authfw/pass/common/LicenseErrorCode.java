/*
 * Stand-in for the Samsung Pass SDK (com.samsung.android.authfw.pass), which no registry serves.
 * It answers as a device without Samsung Pass: no licence, service and authenticators not supported.
 */
package com.samsung.android.authfw.pass.common;

public final class LicenseErrorCode {
    public static final int ACTIVATED = 176;
    public static final int NO_LICENSE = 177;

    private LicenseErrorCode() {
    }

    public static String stringValueOf(Integer code) {
        if (code == null) {
            return "UNKNOWN";
        }
        return code == ACTIVATED ? "ACTIVATED" : code == NO_LICENSE ? "NO_LICENSE" : "LICENSE_ERROR_" + code;
    }
}

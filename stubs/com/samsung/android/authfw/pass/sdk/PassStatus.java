/*
 * Stand-in for the Samsung Pass SDK (com.samsung.android.authfw.pass), which no registry serves.
 * It answers as a device without Samsung Pass: no licence, service and authenticators not supported.
 */
package com.samsung.android.authfw.pass.sdk;

public final class PassStatus {
    public static final int READY = 0;
    public static final int NEED_TO_REGISTER = 16;
    public static final int NEED_TO_ACTIVATE = 17;
    public static final int NEED_TO_UPDATE = 48;
    public static final int NOT_SUPPORTED = 255;

    private PassStatus() {
    }

    public static String stringValueOf(int status) {
        switch (status) {
            case READY: return "READY";
            case NEED_TO_REGISTER: return "NEED_TO_REGISTER";
            case NEED_TO_ACTIVATE: return "NEED_TO_ACTIVATE";
            case NEED_TO_UPDATE: return "NEED_TO_UPDATE";
            default: return "NOT_SUPPORTED";
        }
    }
}

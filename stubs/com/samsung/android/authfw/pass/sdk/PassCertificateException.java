/*
 * Stand-in for the Samsung Pass SDK (com.samsung.android.authfw.pass), which no registry serves.
 * It answers as a device without Samsung Pass: no licence, service and authenticators not supported.
 */
package com.samsung.android.authfw.pass.sdk;

public class PassCertificateException extends Exception {
    public PassCertificateException(String message) {
        super(message);
    }
}

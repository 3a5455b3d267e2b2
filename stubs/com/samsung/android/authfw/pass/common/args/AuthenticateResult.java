/*
 * Stand-in for the Samsung Pass SDK (com.samsung.android.authfw.pass), which no registry serves.
 * It answers as a device without Samsung Pass: no licence, service and authenticators not supported.
 */
package com.samsung.android.authfw.pass.common.args;

public final class AuthenticateResult {
    private final String svcAuthToken;
    private final String additionalData;

    public AuthenticateResult(String svcAuthToken, String additionalData) {
        this.svcAuthToken = svcAuthToken;
        this.additionalData = additionalData;
    }

    public String getSvcAuthToken() {
        return svcAuthToken;
    }

    public String getAdditionalData() {
        return additionalData;
    }

    @Override
    public String toString() {
        return "AuthenticateResult{" + svcAuthToken + ", " + additionalData + "}";
    }
}

/*
 * Stand-in for the Samsung Pass SDK (com.samsung.android.authfw.pass), which no registry serves.
 * It answers as a device without Samsung Pass: no licence, service and authenticators not supported.
 */
package com.samsung.android.authfw.pass.common.args;

public final class AuthenticateArgs {
    private final String[] fields;
    private String additionalData;

    private AuthenticateArgs(String[] fields) {
        this.fields = fields;
    }

    public static Builder newBuilder(String appId, String appVersion, String userId, String eventId, String bizCode,
            String authenticatorType) {
        return new Builder(new AuthenticateArgs(new String[] {appId, appVersion, userId, eventId, bizCode, authenticatorType}));
    }

    public String getAdditionalData() {
        return additionalData;
    }

    @Override
    public String toString() {
        return "AuthenticateArgs" + java.util.Arrays.toString(fields) + " " + additionalData;
    }

    public static final class Builder {
        private final AuthenticateArgs args;

        Builder(AuthenticateArgs args) {
            this.args = args;
        }

        public Builder setAdditionalData(String additionalData) {
            args.additionalData = additionalData;
            return this;
        }

        public AuthenticateArgs build() {
            return args;
        }
    }
}

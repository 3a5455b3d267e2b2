/*
 * Holds the settings for an engine authentication request: a license number, a writable profile
 * directory, a timeout, a country code and the current ABI. Callers build it through the nested
 * Builder, whose build() checks each value before copying it into the private constructor. The
 * package-private no-argument constructor skips those checks and leaves the fields at their
 * defaults.
 */
package com.telsarix.enginesdk.up;

import java.io.File;

public class AuthElement {
    private static final int DEFAULT_COUNTRY_CODE = 82;

    protected String licenseNum;
    protected String profileDirPath;
    /**
     * Filled from the running platform when any instance is constructed; the Builder has no setter
     * for it, so callers cannot override it.
     */
    protected String abi = EngineManagerWrapper.getCurrentABI();
    protected long timeOutValue;
    protected int countryCode;

    public static class Builder {
        String licenseNum = null;
        String profileDirPath = null;
        long timeOutValue = 0;
        int countryCode = DEFAULT_COUNTRY_CODE;

        public Builder() {
        }

        /**
         * Checks run in order: a null license, a null path, a negative timeout, then whether the
         * path is writable. A timeout of 0 passes. File.canWrite returns false for a path that
         * does not exist, so a missing directory fails here with the path quoted in the message.
         */
        public AuthElement build() {
            if (licenseNum == null)
                throw new IllegalArgumentException("Invalid licenseNum");
            if (profileDirPath == null)
                throw new IllegalArgumentException("Invalid profileDirPath");
            if (timeOutValue < 0)
                throw new IllegalArgumentException("Invalid timeOutValue");
            File f = new File(profileDirPath);
            if (!f.canWrite())
                throw new IllegalArgumentException("Invalid profileDirPath"
                        + "(do not access \"" + profileDirPath + "\")");
            return new AuthElement(this);
        }

        public Builder setCountryCode(int countryCode) {
            this.countryCode = countryCode;
            return this;
        }

        public Builder setLicenseNum(String licenseNum) {
            this.licenseNum = licenseNum;
            return this;
        }

        public Builder setProfileDirPath(String profileDirPath) {
            this.profileDirPath = profileDirPath;
            return this;
        }

        public Builder setTimeOutValue(long timeOutValue) {
            this.timeOutValue = timeOutValue;
            return this;
        }
    }

    public int getCountryCode() {
        return countryCode;
    }

    public String getLicenseNum() {
        return licenseNum;
    }

    public String getProfileDirPath() {
        return profileDirPath;
    }

    public long getTimeOutValue() {
        return timeOutValue;
    }

    /**
     * Leaves every field at its default except abi, with no validation; UPSymTable uses it to
     * plant marker values.
     */
    AuthElement() {
    }

    private AuthElement(Builder builder) {
        licenseNum = builder.licenseNum;
        profileDirPath = builder.profileDirPath;
        timeOutValue = builder.timeOutValue;
        countryCode = builder.countryCode;
    }
}

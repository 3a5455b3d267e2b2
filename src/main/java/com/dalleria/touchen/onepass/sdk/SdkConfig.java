package com.dalleria.touchen.onepass.sdk;

/**
 * Compile-time constants for the SDK build: build type, package, flavor, version name and code,
 * plus flags for secure mode, debug logging and test mode.
 */
public final class SdkConfig {
    public static final String EMPTY_STRING = "";
    public static final String BUILD_TYPE = "release";
    public static final String PACKAGE_NAME = "com.dalleria.touchen.onepass.sdk";
    public static final String FLAVOR_NAME = "urasm";
    public static final boolean SECURE_MODE_ENABLED = true;
    public static final String VERSION_NAME = "1.0.32.1";
    public static final boolean DEBUG_LOG_ENABLED = true;
    public static final int VERSION_CODE = 1;
    public static final boolean TEST_MODE = false;
}

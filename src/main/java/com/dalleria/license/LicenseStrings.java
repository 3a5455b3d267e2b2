package com.dalleria.license;

/**
 * String table of the license package. The callers' arguments are hidden (emptied); no decoding is done here:
 * a lookup yields the value it is given.
 */
final class LicenseStrings {
    private LicenseStrings() {
    }

    static String get(String value) {
        return value;
    }
}

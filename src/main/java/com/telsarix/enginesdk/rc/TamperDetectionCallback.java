package com.telsarix.enginesdk.rc;

/**
 * Told the outcome of an auth token request or verification of the tamper detection service.
 */
public interface TamperDetectionCallback {

    /** @param token the token for a request ("" for a verification) */
    void onGet(int result, String token);
}

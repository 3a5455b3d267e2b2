package com.dalleria.oms.callback;

/**
 * Message of the host app for a fingerprint error.
 */
public interface IOnePassFingerPrintErrorMessageCallback {
    String onAuthenticationError(int errorCode, String errorMessage, int failCount);
}

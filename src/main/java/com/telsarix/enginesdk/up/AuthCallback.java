package com.telsarix.enginesdk.up;

/**
 * Told the outcome of a licence authentication (Updater.authenticate).
 */
public interface AuthCallback {

    void done(int result, AuthElement element, AuthResult authResult);
}

/*
 * Receives lock outcomes, either a code with context and status, or counts with a Bundle.
 */
package com.priretec.lockmodule.core;

import android.os.Bundle;

public interface LockResultCallback {
    boolean handleCode(int code, String context, int lockStatus);

    boolean handleResult(boolean needUserAction, int failCount, int statusCode, Bundle params);
}

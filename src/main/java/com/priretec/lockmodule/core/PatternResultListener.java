/*
 * Declares a callback that receives an integer code, an optional byte array with a separate
 * length, and a Bundle of extras, and returns a boolean.
 */
package com.priretec.lockmodule.core;

import android.os.Bundle;

public interface PatternResultListener {
    boolean patternResult(int what, byte[] opt_data, short opt_data_len, Bundle extra_data);
}

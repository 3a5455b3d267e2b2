/*
 * Declares a single callback with no arguments and no result, for use as a completion
 * notification.
 */
package com.priretec.lockmodule.core;

public interface PatternFinishListener {
    void patternFinish();
}

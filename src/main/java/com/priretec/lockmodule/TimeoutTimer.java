/*
 * Schedules a delayed accessibility announcement for a PatternDialog. The constructor fixes the
 * delay and builds an AccessibilityEventTask tied to this timer. startTimeout then posts that task
 * on the Handler.
 */
package com.priretec.lockmodule;

import android.os.Handler;

import com.priretec.lockmodule.core.PatternLockDbManager;
import com.dalleria.common.logger.OnePassLogger;

class TimeoutTimer {
    Handler handler;
    private long millis;
    final PatternDialog dialog;
    Runnable timeoutTask;

    /**
     * The stored delay is taken from time, which is also appended to an info log line.
     */
    TimeoutTimer(PatternDialog dialog, long millis, long time) {
        this.dialog = dialog;
        // new Handler() binds to the constructing thread's Looper, so build the timer on a thread
        // with one; the task later runs there.
        this.handler = new Handler();
        this.timeoutTask = new AccessibilityEventTask(this);
        String descry = PatternLockDbManager.unscramble("");
        String decry = AuthStrings.decode("");
        OnePassLogger.d("PatternDialog", descry, decry);
        StringBuilder sb = new StringBuilder();
        sb.insert(0, AuthStrings.decode(""));
        sb.append(time);
        String decry2 = PatternLockDbManager.unscramble("");
        String sb2 = sb.toString();
        OnePassLogger.i("PatternDialog", decry2, sb2);
        this.millis = time;
        String decry3 = PatternLockDbManager.unscramble("");
        String decry4 = AuthStrings.decode("");
        OnePassLogger.d("PatternDialog", decry3, decry4);
    }

    /**
     * Each call posts another delayed run of the same task after the stored number of
     * milliseconds.
     */
    final void startTimeout() {
        this.handler.postDelayed(this.timeoutTask, this.millis);
    }
}

/*
 * Holds the state of a PatternAuthView pattern session (a mode, a copy of the pattern, a message
 * and two Bundles) and runs one delayed PatternUpdateTask on a Handler. start posts that task
 * after delay and stop withdraws it, so a posted task runs unless stop is called first. Each
 * method logs on entry and exit through OnePassLogger.
 */
package com.priretec.lockmodule.view;

import android.os.Bundle;
import android.os.Handler;

import com.priretec.lockmodule.core.ErrorMessages;
import com.priretec.lockmodule.core.CharArrayWiper;
import com.dalleria.common.logger.OnePassLogger;

class PatternTimer {

    final PatternAuthView view;
    static final int MODE_MAXWRONG = 4;
    Handler handler;
    Runnable clearRunnable;
    long delay;
    int mode = 0;
    char[] pattern = null;
    String message = null;
    Bundle dataBundle = null;
    Bundle resultBundle = null;

    // clearRunnable is posted after aTimeLap_p; aDelay_p is not used
    PatternTimer(final PatternAuthView view, long aDelay_p, long aTimeLap_p, int nMode, char[] pattern_p) {
        this.view = view;
        mode = 0;
        pattern = null;
        message = null;
        dataBundle = null;
        // new Handler() binds to the Looper of the constructing thread, so the timer must be
        // created on a thread that has one, such as the main thread; the task later runs on that
        // thread.
        handler = new Handler();
        resultBundle = null;
        clearRunnable = new PatternUpdateTask(this);
        OnePassLogger.d("PatternAuthView", ErrorMessages.decode(""), ErrorMessages.decode(""));
        OnePassLogger.i("PatternAuthView", ErrorMessages.decode(""), ErrorMessages.decode("") + nMode);
        delay = aTimeLap_p;
        mode = nMode;

        // keep a copy and wipe the caller's array
        if (pattern_p != null) {
            // After this, the pattern's characters exist only in this copy, which clearPattern
            // wipes in turn; a null argument leaves pattern null.
            pattern = pattern_p.clone();
            CharArrayWiper.wipe(pattern_p);
        }
        OnePassLogger.d("PatternAuthView", ErrorMessages.decode(""), ErrorMessages.decode(""));
    }

    final void start() {
        OnePassLogger.d("PatternAuthView", ErrorMessages.decode(""), ErrorMessages.decode(""));
        // Each call posts another run; stop removes every pending post of clearRunnable at once.
        handler.postDelayed(clearRunnable, delay);
        OnePassLogger.d("PatternAuthView", ErrorMessages.decode(""), ErrorMessages.decode(""));
    }

    public void setResultBundle(Bundle bundle) {
        OnePassLogger.d("PatternAuthView", ErrorMessages.decode(""), ErrorMessages.decode(""));
        this.resultBundle = bundle;
        OnePassLogger.d("PatternAuthView", ErrorMessages.decode(""), ErrorMessages.decode(""));

    }

    void setMessage(String aMessage_p) {
        OnePassLogger.d("PatternAuthView", ErrorMessages.decode(""), ErrorMessages.decode(""));
        message = aMessage_p;
        OnePassLogger.d("PatternAuthView", ErrorMessages.decode(""), ErrorMessages.decode(""));
    }

    final void stop() {
        OnePassLogger.d("PatternAuthView", ErrorMessages.decode(""), ErrorMessages.decode(""));
        if(handler != null){
            handler.removeCallbacks(clearRunnable);
        }
        OnePassLogger.d("PatternAuthView", ErrorMessages.decode(""), ErrorMessages.decode(""));
    }

    void setAddInfo(Bundle aBundle_p) {
        OnePassLogger.d("PatternAuthView", ErrorMessages.decode(""), ErrorMessages.decode(""));
        this.dataBundle = aBundle_p;
        OnePassLogger.d("PatternAuthView", ErrorMessages.decode(""), ErrorMessages.decode(""));
    }

    final void clearPattern() {
        OnePassLogger.d("PatternAuthView", ErrorMessages.decode(""), ErrorMessages.decode(""));
        CharArrayWiper.wipe(pattern);
        OnePassLogger.d("PatternAuthView", ErrorMessages.decode(""), ErrorMessages.decode(""));
    }
}

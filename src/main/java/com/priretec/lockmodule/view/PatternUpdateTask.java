/*
 * Runs the step that a PatternTimer was built for, reading the timer's mode, pattern, message and
 * bundles and acting on the timer's view. Depending on the mode it resets the grid's look,
 * registers, authenticates, changes or verifies a pattern, or delivers a failure result. Mode 3
 * checks the pattern through lockManager and keeps the wrong-attempt counter in step on the view
 * and in lockManager. Any mode without a case, 6 included, reports code 2. Each run ends by
 * calling clearPattern on the timer.
 */
package com.priretec.lockmodule.view;

import android.graphics.Color;

import com.priretec.lockmodule.AuthStrings;
import com.priretec.lockmodule.core.ErrorMessages;
import com.priretec.lockmodule.patternlock.DisplayMode;
import com.dalleria.common.logger.OnePassLogger;

class PatternUpdateTask implements Runnable {
    /**
     * The timer that owns this task; every field used here is read through it.
     */
    final PatternTimer clearTimer;

    PatternUpdateTask(PatternTimer clearTimer) {
        this.clearTimer = clearTimer;
    }

    @Override
    public void run() {
        OnePassLogger.d("", ErrorMessages.decode(""), AuthStrings.decode(""));
        OnePassLogger.i("", ErrorMessages.decode(""), new StringBuilder().insert(0, AuthStrings.decode("")).append(this.clearTimer.mode).toString());
        // Dispatch on the action the timer was scheduled for
        switch (this.clearTimer.mode) {
            // The reset only happens while the view's isTimerStarted flag is set; otherwise this
            // mode does nothing except clear the timer's pattern below.
            case 0:
                if (this.clearTimer.view.isTimerStarted) {
                    this.clearTimer.view.clear();
                    this.clearTimer.view.isPatternInputed = false;
                    // Colours come from the design as strings; Color.parseColor throws
                    // IllegalArgumentException if one cannot be parsed, and the grid is then left
                    // disabled.
                    this.clearTimer.view.patternView.setDotColor(Color.parseColor(this.clearTimer.view.patternDesign.getPointColor()));
                    this.clearTimer.view.patternView.setCircleColor(Color.parseColor(this.clearTimer.view.patternDesign.getSelPointColor()));
                    this.clearTimer.view.patternView.setPathColor(Color.parseColor(this.clearTimer.view.patternDesign.getLineColor()));
                    this.clearTimer.view.patternView.setEnabled(true);
                    this.clearTimer.view.iAuthenViewResult.handleCode(7, "", this.clearTimer.view.nWrongCnt);
                    break;
                }
                break;
            case 1:
                this.clearTimer.view.regist(this.clearTimer.pattern);
                break;
            case 2:
                // The same pattern is passed as both arguments.
                this.clearTimer.view.authentication(this.clearTimer.pattern, this.clearTimer.pattern);
                break;
            case 3:
                // Starts false so that an exception thrown by reqLocalRemoteAuth is handled as a
                // failed attempt.
                boolean authenticated = false;
                try {
                    authenticated = this.clearTimer.view.lockManager.reqLocalRemoteAuth(this.clearTimer.pattern, true);
                } catch (Exception e) {
                    OnePassLogger.e("", ErrorMessages.decode(""), new StringBuilder().insert(0, AuthStrings.decode("")).append(e.getMessage()).toString());
                }
                if (!authenticated) {
                    this.clearTimer.view.isPatternInputed = false;
                    // The counter grows before it is reported, so the first failure is announced
                    // as 1.
                    this.clearTimer.view.nWrongCnt++;
                    this.clearTimer.view.iAuthenViewResult.handleCode(2, this.clearTimer.view.lockManager.getMessage(), this.clearTimer.view.nWrongCnt);
                    this.clearTimer.view.setTTS(new StringBuilder().insert(0, this.clearTimer.view.getResources().getString(this.clearTimer.view.getResourceId(ErrorMessages.decode(""), AuthStrings.decode("")))).append(this.clearTimer.view.getResources().getString(this.clearTimer.view.getResourceId(ErrorMessages.decode(""), AuthStrings.decode("")))).toString());
                    // The spoken text carries the attempt number and the design's maximum; for
                    // example, a third failure with a maximum of 5 includes 3 and then 5.
                    this.clearTimer.view.setTTS(new StringBuilder().insert(0, this.clearTimer.view.lockManager.getMessage()).append(ErrorMessages.decode("")).append(this.clearTimer.view.nWrongCnt).append(AuthStrings.decode("")).append(this.clearTimer.view.patternDesign.getMaxWrongCnt()).append(ErrorMessages.decode("")).toString());
                    this.clearTimer.view.setTTS(this.clearTimer.view.getResources().getString(this.clearTimer.view.getResourceId(AuthStrings.decode(""), ErrorMessages.decode(""))));
                    this.clearTimer.view.iAuthenViewResult.handleResult(false, this.clearTimer.view.nPatternMode, this.clearTimer.view.nWrongCnt, null);
                    // The increased count is written back to lockManager so it outlasts this view
                    // instance.
                    this.clearTimer.view.lockManager.setWrongCount(this.clearTimer.view.nWrongCnt);
                    this.clearTimer.view.patternView.setDisplayMode(DisplayMode.WRONG);
                    // After the pattern is shown as WRONG, another PatternTimer on the same view
                    // is started, built with 3000, 3000 and 0.
                    new PatternTimer(this.clearTimer.view, 3000, 3000, 0, null).start();
                    break;
                }
                this.clearTimer.view.isPatternInputed = true;
                // Success resets the counter to 0 both on the view and in lockManager before code
                // 5 and a true result are reported.
                this.clearTimer.view.nWrongCnt = 0;
                this.clearTimer.view.lockManager.setWrongCount(this.clearTimer.view.nWrongCnt);
                this.clearTimer.view.iAuthenViewResult.handleCode(5, new StringBuilder().insert(0, this.clearTimer.view.getResources().getString(this.clearTimer.view.getResourceId(ErrorMessages.decode(""), AuthStrings.decode("")))).append(this.clearTimer.view.getResources().getString(this.clearTimer.view.getResourceId(ErrorMessages.decode(""), AuthStrings.decode("")))).toString(), this.clearTimer.view.nWrongCnt);
                this.clearTimer.view.iAuthenViewResult.handleResult(true, this.clearTimer.view.nPatternMode, 0, null);
                break;
            case 4:
                this.clearTimer.view.isPatternInputed = true;
                // Input is switched off and the pattern is marked as entered before the failure
                // result goes out with the timer's resultBundle.
                this.clearTimer.view.patternView.setInputEnabled(false);
                this.clearTimer.view.iAuthenViewResult.handleResult(false, this.clearTimer.view.nPatternMode, this.clearTimer.view.nWrongCnt, this.clearTimer.resultBundle);
                // The bundle is cleared after use, so a second run on the same timer passes null.
                this.clearTimer.resultBundle = null;
                break;
            case 5:
                this.clearTimer.view.setPatternDetected();
                break;
            case 7:
                // The timer's pattern is passed in the first and third positions, with its message
                // and dataBundle alongside.
                this.clearTimer.view.change(this.clearTimer.pattern, this.clearTimer.message, this.clearTimer.pattern, this.clearTimer.dataBundle);
                break;
            case 8:
                this.clearTimer.view.changeVerify(this.clearTimer.pattern, this.clearTimer.dataBundle);
                break;
            default:
                this.clearTimer.view.iAuthenViewResult.handleCode(2, AuthStrings.decode(""), this.clearTimer.view.nWrongCnt);
                break;
        }
        // Runs after every branch, including default and the mode-0 case that did nothing.
        this.clearTimer.clearPattern();
        OnePassLogger.i("", ErrorMessages.decode(""), new StringBuilder().insert(0, AuthStrings.decode("")).append(this.clearTimer.mode).toString());
        OnePassLogger.d("", ErrorMessages.decode(""), AuthStrings.decode(""));
    }
}

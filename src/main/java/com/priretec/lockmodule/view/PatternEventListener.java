/*
 * Relays events from the pattern grid to the PatternAuthView passed in at construction, and
 * reports progress through that view's iAuthenViewResult. A finished pattern is stored on the view
 * and then either treated as a one-cell case or passed to setPatternDetected. Each touched cell
 * yields a position message with code 4. A timeout reports code 7, stops the timer held in the
 * static PatternAuthView.timer, and updates the view's timer and input flags.
 */
package com.priretec.lockmodule.view;

import com.priretec.lockmodule.api.PatternManager;
import com.priretec.lockmodule.patternlock.PatternCell;
import com.priretec.lockmodule.patternlock.PatternListener;
import com.dalleria.common.logger.OnePassLogger;

import java.util.List;

class PatternEventListener implements PatternListener {
    /**
     * The view whose pattern, nWrongCnt, patternUiHelper and flags this listener reads and writes
     * directly, so it shares that state with the view's own code and with any timer acting on the
     * same view.
     */
    final PatternAuthView authView;

    PatternEventListener(PatternAuthView patternAuthView) {
        this.authView = patternAuthView;
    }

    @Override
    public void onPatternDrawn(List<PatternCell> list) {
        OnePassLogger.d("", PatternManager.decodeString(""), PatternManager.decodeString(""));
        // The drawn list replaces the view's pattern before the size check, so the one-cell branch
        // also leaves it stored on the view.
        this.authView.pattern = list;
        // A single-cell pattern reports code 2 with the helper's error text and hands control to a
        // new timer instead of calling setPatternDetected directly.
        if (this.authView.pattern.size() == 1) {
            this.authView.iAuthenViewResult.handleCode(2, this.authView.patternUiHelper.getErrorMessage(), this.authView.nWrongCnt);
            // The timer goes into the static field so that onTimeout can later stop it.
            PatternAuthView.timer = new PatternTimer(this.authView, 1000L, 1000L, 5, null);
            PatternAuthView.timer.start();
            return;
        }
        this.authView.setPatternDetected();
    }

    @Override
    public void onReset() {
    }

    @Override
    public void onPatternFeedback(List<PatternCell> list) {
        int column;
        // Only the most recently added cell matters, so the list must be non-empty or get throws
        // IndexOutOfBoundsException.
        PatternCell patternCell = list.get(list.size() - 1);
        String decodeString = "";
        // Maps row 0–2 and column 0–2 to one of nine messages; any other coordinate keeps the
        // initial value.
        switch (patternCell.getRow()) {
            case 0:
                column = patternCell.getColumn();
                if (column != 0) {
                    if (column != 1) {
                        if (column != 2) {
                            break;
                        }
                        decodeString = PatternManager.decodeString("");
                        break;
                    }
                    decodeString = PatternManager.decodeString("");
                    break;
                }
                decodeString = PatternManager.decodeString("");
                break;
            case 1:
                column = patternCell.getColumn();
                if (column != 0) {
                    if (column != 1) {
                        if (column != 2) {
                            break;
                        }
                        decodeString = PatternManager.decodeString("");
                        break;
                    }
                    decodeString = PatternManager.decodeString("");
                    break;
                }
                decodeString = PatternManager.decodeString("");
                break;
            case 2:
                column = patternCell.getColumn();
                if (column != 0) {
                    if (column != 1) {
                        if (column != 2) {
                            break;
                        }
                        decodeString = PatternManager.decodeString("");
                        break;
                    }
                    decodeString = PatternManager.decodeString("");
                    break;
                }
                decodeString = PatternManager.decodeString("");
                break;
            default:
                break;
        }
        // The cell message is wrapped between a fixed prefix and suffix before it is sent with
        // code 4 and the current wrong count.
        decodeString = new StringBuilder().insert(0, PatternManager.decodeString("")).append(decodeString).append(PatternManager.decodeString("")).toString();
        this.authView.iAuthenViewResult.handleCode(4, decodeString, this.authView.nWrongCnt);
    }

    @Override
    public void onTimeout() {
        OnePassLogger.d("", PatternManager.decodeString(""), PatternManager.decodeString(""));
        this.authView.iAuthenViewResult.handleCode(7, "", this.authView.nWrongCnt);
        // The static timer may still be null if no single-cell pattern created one.
        if (PatternAuthView.timer != null) {
            PatternAuthView.timer.stop();
        }
        if (this.authView.isTimerStarted) {
            this.authView.isTimerStarted = false;
        }
        // Marks input as done, so the view treats the pattern as entered after the timeout.
        this.authView.isPatternInputed = true;
    }
}

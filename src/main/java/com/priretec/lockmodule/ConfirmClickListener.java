/*
 * Click handler for a confirm control that closes the dialog, reporting a cancel to the lock
 * manager when no result is marked as sent. Taps during pattern entry are ignored.
 */
package com.priretec.lockmodule;

import android.view.View;

import com.priretec.lockmodule.api.PatternManager;
import com.dalleria.common.logger.OnePassLogger;

class ConfirmClickListener implements View.OnClickListener {
    final PatternDialog dialog;

    ConfirmClickListener(PatternDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // Returns silently, without logging, while a pattern is being entered.
        if (this.dialog.patternView.isPatternInputed()) {
            return;
        }
        // Modes 4, 5 and 7 each write a log line; any other mode skips logging and continues.
        if (this.dialog.mode == 4) {
            String descry = AuthStrings.decode("");
            String decry = PatternManager.decodeString("");
            OnePassLogger.i("", descry, decry);
        } else if (this.dialog.mode == 5) {
            String descry2 = AuthStrings.decode("");
            String decry2 = PatternManager.decodeString("");
            OnePassLogger.i("", descry2, decry2);
        } else if (this.dialog.mode == 7) {
            String descry3 = AuthStrings.decode("");
            String decry3 = PatternManager.decodeString("");
            OnePassLogger.i("", descry3, decry3);
        }
        // The send-result flag is cleared and then read back. sendCancel runs only if
        // isSendResult() reports false at that point.
        this.dialog.lockManager.setSendResult(false);
        if (!this.dialog.lockManager.isSendResult()) {
            this.dialog.lockManager.sendCancel();
        }
        // The dialog is dismissed on every path past the pattern-entry guard.
        this.dialog.dismiss();
    }
}

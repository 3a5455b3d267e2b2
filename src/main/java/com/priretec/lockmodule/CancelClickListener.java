/*
 * Click handler for a cancel control. While a pattern is being entered it only logs. Otherwise it
 * tells the lock manager the user cancelled and dismisses the dialog, with a mode-dependent log
 * line.
 */
package com.priretec.lockmodule;

import android.view.View;

import com.priretec.lockmodule.core.ErrorMessages;
import com.priretec.lockmodule.core.PatternLockDbManager;
import com.dalleria.common.logger.OnePassLogger;

class CancelClickListener implements View.OnClickListener {
    final PatternDialog dialog;

    CancelClickListener(PatternDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // Returns early while isPatternInputed() is true, so a tap in the middle of drawing leaves
        // the dialog open.
        if (this.dialog.patternView.isPatternInputed()) {
            String descry = PatternLockDbManager.unscramble("");
            String decry = ErrorMessages.decode("");
            OnePassLogger.i("", descry, decry);
            return;
        }
        String descry2 = PatternLockDbManager.unscramble("");
        String decry2 = ErrorMessages.decode("");
        OnePassLogger.i("", descry2, decry2);
        // The mode branch affects only which log line is written; both branches continue to the
        // cancel below.
        if (this.dialog.mode == 4) {
            String descry3 = PatternLockDbManager.unscramble("");
            String decry3 = ErrorMessages.decode("");
            OnePassLogger.i("", descry3, decry3);
        } else {
            String descry4 = PatternLockDbManager.unscramble("");
            String decry4 = ErrorMessages.decode("");
            OnePassLogger.i("", descry4, decry4);
        }
        // sendCancel runs before dismiss(), so the cancel is delivered ahead of any dismiss
        // listeners the dialog has.
        this.dialog.lockManager.sendCancel();
        this.dialog.dismiss();
    }
}

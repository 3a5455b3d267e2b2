/*
 * Click handler for a cancel control. It does nothing but log while a pattern is being entered.
 * Otherwise it reports a cancel to the lock manager and dismisses the dialog, logging differently
 * by mode.
 */
package com.priretec.lockmodule;

import android.view.View;

import com.priretec.lockmodule.api.PatternManager;
import com.priretec.lockmodule.core.PatternFileStore;
import com.dalleria.common.logger.OnePassLogger;

class CancelAlternateClickListener implements View.OnClickListener {
    final PatternDialog dialog;

    CancelAlternateClickListener(PatternDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // A tap while isPatternInputed() is true only logs and returns, so touching cancel
        // mid-pattern can't abort entry.
        if (this.dialog.patternView.isPatternInputed()) {
            String descry = PatternFileStore.decode("");
            String decry = PatternManager.decodeString("");
            OnePassLogger.i("", descry, decry);
            return;
        }
        String descry2 = PatternFileStore.decode("");
        String decry2 = PatternManager.decodeString("");
        OnePassLogger.d("", descry2, decry2);
        // Mode 4 and the other modes only log differently and then take the same cancel path.
        if (this.dialog.mode == 4) {
            String descry3 = PatternFileStore.decode("");
            String decry3 = PatternManager.decodeString("");
            OnePassLogger.i("", descry3, decry3);
        } else {
            String descry4 = PatternFileStore.decode("");
            String decry4 = PatternManager.decodeString("");
            OnePassLogger.i("", descry4, decry4);
        }
        // The cancel is reported before dismiss(), so the manager has the result before any
        // dismiss listener of the dialog runs.
        this.dialog.lockManager.sendCancel();
        this.dialog.dismiss();
    }
}

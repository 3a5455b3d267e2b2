/*
 * Click handler for an info control whose only effect is a debug log entry; it changes no dialog
 * state or views.
 */
package com.priretec.lockmodule;

import android.view.View;

import com.priretec.lockmodule.core.PatternLockDbManager;
import com.dalleria.common.logger.OnePassLogger;

class InfoClickListener implements View.OnClickListener {
    final PatternDialog dialog;

    InfoClickListener(PatternDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        String decry = AuthStrings.decode("");
        String descry = PatternLockDbManager.unscramble("");
        OnePassLogger.d("PatternDialog", decry, descry);
    }
}

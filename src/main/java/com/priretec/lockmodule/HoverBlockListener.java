/*
 * Hover listener that writes a debug log for each hover event and consumes it.
 */
package com.priretec.lockmodule;

import android.view.MotionEvent;
import android.view.View;

import com.priretec.lockmodule.api.PatternManager;
import com.dalleria.common.logger.OnePassLogger;

class HoverBlockListener implements View.OnHoverListener {
    final PatternDialog dialog;

    HoverBlockListener(PatternDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public boolean onHover(View v, MotionEvent event) {
        String decry = PatternManager.decodeString("");
        String decry2 = PatternManager.decodeString("");
        OnePassLogger.d("PatternDialog", decry, decry2);
        // Returning true marks the hover as handled, so the view's own onHoverEvent handling is
        // skipped.
        return true;
    }
}

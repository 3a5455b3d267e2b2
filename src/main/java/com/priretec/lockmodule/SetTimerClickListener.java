/*
 * Click handler that hands the tap to the pattern view by calling its setTimer().
 */
package com.priretec.lockmodule;

import android.view.View;

class SetTimerClickListener implements View.OnClickListener {
    final PatternDialog dialog;

    SetTimerClickListener(PatternDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        this.dialog.patternView.setTimer();
    }
}

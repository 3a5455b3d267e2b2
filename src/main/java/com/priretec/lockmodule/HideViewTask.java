/*
 * Runnable that hides the dialog's description view with INVISIBLE, which keeps its layout space
 * so neighbouring views don't shift.
 */
package com.priretec.lockmodule;

import android.view.View;

class HideViewTask implements Runnable {
    final PatternDialog dialog;

    HideViewTask(PatternDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void run() {
        this.dialog.descView.setVisibility(View.INVISIBLE);
    }
}

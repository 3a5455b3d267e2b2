/*
 * Dialog button listener that only dismisses the owning PatternDialog, ignoring which button was
 * pressed.
 */
package com.priretec.lockmodule;

import android.content.DialogInterface;

class DismissClickListener implements DialogInterface.OnClickListener {
    final PatternDialog dialog;

    DismissClickListener(PatternDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.dialog.dismiss();
    }
}

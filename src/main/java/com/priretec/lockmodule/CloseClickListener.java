/*
 * Dialog button listener whose only action is to dismiss the owning PatternDialog. The clicked
 * button index and interface argument are ignored.
 */
package com.priretec.lockmodule;

import android.content.DialogInterface;

class CloseClickListener implements DialogInterface.OnClickListener {
    final PatternDialog dialog;

    CloseClickListener(PatternDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.dialog.dismiss();
    }
}

/*
 * On dialog dismissal, zeroes the lock manager's wrong-attempt count and sends the try count with
 * the Bundle given when the listener was built.
 */
package com.priretec.lockmodule;

import android.content.DialogInterface;
import android.os.Bundle;

class SendTryCountDismissListener implements DialogInterface.OnDismissListener {
    final Bundle bundle;
    final PatternDialog dialog;

    SendTryCountDismissListener(PatternDialog dialog, Bundle bundle) {
        this.dialog = dialog;
        this.bundle = bundle;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Clearing first means the manager holds a zero wrong count by the time sendTryCnt runs.
        this.dialog.lockManager.setWrongCount(0);
        this.dialog.lockManager.sendTryCnt(this.bundle);
    }
}

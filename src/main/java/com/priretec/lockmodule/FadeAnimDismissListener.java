/*
 * Dismiss listener that ends the auth activity once its dialog is dismissed and overrides the
 * closing transition. The dialog animation style selects one of four animation pairs, each
 * resolved by getResourceId from decoded strings; other style values leave the transition alone.
 */
package com.priretec.lockmodule;

import android.content.DialogInterface;

import com.priretec.lockmodule.api.PatternManager;
import com.priretec.lockmodule.core.ErrorMessages;

class FadeAnimDismissListener implements DialogInterface.OnDismissListener {
    final PatternAuthActivity activity;

    FadeAnimDismissListener(PatternAuthActivity patternAuthActivity) {
        this.activity = patternAuthActivity;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Calling finish() before overridePendingTransition is required, since the override
        // applies to the transition just requested.
        this.activity.finish();
        switch (this.activity.options.getDialogAnimationStyle()) {
            case 0:
                // The first resolved id is the enter animation and the second the exit animation.
                this.activity.overridePendingTransition(this.activity.getResourceId(ErrorMessages.decode(""), PatternManager.decodeString("")), this.activity.getResourceId(ErrorMessages.decode(""), PatternManager.decodeString("")));
                return;
            case 1:
                this.activity.overridePendingTransition(this.activity.getResourceId(ErrorMessages.decode(""), PatternManager.decodeString("")), this.activity.getResourceId(ErrorMessages.decode(""), PatternManager.decodeString("")));
                return;
            case 2:
                this.activity.overridePendingTransition(this.activity.getResourceId(ErrorMessages.decode(""), PatternManager.decodeString("")), this.activity.getResourceId(ErrorMessages.decode(""), PatternManager.decodeString("")));
                return;
            case 3:
                this.activity.overridePendingTransition(this.activity.getResourceId(ErrorMessages.decode(""), PatternManager.decodeString("")), this.activity.getResourceId(ErrorMessages.decode(""), PatternManager.decodeString("")));
                return;
            // Styles outside 0 to 3 skip the override, so the system default finish animation
            // plays.
            default:
                return;
        }
    }
}

/*
 * Dismiss listener that closes the auth activity when its dialog goes away and then swaps in a
 * transition chosen by the dialog animation style. For styles 0 to 3 the enter and exit resource
 * ids come from getResourceId applied to decoded strings; other styles keep the default.
 */
package com.priretec.lockmodule;

import android.content.DialogInterface;

import com.priretec.lockmodule.api.PatternManager;

class ExitAnimDismissListener implements DialogInterface.OnDismissListener {
    final PatternAuthActivity activity;

    ExitAnimDismissListener(PatternAuthActivity patternAuthActivity) {
        this.activity = patternAuthActivity;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // The activity finishes before the override so that overridePendingTransition targets this
        // finish.
        this.activity.finish();
        switch (this.activity.options.getDialogAnimationStyle()) {
            case 0:
                // Arguments are enter animation then exit animation, each looked up from a pair of
                // decoded strings.
                this.activity.overridePendingTransition(this.activity.getResourceId(PatternManager.decodeString(""), AuthStrings.decode("")), this.activity.getResourceId(PatternManager.decodeString(""), AuthStrings.decode("")));
                return;
            case 1:
                this.activity.overridePendingTransition(this.activity.getResourceId(PatternManager.decodeString(""), AuthStrings.decode("")), this.activity.getResourceId(PatternManager.decodeString(""), AuthStrings.decode("")));
                return;
            case 2:
                this.activity.overridePendingTransition(this.activity.getResourceId(PatternManager.decodeString(""), AuthStrings.decode("")), this.activity.getResourceId(PatternManager.decodeString(""), AuthStrings.decode("")));
                return;
            case 3:
                this.activity.overridePendingTransition(this.activity.getResourceId(PatternManager.decodeString(""), AuthStrings.decode("")), this.activity.getResourceId(PatternManager.decodeString(""), AuthStrings.decode("")));
                return;
            default:
                // Any other style value falls through here and the default transition is used.
                return;
        }
    }
}

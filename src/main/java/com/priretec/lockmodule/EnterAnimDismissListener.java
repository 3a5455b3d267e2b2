/*
 * Dismiss listener for the auth activity's dialog. It finishes the activity, then replaces the
 * window transition with an animation pair picked by the configured dialog animation style. Styles
 * 0 to 3 each resolve two resource ids through the activity's getResourceId from decoded strings;
 * any other style keeps the default transition.
 */
package com.priretec.lockmodule;

import android.content.DialogInterface;

import com.priretec.lockmodule.api.PatternManager;
import com.priretec.lockmodule.core.PatternLockDbManager;

class EnterAnimDismissListener implements DialogInterface.OnDismissListener {
    final PatternAuthActivity activity;

    EnterAnimDismissListener(PatternAuthActivity patternAuthActivity) {
        this.activity = patternAuthActivity;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // finish() must come first: overridePendingTransition applies to the transition started by
        // the immediately preceding finish or startActivity call.
        this.activity.finish();
        switch (this.activity.options.getDialogAnimationStyle()) {
            case 0:
                // By overridePendingTransition's parameter order, the first id is the incoming
                // animation and the second the outgoing one.
                this.activity.overridePendingTransition(this.activity.getResourceId(PatternLockDbManager.unscramble(""), PatternManager.decodeString("")), this.activity.getResourceId(PatternLockDbManager.unscramble(""), PatternManager.decodeString("")));
                return;
            case 1:
                this.activity.overridePendingTransition(this.activity.getResourceId(PatternLockDbManager.unscramble(""), PatternManager.decodeString("")), this.activity.getResourceId(PatternLockDbManager.unscramble(""), PatternManager.decodeString("")));
                return;
            case 2:
                this.activity.overridePendingTransition(this.activity.getResourceId(PatternLockDbManager.unscramble(""), PatternManager.decodeString("")), this.activity.getResourceId(PatternLockDbManager.unscramble(""), PatternManager.decodeString("")));
                return;
            case 3:
                this.activity.overridePendingTransition(this.activity.getResourceId(PatternLockDbManager.unscramble(""), PatternManager.decodeString("")), this.activity.getResourceId(PatternLockDbManager.unscramble(""), PatternManager.decodeString("")));
                return;
            // Unrecognised styles return without overriding, leaving the platform's default finish
            // animation.
            default:
                return;
        }
    }
}

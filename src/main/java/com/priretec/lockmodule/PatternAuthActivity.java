/*
 * Hosts the pattern dialog: onCreate reads the mode and the extra bundle from the launching
 * intent, builds a translucent PatternDialog with them, picks a dismiss listener by mode and shows
 * the dialog. onDestroy dismisses a dialog that is still on screen.
 */
package com.priretec.lockmodule;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;

import com.priretec.lockmodule.api.PatternDesign;
import com.priretec.lockmodule.core.LogStringLookup;
import com.dalleria.common.logger.OnePassLogger;

/**
 * The pattern screen: shows PatternDialog in the mode the pattern authenticator asks for (4 setup, 5 authenticate,
 * 7 change) with the request's bundle, and finishes when the dialog goes away.
 */
public class PatternAuthActivity extends Activity {
    private static final String TAG = "PatternAuthActivity";

    /** the pattern design (dialog animation style) */
    PatternDesign options;
    private PatternDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.options = PatternDesign.getInstance(this);
        // Without the mode extra the activity falls back to mode 5.
        int mode = getIntent().getIntExtra(LogStringLookup.lookup(""), 5);
        Bundle addInfo = getIntent().getBundleExtra(LogStringLookup.lookup(""));
        OnePassLogger.i(TAG, "onCreate", LogStringLookup.lookup("") + mode);

        this.dialog = new PatternDialog(this, android.R.style.Theme_Translucent_NoTitleBar, mode, addInfo);
        DialogInterface.OnDismissListener onDismiss;
        // Modes 4 and 7 get their own dismiss listeners; every other value, including the default
        // 5, gets the fade listener.
        switch (mode) {
            case 4:
                onDismiss = new EnterAnimDismissListener(this);
                break;
            case 7:
                onDismiss = new ExitAnimDismissListener(this);
                break;
            default:
                onDismiss = new FadeAnimDismissListener(this);
                break;
        }
        this.dialog.setOnDismissListener(onDismiss);
        this.dialog.show();
    }

    @Override
    protected void onDestroy() {
        if (this.dialog != null && this.dialog.isShowing()) {
            // The listener is detached first, so dismissing here during destruction does not run
            // the mode's dismiss handling; dismissing also keeps the dialog window from outliving
            // the activity.
            this.dialog.setOnDismissListener(null);
            this.dialog.dismiss();
        }
        super.onDestroy();
    }

    final int getResourceId(String type, String name) {
        // getIdentifier returns 0 when no resource of that type and name exists in this package.
        return getResources().getIdentifier(name, type, getPackageName());
    }
}

/*
 * A title-less dialog whose only content is an indeterminate ProgressBar built in code; the theme
 * passed to the constructor controls how it looks.
 */
package com.dalleria.oms.asm.api.dialog.samsungpass;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;
import android.widget.ProgressBar;

/**
 * Loading indicator shown while Samsung Pass prepares a bind, authenticate or unbind.
 */
public class SPassProgressbarDialog extends Dialog {

    public SPassProgressbarDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requested before setContentView, which Android requires for window features.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(new ProgressBar(getContext()));
    }
}

package com.quarira.transkey;

import android.app.Activity;
import android.app.Dialog;

/**
 * A dialog window of the keypad, owned by the caller's activity; its callers only create it.
 */
public class TransKeyDialog extends Dialog {

    public TransKeyDialog(Activity activity) {
        super(activity);
        setOwnerActivity(activity);
    }
}

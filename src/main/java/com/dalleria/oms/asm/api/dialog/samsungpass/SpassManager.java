package com.dalleria.oms.asm.api.dialog.samsungpass;

import java.util.ArrayList;

/**
 * Samsung Pass options that the host app sets for the Samsung Pass screens.
 */
public class SpassManager {
    private static boolean mIsSystemUI = false;
    private static final ArrayList<String> mOnUIModelList = new ArrayList<String>();

    /** true: Samsung Pass shows its own (system) fingerprint UI; false: the app's SPassFingerDialog is shown. */
    public static boolean GetIsSystemUI() {
        return mIsSystemUI;
    }

    /** Models whose fingerprint sensor sits on the screen (the dialog then opens with the on-screen layout). */
    public static ArrayList<String> GetOnUIModelList() {
        return new ArrayList<String>(mOnUIModelList);
    }
}

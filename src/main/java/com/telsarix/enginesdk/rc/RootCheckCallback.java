package com.telsarix.enginesdk.rc;

/**
 * Told the result of a root check (on the main looper) and, for a repeated check, that it stopped.
 */
public interface RootCheckCallback {

    /** @param ret 0 when the check ran, else a negative error; info.getRuleID() 0 means nothing was detected */
    void onCheck(int ret, RootCheckElement element, RootCheckInfo info);

    void onStop();
}

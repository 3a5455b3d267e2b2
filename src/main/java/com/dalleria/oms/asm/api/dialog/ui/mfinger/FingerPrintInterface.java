package com.dalleria.oms.asm.api.dialog.ui.mfinger;

/**
 * What the fingerprint dialog reports to the screen that opened it.
 */
public interface FingerPrintInterface {
    /** The finger was recognised: the screen finishes its job with the authorised key. */
    void onOk();

    /** The user closed the dialog. */
    void onCancel();

    /** Too many attempts: the sensor is locked. */
    void onLockout();

    /** Recognition ended with an error (the dialog's error code). */
    void passError(int errorCode);
}

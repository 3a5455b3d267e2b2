package com.dalleria.oms.validator;

/**
 * PIN check of the host app (set through OMSPinManager.SetValidator): it gets the entered PIN and answers through
 * the callback.
 */
public interface IOnePassPinValidator {
    void onValidate(byte[] pinData, IOnePassPinValidateResultCallback callback);
}

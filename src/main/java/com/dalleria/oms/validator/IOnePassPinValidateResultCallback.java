package com.dalleria.oms.validator;

import android.os.Bundle;

/**
 * Result of a host app's PIN check: the PIN screen goes on with onSuccess, or shows the message of onError.
 */
public interface IOnePassPinValidateResultCallback {
    void onSuccess(Bundle responseData);

    void onError(String errorMsg, Bundle responseData);
}

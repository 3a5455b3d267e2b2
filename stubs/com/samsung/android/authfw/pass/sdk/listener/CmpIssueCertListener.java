/*
 * Stand-in for the Samsung Pass SDK (com.samsung.android.authfw.pass), which no registry serves.
 * It answers as a device without Samsung Pass: no licence, service and authenticators not supported.
 */
package com.samsung.android.authfw.pass.sdk.listener;

import com.samsung.android.authfw.pass.common.args.AuthenticateResult;

public interface CmpIssueCertListener {
    void onFinished(int errorCode, AuthenticateResult result);
}

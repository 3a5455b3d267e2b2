/*
 * Stand-in for the Samsung Pass SDK (com.samsung.android.authfw.pass), which no registry serves.
 * It answers as a device without Samsung Pass: no licence, service and authenticators not supported.
 */
package com.samsung.android.authfw.pass.sdk.authenticator;

import android.content.Context;
import android.util.Size;
import android.view.View;

import com.samsung.android.authfw.pass.common.ErrorCode;

public class IrisManager {
    public interface IrisAuthenticateListener {
        void onAuthenticationError(int errorCode, CharSequence errString);

        void onAuthenticationFailed();

        void onAuthenticationHelp(int helpCode, CharSequence helpString);

        void onAuthenticationSucceeded(byte[] wrappedData);
    }

    private boolean identifying;

    private IrisManager() {
    }

    public static IrisManager getInstance(Context context) {
        return new IrisManager();
    }

    public boolean isSupported() {
        return false;
    }

    public boolean isEnabled() {
        return false;
    }

    /** No iris camera: no preview size. */
    public Size getMinimumIrisViewSize() {
        return new Size(0, 0);
    }

    public void startIdentify(View view, IrisAuthenticateListener listener) {
        listener.onAuthenticationError(ErrorCode.NOT_SUPPORTED, ErrorCode.stringValueOf(ErrorCode.NOT_SUPPORTED));
    }

    public boolean cancelIdentify() {
        boolean wasIdentifying = identifying;
        identifying = false;
        return wasIdentifying;
    }
}

/*
 * Drives a fingerprint prompt's icon and two text views from the platform FingerprintManager
 * callbacks, and turns their outcomes into calls on a Callback. startListening starts an
 * authenticate request tied to a new CancellationSignal. The platform then calls the four
 * overridden methods, which update the views through showError or the success branch and schedule
 * the final callback on mUiHandler. Rejected fingerprints and help messages show an error that
 * mResetErrorTextRunnable replaces after 1600 ms, while platform errors keep the error on screen
 * and report it after the same delay. stopListening sets mSelfCancelled so that later platform
 * callbacks are ignored, and release drops all references and pending posts.
 */
package com.dalleria.oms.asm.api.dialog.ui.mfinger;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.fingerprint.FingerprintManager;
import android.os.CancellationSignal;
import android.os.Handler;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalleria.common.logger.OnePassLogger;
import com.dalleria.oms.OMSFingerPrintManager;
import com.dalleria.oms.auth.command2.SignCommand;
import com.dalleria.oms.auth.command2.GetInfoCommand;
import com.dalleria.oms.auth.utility.crypto.HexCodec;
import com.dalleria.oms.callback.IOnePassFingerPrintErrorMessageCallback;

/**
 * Lint's API-level check is suppressed, so the caller must only create this class where
 * FingerprintManager exists (API 23 and later).
 */
@SuppressLint("NewApi")
public class FingerprintUiHelper extends FingerprintManager.AuthenticationCallback {
    private static final String CLASS_NAME = "FingerprintUiHelper";
    /**
     * One delay serves two purposes: restoring the hint after a temporary error, and waiting
     * before the final callback after a platform error.
     */
    private static final long ERROR_TIMEOUT_MILLIS = 1600;
    /**
     * Fallback used when the configured success delay from GetPostDelayMillis is negative.
     */
    private static final long SUCCESS_DELAY_MILLIS = 1300;
    private Context mContext;
    /**
     * Animation last started on mIcon, kept so stopIconAnimation can stop it; null when nothing is
     * running.
     */
    private AnimationDrawable mIconAniDrawale;
    private Callback mCallback;
    private TextView mDescTextView;
    private TextView mErrorTextView;
    private FingerprintManager mFingerprintManager;
    private ImageView mIcon;
    private CancellationSignal mCancellationSignal;
    /**
     * Set by stopListening before it cancels. While it is true, every platform callback returns
     * early. startListening clears it.
     */
    private boolean mSelfCancelled;
    /**
     * Set when lockout error 7 arrives, which makes showError pick the over-try icon instead of
     * the fail icon; nothing here clears it again.
     */
    private boolean mTryOver;

    /**
     * All delayed UI work goes through this handler, so removeCallbacksAndMessages(null) on it
     * drops every pending post at once.
     */
    private Handler mUiHandler;
    /**
     * Counts rejected fingerprints since construction; on lockout it decides both the message code
     * and whether the attempt ends in onError(-1) or onLockout.
     */
    private int mAuthFailCount;

    /**
     * onError receives -1 for a lockout that followed rejected attempts, or 2000 plus the platform
     * code for other errors. onLockout is for a lockout with no rejected attempt, and onCancel is
     * for error 10.
     */
    public interface Callback {
        void onAuthenticated();

        void onCancel();

        void onError(int errorCode);

        void onLockout();
    }

    public FingerprintUiHelper(FingerprintManager fingerprintManager, ImageView icon, TextView descTextView, TextView errorTextView, Callback callback, Context context) {
        this.mTryOver = false;
        this.mIconAniDrawale = null;
        // The no-argument Handler binds to the constructing thread's Looper, so construct this on
        // the UI thread for posted view updates to run there.
        this.mUiHandler = new Handler();
        this.mAuthFailCount = 0;
        // Puts back the hint icon, the failure-hint text and the failure-title text with their
        // normal colors. It returns early without a context, since every lookup needs one.
        this.mResetErrorTextRunnable = new Runnable() {
            @Override
            public void run() {
                OnePassLogger.d(CLASS_NAME, SignCommand.decodeString(""), GetInfoCommand.decodeString(""));
                if (FingerprintUiHelper.this.mContext == null) {
                    OnePassLogger.i(CLASS_NAME, SignCommand.decodeString(""), GetInfoCommand.decodeString(""));
                    return;
                }
                // Goes through the animating overload, so the hint icon animates again if
                // animation is enabled.
                FingerprintUiHelper.this.setIconResource(FingerPrintInterfaceUI.GetHintIconResId(FingerprintUiHelper.this.mContext));
                if (FingerprintUiHelper.this.mErrorTextView != null) {
                    FingerprintUiHelper.this.mErrorTextView.setText(FingerPrintInterfaceUI.GetHintStrFail(FingerprintUiHelper.this.mContext));
                    FingerprintUiHelper.this.mErrorTextView.setTextColor(FingerPrintInterfaceUI.GetHintColor(FingerprintUiHelper.this.mContext));
                } else {
                    OnePassLogger.e(CLASS_NAME, SignCommand.decodeString(""), GetInfoCommand.decodeString(""));
                }
                if (FingerprintUiHelper.this.mDescTextView != null) {
                    FingerprintUiHelper.this.mDescTextView.setText(FingerPrintInterfaceUI.GetTitleStrFail(FingerprintUiHelper.this.mContext));
                    FingerprintUiHelper.this.mDescTextView.setTextColor(FingerPrintInterfaceUI.GetTitleColor(FingerprintUiHelper.this.mContext));
                } else {
                    OnePassLogger.e(CLASS_NAME, SignCommand.decodeString(""), GetInfoCommand.decodeString(""));
                }
                OnePassLogger.d(CLASS_NAME, SignCommand.decodeString(""), GetInfoCommand.decodeString(""));
            }
        };
        OnePassLogger.d(CLASS_NAME, "FingerprintUiHelper", HexCodec.xorDecode(""));
        this.mFingerprintManager = fingerprintManager;
        this.mIcon = icon;
        this.mDescTextView = descTextView;
        this.mErrorTextView = errorTextView;
        this.mCallback = callback;
        this.mContext = context;
        this.mAuthFailCount = 0;
        // Both text views are dereferenced without a check, so they must be non-null here. They
        // start with the plain hint and title strings, not the failure variants the reset runnable
        // uses.
        errorTextView.setTextColor(FingerPrintInterfaceUI.GetHintColor(context));
        this.mErrorTextView.setText(FingerPrintInterfaceUI.GetHintStr(context));
        this.mDescTextView.setTextColor(FingerPrintInterfaceUI.GetTitleColor(context));
        this.mDescTextView.setText(FingerPrintInterfaceUI.GetTitleStr(context));
        OnePassLogger.d(CLASS_NAME, "FingerprintUiHelper", HexCodec.xorDecode(""));
    }


    /**
     * Each do* helper forwards to mCallback only while it is set, so a delayed runnable that fires
     * after release reports nothing.
     */
    private void doAuthenticated() {
        OnePassLogger.d(CLASS_NAME, HexCodec.xorDecode(""), HexCodec.xorDecode(""));
        if (this.mCallback != null) {
            this.mCallback.onAuthenticated();
        }
    }
    private void doCancel() {
        OnePassLogger.d(CLASS_NAME, HexCodec.xorDecode(""), HexCodec.xorDecode(""));
        if (this.mCallback != null) {
            this.mCallback.onCancel();
        }
    }

    private void doError(int errorCode) {
        OnePassLogger.d(CLASS_NAME, HexCodec.xorDecode(""), HexCodec.xorDecode(""));
        if (this.mCallback != null) {
            this.mCallback.onError(errorCode);
        }
    }

    private void doLockout() {
        OnePassLogger.d(CLASS_NAME, HexCodec.xorDecode(""), HexCodec.xorDecode(""));
        if (this.mCallback != null) {
            this.mCallback.onLockout();
        }
    }

    /**
     * Shortcut that lets the new icon animate.
     */
    private void setIconResource(int resId) {
        setIconResource(resId, true);
    }

    /**
     * Shows the fail or over-try icon, puts the message in the error view in the fail color, and
     * resets the title view. The views change only when a context is set, but the scheduling below
     * runs regardless.
     */
    private void showError(CharSequence message, Boolean keepError) {
        OnePassLogger.d(CLASS_NAME, HexCodec.xorDecode(""), HexCodec.xorDecode(""));
        OnePassLogger.i(CLASS_NAME, HexCodec.xorDecode(""), new StringBuilder().insert(0, HexCodec.xorDecode("")).append((Object) message).toString());
        if (this.mContext != null) {
            if (!this.mTryOver) {
                setIconResource(FingerPrintInterfaceUI.GetFailIconResId(this.mContext));
            } else {
                setIconResource(FingerPrintInterfaceUI.GetOverTryIconResId(this.mContext));
            }
            if (this.mErrorTextView != null) {
                this.mErrorTextView.setText(message);
                this.mErrorTextView.setTextColor(FingerPrintInterfaceUI.GetFailColor(this.mContext));
            } else {
                OnePassLogger.e(CLASS_NAME, HexCodec.xorDecode(""), HexCodec.xorDecode(""));
            }
            if (this.mDescTextView != null) {
                this.mDescTextView.setText(FingerPrintInterfaceUI.GetTitleStr(this.mContext));
                this.mDescTextView.setTextColor(FingerPrintInterfaceUI.GetTitleColor(this.mContext));
            } else {
                OnePassLogger.e(CLASS_NAME, HexCodec.xorDecode(""), HexCodec.xorDecode(""));
            }
        }
        if (this.mUiHandler != null) {
            // A temporary error schedules the reset. Earlier posts of the same runnable stay
            // queued: with failures at 0 and 1000 ms, the text resets at 1600 ms and again at 2600
            // ms.
            if (!keepError.booleanValue()) {
                this.mUiHandler.postDelayed(this.mResetErrorTextRunnable, ERROR_TIMEOUT_MILLIS);
            } else {
                // Keeping the error clears every pending post, including any queued reset, so
                // nothing overwrites this message.
                this.mUiHandler.removeCallbacksAndMessages((Object) null);
            }
        } else {
            OnePassLogger.e(CLASS_NAME, HexCodec.xorDecode(""), HexCodec.xorDecode(""));
        }
        OnePassLogger.d(CLASS_NAME, HexCodec.xorDecode(""), HexCodec.xorDecode(""));
    }

    /**
     * Looks the name up in the application's own package; Resources.getIdentifier returns 0 when
     * no such resource exists. Needs mContext set.
     */
    public int getResourceId(String type, String name) {
        Resources res = this.mContext.getResources();
        return res.getIdentifier(name, type, this.mContext.getPackageName());
    }

    /**
     * True only when a manager is present, the hardware is detected and at least one fingerprint
     * is enrolled; startListening relies on this check.
     */
    public boolean isFingerprintAuthAvailable() {
        if (this.mFingerprintManager == null) {
            return false;
        }
        return mFingerprintManager.isHardwareDetected() && mFingerprintManager.hasEnrolledFingerprints();
    }

    @Override
    public void onAuthenticationError(int errorCode, CharSequence errString) {
        OnePassLogger.d(CLASS_NAME, HexCodec.xorDecode(""), HexCodec.xorDecode(""));
        // Both the code and the platform text pass through FingerPrintInterfaceUI; errString must
        // be non-null for toString.
        String interfaceErrStr = FingerPrintInterfaceUI.getFingerPrintInterfaceErrStr(errorCode, errString.toString());
        OnePassLogger.i(CLASS_NAME, HexCodec.xorDecode(""), new StringBuilder().insert(0, HexCodec.xorDecode(""))
                .append((Object) interfaceErrStr).toString());
        OnePassLogger.i(CLASS_NAME, HexCodec.xorDecode(""), new StringBuilder().insert(0, HexCodec.xorDecode(""))
                .append(errorCode).toString());
        // Drops errors caused by this helper's own stopListening, since the platform reports a
        // cancelled request as an error.
        if (this.mSelfCancelled) {
            OnePassLogger.i(CLASS_NAME, HexCodec.xorDecode(""), new StringBuilder().insert(0, HexCodec.xorDecode(""))
                    .append(this.mSelfCancelled).toString());
            return;
        }
        // 7 is FingerprintManager's FINGERPRINT_ERROR_LOCKOUT. The flag is set before showError so
        // that call already uses the over-try icon.
        if (errorCode == 7) {
            this.mTryOver = true;
        }
        // When a global message callback is registered, it supplies the displayed text from the
        // message code, the interface string and the rejection count.
        IOnePassFingerPrintErrorMessageCallback errorMessageCallback = OMSFingerPrintManager.GetErrorMessageCallback();
        if (errorMessageCallback != null) {
            OnePassLogger.i(CLASS_NAME, HexCodec.xorDecode(""), HexCodec.xorDecode(""));
            // lockout errors are reported with their own codes, depending on earlier failed attempts
            int messageCode = errorCode;
            // 9 is FINGERPRINT_ERROR_LOCKOUT_PERMANENT. For example, a lockout after three
            // rejections sends 241, and a lockout with a count of 0 sends 243.
            if (errorCode == 7 || errorCode == 9) {
                if (this.mAuthFailCount > 0) {
                    messageCode = 241;
                } else {
                    messageCode = 243;
                }
            }
            showError(errorMessageCallback.onAuthenticationError(messageCode, interfaceErrStr, this.mAuthFailCount), Boolean.valueOf(true));
        } else {
            showError(interfaceErrStr, Boolean.valueOf(true));
        }
        // Posted after showError(true) because that call empties the handler queue and would
        // remove a runnable posted earlier. Worked mappings: code 5 gives doError(2005), code 10
        // gives doCancel, and lockout gives doError(-1) with a count of 3 or doLockout with 0.
        this.mUiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (errorCode == 7 || errorCode == 9) {
                    if (FingerprintUiHelper.this.mAuthFailCount > 0) {
                        FingerprintUiHelper.this.doError(-1);
                    } else {
                        FingerprintUiHelper.this.doLockout();
                    }
                } else if (errorCode == 10) {
                    FingerprintUiHelper.this.doCancel();
                } else {
                    FingerprintUiHelper.this.doError(2000 + errorCode);
                }
            }
        }, ERROR_TIMEOUT_MILLIS);
        OnePassLogger.d(CLASS_NAME, HexCodec.xorDecode(""), HexCodec.xorDecode(""));
    }

    @Override
    public void onAuthenticationFailed() {
        OnePassLogger.d(CLASS_NAME, HexCodec.xorDecode(""), HexCodec.xorDecode(""));
        if (this.mSelfCancelled) {
            OnePassLogger.i(CLASS_NAME, HexCodec.xorDecode(""), new StringBuilder().insert(0, HexCodec.xorDecode(""))
                    .append(this.mSelfCancelled).toString());
            return;
        }
        // This count is what later separates a lockout after rejections from a lockout with none.
        this.mAuthFailCount += 1;
        if (OMSFingerPrintManager.GetCancelHandler() != null) {
            OMSFingerPrintManager.GetCancelHandler().sendEmptyMessage(1);
        }
		showError(FingerPrintInterfaceUI.GetFailStr(this.mContext), Boolean.valueOf(false));
        OnePassLogger.d(CLASS_NAME, HexCodec.xorDecode(""), HexCodec.xorDecode(""));
    }

    @Override
    public void onAuthenticationHelp(int helpCode, CharSequence helpString) {
        OnePassLogger.d(CLASS_NAME, HexCodec.xorDecode(""), HexCodec.xorDecode(""));
        // helpString must be non-null for toString.
        String str = FingerPrintInterfaceUI.getFingerPrintInterfaceErrStr(helpCode, helpString.toString());
        OnePassLogger.i(CLASS_NAME, HexCodec.xorDecode(""), new StringBuilder().insert(0, HexCodec.xorDecode("")).append(helpCode).toString());
        OnePassLogger.i(CLASS_NAME, HexCodec.xorDecode(""), new StringBuilder().insert(0, HexCodec.xorDecode("")).append((Object) str).toString());
        if (this.mSelfCancelled) {
            OnePassLogger.i(CLASS_NAME, HexCodec.xorDecode(""), new StringBuilder().insert(0, HexCodec.xorDecode("")).append(this.mSelfCancelled).toString());
            return;
        }
        if (OMSFingerPrintManager.GetCancelHandler() != null) {
            OMSFingerPrintManager.GetCancelHandler().sendEmptyMessage(1);
        }

        showError(str, Boolean.valueOf(false));
        OnePassLogger.d(CLASS_NAME, HexCodec.xorDecode(""), HexCodec.xorDecode(""));
    }

    @Override
    public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
        OnePassLogger.d(CLASS_NAME, HexCodec.xorDecode(""), HexCodec.xorDecode(""));
        if (this.mSelfCancelled) {
            OnePassLogger.i(CLASS_NAME, HexCodec.xorDecode(""), new StringBuilder().insert(0, HexCodec.xorDecode(""))
                    .append(this.mSelfCancelled).toString());
            return;
        }
        if (OMSFingerPrintManager.IsPostDelayedSuccessStatus()) {
            long successDELAY = OMSFingerPrintManager.GetPostDelayMillis();
            // Example: a configured value of -1 becomes 1300 ms, 500 stays 500 ms, and 0 posts for
            // the next loop pass.
            if (successDELAY < 0L) successDELAY = SUCCESS_DELAY_MILLIS;
            setIconResource(FingerPrintInterfaceUI.GetSuccessIconResId(this.mContext));
            // Clearing before the post keeps a queued reset from overwriting the success text, and
            // keeps a queued error dispatch from reaching the callback. Done the other way round,
            // it would also remove doAuthenticated.
            if (this.mUiHandler != null) this.mUiHandler.removeCallbacksAndMessages((Object) null);
            if (this.mDescTextView != null) {
                this.mDescTextView.setText(FingerPrintInterfaceUI.GetTitleStr(this.mContext));
                this.mDescTextView.setTextColor(FingerPrintInterfaceUI.GetTitleColor(this.mContext));
            }
            if (this.mErrorTextView != null) {
                this.mErrorTextView.setTextColor(FingerPrintInterfaceUI.GetSuccessColor(this.mContext));
                this.mErrorTextView.setText(FingerPrintInterfaceUI.GetSuccessStr(this.mContext));
            }
            if (this.mUiHandler != null)
                this.mUiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        FingerprintUiHelper.this.doAuthenticated();
                    }
                }, successDELAY);
        } else {
            // Drops any queued reset or error dispatch so that no other outcome follows the
            // success callback.
            if (this.mUiHandler != null) this.mUiHandler.removeCallbacksAndMessages((Object) null);
            doAuthenticated();
        }
        OnePassLogger.d(CLASS_NAME, HexCodec.xorDecode(""), HexCodec.xorDecode(""));
    }

    /**
     * Calls stopListening first, while the signal still exists, so the request is cancelled and
     * its callbacks are ignored. It then drops the views, callback and context, and finally
     * empties the handler queue; mUiHandler itself is kept.
     */
    public void release() {
        OnePassLogger.d(CLASS_NAME, "release", HexCodec.xorDecode(""));
        stopListening();
        this.mFingerprintManager = null;
        this.mCallback = null;
        this.mCancellationSignal = null;
        this.mResetErrorTextRunnable = null;
        this.mDescTextView = null;
        this.mErrorTextView = null;
        this.mIcon = null;
        this.mContext = null;
        // After this, no queued reset or outcome runnable will fire.
        if (this.mUiHandler != null) this.mUiHandler.removeCallbacksAndMessages((Object) null);
        OnePassLogger.d(CLASS_NAME, "release", HexCodec.xorDecode(""));
    }


    /**
     * Replaces only the context used for resource lookups; views and handler are untouched.
     */
    public void setContext(Context context) {
        OnePassLogger.d(CLASS_NAME, HexCodec.xorDecode(""), HexCodec.xorDecode(""));
        this.mContext = context;
        OnePassLogger.d(CLASS_NAME, HexCodec.xorDecode(""), HexCodec.xorDecode(""));
    }

    /**
     * Starts the icon animation only when IsUseAniGIF is on and the icon's current drawable is an
     * AnimationDrawable. The drawable is stored for stopIconAnimation, and any other drawable
     * clears the stored one.
     */
    public void startIconAnimation() {
        OnePassLogger.i(CLASS_NAME, HexCodec.xorDecode(""), HexCodec.xorDecode(""));
        if (!OMSFingerPrintManager.IsUseAniGIF()) {
            OnePassLogger.i(CLASS_NAME, HexCodec.xorDecode(""), HexCodec.xorDecode(""));
            return;
        }
        if (this.mIcon == null) {
            OnePassLogger.e(CLASS_NAME, HexCodec.xorDecode(""), HexCodec.xorDecode(""));
            return;
        }
        Drawable animationDrawable = this.mIcon.getDrawable();
        if (animationDrawable == null) {
            OnePassLogger.e(CLASS_NAME, HexCodec.xorDecode(""), HexCodec.xorDecode(""));
            return;
        }
        OnePassLogger.i(CLASS_NAME, HexCodec.xorDecode(""), new StringBuilder().insert(0, HexCodec.xorDecode("")).append(animationDrawable.toString()).toString());
        if (animationDrawable instanceof AnimationDrawable) {
            this.mIconAniDrawale = (AnimationDrawable) animationDrawable;
            if (this.mIconAniDrawale != null) {
                this.mIconAniDrawale.start();
            }
        } else {
            OnePassLogger.i(CLASS_NAME, HexCodec.xorDecode(""), HexCodec.xorDecode(""));
            this.mIconAniDrawale = null;
        }
        OnePassLogger.i(CLASS_NAME, HexCodec.xorDecode(""), HexCodec.xorDecode(""));
    }


    /**
     * Returns silently when fingerprint auth is unavailable, so the caller then receives no
     * Callback at all. Each call creates a fresh signal and clears mSelfCancelled so the new
     * request's callbacks are handled. With flags 0 and a null handler, the platform delivers them
     * on the main thread.
     */
    public void startListening(FingerprintManager.CryptoObject cryptoObject) {
        OnePassLogger.d(CLASS_NAME, HexCodec.xorDecode(""), HexCodec.xorDecode(""));
        if (!isFingerprintAuthAvailable()) {
            OnePassLogger.w(CLASS_NAME, HexCodec.xorDecode(""), HexCodec.xorDecode(""));
            OnePassLogger.d(CLASS_NAME, HexCodec.xorDecode(""), HexCodec.xorDecode(""));
            return;
        }
        this.mCancellationSignal = new CancellationSignal();
        this.mSelfCancelled = false;
        this.mFingerprintManager.authenticate(cryptoObject, this.mCancellationSignal, 0, this, null);
        // The hint icon is set without starting its animation.
        setIconResource(FingerPrintInterfaceUI.GetHintIconResId(this.mContext), false);
        OnePassLogger.d(CLASS_NAME, HexCodec.xorDecode(""), HexCodec.xorDecode(""));
    }

    /**
     * Does nothing while animation is disabled. Otherwise it stops the stored animation and
     * forgets it, so a second call is harmless.
     */
    public void stopIconAnimation() {
        OnePassLogger.i(CLASS_NAME, HexCodec.xorDecode(""), HexCodec.xorDecode(""));
        if (!OMSFingerPrintManager.IsUseAniGIF()) {
            OnePassLogger.i(CLASS_NAME, HexCodec.xorDecode(""), HexCodec.xorDecode(""));
            return;
        }
        if (this.mIconAniDrawale != null) {
            this.mIconAniDrawale.stop();
            this.mIconAniDrawale = null;
        }
    }
    /**
     * The flag is raised before cancel so the error the cancellation produces is ignored. Clearing
     * the signal makes a repeated call a no-op.
     */
    public void stopListening() {
        OnePassLogger.d(CLASS_NAME, HexCodec.xorDecode(""), HexCodec.xorDecode(""));
        if (this.mCancellationSignal != null) {
            this.mSelfCancelled = true;
            this.mCancellationSignal.cancel();
            this.mCancellationSignal = null;
        }
        OnePassLogger.d(CLASS_NAME, HexCodec.xorDecode(""), HexCodec.xorDecode(""));
    }

    /**
     * Stops the running animation before swapping the image so the old drawable is not left
     * animating; with animate false the new icon stays still.
     */
    private void setIconResource(int resId, boolean animate) {
        stopIconAnimation();
        if (this.mIcon == null) {
            OnePassLogger.e(CLASS_NAME, HexCodec.xorDecode(""), HexCodec.xorDecode(""));
            return;
        }
        this.mIcon.setImageResource(resId);
        if (!animate) {
            return;
        }
        startIconAnimation();
    }

    /**
     * Declared last but assigned first in the constructor; release sets it to null.
     */
    private Runnable mResetErrorTextRunnable;
}

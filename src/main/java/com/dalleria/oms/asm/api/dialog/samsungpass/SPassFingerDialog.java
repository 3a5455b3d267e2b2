/*
 * Shows a fingerprint prompt dialog over the fingerprint manager passed in, turning its callbacks
 * into icon and text changes and then into calls on two caller-supplied listeners. The constructor
 * stores the caller's authentication listener and builds an internal wrapper listener. onCreate
 * picks a layout, decides whether entry and exit animations run, binds the views and, on API 23
 * and later, starts identification with the wrapper. Close paths from cancel, back, errors and
 * success share one choice: when mIsAnim is set they play the exit animation through dismissDialog
 * and report afterwards, otherwise they report at once. A Handler delays the success outcome by a
 * second so the result stays visible first.
 */
package com.dalleria.oms.asm.api.dialog.samsungpass;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.priretec.fido.crypto.SignatureChecker;
import com.dalleria.common.logger.OnePassLogger;
import com.dalleria.oms.OMSFingerPrintManager;
import com.dalleria.oms.OMSManager;
import com.dalleria.oms.asm.context.AdditionalInfoContext;
import com.dalleria.oms.asm.utility.RandomKeyGenerator;
import com.dalleria.oms.auth.command2.GetInfoCommand;
import com.dalleria.oms.auth.utility.crypto.SignedEnvelope;
import com.dalleria.oms.auth.utility.crypto.Asn1Codec;
import com.dalleria.oms.auth.utility.crypto.HexCodec;
import com.samsung.android.authfw.pass.sdk.authenticator.FingerprintManager;
import com.samsung.android.sdk.pass.SpassInvalidStateException;

import java.util.ArrayList;

/**
 * Implements View.OnClickListener so the cancel view can route clicks to onClick; mIsAnim, set in
 * the constructor and onCreate, is the one switch every close path consults.
 */
public class SPassFingerDialog extends Dialog implements View.OnClickListener {
    /**
     * Receives the close and try-over outcomes; assigned only through onClickCloseFingerListener
     * and dereferenced without a null check, so it must be set before the dialog can close.
     */
    private setOnCloseFingerListener mSetOnCloseFingerListener;
    private static final String CLASS_NAME;
    /**
     * Number of failed matches that were answered with a retry; compared with MAX_COUNT in
     * onAuthenticationFailed and never reset.
     */
    private int mFingerVerifyCount;
    private ImageView mIvFingerView;
    private TextView mTvFingerHelpMsg;
    private View mBtnFingerCancel;
    /**
     * Manager supplied by the caller; onCreate starts identification on it with the wrapper
     * listener, not with the caller's listener.
     */
    private FingerprintManager mFingerPrint;
    /**
     * Caller's listener; it receives outcomes after the dialog has updated its own views, and
     * success only after the delay and optional exit animation.
     */
    private FingerprintManager.FingerprintAuthenticateListener mFingerPrintAuthenticateListener;
    /**
     * Wrapper built once in the constructor by getFingerPrintListener; this is the listener
     * actually registered with the manager.
     */
    private FingerprintManager.FingerprintAuthenticateListener mAuthenticateListener;
    /**
     * Most recently loaded animation, entry in onCreate or exit in dismissDialog; each load
     * replaces the previous reference.
     */
    private Animation anim;
    private Context mContext;
    /**
     * Container that the entry and exit animations run on; when the layout lacks it, onCreate
     * turns animation off so the close paths never call dismissDialog with a null container.
     */
    private LinearLayout mLayoutPopup;
    /**
     * Animation resource ids filled by setDirectionAnim; they stay 0 when the configured type is
     * neither UP_DOWN nor DOWN_UP.
     */
    private int mAnimStart, mAnimEnd;

    /**
     * Built with the no-argument Handler constructor, so it runs on the Looper of the thread that
     * constructs the dialog, which must have one.
     */
    private Handler mHandler;
    /**
     * True only when an animation type other than NONE is configured and the popup container
     * exists; decides whether closes animate out first.
     */
    private boolean mIsAnim;
    /**
     * Supplies the on-screen model list read by compareModelName; may be null, which makes that
     * check return false.
     */
    private AdditionalInfoContext mAdditionalInfoContext;

    /**
     * Retries allowed before a failure is passed to the caller; see onAuthenticationFailed for how
     * the count is reached.
     */
    private final int MAX_COUNT = 5;

    /**
     * Shared codes: the handler uses them as Message.what values and dismissDialog uses them as
     * endType to pick which listener to call after the exit animation.
     */
    private final int DISMISS_CANCEL = 0, DISMISS_AUTHENTICATED = 1, DISMISS_TRYOVER = 2;

    /**
     * Only stores collaborators and prepares the handler and wrapper listener; no views exist yet,
     * so nothing here may touch them before onCreate.
     */
    public SPassFingerDialog(Context context, FingerprintManager fingerPrint, FingerprintManager.FingerprintAuthenticateListener fingerPrintAuthenticateListener, int themeResId, AdditionalInfoContext additionalInfoContext) {
        super(context, themeResId);
        mFingerVerifyCount = 0;
        mIsAnim = false;

        mHandler = new Handler() {
            public void handleMessage(Message msg) {
                OnePassLogger.d(SPassFingerDialog.CLASS_NAME, SignatureChecker.xorDecode(""), Asn1Codec.unmaskString(""));
                // DISMISS_CANCEL is posted by onAuthenticationFailed after each retryable failure
                // and DISMISS_AUTHENTICATED by onAuthenticationSucceeded; any other what value
                // passes with only the logs.
                switch (msg.what) {
                    case DISMISS_CANCEL:
                        try {
                            int sdkInt = android.os.Build.VERSION.SDK_INT;
                        } catch (SpassInvalidStateException e) {
                            OnePassLogger.e(SPassFingerDialog.CLASS_NAME, SignatureChecker.xorDecode(""), Asn1Codec.unmaskString("") + e.getMessage());
                            OnePassLogger.e(SPassFingerDialog.CLASS_NAME, SignatureChecker.xorDecode(""), Asn1Codec.unmaskString("") + e.getType());
                            if (mIsAnim) {
                                dismissDialog(DISMISS_TRYOVER);
                            } else {
                                mSetOnCloseFingerListener.onTryOver();
                            }
                        } catch (IllegalStateException e) {
                            OnePassLogger.e(SPassFingerDialog.CLASS_NAME, SignatureChecker.xorDecode(""), Asn1Codec.unmaskString("") + e.getMessage());
                            OnePassLogger.e(SPassFingerDialog.CLASS_NAME, SignatureChecker.xorDecode(""), Asn1Codec.unmaskString(""));
                            // Reposts this same message 500 ms later instead of closing, so an
                            // IllegalStateException leads to another attempt rather than an
                            // outcome.
                            mHandler.sendEmptyMessageDelayed(DISMISS_CANCEL, 500);
                        } catch (Exception e) {
                            OnePassLogger.e(SPassFingerDialog.CLASS_NAME, SignatureChecker.xorDecode(""), Asn1Codec.unmaskString("") + e.getMessage());
                            if (mIsAnim) {
                                dismissDialog(DISMISS_CANCEL);
                            } else {
                                mSetOnCloseFingerListener.onClickClose();
                            }
                        }
                        break;
                    // Arrives 1000 ms after onAuthenticationSucceeded showed the success image.
                    // Without animation the caller's listener is called directly and dismiss is
                    // not called here.
                    case DISMISS_AUTHENTICATED:
                        if (mIsAnim) {
                            dismissDialog(DISMISS_AUTHENTICATED);
                        } else {
                            mFingerPrintAuthenticateListener.onAuthenticationSucceeded();
                        }
                        break;
                }
                OnePassLogger.d(SPassFingerDialog.CLASS_NAME, SignatureChecker.xorDecode(""), Asn1Codec.unmaskString(""));
            }
        };

        OnePassLogger.d(CLASS_NAME, "", HexCodec.xorDecode(""));
        mContext = context;
        mFingerPrint = fingerPrint;
        mFingerPrintAuthenticateListener = fingerPrintAuthenticateListener;
        // Created once here so the same wrapper instance is registered in onCreate; it touches
        // views such as mBtnFingerCancel that are bound only in onCreate, so callbacks must not
        // arrive earlier.
        mAuthenticateListener = getFingerPrintListener();
        mAdditionalInfoContext = additionalInfoContext;
        OnePassLogger.d(CLASS_NAME, "", HexCodec.xorDecode(""));
    }

    /**
     * Decides whether this device uses the on-screen layout by matching Build.MODEL against a
     * model list, returning true at the first hit. Because contains is used rather than equals,
     * any entry appearing anywhere inside Build.MODEL counts as a match.
     */
    private boolean compareModelName() {
        OnePassLogger.d(CLASS_NAME, HexCodec.xorDecode(""), HexCodec.xorDecode(""));
        if (mAdditionalInfoContext == null) {
            OnePassLogger.d(CLASS_NAME, HexCodec.xorDecode(""), HexCodec.xorDecode(""));
            return false;
        }
        // The context's list takes precedence; the built-in list below is consulted only when this
        // is null, so an empty array yields false with no fallback.
        String[] modelNames = mAdditionalInfoContext.getOnScreen();
        boolean bRet = false;
        OnePassLogger.i(CLASS_NAME, HexCodec.xorDecode(""), HexCodec.xorDecode("") + Build.MODEL);
        if (modelNames != null) {
            for (String modelName : modelNames) {
                OnePassLogger.i(CLASS_NAME, HexCodec.xorDecode(""), HexCodec.xorDecode("") + modelName);
                if (Build.MODEL.contains(modelName)) {
                    OnePassLogger.i(CLASS_NAME, HexCodec.xorDecode(""), HexCodec.xorDecode(""));
                    bRet = true;
                    OnePassLogger.d(CLASS_NAME, HexCodec.xorDecode(""), HexCodec.xorDecode(""));
                    return bRet;
                }
            }
        } else {
            OnePassLogger.d(CLASS_NAME, HexCodec.xorDecode(""), HexCodec.xorDecode(""));
            // Fallback list: the entries from SpassManager.GetOnUIModelList with further built-in
            // names appended before matching.
            ArrayList<String> model_name = SpassManager.GetOnUIModelList();
            model_name.add(HexCodec.xorDecode(""));
            model_name.add(HexCodec.xorDecode(""));
            model_name.add(HexCodec.xorDecode(""));
            model_name.add(HexCodec.xorDecode(""));
            model_name.add(HexCodec.xorDecode(""));
            model_name.add(HexCodec.xorDecode(""));
            model_name.add(HexCodec.xorDecode(""));
            model_name.add(HexCodec.xorDecode(""));
            model_name.add(HexCodec.xorDecode(""));
            model_name.add(HexCodec.xorDecode(""));
            model_name.add(HexCodec.xorDecode(""));
            model_name.add(HexCodec.xorDecode(""));
            model_name.add(HexCodec.xorDecode(""));
            model_name.add(HexCodec.xorDecode(""));
            model_name.add(HexCodec.xorDecode(""));
            model_name.add(HexCodec.xorDecode(""));
            model_name.add(HexCodec.xorDecode(""));
            model_name.add(HexCodec.xorDecode(""));
            model_name.add(HexCodec.xorDecode(""));
            model_name.add(HexCodec.xorDecode(""));
            model_name.add(HexCodec.xorDecode(""));
            model_name.add(HexCodec.xorDecode(""));
            model_name.add(HexCodec.xorDecode(""));
            model_name.add(HexCodec.xorDecode(""));
            model_name.add(HexCodec.xorDecode(""));
            model_name.add(HexCodec.xorDecode(""));
            model_name.add(HexCodec.xorDecode(""));
            model_name.add(HexCodec.xorDecode(""));
            model_name.add(HexCodec.xorDecode(""));
            for (String modelName : model_name) {
                OnePassLogger.i(CLASS_NAME, HexCodec.xorDecode(""), HexCodec.xorDecode("") + modelName);
                if (Build.MODEL.contains(modelName)) {
                    OnePassLogger.i(CLASS_NAME, HexCodec.xorDecode(""), HexCodec.xorDecode(""));
                    bRet = true;
                    OnePassLogger.d(CLASS_NAME, HexCodec.xorDecode(""), HexCodec.xorDecode(""));
                    return bRet;
                }
            }
        }
        // Reached when no entry matched; bRet is still false here.
        OnePassLogger.d(CLASS_NAME, HexCodec.xorDecode(""), HexCodec.xorDecode(""));
        return bRet;
    }

    /**
     * Builds the wrapper between the manager and the caller's listener: each callback first
     * updates the dialog's icon and text, then forwards the event, delays it, or turns it into a
     * close outcome.
     */
    private FingerprintManager.FingerprintAuthenticateListener getFingerPrintListener() {
        return new FingerprintManager.FingerprintAuthenticateListener() {

            @Override
            public void onAuthenticationError(int errMsgId, CharSequence errString) {
                OnePassLogger.d(CLASS_NAME, SignedEnvelope.decodeLiteral(""), GetInfoCommand.decodeString(""));
                OnePassLogger.i(CLASS_NAME, SignedEnvelope.decodeLiteral(""), GetInfoCommand.decodeString("") + errMsgId + SignedEnvelope.decodeLiteral("") + errString.toString());
                // Runs for every error, including the ignored codes, so after any error the cancel
                // view stops reacting to clicks; the back key still closes.
                mBtnFingerCancel.setOnClickListener(null);
                String errorText = "";
                // Below API 23 errors are only logged and no outcome is reported.
                if (android.os.Build.VERSION.SDK_INT >= 23) {
                    // 7 and 9 end the attempt as "try over"; 5 and 51 are ignored
                    switch (errMsgId) {
                        case 7:
                        case 9:
                            if (mIsAnim) {
                                dismissDialog(DISMISS_TRYOVER);
                            } else {
                                mSetOnCloseFingerListener.onTryOver();
                            }
                            break;
                        case 5:
                        case 51:
                            break;
                        default:
                            // Other codes show the system's error string in the failure style and
                            // are forwarded unchanged to the caller; the dialog stays open.
                            errorText = errString.toString();
                            setFingerImage(false, errorText);
                            mFingerPrintAuthenticateListener.onAuthenticationError(errMsgId, errString);
                            break;
                    }
                }
                OnePassLogger.d(CLASS_NAME, GetInfoCommand.decodeString(""), SignedEnvelope.decodeLiteral(""));
            }

            @Override
            public void onAuthenticationFailed() {
                OnePassLogger.d(CLASS_NAME, GetInfoCommand.decodeString(""), SignedEnvelope.decodeLiteral(""));
                setFingerImage(false, GetInfoCommand.decodeString(""));
                OnePassLogger.i(CLASS_NAME, SignedEnvelope.decodeLiteral(""), GetInfoCommand.decodeString("") + mFingerVerifyCount);
                // Trace with MAX_COUNT 5: failures seen at counts 0 through 4 each post
                // DISMISS_CANCEL 1000 ms later and raise the count, so the fifth failure leaves it
                // at 5; the sixth failure takes the else branch and reaches the caller.
                if (mFingerVerifyCount < MAX_COUNT) {
                    mHandler.sendEmptyMessageDelayed(DISMISS_CANCEL, 1000);
                    mFingerVerifyCount++;
                } else {
                    // From here on the cancel view no longer responds; what follows the final
                    // failure is left to the caller's listener.
                    mBtnFingerCancel.setOnClickListener(null);
                    mFingerPrintAuthenticateListener.onAuthenticationFailed();
                }
                OnePassLogger.d(CLASS_NAME, SignedEnvelope.decodeLiteral(""), GetInfoCommand.decodeString(""));
            }

            @Override
            public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
                OnePassLogger.d(CLASS_NAME, SignedEnvelope.decodeLiteral(""), GetInfoCommand.decodeString(""));
                OnePassLogger.i(CLASS_NAME, SignedEnvelope.decodeLiteral(""), GetInfoCommand.decodeString("") + helpMsgId + SignedEnvelope.decodeLiteral("") + helpString.toString());
                String errorText = helpString.toString();
                setFingerImage(false, errorText);
                mFingerPrintAuthenticateListener.onAuthenticationHelp(helpMsgId, helpString);
                OnePassLogger.d(CLASS_NAME, GetInfoCommand.decodeString(""), SignedEnvelope.decodeLiteral(""));
            }

            @Override
            public void onAuthenticationSucceeded() {
                OnePassLogger.d(CLASS_NAME, GetInfoCommand.decodeString(""), SignedEnvelope.decodeLiteral(""));
                // Disabling cancel first means a cancel click during the 1000 ms delay cannot also
                // produce a close outcome.
                mBtnFingerCancel.setOnClickListener(null);
                setFingerImage(true, GetInfoCommand.decodeString(""));
                // The delay keeps the success image and text visible before the handler reports
                // success.
                mHandler.sendEmptyMessageDelayed(DISMISS_AUTHENTICATED, 1000);
                OnePassLogger.d(CLASS_NAME, SignedEnvelope.decodeLiteral(""), GetInfoCommand.decodeString(""));
            }
        };
    }

    /**
     * Chooses start and end animation resources from the shared animation type; onCreate calls it
     * before the entry animation loads mAnimStart.
     */
    private void setDirectionAnim() {
        OnePassLogger.d(CLASS_NAME, HexCodec.xorDecode(""), HexCodec.xorDecode(""));
        // For NONE or any other type both ids keep their previous values.
        if (OMSFingerPrintManager.GetSpassAnimationType() == OMSFingerPrintManager.AnimationType.UP_DOWN) {
            mAnimStart = getResourceId(HexCodec.xorDecode(""), HexCodec.xorDecode(""));
            mAnimEnd = getResourceId(HexCodec.xorDecode(""), HexCodec.xorDecode(""));
        } else if (OMSFingerPrintManager.GetSpassAnimationType() == OMSFingerPrintManager.AnimationType.DOWN_UP) {
            mAnimStart = getResourceId(HexCodec.xorDecode(""), HexCodec.xorDecode(""));
            mAnimEnd = getResourceId(HexCodec.xorDecode(""), HexCodec.xorDecode(""));
        }
        OnePassLogger.d(CLASS_NAME, HexCodec.xorDecode(""), HexCodec.xorDecode(""));
    }

    /**
     * Adds only logging around the base dismiss; dismissDialog calls it once the exit animation
     * finishes.
     */
    public void dismiss() {
        super.dismiss();
        OnePassLogger.d(CLASS_NAME, HexCodec.xorDecode(""), HexCodec.xorDecode(""));
        OnePassLogger.d(CLASS_NAME, HexCodec.xorDecode(""), HexCodec.xorDecode(""));
    }

    /**
     * Plays the mAnimEnd animation on the popup container and reports the outcome named by endType
     * only when it finishes. Needs mLayoutPopup non-null, which onCreate ensures before it sets
     * mIsAnim.
     */
    public void dismissDialog(final int endType) {
        OnePassLogger.d(CLASS_NAME, HexCodec.xorDecode(""), HexCodec.xorDecode(""));
        OnePassLogger.i(CLASS_NAME, HexCodec.xorDecode(""), HexCodec.xorDecode("") + endType);
        anim = AnimationUtils.loadAnimation(mContext, mAnimEnd);
        Animation.AnimationListener listener = new Animation.AnimationListener() {

            public void onAnimationEnd(Animation animation) {
                OnePassLogger.d(CLASS_NAME, HexCodec.xorDecode(""), RandomKeyGenerator.unscramble(""));
                // Guards against an end callback for an animation that has not actually ended; in
                // that case nothing is dismissed or reported.
                if (animation != null && !animation.hasEnded()) {
                    OnePassLogger.i(CLASS_NAME, HexCodec.xorDecode(""), RandomKeyGenerator.unscramble(""));
                    OnePassLogger.d(CLASS_NAME, HexCodec.xorDecode(""), RandomKeyGenerator.unscramble(""));

                    return;
                }
                // Dismissing before notifying means listeners run with the dialog already closed;
                // clearAnimation then drops the finished animation from the container.
                dismiss();
                mLayoutPopup.clearAnimation();
                // An endType outside the three codes dismisses the dialog without notifying
                // anyone.
                switch (endType) {
                    case DISMISS_CANCEL:
                        mSetOnCloseFingerListener.onClickClose();
                        break;
                    case DISMISS_AUTHENTICATED:
                        mFingerPrintAuthenticateListener.onAuthenticationSucceeded();
                        break;
                    case DISMISS_TRYOVER:
                        mSetOnCloseFingerListener.onTryOver();
                        break;

                    default:
                        break;
                }
                OnePassLogger.d(CLASS_NAME, HexCodec.xorDecode(""), RandomKeyGenerator.unscramble(""));

            }

            public void onAnimationRepeat(Animation animation) {

            }

            public void onAnimationStart(Animation animation) {

            }

        };
        anim.setAnimationListener(listener);
        mLayoutPopup.startAnimation(anim);
        OnePassLogger.d(CLASS_NAME, HexCodec.xorDecode(""), HexCodec.xorDecode(""));
    }

    /**
     * Looks up a resource by name in the app's own package; the arguments are reordered to fit
     * Resources.getIdentifier(name, defType, package), which returns 0 when no such resource
     * exists.
     */
    public int getResourceId(String defType, String name) {
        return mContext.getResources().getIdentifier(name, defType, mContext.getPackageName());
    }

    /**
     * Base handling runs first, then the close outcome. BACK key events are consumed by the key
     * listener set in onCreate before the default key handling that would call this method.
     */
    public void onBackPressed() {
        super.onBackPressed();
        OnePassLogger.d(CLASS_NAME, HexCodec.xorDecode(""), HexCodec.xorDecode(""));
        if (mIsAnim) {
            dismissDialog(DISMISS_CANCEL);
        } else {
            mSetOnCloseFingerListener.onClickClose();
        }
        OnePassLogger.d(CLASS_NAME, HexCodec.xorDecode(""), HexCodec.xorDecode(""));
    }

    /**
     * Matches the clicked view by resource id, not by reference; removing the listener first makes
     * a second tap during the exit animation do nothing.
     */
    public void onClick(View v) {
        int _id = v.getId();

        if (_id == getResourceId(HexCodec.xorDecode(""), HexCodec.xorDecode(""))) {
            mBtnFingerCancel.setOnClickListener(null);
            if (mIsAnim) {
                dismissDialog(DISMISS_CANCEL);
            } else {
                mSetOnCloseFingerListener.onClickClose();
            }
        }

    }


    /**
     * Same close choice as the cancel click, but it neither disables the cancel view nor inspects
     * the view passed in.
     */
    public void onClickCancel(View view) {
        OnePassLogger.d(CLASS_NAME, HexCodec.xorDecode(""), HexCodec.xorDecode(""));
        if (mIsAnim) {
            dismissDialog(DISMISS_CANCEL);
        } else {
            mSetOnCloseFingerListener.onClickClose();
        }
        OnePassLogger.d(CLASS_NAME, HexCodec.xorDecode(""), HexCodec.xorDecode(""));
    }

    /**
     * Close outcomes: onClickClose for user-initiated and exceptional closes, onTryOver for the
     * try-over paths such as errors 7 and 9.
     */
    public interface setOnCloseFingerListener {
        void onClickClose();

        void onTryOver();
    }

    /**
     * Call before show, since key, click, error and handler paths use the stored listener without
     * a null check; a later call replaces the earlier listener.
     */
    public void onClickCloseFingerListener(SPassFingerDialog.setOnCloseFingerListener listener) {

        mSetOnCloseFingerListener = listener;
    }

    /**
     * Order matters here: the layout choice may force the shared animation type to NONE, that type
     * then sets mIsAnim, and a missing container can veto it before any animation runs;
     * identification starts last, once the views the wrapper updates exist.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        OnePassLogger.d(CLASS_NAME, HexCodec.xorDecode(""), HexCodec.xorDecode(""));
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        // Replacing the attributes with a fresh LayoutParams keeps the dim flag but with dimAmount
        // 0, so the content behind is not darkened.
        params.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        params.dimAmount = 0.0F;
        getWindow().setAttributes(params);

        // Consumes BACK by returning true and sends it through the same animate-or-report choice
        // as the cancel button; other keys fall through to default handling.
        OnKeyListener keyListener = new OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode,
                                 KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (mIsAnim) {
                        dismissDialog(DISMISS_CANCEL);
                    } else {
                        mSetOnCloseFingerListener.onClickClose();
                    }
                    return true;
                }
                return false;
            }
        };
        setOnKeyListener(keyListener);
        // The light status bar flag exists only from API 23, hence the version check.
        if (android.os.Build.VERSION.SDK_INT >= 23) {
            OnePassLogger.i(CLASS_NAME, HexCodec.xorDecode(""), HexCodec.xorDecode("") + OMSManager.GetLightStatusBar());
            if (OMSManager.GetLightStatusBar()) {
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            }
        }
        // Listed models use an on-screen layout without animation
        if (compareModelName()) {
            setContentView(getResourceId(HexCodec.xorDecode(""), HexCodec.xorDecode("")));
            // This changes the shared setting in OMSFingerPrintManager, so the check below, and
            // any later reader of it, sees NONE.
            OMSFingerPrintManager.SetAnimationType(OMSFingerPrintManager.AnimationType.NONE);
            mIsAnim = false;
        } else {
            setContentView(getResourceId(HexCodec.xorDecode(""), HexCodec.xorDecode("")));
        }

        // Skipped after the on-screen branch because the type was just set to NONE.
        if (OMSFingerPrintManager.GetSpassAnimationType() != OMSFingerPrintManager.AnimationType.NONE) {
            mIsAnim = true;
            setDirectionAnim();
        }
        mLayoutPopup = (LinearLayout) findViewById(getResourceId(HexCodec.xorDecode(""), HexCodec.xorDecode("")));
        // Without the container there is nothing to animate, so closes fall back to reporting
        // immediately.
        if (mLayoutPopup == null)
            mIsAnim = false;

        // The entry animation starts on the container right after the content is set, using the id
        // setDirectionAnim chose above.
        if (mIsAnim) {
            anim = AnimationUtils.loadAnimation(mContext, mAnimStart);
            mLayoutPopup.startAnimation(anim);
        }

        mBtnFingerCancel = findViewById(getResourceId(HexCodec.xorDecode(""), HexCodec.xorDecode("")));
        mIvFingerView = (ImageView) findViewById(getResourceId(HexCodec.xorDecode(""), HexCodec.xorDecode("")));
        mTvFingerHelpMsg = (TextView) findViewById(getResourceId(HexCodec.xorDecode(""), HexCodec.xorDecode("")));

        // The dialog itself handles cancel clicks in onClick; several callbacks later set this to
        // null to disable cancel.
        mBtnFingerCancel.setOnClickListener(this);
        // Identification starts only on API 23 and later; below that the dialog shows but nothing
        // is started here.
        if (android.os.Build.VERSION.SDK_INT >= 23)
            mFingerPrint.startIdentify(null, mAuthenticateListener);
        OnePassLogger.d(CLASS_NAME, HexCodec.xorDecode(""), HexCodec.xorDecode(""));

    }

    /**
     * Requires onCreate to have run, since the help text view is bound there.
     */
    public void setFingerGuideText(CharSequence cs) {
        mTvFingerHelpMsg.setText(cs);
    }

    /**
     * Shows the success or failure icon and recolors the message text; the failure style serves
     * mismatches, help messages and errors alike.
     */
    public void setFingerImage(boolean bSuccess, String cs) {
        OnePassLogger.d(CLASS_NAME, HexCodec.xorDecode(""), HexCodec.xorDecode(""));
        OnePassLogger.i(CLASS_NAME, HexCodec.xorDecode(""), HexCodec.xorDecode("") + bSuccess);
        OnePassLogger.i(CLASS_NAME, HexCodec.xorDecode(""), HexCodec.xorDecode("") + cs);
        if (bSuccess) {
            mIvFingerView.setImageResource(getResourceId(HexCodec.xorDecode(""), ""));
            mTvFingerHelpMsg.setText(cs);
            mTvFingerHelpMsg.setTextColor(Color.parseColor(HexCodec.xorDecode("")));
        } else {
            mIvFingerView.setImageResource(getResourceId(HexCodec.xorDecode(""), ""));
            mTvFingerHelpMsg.setText(cs);
            mTvFingerHelpMsg.setTextColor(Color.parseColor(HexCodec.xorDecode("")));
        }
        OnePassLogger.d(CLASS_NAME, HexCodec.xorDecode(""), HexCodec.xorDecode(""));
    }

    /**
     * Adds logging only; the base show runs onCreate on first display, and with it the start of
     * identification.
     */
    @Override
    public void show() {
        super.show();
        OnePassLogger.d(CLASS_NAME, HexCodec.xorDecode(""), HexCodec.xorDecode(""));
        OnePassLogger.d(CLASS_NAME, HexCodec.xorDecode(""), HexCodec.xorDecode(""));
    }

    static {
        // Log tag shared by every log call in this class.
        CLASS_NAME = "";
    }
}

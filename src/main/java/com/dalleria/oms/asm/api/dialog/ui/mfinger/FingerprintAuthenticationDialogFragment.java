/*
 * The dialog fragment inflates either the host app's layout or a bundled one. It hands the icon
 * and text views, along with the FingerprintManager, to a FingerprintUiHelper. It starts sensor
 * listening in onResume and stops it in onPause. The setters must be called before show:
 * onCreateView uses the manager, and onResume uses the crypto object and stage. Outcomes from the
 * helper are passed to the host activity, which must implement FingerPrintInterface.
 */
package com.dalleria.oms.asm.api.dialog.ui.mfinger;

import android.annotation.SuppressLint;
import android.app.DialogFragment;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalleria.common.logger.OnePassLogger;
import com.dalleria.oms.OMSFingerPrintManager;

/**
 * Fingerprint dialog of the OS fingerprint screens: listens on the sensor with the screen's crypto object through
 * FingerprintUiHelper and reports the outcome to the screen (a FingerPrintInterface).
 */
@SuppressLint("NewApi")
public class FingerprintAuthenticationDialogFragment extends DialogFragment implements FingerprintUiHelper.Callback {
    private static final String CLASS_NAME = "FingerprintAuthenticationDialogFragment";

    /**
     * Only one stage exists, and onResume listens only while in that stage.
     */
    public enum Stage {
        FINGERPRINT_AUTH
    }

    private FingerprintManager mFingerprintManager;
    private FingerprintManager.CryptoObject mCryptoObject;
    private FingerprintUiHelper mFingerprintUiHelper;
    private Stage mStage = Stage.FINGERPRINT_AUTH;
    private String[] mOnScreenList;

    public void setFingerprintManager(FingerprintManager fingerprintManager) {
        mFingerprintManager = fingerprintManager;
    }

    public void setCryptoObject(FingerprintManager.CryptoObject cryptoObject) {
        mCryptoObject = cryptoObject;
    }

    public void setStage(Stage stage) {
        mStage = stage;
    }

    /** Models whose sensor sits under the screen: there the dialog keeps to the bottom, clear of the sensor area. */
    public void setOnScreenList(String[] onScreenList) {
        mOnScreenList = onScreenList;
    }

    public FingerprintUiHelper getFingerprintUiHelper() {
        return mFingerprintUiHelper;
    }

    /**
     * Matches by substring of Build.MODEL, so an entry "ABC" matches a device model "ABC-12". Null
     * and empty entries are skipped, and a null list matches nothing.
     */
    private boolean isOnScreenModel() {
        if (mOnScreenList != null) {
            for (String model : mOnScreenList) {
                if (model != null && !model.isEmpty() && Build.MODEL.contains(model)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Looks up a resource by name in the host app's package; getIdentifier returns 0 when nothing
     * matches.
     */
    private int getResourceId(String type, String name) {
        return getActivity().getResources().getIdentifier(name, type, getActivity().getPackageName());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        OnePassLogger.d(CLASS_NAME, "onCreateView", String.valueOf(mStage));
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A positive id set in OMSFingerPrintManager takes precedence; otherwise the layout is
        // found by its resource name.
        int layout = OMSFingerPrintManager.GetFingerPrintLayout() > 0 ? OMSFingerPrintManager.GetFingerPrintLayout()
                : getResourceId("layout", FingerPrintInterfaceUI.resName_containerLayout);
        View view = inflater.inflate(layout, container, false);
        // On listed models the window is moved to the top of the screen.
        if (isOnScreenModel()) {
            getDialog().getWindow().setGravity(Gravity.TOP);
        }
        View cancel = view.findViewById(getResourceId("id", "fingerprint_cancel_button"));
        // The cancel button is optional in the layout; when it is present, it dismisses the dialog
        // before reporting the cancel.
        if (cancel != null) {
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    onCancel();
                }
            });
        }
        // Built again on each onCreateView, replacing any earlier helper.
        mFingerprintUiHelper = new FingerprintUiHelper(mFingerprintManager,
                (ImageView) view.findViewById(getResourceId("id", "fingerprint_icon")),
                (TextView) view.findViewById(getResourceId("id", "fingerprint_description")),
                (TextView) view.findViewById(getResourceId("id", "fingerprint_status")), this, getActivity());
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Listening starts on every resume and stops on every pause, so leaving the screen frees
        // the sensor and returning starts it again.
        if (mStage == Stage.FINGERPRINT_AUTH && mFingerprintUiHelper != null) {
            mFingerprintUiHelper.startListening(mCryptoObject);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mFingerprintUiHelper != null) {
            mFingerprintUiHelper.stopListening();
        }
    }

    private FingerPrintInterface screen() {
        // The cast throws ClassCastException if the host activity does not implement
        // FingerPrintInterface.
        return (FingerPrintInterface) getActivity();
    }

    @Override
    public void onAuthenticated() {
        // dismissAllowingStateLoss avoids the IllegalStateException that dismiss throws once the
        // activity has saved its state, which can happen because sensor results arrive
        // asynchronously.
        dismissAllowingStateLoss();
        screen().onOk();
    }

    @Override
    public void onCancel() {
        if (mFingerprintUiHelper != null) {
            mFingerprintUiHelper.stopListening();
        }
        screen().onCancel();
    }

    @Override
    public void onError(int errorCode) {
        dismissAllowingStateLoss();
        screen().passError(errorCode);
    }

    @Override
    public void onLockout() {
        dismissAllowingStateLoss();
        screen().onLockout();
    }
}

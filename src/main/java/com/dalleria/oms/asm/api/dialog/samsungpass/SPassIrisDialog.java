/*
 * Builds, in code, a dialog with a camera preview area, a guidance line and a cancel button. Iris
 * identification starts when the dialog is shown. The cancel button stops identification and
 * notifies the listener registered with onClickCloseIrisListener.
 */
package com.dalleria.oms.asm.api.dialog.samsungpass;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.samsung.android.authfw.pass.sdk.authenticator.IrisManager;

/**
 * Iris recognition dialog: shows the camera preview that Samsung Pass identifies the iris on, with a close button.
 */
public class SPassIrisDialog extends Dialog implements View.OnClickListener {

    /**
     * Receives the close-button press; the dialog does not dismiss itself, so the listener decides
     * what follows.
     */
    public interface setOnCloseIrisListener {
        void onClickClose();
    }

    private final IrisManager mIris;
    private final IrisManager.IrisAuthenticateListener mIrisListener;
    private setOnCloseIrisListener mCloseListener;
    private FrameLayout mPreview;
    private TextView mGuideText;

    public SPassIrisDialog(Context context, IrisManager iris, IrisManager.IrisAuthenticateListener irisListener, int themeResId) {
        super(context, themeResId);
        mIris = iris;
        mIrisListener = irisListener;
    }

    public void onClickCloseIrisListener(setOnCloseIrisListener listener) {
        mCloseListener = listener;
    }

    /**
     * The layout is built without resources: the preview has height 0 and weight 1, so it fills
     * whatever space the guidance text and the button leave.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView; Android rejects window features requested after content
        // is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        mPreview = new FrameLayout(getContext());
        layout.addView(mPreview, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        mGuideText = new TextView(getContext());
        layout.addView(mGuideText);
        Button close = new Button(getContext());
        close.setText(android.R.string.cancel);
        close.setOnClickListener(this);
        layout.addView(close);
        setContentView(layout);
    }

    /** Shows the guidance Samsung Pass gives while identifying (distance, light, eyes open ...). */
    public void setIrisGuideText(CharSequence text) {
        // Before onCreate has run, mGuideText is null and the text is dropped.
        if (mGuideText != null) {
            mGuideText.setText(text);
        }
    }

    @Override
    public void show() {
        // super.show() runs onCreate on the first show, so mPreview exists before it is handed to
        // startIdentify.
        super.show();
        mIris.startIdentify(mPreview, mIrisListener);
    }

    @Override
    public void onClick(View v) {
        // Identification is cancelled before the listener runs, so the camera is released whatever
        // the listener does next.
        mIris.cancelIdentify();
        if (mCloseListener != null) {
            mCloseListener.onClickClose();
        }
    }
}

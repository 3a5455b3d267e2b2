package com.quarira.transkey;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

/**
 * The secure keypad shown inside the caller's own screen (in the FrameLayout given to init). Typed keys stay
 * encrypted in the keypad; the listener gets each key event and, on done, the result extras.
 */
public class TransKeyCtrl implements BaseKeypadView.KeyHandler {
    private final Activity activity;
    private KeypadConfig config;
    private FrameLayout container;
    private EditText editText;
    private KeypadView keypad;
    private final StringBuffer dummy = new StringBuffer();
    private boolean reArrange;
    private ITransKeyActionListener listener;

    public TransKeyCtrl(Activity activity) {
        this.activity = activity;
    }

    public void init(Intent intent, FrameLayout keypadContainer, RelativeLayout keypadBallon) {
        init(intent, keypadContainer, null, null, null, null, keypadBallon);
    }

    /**
     * @param editText           shows the dummy text of what is typed (may be null)
     * @param deleteButton       deletes the last key (may be null)
     */
    public void init(Intent intent, FrameLayout keypadContainer, EditText editText, HorizontalScrollView scrollView,
                     LinearLayout specialCharLayout, ImageButton deleteButton, RelativeLayout keypadBallon) {
        this.config = KeypadConfig.from(intent);
        this.container = keypadContainer;
        this.editText = editText;
        if (editText != null && config.hint != null) {
            editText.setHint(config.hint);
        }
        if (deleteButton != null) {
            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (keypad != null) {
                        keypad.deleteKey();
                    }
                }
            });
        }
        dummy.setLength(0);
    }

    public void setReArrangeKeapad(boolean reArrange) {
        this.reArrange = reArrange;
    }

    public void setTransKeyListener(ITransKeyActionListener listener) {
        this.listener = listener;
    }

    public void setTransKeyListenerEx(ITransKeyActionListenerEx listenerEx) {
    }

    public byte[] getSecureKey() {
        return config.secureKey.clone();
    }

    public void setSecureKey(byte[] key) {
        config.setSecureKey(key);
        clearKeypad();
    }

    /** Shows the keypad of type {@code keypadType} (4 number, 5 qwerty) for a new input. */
    public void showKeypad(int keypadType) {
        dummy.setLength(0);
        show(keypadType, new StringBuffer());
    }

    /** Lays the keypad out again for the new orientation, keeping what was typed. */
    public void showKeypad_changeOrientation() {
        if (isShown()) {
            show(config.keypadType, keypad.cryptData);
        }
    }

    private void show(int keypadType, StringBuffer typed) {
        config.keypadType = keypadType;
        config.reArrange = reArrange;
        if (keypad != null) {
            container.removeView(keypad);
            keypad.setKeyHandler(null);
        }
        keypad = new KeypadView(activity, config, false, dummy);
        keypad.cryptData = typed;
        keypad.setKeyHandler(this);
        keypad.createKeyboardLayout();
        container.addView(keypad, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        container.setVisibility(View.VISIBLE);
        showDummy();
    }

    public boolean isShown() {
        return keypad != null && keypad.getParent() != null && container.getVisibility() == View.VISIBLE;
    }

    public int getCurrentKeypadHeight() {
        if (keypad == null) {
            return 0;
        }
        if (keypad.getHeight() > 0) {
            return keypad.getHeight();
        }
        keypad.measure(View.MeasureSpec.makeMeasureSpec(activity.getWindow().getDecorView().getWidth(),
                View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        return keypad.getMeasuredHeight();
    }

    public int getInputLength() {
        return dummy.length();
    }

    /** Closes the keypad: with {@code done} the input is handed on as with the done key, else cancelled. */
    public void finishTransKey(boolean done) {
        if (done) {
            done();
        } else {
            onCancel();
        }
    }

    /** Drops what was typed. */
    public void clearKeypad() {
        if (keypad != null) {
            keypad.clearInput();
        }
        dummy.setLength(0);
        showDummy();
    }

    /** Drops what was typed and its display. */
    public void ClearAllData() {
        clearKeypad();
        if (editText != null) {
            editText.setText("");
        }
    }

    /** Completes the input: hides the keypad and hands the result to the listener. */
    public void done() {
        onDone();
    }

    @Override
    public void onKey(int action) {
        showDummy();
        if (listener != null) {
            listener.input(action);
        }
    }

    @Override
    public void onDone() {
        if (keypad == null) {
            return;
        }
        Intent result = keypad.result();
        hide();
        if (listener == null) {
            return;
        }
        if (result != null) {
            listener.done(result);
        } else {
            listener.cancel(new Intent().putExtra("mTK_errorMessage",
                    activity.getString(activity.getResources().getIdentifier("transkey_error", "string",
                            activity.getPackageName()))));
        }
    }

    @Override
    public void onCancel() {
        clearKeypad();
        hide();
        if (listener != null) {
            listener.cancel(new Intent());
        }
    }

    private void hide() {
        if (keypad != null) {
            container.removeView(keypad);
            keypad.setKeyHandler(null);
            keypad = null;
        }
        container.setVisibility(View.GONE);
    }

    private void showDummy() {
        if (editText != null) {
            editText.setText(dummy);
        }
    }
}

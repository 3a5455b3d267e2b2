/*
 * Shows a label, a text field of stars and a KeypadView built from the launching Intent's extras,
 * and acts as the keypad's KeyHandler. The keypad writes one star per key into the shared dummy
 * buffer, which onKey copies into the field. Done and cancel set the result, clear the keypad's
 * input and finish.
 */
package com.quarira.transkey;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * The secure keypad screen, started for result with the mTK_ extras. RESULT_OK carries mTK_cipherData,
 * mTK_cipherDataEx, mTK_dummyData, mTK_secureKey and mTK_dataLength; RESULT_CANCELED a cancel (with
 * mTK_errorMessage when the input could not be encrypted).
 */
public class TransKeyActivity extends Activity implements BaseKeypadView.KeyHandler {
    private final StringBuffer dummy = new StringBuffer();
    private KeypadView keypad;
    private TextView input;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // FLAG_SECURE keeps the window out of screenshots and non-secure displays.
        if (intent.getBooleanExtra("mTK_Prevent_Capture", false)) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
        setContentView(id("transkey_activity", "layout"));
        KeypadConfig config = KeypadConfig.from(intent);
        ((TextView) findViewById(id("transkey_label", "id"))).setText(config.label);
        input = (TextView) findViewById(id("transkey_input", "id"));
        input.setHint(config.hint);
        keypad = new KeypadView(this, config, false, dummy);
        keypad.setKeyHandler(this);
        keypad.createKeyboardLayout();
        ((FrameLayout) findViewById(id("transkey_keypad", "id"))).addView(keypad);
    }

    /**
     * Resources are looked up by name in the app's package; a missing name yields 0.
     */
    private int id(String name, String type) {
        return getResources().getIdentifier(name, type, getPackageName());
    }

    @Override
    public void onKey(int action) {
        input.setText(dummy);
    }

    @Override
    public void onDone() {
        Intent result = keypad.result();
        if (result != null) {
            setResult(RESULT_OK, result);
        } else {
            setResult(RESULT_CANCELED, new Intent().putExtra("mTK_errorMessage", getString(id("transkey_error", "string"))));
        }
        // The result's extras were already built as Strings and a key copy, so clearing the
        // buffers here leaves them unchanged.
        keypad.clearInput();
        finish();
    }

    @Override
    public void onCancel() {
        keypad.clearInput();
        setResult(RESULT_CANCELED, new Intent());
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back is treated as cancel, so the input is cleared and RESULT_CANCELED is returned.
        onCancel();
    }
}

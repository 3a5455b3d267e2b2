package com.quarira.transkey;

import android.content.Intent;

/**
 * A keypad's settings, from the mTK_ extras of the intent its caller builds.
 */
public class KeypadConfig {
    /** mTK_keypadType: 4 the number pad, 5 the qwerty pad. */
    static final int TYPE_NUMBER = 4;
    static final int TYPE_QWERTY = 5;

    int keypadType;
    String label;
    String hint;
    int maxLength;
    String maxLengthMessage;
    boolean reArrange;
    byte[] secureKey;
    TransKeyCipher cipher;

    static KeypadConfig from(Intent intent) {
        KeypadConfig config = new KeypadConfig();
        config.keypadType = intent.getIntExtra("mTK_keypadType", TYPE_QWERTY);
        config.label = intent.getStringExtra("mTK_label");
        config.hint = intent.getStringExtra("mTK_setHint");
        config.maxLength = intent.getIntExtra("mTK_maxLength", 16);
        config.maxLengthMessage = intent.getStringExtra("mTK_maxLengthMessage");
        config.setSecureKey(intent.getByteArrayExtra("mTK_secureKey"));
        return config;
    }

    /** The key the typed keys are encrypted with; a caller's key that SEED can't take is replaced by a fresh one. */
    void setSecureKey(byte[] key) {
        secureKey = key != null && key.length == TransKeyCipher.KEY_LENGTH ? key.clone() : TransKeyCipher.newSecureKey();
        cipher = new TransKeyCipher("SEED");
        cipher.setSecureKey(secureKey);
    }
}

package com.quarira.transkey.keypad;

import com.quarira.transkey.KeypadConfig;

/**
 * Where a created keypad registers under its layout name; nothing looks a keypad up by name, so none is kept.
 */
public final class KeypadRegistry {
    private KeypadRegistry() {
    }

    public static synchronized void register(KeypadConfig keypadInfo, String name) {
    }
}

package com.quarira.transkey.keypad;

import com.quarira.transkey.KeypadConfig;

import java.util.HashMap;
import java.util.Map;

/**
 * The keypads created, by the layout name they registered under (the latest one for each name).
 */
public final class KeypadRegistry {
    private static final Map<String, KeypadConfig> KEYPADS = new HashMap<>();

    private KeypadRegistry() {
    }

    public static synchronized void register(KeypadConfig keypadInfo, String name) {
        KEYPADS.put(name, keypadInfo);
    }
}

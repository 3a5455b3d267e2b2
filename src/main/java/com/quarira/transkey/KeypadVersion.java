package com.quarira.transkey;

/**
 * Version of the keypad module (Major.Minor.Patch, from {@link Global}).
 */
public class KeypadVersion {

    public static String getVersion() {
        return Global.majorVersion + "." + Global.minorVersion + "." + Global.patchVersion;
    }
}

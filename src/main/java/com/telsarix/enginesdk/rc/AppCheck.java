package com.telsarix.enginesdk.rc;

/**
 * One app check's outcome, carried in Message.obj to the OptionElement's handler (what 2001 API hooking,
 * 2002 app tampering, 2003 memory tampering).
 */
public class AppCheck {
    public int result;
    public String description;

    public int getResult() {
        return result;
    }
}

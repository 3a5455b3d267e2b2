package com.dalleria.oms.asm.api.dialog.samsungpass;

/**
 * Samsung Pass settings of the ASM.
 */
public class SPassConfig {
    /** Address of the CA that revokes Samsung Pass certificates; none is set up for this app. */
    public static String CA_INFO_ADDRESS = null;
}

package com.dalleria.oms.asm.api;

import android.os.Handler;

/**
 * Base of the authenticate API processors (the stage handler of an ASM Authenticate request), beside ASMRegProc
 * for registration.
 */
public class ASMAuthProc extends Handler {

	public ASMAuthProc() {
	}
}

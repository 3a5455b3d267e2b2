/*
 * Dialog button listener that ends the owning screen with the error code and message it was built
 * with, then dismisses the dialog.
 */
package com.dalleria.touchen.onepass.sdk;

import android.content.DialogInterface;

class DialogClickListener2 implements DialogInterface.OnClickListener {
	DialogClickListener2(ResultHandler controller, int code, String message) {
		this.controller = controller;
		this.code = code;
		this.message = message;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		this.controller.owner.finishWithError(this.code, this.message);
		dialog.dismiss();
	}

	final int code;
	final ResultHandler controller;
	final String message;
}

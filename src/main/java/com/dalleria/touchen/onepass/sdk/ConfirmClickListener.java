/*
 * Dialog button listener that dismisses the quit question and then closes the owning screen by
 * calling closeWithResult with true.
 */
package com.dalleria.touchen.onepass.sdk;

import android.content.DialogInterface;

/**
 * "OK" of the quit question: closes the screen.
 */
class ConfirmClickListener implements DialogInterface.OnClickListener {
	final OPBaseActivity activity;

	ConfirmClickListener(OPBaseActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		activity.closeWithResult(true);
	}
}

package com.dalleria.touchen.onepass.sdk;

import android.content.DialogInterface;

/**
 * "Cancel" of the quit question: stays on the screen.
 */
class CancelClickListener implements DialogInterface.OnClickListener {
	final OPBaseActivity activity;

	CancelClickListener(OPBaseActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}

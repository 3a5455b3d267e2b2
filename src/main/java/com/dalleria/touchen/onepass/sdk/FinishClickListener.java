/*
 * Dialog click listener that closes its activity through closeWithResult(true), whichever button
 * was pressed.
 */
package com.dalleria.touchen.onepass.sdk;

import android.content.DialogInterface;

class FinishClickListener implements DialogInterface.OnClickListener {

	final OPBaseActivity activity;

	FinishClickListener(OPBaseActivity activity){
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which){
		activity.closeWithResult(true);
	}	
}

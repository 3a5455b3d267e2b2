package com.dalleria.touchen.onepass.sdk;

import android.content.DialogInterface;
import android.os.Bundle;

/**
 * "Agree" of the log-sending question: sends the log file, then ResultMessageHandler hands the held result to the app.
 */
class OnePassSessionHolder implements DialogInterface.OnClickListener {
	final ActivityLauncher launcher;
	final Bundle responseData;

	OnePassSessionHolder(ActivityLauncher launcher, Bundle responseData) {
		this.launcher = launcher;
		this.responseData = responseData;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		ActivityLauncher.loggerManager.sendLogFileWhihServer(new ResultMessageHandler(this));
	}
}

package com.dalleria.touchen.onepass.sdk;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import com.dalleria.touchen.onepass.sdk.common.RaonResultCode;

/**
 * Result of one job (Reg, Auth, Dereg, p7Sign): the next job runs, or the failure goes to the app.
 */
class ProcessorHandler extends Handler {
	final ActivityLauncher launcher;

	ProcessorHandler(ActivityLauncher launcher) {
		super();
		this.launcher = launcher;
	}

	@Override
	public void handleMessage(Message msg) {
		Bundle data = msg.getData();
		int result = data.getInt("RESULT", RaonResultCode.ERROR_NORMAL_EXCEPTION);
		if (result == RaonResultCode.RESULT_OK) {
			launcher.handleResult(result, data);
		} else {
			launcher.finishWithError(result, data.getString("MESSAGE"));
		}
	}
}

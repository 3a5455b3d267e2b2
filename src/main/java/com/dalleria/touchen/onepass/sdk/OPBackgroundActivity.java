package com.dalleria.touchen.onepass.sdk;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * The screen a OnePass request runs on when the app set a progress layout (OnePassManager.setProgressResID):
 * shows that layout and runs the request's jobs through ActivityLauncher; closes when the result has gone to the app.
 */
public class OPBackgroundActivity extends OPBaseActivity {
	private ActivityLauncher launcher;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		int layoutResId = getIntent().getIntExtra("proglayoutresid", OnePassManager.BACKGROUND_DEFAULT);
		if (layoutResId > 0) {
			setContentView(layoutResId);
		}
		isProcessing = true;
		launcher = new ActivityLauncher();
		launcher.setHandler(new FinishHandler(this));
		launcher.start(getIntent(), this);
	}

	@Override
	public void onFinishing() {
		isProcessing = false;
		if (launcher != null) {
			launcher.release2();
			launcher = null;
		}
	}

	/** the launcher's "result handed to the app" notice: the screen closes */
	private static class FinishHandler extends Handler {
		private final WeakReference<OPBackgroundActivity> activity;

		FinishHandler(OPBackgroundActivity activity) {
			this.activity = new WeakReference<OPBackgroundActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			OPBackgroundActivity owner = activity.get();
			if (owner != null && !owner.isFinishing()) {
				owner.closeWithResult(false);
			}
		}
	}
}

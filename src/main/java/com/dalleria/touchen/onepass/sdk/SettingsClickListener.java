package com.dalleria.touchen.onepass.sdk;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

/**
 * A permission was refused for good: opens the app's settings so the user can grant it, and closes the screen.
 */
class SettingsClickListener implements DialogInterface.OnClickListener {
	final OPBaseActivity activity;

	SettingsClickListener(OPBaseActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
				Uri.fromParts("package", activity.getPackageName(), null));
		activity.startActivity(intent);
		activity.closeWithResult(true);
	}
}

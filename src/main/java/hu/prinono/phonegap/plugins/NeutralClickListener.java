/*
 * Handles the neutral button, labelled with the second entry of buttons. It dismisses the dialog,
 * records buttonIndex 2 and input1, and sends the result as OK through the prompt's callback.
 */
package hu.prinono.phonegap.plugins;

import android.content.DialogInterface;

import org.apache.cordova.PluginResult;
import org.json.JSONException;
import org.json.JSONObject;

class NeutralClickListener implements DialogInterface.OnClickListener {
	final PromptRunnable promptRunnable;
	final JSONObject result;

	NeutralClickListener(PromptRunnable diag, JSONObject status) {
		this.promptRunnable = diag;
		this.result = status;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();

		try {
			this.result.put("buttonIndex", 2);
			// Input that trims to nothing is reported as an empty string; anything else is stored
			// as typed, spaces included.
			this.result.put("input1", this.promptRunnable.input.getText().toString().trim().length() == 0 ? ""
					: this.promptRunnable.input.getText());
		} catch (JSONException e) {
			e.printStackTrace();
		}

		promptRunnable.callback.sendPluginResult(new PluginResult(PluginResult.Status.OK, this.result));
	}

}

/*
 * Builds and shows the PIN AlertDialog on the UI thread. It wires up to three labelled buttons and
 * a cancel listener, all of which fill one result object and answer the stored callback.
 */
package hu.prinono.phonegap.plugins;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class PromptRunnable implements Runnable {
	final CordovaInterface cordova;
	final String message;
	final String title;
	final EditText input;
	final JSONArray buttons;
	final CallbackContext callback;

	PromptRunnable(PinDialog plugin, CordovaInterface cordova, String message, String title, EditText input, JSONArray buttons, CallbackContext callback) {
		this.cordova = cordova;
		this.message = message;
		this.title = title;
		this.input = input;
		this.buttons = buttons;
		this.callback = callback;
	}

	@Override
	public void run() {

		AlertDialog.Builder dlg = new AlertDialog.Builder(this.cordova.getActivity());
		dlg.setMessage(this.message);
		dlg.setTitle(this.title);
		// A back press cancels the dialog, which reaches CancelListener and reports buttonIndex 0.
		dlg.setCancelable(true);
		dlg.setView(this.input);

		// Shared by every listener of this dialog, so whichever one fires sets buttonIndex and
		// input1 on this same object.
		final JSONObject result = new JSONObject();

		// First button
		if (this.buttons.length() > 0) {
			try {
				// Entries map by position to the negative, neutral and positive buttons, and
				// entries past the third are ignored. If getString throws, the exception is
				// swallowed and that button is left out.
				dlg.setNegativeButton(this.buttons.getString(0), new NegativeClickListener(this, result));
			} catch (JSONException e) {
			}
		}

		// Second button
		if (this.buttons.length() > 1) {
			try {
				dlg.setNeutralButton(this.buttons.getString(1), new NeutralClickListener(this, result));
			} catch (JSONException e) {
			}
		}

		// Third button
		if (this.buttons.length() > 2) {
			try {
				dlg.setPositiveButton(this.buttons.getString(2), new PositiveClickListener(this, result));
			} catch (JSONException e) {
			}
		}

		// Handle Cancel
		DialogInterface.OnCancelListener onCancelListener = new CancelListener(this, result);
		dlg.setOnCancelListener(onCancelListener);
		dlg.create();
		dlg.show();
	}
}

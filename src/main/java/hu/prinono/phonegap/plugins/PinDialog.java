/*
 * Cordova plugin entry point for the "prompt" action. It reads the message, title and button
 * labels from args, builds a numeric EditText whose text is masked, and posts a PromptRunnable to
 * the UI thread, which shows the dialog and later answers callbackContext.
 */
package hu.prinono.phonegap.plugins;

import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.widget.EditText;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * Shows a numeric, masked PIN prompt dialog.
 */
public class PinDialog extends CordovaPlugin {
	@Override
	public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {

		if (action.equals("prompt")) {

			// A missing argument throws JSONException out of execute before anything is shown.
			final String message = args.getString(0);
			final String title = args.getString(1);
			final JSONArray buttons = args.getJSONArray(2);
			final CordovaInterface cordova = this.cordova;
			final EditText input = new EditText(cordova.getActivity());
			input.setInputType(InputType.TYPE_CLASS_NUMBER);
			input.setTransformationMethod(PasswordTransformationMethod.getInstance());

			Runnable runnable = new PromptRunnable(this, cordova, message, title, input, buttons, callbackContext);

			this.cordova.getActivity().runOnUiThread(runnable);
		}

		// Returns true for every action string; only prompt does any work.
		return true;
	}
}

/*
 * Builds a long toast from an optional title line and a message; a null context shows nothing, and
 * notify only passes its arguments through to notifyError.
 */
package com.dalleria.touchen.onepass.sdk;

import android.content.Context;
import android.widget.Toast;

/**
 * Shows the user an error that a job reports while it runs.
 */
final class ErrorNotifier {
	private ErrorNotifier() {
	}

	static void notify(Context context, String code, String message) {
		notifyError(context, code, message);
	}

	static void notifyError(Context context, String title, String message) {
		if (context == null) {
			return;
		}
		StringBuilder text = new StringBuilder();
		// A null or empty title adds no line, so the toast starts with the message.
		if (title != null && !title.isEmpty()) {
			text.append(title).append('\n');
		}
		if (message != null) {
			text.append(message);
		}
		Toast.makeText(context, text.toString(), Toast.LENGTH_LONG).show();
	}
}

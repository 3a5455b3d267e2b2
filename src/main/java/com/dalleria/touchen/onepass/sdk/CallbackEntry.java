package com.dalleria.touchen.onepass.sdk;

import android.os.Handler;

/**
 * The app's response handler and request code waiting for the result of one request.
 */
public class CallbackEntry {
	final Handler handler;
	final int what;

	CallbackEntry(Handler handler, int what) {
		this.handler = handler;
		this.what = what;
	}
}

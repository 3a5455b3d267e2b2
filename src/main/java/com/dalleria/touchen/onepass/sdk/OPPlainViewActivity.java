/*
 * Builds the text from the intent extras and wires the confirm and cancel buttons. Every way out,
 * whether a button, the back key or finishing, goes through answer, which reports once and then
 * finishes.
 */
package com.dalleria.touchen.onepass.sdk;

import android.app.Activity;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.view.View;
import android.widget.TextView;

import com.priretec.fido.uaf.util.Base64URLHelper;

import java.io.UnsupportedEncodingException;

/**
 * Shows the data to be signed ("plainData" or "plainDataList", base64url, in "plaindatacharset") so the user
 * confirms it; the answer goes back through the ResultReceiver the caller put in the intent: RESULT 1200 when
 * confirmed, 6000 when cancelled, with resultMsg.
 */
public class OPPlainViewActivity extends OPBaseActivity {
	public static final int RESULT_CONFIRMED = 1200;
	public static final int RESULT_CANCELLED = 6000;

	private ResultReceiver receiver;
	/**
	 * Set by the first answer; later calls return early, so the receiver gets one result even when
	 * finishing follows a button press.
	 */
	private boolean answered = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.op_plain_view);
		Bundle extras = getIntent().getExtras();
		receiver = findReceiver(extras);
		String charset = getIntent().getStringExtra("plaindatacharset");
		((TextView) findViewById(R.id.op_plain_text)).setText(plainText(extras, charset == null ? "UTF-8" : charset));
		findViewById(R.id.op_plain_confirm).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				answer(RESULT_CONFIRMED, "");
			}
		});
		findViewById(R.id.op_plain_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				answer(RESULT_CANCELLED, getString(R.string.op_cancel));
			}
		});
	}

	@Override
	public void onBackPressed() {
		answer(RESULT_CANCELLED, getString(R.string.op_cancel));
	}

	/**
	 * Covers leaving the screen without a button or back press: the caller is still told the
	 * request was cancelled.
	 */
	@Override
	public void onFinishing() {
		if (!answered) {
			answer(RESULT_CANCELLED, getString(R.string.op_cancel));
		}
	}

	private void answer(int result, String message) {
		if (answered) {
			return;
		}
		answered = true;
		// When no receiver was found, the screen still closes, but no one is told the answer.
		if (receiver != null) {
			Bundle data = new Bundle();
			data.putInt("RESULT", result);
			data.putString("resultMsg", message);
			receiver.send(Activity.RESULT_OK, data);
		}
		finish();
	}

	/** the caller's ResultReceiver, whatever extra it came under */
	private static ResultReceiver findReceiver(Bundle extras) {
		if (extras == null) {
			return null;
		}
		// Scans every extra and returns the first ResultReceiver value it finds, so the key name
		// does not matter; returns null when there is none.
		for (String key : extras.keySet()) {
			Object value = extras.get(key);
			if (value instanceof ResultReceiver) {
				return (ResultReceiver) value;
			}
		}
		return null;
	}

	private static String plainText(Bundle extras, String charset) {
		if (extras == null) {
			return "";
		}
		// The single plainData comes first and each list item follows after a blank line; for
		// example, plainData "A" with the list ["B","C"] gives "A\n\nB\n\nC". With only the list,
		// no separator precedes the first item.
		StringBuilder text = new StringBuilder();
		String single = extras.getString("plainData");
		if (single != null) {
			text.append(decode(single, charset));
		}
		String[] list = extras.getStringArray("plainDataList");
		if (list != null) {
			for (String item : list) {
				if (text.length() > 0) {
					text.append("\n\n");
				}
				text.append(decode(item, charset));
			}
		}
		return text.toString();
	}

	private static String decode(String base64url, String charset) {
		try {
			return new String(Base64URLHelper.decodeUrl(base64url), charset);
		} catch (UnsupportedEncodingException e) {
			return new String(Base64URLHelper.decodeUrl(base64url));
		}
	}
}

package com.galmetec.keiscustom.dalleria.kswireless2.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the JSON result string that the page's "aop" callbacks receive.
 */
public class KSW_Json {

	/**
	 * @param result the job's result value
	 * @param r      the random value that goes with a signature (or "")
	 * @param status the status code ("1" on success, a negative error code otherwise)
	 * @param message the error message (or "")
	 * @return the JSON text
	 */
	public static String makeJsonResult(String result, String r, String status, String message) {
		JSONObject json = new JSONObject();
		try {
			json.put("RESULT", result);
			json.put("R", r);
			json.put("STATUS", status);
			json.put("MESSAGE", message);
		} catch (JSONException e) {
			// put only fails on a null key or a non-finite number
		}
		return json.toString();
	}
}

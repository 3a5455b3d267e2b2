package com.dalleria.touchen.onepass.sdk.keymanager;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * The token records, kept in the SDK's own preferences: per account the session key and the
 * registration values stored with it.
 */
public class KeyPreferences {
	private static final String PREFS_NAME = "onepass_keys";
	private final SharedPreferences prefs;

	public KeyPreferences(Context context) {
		this.prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	/** stores a record under its account: the session key first, then the other values */
	public void save(String account, String sessionKey, String value1, String value2, String value3, String value4) {
		JSONArray record = new JSONArray();
		record.put(sessionKey).put(value1).put(value2).put(value3).put(value4);
		prefs.edit().putString(account, record.toString()).commit();
	}

	/** the session key stored for the account, or null */
	public String read(String account) {
		String record = prefs.getString(account, null);
		if (record == null) {
			return null;
		}
		try {
			return new JSONArray(record).optString(0, null);
		} catch (JSONException e) {
			return null;
		}
	}

	/** takes the account's record out (before it is stored again, or to delete it) */
	public void select(String account) {
		prefs.edit().remove(account).commit();
	}

	public void clear() {
		prefs.edit().clear().commit();
	}
}

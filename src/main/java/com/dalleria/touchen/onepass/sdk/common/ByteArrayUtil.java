package com.dalleria.touchen.onepass.sdk.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Parcel;
import android.os.ResultReceiver;
import android.provider.Settings;
import android.util.Log;
import android.widget.TextView;

import com.dalleria.oms.asm.ASMConst;
import com.dalleria.touchen.onepass.sdk.R;
import com.dalleria.touchen.onepass.sdk.job.OnePassDataManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * The SDK's shared helpers: its stored values, resource ids by name, hashes and hex, byte wiping,
 * result receivers handed to other screens and job list ordering.
 */
public class ByteArrayUtil {
	private static final String TAG = "OnePassUtil";
	private static final String PREFS_NAME = "onepass_sdk";
	private static final String KEY_DEVICE_ID = "deviceId";
	private static final char[] HEX = "0123456789abcdef".toCharArray();

	private static Context appContext = null;
	private static final Map<String, String> values = new HashMap<String, String>();

	/* ---------------- stored values ---------------- */

	public static void init(Context context) {
		appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	/** loads the stored values into memory */
	public static void load(Context context) {
		init(context);
		values.clear();
		for (Map.Entry<String, ?> entry : prefs(context).getAll().entrySet()) {
			values.put(entry.getKey(), String.valueOf(entry.getValue()));
		}
	}

	public static void removeValue(String key) {
		values.remove(key);
		if (appContext != null) {
			prefs(appContext).edit().remove(key).commit();
		}
	}

	public static void clearEntry(String key) {
		removeValue(key);
	}

	public static void clearAll() {
		values.clear();
	}

	public static void setDeviceId(String deviceId, Context context) {
		prefs(context).edit().putString(KEY_DEVICE_ID, deviceId).commit();
		values.put(KEY_DEVICE_ID, deviceId);
	}

	/** the device id the app set, else one made for this installation and kept */
	public static String getAppInfo(Context context) {
		SharedPreferences prefs = prefs(context);
		String deviceId = prefs.getString(KEY_DEVICE_ID, null);
		if (deviceId == null || deviceId.isEmpty()) {
			String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
			deviceId = androidId != null && !androidId.isEmpty() ? androidId : UUID.randomUUID().toString().replace("-", "");
			prefs.edit().putString(KEY_DEVICE_ID, deviceId).commit();
		}
		return deviceId;
	}

	/** the app id named by the value stored under the key, else the app's package */
	public static String getGeneratedAppId(String key) {
		String value = values.get(key);
		if (value == null && appContext != null) {
			value = appContext.getPackageName();
		}
		return value;
	}

	/** the app id the app stored under the key, or null */
	public static String getManualAppId(String key) {
		return values.get(key);
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	/* ---------------- resources ---------------- */

	/**
	 * The id of the app's resource of that name and type. The callers use the id at once (getString, inflate ...),
	 * so a name the app has no resource for gives the SDK's general message (R.string.op_error) instead of 0.
	 */
	public static int getResourceId(String name, String type, Context context) {
		int id = context.getResources().getIdentifier(name, type, context.getPackageName());
		return id != 0 ? id : R.string.op_error;
	}

	public static int resolveResourceId(String name, String type, Context context) {
		return getResourceId(name, type, context);
	}

	public static void applyFont(Context context, TextView view, boolean bold) {
		styleTextView(context, view, bold);
	}

	public static void styleTextView(Context context, TextView view, boolean bold) {
		if (view == null) {
			return;
		}
		view.setTypeface(Typeface.DEFAULT, bold ? Typeface.BOLD : Typeface.NORMAL);
		int size = OnePassDataManager.getFontSize(context);
		if (size > 0) {
			view.setTextSize(size);
		}
	}

	/* ---------------- result receivers ---------------- */

	/** a plain ResultReceiver that forwards to the given one, so it can travel in an Intent */
	public static ResultReceiver convertReceiver(ResultReceiver receiver) {
		Parcel parcel = Parcel.obtain();
		receiver.writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		ResultReceiver plain = ResultReceiver.CREATOR.createFromParcel(parcel);
		parcel.recycle();
		return plain;
	}

	public static ResultReceiver wrapReceiver(ResultReceiver receiver) {
		return convertReceiver(receiver);
	}

	/* ---------------- Samsung Pass ---------------- */

	public static boolean isSPassSupported() {
		return "samsung".equalsIgnoreCase(Build.MANUFACTURER);
	}

	public static boolean isSPassAvailable(Context context) {
		return isSPassSupported();
	}

	/**
	 * true for an AAID of this app's own authenticators (the ASM's, ASMConst.AAID_*): the discovery asks those
	 * directly; any other AAID needs the UAF client's screen.
	 */
	public static boolean isKnownAaid(String aaid) {
		for (java.lang.reflect.Field field : ASMConst.class.getFields()) {
			try {
				if (field.getName().startsWith("AAID_") && aaid.equalsIgnoreCase((String) field.get(null))) {
					return true;
				}
			} catch (Exception e) {
				return false;
			}
		}
		return false;
	}

	/* ---------------- bytes ---------------- */

	public static byte[] digest(byte[] data) {
		try {
			return MessageDigest.getInstance("SHA-256").digest(data);
		} catch (Exception e) {
			return null;
		}
	}

	public static byte[] hash(byte[] data) {
		return digest(data);
	}

	public static String toHex(byte[] data) {
		if (data == null) {
			return null;
		}
		char[] out = new char[data.length * 2];
		for (int i = 0; i < data.length; i++) {
			out[i * 2] = HEX[(data[i] >> 4) & 0x0f];
			out[i * 2 + 1] = HEX[data[i] & 0x0f];
		}
		return new String(out);
	}

	public static String toHexString(byte[] data) {
		return toHex(data);
	}

	public static void wipe(byte[] data) {
		if (data != null) {
			Arrays.fill(data, (byte) 0);
		}
	}

	public static void zeroize(byte[] data) {
		wipe(data);
	}

	public static boolean isEmptyString(String str) {
		return str == null || str.isEmpty();
	}

	/** the last arc of a dotted OID as a number, or -1 */
	public static int parseOid(String oid) {
		if (oid == null || oid.isEmpty()) {
			return -1;
		}
		try {
			return Integer.parseInt(oid.substring(oid.lastIndexOf('.') + 1));
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	/* ---------------- job list ---------------- */

	/** the objects of the array ordered by their integer member 'key' */
	public static JSONArray sortJsonArray(JSONArray array, final String key) throws JSONException {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (int i = 0; i < array.length(); i++) {
			list.add(array.getJSONObject(i));
		}
		Collections.sort(list, new Comparator<JSONObject>() {
			@Override
			public int compare(JSONObject a, JSONObject b) {
				return Integer.compare(a.optInt(key), b.optInt(key));
			}
		});
		JSONArray sorted = new JSONArray();
		for (JSONObject object : list) {
			sorted.put(object);
		}
		return sorted;
	}

	public static void recordMessage(String message) {
		Log.d(TAG, message);
	}
}

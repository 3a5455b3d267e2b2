/*
 * Collects the device's model, OS release and line-one phone number into an instance and saves
 * them to the private "onepass_device" preferences, while the static methods hand out the device
 * id kept by ByteArrayUtil.getAppInfo. Call collect before store, because store writes the fields
 * as they stand. prepare keeps the application context that clear later uses to wipe those
 * preferences.
 */
package com.dalleria.touchen.onepass.sdk.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.telephony.TelephonyManager;

/**
 * Device information the SDK sends: the device id, model and OS, and the phone number where the app may read it.
 */
public class DeviceInfo {
	private static final String PREFS_NAME = "onepass_device";
	/**
	 * Set only by prepare; while it is null, clear skips the wipe and only resets this field.
	 */
	private static Context appContext = null;

	private final Context context;
	private String model;
	private String osVersion;
	private String phoneNumber;

	public DeviceInfo(Context context) {
		this.context = context;
	}

	public static void prepare(Context context) {
		appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	public static void clear() {
		if (appContext != null) {
			appContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().clear().commit();
		}
		appContext = null;
	}

	/** the id under which the server knows this device */
	public static String getDeviceId(Context context) {
		// Gives the id the app set, else ANDROID_ID, else a random UUID without dashes saved on
		// first use, so later calls agree; getDeviceMac returns this same value.
		return ByteArrayUtil.getAppInfo(context);
	}

	public static String getDeviceMac(Context context) {
		return ByteArrayUtil.getAppInfo(context);
	}

	public void collect() {
		model = Build.MODEL;
		osVersion = Build.VERSION.RELEASE;
		phoneNumber = getPhoneNumber();
	}

	public void store() {
		SharedPreferences.Editor editor = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
		editor.putString("model", model);
		editor.putString("osVersion", osVersion);
		editor.putString("phoneNumber", phoneNumber);
		editor.commit();
	}

	public String getPhoneNumber() {
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			return tm == null ? null : tm.getLine1Number();
		} catch (SecurityException e) {
			return null;
		}
	}
}

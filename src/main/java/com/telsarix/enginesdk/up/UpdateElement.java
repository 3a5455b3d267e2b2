/*
 * Holds the settings for one update run. The Builder collects caller options over defaults, and
 * build() copies them while deriving the ABI, the engine directory and SD-card writability from
 * the context. The inside-live-test and early-adopter flags start false and are later set by
 * UpdateAsyncTask through the protected setters.
 */
package com.telsarix.enginesdk.up;

import android.content.Context;
import android.os.Build;

import java.io.File;

public class UpdateElement {

	Context context;
	int countryCode;
	/**
	 * UpdateAsyncTask treats 1 as wifi-only and cancels the run when the network switches to
	 * mobile.
	 */
	int networkOpt;
	String abi;
	String telsarixPath;
	boolean isWritableToSdcard;
	String clientID;
	int seOpt;
	int sdkVersion;
	boolean useStableEngine;
	boolean useEarlyUpdate;
	boolean isEarlyAdopter;
	boolean isInsideLiveTester;
	/**
	 * Defaults to 1 and becomes 0 when a custom server URL is set.
	 */
	int selectServer;
	String updateServerUrl;

	/**
	 * Sets only the defaults, leaving context, paths and identifiers null or zero.
	 */
	UpdateElement() {
		sdkVersion = Build.VERSION.SDK_INT;
		useStableEngine = true;
		useEarlyUpdate = false;
		isEarlyAdopter = false;
		isInsideLiveTester = false;
		selectServer = 1;
		updateServerUrl = null;
	}

	/**
	 * Defaults are assigned first, then overwritten from the builder; builder.context must be
	 * non-null because its files directory and package manager are read here.
	 */
	UpdateElement(Builder builder) {
		sdkVersion = Build.VERSION.SDK_INT;
		useStableEngine = true;
		useEarlyUpdate = false;
		isEarlyAdopter = false;
		isInsideLiveTester = false;
		selectServer = 1;
		updateServerUrl = null;

		context = builder.context;
		countryCode = builder.countryCode;
		networkOpt = builder.networkOpt;
		abi = EngineManagerWrapper.getCurrentABI();
		// The files directory followed by telsarix and a trailing separator.
		telsarixPath = builder.context.getFilesDir() + File.separator + "telsarix" + File.separator;
		// checkPermission returns 0, PERMISSION_GRANTED, when the permission is held.
		isWritableToSdcard = context.getPackageManager().checkPermission("android.permission.WRITE_EXTERNAL_STORAGE", context.getPackageName()) == 0;
		clientID = builder.clientID;
		seOpt = builder.seOpt;
		useStableEngine = builder.useStableEngine;
		useEarlyUpdate = builder.useEarlyUpdate;
		selectServer = builder.selectServer;
		updateServerUrl = builder.updateServerUrl;
	}

	public Context getContext() {
		return context;
	}

	public int getCountryCode() {
		return countryCode;
	}

	public int getNetworkOpt() {
		return networkOpt;
	}

	protected String getAbi() {
		return abi;
	}

	protected String getTelsarixPath() {
		return telsarixPath;
	}

	public String getClientID() {
		return clientID;
	}

	public int getSEOption() {
		return seOpt;
	}

	protected int getSDKVersion() {
		return sdkVersion;
	}

	public boolean getStableEngineOption() {
		return useStableEngine;
	}

	public boolean isEarlyUpdateEnabled() {
		return useEarlyUpdate;
	}

	public boolean isEarlyAdopterEnabled() {
		return isEarlyAdopter;
	}

	public boolean isInsideLiveTestEnabled() {
		return isInsideLiveTester;
	}

	public int getSelectServer() {
		return selectServer;
	}

	public String getUpdateServerUrl() {
		return updateServerUrl;
	}

	protected void setEarlyAdopter(boolean adopter) {
		isEarlyAdopter = adopter;
	}

	protected void setInsideLiveTester(boolean tester) {
		isInsideLiveTester = tester;
	}

	@Override
	public String toString() {
		// Starts from Object's class name and hash, then appends each setting for logging.
		StringBuilder stringBuilder = new StringBuilder(super.toString());
		stringBuilder.append(", country code: ");
		stringBuilder.append(countryCode);
		stringBuilder.append(", network opt: ");
		stringBuilder.append(networkOpt);
		stringBuilder.append(", abi: ");
		stringBuilder.append(abi);
		stringBuilder.append(", writable sd: ");
		stringBuilder.append(isWritableToSdcard);
		stringBuilder.append(", client id: ");
		stringBuilder.append(clientID);
		stringBuilder.append(", serial enc: ");
		stringBuilder.append(seOpt);
		stringBuilder.append(", ILT on/off: ");
		stringBuilder.append(isInsideLiveTester);
		stringBuilder.append(", stable opt: ");
		stringBuilder.append(useStableEngine);
		stringBuilder.append(", early adopter opt: ");
		stringBuilder.append(useEarlyUpdate);
		stringBuilder.append(", early adopter: ");
		stringBuilder.append(isEarlyAdopter);
		stringBuilder.append(", select server: ");
		stringBuilder.append(selectServer);
		stringBuilder.append(", update server url: ");
		stringBuilder.append(updateServerUrl);
		return stringBuilder.toString();
	}

	/**
	 * Defaults are networkOpt 1, seOpt 0, an empty client ID, stable engine on, early update off,
	 * server 1, no URL, and countryCode 0 unless set.
	 */
	public static final class Builder {
		private Context context;
		private int countryCode;
		private int networkOpt = 1;
		private int seOpt = 0;
		private String clientID = "";
		private boolean useStableEngine = true;
		private boolean useEarlyUpdate = false;
		private int selectServer = 1;
		private String updateServerUrl = null;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setCountryCode(int code) {
			countryCode = code;
			return this;
		}

		public Builder setNetworkOpt(int option) {
			networkOpt = option;
			return this;
		}

		public Builder setClientID(String id) {
			if( id == null )
				throw new IllegalArgumentException("clientID can not be null");

			// IDs of up to 40 characters are accepted, and longer ones throw.
			if( id.length() > MAX_DEVICE_IDENT_SIZE )
				throw new IllegalArgumentException("clientID is too long");

			clientID = id;
			return this;
		}

		public Builder setSEOption(int option) {
			seOpt = option;
			return this;
		}

		public Builder setStableEngineUpdate(boolean option) {
			useStableEngine = option;
			return this;
		}

		public Builder setEarlyUpdateEnabled(boolean option) {
			useEarlyUpdate = option;
			return this;
		}

		public Builder setUpdateServerUrl(String url) {
			// A null url throws NullPointerException. The prefix check is case-sensitive, and on
			// success the URL is stored and selectServer set to 0 together.
			if( url.startsWith("http://") == true || url.startsWith("https://") == true || url.startsWith("ftp://") == true ) {
				updateServerUrl = url;
				selectServer = 0;
			} else throw new IllegalArgumentException("url should start with protocol, http or https or ftp");

			return this;
		}

		public UpdateElement build() {
			return new UpdateElement(this);
		}

		private static int MAX_DEVICE_IDENT_SIZE = 40;
	}
}

package com.dalleria.touchen.onepass.sdk.context;

/**
 * Samsung Pass part of a UAF response sent to the server: the service app id and certificate hash the app
 * set (OnePassManager.setInfoSamsungPass), and the auth tokens the Samsung Pass authenticator returned.
 */
public class AdditionalSPassResponseContext {
	private static String appId;
	private static String appCertHash;

	private String[] authToken;

	public static String getAppId() {
		return appId;
	}

	public static void setAppId(String id) {
		appId = id;
	}

	public static void setAppCertHash(String hash) {
		appCertHash = hash;
	}

	public String[] getAuthToken() {
		return authToken;
	}

	public void setAuthToken(String[] authToken) {
		this.authToken = authToken;
	}
}

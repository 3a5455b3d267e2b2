/*
 * Callback contract: a response with command id and status, or an error.
 */
package com.dalleria.touchen.onepass.sdk.raonhttps;

public interface ResultListener {
	public void onResult(String responseData, String commandId, String statusCode);
	public void onError(int errorCode, String errorMessage);
}

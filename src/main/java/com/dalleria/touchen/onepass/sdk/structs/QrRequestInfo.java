package com.dalleria.touchen.onepass.sdk.structs;

/**
 * What a OnePass QR code carries: the server URL and the request data (transaction id).
 */
public class QrRequestInfo {
	public String topsUrl;
	public String requestData;
}

/*
 * Reads the server's JSON reply by member name through Gson; members the reply lacks stay null,
 * and a customChallenge object, when present, is read into a CustomChallengeContext.
 */
package com.dalleria.touchen.onepass.sdk.context;

import com.dalleria.common.json.GsonHolder;
import com.dalleria.oms.asm.context.CustomChallengeContext;

/**
 * The server's answer to a posted deregistration response.
 */
public class DregServerResponse {
	private String resultCode;
	private String resultMsg;
	private CustomChallengeContext customChallenge;

	public static DregServerResponse fromJSON(String json) {
		return GsonHolder.gson.fromJson(json, DregServerResponse.class);
	}

	public String getResultCode() {
		return resultCode;
	}

	public String getResultMsg() {
		return resultMsg;
	}

	public CustomChallengeContext getCustomChallenge() {
		return customChallenge;
	}
}

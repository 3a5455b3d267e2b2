/*
 * Turns a deregistration result into a JSON body with Gson: the transaction id, the result code
 * and the nested Samsung Pass part given to setSpass, which holds the auth tokens the
 * authenticator returned.
 */
package com.dalleria.touchen.onepass.sdk.context;

import com.dalleria.common.json.GsonHolder;

/**
 * Reports a deregistration done on the device to the server.
 */
public class ResponseDeregContext implements JsonSerializable {
	private String trId;
	private String resultCode;
	private AdditionalSPassResponseContext spass;

	public void setTrId(String trId) {
		this.trId = trId;
	}

	public void setResultCode(String resultCode) {
		this.resultCode = resultCode;
	}

	public void setSpass(AdditionalSPassResponseContext spass) {
		this.spass = spass;
	}

	public String toJSON() {
		return GsonHolder.gson.toJson(this);
	}
}

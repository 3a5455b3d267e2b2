/*
 * Builds a JSON request string with org.json from two fixed values and five settable fields; of
 * those fields, only sessionKey can be read back.
 */
package com.dalleria.touchen.onepass.sdk.context;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the trResultConfirm request body.
 */
public class OnePassContext implements JsonSerializable {
	/**
	 * command and bizReqType are fixed and have no setters, so toJson always emits these two
	 * values.
	 */
	final String command = "trResultConfirm";
	final String bizReqType = "app";
	private String svcTrId, siteId, svcId, loginId, sessionKey;
	public static final String param_resultcode = "resultCode";
	public static final String result_ok = "000";
	
	
	public String getSessionKey() {
		return sessionKey;
	}
	public void setLoginId(String loginId) {
		this.loginId = loginId;
	}
	public void setSessionKey(String sessionKey) {
		this.sessionKey = sessionKey;
	}
	public void setSiteId(String siteId) {
		this.siteId = siteId;
	}
	public void setSvcId(String svcId) {
		this.svcId = svcId;
	}
	public void setSvcTrId(String svcTrId) {
		this.svcTrId = svcTrId;
	}
	
	/**
	 * Builds a new JSONObject on each call. org.json drops a key whose value is null, so such keys
	 * are left out. A JSONException makes the method return an empty string instead of throwing.
	 */
	public String toJson() {
        try {
            JSONObject child = new JSONObject();
            child.put("command", command);
            child.put("bizReqType", bizReqType);
            child.put("", svcTrId);
            child.put("siteId", siteId);
            child.put("", svcId);
            child.put("loginId", loginId);
            child.put("sessionKey", sessionKey);
            return child.toString();
        } catch (JSONException e) {
            return "";
        }
	}
	
}

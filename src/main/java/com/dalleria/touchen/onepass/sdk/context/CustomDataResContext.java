package com.dalleria.touchen.onepass.sdk.context;

import com.dalleria.common.json.GsonHolder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Result of the append jobs that the server returns in the customData of a custom challenge.
 */
public class CustomDataResContext {
	private String resultCode;
	private String resultMsg;
	private JsonObject resultData;

	public static CustomDataResContext fromJSON(String json) {
		return GsonHolder.gson.fromJson(json, CustomDataResContext.class);
	}

	public String getResultCode() {
		return resultCode;
	}

	public String getResultMsg() {
		return resultMsg;
	}

	/** a value of resultData by its name; objects and arrays come back as their JSON text */
	public String getResultDataByName(String name) {
		if (resultData == null || !resultData.has(name)) {
			return null;
		}
		JsonElement element = resultData.get(name);
		if (element.isJsonNull()) {
			return null;
		}
		return element.isJsonPrimitive() ? element.getAsString() : element.toString();
	}
}

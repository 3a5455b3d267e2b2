package com.priretec.fido.client.process;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * Reads the operation header of a UAF protocol message (a JSON array of requests) without parsing the whole
 * request.
 */
public class PatternParser {

	/** The operation ("Reg", "Auth" or "Dereg"), or null when the message names none of them. */
	public static String getOperationType(String uafProtocolMessage) {
		String op = headerField(uafProtocolMessage, "op");
		if ("Reg".equals(op) || "Auth".equals(op) || "Dereg".equals(op)) {
			return op;
		}
		return null;
	}

	/** The operation as the message names it ("" when it names none). */
	public static String getMessageType(String uafProtocolMessage) {
		String op = headerField(uafProtocolMessage, "op");
		return op == null ? "" : op;
	}

	/** The header's AppID, or null. */
	public static String getAppId(String uafProtocolMessage) {
		return headerField(uafProtocolMessage, "appID");
	}

	private static String headerField(String uafProtocolMessage, String name) {
		if (uafProtocolMessage == null) {
			return null;
		}
		try {
			JsonElement root = JsonParser.parseString(uafProtocolMessage);
			if (root.isJsonArray()) {
				JsonArray array = root.getAsJsonArray();
				if (array.size() == 0) {
					return null;
				}
				root = array.get(0);
			}
			JsonObject header = root.getAsJsonObject().getAsJsonObject("header");
			if (header == null) {
				return null;
			}
			JsonElement value = header.get(name);
			return value == null || value.isJsonNull() ? null : value.getAsString();
		} catch (RuntimeException e) {
			return null;
		}
	}
}

/*
 * Builds a GetInfoRequest from JSON with Gson. Only malformed JSON (JsonSyntaxException) becomes a
 * plain Exception, with its message taken from AuthChange's string table; other Gson errors pass
 * through unchanged.
 */
package com.dalleria.oms.asm.command;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.dalleria.oms.auth.command.AuthChange;

/**
 * ASM GetInfo request (requestType "GetInfo", no args).
 */
public class GetInfoRequest extends ASMRequest {

	public static GetInfoRequest fromJson(String json) throws Exception {
		Gson gson = new GsonBuilder().create();
		GetInfoRequest obj;
		try {
			obj = gson.fromJson(json, GetInfoRequest.class);
		} catch (JsonSyntaxException e) {
			throw new Exception(AuthChange.decodeString(""));
		}
		return obj;
	}
}

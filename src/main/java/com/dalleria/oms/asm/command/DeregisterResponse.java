/*
 * Gives ASMResponse a concrete type with no fields of its own, so its JSON carries only what the
 * parent declares. fromJson parses text into this class, toJson13 and toPrettyJson write the
 * inherited fields, and toString wraps the parent's text in two labels.
 */
package com.dalleria.oms.asm.command;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.dalleria.oms.auth.command2.ConfigCmdResp;
import com.dalleria.oms.auth.command2.GetInfoCommand;

public class DeregisterResponse extends ASMResponse {

	/**
	 * Malformed text is turned into a plain Exception with a fixed message. Null or empty input
	 * returns null.
	 */
	public static DeregisterResponse fromJson(String json) throws Exception { 
        Gson gson = new GsonBuilder().create();
        DeregisterResponse obj; 
		try {
			obj = gson.fromJson(json, DeregisterResponse.class);
		} catch (JsonSyntaxException e) {
			throw new Exception(ConfigCmdResp.xorDecode(""));
		}
        return obj; 
    }
	
    @Override
    public String toJson13() { 
        return new GsonBuilder().create().toJson(this); 
    }
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.insert(0, ConfigCmdResp.xorDecode("")); 
        sb.append(super.toString()); 
        sb.append(GetInfoCommand.decodeString("")); 
        return sb.toString();
    }
	
	@Override
	public String toPrettyJson() {
		return new GsonBuilder().setPrettyPrinting().create().toJson(this);
	}
}

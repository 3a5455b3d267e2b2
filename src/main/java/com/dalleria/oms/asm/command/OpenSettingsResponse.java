/*
 * A concrete ASMResponse with no fields of its own, so its JSON holds only inherited fields.
 * fromJson parses text into this type, the toJson methods write it back with Gson, and toString
 * wraps the parent's text between two labels.
 */
package com.dalleria.oms.asm.command;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.dalleria.oms.asm.model.AuthenticatorInfo2;
import com.dalleria.oms.asm.utility.RandomKeyGenerator;

public class OpenSettingsResponse extends ASMResponse {

    /**
     * Null or empty text gives null. Malformed text becomes a plain Exception with a fixed
     * message, so the parser's detail is not passed on to the caller.
     */
    public static OpenSettingsResponse fromJson(String json) throws Exception { 
        Gson gson = new GsonBuilder().create();
        OpenSettingsResponse obj; 
		try {
			obj = gson.fromJson(json, OpenSettingsResponse.class);
		} catch (JsonSyntaxException e) {
			throw new Exception(RandomKeyGenerator.unscramble(""));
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
        sb.insert(0, AuthenticatorInfo2.decodeString("")); 
        sb.append(super.toString()); 
        sb.append(RandomKeyGenerator.unscramble("")); 
        return sb.toString();
    }
    
	@Override
	public String toPrettyJson() {
		return new GsonBuilder().setPrettyPrinting().create().toJson(this);
	}
}

/*
 * Holds the two string arguments, appID and keyID, that DeregisterRequest carries as its args, and
 * moves them to and from JSON with Gson. fromJson builds an instance from text, and toJson18 and
 * toPrettyJson write it back, with the field names used as the JSON keys.
 */
package com.dalleria.oms.asm.command;

import com.priretec.fido.model.ShortPair;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.dalleria.oms.auth.command2.SignCommand;

public class DeregisterIn {
	private String appID;
	private String keyID;

	/**
	 * Null or empty input gives null, not an exception. Malformed JSON is rethrown as a plain
	 * Exception, so callers must catch Exception rather than the Gson type. Unknown keys are
	 * ignored, and absent keys leave their fields null.
	 */
	public static DeregisterIn fromJson(String json) throws Exception { 
        Gson gson = new GsonBuilder().create();
        DeregisterIn obj;
		try {
			obj = gson.fromJson(json, DeregisterIn.class);
		} catch (JsonSyntaxException e) {
			throw new Exception(ShortPair.xorDecode(""));
		}
        return obj; 
    }
	
	public void setKeyID(String keyID) {
		
		this.keyID = keyID;
		
	}
	public String getKeyID() {
		
		return keyID;
		
	}
	
    /**
     * Gson leaves out null fields by default, so an instance with only appID set writes a single
     * key.
     */
    public String toJson18() { 
        return new GsonBuilder().create().toJson(this); 
    }
    
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        // The labels come from helper decode calls. A null field is printed as the text null by
        // StringBuilder.append.
        sb.insert(0, SignCommand.decodeString("")); 
        sb.append(appID); 
        sb.append(ShortPair.xorDecode("")); 
        sb.append(keyID); 
        sb.append(SignCommand.decodeString("")); 
        return sb.toString();
    }
    
    public String toPrettyJson() {
    	return new GsonBuilder().setPrettyPrinting().create().toJson(this);
    }
    
    
    public String getAppID() {
		return appID;
	}

	public void setAppID(String appID) {
		this.appID = appID;
	}


}

/*
 * Extends ASMResponse with a RegisterOut under the key responseData. fromJson parses the parent's
 * fields and the nested assertion pair in one pass, and toJson13 and toPrettyJson write them.
 * toString nests the parent's text and the data's text between labels.
 */
package com.dalleria.oms.asm.command;

import com.priretec.fido.model.SensorReading;
import com.priretec.fido.model.ShortPair;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

public class RegisterResponse extends ASMResponse {   
	/**
	 * This is null if the JSON lacks a responseData key, so getResponseData can return null.
	 */
	private RegisterOut responseData;
	
    /**
     * Malformed input turns into a plain Exception with a fixed message. Null or empty input
     * returns null.
     */
    public static RegisterResponse fromJson(String json) throws Exception { 
        Gson gson = new GsonBuilder().create();
        RegisterResponse obj; 
		try {
			obj = gson.fromJson(json, RegisterResponse.class);
		} catch (JsonSyntaxException e) {
			throw new Exception(ShortPair.xorDecode(""));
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
        sb.insert(0, SensorReading.decode(""));
        sb.append(super.toString()); 
        sb.append(ShortPair.xorDecode("")); 
        // Prints null when no data was set.
        sb.append(responseData); 
        sb.append(SensorReading.decode("")); 
        return sb.toString();
    }
    
	public RegisterOut getResponseData() {
		return responseData;
	}
	
	public void setResponseData(RegisterOut responseData) {
		this.responseData = responseData;
	}
	
    @Override
    public String toPrettyJson() {
    	return new GsonBuilder().setPrettyPrinting().create().toJson(this);
    }
}

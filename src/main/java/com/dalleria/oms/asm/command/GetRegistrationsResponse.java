/*
 * Extends ASMResponse with a GetRegistrationsOut under the key responseData. Gson parses and
 * writes the parent's fields and the nested registration array in one step. toString joins the
 * parent's text with the data's text.
 */
package com.dalleria.oms.asm.command;

import com.priretec.fido.model.SensorReading;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.dalleria.oms.auth.utility.crypto.Sha1Digest;

public class GetRegistrationsResponse extends ASMResponse {
	/**
	 * This is null when the JSON has no responseData key, so callers must check it before reading
	 * the registrations.
	 */
	private GetRegistrationsOut responseData;
	
    /**
     * Gson fills responseData by reflection, so GetRegistrationsOut's own fromJson and setAppRegs,
     * and their log calls, are not used here.
     */
    public static GetRegistrationsResponse fromJson(String json) throws Exception { 
        Gson gson = new GsonBuilder().create();
        GetRegistrationsResponse obj; 
		try {
			obj = gson.fromJson(json, GetRegistrationsResponse.class);
		} catch (JsonSyntaxException e) {
			throw new Exception(Sha1Digest.xorDecode(""));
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
        sb.append(Sha1Digest.xorDecode("")); 
        // Prints null when no data was set.
        sb.append(responseData); 
        sb.append(SensorReading.decode("")); 
        return sb.toString();
    }
    
	public GetRegistrationsOut getResponseData() {
		return responseData;
	}
	
	public void setResponseData(GetRegistrationsOut responseData) {
		this.responseData = responseData;
	}
	
    @Override
    public String toPrettyJson() {
    	return new GsonBuilder().setPrettyPrinting().create().toJson(this);
    }
}

/*
 * Extends ASMResponse with a GetInfoOut under the key responseData. fromJson parses the whole tree
 * in one pass, covering the parent's fields and the nested authenticator array, and the two toJson
 * methods write it back the same way. toString nests the parent's text and the data's own text.
 */
package com.dalleria.oms.asm.command;

import com.priretec.fido.model.ShortPair;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.dalleria.oms.auth.command2.SignCommand;

public class GetInfoResponse extends ASMResponse {   
	private GetInfoOut responseData;
	
    /**
     * Because responseData is declared as GetInfoOut, Gson builds it and its AuthenticatorInfo
     * array directly, without calling GetInfoOut.fromJson.
     */
    public static GetInfoResponse fromJson(String json) throws Exception { 
        Gson gson = new GsonBuilder().create();
        GetInfoResponse obj; 
		try {
			obj = gson.fromJson(json, GetInfoResponse.class);
		} catch (JsonSyntaxException e) {
			throw new Exception(SignCommand.decodeString(""));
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
        sb.insert(0, ShortPair.xorDecode("")); 
        sb.append(super.toString()); 
        sb.append(SignCommand.decodeString("")); 
        // A response without data shows null here instead of throwing.
        sb.append(responseData); 
        sb.append(ShortPair.xorDecode("")); 
        return sb.toString();
    }
    
	public GetInfoOut getResponseData() {
		return responseData;
	}
	
	public void setResponseData(GetInfoOut responseData) {
		this.responseData = responseData;
	}
	
    @Override
    public String toPrettyJson() {
    	return new GsonBuilder().setPrettyPrinting().create().toJson(this);
    }
}

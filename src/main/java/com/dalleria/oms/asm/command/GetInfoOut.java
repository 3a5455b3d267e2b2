/*
 * Holds the array of AuthenticatorInfo entries that GetInfoResponse carries as its responseData,
 * and converts it with Gson. When a GetInfoResponse is parsed, Gson fills this array and each
 * entry in the same pass. toString lists the entries between two labels.
 */
package com.dalleria.oms.asm.command;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.dalleria.oms.asm.model.AuthenticatorInfoTable;
import com.dalleria.oms.auth.utility.crypto.SignedEnvelope;

import java.util.Arrays;

public class GetInfoOut {
	/**
	 * The capitalised name is also the JSON key, so input must spell it Authenticators for the
	 * array to be filled.
	 */
	private AuthenticatorInfo[] Authenticators;
	
    public static GetInfoOut fromJson(String json) throws Exception { 
        Gson gson = new GsonBuilder().create();
        GetInfoOut obj; 
		try {
			obj = gson.fromJson(json, GetInfoOut.class);
		} catch (JsonSyntaxException e) {
			throw new Exception(SignedEnvelope.decodeLiteral(""));
		}
        return obj; 
    }  
    
    public String toJson20() { 
        return new GsonBuilder().create().toJson(this); 
    }
    
    @Override
    public String toString() {
    	StringBuilder sb = new StringBuilder();
    	sb.insert(0, SignedEnvelope.decodeLiteral(""));
    	// Arrays.toString prints each element's toString between brackets, for two entries [a, b],
    	// and prints null when the array is missing.
    	sb.append(Arrays.toString(Authenticators));
    	sb.append(AuthenticatorInfoTable.decodeString("")); 
    	return sb.toString();
    }
	
	/**
	 * Returns the stored array itself, so changes to its elements are visible through this object.
	 */
	public AuthenticatorInfo[] getAuthenticators() {
		return this.Authenticators;
	}
	
	public void setAuthenticators(AuthenticatorInfo[] Authenticators) {
		this.Authenticators = Authenticators;
	}
	
    public String toPrettyJson() {
    	return new GsonBuilder().setPrettyPrinting().create().toJson(this);
    }
}

/*
 * Holds two strings, assertionScheme and assertion, that RegisterResponse carries as its
 * responseData. Gson maps them by field name in fromJson, toJson23 and toPrettyJson. toString
 * shows them in the reverse order, assertion first.
 */
package com.dalleria.oms.asm.command;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.dalleria.oms.auth.data.TokenTable;

public class RegisterOut {
   
    private String assertionScheme;
    private String assertion;

    /**
     * Bad syntax becomes a plain Exception whose text comes from AuthenticateIn, and missing keys
     * leave the fields null.
     */
    public static RegisterOut fromJson(String json) throws Exception { 
        Gson gson = new GsonBuilder().create();
        RegisterOut obj;
		try {
			obj = gson.fromJson(json, RegisterOut.class);
		} catch (JsonSyntaxException e) {
			throw new Exception(AuthenticateIn.unscramble(""));
		}
        return obj; 
    }
    
    public String getAssertion() {
		return assertion;
	}
    
    public String toJson23() { 
        return new GsonBuilder().create().toJson(this); 
    }
    
    public String toPrettyJson() {
    	return new GsonBuilder().setPrettyPrinting().create().toJson(this);
    }

	@Override
	public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.insert(0, TokenTable.xorDecode("")); 
        sb.append(assertion); 
        sb.append(AuthenticateIn.unscramble("")); 
        sb.append(assertionScheme); 
        sb.append(TokenTable.xorDecode("")); 
        return sb.toString();
    }
	
	public void setAssertionScheme(String assertionScheme) {
		this.assertionScheme = assertionScheme;
	}

	public String getAssertionScheme() {
		return assertionScheme;
	}

	/**
	 * Stores the value as given, with no check. A null value makes toJson23 drop the assertion
	 * key.
	 */
	public void setAssertion(String string) {
		this.assertion = string;
		
	}
    
    
}

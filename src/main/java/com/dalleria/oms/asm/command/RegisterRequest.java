/*
 * Wraps a RegisterIn as the args of an ASMRequest. Gson reads and writes the inherited request
 * fields together with the nested arguments, so one call to fromJson or toJson12 handles the whole
 * request. toString joins the parent's text with the text of the arguments.
 */
package com.dalleria.oms.asm.command;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.dalleria.oms.auth.command.AuthChange;
import com.dalleria.oms.auth.utility.crypto.ContentInfoParser;

public class RegisterRequest extends ASMRequest {
	private RegisterIn args;

	 /**
	  * Gson also runs this constructor when it parses, because the class has a no-argument
	  * constructor, so parsed requests get this call before their fields are set.
	  */
	 public RegisterRequest() { 
	        this.setRequestType("");
	    }
	
	/**
	 * Gson builds args as a RegisterIn from the declared field type, without calling
	 * RegisterIn.fromJson. Missing args leaves the field null.
	 */
	public static RegisterRequest fromJson(String json) throws Exception { 
        Gson gson = new GsonBuilder().create();
        RegisterRequest obj;
		try {
			obj = gson.fromJson(json, RegisterRequest.class);
		} catch (JsonSyntaxException e) {
			throw new Exception(AuthChange.decodeString(""));
		}
        return obj; 
    }
	
	@Override
	public String toPrettyJson() {
		return new GsonBuilder().setPrettyPrinting().create().toJson(this);
	}
	 @Override
	 public String toJson12() { 
	        return new GsonBuilder().create().toJson(this); 
	    }
	 
	 @Override
	 public String toString() {
	        StringBuilder sb = new StringBuilder();
	        sb.insert(0, ContentInfoParser.decodeString("")); 
	        sb.append(super.toString()); 
	        sb.append(AuthChange.decodeString("")); 
	        // Uses RegisterIn.toString, or the text null when args is unset.
	        sb.append(args); 
	        sb.append(ContentInfoParser.decodeString("")); 
	        return sb.toString();
	    }
	 
	public RegisterIn getArgs() {
		return args;
	}
	 
	public void setArgs(RegisterIn args) {
		this.args = args;
	}
	
	
}

/*
 * Wraps a DeregisterIn as the args of an ASMRequest and converts the whole request to and from
 * JSON. Gson writes the inherited request fields together with args, so the nested object appears
 * under the key args. toString joins the parent's text with the text of args.
 */
package com.dalleria.oms.asm.command;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.dalleria.oms.auth.command.AuthChange;
import com.dalleria.oms.auth.utility.crypto.Base64Codec;

public class DeregisterRequest extends ASMRequest {
	private DeregisterIn args;

	 /**
	  * Gson calls this no-argument constructor when parsing, so the request type set here is
	  * applied to parsed objects too, before the JSON fields are filled in.
	  */
	 public DeregisterRequest() { 
	        this.setRequestType("");
	    }
	
	/**
	 * Gson builds args as a DeregisterIn from the field's declared type, without calling
	 * DeregisterIn.fromJson. A missing args key leaves it null, which callers of getArgs must
	 * expect.
	 */
	public static DeregisterRequest fromJson(String json) throws Exception { 
        Gson gson = new GsonBuilder().create();
        DeregisterRequest obj; 
		try {
			obj = gson.fromJson(json, DeregisterRequest.class);
		} catch (JsonSyntaxException e) {
			throw new Exception(Base64Codec.decodeString(""));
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
	        sb.insert(0, AuthChange.decodeString("")); 
	        sb.append(super.toString()); 
	        sb.append(Base64Codec.decodeString("")); 
	        // append(Object) writes null as the text null, so an unset args does not throw here.
	        sb.append(args); 
	        sb.append(AuthChange.decodeString("")); 
	        return sb.toString();
	    }
	 
	public DeregisterIn getArgs() {
		return args;
	}
	 
	public void setArgs(DeregisterIn args) {
		this.args = args;
	}
	
	
}

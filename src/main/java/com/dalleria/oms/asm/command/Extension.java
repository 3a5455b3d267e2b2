/*
 * Carries one extension entry, an id, a data string and a flag, mapped to and from JSON by Gson.
 * The Java field names are the JSON keys, so the flag is read and written as fail_if_unknown, even
 * though its accessors use camel case.
 */
package com.dalleria.oms.asm.command;

import com.priretec.fido.model.SensorReading;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.dalleria.oms.auth.command2.GetInfoCommand;

public class Extension {
	private String id; 
	private String data;
	/**
	 * This is a primitive, so a JSON object without this key parses to false, never null.
	 */
	private boolean fail_if_unknown;
	
	/**
	 * Gson fills the three fields directly, without calling the setters. Null or empty input
	 * returns null, and bad syntax becomes a plain Exception.
	 */
	public static Extension fromJson(String json) throws Exception {
        Gson gson = new GsonBuilder().create();
        Extension obj;
		try {
			obj = gson.fromJson(json, Extension.class);
		} catch (JsonSyntaxException e) {
			throw new Exception(SensorReading.decode(""));
		}
        return obj;
    }
	
	public void setId(String id) {
		this.id = id;
	}
	
	public String getId() {
		return this.id;
	}
	
	public String getData() {
		return this.data;
	}
	
	@Override
	public String toString() {
        StringBuilder sb = new StringBuilder();

        sb.insert(0, SensorReading.decode("")); 
        sb.append(id); 
        sb.append(GetInfoCommand.decodeString("")); 
        sb.append(data); 
        sb.append(SensorReading.decode("")); 
        // Booleans are appended as the text true or false.
        sb.append(fail_if_unknown); 
        sb.append(GetInfoCommand.decodeString("")); 

        return sb.toString();
    }
	
	/**
	 * Null id or data are left out of the output, but the boolean is always written because a
	 * primitive cannot be null.
	 */
	public String toJson19() {
		return new GsonBuilder().create().toJson(this);
	}
	
	public boolean isFailIfUnknown() {
		return fail_if_unknown;
	}
	
	public void setFailIfUnknown(boolean fail_if_unknown) {
		this.fail_if_unknown = fail_if_unknown;
	}
	
	public String toPrettyJson() {
		return new GsonBuilder().setPrettyPrinting().create().toJson(this);
	}
	
	public void setData(String data) {
		this.data = data;
	}
}

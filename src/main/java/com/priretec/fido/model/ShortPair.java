/*
 * Holds two short values that Gson converts to and from JSON. It also carries xorDecode, a static
 * string transform that does not touch the pair's fields.
 */
package com.priretec.fido.model;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.google.gson.annotations.SerializedName;
import com.dalleria.oms.asm.utility.ASMCheckUtility;
import com.dalleria.oms.auth.command2.GetInfoCommand;

public class ShortPair {

	// Serialized under fixed one-letter JSON keys
	@SerializedName("e")
	private short major;
	@SerializedName("q")
	private short minor;

	public ShortPair() {
	}

	/**
	 * A null or empty string gives null, and absent keys leave fields at 0. Malformed JSON becomes
	 * a plain Exception with a message from ASMCheckUtility.decodeString.
	 */
	public static ShortPair fromJson(String json) throws Exception {
		Gson gson = new GsonBuilder().setPrettyPrinting().create();
		try {

			return gson.fromJson(json, ShortPair.class);
        } catch (JsonSyntaxException e) {
        	throw new Exception(ASMCheckUtility.decodeString(""));
        }
	}

	public short getMinor() {
		return this.minor;
	}

	public String toString() {
		return GetInfoCommand.decodeString("") + major + ASMCheckUtility.decodeString("") + minor + GetInfoCommand.decodeString("");
	}

	public ShortPair(short major, short minor) {
		this.major = major;
		this.minor = minor;
	}

	public void setMajor(short major) {
		this.major = major;
	}

	public short getMajor() {
		return this.major;
	}

	public void setMinor(short minor) {
		this.minor = minor;
	}

	public String toJson() {
		Gson gson = new GsonBuilder()
		   .setPrettyPrinting()
		   .create();

		return gson.toJson(this);
	}
	
	// XORs the characters from the end with two alternating keys
	public static String xorDecode(String s) {
		char key = 45;
		char key2 = 53;
		char[] chars = new char[s.length()];

		// Walks down two indices per pass. For length 5, indices 4, 2 and 0 are XORed with 45, and
		// indices 3 and 1 with 53. The inner decrement moves to the partner index, and the loop
		// decrement then steps past it.
		for(int i = chars.length - 1; i >= 0; i--) {
			char c = s.charAt(i);
			chars[i] = (char)(c ^ key);
			// For an odd length, the loop ends here after the first character, so charAt is never
			// called with -1.
			if(--i < 0) {
				break;
			}

			chars[i] = (char)(s.charAt(i) ^ key2);
		}

		return new String(chars);
	}
}

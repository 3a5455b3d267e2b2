/*
 * Holds two short values and a long, converted to and from pretty-printed JSON by Gson. Plain
 * getters and setters give access, with no validation.
 */
package com.priretec.fido.model;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.google.gson.annotations.SerializedName;
import com.dalleria.oms.auth.utility.crypto.Asn1Codec;
import com.dalleria.oms.asm.TextUtil;

public class ValueRecord {

	// Serialized under fixed one-letter JSON keys
	@SerializedName("e")
	private short flagA;
	@SerializedName("j")
	private short flagB;
	@SerializedName("q")
	private long stamp;

	public ValueRecord() {
	}

	/**
	 * A null or empty string gives null, and absent keys stay 0. Malformed JSON becomes a plain
	 * Exception with a message from TextUtil.xorTransform.
	 */
	public static ValueRecord fromJson(String json) throws Exception {
		Gson gson = new GsonBuilder().setPrettyPrinting().create();
		try {

			return gson.fromJson(json, ValueRecord.class);
        } catch (JsonSyntaxException e) {
        	throw new Exception(TextUtil.xorTransform(""));
        }
	}

	public short getFlagB() {
		return this.flagB;
	}

	public String toString() {
		// Prints stamp first, then flagB, then flagA, each framed by label strings from the two
		// helpers.
		return Asn1Codec.unmaskString("") + stamp + TextUtil.xorTransform("") + flagB + Asn1Codec.unmaskString("") + flagA + TextUtil.xorTransform("");
	}

	public void setFlagB(short flagB) {
		this.flagB = flagB;
	}

	public short getFlagA() {
		return this.flagA;
	}

	public long getStamp() {
		return this.stamp;
	}

	public void setFlagA(short flagA) {
		this.flagA = flagA;
	}

	public void setStamp(long stamp) {
		this.stamp = stamp;
	}

	public String toJson() {
		Gson gson = new GsonBuilder()
		   .setPrettyPrinting()
		   .create();

		return gson.toJson(this);
	}
}

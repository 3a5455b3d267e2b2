/*
 * Holds three short values with Gson JSON conversion, and AuthData nests arrays of it. The keys do
 * not follow field order: first is "q", second is "e" and third is "j".
 */
package com.priretec.fido.model;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.google.gson.annotations.SerializedName;
import com.dalleria.oms.asm.TextUtil;
import com.dalleria.oms.asm.command.AuthenticateIn;

public class ShortTriple {

	// Serialized under fixed one-letter JSON keys
	@SerializedName("q")
	private short first;
	@SerializedName("e")
	private short second;
	@SerializedName("j")
	private short third;

	public ShortTriple() {
	}

	/**
	 * Malformed JSON is rethrown as a plain Exception with a message from TextUtil.xorTransform. A
	 * null or empty string gives null.
	 */
	public static ShortTriple fromJson(String json) throws Exception {
		Gson gson = new GsonBuilder().setPrettyPrinting().create();
		try {

			return gson.fromJson(json, ShortTriple.class);
        } catch (JsonSyntaxException e) {
        	throw new Exception(TextUtil.xorTransform(""));
        }
	}

	public short getSecond() {
		return this.second;
	}

	public short getFirst() {
		return this.first;
	}

	public String toString() {
		// Labels from TextUtil and AuthenticateIn alternate around the values, and AuthData's
		// toString shows this text for each entry.
		return TextUtil.xorTransform("") + first + AuthenticateIn.unscramble("") + second + TextUtil.xorTransform("") + third + AuthenticateIn.unscramble("");
	}

	public ShortTriple(short first, short second, short third) {
		this.first = first;
		this.second = second;
		this.third = third;
	}

	public void setFirst(short first) {
		this.first = first;
	}

	public void setThird(short third) {
		this.third = third;
	}

	public short getThird() {
		return this.third;
	}

	public void setSecond(short second) {
		this.second = second;
	}

	public String toJson() {
		Gson gson = new GsonBuilder()
		   .setPrettyPrinting()
		   .create();

		return gson.toJson(this);
	}
}

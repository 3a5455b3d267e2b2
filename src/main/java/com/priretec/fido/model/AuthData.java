/*
 * Holds two ints, five single bytes and an array of ShortTriple values, and converts the record to
 * and from pretty-printed JSON with Gson. Nested ShortTriple elements are parsed and written in
 * the same Gson pass, under their own keys. The getters and setters read and replace fields
 * directly, with no range or length checks.
 */
package com.priretec.fido.model;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.google.gson.annotations.SerializedName;
import com.dalleria.oms.asm.utility.Base64URLHelper;
import com.dalleria.oms.auth.command2.SignCommand;

import java.util.Arrays;

public class AuthData {

	// Serialized under fixed one-letter JSON keys
	@SerializedName("b")
	private int total;
	@SerializedName("e")
	private byte alpha;
	@SerializedName("h")
	private ShortTriple[] entries;
	@SerializedName("j")
	private byte beta;
	@SerializedName("n")
	private byte gamma;
	@SerializedName("q")
	private byte delta;
	@SerializedName("t")
	private byte epsilon;
	@SerializedName("v")
	private int length;

	public AuthData() {
	}

	/**
	 * Gson fills fields by key, leaves absent keys at 0 or null, and ignores unknown keys. A null
	 * or empty string yields null. Malformed JSON becomes a plain Exception whose message comes
	 * from SignCommand.decodeString.
	 */
	public static AuthData fromJson(String json) throws Exception {
		Gson gson = new GsonBuilder().setPrettyPrinting().create();
		try {

			return gson.fromJson(json, AuthData.class);
        } catch (JsonSyntaxException e) {
        	throw new Exception(SignCommand.decodeString(""));
        }
	}

	public byte getGamma() {
		return this.gamma;
	}

	public byte getBeta() {
		return this.beta;
	}

	public byte getDelta() {
		return this.delta;
	}

	public byte getEpsilon() {
		return this.epsilon;
	}

	public String toString() {
		// Labels from the two helper calls alternate with field values. Arrays.toString prints
		// each ShortTriple through its own toString, and prints "null" for a null array.
		return Base64URLHelper.unscramble("") + length + SignCommand.decodeString("") + total + Base64URLHelper.unscramble("") + delta + SignCommand.decodeString("") + beta + Base64URLHelper.unscramble("") + alpha + SignCommand.decodeString("") + gamma + Base64URLHelper.unscramble("") + epsilon + SignCommand.decodeString("") + Arrays.toString(entries) + Base64URLHelper.unscramble("");
	}

	public int getLength() {
		return this.length;
	}

	public void setGamma(byte gamma) {
		this.gamma = gamma;
	}

	public void setEpsilon(byte epsilon) {
		this.epsilon = epsilon;
	}

	public void setAlpha(byte alpha) {
		this.alpha = alpha;
	}

	public void setDelta(byte delta) {
		this.delta = delta;
	}

	public void setLength(int length) {
		this.length = length;
	}

	public byte getAlpha() {
		return this.alpha;
	}

	public int getTotal() {
		return this.total;
	}

	public ShortTriple[] getEntries() {
		return this.entries;
	}

	public void setBeta(byte beta) {
		this.beta = beta;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	public void setEntries(ShortTriple[] entries) {
		// Keeps the caller's array reference, so later changes to that array show in this object.
		this.entries = entries;
	}

	public String toJson() {
		Gson gson = new GsonBuilder()
		   .setPrettyPrinting()
		   .create();

		// By default Gson omits a null entries field, so parsing this text back gives null entries
		// again.
		return gson.toJson(this);
	}
}

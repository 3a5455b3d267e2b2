/*
 * Holds one palette colour as three short components and converts it to and from JSON with Gson,
 * which reads and writes the fields r, g and b directly rather than through the getters. A static
 * helper rebuilds a string by XOR-ing its characters in pairs, starting from the end.
 */
package com.priretec.fido.uaf.metadata;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.dalleria.touchen.onepass.sdk.common.RaonResultCode;
import com.dalleria.touchen.onepass.sdk.OPAuthentication;

/**
 * <pre>
 * rgbPalletteEntry : 팔레트의 RGB 값 하나.
 * 예)
 * {"r":7,"g":7,"b":249}
 * </pre> 
 */
public class rgbPalletteEntry {

	/**
	 * Gson names the JSON keys after these fields, so renaming them changes the format that
	 * fromJson accepts.
	 */
	private short r;
	private short g;
	private short b;

	public rgbPalletteEntry() {}

	public rgbPalletteEntry(short r, short g, short b) {
		this.r = r;
		this.g = g;
		this.b = b;
	}

	public short getRed() {
		return r;
	}

	public void setRed(short red) {
		r = red;
	}

	public short getGreen() {
		return g;
	}

	public void setGreen(short green) {
		g = green;
	}

	public short getBlue() {
		return b;
	}

	public void setBlue(short blue) {
		b = blue;
	}

	/**
	 * <pre>
	 * 현재 객체에 대한 JSON 값을 반환한다.
	 * </pre>
	 */
	public String toJson10() {
		GsonBuilder gsonBuilder = new GsonBuilder();
		gsonBuilder.setPrettyPrinting();
		Gson gson = gsonBuilder.create();
		// Each call builds a new Gson, and pretty printing puts each field on its own line.
		return gson.toJson(this);
	}

	public static rgbPalletteEntry fromJson(String jsonStr) throws Exception {
		GsonBuilder gsonBuilder = new GsonBuilder();
		gsonBuilder.setPrettyPrinting();

		Gson gson = gsonBuilder.create();

		rgbPalletteEntry jsonObj = null;
		try {
			// Malformed input surfaces here as a JsonSyntaxException, which is rethrown below as a
			// plain Exception.
			jsonObj = gson.fromJson(jsonStr, rgbPalletteEntry.class);
		} catch (JsonSyntaxException e) {
			String sexErrorCode = "";
			throw new Exception(RaonResultCode.decodeText(sexErrorCode));
		}
		return jsonObj;
	}

	@Override
	public String toString() {
		return new StringBuilder(OPAuthentication.decodeXor("")).append(r).append(RaonResultCode.decodeText(""))
				.append(g).append(OPAuthentication.decodeXor("")).append(b).append(RaonResultCode.decodeText(""))
				.toString();
	}

	/* 뒤에서부터 두 글자씩, 마지막 위치는 0x7a, 그 앞 위치는 0x40으로 XOR 하여 문자열을 복원한다. */
	public static String unscramble(String text) {
		int length = text.length();
		char[] chars = new char[length];
		int i = length - 1;
		// Indices with the same parity as the last index are XOR-ed with 0x7a and the others with
		// 0x40; for length 5, indices 4, 2 and 0 use 0x7a, and 3 and 1 use 0x40.
		while (i >= 0) {
			char ch = text.charAt(i);
			int prev = i - 1;
			chars[i] = (char) (ch ^ 0x7a);
			if (prev < 0) {
				break;
			}
			i = prev - 1;
			chars[prev] = (char) (text.charAt(prev) ^ 0x40);
		}
		return new String(chars);
	}
}

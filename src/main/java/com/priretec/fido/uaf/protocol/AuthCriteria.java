/*
 * Wraps a list of MatchCriteria that serializes to and from a bare JSON array; fromJson builds the
 * list through the array constructor. unmask is a standalone helper that reverses a per-character
 * XOR over a string.
 */
package com.priretec.fido.uaf.protocol;

import com.priretec.fido.uaf.util.Util;

import java.util.ArrayList;

public class AuthCriteria {
	private ArrayList<MatchCriteria> criteria = new ArrayList<MatchCriteria>();

	public AuthCriteria() {

	}

	public void addCriteria(MatchCriteria criteria) {
		this.criteria.add(criteria);
	}

	public void removeCriteria(MatchCriteria criteria) {
		this.criteria.remove(criteria);
	}

	public MatchCriteria getCriteriaAt(int index) {
		return this.criteria.get(index);
	}

	public AuthCriteria(ArrayList<MatchCriteria> criteria) {
		super();
		// Keeps the caller's list itself, so later changes made on either side show in both.
		this.criteria = criteria;
	}

	public int getCriteriaCount() {
		return criteria.size();
	}

	public boolean isEmpty() {
		return this.criteria.isEmpty();
	}

	public AuthCriteria(MatchCriteria[] criterias) {
		super();
		this.criteria = new ArrayList<MatchCriteria>();

		for (MatchCriteria matchCriteria : criterias) {
			this.criteria.add(matchCriteria);
		}
	}

	public MatchCriteria[] toCriteriaArray() {
		return this.criteria
				.toArray(new MatchCriteria[this.criteria.size()]);
	}

	/**
	 * Returns the live list, so edits made through it change this object.
	 */
	public ArrayList<MatchCriteria> getCriteria() {
		return criteria;
	}

	public String toJson() {
		MatchCriteria[] criterias = this.toCriteriaArray();

		return Util.gson.toJson(criterias);
	}

	public static AuthCriteria fromJson(String json) {
		MatchCriteria[] criterias = Util.gson.fromJson(json,
				MatchCriteria[].class);
		return new AuthCriteria(criterias);
	}

	// Walks the string from its end, XOR-ing characters alternately with 0x46 and 0x25.
	public static String unmask(String maskedString) {

		// The key each character gets depends on its distance from the end. For length 3, indices
		// 2 and 0 use 0x46 and index 1 uses 0x25; for length 4, indices 3 and 1 use 0x46. An empty
		// string returns empty.
		char[] chars = new char[maskedString.length()];
		int i = maskedString.length() - 1;
		while (i >= 0) {
			chars[i] = (char) (maskedString.charAt(i) ^ 0x46);
			i = i - 1;

			if (i < 0)
				break;

			chars[i] = (char) (maskedString.charAt(i) ^ 0x25);
			i = i - 1;
		}

		return new String(chars);
	}

}

/*
 * Keeps an ordered list of AAID strings that callers build up, read by index and turn into a
 * String array. Duplicates are kept, and no value is checked.
 */
package com.priretec.fido.uaf.protocol;

import java.util.ArrayList;

public class AAIDList {
	private ArrayList<String> aaidList = new ArrayList<String>();

	public AAIDList() {
	}

	public void addAaid(String aaid) {
		this.aaidList.add(aaid);
	}

	public void removeAaid(String aaid) {
		// Removes only the first entry equal to aaid. A value that is not in the list leaves the
		// list unchanged.
		this.aaidList.remove(aaid);
	}

	public void addAaids(String[] aaids) {
		for (int i = 0; i < aaids.length; i++) {
			addAaid(aaids[i]);
		}
	}

	public AAIDList(String[] aaids) {
		super();

		for (int i = 0; i < aaids.length; i++) {
			this.aaidList.add(aaids[i]);
		}
	}

	public String getAaid(int index) {
		return this.aaidList.get(index);
	}

	public int getCount() {
		return this.aaidList.size();
	}

	public boolean isEmpty() {
		return this.aaidList.isEmpty();
	}

	public String[] toStringArray() {
		return this.aaidList.toArray(new String[this.aaidList.size()]);
	}

}

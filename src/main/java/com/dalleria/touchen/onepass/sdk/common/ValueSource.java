/*
 * Declares three string getters, each paired with a length constant of 20.
 */
package com.dalleria.touchen.onepass.sdk.common;

public interface ValueSource {
	public static final int LENGTH_A = 20;
	public static final int LENGTH_B = 20;
	public static final int LENGTH_C = 20;
	
	public String getValueA();
	public String getValueB();
	public String getValueC();
}

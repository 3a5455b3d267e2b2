package com.dalleria.touchen.onepass.sdk.context;

/**
 * bioTokenSelect append-job command: the same fields as {@link TokenSelectContext}.
 */
public class BioTokenSelectContext extends TokenSelectContext {

	public BioTokenSelectContext() {
		super("bioTokenSelect");
	}
}

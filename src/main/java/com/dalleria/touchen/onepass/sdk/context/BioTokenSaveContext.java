package com.dalleria.touchen.onepass.sdk.context;

/**
 * bioTokenSave append-job command: the same fields as {@link TokenSaveContext}.
 */
public class BioTokenSaveContext extends TokenSaveContext {

	public BioTokenSaveContext() {
		super("bioTokenSave");
	}
}

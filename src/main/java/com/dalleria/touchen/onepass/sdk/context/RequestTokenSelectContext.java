package com.dalleria.touchen.onepass.sdk.context;

/**
 * Builds the requestTokenSelect request body: the same fields as {@link RequestTokenSaveContext}.
 */
public class RequestTokenSelectContext extends RequestTokenSaveContext {

	public RequestTokenSelectContext() {
		super("requestTokenSelect");
	}
}

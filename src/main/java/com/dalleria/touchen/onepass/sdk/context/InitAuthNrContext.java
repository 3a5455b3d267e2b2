package com.dalleria.touchen.onepass.sdk.context;

/**
 * Builds the requestServiceInitAuthnr request body: the same fields as {@link InitDeviceContext}.
 */
public class InitAuthNrContext extends InitDeviceContext {

	public InitAuthNrContext() {
		super("requestServiceInitAuthnr");
	}
}

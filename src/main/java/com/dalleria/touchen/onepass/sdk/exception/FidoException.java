package com.dalleria.touchen.onepass.sdk.exception;

import com.dalleria.touchen.onepass.sdk.m.OnePassException;

/**
 * A request that could not be handed to the FIDO (UAF) client.
 */
public class FidoException extends OnePassException {
	private static final long serialVersionUID = 1L;

	public FidoException(String message) {
		super(message);
	}
}

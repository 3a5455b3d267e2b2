package com.priretec.fido.uaf.auth.common;

/**
 * Failure while building or decoding an authenticator assertion or computing its crypto.
 */
public class AuthException extends Exception {

	public AuthException(String message) {
		super(message);
	}
}

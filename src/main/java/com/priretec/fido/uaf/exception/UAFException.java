package com.priretec.fido.uaf.exception;

/**
 * UAF client error carrying the client's error code (the code the caller returns as "errorCode").
 */
public class UAFException extends Exception {

	private final int errorCode;

	public UAFException(int errorCode) {
		super(String.valueOf(errorCode));
		this.errorCode = errorCode;
	}

	public UAFException(int errorCode, String message) {
		super(message);
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public String getErrorMessage() {
		return getMessage();
	}

	/** The authenticator's lock state, when the failure came with one (none here: null). */
	public String getLockStatusInfo() {
		return null;
	}
}

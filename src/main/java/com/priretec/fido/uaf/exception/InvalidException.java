package com.priretec.fido.uaf.exception;

/**
 * A UAF protocol object failed its validation (ObjectCheck): the code tells which check, the class name where.
 */
public class InvalidException extends UAFException {

	public InvalidException(int errorCode) {
		super(errorCode);
	}

	public InvalidException(int errorCode, String className) {
		super(errorCode, className);
	}
}

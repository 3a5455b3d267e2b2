package com.priretec.fido.uaf.protocol;

import com.priretec.fido.uaf.exception.InvalidException;

/**
 * A UAF protocol object: written to and read from its JSON form, and checked against the protocol's rules.
 */
public interface UAFObject {
	String toJson();

	void fromJson(String json) throws InvalidException;

	void validate() throws InvalidException;
}

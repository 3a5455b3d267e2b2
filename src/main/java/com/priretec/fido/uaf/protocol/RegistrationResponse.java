/*
 * Holds a UAF registration response: a client fills it through the setters and sends toJson's
 * one-element array, while a server reads it with fromJson and then calls validate, which checks
 * the header, the final-challenge parameters and every registration assertion in turn.
 */
package com.priretec.fido.uaf.protocol;

import com.priretec.fido.uaf.exception.InvalidException;
import com.priretec.fido.uaf.util.ObjectCheck;
import com.priretec.fido.uaf.util.Util;

/**
 * Carried as a one-element JSON array, like the request.
 */
public class RegistrationResponse implements UAFObject {
	private OperationHeader header;
	private String fcParams;
	private AuthenticatorRegistrationAssertion[] assertions;

	public RegistrationResponse() {
		header = new OperationHeader();
		header.setOp("Reg");
	}

	@Override
	public String toJson() {
		RegistrationResponse[] rResp = { this };
		return Util.gson.toJson(rResp);
	}

	@Override
	public void fromJson(String json) {
		RegistrationResponse[] rResp = Util.gson.fromJson(json, RegistrationResponse[].class);
		RegistrationResponse r = rResp[0];
		header = r.getHeader();
		fcParams = r.getFcParams();
		assertions = r.getAssertions();
	}

	@Override
	public void validate() throws InvalidException {
		ObjectCheck check = new ObjectCheck(this.getClass().getName());
		check.setObj(header);
		check.checkNotNull();
		header.validate();

		check.setObj(fcParams);
		check.checkNotNull();
		check.checkNotEmpty();

		// A missing or empty assertion array fails here, before the loop, so a response that
		// passes has had at least one assertion validated.
		if (assertions == null || assertions.length == 0) {
			throw new InvalidException(-10, this.getClass().getName());
		}
		// Assertions are checked in array order; the first one whose validate throws stops
		// validation with that exception.
		for (int i = 0; i < assertions.length; i++) {
			assertions[i].validate();
		}
	}

	public void setHeader(OperationHeader header) {
		this.header = header;
	}

	public void setFcParams(String fcParams) {
		this.fcParams = fcParams;
	}

	public void setAssertions(AuthenticatorRegistrationAssertion[] assertions) {
		this.assertions = assertions;
	}

	public OperationHeader getHeader() {
		return header;
	}

	public String getFcParams() {
		return fcParams;
	}

	public AuthenticatorRegistrationAssertion[] getAssertions() {
		return assertions;
	}
}

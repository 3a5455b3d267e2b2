/*
 * Carries an authentication response: a header preset to "Auth", the fcParams text and a list of
 * sign assertions. Assertions are added one at a time or from an array. validate checks the header
 * and fcParams, requires at least one assertion, and then applies each assertion's own rules. JSON
 * uses a one-element array, in the same way as the request.
 */
package com.priretec.fido.uaf.protocol;

import com.priretec.fido.uaf.auth.common.AuthException;
import com.priretec.fido.uaf.auth.crypto.CryptoHelper;
import com.priretec.fido.uaf.exception.InvalidException;
import com.priretec.fido.uaf.util.ObjectCheck;
import com.priretec.fido.uaf.util.Util;

import java.util.ArrayList;

public class AuthenticationResponse implements UAFObject {
	private OperationHeader header;
	private String fcParams;
	private ArrayList<AuthenticatorSignAssertion> assertions;

	public AuthenticationResponse() {
		header = new OperationHeader();
		header.setOp("Auth");
		// Starts with an empty list so that addAssertion works at once. Gson also runs this
		// constructor, so JSON without assertions yields an empty list, which validate then
		// rejects.
		assertions = new ArrayList<AuthenticatorSignAssertion>();
	}

	public AuthenticatorSignAssertion[] toAssertionArray() {
		return assertions
				.toArray(new AuthenticatorSignAssertion[assertions.size()]);
	}

	public String getFcParams() {
		return fcParams;
	}

	public String getFcParamsRaw() {
		return fcParams;
	}

	public ArrayList<AuthenticatorSignAssertion> getAssertions() {
		return assertions;
	}

	public void setHeaderField(String appID) {
		this.header.setAppID(appID);
	}

	public void setFcParams(String fcParams) {
		this.fcParams = fcParams;
	}

	public void addAssertions(AuthenticatorSignAssertion[] assertions) {
		for (int i = 0; i < assertions.length; i++) {
			this.assertions.add(assertions[i]);
		}
	}

	public void addAssertion(AuthenticatorSignAssertion assertion) {
		this.assertions.add(assertion);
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

		// An empty list fails with code -10 before any assertion is examined.
		if (assertions.size() == 0) {
			throw new InvalidException(-10, this
					.getClass().getName());
		}

		for (int i = 0; i < assertions.size(); i++) {
			assertions.get(i).validate();
		}
	}

	public OperationHeader getHeader() {
		return header;
	}

	public void setHeader(OperationHeader header) {
		this.header = header;
	}

	/**
	 * Hashes the bytes of fcParams in the platform default charset. Returns null if the digest
	 * throws AuthException.
	 */
	public byte[] digestFcParams() {
		try {
			return CryptoHelper.digest(fcParams.getBytes());
		} catch (AuthException e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	public String toJson() {
		AuthenticationResponse[] responses = { this };

		return Util.gson.toJson(responses);
	}

	@Override
	public void fromJson(String json) {
		AuthenticationResponse[] responses = Util.gson.fromJson(json,
				AuthenticationResponse[].class);

		// The parsed list replaces the current one, so assertions added earlier are dropped.
		AuthenticationResponse response = responses[0];

		this.header = response.getHeader();
		this.fcParams = response.getFcParamsRaw();
		this.assertions = response.getAssertions();

	}

}

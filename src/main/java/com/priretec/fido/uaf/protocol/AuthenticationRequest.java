/*
 * Builds and reads an authentication request message. The constructor presets the header operation
 * to "Auth", and setters fill in the challenge, transactions and policy. toJson and fromJson use a
 * one-element JSON array. validate checks that the header, challenge and policy are present, and
 * runs the header's own validate.
 */
package com.priretec.fido.uaf.protocol;

import com.priretec.fido.uaf.auth.common.AuthException;
import com.priretec.fido.uaf.auth.crypto.CryptoHelper;
import com.priretec.fido.uaf.exception.InvalidException;
import com.priretec.fido.uaf.util.Base64URLHelper;
import com.priretec.fido.uaf.util.ObjectCheck;
import com.priretec.fido.uaf.util.Util;

public class AuthenticationRequest implements UAFObject {
	private OperationHeader header;
	private String challenge;
	private Transaction[] transaction;
	private Policy policy;

	public AuthenticationRequest() {
		header = new OperationHeader();
		header.setOp("Auth");
	}

	@Override
	public String toJson() {
		// Writes the message as an array holding just this request, which is the shape fromJson
		// expects back.
		AuthenticationRequest[] aReq = { this };

		return Util.gson.toJson(aReq);
	}

	public String getChallenge() {
		return this.challenge;
	}

	@Override
	public void fromJson(String json) {
		AuthenticationRequest[] aReq = Util.gson.fromJson(json,
				AuthenticationRequest[].class);

		// Only the first element is read, so further elements are ignored. An empty array throws
		// ArrayIndexOutOfBoundsException.
		AuthenticationRequest a = aReq[0];

		header = a.getHeader();
		challenge = a.getChallenge();
		transaction = a.getTransaction();
		policy = a.getPolicy();
	}

	public void setHeaderField(String appID) {
		this.header.setAppID(appID);
	}

	@Override
	public void validate() throws InvalidException {
		ObjectCheck check = new ObjectCheck(this.getClass().getName());

		check.setObj(header);
		check.checkNotNull();
		header.validate();

		check.setObj(challenge);
		check.checkNotNull();
		check.checkNotEmpty();

		check.setObj(policy);
		// The transaction field is not checked, so a request without transactions still passes.
		check.checkNotNull();

	}

	public OperationHeader getHeader() {
		return header;
	}

	public void setHeader(OperationHeader header) {
		this.header = header;
	}

	public void setChallenge(byte[] challenge) {
		// A null argument produces a fresh 32-byte random challenge. In either case the stored
		// value is Base64URL text, not raw bytes.
		if (challenge == null) {
			byte[] randomChallenge = new byte[32];
			try {
				CryptoHelper.generateRandomBytes(randomChallenge);
			} catch (AuthException e) {
				e.printStackTrace();
			}
			this.challenge = Base64URLHelper.encodeUrlToString(randomChallenge);
			return;
		}
		this.challenge = Base64URLHelper.encodeUrlToString(challenge);
	}

	public Transaction[] getTransaction() {
		return transaction;
	}

	public void setTransaction(Transaction[] transaction) {
		this.transaction = transaction;
	}

	public Policy getPolicy() {
		return policy;
	}

	public void setPolicy(Policy policy) {
		this.policy = policy;
	}
}

/*
 * Holds a UAF registration request: the constructor presets an operation header for "Reg",
 * setChallenge stores the challenge as Base64URL text, and toJson/fromJson move the message
 * through the shared Gson as a one-element array. validate is meant to run after fromJson,
 * checking header, challenge, username and policy before the request is used.
 */
package com.priretec.fido.uaf.protocol;

import com.priretec.fido.uaf.auth.common.AuthException;
import com.priretec.fido.uaf.auth.crypto.CryptoHelper;
import com.priretec.fido.uaf.exception.InvalidException;
import com.priretec.fido.uaf.util.Base64URLHelper;
import com.priretec.fido.uaf.util.ObjectCheck;
import com.priretec.fido.uaf.util.Util;

/**
 * Sent as a one-element JSON array, like the other requests; toJson and fromJson both keep that shape.
 */
public class RegistrationRequest implements UAFObject {
	private OperationHeader header;
	private String challenge;
	private String username;
	private Policy policy;

	/**
	 * Final, so Util.gson leaves it out of the JSON; validate rejects a username longer than 128
	 * characters.
	 */
	private final int usernameMaxSize = 128;

	public RegistrationRequest() {
		header = new OperationHeader();
		header.setOp("Reg");
	}

	@Override
	public String toJson() {
		RegistrationRequest[] rReq = { this };
		return Util.gson.toJson(rReq);
	}

	@Override
	public void fromJson(String json) {
		RegistrationRequest[] rReq = Util.gson.fromJson(json, RegistrationRequest[].class);
		// Only the first element is taken: an empty array makes this index throw
		// ArrayIndexOutOfBoundsException, and extra elements are ignored.
		RegistrationRequest r = rReq[0];
		header = r.getHeader();
		challenge = r.getChallenge();
		username = r.getUsername();
		policy = r.getPolicy();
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

		check.setObj(username);
		check.checkNotNull();
		check.checkNotEmpty();
		check.checkMaxLength(usernameMaxSize);

		check.setObj(policy);
		check.checkNotNull();
	}

	public OperationHeader getHeader() {
		return header;
	}

	public String getChallenge() {
		return challenge;
	}

	/**
	 * A null challenge is replaced with 32 random bytes, as AuthenticationRequest does. Both paths store
	 * Base64URL text.
	 */
	public void setChallenge(byte[] challenge) {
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
		// Non-null input is encoded as given, so the caller's byte length sets the challenge
		// length.
		this.challenge = Base64URLHelper.encodeUrlToString(challenge);
	}

	public String getUsername() {
		return username;
	}

	public Policy getPolicy() {
		return policy;
	}
}

/*
 * Names one authenticator to deregister by its aaid and keyID, and converts it to and from JSON
 * with Util.gson. validate checks that both strings are present and within their length bounds.
 */
package com.priretec.fido.uaf.protocol;

import com.priretec.fido.uaf.exception.InvalidException;
import com.priretec.fido.uaf.util.ObjectCheck;
import com.priretec.fido.uaf.util.Util;

public class DeregisterAuthenticator implements UAFObject {
	public String aaid;
	public String keyID;

	/**
	 * Bounds used by validate: aaid is at most 9 characters, and keyID is between 32 and 2048
	 * characters.
	 */
	private final int aaidMaxSize = 9;
	private final int keyIDMaxSize = 2048;
	private final int keyIDMinSize = 32;

	public DeregisterAuthenticator() {}

	@Override
	public String toJson() {
		return Util.gson.toJson(this);
	}

	public String getKeyID() {
		return keyID;
	}

	public String getAaid() {
		return aaid;
	}

	@Override
	public void fromJson(String inputData) {
		DeregisterAuthenticator tmp = Util.gson.fromJson(inputData, this.getClass());
		aaid = tmp.getAaid();
		keyID = tmp.getKeyID();
	}

	public void setKeyID(String keyID) {
		this.keyID = keyID;
	}

	public void setAaid(String aaid) {
		this.aaid = aaid;
	}

	@Override
	public void validate() throws InvalidException {
		// One ObjectCheck is reused for both fields, so each group of checks must come after the
		// setObj call that points it at that field. aaid also goes through checkSplitFormat, and
		// keyID gets a lower bound as well as an upper one.
		ObjectCheck chkObj = new ObjectCheck(this.getClass().getName());

		chkObj.setObj(aaid);
		chkObj.checkNotNull();
		chkObj.checkNotEmpty();
		chkObj.checkMaxLength(this.aaidMaxSize);
		chkObj.checkSplitFormat(this.aaid);
		
		chkObj.setObj(keyID);
		chkObj.checkNotNull();
		chkObj.checkNotEmpty();
		chkObj.checkMaxLength(this.keyIDMaxSize);
		chkObj.checkMinLength(this.keyIDMinSize);
	}

}

/*
 * Builds a deregistration message: both constructors create an OperationHeader with op "Dereg" and
 * leave appID to setAppID. The sized constructor allocates the authenticator array, and
 * setAuthenticator then fills its slots. On the wire the request is the only element of a JSON
 * array, and fromJson reads it back from that shape.
 */
package com.priretec.fido.uaf.protocol;

import com.priretec.fido.uaf.exception.InvalidException;
import com.priretec.fido.uaf.util.ObjectCheck;
import com.priretec.fido.uaf.util.Util;

public class DeregistrationRequest implements UAFObject {
	private OperationHeader header;
	private DeregisterAuthenticator[] authenticators;

	public DeregistrationRequest() {
		this.header = new OperationHeader();
		header.setOp("Dereg");
	}

	public DeregisterAuthenticator[] getAuthenticators() {
		return authenticators;
	}

	public void setAppID(String appID) {
		this.header.setAppID(appID);
	}

	/**
	 * The array must already exist, from the sized constructor or setAuthenticators. After the
	 * no-argument constructor it is null, and an index outside 0 to n-1 throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public void setAuthenticator(DeregisterAuthenticator aa, int index) {
		this.authenticators[index] = aa;
	}

	@Override
	public void validate() throws InvalidException {
		ObjectCheck chkObj = new ObjectCheck(this.getClass().getName());

		chkObj.setObj(header);
		chkObj.checkNotNull();
		header.validate();

		chkObj.setObj(authenticators);
		chkObj.checkNotNull();
	}

	public DeregistrationRequest(int numAuthenticators) {
		this.header = new OperationHeader();
		header.setOp("Dereg");
		authenticators = new DeregisterAuthenticator[numAuthenticators];
	}

	@Override
	public String toJson() {
		// Example output shape: [{"header":{...},"authenticators":[...]}], a one-element array
		// rather than a bare object.
		DeregistrationRequest[] arr = new DeregistrationRequest[1];
		arr[0] = this;
		return Util.gson.toJson(arr);
	}

	@Override
	public void fromJson(String inputData) {
		// Only the first array element is used and any others are ignored. An empty array makes
		// arr[0] throw ArrayIndexOutOfBoundsException.
		DeregistrationRequest[] arr = Util.gson.fromJson(inputData, DeregistrationRequest[].class);
		DeregistrationRequest tmp = arr[0];
		header = tmp.getHeader();
		authenticators = tmp.getAuthenticators();
	}

	public OperationHeader getHeader() {
		return header;
	}

	public void setHeader(OperationHeader header) {
		this.header = header;
	}

	public void setAuthenticators(DeregisterAuthenticator[] authenticators) {
		this.authenticators = authenticators;
	}

}

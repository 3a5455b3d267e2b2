/*
 * Builds the header shared by UAF operation messages. It holds a protocol Version, the operation
 * name and the optional appID, serverData, extensions and username, and converts them to and from
 * JSON with Util.gson. validate checks the version first, then requires a non-empty op, then
 * limits the length of appID and serverData only when they are present.
 */
package com.priretec.fido.uaf.protocol;

import com.priretec.fido.uaf.exception.InvalidException;
import com.priretec.fido.uaf.util.ObjectCheck;
import com.priretec.fido.uaf.util.UAFArray;
import com.priretec.fido.uaf.util.Util;

public class OperationHeader implements UAFObject {
	private Version upv;						// UAF Protocol Version
	private String op;
	private String appID;						// @optional
	private String serverData;					// @optional
	private Extension[] exts;					// @optional
	private String username;					// @optional: the user the server issued the request for

	/**
	 * Maximum lengths, in characters, used by validate for appID and serverData.
	 */
	private final int appIDSize = 512;
	private final int serverDataSize = 1536;

	/**
	 * A new header always starts with a default Version, so validate passes the null check.
	 * fromJson replaces it with the parsed value, which becomes null if the JSON lacks upv.
	 */
	public OperationHeader() {
		upv = new Version();
	}

	public void setAppID(String appID) {
		this.appID = appID;
	}

	public Extension[] getExts() {
		return exts;
	}

	public String getServerData() {
		return serverData;
	}

	public String getAppID() {
		return appID;
	}

	public String getUsername() {
		return username;
	}

	public String getOp() {
		return op;
	}

	public void setExts(Extension[] exts) {
		this.exts = exts;
	}

	public void setServerData(String serverData) {
		this.serverData = serverData;
	}

	public void setOp(String op) {
		this.op = op;
	}

	/**
	 * The first extension creates a one-element array. Later ones are appended through
	 * UAFArray.appendItem, and the result is cast back to Extension[].
	 */
	public void addExt(Extension ext) {
		if (this.exts == null)
		{
			this.exts = new Extension[1];
			exts[0] = ext;
		}
		else
			this.exts = (Extension[])UAFArray.appendItem((Object) ext, (Object[]) this.exts);
	}

	@Override
	public String toJson() {
		return Util.gson.toJson(this);
	}

	@Override
	public void fromJson(String inputData) {
		OperationHeader tmp = Util.gson.fromJson(inputData, this.getClass());
		this.upv = tmp.getVersion();
		this.op = tmp.getOp();
		this.appID = tmp.getAppID();
		this.serverData = tmp.getServerData();
		this.exts = tmp.getExts();
		this.username = tmp.getUsername();
	}

	public Version getVersion() {
		return upv;
	}

	public void setVersion(Version version) {
		this.upv = version;
	}

	@Override
	public void validate() throws InvalidException {
		ObjectCheck chkObj = new ObjectCheck(this.getClass().getName());

		chkObj.setObj(upv);
		chkObj.checkNotNull();
		upv.validate();

		chkObj.setObj(op);
		chkObj.checkNotNull();
		chkObj.checkNotEmpty();

		chkObj.setObj(appID);
		if (appID != null)
			chkObj.checkMaxLength(this.appIDSize);

		chkObj.setObj(serverData);
		if (serverData != null)
			chkObj.checkMaxLength(this.serverDataSize);
	}

}

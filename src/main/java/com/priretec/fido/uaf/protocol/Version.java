package com.priretec.fido.uaf.protocol;

import com.priretec.fido.uaf.exception.InvalidException;
import com.priretec.fido.uaf.util.Util;

/**
 * UAF protocol version (upv). A new Version is the protocol version this client speaks, 1.0.
 */
public class Version implements UAFObject {
	/** UAF client error code: the message's protocol version is not supported. */
	public static final int UNSUPPORTED_VERSION = 4;

	private short major;
	private short minor;

	public Version() {
		this.major = 1;
		this.minor = 0;
	}

	public Version(short major, short minor) {
		this.major = major;
		this.minor = minor;
	}

	public short getMajor() {
		return major;
	}

	public void setMajor(short major) {
		this.major = major;
	}

	public short getMinor() {
		return minor;
	}

	public void setMinor(short minor) {
		this.minor = minor;
	}

	@Override
	public String toJson() {
		return Util.gson.toJson(this);
	}

	@Override
	public void fromJson(String json) {
		Version tmp = Util.gson.fromJson(json, Version.class);
		this.major = tmp.getMajor();
		this.minor = tmp.getMinor();
	}

	@Override
	public void validate() throws InvalidException {
		if (major != 1 || minor != 0) {
			throw new InvalidException(UNSUPPORTED_VERSION, this.getClass().getName());
		}
	}
}

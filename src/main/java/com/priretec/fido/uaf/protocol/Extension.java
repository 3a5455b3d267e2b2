/*
 * Holds one extension entry, made of an id, a fail_if_unknown flag and a data string, and converts
 * it to and from JSON with Util.gson. Data set through setData is stored encoded, while data read
 * by fromJson is kept as it appears in the JSON.
 */
package com.priretec.fido.uaf.protocol;

import com.priretec.fido.uaf.metadata.BiometricAccuracyDescriptor;
import com.priretec.fido.uaf.util.Base64URLHelper;
import com.priretec.fido.uaf.util.Util;
import com.dalleria.common.logger.OnePassLogger;

import java.io.UnsupportedEncodingException;

public class Extension implements UAFObject {
	private static final String CLASS_NAME = "Extension";

	private String id;
	// Field name is the JSON key used by Gson
	private boolean fail_if_unknown;
	private String data;
	
	public boolean isFailIfUnknown() {
		return fail_if_unknown;
	}

	public String getId() {
		return id;
	}

	public String getData() {
		return data;
	}

	public void setFailIfUnknown(boolean fail_if_unknown) {
		this.fail_if_unknown = fail_if_unknown;
	}

	/**
	 * Stores the Base64URLHelper encoding of the text's UTF-8 bytes, so getData returns the
	 * encoded form, not the argument. A null argument throws NullPointerException at getBytes.
	 * Java requires every platform to support UTF-8, so the catch branch is not reached in
	 * practice.
	 */
	public void setData(String data) {
		byte[] dataBytes = null;
		
		try {
			dataBytes = data.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			OnePassLogger.e(CLASS_NAME, BiometricAccuracyDescriptor.unmask(""), e.getMessage());
		}
		
		this.data = Base64URLHelper.encodeUrlToString(dataBytes);
	}

	public void setId(String id) {
		this.id = id;
	}

	@Override
	public String toJson() {
		return Util.gson.toJson(this);
	}

	@Override
	public void fromJson(String inputData) {
		// The data value is copied as it appears in the JSON, with no encoding step, unlike
		// setData.
		Extension tmp = Util.gson.fromJson(inputData, Extension.class);
		this.id = tmp.getId();
		this.data = tmp.getData();
		this.fail_if_unknown = tmp.isFailIfUnknown();
	}

	@Override
	public void validate() { }

}

/*
 * Carries the text or image to confirm in an authentication request and computes two SHA-256
 * digests of it: getHash over the content's UTF-8 text as transmitted, getContentHash over the
 * bytes after Base64URL decoding. Unlike the request classes, it reads and writes a plain JSON
 * object, not an array.
 */
package com.priretec.fido.uaf.protocol;

import com.priretec.fido.uaf.exception.InvalidException;
import com.priretec.fido.uaf.metadata.DisplayPNGCharacteristicsDescriptor;
import com.priretec.fido.uaf.util.Base64URLHelper;
import com.priretec.fido.uaf.util.ObjectCheck;
import com.priretec.fido.uaf.util.Util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Transaction text (or image) of an authentication request, shown for confirmation.
 */
public class Transaction implements UAFObject {
	private String contentType;
	private String content;
	private DisplayPNGCharacteristicsDescriptor tcDisplayPNGCharacteristics;

	public Transaction() {
	}

	public String getContentType() {
		return contentType;
	}

	public String getContent() {
		return content;
	}

	/** SHA-256 of the content as sent (its Base64URL text). */
	public byte[] getHash() {
		// A null content hashes an empty input rather than throwing.
		return sha256(content == null ? new byte[0] : content.getBytes(StandardCharsets.UTF_8));
	}

	/** SHA-256 of the content as shown (the Base64URL text decoded). */
	public byte[] getContentHash() {
		return sha256(content == null ? new byte[0] : Base64URLHelper.decodeUrl(content));
	}

	/**
	 * Shared by both hash getters; getting a new MessageDigest per call keeps concurrent calls
	 * from sharing digest state.
	 */
	private static byte[] sha256(byte[] data) {
		try {
			return MessageDigest.getInstance("SHA-256").digest(data);
		} catch (NoSuchAlgorithmException e) {
			// Java platforms are required to provide SHA-256, so its absence is treated as an
			// unchecked platform error.
			throw new IllegalStateException(e);
		}
	}

	@Override
	public String toJson() {
		return Util.gson.toJson(this);
	}

	@Override
	public void fromJson(String json) {
		Transaction tmp = Util.gson.fromJson(json, Transaction.class);
		this.contentType = tmp.contentType;
		this.content = tmp.content;
		this.tcDisplayPNGCharacteristics = tmp.tcDisplayPNGCharacteristics;
	}

	@Override
	public void validate() throws InvalidException {
		ObjectCheck check = new ObjectCheck(this.getClass().getName());
		check.setObj(contentType);
		check.checkNotNull();
		check.checkNotEmpty();
		check.setObj(content);
		check.checkNotNull();
		check.checkNotEmpty();
	}
}

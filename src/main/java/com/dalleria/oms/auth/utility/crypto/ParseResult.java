/*
 * Holds one Asn1Codec parse result; callers advance by consumed and read length, tag or payload.
 */
package com.dalleria.oms.auth.utility.crypto;

public class ParseResult {
	public int consumed = 0;
	public int length = 0;
	public int tag = 0;
	public int errorCode = 0;
	public int version = 0;

	public byte[] payload = null;
	public boolean complete = false;
}

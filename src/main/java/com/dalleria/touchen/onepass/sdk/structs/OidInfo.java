package com.dalleria.touchen.onepass.sdk.structs;

/**
 * Certificate policy OID that the server gives for an authenticator (AAID) whose key gets a bio certificate.
 */
public class OidInfo {
	public String aaid;
	public String oid;
	public String oidDetail;

	public OidInfo(String aaid, String oid, String oidDetail) {
		this.aaid = aaid;
		this.oid = oid;
		this.oidDetail = oidDetail;
	}
}

package com.priretec.fido.uaf.metadata;

/**
 * Metadata statement of an authenticator model, kept by AAID beside the responses (RegResp, AuthResp) that are
 * checked against it.
 */
public class MetadataStatement {
	private String aaid;
	private String[] attestationRootCertificates;
}

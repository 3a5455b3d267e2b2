package com.dalleria.touchen.onepass.sdk.context;

/**
 * updateCert append-job command: the same fields as {@link IssueCertContext}.
 */
public class UpdateCertContext extends IssueCertContext {

	public UpdateCertContext() {
		super("updateCert");
	}
}

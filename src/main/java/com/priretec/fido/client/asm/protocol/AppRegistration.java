package com.priretec.fido.client.asm.protocol;

/**
 * An ASM's registration record (AppID and KeyIDs, as the ASM's GetRegistrations answers it) kept by the client
 * together with the AAID of the authenticator that holds it.
 */
public class AppRegistration extends com.dalleria.oms.asm.command.AppRegistration {
	private String aaid;

	public String getAaid() {
		return aaid;
	}

	public void setAaid(String aaid) {
		this.aaid = aaid;
	}
}

/*
 * Has only its fixed command, so getObject yields a tree holding just that member.
 */
package com.dalleria.touchen.onepass.sdk.context;

import com.dalleria.common.json.GsonHolder;

/**
 * revokeCert append-job command.
 */
public class RevokeCertContext implements JsonSerializable {
	private String command = "revokeCert";

	public Object getObject() {
		return GsonHolder.gson.toJsonTree(this);
	}

}

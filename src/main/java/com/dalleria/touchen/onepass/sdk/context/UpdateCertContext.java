package com.dalleria.touchen.onepass.sdk.context;

import com.dalleria.common.json.GsonHolder;

/**
 * updateCert append-job command.
 */
public class UpdateCertContext implements JsonSerializable {
	private String command = "updateCert";
	private IssueInfoContext issueInfoContext;

	public IssueInfoContext getIssueInfoContext() {
		return issueInfoContext;
	}

	public void setIssueInfoContext(IssueInfoContext issueInfoContext) {
		this.issueInfoContext = issueInfoContext;
	}

	public Object getObject() {
		return GsonHolder.gson.toJsonTree(this);
	}

}

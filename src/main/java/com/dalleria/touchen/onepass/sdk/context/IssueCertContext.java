/*
 * Wraps an IssueInfoContext under a command name and gives both as one Gson JSON tree, ready to be
 * placed among the append jobs.
 */
package com.dalleria.touchen.onepass.sdk.context;

import com.dalleria.common.json.GsonHolder;

/**
 * issueCert append-job command.
 */
public class IssueCertContext implements JsonSerializable {
	private String command;
	private IssueInfoContext issueInfoContext;

	public IssueCertContext() {
		this("issueCert");
	}

	/**
	 * For subclasses that send the same issue info under another command name.
	 */
	protected IssueCertContext(String command) {
		this.command = command;
	}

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

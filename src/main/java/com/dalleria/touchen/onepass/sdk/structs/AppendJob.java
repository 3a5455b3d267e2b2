/*
 * Read-only holder for one appended job, filled by Gson when InfoJob.setAppendJobList parses the
 * server's array. There are no setters, so only reflective deserialization sets the fields. Any
 * field missing from the JSON stays null, or 0 for order.
 */
package com.dalleria.touchen.onepass.sdk.structs;

import com.dalleria.oms.asm.context.AdditionalCertInfoContext;
import com.dalleria.oms.asm.context.AdditionalIssueInfoContext;
import com.dalleria.oms.asm.context.MultiSignDataContext;
import com.dalleria.touchen.onepass.sdk.context.InfoSecureChannelContext;

/**
 * A job the server appends to a main job of the job list (appendJobLists), run with it.
 */
public class AppendJob {
	private String job;
	private int order;
	private String transaction;
	/**
	 * Stored exactly as Gson built it; the getter hands out the same array, not a copy.
	 */
	private String[] transactionList;
	private MultiSignDataContext[] multiSignData;
	private AdditionalIssueInfoContext issueInfo;
	private AdditionalCertInfoContext[] certInfo;
	/**
	 * Null unless the server's entry carries a secure channel object.
	 */
	private InfoSecureChannelContext secureChannel;

	public String getJob() {
		return job;
	}

	public String getTransaction() {
		return transaction;
	}

	public String[] getTransactionList() {
		return transactionList;
	}

	public MultiSignDataContext[] getMultiSignData() {
		return multiSignData;
	}

	public AdditionalIssueInfoContext getIssueInfo() {
		return issueInfo;
	}

	public AdditionalCertInfoContext[] getCertInfo() {
		return certInfo;
	}

	public InfoSecureChannelContext getSecureChannel() {
		return secureChannel;
	}
}

/*
 * Carries the fields of a certificate issue that IssueCertContext nests; it has no serializer of
 * its own, so it reaches the server only inside that command's Gson output. pukHash and evid have
 * setters but no getters, so they are read only through that serialization.
 */
package com.dalleria.touchen.onepass.sdk.context;

import com.dalleria.common.json.GsonHolder;

/**
 * Issue information carried by the issueCert and updateCert commands.
 */
public class IssueInfoContext implements JsonSerializable {
	private String issueType;
	private String refNumber;
	private String authCode;
	private String caCode;
	private String pukHash;
	private String evid;

	public String getIssueType() {
		return issueType;
	}

	public void setIssueType(String issueType) {
		this.issueType = issueType;
	}

	public String getRefNumber() {
		return refNumber;
	}

	public void setRefNumber(String refNumber) {
		this.refNumber = refNumber;
	}

	public String getAuthCode() {
		return authCode;
	}

	public void setAuthCode(String authCode) {
		this.authCode = authCode;
	}

	public String getCaCode() {
		return caCode;
	}

	public void setCaCode(String caCode) {
		this.caCode = caCode;
	}

	public void setPukHash(String pukHash) {
		this.pukHash = pukHash;
	}

	public void setEvid(String evid) {
		this.evid = evid;
	}

}

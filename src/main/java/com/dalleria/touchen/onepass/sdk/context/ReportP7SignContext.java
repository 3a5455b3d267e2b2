/*
 * Collects a result code and message, a trId and signed data in three shapes (a single string, a
 * string list, or an array of ResponseMultiSignDataContext), and serializes them with the shared
 * Gson instance.
 */
package com.dalleria.touchen.onepass.sdk.context;

import com.dalleria.common.json.GsonHolder;
import com.dalleria.oms.asm.context.ResponseMultiSignDataContext;

public class ReportP7SignContext implements JsonSerializable {
	public static final String COMMAND_REPORTP7SIGN = "";
	
	/**
	 * command starts as COMMAND_REPORTP7SIGN and has no setter, so every instance serializes that
	 * constant.
	 */
	private String command = COMMAND_REPORTP7SIGN, resultCode, resultMessage, trId , signedData;
	private String[] signedDataList;
	private ResponseMultiSignDataContext[] multiSignedData;
		
	public String getCommand() {
		return command;
	}

	public ResponseMultiSignDataContext[] getMultiSignedData() {
		return multiSignedData;
	}

	public String getResultCode() {
		return resultCode;
	}

	public String getResultMessage() {
		return resultMessage;
	}

	public String getSignedData() {
		return signedData;
	}

	public String[] getSignedDataList() {
		return signedDataList;
	}

	public String getTrId() {
		return trId;
	}

	/**
	 * Both array setters keep the caller's array itself, so later changes to its elements show up
	 * in the next toJSON output.
	 */
	public void setMultiSignedData(
			ResponseMultiSignDataContext[] multiSignedData) {
		this.multiSignedData = multiSignedData;
	}

	public void setResultCode(String resultCode) {
		this.resultCode = resultCode;
	}

	public void setResultMessage(String resultMessage) {
		this.resultMessage = resultMessage;
	}

	public void setSignedData(String signedData) {
		this.signedData = signedData;
	}

	public void setSignedDataList(String[] signedDataList) {
		this.signedDataList = signedDataList;
	}

	public void setTrId(String trId) {
		this.trId = trId;
	}

	public String toJSON() {
		return GsonHolder.gson.toJson(this);
	}

}

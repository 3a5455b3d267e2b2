package com.dalleria.touchen.onepass.sdk.structs;

/**
 * One piece of data to be signed in a multi-sign job.
 */
public interface SignDataContext {
	String getSignReqId();

	String getSignType();

	byte[] getTranDataToByte();

	byte[] getSignReqDtToByte();
}

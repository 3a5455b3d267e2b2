/*
 * Mutable record of one job. Plain setters fill the scalar fields, and two setters parse JSON with
 * the shared Gson instance into arrays of appended jobs and multi-sign data. Callers fill it field
 * by field and read it back through the getters; no field is checked.
 */
package com.dalleria.touchen.onepass.sdk.structs;

import com.dalleria.common.json.GsonHolder;
import com.dalleria.oms.asm.context.MultiSignDataContext;

import org.json.JSONArray;

/**
 * One job of the job list the server returns for a transaction (Reg, Auth, Dereg, p7Sign, ...).
 */
public class InfoJob {
	private String mainJob;
	private String job;
	private String fidoClientType;
	private AppendJob[] appendJobList;
	private String transaction;
	private String[] transactionList;
	private String transType;
	private byte[] signReqDt;
	private MultiSignDataContext[] multiSignData;

	public String getMainJob() {
		return mainJob;
	}

	public void setMainJob(String mainJob) {
		this.mainJob = mainJob;
	}

	public String getJob() {
		return job;
	}

	public void setJob(String job) {
		this.job = job;
	}

	public String getFidoClientType() {
		return fidoClientType;
	}

	public void setFidoClientType(String fidoClientType) {
		this.fidoClientType = fidoClientType;
	}

	public AppendJob[] getAppendJobList() {
		return appendJobList;
	}

	/**
	 * Round-trips the org.json array through its text so Gson can map each element onto an
	 * AppendJob. A null argument throws NullPointerException, and malformed elements make Gson
	 * throw.
	 */
	public void setAppendJobList(JSONArray appendJobs) {
		this.appendJobList = GsonHolder.gson.fromJson(appendJobs.toString(), AppendJob[].class);
	}

	public String getTransaction() {
		return transaction;
	}

	public void setTransaction(String transaction) {
		this.transaction = transaction;
	}

	public String[] getTransactionList() {
		return transactionList;
	}

	public void setTransactionList(String[] transactionList) {
		this.transactionList = transactionList;
	}

	public String getTransType() {
		return transType;
	}

	public void setTransType(String transType) {
		this.transType = transType;
	}

	public byte[] getSignReqDt() {
		return signReqDt;
	}

	/**
	 * The array is stored as given, not copied, so later changes by the caller show through the
	 * getter.
	 */
	public void setSignReqDt(byte[] signReqDt) {
		this.signReqDt = signReqDt;
	}

	public MultiSignDataContext[] getMultiSignData() {
		return multiSignData;
	}

	/**
	 * Gson returns null for null or empty input, which leaves multiSignData null. Text that is not
	 * a JSON array of objects throws a Gson syntax exception.
	 */
	public void setMultiSignDataFromJSON(String json) {
		this.multiSignData = GsonHolder.gson.fromJson(json, MultiSignDataContext[].class);
	}
}

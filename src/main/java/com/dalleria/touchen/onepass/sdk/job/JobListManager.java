/*
 * Holds an ordered list of InfoJob entries parsed from a JSON job array and hands them out one at
 * a time. parseJobList builds the array and stamps each entry with the current main job. Each
 * nextJob call then returns the next entry and records it as current. Once the list is used up,
 * nextJob returns a fresh entry whose job is COMPLETE. The job id, transaction id, main job, sub
 * job and extra data are plain values kept alongside the list for callers, and reset clears only
 * the list and the cursor.
 */
package com.dalleria.touchen.onepass.sdk.job;

import com.priretec.fido.uaf.protocol.ServerData;
import com.dalleria.touchen.onepass.sdk.m.SdkCodeException;
import android.content.Context;

import com.dalleria.common.logger.OnePassLogger;
import com.dalleria.touchen.onepass.sdk.common.ByteArrayUtil;
import com.dalleria.touchen.onepass.sdk.common.JobUtil;
import com.dalleria.touchen.onepass.sdk.m.OnePassException;
import com.dalleria.touchen.onepass.sdk.structs.InfoJob;

import org.json.JSONArray;
import org.json.JSONException;

public class JobListManager {
	private static final String TAG = "OPJobListManager";
	
	/**
	 * Keys read from each JSON job object. Only "job" is required, since getString throws a
	 * JSONException when it is missing; every other key is checked with has() first.
	 */
	private final String KEY_APPEND_JOB_LISTS = "appendJobLists";
	private final String KEY_JOB = "job";
	private final String KEY_ORDER = "order";
	private final String KEY_FIDO_CLIENT_TYPE = "fidoClientType";
	private final String KEY_TRANSACTION = "transaction";
	private final String KEY_TRANSACTION_LIST = "transactionList";
	private final String KEY_TRANS_TYPE = "transType";
	private final String KEY_SIGN_REQ_DT = "signReqDt";
	private final String KEY_MULTI_SIGN_DATA = "multiSignData";
	
	/**
	 * Job value of the sentinel entry that nextJob returns after the last real entry.
	 */
	public final static String COMPLETE = "complete";

	/**
	 * Number of entries nextJob may hand out. It is set from the raw array length at parse time
	 * and dropped to 0 when parsing hits a JSON error.
	 */
	private int jobCount;
	public InfoJob[] jobs;
	private String jobId;
	private String transactionId;
	private String mainJob;
	private String extraData;
	private String subJob;
	/**
	 * currentIndex is -1 until the first nextJob call, then the index of the last real entry
	 * returned; nextIndex is the entry to hand out next.
	 */
	private int currentIndex;
	private int nextIndex;
	
	public JobListManager() {
		reset();
	}
	

	public void setSubJob(String job) {

		this.subJob = job;

	}
	
	public String getMainJob() {
		return this.mainJob;
	}

    public int getJobCount()
    {
        return jobCount;
    }

	public void setMainJob(String job) {

		this.mainJob = job;

	}
	public void setExtraData(String extra) {

		this.extraData = extra;

	}
	public String getExtraData() {
		return this.extraData;
	}

	public String getMainJobText(Context context) {
		return JobUtil.getJobText(this.mainJob, context);
	}

	public String getSubJob() {
		return subJob;
	}

	public String getJobId() {
		return jobId;
	}
	public String getTransactionId() { return this.transactionId; }
	
	/**
	 * Clears the list and puts the cursor back to the start. jobCount, mainJob, subJob, extra data
	 * and the ids are left as they are.
	 */
	public void reset() {
		this.jobs = null;
		
		this.nextIndex = 0;
		this.currentIndex = -1;
	}

	public void setJobId(String jobid) {
		this.jobId = jobid;
	}


	/**
	 * Returns null until nextJob has returned a real entry. After the COMPLETE sentinel it still
	 * returns the last real entry, because the sentinel path never moves currentIndex.
	 */
	public InfoJob getCurrentJob() {
		if ( (this.jobs != null) && (this.jobs.length > 0) && (this.currentIndex >= 0) ) {
			return this.jobs[currentIndex];
		}
		return null;
	}

	public InfoJob[] getJobs() {
		return jobs;
	}

	public void setTransactionId(String transactionId) {
		this.transactionId = transactionId;
	}
	
	public int getNextIndex() {
		return this.nextIndex;
	}
	
	public InfoJob nextJob() {
		OnePassLogger.d(TAG, ServerData.decodeString(""), OnePassException.decodeString(""));
		InfoJob job = null;
		
		// With 2 jobs, successive calls return jobs[0], then jobs[1], then a new COMPLETE entry on
		// every later call, with neither index moving. With 0 jobs the call returns null instead
		// of the sentinel.
		if (this.jobCount <= this.nextIndex) {
			if (this.jobCount == 0) {
				OnePassLogger.w(TAG, ServerData.decodeString(""), OnePassException.decodeString(""));
				OnePassLogger.d(TAG, ServerData.decodeString(""), OnePassException.decodeString(""));
				return null;
			} else {
				OnePassLogger.i(TAG, ServerData.decodeString(""), OnePassException.decodeString(""));
				job = new InfoJob();
				job.setJob(COMPLETE);
			}
		} else {
			this.currentIndex = this.nextIndex;
			
			job = this.jobs[this.nextIndex];
			this.nextIndex++;
		}
		
		if (job != null) {
			OnePassLogger.i(TAG, ServerData.decodeString(""), OnePassException.decodeString("") + job.getJob());
		}
		
		OnePassLogger.d(TAG, ServerData.decodeString(""), OnePassException.decodeString(""));
		return job;
	}

	// job-list 의 json 데이터에 대한 array 를 멤버변수로 바인딩한다.
	public int parseJobList(JSONArray orderArray) {
		// Call setMainJob before this, because each entry copies mainJob at parse time. Returns
		// the entry count, or 0 for an empty array or a malformed entry.
		OnePassLogger.d(TAG, ServerData.decodeString(""), OnePassException.decodeString(""));
		 this.jobs = null;
		 
		 this.jobCount = orderArray.length();
		 
		 // An empty array returns 0 with jobs null, and the cursor is left untouched.
		 if (this.jobCount <= 0) {
			 OnePassLogger.d(TAG, ServerData.decodeString(""), OnePassException.decodeString(""));
			 return jobCount;
		 }
		 
		 // Resetting here makes a re-parse start handing out from the first entry again.
		 reset();
		 try {
			 JSONArray appendJobList = new JSONArray();
			 // The array goes through sortJsonArray with the order key before indexing, so jobs[i]
			 // follows the array it returns rather than the input order.
			 orderArray=ByteArrayUtil.sortJsonArray(orderArray, KEY_ORDER);
			 int jobCount = orderArray.length();
			 this.jobs = new InfoJob[jobCount];

			 OnePassLogger.i(TAG, ServerData.decodeString(""), OnePassException.decodeString("") + jobCount);
			 for (int i=0; i<jobCount; i++) {
				 InfoJob job = new InfoJob();
				 job.setMainJob(this.mainJob);
				 job.setJob(orderArray.getJSONObject(i).getString(KEY_JOB));
				 if (orderArray.getJSONObject(i).has(KEY_FIDO_CLIENT_TYPE)) {
					 job.setFidoClientType(orderArray.getJSONObject(i).getString(KEY_FIDO_CLIENT_TYPE));
				 }
				 if (orderArray.getJSONObject(i).has(KEY_APPEND_JOB_LISTS)) {
					 // Nested appendJobLists are passed through sortJsonArray with the same order
					 // key.
					 appendJobList=ByteArrayUtil.sortJsonArray(orderArray.getJSONObject(i).getJSONArray(KEY_APPEND_JOB_LISTS), KEY_ORDER);

					 job.setAppendJobList(appendJobList);
				 }
				 if (orderArray.getJSONObject(i).has(KEY_TRANSACTION)) {
					 job.setTransaction(orderArray.getJSONObject(i).getString(KEY_TRANSACTION));
				 }

				 if (orderArray.getJSONObject(i).has(KEY_TRANSACTION_LIST)) {
					 JSONArray arr = orderArray.getJSONObject(i).getJSONArray(KEY_TRANSACTION_LIST);
					 String list[] = new String[arr.length()];
					 // Each element is read with optString, so a non-string element becomes text
					 // instead of throwing.
					 for (int j=0; j<arr.length(); j++) {
						 list[j] = arr.optString(j);
					 }

					 job.setTransactionList(list);
				 }

				 if (orderArray.getJSONObject(i).has(KEY_TRANS_TYPE)) {
					 job.setTransType(orderArray.getJSONObject(i).getString(KEY_TRANS_TYPE));
				 }

				 if (orderArray.getJSONObject(i).has(KEY_SIGN_REQ_DT)) {
					 // Stored as the string's bytes in the platform default charset.
					 job.setSignReqDt(orderArray.getJSONObject(i).getString(KEY_SIGN_REQ_DT).getBytes());
				 }

				 if (orderArray.getJSONObject(i).has(KEY_MULTI_SIGN_DATA)) {
					job.setMultiSignDataFromJSON(orderArray.getJSONObject(i).getString(KEY_MULTI_SIGN_DATA));
				 }


				 this.jobs[i] = job;

		     }
		 } catch (JSONException e) {
			 OnePassLogger.e(TAG, ServerData.decodeString(""), OnePassException.decodeString("") + e.getMessage());
			 // The try-block count is out of scope here, so this zeroes the field. jobs keeps any
			 // entries already filled, but nextJob now returns null.
			 jobCount = 0;
		 }

		 OnePassLogger.d(TAG, ServerData.decodeString(""), OnePassException.decodeString(""));
		 return jobCount;
	}
}

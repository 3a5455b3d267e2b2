/*
 * Each message carries a RESULT flag, a COMMAND_ID and a DATA body, and a false flag or an empty
 * body ends the launcher with the given or default error. The three bizReqCheck commands parse the
 * job list and choose the next step. reportLocalAuthFail ends with the stored local failure, and
 * the body of any other command goes to handleJobListResponse.
 */
package com.dalleria.touchen.onepass.sdk;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.dalleria.touchen.onepass.sdk.common.RaonResultCode;
import com.dalleria.touchen.onepass.sdk.job.JobListManager;
import com.dalleria.touchen.onepass.sdk.job.OnePassDataManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The server's answers to the launcher's requests: the job list (bizReqCheck), the service requests
 * (requestServiceRegist ...), simple auth and local-fail reports.
 */
class ResponseHandler extends Handler {
	final ActivityLauncher launcher;

	ResponseHandler(ActivityLauncher launcher) {
		super();
		this.launcher = launcher;
	}

	@Override
	public void handleMessage(Message msg) {
		Bundle data = msg.getData();
		String commandId = data.getString("COMMAND_ID");
		String body = data.getString("DATA");
		if (!data.getBoolean("RESULT") || body == null || body.isEmpty()) {
			// Without ERRORCODE the code is ERROR_PROTOCOL_NORECVDATA, and without ERRORMSG the
			// text is looked up for that code.
			int errorCode = data.getInt("ERRORCODE", RaonResultCode.ERROR_PROTOCOL_NORECVDATA);
			String errorMsg = data.getString("ERRORMSG");
			launcher.finishWithError(errorCode, errorMsg != null ? errorMsg : RaonResultCode.getErrorMessage(errorCode, launcher.context));
			return;
		}
		if (commandId == null) {
			// A missing command id falls to the default branch instead of throwing, as a switch on
			// a null string would.
			commandId = "";
		}
		switch (commandId) {
			case "bizReqCheck":
			case "bizReqCheckGetPlain":
			case "bizReqCheckGetTC":
				handleJobList(commandId, body);
				break;
			case "reportLocalAuthFail":
				launcher.finishWithError(launcher.failAuthContext.getResultCode(), launcher.failAuthContext.getResultMsg());
				break;
			default:
				launcher.handleJobListResponse(body);
				break;
		}
	}

	/** the job list of the transaction: runs its first job, or hands the plain data / transaction content to the app */
	private void handleJobList(String commandId, String body) {
		JobListManager jobList = new JobListManager();
		try {
			JSONObject json = new JSONObject(body);
			String code = json.getString("resultCode");
			// Any resultCode other than "000" ends the flow with that code as an int; for example,
			// "101" becomes 101. A non-numeric code raises NumberFormatException and is reported
			// as a JSON parsing error.
			if (!"000".equals(code)) {
				launcher.finishWithError(Integer.valueOf(code), json.optString("resultMsg"));
				return;
			}
			JSONObject resultData = json.getJSONObject("resultData");
			jobList.setMainJob(resultData.optString("bizReqType"));
			jobList.setTransactionId(OnePassDataManager.getLastResponse());
			jobList.parseJobList(resultData.getJSONArray("jobList"));
		} catch (JSONException | NumberFormatException e) {
			launcher.finishWithError(RaonResultCode.ERROR_JSONPARAING, e.getMessage());
			return;
		}
		// The parsed list is stored on the launcher before the next step is chosen.
		launcher.responseContext = jobList;
		if ("bizReqCheckGetPlain".equals(commandId)) {
			launcher.requestSignTransaction();
		} else if ("bizReqCheckGetTC".equals(commandId)) {
			launcher.requestAuthTransaction();
		} else if (!launcher.showPlainViewIfNeeded()) {
			launcher.handleResult(RaonResultCode.RESULT_OK, null);
		}
	}
}

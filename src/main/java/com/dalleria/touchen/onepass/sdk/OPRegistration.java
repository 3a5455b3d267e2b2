/*
 * The job runs in steps that share this object's fields. First, start posts a GetUAFRequest with
 * op Reg, and the reply goes to requestCallback. Next, onActivityResult takes the client's message
 * and either issues a bio certificate through certHandler or submits the message directly. Then
 * submit posts a SendUAFResponse, whose answer goes to responseCallback. Every outcome ends in
 * sendResult, which bundles the job type, result, message and any one-shot token and session key
 * for resultHandler and clears the per-run state.
 */
package com.dalleria.touchen.onepass.sdk;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.dalleria.common.http.IRaonHTTPCallback;
import com.dalleria.common.http.RaonHttpRequest;
import com.dalleria.common.logger.OnePassLogger;
import com.dalleria.oms.asm.context.CustomChallengeContext;
import com.dalleria.touchen.onepass.biocertmanager.OPBioCertManager;
import com.dalleria.touchen.onepass.sdk.biokey.BioAuthKeyManager;
import com.dalleria.touchen.onepass.sdk.common.JobCommandBuilder;
import com.dalleria.touchen.onepass.sdk.common.RaonResultCode;
import com.dalleria.touchen.onepass.sdk.context.AdditionalBioCertResponseContext;
import com.dalleria.touchen.onepass.sdk.job.ServerConfig;
import com.dalleria.touchen.onepass.sdk.m.SdkCodeException;
import com.dalleria.touchen.onepass.sdk.structs.AppendJob;
import com.dalleria.touchen.onepass.sdk.structs.InfoJob;
import com.priretec.fido.client.process.UAFFacetID;
import com.priretec.fido.uaf.application.GetUAFRequest;
import com.priretec.fido.uaf.application.SendUAFResponse;
import com.priretec.fido.uaf.application.UAFContext;
import com.priretec.fido.uaf.application.UAFMessage;
import com.priretec.fido.uaf.protocol.RegistrationRequest;

/**
 * Reg job of the OnePass SDK: asks the server for a UAF registration request, hands it to the UAF client,
 * posts the client's registration response to the server and reports the result to the launcher.
 */
public class OPRegistration {
	private static final String TAG = "OPRegister";

	/**
	 * Request code handed to the UAF client; onActivityResult ignores any other code.
	 */
	public static final int REQUEST_UAF = 3501;
	/**
	 * Request code passed along with certHandler when the bio certificate is issued.
	 */
	public static final int REQUEST_ISSUE_CERT = 1000;

	Context context;
	private final String appId;
	private final String origin;
	private final Handler resultHandler;
	Handler uiHandler;
	String sessionId;

	/**
	 * Job description set by start; sendResult sends a null job type when it has not been set yet.
	 */
	InfoJob jobInfo;
	CustomChallengeContext customChallenge;
	AdditionalBioCertResponseContext bioCertContext;
	byte[] responseBytes;
	/**
	 * The client's registration message, kept from onActivityResult until clearState runs.
	 */
	String pendingRequest;
	String uafRequest;
	/**
	 * Token and session key from the server's answer; sendResult sends each once in the result
	 * bundle and then nulls it.
	 */
	String jsonWebToken;
	String sessionKey;

	Handler messageHandler = new RegisterHandler(this);
	Handler responseHandler = new RegisterEventHandler(this);
	Handler certHandler = new RegisterResultHandler(this);
	private IRaonHTTPCallback requestCallback = new RegistrationCallback(this);
	private IRaonHTTPCallback responseCallback = new RegistrationResponseCallback(this);

	OPRegistration(Context context, String appId, String origin, Handler resultHandler) {
		this.context = context;
		this.appId = appId;
		this.origin = origin;
		this.resultHandler = resultHandler;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public void setUiHandler(Handler uiHandler) {
		this.uiHandler = uiHandler;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	/** asks the server for the registration request of the job */
	public void start(InfoJob jobInfo) {
		// Any failure while building the request is reported with this code, no HTTP call is made,
		// and jobInfo keeps its earlier value.
		String requestMessage;
		try {
			GetUAFRequest getUafRequest = new GetUAFRequest();
			getUafRequest.setOp("Reg");
			UAFContext uafContext = new UAFContext();
			uafContext.getRpc().setTrID(this.appId);
			uafContext.getRpc().setDeviceId(this.origin);
			uafContext.getRpc().setFacetId(UAFFacetID.getFacetID(this.context));
			getUafRequest.setContext(uafContext.toJson());
			requestMessage = getUafRequest.toJSON();
		} catch (Exception e) {
			sendError(RaonResultCode.ERROR_NAMENOTFOUNDEXCEPTION, e.getMessage());
			return;
		}
		this.jobInfo = jobInfo;
		// jobInfo is stored before the call so that the later steps of this run see this job.
		RaonHttpRequest.response(this.context, ServerConfig.getUafRequestUrl(), 1, requestMessage, this.requestCallback);
	}

	final void clearState() {
		this.pendingRequest = null;
		this.responseBytes = null;
		this.bioCertContext = null;
	}

	final void storeUafRequest(String uafRequest) {
		this.uafRequest = uafRequest;
	}

	final void notifyResult(String title, String detail) {
		OnePassLogger.i(TAG, title, detail);
	}

	/** the custom challenge sent with the registration: the server challenge and the append-job commands */
	final CustomChallengeContext createCustomChallenge(String message) {
		String serverChallenge;
		try {
			RegistrationRequest registrationRequest = new RegistrationRequest();
			registrationRequest.fromJson(UAFMessage.fromJson(message).getUafProtocolMessage());
			serverChallenge = registrationRequest.getChallenge();
		} catch (Exception e) {
			// An unparsable message does not fail here: the server challenge is set blank and the
			// command list is still built.
			serverChallenge = "";
		}
		CustomChallengeContext challenge = new CustomChallengeContext();
		challenge.setServerChallenge(serverChallenge);
		challenge.setCustomData(JobCommandBuilder.buildCommandList(this.jobInfo, this.context, null));
		return challenge;
	}

	/** the registration request with the custom challenge as its challenge */
	final String buildChallengeResponse(String message, byte[] customChallenge) {
		// Decodes the outer UAF message, swaps the registration request's challenge for the given
		// bytes and wraps the request again; any failure returns an empty string instead of
		// throwing.
		try {
			RegistrationRequest registrationRequest = new RegistrationRequest();
			registrationRequest.fromJson(UAFMessage.fromJson(message).getUafProtocolMessage());
			registrationRequest.setChallenge(customChallenge);
			UAFMessage uafMessage = new UAFMessage();
			uafMessage.setUafProtocolMessage(registrationRequest.toJson());
			return uafMessage.toJson();
		} catch (Exception e) {
			return "";
		}
	}

	/** the UAF client's answer */
	public void onActivityResult(int requestCode, int resultCode, Bundle data) {
		if (requestCode != REQUEST_UAF) {
			return;
		}
		// A cancelled client screen or a missing bundle ends the job as cancelled.
		if (resultCode != Activity.RESULT_OK || data == null) {
			sendError(RaonResultCode.ERROR_ACTIVITYRESULT_CANCEL, null);
			return;
		}
		// Bundles of any other intent type are dropped without a result being sent.
		if (!"UAF_OPERATION_RESULT".equalsIgnoreCase(data.getString("UAFIntentType"))) {
			return;
		}
		// A non-zero client error code becomes the job's result code, and sendError looks up the
		// message for it.
		short errorCode = data.getShort("errorCode");
		if (errorCode != 0) {
			sendError(errorCode, null);
			return;
		}
		String message = data.getString("message");
		if (message == null) {
			sendError(RaonResultCode.ERROR_RES_RESPONSE_NULL, null);
			return;
		}
		this.pendingRequest = message;
		// When an issueCert append job calls for it, the certificate is issued first with the
		// pending key and its answer goes to certHandler under request code 1000; otherwise the
		// message is posted at once.
		if (issuesBioCert()) {
			try {
				OPBioCertManager.getInstance(this.context)
						.issue(BioAuthKeyManager.getInstance(this.context).takePendingKey(), this.certHandler, REQUEST_ISSUE_CERT);
			} catch (SdkCodeException e) {
				sendError(e.getCode(), e.getMessage());
			}
		} else {
			submit(message);
		}
	}

	private boolean issuesBioCert() {
		AppendJob[] appendJobs = this.jobInfo == null ? null : this.jobInfo.getAppendJobList();
		if (appendJobs == null) {
			return false;
		}
		// Returns true on the first issueCert job whose issue info passes the type check; a null
		// jobInfo or a null append list means no certificate.
		for (AppendJob job : appendJobs) {
			if ("issueCert".equals(job.getJob()) && job.getIssueInfo() != null && "".equals(job.getIssueInfo().getIssueType())) {
				return true;
			}
		}
		return false;
	}

	/** posts the client's registration response to the server */
	final void submit(String message) {
		UAFMessage uafMessage;
		try {
			uafMessage = UAFMessage.fromJson(message);
		} catch (Exception e) {
			sendError(RaonResultCode.ERROR_JSONPARAING, e.getMessage());
			return;
		}
		SendUAFResponse response = new SendUAFResponse();
		response.setUafResponse(uafMessage.getUafProtocolMessage());
		// The custom challenge and the bio certificate context are attached only when they have
		// been set.
		if (this.customChallenge != null) {
			response.setCustomChallenge(this.customChallenge);
		}
		if (this.bioCertContext != null) {
			response.setBioCert(this.bioCertContext);
		}
		RaonHttpRequest.response(this.context, ServerConfig.getUafResponseUrl(), 2, response.toJSON(), this.responseCallback);
	}

	final void reportError(int errorCode, String errorMessage) {
		sendError(errorCode, errorMessage);
	}

	final void sendError(int errorCode, String errorMessage) {
		// A null message is replaced by RaonResultCode's text for the code, so errors carry the
		// library's text when the caller gives none.
		sendResult(errorCode, errorMessage == null ? RaonResultCode.getErrorMessage(errorCode, this.context) : errorMessage);
	}

	final void sendResult(int resultCode, String resultMsg) {
		Message message = this.resultHandler.obtainMessage();
		Bundle bundle = new Bundle();
		bundle.putString("JOBTYPE", this.jobInfo == null ? null : this.jobInfo.getMainJob());
		bundle.putInt("RESULT", resultCode);
		bundle.putString("MESSAGE", resultMsg);
		// Token and session key go out once: they are cleared after being copied, so a later
		// result from the same object does not repeat them.
		if (this.jsonWebToken != null && !this.jsonWebToken.isEmpty()) {
			bundle.putString("JsonWebToken", this.jsonWebToken);
			this.jsonWebToken = null;
		}
		if (this.sessionKey != null && !this.sessionKey.isEmpty()) {
			bundle.putString("sessionKey", this.sessionKey);
			this.sessionKey = null;
		}
		message.setData(bundle);
		// clearState runs before sending, so the pending message, response bytes and bio
		// certificate context do not carry into the next run of this object.
		clearState();
		this.resultHandler.sendMessage(message);
	}
}

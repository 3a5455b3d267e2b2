/*
 * Runs a FIDO UAF deregistration for one user and service and reports the outcome to a caller's
 * Handler. startDeregister builds a GetUAFRequest with op "Dereg" and posts it to the UAF request
 * URL, and the reply goes to a callback object built with this instance. Package-private helpers
 * parse the returned messages and read and write this object's fields: key removal, AAID labels
 * and the custom challenge. When the host activity returns with request code 3503,
 * handleActivityResult sends the deregistration result to the device business URL. Every result
 * passes through sendResultMessage, which posts a Bundle to the reply handler and then nulls the
 * Context, so setContext must be called before the instance is reused.
 */
package com.dalleria.touchen.onepass.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.priretec.fido.client.process.UAFFacetID;
import com.priretec.fido.uaf.application.GetUAFRequest;
import com.priretec.fido.uaf.application.UAFContext;
import com.priretec.fido.uaf.application.UAFMessage;
import com.priretec.fido.uaf.protocol.DeregisterAuthenticator;
import com.priretec.fido.uaf.protocol.DeregistrationRequest;
import com.priretec.fido.uaf.protocol.RegistrationRequest;
import com.priretec.fido.uaf.util.Base64URLHelper;
import com.dalleria.common.http.IRaonHTTPCallback;
import com.dalleria.common.http.RaonHttpRequest;
import com.dalleria.common.logger.OnePassLogger;
import com.dalleria.touchen.onepass.sdk.common.DeviceInfo;
import com.dalleria.touchen.onepass.sdk.common.JobCommandBuilder;
import com.dalleria.touchen.onepass.sdk.common.RaonResultCode;
import com.dalleria.touchen.onepass.sdk.biokey.BioAuthKeyManager;
import com.dalleria.oms.asm.context.AdditionalCertInfoContext;
import com.dalleria.oms.asm.context.AdditionalInfoContext;
import com.dalleria.oms.asm.context.AdditionalIssueInfoContext;
import com.dalleria.touchen.onepass.sdk.context.AdditionalSPassResponseContext;
import com.dalleria.oms.asm.context.CustomChallengeContext;
import com.dalleria.oms.asm.context.CustomCmdsContext;
import com.dalleria.touchen.onepass.sdk.context.CustomDataResContext;
import com.dalleria.touchen.onepass.sdk.context.ResponseDeregContext;
import com.dalleria.touchen.onepass.sdk.m.OnePassException;
import com.dalleria.touchen.onepass.sdk.job.ServerConfig;
import com.dalleria.touchen.onepass.sdk.job.OnePassDataManager;
import com.dalleria.touchen.onepass.sdk.structs.AppendJob;
import com.dalleria.touchen.onepass.sdk.structs.InfoJob;

/**
 * Deregister job을 수행하는 OnePass SDK 내부 클래스입니다.
 * <ul>
 * 	<li>디바이스를 비등록한다.</li>
 * 	<li>Key 저장공간에 저장되었던 UAF Key 리스트를 삭제한다.</li>
 * </ul>
 */
public class Deregister {

	private static final String TAG = "OPDeregister";

	/**
	 * Name of the first recognised append job, set by resolveJobType; it is never reset, so a call
	 * that matches nothing keeps the value from an earlier call.
	 */
	private String jobName = "";
	/**
	 * Issue type of that job, taken from its issue info or, for revokeCert, its first cert info;
	 * the empty default makes isCertJob count the job as a certificate job.
	 */
	private String issueType = "";
	/**
	 * Job description passed to startDeregister; null until then, and resolveJobType,
	 * buildAdditionalInfo and createChallenge use it, so they need startDeregister to have run
	 * first.
	 */
	InfoJob jobInfo;

	Handler handler;  //NOSONAR

	/**
	 * Android Context used for the facet ID, HTTP requests, device ID and error messages;
	 * sendResultMessage nulls it after each result.
	 */
	Context context;  //NOSONAR
	private String serviceName;
	private String userName;
	/**
	 * Raw UAF message text that removeAuthenticators parses; nothing in this class assigns it, so
	 * it must be filled before that call.
	 */
	String uafMessage = null; //NOSONAR
	
	/**
	 * Custom challenge that buildSpassResponse may load from the stored bundle and
	 * buildAdditionalInfo copies as JSON into the additional info.
	 */
	CustomChallengeContext customChallenge; //NOSONAR
	/**
	 * Caller's Handler that receives every result Bundle from sendResultMessage.
	 */
	private Handler replyHandler;

	/**
	 * The callbacks and handlers below are built with this instance so they can call back into its
	 * package-private methods; requestCallback gets the reply to the UAF request and deregCallback
	 * the reply to the deregistration response.
	 */
	private IRaonHTTPCallback requestCallback = new DeregisterRequestCallback(this); //NOSONAR

	Handler jobHandler = new JobResultHandler(this);

	private IRaonHTTPCallback deregCallback = new DeregisterCallback(this);
	public Handler messageHandler = new MessageHandler(this);
	/**
	 * One-shot values: sendResultMessage adds each to the result Bundle only when non-empty and
	 * then clears it, so each value is delivered with at most one result.
	 */
	String jsonWebToken = null;
	String sessionKey = null;
	String sessionId = null;

	/**
	 * Keeps the arguments; servicName is later sent as the RPC device ID in startDeregister.
	 */
	Deregister(Context ctx, String userName, String servicName, Handler handler) {
		OnePassLogger.d(TAG, "OPDeregister", DiscoveryController.decode(""));
		this.context = ctx;
		this.userName = userName;
		this.serviceName = servicName;
		this.replyHandler = handler;
		this.jobInfo = null;
		OnePassLogger.d(TAG, "OPDeregister", OnePassException.decodeString(""));
	}

	/**
	 * 전달받은 키 리스트를 모두 키 저장공간에서 삭제한다.
	 */
	final void removeAuthenticators() {

		OnePassLogger.d(TAG, OnePassException.decodeString(""), DiscoveryController.decode(""));
		DeregisterAuthenticator[] removalInfos = null;

		try {
			// Parses the stored UAF message text, then its inner protocol message as a
			// DeregistrationRequest; any parse failure leaves removalInfos null.
			UAFMessage uafMessage = UAFMessage.fromJson(this.uafMessage);
			DeregistrationRequest dereg = new DeregistrationRequest();
			dereg.fromJson(uafMessage.getUafProtocolMessage());
			removalInfos = dereg.getAuthenticators();

		} catch (Exception e) {
		}

		// On a parse failure or an absent authenticator list there is nothing to remove, so the
		// method returns without touching key storage.
		if (removalInfos == null) {
			OnePassLogger.w(TAG, OnePassException.decodeString(""),
					DiscoveryController.decode(""));
			OnePassLogger.d(TAG, OnePassException.decodeString(""), DiscoveryController.decode(""));
			return;
		}

		final BioAuthKeyManager bioAuthKeyManager = BioAuthKeyManager.getInstance(context);

		// Each entry removes one record keyed by its AAID and key ID; duplicate entries repeat the
		// same removal.
		for (DeregisterAuthenticator info : removalInfos) {
			bioAuthKeyManager.removeRecord(info.getAaid(),
					info.getKeyID());
		}

		OnePassLogger.d(TAG, OnePassException.decodeString(""), DiscoveryController.decode(""));

	}

	/**
	 * Scans the append job list in order and stops at the first entry whose job is p7Sign,
	 * issueCert, revokeCert or updateCert, recording its name and issue type; other names are
	 * skipped. For example, entries ["x", revokeCert whose first cert info has issue type "A"]
	 * give jobName revokeCert and issueType "A". A null list or no match leaves both fields
	 * unchanged, and jobInfo must be non-null.
	 */
	private void resolveJobType() {

		OnePassLogger.d(TAG, OnePassException.decodeString(""), DiscoveryController.decode(""));
		AppendJob[] jobList = jobInfo.getAppendJobList();
		if (jobList != null) {
			for (AppendJob job : jobList) {

				OnePassLogger.i(TAG, OnePassException.decodeString(""), new StringBuilder().insert(0, DiscoveryController.decode("")).append(job.getJob()).toString());
				switch (job.getJob()) {
				// p7Sign records no issue type, so issueType keeps whatever value it already had.
				case "p7Sign":
					jobName = "p7Sign";
					return;
				case "issueCert":
					jobName = "issueCert";
					if (job.getIssueInfo() != null) {
						issueType = job.getIssueInfo().getIssueType();
					}
					return;
				case "revokeCert":
					jobName = "revokeCert";
					AdditionalCertInfoContext[] certInfos = job.getCertInfo();
					// Only the first cert info entry is read; a null or empty array leaves
					// issueType as it was.
					if (certInfos != null && certInfos.length > 0) {
						issueType = certInfos[0].getIssueType();
					}
					return;
				case "updateCert":
					jobName = "updateCert";
					if (job.getIssueInfo() != null) {
						issueType = job.getIssueInfo().getIssueType();
					}
					return;
				}
			}

		}
		OnePassLogger.d(TAG, OnePassException.decodeString(""), DiscoveryController.decode(""));
	}

	/**
	 * Builds the AdditionalInfoContext from jobInfo and stored OnePassDataManager state and stores
	 * it there; the stored value is cleared first, so an exception partway through leaves null
	 * rather than stale data.
	 */
	final void buildAdditionalInfo () {

		OnePassLogger.d(TAG, DiscoveryController.decode(""), OnePassException.decodeString(""));
		AdditionalInfoContext additionalCtx = new AdditionalInfoContext();
		String job = null;
		OnePassDataManager.setAdditionalInfo(null);
		
		AdditionalCertInfoContext[] certInfo = null;
		AdditionalIssueInfoContext issueInfo = null;
		
		// job타입에 따라 정보를 파싱하여 설정한다.
		AppendJob[] jobs = jobInfo.getAppendJobList();
		if (jobs != null) {
			// Takes the first p7Sign entry, or the first issueCert or revokeCert entry without an
			// issue type; updateCert and other job names are passed over.
			for (AppendJob j : jobs) {

				String jobIssueType = "";
				String jobType = j.getJob();

				if ("p7Sign".equals(jobType)) {
					if (customChallenge != null) {
						additionalCtx.setCustomChallenge(customChallenge.toJSON());
					}
					certInfo = j.getCertInfo();
					issueInfo = j.getIssueInfo();
					job = j.getJob();
					break;

				} else if ("issueCert".equals(jobType)) {

					if (j.getIssueInfo() != null) {
						jobIssueType = j.getIssueInfo().getIssueType();
					}
					// 발급유형이 지정된 작업은 건너뛴다.
					if (!"".equals(jobIssueType)) {
						continue;
					}

					if (customChallenge != null) {
						additionalCtx.setCustomChallenge(customChallenge.toJSON());
					}
					certInfo = j.getCertInfo();
					issueInfo = j.getIssueInfo();
					job = j.getJob();

					break;

				} else if ("revokeCert".equals(jobType)) {

					// Uses only the first cert info's issue type, with the same skip rule as
					// issueCert.
					if (j.getCertInfo() != null) {
						AdditionalCertInfoContext[] certIssueInfo = j.getCertInfo();
						if (certIssueInfo.length > 0) {
							jobIssueType = certIssueInfo[0].getIssueType();
						}
					}
					if (!"".equals(jobIssueType)) {
						continue;
					}

					if (customChallenge != null) {
						additionalCtx.setCustomChallenge(customChallenge.toJSON());
					}
					certInfo = j.getCertInfo();
					issueInfo = j.getIssueInfo();
					job = j.getJob();

					break;
				}
			}
		}
		
		// Spass인증 응답값 처리
		if ((AdditionalSPassResponseContext.getAppId() != null) && !AdditionalSPassResponseContext.getAppId().isEmpty()) {
			additionalCtx.setServiceAppId(AdditionalSPassResponseContext.getAppId());
			additionalCtx.setServiceUserId(OnePassDataManager.getAppId());
			additionalCtx.setServiceEventId(OnePassDataManager.getLastResponse());
			additionalCtx.setCertInfoContext(certInfo);
			additionalCtx.setIssueInfoContext(issueInfo);
			additionalCtx.setJobType(job);
		} else {
			OnePassLogger.i(TAG, DiscoveryController.decode(""), OnePassException.decodeString(""));
		}

		// These fields are set in every case; the last response value serves here as the
		// transaction ID and, above, as the service event ID.
		additionalCtx.setDeviceId(DeviceInfo.getDeviceId(context));
		additionalCtx.setTrId(OnePassDataManager.getLastResponse());
		additionalCtx.setJob(jobInfo.getJob());
		additionalCtx.setPackageNm(OnePassDataManager.getUserId());
		additionalCtx.setServiceURL(ServerConfig.getDeviceBizUrl());
		additionalCtx.setOnScreen(OnePassDataManager.getNames());
		OnePassDataManager.setAdditionalInfo(additionalCtx);
		OnePassLogger.d(TAG, DiscoveryController.decode(""), OnePassException.decodeString(""));
	}

	/**
	 * 호스트 액티비티에서 Activity.onActivityResult 메소드를 호출할 때 이 메소드를 함께 실행하면, SDK 내부 프로세스가 완료된 후 결과값을 콜백 핸들러로 전달한다. 
	 * @param requestCode Activity.onActivityResult의 첫번째 인자.
	 * @param resultCode Activity.onActivityResult의 두번째 인자
	 * @param data Activity.onActivityResult의 세번째 인자
	 */
	public void handleActivityResult(int requestCode, int resultCode,
			Bundle data) {
		OnePassLogger.d(TAG, DiscoveryController.decode(""), OnePassException.decodeString(""));

		// Only request code 3503 with RESULT_OK reaches the UAF result path; any other code or
		// result reports ERROR_ACTIVITYRESULT_CANCEL.
		if (requestCode == 3503
				&& resultCode == Activity.RESULT_OK) {
			try {
				// A result whose UAFIntentType is not UAF_OPERATION_RESULT sends nothing to the
				// server or the caller; a null data Bundle throws here and is only logged.
				if ("UAF_OPERATION_RESULT"
						.equalsIgnoreCase(data.getString("UAFIntentType"))) {
					short errorCode = data.getShort("errorCode");
					// A non-zero client error code is still sent to the server, as its decimal
					// text (3 becomes "3"); success sends an empty result code.
					if (errorCode != 0) {
						OnePassLogger.i(TAG, DiscoveryController.decode(""), new StringBuilder().insert(0, OnePassException.decodeString("")).append(errorCode).toString());
						ignore(DiscoveryController.decode(""), new StringBuilder().insert(0, OnePassException.decodeString("")).append(errorCode).toString());
						sendDeregResponse(String.valueOf(errorCode));
					} else {
						ignore(new StringBuilder().insert(0, DiscoveryController.decode("")).append(OnePassDataManager.getLastResponse()).toString(), OnePassException.decodeString(""));

						sendDeregResponse("");
					}
				}
			} catch (Exception e) {
				OnePassLogger.e(TAG, DiscoveryController.decode(""), new StringBuilder().insert(0, OnePassException.decodeString("")).append(e.getMessage()).toString());
			}
		}
		// Fail
		else {
			// The Bundle may be null on this path; the caller receives the cancel code either way.
			if(data != null) {
				short errorCode = data.getShort("errorCode");
				ignore("Error", OnePassException.describeCode(errorCode));
			}
			
			sendResult(RaonResultCode.ERROR_ACTIVITYRESULT_CANCEL, null);
		}
		OnePassLogger.d(TAG, DiscoveryController.decode(""), OnePassException.decodeString(""));
	}

	/**
	 * 세션아이디만 따로 전달할 수 있는 메소드.
	 * @param sessionId 세션아이디.
	 */
	public void setSessionId(String sessionId){
		this.sessionId = sessionId;
	}
	
	/**
	 * 디바이스 비등록을 수행하는 메소드.
	 * 
	 * @param jobInfo 비등록과 함께 수행할 작업 정보.
	 */
	public void startDeregister(InfoJob jobInfo) {
		OnePassLogger.d(TAG, DiscoveryController.decode(""), OnePassException.decodeString(""));

		String jsonStr;
		try {
			// Builds the Dereg request, whose RPC carries the user name, the service name as
			// device ID and the facet ID from the current Context; a failure reports
			// ERROR_NAMENOTFOUNDEXCEPTION with the exception message and leaves jobInfo unchanged.
			GetUAFRequest getUafRequest = new GetUAFRequest();
			getUafRequest.setOp("Dereg");
			UAFContext context = new UAFContext();
			context.getRpc().setUserName(this.userName);
			context.getRpc().setDeviceId(this.serviceName);
			context.getRpc().setFacetId(UAFFacetID.getFacetId(this.context));
			getUafRequest.setContext(context.toJson());
			jsonStr = getUafRequest.toJSON();

		} catch (Exception e) {
			OnePassLogger.e(TAG, DiscoveryController.decode(""), new StringBuilder().insert(0, OnePassException.decodeString("")).append(e.getMessage()).toString());
			sendResult(RaonResultCode.ERROR_NAMENOTFOUNDEXCEPTION, e.getMessage());
			OnePassLogger.d(TAG, DiscoveryController.decode(""), OnePassException.decodeString(""));
			return;
		}
		
		// jobInfo is stored and the job type resolved before the request is sent, so jobName and
		// issueType are already set when the reply arrives.
		this.jobInfo = jobInfo;
		resolveJobType();
		OnePassLogger.i(TAG, DiscoveryController.decode(""), new StringBuilder().insert(0, OnePassException.decodeString("")).append(jobName).toString());
		OnePassLogger.i(TAG, DiscoveryController.decode(""), (new StringBuilder().insert(0, OnePassException.decodeString("")).append(issueType)).toString());
		OnePassLogger.i(TAG, DiscoveryController.decode(""), "");
		// Posts to the UAF request URL with request type 1, and the reply goes to requestCallback.
		// The Context here is the field, because the local UAFContext went out of scope with the
		// try block.
		RaonHttpRequest.response(context, ServerConfig.getUafRequestUrl(),
				1, jsonStr, requestCallback);

		OnePassLogger.d(TAG, OnePassException.decodeString(""), DiscoveryController.decode(""));
	}

	/**
	 * Parses a deregistration message and stores the AAID of each listed authenticator, in order,
	 * as OnePassDataManager labels. For example, two authenticators with AAIDs a and b store [a,
	 * b]. Any failure, including a null authenticator list, stores null instead.
	 */
	final void storeAaids(String message) {

		OnePassLogger.d(TAG, DiscoveryController.decode(""), OnePassException.decodeString(""));
		try {
			String uafProtoMessage = UAFMessage.fromJson(message).getUafProtocolMessage();
			DeregistrationRequest deregister = new DeregistrationRequest();
			deregister.fromJson(uafProtoMessage);
			String[] aaid = new String[deregister.getAuthenticators().length];
			
			for(int i = 0; i < aaid.length; i++) {
				aaid[i] = deregister.getAuthenticators()[i].aaid;
			}
			OnePassDataManager.setLabels(aaid);
		} catch (Exception e) {
			OnePassLogger.e(TAG, DiscoveryController.decode(""), new StringBuilder().insert(0, OnePassException.decodeString("")).append(e.getMessage()).toString());
			OnePassDataManager.setLabels(null);
		}
		OnePassLogger.d(TAG, DiscoveryController.decode(""), OnePassException.decodeString(""));
	}

	/**
	 * Reports a result with no custom challenge; a null msg is replaced by the text RaonResultCode
	 * gives for the code and the current Context.
	 */
	void sendResult(int result, String msg) {

		OnePassLogger.d(TAG, DiscoveryController.decode(""), OnePassException.decodeString(""));
		OnePassLogger.i(TAG, DiscoveryController.decode(""), new StringBuilder().insert(0, OnePassException.decodeString("")).append(result).toString());
		OnePassLogger.i(TAG, DiscoveryController.decode(""), new StringBuilder().insert(0, OnePassException.decodeString("")).append(msg).toString());

		String resultMessage = null;
		if (msg != null) {
			resultMessage = msg;
		} else {
			resultMessage = RaonResultCode.getErrorMessage(result, context);
		}

		sendResultMessage(result, resultMessage, null);

		OnePassLogger.d(TAG, DiscoveryController.decode(""), OnePassException.decodeString(""));
	}

	/**
	 * Builds the result Bundle, posts it to replyHandler and then nulls the Context. JOBTYPE is
	 * always Dereg, RESULT and MESSAGE hold the final code and text, and JsonWebToken and
	 * sessionKey are added once each if set.
	 */
	void sendResultMessage(int result, String msg, Object obj) {
		OnePassLogger.d(TAG, DiscoveryController.decode(""), OnePassException.decodeString(""));
		OnePassLogger.i(TAG, DiscoveryController.decode(""), new StringBuilder().insert(0, OnePassException.decodeString("")).append(result).toString());
		OnePassLogger.i(TAG, DiscoveryController.decode(""), new StringBuilder().insert(0, OnePassException.decodeString("")).append(msg).toString());
		CustomChallengeContext customChallenge = null;
		if ((obj != null) && (obj instanceof CustomChallengeContext)) {
			customChallenge = (CustomChallengeContext) obj;
		}

		Message message = replyHandler.obtainMessage();
		Bundle bundle = new Bundle();
		// For a failed result with a custom challenge, the Base64URL custom data is decoded and
		// parsed as CustomDataResContext. When its code and message are both non-empty they
		// replace result and msg and are also added as APPENDRESULT and APPENDMESSAGE; for
		// example, code "1001" gives RESULT 1001. A non-numeric code throws before any key is
		// added, is only logged, and the original values stay.
		if ((result != RaonResultCode.RESULT_OK)
				&& (customChallenge != null)) {

			try {
				new String(Base64URLHelper.decodeUrl(customChallenge.getCustomData()), "UTF-8");
				CustomDataResContext responseContext = CustomDataResContext.fromJSON(new String(
						Base64URLHelper.decodeUrl(customChallenge
								.getCustomData())));
				String resultCode = responseContext.getResultCode();
				String resultMsg = responseContext.getResultMsg();
				OnePassLogger.i(TAG, DiscoveryController.decode(""), new StringBuilder().insert(0, OnePassException.decodeString("")).append(resultCode).toString());
				OnePassLogger.i(TAG, DiscoveryController.decode(""), new StringBuilder().insert(0, OnePassException.decodeString("")).append(resultMsg).toString());
				if ((resultCode != null) && (!resultCode.isEmpty())
						&& (resultMsg != null) && (!resultMsg.isEmpty())) {

					bundle.putInt("APPENDRESULT",
							Integer.valueOf(responseContext.getResultCode()));
					bundle.putString("APPENDMESSAGE",
							responseContext.getResultMsg());
					result = Integer.valueOf(resultCode);
					msg = resultMsg;
				}

			} catch (Exception e) {
				OnePassLogger.e(TAG, DiscoveryController.decode(""), new StringBuilder().insert(0, OnePassException.decodeString("")).append(e.getMessage()).toString());
			}

		}

		
		if(jsonWebToken != null && !jsonWebToken.isEmpty()){
			bundle.putString("JsonWebToken", jsonWebToken);
			jsonWebToken = null;
		}
		
		if(sessionKey != null && !sessionKey.isEmpty()){
			bundle.putString("sessionKey", sessionKey);
			sessionKey = null;
		}
		
		
		bundle.putString("JOBTYPE",
				"Dereg");
		bundle.putInt("RESULT", result);
		bundle.putString("MESSAGE", msg);
		message.setData(bundle);
		replyHandler.sendMessage(message);
		// The Context is dropped after every result, so setContext must be called before this
		// instance makes another request.
		clearContext();

		OnePassLogger.d(TAG, DiscoveryController.decode(""), OnePassException.decodeString(""));
	}

	/**
	 * Sends the deregistration result to the device business URL with request type 2, and the
	 * reply goes to deregCallback. The transaction ID is the last stored response. SPass data is
	 * attached only when the stored bundle yields a non-empty auth token array, and building it
	 * consumes that bundle and may set customChallenge.
	 */
	public void sendDeregResponse(String resultCode) {

		OnePassLogger.d(TAG, DiscoveryController.decode(""), OnePassException.decodeString(""));
		OnePassLogger.i(TAG, DiscoveryController.decode(""), new StringBuilder().insert(0, OnePassException.decodeString("")).append(resultCode).toString());
		
		ResponseDeregContext response = new ResponseDeregContext();
		response.setTrId(OnePassDataManager.getLastResponse());
		response.setResultCode(resultCode);
		AdditionalSPassResponseContext spass = buildSpassResponse();
		if (spass != null) {
			if ((spass.getAuthToken() != null) && (spass.getAuthToken().length > 0)) {
				response.setSpass(spass);
			}
		} else {
			OnePassLogger.i(TAG, DiscoveryController.decode(""), OnePassException.decodeString(""));
		}

		String jsonStr = response.toJSON();
		RaonHttpRequest.response(context, ServerConfig.getDeviceBizUrl(), 2, jsonStr, deregCallback);
		OnePassLogger.d(TAG, DiscoveryController.decode(""), OnePassException.decodeString(""));
	}


	/**
	 * Creates a custom challenge from the server challenge of the given UAF message, read as a
	 * RegistrationRequest, plus custom data that JobCommandBuilder builds from jobInfo and the
	 * Context. On a parse failure the server challenge is empty, but the object is still returned.
	 */
	final CustomChallengeContext createChallenge(String message) {
		OnePassLogger.d(TAG, OnePassException.decodeString(""), DiscoveryController.decode(""));
		new CustomCmdsContext();
		String serverChallenge = "";
		try {
			String uafProtoMsg = UAFMessage.fromJson(message)
					.getUafProtocolMessage();
			RegistrationRequest registrationRequest = new RegistrationRequest();
			registrationRequest.fromJson(uafProtoMsg);
			serverChallenge = registrationRequest.getChallenge();
		} catch (Exception e) {
			OnePassLogger.e(TAG, OnePassException.decodeString(""), new StringBuilder().insert(0, DiscoveryController.decode("")).append(e.getMessage()).toString());
			serverChallenge = "";
		}
		CustomChallengeContext customChal = new CustomChallengeContext();
		customChal.setServerChallenge(serverChallenge);

		customChal.setCustomData(JobCommandBuilder.buildCommandList(jobInfo, context, null));

		OnePassLogger.d(TAG, OnePassException.decodeString(""), DiscoveryController.decode(""));
		return customChal;
	}

	/**
	 * Rewraps the given UAF message with its challenge replaced by customData and returns the new
	 * UAF message JSON, or an empty string if parsing or serialising fails.
	 */
	private String buildUafResponse(String message, byte[] customData) {

		OnePassLogger.d(TAG, DiscoveryController.decode(""), OnePassException.decodeString(""));

		String clientMessage = "";

		try {
			String uafProtoMsg = UAFMessage.fromJson(message)
					.getUafProtocolMessage();
			RegistrationRequest registrationRequest = new RegistrationRequest();
			registrationRequest.fromJson(uafProtoMsg);
			registrationRequest.setChallenge(customData);
			UAFMessage clientResponse = new UAFMessage();
			clientResponse.setUafProtocolMessage(registrationRequest.toJson());
			clientMessage = clientResponse.toJson();

		} catch (Exception e) {
			OnePassLogger.e(TAG, DiscoveryController.decode(""), new StringBuilder().insert(0, OnePassException.decodeString("")).append(e.getMessage()).toString());
			clientMessage = "";
		}

		OnePassLogger.d(TAG, DiscoveryController.decode(""), OnePassException.decodeString(""));

		return clientMessage;
	}

	/**
	 * True for p7Sign whatever its issue type, and for issueCert, revokeCert or updateCert only
	 * when issueType is empty; a null issueType gives false. The answer depends on resolveJobType
	 * having run.
	 */
	private boolean isCertJob() {
		OnePassLogger.d(TAG, DiscoveryController.decode(""), OnePassException.decodeString(""));
		if ("p7Sign".equals(jobName)
				|| ("issueCert".equals(jobName) && "".equals(issueType))
				|| ("revokeCert".equals(jobName) && "".equals(issueType))
				|| ("updateCert".equals(jobName) && "".equals(issueType))) {
			OnePassLogger.d(TAG, DiscoveryController.decode(""), OnePassException.decodeString(""));
			return true;
		}
		OnePassLogger.d(TAG, DiscoveryController.decode(""), OnePassException.decodeString(""));
		return false;
	}

	/**
	 * Reads the bundle stored in OnePassDataManager and copies its authToken string array, which
	 * may be null. For certificate jobs it also parses a non-empty stored string into
	 * this.customChallenge. The bundle is cleared afterwards, so a second call returns null until
	 * a new bundle is stored.
	 */
	private AdditionalSPassResponseContext buildSpassResponse() {
		OnePassLogger.d(TAG, OnePassException.decodeString(""), DiscoveryController.decode(""));
		Bundle bundle = OnePassDataManager.getBundle();
		if (bundle == null) {
			OnePassLogger.w(TAG, OnePassException.decodeString(""), DiscoveryController.decode(""));
			OnePassLogger.d(TAG, OnePassException.decodeString(""), DiscoveryController.decode(""));
			return null;
		}
		AdditionalSPassResponseContext spassResponse = new AdditionalSPassResponseContext();
		spassResponse.setAuthToken(bundle .getStringArray("authToken"));
		
		// 인증서 변경일 경우 customData확인
		if (isCertJob()) {
			String tempData = bundle.getString(OnePassException.decodeString(""));
			if ((tempData != null) && (!tempData.isEmpty())) {
				OnePassLogger.i(TAG, DiscoveryController.decode(""), OnePassException .decodeString(""));
				this.customChallenge = CustomChallengeContext .fromJSON(tempData);
			}
		}
		OnePassDataManager.setBundle(null);
		OnePassLogger.d(TAG, DiscoveryController.decode(""), OnePassException.decodeString(""));
		return spassResponse;
	}

	/**
	 * Checks whether a class named by a decoded string can be loaded; any exception from loading,
	 * such as ClassNotFoundException, gives false.
	 */
	boolean isFidoInstalled(Context ctx) { // NOSONAR
		OnePassLogger.d(TAG, OnePassException.decodeString(""), DiscoveryController.decode(""));
		try {
			Class handlerclass = Class.forName(OnePassException.decodeString(""));

			if (handlerclass == null) {
				OnePassLogger.w(TAG, DiscoveryController.decode(""), OnePassException.decodeString(""));
				OnePassLogger.d(TAG, DiscoveryController.decode(""), OnePassException.decodeString(""));
				return false;
			}
		} catch (Exception e) {
			OnePassLogger.e(TAG, DiscoveryController.decode(""), new StringBuilder().insert(0, OnePassException.decodeString("")).append(e.getMessage()).toString());
			OnePassLogger.d(TAG, DiscoveryController.decode(""), OnePassException.decodeString(""));
			return false;
		}

		OnePassLogger.d(TAG, DiscoveryController.decode(""), OnePassException.decodeString(""));
		return true;

	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	private void clearContext() {
		this.context = null;
	}

	public void setContext(Context context) {
		this.context = context;
	}
	
	void ignore(String arg0, String arg1) {};

	/**
	 * 끝에서부터 두 글자씩 번갈아 0x28, 0x56으로 XOR하여 문자열을 복원한다.
	 */
	public static String decodeXor(String data) {
		int len = data.length();
		char[] temp;
		int index = len - 1;
		temp = new char[len];

		// The index moves by two each pass, so with an odd length the last pass handles only the
		// first character, which gets the '(' key; for length 5 the keys from the first character
		// are (, V, (, V, (.
		while (index >= 0) {
			temp[index] = (char) (data.charAt(index) ^ '(');
			if (--index >= 0) {
				temp[index] = (char) (data.charAt(index) ^ 'V');
				index--;
			}
		}
		return new String(temp);
	}
}

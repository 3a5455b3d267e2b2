/*
 * Runs one FIDO UAF authentication round for a job described by an InfoJob and reports the outcome
 * to the caller's Handler as a Bundle. start builds a GetUAFRequest with op "Auth", classifies the
 * job with determineJobType, checks p7Sign transactions against the signed data, may open a
 * plain-text confirmation activity, and posts the request with requestCallback. Results from
 * activities come back through onActivityResult, which either starts certificate issue or update
 * through certHandler or calls sendResponse, and sendResponse posts the client response with
 * responseCallback. sendResult builds the final Bundle from the result code, custom challenge data
 * and the bundle kept by OnePassDataManager, then calls clearSession, which sets context to null,
 * so setContext must be called again before reuse.
 */
package com.dalleria.touchen.onepass.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.ResultReceiver;
import android.util.Base64;

import com.priretec.fido.client.process.UAFFacetID;
import com.priretec.fido.uaf.application.GetUAFRequest;
import com.priretec.fido.uaf.application.SendUAFResponse;
import com.priretec.fido.uaf.application.UAFContext;
import com.priretec.fido.uaf.application.UAFMessage;
import com.priretec.fido.uaf.processor.AuthResp;
import com.priretec.fido.uaf.protocol.AuthCriteria;
import com.priretec.fido.uaf.protocol.AuthenticationRequest;
import com.priretec.fido.uaf.protocol.AuthenticationResponse;
import com.priretec.fido.uaf.protocol.AuthenticatorSignAssertion;
import com.priretec.fido.uaf.util.Base64URLHelper;
import com.dalleria.common.http.IRaonHTTPCallback;
import com.dalleria.common.http.RaonHttpRequest;
import com.dalleria.common.logger.OnePassLogger;
import com.dalleria.touchen.onepass.biocertmanager.OPBioCertManager;
import com.dalleria.touchen.onepass.sdk.common.RaonResultCode;
import com.dalleria.touchen.onepass.sdk.common.JobCommandBuilder;
import com.dalleria.touchen.onepass.sdk.common.ByteArrayUtil;
import com.dalleria.touchen.onepass.sdk.common.DeviceInfo;
import com.dalleria.touchen.onepass.sdk.common.KeySource;
import com.dalleria.touchen.onepass.sdk.context.AdditionalBioCertResponseContext;
import com.dalleria.oms.asm.context.AdditionalCertInfoContext;
import com.dalleria.oms.asm.context.AdditionalInfoContext;
import com.dalleria.oms.asm.context.AdditionalIssueInfoContext;
import com.dalleria.touchen.onepass.sdk.context.AdditionalSPassResponseContext;
import com.dalleria.oms.asm.context.CustomChallengeContext;
import com.dalleria.touchen.onepass.sdk.context.CustomDataResContext;
import com.dalleria.oms.asm.context.ResponseMultiSignDataContext;
import com.dalleria.touchen.onepass.sdk.m.OnePassException;
import com.dalleria.touchen.onepass.sdk.m.SdkCodeException;
import com.dalleria.touchen.onepass.sdk.job.ServerConfig;
import com.dalleria.touchen.onepass.sdk.job.OnePassDataManager;
import com.dalleria.touchen.onepass.sdk.structs.AppendJob;
import com.dalleria.touchen.onepass.sdk.structs.InfoJob;
import com.dalleria.touchen.onepass.sdk.structs.OidInfo;
import com.dalleria.touchen.onepass.sdk.keymanager.AuthKeyManager;
import com.dalleria.touchen.onepass.sdk.biokey.BioAuthKeyManager;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds the state of a single authentication round across asynchronous callbacks. The fields
 * currentJob, currentIssueType, challengeContext, customDataKey, bioCertResponse and
 * pendingRequest link the steps, so one instance should serve one round at a time.
 */
public class OPAuthentication {

        private static final String TAG = "OPAuthentication";
        /**
         * The UAF message from the last successful client result, which requestIssueCert passes to
         * parseAuthAssertion. clearSession sets it to null.
         */
        String lastMessage;
        /**
         * Null until start assigns it. prepareAdditionalInfo, determineJobType,
         * revokeCertificates, showPlainView, verifyTransactions, sendResult and
         * buildChallengeContext dereference it with no check, so they depend on start having run.
         */
        InfoJob jobInfo;
        /**
         * Set by determineJobType from the first append job with a recognized name; the empty
         * string means no job was recognized.
         */
        String currentJob = "";
        /**
         * An empty value is what selects the local certificate paths: issue, update and revoke
         * handling and needsAuthResponse all test for exactly "".
         */
        String currentIssueType = "";
        /**
         * sendResponse attaches this only for issueCert or updateCert with an empty issue type,
         * and it resets the field to null on every call, so a value is never sent twice.
         */
        AdditionalBioCertResponseContext bioCertResponse = null;
        Handler uiHandler;
        /**
         * Holds the request JSON while the plain-view activity is open; onActivityResult sends it
         * only on confirmation and sets it to null on either outcome.
         */
        String pendingRequest = "";
        /**
         * Replaced by readResponseContext when the stored bundle carries a challenge. It is then
         * attached to the outgoing response and to the additional info.
         */
        CustomChallengeContext challengeContext;
        /**
         * Compared by verifyTransactions with the decoded p7Sign transactions; when it is null
         * that check passes.
         */
        private byte[][] signedDataList = null;
        private boolean usePlainView = false;
        private String plainCharset = "UTF-8";
        /**
         * jsonWebToken and sessionKey are each copied into the result bundle at most once and then
         * set to null by sendResult.
         */
        String jsonWebToken = null;
        String sessionKey = null;
        String transactionId = null;
        /**
         * Encoded into the result bundle by sendResult and then wiped, both there and in
         * clearSession.
         */
        byte[] secretBytes = null;

        /**
         * Receives the one Message per round that carries the result Bundle; sendResult calls
         * obtainMessage on it, so it must not be null.
         */
        private Handler resultHandler;
        Context context;
        private String appId;
        private String origin;

        /**
         * Generated in buildChallengeContext for an empty main job or for bioTokenSelect.
         * sendResult later uses it to verify the secure token or as the key manager password, so
         * both calls must happen on the same instance.
         */
        private String customDataKey;
        /**
         * requestIssueCert and requestUpdateCert pass the same values 1000 and 1001 to the
         * certificate manager as literals. REQUEST_PLAIN_VIEW is both sent to and matched against
         * the plain-view activity.
         */
        public static final int REQUEST_ISSUE_CERT = 1000;
        public static final int REQUEST_UPDATE_CERT = 1001;
        public static final int REQUEST_PLAIN_VIEW = 10002;

        /**
         * Only stores its arguments. jobInfo stays null until start, so no other job-related
         * method may run before it.
         */
        OPAuthentication(Context context, String appId, String origin, Handler resultHandler) {
            OnePassLogger.d(TAG, "OPAuthentication", AuthCriteria.unmask(""));
            OnePassLogger.i(TAG, "OPAuthentication", AuthResp.unscramble("") + appId);
            OnePassLogger.i(TAG, "OPAuthentication", AuthCriteria.unmask("") + origin);

            this.context = context;
            this.appId = appId;
            this.origin = origin;
            this.resultHandler = resultHandler;
            this.jobInfo = null;

            OnePassLogger.d(TAG, "OPAuthentication", AuthResp.unscramble(""));
        }


        /**
         * Builds the AdditionalInfoContext kept in OnePassDataManager. It takes transaction, cert
         * and issue data from the first qualifying append job: issueCert, revokeCert or updateCert
         * with an empty issue type, or any p7Sign. For example, with [issueCert typed "X", p7Sign]
         * the issueCert is skipped and p7Sign supplies the data, with jobType "p7Sign". The
         * service fields are filled only when AdditionalSPassResponseContext has a non-empty app
         * id; device, session and screen fields are always set.
         */
        final void prepareAdditionalInfo() {
            OnePassLogger.d(TAG, AuthResp.unscramble(""), AuthCriteria.unmask(""));

            AdditionalInfoContext infoContext = new AdditionalInfoContext();
            AdditionalCertInfoContext[] certContexts = null;
            AdditionalIssueInfoContext issueInfo = null;
            String jobType = null;

            // Clearing first means that if a later step throws, no info from an earlier round
            // stays stored.
            OnePassDataManager.setAdditionalInfo(null);
            AppendJob[] appendJobList = this.jobInfo.getAppendJobList();
            if (appendJobList != null) {
                for (AppendJob job : appendJobList) {
                    String jobName = job.getJob();
                    String issueType;
                    if ("issueCert".equals(jobName)) {
                        // A missing issue info counts as an empty type, so such an issueCert job
                        // qualifies; a null type does not, because only the exact empty string
                        // passes.
                        issueType = job.getIssueInfo() != null ? job.getIssueInfo().getIssueType() : "";
                        if (!"".equals(issueType)) {
                            continue;
                        }
                    } else if ("revokeCert".equals(jobName)) {
                        issueType = "";
                        if (job.getCertInfo() != null) {
                            // Only the first cert info entry decides the type. A null or empty
                            // array leaves it empty, so the job qualifies.
                            AdditionalCertInfoContext[] contexts = job.getCertInfo();
                            if(contexts.length > 0) {
                                issueType = contexts[0].getIssueType();
                            }
                        }
                        if (!"".equals(issueType)) {
                            continue;
                        }
                    } else if ("updateCert".equals(jobName)) {
                        issueType = job.getIssueInfo() != null ? job.getIssueInfo().getIssueType() : "";
                        if (!"".equals(issueType)) {
                            continue;
                        }
                    } else if (!"p7Sign".equals(jobName)) {
                        continue;
                    }

                    // Reached only for the qualifying job, so no custom challenge is set when no
                    // job qualifies.
                    if (this.challengeContext != null) {
                        infoContext.setCustomChallenge(this.challengeContext.toJSON());
                    }

                    certContexts = job.getCertInfo();
                    issueInfo = job.getIssueInfo();

                    infoContext.setTransaction(job.getTransaction());
                    infoContext.setTransactionList(job.getTransactionList());
                    infoContext.setMultiSignData(job.getMultiSignData());
                    jobType = job.getJob();
                    // Stops at the first qualifying job; later jobs in the list never contribute.
                    break;
                }
            }

            String serviceAppId = AdditionalSPassResponseContext.getAppId();
            // Without a service app id, certContexts, issueInfo and jobType are found but not
            // stored.
            if (serviceAppId == null || serviceAppId.isEmpty()) {
                OnePassLogger.i(TAG, AuthResp.unscramble(""), AuthCriteria.unmask(""));
            } else {
                infoContext.setServiceAppId(AdditionalSPassResponseContext.getAppId());
                infoContext.setServiceUserId(OnePassDataManager.getAppId());
                infoContext.setServiceEventId(OnePassDataManager.getLastResponse());

                infoContext.setCertInfoContext(certContexts);
                infoContext.setIssueInfoContext(issueInfo);

                infoContext.setJobType(jobType);
            }

            infoContext.setDeviceId(DeviceInfo.getDeviceId(this.context));
            infoContext.setTrId(OnePassDataManager.getLastResponse());
            infoContext.setJob(this.jobInfo.getJob());
            infoContext.setPackageNm(OnePassDataManager.getUserId());
            infoContext.setServiceURL(ServerConfig.getDeviceBizUrl());
            infoContext.setOnScreen(OnePassDataManager.getNames());

            OnePassDataManager.setAdditionalInfo(infoContext);
            OnePassLogger.d(TAG, AuthResp.unscramble(""), AuthCriteria.unmask(""));
        }

        /**
         * Deletes local key records for the first revokeCert job. Only cert entries whose issue
         * type is exactly "" are removed, each by its AAID. With no revokeCert job, or one without
         * cert info, it returns without change.
         */
        private void revokeCertificates() {
            OnePassLogger.d(TAG, AuthCriteria.unmask(""), AuthResp.unscramble(""));

            AdditionalCertInfoContext[] certContexts = null;
            AppendJob[] appendJobList = this.jobInfo.getAppendJobList();
            if (appendJobList != null) {
                for (AppendJob job : appendJobList) {
                    if ("revokeCert".equals(job.getJob())) {
                        certContexts = job.getCertInfo();
                        break;
                    }
                }
            }

            if (certContexts == null) {
                OnePassLogger.i(TAG, AuthCriteria.unmask(""), AuthResp.unscramble(""));
                OnePassLogger.d(TAG, AuthCriteria.unmask(""), AuthResp.unscramble(""));
                return;
            }

            BioAuthKeyManager keyManager = BioAuthKeyManager.getInstance(this.context);
            for (AdditionalCertInfoContext certContext :  certContexts) {
                String issueType = certContext.getIssueType();
                if ("".equals(issueType)) {
                    keyManager.removeRecord(certContext.getAaid(), "");
                }
            }
            OnePassLogger.d(TAG, AuthCriteria.unmask(""), AuthResp.unscramble(""));
        }

        /**
         * Handler bound to this instance; it is created at construction with the other callback
         * objects.
         */
        Handler listenerHandler = new AuthListenerHandler(this);

        /**
         * Resets currentJob and currentIssueType, then takes the first append job whose name is
         * one of five known jobs and returns at once. For example, [foo, updateCert with issue
         * type ""] gives currentJob "updateCert" and currentIssueType "". An issueCert or
         * updateCert without issue info, or a revokeCert without cert entries, keeps the issue
         * type "". Switching on a null job name throws NullPointerException.
         */
        private void determineJobType() {
            OnePassLogger.d(TAG, AuthResp.unscramble(""), AuthCriteria.unmask(""));
            this.currentJob = "";
            this.currentIssueType = "";

            String jobName;
            AppendJob[] appendJobList = this.jobInfo.getAppendJobList();
            if (appendJobList != null) {
                for (AppendJob job : appendJobList) {
                    OnePassLogger.i(TAG, AuthResp.unscramble(""), AuthCriteria.unmask("") + job.getJob());
                    jobName = job.getJob();
                    switch (jobName) {
                        case "p7Sign":
                            this.currentJob = "p7Sign";
                            OnePassLogger.d(TAG, AuthResp.unscramble(""), AuthCriteria.unmask(""));
                            return;
                        case "issueCert":
                            this.currentJob = "issueCert";
                            if (job.getIssueInfo() != null) {
                                this.currentIssueType = job.getIssueInfo().getIssueType();
                            }
                            OnePassLogger.d(TAG, AuthResp.unscramble(""), AuthCriteria.unmask(""));
                            return;
                        case "revokeCert":
                            this.currentJob = "revokeCert";
                            AdditionalCertInfoContext[] contexts = job.getCertInfo();
                            if(contexts != null && contexts.length > 0) {
                                // As in prepareAdditionalInfo, only the first cert entry sets the
                                // issue type.
                                this.currentIssueType = contexts[0].getIssueType();
                            }
                            OnePassLogger.d(TAG, AuthResp.unscramble(""), AuthCriteria.unmask(""));
                            return;
                        case "updateCert":
                            this.currentJob = "updateCert";
                            if (job.getIssueInfo() != null) {
                                this.currentIssueType = job.getIssueInfo().getIssueType();
                            }
                            OnePassLogger.d(TAG, AuthResp.unscramble(""), AuthCriteria.unmask(""));
                            return;
                        case "bioTokenSelect":
                            this.currentJob = "bioTokenSelect";
                            OnePassLogger.d(TAG, AuthResp.unscramble(""), AuthCriteria.unmask(""));
                            return;
                    }
                }
            }

            OnePassLogger.d(TAG, AuthResp.unscramble(""), AuthCriteria.unmask(""));
        }

        /**
         * Issues a certificate after a successful biometric assertion. It reads the assertion text
         * from lastMessage, finds the matching OidInfo in the stored criteria and parses its OID
         * to an int. A missing OidInfo or a non-positive OID ends the round with an error.
         * Otherwise the pending key and the OID detail go to OPBioCertManager, which reports to
         * certHandler with request code 1000.
         */
        private void requestIssueCert() {
            OnePassLogger.d(TAG, "requestIssueCert", AuthCriteria.unmask(""));
            try {
                OPBioCertManager certManager = OPBioCertManager.getInstance(context);
                BioAuthKeyManager keyManager = BioAuthKeyManager.getInstance(context);

                String[] authAssertion = parseAuthAssertion(lastMessage);
                OidInfo authentication = OnePassDataManager.getCriteria().getOidInfo(authAssertion[0]);

                if (authentication == null) {
                    sendError(RaonResultCode.ERROR_NOTFOUND_AUTHINFO, AuthResp.unscramble(""));
                    OnePassLogger.d(TAG, "requestIssueCert", AuthCriteria.unmask(""));
                    return;
                }

                int oidInt = ByteArrayUtil.parseOid(authentication.oid);
                // For example, an OID that parses to 0 or below is reported as ERROR_NOTFOUND_OID,
                // and no issue request is made.
                if (oidInt <= 0) {
                    sendError(RaonResultCode.ERROR_NOTFOUND_OID, AuthResp.unscramble(""));
                    OnePassLogger.d(TAG, "requestIssueCert", AuthCriteria.unmask(""));
                    return;
                }
                certManager.setOIDInfo(oidInt, authentication.oidDetail);
                // takePendingKey hands the key over to the certificate manager. The catch below
                // only logs an SdkCodeException, so no result is sent to resultHandler on that
                // path.
                certManager.issue(keyManager.takePendingKey(), certHandler, 1000);
            } catch (SdkCodeException e) {
                OnePassLogger.e(TAG, "requestIssueCert", AuthResp.unscramble("") + e.getMessage());
            }
            OnePassLogger.d(TAG, "requestIssueCert", AuthCriteria.unmask(""));
        }


        /**
         * Same pattern as requestIssueCert but with no OID lookup: the pending key goes to the
         * update call, with request code 1001 and the same certHandler.
         */
        private void requestUpdateCert() {
            OnePassLogger.d(TAG, "requestUpdateCert", AuthResp.unscramble(""));
            try {
                OPBioCertManager certManager = OPBioCertManager.getInstance(context);
                BioAuthKeyManager keyManager = BioAuthKeyManager.getInstance(context);
                certManager.update(keyManager.takePendingKey(), certHandler, 1001);
            } catch (SdkCodeException e) {
                OnePassLogger.e(TAG, "requestUpdateCert", AuthCriteria.unmask("") + e.getMessage());
            }

            OnePassLogger.d(TAG, "requestUpdateCert", AuthResp.unscramble(""));
        }


        /**
         * certHandler receives the issue and update outcomes under codes 1000 and 1001.
         * requestCallback handles the server reply to the "Auth" request sent by start or after
         * plain-view confirmation.
         */
        Handler certHandler = new AuthResultHandler(this);

        IRaonHTTPCallback requestCallback = new AuthenticationRequestCallback(this);

        /**
         * Wraps the UAF client message in a SendUAFResponse and posts it to the response URL with
         * type 2. A message that cannot be parsed ends the round with ERROR_JSONPARAING and the
         * parser's text.
         */
        public void sendResponse(String message) {
            OnePassLogger.d(TAG, AuthCriteria.unmask(""), AuthResp.unscramble(""));
            OnePassLogger.i(TAG, AuthCriteria.unmask(""), AuthResp.unscramble("") + message);
            UAFMessage receivedMessage;
            try {
                receivedMessage = UAFMessage.fromJson(message);
            } catch (Exception exception) {
                sendError(RaonResultCode.ERROR_JSONPARAING, exception.getMessage());
                OnePassLogger.e(TAG, AuthCriteria.unmask(""), AuthResp.unscramble("") + exception.getMessage());
                OnePassLogger.d(TAG, AuthCriteria.unmask(""), AuthResp.unscramble(""));
                return;
            }

            SendUAFResponse sendUafResponse = new SendUAFResponse();
            sendUafResponse.setUafResponse(receivedMessage.getUafProtocolMessage());

            // readResponseContext can also replace challengeContext, so it must run before the
            // challenge check below. SPass data is attached only when the auth token array is
            // non-empty.
            AdditionalSPassResponseContext spassResponseContext = readResponseContext();
            if (spassResponseContext != null && spassResponseContext.getAuthToken() != null && spassResponseContext.getAuthToken().length > 0) {
                sendUafResponse.setSpass(spassResponseContext);
            }

            // The bio certificate goes along only when the round produced one locally: issue or
            // update with an empty issue type.
            if ("issueCert".equals(this.currentJob) && "".equals(this.currentIssueType) && this.bioCertResponse != null) {
                OnePassLogger.i(TAG, AuthCriteria.unmask(""), AuthResp.unscramble(""));
                sendUafResponse.setBioCert(this.bioCertResponse);
            } else if ("updateCert".equals(this.currentJob) && "".equals(this.currentIssueType) && this.bioCertResponse != null) {
                OnePassLogger.i(TAG, AuthCriteria.unmask(""), AuthResp.unscramble(""));
                sendUafResponse.setBioCert(this.bioCertResponse);
            } else {
                OnePassLogger.i(TAG, AuthCriteria.unmask(""), AuthResp.unscramble(""));
            }
            // Always reset, so a response that was not attached is dropped and not carried into a
            // later round.
            this.bioCertResponse = null;

            if (this.challengeContext != null) {
                sendUafResponse.setCustomChallenge(this.challengeContext);
            } else {
                OnePassLogger.i(TAG, AuthCriteria.unmask(""), AuthResp.unscramble(""));
            }

            String messageJson = sendUafResponse.toJSON();
            RaonHttpRequest.response(this.context, ServerConfig.getUafResponseUrl(), 2, messageJson, this.responseCallback);
            OnePassLogger.d(TAG, AuthCriteria.unmask(""), AuthResp.unscramble(""));
        }

        /**
         * Returns true only when plain view is enabled, the job is p7Sign, and the first p7Sign
         * append job has a non-empty transaction. In that case it opens OPPlainViewActivity with
         * the raw transaction and charset, and start holds the request in pendingRequest. The
         * activity reports back through resultReceiver. The flags reuse an instance already at the
         * top of the task instead of stacking a new one.
         */
        private boolean showPlainView() {
            OnePassLogger.d(TAG, AuthResp.unscramble(""), AuthCriteria.unmask(""));

            if (!this.usePlainView) {
                OnePassLogger.d(TAG, AuthResp.unscramble(""), AuthCriteria.unmask(""));
                return false;
            }

            if (!"p7Sign".equals(this.currentJob)) {
                OnePassLogger.d(TAG, AuthResp.unscramble(""), AuthCriteria.unmask(""));
                return false;
            }

            String transaction = "";
            // Only the first p7Sign job's single transaction is shown; a transaction list alone
            // makes this method return false.
            AppendJob[] appendJobList = this.jobInfo.getAppendJobList();
            if (appendJobList != null) {
                for (AppendJob job : appendJobList) {
                    if ("p7Sign".equals(job.getJob())) {
                        transaction = job.getTransaction();
                        break;
                    }
                }
            }

            if (transaction == null || transaction.isEmpty()) {
                OnePassLogger.e(TAG, AuthResp.unscramble(""), AuthCriteria.unmask(""));
                OnePassLogger.d(TAG, AuthResp.unscramble(""), AuthCriteria.unmask(""));
                return false;
            }

            Intent intent = new Intent(this.context, OPPlainViewActivity.class);
            intent.putExtra(AuthResp.unscramble(""), REQUEST_PLAIN_VIEW);
            intent.putExtra("plainData", transaction);
            intent.putExtra("plaindatacharset", this.plainCharset);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.putExtra(AuthCriteria.unmask(""), ByteArrayUtil.wrapReceiver(resultReceiver));
            this.context.startActivity(intent);

            OnePassLogger.d(TAG, AuthResp.unscramble(""), AuthCriteria.unmask(""));

            return true;
        }

        public void setTransactionId(String transactionId) {
            this.transactionId = transactionId;
        }

        /**
         * Continues the round after an activity returns. Code 3502 carries the UAF client outcome,
         * where -1 is Android's RESULT_OK, and REQUEST_PLAIN_VIEW carries the user's decision on
         * the displayed text.
         */
        public void onActivityResult(int requestCode, int resultCode, Bundle data) {
            OnePassLogger.d(TAG, AuthCriteria.unmask(""), AuthResp.unscramble(""));
            OnePassLogger.i(TAG, AuthCriteria.unmask(""), AuthResp.unscramble("") + requestCode);
            OnePassLogger.i(TAG, AuthCriteria.unmask(""), AuthResp.unscramble("") + resultCode);
            OnePassLogger.i(TAG, AuthCriteria.unmask(""), AuthResp.unscramble("") + data);

            if (requestCode == 3502) {
                if (resultCode == -1) {
                    try {
                        // Only a UAF_OPERATION_RESULT intent is handled. A non-zero errorCode ends
                        // the round with that code as the result.
                        if ("UAF_OPERATION_RESULT".equalsIgnoreCase(data.getString("UAFIntentType"))) {
                            short errorCode = data.getShort("errorCode");
                            if (errorCode != 0) {
                                reserved(AuthCriteria.unmask(""), AuthResp.unscramble("") + errorCode);
                                sendError(errorCode, AuthCriteria.unmask(""));
                                return;
                            }
                            String message = data.getString("message");
                            // A null message leaves the round without a result. Exceptions below
                            // are only printed, so they also send nothing.
                            if (message != null) {
                                this.lastMessage = message;

                                // Local certificate jobs go through the certificate manager first;
                                // every other job posts the client message straight back to the
                                // server.
                                if ("issueCert".equals(this.currentJob) && "".equals(this.currentIssueType)) {
                                    requestIssueCert();
                                } else if ("updateCert".equals(this.currentJob) && "".equals(this.currentIssueType)) {
                                    requestUpdateCert();
                                } else {
                                    sendResponse(message);
                                }
                            }
                        }
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }
                } else {
                    if (data != null) {
                        reserved("Error", OnePassException.describeCode(data.getShort("errorCode")));
                    }
                    sendError(RaonResultCode.ERROR_ACTIVITYRESULT_CANCEL, null);
                }
            } else if (requestCode == REQUEST_PLAIN_VIEW) {
                // A missing RESULT counts as 3. Any value other than RESULT_CONFIRMED becomes the
                // error code sent to the caller.
                int result = data.getInt("RESULT", 3);
                String resultMsg = data.getString("resultMsg");
                if (result == OPPlainViewActivity.RESULT_CONFIRMED) {
                    // Posts the request that start held back, with the same type 1 that start
                    // uses.
                    RaonHttpRequest.response(this.context, ServerConfig.getUafRequestUrl(), 1, this.pendingRequest, this.requestCallback);
                } else {
                    sendError(result, resultMsg);
                }
                this.pendingRequest = null;
            }

            OnePassLogger.d(TAG, AuthResp.unscramble(""), AuthCriteria.unmask(""));
        }

        /**
         * True for p7Sign whatever the issue type, and for issueCert, revokeCert or updateCert
         * only when the issue type is "". For example, revokeCert with issue type "X" gives false,
         * so readResponseContext keeps its current challengeContext.
         */
        private boolean needsAuthResponse() {
            OnePassLogger.d(TAG, AuthCriteria.unmask(""), AuthResp.unscramble(""));
            if ("p7Sign".equals(this.currentJob) || ("issueCert".equals(this.currentJob) && "".equals(this.currentIssueType)) || ("revokeCert".equals(this.currentJob) && "".equals(this.currentIssueType)) || ("updateCert".equals(this.currentJob) && "".equals(this.currentIssueType))) {
                OnePassLogger.d(TAG, AuthCriteria.unmask(""), AuthResp.unscramble(""));
                return true;
            }
            OnePassLogger.d(TAG, AuthCriteria.unmask(""), AuthResp.unscramble(""));
            return false;
        }

        /**
         * Stores the policy labels of the server's authentication request in OnePassDataManager.
         * On any parse failure it stores null, so labels from an earlier request do not remain.
         */
        final void processAuthenticationRequest(String requestMessage) {
            OnePassLogger.d(TAG, AuthCriteria.unmask(""), AuthResp.unscramble(""));
            try {
                UAFMessage uafMessage = UAFMessage.fromJson(requestMessage);
                AuthenticationRequest authRequest = new AuthenticationRequest();
                authRequest.fromJson(uafMessage.getUafProtocolMessage());
                String[] labels = authRequest.getPolicy().getLabels();
                OnePassDataManager.setLabels(labels);
            } catch (Exception exception) {
                OnePassLogger.e(TAG, AuthCriteria.unmask(""), AuthResp.unscramble("") + exception.getMessage());
                OnePassDataManager.setLabels((String[]) null);
            }
            OnePassLogger.d(TAG, AuthCriteria.unmask(""), AuthResp.unscramble(""));
        }

        /**
         * Handles the server's answer to the response posted by sendResponse.
         */
        private IRaonHTTPCallback responseCallback = new AuthenticationResponseCallback(this);

        /**
         * Only logs. No result reaches resultHandler from this method.
         */
        public void onFailure(short statuscode, String message) throws OnePassException {
            OnePassLogger.d(TAG, AuthResp.unscramble(""), AuthCriteria.unmask(""));
            OnePassLogger.d(TAG, AuthResp.unscramble(""), AuthCriteria.unmask(""));
        }

        public Handler eventHandler = new AuthEventHandler(this);

        /**
         * Passed, wrapped, to the plain-view activity so the decision can come back to this
         * instance.
         */
        private ResultReceiver resultReceiver = new ResultCodeReceiver(this, null);

        /**
         * Entry point of a round. The request JSON is built before jobInfo is assigned, so a build
         * failure reports ERROR_NAMENOTFOUNDEXCEPTION and leaves the previous jobInfo in place.
         * The RPC part takes trID from appId, deviceId from origin, and the facet id from the
         * current context.
         */
        public void start(InfoJob jobInfo) {
            OnePassLogger.d(TAG, AuthCriteria.unmask(""), AuthResp.unscramble(""));
            AuthCriteria.unmask("");
            String requestMessage;
            try {
                GetUAFRequest getUafRequest = new GetUAFRequest();
                getUafRequest.setOp("Auth");

                UAFContext uafContext = new UAFContext();
                uafContext.getRpc().setTrID(this.appId);
                uafContext.getRpc().setDeviceId(this.origin);
                uafContext.getRpc().setFacetId(UAFFacetID.getFacetID(this.context));
                getUafRequest.setContext(uafContext.toJson());

                requestMessage = getUafRequest.toJSON();
            } catch (Exception exception) {
                OnePassLogger.e(TAG, AuthResp.unscramble(""), AuthCriteria.unmask("") + exception.getMessage());
                sendError(RaonResultCode.ERROR_NAMENOTFOUNDEXCEPTION, exception.getMessage());
                OnePassLogger.d(TAG, AuthResp.unscramble(""), AuthCriteria.unmask(""));
                return;
            }

            this.jobInfo = jobInfo;
            // determineJobType must run before verifyTransactions and showPlainView, because both
            // branch on currentJob.
            determineJobType();
            OnePassLogger.i(TAG, AuthResp.unscramble(""), AuthCriteria.unmask("") + this.currentJob);
            OnePassLogger.i(TAG, AuthResp.unscramble(""), AuthCriteria.unmask("") + this.currentIssueType);

            // A p7Sign whose signed data differs from its transactions stops here with
            // ERROR_DISMATCH_PLAIN, before any request is sent.
            boolean valid = verifyTransactions();
            if (!valid) {
                sendError(RaonResultCode.ERROR_DISMATCH_PLAIN, AuthResp.unscramble(""));
                return;
            }

            // When the viewer opens, sending is deferred to onActivityResult, and pendingRequest
            // keeps the JSON until then.
            boolean plainView = showPlainView();
            if (!plainView) {
                OnePassLogger.i(TAG, AuthCriteria.unmask(""), AuthResp.unscramble("") + this.jobInfo.getJob());

                String url1 = ServerConfig.getUafRequestUrl();
                OnePassLogger.i(TAG, AuthCriteria.unmask(""), AuthResp.unscramble("") + url1 + AuthCriteria.unmask(""));

                RaonHttpRequest.response(this.context, ServerConfig.getUafRequestUrl(), 1, requestMessage, this.requestCallback);
            } else {
                this.pendingRequest = requestMessage;
            }

            OnePassLogger.d(TAG, AuthResp.unscramble(""), AuthCriteria.unmask(""));
        }

        /**
         * A null message is replaced by the text RaonResultCode gives for the code, which needs
         * context. The error always goes out with no extra data.
         */
        void sendError(int errorCode, String errorMessage) {
            OnePassLogger.d(TAG, AuthResp.unscramble(""), AuthCriteria.unmask(""));
            sendResult(errorCode, errorMessage == null ? RaonResultCode.getErrorMessage(errorCode, this.context) : errorMessage, null);
            OnePassLogger.d(TAG, AuthResp.unscramble(""), AuthCriteria.unmask(""));
        }

        /**
         * Builds and posts the one result Message for the round, then clears the session. Only a
         * CustomChallengeContext in data is used. On success it can turn into an error when the
         * expected token data is missing. On failure the server's append result can replace the
         * code and message. Any exception in that part replaces both.
         */
        void sendResult(int resultCode, String resultMsg, Object data) {
            OnePassLogger.d(TAG, AuthResp.unscramble(""), AuthCriteria.unmask(""));
            OnePassLogger.i(TAG, AuthResp.unscramble(""), AuthCriteria.unmask("") + resultCode);
            OnePassLogger.i(TAG, AuthResp.unscramble(""), AuthCriteria.unmask("") + resultMsg);

            Message message = this.resultHandler.obtainMessage();
            Bundle bundle = new Bundle();
            CustomChallengeContext customChallengeContext = null;

            if (data instanceof CustomChallengeContext) {
                customChallengeContext = (CustomChallengeContext) data;
            }

            try {
                if (resultCode == RaonResultCode.RESULT_OK) {
                    if (customChallengeContext != null) {
                        // For an empty main job the custom data is Base64URL-decoded JSON. The
                        // named entry inside it is decoded and checked with customDataKey, and the
                        // resulting key id is returned as "securetoken".
                        if ("".equals(this.jobInfo.getMainJob())) {
                            OnePassLogger.i(TAG, AuthResp.unscramble(""), AuthCriteria.unmask(""));

                            String resultDataJson = new String(Base64URLHelper.decodeUrl(customChallengeContext.getCustomData()));
                            CustomDataResContext resContext = CustomDataResContext.fromJSON(resultDataJson);
                            String tokenIdData = resContext.getResultDataByName(AuthResp.unscramble(""));
                            if (tokenIdData != null) {
                                byte[] decrytToken = Base64URLHelper.decodeUrl(tokenIdData);
                                AuthKeyManager authKeyManager = new AuthKeyManager(this.context);
                                String tokenIdArr = authKeyManager.getVerifiedKeyId(decrytToken, this.customDataKey);
                                bundle.putString("securetoken", tokenIdArr);
                            } else {
                                // A missing token entry turns RESULT_OK into
                                // ERROR_SECURETOKEN_NULL, so the caller never gets a success
                                // without a token.
                                resultCode = RaonResultCode.ERROR_SECURETOKEN_NULL;
                                resultMsg = AuthCriteria.unmask("");
                            }

                        } else if ("bioTokenSelect".equals(this.currentJob)) {
                            String resultDataJson = new String(Base64URLHelper.decodeUrl(customChallengeContext.getCustomData()));
                            CustomDataResContext resContext = CustomDataResContext.fromJSON(resultDataJson);

                            String certSaltData = resContext.getResultDataByName(AuthResp.unscramble(""));
                            String certInfoDataJson = resContext.getResultDataByName(AuthCriteria.unmask(""));
                            AdditionalCertInfoContext certInfoContext = AdditionalCertInfoContext.fromJSON(certInfoDataJson);

                            if (certSaltData != null) {
                                BioAuthKeyManager bioAuthKeyManager = BioAuthKeyManager.getInstance(this.context);
                                bioAuthKeyManager.setPassword(this.customDataKey);
                                byte[] saltByte = Base64URLHelper.decodeUrl(certSaltData);
                                bioAuthKeyManager.setSalt(saltByte);
                                bioAuthKeyManager.setCertInfo(certInfoContext);

                                String keyAlias = certInfoContext.getTokenSN();
                                bioAuthKeyManager.setAlias(keyAlias);
                            } else {
                                resultCode = RaonResultCode.ERROR_SECURETOKEN_NULL;
                                resultMsg = AuthResp.unscramble("");
                            }
                        }
                    }
                } else if (customChallengeContext != null) {
                    String resultDataJson = new String(Base64URLHelper.decodeUrl(customChallengeContext.getCustomData()));
                    CustomDataResContext resContext = CustomDataResContext.fromJSON(resultDataJson);
                    String appendResultCode = resContext.getResultCode();
                    String appendResultMsg = resContext.getResultMsg();
                    OnePassLogger.i(TAG, AuthCriteria.unmask(""), AuthResp.unscramble("") + appendResultCode);
                    OnePassLogger.i(TAG, AuthCriteria.unmask(""), AuthResp.unscramble("") + appendResultMsg);

                    if (appendResultCode != null && !appendResultCode.isEmpty() && appendResultMsg != null && !appendResultMsg.isEmpty()) {
                        resultCode = Integer.valueOf(appendResultCode);
                        resultMsg = appendResultMsg;

                        bundle.putInt("APPENDRESULT", resultCode);
                        bundle.putString("APPENDMESSAGE", resultMsg);
                    }
                }
            } catch (SdkCodeException exception) {
                OnePassLogger.e(TAG, AuthCriteria.unmask(""), AuthResp.unscramble("") + exception.getMessage());
                resultCode = exception.getCode();
                resultMsg = exception.getMessage();
            } catch (Exception exception) {
                OnePassLogger.e(TAG, AuthCriteria.unmask(""), AuthResp.unscramble("") + exception.getMessage());
                resultCode = RaonResultCode.ERROR_JSONPARAING;
                resultMsg = exception.getMessage();
            }

            // These three keys are always present: JOBTYPE from the main job, and RESULT and
            // MESSAGE after every override above.
            bundle.putString("JOBTYPE", this.jobInfo.getMainJob());
            bundle.putInt("RESULT", resultCode);
            bundle.putString("MESSAGE", resultMsg);


            // p7SignedData
            Bundle b = OnePassDataManager.getBundle();
            // Copies signing output from the stored bundle. p7SignedData becomes a byte array and
            // p7SignedDataList a serializable byte[][]. multiSignData becomes a parcelable array
            // of ResponseMultiSignDataContext plus the raw JSON string.
            if (b != null) {
                String p7SignedData = b.getString("p7SignedData");
                if (p7SignedData != null && !p7SignedData.isEmpty()) {
                    byte[] signDataBytes = Base64.decode(p7SignedData, Base64.NO_WRAP);
                    bundle.putByteArray("p7SignedData", signDataBytes);
                }

                String[] signDatas = b.getStringArray("p7SignedDataList");
                if (signDatas != null && signDatas.length > 0) {
                    byte[][] signedDataList = new byte[signDatas.length][];
                    int index = 0;
                    for (String s : signDatas) {
                        signedDataList[index++] = Base64.decode(s, Base64.NO_WRAP);
                    }
                    bundle.putSerializable("p7SignedDataList", signedDataList);
                }

                String multiSignData = b.getString("multiSignData");
                if (multiSignData != null && !multiSignData.isEmpty()) {
                    try {
                        JSONArray jsonArray = new JSONArray(multiSignData);
                        int length = jsonArray.length();
                        ResponseMultiSignDataContext[] multiSignDataContextArr = new ResponseMultiSignDataContext[length];

                        // Each entry needs signReqId, signType and signedData. A missing key
                        // throws JSONException, which is caught below, and then neither multiSign
                        // key is added, because both puts come after the loop.
                        for (int i=0 ; i < length ; i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            ResponseMultiSignDataContext multiSignDataContext = new ResponseMultiSignDataContext();
                            multiSignDataContext.setSignReqId(jsonObject.getString("signReqId"));
                            multiSignDataContext.setSignType(jsonObject.getString("signType"));
                            multiSignDataContext.setSignedData(jsonObject.getString("signedData"));
                            multiSignDataContext.setSignedByteData(Base64.decode(jsonObject.getString("signedData"), Base64.NO_WRAP));
                            multiSignDataContextArr[i] = multiSignDataContext;
                        }
                        bundle.putParcelableArray("multiSignDataParcelable", multiSignDataContextArr);
                        bundle.putString("multiSignData", multiSignData);
                    } catch (Exception e) {
                        OnePassLogger.e(TAG, AuthCriteria.unmask(""), AuthResp.unscramble("") + e.getMessage());
                    }
                }
            }


            // json web token
            if (this.jsonWebToken != null && !this.jsonWebToken.isEmpty()) {
                bundle.putString("JsonWebToken", this.jsonWebToken);
                this.jsonWebToken = null;
            }

            // session key
            if (this.sessionKey != null && !this.sessionKey.isEmpty()) {
                bundle.putString("sessionKey", this.sessionKey);
                this.sessionKey = null;
            }

            // The secret is placed in the bundle in encoded form, and then the array itself is
            // wiped.
            if (this.secretBytes != null) {
                bundle.putString("", Base64.encodeToString(this.secretBytes, Base64.NO_WRAP));
                bundle.putString("", ByteArrayUtil.toHex(this.secretBytes));
                ByteArrayUtil.wipe(this.secretBytes);
            }

            // Dropping the stored bundle keeps signed data and tokens from this round out of the
            // next one.
            OnePassDataManager.setBundle(null);

            message.setData(bundle);
            // clearSession runs before the message is posted, so by the time the listener runs
            // this instance has no context and must get one through setContext before another
            // start.
            clearSession();
            this.resultHandler.sendMessage(message);
            OnePassLogger.d(TAG, AuthCriteria.unmask(""), AuthResp.unscramble(""));
        }

        /**
         * Builds the challenge context sent with the server request. The server challenge is taken
         * from the named field of a protocol message that is a one-element JSON array, and
         * otherwise from the AuthenticationRequest challenge. A failure in the inner parse falls
         * back to that path; a failure in the outer parse leaves the challenge "".
         */
        CustomChallengeContext buildChallengeContext(String serverResponse) {
            String serverChallenge = "";
            OnePassLogger.d(TAG, AuthResp.unscramble(""), AuthCriteria.unmask(""));
            OnePassLogger.i(TAG, AuthResp.unscramble(""), AuthCriteria.unmask("") + serverResponse);
            String protocolMessage;
            try {
                protocolMessage = UAFMessage.fromJson(serverResponse).getUafProtocolMessage();

                String customChallenge = "";
                try {
                    JSONArray jsonArray = new JSONArray(protocolMessage);
                    if(jsonArray.length() == 1) {
                        JSONObject jResult = (JSONObject)jsonArray.get(0);
                        if(jResult.has(AuthResp.unscramble(""))) {
                            customChallenge = jResult.getString(AuthCriteria.unmask(""));
                        }
                    }
                } catch (Exception ignored) {

                }

                if(customChallenge != null && !customChallenge.isEmpty()) {
                    serverChallenge = customChallenge;
                } else {
                    AuthenticationRequest authRequest = new AuthenticationRequest();
                    authRequest.fromJson(protocolMessage);
                    serverChallenge = authRequest.getChallenge();
                }
            } catch (Exception exception) {
                OnePassLogger.e(TAG, AuthResp.unscramble(""), AuthCriteria.unmask("") + exception.getMessage());
            }

            CustomChallengeContext customChallengeContext = new CustomChallengeContext();
            customChallengeContext.setServerChallenge(serverChallenge);

            // A new key is generated only for an empty main job or bioTokenSelect. Otherwise the
            // previous customDataKey, possibly null, goes into the command list.
            if ("".equals(jobInfo.getMainJob()) || "bioTokenSelect".equals(this.currentJob)) {
                KeySource keySrc = new KeySource();
                this.customDataKey = keySrc.generateKey();
            }

            String customData = JobCommandBuilder.buildCommandList(this.jobInfo, this.context, this.customDataKey);
            customChallengeContext.setCustomData(customData);

            OnePassLogger.d(TAG, AuthResp.unscramble(""), AuthCriteria.unmask(""));
            return customChallengeContext;
        }

        /**
         * Replaces the challenge of the server's authentication request with callback_context and
         * wraps the result in a fresh UAFMessage holding only that protocol message. Returns ""
         * when parsing or serializing fails.
         */
        String buildSignedResponse(String message, byte[] callback_context) {
            OnePassLogger.d(TAG, AuthCriteria.unmask(""), AuthResp.unscramble(""));
            OnePassLogger.i(TAG, AuthCriteria.unmask(""), AuthResp.unscramble("") + message);

            String result = "";
            try {
                UAFMessage uafMessage = UAFMessage.fromJson(message);

                String authRequestJson = uafMessage.getUafProtocolMessage();
                AuthenticationRequest authRequest = new AuthenticationRequest();
                authRequest.fromJson(authRequestJson);
                authRequest.setChallenge(callback_context);

                String modifiedJson = authRequest.toJson();
                uafMessage = new UAFMessage();
                uafMessage.setUafProtocolMessage(modifiedJson);

                result = uafMessage.toJson();

            } catch (Exception exception) {
                OnePassLogger.e(TAG, AuthCriteria.unmask(""), AuthResp.unscramble("") + exception.getMessage());
            }

            OnePassLogger.d(TAG, AuthCriteria.unmask(""), AuthResp.unscramble(""));
            return result;
        }

        /**
         * Returns null when OnePassDataManager holds no bundle; otherwise a context carrying its
         * authToken array, which may be null. As a side effect, for the jobs that
         * needsAuthResponse accepts, it replaces challengeContext with a non-empty challenge from
         * the bundle.
         */
        private AdditionalSPassResponseContext readResponseContext() {
            OnePassLogger.d(TAG, AuthResp.unscramble(""), AuthCriteria.unmask(""));
            Bundle bundle = OnePassDataManager.getBundle();
            if (bundle == null) {
                OnePassLogger.w(TAG, AuthResp.unscramble(""), AuthCriteria.unmask(""));
                OnePassLogger.d(TAG, AuthResp.unscramble(""), AuthCriteria.unmask(""));
                return null;
            }

            AdditionalSPassResponseContext responseContext = new AdditionalSPassResponseContext();
            responseContext.setAuthToken(bundle.getStringArray("authToken"));

            if (needsAuthResponse()) {
                String tempChallenge = bundle.getString(AuthResp.unscramble(""));
                if (tempChallenge != null && !tempChallenge.isEmpty()) {
                    OnePassLogger.i(TAG, AuthCriteria.unmask(""), AuthResp.unscramble(""));
                    this.challengeContext = CustomChallengeContext.fromJSON(tempChallenge);
                }
            }

            return responseContext;
        }

        public void setSignedDataList(byte[][] signedDataList) {
            this.signedDataList = signedDataList;
        }

        /**
         * Passes when the job is not p7Sign or no signed data was set. Otherwise the first p7Sign
         * job's single transaction, or its transaction list when the single one is null, is
         * Base64URL-decoded and compared with the signed data. Counts and then each element must
         * match. For example, two transactions against three signed entries gives false.
         */
        private boolean verifyTransactions() {
            OnePassLogger.d(TAG, AuthCriteria.unmask(""), AuthResp.unscramble(""));

            byte[][] signedDataList = this.signedDataList;

            if (!"p7Sign".equals(this.currentJob)) {
                OnePassLogger.d(TAG, AuthCriteria.unmask(""), AuthResp.unscramble(""));
                return true;
            }

            if (signedDataList == null) {
                OnePassLogger.i(TAG, AuthCriteria.unmask(""), AuthResp.unscramble(""));
                OnePassLogger.d(TAG, AuthCriteria.unmask(""), AuthResp.unscramble(""));
                return true;
            }

            String transaction = null;
            String[] transactionList = null;
            byte[][] originalData = null;
            AppendJob[] appendJobList = this.jobInfo.getAppendJobList();
            if (appendJobList != null) {
                for (AppendJob job : appendJobList) {
                    if ("p7Sign".equals(job.getJob())) {
                        transaction = job.getTransaction();
                        transactionList = job.getTransactionList();

                        if(transaction != null) {
                            originalData = new byte[][]{Base64URLHelper.decodeUrl(transaction)};
                        } else if(transactionList != null) {
                            originalData = new byte[transactionList.length][];
                            int index = 0;
                            for(String originalDecData : transactionList) {
                                originalData[index++] = Base64URLHelper.decodeUrl(originalDecData);
                            }
                        }
                        break;
                    }
                }
            }

            // A p7Sign with signed data but no transaction data fails, and so does a list with no
            // p7Sign job.
            if (originalData == null) {
                OnePassLogger.w(TAG, AuthCriteria.unmask(""), AuthResp.unscramble(""));
                return false;
            }

            if(originalData.length != signedDataList.length) {
                OnePassLogger.w(TAG, AuthCriteria.unmask(""), AuthResp.unscramble("") + originalData.length);
                OnePassLogger.w(TAG, AuthCriteria.unmask(""), AuthResp.unscramble("") + signedDataList.length);
                return false;
            }

            int index = 0;
            for (byte[] decData : signedDataList) {
                // Arrays.equals compares contents, so entries must match in order as well as in
                // value.
                if (!Arrays.equals(originalData[index], signedDataList[index])) {
                    OnePassLogger.w(TAG, AuthCriteria.unmask(""), AuthResp.unscramble(""));
                    OnePassLogger.w(TAG, AuthCriteria.unmask(""), AuthResp.unscramble(""));
                    OnePassLogger.printHex(decData);
                    OnePassLogger.w(TAG, AuthCriteria.unmask(""), AuthResp.unscramble(""));
                    OnePassLogger.printHex(originalData[index]);
                    OnePassLogger.d(TAG, AuthCriteria.unmask(""), AuthResp.unscramble(""));
                    return false;
                }
                index++;
            }

            OnePassLogger.i(TAG, AuthCriteria.unmask(""), AuthResp.unscramble(""));
            OnePassLogger.d(TAG, AuthCriteria.unmask(""), AuthResp.unscramble(""));
            return true;
        }


        /**
         * Sets context to null, so setContext is needed before the next start. secretBytes is
         * wiped in place while the field keeps the array.
         */
        private void clearSession() {
            this.context = null;
            this.lastMessage = null;
            ByteArrayUtil.wipe(this.secretBytes);
        }


        /**
         * Returns {assertion text, encoded key id} from the first assertion of the client's
         * authentication response. It returns null on any failure, including an empty assertion
         * list, where get(0) throws and is caught.
         */
        final String[] parseAuthAssertion(String uafAssertion) {
            OnePassLogger.d(TAG, AuthResp.unscramble(""), AuthCriteria.unmask(""));
            OnePassLogger.i(TAG, AuthResp.unscramble(""), AuthCriteria.unmask("") + uafAssertion);

            UAFMessage uafMessage;
            String authResponseJson;
            AuthenticationResponse response;
            String[] result = null;
            try {
                uafMessage = UAFMessage.fromJson(uafAssertion);
                authResponseJson = uafMessage.getUafProtocolMessage();
                response = new AuthenticationResponse();
                response.fromJson(authResponseJson);

                AuthenticatorSignAssertion assertion = response.getAssertions().get(0);
                assertion.decodeAssertion();
                result = new String[2];
                result[0] = assertion.getAssertionText();
                result[1] = assertion.getEncodedKeyId();
            } catch (Exception ex) {
                OnePassLogger.e(TAG, AuthResp.unscramble(""), AuthCriteria.unmask("") + ex.getMessage());
            }

            OnePassLogger.d(TAG, AuthResp.unscramble(""), AuthCriteria.unmask(""));
            return result;
        }

        /**
         * Read by showPlainView on the next start; it does not affect a round already in progress.
         */
        public void setUsePlainView(boolean usePlainView) {
            this.usePlainView = usePlainView;
        }

        public void setPlainCharset(String plainCharset) {
            this.plainCharset = plainCharset;
        }

        public void setUiHandler(Handler uiHandler) {
            this.uiHandler = uiHandler;
        }

        /**
         * Restores the context that clearSession set to null at the end of the previous round.
         */
        public void setContext(Context context) {
            this.context = context;
        }
    /**
     * Has an empty body, so the calls in onActivityResult have no effect.
     */
    void reserved(String title, String detail) {}

    // Unmasks in place from the end: odd positions from the end XOR 0x03, the others XOR 0x62.
    public static String decodeXor(String encoded) {

        // For example, "Ab": index 1 gives 'b' ^ 0x03 = 'a', and index 0 gives 'A' ^ 0x62 = '#'.
        // An empty input returns an empty string, and a null input throws.
        char[] tmp = new char[encoded.length()];
        for (int i = encoded.length() - 1; i >= 0; i -= 2) {

            char b = encoded.charAt(i);
            tmp[i] = (char)(b ^ 0x03);

            // With an odd length, index 0 is reached by the 0x03 step and the loop stops here, so
            // no index -1 is read.
            if (i-1 < 0) {
                break;
            }
            b = encoded.charAt(i - 1);
            tmp[i - 1] = (char)(b ^ 0x62);
        }
        return new String(tmp);
    }
}

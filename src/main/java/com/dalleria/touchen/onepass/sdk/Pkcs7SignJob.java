/*
 * Signs transaction data with the device's stored bio-auth key and certificate, then reports the
 * outcome to the server and the caller. processJob picks one of three input shapes from the
 * InfoJob: a single Base64URL transaction, a list of them, or an array of MultiSignDataContext
 * items. Each shape is signed through OPBioCertManager by signPkcs7, signPdf or signMultiData.
 * Plain transactions may first be checked against hashes given through setExpectedHashes. The
 * outcome goes into a ReportP7SignContext that is posted over HTTP, while sendResult packs the
 * fields into a Bundle for the caller's Handler and then wipes the job's state.
 */
package com.dalleria.touchen.onepass.sdk;

import com.priretec.fido.uaf.protocol.ServerData;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;

import com.priretec.fido.uaf.util.Base64URLHelper;
import com.google.gson.JsonArray;
import com.dalleria.common.http.RaonHttpRequest;
import com.dalleria.common.logger.OPLoggerManager;
import com.dalleria.common.logger.OnePassLogger;
import com.dalleria.ksw.RSKSWException;
import com.dalleria.touchen.onepass.biocertmanager.OPBioCertManager;
import com.dalleria.touchen.onepass.biocertmanager.exception.RaonException;
import com.dalleria.touchen.onepass.sdk.biokey.BioAuthKeyManager;
import com.dalleria.touchen.onepass.sdk.common.ByteArrayUtil;
import com.dalleria.oms.asm.context.MultiSignDataContext;
import com.dalleria.touchen.onepass.sdk.context.ReportP7SignContext;
import com.dalleria.oms.asm.context.ResponseMultiSignDataContext;
import com.dalleria.touchen.onepass.sdk.job.OnePassDataManager;
import com.dalleria.touchen.onepass.sdk.job.ServerConfig;
import com.dalleria.touchen.onepass.sdk.m.SdkCodeException;
import com.dalleria.touchen.onepass.sdk.structs.InfoJob;

import java.util.Arrays;
import com.dalleria.touchen.onepass.sdk.common.RaonResultCode;

/**
 * Holds one signing job at a time. The fields filled during processJob (signedData,
 * signedDataList, multiSignResults, rValue, signingKey) are read later by sendResult, so the two
 * calls share state and must run on the same instance.
 */
public class Pkcs7SignJob {
    private static final String TAG = "OPPkcs7Sign";

    private final String requestId = "";
    private final String deviceId = "";
    private final String serverUrl = "";
    private final String nonce = "";
    private final String appId = "";

    private Context context = null;
    private Handler callbackHandler = null;
    /**
     * Handles the HTTP reply to the report posted at the end of processJob; it gets this instance
     * so it can work with the job's state.
     */
    private Handler resultHandler = new SessionResultHandler(this);
    /**
     * Set only in the single-transaction path; sendResult forwards it under a PDF or PKCS#7 key
     * depending on the transaction type.
     */
    private byte[] signedData = null;
    /**
     * One slot per entry of the transaction list. Slots after the first failed signature stay
     * null.
     */
    private byte[][] signedDataList = null;
    private InfoJob jobInfo = null;
    /**
     * Taken from the last successful signing Bundle in each path and forwarded by sendResult only
     * when non-null.
     */
    private byte[] rValue = null;
    /**
     * Filled only by the multi-sign path. sendResult later attaches the decoded signature bytes to
     * each entry before passing the array on.
     */
    private ResponseMultiSignDataContext[] multiSignResults = null;
    /**
     * Optional. When null, verifyTransactions accepts any input; when set, its order must match
     * the order of the transactions.
     */
    private byte[][] expectedHashes = null;

    String jsonWebToken = null;
    String sessionKey = null;
    /**
     * Despite its name, this holds the certificate bytes that the signing helpers loaded.
     * sendResult and clear zero it.
     */
    private byte[] signingKey = null;

    /**
     * The Handler receives the final result Bundle from sendResult. The Context is used for every
     * key-manager and OPBioCertManager lookup, so it must stay set until signing ends.
     */
    public Pkcs7SignJob(Context context, Handler callbackHandler) {
        this.context = context;
        this.callbackHandler = callbackHandler;
    }

    /**
     * Signs the job and posts the report, but does not call sendResult on success. In that case
     * the reply is delivered to resultHandler instead. Only an exception thrown here leads
     * straight to sendResult with ERROR_NORMAL_EXCEPTION.
     */
    public void processJob(InfoJob jobInfo) {
        try {
            this.jobInfo = jobInfo;

            String transType = jobInfo.getTransType();
            transType = (transType == null) ? "" : transType;

            int resultCode = 0;
            String resultMsg = "";
            byte[] transData = null;
            byte[] signedData = null;

            ReportP7SignContext p7SignContext = new ReportP7SignContext();
            Bundle result = null;

            // A single transaction takes priority: getTransactionList and getMultiSignData are not
            // consulted when getTransaction is non-null.
            if (this.jobInfo.getTransaction() != null) {
                // The single transaction is wrapped in a one-element array, so expectedHashes must
                // hold exactly one entry here, or verification fails on the length check.
                boolean verifyResults = this.verifyTransactions(new String[] { this.jobInfo.getTransaction() });
                if (verifyResults) {
                    transData = Base64URLHelper.decodeUrl(this.jobInfo.getTransaction());
                    new String(transData);

                    // The transaction type picks PDF signing or PKCS#7 signing. The same test
                    // appears in the list loop and in sendResult, so the two places must stay in
                    // step.
                    if ("".equalsIgnoreCase(transType)) {
                        result = signPdf(transData, this.jobInfo.getSignReqDt());
                    } else {
                        result = signPkcs7(transData, this.jobInfo.getSignReqDt());
                    }
                    resultCode = result.getInt("resultCode");
                    resultMsg = result.getString("resultMsg");

                    // On failure the code and message still reach the report, but signedData stays
                    // null, so sendResult adds no signed-data entry.
                    if (resultCode == RaonResultCode.RESULT_OK) {
                        this.signedData = result.getByteArray("signedData");
                        OnePassLogger.i(TAG, SdkCodeException.decodeString(""), ServerData.decodeString("") + Base64.encodeToString(this.signedData, Base64.NO_WRAP));

                        p7SignContext.setSignedData(Base64.encodeToString(this.signedData, Base64.NO_WRAP));
                        // rValue comes from the same result Bundle as the signature, so it belongs
                        // to this one signing call.
                        this.rValue = result.getByteArray(SdkCodeException.decodeString(""));
                    }
                } else {
                    resultMsg = ServerData.decodeString("");
                    resultCode = RaonResultCode.ERROR_DISMATCH_PLAIN;
                }
            } else if (this.jobInfo.getTransactionList() == null) {
                // Both a null array and an empty array are reported as ERROR_PLAIN_NULL before any
                // key is loaded.
                if (this.jobInfo.getMultiSignData() == null || this.jobInfo.getMultiSignData().length <= 0) {
                    resultCode = RaonResultCode.ERROR_PLAIN_NULL;
                    resultMsg = ServerData.decodeString("");
                } else {
                    // Multi-sign data is not checked by verifyTransactions; expectedHashes plays
                    // no part in this path.
                    result = this.signMultiData(this.jobInfo.getMultiSignData());
                    resultCode = result.getInt("resultCode");

                    if (resultCode == RaonResultCode.RESULT_OK) {
                        // The array is stored under the key "signedData". It holds one entry per
                        // input item, in input order.
                        this.multiSignResults = (ResponseMultiSignDataContext[]) result.getParcelableArray("signedData");

                        // Each entry's JSON is logged only when logging is writable, so the loop
                        // costs nothing otherwise.
                        if (OPLoggerManager.GetIsWritableLog()) {
                            OnePassLogger.i(TAG, SdkCodeException.decodeString(""), ServerData.decodeString("") + this.multiSignResults.length);
                            for (ResponseMultiSignDataContext resultContext : this.multiSignResults) {
                                OnePassLogger.i(TAG, SdkCodeException.decodeString(""), ServerData.decodeString("") + resultContext.toJSON());
                            }
                        }

                        p7SignContext.setMultiSignedData(this.multiSignResults);
                        this.rValue = result.getByteArray(SdkCodeException.decodeString(""));
                    }
                }
            } else {
                // Every element is signed in turn. The overall resultCode is whatever the last
                // signing call returned, so one failure stops the loop and becomes the reported
                // result.
                String[] transactionList = this.jobInfo.getTransactionList();
                // The list is allocated before verification, so it is non-null even when
                // verification fails, and sendResult then forwards an array of nulls.
                this.signedDataList = new byte[transactionList.length][];
                String[] base64SignedDataList = new String[transactionList.length];

                // All transactions are checked together before any signing starts, so a single
                // mismatch means nothing is signed.
                boolean verifyResults = this.verifyTransactions(transactionList);
                if (verifyResults) {
                    for (int i = 0; i < transactionList.length; i++) {
                        transData = Base64URLHelper.decodeUrl(transactionList[i]);
                        if ("".equalsIgnoreCase(transType)) {
                            result = this.signPdf(transData, this.jobInfo.getSignReqDt());
                        } else {
                            result = this.signPkcs7(transData, this.jobInfo.getSignReqDt());
                        }
                        resultCode = result.getInt("resultCode");
                        resultMsg = result.getString("resultMsg");

                        // A failed signature ends the loop at once. For example, with three
                        // transactions where the second fails, signedDataList ends as {bytes,
                        // null, null} and the second call's code and message are reported.
                        if (resultCode != RaonResultCode.RESULT_OK) {
                            break;
                        } else {
                            signedData = result.getByteArray("signedData");
                            this.signedDataList[i] = signedData;
                            base64SignedDataList[i] = Base64.encodeToString(signedData, Base64.NO_WRAP);
                        }
                    }

                    // The Base64 list goes into the report only when every element was signed;
                    // after a break, resultCode holds the failure and this block is skipped.
                    if (resultCode == RaonResultCode.RESULT_OK) {
                        // result here is the Bundle from the last loop iteration, so rValue comes
                        // from the final transaction's signing.
                        this.rValue = result.getByteArray(SdkCodeException.decodeString(""));
                        OnePassLogger.i(TAG, ServerData.decodeString(""), SdkCodeException.decodeString("") + base64SignedDataList);

                        p7SignContext.setSignedDataList(base64SignedDataList);
                    }
                } else {
                    resultMsg = ServerData.decodeString("");
                    resultCode = RaonResultCode.ERROR_DISMATCH_PLAIN;
                }
            }

            // The transaction id comes from the last server response held by OnePassDataManager,
            // not from this job.
            p7SignContext.setTrId(OnePassDataManager.getLastResponse());
            // A success code is reported as a fixed literal and any other code as its decimal
            // text. For example, a failure code 3000 becomes "3000".
            p7SignContext.setResultCode(resultCode == RaonResultCode.RESULT_OK ? "" : String.valueOf(resultCode));
            p7SignContext.setResultMessage(resultMsg);

            // The report is sent in every path, failure included. Its reply goes to resultHandler,
            // which lets this method return before the job finishes.
            RaonHttpRequest.response(context, ServerConfig.getDeviceBizUrl(), "", p7SignContext.toJSON(), resultHandler);
        } catch (Exception e) {
            OnePassLogger.e(TAG, SdkCodeException.decodeString(""), ServerData.decodeString("") + e.getMessage());
            sendResult(RaonResultCode.ERROR_NORMAL_EXCEPTION, SdkCodeException.decodeString(""));
        }

        OnePassLogger.d(TAG, ServerData.decodeString(""), SdkCodeException.decodeString(""));
    }

    /**
     * Loads the key material once and signs every item with it, returning a Bundle with
     * resultCode, resultMsg and, on success, a parcelable array under "signedData". Missing key
     * material gives an early return with a specific error code: ERROR_P7SIGN_TOKENDATA_NULL,
     * ERROR_P7SIGN_PUREKEY_NULL or ERROR_P7SIGN_CERTIFICATE_NULL.
     */
    private Bundle signMultiData(MultiSignDataContext[] signDatas) {
        OnePassLogger.d(TAG, ServerData.decodeString(""), SdkCodeException.decodeString(""));
        Bundle result = new Bundle();
        int resultCode = 0;
        String resultMsg = "";
        BioAuthKeyManager keyManager = null;

        byte[] privateKey = null;
        byte[] encryptPrivateKey = null;
        byte[] certificate = null;
        try {
            // All three loads happen before any null check, so the first missing piece found in
            // that order decides the error code.
            keyManager = BioAuthKeyManager.getInstance(this.context);
            privateKey = keyManager.loadPrivateKey();
            encryptPrivateKey = keyManager.loadEncPrivateKey();
            certificate = keyManager.loadCertificate();

            if (privateKey == null) {
                OnePassLogger.e(TAG, ServerData.decodeString(""), SdkCodeException.decodeString(""));
                resultCode = RaonResultCode.ERROR_P7SIGN_TOKENDATA_NULL;
                resultMsg = ServerData.decodeString("");

                result.putInt("resultCode", resultCode);
                result.putString("resultMsg", resultMsg);
                OnePassLogger.d(TAG, SdkCodeException.decodeString(""), ServerData.decodeString(""));

                return result;
            }

            if (encryptPrivateKey == null) {
                OnePassLogger.e(TAG, SdkCodeException.decodeString(""), ServerData.decodeString(""));
                resultCode = RaonResultCode.ERROR_P7SIGN_PUREKEY_NULL;
                resultMsg = SdkCodeException.decodeString("");

                result.putInt("resultCode", resultCode);
                result.putString("resultMsg", resultMsg);

                OnePassLogger.d(TAG, ServerData.decodeString(""), SdkCodeException.decodeString(""));
                return result;
            }

            if (certificate == null) {
                OnePassLogger.e(TAG, ServerData.decodeString(""), SdkCodeException.decodeString(""));
                resultCode = RaonResultCode.ERROR_P7SIGN_CERTIFICATE_NULL;
                resultMsg = ServerData.decodeString("");

                result.putInt("resultCode", resultCode);
                result.putString("resultMsg", resultMsg);
                OnePassLogger.d(TAG, SdkCodeException.decodeString(""), ServerData.decodeString(""));

                return result;
            }

            // One OPBioCertManager serves every item in the loop.
            OPBioCertManager certManager = new OPBioCertManager(context);

            // This array has the same length as the input, and slot i holds the response for
            // signDatas[i].
            ResponseMultiSignDataContext[] responseMultiSignDataContexts = new ResponseMultiSignDataContext[signDatas.length];
            for (int i = 0; i < signDatas.length; i++) {
                MultiSignDataContext signData = signDatas[i];

                OnePassLogger.i(TAG, SdkCodeException.decodeString(""), ServerData.decodeString("") + signData.getSignType());

                // signType selects PKCS#1 signing, which takes no request date, or the PDF and
                // PKCS#7 path. Inside that path, tranType picks between pdfSign and p7Sign.
                if ("".equals(signData.getSignType())) {
                    result = certManager.p1Sign(signData.getTranDataToByte(), certificate, encryptPrivateKey, privateKey, null);
                } else if ("".equals(signData.getSignType())) {
                    OnePassLogger.i(TAG, SdkCodeException.decodeString(""), ServerData.decodeString("") + signData.getTranType());

                    if ("".equalsIgnoreCase(signData.getTranType())) {
                        result = certManager.pdfSign(signData.getTranDataToByte(), certificate, encryptPrivateKey, privateKey,
                                signData.getSignReqDtToByte());
                    } else {
                        result = certManager.p7Sign(signData.getTranDataToByte(), certificate, encryptPrivateKey, privateKey,
                                signData.getSignReqDtToByte());
                    }
                }

                // The signature bytes are stored as Base64 without line wraps; sendResult decodes
                // them with the same flag.
                if (result.getInt("resultCode") == RaonResultCode.RESULT_OK) {
                    ResponseMultiSignDataContext responseMultiSignDataContext = new ResponseMultiSignDataContext();
                    responseMultiSignDataContext.setSignReqId(signData.getSignReqId());
                    responseMultiSignDataContext.setSignType(signData.getSignType());
                    responseMultiSignDataContext.setSignedData(Base64.encodeToString(result.getByteArray("signedData"), Base64.NO_WRAP));

                    responseMultiSignDataContexts[i] = responseMultiSignDataContext;
                } else {
                    // the failing signer's result is returned as it is
                    return result;
                }
            }

            // The item results go into the Bundle returned by the last successful signing call, so
            // any other keys in it, such as the rValue entry, reach processJob.
            result.putParcelableArray("signedData", responseMultiSignDataContexts);
            // The certificate is kept only after every item succeeds; an early return leaves
            // signingKey unchanged.
            this.signingKey = certificate;

            // The keys are zeroed here and again in the finally block, which also covers early
            // returns and exceptions.
            this.clearBytes(encryptPrivateKey);
            this.clearBytes(privateKey);

            OnePassLogger.d(TAG, SdkCodeException.decodeString(""), ServerData.decodeString(""));
            return result;
        } catch (RSKSWException e) {
            OnePassLogger.e(TAG, SdkCodeException.decodeString(""), ServerData.decodeString("") + e.getMessage());
            OnePassLogger.e(TAG, SdkCodeException.decodeString(""), ServerData.decodeString("") + e.errorCode);
            resultCode = e.errorCode;
            resultMsg = e.getMessage();
        } catch (RaonException e) {
            OnePassLogger.e(TAG, SdkCodeException.decodeString(""), ServerData.decodeString("") + e.getMessage());
            OnePassLogger.e(TAG, SdkCodeException.decodeString(""), ServerData.decodeString("") + e.getCode());
            resultCode = e.getCode();
            resultMsg = e.getMessage();
        } catch (SdkCodeException e) {
            OnePassLogger.e(TAG, SdkCodeException.decodeString(""), ServerData.decodeString("") + e.getMessage());
            OnePassLogger.e(TAG, SdkCodeException.decodeString(""), ServerData.decodeString("") + e.getCode());
            resultCode = e.getCode();
            resultMsg = e.getMessage();
        } catch (Exception e) {
            OnePassLogger.e(TAG, SdkCodeException.decodeString(""), ServerData.decodeString("") + e.getMessage());
            resultCode = RaonResultCode.ERROR_P7SIGN_EXCEPTION;
            resultMsg = e.getMessage();
        } finally {
            this.clearBytes(encryptPrivateKey);
            this.clearBytes(privateKey);
        }
        // Reached only after a caught exception. The new Bundle then carries just the code and
        // message, with no signed data.
        result.putInt("resultCode", resultCode);
        result.putString("resultMsg", resultMsg);
        OnePassLogger.d(TAG, SdkCodeException.decodeString(""), ServerData.decodeString(""));
        return result;
    }

    /**
     * Signs one transaction as PKCS#7. The checks, error codes and key zeroing match
     * signMultiData, but the Bundle from p7Sign is returned unchanged on the normal path.
     */
    private Bundle signPkcs7(byte[] trandata, byte[] signReqDt) {
        OnePassLogger.d(TAG, SdkCodeException.decodeString(""), ServerData.decodeString(""));
        Bundle result = new Bundle();
        int resultCode = 0;
        String resultMsg = "";
        BioAuthKeyManager keyManager = null;

        byte[] privateKey = null;
        byte[] encryptPrivateKey = null;
        byte[] certificate = null;
        try {
            keyManager = BioAuthKeyManager.getInstance(this.context);
            privateKey = keyManager.loadPrivateKey();
            encryptPrivateKey = keyManager.loadEncPrivateKey();
            certificate = keyManager.loadCertificate();

            if (privateKey == null) {
                OnePassLogger.e(TAG, SdkCodeException.decodeString(""), ServerData.decodeString(""));
                resultCode = RaonResultCode.ERROR_P7SIGN_TOKENDATA_NULL;
                resultMsg = SdkCodeException.decodeString("");

                result.putInt("resultCode", resultCode);
                result.putString("resultMsg", resultMsg);
                OnePassLogger.d(TAG, ServerData.decodeString(""), SdkCodeException.decodeString(""));
                return result;
            }

            if (encryptPrivateKey == null) {
                OnePassLogger.e(TAG, ServerData.decodeString(""), SdkCodeException.decodeString(""));
                resultCode = RaonResultCode.ERROR_P7SIGN_PUREKEY_NULL;
                resultMsg = ServerData.decodeString("");

                result.putInt("resultCode", resultCode);
                result.putString("resultMsg", resultMsg);
                OnePassLogger.d(TAG, SdkCodeException.decodeString(""), ServerData.decodeString(""));
                return result;
            }

            if (certificate == null) {
                OnePassLogger.e(TAG, SdkCodeException.decodeString(""), ServerData.decodeString(""));
                resultCode = RaonResultCode.ERROR_P7SIGN_CERTIFICATE_NULL;
                resultMsg = SdkCodeException.decodeString("");

                result.putInt("resultCode", resultCode);
                result.putString("resultMsg", resultMsg);
                OnePassLogger.d(TAG, ServerData.decodeString(""), SdkCodeException.decodeString(""));
                return result;
            }

            OPBioCertManager certManager = new OPBioCertManager(this.context);
            // signReqDt is passed through as is. Whether p7Sign accepts null here depends on
            // OPBioCertManager.
            result = certManager.p7Sign(trandata, certificate, encryptPrivateKey, privateKey, signReqDt);
            // The certificate is recorded even if p7Sign reported a failure code in its Bundle,
            // because only exceptions skip this line.
            this.signingKey = certificate;

            this.clearBytes(encryptPrivateKey);
            this.clearBytes(privateKey);
            this.clearBytes(null);
            this.clearBytes(null);

            OnePassLogger.d(TAG, ServerData.decodeString(""), SdkCodeException.decodeString(""));
            return result;
        } catch (RSKSWException e) {
            OnePassLogger.e(TAG, ServerData.decodeString(""), SdkCodeException.decodeString("") + e.getMessage());
            OnePassLogger.e(TAG, ServerData.decodeString(""), SdkCodeException.decodeString("") + e.errorCode);
            resultCode = e.errorCode;
            resultMsg = e.getMessage();
        } catch (RaonException e) {
            OnePassLogger.e(TAG, ServerData.decodeString(""), SdkCodeException.decodeString("") + e.getMessage());
            OnePassLogger.e(TAG, ServerData.decodeString(""), SdkCodeException.decodeString("") + e.getCode());
            resultCode = e.getCode();
            resultMsg = e.getMessage();
        } catch (SdkCodeException e) {
            OnePassLogger.e(TAG, ServerData.decodeString(""), SdkCodeException.decodeString("") + e.getMessage());
            OnePassLogger.e(TAG, ServerData.decodeString(""), SdkCodeException.decodeString("") + e.getCode());
            resultCode = e.getCode();
            resultMsg = e.getMessage();
        } catch (Exception e) {
            OnePassLogger.e(TAG, ServerData.decodeString(""), SdkCodeException.decodeString("") + e.getMessage());
            resultCode = RaonResultCode.ERROR_P7SIGN_EXCEPTION;
            resultMsg = e.getMessage();
        } finally {
            this.clearBytes(encryptPrivateKey);
            this.clearBytes(privateKey);
            this.clearBytes(null);
            this.clearBytes(null);
        }
        result.putInt("resultCode", resultCode);
        result.putString("resultMsg", resultMsg);
        OnePassLogger.d(TAG, ServerData.decodeString(""), SdkCodeException.decodeString(""));
        return result;
    }

    /**
     * Same flow as signPkcs7 but calls pdfSign. Unlike its siblings it has no separate
     * SdkCodeException handler, so such exceptions fall into the generic ERROR_P7SIGN_EXCEPTION
     * branch.
     */
    private Bundle signPdf(byte[] trandata, byte[] signReqDt) {
        OnePassLogger.d(TAG, ServerData.decodeString(""), SdkCodeException.decodeString(""));
        Bundle result = new Bundle();
        int resultCode = 0;
        String resultMsg = "";
        BioAuthKeyManager keyManager = null;

        byte[] privateKey = null;
        byte[] encryptPrivateKey = null;
        byte[] certificate = null;
        try {
            keyManager = BioAuthKeyManager.getInstance(this.context);
            privateKey = keyManager.loadPrivateKey();
            encryptPrivateKey = keyManager.loadEncPrivateKey();
            certificate = keyManager.loadCertificate();

            if (privateKey == null) {
                OnePassLogger.e(TAG, ServerData.decodeString(""), SdkCodeException.decodeString(""));
                resultCode = RaonResultCode.ERROR_P7SIGN_TOKENDATA_NULL;
                resultMsg = ServerData.decodeString("");

                result.putInt("resultCode", resultCode);
                result.putString("resultMsg", resultMsg);
                OnePassLogger.d(TAG, SdkCodeException.decodeString(""), ServerData.decodeString(""));
                return result;
            }

            if (encryptPrivateKey == null) {
                OnePassLogger.e(TAG, SdkCodeException.decodeString(""), ServerData.decodeString(""));
                resultCode = RaonResultCode.ERROR_P7SIGN_PUREKEY_NULL;
                resultMsg = SdkCodeException.decodeString("");

                result.putInt("resultCode", resultCode);
                result.putString("resultMsg", resultMsg);
                OnePassLogger.d(TAG, ServerData.decodeString(""), SdkCodeException.decodeString(""));
                return result;
            }

            if (certificate == null) {
                OnePassLogger.e(TAG, ServerData.decodeString(""), SdkCodeException.decodeString(""));
                resultCode = RaonResultCode.ERROR_P7SIGN_CERTIFICATE_NULL;
                resultMsg = ServerData.decodeString("");

                result.putInt("resultCode", resultCode);
                result.putString("resultMsg", resultMsg);
                OnePassLogger.d(TAG, SdkCodeException.decodeString(""), ServerData.decodeString(""));
                return result;
            }

            OPBioCertManager certManager = new OPBioCertManager(this.context);
            // As in signPkcs7, a failure code in pdfSign's Bundle still leaves signingKey set.
            result = certManager.pdfSign(trandata, certificate, encryptPrivateKey, privateKey, signReqDt);
            this.signingKey = certificate;

            this.clearBytes(encryptPrivateKey);
            this.clearBytes(privateKey);
            this.clearBytes(null);
            this.clearBytes(null);

            OnePassLogger.d(TAG, SdkCodeException.decodeString(""), ServerData.decodeString(""));
            return result;
        } catch (RSKSWException e) {
            OnePassLogger.e(TAG, SdkCodeException.decodeString(""), ServerData.decodeString("") + e.getMessage());
            OnePassLogger.e(TAG, SdkCodeException.decodeString(""), ServerData.decodeString("") + e.errorCode);
            resultCode = e.errorCode;
            resultMsg = e.getMessage();
        } catch (RaonException e) {
            OnePassLogger.e(TAG, SdkCodeException.decodeString(""), ServerData.decodeString("") + e.getMessage());
            OnePassLogger.e(TAG, SdkCodeException.decodeString(""), ServerData.decodeString("") + e.getCode());
            resultCode = e.getCode();
            resultMsg = e.getMessage();
        } catch (Exception e) {
            OnePassLogger.e(TAG, SdkCodeException.decodeString(""), ServerData.decodeString("") + e.getMessage());
            resultCode = RaonResultCode.ERROR_P7SIGN_EXCEPTION;
            resultMsg = e.getMessage();
        } finally {
            this.clearBytes(encryptPrivateKey);
            this.clearBytes(privateKey);
            this.clearBytes(null);
            this.clearBytes(null);
        }
        result.putInt("resultCode", resultCode);
        result.putString("resultMsg", resultMsg);
        OnePassLogger.d(TAG, SdkCodeException.decodeString(""), ServerData.decodeString(""));
        return result;
    }

    private byte[] getCertificate() {
        OnePassLogger.d(TAG, SdkCodeException.decodeString(""), ServerData.decodeString(""));
        byte[] certificate = null;

        try {
            BioAuthKeyManager bioAuthKeyManager = BioAuthKeyManager.getInstance(this.context);
            certificate = bioAuthKeyManager.loadPrivateKey();
        } catch (Exception e) {
            OnePassLogger.e(TAG, SdkCodeException.decodeString(""), ServerData.decodeString("") + e.getMessage());
        }

        if (certificate == null) {
            OnePassLogger.w(TAG, SdkCodeException.decodeString(""), ServerData.decodeString(""));
        }
        OnePassLogger.d(TAG, SdkCodeException.decodeString(""), ServerData.decodeString(""));
        return certificate;
    }

    /**
     * After this call context is null, so setContext must be called before this instance runs
     * another job.
     */
    public void clear() {
        this.context = null;
        this.jsonWebToken = null;
        this.sessionKey = null;
        this.clearBytes(signingKey);
    }

    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * Zeroes the array in place through ByteArrayUtil, so every holder of that array sees the
     * zeros.
     */
    public void clearBytes(byte[] bytes) {
        ByteArrayUtil.zeroize(bytes);
    }

    /**
     * Builds the caller's result Bundle from the job's state, sends it and then resets the
     * instance. It needs jobInfo to be set, because it reads getMainJob and getTransType.
     */
    void sendResult(int code, String message) {
        OnePassLogger.d(TAG, ServerData.decodeString(""), SdkCodeException.decodeString(""));
        OnePassLogger.i(TAG, ServerData.decodeString(""), SdkCodeException.decodeString("") + code);
        OnePassLogger.i(TAG, ServerData.decodeString(""), SdkCodeException.decodeString("") + message);

        // The Message is obtained before the Bundle is built, and the Bundle is attached just
        // before sending.
        Message msg = callbackHandler.obtainMessage();
        final Bundle resultObj = new Bundle();
        resultObj.putString("JOBTYPE", this.jobInfo.getMainJob());
        resultObj.putInt("RESULT", code);
        resultObj.putString("MESSAGE", message);
        // The key name depends on the job's transaction type and uses the same test as processJob,
        // so PDF output and PKCS#7 output land under different keys.
        if (this.signedData != null) {
            if ("".equalsIgnoreCase(this.jobInfo.getTransType()))
                resultObj.putByteArray("PDFSignedData", this.signedData);
            else
                resultObj.putByteArray("p7SignedData", this.signedData);
        }
        // signedDataList is added as a Serializable byte[][], so any null slots left after a
        // failure are kept.
        if (this.signedDataList != null) {
            if ("".equalsIgnoreCase(this.jobInfo.getTransType()))
                resultObj.putSerializable("PDFSignedDataList", this.signedDataList);
            else
                resultObj.putSerializable("p7SignedDataList", this.signedDataList);
        }
        // The JSON array is built from the entries before their byte data is set. The parcelable
        // array is added afterward and carries both forms.
        if (this.multiSignResults != null && this.multiSignResults.length > 0) {
            JsonArray jsonArray = new JsonArray();
            for (ResponseMultiSignDataContext context : this.multiSignResults) {
                jsonArray.add(context.toJsonObject());
            }
            resultObj.putString("multiSignData", jsonArray.toString());

            // j rises in step with i, so each entry gets the decode of its own Base64 signature.
            // For two entries, index 0 is decoded into 0 and index 1 into 1.
            for (int i = 0, j = 0; i < multiSignResults.length; i++) {
                multiSignResults[j++].setSignedByteData(Base64.decode(multiSignResults[i].getSignedData(), Base64.NO_WRAP));
            }
            resultObj.putParcelableArray("multiSignDataParcelable", this.multiSignResults);
        }
        if (this.rValue != null) {
            resultObj.putByteArray("RValue", this.rValue);
        }
        if (this.jsonWebToken != null && !this.jsonWebToken.isEmpty()) {
            resultObj.putString("JsonWebToken", this.jsonWebToken);
        }
        if (this.sessionKey != null && !this.sessionKey.isEmpty()) {
            resultObj.putString("sessionKey", this.sessionKey);
        }
        // The certificate is written out in two encodings, then zeroed so the bytes do not stay in
        // this object after delivery.
        if (this.signingKey != null) {
            resultObj.putString("", Base64.encodeToString(this.signingKey, Base64.NO_WRAP));
            resultObj.putString("", ByteArrayUtil.toHexString(this.signingKey));
            this.clearBytes(this.signingKey);
        }

        // Clears the data manager's stored Bundle and resets the shared BioAuthKeyManager instance
        // before the result leaves. Any key-manager state therefore does not carry over to the
        // next job.
        OnePassDataManager.setBundle(null);
        BioAuthKeyManager.resetInstance();
        msg.setData(resultObj);
        // Delivery runs on the callback Handler's looper; this call returns at once.
        this.callbackHandler.sendMessage(msg);
        // Runs after sending, so the Bundle has already copied the references it needs. It nulls
        // the context and wipes the certificate again.
        this.clear();
    }

    /**
     * Must be called before processJob for verification to happen, and entry i is compared with
     * transaction i.
     */
    public void setExpectedHashes(byte[][] expectedHashes) {
        this.expectedHashes = expectedHashes;
    }

    /**
     * Returns true when no expected hashes are set. Otherwise the counts must match and each
     * Base64URL-decoded transaction must equal the expected bytes at the same index.
     */
    private boolean verifyTransactions(String[] transactions) {
        OnePassLogger.d(TAG, SdkCodeException.decodeString(""), ServerData.decodeString(""));

        boolean result = true;

        // With no expected values there is nothing to compare against, so every transaction is
        // accepted.
        if (this.expectedHashes == null) {
            OnePassLogger.w(TAG, SdkCodeException.decodeString(""), ServerData.decodeString(""));

            OnePassLogger.d(TAG, SdkCodeException.decodeString(""), ServerData.decodeString(""));
            return true;
        }

        // Checking the count first keeps the indexed loop below from going past either array. For
        // example, 2 transactions against 3 expected entries returns false.
        if (transactions.length != this.expectedHashes.length) {
            OnePassLogger.w(TAG, SdkCodeException.decodeString(""), ServerData.decodeString(""));
            result = false;

            OnePassLogger.d(TAG, SdkCodeException.decodeString(""), ServerData.decodeString(""));
            return false;
        }

        // The loop stops at the first mismatch, after logging both byte arrays in hex for
        // comparison.
        for (int i = 0; i < transactions.length; i++) {
            byte[] transactionHash = Base64URLHelper.decodeUrl(transactions[i]);

            // Arrays.equals compares length and content, so a decoded value that is one byte
            // longer than its expected entry also fails.
            if (!Arrays.equals(transactionHash, this.expectedHashes[i])) {
                OnePassLogger.w(TAG, SdkCodeException.decodeString(""), ServerData.decodeString(""));

                OnePassLogger.w(TAG, SdkCodeException.decodeString(""), ServerData.decodeString(""));
                OnePassLogger.printHex(expectedHashes[i]);

                OnePassLogger.w(TAG, SdkCodeException.decodeString(""), ServerData.decodeString(""));
                OnePassLogger.printHex(transactionHash);

                result = false;
                break;
            }
        }

        if (result) {
            OnePassLogger.i(TAG, SdkCodeException.decodeString(""), ServerData.decodeString(""));
        }
        OnePassLogger.d(TAG, SdkCodeException.decodeString(""), ServerData.decodeString(""));

        return result;
    }
}

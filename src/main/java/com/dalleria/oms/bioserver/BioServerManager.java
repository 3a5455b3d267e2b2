/*
 * Sends biometric service requests (authenticate, register, change, change confirm, verify, lock
 * status check and release) to one HTTP endpoint and hands the results to an Android Handler that
 * the caller supplies. Each request method follows the same path: it fills a request context
 * object, serializes it to JSON, stores the caller's request code, then posts to the URL built
 * from the static base URL and path, with callbackHandler as the reply target. deliverResult wraps
 * a result Bundle in a Message whose what field is the stored request code. The base URL and path
 * are static and shared by all instances.
 */
package com.dalleria.oms.bioserver;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.dalleria.common.http.RaonHttpRequest;
import com.dalleria.common.logger.OnePassLogger;
import com.dalleria.oms.auth.command2.GetInfoCommand;
import com.dalleria.oms.asm.TextUtil;
import com.dalleria.oms.bioserver.context.RequestServiceAuthContext;
import com.dalleria.oms.bioserver.context.RequestServiceChangeConfirmContext;
import com.dalleria.oms.bioserver.context.RequestServiceChangeContext;
import com.dalleria.oms.bioserver.context.RequestServiceLockStatusContext;
import com.dalleria.oms.bioserver.context.RequestServiceRegistContext;
import com.dalleria.oms.bioserver.context.RequestServiceReleaseContext;
import com.dalleria.oms.bioserver.context.RequestServiceVerifyContext;

public class BioServerManager {

    public static final String KEY_RESULTCODE = "resultCode";
    public static final String KEY_RESULTDATA = "resultData";
    public static final String KEY_RESULTMSG = "resultMsg";

    public static final String KEY_LOCKSTATUS = "lockStatus";
    public static final String KEY_LIMITTARGET = "limitTarget";
    public static final String KEY_LOCKDT = "lockDt";
    public static final String KEY_LOCALFAILTYPE = "localFailType";
    public static final String KEY_LOCALFAILCNT = "localFailCnt";
    public static final String KEY_LOCALFAILALLOWCNT = "localFailAllowCnt";

    /**
     * Static, so a change made through SetServiceRequestPath affects every instance;
     * buildRequestUrl appends it to topsUrl to form the request URL.
     */
    private static String serviceRequestPath = "/bioDevice/serviceRequest.do";
    /**
     * Has no default value, so SetTopsUrl must be called before any request is sent.
     */
    private static String topsUrl;

    private static final String TAG = "BioServerManager";
    private Context appContext = null;
    /**
     * Receives the result Messages and stays null until setResultHandler is called.
     */
    private Handler resultHandler = null;
    /**
     * Only one code is held, and each new request replaces the code of the one before. A Bundle
     * delivered after a later request has been sent is therefore tagged with the later code.
     */
    private int requestCode = 0;

    /**
     * Passed to every HTTP call as the reply target; it is built with a reference to this manager.
     */
    private Handler callbackHandler = new BioServerMessageHandler(this);


    /**
     * Keeps the Context for the HTTP calls; the result handler and base URL are set separately.
     */
    public BioServerManager(Context context) {
        OnePassLogger.d(TAG, "BioServerManager", TextUtil.xorTransform(""));
        this.appContext = context;
        OnePassLogger.d(TAG, "BioServerManager", GetInfoCommand.decodeString(""));
    }

    public static String GetServiceRequestPath() {
        return serviceRequestPath;
    }

    public static String GetTopsUrl() {
        return topsUrl;
    }

    public static void SetServiceRequestPath(String serviceRequestPath) {
        BioServerManager.serviceRequestPath = serviceRequestPath;
    }

    public static void SetTopsUrl(String topsUrl) {
        BioServerManager.topsUrl = topsUrl;
    }


    /**
     * Returns nothing itself; results reach the caller through deliverResult, which tags them with
     * requestCode. The other request methods work the same way.
     */
    public void authenticate(String bioData
            , String deviceId
            , String keyId
            , String trId
            , String aaid
            , int requestCode) {
        OnePassLogger.d(TAG, GetInfoCommand.decodeString(""), TextUtil.xorTransform(""));
        RequestServiceAuthContext context = new RequestServiceAuthContext();
        context.setBioData(bioData);
        context.setDeviceId(deviceId);
        context.setKeyId(keyId);
        context.setTrId(trId);
        context.setAaid(aaid);
        String jsonString = context.toJSON();
        // Stored before the request is sent, so the code is already in place for any result
        // delivered for this request.
        this.requestCode = requestCode;
        OnePassLogger.i(TAG, GetInfoCommand.decodeString(""), context.toString());
        OnePassLogger.i(TAG, TextUtil.xorTransform(""), GetInfoCommand.decodeString("") + requestCode);
        // The operation name string differs for each method, while the Context, the URL and
        // callbackHandler are the same for all of them.
        RaonHttpRequest.response(appContext, buildRequestUrl(), "requestServiceAuth", jsonString, this.callbackHandler);
        OnePassLogger.d(TAG, TextUtil.xorTransform(""), GetInfoCommand.decodeString(""));
    }

    public void isEnrollment(){

    }
    /**
     * Sends both the old and the new bioData, along with the site and service ids. changeConfirm,
     * by contrast, takes only the transaction id.
     */
    public void change(String keyId
            , String oldBioData
            , String bioData
            , String deviceId
            , String trId
            , String siteId
            , String svcId
            , int requestCode) {
        OnePassLogger.d(TAG, TextUtil.xorTransform(""), GetInfoCommand.decodeString(""));
        RequestServiceChangeContext context = new RequestServiceChangeContext();
        context.setDeviceId(deviceId);
        context.setKeyId(keyId);
        context.setBioData(bioData);
        context.setOldBioData(oldBioData);
        context.setTrId(trId);
        context.setSiteId(siteId);
        context.setSvcId(svcId);
        String jsonString = context.toJSON();
        this.requestCode = requestCode;
        OnePassLogger.i(TAG, TextUtil.xorTransform(""), context.toString());
        OnePassLogger.i(TAG, GetInfoCommand.decodeString(""), TextUtil.xorTransform("") + requestCode);
        RaonHttpRequest.response(appContext, buildRequestUrl(), "requestServiceChange", jsonString, this.callbackHandler);
        OnePassLogger.d(TAG, GetInfoCommand.decodeString(""), TextUtil.xorTransform(""));
    }

    public void changeConfirm(String trId, int requestCode) {
        OnePassLogger.d(TAG, TextUtil.xorTransform(""), GetInfoCommand.decodeString(""));
        RequestServiceChangeConfirmContext context = new RequestServiceChangeConfirmContext();
        context.setTrId(trId);
        String jsonString = context.toJSON();
        this.requestCode = requestCode;
        OnePassLogger.i(TAG, TextUtil.xorTransform(""), context.toString());
        OnePassLogger.i(TAG, GetInfoCommand.decodeString(""), TextUtil.xorTransform("") + requestCode);
        RaonHttpRequest.response(appContext, buildRequestUrl(), "requestServiceChangeConfirm", jsonString, this.callbackHandler);
        OnePassLogger.d(TAG, GetInfoCommand.decodeString(""), TextUtil.xorTransform(""));
    }

    /**
     * Builds a verify context and posts it as "requestServiceVerify", the same operation name any
     * verify request would use.
     */
    public void changeVerify(String deviceId
            , String keyId
            , String bioData
            , String trId
            , String siteId
            , String svcId
            , String aaid
            , int requestCode) {
        OnePassLogger.d(TAG, GetInfoCommand.decodeString(""), TextUtil.xorTransform(""));
        RequestServiceVerifyContext context = new RequestServiceVerifyContext();
        context.setDeviceId(deviceId);
        context.setKeyId(keyId);
        context.setBioData(bioData);
        context.setTrId(trId);
        context.setSiteId(siteId);
        context.setSvcId(svcId);
        context.setAaid(aaid);
        String jsonString = context.toJSON();
        this.requestCode = requestCode;
        OnePassLogger.i(TAG, GetInfoCommand.decodeString(""), context.toString());
        OnePassLogger.i(TAG, TextUtil.xorTransform(""), GetInfoCommand.decodeString("") + requestCode);
        RaonHttpRequest.response(appContext, buildRequestUrl(), "requestServiceVerify", jsonString, this.callbackHandler);
        OnePassLogger.d(TAG, TextUtil.xorTransform(""), GetInfoCommand.decodeString(""));
    }

    /**
     * Unlike the other requests, this one takes no transaction id; it sends only the key, site,
     * service and device values.
     */
    public void checkLockStatus(String keyId, String siteId, String svcId, String deviceId, int requestCode) {

        OnePassLogger.d(TAG, GetInfoCommand.decodeString(""), TextUtil.xorTransform(""));
        RequestServiceLockStatusContext context = new RequestServiceLockStatusContext();
        context.setKeyId(keyId);
        context.setSiteId(siteId);
        context.setSvcId(svcId);
        context.setDeviceId(deviceId);
        String jsonString = context.toJSON();
        this.requestCode = requestCode;
        OnePassLogger.i(TAG, GetInfoCommand.decodeString(""), context.toString());
        OnePassLogger.i(TAG, TextUtil.xorTransform(""), GetInfoCommand.decodeString("") + requestCode);
        RaonHttpRequest.response(appContext, buildRequestUrl(), "requestServiceChkLockSts", jsonString, this.callbackHandler);
        OnePassLogger.d(TAG, TextUtil.xorTransform(""), GetInfoCommand.decodeString(""));
    }

    /**
     * Releases several keys in one request by passing the whole keyIds array to the context.
     */
    public void deregist(String deviceId, String[] keyIds, String trId, int requestCode) {
        OnePassLogger.d(TAG, TextUtil.xorTransform(""), GetInfoCommand.decodeString(""));
        RequestServiceReleaseContext context = new RequestServiceReleaseContext();
        context.setDeviceId(deviceId);
        context.setKeyIds(keyIds);
        context.setTrId(trId);
        String jsonString = context.toJSON();
        this.requestCode = requestCode;
        OnePassLogger.i(TAG, TextUtil.xorTransform(""), context.toString());
        OnePassLogger.i(TAG, GetInfoCommand.decodeString(""), TextUtil.xorTransform("") + requestCode);
        RaonHttpRequest.response(appContext, buildRequestUrl(), "requestServiceRelease", jsonString, this.callbackHandler);
        OnePassLogger.d(TAG, GetInfoCommand.decodeString(""), TextUtil.xorTransform(""));
    }

    /**
     * Unlike authenticate, registration carries no aaid.
     */
    public void regist(String bioData, String deviceId, String keyId, String trId, int requestCode) {
        OnePassLogger.d(TAG, GetInfoCommand.decodeString(""), TextUtil.xorTransform(""));
        RequestServiceRegistContext context = new RequestServiceRegistContext();
        context.setBioData(bioData);
        context.setDeviceId(deviceId);
        context.setKeyId(keyId);
        context.setTrId(trId);
        String jsonString = context.toJSON();
        this.requestCode = requestCode;
        OnePassLogger.i(TAG, GetInfoCommand.decodeString(""), context.toString());
        OnePassLogger.i(TAG, TextUtil.xorTransform(""), GetInfoCommand.decodeString("") + requestCode);
        RaonHttpRequest.response(appContext, buildRequestUrl(), "requestServiceRegist", jsonString, this.callbackHandler);
        OnePassLogger.d(TAG, TextUtil.xorTransform(""), GetInfoCommand.decodeString(""));
    }

    /**
     * Replaces any earlier handler. While it is null, deliverResult discards results.
     */
    public void setResultHandler(Handler resultHandler) {
        OnePassLogger.d(TAG, GetInfoCommand.decodeString(""), TextUtil.xorTransform(""));
        this.resultHandler = resultHandler;
        OnePassLogger.d(TAG, GetInfoCommand.decodeString(""), TextUtil.xorTransform(""));
    }

    /**
     * Joins the static base URL and path with no separator, so one of them must supply the slash;
     * the default path starts with "/".
     */
    private String buildRequestUrl() {
        OnePassLogger.i(TAG, GetInfoCommand.decodeString(""), TextUtil.xorTransform("") + GetTopsUrl() + GetServiceRequestPath());
        return GetTopsUrl() + GetServiceRequestPath();
    }


    /**
     * Forwards a response bundle to the result handler, tagged with the code of the last request.
     */
    final void deliverResult(Bundle bundle) {
        OnePassLogger.d(TAG, GetInfoCommand.decodeString(""), TextUtil.xorTransform(""));
        // With no handler, the Bundle is logged as a warning and discarded, so the result is lost
        // rather than queued.
        if (this.resultHandler == null) {
            OnePassLogger.w(TAG, GetInfoCommand.decodeString(""), TextUtil.xorTransform(""));
            OnePassLogger.d(TAG, GetInfoCommand.decodeString(""), TextUtil.xorTransform(""));
            return;
        }

        // obtainMessage takes a Message from Android's pool that is already targeted at
        // resultHandler. sendMessage queues it for that handler's thread, and its what field
        // carries the most recent request code.
        Message msg = this.resultHandler.obtainMessage();
        msg.what = this.requestCode;
        msg.setData(bundle);
        this.resultHandler.sendMessage(msg);
        OnePassLogger.d(TAG, GetInfoCommand.decodeString(""), TextUtil.xorTransform(""));
    }

}

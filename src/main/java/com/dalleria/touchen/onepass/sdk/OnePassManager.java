/*
 * Serves as the app-facing entry point of the authentication SDK: static setters forward settings
 * to shared stores such as ServerConfig, OnePassDataManager and ByteArrayUtil, while instance
 * methods check their arguments and queue work on serviceHandler. Each queued request sets the
 * static busy flag and carries the caller's requestCode in a Bundle under WHAT_KEY, with
 * Message.what choosing the auth, registration or device-support path. Results come back through
 * ResponseToApp, which clears busy, takes the CallbackEntry stored under the transaction ID in the
 * static pendingCallbacks table and forwards the response Bundle to that entry's handler. Because
 * busy, pendingCallbacks and currentCallback are static, the busy-checked request methods of all
 * instances share one in-flight slot, and release() on any instance resets that shared state. Push
 * registration instead posts device info JSON to a server and routes the reply to a push result
 * handler.
 */
package com.dalleria.touchen.onepass.sdk;

import com.dalleria.touchen.onepass.sdk.structs.TextDecoder;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.priretec.fido.client.process.UAFFacetID;
import com.priretec.fido.uaf.util.ETRICertificate;
import com.dalleria.common.http.RaonHttpManager;
import com.dalleria.common.http.RaonHttpRequest;
import com.dalleria.common.logger.OPLoggerManager;
import com.dalleria.common.logger.OnePassLogger;
import com.dalleria.touchen.onepass.sdk.callback.IOnePassAsmListUIHelper;
import com.dalleria.touchen.onepass.sdk.common.ByteArrayUtil;
import com.dalleria.touchen.onepass.sdk.common.DeviceInfo;
import com.dalleria.touchen.onepass.sdk.common.JobUtil;
import com.dalleria.touchen.onepass.sdk.common.KeySource;
import com.dalleria.touchen.onepass.sdk.context.AdditionalSPassResponseContext;
import com.dalleria.touchen.onepass.sdk.context.DeviceInfoUpdateContext;
import com.dalleria.touchen.onepass.sdk.m.SdkCodeException;
import com.dalleria.touchen.onepass.sdk.job.OnePassDataManager;
import com.dalleria.touchen.onepass.sdk.job.ServerConfig;
import com.dalleria.touchen.onepass.sdk.structs.AaidPolicy;
import com.dalleria.touchen.onepass.sdk.structs.QrRequestInfo;
import com.dalleria.touchen.onepass.sdk.keymanager.KeyPreferences;
import com.dalleria.touchen.onepass.sdk.keymanager.AuthKeyManager;

import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.SSLSocketFactory;
import com.dalleria.touchen.onepass.sdk.common.RaonResultCode;

/**
 * OnePass SDK의 핵심에 해당하는 API 클래스입니다.<br>
 * OnePass 서버로 사용자 인증/등록, 등록 해제, 등록 정보 조회, 등록 정보 저장을 요청할 수 있습니다.
 */
public class OnePassManager {

    /* RequestCode for inner handling */
    private static final int WHAT_AUTH = 10000;
    /**
     * sendRequest posts WHAT_REGISTRATION for registration, authentication, deregistration and
     * every token operation alike, sendAuthRequest posts WHAT_AUTH, and isSupportedDevice posts
     * WHAT_SUPPORTED, so serviceHandler tells the three paths apart only by Message.what.
     */
    private static final int WHAT_REGISTRATION = 10001;
    private static final int WHAT_SUPPORTED = 10002;
    /**
     * Bundle key under which every queued message carries the caller's requestCode, because
     * Message.what already holds the internal path code above.
     */
    private static final String WHAT_KEY = "WHAT";

    public static final String APPEND_RESULT_CODE = "APPENDRESULT";
    public static final String APPEND_RESULT_MSG = "APPENDMESSAGE";

    /**
     * ASM status - AUTHENTICATION START notification
     */
    public static final int ASM_STATUS_AUTH_START = 1;
    /**
     * ASM status - AUTHENTICATION SUCCESS notification
     */
    public static final int ASM_STATUS_AUTH_SUCCESS = 2;

    /**
     * ASM status - AUTHENTICATION FAIL notification
     */
    public static final int ASM_STATUS_AUTH_FAIL = 3;
    /**
     * ASM status - REGISTRATION START notification
     */
    public static final int ASM_STATUS_REG_START = 4;
    /**
     * ASM status - REGISTRATION SUCCESS notification
     */
    public static final int ASM_STATUS_REG_SUCCESS = 5;
    /**
     * ASM status - REGISTRATION FAIL notification
     */
    public static final int ASM_STATUS_REG_FAIL = 6;

    /**
     * 팝업 화면의 배경 지정 - 기본값
     */
    public static final int BACKGROUND_DEFAULT = 0;
    /**
     * 팝업 화면의 배경 지정 - 반투명
     */
    public static final int BACKGROUND_TRANSLUCENT = -2;
    /**
     * 팝업 화면의 배경 지정 - 투명
     */
    public static final int BACKGROUND_TRANSPARENT = -1;

    public static final String AUTHENTICATOR_FINGERPRINT = "Fingerprint";
    public static final String AUTHENTICATOR_IRIS = "Iris";

    public static final String BIZ_AUTH_3 = "";
    public static final String BIZ_CHANGE_4 = "";
    public static final String BIZ_DREG_2 = "";
    public static final String BIZ_REGCONFIRM_5 = "";
    public static final String BIZ_REG_1 = "";
    public static final String BIZ_REREG_6 = "";
    public static final String BIZ_SIMPLE_AUTH_7 = "";

    /**
     * Result code - RESULT_OK
     */
    public static final short RESULT_OK = 1200;

    /**
     * Response Bundle key names offered to callers; this class itself neither reads nor writes any
     * of these keys and only passes response Bundles through in ResponseToApp.
     */
    public static final String RESULT_DATA = "resultData";

    public static final String RESULT_SECURETOKEN = "securetoken";

    public static final String RESULT_CODE = "resultCode";

    public static final String RESULT_MSG = "resultMsg";

    public static final String RESULT_ISSUPPORTEDDEVICE = "issupporteddevice";

    public static final String RESULT_SUPPORTEDAAIDS = "supportedaaids";

    public static final String RESULT_ASMPROCESSSTATUS = "asmprocessstatus";

    public static final String RESULT_ALLOWEDCOUNT = "allowedaaidcount";

    public static final String RESULT_LOCALFAILCNT = "localFailCnt";

    public static final String RESULT_LOCALFAILALLOWCNT = "localFailAllowCnt";

    public static final String RESULT_LOCALFAILTYPE = "localFailType";

    public static final String RESULT_LOCALFAILLOCKTIME = "localFailLockTime";

    public static final String RESULT_LOCKDT = "lockDt";

    public static final String RESULT_LOCKSTATUS = "lockStatus";

    public static final String RESULT_LIMITTARGET = "limitTarget";

    public static final String RESULT_PLAINDATA = "plainData";

    public static final String RESULT_PLAINDATALIST = "plainDataList";

    public static final String RESULT_CERT_DER = "";

    public static final String RESULT_CERT_PEM = "";

    public static final String RESULT_TRANID = "";

    public static final String RESULT_JWT = "JsonWebToken";

    public static final String RESULT_HTTP_OK = "";

    public static final String RESULT_TRANSACTIONCONTENT = "transactionContent";

    public static final String RESULT_SESSIONKEY = "sessionKey";

    public static final String RESULT_RVALUE = "RValue";

    public static final String RESULT_PDFSIGNEDDATA = "PDFSignedData";

    public static final String RESULT_P7SIGNEDDATA = "p7SignedData";

    public static final String RESULT_P7SIGNEDDATALIST = "p7SignedDataList";

    public static final String RESULT_PDFSIGNEDDATALIST = "PDFSignedDataList";

    public static final String RESULT_MULTISIGNDATA = "multiSignData";

    public static final String RESULT_MULTISIGNDATA_PARCELABLE = "multiSignDataParcelable";

    public static final String RESULT_MULTISIGNEDDATA_SIGNREQID = "signReqId";

    public static final String RESULT_MULTISIGNEDDATA_SIGNTYPE = "signType";

    public static final String RESULT_MULTISIGNEDDATA_SIGNEDDATA = "signedData";

    /**
     * Static targets for the static RegistrationPush, which has no instance to hold them; each
     * call overwrites both, and the instance registrationPush also overwrites lastRequestCode, so
     * only the latest push request's code survives. It stays -1 until the first call.
     */
    static Handler callbackHandler = null;
    static int lastRequestCode = -1;

    private static final String TAG = "OnePassManager";
    /**
     * Largest token, in bytes, that saveTokenBytes accepts: a 239-byte token passes, while a
     * 240-byte one is refused with the exceeded-data code before anything is stored or sent.
     */
    private static final int MAX_DATA_LENGTH = 239;

    /**
     * Shared result handler for the static push path; the instance registrationPush uses its own
     * pushResponseHandler instead.
     */
    private static Handler pushHandler = new StaticCommandResultHandler();

    private static boolean lightStatusBar = false;
    /**
     * Process-wide single-request guard: sendRequest, sendAuthRequest and isSupportedDevice refuse
     * with the already-processing code while it is true. ResponseToApp, release and every
     * constructor clear it, so creating a new manager lifts the guard even if an earlier request
     * never answered.
     */
    private static boolean busy = false;
    private static SSLSocketFactory sslSocketFactory = null;
    private static boolean deviceIdForAppToApp = false;

    /* --------------------   요청중체크용도        ------------------------------------------------------------------ */

    private static CallbackEntry currentCallback = null;
    /**
     * Table from transaction ID to CallbackEntry, shared by all instances. registerCallback
     * creates it lazily and clearState drops it; while it is null, takeCallback ignores the ID and
     * returns currentCallback.
     */
    private static Map<String, Object> pendingCallbacks = null;

    /* --------------------   Normal Working        ------------------------------------------------------------------ */
    Context context;

    /**
     * Handler for final results. registerCallback copies it into a CallbackEntry, so replacing it
     * later does not redirect an entry already in pendingCallbacks. request, requestByPush,
     * requestByQR, getTransactionContent and getPlainData refuse to start while it is null.
     */
    Handler responseHandler = null;
    String verifyType = null;

    String initServerUrl; // 인증서버 URL
    String initCertPath; // CA 인증서 경로
    String topsUrl;
    String userId; // 사용자 아이디

    /**
     * getTransactionContent and getPlainData set this to true right after their send attempt,
     * whether or not the send was accepted; nothing in this class resets it.
     */
    Boolean plainDataRequested = false;
    /**
     * The outer array holds one entry per plain-data item; the single-array setter wraps its
     * argument in an outer array of length 1.
     */
    byte[][] plainDataToCompare = null;
    boolean plainDataVisible = false;
    /**
     * Stays UTF-8 until setPlainDataVisible replaces it with the caller's value, which is stored
     * without any check, null included.
     */
    String charset = "UTF-8";
    /**
     * Transaction ID under which setCheckASMProcessStatus registered its callback, or null when
     * that check is off.
     */
    String checkAsmTranId = null;

    /**
     * Zero unless setProgressResID is called; the two-argument constructor sets 0 explicitly and
     * the other constructor leaves Java's default of 0.
     */
    int progressResId;

    /**
     * clearState releases it with release2 and then nulls it; nothing in this class assigns it.
     */
    ActivityLauncher asmListHelper = null;

    /**
     * Static context captured by RegistrationPush and overwritten on each call.
     */
    static Context appContext = null;

    /**
     * 컨텍스트만으로 생성한다. 응답 핸들러는 setResponseHandler()로 설정한다.
     *
     * @param context 컨텍스트
     */
    public OnePassManager(Context context) {

        OnePassLogger.d(TAG, "OnePassManager", ETRICertificate.unscrambleText(""));

        // Kept until clearState nulls it; after release, this instance passes a null context to
        // anything that builds helpers from it, such as checkExists, deleteToken and
        // registrationPush.
        this.context = context;

        // Clears the static busy flag shared with every other instance, so a request left
        // unfinished by an earlier manager no longer blocks this one.
        setBusy(false);
        // Stores the app package name as the user ID in the shared data store; setInitInfo later
        // changes only this instance's userId field, not this stored value.
        OnePassDataManager.setUserId(this.context.getPackageName());

        OnePassLogger.d(TAG, "OnePassManager", TextDecoder.decode(""));

    }

    /**
     * 콜백 핸들러를 생성자 인자로 설정할 수 있는 생성자입니다.
     *
     * @param context         컨텍스트
     * @param responseHandler 응답 핸들러
     */
    public OnePassManager(Context context, Handler responseHandler) {
        OnePassLogger.d(TAG, TextDecoder.decode(""), ETRICertificate.unscrambleText(""));

        this.context = context;
        // Same setup as the one-argument constructor, except that the response handler is set at
        // once, so the request paths that need a handler work without a call to
        // setResponseHandler.
        this.responseHandler = responseHandler;
        this.progressResId = 0;

        setBusy(false);
        OnePassDataManager.setUserId(this.context.getPackageName());

        OnePassLogger.d(TAG, TextDecoder.decode(""), ETRICertificate.unscrambleText(""));
    }

    /**
     * ASM 선택 화면 (지문, 홍채 등)을 사용자가 직접 표시할 수 있도록 지정한다.
     *
     * @param listUiHelper
     */
    public void setASMListUIHelper(IOnePassAsmListUIHelper listUiHelper) {
        // Stored in the shared data store, so it applies to every manager until clearState resets
        // it to null.
        OnePassDataManager.setListUiHelper(listUiHelper);
    }

    /**
     * 백키 사용 여부를 설정한다.
     *
     * @param isblind 설정값
     */
    public static void EnableBackKey(boolean isblind) {
        OnePassLogger.d(TAG, TextDecoder.decode(""), ETRICertificate.unscrambleText(""));
        OnePassLogger.i(TAG, TextDecoder.decode(""), ETRICertificate.unscrambleText("") + isblind);

        // Like the other Enable methods, this only forwards the flag to a shared setter, here
        // ServerConfig.setCached; this class keeps no copy and never reads it back.
        ServerConfig.setCached(isblind);

        OnePassLogger.d(TAG, TextDecoder.decode(""), ETRICertificate.unscrambleText(""));
    }

    /**
     * 취소 메시지창 표시 여부를 설정한다.
     *
     * @param isblind 설정값
     */
    public static void EnableCancelPopup(boolean isblind) {
        OnePassLogger.d(TAG, ETRICertificate.unscrambleText(""), TextDecoder.decode(""));
        OnePassLogger.i(TAG, ETRICertificate.unscrambleText(""), TextDecoder.decode("") + isblind);

        ServerConfig.setStrict(isblind);

        OnePassLogger.d(TAG, ETRICertificate.unscrambleText(""), TextDecoder.decode(""));
    }

    /**
     * 개인정보 수집 여부를 설정한다.
     *
     * @param isblind 설정값
     */
    public static void EnableCollectingPersonalInfo(boolean isblind) {
        OnePassLogger.d(TAG, TextDecoder.decode(""), ETRICertificate.unscrambleText(""));
        OnePassLogger.i(TAG, TextDecoder.decode(""), ETRICertificate.unscrambleText("") + isblind);

        OnePassDataManager.setDialogShown(isblind);

        OnePassLogger.d(TAG, TextDecoder.decode(""), ETRICertificate.unscrambleText(""));

    }

    /**
     * UICC ID 수집 여부를 설정한다.
     *
     * @param isblind 설정값
     */
    public static void EnableCollectingUICCID(boolean isblind) {
        OnePassLogger.d(TAG, TextDecoder.decode(""), ETRICertificate.unscrambleText(""));
        OnePassLogger.i(TAG, TextDecoder.decode(""), ETRICertificate.unscrambleText("") + isblind);

        OnePassDataManager.setShowProgress(isblind);

        OnePassLogger.d(TAG, TextDecoder.decode(""), ETRICertificate.unscrambleText(""));
    }

    /**
     * OnePassSDK를 사용하는 app의 appId값을 리턴한다.
     *
     * @param context 컨텍스트
     * @return appId값, 실패 시 null
     */
    public static String GetAppID(Context context) {
        OnePassLogger.d(TAG, TextDecoder.decode(""), ETRICertificate.unscrambleText(""));

        // Any exception during facet ID computation is printed and swallowed, so the caller sees
        // null instead of an exception.
        try {
            return UAFFacetID.getFacetID(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 디바이스 ID를 리턴한다.
     *
     * @param context 컨텍스트
     * @return String 디바이스값
     */
    public static String GetDeviceID(Context context) {
        OnePassLogger.d(TAG, TextDecoder.decode(""), ETRICertificate.unscrambleText(""));

        return OnePassDataManager.getAppInfo(context);
    }

    /**
     * App-to-App 인증 시 Device ID 사용 여부
     *
     * @return boolean 상태값
     */
    public static boolean GetDeviceIDForAppToApp() {
        return deviceIdForAppToApp;
    }

    /**
     * 상태바 배경, 글자색 밝게/어둡게
     *
     * @return boolean 밝음/어두움 상태값
     */
    public static boolean GetLightStatusBar() {
        return lightStatusBar;
    }

    /**
     * 셋팅한 SSLSocketFactory 를 리턴한다.
     *
     * @return SSLSocketFactory
     */
    public static SSLSocketFactory GetSSLSocketFactory() {
        return sslSocketFactory;
    }

    /**
     * SDK 초기화 시 먼저 호출이 필요한 함수를 분리함.
     *
     * @param context 컨텍스트
     */
    public static void PrepareInit(Context context) {
        OnePassLogger.d(TAG, TextDecoder.decode(""), ETRICertificate.unscrambleText(""));

        // Runs in a fixed order: static preparation of DeviceInfo, then ByteArrayUtil init before
        // load, then a fresh DeviceInfo instance collects values and stores them.
        DeviceInfo.prepare(context);
        ByteArrayUtil.init(context);
        ByteArrayUtil.load(context);

        DeviceInfo deviceInfo = new DeviceInfo(context);
        deviceInfo.collect();
        deviceInfo.store();

        OnePassLogger.d(TAG, TextDecoder.decode(""), ETRICertificate.unscrambleText(""));
    }

    /**
     * 푸시서비스를 등록한다
     *
     * @param pushID                 pushId
     * @param context                컨텍스트
     * @param responseHandler        응답 핸들러
     * @param requestCode            요청코드
     * @param pushRegistrationServer 서버주소
     */
    public static void RegistrationPush(String pushID, Context context, Handler responseHandler,
                                        int requestCode, String pushRegistrationServer) {
        OnePassLogger.d(TAG, TextDecoder.decode(""), ETRICertificate.unscrambleText(""));
        OnePassLogger.i(TAG, TextDecoder.decode(""), ETRICertificate.unscrambleText("") + pushID);
        OnePassLogger.i(TAG, TextDecoder.decode(""), ETRICertificate.unscrambleText("") + requestCode);
        OnePassLogger.i(TAG, TextDecoder.decode(""),
                ETRICertificate.unscrambleText("") + pushRegistrationServer);

        // Held in static fields because this static method has no instance; each call replaces the
        // previous context, handler and request code, so overlapping registrations all end up with
        // the latest values.
        appContext = context;
        callbackHandler = responseHandler;
        lastRequestCode = requestCode;

        // The payload object is initialized from the context before the push ID is set, and is
        // serialized to JSON only after that.
        DeviceInfoUpdateContext deviceinfo = new DeviceInfoUpdateContext();
        deviceinfo.init(context);

        deviceinfo.setPushId(pushID);

        String context_JSON = deviceinfo.toJSON();

        // When serialization yields null or an empty string, no request is sent and nothing is
        // posted to responseHandler, so the caller gets no reply at all.
        if (context_JSON != null && !context_JSON.isEmpty()) {
            // 서버로 요청
            RaonHttpRequest.response(context,
                    pushRegistrationServer + ServerConfig.getDeviceBizPath(), "bizRegPush", context_JSON,
                    pushHandler);
        }

        OnePassLogger.d(TAG, TextDecoder.decode(""), ETRICertificate.unscrambleText(""));
    }

    /**
     * 트랜잭션ID에 등록된 응답 핸들러로 응답을 전달한다
     *
     * @param transactionId 트랜잭션ID
     * @param response      응답
     */
    public static void ResponseToApp(String transactionId, Bundle response) {
        OnePassLogger.d(TAG, TextDecoder.decode(""), ETRICertificate.unscrambleText(""));
        OnePassLogger.i(TAG, TextDecoder.decode(""), ETRICertificate.unscrambleText("") + transactionId);
        OnePassLogger.i(TAG, TextDecoder.decode(""), ETRICertificate.unscrambleText("") + response);

        // Clears the stored last response before this response is delivered.
        OnePassDataManager.setLastResponse(null);

        // Busy is released first, so even a response for an unknown transaction ID frees the
        // manager for the next request.
        setBusy(false);
        // The entry is removed, so a second response with the same ID finds nothing;
        // currentCallback is reset as well, because this response ends the current request.
        CallbackEntry curCb = takeCallback(transactionId, true);
        currentCallback = null;

        // With no entry for this ID, the response is logged and dropped.
        if (curCb == null) {
            OnePassLogger.w(TAG, TextDecoder.decode(""), ETRICertificate.unscrambleText(""));
            OnePassLogger.d(TAG, TextDecoder.decode(""), ETRICertificate.unscrambleText(""));
            return;

        }
        Handler theRealHandler = curCb.handler;

        // The Message is obtained from the registered handler itself and carries the response
        // Bundle unchanged, with what set to the code the entry was registered with, so the app
        // receives its own request code.
        Message sendMsg = theRealHandler.obtainMessage();
        sendMsg.setData(response);
        sendMsg.what = curCb.what;

        // sendMessage only queues the message for the handler's thread, so delivery happens after
        // this method has returned.
        theRealHandler.sendMessage(sendMsg);

        ByteArrayUtil.clearEntry(TextDecoder.decode(""));

        OnePassLogger.d(TAG, ETRICertificate.unscrambleText(""), TextDecoder.decode(""));
    }

    /**
     * Http connection time 설정.
     *
     * @param connectionTimeout 접속타임아웃
     * @param readTimeout       읽기타임아웃
     */
    @Deprecated
    public static void SetHttpConnectionTimeout(int connectionTimeout, int readTimeout) {
        // Both values are passed straight to the HTTP manager's second-based setters; no range
        // check is made here.
        RaonHttpManager.setConnectionTimeoutSec(connectionTimeout);
        RaonHttpManager.setReadTimeoutSec(readTimeout);
    }

    /**
     * 업무 서버의 요청 경로를 설정한다.
     *
     * @param path 요청경로
     */
    public static void SetBizRequestPath(String path) {
        ServerConfig.setBizPath(path);
    }

    /**
     * 업무 서버의 디바이스 요청 경로를 설정한다.
     *
     * @param path 요청경로
     */
    public static void SetDeviceBizRequestPath(String path) {
        ServerConfig.setDeviceBizPath(path);
    }

    /**
     * CA인증서 DER설정<br/>
     *
     */
    public static void SetCACertificate(byte[] caDER) {

        // The DER bytes are handed to the shared data store as given.
        OnePassDataManager.setPayload(caDER);
    }

    /**
     * 권한 확인 여부 설정
     *
     * @param check 설정값
     */
    public static void SetCheckSelfPermission(boolean check) {
        OnePassLogger.d(TAG, TextDecoder.decode(""), ETRICertificate.unscrambleText(""));
        OnePassLogger.i(TAG, TextDecoder.decode(""), ETRICertificate.unscrambleText("") + check);

        ServerConfig.setVerbose(check);

        OnePassLogger.d(TAG, TextDecoder.decode(""), ETRICertificate.unscrambleText(""));
    }

    /**
     * 디바이스 ID 설정
     *
     * @param deviceId 디바이스 ID
     * @param context  컨텍스트
     */
    public static void SetDeviceID(String deviceId, Context context) {
        OnePassLogger.d(TAG, TextDecoder.decode(""), ETRICertificate.unscrambleText(""));
        OnePassLogger.i(TAG, TextDecoder.decode(""), ETRICertificate.unscrambleText("") + deviceId);

        // The device ID is persisted through ByteArrayUtil using the given context.
        ByteArrayUtil.setDeviceId(deviceId, context);

        OnePassLogger.d(TAG, TextDecoder.decode(""), ETRICertificate.unscrambleText(""));
    }

    /**
     * App-to-App 인증 시 Device ID 사용 여부 설정
     *
     * @param useDeviceId 설정값
     */
    public static void SetDeviceIDForAppToApp(boolean useDeviceId) {
        deviceIdForAppToApp = useDeviceId;
    }

    /**
     * 토큰 요청 경로 설정
     *
     */
    public static void SetTokenRequestPath(String path) {
        ServerConfig.setTokenPath(path);
    }

    /**
     * UAF 요청 페이지 설정
     *
     */
    public static void SetUAFRequestPath(String path) {
        ServerConfig.setUafRequestPath(path);
    }

    /**
     * UAF 응답 페이지 설정
     *
     */
    public static void SetUAFResponsePath(String path) {
        ServerConfig.setUafResponsePath(path);
    }

    /**
     * Deprecated; its body is empty, so neither this overload nor the next one changes anything.
     */
    @Deprecated
    public static void SetVerifyServerCertChain(boolean check) {

    }

    @Deprecated
    public static void SetVerifyServerCertChain(boolean check, byte[] setEmulationCertificate) {

    }


    /**
     * 폰트 설정
     *
     */
    public static void SetFont(Typeface boldFont, Typeface nomalFont) {
        OnePassLogger.d(TAG, TextDecoder.decode(""), ETRICertificate.unscrambleText(""));

        // Either typeface may be null, and both are stored exactly as given.
        OnePassDataManager.setBoldTypeface(boldFont);
        OnePassDataManager.setTypeface(nomalFont);
    }

    /**
     * 상태바 배경, 글자색 밝게/어둡게 설정
     *
     * @param light 밝음 여부
     */
    public static void SetLightStatusBar(boolean light) {
        OnePassLogger.d(TAG, TextDecoder.decode(""), ETRICertificate.unscrambleText(""));
        OnePassLogger.i(TAG, TextDecoder.decode(""), ETRICertificate.unscrambleText("") + light);

        lightStatusBar = light;

        OnePassLogger.d(TAG, TextDecoder.decode(""), ETRICertificate.unscrambleText(""));
    }

    /**
     * 허용할 로컬 AAID 목록 설정
     *
     * @param aaids AAID 목록
     */
    public static void SetLocalAAIDAllowList(String[] aaids) {
        OnePassLogger.d(TAG, TextDecoder.decode(""), ETRICertificate.unscrambleText(""));

        // The allow list is stored through setSelectedItems in the shared data store; null is
        // passed through without a check.
        OnePassDataManager.setSelectedItems(aaids);
    }

    /**
     * 푸시 ID 설정<br/>
     *
     */
    public static void SetPushID(String appKey) {
        // The value is stored through OnePassDataManager.setAppName.
        OnePassDataManager.setAppName(appKey);
    }

    /**
     * 팝업 타이틀 설정 기능
     *
     * @param title 팝업 타이틀
     */
    public static void SetPopupTitle(String title) {
        OnePassLogger.i(TAG, TextDecoder.decode(""), ETRICertificate.unscrambleText("") + title);

        OnePassDataManager.setTitle(title);

    }

    /**
     * 팝업 뒷 배경 설정 기능<br/>
     * BACKGROUND_TRANSPARENT, BACKGROUND_TRANSLUCENT, BACKGROUND_DEFAULT 중 하나
     *
     */
    public static void SetPopupTheme(int nTheme) {
        // The theme code, which is 0, -1 or -2 according to the constants above, is stored through
        // setFontSize without any range check.
        OnePassDataManager.setFontSize(nTheme);
    }

    /**
     * SSLSocketFactory 설정
     *
     * @param factory SSLSocketFactory
     */
    public static void SetSSLSocketFactory(SSLSocketFactory factory) {
        sslSocketFactory = factory;
    }

    /**
     * Stores the mode through setPollInterval in the shared data store.
     */
    private static void setPushMode(int PushMode) {
        OnePassDataManager.setPollInterval(PushMode);
    }

    /**
     * Stores the mode through setRetryCount in the shared data store.
     */
    private static void setSdkMode(int SdkMode) {
        OnePassLogger.d(TAG, ETRICertificate.unscrambleText(""), TextDecoder.decode(""));

        OnePassDataManager.setRetryCount(SdkMode);
    }

    /**
     * 디바이스 정보를 갱신한다
     *
     * @param context                Application context
     * @param responseHandler        응답 핸들러
     * @param requestCode            요청코드
     * @param pushRegistrationServer 서버주소
     */
    public static void UpdateDeviceInfo(Context context, Handler responseHandler, int requestCode,
                                        String pushRegistrationServer) {
        OnePassLogger.d(TAG, TextDecoder.decode(""), ETRICertificate.unscrambleText(""));

        // Same flow as RegistrationPush but with an empty push ID, so it uses the same server path
        // and the same static result routing.
        RegistrationPush("", context, responseHandler, requestCode, pushRegistrationServer);

        OnePassLogger.d(TAG, TextDecoder.decode(""), ETRICertificate.unscrambleText(""));
    }

    /**
     * SDK 디버깅 용도로 로그 파일 저장 설정
     *
     * @param debug 디버깅여부
     */
    public static void SetWriteableLog(boolean debug) {
        OnePassLogger.d(TAG, TextDecoder.decode(""), ETRICertificate.unscrambleText(""));

        OPLoggerManager.SetIsWritableLog(debug);

        OnePassLogger.d(TAG, TextDecoder.decode(""), ETRICertificate.unscrambleText(""));
    }

    /**
     * SDK 디버깅 용도로 로그 파일 저장 설정
     *
     * @param debug 디버깅여부
     * @param pushRegistrationServer 경로
     */
    public static void SetWriteableLog(boolean debug, String pushRegistrationServer) {
        OnePassLogger.d(TAG, TextDecoder.decode(""), ETRICertificate.unscrambleText(""));

        OPLoggerManager.SetIsWritableLog(debug);
        // Besides setting the log flag, this passes the address to ServerConfig.setDeviceUrl, and
        // the instance registrationPush builds its URL from ServerConfig.getDeviceUrl.
        ServerConfig.setDeviceUrl(pushRegistrationServer);

        OnePassLogger.d(TAG, TextDecoder.decode(""), ETRICertificate.unscrambleText(""));
    }

    /**
     * 호스트 이름 검증 설정<br/>
     *
     * @param hostnameverifierstring
     */
    public static void SetVerifyHostName(String hostnameverifierstring) {
        // The string is stored through ServerConfig.setKey.
        ServerConfig.setKey(hostnameverifierstring);
    }

    /**
     * SDK 버전 가져오기
     *
     */
    public static String GetVersion() {
        return "";
    }

    /**
     * 원터치 사용 여부 설정
     *
     * @param oneTouch 설정값
     */
    public static void setOneTouch(boolean oneTouch) {
        OnePassDataManager.setOneTouch(oneTouch);
    }

    /**
     * 요청 처리 후 내부 상태를 해제한다.
     */
    private void clearState() {
        OnePassLogger.d(TAG, TextDecoder.decode(""), ETRICertificate.unscrambleText(""));

        // Resets the static busy flag, which all instances share, so releasing any manager also
        // unblocks requests on the others.
        setBusy(false);
        // Both fields are nulled, so this instance should not start further requests after
        // release.
        context = null;
        responseHandler = null;
        ActivityLauncher launcher = this.asmListHelper;
        // The null check, followed by nulling the field, means a second release does not call
        // release2 again.
        if (launcher != null) {
            launcher.release2();
            this.asmListHelper = null;
        }

        // Resets the shared labels, policy and list helper, then clears DeviceInfo and all
        // ByteArrayUtil entries; these stores are global, so every instance sees the reset.
        OnePassDataManager.setLabels((String[]) null);
        OnePassDataManager.setCriteria((AaidPolicy) null);
        OnePassDataManager.setListUiHelper((IOnePassAsmListUIHelper) null);
        DeviceInfo.clear();
        ByteArrayUtil.clearAll();

        // Drops the whole callback table, including entries registered by other instances;
        // afterwards takeCallback returns currentCallback for any ID, because clearState leaves
        // currentCallback as it is.
        if (pendingCallbacks != null) {
            if (pendingCallbacks.size() <= 0)
                pendingCallbacks.clear();
            pendingCallbacks = null;
        }

        OnePassLogger.d(TAG, TextDecoder.decode(""), ETRICertificate.unscrambleText(""));
    }

    /**
     * OnePassManager 사용을 마칠 때 호출한다.
     */
    public void release() {
        OnePassLogger.d(TAG, "release", TextDecoder.decode(""));

        clearState();

        OnePassLogger.d(TAG, "release", ETRICertificate.unscrambleText(""));
    }

    /**
     * 초기화할 때 서버 정보들을 OnePassManager에 저장한다.
     *
     * @param topsUrl          topsUrl 값
     * @param initServerAddr   인증서버주소
     * @param initCertPath     CA인증서 경로
     */
    public void setInitInfo(String topsUrl, String initServerAddr, String initCertPath) {
        // Delegates to storeInitInfo with an empty user ID.
        storeInitInfo(topsUrl, initServerAddr, initCertPath, "");
    }


    /**
     * 초기화할 때 서버 정보들을 OnePassManager에 저장한다.
     *
     * @param topsUrl          topsUrl 값
     * @param initServerAddr   인증서버주소
     * @param initCertPath     CA인증서 경로
     * @param userId           userId 값
     */
    public void setInitInfo(String topsUrl, String initServerAddr, String initCertPath,
                            String userId) {
        storeInitInfo(topsUrl, initServerAddr, initCertPath, userId);
    }

    /**
     * 요청에 대한 최종 응답을 받는 응답 핸들러를 설정한다.
     *
     * @param responseHandler 응답 핸들러
     */
    public void setResponseHandler(Handler responseHandler) {
        this.responseHandler = responseHandler;
    }

    public void setTopsUrl(String topsUrl) {
        this.topsUrl = topsUrl;
    }

    public void setUserID(String userId) {
        this.userId = userId;
    }

    public void setVerifyType(String verifyType) {
        this.verifyType = verifyType;
    }

    /**
     * 프로그레스 리소스 ID를 설정한다.
     *
     * @param progressResId 리소스 ID
     */
    public void setProgressResID(int progressResId) {
        OnePassLogger.i(TAG, TextDecoder.decode(""), ETRICertificate.unscrambleText("") + progressResId);

        this.progressResId = progressResId;
    }

    /**
     * ASM 진행 상태를 전달받을 요청코드를 설정한다. 0 이하이면 해제한다.
     *
     * @param requestCode 요청코드
     */
    public void setCheckASMProcessStatus(int requestCode) {
        OnePassLogger.d(TAG, TextDecoder.decode(""), ETRICertificate.unscrambleText(""));
        OnePassLogger.i(TAG, TextDecoder.decode(""), ETRICertificate.unscrambleText("") + requestCode);

        // A positive code registers a callback under a freshly generated transaction ID, with the
        // code as its what value, and this also replaces currentCallback. Zero or a negative code
        // only forgets the ID, and any entry registered earlier stays in pendingCallbacks.
        if (requestCode > 0) {
            checkAsmTranId = registerCallback(requestCode, null);
        } else {
            checkAsmTranId = null;
        }

        OnePassLogger.d(TAG, TextDecoder.decode(""), ETRICertificate.unscrambleText(""));
    }

    /**
     * 푸시서비스를 등록한다
     *
     * @param pushID      pushId
     * @param requestCode 요청코드
     */
    public void registrationPush(String pushID, int requestCode) {
        OnePassLogger.d(TAG, TextDecoder.decode(""), ETRICertificate.unscrambleText(""));
        OnePassLogger.i(TAG, TextDecoder.decode(""), ETRICertificate.unscrambleText("") + pushID);
        OnePassLogger.i(TAG, TextDecoder.decode(""), ETRICertificate.unscrambleText("") + requestCode);

        // Overwrites the static lastRequestCode shared with RegistrationPush but not
        // callbackHandler; the reply goes to this instance's pushResponseHandler.
        lastRequestCode = requestCode;
        DeviceInfoUpdateContext deviceinfo = new DeviceInfoUpdateContext();
        deviceinfo.init(context);

        deviceinfo.setPushId(pushID);

        String context_JSON = deviceinfo.toJSON();

        // As in the static version, a null or empty payload sends nothing and produces no reply.
        if (context_JSON != null && !context_JSON.isEmpty()) {
            // 서버로 요청
            RaonHttpRequest.response(context, ServerConfig.getDeviceUrl() + ServerConfig.getDeviceBizPath(), "bizRegPush",
                    context_JSON, pushResponseHandler);
        }

        OnePassLogger.d(TAG, TextDecoder.decode(""), ETRICertificate.unscrambleText(""));
    }

    /**
     * 디바이스 정보를 갱신한다
     *
     * @param requestCode 요청코드
     */
    public void updateDeviceInfo(int requestCode) {
        OnePassLogger.d(TAG, TextDecoder.decode(""), ETRICertificate.unscrambleText(""));
        OnePassLogger.i(TAG, TextDecoder.decode(""), ETRICertificate.unscrambleText("") + requestCode);

        // Sends a push registration with an empty push ID through the instance path.
        registrationPush("", requestCode);

        OnePassLogger.d(TAG, TextDecoder.decode(""), ETRICertificate.unscrambleText(""));
    }

    /**
     * 인증을 요청한다.
     *
     * @param transData      트랜잭션 데이터
     * @param transactionId  트랜잭션ID
     * @param requestCode    요청코드
     * @return the result code
     */
    public int authentication(String transData, String transactionId, int requestCode) {

        OnePassLogger.d(TAG, TextDecoder.decode(""), ETRICertificate.unscrambleText(""));
        OnePassLogger.d(TAG, TextDecoder.decode(""), ETRICertificate.unscrambleText(""));

        // The transaction ID lands in sendRequest's useId slot, which is stored under the tranData
        // key; authentication, registration and deregistration pass the same type and no extra
        // Bundle, so their messages differ only in the argument values.
        return sendRequest(transData, transactionId, "", null, requestCode);
    }

    /**
     * 등록 해제를 요청한다
     *
     * @param transData      트랜잭션 데이터
     * @param userId         ID값
     * @param requestCode    요청코드
     * @return the result code
     */
    public int deregistration(String transData, String userId, int requestCode) {

        OnePassLogger.d(TAG, ETRICertificate.unscrambleText(""), TextDecoder.decode(""));
        OnePassLogger.d(TAG, ETRICertificate.unscrambleText(""), TextDecoder.decode(""));

        // The user ID goes into the same useId slot that authentication fills with a transaction
        // ID.
        return sendRequest(transData, userId, "", null, requestCode);
    }

    /**
     * 등록을 요청한다
     *
     * @param transData      트랜잭션 데이터
     * @param userId         ID값
     * @param requestCode    요청코드
     * @return the result code
     */
    public int registration(String transData, String userId, int requestCode) {

        OnePassLogger.d(TAG, TextDecoder.decode(""), ETRICertificate.unscrambleText(""));
        OnePassLogger.d(TAG, TextDecoder.decode(""), ETRICertificate.unscrambleText(""));

        // Same message shape as deregistration, also posted as WHAT_REGISTRATION.
        return sendRequest(transData, userId, "", null, requestCode);
    }

    /**
     * 요청을 처리한다.
     *
     * @param data        요청 데이터
     * @param requestCode 요청코드
     * @return the result code
     */
    public int request(String data, int requestCode) {
        OnePassLogger.d(TAG, ETRICertificate.unscrambleText(""), TextDecoder.decode(""));

        // Null or empty data, or a missing response handler, is refused with the invalid-parameter
        // code; otherwise the data is queued with checkChoice -1, and the result can still be the
        // already-processing code.
        if (data != null && !data.isEmpty()) {
            if (responseHandler == null) {
                OnePassLogger.e(TAG, ETRICertificate.unscrambleText(""), TextDecoder.decode(""));
                OnePassLogger.d(TAG, ETRICertificate.unscrambleText(""), TextDecoder.decode(""));
                return RaonResultCode.ERROR_PARAM_INVALID;
            }
            int errCode = sendAuthRequest(data, -1, requestCode);
            OnePassLogger.d(TAG, ETRICertificate.unscrambleText(""), TextDecoder.decode(""));
            return errCode;
        }
        OnePassLogger.e(TAG, ETRICertificate.unscrambleText(""), TextDecoder.decode(""));
        OnePassLogger.d(TAG, ETRICertificate.unscrambleText(""), TextDecoder.decode(""));
        return RaonResultCode.ERROR_PARAM_INVALID;
    }

    /**
     * 푸시로 받은 데이터로 요청을 처리한다.
     *
     * @param pushData    푸시 데이터
     * @param requestCode 요청코드
     * @return the result code
     */
    public int requestByPush(Bundle pushData, int requestCode) {
        OnePassLogger.d(TAG, TextDecoder.decode(""), ETRICertificate.unscrambleText(""));

        // The Bundle is checked before the handler, and both failures return the invalid-parameter
        // code.
        if (pushData == null) {
            OnePassLogger.e(TAG, TextDecoder.decode(""), ETRICertificate.unscrambleText(""));
            OnePassLogger.d(TAG, TextDecoder.decode(""), ETRICertificate.unscrambleText(""));
            return RaonResultCode.ERROR_PARAM_INVALID;
        }
        if (responseHandler == null) {
            OnePassLogger.e(TAG, TextDecoder.decode(""), ETRICertificate.unscrambleText(""));
            OnePassLogger.d(TAG, TextDecoder.decode(""), ETRICertificate.unscrambleText(""));
            return RaonResultCode.ERROR_PARAM_INVALID;
        }

        // The request data and topsUrl are both read from the push Bundle; a missing topsUrl key
        // makes Bundle.getString return null, which still replaces the stored value, and the data
        // itself is not checked for null.
        String data = pushData.getString("");
        topsUrl = pushData.getString("topsUrl");
        // topsUrl has already been replaced even if this send is refused as busy.
        int errCode = sendAuthRequest(data, -1, requestCode);

        OnePassLogger.d(TAG, TextDecoder.decode(""), ETRICertificate.unscrambleText(""));
        return errCode;
    }

    /**
     * QR 코드 데이터로 요청을 처리한다.
     *
     * @param qrData      QR 코드 데이터
     * @param requestCode 요청코드
     * @return the result code
     */
    public int requestByQR(String qrData, int requestCode) {
        OnePassLogger.d(TAG, TextDecoder.decode(""), ETRICertificate.unscrambleText(""));
        OnePassLogger.i(TAG, TextDecoder.decode(""), ETRICertificate.unscrambleText("") + requestCode);

        if (qrData != null && !qrData.isEmpty()) {
            OnePassLogger.i(TAG, TextDecoder.decode(""), ETRICertificate.unscrambleText("") + qrData);

            if (responseHandler == null) {
                OnePassLogger.e(TAG, TextDecoder.decode(""), ETRICertificate.unscrambleText(""));
                OnePassLogger.d(TAG, TextDecoder.decode(""), ETRICertificate.unscrambleText(""));
                return RaonResultCode.ERROR_PARAM_INVALID;
            }

            int errCode;
            try {
                // parseQrCode yields a topsUrl and the request data; topsUrl is stored before the
                // send, so it changes even when the send is refused as busy.
                QrRequestInfo info = JobUtil.parseQrCode(qrData);
                topsUrl = info.topsUrl;
                errCode = sendAuthRequest(info.requestData, -1, requestCode);
            } catch (SdkCodeException ex) {
                // On a parse failure, the exception's own code is returned and topsUrl keeps its
                // earlier value.
                OnePassLogger.e(TAG, TextDecoder.decode(""),
                        ETRICertificate.unscrambleText("") + ex.getMessage());
                errCode = ex.getCode();
            }

            OnePassLogger.d(TAG, TextDecoder.decode(""), ETRICertificate.unscrambleText(""));
            return errCode;
        }
        OnePassLogger.e(TAG, TextDecoder.decode(""), ETRICertificate.unscrambleText(""));
        OnePassLogger.d(TAG, TextDecoder.decode(""), ETRICertificate.unscrambleText(""));
        return RaonResultCode.ERROR_PARAM_INVALID;
    }

    /**
     * 기기 지원 여부를 확인한다.
     *
     * @param aaids       확인할 AAID 목록
     * @param requestCode 요청코드
     * @return the result code
     */
    public int isSupportedDevice(String[] aaids, int requestCode) {
        OnePassLogger.d(TAG, TextDecoder.decode(""), ETRICertificate.unscrambleText(""));

        // Unlike setCheckASMProcessStatus, a requestCode of 0 is accepted here; a null or empty
        // list or a negative code is refused with the invalid-parameter code.
        if (aaids != null && aaids.length > 0 && requestCode >= 0) {
            if (isBusy()) {
                OnePassLogger.d(TAG, TextDecoder.decode(""), ETRICertificate.unscrambleText(""));
                return RaonResultCode.ERROR_ALREADY_PROCESSING;
            }

            // Busy is set before the message is queued, so a second call made before
            // serviceHandler handles this one is refused.
            setBusy(true);

            Bundle params = new Bundle();
            params.putStringArray(TextDecoder.decode(""), aaids);
            params.putInt(WHAT_KEY, requestCode);

            Message message = serviceHandler.obtainMessage();
            message.what = WHAT_SUPPORTED;
            message.setData(params);
            serviceHandler.sendMessage(message);

            OnePassLogger.d(TAG, ETRICertificate.unscrambleText(""), TextDecoder.decode(""));
            // RESULT_OK only means the check was queued; whether the device is supported arrives
            // later through the handler.
            return RESULT_OK;
        }
        OnePassLogger.e(TAG, TextDecoder.decode(""), ETRICertificate.unscrambleText(""));
        OnePassLogger.d(TAG, TextDecoder.decode(""), ETRICertificate.unscrambleText(""));
        return RaonResultCode.ERROR_PARAM_INVALID;
    }

    /**
     * 저장된 토큰이 있는지 확인한다.
     *
     * @param userId ID값
     * @return the result code
     */
    public int checkToken(String userId) {
        OnePassLogger.d(TAG, TextDecoder.decode(""), ETRICertificate.unscrambleText(""));
        OnePassLogger.i(TAG, TextDecoder.decode(""), ETRICertificate.unscrambleText("") + userId);

        int errorCode;

        try {
            // A null or empty ID is refused; otherwise checkExists returns the already-exists code
            // when a non-empty value is stored for the ID and the not-exists code when none is.
            if (userId == null || userId.length() <= 0) {
                OnePassLogger.e(TAG, TextDecoder.decode(""), ETRICertificate.unscrambleText(""));
                OnePassLogger.d(TAG, TextDecoder.decode(""), ETRICertificate.unscrambleText(""));
                return RaonResultCode.ERROR_PARAM_INVALID;
            }

            errorCode = checkExists(userId);
        } catch (Exception e) {
            OnePassLogger.e(TAG, TextDecoder.decode(""), ETRICertificate.unscrambleText("") + e.getMessage());
            errorCode = RaonResultCode.ERROR_NORMAL_EXCEPTION;
        }

        OnePassLogger.d(TAG, TextDecoder.decode(""), ETRICertificate.unscrambleText(""));

        return errorCode;
    }

    /**
     * 트랜잭션 내용을 요청한다.
     *
     * @param tran_id        Authentication Completion ID
     * @param requestCode    요청코드
     */
    public int getTransactionContent(String tran_id, int requestCode) {
        OnePassLogger.d(TAG, TextDecoder.decode(""), ETRICertificate.unscrambleText(""));
        OnePassLogger.i(TAG, TextDecoder.decode(""), ETRICertificate.unscrambleText("") + requestCode);

        // The ID is checked before the handler, so a missing ID is reported even when no handler
        // is set; both checks return the invalid-parameter code.
        if (tran_id == null || tran_id.isEmpty()) {
            OnePassLogger.e(TAG, TextDecoder.decode(""), ETRICertificate.unscrambleText(""));
            OnePassLogger.d(TAG, TextDecoder.decode(""), ETRICertificate.unscrambleText(""));
            return RaonResultCode.ERROR_PARAM_INVALID;
        }
        OnePassLogger.i(TAG, TextDecoder.decode(""), ETRICertificate.unscrambleText("") + tran_id);

        if (responseHandler == null) {
            OnePassLogger.e(TAG, TextDecoder.decode(""), ETRICertificate.unscrambleText(""));
            OnePassLogger.d(TAG, TextDecoder.decode(""), ETRICertificate.unscrambleText(""));
            return RaonResultCode.ERROR_PARAM_INVALID;
        }

        // The ID is queued with checkChoice 9; getPlainData takes the same path with 7, and that
        // value is the only difference between the two requests.
        int errCode = sendAuthRequest(tran_id, 9, requestCode);

        // Set after the send attempt, so it becomes true even when the send is refused as busy.
        plainDataRequested = true;

        OnePassLogger.d(TAG, TextDecoder.decode(""), ETRICertificate.unscrambleText(""));

        return errCode;
    }

    /**
     * 평문 데이터를 요청한다.
     *
     * @param tran_id        Authentication Completion ID
     * @param requestCode    요청코드
     */
    public int getPlainData(String tran_id, int requestCode) {
        OnePassLogger.d(TAG, TextDecoder.decode(""), ETRICertificate.unscrambleText(""));

        if (tran_id == null || tran_id.isEmpty()) {
            OnePassLogger.e(TAG, TextDecoder.decode(""), ETRICertificate.unscrambleText(""));
            OnePassLogger.d(TAG, TextDecoder.decode(""), ETRICertificate.unscrambleText(""));
            return RaonResultCode.ERROR_PARAM_INVALID;
        }
        // A missing handler is logged only at debug level here, unlike in the other request
        // methods, but the returned code is the same.
        if (responseHandler == null) {
            OnePassLogger.d(TAG, TextDecoder.decode(""), ETRICertificate.unscrambleText(""));
            OnePassLogger.d(TAG, TextDecoder.decode(""), ETRICertificate.unscrambleText(""));
            return RaonResultCode.ERROR_PARAM_INVALID;
        }

        int errCode = sendAuthRequest(tran_id, 7, requestCode);
        plainDataRequested = true;

        OnePassLogger.d(TAG, TextDecoder.decode(""), ETRICertificate.unscrambleText(""));

        return errCode;
    }

    /**
     * 새 서비스 트랜잭션 ID를 생성한다.
     *
     * @return 트랜잭션 ID
     */
    public String getServiceTranId()
    {
        OnePassLogger.d(TAG, TextDecoder.decode(""), ETRICertificate.unscrambleText(""));

        // Each call makes a fresh KeySource and returns the ID it generates; nothing is registered
        // or stored.
        KeySource keySource = new KeySource();

        OnePassLogger.d(TAG, TextDecoder.decode(""), ETRICertificate.unscrambleText(""));

        return keySource.generate();
    }

    /**
     * 저장된 토큰을 가져옵니다.
     *
     * @param account        ID값
     * @param requestCode    요청코드
     */
    public int getToken(String account, int requestCode) {
        OnePassLogger.d(TAG, ETRICertificate.unscrambleText(""), TextDecoder.decode(""));

        // Token type 1 is the type that saveToken uses for tokens supplied as a String.
        return saveAndRequest(account, 1, requestCode);
    }

    /**
     * 저장된 토큰을 삭제한다.
     *
     * @param account        ID값
     * @param requestCode    요청코드
     */
    public int deleteToken(String account, int requestCode) {
        OnePassLogger.d(TAG, TextDecoder.decode(""), ETRICertificate.unscrambleText(""));

        if (account == null || account.isEmpty()) {
            OnePassLogger.e(TAG, TextDecoder.decode(""), ETRICertificate.unscrambleText(""));
            OnePassLogger.d(TAG, TextDecoder.decode(""), ETRICertificate.unscrambleText(""));
            return RaonResultCode.ERROR_PARAM_INVALID;
        }

        // The stored keys for the account are cleared before the request is queued, so they are
        // gone even if sendRequest then refuses as busy.
        AuthKeyManager ko = new AuthKeyManager(this.context);
        ko.clearKeys(account);

        // A fresh transaction ID is sent as the transaction data, and the account travels in the
        // extra Bundle under the deletetoken key.
        String transactionId = new KeySource().generate();
        OnePassLogger.i(TAG, TextDecoder.decode(""), ETRICertificate.unscrambleText("") + transactionId);

        Bundle bundle = new Bundle();
        bundle.putString("deletetoken", account);

        // Returns whatever sendRequest returns: RESULT_OK when queued, or the already-processing
        // code.
        int ret = sendRequest(transactionId, "", "", bundle, requestCode);

        OnePassLogger.d(TAG, TextDecoder.decode(""), ETRICertificate.unscrambleText(""));
        return ret;
    }

    /**
     * 저장된 바이트 배열 토큰을 가져옵니다.
     *
     * @param account        ID값
     * @param requestCode    요청코드
     */
    public int getTokenByteArray(String account, int requestCode) {
        OnePassLogger.d(TAG, TextDecoder.decode(""), ETRICertificate.unscrambleText(""));

        // Token type 2 matches the type that saveTokenByteArray uses.
        return saveAndRequest(account, 2, requestCode);
    }

    /**
     * 토큰을 저장후 등록을 요청한다
     *
     * @param account        ID값
     * @param token          토큰값
     * @param requestCode    요청코드
     */
    public int saveToken(String account, String token, int requestCode) {
        OnePassLogger.d(TAG, TextDecoder.decode(""), ETRICertificate.unscrambleText(""));

        if (account == null || account.length() <= 0) {
            OnePassLogger.e(TAG, TextDecoder.decode(""), ETRICertificate.unscrambleText(""));
            OnePassLogger.d(TAG, TextDecoder.decode(""), ETRICertificate.unscrambleText(""));
            return RaonResultCode.ERROR_PARAM_INVALID;
        }

        // An existing token is only logged and does not stop the save.
        if (checkExists(account) == RaonResultCode.ERROR_TOKEN_ALREADYEXISTS) {
            OnePassLogger.i(TAG, TextDecoder.decode(""), ETRICertificate.unscrambleText(""));
        }

        byte[] value;

        try {
            // A null token makes getBytes throw; the catch turns that, and any charset failure,
            // into the generic exception code.
            value = token.getBytes(AuthKeyManager.CHARSET);
        } catch (Exception e) {
            OnePassLogger.e(TAG, TextDecoder.decode(""), ETRICertificate.unscrambleText("") + e.getMessage());
            OnePassLogger.d(TAG, TextDecoder.decode(""), ETRICertificate.unscrambleText(""));
            return RaonResultCode.ERROR_NORMAL_EXCEPTION;
        }

        OnePassLogger.d(TAG, TextDecoder.decode(""), ETRICertificate.unscrambleText(""));
        // The encoded bytes continue as token type 1.
        return saveTokenBytes(account, value, 1, requestCode);

    }

    /**
     * 바이트 배열 토큰을 저장후 등록을 요청한다
     *
     * @param account        ID값
     * @param token          토큰값
     * @param requestCode    요청코드
     */
    public int saveTokenByteArray(String account, byte[] token, int requestCode) {

        // Passes the array on as it is, as token type 2; the length limit and the storage happen
        // in saveTokenBytes.
        return saveTokenBytes(account, token, 2, requestCode);
    }

    /**
     * 평문 표시 여부와 문자셋을 설정한다.
     *
     * @param plainCrossCheck 표시 여부
     * @param charset         charset string
     */
    public void setPlainDataVisible(boolean plainCrossCheck, String charset) {
        OnePassLogger.d(TAG, TextDecoder.decode(""), ETRICertificate.unscrambleText(""));
        OnePassLogger.i(TAG, TextDecoder.decode(""), ETRICertificate.unscrambleText("") + plainCrossCheck);
        OnePassLogger.i(TAG, TextDecoder.decode(""), ETRICertificate.unscrambleText("") + charset);

        // Both values live only in this instance's fields, and the charset replaces the UTF-8
        // default.
        plainDataVisible = plainCrossCheck;
        this.charset = charset;

        OnePassLogger.d(TAG, TextDecoder.decode(""), ETRICertificate.unscrambleText(""));
    }

    /**
     * 비교할 평문 데이터를 설정한다.
     *
     * @param plainData byte data 평문데이터
     */
    public void setPlainDataToCompare(byte[] plainData) {
        // Wraps one array in an outer array of length 1: a 5-byte input becomes
        // plainDataToCompare[0] of length 5, and it is the same array object, not a copy.
        plainDataToCompare = new byte[1][];
        plainDataToCompare[0] = plainData;
    }

    /**
     * 비교할 평문 데이터 목록을 설정한다.
     *
     * @param plainData byte data 평문데이터
     */
    public void setPlainDataToCompare(byte[][] plainData) {
        // Stores the caller's outer array itself, so later changes the caller makes to it are seen
        // here.
        plainDataToCompare = plainData;
    }

    /**
     * 삼성패스 연동 정보를 설정한다.
     *
     * @param id    앱 ID
     * @param value 앱 인증서 해시
     */
    public static void setInfoSamsungPass(String id, String value) {
        OnePassLogger.d(TAG, ETRICertificate.unscrambleText(""), TextDecoder.decode(""));
        OnePassLogger.i(TAG, ETRICertificate.unscrambleText(""), TextDecoder.decode("") + id);
        OnePassLogger.i(TAG, ETRICertificate.unscrambleText(""), TextDecoder.decode("") + value);

        // Both values are stored statically on AdditionalSPassResponseContext, so they apply
        // across instances.
        AdditionalSPassResponseContext.setAppId(id);
        AdditionalSPassResponseContext.setAppCertHash(value);

        OnePassLogger.d(TAG, ETRICertificate.unscrambleText(""), TextDecoder.decode(""));
    }

    private int sendRequest(String transData, String useId, String type, Bundle uaf_data,
                            int requestCode) {
        OnePassLogger.d(TAG, ETRICertificate.unscrambleText(""), TextDecoder.decode(""));
        OnePassLogger.i(TAG, ETRICertificate.unscrambleText(""), TextDecoder.decode("") + transData);
        OnePassLogger.i(TAG, ETRICertificate.unscrambleText(""), TextDecoder.decode("") + useId);
        OnePassLogger.i(TAG, ETRICertificate.unscrambleText(""), TextDecoder.decode("") + type);
        OnePassLogger.i(TAG, ETRICertificate.unscrambleText(""), TextDecoder.decode("") + uaf_data);
        OnePassLogger.i(TAG, ETRICertificate.unscrambleText(""), TextDecoder.decode("") + requestCode);

        // Checked before anything is built, so a refused call leaves busy and the queue untouched.
        if (isBusy()) {
            OnePassLogger.e(TAG, ETRICertificate.unscrambleText(""), TextDecoder.decode(""));
            OnePassLogger.d(TAG, ETRICertificate.unscrambleText(""), TextDecoder.decode(""));
            return RaonResultCode.ERROR_ALREADY_PROCESSING;
        }

        // Set before the message is posted and stays true until ResponseToApp or release clears
        // it; a request that never gets a response keeps later requests refused.
        setBusy(true);

        // The Bundle carries the transaction data, the useId value under tranData, the type, the
        // optional extra Bundle (which may be null) and the caller's requestCode under WHAT_KEY.
        Bundle params = new Bundle();
        params.putString(ETRICertificate.unscrambleText(""), transData);
        params.putString("tranData", useId);
        params.putString(TextDecoder.decode(""), type);
        params.putBundle(ETRICertificate.unscrambleText(""), uaf_data);
        params.putInt(WHAT_KEY, requestCode);

        Message message = serviceHandler.obtainMessage();
        message.what = WHAT_REGISTRATION;

        message.setData(params);
        serviceHandler.sendMessage(message);

        OnePassLogger.d(TAG, TextDecoder.decode(""), ETRICertificate.unscrambleText(""));

        // RESULT_OK, 1200, only means the request was queued on serviceHandler; the actual outcome
        // reaches the app later through ResponseToApp.
        return RESULT_OK;
    }

    private int sendAuthRequest(String userId, int checkChoice, int requestCode) {
        OnePassLogger.d(TAG, TextDecoder.decode(""), ETRICertificate.unscrambleText(""));

        // Two stored values are removed before the busy check, so even a call that is refused as
        // busy clears them.
        ByteArrayUtil.removeValue(TextDecoder.decode(""));
        ByteArrayUtil.removeValue(ETRICertificate.unscrambleText(""));

        if (isBusy()) {
            OnePassLogger.e(TAG, TextDecoder.decode(""), ETRICertificate.unscrambleText(""));
            OnePassLogger.d(TAG, TextDecoder.decode(""), ETRICertificate.unscrambleText(""));
            return RaonResultCode.ERROR_ALREADY_PROCESSING;
        }

        setBusy(true);

        Bundle params = new Bundle();
        // The first argument carries request data or a transaction ID, depending on the caller;
        // checkChoice is -1 for plain requests and 7 or 9 for the plain-data and
        // transaction-content lookups.
        params.putString(TextDecoder.decode(""), userId);
        params.putInt(ETRICertificate.unscrambleText(""), checkChoice);
        params.putInt(WHAT_KEY, requestCode);

        Message message = serviceHandler.obtainMessage();
        message.what = WHAT_AUTH;

        message.setData(params);
        serviceHandler.sendMessage(message);

        OnePassLogger.d(TAG, TextDecoder.decode(""), ETRICertificate.unscrambleText(""));

        return RESULT_OK;

    }

    private int saveAndRequest(String account, int tokenType, int requestCode) {
        OnePassLogger.d(TAG, TextDecoder.decode(""), ETRICertificate.unscrambleText(""));
        OnePassLogger.i(TAG, TextDecoder.decode(""), ETRICertificate.unscrambleText("") + account);
        OnePassLogger.i(TAG, TextDecoder.decode(""), ETRICertificate.unscrambleText("") + tokenType);
        OnePassLogger.i(TAG, TextDecoder.decode(""), ETRICertificate.unscrambleText("") + requestCode);

        if (account == null || account.length() <= 0) {
            OnePassLogger.e(TAG, TextDecoder.decode(""), ETRICertificate.unscrambleText(""));
            OnePassLogger.d(TAG, TextDecoder.decode(""), ETRICertificate.unscrambleText(""));
            return RaonResultCode.ERROR_PARAM_INVALID;
        }

        // With no stored token, the call fails at once with the not-exists code and queues
        // nothing.
        if (checkExists(account) == RaonResultCode.ERROR_TOKEN_NOTEXISTS) {
            // 저장된 토큰이 없음
            OnePassLogger.e(TAG, TextDecoder.decode(""), ETRICertificate.unscrambleText(""));
            OnePassLogger.d(TAG, TextDecoder.decode(""), ETRICertificate.unscrambleText(""));
            return RaonResultCode.ERROR_TOKEN_NOTEXISTS;
        } else {
            String transactionId = new KeySource().generate();

            OnePassLogger.i(TAG, TextDecoder.decode(""), ETRICertificate.unscrambleText("") + transactionId);

            // The account and token type are set statically before the send, so they change even
            // when sendRequest then refuses as busy.
            AuthKeyManager.setAccount(account, tokenType);

            int ret = sendRequest(transactionId, "", "", null, requestCode);
            // A refusal from sendRequest is passed through unchanged.
            if (ret != RESULT_OK) {
                return ret;
            }
        }

        OnePassLogger.d(TAG, TextDecoder.decode(""), ETRICertificate.unscrambleText(""));
        return RESULT_OK;
    }

    private int checkExists(String account) {
        OnePassLogger.d(TAG, TextDecoder.decode(""), ETRICertificate.unscrambleText(""));
        OnePassLogger.i(TAG, TextDecoder.decode(""), ETRICertificate.unscrambleText("") + account);

        // A fresh KeyPreferences reads the value stored for the account on every call; nothing is
        // cached here.
        KeyPreferences ks = new KeyPreferences(this.context);
        String value = ks.read(account);

        // 6041: 저장된 값 있음, 6042: 없음
        int errCode = value != null && !value.isEmpty() && value.length() > 0 ? RaonResultCode.ERROR_TOKEN_ALREADYEXISTS : RaonResultCode.ERROR_TOKEN_NOTEXISTS;

        OnePassLogger.d(TAG, TextDecoder.decode(""), ETRICertificate.unscrambleText(""));

        return errCode;
    }

    private static boolean isBusy() {
        OnePassLogger.d(TAG, TextDecoder.decode(""), ETRICertificate.unscrambleText(""));
        OnePassLogger.i(TAG, TextDecoder.decode(""), ETRICertificate.unscrambleText("") + busy);
        OnePassLogger.d(TAG, TextDecoder.decode(""), ETRICertificate.unscrambleText(""));

        return busy;
    }

    private static void setBusy(boolean busy) {
        OnePassLogger.d(TAG, TextDecoder.decode(""), ETRICertificate.unscrambleText(""));
        OnePassLogger.i(TAG, TextDecoder.decode(""), ETRICertificate.unscrambleText("") + busy);

        // Writes the static field rather than an instance field, so every manager sees the change.
        OnePassManager.busy = busy;

        OnePassLogger.d(TAG, TextDecoder.decode(""), ETRICertificate.unscrambleText(""));
    }

    private void storeInitInfo(String topsUrl, String initServerAddr, String initCertPath,
                               String userId) {
        OnePassLogger.d(TAG, TextDecoder.decode(""), ETRICertificate.unscrambleText(""));
        OnePassLogger.i(TAG, TextDecoder.decode(""), ETRICertificate.unscrambleText("") + topsUrl);
        OnePassLogger.i(TAG, TextDecoder.decode(""), ETRICertificate.unscrambleText("") + initServerAddr);
        OnePassLogger.i(TAG, TextDecoder.decode(""), ETRICertificate.unscrambleText("") + initCertPath);
        OnePassLogger.i(TAG, TextDecoder.decode(""), ETRICertificate.unscrambleText("") + userId);

        // The server address and certificate path also go to the shared data store through
        // setSessionId and setLastRequest, so they outlive this instance.
        this.topsUrl = topsUrl;
        this.initServerUrl = initServerAddr;
        this.initCertPath = initCertPath;
        this.userId = userId;

        OnePassDataManager.setSessionId(initServerAddr);
        OnePassDataManager.setLastRequest(this.initCertPath);

        OnePassLogger.d(TAG, TextDecoder.decode(""), ETRICertificate.unscrambleText(""));
    }

    private int saveTokenBytes(String account, byte[] token, int tokenType, int requestCode) {
        OnePassLogger.d(TAG, TextDecoder.decode(""), ETRICertificate.unscrambleText(""));

        // The checks run in order: account present, existing token only logged, then length, then
        // storage; a failing step returns before any later step runs.
        if (account == null || account.length() <= 0) {
            OnePassLogger.e(TAG, TextDecoder.decode(""), ETRICertificate.unscrambleText(""));
            OnePassLogger.d(TAG, TextDecoder.decode(""), ETRICertificate.unscrambleText(""));
            return RaonResultCode.ERROR_PARAM_INVALID;
        }

        if (checkExists(account) == RaonResultCode.ERROR_TOKEN_ALREADYEXISTS) {
            OnePassLogger.i(TAG, TextDecoder.decode(""), ETRICertificate.unscrambleText(""));
        }

        // For example, a 240-byte array fails here with the exceeded-data code and nothing is
        // written.
        if (token.length > MAX_DATA_LENGTH) {
            OnePassLogger.e(TAG, TextDecoder.decode(""), ETRICertificate.unscrambleText(""));
            OnePassLogger.e(TAG, TextDecoder.decode(""), ETRICertificate.unscrambleText("") + token.length);
            OnePassLogger.d(TAG, TextDecoder.decode(""), ETRICertificate.unscrambleText(""));
            return RaonResultCode.ERROR_EXCEEDED_DATA;
        }

        AuthKeyManager ko = new AuthKeyManager(this.context);

        // Any result other than RESULT_OK from initialize is returned as it is, and no request is
        // sent.
        int errCode = ko.initialize(account, token);
        if (errCode != RESULT_OK) {
            OnePassLogger.e(TAG, TextDecoder.decode(""), ETRICertificate.unscrambleText("") + errCode);
            OnePassLogger.d(TAG, TextDecoder.decode(""), ETRICertificate.unscrambleText(""));
            return errCode;
        }

        // Only after the token is stored does a fresh transaction ID go out through sendRequest,
        // with the account and type set statically first.
        String transactionId = new KeySource().generate();

        OnePassLogger.i(TAG, TextDecoder.decode(""), ETRICertificate.unscrambleText("") + transactionId);

        AuthKeyManager.setAccount(account, tokenType);

        // If sendRequest refuses as busy, the token stays stored and the static account selection
        // stays changed.
        errCode = sendRequest(transactionId, "", "", null, requestCode);

        OnePassLogger.d(TAG, TextDecoder.decode(""), ETRICertificate.unscrambleText(""));
        return errCode;
    }

    /**
     * Static bridge that lets other code in the package register a callback against a given
     * manager's response handler.
     */
    static String registerCallbackFor(OnePassManager manager, int what, String transactionId) {
        return manager.registerCallback(what, transactionId);
    }

    private String registerCallback(int what, String transactionId) {
        OnePassLogger.d(TAG, TextDecoder.decode(""), ETRICertificate.unscrambleText(""));
        OnePassLogger.i(TAG, TextDecoder.decode(""), ETRICertificate.unscrambleText("") + what);

        if (pendingCallbacks == null) {
            // Created on first use; clearState sets it back to null.
            pendingCallbacks = new HashMap<String, Object>();
        }

        // When no ID is supplied, one is generated, and that generated ID is what the caller gets
        // back and what ResponseToApp must later receive.
        if (transactionId == null || transactionId.isEmpty()) {
            KeySource keySource = new KeySource();
            transactionId = keySource.generate();
        }

        OnePassLogger.i(TAG, TextDecoder.decode(""), ETRICertificate.unscrambleText("") + transactionId);

        // Captures responseHandler as it is now; ResponseToApp calls obtainMessage on it without a
        // null check, so register only after a handler is set. A duplicate ID replaces the older
        // entry.
        CallbackEntry curCallback = new CallbackEntry(responseHandler, what);
        pendingCallbacks.put(transactionId, curCallback);
        // The newest registration also becomes currentCallback, which takeCallback falls back to
        // when the table is gone.
        currentCallback = curCallback;

        OnePassLogger.d(TAG, TextDecoder.decode(""), ETRICertificate.unscrambleText(""));

        return transactionId;
    }

    private static CallbackEntry takeCallback(String transactionId, boolean isDelete) {
        OnePassLogger.d(TAG, TextDecoder.decode(""), ETRICertificate.unscrambleText(""));

        // Without a table, the current callback is returned for any ID and nothing is removed.
        if (pendingCallbacks == null) {
            OnePassLogger.w(TAG, TextDecoder.decode(""), ETRICertificate.unscrambleText(""));
            OnePassLogger.d(TAG, TextDecoder.decode(""), ETRICertificate.unscrambleText(""));
            return currentCallback;
        } else {
            // An unknown ID gives null; with isDelete the entry is removed, so it can be taken
            // only once.
            CallbackEntry retCallback = (CallbackEntry) pendingCallbacks.get(transactionId);

            if (isDelete) {
                pendingCallbacks.remove(transactionId);
            }

            OnePassLogger.d(TAG, TextDecoder.decode(""), ETRICertificate.unscrambleText(""));
            return retCallback;
        }
    }

    /**
     * Both handlers are created by field initializers, which run before either constructor body,
     * and each is bound to this instance: pushResponseHandler receives the instance push reply,
     * and serviceHandler receives the queued WHAT_AUTH, WHAT_REGISTRATION and WHAT_SUPPORTED
     * messages.
     */
    private Handler pushResponseHandler = new CommandResultHandler(this);
    private Handler serviceHandler = new ActivityMessageHandler(this);
}

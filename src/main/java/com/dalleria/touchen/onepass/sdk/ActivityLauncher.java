/*
 * Carries one app request through the SDK. start reads the launch Intent, checks permissions and
 * then, depending on the loading type, asks the server for a job list or sends a direct service
 * request. Server replies are posted to responseHandler, and job processors are given
 * processorHandler. handleResult steps through responseContext one job at a time and dispatches
 * each job to a processor built on first use, until a complete job makes sendBizResult assemble
 * the answer. respondToApp stamps resultCode and resultMsg on every result, then delivers it under
 * responseKey or defers to log upload or a consent dialog.
 */
package com.dalleria.touchen.onepass.sdk;

import com.priretec.fido.uaf.metadata.BiometricAccuracyDescriptor;
import com.dalleria.touchen.onepass.sdk.structs.KeyStrings;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.support.v4.content.ContextCompat;

import com.priretec.fido.uaf.util.Base64URLHelper;
import com.google.gson.JsonArray;
import com.dalleria.common.http.RaonHttpRequest;
import com.dalleria.common.logger.OPLoggerManager;
import com.dalleria.common.logger.OnePassLogger;
import com.dalleria.touchen.onepass.sdk.common.RaonResultCode;
import com.dalleria.touchen.onepass.sdk.common.ByteArrayUtil;
import com.dalleria.touchen.onepass.sdk.common.DeviceInfo;
import com.dalleria.touchen.onepass.sdk.context.AdditionalSPassResponseContext;
import com.dalleria.oms.asm.context.FailAuthContext;
import com.dalleria.touchen.onepass.sdk.context.JobListContext;
import com.dalleria.oms.asm.context.LockStatusContext;
import com.dalleria.oms.asm.context.MultiSignDataContext;
import com.dalleria.touchen.onepass.sdk.context.OwnerInfoContext;
import com.dalleria.touchen.onepass.sdk.context.RequestAuthContext;
import com.dalleria.touchen.onepass.sdk.context.RequestDregContext;
import com.dalleria.touchen.onepass.sdk.context.RequestRegContext;
import com.dalleria.touchen.onepass.sdk.context.RequestTokenDeleteContext;
import com.dalleria.touchen.onepass.sdk.context.RequestTokenSaveContext;
import com.dalleria.touchen.onepass.sdk.context.RequestTokenSelectContext;
import com.dalleria.touchen.onepass.sdk.context.RequestTokenStatusContext;
import com.dalleria.touchen.onepass.sdk.context.SimpleAuthContext;
import com.dalleria.touchen.onepass.sdk.m.SdkCodeException;
import com.dalleria.touchen.onepass.sdk.job.ServerConfig;
import com.dalleria.touchen.onepass.sdk.job.OnePassDataManager;
import com.dalleria.touchen.onepass.sdk.job.JobListManager;
import com.dalleria.touchen.onepass.sdk.structs.AppendJob;
import com.dalleria.touchen.onepass.sdk.structs.InfoJob;
import com.dalleria.touchen.onepass.sdk.keymanager.AuthKeyManager;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityLauncher {

    /**
     * Log tag shared by every message from this class.
     */
    private static final String TAG = "OPMainActivity";

    /**
     * Static, so every instance shares it; respondToApp and checkPendingLog each replace it with a
     * fresh getInstance result before use, and showConfirmDialog reads whatever respondToApp
     * stored last.
     */
    static OPLoggerManager loggerManager;

    /**
     * dispatchJob creates each job processor on the first job of its kind and reuses it for later
     * jobs in the same request, refreshing only the Context. resetState drops all four, so a new
     * request starts with new instances.
     */
    OPRegistration regProcessor;
    Deregister deregProcessor;
    OPAuthentication authProcessor;
    private Pkcs7SignJob p7SignProcessor;

    /**
     * Taken from the type_loading extra, or -1 when absent. start sends 6 to requestServiceByType,
     * does nothing for 8 and sends every other value to requestJobList, where 7 and 9 select a
     * different job-list endpoint.
     */
    private int loadingType;

    /**
     * Current job list. Methods here only read it or clear it. handleResult, showPlainViewIfNeeded
     * and the two request*Transaction methods call into it without a null check, so it must be set
     * before they run.
     */
    JobListManager responseContext;
    /**
     * Key under which respondToApp hands the final Bundle to ResponseToApp. It keeps its previous
     * value when a launch Intent lacks the extra.
     */
    String responseKey;

    /**
     * Passed to the plain-view screen as an extra; this class uses the value nowhere else.
     */
    public static final int PLAIN_VIEW_REQUEST_CODE = 10001;

    /**
     * Static and public, so there is one flag for the whole process. handleResult raises it when a
     * job result arrives, and resetState or an unknown job type lowers it.
     */
    public static boolean  processing = false;
    public static final int REQUEST_TIMEOUT = 20000;

    FailAuthContext failAuthContext = null;

    /**
     * Both come from the launch Intent. When plainDataVisible is false, showPlainViewIfNeeded
     * never opens the plain-view screen; both values are also handed to the Auth-type processor.
     * The UTF-8 initial value lasts only until readIntentExtras assigns the extra.
     */
    private boolean plainDataVisible = false;
    private String plainDataCharset = "UTF-8";
    /**
     * start sets this only after the permission check passes, and release2 clears it. Almost every
     * request and result path uses it, so once release2 has run, start must run again before any
     * further request or result handling.
     */
    Context context = null;
    /**
     * Launch Intent kept for dispatchJob, which reads its comparePlainData extra for p7Sign and
     * Auth-type jobs.
     */
    private Intent requestIntent = null;
    /**
     * Optional and set through setHandler; notifyAppHandler pings it just before a result is
     * delivered directly.
     */
    private Handler appHandler = null;

    private String checkAsmStatusKey = null;
    /**
     * Passed to the Reg and Dereg processors as session id and to the Auth-type processor as
     * transaction id; resetState clears it.
     */
    String bizData = null;

    /**
     * Every HTTP request made in this class is given this handler, so server replies come back
     * through it.
     */
    private Handler responseHandler = new ResponseHandler(this);
    /**
     * Given to each job processor when dispatchJob builds it.
     */
    private Handler processorHandler = new ProcessorHandler(this);
    private Handler dialogHandler = new ResultHandler(this); //do not use
    private Handler jobHandler = new ProcessorHandler(this);

    /**
     * Wrapped by ByteArrayUtil.convertReceiver and passed to the plain-view screen, so that screen
     * holds a channel back to this instance.
     */
    ResultReceiver resultReceiver = new OnePassResultReceiver(this,null);

    /**
     * Set as the UI handler on the Reg, Auth-type and Dereg processors.
     */
    Handler serviceHandler = new ResultHandler(this);


    /**
     * Handles a SimpleCert job by posting a simpleAuth request to the business URL, with the last
     * stored response as transaction id. The reply goes to responseHandler, so this method returns
     * before any result exists.
     */
    private void requestSimpleAuth() {
        OnePassLogger.i(TAG, KeyStrings.decode(""), "");

        SimpleAuthContext context = new SimpleAuthContext(this.context);
        context.setTrId(OnePassDataManager.getLastResponse());

        String jsondata = context.toJSON();

        RaonHttpRequest.response(this.context, ServerConfig.getBizUrl(), "simpleAuth", jsondata, responseHandler);

        OnePassLogger.d(TAG, BiometricAccuracyDescriptor.decode(""), KeyStrings.decode(""));
    }


    /**
     * Tears down process-wide state: two reflective static calls, cleared labels and criteria, a
     * released logger and a dropped Context. Each reflective call has its own try block, so when
     * the first class or method cannot be found, the second call and the remaining steps still
     * run.
     */
    public void release2() {

        OnePassLogger.d(TAG, "release", BiometricAccuracyDescriptor.decode(""));

        try {
            // Method.invoke ignores its receiver for a static method. If the method found is an
            // instance method, passing the Class object makes invoke throw, and the catch below
            // logs that.
            Class<?> s = Class.forName("com.dalleria.touchen.onepass.sdk.w.w.op_g");
            if (s != null) {
                Method method = s.getMethod(KeyStrings.decode(""));
                if (method != null)
                    method.invoke(s);
            }

        }
        catch (Exception e) {
            OnePassLogger.e(TAG, "release", BiometricAccuracyDescriptor.decode("")+e.getMessage());
        }

        try {
            Class<?> s = Class.forName(KeyStrings.decode(""));
            if (s != null) {
                Method method = s.getMethod(BiometricAccuracyDescriptor.decode(""));
                if (method != null)
                    method.invoke(s);
            }

        }
        catch (Exception e) {
            OnePassLogger.e(TAG, "release", KeyStrings.decode("")+e.getMessage());
        }

        // These setters go through the static data manager, so the clearing affects every
        // instance, not only this one.
        OnePassDataManager.setLabels(null);

        OnePassDataManager.setCriteria(null);

        OPLoggerManager.getInstance(BiometricAccuracyDescriptor.decode("")).release();

        // After this, any path that touches context fails until start supplies a new one.
        context = null;

        OnePassLogger.d(TAG, "release", KeyStrings.decode(""));
    }

    /**
     * Copies the launch options into fields. A missing extra gives -1 for the loading type, false
     * for plain-data visibility and null for the string options.
     */
    private void readIntentExtras(Intent intent) {
        OnePassLogger.d(TAG, KeyStrings.decode(""), BiometricAccuracyDescriptor.decode(""));

        if (intent != null && intent.hasExtra("response_key")) {
            responseKey = intent.getStringExtra("response_key");
        }

        loadingType = intent.getIntExtra("type_loading", -1);

        plainDataVisible = intent.getBooleanExtra("plaindatavisible", false);
        plainDataCharset = intent.getStringExtra("plaindatacharset");

        checkAsmStatusKey = intent.getStringExtra("checkasmstatuskey");

        OnePassLogger.i(TAG, KeyStrings.decode(""), BiometricAccuracyDescriptor.decode("")+responseKey);
        OnePassLogger.i(TAG, KeyStrings.decode(""), BiometricAccuracyDescriptor.decode("")+loadingType);

        OnePassLogger.d(TAG, KeyStrings.decode(""), BiometricAccuracyDescriptor.decode(""));
    }

    /**
     * Drops everything left over from a previous request so that start begins clean: the job list,
     * all four processors and bizData.
     */
    private void resetState(Intent intent) {
        OnePassLogger.d(TAG, BiometricAccuracyDescriptor.decode(""), KeyStrings.decode(""));

        responseContext = null;

        regProcessor = null;
        authProcessor = null;
        deregProcessor = null;
        p7SignProcessor = null;

        bizData = null;

        // The flag is lowered here as well, so a new request never starts marked as processing.
        setProcessing(false);

        OnePassLogger.d(TAG, BiometricAccuracyDescriptor.decode(""), KeyStrings.decode(""));
    }

    /**
     * Sends an empty message with what = 0 to the app's handler, or does nothing when no handler
     * was set. respondToApp calls it just before handing the Bundle to ResponseToApp on the direct
     * path.
     */
    final void notifyAppHandler() {
        OnePassLogger.d(TAG, BiometricAccuracyDescriptor.decode(""), KeyStrings.decode(""));

        if (appHandler == null) {
            return;
        }

        appHandler.sendEmptyMessage(0);

        OnePassLogger.d(TAG, BiometricAccuracyDescriptor.decode(""), KeyStrings.decode(""));
    }

    /**
     * Shortcut for errors. With a null Bundle, respondToApp builds a new one holding only
     * resultCode and resultMsg.
     */
    final void finishWithError(int resultCode, String resultMsg) {
        respondToApp(resultCode, resultMsg, null);
    }

    /**
     * Returns the first Auth job's transaction to the app as decoded bytes under
     * transactionContent. If no Auth job exists or its transaction is null, the method only logs
     * and returns, so the app gets no callback from this call. An empty transaction answers
     * ERROR_TRANSACTION_NULL instead.
     */
    final void requestAuthTransaction() {
        OnePassLogger.d(TAG, BiometricAccuracyDescriptor.decode(""), KeyStrings.decode(""));

        InfoJob[] jobs = responseContext.getJobs();
        String transaction = null;
        // The loop stops at the first Auth job, so any later Auth job is ignored.
        for(InfoJob job : jobs) {
            if("Auth".equals(job.getJob())) {
                transaction = job.getTransaction();
                break;
            }
        }

        if(transaction == null) {
            OnePassLogger.w(TAG, BiometricAccuracyDescriptor.decode(""), KeyStrings.decode(""));
            OnePassLogger.d(TAG, BiometricAccuracyDescriptor.decode(""), KeyStrings.decode(""));
            return;
        }

        Bundle resultBundle = new Bundle();
        int errorCode = RaonResultCode.RESULT_OK;
        String resultMsg = KeyStrings.decode("");
        resultBundle.putString("", OnePassDataManager.getLastResponse());
        if(transaction == null || transaction.isEmpty()) {
            errorCode = RaonResultCode.ERROR_TRANSACTION_NULL;
            resultMsg = BiometricAccuracyDescriptor.decode("");
        } else {
            // The transaction is Base64URL text, and the app receives the raw bytes it decodes to.
            byte[] single = Base64URLHelper.decodeUrl(transaction);
            resultBundle.putByteArray("transactionContent", single);
        }

        respondToApp(errorCode, resultMsg, resultBundle);

        OnePassLogger.d(TAG, BiometricAccuracyDescriptor.decode(""), KeyStrings.decode(""));
    }


    /**
     * Returns false when at least one permission is not granted. The check runs only when
     * ServerConfig.isVerbose() is true and the device runs API 23 or later; otherwise the method
     * returns true without asking. Example: with two permissions and one denied, deniedList has
     * size 1 and the result is false.
     */
    private boolean checkPermissions(Context context, String[] permissions) {
        OnePassLogger.d(TAG, BiometricAccuracyDescriptor.decode(""), KeyStrings.decode(""));
        OnePassLogger.i(TAG, BiometricAccuracyDescriptor.decode(""), KeyStrings.decode("")+permissions);

        boolean granted = true;
        if(ServerConfig.isVerbose()) {
            // Runtime permission grants exist from API 23; on earlier versions nothing is checked
            // here.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                List<String> deniedList = new ArrayList<>();
                for (String permission : permissions) {
                    if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                        deniedList.add(permission);
                    }
                }

                if (deniedList.size() > 0) {
                    granted = false;
                    String permissionList = null;
                    // The denied names are joined only for the log line below.
                    for (String permission : deniedList) {
                        permissionList += permission;
                        permissionList += BiometricAccuracyDescriptor.decode("");
                    }

                    OnePassLogger.i(TAG, KeyStrings.decode(""), BiometricAccuracyDescriptor.decode(""));
                    OnePassLogger.i(TAG, KeyStrings.decode(""), permissionList);
                }
            }
        }

        OnePassLogger.d(TAG, BiometricAccuracyDescriptor.decode(""), KeyStrings.decode(""));
        return granted;
    }


    /**
     * Opens the plain-view screen for a p7Sign job and returns true. Returns false when plain-data
     * display is off or the job list has no p7Sign job. On true, the flow continues in that
     * screen, which receives resultReceiver to reach this instance.
     */
    final boolean showPlainViewIfNeeded() {
        OnePassLogger.d(TAG, KeyStrings.decode(""), BiometricAccuracyDescriptor.decode(""));

        if (plainDataVisible == false) {
            OnePassLogger.i(TAG, KeyStrings.decode(""), BiometricAccuracyDescriptor.decode(""));
            OnePassLogger.d(TAG, KeyStrings.decode(""), BiometricAccuracyDescriptor.decode(""));

            return false;
        }

        boolean isPlainData = false;
        InfoJob p7Job = null;

        InfoJob[] jobs = responseContext.getJobs();
        // The loop has no break, so when several p7Sign jobs exist, the last one is shown.
        for(InfoJob job : jobs) {
            if("p7Sign".equals(job.getJob())) {
                isPlainData = true;
                p7Job = job;
            }
        }

        if (isPlainData == false || p7Job == null) {
            OnePassLogger.i(TAG, KeyStrings.decode(""), BiometricAccuracyDescriptor.decode(""));
            OnePassLogger.d(TAG, KeyStrings.decode(""), BiometricAccuracyDescriptor.decode(""));

            return false;
        }

        // The screen receives the p7Sign transaction, its transaction list and the charset.
        Intent intent = new Intent(context, OPPlainViewActivity.class);
        intent.putExtra(KeyStrings.decode(""), PLAIN_VIEW_REQUEST_CODE);
        intent.putExtra("plainData", p7Job.getTransaction());
        intent.putExtra("plainDataList", p7Job.getTransactionList());
        intent.putExtra("plaindatacharset", plainDataCharset);

        // With CLEAR_TOP and SINGLE_TOP together, an existing plain-view instance in the task is
        // brought to the top and gets this Intent, instead of a second one being created.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra(BiometricAccuracyDescriptor.decode(""), ByteArrayUtil.convertReceiver(resultReceiver));
        context.startActivity(intent);

        OnePassLogger.d(TAG, KeyStrings.decode(""), BiometricAccuracyDescriptor.decode(""));

        return true;
    }

    /**
     * Entry point for one request. Extras are read before the permission check, so they are stored
     * even when permission is denied. Only on success does the method keep context and the Intent,
     * reset old state and send a request; a denial answers ERROR_NOPERMISSION_PHONESTATE.
     */
    public void start(Intent intent, Context context) {
        OnePassLogger.d(TAG, KeyStrings.decode(""), BiometricAccuracyDescriptor.decode(""));

        OnePassLogger.i(TAG, KeyStrings.decode(""), BiometricAccuracyDescriptor.decode(""));

        OnePassLogger.i(TAG, KeyStrings.decode(""), BiometricAccuracyDescriptor.decode(""));

        OnePassLogger.i(TAG, KeyStrings.decode(""), BiometricAccuracyDescriptor.decode(""));

        OnePassLogger.i(TAG, KeyStrings.decode(""), BiometricAccuracyDescriptor.decode(""));

        OnePassLogger.i(TAG, KeyStrings.decode(""), BiometricAccuracyDescriptor.decode("")+Build.VERSION.SDK_INT);


        readIntentExtras(intent);

        String[] permissions = new String[]{KeyStrings.decode("")};
        if (checkPermissions(context, permissions) == true) {
            this.context = context;
            this.requestIntent = intent;

            resetState(null);

            // Example: type_loading 6 takes the direct service path, 8 sends nothing from here,
            // and 7, 9, -1 or any other value requests a job list.
            switch(loadingType) {
                case 6 :
                    requestServiceByType(intent);
                    break;
                case 8 :
                    break;

                default:
                    requestJobList();
                    break;
            }
        } else {
            OnePassLogger.e(TAG, BiometricAccuracyDescriptor.decode(""), KeyStrings.decode(""));
            finishWithError(RaonResultCode.ERROR_NOPERMISSION_PHONESTATE, BiometricAccuracyDescriptor.decode(""));
        }

        OnePassLogger.d(TAG, KeyStrings.decode(""), BiometricAccuracyDescriptor.decode(""));
    }

    /**
     * Posts the job-list request to the base URL. The request carries the last stored response as
     * transaction id, device info, the isSpass flag, OS kind 1, the SDK version and the package
     * name. The reply arrives on responseHandler, and the method always returns 0.
     */
    private int requestJobList() {
        OnePassLogger.d(TAG, KeyStrings.decode(""), BiometricAccuracyDescriptor.decode(""));

        JobListContext jobListContext = new JobListContext();
        jobListContext.setTrId(OnePassDataManager.getLastResponse());
        jobListContext.setDeviceMac(OnePassDataManager.getAppInfo(context));

        String isSpass = KeyStrings.decode("");
        // The flag changes from its default only when an app id is configured, the feature is
        // supported and it is available on this device; in every other case the default stays.
        if(AdditionalSPassResponseContext.getAppId() != null) {
            if (ByteArrayUtil.isSPassSupported()) {
                if(ByteArrayUtil.isSPassAvailable(context)) {
                    isSpass = BiometricAccuracyDescriptor.decode("");
                }
            } else {
                OnePassLogger.i(TAG, KeyStrings.decode(""), BiometricAccuracyDescriptor.decode(""));
            }
        } else {
            OnePassLogger.i(TAG, KeyStrings.decode(""), BiometricAccuracyDescriptor.decode(""));
        }
        jobListContext.setIsSpass(isSpass);

        jobListContext.setOsKind("1");
        jobListContext.setSdkVersion("1.0.32.1");
        jobListContext.setPackageNm(context.getPackageName());

        String jsondata = jobListContext.toJSON();

        // loadingType selects the endpoint: 7 asks bizReqCheckGetPlain, 9 asks bizReqCheckGetTC,
        // and every other value asks bizReqCheck.
        if (loadingType == 7) {
            RaonHttpRequest.response(context, ServerConfig.getBaseUrl(), "bizReqCheckGetPlain", jsondata, responseHandler);
        } else if(loadingType == 9) {
            RaonHttpRequest.response(context, ServerConfig.getBaseUrl(), "bizReqCheckGetTC", jsondata, responseHandler);
        } else {
            RaonHttpRequest.response(context, ServerConfig.getBaseUrl(), "bizReqCheck", jsondata, responseHandler);
        }

        OnePassLogger.d(TAG, KeyStrings.decode(""), BiometricAccuracyDescriptor.decode(""));
        return 0;
    }


    private String emptyString(boolean emptyString) {
        OnePassLogger.d(TAG, BiometricAccuracyDescriptor.decode(""), KeyStrings.decode(""));

        if(emptyString) {
            OnePassLogger.d(TAG, BiometricAccuracyDescriptor.decode(""), KeyStrings.decode(""));
            return "";
        } else {
            OnePassLogger.d(TAG, BiometricAccuracyDescriptor.decode(""), KeyStrings.decode(""));
            return "";
        }
    }

    /**
     * 작업 결과를 확인하고 다음 작업을 진행하거나 결과를 반환한다.
     */
    int handleResult(int resultCode, Bundle data) {
        OnePassLogger.d(TAG, BiometricAccuracyDescriptor.decode(""), KeyStrings.decode(""));

        OnePassLogger.i(TAG, BiometricAccuracyDescriptor.decode(""), KeyStrings.decode("")+resultCode);
        // 결과 값은 로그에 남기지 않고 키만 기록한다.
        OnePassLogger.i(TAG, BiometricAccuracyDescriptor.decode(""), KeyStrings.decode("")+(data == null ? null : data.keySet()));

        // The shared processing flag is raised before any branch, including the failure branches.
        setProcessing(true);

        // A failed job resets and drops the job list so nothing more runs from it. The method then
        // answers ERROR_EXCUTEJOB_FAIL with a message from the app's string resources and returns
        // -1.
        if (resultCode != RaonResultCode.RESULT_OK) {
            OnePassLogger.e(TAG, BiometricAccuracyDescriptor.decode(""), KeyStrings.decode(""));
            responseContext.reset();
            responseContext = null;

            OnePassLogger.e(TAG, BiometricAccuracyDescriptor.decode(""), KeyStrings.decode(""));
            int strId = ByteArrayUtil.getResourceId(BiometricAccuracyDescriptor.decode(""), KeyStrings.decode(""), context);
            finishWithError(RaonResultCode.ERROR_EXCUTEJOB_FAIL, context.getString(strId));
            OnePassLogger.d(TAG, BiometricAccuracyDescriptor.decode(""), KeyStrings.decode(""));

            return -1;
        }

        // Return codes: 0 when a job step ran or was skipped, -1 on a failed result, -2 when the
        // job list is missing or empty.
        if(responseContext != null && responseContext.getJobCount() > 0) {
            OnePassLogger.i(TAG, BiometricAccuracyDescriptor.decode(""), KeyStrings.decode("")+responseContext.getJobCount());
            OnePassLogger.i(TAG, BiometricAccuracyDescriptor.decode(""), KeyStrings.decode("")+responseContext.getNextIndex());

            // Takes the job at the list's next position. A null job or an empty job name does
            // nothing more but still returns 0, so the app gets no callback from that call.
            InfoJob job = responseContext.nextJob();

            if(job != null && !job.getJob().isEmpty()) {

                // A complete job ends the list. Its main job code and text go to sendBizResult,
                // together with the Bundle this call received.
                if("complete".equals(job.getJob())) {

                    if ("1".equals(responseContext.getMainJob()) || "6".equals(responseContext.getMainJob())) {
                        emptyString(true);
                    }

                    sendBizResult(responseContext.getMainJobText(context), responseContext.getMainJob(), data);
                } else {
                    // Any other job name goes to dispatchJob, which starts the matching processor.
                    dispatchJob(job);
                }
            }

            OnePassLogger.d(TAG, BiometricAccuracyDescriptor.decode(""), KeyStrings.decode(""));
            return 0;
        } else {
            OnePassLogger.e(TAG, BiometricAccuracyDescriptor.decode(""), KeyStrings.decode(""));
            int strId = ByteArrayUtil.getResourceId(BiometricAccuracyDescriptor.decode(""), KeyStrings.decode(""), context);
            finishWithError(RaonResultCode.ERROR_EXCUTEJOB_NULL, context.getString(strId));
            OnePassLogger.d(TAG, BiometricAccuracyDescriptor.decode(""), KeyStrings.decode(""));
            return -2;
        }

    }

    /**
     * Starts the processor that matches the job name. Reg, Auth-type and Dereg processors also get
     * serviceHandler and bizData before they start. A null or blank job name is logged and
     * ignored.
     */
    private void dispatchJob(InfoJob job) {
        OnePassLogger.d(TAG, BiometricAccuracyDescriptor.decode(""), KeyStrings.decode(""));

        if (job == null || job.getJob() == null || job.getJob().isEmpty()) {
            OnePassLogger.w(TAG, BiometricAccuracyDescriptor.decode(""), KeyStrings.decode(""));
            OnePassLogger.d(TAG, BiometricAccuracyDescriptor.decode(""), KeyStrings.decode(""));
            return;
        }

        switch (job.getJob()) {
            case "p7Sign":
                if (p7SignProcessor == null) {
                    // The p7Sign processor is given processorHandler only, and it is run through
                    // processJob rather than start.
                    p7SignProcessor = new Pkcs7SignJob(context, processorHandler);
                } else {
                    p7SignProcessor.setContext(context);
                }

                // The comparePlainData extra must be a serialized array whose elements are all
                // byte[]. Arrays.copyOf into byte[][] throws ArrayStoreException on any other
                // element type.
                if (requestIntent != null && requestIntent.hasExtra("comparePlainData")) {
                    Object[] extrasArrayList = (Object[])(requestIntent
                            .getSerializableExtra("comparePlainData"));
                    byte[][] extrasByteArrayArray = Arrays.copyOf(extrasArrayList, extrasArrayList.length, byte[][].class);
                    p7SignProcessor.setExpectedHashes(extrasByteArrayArray);
                }

                p7SignProcessor.processJob(job);

                break;

            case "Reg":
                if (regProcessor == null) {
                    regProcessor = new OPRegistration(context, OnePassDataManager.getLastResponse(), OnePassDataManager.getAppInfo(context), processorHandler);
                } else {
                    regProcessor.setContext(context);
                }

                regProcessor.setUiHandler(serviceHandler);
                regProcessor.setSessionId(bizData);
                regProcessor.start(job);

                return;

            case "Auth":
            // tokenSave and tokenSelect run through the same processor as Auth. That processor
            // also gets the plain-view flag, the charset and bizData as transaction id.
            case "tokenSave" :
            case "tokenSelect" :
                if (authProcessor == null) {
                    authProcessor = new OPAuthentication(context, OnePassDataManager.getLastResponse(), OnePassDataManager.getAppInfo(context), processorHandler);
                } else {
                    authProcessor.setContext(context);
                }

                authProcessor.setUiHandler(serviceHandler);
                authProcessor.setPlainCharset(plainDataCharset);
                authProcessor.setUsePlainView(plainDataVisible);
                authProcessor.setTransactionId(bizData);

                if (requestIntent != null && requestIntent.hasExtra("comparePlainData")) {
                    Object[] extrasArrayList = (Object[])(requestIntent
                            .getSerializableExtra("comparePlainData"));

                    byte[][] extrasByteArrayArray = Arrays.copyOf(extrasArrayList, extrasArrayList.length, byte[][].class);
                    authProcessor.setSignedDataList(extrasByteArrayArray);
                }

                authProcessor.start(job);
                return;

            // These job names are accepted but start nothing here.
            case "UsimAuth" :
            case "UsimReg" :

                break;
            case "Dereg":

                if (deregProcessor == null) {
                    deregProcessor = new Deregister(context, OnePassDataManager.getLastResponse(), OnePassDataManager.getAppInfo(context), processorHandler);
                } else {
                    deregProcessor.setContext(context);
                }

                deregProcessor.setHandler(serviceHandler);
                deregProcessor.setSessionId(bizData);
                deregProcessor.startDeregister(job);
                return;
            case "SimpleCert" :
                requestSimpleAuth();
                return;

            // An unknown job name lowers the processing flag and answers ERROR_NOTDEFINED_JOBTYPE.
            default:
                OnePassLogger.e(TAG, BiometricAccuracyDescriptor.decode(""), KeyStrings.decode("")+job.getJob());
                setProcessing(false);

                finishWithError(RaonResultCode.ERROR_NOTDEFINED_JOBTYPE, BiometricAccuracyDescriptor.decode(""));
                break;
        }

        OnePassLogger.d(TAG, KeyStrings.decode(""), BiometricAccuracyDescriptor.decode(""));
    }

    /**
     * 잠금 상태 JSON을 Bundle로 변환한다.
     */
    private Bundle parseLockStatus(String jsonString) {
        OnePassLogger.d(TAG, BiometricAccuracyDescriptor.decode(""), KeyStrings.decode(""));

        // Stays null when fromJSON or toBundle throws, so the caller gets null instead of an
        // exception. Otherwise the result is whatever toBundle returns for a null starting Bundle.
        Bundle bundle = null;
        try {
            LockStatusContext context = LockStatusContext.fromJSON(jsonString);
            bundle = context.toBundle(bundle);

        }catch (Exception e) {
            OnePassLogger.e(TAG, BiometricAccuracyDescriptor.decode(""), KeyStrings.decode("")+e.getMessage());
        }

        OnePassLogger.d(TAG, BiometricAccuracyDescriptor.decode(""), KeyStrings.decode(""));
        return bundle;
    }


    /**
     * Builds the final answer for a complete job. It holds the request type text and code, any
     * signature, token, session and multi-sign outputs present in the incoming data, plus extra
     * work for main jobs 9 and 8. Keys missing from data are left out rather than stored as null.
     */
    private void sendBizResult(String type, String job, Bundle data) {
        OnePassLogger.d(TAG, KeyStrings.decode(""), BiometricAccuracyDescriptor.decode(""));

        Bundle bundle = new Bundle();
        bundle.putString("bizReqType", type);
        bundle.putString("bizReqType_code", job);

        String resultMessage = KeyStrings.decode("");
        int resultCode = RaonResultCode.RESULT_OK;
        // When data is null, only the type fields and the result code and message reach the app.
        if (data != null) {
            if (data.getByteArray("p7SignedData") != null) {
                bundle.putByteArray("p7SignedData", data.getByteArray("p7SignedData"));
            }
            if (data.getSerializable("p7SignedDataList") != null) {
                bundle.putSerializable("p7SignedDataList", data.getSerializable("p7SignedDataList"));
            }
            if (data.getByteArray("PDFSignedData") != null) {
                bundle.putByteArray("PDFSignedData", data.getByteArray("PDFSignedData"));
            }
            if (data.getSerializable("PDFSignedDataList") != null) {
                bundle.putSerializable("PDFSignedDataList", data.getSerializable("PDFSignedDataList"));
            }

            if (data.getByteArray("RValue") != null) {
                bundle.putByteArray("RValue", data.getByteArray("RValue"));
            }

            if (data.getString("JsonWebToken") != null) {
                bundle.putString("JsonWebToken", data.getString("JsonWebToken"));
            }

            if(data.getString("sessionKey") != null) {
                bundle.putString("sessionKey", data.getString("sessionKey"));
            }

            if(data.getString("multiSignData") != null) {
                bundle.putString("multiSignData", data.getString("multiSignData"));
            }

            if(data.getParcelableArray("multiSignDataParcelable") != null) {
                bundle.putParcelableArray("multiSignDataParcelable", data.getParcelableArray("multiSignDataParcelable"));
            }

            if (data != null && data.getString("") != null) {
                bundle.putString("", data.getString(""));
            }

            if (data != null && data.getString("") != null) {
                bundle.putString("", data.getString(""));
            }
        }

        try {
            // Main job 9 returns a decrypted secure token: key version 2 gives raw bytes, any
            // other version a String built with the platform default charset. A missing or empty
            // token answers ERROR_SECURETOKEN_NULL. When data is null nothing is added, and the
            // result stays OK.
            if ("9".equals(responseContext.getMainJob())) {
                if (data != null) {
                    AuthKeyManager authKey = new AuthKeyManager(context);
                    String securetoken = data.getString("securetoken");
                    if (securetoken != null && !securetoken.isEmpty()) {
                        if (authKey.getVersion() == 2) {
                            bundle.putByteArray("securetoken", authKey.decryptBytes(securetoken));
                        } else {
                            bundle.putString("securetoken", new String(authKey.decryptBytes(securetoken)));
                        }
                        resultCode = RaonResultCode.RESULT_OK;

                    } else {
                        OnePassLogger.e(TAG, BiometricAccuracyDescriptor.decode(""), KeyStrings.decode(""));
                        resultCode = RaonResultCode.ERROR_SECURETOKEN_NULL;
                        resultMessage = BiometricAccuracyDescriptor.decode("");
                    }
                }
            } else if("8".equals(responseContext.getMainJob())) {
                AuthKeyManager authKey = new AuthKeyManager(context);
                authKey.sendAuthRequest(AuthKeyManager.getAccountName(),
                        OnePassDataManager.getSessionId(), OnePassDataManager.getLastRequest(),
                        OnePassDataManager.getAppId(), DeviceInfo.getDeviceMac(context));
            }
        }catch (SdkCodeException se) {
            // An SDK exception passes its own code and message to the app. Any other exception,
            // including a null job list reached inside this try, becomes ERROR_NORMAL_EXCEPTION
            // with the exception message.
            OnePassLogger.e(TAG, KeyStrings.decode(""), BiometricAccuracyDescriptor.decode("")+se.getMessage());
            resultCode = se.getCode();
            resultMessage = se.getMessage();
        }catch (Exception e) {
            OnePassLogger.e(TAG, KeyStrings.decode(""), BiometricAccuracyDescriptor.decode("")+e.getMessage());
            resultCode = RaonResultCode.ERROR_NORMAL_EXCEPTION;
            resultMessage = e.getMessage();
        }

        OnePassLogger.i(TAG, KeyStrings.decode(""), BiometricAccuracyDescriptor.decode("")+resultCode);
        OnePassLogger.i(TAG, KeyStrings.decode(""), BiometricAccuracyDescriptor.decode("")+resultMessage);


        // Every path through this method answers the app.
        respondToApp(resultCode, resultMessage, bundle);
        OnePassLogger.d(TAG, KeyStrings.decode(""), BiometricAccuracyDescriptor.decode(""));
    }

    /**
     * 오류 결과를 어플리케이션에 전달한다.
     */
    private void failWithCode(String jobs, int errorCode, String resultString) {
        // Logs the code and message, then answers the app the same way finishWithError does.
        OnePassLogger.d(TAG, KeyStrings.decode(""), BiometricAccuracyDescriptor.decode(""));

        OnePassLogger.i(TAG, KeyStrings.decode(""), BiometricAccuracyDescriptor.decode("")+errorCode);
        OnePassLogger.i(TAG, KeyStrings.decode(""), BiometricAccuracyDescriptor.decode("")+resultString);

        finishWithError(errorCode, resultString);
        OnePassLogger.d(TAG, KeyStrings.decode(""), BiometricAccuracyDescriptor.decode(""));
    }

    /**
     * 처리 결과를 어플리케이션에 전달한다(콜백)
     */
    private void respondToApp(int resultCode, String resultMessage, Bundle data) {
        OnePassLogger.d(TAG, KeyStrings.decode(""), BiometricAccuracyDescriptor.decode(""));

        OnePassLogger.i(TAG, KeyStrings.decode(""), BiometricAccuracyDescriptor.decode("")+resultMessage);
        // 결과 값은 로그에 남기지 않고 키만 기록한다.
        OnePassLogger.i(TAG, KeyStrings.decode(""), BiometricAccuracyDescriptor.decode("")+(data == null ? null : data.keySet()));

        // The app receives the typed conversion of the code, but the message lookup below still
        // uses the original code.
        int convertedCode = RaonResultCode.getTypedCode(resultCode);
        OnePassLogger.i(TAG, KeyStrings.decode(""), BiometricAccuracyDescriptor.decode("")+convertedCode+KeyStrings.decode("")+resultCode+BiometricAccuracyDescriptor.decode(""));


        // A null or empty message is filled in from the result-code table. Example:
        // finishWithError(code, null) arrives here with a null Bundle, so the app gets a new
        // Bundle with only the converted code and the table message.
        if (resultMessage == null || resultMessage.isEmpty()) {
            resultMessage = RaonResultCode.getErrorMessage(resultCode, context);
        }

        // resultCode and resultMsg overwrite any keys of the same name already in data.
        if (data == null) {
            data = new Bundle();
        }
        data.putInt("resultCode", convertedCode);
        data.putString("resultMsg", resultMessage);

        // When log sending is on, delivery is deferred. The Bundle is handed either to the consent
        // dialog's listeners or to the ResponseMessageHandler given to the log upload, and this
        // method itself delivers nothing. It answers directly only when log sending is off.
        loggerManager = OPLoggerManager.getInstance(context, KeyStrings.decode(""));
        if (loggerManager.getIsSendLog()) {
            OnePassLogger.i(TAG, BiometricAccuracyDescriptor.decode(""), KeyStrings.decode(""));

            if (loggerManager.getIsConfirmDialog()) {
                showConfirmDialog(data);
                OnePassLogger.d(TAG, BiometricAccuracyDescriptor.decode(""), KeyStrings.decode(""));
            } else {
                loggerManager.setModuleName(BiometricAccuracyDescriptor.decode(""));
                loggerManager.sendLogFileWhihServer(new ResponseMessageHandler(this, data));
                OnePassLogger.d(TAG, KeyStrings.decode(""), BiometricAccuracyDescriptor.decode(""));
            }
        } else {
            // The app handler is pinged before the Bundle is handed over under responseKey.
            notifyAppHandler();
            OnePassManager.ResponseToApp(responseKey, data);
            OnePassLogger.d(TAG, KeyStrings.decode(""), BiometricAccuracyDescriptor.decode(""));
        }
    }

    /**
     * 로그 전송 동의를 위한 다이얼로그 창을 띄운다.
     */
    private void showConfirmDialog(Bundle data) {
        OnePassLogger.d(TAG, KeyStrings.decode(""), BiometricAccuracyDescriptor.decode(""));

        // Asks the user whether to send the log. Both buttons get a listener built with this
        // instance and the result Bundle.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(loggerManager.getAgreeMsg());
        builder.setPositiveButton(loggerManager.getPositiveString(), new OnePassSessionHolder(this, data));
        builder.setNegativeButton(loggerManager.getNegativeString(), new ResponseDialogListener(this, data));
        // The dialog is not cancelable, so Back or a tap outside cannot close it; only a button
        // press ends it and passes the Bundle on.
        builder.setCancelable(false);
        builder.show();

        OnePassLogger.d(TAG, KeyStrings.decode(""), BiometricAccuracyDescriptor.decode(""));
    }

    /**
     * Returns true, after answering the app with code 3, when log collection is on, sending is
     * enabled, the last send did not succeed and a log file still exists; otherwise returns false.
     * Whenever collection is on, it also sets the device id on the logger manager, plus the
     * service key and user id for send mode 1.
     */
    final boolean checkPendingLog() {
        OnePassLogger.d(TAG, KeyStrings.decode(""), BiometricAccuracyDescriptor.decode(""));

        if(OPLoggerManager.GetIsCollectLog()) {
            OnePassLogger.i(TAG, KeyStrings.decode(""), BiometricAccuracyDescriptor.decode(""));
            loggerManager = OPLoggerManager.getInstance(KeyStrings.decode(""));
            loggerManager.setDeviceId(OnePassDataManager.getAppInfo(context));
            if(loggerManager.getSendMode().equals("1")) {
                OnePassLogger.i(TAG, BiometricAccuracyDescriptor.decode(""), KeyStrings.decode(""));
                loggerManager.setSendSvcInfo(ServerConfig.getKey(), OnePassDataManager.getUserId());
            }
            if(loggerManager.getIsSendLog()) {
                if(!loggerManager.isLogSendSucceed()) {
                    if(loggerManager.getIsFileExist()) {
                        OnePassLogger.i(TAG, BiometricAccuracyDescriptor.decode(""), KeyStrings.decode(""));
                        // Code 3 is passed as is; its message comes from the result-code table,
                        // and respondToApp converts the code.
                        finishWithError(3, RaonResultCode.getErrorMessage(3, context));
                        OnePassLogger.d(TAG, BiometricAccuracyDescriptor.decode(""), KeyStrings.decode(""));
                        return true;
                    }
                }
            }
        }

        OnePassLogger.d(TAG, BiometricAccuracyDescriptor.decode(""), KeyStrings.decode(""));
        return false;
    }

    /**
     * Writes the static flag, so every instance sees the change.
     */
    private void setProcessing(boolean isProcessing) {
        processing = isProcessing;
    }

    /**
     * Sends a direct service request chosen by the type extra, skipping the job list. Types 1, 2
     * and 3 build registration, release and auth requests for the business URL, and 8, 9, 10 and
     * 11 build token save, select, status and delete requests for the token URL. Types 4, 5, 6 and
     * any other value build nothing, and the method then returns without a request or an answer to
     * the app.
     */
    private void requestServiceByType(Intent intent) {
        OnePassLogger.i(TAG, KeyStrings.decode(""), "");

        String type = null;
        if(intent.hasExtra("")) {
            type = intent.getStringExtra("");
        }

        String topsUrl = null;
        // A topsUrl extra replaces the base URL in ServerConfig for the whole process, not only
        // for this request.
        if(intent.hasExtra("topsUrl")) {
            topsUrl = intent.getStringExtra("topsUrl");
            ServerConfig.setBaseUrl(topsUrl);

        }

        // Every case that builds a request replaces baseUrl, so this initial value is kept only
        // when nothing is sent.
        String baseUrl = ServerConfig.getBaseUrl();

        String jsonString = null;
        String name = null;

        OnePassLogger.i(TAG, BiometricAccuracyDescriptor.decode(""), KeyStrings.decode("")+responseKey);
        // A missing type becomes the empty string, which matches no case.
        switch(type != null ? type : "") {
            case "1":
                OnePassLogger.i(TAG, BiometricAccuracyDescriptor.decode(""), KeyStrings.decode(""));
                RequestRegContext reg = new RequestRegContext();
                reg.setSvcTrId(intent.getStringExtra(""));
                reg.setSiteId(intent.getStringExtra("siteId"));
                reg.setSvcId(intent.getStringExtra(""));
                reg.setLoginId(intent.getStringExtra("loginId"));
                reg.setTranData(intent.getStringExtra("tranData"));
                reg.setVerifyType(intent.getStringExtra("verifytype"));
                reg.setAppId(OnePassManager.GetAppID(context));
                reg.setDeviceId(OnePassManager.GetDeviceID(context));
                jsonString = reg.toJSON();
                baseUrl = ServerConfig.getBizUrl();
                name = "requestServiceRegist";
                break;

            case "2":
                OnePassLogger.i(TAG, BiometricAccuracyDescriptor.decode(""), KeyStrings.decode(""));
                RequestDregContext dereg = new RequestDregContext();
                dereg.setSvcTrId(intent.getStringExtra(""));
                dereg.setSiteId(intent.getStringExtra("siteId"));
                dereg.setSvcId(intent.getStringExtra(""));
                dereg.setLoginId(intent.getStringExtra("loginId"));
                dereg.setTranData(intent.getStringExtra("tranData"));
                dereg.setVerifyType(intent.getStringExtra("verifytype"));
                dereg.setAppId(OnePassManager.GetAppID(context));
                dereg.setDeviceId(OnePassManager.GetDeviceID(context));
                jsonString = dereg.toJSON();
                baseUrl = ServerConfig.getBizUrl();
                name = "requestServiceRelease";
                break;

            case "3":
                OnePassLogger.i(TAG, BiometricAccuracyDescriptor.decode(""), KeyStrings.decode(""));
                RequestAuthContext auth = new RequestAuthContext();
                auth.setSvcTrId(intent.getStringExtra(""));
                auth.setSiteId(intent.getStringExtra("siteId"));
                auth.setSvcId(intent.getStringExtra(""));
                auth.setLoginId(intent.getStringExtra("loginId"));
                auth.setTranData(intent.getStringExtra("tranData"));
                auth.setVerifyType(intent.getStringExtra("verifytype"));
                auth.setAppId(OnePassManager.GetAppID(context));
                auth.setDeviceId(OnePassManager.GetDeviceID(context));
                jsonString = auth.toJSON();
                baseUrl = ServerConfig.getBizUrl();
                name = "requestServiceAuth";
                break;

            case "4":
                OnePassLogger.i(TAG, BiometricAccuracyDescriptor.decode(""), KeyStrings.decode(""));
                break;

            case "5":
                OnePassLogger.i(TAG, BiometricAccuracyDescriptor.decode(""), KeyStrings.decode(""));
                break;

            case "6":
                OnePassLogger.i(TAG, BiometricAccuracyDescriptor.decode(""), KeyStrings.decode(""));
                break;

            case "10":
                OnePassLogger.i(TAG, BiometricAccuracyDescriptor.decode(""), KeyStrings.decode(""));
                RequestTokenStatusContext tkstatus = new RequestTokenStatusContext();
                tkstatus.setSiteId(intent.getStringExtra("siteId"));
                tkstatus.setSvcId(intent.getStringExtra(""));
                tkstatus.setLoginId(intent.getStringExtra("loginId"));
                // Token status sends the device MAC as device id and the stored account name as
                // token serial.
                tkstatus.setDeviceId(DeviceInfo.getDeviceMac(context));
                tkstatus.setTokenSN(AuthKeyManager.getAccountName());
                tkstatus.setSdkVersion("1.0.32.1");
                tkstatus.setOsKind("1");
                jsonString = tkstatus.toJSON();
                baseUrl = ServerConfig.getTokenUrl();
                name = "checkTokenStatus";
                break;

            case "11":
                OnePassLogger.i(TAG, BiometricAccuracyDescriptor.decode(""), KeyStrings.decode(""));
                RequestTokenDeleteContext tkdelete = new RequestTokenDeleteContext();

                // The token to delete is read from the extras Bundle under deletetoken.
                Bundle bundle = intent.getExtras();
                String token = bundle.getString("deletetoken");
                tkdelete.setSiteId(intent.getStringExtra("siteId"));
                tkdelete.setSvcId(intent.getStringExtra(""));
                tkdelete.setLoginId(intent.getStringExtra("loginId"));
                tkdelete.setVerifyType(intent.getStringExtra("verifytype"));
                tkdelete.setDeviceMac(OnePassDataManager.getAppInfo(context));
                tkdelete.setTokenSN(token);
                tkdelete.setPackageNm(OnePassDataManager.getUserId());
                tkdelete.setSdkVersion("1.0.32.1");
                tkdelete.setOsKind("1");
                jsonString = tkdelete.toJSON();
                baseUrl = ServerConfig.getTokenUrl();
                name = "deleteTokens";
                break;

            case "9":
                OnePassLogger.i(TAG, BiometricAccuracyDescriptor.decode(""), KeyStrings.decode(""));
                RequestTokenSelectContext tkselect = new RequestTokenSelectContext();
                tkselect.setSvcTrId(intent.getStringExtra(""));
                tkselect.setSiteId(intent.getStringExtra("siteId"));
                tkselect.setSvcId(intent.getStringExtra(""));
                tkselect.setLoginId(intent.getStringExtra("loginId"));
                tkselect.setVerifyType(intent.getStringExtra("verifytype"));
                tkselect.setDeviceMac(DeviceInfo.getDeviceMac(context));
                tkselect.setPackageNms(OnePassDataManager.getUserId());
                tkselect.setSdkVersion("1.0.32.1");
                tkselect.setOsKind("1");

                // Token select and token save also attach owner info holding the device phone
                // number.
                OwnerInfoContext selectOwnerInfo = new OwnerInfoContext();
                selectOwnerInfo.setHpNum(new DeviceInfo(context).getPhoneNumber());

                tkselect.setOwnerInfo(selectOwnerInfo);
                jsonString = tkselect.toJSON();
                baseUrl = ServerConfig.getTokenUrl();
                name = "requestTokenSelect";
                break;

            case "8":
                OnePassLogger.i(TAG, BiometricAccuracyDescriptor.decode(""), KeyStrings.decode(""));
                RequestTokenSaveContext tksave = new RequestTokenSaveContext();
                tksave.setSvcTrId(intent.getStringExtra(""));
                tksave.setSiteId(intent.getStringExtra("siteId"));
                tksave.setSvcId(intent.getStringExtra(""));
                tksave.setLoginId(intent.getStringExtra("loginId"));
                tksave.setVerifyType(intent.getStringExtra("verifytype"));
                tksave.setDeviceMac(DeviceInfo.getDeviceMac(context));
                tksave.setPackageNms(OnePassDataManager.getUserId());
                tksave.setSdkVersion("1.0.32.1");
                tksave.setOsKind("1");

                OwnerInfoContext ownerInfo = new OwnerInfoContext();
                ownerInfo.setHpNum(new DeviceInfo(context).getPhoneNumber());

                tksave.setOwnerInfo(ownerInfo);
                jsonString = tksave.toJSON();
                baseUrl = ServerConfig.getTokenUrl();
                name = "requestTokenUpdate";
                break;
        }

        // There are two gates before sending: a non-empty request body and a non-empty topsUrl
        // extra. Example: type 3 with topsUrl set posts requestServiceAuth to the business URL,
        // while the same type without topsUrl logs and sends nothing.
        if(jsonString != null && !jsonString.isEmpty()) {
            if(topsUrl != null && !topsUrl.isEmpty()) {
                OnePassLogger.i(TAG, BiometricAccuracyDescriptor.decode(""), KeyStrings.decode("")+topsUrl);
                RaonHttpRequest.response(context, baseUrl, name, jsonString, responseHandler);
            } else {
                OnePassLogger.e(TAG, BiometricAccuracyDescriptor.decode(""), KeyStrings.decode(""));
                OnePassLogger.d(TAG, BiometricAccuracyDescriptor.decode(""), KeyStrings.decode(""));
                return;
            }

        } else {
            OnePassLogger.e(TAG, BiometricAccuracyDescriptor.decode(""), KeyStrings.decode(""));
            OnePassLogger.d(TAG, BiometricAccuracyDescriptor.decode(""), KeyStrings.decode(""));
            return;
        }

        OnePassLogger.d(TAG, BiometricAccuracyDescriptor.decode(""), KeyStrings.decode(""));

    }

    /**
     * Handles a JSON reply made of resultCode, resultMsg and resultData. Code 000 stores one
     * resultData field as the last response and then requests the job list. Any other code answers
     * the app with that code parsed as an integer and the server's message. Bad JSON or a missing
     * key answers ERROR_JSONPARAING.
     */
    final void handleJobListResponse(String result) {
        OnePassLogger.d(TAG, KeyStrings.decode(""), BiometricAccuracyDescriptor.decode(""));

        OnePassLogger.i(TAG, KeyStrings.decode(""), BiometricAccuracyDescriptor.decode("")+result);

        try {
            JSONObject jsonObject = new JSONObject(result);
            String code = jsonObject.getString("resultCode");
            String message = jsonObject.getString("resultMsg");
            if(!"000".equals(code)) {
                // Example: resultCode 101 reaches the app as finishWithError(101, message).
                finishWithError(Integer.valueOf(code), message);
                return;
            } else {
                JSONObject data = jsonObject.getJSONObject("resultData");
                String jsonString = data.getString("");
                // requestJobList sends this value as its transaction id, so it must be stored
                // before that call.
                OnePassDataManager.setLastResponse(jsonString);
                requestJobList();
            }
        }catch (JSONException e) {
            OnePassLogger.e(TAG, KeyStrings.decode(""), BiometricAccuracyDescriptor.decode("")+e.getMessage());
            finishWithError(RaonResultCode.ERROR_JSONPARAING, e.getMessage());
        }

        OnePassLogger.d(TAG, KeyStrings.decode(""), BiometricAccuracyDescriptor.decode(""));

    }

    /**
     * Returns the data to be signed to the app: the p7Sign transaction as plainData bytes, its
     * transaction list as plainDataList, and multi-sign entries as a JSON array string. It always
     * answers RESULT_OK, even when no p7Sign data was found.
     */
    final void requestSignTransaction() {
        OnePassLogger.d(TAG, BiometricAccuracyDescriptor.decode(""), KeyStrings.decode(""));

        InfoJob[] jobs = responseContext.getJobs();
        String transaction = null;
        String[] transactionList = null;
        String multSignData = null;

        // All jobs are scanned. A p7Sign append job inside an Auth job sets the transaction too,
        // and whichever match comes later in the list wins.
        for(InfoJob job : jobs) {
            if("p7Sign".equals(job.getJob())) {
                transaction = job.getTransaction();
                transactionList = job.getTransactionList();
                if(job.getMultiSignData() != null) {
                    JsonArray array = new JsonArray();

                    MultiSignDataContext[] datas = job.getMultiSignData();
                    // Each multi-sign entry becomes one JSON object in a Gson array, which is sent
                    // as its string form.
                    for(MultiSignDataContext data : datas) {
                        array.add(data.toJsonObject());
                    }

                    multSignData = array.toString();
                }
            } else if("Auth".equals(job.getJob())) {
                AppendJob[] appendJobs = job.getAppendJobList();
                for(AppendJob appendJob : appendJobs) {
                    if("p7Sign".equals(appendJob.getJob())) {
                        transaction = appendJob.getTransaction();
                    }
                }
            }
        }

        Bundle resultBundle = new Bundle();
        int errorCode = RaonResultCode.RESULT_OK;
        String resultMsg = BiometricAccuracyDescriptor.decode("");
        resultBundle.putString("", OnePassDataManager.getLastResponse());

        if(transaction != null && !transaction.isEmpty()) {
            byte[] single = Base64URLHelper.decodeUrl(transaction);
            resultBundle.putByteArray("plainData", single);
        }

        if(transactionList != null) {
            // Each list entry is decoded separately and keeps its position; the resulting byte[][]
            // is stored as a Serializable.
            byte[][] list = new byte[transactionList.length][];
            for(int i=0; i<list.length; i++) {
                byte[] element = Base64URLHelper.decodeUrl(transactionList[i]);
                list[i] = element;
            }
            resultBundle.putSerializable("plainDataList", list);
        }

        if(multSignData != null) {
            resultBundle.putString("multiSignData", multSignData);
        }

        respondToApp(errorCode, resultMsg, resultBundle);

        OnePassLogger.d(TAG, KeyStrings.decode(""), BiometricAccuracyDescriptor.decode(""));
    }

    /**
     * Reports a failed local authentication to the reportLocalAuthFail endpoint. The report holds
     * the current job name, the device MAC, the user id, the given code with its table message,
     * and resultString in the aaid field. The reply returns on responseHandler, and this method
     * does not answer the app.
     */
    private void reportLocalAuthFail(int resultCode, String resultString) {
        OnePassLogger.d(TAG, KeyStrings.decode(""), BiometricAccuracyDescriptor.decode(""));

        OnePassLogger.i(TAG, KeyStrings.decode(""), BiometricAccuracyDescriptor.decode("")+resultCode);
        OnePassLogger.i(TAG, KeyStrings.decode(""), BiometricAccuracyDescriptor.decode("")+resultString);

        // Kept in a field, so the last report's context stays reachable after this call.
        failAuthContext = new FailAuthContext();
        failAuthContext.setTrId(OnePassDataManager.getLastResponse());
        failAuthContext.setJob(responseContext.getCurrentJob().getJob());
        failAuthContext.setDeviceMac(DeviceInfo.getDeviceMac(context));
        failAuthContext.setPackageNm(OnePassDataManager.getUserId());
        failAuthContext.setAaid(resultString);
        failAuthContext.setResultCode(resultCode);
        failAuthContext.setResultMsg(RaonResultCode.getErrorMessage(resultCode, context));

        String jsonString = failAuthContext.toJSON();
        RaonHttpRequest.response(context, ServerConfig.getBaseUrl(),"reportLocalAuthFail", jsonString, responseHandler);
        OnePassLogger.d(TAG, KeyStrings.decode(""), BiometricAccuracyDescriptor.decode(""));
    }

    /**
     * Registers the handler that notifyAppHandler pings; passing null stops the pings.
     */
    public void setHandler(Handler handler) {
        this.appHandler = handler;
    }
}

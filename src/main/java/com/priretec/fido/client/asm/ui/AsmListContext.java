/*
 * Chooses which authenticators a UAF registration or authentication request goes to, and hands
 * each chosen one to ASMRequester. startRequest stores the request type, context and appId, clears
 * state with reset, then calls prepareAuthenticatorInfo, which reads the grouped AuthenticatorInfo
 * sets from UAFProcessor.getSelected and sizes arrSendAAID. Which path runs next depends on
 * UAFClient.hasDefaultAaid(), on whether a list UI helper is registered, and on the number of
 * groups. Selection then goes through dispatchByAaid (called directly, from the helper callback,
 * or from resultReceiver after the list Activity returns) or through dispatchSingleGroup. Each
 * dispatched authenticator is appended to arrSendAAID, and that array is passed to UAFClient.
 * Failures go through abortWithError, which resets ASM and processor state before finishWithError
 * reports the status code.
 */
package com.priretec.fido.client.asm.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;

import com.priretec.fido.client.asm.process.ASMManager;
import com.priretec.fido.client.asm.process.ASMRequester;
import com.priretec.fido.client.asm.protocol.StatusCode;
import com.priretec.fido.client.process.UAFClient;
import com.priretec.fido.client.process.UAFClientActivity;
import com.priretec.fido.client.process.UAFProcessor;
import com.priretec.fido.uaf.application.DiscoveryData;
import com.priretec.fido.uaf.exception.UAFException;
import com.priretec.fido.uaf.protocol.AuthenticatorInfo;
import com.priretec.fido.uaf.protocol.MatchCriteria;
import com.priretec.fido.uaf.protocol.Policy;
import com.priretec.fido.uaf.protocol.RegistrationRequest;
import com.dalleria.common.logger.OnePassLogger;
import com.dalleria.touchen.onepass.sdk.callback.IOnePassAsmListUIHelper;
import com.dalleria.touchen.onepass.sdk.callback.IOnePassAsmListUIHelperResult;
import com.dalleria.touchen.onepass.sdk.common.ByteArrayUtil;
import com.dalleria.common.json.TraceLogger;
import com.dalleria.touchen.onepass.sdk.exception.FidoException;
import com.dalleria.touchen.onepass.sdk.job.OnePassDataManager;
import com.dalleria.touchen.onepass.sdk.SdkStrings;
import com.dalleria.touchen.onepass.sdk.SdkKeys;

import java.util.ArrayList;

/**
 * AsmList Activity에서의 UI 처리 관련 Class
 */
public class AsmListContext {
    private static final String CLASS_NAME = "AsmListContext";

    // AuthenticatorInfo 관련 변수
    private String uafType;
    /**
     * Set by startRequest and read later by the resultReceiver callback, which has no context
     * parameter of its own; that callback sets it back to null once it has handled a result.
     */
    private Context context;
    /**
     * Kept so that the resultReceiver callback can forward the appId to dispatchByAaid after the
     * list Activity returns.
     */
    private String appId;
    /**
     * Sized by prepareAuthenticatorInfo to the total number of entries across all groups and
     * filled in order by appendSendInfo; after each dispatch it is handed to
     * UAFClient.setArrSendAAID.
     */
    public AuthenticatorInfo[] arrSendAAID;
    /**
     * Groups exactly as returned by UAFProcessor.getSelected; dispatchByAaid searches every group
     * for a matching AAID.
     */
    private AuthenticatorInfo[][] arrAuthenticatorInfo;
    /**
     * Number of groups (the outer array length), not the number of entries; for example, groups of
     * 2 and 3 entries give authInfoCount 2 while arrSendAAID gets 5 slots.
     */
    private int authInfoCount;
    /**
     * Next free slot in arrSendAAID; appendSendInfo advances it and reset returns it to 0.
     */
    private int indexSendAAID = 0;

    // UI 처리 관련 변수
    private ResultReceiver resultReceiver = new ResultReceiver(null) {
        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            super.onReceiveResult(resultCode, resultData);

            if (resultCode == Activity.RESULT_OK) {
                ArrayList<String> arrAaid = resultData.getStringArrayList(SdkKeys.decode(""));
                try {
                    // AAIDs are dispatched in list order, and the first UAFException stops the
                    // loop. setArrSendAAID still runs afterwards, on both the normal path and the
                    // caught-exception path.
                    for (int i = 0; i < arrAaid.size(); i++) {
                        dispatchByAaid(arrAaid.get(i), appId, context);
                    }
                } catch (UAFException e) {
                    e.printStackTrace();
                    abortWithError((short) e.getErrorCode(), context);
                }
                UAFClient.getInstance().setArrSendAAID(arrSendAAID);
            } else {
                short errorCode = resultData.getShort("errorCode");
                finishWithError(errorCode, context);
            }
            resultReceiver = null;
            context = null;
        }
    };

    /**
     * 오류 코드를 결과로 전달하고, 요청한 Activity가 UAFClientActivity인 경우 종료하는 함수
     *
     * @param errorCode FIDO Spec 또는 확장형으로 구현된 status 값
     * @param context   FIDO의 요청 동작을 시작한 Activity Context
     */
    private void finishWithError(short errorCode, Context context) {
        OnePassLogger.d(CLASS_NAME, SdkStrings.decode(""), StatusCode.decode(""));

        OnePassLogger.i(CLASS_NAME, SdkStrings.decode(""), StatusCode.decode("") + errorCode);

        // The Intent only serves to build the extras bundle and is never started; the request type
        // goes under UAFIntentType and the short status under errorCode.
        Intent intent = new Intent();
        intent.putExtra("UAFIntentType", uafType);
        intent.putExtra("errorCode", errorCode);

        // Only a UAFClientActivity is finished. Any other context, or null, is left as it is, and
        // the result is still sent.
        if (context != null) {
            if (context instanceof UAFClientActivity) {
                ((Activity) context).finish();
            }
        }
        UAFClient.getInstance().sendResult(intent.getExtras(), 0);

        OnePassLogger.d(CLASS_NAME, SdkStrings.decode(""), StatusCode.decode(""));
    }

    /**
     * AuthenticatorInfo 배열 데이터를 가져와 카운트 정보와 전송용 배열을 설정하는 함수
     *
     * @param context 오류 처리 시 사용되는 Activity Context
     * @return int 분석된 AuthenticatorInfo 배열의 카운트 정보, 실패 시 -1
     */
    private int prepareAuthenticatorInfo(Context context) {
        OnePassLogger.d(CLASS_NAME, SdkStrings.decode(""), StatusCode.decode(""));

        // Cleared first, so every failing path below leaves authInfoCount at 0.
        authInfoCount = 0;
        if (UAFProcessor.getSelected() != null) {
            if (UAFProcessor.getSelected().length != 0) {
                arrAuthenticatorInfo = UAFProcessor.getSelected();
                authInfoCount = arrAuthenticatorInfo.length;
                // Counts every entry in every group, null ones included; for example, groups of 1
                // and 2 entries give 3 slots.
                int sendAaidLength = 0;
                for (AuthenticatorInfo[] authArray : arrAuthenticatorInfo) {
                    for (AuthenticatorInfo authenticatorInfo : authArray) {
                        sendAaidLength += 1;
                    }
                }

                // A new array replaces the old one. startRequest has already called reset, so
                // indexSendAAID is 0 and appends start at slot 0.
                arrSendAAID = new AuthenticatorInfo[sendAaidLength];

                OnePassLogger.i(CLASS_NAME, SdkStrings.decode(""), StatusCode.decode("") + authInfoCount);

                OnePassLogger.d(CLASS_NAME, SdkStrings.decode(""), StatusCode.decode(""));
                // Returns the group count, which startRequest uses to pick between the
                // single-group and list-Activity paths.
                return authInfoCount;
            }
        }

        // With no selection, a Reg request whose policy lists at least one MatchCriteria aborts
        // with status 8. Every other empty case (Auth, Dereg, or Reg without criteria) falls
        // through and aborts with status 5. Both paths return -1 after the error has already been
        // reported.
        if (uafType.equals("Reg")) {
            RegistrationRequest registrationRequest = UAFProcessor.getRegistrationRequest();
            if (registrationRequest != null) {
                Policy policy = registrationRequest.getPolicy();
                if (policy != null) {
                    ArrayList<MatchCriteria> acceptedCriterias = policy.getMatchCriteria();
                    if (acceptedCriterias != null) {
                        if (acceptedCriterias.size() > 0) {
                            OnePassLogger.e(CLASS_NAME, SdkStrings.decode(""), StatusCode.decode(""));
                            abortWithError((short) 8, context);
                            OnePassLogger.d(CLASS_NAME, SdkStrings.decode(""), StatusCode.decode(""));
                            return -1;
                        }
                    }
                }
            }
        }

        OnePassLogger.e(CLASS_NAME, SdkStrings.decode(""), StatusCode.decode(""));
        abortWithError((short) 5, context);
        OnePassLogger.d(CLASS_NAME, SdkStrings.decode(""), StatusCode.decode(""));
        return -1;
    }

    /**
     * AuthenticatorInfo 그룹이 하나인 경우 첫번째 그룹의 모든 AuthenticatorInfo로 ASM 요청을 보내는 함수
     *
     * @param intentType 요청 타입 값(Reg, Auth)으로 ASMRequester의 동작을 구분
     * @param appId      FIDO 클라이언트가 지정한 AppId 값
     * @param context    AsmList의 UI 처리가 요청된 Activity에 context
     */
    private void dispatchSingleGroup(String intentType, String appId, Context context) {
        OnePassLogger.d(CLASS_NAME, SdkStrings.decode(""), StatusCode.decode(""));

        OnePassLogger.i(CLASS_NAME, SdkStrings.decode(""), StatusCode.decode("") + intentType);
        OnePassLogger.i(CLASS_NAME, SdkStrings.decode(""), StatusCode.decode("") + appId);

        AuthenticatorInfo[][] authenticatorInfo = UAFProcessor.getSelected();
        // Acts only when there is exactly one group; with any other count nothing is appended or
        // requested.
        if (authenticatorInfo.length == 1) {
            String userIdKey = new String(SdkStrings.decode(""));

            try {
                AuthenticatorInfo[] authInfoArray = authenticatorInfo[0];
                TraceLogger.end(StatusCode.decode(""));
                // Each entry of the group is appended and then requested, so every authenticator
                // in the group receives a request. A type other than Reg or Auth throws
                // UAFException 20 on the first entry, and an empty group sends nothing.
                for (AuthenticatorInfo authenticatorInfo1 : authInfoArray) {

                    if (intentType.equals("Reg")) {
                        appendSendInfo(authenticatorInfo1);
                        ASMRequester.requestRegistration(context, appId, authenticatorInfo1);
                    } else if (intentType.equals("Auth")) {
                        appendSendInfo(authenticatorInfo1);
                        ASMRequester.requestAuthentication(context, appId, authenticatorInfo1);
                    } else {
                        OnePassLogger.e(CLASS_NAME, SdkStrings.decode(""), StatusCode.decode(""));
                        OnePassLogger.d(CLASS_NAME, SdkStrings.decode(""), StatusCode.decode(""));
                        throw new UAFException(20);
                    }
                }
                UAFClient.getInstance().setArrSendAAID(arrSendAAID);
            } catch (UAFException e) {
                OnePassLogger.e(CLASS_NAME, SdkStrings.decode(""), StatusCode.decode("") + e.getMessage());
            }
        }
        OnePassLogger.d(CLASS_NAME, SdkStrings.decode(""), StatusCode.decode(""));
    }

    /**
     * ASM 및 UAFProcessor 관련 자원의 해제후 Finish 처리를 위한 함수
     *
     * @param errorCode FIDO Spec 또는 개별 처리된 상태 값
     * @param context   AsmList 처리가 요청되어 동작된 Activity Context
     */
    private void abortWithError(short errorCode, Context context) {
        OnePassLogger.d(CLASS_NAME, SdkStrings.decode(""), StatusCode.decode(""));

        OnePassLogger.i(CLASS_NAME, SdkStrings.decode(""), StatusCode.decode("") + errorCode);

        // State is cleared in this order: ASM first, then the processor, and only then is the
        // error result sent through finishWithError.
        ASMManager.reset();

        UAFProcessor.clearState();

        finishWithError(errorCode, context);

        OnePassLogger.d(CLASS_NAME, SdkStrings.decode(""), StatusCode.decode(""));
    }

    public void reset() {
        OnePassLogger.d(CLASS_NAME, SdkStrings.decode(""), StatusCode.decode(""));

        // Clears the send array, its index and the groups, but keeps uafType, appId, context and
        // authInfoCount.
        arrSendAAID = null;
        indexSendAAID = 0;
        arrAuthenticatorInfo = null;

        OnePassLogger.d(CLASS_NAME, SdkStrings.decode(""), StatusCode.decode(""));
    }

    /**
     * REG, AUTH 시 전달할 AuthenticatorInfo를 저장하는 공간
     *
     * @param info 등록 또는 인증을 요청할 AuthenticatorInfo
     */
    private void appendSendInfo(AuthenticatorInfo info) {
        OnePassLogger.d(CLASS_NAME, StatusCode.decode(""), SdkStrings.decode(""));

        // Requires prepareAuthenticatorInfo to have sized arrSendAAID. Each call fills the next
        // slot, and a call past the total entry count throws ArrayIndexOutOfBoundsException.
        arrSendAAID[indexSendAAID++] = info;

        OnePassLogger.d(CLASS_NAME, StatusCode.decode(""), SdkStrings.decode(""));
    }

    /**
     * UI의 동작이 종료된 이후 전달된 Aaid에 대한 처리가 필요한 경우를 처리하는 메소드
     *
     * @param aaid      전달된 Aaid 정보
     * @param appId     클라이언트가 설정한 AppId 정보
     * @param context   AsmList의 UI 처리가 요청된 Activity Context
     */
    private void dispatchByAaid(String aaid, String appId, Context context) throws UAFException {
        OnePassLogger.d(CLASS_NAME, SdkStrings.decode(""), StatusCode.decode(""));

        OnePassLogger.i(CLASS_NAME, SdkStrings.decode(""), StatusCode.decode("") + aaid);
        OnePassLogger.i(CLASS_NAME, SdkStrings.decode(""), StatusCode.decode("") + appId);

        String userIdKey = SdkStrings.decode("");

        TraceLogger.start(userIdKey);
        TraceLogger.end(StatusCode.decode(""));

        // A null or empty AAID aborts with status 3 and returns before any request is made.
        if (aaid == null || aaid.isEmpty()) {
            OnePassLogger.e(CLASS_NAME, SdkStrings.decode(""), StatusCode.decode(""));
            abortWithError((short) 3, context);
            OnePassLogger.d(CLASS_NAME, SdkStrings.decode(""), StatusCode.decode(""));
            return;
        }

        // Matching ignores case, skips null entries and covers every group. An AAID present in two
        // groups is therefore appended and requested twice and uses two slots.
        for (AuthenticatorInfo[] authArray : arrAuthenticatorInfo) {
            for (AuthenticatorInfo authInfo : authArray) {
                if (authInfo != null) {
                    if (authInfo.getAaid().equalsIgnoreCase(aaid)) {
                        // The type is checked only when an entry matches. An unknown type throws
                        // UAFException 20 on the first match; with no match nothing is requested,
                        // and arrSendAAID is still passed on.
                        if (uafType.equals("Reg")) {
                            appendSendInfo(authInfo);
                            ASMRequester.requestRegistration(context, appId, authInfo);
                        } else if (uafType.equals("Auth")) {
                            appendSendInfo(authInfo);
                            ASMRequester.requestAuthentication(context, appId, authInfo);
                        } else {
                            OnePassLogger.e(CLASS_NAME, SdkStrings.decode(""), StatusCode.decode(""));
                            OnePassLogger.d(CLASS_NAME, SdkStrings.decode(""), StatusCode.decode(""));
                            throw new UAFException(20);
                        }
                    }
                }
            }
        }
        UAFClient.getInstance().setArrSendAAID(arrSendAAID);
        OnePassLogger.d(CLASS_NAME, SdkStrings.decode(""), StatusCode.decode(""));
    }

    /**
     * REG, Auth, DEREG 동작의 시작을 요청되는 함수
     *
     * @param intentType   FIDO Intent 타입(Reg, Auth, Dereg)
     * @param appId        FIDO 클라이언트 AppId 설정
     * @param intent       AsmList Activity를 시작하기 위한 Intent
     * @param context      요청한 Activity Context
     */
    public void startRequest(String intentType, final String appId, Intent intent, Context context) {
        OnePassLogger.d(CLASS_NAME, SdkStrings.decode(""), StatusCode.decode(""));

        OnePassLogger.i(CLASS_NAME, SdkStrings.decode(""), StatusCode.decode("") + intentType);
        OnePassLogger.i(CLASS_NAME, SdkStrings.decode(""), StatusCode.decode("") + appId);

        TraceLogger.start(SdkStrings.decode(""));

        // Kept in fields because the resultReceiver callback runs later and reads them instead of
        // parameters.
        uafType = intentType;
        this.context = context;
        this.appId = appId;

        reset();

        // When this is true no UI is shown: after a positive preparation result, dispatchByAaid is
        // called at once with an AAID from StatusCode.decode. A failed preparation has already
        // aborted, so nothing more is done.
        if (UAFClient.hasDefaultAaid()) {
            OnePassLogger.i(CLASS_NAME, StatusCode.decode(""), SdkStrings.decode(""));
            try {
                if (prepareAuthenticatorInfo(context) > 0) {
                    dispatchByAaid(StatusCode.decode(""), appId, context);
                }
            } catch (UAFException e) {
                abortWithError((short) e.getErrorCode(), context);
                OnePassLogger.e(CLASS_NAME, SdkStrings.decode(""), StatusCode.decode("") + e.getMessage());
            }
            OnePassLogger.d(CLASS_NAME, SdkStrings.decode(""), StatusCode.decode(""));
            return;
        }

        // A registered list UI helper takes precedence over the group count. Without one, more
        // than one group launches the list Activity and exactly one group is dispatched directly.
        int ret = prepareAuthenticatorInfo(context);
        if (ret > 0) {
            if (OnePassDataManager.getListUiHelper() != null) {
                OnePassLogger.i(CLASS_NAME, SdkStrings.decode(""), StatusCode.decode(""));
                IOnePassAsmListUIHelper helper = OnePassDataManager.getListUiHelper();
                // Every AAID of every group is offered in group order, so an AAID found in several
                // groups appears more than once.
                ArrayList<String> aaids = new ArrayList<>();
                for (AuthenticatorInfo[] infos : arrAuthenticatorInfo) {
                    for (AuthenticatorInfo info : infos) {
                        OnePassLogger.i(CLASS_NAME, SdkStrings.decode(""), StatusCode.decode("") + info.getAaid());
                        aaids.add(info.getAaid());
                    }
                }
                String[] strings = aaids.toArray(new String[aaids.size()]);
                Bundle data = new Bundle();
                // bizReqType is set only for Reg, Auth and Dereg; any other type leaves it absent
                // from the bundle.
                if (intentType.equals("Reg")) {
                    data.putString("bizReqType", "");
                } else if (intentType.equals("Auth")) {
                    data.putString("bizReqType", "");
                } else if (intentType.equals("Dereg")) {
                    data.putString("bizReqType", "");
                }
                // the SDK holds the siteId of its init; it holds no login id or extra value to hand on
                data.putString("siteId", OnePassDataManager.getSessionId());
                // The helper reports a single chosen AAID, which is dispatched with the appId and
                // context captured here; a UAFException aborts with the status code it carries.
                helper.onUIHelper(strings, data, new IOnePassAsmListUIHelperResult() {
                    @Override
                    public void onResult(String aaid, Bundle data) {
                        try {
                            dispatchByAaid(aaid, appId, context);
                        } catch (UAFException e1) {
                            abortWithError((short) e1.getErrorCode(), context);
                            OnePassLogger.e(CLASS_NAME, DiscoveryData.decodeXor(""), SdkStrings.decode("") + e1.getMessage());
                        }
                    }
                });
            } else if (ret > 1) {
                // The wrapped receiver lets the list Activity return the chosen AAIDs to
                // resultReceiver, which then dispatches them; passing 0, 0 to
                // overridePendingTransition turns off the transition animation when the context is
                // an Activity.
                intent.putExtra(SdkStrings.decode(""), ByteArrayUtil.wrapReceiver(resultReceiver));
                context.startActivity(intent);

                if (context instanceof Activity) {
                    ((Activity) context).overridePendingTransition(0, 0);
                }
                OnePassLogger.d(CLASS_NAME, StatusCode.decode(""), SdkStrings.decode(""));
                return;
            } else if (ret == 1) {
                dispatchSingleGroup(intentType, appId, context);
            }
        }
        OnePassLogger.d(CLASS_NAME, StatusCode.decode(""), SdkStrings.decode(""));
    }

    public void release() {
        // Does the same as reset apart from logging; the stored context and resultReceiver are
        // left unchanged.
        OnePassLogger.d(CLASS_NAME, "release", SdkStrings.decode(""));
        reset();
        OnePassLogger.d(CLASS_NAME, "release", StatusCode.decode(""));
    }

    public void attachContext(Context context) {
    }
}

/*
 * Runs one authentication request as a chain of numbered stages, all handled by handleMessage,
 * where each stage moves on by sending a message whose what names the next stage. Stage 1 parses
 * the JSON request, opens transactions on both database helpers and picks a dialog helper for the
 * authenticator. Later stages verify the user through that helper, show any transaction content
 * for confirmation, and build and run a sign command. When the authenticator returns several key
 * handles, the user picks one before a final sign. Helpers and dialogs answer with messages, and a
 * message with what 0 re-enters the stage that m_currentStage records. Outcomes are reported
 * through stage 13, which ends both transactions, builds the JSON response and hands it to the
 * processor activity; the request, tokens, wrap keys, key handles and status live in fields shared
 * by all stages.
 */
package com.dalleria.oms.asm.api.proc_dialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.priretec.fido.tlv.ProtocolException;
import com.priretec.fido.util.UrlSafeBase64Codec;
import com.priretec.fido.sw.asm.api.ASMAccessDlgSDKHelper;
import com.priretec.fido.sw.asm.api.ASMProcessorActivity;
import com.google.gson.JsonArray;
import com.dalleria.common.logger.OnePassLogger;
import com.dalleria.oms.asm.ASMConst;
import com.dalleria.oms.asm.api.ASMAuthProc;
import com.dalleria.oms.asm.api.dialog.ASMAccessDlgHelper;
import com.dalleria.oms.asm.api.dialog.ASMAccessOSFingerDlgHelper;
import com.dalleria.oms.asm.api.dialog.ASMAccessOSFingerTeeDlgHelper;
import com.dalleria.oms.asm.api.dialog.ASMAccessPinDlgHelper;
import com.dalleria.oms.asm.api.dialog.ASMAccessSPassDlgHelper;
import com.dalleria.oms.asm.api.dialog.ASMAccessSilentDlgHelper;
import com.dalleria.oms.asm.api.dialog.samsungpass.SPassManagerActivitry;
import com.dalleria.oms.asm.api.dialog.ui.mfinger.tee.FingerKeyChain;
import com.dalleria.oms.asm.api.dialog.ui.mfinger.tee.FingerKeyChainRSA;
import com.dalleria.oms.asm.command.AppRegistration;
import com.dalleria.oms.asm.command.AuthenticateIn;
import com.dalleria.oms.asm.command.AuthenticateOut;
import com.dalleria.oms.asm.command.AuthenticateRequest;
import com.dalleria.oms.asm.command.AuthenticateResponse;
import com.dalleria.oms.asm.command.Transaction;
import com.dalleria.oms.asm.context.AdditionalInfoContext;
import com.dalleria.oms.asm.context.CustomChallengeContext;
import com.dalleria.oms.asm.context.CustomCmdsContext;
import com.dalleria.oms.asm.context.ExtensionContext;
import com.dalleria.oms.asm.context.ResponseMultiSignDataContext;
import com.dalleria.oms.asm.model.AuthenticatorInfo2;
import com.dalleria.oms.asm.model.AsmDbHelper;
import com.dalleria.oms.asm.utility.ASMUtility;
import com.dalleria.oms.auth.data.RegistrationState;
import com.dalleria.oms.auth.data.AuthDbHelper;
import com.dalleria.oms.auth.command.AuthVerify;
import com.dalleria.oms.auth.command.AuthSigner;
import com.dalleria.oms.auth.command2.SignCommand;
import com.dalleria.oms.auth.command2.SignCmdResp;
import com.dalleria.oms.auth.utility.crypto.StringDecoder;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Dialog helpers receive this instance in their constructors, and their results come back into
 * handleMessage through it.
 */
public class ASMAuthenticateHandler extends ASMAuthProc {

    private static final String CLASS_NAME = "ASMAuthenticateHandler";

    private Context m_context;
    private ASMProcessorActivity m_activity;
    private String m_strRequest;
    private AuthenticateOut m_authenticateOut;
    /**
     * Stage 13 treats 0 as success: it then attaches m_authenticateOut and flags both database
     * transactions successful. Stage 12 sets 0, while error paths set codes such as 1, 3, 239,
     * 252, 253 or 254, or codes taken from helper bundles.
     */
    private short m_statusCode;
    /**
     * Optional text from a helper's internal or wrap failure; stage 13 copies it to resultMsg only
     * when it is non-empty.
     */
    private String m_statusMessage;

    /**
     * Both helpers hold a transaction from stage 1 until stage 13 ends it, so their writes during
     * the flow share that one transaction.
     */
    AsmDbHelper m_asmDbHelper;
    AuthDbHelper m_authDbHelper;

    AuthenticateRequest m_request;
    AuthenticateIn m_authenticateIn;
    /**
     * Row for the requested authenticator index; its getIcon value is passed wherever an aaid
     * parameter is expected and keys the database lookups.
     */
    AuthenticatorInfo2 m_authenticator;
    ASMAccessDlgHelper m_dlgHelper;
    AdditionalInfoContext m_additionalInfoContext;
    ASMAccessDlgSDKHelper m_dlgSDKHelper;
    /**
     * Loaded from the database in stage 1, replaced by the token a verify dialog returns in stage
     * 4, and embedded in the sign command by createSignCmdTLV.
     */
    byte[] m_uvToken;
    Transaction m_transaction;
    SignCommand m_signCmd;
    SignCmdResp m_signResp;
    /**
     * Serialized sign command, built in stage 7 and rebuilt in stage 11 when the user picks one
     * key handle.
     */
    byte[] m_signCmdTLV = null;
    /**
     * Raw sign response produced in stage 8 and parsed again in stage 9.
     */
    byte[] m_signRespTLV;

    /**
     * Both are set only when a custom challenge rewrites the final challenge in stage 7. Stage 13
     * returns them so the caller learns the challenge that was actually hashed and signed.
     */
    String m_finalChallenge;
    String m_newCustomChallenge;

    /**
     * These what values name the stages. The usual path runs 1, then 2 or 3 and 4, then 5 and 6
     * when there is transaction content, then 7, 8 and 9. Stages 10 and 11 follow only when
     * several key handles match, and the path ends with 12 and 13. Stage 14 is never sent
     * directly; stage 1 records it.
     */
    public final static int Stage01_Start = 1;
    public final static int Stage02_VerifyUVToken = 2;
    public final static int Stage03_VerifyUser = 3;
    public final static int Stage04_CheckUserVerification = 4;
    public final static int Stage05_CheckTransactionContent = 5;
    public final static int Stage06_CheckUserConfirmTC = 6;
    public final static int Stage07_GenerateSignCmd = 7;
    public final static int Stage08_CallAuthSign = 8;
    public final static int Stage09_CheckSignCmdResp = 9;
    public final static int Stage10_SelectOneKeyHandle = 10;
    public final static int Stage11_CheckKeyHandleSelection = 11;
    public final static int Stage12_GenerateAuthenticateOut = 12;
    public final static int Stage13_ReturnAuthenticateResponse = 13;
    public final static int Stage14_ResetEnrollment = 14;

    /**
     * Set on entry to each stage so that a message with what 0 resumes it. Stage 14 is the
     * exception: only stage 1 stores it, for a later resume.
     */
    int m_currentStage;

    public int getCurrentStage(){
        return m_currentStage;
    }

    /**
     * Taken from any incoming message bundle that carries it and kept across stages. Stage 13
     * forwards it once and then clears it.
     */
    private String AUTH_TOKEN;
    /**
     * Keys delivered by the verify dialog in stage 4. Stage 8 signs with the first one; for SDK
     * helpers it retries with the second when the first response has a nonzero status.
     */
    byte[] m_tmpWrapKey;
    byte[] m_tmpWrapKey2;

    /**
     * Set by createDlgHelper; in the TEE branch of stage 8 it chooses which keychain instance
     * signs.
     */
    String mSelectedAaid;
    /**
     * Extra inputs for the helpers' enrollment checks and dialogs, filled in stage 1 from the
     * request, the registration state and the additional info context.
     */
    private Bundle mAddInfo;
    /**
     * Key handles the sign command targets. Stage 11 narrows them to the chosen one, and their
     * count decides in stage 8 whether the wrap keys are wiped.
     */
    byte[][]		m_keyHandles;
    /**
     * A one-slot array that signWithTee may fill. Stage 8 clears slot 0 before the first TEE call
     * and treats a non-null slot afterwards as the cue to reopen the verify dialog with that
     * value.
     */
    byte[][]		m_keyId = new byte[1][0];


    /**
     * 0 by default, and only the two ASMAccessOSFingerTeeDlgHelper branches of createDlgHelper set
     * it to 1. Stages 1, 8 and 9 branch on comparing it with ASMConst.TEE_HANDLER.
     */
    int handlerType = 0;

    /**
     * Keeps the activity, the raw request JSON and both database helpers; nothing is parsed until
     * stage 1. Call setContext before startStage, because stage 1 hands m_context to the dialog
     * helper and to AuthVerify.
     */
    public ASMAuthenticateHandler(ASMProcessorActivity activity, String strRequest, AsmDbHelper asmDbHelper, AuthDbHelper authDbHelper) {
        OnePassLogger.d(CLASS_NAME, "ASMAuthenticateHandler", StringDecoder.decode(""));
        m_activity = activity;
        m_strRequest = strRequest;
        m_asmDbHelper = asmDbHelper;
        m_authDbHelper = authDbHelper;

        m_dlgSDKHelper = null;

        m_tmpWrapKey = null;
        m_tmpWrapKey2 = null;
        OnePassLogger.d(CLASS_NAME, "ASMAuthenticateHandler", AppRegistration.unscramble(""));
    }

    public void setContext(Context context) {
        this.m_context = context;
    }

    /**
     * A separate platform Handler; any message it receives restarts the flow through
     * startStageTest, whatever the message holds.
     */
    Handler handlerTest = new Handler(){
        @Override
        public void handleMessage(Message msg){
            super.handleMessage(msg);
            startStageTest();
        }
    };

    /**
     * Behaves like startStage: it runs stage 1 synchronously by calling handleMessage directly
     * instead of queuing the message.
     */
    public void startStageTest() {
        OnePassLogger.d(CLASS_NAME, StringDecoder.decode(""), AppRegistration.unscramble(""));
        Message msg = new Message();
        msg.what = 1;
        handleMessage(msg);
        OnePassLogger.d(CLASS_NAME, StringDecoder.decode(""), AppRegistration.unscramble(""));
    }

    /**
     * Entry point. It calls handleMessage directly with what 1, so stage 1 runs on the caller's
     * thread before this returns, and the stages it queues run afterwards.
     */
    public void startStage() {
        OnePassLogger.d(CLASS_NAME, StringDecoder.decode(""), AppRegistration.unscramble(""));
        Message msg = new Message();
        msg.what = 1;
        handleMessage(msg);
        OnePassLogger.d(CLASS_NAME, StringDecoder.decode(""), AppRegistration.unscramble(""));
    }

    /**
     * Drops the activity and the context, and releases the SDK helper if one was created. After
     * this, stage 13 only logs instead of replying. m_dlgHelper is not touched.
     */
    public void release() {
        m_activity = null;
        m_context = null;
        if(m_dlgSDKHelper != null){
            m_dlgSDKHelper.release();
        }
    }

    /**
     * Supplies optional request context; call it before startStage. Stage 1 copies its fields into
     * mAddInfo and passes it to createDlgHelper, and stage 7 reads its custom challenge and job
     * type. If it stays null, those steps are skipped.
     */
    public void setAdditionalInfo(AdditionalInfoContext additionalInfoContext) {
        m_additionalInfoContext = additionalInfoContext;
    }

    /**
     * handle the incoming message from dialog activity.
     */
    @Override
    public void handleMessage(Message msg) {
        OnePassLogger.d(CLASS_NAME, AppRegistration.unscramble(""), StringDecoder.decode(""));

        // Message.getData creates an empty bundle when none was set, so the data read here is also
        // the bundle stage 13 checks for lockstatusinfo.
        Bundle data = msg.getData();
        if (data != null && data.getString(AppRegistration.unscramble("")) != null) {
            AUTH_TOKEN = data.getString(StringDecoder.decode(""));
        }

        // Callbacks that send what 0 resume the stage in progress. For example, with
        // m_currentStage at 14 after an SDK enrollment reset, the next such message reaches the
        // branch that reports 239.
        if(msg.what == 0) {
            msg.what = m_currentStage;
        }

        OnePassLogger.i(CLASS_NAME, AppRegistration.unscramble(""), StringDecoder.decode("") + msg.what );

        switch (msg.what) {
            case Stage01_Start:
                m_currentStage = Stage01_Start;

                // Both transactions begin before anything can fail, because stage 13 ends them on
                // every outcome it reports, including a request that does not parse.
                m_authDbHelper.beginTransaction();
                m_asmDbHelper.beginTransaction();

                m_request = createAuthenticateRequest();
                if (m_request == null) {
                    OnePassLogger.e(CLASS_NAME, AppRegistration.unscramble(""), StringDecoder.decode(""));
                    m_statusCode = 1;
                    this.sendEmptyMessage(Stage13_ReturnAuthenticateResponse);
                    OnePassLogger.d(CLASS_NAME, AppRegistration.unscramble(""), StringDecoder.decode(""));
                    return;
                }

                m_authenticateIn = m_request.getArgs();

                short mAuthenticatorIndex = m_request.getAuthenticatorIndex();

                //Only check data.
                m_authenticator = m_asmDbHelper.getItemById(mAuthenticatorIndex);

                // If no authenticator row exists for the requested index, the flow ends with
                // status 1.
                if (m_authenticator == null) {
                    m_statusCode = 1;
                    this.sendEmptyMessage(Stage13_ReturnAuthenticateResponse);
                    break;
                }

                // The authenticator's getIcon value decides whether an in-app dialog helper or an
                // SDK helper drives verification. m_isDlgHelper keeps that choice for stages 3 and
                // 8.
                m_isDlgHelper = ASMAccessDlgHelper.isPreDlgHelper(m_authenticator.getIcon());

                if(m_isDlgHelper) {
                    // Returns null when no substring matches or a helper already exists, and that
                    // case ends with status 1.
                    m_dlgHelper = createDlgHelper(m_authenticator.getIcon());
                    if (m_dlgHelper == null) {
                        OnePassLogger.e(CLASS_NAME, AppRegistration.unscramble(""), StringDecoder.decode(""));
                        m_statusCode = 1;
                        this.sendEmptyMessage(Stage13_ReturnAuthenticateResponse);
                        OnePassLogger.d(CLASS_NAME, AppRegistration.unscramble(""), StringDecoder.decode(""));
                        return;
                    }
                    m_dlgHelper.setContext(m_context);
                } else {
                    m_dlgSDKHelper = createDlgSDKHelper(m_authenticator.getIcon());

                    if(m_dlgSDKHelper == null){
                        OnePassLogger.e(CLASS_NAME, AppRegistration.unscramble(""), StringDecoder.decode(""));
                        m_statusCode = 1;
                        this.sendEmptyMessage(Stage13_ReturnAuthenticateResponse);
                        OnePassLogger.d(CLASS_NAME, AppRegistration.unscramble(""), StringDecoder.decode(""));
                        return;
                    }
                }

                // Only the first requested key ID goes into mAddInfo for the helpers; stage 7
                // still looks up every requested ID.
                String[] id = m_authenticateIn.getKeyIDs();

                if(mAddInfo == null) {
                    mAddInfo = new Bundle();
                }

                if(m_authenticator.getIcon().equals("") || m_authenticator.getIcon().equals("")){
                    mAddInfo.putString("aaid", m_authenticator.getIcon());
                }
                if (id != null && id.length > 0) {
                    mAddInfo.putString("key_id", id[0]);
                    OnePassLogger.i(CLASS_NAME, AppRegistration.unscramble(""), StringDecoder.decode("") + id[0]);
                }
                // The stored registration state for this authenticator supplies the key handle
                // passed to the helpers under wrap_key.
                RegistrationState registrationState = m_authDbHelper.getAuthenticator(m_authenticator.getIcon().getBytes());

                mAddInfo.putByteArray("wrap_key", registrationState.getKeyHandle());

                // These fields are copied only when setAdditionalInfo supplied a context, and in
                // that case aaid is written whether or not the earlier conditional put ran.
                if(m_additionalInfoContext != null){
                    mAddInfo.putString("transaction_id", m_additionalInfoContext.getTrId());
                    mAddInfo.putString("device_id", m_additionalInfoContext.getDeviceId());
                    mAddInfo.putString("packageNm", m_additionalInfoContext.getPackageNm());
                    mAddInfo.putString("aaid", m_authenticator.getIcon());
                    mAddInfo.putString("serviceURL", m_additionalInfoContext.getServiceURL());
                    mAddInfo.putString("job", m_additionalInfoContext.getJob());
                    mAddInfo.putStringArray("onScreen", m_additionalInfoContext.getOnScreen());
                }

                // In-app helpers must both pass isEvaluate and report enrollment, and failing
                // either ends with 239. When enrollment is missing, resetEnrollment runs first.
                if (m_isDlgHelper) {
                    if ( !m_dlgHelper.isEvaluate(mAddInfo) ) {
                        m_statusCode = 239;
                        this.sendEmptyMessage(Stage13_ReturnAuthenticateResponse);
                        OnePassLogger.d(CLASS_NAME, AppRegistration.unscramble(""), StringDecoder.decode(""));
                        return;
                    } else {
                        if(!m_dlgHelper.isEnrollment(mAddInfo)){
                            m_dlgHelper.resetEnrollment(m_authenticator.getIcon(), false, mAddInfo);
                            m_statusCode = 239;
                            this.sendEmptyMessage(Stage13_ReturnAuthenticateResponse);
                            OnePassLogger.d(CLASS_NAME, AppRegistration.unscramble(""), StringDecoder.decode(""));
                            return;
                        }
                    }
                }else {
                    // SDK helpers reset enrollment without an immediate result. The handler parks
                    // in stage 14 and returns, and a later message with what 0 resumes stage 14,
                    // which reports 239.
                    if ( !m_dlgSDKHelper.isEnrollment(mAddInfo) ) {
                        m_dlgSDKHelper.resetEnrollment(msg.getData(), mAddInfo);
                        m_currentStage = Stage14_ResetEnrollment;
                        OnePassLogger.d(CLASS_NAME, AppRegistration.unscramble(""), StringDecoder.decode(""));
                        return;
                    }
                }

                // The stored UV token is read before routing. TEE authenticators skip straight to
                // transaction content, because the TEE branch of stage 8 opens the verify dialog
                // itself. Other authenticators verify the user when AuthVerify reports them
                // registered or when no token is stored; otherwise stage 2 checks the token.
                m_uvToken = m_asmDbHelper.getUvTokenByKey(m_authenticator.getIcon());

                if(handlerType == ASMConst.TEE_HANDLER){
                    this.sendEmptyMessage(Stage05_CheckTransactionContent);
                    OnePassLogger.d(CLASS_NAME, AppRegistration.unscramble(""), StringDecoder.decode(""));
                    return;
                } else {
                    AuthVerify auth_local = new AuthVerify();
                    if (auth_local.isRegistered(m_context, m_authenticator.getIcon().getBytes())) {
                        this.sendEmptyMessage(Stage03_VerifyUser);
                        OnePassLogger.d(CLASS_NAME, AppRegistration.unscramble(""), StringDecoder.decode(""));
                        return;
                    }

                    if (m_uvToken == null) {
                        OnePassLogger.w(CLASS_NAME, AppRegistration.unscramble(""), StringDecoder.decode(""));

                        this.sendEmptyMessage(Stage03_VerifyUser);
                        OnePassLogger.d(CLASS_NAME, AppRegistration.unscramble(""), StringDecoder.decode(""));
                        return;
                    }

                    this.sendEmptyMessage(Stage02_VerifyUVToken);
                }
                break;

            case Stage02_VerifyUVToken:
                m_currentStage = Stage02_VerifyUVToken;

                AuthVerify auth = new AuthVerify();

                // A stored token that AuthVerify accepts for this authenticator skips the dialog
                // and goes to transaction content. A rejected token sends the user to
                // verification.
                if (!auth.isVerified(m_context, m_uvToken, m_authenticator.getIcon().getBytes())) {
                    this.sendEmptyMessage(Stage03_VerifyUser);
                    OnePassLogger.d(CLASS_NAME, AppRegistration.unscramble(""), StringDecoder.decode(""));
                    return;
                }
                this.sendEmptyMessage(Stage05_CheckTransactionContent);
                break;

            case Stage03_VerifyUser:
                m_currentStage = Stage03_VerifyUser;

                //회신데이터 0일경우 서브메시지 호출
                Bundle tempBundle = msg.getData();
                // Entry through sendEmptyMessage carries an empty bundle and so gets
                // sendASMStatus(1). A message that brings data back here does not.
                if(tempBundle.size() == 0) {
                    sendASMStatus(1);
                }

                if(m_isDlgHelper) {
                    // The incoming bundle is handed on to the dialog, so data returned by an
                    // earlier attempt reaches it together with mAddInfo.
                    m_dlgHelper.openAuthenticateInputDialog(m_authenticator.getIcon().getBytes(), msg.getData(), mAddInfo);
                } else {
                    m_dlgSDKHelper.openAuthDlg(msg.getData(), 5, mAddInfo);
                }
                break;

            case Stage04_CheckUserVerification:
                m_currentStage = Stage04_CheckUserVerification;

                Bundle bundle = msg.getData();

                // Wrap keys are replaced only when present, so a callback without them leaves the
                // earlier keys in place for stage 8.
                byte[] tmpWrapKey = bundle.getByteArray(AppRegistration.unscramble(""));
                byte[] tmpWrapKey2 = bundle.getByteArray(StringDecoder.decode(""));

                if(tmpWrapKey != null)
                    m_tmpWrapKey = tmpWrapKey;

                if(tmpWrapKey2 != null)
                    m_tmpWrapKey2 = tmpWrapKey2;

                // The flags are checked in a fixed order, and the first one set decides the
                // status. The order is cancel 3, then the coded failure below, verifyfail 254,
                // licensefail 252, customkeyfail 239, wrapfail 253, networkerror and
                // internalerror.
                boolean usercancel = bundle.getBoolean("usercancel");

                if (usercancel) {
                    m_statusCode = 3;
                    this.sendEmptyMessage(Stage13_ReturnAuthenticateResponse);
                    OnePassLogger.d(CLASS_NAME, AppRegistration.unscramble(""), StringDecoder.decode(""));
                    return;
                }

                if (bundle.getBoolean("samsungfail")) {
                    // getShort widens to int before 10000 is added, and the sum is narrowed back
                    // to short. Code 5 gives 10005, and a missing code reads 0 and gives 10000.
                    // Codes above 22767 wrap negative, for example 23000 gives 33000 − 65536 =
                    // −32536.
                    int wrapfailcode = bundle.getShort("samsungfailcode");

                    m_statusCode = (short) (wrapfailcode + 10000);
                    this.sendEmptyMessage(Stage13_ReturnAuthenticateResponse);
                    OnePassLogger.d(CLASS_NAME, AppRegistration.unscramble(""), StringDecoder.decode(""));
                    return;
                }

                if (bundle.getBoolean("verifyfail"))
                {
                    m_statusCode = 254;

                    // Unlike the other failures, this one sends a full message so that
                    // lockstatusinfo travels in its bundle. Stage 13 reads it from the data of the
                    // message that triggered it, and empty messages never carry it.
                    Message resultMessage = new Message();
                    Bundle lockBundle = new Bundle();
                    lockBundle.putString("lockstatusinfo", bundle.getString("lockstatusinfo"));
                    resultMessage.setData(lockBundle);
                    resultMessage.what = Stage13_ReturnAuthenticateResponse;
                    this.sendMessage(resultMessage);

                    OnePassLogger.d(CLASS_NAME, AppRegistration.unscramble(""), StringDecoder.decode(""));
                    return;
                }

                if (bundle.getBoolean("licensefail")) {
                    m_statusCode = 252;
                    this.sendEmptyMessage(Stage13_ReturnAuthenticateResponse);
                    OnePassLogger.d(CLASS_NAME, AppRegistration.unscramble(""), StringDecoder.decode(""));
                    return;
                }

                if(bundle.getBoolean("customkeyfail")) {
                    m_statusCode = 239;
                    this.sendEmptyMessage(Stage13_ReturnAuthenticateResponse);
                    OnePassLogger.d(CLASS_NAME, AppRegistration.unscramble(""), StringDecoder.decode(""));
                    return;
                }

                if(bundle.getBoolean("wrapfail")) {
                    m_statusCode = 253;
                    this.sendEmptyMessage(Stage13_ReturnAuthenticateResponse);
                    OnePassLogger.d(CLASS_NAME, AppRegistration.unscramble(""), StringDecoder.decode(""));
                    return;
                }

                if(bundle.getBoolean("networkerror")){
                    // The code comes from an int extra narrowed to short, and defaults to −1 when
                    // the key is absent. For example, 70000 becomes 70000 − 65536 = 4464.
                    m_statusCode = (short) bundle.getInt(AppRegistration.unscramble(""), -1);
                    this.sendEmptyMessage(Stage13_ReturnAuthenticateResponse);
                    OnePassLogger.d(CLASS_NAME, StringDecoder.decode(""), AppRegistration.unscramble(""));
                    return;
                }

                if(bundle.getBoolean("internalerror")){
                    // A missing or zero code becomes 1, so an internal error is never reported
                    // with the success status 0.
                    m_statusCode = bundle.getShort("internalerrorcode", (short) 0);
                    if(m_statusCode == 0){
                        m_statusCode = 1;
                    }
                    m_statusMessage = bundle.getString("internalerrormessage");
                    this.sendEmptyMessage(Stage13_ReturnAuthenticateResponse);
                    OnePassLogger.d(CLASS_NAME, StringDecoder.decode(""), AppRegistration.unscramble(""));
                    return;
                }

                // The token returned by verification replaces the stored one and is written inside
                // the open transaction. Stage 13 flags that transaction successful only for status
                // 0.
                m_uvToken = bundle.getByteArray("uvtoken");

                if (!m_asmDbHelper.updateBlobField(m_authenticator.getIcon(), m_uvToken)) {
                    m_statusCode = 1;
                    this.sendEmptyMessage(Stage13_ReturnAuthenticateResponse);
                    OnePassLogger.d(CLASS_NAME, StringDecoder.decode(""), AppRegistration.unscramble(""));
                    return;
                }
                this.sendEmptyMessage(Stage05_CheckTransactionContent);
                break;

            case Stage05_CheckTransactionContent:
                m_currentStage = Stage05_CheckTransactionContent;

                Transaction[] transactions = m_authenticateIn.getTransaction();

                // A request without transactions skips the confirmation stages and goes straight
                // to building the sign command.
                if (transactions == null) {
                    this.sendEmptyMessage(Stage07_GenerateSignCmd);
                    OnePassLogger.d(CLASS_NAME, StringDecoder.decode(""), AppRegistration.unscramble(""));
                    return;
                }

                // Only the first transaction is shown, and createSignCmdTLV later embeds its
                // decoded content in the sign command.
                m_transaction = selectTransaction(transactions);

                // The content type is compared ignoring case. Any other type, including null, ends
                // with status 1. Text is base64url-decoded and turned into a String with the
                // platform default charset.
                if ("text/plain".equalsIgnoreCase(m_transaction.getContentType())) {
                    String transaction = new String(UrlSafeBase64Codec.decode(m_transaction.getContent()));

                    m_activity.openTransactionContentConfirmDialog(transaction);
                } else if ("image/png".equalsIgnoreCase(m_transaction.getContentType())) {
                    byte[] image = UrlSafeBase64Codec.decode(m_transaction.getContent());

                    m_activity.openTransactionImageConfirmDialog(image);
                } else {
                    m_statusCode = 1;
                    this.sendEmptyMessage(Stage13_ReturnAuthenticateResponse);
                }
                break;

            case Stage06_CheckUserConfirmTC:
                m_currentStage = Stage06_CheckUserConfirmTC;

                // A missing userconfirm flag reads as false, so it counts as a refusal and yields
                // status 3.
                boolean userconfirm = msg.getData().getBoolean("userconfirm");

                if (userconfirm) {
                    this.sendEmptyMessage(Stage07_GenerateSignCmd);
                } else {
                    m_statusCode = 3;
                    this.sendEmptyMessage(Stage13_ReturnAuthenticateResponse);
                    OnePassLogger.d(CLASS_NAME, StringDecoder.decode(""), AppRegistration.unscramble(""));
                    return;
                }
                break;

            case Stage07_GenerateSignCmd:
                m_currentStage = Stage07_GenerateSignCmd;

                // The access token binds the app ID, the stored access key, the persona ID and the
                // caller ID. Without it, no sign command is built.
                byte[] khAccessToken = createKHAccessToken(m_authenticator.getIcon());

                if (khAccessToken == null) {
                    m_statusCode = 1;
                    this.sendEmptyMessage(Stage13_ReturnAuthenticateResponse);
                    OnePassLogger.d(CLASS_NAME, StringDecoder.decode(""), AppRegistration.unscramble(""));
                    return;
                }

                // Without a custom challenge, the request's final challenge is signed as it is.
                // With one, an extension command chosen by job type is wrapped in a
                // CustomCmdsContext and set as the challenge's extension via toJSONB64. ASMUtility
                // then merges it into the final challenge, and both results are kept for stage 13.
                String customChallenge = m_additionalInfoContext != null ? m_additionalInfoContext.getCustomChallenge() : null;
                String fc;

                if (customChallenge == null) {
                    fc = m_authenticateIn.getFinalChallenge();
                } else {
                    String fc_org = m_authenticateIn.getFinalChallenge();
                    CustomChallengeContext jsonObject = CustomChallengeContext.fromJSON(customChallenge);

                    ExtensionContext extension = new ExtensionContext();

                    String jobType = m_additionalInfoContext.getJobType();
                    OnePassLogger.i(CLASS_NAME, StringDecoder.decode(""), AppRegistration.unscramble("")+jobType);
                    // Any job type other than the three named, including null, falls back to
                    // revokeCert. The static CERTIFICATE and sign-data fields are read as they
                    // stand at this moment.
                    if("issueCert".equalsIgnoreCase(jobType)) {
                        extension.setCommand("issueCert");
                        extension.setCertificate(SPassManagerActivitry.CERTIFICATE);
                    } else if("p7Sign".equalsIgnoreCase(jobType)) {
                        extension.setCommand("p7Sign");
                        extension.setSignedData(SPassManagerActivitry.SIGN_DATA);
                        extension.setSignedDataList(SPassManagerActivitry.SIGN_DATA_LIST);
                        extension.setMultiSignedData(SPassManagerActivitry.SIGN_DATA_MULTI);
                    } else if("updateCert".equalsIgnoreCase(jobType)) {
                        extension.setCommand("updateCert");
                        extension.setCertificate(SPassManagerActivitry.CERTIFICATE);
                    } else{
                        extension.setCommand("revokeCert");
                    }

                    CustomCmdsContext commands = new CustomCmdsContext();
                    commands.addCommand(extension.getObject());
                    jsonObject.setExtension(commands.toJSONB64());

                    fc = ASMUtility.getNewFinalChallengeParmas(fc_org, jsonObject.getCustomChallenge());

                    // update info.
                    m_finalChallenge = fc;
                    m_newCustomChallenge = jsonObject.toJSON();
                }

                // The final challenge, rewritten or not, is hashed with SHA-256, which gives the
                // 32-byte value the sign command carries.
                byte[] contentHash = hashFinalChallenge(fc);

                if (contentHash == null) {
                    m_statusCode = 1;
                    this.sendEmptyMessage(Stage13_ReturnAuthenticateResponse);
                    return;
                }

                // This must run before createSignCmdTLV, which reads m_keyHandles from the field.
                // No matching handle reports 239.
                m_keyHandles = getKeyHandles(m_authenticator.getIcon());

                if (m_keyHandles == null) {
                    OnePassLogger.w(CLASS_NAME, StringDecoder.decode(""), AppRegistration.unscramble(""));
                    m_statusCode = 239;
                    this.sendEmptyMessage(Stage13_ReturnAuthenticateResponse);
                    OnePassLogger.d(CLASS_NAME, StringDecoder.decode(""), AppRegistration.unscramble(""));
                    return;
                }

                m_signCmdTLV = createSignCmdTLV(contentHash, khAccessToken);

                if (m_signCmdTLV == null) {
                    m_statusCode = 1;
                    this.sendEmptyMessage(Stage13_ReturnAuthenticateResponse);
                    return;
                }
                OnePassLogger.i(CLASS_NAME, StringDecoder.decode(""), AppRegistration.unscramble(""));

                this.sendEmptyMessage(Stage08_CallAuthSign);
                break;

            case Stage08_CallAuthSign:
                m_currentStage = Stage08_CallAuthSign;

                AuthSigner signer = new AuthSigner();

                // The TEE path runs in rounds driven by the dialog. A bundle with resultCode goes
                // back to the dialog. A final_result bundle is checked for errors and then signed.
                // Anything else is a first attempt, which may ask for verification.
                if(handlerType == ASMConst.TEE_HANDLER){
                    Bundle signBundle = msg.getData();
                    if(signBundle.containsKey("resultCode")){
                        m_dlgHelper.openAuthenticateInputDialog(m_authenticator.getIcon().getBytes(), signBundle, null);
                        break;
                    }else if(signBundle.getBoolean("final_result")){
                        if (isErrorBundle(msg)) break;

                        // mSelectedAaid, set in createDlgHelper, decides whether the
                        // FingerKeyChainRSA or the FingerKeyChain instance signs.
                        if(mSelectedAaid == "")
                            m_signRespTLV = signer.signWithTee(m_context, m_signCmdTLV, FingerKeyChainRSA.getInstance(), m_keyId);
                        else
                            m_signRespTLV = signer.signWithTee(m_context, m_signCmdTLV, FingerKeyChain.getInstance(), m_keyId);

                        this.sendEmptyMessage(Stage09_CheckSignCmdResp);
                        break;
                    } else {
                        // Slot 0 is cleared so that a non-null value after the call can only have
                        // come from signWithTee. That value is put into the bundle for the dialog,
                        // which drives the next round, and stage 9 is not queued. If the slot
                        // stays null, the flow continues to stage 9.
                        m_keyId[0] = null;
                        if(mSelectedAaid == "")
                            m_signRespTLV = signer.signWithTee(m_context, m_signCmdTLV, FingerKeyChainRSA.getInstance(), m_keyId);
                        else
                            m_signRespTLV = signer.signWithTee(m_context, m_signCmdTLV, FingerKeyChain.getInstance(), m_keyId);

                        if(m_keyId[0] != null){
                            sendASMStatus(1);
                            signBundle.putByteArray(StringDecoder.decode(""), m_keyId[0]);
                            m_dlgHelper.openAuthenticateInputDialog(m_authenticator.getIcon().getBytes(), signBundle, null);
                            break;
                        }
                    }
                } else {
                    // Non-TEE signing uses the first wrap key from stage 4. For SDK helpers the
                    // response is parsed here, and a nonzero status triggers one retry with the
                    // second wrap key. In-app helpers get no retry.
                    m_signRespTLV = signer.sign(m_context, m_signCmdTLV, m_tmpWrapKey);

                    OnePassLogger.d(CLASS_NAME, AppRegistration.unscramble(""), StringDecoder.decode("")+m_isDlgHelper);



                    if(!m_isDlgHelper) {
                        try {
                            m_signResp = SignCmdResp.parse(m_signRespTLV);
                        } catch (ProtocolException e) {
                            m_statusCode = 1;
                            this.sendEmptyMessage(Stage13_ReturnAuthenticateResponse);
                            OnePassLogger.d(CLASS_NAME, AppRegistration.unscramble(""), StringDecoder.decode(""));
                            return;
                        }
                        short statusCode = m_signResp.getStatus();
                        OnePassLogger.d(CLASS_NAME, AppRegistration.unscramble(""), StringDecoder.decode("")+statusCode);
                        if (statusCode != 0) {
                            m_signRespTLV = signer.sign(m_context, m_signCmdTLV, m_tmpWrapKey2);
                        }
                    }

                    // wiped after the last sign: with several key handles the user may pick one (stage 10) and stage 11 signs again with them
                    if(m_tmpWrapKey != null && m_keyHandles.length == 1){
                        Arrays.fill(m_tmpWrapKey, (byte)0);
                    }
                    if(m_tmpWrapKey2 != null && m_keyHandles.length == 1){
                        Arrays.fill(m_tmpWrapKey2, (byte)0);
                    }
                }

                this.sendEmptyMessage(Stage09_CheckSignCmdResp);
                break;

            case Stage09_CheckSignCmdResp:
                m_currentStage = Stage09_CheckSignCmdResp;

                // For TEE, the message that triggered this stage may carry a failure bundle. In
                // that case isErrorBundle has already queued stage 13, so this stage only returns.
                if(handlerType == ASMConst.TEE_HANDLER && isErrorBundle(msg)) {
                    OnePassLogger.d(CLASS_NAME, AppRegistration.unscramble(""), StringDecoder.decode(""));
                    return;
                }

                try {
                    m_signResp = SignCmdResp.parse(m_signRespTLV);
                } catch (ProtocolException e) {
                    m_statusCode = 1;
                    this.sendEmptyMessage(Stage13_ReturnAuthenticateResponse);
                    OnePassLogger.d(CLASS_NAME, AppRegistration.unscramble(""), StringDecoder.decode(""));
                    return;
                }

                // A nonzero status is mapped by getASMErrorCode; for example, status 5 becomes 3
                // and status 9 becomes −9.
                if (m_signResp.getStatus() != 0) {
                    m_statusCode = getASMErrorCode(m_signResp.getStatus());
                    this.sendEmptyMessage(Stage13_ReturnAuthenticateResponse);
                    OnePassLogger.d(CLASS_NAME, AppRegistration.unscramble(""), StringDecoder.decode(""));
                    return;
                }

                // Entries in the response mean several key handles matched, and the user must
                // choose one before a final sign.
                if (m_signResp.getEntries() != null) {
                    this.sendEmptyMessage(Stage10_SelectOneKeyHandle);
                    OnePassLogger.d(CLASS_NAME, AppRegistration.unscramble(""), StringDecoder.decode(""));
                    return;
                }

                this.sendEmptyMessage(Stage12_GenerateAuthenticateOut);
                break;

            case Stage10_SelectOneKeyHandle:
                m_currentStage = Stage10_SelectOneKeyHandle;

                // The dialog lists the response entries, and stage 11 reads the chosen position
                // from usernameindex.
                m_activity.openSelectUserNameDialog(m_signResp.getEntries());
                break;

            case Stage11_CheckKeyHandleSelection:
                m_currentStage = Stage11_CheckKeyHandleSelection;

                Bundle userNamebundle = msg.getData();
                if (userNamebundle.getBoolean("usercancel")) {
                    m_statusCode = 3;
                    this.sendEmptyMessage(Stage13_ReturnAuthenticateResponse);
                    OnePassLogger.d(CLASS_NAME, AppRegistration.unscramble(""), StringDecoder.decode(""));
                    return;
                }

                // The index is used directly against m_keyHandles, so it must be in range. A
                // missing key reads as 0 and picks the first handle.
                int usernameIndex = userNamebundle.getInt("usernameindex");

                byte[][] reuseKeyHandles = m_keyHandles;

                // Stage 8 repeats with the kept m_signCmd, now holding only the chosen handle, and
                // with the same challenge hash and token. With one handle left, stage 8 also wipes
                // the wrap keys this time.
                m_keyHandles = new byte[1][];
                m_keyHandles[0] = reuseKeyHandles[usernameIndex];
                m_signCmd.setKeyHandles(m_keyHandles);

                try {
                    m_signCmdTLV = m_signCmd.toBytes();
                } catch (ProtocolException e) {
                    OnePassLogger.e(CLASS_NAME, AppRegistration.unscramble(""), StringDecoder.decode("")+ e.getMessage());
                    m_statusCode = 1;
                    this.sendEmptyMessage(Stage13_ReturnAuthenticateResponse);
                    OnePassLogger.d(CLASS_NAME, AppRegistration.unscramble(""), StringDecoder.decode(""));
                    return;
                }

                this.sendEmptyMessage(Stage08_CallAuthSign);
                break;

            case Stage12_GenerateAuthenticateOut:
                m_currentStage = Stage12_GenerateAuthenticateOut;

                // The assertion is the raw sign response encoded as base64url, and the scheme is
                // taken from getAuthenticatorVersion.
                m_authenticateOut = new AuthenticateOut();
                m_authenticateOut.setAssertionScheme(m_authenticator.getAuthenticatorVersion());
                byte[] raw = m_signResp.getRaw();
                String assertion = UrlSafeBase64Codec.encodeToString(raw);
                m_authenticateOut.setAssertion(assertion);
                m_statusCode = 0;
                this.sendEmptyMessage(Stage13_ReturnAuthenticateResponse);
                break;

            case Stage13_ReturnAuthenticateResponse:
                m_currentStage = Stage13_ReturnAuthenticateResponse;

                // Only status 0 attaches the AuthenticateOut and flags both transactions
                // successful before they end. Any other status ends them without that flag.
                AuthenticateResponse response = new AuthenticateResponse();
                response.setStatusCode(m_statusCode);
                if (m_statusCode == 0) {
                    response.setResponseData(m_authenticateOut);
                    m_authDbHelper.setTransactionSuccessful();
                    m_asmDbHelper.markTransactionSuccessful();
                }

                // If ending either transaction throws, the stage returns at this point and no
                // response reaches the activity.
                try {
                    m_authDbHelper.endTransaction();
                    m_asmDbHelper.endTransaction();
                } catch (Exception ex) {
                    OnePassLogger.e(CLASS_NAME, AppRegistration.unscramble(""), StringDecoder.decode("")+ex.getMessage());
                    OnePassLogger.d(CLASS_NAME, AppRegistration.unscramble(""), StringDecoder.decode(""));
                    return;
                }

                String message = response.toJson13();
                OnePassLogger.i(CLASS_NAME, AppRegistration.unscramble(""), StringDecoder.decode("")+message);

                Intent intentFidoClient = new Intent();
                Bundle resultBundle = new Bundle();
                resultBundle.putString("message", message);

                Bundle additionalFidoClient = new Bundle();

                // The token is forwarded once and then cleared, and only when the ASMUtility load
                // check returns true.
                if (ASMUtility.isLoadedSamsungPass()  &&  AUTH_TOKEN != null) {
                    additionalFidoClient.putString(AppRegistration.unscramble(""), AUTH_TOKEN);
                    AUTH_TOKEN = null;
                }

                // The rewritten challenge and the updated custom challenge are added only when
                // stage 7 set them.
                if(m_finalChallenge != null) {
                    additionalFidoClient.putString(StringDecoder.decode(""), m_finalChallenge);
                }

                if(m_newCustomChallenge != null){
                    additionalFidoClient.putString(AppRegistration.unscramble(""), m_newCustomChallenge);
                }

                if(m_additionalInfoContext != null){
                    String jobType = m_additionalInfoContext.getJobType();

                    // For p7Sign only one static result is forwarded: the single sign data if set,
                    // else the list, else the multi entries turned into a Gson JSON array string.
                    // Only the forwarded field is reset to null.
                    if("p7Sign".equalsIgnoreCase(jobType)) {
                        if (SPassManagerActivitry.SIGN_DATA != null) {
                            additionalFidoClient.putString(StringDecoder.decode(""), SPassManagerActivitry.SIGN_DATA);
                            SPassManagerActivitry.SIGN_DATA = null;
                        } else if (SPassManagerActivitry.SIGN_DATA_LIST != null) {
                            additionalFidoClient.putStringArray(AppRegistration.unscramble(""), SPassManagerActivitry.SIGN_DATA_LIST);
                            SPassManagerActivitry.SIGN_DATA_LIST = null;
                        } else if (SPassManagerActivitry.SIGN_DATA_MULTI != null) {
                            JsonArray jsonArray = new JsonArray();
                            for (ResponseMultiSignDataContext signData : SPassManagerActivitry.SIGN_DATA_MULTI) {
                                jsonArray.add(signData.toJsonObject());
                            }
                            String value = jsonArray.toString();
                            additionalFidoClient.putString(StringDecoder.decode(""), value);
                            SPassManagerActivitry.SIGN_DATA_MULTI =null;
                        }
                    }
                }

                // sendASMStatus gets 2 for status 0 and 3 for anything else, after the
                // transactions have ended.
                if(m_statusCode == 0) {
                    sendASMStatus(2);
                }else {
                    sendASMStatus(3);
                }

                resultBundle.putBundle(AppRegistration.unscramble(""), additionalFidoClient);

                if(m_statusMessage != null && ! m_statusMessage.isEmpty())
                    resultBundle.putString("resultMsg", m_statusMessage);

                // data is the bundle of the message that triggered this stage, so lockstatusinfo
                // appears only after the verifyfail path of stage 4.
                String lockMessage = data.getString("lockstatusinfo");
                if(lockMessage != null && !lockMessage.isEmpty())
                    resultBundle.putString("lockstatusinfo", lockMessage);

                intentFidoClient.putExtras(resultBundle);
                // After release() the activity is null, and the response is only logged.
                if(m_activity != null) {
                    m_activity.responseToFidoClient(resultBundle, Activity.RESULT_OK);
                }else {
                    OnePassLogger.d(CLASS_NAME, StringDecoder.decode(""), AppRegistration.unscramble(""));
                }
                break;

            // Reached only by resuming after an SDK helper's enrollment reset. It reports 239, the
            // same status the in-app helpers' enrollment failure gives.
            case Stage14_ResetEnrollment:
                m_statusCode = 239;
                this.sendEmptyMessage(Stage13_ReturnAuthenticateResponse);
                OnePassLogger.d(CLASS_NAME, StringDecoder.decode(""), AppRegistration.unscramble(""));
                return;

            default:
                break;
        }

        OnePassLogger.d(CLASS_NAME, StringDecoder.decode(""), AppRegistration.unscramble(""));
    }

    /**
     * Checks a TEE callback bundle for failure flags. On a match it sets the status, queues stage
     * 13 and returns true, so the caller must stop. It checks fewer flags than stage 4: cancel 3,
     * verifyfail 254, wrapfail 253 with its message, networkerror, and internalerror with 0 turned
     * into 1. A null bundle counts as no error.
     */
    boolean isErrorBundle(Message msg) {
        OnePassLogger.d(CLASS_NAME, StringDecoder.decode(""), AppRegistration.unscramble(""));
        OnePassLogger.i(CLASS_NAME, StringDecoder.decode(""), AppRegistration.unscramble("")+msg);
        Bundle b= msg.getData();
        if(b == null) {
            OnePassLogger.w(CLASS_NAME, StringDecoder.decode(""), AppRegistration.unscramble(""));
            OnePassLogger.d(CLASS_NAME, StringDecoder.decode(""), AppRegistration.unscramble(""));
            return false;
        }

        if (b.getBoolean("usercancel")) {
            m_statusCode = 3;
            this.sendEmptyMessage(Stage13_ReturnAuthenticateResponse);
            OnePassLogger.d(CLASS_NAME, StringDecoder.decode(""), AppRegistration.unscramble(""));
            return true;
        }

        if (b.getBoolean("verifyfail")) {
            m_statusCode = 254;
            this.sendEmptyMessage(Stage13_ReturnAuthenticateResponse);
            OnePassLogger.d(CLASS_NAME, StringDecoder.decode(""), AppRegistration.unscramble(""));
            return true;
        }

        if(b.getBoolean("wrapfail")) {
            m_statusCode = 253;
            m_statusMessage = b.getString("internalerrormessage");
            this.sendEmptyMessage(Stage13_ReturnAuthenticateResponse);
            OnePassLogger.d(CLASS_NAME, StringDecoder.decode(""), AppRegistration.unscramble(""));
            return true;
        }

        if(b.getBoolean("networkerror")){
            m_statusCode = (short) b.getInt(StringDecoder.decode(""), -1);
            this.sendEmptyMessage(Stage13_ReturnAuthenticateResponse);
            OnePassLogger.d(CLASS_NAME, AppRegistration.unscramble(""), StringDecoder.decode(""));
            return true;
        }

        if(b.getBoolean("internalerror")){
            m_statusCode = b.getShort("internalerrorcode", (short) 0);
            if(m_statusCode == 0){
                m_statusCode = 1;
            }

            m_statusMessage = b.getString("internalerrormessage");

            this.sendEmptyMessage(Stage13_ReturnAuthenticateResponse);
            OnePassLogger.d(CLASS_NAME, AppRegistration.unscramble(""), StringDecoder.decode(""));
            return true;
        }

        OnePassLogger.i(CLASS_NAME, AppRegistration.unscramble(""), StringDecoder.decode(""));
        OnePassLogger.d(CLASS_NAME, AppRegistration.unscramble(""), StringDecoder.decode(""));
        return false;
    }

    /**
     * Encodes the challenge as UTF-8 and hashes it with SHA-256 through ASMUtility; either failure
     * returns null, which stage 7 reports as status 1. Every Java platform must support UTF-8, so
     * the first catch only satisfies the checked exception that getBytes declares.
     */
    private byte[] hashFinalChallenge(String finalChallenge) {
        OnePassLogger.d(CLASS_NAME, AppRegistration.unscramble(""), StringDecoder.decode(""));
        OnePassLogger.i(CLASS_NAME, AppRegistration.unscramble(""), StringDecoder.decode("")+finalChallenge);

        byte[] b = null;

        try {
            b = finalChallenge.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            OnePassLogger.e(CLASS_NAME, AppRegistration.unscramble(""), StringDecoder.decode("")+e.getMessage());
            OnePassLogger.d(CLASS_NAME, AppRegistration.unscramble(""), StringDecoder.decode(""));
            return null;
        }

        byte[] hash = null;

        try {
            hash = ASMUtility.hashWithSHA256(b);
        } catch (ProtocolException e) {
            OnePassLogger.e(CLASS_NAME, AppRegistration.unscramble(""), StringDecoder.decode("")+e.getMessage());
            OnePassLogger.d(CLASS_NAME, AppRegistration.unscramble(""), StringDecoder.decode(""));
            return null;
        }

        OnePassLogger.d(CLASS_NAME, AppRegistration.unscramble(""), StringDecoder.decode(""));
        return hash;
    }

    /**
     * Always takes the first transaction. The array must not be empty, since an empty one throws
     * ArrayIndexOutOfBoundsException here.
     */
    private Transaction selectTransaction(Transaction[] transactions) {
        return transactions[0];
    }

    /**
     * Decodes each base64url string in order. An empty array returns null, which getKeyHandles
     * passes on so that stage 7 reports 239. The array itself must not be null.
     */
    private byte[][] base64urlDecoder(String[] encoded) {
        OnePassLogger.d(CLASS_NAME, AppRegistration.unscramble(""), StringDecoder.decode(""));

        byte[][] decoded = null;

        int n = encoded.length;

        if (n == 0) {
            OnePassLogger.w(CLASS_NAME, AppRegistration.unscramble(""), StringDecoder.decode(""));
            OnePassLogger.d(CLASS_NAME, AppRegistration.unscramble(""), StringDecoder.decode(""));
            return null;
        }

        decoded = new byte[n][];

        for (int i = 0; i < n; ++i) {
            decoded[i] = UrlSafeBase64Codec.decode(encoded[i]);
        }
        OnePassLogger.d(CLASS_NAME, AppRegistration.unscramble(""), StringDecoder.decode(""));

        return decoded;
    }

    /**
     * Any exception while parsing the request JSON yields null, and stage 1 reports that as status
     * 1.
     */
    private AuthenticateRequest createAuthenticateRequest() {
        OnePassLogger.d(CLASS_NAME, AppRegistration.unscramble(""), StringDecoder.decode(""));

        AuthenticateRequest ret;
        try {
            ret = AuthenticateRequest.fromJson(m_strRequest);
        } catch (Exception e) {
            OnePassLogger.e(CLASS_NAME, AppRegistration.unscramble(""), StringDecoder.decode("")+e.getMessage());
            OnePassLogger.d(CLASS_NAME, AppRegistration.unscramble(""), StringDecoder.decode(""));
            return null;
        }
        OnePassLogger.d(CLASS_NAME, AppRegistration.unscramble(""), StringDecoder.decode(""));

        return ret;
    }

    /**
     * Gathers the access key stored for the authenticator, the app ID bytes in the platform
     * default charset, and the persona and caller IDs, and lets ASMUtility combine them into the
     * token.
     */
    private byte[] createKHAccessToken(String aaid) {
        OnePassLogger.d(CLASS_NAME, StringDecoder.decode(""), AppRegistration.unscramble(""));

        byte[] accessKey = m_asmDbHelper.getBytesByKey(aaid);

        byte[] appid = m_authenticateIn.getAppID().getBytes();
        byte[] personaId = ASMUtility.getPersonaId(m_context);
        byte[] cid = ASMUtility.getCallerID(m_context);

        byte[] khAccessToken = ASMUtility.generateKHAccessToken(appid, accessKey, personaId, cid);

        OnePassLogger.d(CLASS_NAME, StringDecoder.decode(""), AppRegistration.unscramble(""));

        return khAccessToken;
    }

    /**
     * Maps a nonzero sign status to the ASM status: 2 stays 2, 5 becomes 3, 253 stays 253, and any
     * other code is negated, so 7 becomes −7. The boxed Short is unboxed in each comparison, and
     * the caller passes an autoboxed short.
     */
    private short getASMErrorCode(Short signErrorCode) {

        short errorCode;

        OnePassLogger.d(CLASS_NAME, AppRegistration.unscramble(""), StringDecoder.decode(""));
        OnePassLogger.i(CLASS_NAME, AppRegistration.unscramble(""), StringDecoder.decode("")+signErrorCode);

        if(signErrorCode == 2) {
            OnePassLogger.d(CLASS_NAME, AppRegistration.unscramble(""), StringDecoder.decode(""));
            return 2;

        } else if(signErrorCode == 5) {
            OnePassLogger.d(CLASS_NAME, AppRegistration.unscramble(""), StringDecoder.decode(""));
            return 3;

        } else if(signErrorCode == 253) {
            OnePassLogger.d(CLASS_NAME, AppRegistration.unscramble(""), StringDecoder.decode(""));
            return 253;
        }

        errorCode = (short) (signErrorCode * -1);
        OnePassLogger.d(CLASS_NAME, AppRegistration.unscramble(""), StringDecoder.decode(""));

        return errorCode;
    }

    /**
     * Looks up key handles for this authenticator, app ID, caller ID and persona ID, with the last
     * two base64url-encoded before the queries. With no key IDs in the request, it returns every
     * stored handle and also stores them in m_keyHandles.
     */
    private byte[][] getKeyHandles(String aaid) {
        OnePassLogger.d(CLASS_NAME, AppRegistration.unscramble(""), StringDecoder.decode(""));
        OnePassLogger.i(CLASS_NAME, AppRegistration.unscramble(""), StringDecoder.decode("")+aaid);

        String appid = m_authenticateIn.getAppID();
        String[] id = m_authenticateIn.getKeyIDs();

        byte[] cid = ASMUtility.getCallerID(m_context);
        // A missing caller ID or persona ID returns null, which stage 7 reports as 239.
        if (cid == null) {
            OnePassLogger.w(CLASS_NAME, AppRegistration.unscramble(""), StringDecoder.decode(""));
            OnePassLogger.d(CLASS_NAME, AppRegistration.unscramble(""), StringDecoder.decode(""));
            return null;
        }
        String cid64 = UrlSafeBase64Codec.encodeToString(cid);
        OnePassLogger.i(CLASS_NAME, AppRegistration.unscramble(""), StringDecoder.decode("")+cid64);

        byte[] personaId = ASMUtility.getPersonaId(m_context);
        if (personaId == null) {
            OnePassLogger.w(CLASS_NAME, AppRegistration.unscramble(""), StringDecoder.decode(""));
            OnePassLogger.d(CLASS_NAME, AppRegistration.unscramble(""), StringDecoder.decode(""));
            return null;
        }
        String personaId64 = UrlSafeBase64Codec.encodeToString(personaId);
        OnePassLogger.i(CLASS_NAME, AppRegistration.unscramble(""), StringDecoder.decode("")+personaId64);

        String[] encoded;

        if (id == null) {
            encoded = m_asmDbHelper.queryKeyHandles(aaid, appid, cid64, personaId64);

            if (encoded == null) {
                OnePassLogger.w(CLASS_NAME, AppRegistration.unscramble(""), StringDecoder.decode(""));
                OnePassLogger.w(CLASS_NAME, AppRegistration.unscramble(""), StringDecoder.decode(""));
                OnePassLogger.i(CLASS_NAME, AppRegistration.unscramble(""), StringDecoder.decode("")+appid);
                OnePassLogger.d(CLASS_NAME, AppRegistration.unscramble(""), StringDecoder.decode(""));
                return null;
            }

            byte[][] decoded = base64urlDecoder(encoded);
            m_keyHandles = decoded;

            OnePassLogger.d(CLASS_NAME, AppRegistration.unscramble(""), StringDecoder.decode(""));
            return decoded;
        }

        // Look up one key handle per requested key ID
        List<byte[]> keyHandlesList = new ArrayList<byte[]>();
        // IDs with no row are skipped. For example, IDs a, b and c with no row for b yield two
        // handles, for a and c in that order. An empty ID array leaves count at 0 and returns
        // null.
        int count = 0;
        for (int i = 0; i < id.length; ++i) {
            String encodedKey = m_asmDbHelper.queryFirstField(aaid, appid, cid64, personaId64, id[i]);
            if (encodedKey == null) {
                OnePassLogger.w(CLASS_NAME, AppRegistration.unscramble(""), StringDecoder.decode(""));
                OnePassLogger.w(CLASS_NAME, AppRegistration.unscramble(""), StringDecoder.decode("")+aaid);
                OnePassLogger.w(CLASS_NAME, AppRegistration.unscramble(""), StringDecoder.decode("")+id[i]);
                continue;
            }

            byte[] decodedKey = UrlSafeBase64Codec.decode(encodedKey);
            keyHandlesList.add(decodedKey);
            count++;
        }

        // toArray fills the presized array in place, because its length equals the list size.
        byte[][] keyHandles = new byte[count][];
        keyHandlesList.toArray(keyHandles);

        OnePassLogger.i(CLASS_NAME, AppRegistration.unscramble(""), StringDecoder.decode("")+count);
        if (count == 0) {
            OnePassLogger.w(CLASS_NAME, AppRegistration.unscramble(""), StringDecoder.decode(""));
            OnePassLogger.d(CLASS_NAME, AppRegistration.unscramble(""), StringDecoder.decode(""));
            return null;
        }

        OnePassLogger.d(CLASS_NAME, AppRegistration.unscramble(""), StringDecoder.decode(""));
        return keyHandles;
    }

    /**
     * Builds the sign command from the request's authenticator index and app ID, the challenge
     * hash, m_keyHandles, the access token, the selected transaction's decoded content and the UV
     * token, then serializes it to TLV. The command is kept in m_signCmd so stage 11 can
     * re-serialize it with one handle. A serialization error returns null.
     */
    private byte[] createSignCmdTLV(byte[] contentHash, byte[] khAccessToken) {
        OnePassLogger.d(CLASS_NAME, StringDecoder.decode(""), AppRegistration.unscramble(""));

        m_signCmd = new SignCommand();
        short mAuthenticatorIndex = m_request.getAuthenticatorIndex();
        // The short index is narrowed to a byte and keeps its low eight bits: 5 stays 5, while 258
        // becomes 2.
        m_signCmd.setAuthenticatorIndex((byte) mAuthenticatorIndex);
        m_signCmd.setAppId(m_authenticateIn.getAppID().getBytes());
        m_signCmd.setFinalChallengeHash(contentHash);
        m_signCmd.setKeyHandles(m_keyHandles);
        m_signCmd.setKhAccessToken(khAccessToken);
        if(m_transaction != null) {
            byte[] memo = UrlSafeBase64Codec.decode(m_transaction.getContent());
            m_signCmd.setTransactionContent(memo);
        }
        m_signCmd.setUvToken(this.m_uvToken);

        byte[] signCmdTLV = null;

        try {
            signCmdTLV = m_signCmd.toBytes();
        } catch (ProtocolException e) {
            OnePassLogger.e(CLASS_NAME, StringDecoder.decode(""), AppRegistration.unscramble("")+e.getMessage());
            OnePassLogger.d(CLASS_NAME, StringDecoder.decode(""), AppRegistration.unscramble(""));
            return null;
        }

        OnePassLogger.d(CLASS_NAME, StringDecoder.decode(""), AppRegistration.unscramble(""));
        return signCmdTLV;
    }

    /**
     * True when stage 1 chose an in-app dialog helper and false for an SDK helper; stages 1, 3 and
     * 8 branch on it.
     */
    boolean m_isDlgHelper;

    /**
     * Returns a new helper only when none exists yet. The aaid is tested against substrings in
     * order, the first match wins, and mSelectedAaid is recorded. The two ASMAccessSPassDlgHelper
     * branches differ only in their mode argument, 1 or 2. Because stage 1 stores the result,
     * running stage 1 again on the same instance gets null.
     */
    private ASMAccessDlgHelper createDlgHelper(String aaid) {
        OnePassLogger.d(CLASS_NAME, AppRegistration.unscramble(""), StringDecoder.decode(""));
        OnePassLogger.i(CLASS_NAME, AppRegistration.unscramble(""), StringDecoder.decode("")+aaid);

        if (m_dlgHelper == null) {
            OnePassLogger.i(CLASS_NAME, AppRegistration.unscramble(""), StringDecoder.decode(""));

            if(aaid.contains("")) {
                mSelectedAaid = "";
                return new ASMAccessOSFingerDlgHelper(m_activity, m_asmDbHelper, m_authDbHelper, this);

            } else if(aaid.contains("")) {
                handlerType = 1;
                mSelectedAaid = "";
                return new ASMAccessOSFingerTeeDlgHelper(m_activity, m_asmDbHelper, m_authDbHelper, this);

            } else if(aaid.contains("")) {
                handlerType = 1;
                mSelectedAaid = "";
                return new ASMAccessOSFingerTeeDlgHelper(m_activity, m_asmDbHelper, m_authDbHelper, this);

            } else if(aaid.contains("")) {
                mSelectedAaid = "";
                return new ASMAccessPinDlgHelper(m_activity, m_asmDbHelper, m_authDbHelper, this);

            } else if(aaid.contains("")) {
                mSelectedAaid = "";
                return new ASMAccessSPassDlgHelper(m_activity, m_asmDbHelper, m_authDbHelper, this, 1, m_additionalInfoContext, m_authenticateIn.getAppID());

            } else if(aaid.contains("")) {
                mSelectedAaid = "";
                return new ASMAccessSPassDlgHelper(m_activity, m_asmDbHelper, m_authDbHelper, this, 2,  m_additionalInfoContext, m_authenticateIn.getAppID());

            } else if(aaid.contains("")) {
                mSelectedAaid = "";
                return new ASMAccessSilentDlgHelper(m_activity, m_asmDbHelper, m_authDbHelper, this);
            }
        }
        OnePassLogger.d(CLASS_NAME, AppRegistration.unscramble(""), StringDecoder.decode(""));
        return null;
    }

    /**
     * Obtains the SDK helper from ASMAccessDlgSDKHelper.getInstance only when none is held.
     * Otherwise it returns null, which stage 1 reports as status 1.
     */
    private ASMAccessDlgSDKHelper createDlgSDKHelper(String aaid) {
        OnePassLogger.d(CLASS_NAME, StringDecoder.decode(""), AppRegistration.unscramble(""));
        OnePassLogger.i(CLASS_NAME, StringDecoder.decode(""), AppRegistration.unscramble("")+aaid);

        if(m_dlgSDKHelper == null){
            OnePassLogger.i(CLASS_NAME, StringDecoder.decode(""), AppRegistration.unscramble(""));
            OnePassLogger.d(CLASS_NAME, StringDecoder.decode(""), AppRegistration.unscramble(""));
            return ASMAccessDlgSDKHelper.getInstance(m_context, m_asmDbHelper, m_authDbHelper, this, aaid, m_activity);
        }
        OnePassLogger.d(CLASS_NAME, StringDecoder.decode(""), AppRegistration.unscramble(""));
        return null;
    }

    /**
     * Receives the action codes this class uses: 1 before a verify dialog opens on an empty entry
     * or a TEE retry, 2 when the response carries status 0, and 3 otherwise.
     */
    public void sendASMStatus(int action) {
    }

}

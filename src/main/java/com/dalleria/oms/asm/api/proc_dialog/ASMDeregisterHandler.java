/*
 * Runs one authenticator deregistration as a staged state machine on an Android Handler: each
 * stage does its work, records itself in m_currentStage and posts the next stage number with
 * sendEmptyMessage. Stage 1 parses the request JSON, looks up the stored authenticator and may
 * first run a dialog or SDK enrollment reset. Later stages build a key-handle access token and a
 * TLV deregister command, send it through DeregisterCommand, parse the TLV reply and delete the
 * stored record. Failures set m_statusCode and jump to stage 5, which commits the two database
 * transactions only on status 0, closes them and hands a JSON response to the activity. Call
 * setContext and setAdditionalInfo before startStage, because the token, the dialogs and the SDK
 * extras read those fields.
 */
package com.dalleria.oms.asm.api.proc_dialog;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.priretec.fido.tlv.ProtocolException;
import com.priretec.fido.util.UrlSafeBase64Codec;
import com.priretec.fido.sw.asm.api.ASMAccessDlgSDKHelper;
import com.priretec.fido.sw.asm.api.ASMProcessorActivity;
import com.dalleria.common.logger.OnePassLogger;
import com.dalleria.oms.asm.api.dialog.ASMAccessDlgHelper;
import com.dalleria.oms.asm.api.dialog.ASMAccessPinDlgHelper;
import com.dalleria.oms.asm.api.dialog.ASMAccessSPassDlgHelper;
import com.dalleria.oms.asm.command.DeregisterIn;
import com.dalleria.oms.asm.command.DeregisterRequest;
import com.dalleria.oms.asm.command.DeregisterResponse;
import com.dalleria.oms.asm.context.AdditionalInfoContext;
import com.dalleria.oms.asm.model.AsmDbHelper;
import com.dalleria.oms.asm.model.AuthenticatorInfo2;
import com.dalleria.oms.asm.utility.ASMUtility;
import com.dalleria.oms.auth.command.DeregisterCommand;
import com.dalleria.oms.auth.command2.DeregisterCmdResp;
import com.dalleria.oms.auth.data.AuthDbHelper;
import com.dalleria.oms.auth.utility.crypto.StringResolverPrimary;
import com.dalleria.oms.auth.utility.crypto.StringResolverSecondary;

/**
 * Fields carry the state from one stage's message to the next, so an instance handles one request
 * at a time.
 */
public class ASMDeregisterHandler extends Handler {

    /**
     * These stage numbers are used directly as Message.what values. Zero is not a stage, because
     * handleMessage reroutes what == 0 to m_currentStage.
     */
    public final static int Stage1_Start = 1;
    public final static int Stage2_GenerateDeregisterCmd = 2;
    public final static int Stage3_CallDeregister = 3;
    public final static int Stage3_CallDeregister_OptionTask = 31;
    public final static int Stage4_CheckDeregisterCmdResp = 4;
    public final static int Stage5_ReturnDeregisterResponse = 5;
    public final static int Stage6_ResetEnrollment =6;


    private Context m_context = null;
    private ASMProcessorActivity m_activity;
    AsmDbHelper m_asmDbHelper;
    AuthDbHelper m_authDbHelper;

    /**
     * Holds the stage most recently entered. handleMessage uses it for messages whose what is 0,
     * and getCurrentStage returns it.
     */
    int m_currentStage;

    ASMAccessDlgSDKHelper m_dlgSDKHelper;
    ASMAccessSPassDlgHelper mAsmAccessSPassDlgHelper;


    private final static String CLASS_NAME="ASMDeregisterHandler";

    private String m_strRequest;

    /**
     * Set by each stage before jumping to stage 5, which copies it into the response. Values used:
     * 0 success, 1 general failure, 2 no access token, 3 user cancel, 254 verify failure, and
     * 10000 plus a vendor failure code.
     */
    private short m_statusCode;
    AuthenticatorInfo2 m_authenticator;

    /**
     * Taken from the parsed request in stage 1. It is later read for the app ID and key ID by the
     * token builder, the command builder and the record deletion.
     */
    DeregisterIn m_deregisterIn;
    DeregisterRequest m_request;
    byte[] m_deregisterCmdTLV;
    byte[] m_deregisterRespTLV;
    DeregisterCmdResp m_deregisterResp;

    AdditionalInfoContext m_additionalInfoContext;

    /**
     * Created lazily on the first SDK reset and kept afterwards, so stage 6 passes the same extras
     * again.
     */
    private Bundle mAddInfo = null;
    /**
     * Filled from any incoming message bundle that carries the token entry. Stage 5 returns it
     * once and then clears it.
     */
    private String AUTH_TOKEN;

    /**
     * Resets enrollment without a handler instance. Only a pre-library aaid that matches the PIN
     * check gets a PIN dialog helper, built with all-null arguments, and that helper receives the
     * key ID in a bundle. Any other aaid is only logged.
     */
    public static void ResetEnrollment(String aaid, String key_id){
        OnePassLogger.d(CLASS_NAME,StringResolverSecondary.resolve(""),StringResolverPrimary.resolve(""));

        OnePassLogger.i(CLASS_NAME,StringResolverSecondary.resolve(""),StringResolverPrimary.resolve("")+aaid);
        OnePassLogger.i(CLASS_NAME,StringResolverSecondary.resolve(""),StringResolverPrimary.resolve("")+key_id);

        boolean isPreLib = ASMAccessDlgHelper.isPreDlgHelper(aaid);

        if(isPreLib){
            ASMAccessDlgHelper dlg_helper = null;
            if (aaid.contains("")) {
                dlg_helper = new ASMAccessPinDlgHelper(null, null, null, null);
            }

            if (dlg_helper != null) {
                Bundle bundle = new Bundle();
                bundle.putString("key_id", key_id);
                dlg_helper.resetEnrollment(aaid, false, bundle);
            }
        }

        OnePassLogger.d(CLASS_NAME,StringResolverSecondary.resolve(""), StringResolverPrimary.resolve(""));
    }
    /**
     * Only stores its arguments. m_context stays null until setContext is called, and the first
     * stage is not started until startStage.
     */
    public ASMDeregisterHandler(ASMProcessorActivity activity, String requeststr, AsmDbHelper dbhelper, AuthDbHelper authDbHelper) {

        String method="ASMDeregisterHandler";
        OnePassLogger.d(CLASS_NAME,method, StringResolverPrimary.resolve(""));

        OnePassLogger.i(CLASS_NAME,method, StringResolverSecondary.resolve("") + requeststr);

        m_activity = activity;

        m_strRequest = requeststr;

        m_asmDbHelper = dbhelper;

        m_authDbHelper = authDbHelper;
        OnePassLogger.d(CLASS_NAME,method, StringResolverPrimary.resolve(""));
    }

    /**
     * Derives the access token for the key handle stored under the given aaid. It combines the
     * request's app ID, the stored key-handle bytes, and the persona and caller IDs read through
     * m_context. It needs stage 1 to have set m_deregisterIn and a context to have been set.
     */
    private byte[] createKHAccessToken(String aaid){
        OnePassLogger.d(CLASS_NAME,StringResolverPrimary.resolve(""), StringResolverSecondary.resolve(""));
        OnePassLogger.i(CLASS_NAME,StringResolverPrimary.resolve(""), StringResolverSecondary.resolve("") + aaid);

        // Compute kh_access
        String username = m_deregisterIn.getAppID();
        byte[] kh = m_asmDbHelper.getBytesByKey(aaid);
        byte[] privateID = ASMUtility.getPersonaId(m_context);
        byte[] callerID = ASMUtility.getCallerID(m_context);

        // The app ID is turned into bytes with the platform default charset before it goes into
        // the token.
        byte[] khAccessToken = ASMUtility.generateKHAccessToken(username.getBytes(), kh, privateID, callerID);
        OnePassLogger.d(CLASS_NAME,StringResolverPrimary.resolve(""), StringResolverSecondary.resolve(""));

        return khAccessToken;
    }

    /**
     * Encodes the deregister command from the request's authenticator index, app ID, key ID and
     * the supplied token. It returns null when encoding throws ProtocolException, and stage 2
     * turns that into status 1.
     */
    private byte[] createDeregisterCmdTLV(byte[] khAccessToken){

        OnePassLogger.d(CLASS_NAME, StringResolverPrimary.resolve(""), StringResolverSecondary.resolve(""));

        byte[] result = null;
        // generate command_tlv
        com.dalleria.oms.auth.command2.DeregisterCommand a = new com.dalleria.oms.auth.command2.DeregisterCommand();
        // The index is narrowed to a byte, so only its low 8 bits survive; for example 300 becomes
        // 44.
        a.setAuthenticatorIndex((byte)m_request.getAuthenticatorIndex().shortValue());
        a.setAppId(m_deregisterIn.getAppID().getBytes());
        // The key ID arrives as URL-safe Base64 text and is decoded to raw bytes for the command.
        a.setKeyId(UrlSafeBase64Codec.decode(m_deregisterIn.getKeyID()));

        a.setKhAccessToken(khAccessToken);

        try {
            result = a.encode();
        } catch (ProtocolException e) {
            OnePassLogger.e(CLASS_NAME, StringResolverPrimary.resolve(""), StringResolverSecondary.resolve("") + e.getMessage());
            OnePassLogger.d(CLASS_NAME, StringResolverPrimary.resolve(""), StringResolverSecondary.resolve(""));
            return null;
        }


        OnePassLogger.d(CLASS_NAME, StringResolverPrimary.resolve(""), StringResolverSecondary.resolve(""));
        return result;

    }

    /**
     * Parses m_strRequest. Any exception, not only a JSON error, is logged and turned into a null
     * result.
     */
    private DeregisterRequest createDeregisterRequest(){
        OnePassLogger.d(CLASS_NAME, StringResolverPrimary.resolve(""), StringResolverSecondary.resolve(""));

        DeregisterRequest request = null;
        try {
            request = DeregisterRequest.fromJson(m_strRequest);
        }catch (Exception e) {
            OnePassLogger.e(CLASS_NAME, StringResolverPrimary.resolve(""), StringResolverSecondary.resolve("") + e.getMessage());
            OnePassLogger.d(CLASS_NAME, StringResolverPrimary.resolve(""), StringResolverSecondary.resolve(""));
            return null;
        }

        OnePassLogger.d(CLASS_NAME, StringResolverPrimary.resolve(""), StringResolverSecondary.resolve(""));
        return request;

    }

    private short getASMErrorCode(Short errorCode){
        OnePassLogger.d(CLASS_NAME, StringResolverSecondary.resolve(""), StringResolverPrimary.resolve(""));

        OnePassLogger.i(CLASS_NAME, StringResolverSecondary.resolve(""), StringResolverPrimary.resolve("")+errorCode);
        if (errorCode.shortValue() == 2){
            OnePassLogger.e(CLASS_NAME, StringResolverSecondary.resolve(""), StringResolverPrimary.resolve(""));
            OnePassLogger.d(CLASS_NAME, StringResolverSecondary.resolve(""), StringResolverPrimary.resolve(""));
            return 2;
        }else{
            OnePassLogger.d(CLASS_NAME, StringResolverSecondary.resolve(""), StringResolverPrimary.resolve(""));
            return (short)(errorCode.shortValue() * -1);
        }

    }
    /**
     * Dispatches one stage per message. Stages chain through posted messages, so each stage
     * finishes before the next one starts on the handler's looper.
     */
    @Override
    public void handleMessage(Message message) {
        OnePassLogger.d(CLASS_NAME, StringResolverSecondary.resolve(""), StringResolverPrimary.resolve(""));
        // Dialog or SDK helpers can reply with what 0, and such a reply resumes whichever stage
        // was last recorded.
        if(message.what==0){
            message.what=m_currentStage;
        }

        Bundle bundle = message.getData();
        // The auth token is picked up from whatever stage message carries it, so it is not lost
        // before the response is built.
        if (bundle != null) {
            if(bundle.getString(StringResolverSecondary.resolve("")) != null) {
                AUTH_TOKEN = bundle.getString(StringResolverPrimary.resolve(""));
            }
        }

        OnePassLogger.i(CLASS_NAME, StringResolverSecondary.resolve(""), StringResolverPrimary.resolve("")+message.what);

        switch (message.what) {
            /*
		1. 요청메시지 수신
         */
            case ASMDeregisterHandler.Stage1_Start:
            {
                m_currentStage = ASMDeregisterHandler.Stage1_Start;

                // Both transactions open before parsing, so even a parse failure ends at stage 5,
                // which closes them.
                m_authDbHelper.beginTransaction();
                m_asmDbHelper.beginTransaction();

                // A null request means the JSON could not be parsed. The code then answers with
                // status 1 without touching the authenticator.
                DeregisterRequest request = createDeregisterRequest();
                m_request = request;

                if (m_request == null) {
                    m_statusCode = 1;
                    sendEmptyMessage(Stage5_ReturnDeregisterResponse);
                    OnePassLogger.e(CLASS_NAME, StringResolverSecondary.resolve(""), StringResolverPrimary.resolve(""));
                    OnePassLogger.d(CLASS_NAME, StringResolverSecondary.resolve(""), StringResolverPrimary.resolve(""));
                    return;
                }

                m_deregisterIn = m_request.getArgs();

                short authenticator_id = m_request.getAuthenticatorIndex();

                // A missing authenticator ends with status 1 before its icon is read, which keeps
                // the null away from the icon checks below.
                m_authenticator = m_asmDbHelper.getItemById(authenticator_id);
                if( m_asmDbHelper.getItemById(authenticator_id) == null){
                    m_statusCode = 1;
                    sendEmptyMessage(Stage5_ReturnDeregisterResponse);
                    break;
                }

                // DeRegister...
                if( "".equals(m_authenticator.getIcon())) {

                    mAsmAccessSPassDlgHelper = new ASMAccessSPassDlgHelper(m_activity, m_asmDbHelper,m_authDbHelper,this, 1, m_additionalInfoContext, m_deregisterIn.getAppID());
                    mAsmAccessSPassDlgHelper.setContext(m_context);
                    mAsmAccessSPassDlgHelper.openDeRegisterInputDialog(m_authenticator.getIcon().getBytes(), message.getData(), null);
                }
                else if ("".equals(m_authenticator.getIcon())) {
                    mAsmAccessSPassDlgHelper = new ASMAccessSPassDlgHelper(m_activity, m_asmDbHelper,m_authDbHelper,this, 2, m_additionalInfoContext, m_deregisterIn.getAppID());
                    mAsmAccessSPassDlgHelper.setContext(m_context);
                    mAsmAccessSPassDlgHelper.openDeRegisterInputDialog(m_authenticator.getIcon().getBytes(), message.getData(), null);
                }
                else if ("".equals(m_authenticator.getIcon())) {

                    ASMAccessDlgHelper dlgHelper = null;
                    dlgHelper = new ASMAccessPinDlgHelper(m_activity, m_asmDbHelper,m_authDbHelper,this);
                    dlgHelper.setContext(m_context);
                    Bundle keyBundle = new Bundle();
                    keyBundle.putString("key_id", m_deregisterIn.getKeyID());
                    // The PIN helper resets enrollment synchronously with the request's key ID,
                    // and only then is stage 2 posted.
                    dlgHelper.resetEnrollment("", false, keyBundle);

                    sendEmptyMessage(ASMDeregisterHandler.Stage2_GenerateDeregisterCmd);
                }
                else if (!("".equals(m_authenticator.getIcon())
                        || "".equals(m_authenticator.getIcon())
                        || "".equals(m_authenticator.getIcon()))) {

                    sendEmptyMessage(ASMDeregisterHandler.Stage2_GenerateDeregisterCmd);
                }
                else{
                    m_dlgSDKHelper = ASMAccessDlgSDKHelper.getInstance(m_context, m_asmDbHelper, m_authDbHelper, this, m_authenticator.getIcon(), m_activity);
                    // When no SDK helper exists for this icon, the reset is skipped and
                    // deregistration goes on directly.
                    if( m_dlgSDKHelper == null ){
                        sendEmptyMessage(ASMDeregisterHandler.Stage2_GenerateDeregisterCmd);
                        break;

                    }

                    OnePassLogger.i(CLASS_NAME, StringResolverSecondary.resolve(""), StringResolverPrimary.resolve(""));

                    // Recorded before the SDK call, so a reply from the helper with what 0 lands
                    // in stage 6 rather than rerunning stage 1.
                    m_currentStage = ASMDeregisterHandler.Stage6_ResetEnrollment;

                    if(mAddInfo == null)
                        mAddInfo = new Bundle();

                    // The aaid extra is added only for the two icon values checked here. The key
                    // ID is always added, and the transaction and device IDs are added only when
                    // an additional-info context was set.
                    if(m_authenticator.getIcon().equals("") || m_authenticator.getIcon().equals("")){
                        mAddInfo.putString("aaid", m_authenticator.getIcon());
                    }

                    mAddInfo.putString("key_id", m_deregisterIn.getKeyID());
                    if(m_additionalInfoContext!=null){
                        mAddInfo.putString("transaction_id", m_additionalInfoContext.getTrId());
                        mAddInfo.putString("device_id", m_additionalInfoContext.getDeviceId());
                    }

                    m_dlgSDKHelper.resetEnrollment(message.getData(),mAddInfo);

                    OnePassLogger.d(CLASS_NAME, StringResolverSecondary.resolve(""), StringResolverPrimary.resolve(""));
                    // Returns without posting a stage, because the SDK helper is expected to send
                    // the next message.
                    return;
                }

                break;
            }
		/*
		 2. AKST에서 deregister 명령 NTLV 생성
		 */
            case ASMDeregisterHandler.Stage2_GenerateDeregisterCmd:
            {
                m_currentStage = ASMDeregisterHandler.Stage2_GenerateDeregisterCmd;

                // Message.getData creates an empty bundle when none was attached. Plain
                // sendEmptyMessage calls therefore read every flag below as false and fall through
                // to building the command.
                Bundle b = message.getData();
                // A cancelled dialog ends with status 3.
                if (b.getBoolean("usercancel") == true) {
                    m_statusCode = 3;
                    sendEmptyMessage(Stage5_ReturnDeregisterResponse);
                    OnePassLogger.i(CLASS_NAME, StringResolverSecondary.resolve(""), StringResolverPrimary.resolve(""));
                    OnePassLogger.d(CLASS_NAME, StringResolverSecondary.resolve(""), StringResolverPrimary.resolve(""));
                    return;
                }

                if(b.getBoolean("samsungfail") == true) {
                    // The vendor code is offset by 10000 and then cast to short; for example a
                    // code of 5 yields status 10005.
                    int samsungerrorcode = b.getShort("samsungfailcode") + 10000;
                    m_statusCode = (short) samsungerrorcode;
                    sendEmptyMessage(Stage5_ReturnDeregisterResponse);
                    OnePassLogger.w(CLASS_NAME, StringResolverSecondary.resolve(""), StringResolverPrimary.resolve(""));
                    OnePassLogger.d(CLASS_NAME, StringResolverSecondary.resolve(""), StringResolverPrimary.resolve(""));
                    return;
                }

                if(b.getBoolean("verifyfail") == true) {
                    // A failed verification ends with status 254.
                    m_statusCode = 254;
                    sendEmptyMessage(Stage5_ReturnDeregisterResponse);
                    OnePassLogger.w(CLASS_NAME, StringResolverSecondary.resolve(""), StringResolverPrimary.resolve(""));
                    OnePassLogger.d(CLASS_NAME, StringResolverSecondary.resolve(""), StringResolverPrimary.resolve(""));
                    return;
                }

                if(b.getBoolean("wrapfail") == true) {

                }

                // The authenticator's icon string is the key used to fetch the stored key handle
                // for the token. A null token ends with status 2.
                byte[] tmpkhaccess = createKHAccessToken(m_authenticator.getIcon());
                if (tmpkhaccess == null) {
                    m_statusCode =  2;
                    sendEmptyMessage(Stage5_ReturnDeregisterResponse);
                    OnePassLogger.w(CLASS_NAME, StringResolverSecondary.resolve(""), StringResolverPrimary.resolve(""));
                    OnePassLogger.d(CLASS_NAME, StringResolverSecondary.resolve(""), StringResolverPrimary.resolve(""));
                    return;
                } else {

                    // A command that fails to encode ends with status 1. Otherwise the TLV is kept
                    // for stage 3.
                    m_deregisterCmdTLV = createDeregisterCmdTLV(tmpkhaccess);
                    if(m_deregisterCmdTLV == null){
                        m_statusCode = 1;
                        sendEmptyMessage(Stage5_ReturnDeregisterResponse);
                        OnePassLogger.w(CLASS_NAME, StringResolverSecondary.resolve(""), StringResolverPrimary.resolve(""));
                        OnePassLogger.d(CLASS_NAME, StringResolverSecondary.resolve(""), StringResolverPrimary.resolve(""));
                        return;
                    }else{
                        sendEmptyMessage(Stage3_CallDeregister);
                    }

                }
                break;
            }
		/*
		 3. AKST에서 KH으로 Deregister 명령 전달
		 */
            case ASMDeregisterHandler.Stage3_CallDeregister:
            {
                m_currentStage = ASMDeregisterHandler.Stage3_CallDeregister;

                // Sends the command through DeregisterCommand within this message and stores the
                // raw TLV reply. Stage 4 does all the checking.
                DeregisterCommand manager = new DeregisterCommand();
                m_deregisterRespTLV = manager.deregister(m_context, m_deregisterCmdTLV);
                sendEmptyMessage(Stage4_CheckDeregisterCmdResp);
                break;
            }

		/*
		 4. AKST는 KH로 부터 응답값을 수신하고 NTLV를 역직렬화
		 */
            case ASMDeregisterHandler.Stage4_CheckDeregisterCmdResp:
            {
                m_currentStage = ASMDeregisterHandler.Stage4_CheckDeregisterCmdResp;

                DeregisterCmdResp deregisterResp;

                try {
                    // A reply that cannot be decoded ends with status 1.
                    deregisterResp = DeregisterCmdResp.fromBytes(m_deregisterRespTLV);
                    m_deregisterResp = deregisterResp;
                } catch (ProtocolException e) {
                    OnePassLogger.e(CLASS_NAME, StringResolverSecondary.resolve(""), StringResolverPrimary.resolve("") + e.getMessage() );
                    m_statusCode = 1;

                    sendEmptyMessage(Stage5_ReturnDeregisterResponse);
                    OnePassLogger.d(CLASS_NAME, StringResolverSecondary.resolve(""), StringResolverPrimary.resolve(""));
                    return;
                }

                // Any nonzero status from the key handler is reported as 1, so the client never
                // sees the handler's own code.
                if (deregisterResp.getStatusCode() != 0) {
                    OnePassLogger.e(CLASS_NAME, StringResolverSecondary.resolve(""), StringResolverPrimary.resolve(""));
                    m_statusCode = 1;
                    sendEmptyMessage(Stage5_ReturnDeregisterResponse);
                    OnePassLogger.d(CLASS_NAME, StringResolverSecondary.resolve(""), StringResolverPrimary.resolve(""));
                    return;
                }

                // The record is deleted inside the transaction opened in stage 1. The delete
                // therefore persists only if stage 5 marks that transaction successful.
                if (m_asmDbHelper.deleteRecordByPair(m_deregisterIn.getAppID(), m_deregisterIn.getKeyID()) == false) {
                    OnePassLogger.e(CLASS_NAME, StringResolverSecondary.resolve(""), StringResolverPrimary.resolve(""));
                    m_statusCode = 1;
                    sendEmptyMessage(Stage5_ReturnDeregisterResponse);
                    OnePassLogger.d(CLASS_NAME, StringResolverSecondary.resolve(""), StringResolverPrimary.resolve(""));
                    return;
                }

                // Status 0 is set only here, after a decoded zero status and a successful delete.
                m_statusCode = 0;
                sendEmptyMessage(ASMDeregisterHandler.Stage5_ReturnDeregisterResponse);
                break;

            }
		/*
		 5. AKST는 FIDO Client로 Deregister 응답값 전달
		 */
            case ASMDeregisterHandler.Stage5_ReturnDeregisterResponse:
            {
                m_currentStage = ASMDeregisterHandler.Stage5_ReturnDeregisterResponse;

                DeregisterResponse response = new DeregisterResponse();
                response.setStatusCode(m_statusCode);

                // Only status 0 marks both transactions successful. Every other status ends them
                // unmarked.
                if (m_statusCode == 0) {
                    m_authDbHelper.setTransactionSuccessful();
                    m_asmDbHelper.markTransactionSuccessful();
                }

                // If closing either transaction throws, the method returns before any response is
                // sent to the activity.
                try{
                    m_authDbHelper.endTransaction();
                    m_asmDbHelper.endTransaction();

                }catch(Exception e){
                    OnePassLogger.e(CLASS_NAME, StringResolverSecondary.resolve(""), StringResolverPrimary.resolve(""));
                    OnePassLogger.e(CLASS_NAME, StringResolverSecondary.resolve(""), StringResolverPrimary.resolve("") + e.getMessage());
                    OnePassLogger.d(CLASS_NAME, StringResolverSecondary.resolve(""), StringResolverPrimary.resolve(""));
                    return;
                }

                // The response is serialized with toJson13 and placed under the "message" key of
                // the packet for the client.
                String deregisterRespString = response.toJson13();
                OnePassLogger.i(CLASS_NAME, StringResolverSecondary.resolve(""), StringResolverPrimary.resolve("") + deregisterRespString);

                Intent responseIntent = new Intent();

                Bundle resPacket = new Bundle();
                resPacket.putString("message", deregisterRespString);

                Bundle assist = new Bundle();
                // The saved token goes into the nested bundle once and is then cleared, so a later
                // response does not reuse it.
                if(AUTH_TOKEN != null) {
                    assist.putString(StringResolverSecondary.resolve(""), AUTH_TOKEN);
                    AUTH_TOKEN = null;
                }

                resPacket.putBundle(StringResolverPrimary.resolve(""), assist);
                responseIntent.putExtras(resPacket);
                // The packet goes to the activity together with the result code -1.
                m_activity.responseToFidoClient(resPacket, -1);

                break;
            }
            // Reached when the SDK helper answers with what 0 after the stage 1 reset. The reset
            // is repeated with the new message data and the saved extras, or fails with status 1
            // when no helper exists.
            case Stage6_ResetEnrollment:
                m_currentStage = ASMDeregisterHandler.Stage6_ResetEnrollment;

                if( m_dlgSDKHelper != null ){
                    OnePassLogger.i(CLASS_NAME, StringResolverSecondary.resolve(""), StringResolverPrimary.resolve(""));
                    m_dlgSDKHelper.resetEnrollment(message.getData(),mAddInfo);
                }else{
                    m_statusCode = 1;
                    sendEmptyMessage(Stage5_ReturnDeregisterResponse);
                }

                break;
        }

        OnePassLogger.d(CLASS_NAME, StringResolverSecondary.resolve(""), StringResolverPrimary.resolve(""));
    }

    /**
     * Drops the references to the activity and the context and releases the SDK helper. A stage
     * that runs after this call would see a null activity and context.
     */
    public void release(){
        String method="release";

        OnePassLogger.d(CLASS_NAME, method, StringResolverPrimary.resolve(""));
        m_activity = null;
        m_context = null;

        if (m_dlgSDKHelper != null)
            m_dlgSDKHelper.release();

        OnePassLogger.d(CLASS_NAME, method, StringResolverSecondary.resolve(""));
    }

    public void setAdditionalInfo(AdditionalInfoContext additionalInfo){
        OnePassLogger.d(CLASS_NAME, StringResolverPrimary.resolve("")
                , StringResolverSecondary.resolve(""));

        m_additionalInfoContext = additionalInfo;

        OnePassLogger.d(CLASS_NAME, StringResolverPrimary.resolve("")
                , StringResolverSecondary.resolve(""));
    }

    /**
     * Returns the last stage entered, which lets a caller see how far the flow got.
     */
    public int getCurrentStage() {
        OnePassLogger.i(CLASS_NAME, StringResolverSecondary.resolve(""), StringResolverPrimary.resolve("") + m_currentStage);
        return m_currentStage;
    }

    /**
     * Sets the context that the token derivation, the dialog helpers, the SDK helper and the
     * deregister call all use. It must be set before startStage.
     */
    public void setContext(Context context) {
        OnePassLogger.d(CLASS_NAME, StringResolverPrimary.resolve("")
                , StringResolverSecondary.resolve(""));

        m_context = context;

        OnePassLogger.d(CLASS_NAME, StringResolverPrimary.resolve("")
                , StringResolverSecondary.resolve(""));
    }

    /**
     * Calls handleMessage directly instead of posting, so stage 1 runs on the caller's thread. The
     * following stages run on the handler's looper through sendEmptyMessage.
     */
    public void startStage() {
        OnePassLogger.d(CLASS_NAME, StringResolverSecondary.resolve("")
                , StringResolverPrimary.resolve(""));

        Message messageStage = new Message();
        messageStage.what = ASMDeregisterHandler.Stage1_Start;
        handleMessage(messageStage);

        OnePassLogger.d(CLASS_NAME, StringResolverSecondary.resolve("")
                , StringResolverPrimary.resolve(""));
    }



}

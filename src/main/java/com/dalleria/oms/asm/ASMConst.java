/*
 * Shared constants for the ASM layer: authenticator AAIDs, keys for intent extras, bundles and
 * protocol fields, and integer dialog-result and status codes. Most members are compile-time
 * constants. TEE_HANDLER, AAIDType and the three AAID arrays are mutable statics, so any code can
 * change them at run time and every reader sees the change.
 */
package com.dalleria.oms.asm;

public class ASMConst {
    /**
     * Each AAID has the FIDO UAF shape of four hex digits, '#', then four more; two different
     * prefixes appear in this list.
     */
    public static final String AAID_FACE_0006 = "0012#0006";
    public static final String AAID_FACE_0106 = "0012#0106";
    public static final String AAID_IRIS_0070 = "0012#0070";
    public static final String AAID_MFINGER_0020 = "0012#0020";
    public static final String AAID_MFINGER_0021 = "0012#0021";
    public static final String AAID_MFINGER_0022 = "0012#0022";
    public static final String AAID_MFINGER_0023 = "0012#0023";
    public static final String AAID_MFINGER_0120 = "0012#0120";
    public static final String AAID_MFINGER_0121 = "0012#0121";
    public static final String AAID_MFINGER_KT0013 = "002C#0013";
    public static final String AAID_PATTERN_0052 = "0012#0052";
    public static final String AAID_PATTERN_0054 = "0012#0054";
    public static final String AAID_PIN_0002 = "0012#0002";
    public static final String AAID_PIN_0003 = "0012#0003";
    public static final String AAID_PIN_0102 = "0012#0102";
    public static final String AAID_PIN_KT0012 = "002C#0012";
    public static final String AAID_SILENT_0090 = "0012#0090";
    public static final String AAID_VOICE_0032 = "0012#0032";
    public static final String ADDINFO_KEY_AAID = "aaid";
    public static final String ADDINFO_KEY_DEVICEID = "device_id";
    public static final String ADDINFO_KEY_JOB = "job";
    public static final String ADDINFO_KEY_KEYID = "key_id";
    public static final String ADDINFO_KEY_ONSCREEN = "onScreen";
    public static final String ADDINFO_KEY_PACKMN = "packageNm";
    public static final String ADDINFO_KEY_SERVICEURL = "serviceURL";
    public static final String ADDINFO_KEY_SITEID = "site_id";
    public static final String ADDINFO_KEY_SVCID = "svc_id";
    public static final String ADDINFO_KEY_TRANSACTIONID = "transaction_id";
    public static final String ADDINFO_KEY_WRAPKEY = "wrap_key";
    /**
     * Holds the same string as INTENT_KEY_ADDITIONALINFO_CERT, and BUNDLE_KEY_CHALLENGE equals
     * INTENT_KEY_ADDITIONALINFO_CHALLENGE, so a value put under one name can be read back under
     * the other.
     */
    public static final String BUNDLE_KEY_CERT_INFO = "additionalinfo_cert";
    public static final String BUNDLE_KEY_CHALLENGE = "additionalinfo_challenge";
    public static final String CMD_FAILAUTH = "reportLocalAuthFail";
    /**
     * 0 means success and the negatives (-1, -2, -3, -5) are error states; the positives (1, 4, 5,
     * 6) are cancel, missing wrap key, verify failure and network failure. All values are
     * distinct, so each outcome can be told apart by its number.
     */
    public static final int DIALOG_RESULT_CANCEL = 1;
    public static final int DIALOG_RESULT_CUSTOMKEY_NOTFOUND_ERROR = -3;
    public static final int DIALOG_RESULT_ERROR = -1;
    public static final int DIALOG_RESULT_LOCKED = -5;
    public static final int DIALOG_RESULT_NETWORK_FAIL = 6;
    public static final int DIALOG_RESULT_NOTFOUND_ERROR = -2;
    public static final int DIALOG_RESULT_SUCCESS = 0;
    public static final int DIALOG_RESULT_VERIFY_FAIL = 5;
    public static final int DIALOG_RESULT_WRAPKEY_NOT_FOUND = 4;
    public static final String INTENT_KEY_ADDITIONALINFO = "additionalinfo";
    public static final String INTENT_KEY_ADDITIONALINFO_CERT = "additionalinfo_cert";
    public static final String INTENT_KEY_ADDITIONALINFO_CHALLENGE = "additionalinfo_challenge";
    /**
     * The FIDO UAF intent action and the ASM JSON MIME type; Intent_Message_Name names the extra
     * that carries the message.
     */
    public static final String Intent_Id = "org.fidoalliance.intent.FIDO_OPERATION";
    public static final String Intent_Message_Name = "message";
    public static final String Intent_Mime_Type = "application/fido.uaf_asm+json";
    /**
     * Result-bundle keys; several pair a flag key with a detail key, such as Key_SamSungPassFail
     * with Key_SamSungPassFailCode, and Key_InternalError with its code and message keys.
     */
    public static final String Key_CustomKeyNotFound = "customkeyfail";
    public static final String Key_FinalResult = "final_result";
    public static final String Key_InternalError = "internalerror";
    public static final String Key_InternalErrorCode = "internalerrorcode";
    public static final String Key_InternalErrorMessage = "internalerrormessage";
    public static final String Key_LicenseError = "licensefail";
    public static final String Key_LockStatus = "lockstatus";
    public static final String Key_LockStatusInfo = "lockstatusinfo";
    public static final String Key_NetWorkError = "networkerror";
    public static final String Key_SamSungPassFail = "samsungfail";
    public static final String Key_SamSungPassFailCode = "samsungfailcode";
    public static final String Key_UVToken = "uvtoken";
    public static final String Key_UserCancel = "usercancel";
    public static final String Key_UserConfirm = "userconfirm";
    public static final String Key_UserNameIndex = "usernameindex";
    public static final String Key_VerifyFail = "verifyfail";
    public static final String Key_WrapNotFound = "wrapfail";
    /**
     * PROTOCOL_RESULTCODE and PROTOCOL_RESULTMSG hold the same strings as RESULTCODE and
     * RESULTMESSAGE below, so either name finds the same field.
     */
    public static final String PROTOCOL_LIMITTARGET = "limitTarget";
    public static final String PROTOCOL_LOCALFAILALLOWCNT = "localFailAllowCnt";
    public static final String PROTOCOL_LOCALFAILCNT = "localFailCnt";
    public static final String PROTOCOL_LOCALFAILLOCKTIME = "localFailLockTime";
    public static final String PROTOCOL_LOCALFAILTYPE = "localFailType";
    public static final String PROTOCOL_LOCKDT = "lockDt";
    public static final String PROTOCOL_LOCKSTATUS = "lockStatus";
    public static final String PROTOCOL_RESULTCODE = "resultCode";
    public static final String PROTOCOL_RESULTDATA = "resultData";
    public static final String PROTOCOL_RESULTMSG = "resultMsg";
    public static final String RESULTCODE = "resultCode";
    public static final String RESULTMESSAGE = "resultMsg";
    public static final int STATUS_ASM = 20000;
    /**
     * Auth statuses use 1, 2, 3 and 7 and registration statuses use 4, 5 and 6, so the two sets
     * never overlap.
     */
    public static final int STATUS_AUTH_FAIL = 3;
    public static final int STATUS_AUTH_START = 1;
    public static final int STATUS_AUTH_SUCCESS = 2;
    public static final int STATUS_AUTH_WAITING = 7;
    public static final int STATUS_REG_FAIL = 6;
    public static final int STATUS_REG_START = 4;
    public static final int STATUS_REG_SUCCESS = 5;
    /**
     * MIME type strings for PNG and plain-text content.
     */
    public static final String TC_PNG = "image/png";
    public static final String TC_Text = "text/plain";
    /**
     * Unlike the constants around it, this field is not final, so 1 is only its starting value.
     */
    public static int TEE_HANDLER = 1;
    public static final int aaidCount = 3;
    /**
     * aaids lists seven AAIDs. aaidsInAuthnr lists ten, adding 0002, 0021 and 0023 to those seven
     * in a different order. aaidsInTee holds only 0021, which is not in aaids. All three arrays
     * are public, so their contents can be changed.
     */
    public static String[] aaids = {AAID_FACE_0006, AAID_MFINGER_0020, AAID_PIN_KT0012, AAID_MFINGER_KT0013, AAID_MFINGER_0022, AAID_IRIS_0070, AAID_SILENT_0090};
    public static String[] aaidsInAuthnr = {AAID_PIN_0002, AAID_FACE_0006, AAID_MFINGER_0020, AAID_MFINGER_0021, AAID_PIN_KT0012, AAID_MFINGER_KT0013, AAID_MFINGER_0022, AAID_IRIS_0070, AAID_MFINGER_0023, AAID_SILENT_0090};
    public static String[] aaidsInTee = {AAID_MFINGER_0021};
    /**
     * Starts at 0 and, being non-final, can be reassigned by any code.
     */
    public static int AAIDType = 0;
}

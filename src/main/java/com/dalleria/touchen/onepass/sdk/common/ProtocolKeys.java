/*
 * Holds the string keys, type tags, result codes, error codes and boolean flags that the SDK's
 * other classes share, all as public static final constants with no state or methods. Every String
 * and int here is initialised from a literal, so Java treats it as a compile-time constant and
 * copies its value into each class that uses it; changing a value means rebuilding every dependent
 * class. Many pairs of names hold the identical string, such as aaid and aaidAlt or trIdKey and
 * trIdKeyAlt, so data stored under one name is found under the other. String keys match
 * case-sensitively, so the exact spelling and letter case below are what must be used.
 */
package com.dalleria.touchen.onepass.sdk.common;

/** 
 * Plain , Description : Protocol key define
 */
public class ProtocolKeys
{
	// default key
	/** 무조건 일치 */
	public static final String wildcard = "*";

	/**
	 * command and job are plain lowercase keys; jobType further down holds the same "job" string
	 * as job.
	 */
	public static final String command = "command";
	public static final String job = "job";
	/** type : for loading layout */
	public static final String loadingType = "type_loading";
	/**
	 * comparePlainData and plainDataList differ from plainData, plainDataVisible and
	 * plainDataCharset further down, which use different case and separate keys.
	 */
	public static final String comparePlainData = "comparePlainData";
	public static final String plainDataList = "plainDataList";

	public static final String aaid = "aaid";
	public static final String aaidList = "aaidlist";
	/**
	 * aaidAlt holds the same "aaid" string as aaid, while aaidList is the distinct all-lowercase
	 * "aaidlist".
	 */
	public static final String aaidAlt = "aaid";

	public static final String appid = "appid";
	public static final String model = "model";
	public static final String userverification = "userverification";
	public static final String deviceInfoReg = "deviceInfoReg";

	public static final String authCode = "authCode";
	/**
	 * resultCodeAlt and resultCode below both hold "resultCode", so either name reaches the same
	 * entry.
	 */
	public static final String resultCodeAlt = "resultCode";

	public static final String issueType = "issueType";
	public static final String checkAsmStatusKey = "checkasmstatuskey";
	public static final String svrId = "svrId";
	/**
	 * svrIdAlt repeats svrId's value exactly.
	 */
	public static final String svrIdAlt = "svrId";
	public static final String aaidDetail = "selAAIDDetail";
	public static final String resultData = "resultData";
	public static final String additionalInfo = "additionalinfo";
	public static final String tokenSelect = "tokenSelect";
	/**
	 * dataType shares the "type_" prefix with loadingType, deviceIdType, tranIdType, bizType and
	 * fidoUrlType; each value is still a separate key.
	 */
	public static final String dataType = "type_data";
	public static final String transactionContent = "transactionContent";

	public static final String plainData = "plainData";
	public static final String plainDataVisible = "plaindatavisible";
	public static final String plainDataCharset = "plaindatacharset";

	public static final String progLayoutResId = "proglayoutresid";

	public static final String reportLocalAuthFail = "reportLocalAuthFail";

	public static final String reportP7Sign = "reportP7Sign";
	/**
	 * reportP7SignAlt and reportP7Sign hold the same string.
	 */
	public static final String reportP7SignAlt = "reportP7Sign";

	/**
	 * simpleCertName ("SimpleCert") and simpleCert ("simpleCert") differ only in the first
	 * letter's case, so they are two different keys.
	 */
	public static final String simpleCertName = "SimpleCert";
	public static final String pdfSignedDataList = "PDFSignedDataList";
	public static final String pdfSignedData = "PDFSignedData";
	public static final String file7SignedDataList = "File7SignedDataList";
	public static final String fileSignedData = "FileSignedData";

	public static final String multiSignData = "multiSignData";
	public static final String multiSignDataParcelable = "multiSignDataParcelable";
	public static final String p7SignedDataList = "p7SignedDataList";
	public static final String verifyType = "verifytype";
	public static final String serviceUserId = "serviceUserId";

	/**
	 * p7SignedDataKey is "p7SignedData", distinct from p7SignAlt and p7SignKey, which both hold
	 * "p7Sign".
	 */
	public static final String p7SignedDataKey = "p7SignedData";
	public static final String p7SignAlt = "p7Sign";
	/**
	 * trIdKeyAlt and trIdKey both hold "trId".
	 */
	public static final String trIdKeyAlt = "trId";
	public static final String trIdKey = "trId";

	public static final String serviceEventId = "serviceEventId";

	public static final String authToken = "authToken";
	public static final String deviceIdType = "type_deviceid";
	public static final String tranIdType = "type_tranid";
	public static final String tranHash = "tranHash";
	public static final String loginId = "loginId";
	/**
	 * loginIdAlt repeats loginId's value.
	 */
	public static final String loginIdAlt = "loginId";

	/** for check lock status */
	public static final String lockDt = "lockDt";
	public static final String lockStatus = "lockStatus";
	public static final String limitTarget = "limitTarget";
	public static final String localFailCnt = "localFailCnt";
	public static final String localFailAllowCnt = "localFailAllowCnt";
	public static final String localFailType = "localFailType";
	public static final String localFailLockTime = "localFailLockTime";

	public static final String bioTokenSave = "bioTokenSave";
	public static final String tokenSave = "tokenSave";
	public static final String bioTokenSelect = "bioTokenSelect";

	/**
	 * tokenSelectAlt holds the same string as tokenSelect above, as tokenSaveAlt does for
	 * tokenSave.
	 */
	public static final String tokenSelectAlt = "tokenSelect";
	public static final String tokenStatus = "tokenStatus";

	public static final String resultMsg = "resultMsg";

	public static final String packageNm = "packageNm";
	public static final String app = "app";
	public static final String facetIds = "facetIds";
	/**
	 * facetIdsAlt equals facetIds, and tranDataAlt equals tranData.
	 */
	public static final String facetIdsAlt = "facetIds";
	public static final String tranDataAlt = "tranData";
	public static final String tranData = "tranData";
	public static final String osKind = "osKind";
	public static final String resultCode = "resultCode";
	/**
	 * resultKey is the uppercase "RESULT", in the same all-caps style as messageKey, appendMessage
	 * and appendResult; it does not match resultCode.
	 */
	public static final String resultKey = "RESULT";
	public static final String deviceId = "deviceId";
	/**
	 * resultMsgAlt and resultMsg hold the same string.
	 */
	public static final String resultMsgAlt = "resultMsg";

	public static final String initialCheck = "initialCheck";
	public static final String deviceMac = "deviceMac";
	public static final String deviceImei = "deviceImei";
	public static final String uiccid = "uiccid";
	public static final String serviceAppId = "serviceAppId";
	public static final String userCert = "usercert";
	public static final String updateCert = "updateCert";
	public static final String issueCert = "issueCert";
	public static final String smsCert = "SmsCert";
	public static final String simpleCert = "simpleCert";
	public static final String simpleAuth = "simpleAuth";
	public static final String deleteToken = "deletetoken";
	public static final String usimReg = "UsimReg";

	public static final String bizReqTypeKey = "bizReqType";
	public static final String bizReqCheck = "bizReqCheck";
	public static final String bizReqCheckGetPlain = "bizReqCheckGetPlain";
	public static final String bizReqCheckGetTc = "bizReqCheckGetTC";
	public static final String jsonWebToken = "JsonWebToken";

	public static final String bizType = "type_biz";
	public static final String bizReqTypeCode = "bizReqType_code";

	public static final String isSpass = "isSpass";
	/**
	 * certPem and certDer keep underscores in their values, unlike certPassword, which is one
	 * lowercase word.
	 */
	public static final String certPem = "cert_pem";
	public static final String certDer = "cert_der";
	public static final String certPassword = "certpassword";

	public static final String bizRegPush = "bizRegPush";
	public static final String pushId = "pushId";
	public static final String popupNotiList = "popupNotiList";

	public static final String siteId = "siteId";
	/**
	 * siteIdAlt repeats siteId's value.
	 */
	public static final String siteIdAlt = "siteId";
	public static final String hpNum = "hpNum";
	public static final String teleType = "teleType";
	public static final String rValue = "RValue";

	/**
	 * deregType, regKey, usimAuth, auth, qrCode and discovery have values starting with a capital
	 * letter, unlike most keys in this class.
	 */
	public static final String deregType = "Dereg";
	public static final String regKey = "Reg";
	public static final String usimAuth = "UsimAuth";
	public static final String auth = "Auth";
	public static final String qrCode = "QRCode";
	public static final String sessionKey = "sessionKey";
	public static final String discovery = "Discovery";
	public static final String tokenSaveAlt = "tokenSave";
	public static final String versionCheck = "versionCheck";
	/**
	 * bizReqTypeAlt and bizReqTypeKey both hold "bizReqType"; bizReqTypeCode is the separate
	 * "bizReqType_code".
	 */
	public static final String bizReqTypeAlt = "bizReqType";
	public static final String topsUrl = "topsUrl";
	/**
	 * scAddress holds the string "caAddress", so the stored key is that value, not the field's
	 * name.
	 */
	public static final String scAddress = "caAddress";
	public static final String ocspAddress = "ocspAddress";
	public static final String responseKey = "response_key";
	public static final String fidoUrlType = "type_fidourl";
	public static final String refNumber = "refNumber";
	public static final String p7SignKey = "p7Sign";
	public static final String taskId = "taskid";

	public static final String additionalResponse = "additionalresponse";
	/**
	 * additionalInfoCert and additionalInfoChallenge extend the "additionalinfo" value of
	 * additionalInfo with a suffix, so all three are separate keys.
	 */
	public static final String additionalInfoCert = "additionalinfo_cert";
	public static final String additionalInfoChallenge = "additionalinfo_challenge";

	public static final String isSupportedDevice = "issupporteddevice";
	public static final String supportedAaids = "supportedaaids";
	public static final String allowedAaidCount = "allowedaaidcount";
	public static final String lockStatusInfo = "lockstatusinfo";
	public static final String asmProcessStatus = "asmprocessstatus";

	public static final String revokeCert = "revokeCert";
	public static final String caCode = "caCode";
	public static final String secureToken = "securetoken";
	public static final String secureTokenServer = "securetoken_server";
	public static final String secureTokenKey = "securetokenkey";

	public static final String installVersion = "installVersion";

	public static final String svcTrId = "svcTrId";
	public static final String svcId = "svcId";

	public static final String jobTypeKey = "JOBTYPE";

	/**
	 * svcTrIdAlt and svcIdAlt repeat svcTrId and svcId, while jobTypeKey ("JOBTYPE") differs from
	 * jobType ("job").
	 */
	public static final String svcTrIdAlt = "svcTrId";
	public static final String svcIdAlt = "svcId";

	public static final String jobType = "job";


	// Internal Code Case
	public static final int errorCodeMinusTwo = -2;

	/**
	 * noneCode is -1, one above errorCodeMinusTwo's -2, and both lie outside the zero-and-up range
	 * of the numeric codes below.
	 */
	public static final int noneCode = -1;
	/** Common Result Code */
	public static final String codeZeroZeroZero = "000";
	/**
	 * The two-digit strings "01" to "03" are not equal to "1" to "3" below, since String
	 * comparison is character by character.
	 */
	public static final String codeZeroOne = "01";
	public static final String codeZeroTwo = "02";
	public static final String codeZeroThree = "03";

	/**
	 * Each number has an int form and a String form, for example codeOneInt 1 and codeOneStr "1";
	 * an int and a String never compare equal, so a value must be converted before comparing it
	 * with the other form.
	 */
	public static final int codeZeroInt = 0;
	public static final int codeOneInt = 1;
	/**
	 * codeOneAlt, codeTwoAlt and codeThreeAlt hold the same strings as codeOneStr, codeTwoStr and
	 * codeThreeStr.
	 */
	public static final String codeOneAlt = "1";
	public static final String codeOneStr = "1";
	public static final int codeTwoInt = 2;
	public static final String codeTwoAlt = "2";
	public static final String codeTwoStr = "2";
	public static final int codeThreeInt = 3;
	public static final String codeThreeAlt = "3";
	public static final String codeThreeStr = "3";
	public static final int codeFourInt = 4;
	public static final String codeFourStr = "4";
	public static final int codeFiveInt = 5;
	public static final String codeFiveStr = "5";
	public static final int codeSixInt = 6;
	public static final String codeSixStr = "6";
	public static final int codeSevenInt = 7;
	public static final String codeSevenStr = "7";
	public static final int codeEightInt = 8;
	public static final String codeEightStr = "8";
	public static final int codeNineInt = 9;
	public static final String codeNineStr = "9";
	public static final String codeTenStr = "10";
	public static final String codeElevenStr = "11";
	public static final String codeThirtyTwoStr = "32";
	public static final String codeThirtyThreeStr = "33";

	/** Error Code */
	public static final int errorCode4001 = 4001;
	/**
	 * The error codes sit in the 4000 range: 4001 to 4003 in sequence, then 4100.
	 */
	public static final int errorCode4002 = 4002;
	public static final int errorCode4003 = 4003;
	public static final int errorCode4100 = 4100;

	/** Common Result Info */
	public static final String messageKey = "MESSAGE";
	/**
	 * appendMessage and appendResult are uppercase keys next to messageKey.
	 */
	public static final String appendMessage = "APPENDMESSAGE";
	public static final String appendResult = "APPENDRESULT";

	/**
	 * flagOn is the only true flag; flagOff, flagOffAlt and flagOffExtra are all false and can be
	 * swapped for one another.
	 */
	public static final boolean flagOn = true;
	public static final boolean flagOff = false;
	public static final boolean flagOffAlt = false;
	public static final boolean flagOffExtra = false;
}

/*
 * Collects, encrypts and sends an SDK's on-device log files, and holds per-tag switches for log
 * output. One shared instance keeps the Context, directory paths and send settings.
 * initLoggerWithServer, or initLogger (through setInitEMailLog or setInitServerLog), points the
 * log root at the app files directory, passes the size limit to LogFileLimiter, gives identity
 * fields to an OPLoggerSender and turns the send constraint into flags. sendLog and
 * sendLogFileWhihServer zip each pending log into a password-protected archive in a ZIPFILE
 * subdirectory and send it by email or to the server. They then store the outcome in default
 * SharedPreferences and post it to the caller's Handler. isLogSendSucceed reads those preference
 * flags later and clears sent archives.
 */
package com.dalleria.common.logger;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Base64;

import com.dalleria.common.http.Base64Utils;

import java.io.File;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.model.ZipParameters;

import org.json.JSONException;
import org.json.JSONObject;

public class OPLoggerManager {

    private static final String CLASS_NAME = "OPLoggerManager";

    /**
     * Static, so GetIsCollectLog works without an instance. Each init resets it to false and sets
     * it true only after the directory and size-limit steps succeed.
     */
    private static boolean mIsCollectLog;// 로그 파일 수집 여부 값 true : 로그 파일 수집 / false : 로그파일 비수집.
    /**
     * Shared fallback for the tag lookup. A tag with a map entry overwrites it, so a tag without
     * an entry gets whatever the last lookup or setter left here.
     */
    private static boolean isDebug;  // 로그 출력 여부
    /**
     * Per-tag output switch. A later put for the same tag replaces the earlier value.
     */
    private static Map<String, Boolean> mLogMap = new HashMap<String, Boolean>();

    /**
     * Created lazily by either getInstance overload and shared after that. Every later call reuses
     * this object.
     */
    private static OPLoggerManager mOpLoggerManager;

    /**
     * Assigned only inside initLogger or initLoggerWithServer once collection is enabled. The send
     * methods, setDeviceId and setSendSvcInfo all dereference it, so one of those inits must reach
     * that point first.
     */
    private OPLoggerSender mOpLoggerSender;

    /**
     * Set only by getInstance(Context, tag) and cleared by release. Directory setup, preferences,
     * dialogs and resource strings all need it to be non-null.
     */
    private Context mContext;

    /**
     * Tag from the most recent getInstance call. It prefixes every log line, selects the
     * LogFileLimiter and OPLoggerSender instances, and setInit* also uses it as the module and
     * file name.
     */
    private static String mTag;


    /**
     * Does no work; every field takes its value from its declaration.
     */
    public OPLoggerManager() {

    }


    /**
     * Returns the shared instance, creating it on the first call. It also rebinds context and tag
     * on every call, so a later call with another Context replaces the one that earlier callers
     * see.
     */
    public static OPLoggerManager getInstance(Context context, final String tag) {
        OnePassLogger.d(tag, CLASS_NAME, Base64Utils.unmask(""), Base64Utils.unmask(""));

        OnePassLogger.d(tag, CLASS_NAME, Base64Utils.unmask(""), Base64Utils.unmask(""));
        if (mOpLoggerManager == null)
            mOpLoggerManager = new OPLoggerManager();

        mOpLoggerManager.mContext = context;

        mTag = tag;

        OnePassLogger.d(tag, CLASS_NAME, Base64Utils.unmask(""), Base64Utils.unmask(""));

        return mOpLoggerManager;
    }


    /**
     * Same as the other overload but leaves mContext as it was. If no Context overload ran before,
     * mContext stays null and any method that needs it will throw NullPointerException.
     */
    public static OPLoggerManager getInstance(final String tag) {
        OnePassLogger.d(tag, CLASS_NAME, Base64Utils.unmask(""), Base64Utils.unmask(""));

        OnePassLogger.d(tag, CLASS_NAME, Base64Utils.unmask(""), Base64Utils.unmask(""));
        if (mOpLoggerManager == null)
            mOpLoggerManager = new OPLoggerManager();

        mTag = tag;

        OnePassLogger.d(tag, CLASS_NAME, Base64Utils.unmask(""), Base64Utils.unmask(""));

        return mOpLoggerManager;
    }


    // 태그별 로그 출력 여부 저장
    public static void SetIsWritableLog(boolean writeLog, String tag) {
        // A later call for the same tag overwrites that tag's entry.
        if (mLogMap != null)
            mLogMap.put(tag, writeLog);
    }

    // 태그별 로그 출력 여부 얻기
    public static boolean GetIsWritableLog(String tag) {
        // Only a tag with an entry updates isDebug. Example: SetIsWritableLog(true, "A"), then
        // GetIsWritableLog("A") returns true and stores it; GetIsWritableLog("B") with no entry
        // then also returns true.
        if (mLogMap.size() != 0 && mLogMap.containsKey(tag)) {
            isDebug = mLogMap.get(tag);
        }

        return isDebug;
    }

    public static void SetIsWritableLog(boolean isDebug2) {
        // Writes the same fallback that a tag lookup with an entry overwrites.
        isDebug = isDebug2;
    }

    public static boolean GetIsWritableLog() {
        return isDebug;
    }

    public static boolean GetIsCollectLog() {
        return mIsCollectLog;
    }

    // 리소스 아이디 값 얻기
    private static int GetResourceId(final String type, final String szName, Context context) {
        // Resolves a resource by name and type in the app's own package. getIdentifier gives 0
        // when nothing matches, and getString(0) then throws Resources.NotFoundException.
        return context.getResources().getIdentifier(szName, type, context.getPackageName());
    }

    /**
     * Tests only that the LOGFILE root lists as a directory. An empty directory still returns
     * true, because getFileList returns an empty array rather than null. Before setRootDir the
     * path is null, new File throws, getFileList catches that and returns null, so the result is
     * false.
     */
    public boolean isLogFileExist() {

        OnePassLogger.d(mTag, CLASS_NAME, Base64Utils.unmask(""), Base64Utils.unmask(""));

        String[] sFileList = getFileList(mRootDirPath);

        if (sFileList == null) {
            OnePassLogger.i(mTag, CLASS_NAME, Base64Utils.unmask(""),
                    Base64Utils.unmask(""));

            OnePassLogger.d(mTag, CLASS_NAME, Base64Utils.unmask(""), Base64Utils.unmask(""));

            return false;
        } else {
            OnePassLogger.i(mTag, CLASS_NAME, Base64Utils.unmask(""), Base64Utils.unmask(""));

            OnePassLogger.d(mTag, CLASS_NAME, Base64Utils.unmask(""), Base64Utils.unmask(""));

            return true;
        }
    }

    /**
     * Reads the send constraint and may show a confirmation dialog. In that case nothing is sent
     * here; the outcome depends on which button's listener runs, and each listener receives this
     * manager and the caller's handler.
     */
    public void sendLogFile(final Handler handler) {
        OnePassLogger.d(mTag, CLASS_NAME, Base64Utils.unmask(""), Base64Utils.unmask(""));

        String mSendConstraint = getSendConstraint();

        if (mSendConstraint.equals("")) {
            AlertDialog.Builder alert = new AlertDialog.Builder(mContext);

            alert.setMessage(Base64Utils.unmask(""));

            // The button labels come from named string resources. If either resource name is
            // absent, building the dialog throws.
            alert.setPositiveButton(mOpLoggerManager.getPositiveString(), new SendConfirmListener(this, handler));
            alert.setNegativeButton(mOpLoggerManager.getNegativeString(), new SendCancelListener(this, handler));
            // With cancel disabled, back and outside touches do nothing, so the dialog closes only
            // through one of its two buttons.
            alert.setCancelable(false);
            alert.show();
        } else if (mSendConstraint.equals("")) {
            sendLog(handler);
        }

        OnePassLogger.d(mTag, CLASS_NAME, Base64Utils.unmask(""), Base64Utils.unmask(""));
    }

    /**
     * Zips pending logs, sends them by the configured mode, records the result and posts it on the
     * handler under the key "sendResult". It needs a non-null handler, mSendMode and
     * mOpLoggerSender, so an init must have enabled collection first.
     */
    public void sendLog(final Handler handler) {
        Bundle bundle = new Bundle();
        Message message = handler.obtainMessage();
        // Starts optimistic. Every failure branch below sets it to false.
        boolean sendResult = true;


        // Because && short-circuits, the zip directory is listed only when zipping fails. An
        // existing but empty ZIPFILE directory lists as an empty array, not null, so sending still
        // goes ahead in that case.
        if (zipLogFile() == false && getFileList(mZipDirPath) == null) {
            OnePassLogger.w(mTag, CLASS_NAME, Base64Utils.unmask(""), Base64Utils.unmask(""));
            sendResult = false;
        } else {
            // 전송 방식 판별 (0 : 이메일, 1 : 서버)
            int sendType = -1;
            // Turns the mode string into sendType: a hash check followed by an equals check picks
            // 1 (server) or 0 (email). Any mode that matches neither keeps -1, which the default
            // case reports as failure.
            int hashCode = mSendMode.hashCode();
            if (hashCode != 49) {
                if (hashCode == 50 && mSendMode.equals("")) {
                    sendType = 0;
                }
            } else if (mSendMode.equals("")) {
                sendType = 1;
            }

            switch (sendType) {
                case 1:
                    OnePassLogger.i(mTag, CLASS_NAME, Base64Utils.unmask(""), Base64Utils.unmask(""));

                    // The sender gets the handler as well as returning a boolean. Only true keeps
                    // sendResult true.
                    if (mOpLoggerSender.sendToServer(handler) == true) {
                        OnePassLogger.i(mTag, CLASS_NAME, Base64Utils.unmask(""), Base64Utils.unmask("") + sendResult);

                        OnePassLogger.d(mTag, CLASS_NAME, Base64Utils.unmask(""), Base64Utils.unmask(""));

                    } else {
                        OnePassLogger.w(mTag, CLASS_NAME, Base64Utils.unmask(""), Base64Utils.unmask(""));
                        sendResult = false;
                    }
                    break;
                case 0:
                    OnePassLogger.i(mTag, CLASS_NAME, Base64Utils.unmask(""), Base64Utils.unmask(""));

                    // Email sending needs the Context; a false return marks the attempt failed.
                    if (mOpLoggerSender.sendToEmail(mContext) == false) {
                        OnePassLogger.w(mTag, CLASS_NAME, Base64Utils.unmask(""), Base64Utils.unmask(""));
                        sendResult = false;
                    }
                    break;
                default:
                    // An unrecognised mode counts as failure, so the handler still receives a
                    // result.
                    sendResult = false;
                    break;
            }
        }

        OnePassLogger.i(mTag, CLASS_NAME, Base64Utils.unmask(""), Base64Utils.unmask("") + sendResult);

        // 전송 결과를 SharedPreferences에 저장
        setLogSendResult(sendResult);

        // The preference is committed before the message is posted, so code that handles the
        // message and reads isSendSuccess sees this attempt's outcome.
        bundle.putBoolean("sendResult", sendResult);
        message.setData(bundle);
        // Delivered on whatever thread owns the handler's Looper, not necessarily the calling
        // thread.
        handler.sendMessage(message);
    }

    /**
     * Works like sendLog with three differences. It first clears archives from a send already
     * marked successful. It skips sending only when there are no new archives and no old ones.
     * After a successful server send it returns without recording or posting any result.
     */
    public void sendLogFileWhihServer(final Handler handler) {
        OnePassLogger.d(mTag, CLASS_NAME, Base64Utils.unmask(""), Base64Utils.unmask(""));

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mContext);
        SharedPreferences.Editor editor = preferences.edit();

        // 이전 전송이 성공했다면 압축 로그를 비운다.
        if (preferences.getBoolean("isSendSuccess", false)) {
            OnePassLogger.i(mTag, CLASS_NAME, Base64Utils.unmask(""), Base64Utils.unmask(""));
            // Deletes archives that the previous run reported as sent, so they are not sent again.
            initZipDir();
        }
        // Reset before this attempt, so the flag stays false until this run records its own result
        // through setLogSendResult.
        editor.putBoolean("isSendSuccess", false);
        editor.commit();

        Bundle bundle = new Bundle();
        Message message = handler.obtainMessage();
        // Listed before zipLogFile runs, so it holds only archives left by earlier attempts.
        // Example: no new log files and two old archives gives zipLogFile false and length 2, so
        // sending still proceeds.
        String[] sFileList = getFileList(mZipDirPath);
        boolean sendResult = true;

        if (zipLogFile() == false && (sFileList == null || sFileList.length <= 0)) {
            OnePassLogger.w(mTag, CLASS_NAME, Base64Utils.unmask(""), Base64Utils.unmask(""));
            sendResult = false;
        } else {
            // 전송 방식 판별 (0 : 이메일, 1 : 서버)
            int sendType = -1;
            int hashCode = mSendMode.hashCode();
            if (hashCode != 49) {
                if (hashCode == 50 && mSendMode.equals("")) {
                    sendType = 0;
                }
            } else if (mSendMode.equals("")) {
                sendType = 1;
            }

            switch (sendType) {
                case 1:
                    OnePassLogger.i(mTag, CLASS_NAME, Base64Utils.unmask(""), Base64Utils.unmask(""));

                    if (mOpLoggerSender.sendToServer(handler) == true) {
                        OnePassLogger.i(mTag, CLASS_NAME, Base64Utils.unmask(""), Base64Utils.unmask("") + true);

                        OnePassLogger.d(mTag, CLASS_NAME, Base64Utils.unmask(""), Base64Utils.unmask(""));
                        // This early exit skips setLogSendResult and the message. isSendSuccess
                        // keeps the false written above, and this method posts no result to the
                        // handler for a successful server send.
                        return;
                    }
                    OnePassLogger.w(mTag, CLASS_NAME, Base64Utils.unmask(""), Base64Utils.unmask(""));
                    sendResult = false;
                    break;
                case 0:
                    OnePassLogger.i(mTag, CLASS_NAME, Base64Utils.unmask(""), Base64Utils.unmask(""));

                    if (mOpLoggerSender.sendToEmail(mContext) == false) {
                        OnePassLogger.w(mTag, CLASS_NAME, Base64Utils.unmask(""), Base64Utils.unmask(""));
                        sendResult = false;
                    }
                    break;
                default:
                    sendResult = false;
                    break;
            }
        }

        OnePassLogger.i(mTag, CLASS_NAME, Base64Utils.unmask(""), Base64Utils.unmask("") + sendResult);

        // Reached on the email path and on every failure path.
        setLogSendResult(sendResult);

        bundle.putBoolean("sendResult", sendResult);
        message.setData(bundle);
        handler.sendMessage(message);

        OnePassLogger.d(mTag, CLASS_NAME, Base64Utils.unmask(""), Base64Utils.unmask(""));
    }

    /*****************************************************************************************************
     * Getter & Setter
     ****************************************************************************************************/
    //로그 파일 이름 얻기
    public String getLogFileName() {
        return mLogFileName;
    }
    //로그 파일 이름 설정

    public void setLogFileName(String logFileName) {
        // setInitEMailLog and setInitServerLog replace the default name with the current tag.
        this.mLogFileName = logFileName;
    }

    //로그 파일 암호 얻기
    public String getLogFilePassword() {
        return mLogFilePassword;
    }
    //로그 파일 암호 설정

    public void setLogFilePassWord(String logFilePassword) {
        // The value set here is the password zipLogFile uses for the next archive it creates.
        this.mLogFilePassword = logFilePassword;
    }

    //로그 파일 모듈 이름 값 얻기
    public String getModuleName() {
        return mModuleName;
    }
    //로그 파일 모듈 이름 값 설정

    public void setModuleName(String mModuleName) {
        this.mModuleName = mModuleName;
    }

    //로컬에서 수집여부 값 얻기
    public String getDeviceLogCollect() {
        return mDeviceLogCollect;
    }

    //로컬에서 수집여부 값 설정
    public void setDeviceLogCollect(String deviceLogCollect) {
        this.mDeviceLogCollect = deviceLogCollect;
    }

    //로그 보내기 설정 값 얻기
    public boolean getIsSendLog() {
        return this.mIsSendLog;
    }
    //로그 보내기 설정 값 설정

    public void setIsSendLog(boolean isSendLog) {
        this.mIsSendLog = isSendLog;
    }

    public String getSendMode() {
        return this.mSendMode;
    }

    public void setSendMode(String sendMode) {
        // initLogger reads this back, and sendLog and sendLogFileWhihServer branch on it.
        // initLoggerWithServer overwrites it from the JSON config.
        this.mSendMode = sendMode;
    }

    public String getSendInfo() {
        return this.mSendInfo;
    }

    public void setSendInfo(String sendInfo) {
        this.mSendInfo = sendInfo;
    }

    public String getSendConstraint() {
        return this.mSendConstraint;
    }

    public void setSendConstraint(String sendConstraint) {
        // Changing this after init does not update mIsSendLog, mIsGetAgreement or isConfirmDialog;
        // only an init maps it onto them. sendLogFile reads it directly, though.
        this.mSendConstraint = sendConstraint;
    }

    // - 최대 파일 크기(maxSize) : 로그 파일 최대 크기
    public int getMaxSize() {
        return this.mMaxSize;
    }

    public void setMaxSize(int maxSize) {
        // Reaches LogFileLimiter only when the next init runs, because that is the only place the
        // value is pushed to it.
        this.mMaxSize = maxSize;
    }


    /**
     * Captured once during init from isLogFileExist. It is not refreshed when files are later
     * zipped or deleted.
     */
    private boolean isFileExist = false;        // 로그 파일 존재 여부
    /**
     * Null until setRootDir runs, then "<filesDir>/LOGFILE/" with a trailing separator, so file
     * names can be appended directly.
     */
    private String mRootDirPath;        // 로그파일 위치의 경로

    /**
     * Built as root path plus "ZIPFILE/", giving "<filesDir>/LOGFILE/ZIPFILE/", where zipLogFile
     * moves finished archives.
     */
    private String mZipDirPath;        // 로그파일이 zip된 파일 위치

    /**
     * Starts with a slash because the string form of the files directory has no trailing
     * separator.
     */
    private final String mLogFileDir = "/LOGFILE/";    // 로그 파일 밑의 Root Dir 명

    private final String mZipFileDir = "ZIPFILE/";         // zip file 디렉토리 명

    private final String mZipFileExt = ".zip";        // zip file의 확장자

    private File mRootDir;

    private String mLogFileName = "OnePassLog.txt";

    /**
     * Used as the zip password unless initLoggerWithServer receives and decrypts a non-empty
     * logFilePwd.
     */
    private String mLogFilePassword = "OnePassLogger0!@";

    private String mModuleName = "OnePass";

    private String mDeviceLogCollect = "";

    private String logLevel = "";

    private boolean mIsSendLog = false;

    /**
     * Set from the send constraint during init and by setIsGetAgreement; "2" sets it true.
     */
    private boolean mIsGetAgreement = false;

    /**
     * A null or empty value here makes getSuccessMsg fall back to a string resource; the next two
     * fields behave the same for getFailMsg and getAgreeMsg.
     */
    private String mSuccessMsg;

    private String mFailMsg;

    private String mAgreeMsg;

    /**
     * Default size limit handed to LogFileLimiter. Server init replaces it with the parsed maxSize
     * value.
     */
    private int mMaxSize = 3;

    private String mSendMode = "";

    private String mSendInfo = "";

    private String mSendConstraint = "";

    /**
     * True only when the send constraint is "1" at init time.
     */
    private boolean isConfirmDialog = false;


    /**
     * 서버를 통해 설정을 Set 하는 메서드
     *
     * @param jsonObject 등록할 설정 값이 들어가 있는 JSONObject
     */
    public void initLoggerWithServer(JSONObject jsonObject) {
        OnePassLogger.d(mTag, CLASS_NAME, Base64Utils.unmask(""), Base64Utils.unmask(""));

        // Both flags reset first, so a null, disabled or failing config leaves collection and
        // sending off.
        mIsCollectLog = false;
        mIsSendLog = false;

        if (jsonObject == null) {
            OnePassLogger.e(mTag, CLASS_NAME, Base64Utils.unmask(""), Base64Utils.unmask(""));

            OnePassLogger.d(mTag, CLASS_NAME, Base64Utils.unmask(""), Base64Utils.unmask(""));
            return;
        }

        try {
            // getJSONObject throws JSONException when the key is missing. The catch below then
            // ends configuration with both flags still false.
            JSONObject deviceLogConf = jsonObject.getJSONObject("deviceLogConf");
            OnePassLogger.i(mTag, CLASS_NAME, Base64Utils.unmask(""), Base64Utils.unmask("") + deviceLogConf);

            // Collection is configured only when deviceLogCollect equals this literal. Otherwise
            // nothing else is set and both flags stay false.
            if ("".equals(deviceLogConf.getString("deviceLogCollect"))) {

                // Must run before isLogFileExist, which lists the path this call builds.
                setRootDir();      // Dir 설정
                isFileExist = isLogFileExist();  // 로그 파일 존재 유무
                // A non-numeric maxSize throws NumberFormatException, which the generic catch
                // handles. Since that happens before mIsCollectLog is set, collection stays off.
                mMaxSize = Integer.parseInt(deviceLogConf.getString("maxSize"));
                OnePassLogger.i(mTag, CLASS_NAME, Base64Utils.unmask(""), Base64Utils.unmask("") + mMaxSize);

                // Pushes the new limit to the tag's LogFileLimiter; getMaxSize returns the value
                // just parsed.
                LogFileLimiter.getInstance(mTag).setMaxSize(getMaxSize());

                mIsCollectLog = true;
                OnePassLogger.i(mTag, CLASS_NAME, Base64Utils.unmask(""), Base64Utils.unmask("") + mIsCollectLog);

                // Only a present, non-empty logFilePwd replaces the password. An absent or empty
                // value keeps the current one.
                if (deviceLogConf.has("logFilePwd") && deviceLogConf.getString("logFilePwd") != null) {
                    if (deviceLogConf.getString("logFilePwd").length() > 0) {
                        /*** 로그 파일 패스워드 설정 ***/
                        String key = deviceLogConf.getString("logFilePwd");
                        OnePassLogger.i(CLASS_NAME, Base64Utils.unmask(""), Base64Utils.unmask(""));

                        PublicKey publicKey = getPublicKeyFromBase64Encoded("");

                        // decryptByPublicKey returns null on any failure. new String(null) then
                        // throws NullPointerException, and the generic catch stops here with
                        // collection on but the mode, sender and constraint flags not yet
                        // configured.
                        byte[] decryptedData = decryptByPublicKey(publicKey, key);

                        // Builds the string with the platform default charset.
                        String logFilePWD = new String(decryptedData);
                        setLogFilePassWord(logFilePWD);

                        OnePassLogger.i(CLASS_NAME, Base64Utils.unmask(""), Base64Utils.unmask(""));
                    }
                }

                /*** 이메일 전송 여부(Configuration) ***/
                mSendMode = deviceLogConf.getString("sendMode");
                OnePassLogger.i(mTag, CLASS_NAME, Base64Utils.unmask(""), Base64Utils.unmask("") + mSendMode);

                // The sender is shared per tag. Its user and site ids come from top-level fields,
                // and getString throws if one of them is missing.
                mOpLoggerSender = OPLoggerSender.getInstance(mTag);
                mOpLoggerSender.setUserId(jsonObject.getString("userId"));
                mOpLoggerSender.setSiteId(jsonObject.getString("siteId"));
                mOpLoggerSender.setSvcId(jsonObject.getString(""));


                // The email address, title and content are set only for this mode; other modes
                // keep the previous mSendInfo.
                if ("".equals(mSendMode))
                {
                    mSendInfo = deviceLogConf.getString("sendInfo");
                    mOpLoggerSender.setEmailAddress(mSendInfo);
                    mOpLoggerSender.setMailTitle(getModuleName());
                    mOpLoggerSender.setMailContent(getModuleName());
                    OnePassLogger.i(mTag, CLASS_NAME, Base64Utils.unmask(""), Base64Utils.unmask("") + mSendInfo);
                }

                /*** 로그 전송 제한 여부 ***/
                mSendConstraint = deviceLogConf.getString("sendConstraint");
                OnePassLogger.i(mTag, CLASS_NAME, Base64Utils.unmask(""), Base64Utils.unmask("") + mSendConstraint);
                // "2" allows sending with agreement already given and no dialog, "1" allows
                // sending after a confirm dialog, and "0" disables sending. Any other value keeps
                // mIsSendLog false from the reset, while mIsGetAgreement and isConfirmDialog keep
                // their earlier values.
                switch (mSendConstraint) {
                    case "2":
                        mIsSendLog = true;
                        mIsGetAgreement = true;
                        isConfirmDialog = false;
                        break;
                    case "1":
                        mIsSendLog = true;
                        mIsGetAgreement = false;
                        isConfirmDialog = true;
                        break;
                    case "0":
                        mIsSendLog = false;
                        mIsGetAgreement = false;
                        isConfirmDialog = false;
                        break;
                }
            }
        } catch (JSONException e) {
            OnePassLogger.e(mTag, CLASS_NAME, Base64Utils.unmask(""), Base64Utils.unmask("") + e.getMessage());
        } catch (Exception e) {
            OnePassLogger.e(mTag, CLASS_NAME, Base64Utils.unmask(""), Base64Utils.unmask("") + e.getMessage());
        }

        OnePassLogger.i(mTag, CLASS_NAME, Base64Utils.unmask(""), Base64Utils.unmask("") + mIsCollectLog);
        OnePassLogger.i(mTag, CLASS_NAME, Base64Utils.unmask(""), Base64Utils.unmask("") + mIsSendLog);

        OnePassLogger.d(mTag, CLASS_NAME, Base64Utils.unmask(""), Base64Utils.unmask(""));
    }

    /**
     * 로거 설정을 Set 하는 메서드
     *
     * @param wspId    사용자 ID
     * @param clientId 사이트 ID
     * @param svcId    서비스 ID
     */
    public void initLogger(String wspId, String clientId, String svcId){
        // Mirrors initLoggerWithServer but reads the values previously stored through the setters.
        // The maximum size and password stay as already set.
        OnePassLogger.d(mTag, CLASS_NAME, Base64Utils.unmask(""), Base64Utils.unmask(""));

        // Reset first, as in the server variant, so an exception or a disabled setting leaves both
        // flags off.
        mIsCollectLog = false;
        mIsSendLog = false;

        try {


            if ("".equals(getDeviceLogCollect())) {

                setRootDir();      // Dir 설정
                isFileExist = isLogFileExist();  // 로그 파일 존재 유무
                OnePassLogger.i(mTag, CLASS_NAME, Base64Utils.unmask(""), Base64Utils.unmask("") + mMaxSize);

                LogFileLimiter.getInstance(mTag).setMaxSize(getMaxSize());

                mIsCollectLog = true;
                OnePassLogger.i(mTag, CLASS_NAME, Base64Utils.unmask(""), Base64Utils.unmask("") + mIsCollectLog);

                /*** 이메일 전송 여부(Configuration) ***/
                mSendMode = getSendMode();
                OnePassLogger.i(mTag, CLASS_NAME, Base64Utils.unmask(""), Base64Utils.unmask("") + mSendMode);
                // Creates or fetches the tag's sender here, which is why setDeviceId and
                // setSendSvcInfo must run after this method.
                mOpLoggerSender = OPLoggerSender.getInstance(mTag);
                mOpLoggerSender.setUserId(wspId);
                mOpLoggerSender.setSiteId(clientId);
                mOpLoggerSender.setSvcId(svcId);

                if ("".equals(getSendMode()))
                {
                    mSendInfo = getSendInfo();
                    mOpLoggerSender.setEmailAddress(mSendInfo);
                    mOpLoggerSender.setMailTitle(getModuleName());
                    mOpLoggerSender.setMailContent(getModuleName());
                    OnePassLogger.i(mTag, CLASS_NAME, Base64Utils.unmask(""), Base64Utils.unmask("") + mSendInfo);
                }

                /*** 로그 전송 제한 여부 ***/
                mSendConstraint = getSendConstraint();
                OnePassLogger.i(mTag, CLASS_NAME, Base64Utils.unmask(""), Base64Utils.unmask("") + mSendConstraint);
                // Same mapping as the server variant: "2" sends without a dialog, "1" sends after
                // a confirm dialog, and "0" stops sending.
                switch (mSendConstraint) {
                    case "2":
                        mIsSendLog = true;
                        mIsGetAgreement = true;
                        isConfirmDialog = false;
                        break;
                    case "1":
                        mIsSendLog = true;
                        mIsGetAgreement = false;
                        isConfirmDialog = true;
                        break;
                    case "0":
                        mIsSendLog = false;
                        mIsGetAgreement = false;
                        isConfirmDialog = false;
                        break;
                }
            }
        } catch (Exception e) {
            OnePassLogger.e(mTag, CLASS_NAME, Base64Utils.unmask(""), Base64Utils.unmask("") + e.getMessage());
        }

        OnePassLogger.i(mTag, CLASS_NAME, Base64Utils.unmask(""), Base64Utils.unmask("") + mIsCollectLog);
        OnePassLogger.i(mTag, CLASS_NAME, Base64Utils.unmask(""), Base64Utils.unmask("") + mIsSendLog);

        OnePassLogger.d(mTag, CLASS_NAME, Base64Utils.unmask(""), Base64Utils.unmask(""));
    }

    /**
     * Needs mContext. getFilesDir is the app's private internal storage, and both derived paths
     * keep trailing separators for direct concatenation.
     */
    public void setRootDir() {
        mRootDir = mContext.getFilesDir();        // BASE LOG DIR
        OnePassLogger.i(mTag, CLASS_NAME, Base64Utils.unmask(""), Base64Utils.unmask("") + mRootDir.getPath());

        mRootDirPath = mRootDir + mLogFileDir;
        mZipDirPath = mRootDirPath + mZipFileDir;
    }

    public void setDeviceId(String devId) {
        // Throws if no init has created the sender yet.
        mOpLoggerSender.setDeviceMac(devId);
    }

    /*****************************************************************************************************
     * 생성한 로그 파일 암호화
     *****************************************************************************************************/
    private boolean zipLogFile() {
        OnePassLogger.d(mTag, CLASS_NAME, Base64Utils.unmask(""), Base64Utils.unmask(""));

        String[] sFileList;
        // 로컬에 로그 있는 목록
        sFileList = getFileList(mRootDirPath);
        if (sFileList != null) {
            for (int i = 0; i < sFileList.length; i++)
                try {
                    if (!sFileList[i].equals(Base64Utils.unmask(""))) {
                        ZipFile oZipFile = null;
                        File sourceFile = new File(mRootDirPath + sFileList[i]);
                        String sZipName = getTime() + mZipFileExt;
                        // The archive is first written beside the logs and only moved into ZIPFILE
                        // after creation succeeds.
                        File oRealZipFile = new File(mRootDirPath + sZipName);

                        oZipFile = new ZipFile(oRealZipFile);
                        ZipParameters zParameters = new ZipParameters();
                        // These numeric zip4j settings, with setEncryptFiles(true), encrypt the
                        // archive using the current log file password. That password must
                        // therefore be final before zipping starts.
                        zParameters.setCompressionMethod(8);
                        zParameters.setCompressionLevel(5);
                        zParameters.setAesKeyStrength(3);
                        zParameters.setEncryptFiles(true);
                        zParameters.setEncryptionMethod(99);
                        zParameters.setPassword(getLogFilePassword());

                        oZipFile.createZipFile(sourceFile, zParameters);

                        // 생성해야하는 dir
                        File oZipDir = new File(mZipDirPath);
                        // mkdir creates only the last path level. LOGFILE already exists because
                        // its entries were just listed.
                        if (oZipDir.exists() == false) {
                            oZipDir.mkdir();
                        }

                        // renameTo returns false on failure. The method then stops before deleting
                        // the source, so the original log is kept.
                        boolean bResult = oRealZipFile.renameTo(new File(mZipDirPath + sZipName));
                        if (bResult == false) {
                            OnePassLogger.w(mTag, CLASS_NAME, Base64Utils.unmask(""), Base64Utils.unmask(""));

                            OnePassLogger.d(mTag, CLASS_NAME, Base64Utils.unmask(""), Base64Utils.unmask(""));

                            return false;
                        }
                        // Deletion happens only after the archive has been moved, so a log is
                        // never removed without its archive existing.
                        sourceFile.delete();
                    }
                } catch (Exception e) {
                    OnePassLogger.e(mTag, CLASS_NAME, Base64Utils.unmask(""), Base64Utils.unmask("") + e.getMessage());

                    OnePassLogger.d(mTag, CLASS_NAME, Base64Utils.unmask(""), Base64Utils.unmask(""));

                    return false;
                }
            OnePassLogger.d(mTag, CLASS_NAME, Base64Utils.unmask(""), Base64Utils.unmask(""));

            return true;
        }

        OnePassLogger.w(mTag, CLASS_NAME, Base64Utils.unmask(""), Base64Utils.unmask(""));

        OnePassLogger.d(mTag, CLASS_NAME, Base64Utils.unmask(""), Base64Utils.unmask(""));

        return false;
    }

    /**
     * Formats the current time with a fixed pattern to give a base name for each archive.
     */
    private String getTime() {
        OnePassLogger.d(mTag, CLASS_NAME, Base64Utils.unmask(""), Base64Utils.unmask(""));

        long systemTime = System.currentTimeMillis();
        Date date = new Date(systemTime);
        SimpleDateFormat formatter = new SimpleDateFormat(Base64Utils.unmask(""));
        String strDate = formatter.format(date);
        OnePassLogger.i(mTag, CLASS_NAME, Base64Utils.unmask(""), Base64Utils.unmask("") + strDate);

        OnePassLogger.d(mTag, CLASS_NAME, Base64Utils.unmask(""), Base64Utils.unmask(""));

        return strDate;
    }

    /**
     * Returns bare entry names, not full paths. It returns null for a missing path, a
     * non-directory or any exception, and an empty array for an empty directory, which callers
     * testing only for null treat as present.
     */
    public String[] getFileList(String sDirName) {
        OnePassLogger.d(mTag, CLASS_NAME, Base64Utils.unmask(""), Base64Utils.unmask(""));

        String[] sFileList = null;
        try {
            File oDirFile = new File(sDirName);
            if (oDirFile.isDirectory()) {
                sFileList = oDirFile.list();
                if (sFileList != null) {
                    OnePassLogger.i(mTag, CLASS_NAME, Base64Utils.unmask("") + sFileList.length);
                }
            } else {
                OnePassLogger.e(mTag, CLASS_NAME, Base64Utils.unmask(""), sDirName + Base64Utils.unmask(""));

                OnePassLogger.d(mTag, CLASS_NAME, Base64Utils.unmask(""), Base64Utils.unmask(""));

                return null;
            }
        } catch (Exception e) {
            OnePassLogger.e(mTag, CLASS_NAME, Base64Utils.unmask(""), Base64Utils.unmask("") + e.getMessage());

            OnePassLogger.d(mTag, CLASS_NAME, Base64Utils.unmask(""), Base64Utils.unmask(""));

            return null;
        }

        OnePassLogger.d(mTag, CLASS_NAME, Base64Utils.unmask(""), Base64Utils.unmask(""));
        return sFileList;
    }

    /**
     * 컨텍스트 참조를 해제하는 메서드
     */
    public void release() {
        // After this, every method that needs a Context fails until getInstance(Context, tag)
        // supplies one again.
        mContext = null;
    }

    public void setLogSendResult(boolean result) {
        // commit writes synchronously, so the value is stored before the caller continues.
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(mContext).edit();
        editor.putBoolean("isSendSuccess", result);
        editor.commit();
    }

    /**
     * Despite its name, this sets isDisagree to true. isLogSendSucceed later reports that once as
     * true and clears it.
     */
    public void setLogSendSucceed() {
        OnePassLogger.d(mTag, CLASS_NAME, Base64Utils.unmask(""), Base64Utils.unmask(""));

        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(mContext).edit();
        editor.putBoolean("isDisagree", true);
        editor.commit();

        OnePassLogger.d(mTag, CLASS_NAME, Base64Utils.unmask(""), Base64Utils.unmask(""));
    }

    /**
     * Returns true if either isSendSuccess or isDisagree is set. Only isSendSuccess clears the zip
     * directory, and both flags are reset. Example: with isSendSuccess true, the first call
     * deletes the archives and returns true, and a second call returns false.
     */
    public boolean isLogSendSucceed() {
        OnePassLogger.d(mTag, CLASS_NAME, Base64Utils.unmask(""), Base64Utils.unmask(""));

        boolean result = false;
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mContext);
        SharedPreferences.Editor editor = preferences.edit();

        if (preferences.getBoolean("isSendSuccess", false)) {
            OnePassLogger.i(mTag, CLASS_NAME, Base64Utils.unmask(""), Base64Utils.unmask(""));

            result = true;
            initZipDir();
        }

        if (preferences.getBoolean("isDisagree", false)) {
            result = true;
            OnePassLogger.i(mTag, CLASS_NAME, Base64Utils.unmask(""), Base64Utils.unmask(""));
            editor.putBoolean("isDisagree", false);
        }
        editor.putBoolean("isSendSuccess", false);
        editor.commit();

        OnePassLogger.i(mTag, CLASS_NAME, Base64Utils.unmask(""), Base64Utils.unmask("") + result);

        OnePassLogger.d(mTag, CLASS_NAME, Base64Utils.unmask(""), Base64Utils.unmask(""));
        return result;
    }

    /**
     * Deletes only the direct entries of ZIPFILE. A non-empty subdirectory would survive because
     * File.delete fails on it. A missing directory is skipped without error.
     */
    public void initZipDir() {
        OnePassLogger.d(mTag, CLASS_NAME, Base64Utils.unmask(""), Base64Utils.unmask(""));

        try {
            File oFile = new File(mZipDirPath);

            if (oFile.isDirectory()) {
                String[] sFileList = oFile.list();
                if (sFileList == null) {
                    OnePassLogger.i(mTag, CLASS_NAME, Base64Utils.unmask(""), Base64Utils.unmask("") + mZipDirPath);
                } else {
                    for (int i = 0; i < sFileList.length; i++) {
                        File file = new File(oFile, sFileList[i]);
                        file.delete();
                    }
                }
            }

            OnePassLogger.d(mTag, CLASS_NAME, Base64Utils.unmask(""), Base64Utils.unmask(""));
        } catch (Exception e) {
            OnePassLogger.e(mTag, CLASS_NAME, Base64Utils.unmask(""), Base64Utils.unmask("") + e.getMessage());

            OnePassLogger.d(mTag, CLASS_NAME, Base64Utils.unmask(""), Base64Utils.unmask(""));

        }
    }

    /**
     * Decodes URL-safe Base64 and decrypts it with the public key. Any failure, including bad
     * Base64 or a null key, prints the stack trace and returns null.
     */
    public byte[] decryptByPublicKey(PublicKey publicKey, String cipherText) {
        try {
            Cipher cipher = Cipher.getInstance(Base64Utils.unmask(""));
            cipher.init(Cipher.DECRYPT_MODE, publicKey);

            return cipher.doFinal(Base64.decode(cipherText, Base64.URL_SAFE));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Expects URL-safe Base64 of an X.509 SubjectPublicKeyInfo encoding. On any failure it prints
     * the stack trace and returns null.
     */
    public PublicKey getPublicKeyFromBase64Encoded(String publicKeyValue) {
        try {
            KeyFactory keyFactory = KeyFactory.getInstance(Base64Utils.unmask(""));
            X509EncodedKeySpec publicKeySpec = new X509EncodedKeySpec(Base64.decode(publicKeyValue, Base64.URL_SAFE));

            return keyFactory.generatePublic(publicKeySpec);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public String getPositiveString() {
        // Like the other two label getters, this reads a named string resource and throws if the
        // name is absent.
        return mContext.getResources().getString(GetResourceId(Base64Utils.unmask(""), Base64Utils.unmask(""), mContext));
    }

    public String getNegativeString() {

        return mContext.getResources().getString(GetResourceId(Base64Utils.unmask(""), Base64Utils.unmask(""), mContext));
    }

    public String getBtnOkString() {
        return mContext.getResources().getString(GetResourceId(Base64Utils.unmask(""), Base64Utils.unmask(""), mContext));
    }

    public String getSuccessMsg() {
        // A caller-supplied message wins when non-empty; otherwise a resource string is used.
        // getFailMsg and getAgreeMsg follow the same rule.
        String message = mSuccessMsg;

        if (message == null || message.equals("")) {
            message = mContext.getResources().getString(GetResourceId(Base64Utils.unmask(""), Base64Utils.unmask(""), mContext));
        }

        return message;
    }

    public String getFailMsg() {
        String message = mFailMsg;

        if (message == null || message.equals("")) {
            message = mContext.getResources().getString(GetResourceId(Base64Utils.unmask(""), Base64Utils.unmask(""), mContext));
        }

        return message;
    }

    public String getAgreeMsg() {
        String message = mAgreeMsg;

        if (message == null || message.equals("")) {
            message = mContext.getResources().getString(GetResourceId(Base64Utils.unmask(""), Base64Utils.unmask(""), mContext));
        }

        return message;
    }

    /**
     * Holds the value captured during the last init, not a fresh check.
     */
    public boolean getIsFileExist() {
        return isFileExist;
    }

    public String getRootDirPath() {
        return mRootDirPath;
    }

    public String getZipDirPath() {
        return mZipDirPath;
    }

    public void setSuccessMsg(String mSuccessMsg) {
        this.mSuccessMsg = mSuccessMsg;
    }

    public void setFailMsg(String mFailMsg) {
        this.mFailMsg = mFailMsg;
    }

    public void setAgreeMsg(String mAgreeMsg) {
        this.mAgreeMsg = mAgreeMsg;
    }

    public boolean getIsConfirmDialog() {
        return this.isConfirmDialog;
    }

    public void setIsGetAgreement(boolean isAgree) {
        // Overrides the value the last init derived from the send constraint.
        mIsGetAgreement = isAgree;
    }

    public boolean getIsGetAgreement() {
        return this.mIsGetAgreement;
    }

    public void setConstraint(boolean isBefore) {
        if (isBefore) {
            setSendConstraint("");
        } else {
            setSendConstraint("");
        }
    }

    /**
     * 이메일로 로그를 전송하는 경우 Logger를 Set 하는 메서드
     *
     * @param sendInfo 이메일 주소
     * @param maxSize  로그의 최대 크기 값
     * @param wspId    사용자 ID
     * @param clientId 사이트 ID
     * @param svcId    서비스 ID
     * @param deviceId 기기 ID
     */
    public void setInitEMailLog(String sendInfo, int maxSize, String wspId, String clientId, String svcId, String deviceId) {
        setSendInfo(sendInfo);

        setSendMode("");
        setMaxSize(maxSize);

        setModuleName(mTag);
        setLogFileName(mTag);

        setDeviceLogCollect("");

        initLogger(wspId, clientId, svcId);
        setDeviceId(deviceId);
    }

    /**
     * 서버로 Log를 전송하는 경우 Logger를 Set하는 메서드
     *
     * @param maxSize  로그의 최대 크기 값
     * @param wspId    사용자 ID
     * @param clientId 사이트 ID
     * @param svcId    서비스 ID
     * @param deviceId 기기 ID
     * @param svcValue 서비스 정보 값
     * @param svcKey   서비스 정보 키
     */
    public void setInitServerLog(int maxSize, String wspId, String clientId, String svcId, String deviceId, String svcValue, String svcKey) {
        // Same order as the email variant. The service key and value and the device id can be set
        // only after initLogger has created the sender.
        setSendMode("");

        setMaxSize(maxSize);

        setModuleName(mTag);
        setLogFileName(mTag);

        setDeviceLogCollect("");

        initLogger(wspId, clientId, svcId);
        setSendSvcInfo(svcKey, svcValue);
        setDeviceId(deviceId);
    }

    public void setSendSvcInfo(String svcKey, String svcValue) {
        // Throws if no init has created the sender yet.
        mOpLoggerSender.setSvcInfo(svcKey, svcValue);
    }

}

/*
 * Loads a signed INI configuration for the engine SDK, checks its signature, and turns its
 * sections into settings: latest engine build counters, supported API level ranges,
 * inside-live-test and early-adopter enrollment, crash-log and threat-permission sampling, and an
 * operation control flag. One process-wide instance is built by initialize from the app's working
 * directory after the file is refreshed from assets. getSharedInstance builds separate instances
 * over a copy on external storage, which share() publishes and deleteFile() removes, each while
 * holding a lock on a companion lock file. parseMMSV verifies and parses the file, then runs the
 * section setters in a fixed order. update reruns it under the class lock and then works out the
 * threat-permission send flag, which the constructor never computes, while API level limits are
 * computed lazily per engine and cached until the next parse.
 */
package com.telsarix.enginesdk;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.SparseIntArray;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.math.BigInteger;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.InvalidPropertiesFormatException;
import java.util.Locale;
import java.util.Properties;
import java.util.Set;
import java.util.Vector;
import java.util.regex.Pattern;

/**
 * The getters return fields set by the most recent parse; clear() puts the caches, paths and most
 * settings back to their starting values.
 */
public class MMSVManager {
    
    /**
     * Zero doubles as "not set", because SparseIntArray.get returns 0 for a missing key, so a
     * stored 0 cannot be told apart from an absent entry; it is also used as the zero length and
     * zero size in emptiness checks.
     */
    private final int EMPTY = 0;
    
    /**
     * Engine indices, used both as SparseIntArray keys and as positions in the comma-separated
     * counter lists; MAX is the exclusive upper bound the range checks enforce.
     */
    static class ID {
        static final int ANTI_VIRUS = 0;
        static final int ROOT_CHECKER = 1;
        static final int UPDATER = 2;
        private static final int MAX = 3;
    }
    
    private static final String TAG = "MMSVManager";
    
    private static final String MMSV_ASSETS_PATH = "telsarix/engine/mmsv.ini";
    
    public static final String MMSV_FILE = "mmsv.ini";
    private static final String LOCK_FILE = "mmsv.ini.lck";
    private static final String INSIDE_LIVE_TEST_SECTION = "INSIDE_LIVE_TEST";
    private static final String EXTERNAL_INSIDE_LIVE_TEST_SECTION = "EXTERNAL_INSIDE_LIVE_TEST";
    private static final String EARLY_ADOPTER_SECTION = "EARLY_ADOPTER";
    private static final String EXPIRATION_KEY = "EXPIRATION";
    private static final String PERCENTAGE_KEY = "PERCENTAGE";
    private static final String LATEST_ENGINE_SECTION = "LATEST_ENGINE_VERSION";
    private static final String ENGINE_VERSION_KEY = "version";
    private static final String EXPIRATION_DATE_PATTERN = "yyyyMMdd";
    private static final String EXPIRATION_DATE_REGEX = "\\d{8}"; // ex) 19900101
    /**
     * One separator serves every list in the file: the latest version list, the per-API counter
     * values, the package lists and the threat-detect value.
     */
    private static final String ENGINE_TOKENIZER = ",";
    private static final String SUAREZ_CRASH_LOG_SECTION = "SUAREZ_CRASH_LOG";
    private static final String THREAT_PERMISSION_REPORT_SECTION = "THREAT_PERMISSION_REPORT";
    private static final String THREAT_PERMISSION_DETECT_SECTION = "THREAT_PERMISSION_DETECT";
    private static final String AV_OPERATION_CTRL = "AV_OPERATION_CTRL";
    private static final String FLAG = "flag";
    public static final int INTERNAL_APP = 1;
    public static final int EXTERNAL_APP = 2;
    private static final String MIN_API_SECTION = "MIN_SDK_INT";
    private static final String MAX_API_SECTION = "MAX_SDK_INT";
    
    private static final String ACTIVATION_KEY = "activation";
    private static final String PACKAGES_KEY = "packages";
    private static final String RATIO_KEY = "ratio";
    private static final int ACTIVATION_VALUE_ON = 1;
    /**
     * Set once by initialize from the base context and read by every per-app lookup; instances
     * from getSharedInstance use whatever value it holds when they parse.
     */
    private static String PACKAGE_NAME = null;
    private SparseIntArray minAPILevels = null;
    private SparseIntArray maxAPILevels = null;
    private SparseIntArray latestBuilds = null;
    /**
     * Volatile so the double-checked locking in initialize never hands another thread a reference
     * to a partly constructed instance.
     */
    private static volatile MMSVManager INSTANCE = null;
    private String mmsvPath;
    private INIParser iniParser;
    /**
     * lastModified of mmsvPath taken at construction; deleteFile compares it with the sandbox
     * file's current time to decide whether the copy is still the one this instance read.
     */
    private long modifiedTime;
    private HashMap<String, Properties> mmsvData = null;
    private String insideLiveTestExpDate = null;
    /**
     * Starting value, also restored by setInsideLiveTest and clear, and kept when the app is not
     * listed in any live-test section.
     */
    private int insideLiveTestAppVersion = -18;
    private String earlyAdopterExpDate = null;
    private int earlyAdopterPercentage = 0;
    private String sandBoxMMSVLockPath;
    private String sandBoxDirectory;
    private String sandBoxMMSVPath;
    /**
     * True only for instances built over the sandbox copy; share() refuses to run on them and
     * deleteFile() runs only on them.
     */
    private boolean isShared = false;
    private int insideLiveTestAppCategory = 0;
    /**
     * Filled only when the app is found in the external live-test section, mapping each other
     * package in the internal section to its version.
     */
    private HashMap<String, Integer> internalAppInfoMap = null;
    private boolean suarezCrashAvailability = false;
    
    private int threatPermissionRatio = 0;
    private String[] threatPermissionPackages = null;
    private boolean threatPermissionAvailability = false;
    
    private boolean threatPermissionDetectAvailability = false;
    
    // 엔진 동작 제어 플래그
    private int avOperationCtrlFlag = 0;
    
    private Context context = null;
    
    private SDKVerify verifier = null;

    /**
     * Returns null until initialize has succeeded, and again after destroy.
     */
    public static MMSVManager getInstance() {
        return INSTANCE;
    }

    /**
     * Builds a new, non-singleton instance over the sandbox copy on every call. A missing file
     * returns null silently; any other failure, including a failed integrity check, is printed and
     * also returns null, so callers only need a null check.
     */
    public static MMSVManager getSharedInstance(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("Context cannot be null.");
        }
        MMSVManager mmsv = null;
        try {
            mmsv = new MMSVManager(context, true);
        } catch (FileNotFoundException e) {
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return mmsv;
    }
    
    /**
     * The first caller under the class lock creates the singleton from the base context and
     * records the package name; later calls return without doing anything. A failure leaves
     * INSTANCE null and propagates the exception.
     */
    static void initialize(SDKContext context) throws SDKVerify.IntegrityException, IOException {
        if (context == null) {
            throw new IllegalArgumentException("context cannot be null.");
        }
        if (INSTANCE == null) {
            synchronized (MMSVManager.class) {
                if (INSTANCE == null) {
                    
                    Context appContext = context.getBaseContext();
                    PACKAGE_NAME = appContext.getPackageName();
                    INSTANCE = new MMSVManager(appContext, false);
                }
            }
        }
    }

    /**
     * Computes the sandbox paths in both modes, picks the file to read, and for the local mode
     * refreshes it from assets first. It then requires the file to exist and parses it, so a
     * constructed instance has always passed verification.
     */
    private MMSVManager(Context context, boolean isSharedMMSV) throws SDKVerify.IntegrityException, IOException {
        try {
            this.context = context;
            verifier = new SDKVerify();
            iniParser = new INIParser();
            minAPILevels = new SparseIntArray(MMSVManager.ID.MAX);
            maxAPILevels = new SparseIntArray(MMSVManager.ID.MAX);
            latestBuilds = new SparseIntArray(MMSVManager.ID.MAX);
            
            // Sandbox paths are needed even by the local instance, because share() copies into
            // them and isAlreadyShared() compares against them.
            sandBoxDirectory = SDKContext.getWorkingExternalDirectory(context) + "/TelsaRix/MSDK/ILT/";
            sandBoxMMSVPath = sandBoxDirectory + MMSV_FILE;
            sandBoxMMSVLockPath = sandBoxDirectory + LOCK_FILE;
            
            if (isSharedMMSV) {
                
                isShared = true;
                mmsvPath = sandBoxMMSVPath;
            } else {
                
                isShared = false;
                mmsvPath = SDKContext.getWorkingDirectory(context) + MMSV_FILE;
                
                // Only the local copy is refreshed from assets; the shared copy is read exactly as
                // share() wrote it.
                patchMMSV(context);
            }
            
            File mmsv = new File(mmsvPath);
            if (!mmsv.exists()) {
                
                throw new FileNotFoundException();
            } else {
                
                // Recorded before parsing so deleteFile can later detect whether the sandbox file
                // changed after this instance read it.
                modifiedTime = mmsv.lastModified();
                parseMMSV();
            }
        } catch (FileNotFoundException e) {
            SDKLogger.normalLog(TAG, "Cannot found " + MMSV_FILE + ", shared: " + isSharedMMSV);
            // On any failure the fields are cleared and the exception is rethrown, so no caller
            // ever receives an instance built from bad data.
            clear();
            throw e;
        } catch (Throwable t) {
            SDKLogger.normalLog(TAG, MMSV_FILE + " error, " + t.toString());
            clear();
            throw t;
        }
    }
    
    /**
     * Verifies the file's signature, parses the content that comes before the signature, and
     * applies each section. The caches are emptied first so lazily computed API levels are rebuilt
     * from the new data. The first setter that throws stops the rest, and its exception reaches
     * the caller.
     */
    private synchronized void parseMMSV() throws SDKVerify.IntegrityException, IOException {
        
        if (!verifier.verifyFiles(new String[] { mmsvPath })) {
            
            throw new SDKVerify.IntegrityException(MMSVManager.MMSV_FILE + " integrity check has failed.");
        }
        
        // An offset of zero or less means no signature was found or there is no content ahead of
        // it, so nothing is parsed.
        int startSignatureOffset = verifier.getSignatureStartOffset(mmsvPath);
        if (startSignatureOffset <= 0) {
            
            throw new SDKVerify.IntegrityException("cannot find signature " + MMSVManager.MMSV_FILE + " or empty contents.");
        }
        
        minAPILevels.clear();
        maxAPILevels.clear();
        latestBuilds.clear();
        
        if (mmsvData != null) {
            mmsvData.clear();
        }
        
        // The parser receives the signature offset along with the path; a null result is treated
        // as a malformed file.
        mmsvData = iniParser.parse(mmsvPath, startSignatureOffset);
        if (mmsvData == null) {
            
            throw new InvalidPropertiesFormatException("Invalid " + MMSV_FILE + " data format.");
        }
        
        // The latest engine section is mandatory and is applied first, so a file without it fails
        // before any optional section is read; the remaining setters each reset their own fields
        // before reading.
        setLatestBuilds();
        setInsideLiveTest();

        setEarlyAdopter();
        setSuarezCrashLog();
        setThreatPermissionReport();
        setThreatPermissionDetect();

        setAvOperationControl();
    }

    /**
     * @brief assets에 있는 mmsv.ini 파일을 로컬 디렉터리에 작성한다.
     * @param context
     * 컨텍스트
     * @throws IOException 
     */
    private void patchMMSV(Context context) throws IOException {
        
        // Replaces the local copy when the asset's recorded time is newer. File.lastModified
        // returns 0 for a missing file, so a missing local copy is also recreated. A nonzero
        // result from the copy is turned into an IOException that fails construction.
        File mmsv = new File(mmsvPath);
        if (SDKMetaData.getLastModifiedTime(MMSV_ASSETS_PATH) > mmsv.lastModified()) {
            
            mmsv.delete();
            if (SDKUtils.copyFromAsset(context, MMSV_ASSETS_PATH, mmsvPath, SDKMetaData.getLastModifiedTime(MMSV_ASSETS_PATH)) != 0) {
                throw new IOException("Cannot copy " + MMSV_FILE + " from assets.");
            }
        }        
    }

    /**
     * Checks only the shape: exactly eight ASCII digits, in the yyyyMMdd layout. A null value
     * fails, and whether the digits form a real calendar date is not checked here.
     */
    private boolean isValidExpDateFormat(String date) {
        if (date == null) {
            
            return false;
        }
        
        Pattern regex = Pattern.compile(EXPIRATION_DATE_REGEX);
        return regex.matcher(date).matches();
    }

    /**
     * Accepts only a non-negative integer string: "12" gives 12, while "-3" or "abc" throws, which
     * aborts the whole parse.
     */
    private int verifyAppVersion(String version) throws InvalidPropertiesFormatException {
        
        int iVersion = 0;
        try {
            iVersion = Integer.parseInt(version);
        } catch (Throwable e1) {
            
            throw new InvalidPropertiesFormatException("Invalid " + MMSVManager.MMSV_FILE + " - Invalid app version number format.");
        }
        
        if (iVersion < 0) {
            
            throw new InvalidPropertiesFormatException("Invalid " + MMSVManager.MMSV_FILE + " - Invalid app version number value.");
        }
        return iVersion;
    }

    /**
     * @throws InvalidPropertiesFormatException 
     * 
     */
    @SuppressWarnings("unchecked")
    private void setInsideLiveTest() throws InvalidPropertiesFormatException {
        
        // 1. Inside Live test section
        Properties insideLiveTestProperties = mmsvData.get(INSIDE_LIVE_TEST_SECTION);
        // Resets to the starting values before the section is looked up, so a file without this
        // section leaves the app unenrolled with category -231 and an empty map.
        insideLiveTestAppVersion = -18;
        insideLiveTestExpDate = null;
        internalAppInfoMap = new HashMap<String, Integer>();
        insideLiveTestAppCategory = -231;
        
        if (insideLiveTestProperties == null) {
            
            return;
        }
        
        // Whenever the section exists its expiration must be valid, even if this app is not listed
        // in it.
        String expDate = insideLiveTestProperties.getProperty(EXPIRATION_KEY);
        if (!isValidExpDateFormat(expDate)) {
            
            throw new InvalidPropertiesFormatException("Invalid " + MMSV_FILE + " - Invalid ILT expiration.");
        }
        insideLiveTestExpDate = expDate;
        
        // 1.1 Get app version
        String version = insideLiveTestProperties.getProperty(PACKAGE_NAME);
        // The app's own package name is the key. A hit here makes it an internal app, and the
        // external section is not consulted.
        if (version != null) {
            
            insideLiveTestAppCategory = INTERNAL_APP;
            insideLiveTestAppVersion = verifyAppVersion(version);
        } else {
            
            // 2. External inside Live test section
            Properties externalProperties = mmsvData.get(EXTERNAL_INSIDE_LIVE_TEST_SECTION);
            if (externalProperties == null) {
                
                return;
            }
            
            version = externalProperties.getProperty(PACKAGE_NAME);
            if (version != null) {
                
                insideLiveTestAppCategory = EXTERNAL_APP;
                insideLiveTestAppVersion = verifyAppVersion(version);
                
                // 내부 테스트 섹션의 앱 정보를 수집한다.
                Set<String> keys = (Set<String>) (Set) insideLiveTestProperties.keySet();
                // Every key except the expiration becomes an internal package entry, and each
                // value must pass verifyAppVersion, so one bad version anywhere in the section
                // fails the parse.
                for (String key : keys) {
                    if (key.equals(EXPIRATION_KEY)) {
                        continue;
                    }
                    version = insideLiveTestProperties.getProperty(key);
                    int iVersion = verifyAppVersion(version);
                    internalAppInfoMap.put(key, iVersion);
                }
            }
        }
    }

    /**
     * @throws InvalidPropertiesFormatException
     *             -
     * 
     */
    private void setEarlyAdopter() throws InvalidPropertiesFormatException {
        
        // Resets to -18 with no expiration when the section is absent. When the section exists, a
        // missing or invalid percentage stores -231 before throwing.
        Properties properties = mmsvData.get(EARLY_ADOPTER_SECTION);
        earlyAdopterPercentage = -18;
        earlyAdopterExpDate = null;
        
        if (properties == null) {
            
            return;
        }
        
        // 1. expiration
        String expDate = properties.getProperty(EXPIRATION_KEY);
        if (!isValidExpDateFormat(expDate)) {
            
            throw new InvalidPropertiesFormatException("Invalid " + MMSV_FILE + " - Invalid EarlyAdopter expiration.");
        }
        earlyAdopterExpDate = expDate;
        
        // 2. percentage
        String percentage = properties.getProperty(PERCENTAGE_KEY);
        if (percentage == null) {
            
            earlyAdopterPercentage = -231;
            throw new InvalidPropertiesFormatException("Invalid " + MMSV_FILE + " - Invalid EarlyAdopter percentage.");
        }
        
        int value = 0;
        try {
            
            value = Integer.parseInt(percentage);
            earlyAdopterPercentage = value;
        } catch (Throwable e) {
            
            earlyAdopterPercentage = -231;
            throw new InvalidPropertiesFormatException("Invalid " + MMSV_FILE + " - Invalid EarlyAdopter percentage format.");
        }
        
        if (value < 0 || value > 100) {
            
            earlyAdopterPercentage = -231;
            throw new InvalidPropertiesFormatException("Invalid " + MMSV_FILE + " - Invalid EarlyAdopter percentage value.");
        }
    }

    /**
     * The version value must hold at least three comma-separated integers, one per engine index.
     * For "120, 45, 7, 9" the map becomes 0→120, 1→45, 2→7, and the fourth token is ignored;
     * "120,45" throws.
     */
    private void setLatestBuilds() throws InvalidPropertiesFormatException {
        
        Properties latestVerProperties = mmsvData.get(LATEST_ENGINE_SECTION);
        if (latestVerProperties == null) {
            
            throw new InvalidPropertiesFormatException("Invalid " + MMSV_FILE + " LATEST_ENGINE_SECTION");
        }
        
        String latestVersion = latestVerProperties.getProperty(ENGINE_VERSION_KEY);
        String[] engines = latestVersion.split(ENGINE_TOKENIZER);
        
        int engineCount = engines.length;
        
        if (engineCount < 3) {
            
            throw new InvalidPropertiesFormatException("Invalid " + MMSV_FILE + " - Insufficient latest engine. " + latestVersion);
        }
        
        String engine = null;
        for (int i = 0; i < 3; ++i) {
            
            try {
                
                engine = engines[i].trim();
                // A counter written as 0 is stored, but getLatestBuildCounter treats 0 as unset
                // and throws for that engine.
                latestBuilds.put(i, Integer.parseInt(engine));
            } catch (Throwable e1) {
                
                e1.printStackTrace();
                throw new InvalidPropertiesFormatException("Invalid " + MMSV_FILE + " - Invalid latest engine build counter, engine: " + i + ", " + engine);
            }
        }
    }

    /**
     * Removes the sandbox copy only when called on a shared instance (otherwise -18). It returns 2
     * if the file is already gone, -26 on API levels below 19 without write permission, -23 if the
     * file changed since this instance read it, -11 if deletion failed, -1 on an exception and 0
     * on success.
     */
    public int deleteFile(Context context) {
        
        if (!isShared) {
            
            return -18;
        }

        int ret = 0;
        RandomAccessFile writeLockFile = null;
        try {
            writeLockFile = new RandomAccessFile(sandBoxMMSVLockPath, "rw");
            FileChannel channel = writeLockFile.getChannel();
            // Blocks until no other holder of the lock file's exclusive lock remains, so deletion
            // never overlaps a share() copy.
            channel.lock();
            
            File sandboxMMV = new File(sandBoxMMSVPath);
            if (!sandboxMMV.exists()) {
                
                return 2;
            }
            
            // The permission check applies only below API 19; from 19 on, the delete is attempted
            // directly.
            if (android.os.Build.VERSION.SDK_INT < 19 && !isPermissionGranted(context, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                ret = -26;
            } else if (modifiedTime != sandboxMMV.lastModified()) {

                
                // 로컬 mmsv 가 업데이트돼서 현재 로컬 mmsv 와 sandbox 의 내용이 같지 않은 경우(샌드박스 무효)
                ret = -23;
            } else if (!sandboxMMV.delete()) {
                
                // 샌드박스가 유효한데 삭제하지 못한 경우
                ret = -11;
            }
            
        } catch (Throwable t) {
            
            ret = -1;
            SDKLogger.normalLog(TAG, "Shared " + MMSV_FILE + " cannot be deleted. This error ignored.");
        } finally {
            
            // Closing the RandomAccessFile closes its channel, which releases the lock; this runs
            // on every path, including the early return of 2.
            SDKUtils.close(writeLockFile);
        }
        
        return ret;
    }
    
    /**
     * Treats the sandbox copy as already shared only when both files' signed data can be read and
     * is byte-for-byte equal; a missing file, unreadable data or any exception counts as not
     * shared, so share() goes on to copy.
     */
    private boolean isAlreadyShared() {
        try {
            File f = new File(sandBoxMMSVPath);
            if (f.exists()) {
                byte[] sandBoxContent = verifier.getSignedData(sandBoxMMSVPath);
                if (sandBoxContent != null) {
                    byte[] localContent = verifier.getSignedData(mmsvPath);
                    return Arrays.equals(localContent, sandBoxContent);
                }
            }
            
        } catch (Throwable e) {
            e.printStackTrace();
            return false;
        }
        
        return false;
    }

    /**
     * @brief mmsv.ini 파일을 샌드박스로 이용되는 외부 스토리지로 복사아혀 공유한다.
     * @param context
     * @return 0 - 성공<br/>
     *         2 - 이미 공유됨<br/>
     *         -1 - 예외 발생 <br/>
     *         -11 - 공유 디렉터리 생성 실패<br/>
     *         -18 - 공유된 mmsv.ini 로 생성된 인스턴스<br/>
     *         -26 - 권한 없음 <br/>
     *         -252 - mmsv.ini 파일 복사 실패<br/>
     */
    public int share(Context context) {
        
        if (isShared) {
            return -18;
        }
        
        // The check runs before any file work, so no directory or lock file is created without
        // permission.
        if (!isPermissionGranted(context, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            
            SDKLogger.normalLog(TAG, "Cannot share " + MMSV_FILE + ". Permission denied - write external storage.");
            return -26;
        }
        
        int result = -1;
        FileChannel src = null;
        FileChannel dest = null;
        RandomAccessFile lockFile = null;

        try {
            File dir = new File(sandBoxDirectory);
            if (!dir.exists()) {
                
                // mkdirs can fail because another process created the directory at the same
                // moment, so the directory is only treated as missing if it still does not exist
                // afterwards.
                if (!dir.mkdirs() && !dir.exists()) {
                    SDKLogger.normalLog(TAG, "Cannot make directory for sharing.");
                    return -11;
                }
            }

            lockFile = new RandomAccessFile(sandBoxMMSVLockPath, "rw");
            // The comparison and the copy both happen under the exclusive lock, so another process
            // cannot change the sandbox copy between them.
            lockFile.getChannel().lock();
            
            if (isAlreadyShared()) {
                
                // Already shared mmsv.ini
                SDKLogger.normalLog(TAG, "Already shared " + MMSV_FILE + ".");
                return 2;
            }
            
            src = new FileInputStream(mmsvPath).getChannel();
            dest = new FileOutputStream(sandBoxMMSVPath).getChannel();
            
            long size = src.size();
            
            // A single transferFrom call may move fewer bytes than requested; any short count is
            // treated as a failed copy rather than retried.
            long transferred = dest.transferFrom(src, 0, size);
            if (transferred == size) {
                
                // Success
                SDKLogger.normalLog(TAG, "Success to share " + MMSV_FILE + ".");
                result = 0;
            } else {
                
                // Copy failed.
                SDKLogger.normalLog(TAG, "Fail to share " + MMSV_FILE + ". transferred: " + transferred);
                result = -252;
            }
            
        } catch (Throwable t) {

            SDKLogger.normalLog(TAG, t.toString());
        } finally {

            SDKUtils.close(src);
            SDKUtils.close(dest);
            SDKUtils.close(lockFile);
        }
        
        // The partial file is deleted only after the locks and channels are released in the
        // finally block. An exception keeps the result at -1 and leaves the file in place.
        if (result == -252) {
            
            // Copy failed. Remains sandbox mmsv empty or invalid. Delete.
            try {
               new File(sandBoxMMSVPath).delete(); 
            } catch (Throwable t) {
                
                // Do ignore.
            }
        }
        
        return result;
    }
    
    private boolean isPermissionGranted(Context context, String permission) {
        
        // The permission is checked against the context's own package, so it reflects what this
        // app holds.
        if (context == null || permission == null) {
            
            return false;
        }
        
        int result = context.getPackageManager().checkPermission(permission, context.getPackageName());
        if (result == PackageManager.PERMISSION_GRANTED) {
            
            return true;
        }
        
        return false;
    }

    public int getInsideLiveTestApplication() {
        return insideLiveTestAppVersion;
    }

    public int getEarlyAdopterPercentage() {
        return earlyAdopterPercentage;
    }

    public String getInsideLiveTestExpiration() {
        return insideLiveTestExpDate;
    }

    /**
     * Both dates go through the same format, so the current time is reduced to today's date. A
     * date equal to today is not expired, and only a later day is. A parse failure is printed and
     * reported as not expired.
     */
    public boolean isExpired(String date) {
        
        if (date == null) {
            
            throw new IllegalArgumentException("date cannot be null.");
        }
        
        try {
            SimpleDateFormat sdf = new SimpleDateFormat(EXPIRATION_DATE_PATTERN, Locale.getDefault());
            Date expirationDate = sdf.parse(date);
            // Formatting and reparsing drops the time of day, so the comparison works on whole
            // days only.
            Date now = sdf.parse(sdf.format(new Date()));
            
            if (now.compareTo(expirationDate) > 0) {
                
                return true;
            }
            
        } catch (Throwable t) {
            
            t.printStackTrace();
        }
        
        return false;
    }

    public String getEarlyAdopterExpiration() {
        return earlyAdopterExpDate;
    }

    /**
     * Clears this instance and drops the singleton under the class lock, so a later initialize
     * builds a fresh one from disk.
     */
    void destroy() {
        synchronized (MMSVManager.class) {
            clear();
            INSTANCE = null;
        }
    }
    
    /**
     * Only clears this instance and leaves the singleton reference untouched, which suits
     * instances from getSharedInstance.
     */
    public void close() {
        clear();
    }

    /**
     * Nulls the caches, parsed data and helpers. After this the lookup methods cannot be used, and
     * the app category, internal app map and sampling flags keep their last values.
     */
    private void clear() {

        if (minAPILevels != null) {
            minAPILevels.clear();
            minAPILevels = null;
        }
        
        if (maxAPILevels != null) {
            maxAPILevels.clear();
            maxAPILevels = null;
        }
        
        if (latestBuilds != null) {
            latestBuilds.clear();
            latestBuilds = null;
        }
        
        if (mmsvData != null) {
            mmsvData.clear();
            mmsvData = null;
        }
        
        verifier = null;
        iniParser = null;
        mmsvPath = null;
        modifiedTime = 0;
        isShared = false;
        
        insideLiveTestAppVersion = -18;
        earlyAdopterPercentage = 0;
        insideLiveTestExpDate = null;
        earlyAdopterExpDate = null;
        avOperationCtrlFlag = 0;
    }

    public int getAppCategoryInfo() {
        return insideLiveTestAppCategory;
    }

    public HashMap<String, Integer> getInteranlAppInfo() {
        return internalAppInfoMap;
    }

    /**
     * Reads under the class lock so it cannot overlap a reparse in update. A stored 0, or no entry
     * at all, throws rather than returning a counter.
     */
    int getLatestBuildCounter(int engine) {
        if (engine < 0 || engine >= ID.MAX) {
            
            throw new IllegalArgumentException("Invalid parameter.");
        }

        synchronized (MMSVManager.class) {
            
            int counter = latestBuilds.get(engine);
            if (counter == EMPTY) {
                
                throw new IllegalStateException("Did not set latest engine build counter.");
            }
            
            return counter;
        }
    }
    
    
    /**
     * Picks one engine's token from a comma list. For "12, ,30": engine 0 gives 12, engine 1 gives
     * 0 because the blank token is ignored, engine 2 gives 30, and engine 3 gives -231 because
     * there are only three tokens. A token like "x" also gives -231.
     */
    private int getBuildCounter(String counters, int engine) {
        
        int buildCounter = -231;
        String[] engines = counters.split(ENGINE_TOKENIZER);
        
        if (engines.length > engine) {
            
            try {
                String sCounter = engines[engine].trim();
                if (sCounter.length() == EMPTY) {
                    
                    // No value. Ignored.
                    buildCounter = 0;
                } else {
                    
                    buildCounter = Integer.parseInt(sCounter);
                }
            } catch (Throwable t) {
                
                t.printStackTrace();
            }
        }
        return buildCounter;
    }
    
    /**
     * Returns the cached level for the engine, or computes it on first use. That cached value is
     * returned later whatever latestBuilden is passed, until the next parse clears the cache.
     */
    int getSupportedMinAPILevel(int engine, int latestBuilden) {
        
        if (engine < 0 || engine >= ID.MAX || latestBuilden <= 0) {
            
            throw new IllegalArgumentException("Invalid parameter.");
        }
        
        synchronized (MMSVManager.class) {
            
            int counter = minAPILevels.get(engine);
            if (counter == EMPTY) {
                
                counter = setMinAPILevel(engine, latestBuilden);
            }
            
            return counter;
        }
    }
    
    /**
     * Same caching rule as the minimum lookup. The computed value depends on the latestBuilden
     * given on the call that filled the cache.
     */
    int getSupportedMaxAPILevel(int engine, int latestBuilden) {
        
        if (engine < 0 || engine >= ID.MAX || latestBuilden <= 0) {
            
            throw new IllegalArgumentException("Invalid parameter.");
        }
        
        synchronized (MMSVManager.class) {
            
            int counter = maxAPILevels.get(engine);
            if (counter == EMPTY) {
                
                counter = setMaxAPILevel(engine, latestBuilden);
            }
            
            return counter;
        }
    }

    /**
     * Walks the numeric keys of the maximum section in ascending order. For {21: "5,5,5", 23:
     * "8,8,8", 26: "12,12,12"}, engine 0 and latest build 9 give 21, then 23, then 26 whose
     * counter 12 exceeds 9, so the result is 26−1=25. If no counter exceeds the build, the highest
     * key is returned.
     */
    private int setMaxAPILevel(int engine, int latestBuilderEngine) {
        
        if (mmsvData == null) {
            
            throw new IllegalStateException(MMSVManager.class.getSimpleName() + " is destroyed.");
        }
        
        if (maxAPILevels.get(engine) != EMPTY) {
            
            return maxAPILevels.get(engine);
        }
        
        Enumeration<String> propertyNames = getPropertySortedKeys(MAX_API_SECTION);
        if (propertyNames == null) {
            
            return -231;
        }
        
        int apiLevel = -231;
        while (propertyNames.hasMoreElements()) {
            
            String key = propertyNames.nextElement();
            String value = mmsvData.get(MAX_API_SECTION).getProperty(key);
            int counter = getBuildCounter(value, engine);
            // A counter of zero or less, which includes blank and unreadable tokens, means the
            // level does not apply to this engine and is skipped.
            if (counter <= 0) {
                
                continue;
            }
            
            try {
                
                apiLevel = Integer.parseInt(key);
                if (counter > latestBuilderEngine) {
                    
                    apiLevel -= 1;
                    break;
                }
                
            } catch (Throwable t) {
                
                t.printStackTrace();
                apiLevel = -231;
                break;
            }
        }
        
        // Only positive levels are cached, so a -231 result is computed again on every call.
        if (apiLevel > 0) {
            
            maxAPILevels.put(engine, apiLevel);
        }
        
        return apiLevel;
    }
    
    /**
     * Keeps the highest key whose counter does not exceed the latest build. With the same data
     * {21:5, 23:8, 26:12} and build 9, it records 21, then 23, and stops at 26, giving 23. If the
     * first usable counter already exceeds the build, the result stays -231.
     */
    private int setMinAPILevel(int engine, int latestBuilderEngine) {
        
        if (mmsvData == null) {
            
            throw new IllegalStateException(MMSVManager.class.getSimpleName() + " is destroyed.");
        }
        
        if (minAPILevels.get(engine) != EMPTY) {
            
            return minAPILevels.get(engine);
        }
        
        Enumeration<String> propertyNames = getPropertySortedKeys(MIN_API_SECTION);
        if (propertyNames == null) {
            
            return -231;
        }
        
        int apiLevel = -231;
        while (propertyNames.hasMoreElements()) {
            
            String key = propertyNames.nextElement();
            String value = mmsvData.get(MIN_API_SECTION).getProperty(key);
            int counter = getBuildCounter(value, engine);
            if (counter <= 0) {
                
                continue;
            }
            
            // Keys are ascending, so once a level needs a newer build than the one installed,
            // every later level is out of reach too.
            if (counter > latestBuilderEngine) {
                
                break;
            }
            
            try {
                
                apiLevel = Integer.parseInt(key);
                
            } catch (Throwable t) {
                
                t.printStackTrace();
                apiLevel = -231;
                break;
            }
        }
        
        if (apiLevel > 0) {
            
            minAPILevels.put(engine, apiLevel);
        }
        
        return apiLevel;
    }

    /**
     * Returns the section's integer keys in numeric order, or null when the section is missing or
     * empty. A section with no numeric keys yields an empty enumeration, so the callers' loops
     * never run. The annotation covers Properties.stringPropertyNames, which Android added at the
     * Gingerbread API level.
     */
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    private Enumeration<String> getPropertySortedKeys(String section) {
        
        if (section == null) {
            
            return null;
        }
        
        Properties properties = mmsvData.get(section);
        if (properties == null || properties.size() == EMPTY) {
            
            return null;
        }
        
        Vector<String> vec = new Vector<String>();
        
        // 숫자 키만 수집한다.
        for (String key : properties.stringPropertyNames()) {
            // Non-numeric keys are dropped here, which lets the comparator parse every remaining
            // key without failing.
            try {
                
                Integer.parseInt(key);
                vec.add(key);
            } catch (Throwable t) {
                
                // ignore
            }
        }
        
        // Numeric rather than string order: "9", "100", "10" sort as 9, 10, 100, whereas string
        // order would put "10" and "100" before "9".
        Collections.sort(vec, new Comparator<String>() {
            
            @Override
            public int compare(String lhs, String rhs) {
                
                int leftInt = Integer.parseInt(lhs);
                int rightInt = Integer.parseInt(rhs);
                
                return leftInt < rightInt ? -1 : (leftInt > rightInt ? 1 : 0);
            }
        });
        
        return vec.elements();
    }    
    
    /**
     * When the section is absent the crash-log flag stays false. When the activation value is 1
     * and this app appears in the package list, the flag is set from a per-mille ratio. An
     * activation other than 1 leaves the flag false without checking packages.
     */
    void setSuarezCrashLog() throws InvalidPropertiesFormatException {
        Properties suarez = mmsvData.get(SUAREZ_CRASH_LOG_SECTION);
        suarezCrashAvailability = false;
        if (suarez == null) {
            return;
        }
        
        String activation = suarez.getProperty(ACTIVATION_KEY);
        if (activation == null) {
            throw new InvalidPropertiesFormatException("Invalid " + MMSV_FILE + " - Invalid SuarezCrash Activation.");
        }

        try {
            int activationNumber = Integer.parseInt(activation);
            
            if (activationNumber != ACTIVATION_VALUE_ON) {
                return;
            }
        } catch (Throwable t) {
            throw new InvalidPropertiesFormatException("Invalid " + MMSV_FILE + " - Invalid  SuarezCrash activation number format.");
        }

        String packageNames = suarez.getProperty(PACKAGES_KEY);
        if (packageNames == null) {
            throw new InvalidPropertiesFormatException("Invalid " + MMSV_FILE + " - Invalid SuarezCrash Packages.");
        }
        
        try {
            String[] pkgNameArray = packageNames.split(ENGINE_TOKENIZER);
            for (String pkgName : pkgNameArray) {
                // Only the first matching package entry is evaluated; the loop breaks after it.
                if (pkgName.trim().equals(PACKAGE_NAME)) {

                    String ratio = suarez.getProperty(RATIO_KEY);
                    if (ratio == null) {
                        throw new InvalidPropertiesFormatException("Invalid " + MMSV_FILE + " - Invalid SuarezCrash Ratio.");
                    }
                    
                    int ratioNumber = Integer.parseInt(ratio);
                    // The ratio is per mille: 0 always disables, 1000 always enables, and values
                    // between them sample.
                    if (ratioNumber < 0 || ratioNumber > 1000) {
                        throw new InvalidPropertiesFormatException("Invalid " + MMSV_FILE + " - Invalid  SuarezCrash ratio number format.");
                    } else if (ratioNumber == 0) {
                        suarezCrashAvailability = false;
                    } else if (ratioNumber == 1000) {
                        suarezCrashAvailability = true;
                    } else {
                        String androidId = MetadataManager.getString(MetadataManager.ID.METADATA_ID_ANDROID_ID);
                        if (androidId == null) {
                            suarezCrashAvailability = false;                                
                        } else {
                            
                            long time = System.currentTimeMillis();
                            // Drops the first two characters of the ID and reads the rest as
                            // hexadecimal; anything that fails there is caught below and reported
                            // as a format error.
                            String shortAndroidId = androidId.substring(2);
                            BigInteger bi = new BigInteger(shortAndroidId, 16);
                    
                            // The sum can overflow or be negative, so the absolute value keeps the
                            // remainder in 0 to 999. With a ratio of 250 and a sum ending in 437,
                            // 437 is not below 250, so sending stays off. Because the time is
                            // included, each parse may decide differently.
                            long adopterId = Math.abs((time + bi.longValue()) % 1000);
                            if (adopterId < ratioNumber) {
                                
                                // Send enable
                                SDKLogger.normalLog(TAG, "SuarezCrash ratio percentage: " + ratioNumber + ", adopter id: " + adopterId);
                                suarezCrashAvailability = true;
                            } else {
                                
                                // send disable
                                suarezCrashAvailability = false;
                            }
                        }
                    }
                    
                    break;
                }
            }
        } catch (Throwable t) {
            // Catches the ratio parse, the ID conversion and the exceptions thrown inside the try,
            // so all of them surface with this one message.
            throw new InvalidPropertiesFormatException("Invalid " + MMSV_FILE + " - Invalid  SuarezCrash ratio number format.");
        }
    }

    public boolean getSuarezCrashSendAvailability() {
        return suarezCrashAvailability;
    }

    /**
     * Stores the package list and ratio only when the section exists and its activation is 1.
     * Whether this app is included is decided later by checkThreatPermissionSend.
     */
    private void setThreatPermissionReport() throws InvalidPropertiesFormatException {
        Properties tp = mmsvData.get(THREAT_PERMISSION_REPORT_SECTION);
        threatPermissionPackages = null;
        threatPermissionRatio = 0;
        if (tp == null) {
            return;
        }
        String activation = tp.getProperty(ACTIVATION_KEY);
        if (activation == null) {
            throw new InvalidPropertiesFormatException("Invalid " + MMSV_FILE + " - Invalid ThreatPermission Activation.");
        }

        try {
            int activationNumber = Integer.parseInt(activation);
            if (activationNumber != ACTIVATION_VALUE_ON) {
                return;                
            }
        } catch (Throwable t) {
            throw new InvalidPropertiesFormatException("Invalid " + MMSV_FILE + " - Invalid  ThreatPermission activation number format.");
        }

        String packageNames = tp.getProperty(PACKAGES_KEY);
        if (packageNames == null) {
            throw new InvalidPropertiesFormatException("Invalid " + MMSV_FILE + " - Invalid ThreatPermission Packages.");
        }
        String[] pkgNameArray = packageNames.split(ENGINE_TOKENIZER);
        // split drops trailing empty strings, so a value of only commas such as ",," gives zero
        // tokens and throws, while an empty value gives one empty token and passes.
        if (pkgNameArray.length == 0) {
            throw new InvalidPropertiesFormatException("Invalid " + MMSV_FILE + " - Invalid ThreatPermission Packages format.");
        }
        
        int ratioNumber = 0;
        String ratio = tp.getProperty(RATIO_KEY);
        if (ratio == null) {
            throw new InvalidPropertiesFormatException("Invalid " + MMSV_FILE + " - Invalid ThreatPermission Ratio.");
        }
        try {
            ratioNumber = Integer.parseInt(ratio);
            if (ratioNumber < 0 || ratioNumber > 1000) {
                throw new InvalidPropertiesFormatException("Invalid " + MMSV_FILE + " - Invalid ThreatPermission Ratio Range.");
            }
        } catch (Throwable t) {
            throw new InvalidPropertiesFormatException("Invalid " + MMSV_FILE + " - Invalid ThreatPermission Ratio format.");
        }
        threatPermissionPackages = pkgNameArray;
        threatPermissionRatio = ratioNumber;
    }

    /**
     * Reads this app's entry as "build,expiration", for example "0,<yyyyMMdd>". An absent section
     * or entry, or an expired date, leaves detection off, and a value without exactly two tokens
     * throws.
     */
    private void setThreatPermissionDetect() throws InvalidPropertiesFormatException{
		Properties tp = mmsvData.get(THREAT_PERMISSION_DETECT_SECTION);
		threatPermissionDetectAvailability = false;
		if (tp == null) {
			return;
		}
		
        String packageNames = tp.getProperty(PACKAGE_NAME);
        if (packageNames == null) {
            return;
        }
        
        String tokens[] = packageNames.split(ENGINE_TOKENIZER);
        if (tokens.length != 2) {
            throw new InvalidPropertiesFormatException("Invalid " + MMSV_FILE + " - Invalid Threat Permission format.");
        }
        
        String expirationDate = tokens[1].trim();
        if (!isValidExpDateFormat(expirationDate)) {
            throw new InvalidPropertiesFormatException("Invalid " + MMSV_FILE + " - Invalid Threat Permission expiration.");
        }
        if (isExpired(expirationDate)) {
            
            // expired.
            return;
        }
        
        int buildVersion = Integer.parseInt(tokens[0].trim());
        // A build of 0 enables detection for any installed version of the app; any other value
        // must equal the installed versionCode.
        if (buildVersion == 0) {
            
           threatPermissionDetectAvailability = true; 
        } else {

            try {
                int current = context.getPackageManager().getPackageInfo(PACKAGE_NAME, 0).versionCode;
                if (current == buildVersion) {
                    
                    threatPermissionDetectAvailability = true;
                } 
            } catch (PackageManager.NameNotFoundException e) {
                threatPermissionDetectAvailability = false;
            }
        }
    }
    
    /**
     * Called only from update after a successful parse, so the flag stays false on a newly
     * constructed instance. Every matching package entry re-evaluates the flag, so with duplicates
     * the last roll decides.
     */
    void checkThreatPermissionSend() {
        threatPermissionAvailability = false;
        if (threatPermissionPackages == null) {
            return;
        }
        
        for (String s : threatPermissionPackages) {
            if (s.trim().equals(PACKAGE_NAME)) {
                if (threatPermissionRatio == 0) {
                    // Not send
                    threatPermissionAvailability = false;
                } else if (threatPermissionRatio == 1000) {
                    // Send enable
                    threatPermissionAvailability = true;
                } else {
                    String androidId = MetadataManager.getString(MetadataManager.ID.METADATA_ID_ANDROID_ID);
                    if (androidId == null) {
                        threatPermissionAvailability = false;
                        return;
                    } else {
                        long time = System.currentTimeMillis();
                        // Same sampling as the crash-log ratio, but nothing here catches a failure
                        // in the ID conversion; it propagates to update, which then returns -1.
                        String shortAndroidId = androidId.substring(2);
                        BigInteger bi = new BigInteger(shortAndroidId, 16);
                
                        long adopterId = Math.abs((time + bi.longValue()) % 1000);
                        if (adopterId < threatPermissionRatio) {
                            
                            // Send enable
                            threatPermissionAvailability = true;
                        } else {
                            
                            // send disable
                            threatPermissionAvailability = false;
                        }
                    }
                }
            }
        }
    }

    public boolean getThreatPermissionSendAvailability() {
        return threatPermissionAvailability;
    }
    
    public boolean getThreatPermissionDetectAvailability() {
    	return threatPermissionDetectAvailability;
    }

    /**
     * An absent section or flag keeps the default 0 and only logs it; a flag that is present but
     * cannot be parsed fails the whole parse.
     */
    private void setAvOperationControl() throws InvalidPropertiesFormatException {
        Properties tp = mmsvData.get(AV_OPERATION_CTRL);
        avOperationCtrlFlag = 0;
        if (tp == null) {
            SDKLogger.normalLog(TAG, "no avOperationCtrlFlag, use default");
            return;
        }
        
        String flag = tp.getProperty(FLAG);
        if (flag == null) {
            SDKLogger.normalLog(TAG, "avOperationCtrlFlag fail : no flag value, use default");
            return;
        }

        int flagNumber = 0;
        try {
            // "0x1F" becomes "1F" and is read as hexadecimal 31, while "31" is read as decimal 31.
            // A bare "0x" is not longer than two characters, so it goes to the decimal parse and
            // throws.
            if (flag.length() > 2 && flag.substring(0, 2).equalsIgnoreCase("0x")) {
                flag = flag.substring(2);
                flagNumber = Integer.parseInt(flag.trim(), 16);
            } else {
                flagNumber = Integer.parseInt(flag.trim(), 10);
            }
        } catch (Throwable t) {
            SDKLogger.normalLog(TAG, "avOperationCtrlFlag fail : " + t.getMessage());
            throw new InvalidPropertiesFormatException("Invalid " + MMSV_FILE + " : AV operation control flag : " + flag);
        }
        avOperationCtrlFlag = flagNumber;
        SDKLogger.normalLog(TAG, "avOperationCtrlFlag : 0x" + Integer.toHexString(avOperationCtrlFlag));
    }

    public int getAvOperationCtrlFlag() {
        return avOperationCtrlFlag;
    }
    
    /**
     * Reparses the file and recomputes the threat-permission flag while holding the class lock,
     * the same lock the API level getters use. Any failure is printed and returns -1; success
     * returns 0.
     */
    int update() {
        try {
            synchronized (MMSVManager.class) {
                parseMMSV();
                checkThreatPermissionSend();
            }
        } catch (Throwable t) {
            t.printStackTrace();
            return -1;
        }
        return 0;
    }
}

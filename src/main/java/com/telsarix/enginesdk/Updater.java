/*
 * Manages one process-wide Updater bound to an Android Context: the engine's native updater
 * library and its Suarez data are prepared, loaded, licensed and then driven through
 * authentication and update jobs. setContext is the entry point and must run first. It builds the
 * instance, which copies the native library, code.prod and the Suarez zip assets into the app's
 * files directory and backs up the Suarez conf files. It then loads the library through
 * EngineManagerWrapper, validates the base and add-on licenses, and records the engine's operation
 * flag. The public operations call checkEngineState, wrap their work in SDKCommandManager command
 * records, and either query native and cached engine info or register WorkObjects with a
 * WorkManager whose done() hands results to user callbacks. Static paths, licenses, INSTANCE and
 * MANAGER are shared by all calls; unload and destroy clear them.
 */
package com.telsarix.enginesdk;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.ConditionVariable;
import android.os.Environment;

import com.telsarix.enginesdk.exception.PatchRequiredException;
import com.telsarix.enginesdk.rc.RootCheckElement;
import com.telsarix.enginesdk.rc.RootCheckInfo;
import com.telsarix.enginesdk.up.AuthCallback;
import com.telsarix.enginesdk.up.AuthElement;
import com.telsarix.enginesdk.up.AuthResult;
import com.telsarix.enginesdk.up.EngineManagerWrapper;
import com.telsarix.enginesdk.up.UpdateAsyncTask;
import com.telsarix.enginesdk.up.UpdateCallback;
import com.telsarix.enginesdk.up.UpdateElement;
import com.telsarix.enginesdk.up.UpdateResult;
import com.telsarix.enginesdk.up.UpdateTaskObserver;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CountDownLatch;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.JSONException;

/**
 * <code>Updater</code> 클래스는 엔진을 업데이트하는 기능을 제공하는 클래스 입니다.
 * 
 * <p>사용 가능한 메소드는 다음과 같습니다.</p>
 * <li>{@link #authenticate(AuthElement, AuthCallback)} : 라이선스를 인증한다.</li>
 * <li>{@link #update(UpdateElement, UpdateCallback)} : 업데이트를 진행한다. </li>
 * <li>{@link #cancel()} : 업데이트를 취소한다. </li>
 * <li>{@link #getUpdaterVersion()} : Updater 버전을 얻어온다. </li>
 * <li>{@link #getSuarezVersion()} : Suarez 버전을 얻어온다. </li>
 * <li>{@link #isEnginePatchable()} : SDK에 대한 패치의 사용 가능 여부를 판별한다.</li>
 * 
 */
public class Updater extends SDKContext {

	/**
	 * Used as the log tag on every SDKLogger call here and returned as the module name by
	 * getModuleName.
	 */
	private static final String TAG = "UP";
	/**
	 * Name of the zipped conf asset; the static block joins it to the engine asset path, and
	 * setupSuarez unpacks it into the working Suarez directory.
	 */
	static final String SUAREZ_CONF = "SUarezConf";
	/**
	 * Relative folder under external storage; getSuarezLogPathInSdcard appends the package name
	 * and "log/" to it.
	 */
	private static final String SDCARD_INTERNAL_PATH_OF_SUAREZ = "TelsaRix/SUarez/";
	/**
	 * default updater lib name
	 */
	static final String LIB_NAME = "libupdater.so";
	
	/**
	 * for packed updater lib name
	 */
	static final String PACKED_LIB_NAME = "libupdater_";
	/**
	 * The name the packed per-ABI library asset is extracted under, via libMap in the constructor;
	 * copyFileFromUnderscore then copies it to LIB_NAME, which load passes to the native loader.
	 */
	static final String LIB_NAME_UNDERSCORE = "libupdater_.so";
	
	/**
	 * Subfolder of the command log directory that holds native command history, returned by
	 * getCommandHistoryNativePath.
	 */
	static final String NATIVE_MODULE_DIR = "upn";
	/**
	 * Shared subfolder name for this module's error history, debug log and command history
	 * directories.
	 */
	static final String MODULE_DIR = "up";
	/**
	 * Folder under the engine's "cmd/" directory; the constructor empties it, and
	 * makeSuarezCrashFile expects exactly one command file in it.
	 */
	static final String SUAREZ_CMD_DIR = "suarezn";
	/**
	 * Folder under the engine's "log/" directory where makeCrashFile writes logcat dumps for the
	 * crash client.
	 */
	static final String SUAREZ_DUMP_DIR = "suarez";
	
	/**
	 * Used as the per-ABI Suarez zip asset name, as the working directory name, and as the root of
	 * each report exclusion path.
	 */
	static final String SUAREZ = "SUarez";
	/**
	 * code.prod file name
	 */
	static final String CODE_PROD_NAME = "code.prod";	
	/**
	 * These five asset paths build on one another, so they are assigned in order in the static
	 * block rather than inline.
	 */
	static final String ASSET_INTERNAL_PATH_OF_SUAREZ;
	static final String ASSET_INTERNAL_PATH_OF_TELSARIX_ENGINE;
	static final String ASSET_INTERNAL_PATH_OF_TELSARIX;
	static final String ASSET_INTERNAL_PATH_OF_SUAREZ_CONF;
	static final String ASSET_INTERNAL_PATH_OF_CODE_PROD;
	/**
	 * return value for network not connected
	 */
	static int NETWORK_NOT_CONNECTED = -1;
	/**
	 * Backup folder inside the working Suarez directory; the constructor copies the conf files
	 * into it, and a successful cancel copies them back.
	 */
	static final String SUAREZ_CONF_BACK_UP_DIR = "suarezConfBackUp";
	
	// Directories excluded from reports.
	static final String[] REPORT_EXCLUSION_DIRS;
	
	/**
	 * Set by every constructor run; load passes it to MANAGER.loadUpdater.
	 */
	private static String UPDATER_PATH;
	private static String UPDATER_PATH_UNDERSCORE;
	private static String ERROR_HISTORY_DIR_PATH;
	private static String WORKING_DIR_OF_TELSARIX;
	private static String WORKING_DIR_OF_SUAREZ;
	private static String WORKING_DIR_OF_SUAREZ_CMD;
	private static String WORKING_DIR_OF_SUAREZ_DUMP;
	private static String WORKING_DIR_OF_SUAREZ_BU;
	/**
	 * Counts Suarez crash uploads for the life of the process; sendSuarezCrashFile stops uploading
	 * once it reaches 5, and destroy does not reset it.
	 */
	private static int SUAREZ_CRASH_FILE_SEND_NUM = 0;
	/**
	 * Volatile so the double-checked locking in setContext sees a fully built instance.
	 */
	private static volatile Updater INSTANCE;
	/**
	 * Native bridge created by the constructor; destroy and a successful unload set it to null.
	 */
	private static EngineManagerWrapper MANAGER;
	/**
	 * Paths relative to the working Suarez directory that backUpSuarezConf copies in either
	 * direction.
	 */
	static final String[] SUAREZ_CONF_FILES = new String[] { "conf/bldinfo.ini", "share/section.ini",
			"share/ds.svr", "share/ds.svr.ahc" };
	
	/**
	 * Stored by setContext before validation; update passes it to UpdateAsyncTask and uses it as
	 * the key for one-time expiry reports.
	 */
	private static String baseLicense_;
	/**
	 * Set through setAddOnLicense; setContext validates it and updateAddOnOperationFlag
	 * authenticates each entry. null means no add-on licenses, and unload sets it back to null.
	 */
	private static String[] addOnLicenses_;
	
	static {
		// With "/" as the separator, these give "telsarix/", "telsarix/engine/",
		// "telsarix/engine/SUarez", "telsarix/engine/SUarezConf" and "telsarix/engine/code.prod".
		ASSET_INTERNAL_PATH_OF_TELSARIX = "telsarix" + File.separator;
		ASSET_INTERNAL_PATH_OF_TELSARIX_ENGINE = ASSET_INTERNAL_PATH_OF_TELSARIX + "engine" + File.separator;
		ASSET_INTERNAL_PATH_OF_SUAREZ = ASSET_INTERNAL_PATH_OF_TELSARIX_ENGINE + SUAREZ;
		ASSET_INTERNAL_PATH_OF_SUAREZ_CONF = ASSET_INTERNAL_PATH_OF_TELSARIX_ENGINE + SUAREZ_CONF;
		ASSET_INTERNAL_PATH_OF_CODE_PROD = ASSET_INTERNAL_PATH_OF_TELSARIX_ENGINE + CODE_PROD_NAME;
		// Each entry sits under "SUarez/", for example "SUarez/tools", and is returned by
		// getExclusionsFromReports.
		REPORT_EXCLUSION_DIRS = new String[] { SUAREZ + File.separator + "tools",
				SUAREZ + File.separator + "down", SUAREZ + File.separator + "update", 
				SUAREZ + File.separator + "backup" };
	}
	
	private Context context;
	private WorkManager workManager;
	/**
	 * Non-null while an update job is registered; update returns -3 while it is set. The job's
	 * done() clears it, and so does its cancel() when the native cancel returns 0.
	 */
	private WorkObject updateObject = null;
	private SDKCommandManager commandManager;
	private MMSVManager mmsvManager;
	private SuarezCrashClient suarezCrashClient;
	private TDSManager tdsManager;
	/**
	 * cancel(boolean) sets this to false for one call so the update job's cancel() skips its
	 * command log.
	 */
	private boolean cmdLogLoggable = true;
	
	/**
	 * Shared singleton that receives the base operation flag in setContext and add-on flags in
	 * updateAddOnOperationFlag.
	 */
	private static SDKOperationManager operationManager = SDKOperationManager.getInstance();

	/**
	 * Prepares the files in a fixed order: the working paths are set, the packed library is
	 * extracted as libupdater_.so and copied to libupdater.so, code.prod is copied, the Suarez
	 * zips are unpacked, the conf files are backed up and the cmd directory is reset. Any
	 * IOException aborts construction, so setContext leaves INSTANCE null. The instance ends in
	 * state 257.
	 */
	private Updater(Context context) throws IOException, JSONException {
		super(context);
		
		this.context = context;
		MANAGER = new EngineManagerWrapper(this);
		
		// The ABI picks the per-ABI asset subfolder for both the packed library and the Suarez
		// zip.
		String abi = EngineManagerWrapper.getCurrentABI();			
		// The parts are joined as plain strings, so no separator is added around
		// WORKING_DIR_OF_ENGINE here.
		UPDATER_PATH = context.getFilesDir() + WORKING_DIR_OF_ENGINE + LIB_NAME;
		UPDATER_PATH_UNDERSCORE = context.getFilesDir() + WORKING_DIR_OF_ENGINE + LIB_NAME_UNDERSCORE;
		ERROR_HISTORY_DIR_PATH = getErrorHistoryDirectory(context) + MODULE_DIR;
		WORKING_DIR_OF_TELSARIX = context.getFilesDir() + File.separator + ASSET_INTERNAL_PATH_OF_TELSARIX;
		WORKING_DIR_OF_SUAREZ = context.getFilesDir() + File.separator + ASSET_INTERNAL_PATH_OF_SUAREZ;
		WORKING_DIR_OF_SUAREZ_CMD = context.getFilesDir() + WORKING_DIR_OF_ENGINE + "cmd/" + SUAREZ_CMD_DIR;
		// The trailing separator lets makeCrashFile append a file name directly with "%s%s".
		WORKING_DIR_OF_SUAREZ_DUMP = context.getFilesDir() + WORKING_DIR_OF_ENGINE + "log/" + SUAREZ_DUMP_DIR
				+ File.separator;
		// With "/" as the separator this is "<filesDir>/telsarix/engine/SUarez/suarezConfBackUp".
		WORKING_DIR_OF_SUAREZ_BU = WORKING_DIR_OF_SUAREZ + File.separator + SUAREZ_CONF_BACK_UP_DIR;
		
		File scUpdate = new File(UPDATER_PATH_UNDERSCORE);
		File lib = new File(UPDATER_PATH);
		
		// Maps the ABI-specific packed library asset to the file name libupdater_.so for the
		// inherited initialize; copyFileFromUnderscore throws if that file does not exist
		// afterwards.
		HashMap<String, String> libMap = new HashMap<String, String>();
		libMap.put(ASSET_INTERNAL_PATH_OF_TELSARIX_ENGINE + abi + File.separator + PACKED_LIB_NAME, LIB_NAME_UNDERSCORE);
		
		initialize(libMap);
		copyFileFromUnderscore(scUpdate, lib);
		copyCodeProd();
		// Both zips unpack into the same working directory, the per-ABI Suarez zip first and the
		// conf zip second; setupSuarez only rewrites files whose size differs from the zip entry.
		setupSuarez(WORKING_DIR_OF_SUAREZ, ASSET_INTERNAL_PATH_OF_TELSARIX_ENGINE + abi + File.separator + SUAREZ);
		setupSuarez(WORKING_DIR_OF_SUAREZ, ASSET_INTERNAL_PATH_OF_SUAREZ_CONF);
		// Runs after unpacking, so the backup matches the conf files now in the working directory.
		backUpSuarezConf(WORKING_DIR_OF_SUAREZ, WORKING_DIR_OF_SUAREZ_BU);
		createSuarezCmdAndDumpDir();
		
		commandManager = new SDKCommandManager(this);
		mmsvManager = MMSVManager.getInstance();
		tdsManager = TDSManager.getInstance();
		suarezCrashClient = new SuarezCrashClient(WORKING_DIR_OF_SUAREZ_DUMP, context);
		workManager = new WorkManager();
		
		// Initial state after construction; load proceeds from any state that isLoadable accepts,
		// or from 65792.
		setState(257);
	}


	/**
	 * Copies each SUAREZ_CONF_FILES entry from src to dest when the dest copy is missing or its
	 * size or modified time differs, then gives the copy the source's modified time so the next
	 * call skips it. The constructor uses it for working to backup, and cancel for backup to
	 * working. Errors are only printed; on failure every listed file under dest is deleted.
	 */
	private void backUpSuarezConf(String src, String dest) {
		InputStream inputStream = null;
		FileOutputStream fileOutputStream = null;

		boolean isFailed = false;

		byte[] buffer = new byte[1024];

		try {
			long writeCount;
			File confDir = new File(dest);
			// If the directory cannot be created, control jumps to the catch block and the cleanup
			// in finally.
			if (!confDir.exists() && !confDir.mkdirs()) {
				throw new IOException("Failed mkdirs(" + dest + ")");
			}
			for (String path : SUAREZ_CONF_FILES) {
				String srcPath = src + File.separator + path;
				String destPath = dest + File.separator + path;
				File f = new File(srcPath);
				// A missing source file is skipped and the dest copy is left as it is.
				if (f.exists()) {
					long oldSize = f.length();
					long newSzie = new File(destPath).length();
					long oldDate = f.lastModified();
					long newDate = new File(destPath).lastModified();
					if (!(new File(destPath).exists()) || oldSize != newSzie || oldDate != newDate) {
						if (!new File(destPath).getParentFile().exists() && !new File(destPath).getParentFile().mkdirs()) {
							throw new IOException("Failed mkdirs(" + destPath + ")");
						}
						inputStream = new FileInputStream(srcPath);
						fileOutputStream = new FileOutputStream(destPath);
						writeCount = 0;
						int readCount;
						while ((readCount = inputStream.read(buffer)) != -1) {
							fileOutputStream.write(buffer, 0, readCount);
							writeCount += readCount;
						}

						// A copy whose byte count differs from the source length counts as failed,
						// for example 900 bytes written for a 1024-byte source.
						if (oldSize != writeCount) {
							throw new IOException("Failed to copy file(" + destPath + ")");
						}

						if (!(new File(destPath)).setLastModified(oldDate)) {
							throw new IOException("Failed to set modified time(" + destPath + ")");
						}

						// The streams are set to null after each file so the finally block only
						// closes streams still open when an error occurred.
						SDKUtils.close(inputStream);
						inputStream = null;
						SDKUtils.close(fileOutputStream);
						fileOutputStream = null;
					}
				}
			}
		} catch (Exception e) {
			isFailed = true;
			e.printStackTrace();
		} finally {
			SDKUtils.close(inputStream);
			SDKUtils.close(fileOutputStream);

			// Cleanup deletes every listed file in dest, including files copied earlier in this
			// call; the next call recopies them because they are missing.
			if (isFailed) {
				for (String path : SUAREZ_CONF_FILES) {
					String destPath = dest + File.separator + path;
					File f = new File(destPath);
					if (f.exists()) {
						SDKUtils.delete(f);
					}
				}
			}
		}
	}
	
	/**
	 * Returns the native result code; setContext passes any negative value to
	 * handleInvalidLicense.
	 */
	private int checkAddOnLicensesValidity(String[] licenses, String packageName) {
		checkEngineState();
		return MANAGER.checkAddOnLicensesValidity(licenses, packageName);
	}
	
	/**
	 * Throws IllegalStateException when there is no instance, when the context is locked or when
	 * it is not runnable; the message shows the state in hex, for example 257 as "101".
	 */
	private void checkEngineState() {
		if (INSTANCE == null) {
			throw new IllegalStateException("Updater was not initialized.");
		}
		
		if (!isLocked() && isRunnable()) {			
			// continue
		} else {
			throw new IllegalStateException("Updater Context is not workRunnable. state: " + Integer.toHexString(getState()));
		}
	}
	
	private int checkLicenseValidity(String license, String packageName) {
		checkEngineState();
		return MANAGER.checkLicenseValidity(license, packageName);
	}
	
	/**
	 * Any IllegalArgumentException from the asset copy becomes an IOException, so the constructor
	 * fails with a single exception type.
	 */
	private void copyCodeProd() throws IOException {
		final String dest = context.getFilesDir() + WORKING_DIR_OF_ENGINE + CODE_PROD_NAME;
		
		try {
			SDKUtils.copyFromAsset(context, ASSET_INTERNAL_PATH_OF_CODE_PROD, dest, 0L);
		} catch (IllegalArgumentException e) {
			throw new IOException("code.prod file copy failed");
		}
	}
	
	/**
	 * Copies only when lib is missing or its modified time or length differs from scUpdate, then
	 * copies the time so later constructions skip the copy. On any IOException, including a
	 * missing scUpdate, lib is deleted and the exception is rethrown.
	 */
	private void copyFileFromUnderscore(File scUpdate, File lib) throws IOException {
		
		FileInputStream fileInputStream = null;
		FileOutputStream fileOutputStream = null;
		boolean isFailed = false;
		try {
			if (!scUpdate.exists()) {
				throw new IOException("Underscore file is not exists");
			}
			
			long time = scUpdate.lastModified();
			
			if (!lib.exists() || lib.lastModified() != time || lib.length() != scUpdate.length()) {				
				fileInputStream = new FileInputStream(scUpdate);
				fileOutputStream = new FileOutputStream(lib);
				if (!SDKUtils.copyStream(fileInputStream, fileOutputStream)) {
					throw new IOException("Failed to copy file");
				}
				
				if (!lib.setLastModified(time)) {
					throw new IOException("Failed to set modified time");
				}
			}
			
		} catch (IOException e) {
			isFailed = true;
			throw e;
		} finally {
			if (fileInputStream != null) {
				fileInputStream.close();
			}
			
			if (fileOutputStream != null) {
				fileOutputStream.close();
			}
			
			if (isFailed && lib.exists()){
				SDKUtils.delete(lib);
			}
		}
	}
	
	/**
	 * The cmd directory is deleted and recreated on each construction so old command files cannot
	 * affect makeSuarezCrashFile; the dump directory is only created when missing. mkdir needs the
	 * parent to exist, and failures are only printed.
	 */
	private void createSuarezCmdAndDumpDir() {
		try {
			File suarezCmd = new File(WORKING_DIR_OF_SUAREZ_CMD);
			if (suarezCmd.exists()) {
				SDKUtils.delete(suarezCmd);
				suarezCmd.mkdir();
			} else {
				suarezCmd.mkdir();
			}
			
			File suarezDump = new File(WORKING_DIR_OF_SUAREZ_DUMP);
			if (!suarezDump.exists()) {
				suarezDump.mkdir();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}		
	}
	
	/**
	 * Only clears the static references; nothing native is unloaded. setContext calls it when the
	 * integrity check fails.
	 */
	static void destroy() {
		INSTANCE = null;
		MANAGER = null;
	}
	
	protected static String getDebugLogPath(Context context) {
		return getDebugLogDirectory(context) + File.separator + MODULE_DIR;
	}
	
	protected static String[] getExclusionsFromReports() {
		return REPORT_EXCLUSION_DIRS;
	}
	
	static Updater getInstance() {
		return INSTANCE;
	}
	
	/**
	 * For package "a.b" this yields "<external storage>/TelsaRix/SUarez/a.b/log/".
	 */
	protected static String getSuarezLogPathInSdcard(Context context) {
		return Environment.getExternalStorageDirectory().getPath() + File.separator 
				+ SDCARD_INTERNAL_PATH_OF_SUAREZ + context.getPackageName() + File.separator + "log/";
	}
	
	/**
	 * Unloads and clears INSTANCE before throwing, so a rejected license leaves setContext free to
	 * run again. -1011, -1000 and -1012 become IllegalArgumentException, -401 becomes
	 * PatchRequiredException, and any other code becomes an IOException naming the code.
	 */
	private static void handleInvalidLicense(int code) throws PatchRequiredException, IOException {
		INSTANCE.unload();
		INSTANCE = null;
		
		if (code == -1011) {
			throw new IllegalArgumentException("Invalid license number.");
		} else if (code == -1000) {
			throw new IllegalArgumentException("Invalid license number or package name.");
		} else if (code == -1012) {
			throw new IllegalArgumentException("Invalid code.prod file.");
		} else if (code == -401) {
			throw new PatchRequiredException("Invalid code.prod version. Updater Patch required.");
		} else {
			throw new IOException("Failed checkLicenseValidity(error: " + code + ").");
		}
	}
	
	/**
	 * Returns -15 when an argument is null or zero, -1 on any failure and 0 after logcat has
	 * written the dump. The directory is emptied first so it holds only the new dump. The file is
	 * named "<cmd>_<androidId minus its first two chars>_<createTime>", for example androidId
	 * "xy1234" with createTime 1000 gives "<cmd>_1234_1000".
	 */
	private int makeCrashFile(String workingDir ,int cmd ,String androidId, long createTime) {
		final int RET_SUCCESS = 0;
		final int RET_FAIL = -1;		
		SimpleDateFormat dataFormat = new SimpleDateFormat("MM-ddHH:mm:ss.SSS", Locale.US);
		
		if (workingDir == null || cmd == 0 || androidId == null || createTime == 0) {
			return -15;
		}
		
		try {
			File suarezDump = new File(workingDir);
			// Only a path that does not exist reaches this branch, because isDirectory implies
			// exists.
			if (!(suarezDump.exists() || suarezDump.isDirectory())) {
				suarezDump.delete();
				return RET_FAIL;
			}
			
			File[] list = suarezDump.listFiles();
			if (list.length != 0) {
				for (File file : list) {
					SDKUtils.delete(file);
				}
			}
		
			// logcat's -t option takes this formatted time, so only fatal-priority (*:F) lines
			// logged from the command's request time on are written to the file.
			String date = dataFormat.format(new Date(createTime));
			String fileName = String.format(Locale.US, "%d_%s_%d", cmd, androidId.substring(2), createTime);
			String command = String.format(Locale.US, "logcat -f %s%s -t %s " + "*:F", workingDir, fileName, date);	
			
			// waitFor blocks until logcat has finished writing the file; destroy in finally ends
			// the process even if the wait is interrupted.
			Process process = Runtime.getRuntime().exec(command);
			try {
				process.waitFor();
			} finally {
				process.destroy();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return RET_FAIL;
		}
			
		return RET_SUCCESS;
	}
	
	/**
	 * Formats today's date moved by days as yyyyMMdd, or returns null on error. A negative days
	 * value points back in time; for example -3 gives the date three days ago. Callers use the
	 * result as the date key for sendErrorOnetime.
	 */
	private String makeDateStringFromToday(int days) {
		try {
			SimpleDateFormat dataFormat = new SimpleDateFormat("yyyyMMdd", Locale.US);
			Calendar cal = Calendar.getInstance();
			cal.add(Calendar.DATE, days);
			
			return dataFormat.format(cal.getTime());
		} catch (Throwable e) {
			SDKLogger.normalLog(TAG, "makeDateStringFromToday fail : " + e.getMessage());
			return null;
		}
	}
	
	/**
	 * Needs exactly one command file in the cmd directory. It reads that file's process id, thread
	 * id and request time, deletes the file, and writes a logcat dump only when logcat holds a
	 * "Fatal signal" line from that same process and thread. Otherwise it returns -1.
	 */
	private int makeSuarezCrashFile(int funcID, int errorCode) {
		final int RET_FAIL = -1;
		int cmd = 0;
		
		File suarezCmd = new File(WORKING_DIR_OF_SUAREZ_CMD);
				
		// Both conditions must hold, so this fails only when the path does not exist at all.
		if (!suarezCmd.exists() && !suarezCmd.isDirectory()) {
			suarezCmd.delete();
			return RET_FAIL;
		}
		File[] list = suarezCmd.listFiles(SDKCommandManager.COMMAND_NAME_FILTER);
		
		// With zero or several command files it cannot tell which call crashed, so it deletes them
		// all and gives up.
		if (list.length != 1) {
			for (File file: list) {
				SDKUtils.delete(file);
			}
			return RET_FAIL;
		} 
		
		// Packs funcID into bits 16 to 23, (ERROR | 3) into the top byte and the low 16 bits of
		// errorCode at the bottom. For funcID 8 and errorCode -1111 the low 24 bits are 0x08FBA9,
		// since -1111 & 0xffff is 0xFBA9.
		cmd = ((funcID & 0xff) << 16) | ((AHLOHAReport.FAULT_TYPE.ERROR | 3) << 24) | (errorCode & 0xffff);
		String androidId = MetadataManager.getString(MetadataManager.ID.METADATA_ID_ANDROID_ID);
		
		if (androidId == null) {
			return RET_FAIL;
		}
		
		final SDKCommandManager.CommandInfo commandInfo = SDKCommandManager.getCommandInfo(list[0]);
		
		if (commandInfo == null) {
			return RET_FAIL;
		}
		
		final int processID = commandInfo.processID;
		final int threadID = commandInfo.threadID;
		final long creTime = commandInfo.requestTime;
			
		// The command file is deleted before matching so the same command is never used for a
		// second dump.
		list[0].delete();

		boolean isCrashInfo = matchLogCatCrashInfo(processID, threadID);
		
		return isCrashInfo ? makeCrashFile(WORKING_DIR_OF_SUAREZ_DUMP, cmd, androidId, creTime) : RET_FAIL;
	}
	

	/**
	 * Reads a one-time dump (-d) of fatal-priority logcat in threadtime format and returns true at
	 * the first "Fatal signal" line whose pid and tid columns equal the arguments. A pid or tid of
	 * zero returns false at once, and any exception gives false.
	 */
	private boolean matchLogCatCrashInfo(int pid, int tid) {
		Process process = null;
		InputStream inputStream = null;
		InputStreamReader inputStreamReader = null;
		BufferedReader bufferedReader = null;
		boolean ret = false;
		
		// Group 1 is the pid and group 2 the tid in a line shaped like "MM-DD HH:MM:SS.mmm 1234
		// 1240 ... Fatal signal ...".
		Pattern p = Pattern.compile("\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}.\\d{3}\\s+(\\d+)\\s+(\\d+).*Fatal signal.*");
		
		if (pid == 0 || tid == 0){
			return ret;
		}
		
		try {
			process = Runtime.getRuntime().exec("logcat -v threadtime -d *:F");
			inputStream = process.getInputStream();
			inputStreamReader = new InputStreamReader(inputStream);
			bufferedReader = new BufferedReader(inputStreamReader);
			String read_line = null;
			
			while ((read_line = bufferedReader.readLine()) != null) {
				Matcher m = p.matcher(read_line);
				
				if(m.matches()) {					
					int tmpPid = Integer.parseInt(m.group(1));
					int tmpTid = Integer.parseInt(m.group(2));
					
					if (tmpPid == pid && tmpTid == tid) {
						ret = true;
						break;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			ret = false;
		} finally {
			// All readers and the process's other streams are closed, and the process destroyed,
			// whatever the outcome.
			SDKUtils.close(inputStream);
			SDKUtils.close(inputStreamReader);
			SDKUtils.close(bufferedReader);
			if (process != null) {
				SDKUtils.close(process.getErrorStream());
				SDKUtils.close(process.getOutputStream());
				process.destroy();
			}
		}
		
		return ret;
	}
	
	/**
	 * Builds a module 3 error report with appKey as its message and sends it only if no marker
	 * file exists yet for this error code, appKey and date and a new one can be created. Repeated
	 * calls with the same key therefore send once.
	 */
	private static void sendErrorOnetime(int funcID, int errCode, String appKey, String dateString) {
		AHLOHAReport.Builder builder = new AHLOHAReport.Builder();
		builder.setFaultType(AHLOHAReport.FAULT_TYPE.ERROR);
		builder.setModuleID(3);
		builder.setFuncID(funcID);
		builder.setErrID(errCode);
		builder.setErrMsg(appKey);
		AHLOHAReport report = builder.build();
		
		if (!AHLOHAClient.existsErrCodeFile(ERROR_HISTORY_DIR_PATH, report.getErrCode(), appKey, dateString)) {
			if (AHLOHAClient.createErrCodeFile(ERROR_HISTORY_DIR_PATH, report.getErrCode(), appKey, dateString)) {
				AHLOHAClient.sendAHLOHAReport(report);
			}
		}
	}
	
	/**
	 * Always sends the report, tagging the message with the native Suarez code; for example
	 * suarezRet 7 gives "SZ7".
	 */
	private static void sendSUarezUnknownErr(int funcID, int errCode, int suarezRet) {
		AHLOHAReport.Builder builder = new AHLOHAReport.Builder();
		builder.setFaultType(AHLOHAReport.FAULT_TYPE.ERROR);
		builder.setModuleID(3);
		builder.setFuncID(funcID);
		builder.setErrID(errCode);
		builder.setErrMsg("SZ" + suarezRet);
		AHLOHAReport report = builder.build();
		AHLOHAClient.sendAHLOHAReport(report);
	}
	
	
	/**
	 * Runs the crash capture through PendingTaskThread and returns whatever its execute yields.
	 * The runnable makes the dump and, when mmsvManager allows it, uploads it up to five times per
	 * process. The counter rises before each upload, so failed uploads also count.
	 */
	private int sendSuarezCrashFile(final int funcID, final int errCode) {
		return new PendingTaskThread().execute(null, new PendingTaskThread.TaskRunnable(){
			@Override
			public int execute() {
				int ret = makeSuarezCrashFile(funcID, errCode);
				
				if (ret != 0) {
					return ret;
				}	
				
				if (mmsvManager.getSuarezCrashSendAvailability()) {					
					if (SUAREZ_CRASH_FILE_SEND_NUM < 5) {
						SUAREZ_CRASH_FILE_SEND_NUM++;
						return suarezCrashClient.sendSuarezCrashFile();
					}
				}
				
				
				// Reached when sending is not allowed or the limit is hit; it returns 0 and the
				// dump file stays in the dump directory.
				return ret;
			}
			
			@Override
			public void done(int result) {
			}
		}, null);
	}
	
	/**
	 * Must be called before setContext for the add-on licenses to be validated there; update also
	 * reads them later.
	 */
	static void setAddOnLicense(String[] skuName) {
		addOnLicenses_ = skuName;
	}
	
	/**
	 * Rejects an empty license. It stores the license even when an instance already exists, and
	 * builds, verifies, loads and license-checks the instance only on the first successful call.
	 * Any failure along the way leaves INSTANCE null and throws.
	 */
	protected static void setContext(Context context, String license) throws SDKVerify.IntegrityException, 
			PatchRequiredException, IOException, InstantiationException, JSONException {
		
		if (SDKUtils.isEmptyString(license)) {
			throw new IllegalArgumentException("License cannot be empty.");
		}
		
		baseLicense_ = license;

		if (INSTANCE == null) {
			// Double-checked locking on the class together with the volatile INSTANCE, so
			// concurrent first calls build only one instance.
			synchronized (Updater.class) {
				if (INSTANCE == null) {
					
					// This static command record covers the whole setup and is destroyed in
					// finally, even when setup throws.
					final SDKCommandManager.CommandInfo commandInfo = SDKCommandManager.createStaticCommand(0, getCommandHistoryPath(context));	
					
					try {
						// INSTANCE is assigned before verifying and loading because load and
						// checkEngineState throw while it is null.
						INSTANCE = new Updater(context);						
	
						if (!new SDKVerify().verifyFiles(SDKVerify.GET_UP_ENGINE_FILES)) {
							destroy();
							throw new SDKVerify.IntegrityException("updater integrity check has failed.");
						}	
						
						int loaded;
						// Any throwable from load clears INSTANCE before rethrowing; a negative
						// result instead clears it and throws InstantiationException.
						try {
							loaded = INSTANCE.load();
						} catch (Throwable e) {
							INSTANCE = null;
							throw e;
						}
						if (loaded < 0) {
							INSTANCE = null;
							throw new InstantiationException("Failed to load Updater.");
						}
						
						// A negative result goes to handleInvalidLicense, which always throws, so
						// the code below runs only when both license checks return a non-negative
						// value.
						int ret = INSTANCE.checkLicenseValidity(license, context.getPackageName());
						SDKLogger.normalLog(TAG, "checkLicenseValidity result: " + ret);
						
						if (ret < 0) {
							handleInvalidLicense(ret);
						}
						
						if (addOnLicenses_ != null) {
							ret = INSTANCE.checkAddOnLicensesValidity(addOnLicenses_, context.getPackageName());
							SDKLogger.normalLog(TAG, "checkAddOnLicensesValidity result: " + ret);
							
							if (ret < 0) {
								handleInvalidLicense(ret);
							}
						}
						
						// The native operation flag is stored with operationManager and logged in
						// upper-case hex, for example 255 as "0xFF".
						int flag = MANAGER.getOperationFlag();
						operationManager.setOperationFlag(context, flag);
						SDKLogger.normalLog(TAG, "operationFlag: 0x" + Integer.toHexString(flag).toUpperCase());
					}
					finally {
						SDKCommandManager.destroyStaticCommand(commandInfo);
					}
				}
			}
		}
	}
	
	/**
	 * Unpacks a zip asset into dest. A file is written only when it is missing or its length
	 * differs from the entry size, and it then gets the entry's time. On any throwable the whole
	 * dest directory is removed through SDKUtils.delete, including earlier content, and the error
	 * is rethrown.
	 */
	private void setupSuarez(String dest, String assetName) throws IOException {
		InputStream stream = null;
		FileOutputStream fileOutputStream = null;
		boolean isFailed = false;
		
		byte[] buffer = new byte[1024];
		File destFile = new File(dest);
		ZipInputStream zipInputStream = null;
		final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
		final SimpleDateFormat zonedSdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z", Locale.getDefault());
		
		try {
			stream = context.getAssets().open(assetName);
			zipInputStream = new ZipInputStream(stream);
			
			long writeCount;
			
			while (true) {
				ZipEntry zipEntry = zipInputStream.getNextEntry();
				if (zipEntry == null) {
					break;
				}
				
				String filePath = dest + File.separator + zipEntry.getName();
				File zipFile = new File(filePath);
				
				if (zipEntry.isDirectory()) {
					if (!zipFile.exists() && !zipFile.mkdirs()) {
						throw new IOException("Failed mkdirs(" + filePath + ")");
					}
				} else {	
					// The entry time is formatted in the default zone and parsed again with a
					// fixed +0900 offset, so the clock digits are kept but read as +0900. For
					// example 12:00 in a +0000 default zone becomes 03:00 UTC. If parsing fails,
					// the raw entry time is kept.
					long timeMillis = zipEntry.getTime();
					String timeString = sdf.format(new Date(timeMillis)) + " +0900";
					
					try {
						Date timeDate = zonedSdf.parse(timeString);
						timeMillis = timeDate.getTime();
					} catch (ParseException e) {
					}					
					
					// Only the length is compared, so a changed file of the same size is not
					// rewritten.
					if (!zipFile.exists() || zipFile.length() != zipEntry.getSize()) {
						if (!zipFile.getParentFile().exists() && !zipFile.getParentFile().mkdirs()) {
							throw new IOException("Failed mkdirs(" + filePath + ")");
						}
						
						fileOutputStream = new FileOutputStream(zipFile);
						long oldSize = zipEntry.getSize();
						writeCount = 0;
						int readCount;
						// read returns -1 at the end of the current entry, not at the end of the
						// zip.
						while ((readCount = zipInputStream.read(buffer)) != -1) {
							fileOutputStream.write(buffer, 0, readCount);
							writeCount += readCount;
						}
						
						if (oldSize != writeCount) {
							throw new IOException("Failed to copy file(" + filePath + ")");
						}
						
						if (!zipFile.setLastModified(timeMillis)) {
							throw new IOException("Failed to set modified time(" + filePath + ")");
						}
						
						fileOutputStream.close();
						fileOutputStream = null;
					}
					
					// Entries that were not rewritten are passed over here before the next
					// getNextEntry.
					zipInputStream.closeEntry();
				}
			}
			
		} catch (Throwable e) {
			isFailed = true;
			SDKLogger.normalLog(TAG, "setupSuarez error. " + e.toString());
			throw e;
		} finally {
			if (zipInputStream != null) {
				try {
					zipInputStream.close();
				} catch (IOException e) {
					// do nothing
				}
			}
			
			if (stream != null) {
				try {
					stream.close();
				} catch (IOException e) {
					// do nothing
				}
			}
			
			if (fileOutputStream != null) {
				try {
					fileOutputStream.close();
				} catch (IOException e) {
					// do nothing
				}
			}
			
			if (isFailed && destFile.exists()) {
				SDKUtils.delete(destFile);
			}
		}
	}
	
	/**
	 * For each add-on license, starts an asynchronous authentication with country code 82 and the
	 * external working directory. When the result is 0 or -1033, the license's add-on flag is
	 * enabled if availableDays is at least 0 and disabled otherwise; for example availableDays -1
	 * disables it. A flag of 0 is ignored. Any exception from authenticate reaches update's catch
	 * block.
	 */
	private void updateAddOnOperationFlag(Context context) {
		if (addOnLicenses_ == null) {
			return;
		}
		
		for (String license : addOnLicenses_) {
			AuthElement element = new AuthElement.Builder().setLicenseNum(license).setProfileDirPath(getWorkingExternalDirectory(context)).setCountryCode(82).build();
			
			authenticate(element, new AuthCallback() {
				@Override
				public void done(int result, final AuthElement element, final AuthResult authResult) {
					if (element == null || authResult == null) {
						return;
					}
					
					final String appKey = element.getLicenseNum();
					final int errorCode = authResult.getResult();
					final int remainDays = authResult.getRemainDays();
					final int availableDays = authResult.getAvailableDays();
					final String profileDirPath = authResult.getProfileDirPath();
					
					SDKLogger.debugLog(TAG, "[Authentication done: " + result + " ]");
					SDKLogger.debugLog(TAG, "├ AuthResult: " + errorCode);
					SDKLogger.debugLog(TAG, "├ RemainDays: " + remainDays);
					SDKLogger.debugLog(TAG, "├ AvailableDays: " + availableDays);
					SDKLogger.debugLog(TAG, "└ ProfileDirPath: " + profileDirPath);
					
					if (result == 0 || result == -1033) {
						SDKLogger.normalLog(TAG, "addon license: authentication : ret:"+ result + ", authResult:" + errorCode + ", remainDays: " + remainDays + ", AvailableDays: " + availableDays);
						final int flag = MANAGER.getAddOnOperationFlag(appKey);
						
						if (flag == 0) {
							return;
						}
						
						if (availableDays >= 0) {
							SDKLogger.normalLog(TAG, "addon license enable flag : " + String.format("0x%08x", flag));
							operationManager.enable(context, flag);
						} else {
							SDKLogger.normalLog(TAG, "addon license disable flag : " + String.format("0x%08x", flag));
							operationManager.disable(context, flag);				
						}
					}
				}
			});
		}
	}
	
	/**
	 * Returns at once for a null task, a null latch or a latch already at zero; otherwise it
	 * blocks until the count reaches zero. An interruption is printed and ends the wait.
	 */
	private void waitTask(PrePendingTask task) {
		
		if (task == null) {
			return ;
		}
		
		CountDownLatch lock = task.getLock();
		
		if (lock == null) {
			return ;
		}
		
		if (lock.getCount() == 0) {
			return ;
		}
		
		try {
			lock.await();
		} catch (Throwable t) {	
			t.printStackTrace();
		} 
	}
	
	/**
	 * Suarez 라이브러리를 이용해 라이선스를 인증한다.
	 * 
	 * @param element {@link AuthElement} 클래스 객체. {@link AuthElement.Builder} 클래스를 통해서 설정한다.
	 * @param callback {@link AuthCallback} 클래스 객체.
	 * @return 작업을 성공적으로 시작하면 0 반환.
	 * @throws IllegalStateException 이 객체가 초기화되지 않았거나 실행 가능한 상태가 아닐 때.
	 */
	public int authenticate(AuthElement element, AuthCallback callback) {
		// Both arguments are checked before any command record is created, so these exceptions
		// leave nothing to clean up.
		if (element == null) {
			throw new IllegalArgumentException("Invalid AuthElement");
		}
		
		if (callback == null) {
			throw new IllegalArgumentException("Invalid AuthCallback");
		}
		
		// totalInfo lasts only for this call. commandInfo lasts until the job's done() when
		// registration returns 0, and is destroyed in finally otherwise.
		SDKCommandManager.CommandInfo totalInfo = commandManager.createCommand(34);
		
		final SDKCommandManager.CommandInfo commandInfo = commandManager.createCommand(10, 2);
		
		SDKLogger.normalLog(TAG, "Authenticate called.");
		
		int ret = -1;
		
		boolean isThrown = false;
		
		try {
			checkEngineState();
			
			WorkObject workObj = new WorkObject(true, true, element.getTimeOutValue(), element.getLicenseNum(), element.getProfileDirPath()) {
				
				@Override
				protected int cancel() {
					// The state is read once so that both the start and the done log are skipped
					// during unload, which keeps log non-null wherever printDone is called.
					final int state = Updater.this.getState();
					
					SDKCommandLog log = null;
					
					// 66560 is the state set by unload()
					if (state != 66560) {
						log = new SDKCommandLog(3, true, 11);
						log.printStart();
					}
					
					final SDKCommandManager.CommandInfo commandInfo = commandManager.createCommand(11);
					SDKLogger.debugLog(TAG, "authentication cancel start.");
					int ret = -1;
			
					try {
						ret = MANAGER.cancelSuarez();
						SDKLogger.debugLog(TAG, "authentication cancel result: " + ret);
					} finally {
						commandManager.destroyCommand(commandInfo);
						
						if (state != 66560) {
							log.printDone(ret);
						}
					}
					
					return ret;
				}

				@Override
				protected Result start() {
					final SDKCommandManager.CommandInfo commandInfo = commandManager.createCommand(35);
					SDKCommandLog log = null;
					int ret = -1;
					AuthResult authResult = new AuthResult(2, 0, null); 
					Object ret2 = null;
					boolean isThrown = false;
					
					try {
						log = new SDKCommandLog(3, true, 10);
						log.printStart();
						SDKLogger.debugLog(TAG, "authentication start.");
						ret = MANAGER.startAuthentication(element, authResult);
						SDKLogger.debugLog(TAG, "authentication done. ret: " + ret);
						log.printDone(ret);
						ret2 = authResult;
					} catch (Throwable e) {
						AHLOHAClient.sendException(3, 10, e);
						isThrown = true;
						throw e;
					} finally {
						// A non-zero native result that was not thrown is reported once. -1111
						// sends the Suarez code, -1033 with negative remaining days sends a
						// one-time report keyed by license and date, and anything else sends a
						// generic error.
						if (!isThrown && ret != 0) {
							if (ret == -1111) {
								sendSUarezUnknownErr(10, ret, authResult.getSuarezRet());
							} else if (ret == -1033 && authResult.getRemainDays() < 0) {
								sendErrorOnetime(10, ret, element.getLicenseNum(), makeDateStringFromToday(authResult.getRemainDays()));
							} else {
								AHLOHAClient.sendError(3, 10, ret);
							}
						}
						
						// -1111 also starts crash capture, whether or not an exception was thrown.
						if (ret == -1111) {
							sendSuarezCrashFile(10, ret);
						}
						
						commandManager.destroyCommand(commandInfo);
					}
					
					return new WorkObject.Result(ret, ret2);
				}

				@Override
				protected void done(Result result) {
					AuthResult res = (AuthResult) result.resultObject;

					commandManager.destroyCommand(commandInfo);
					
					// A result of -102 reaches the callback as -100; every other value is passed
					// on unchanged.
					if (result.retValue == -102) {
						callback.done(-100, element, res);
					} else {
						callback.done(result.retValue, element, res);
					}
					
					SDKLogger.normalLog(TAG, "authentication done result: " + result.retValue);
				}				
			};
			
			ret = workManager.register(workObj);			
		} catch (Throwable e) {
			SDKLogger.normalLog(TAG, "Authenticate call error. " + e.toString());
			isThrown = true;
			throw e;
		} finally {
			// A registration failure that was not thrown is reported under function id 8.
			if (!isThrown && ret != 0) {
				AHLOHAClient.sendError(3, 8, ret);
			}
			
			if (ret != 0) {
				commandManager.destroyCommand(commandInfo);
			}
			
			commandManager.destroyCommand(totalInfo);
		}
		
		return ret;
	}
	
	/**
	 * 진행 중인 업데이트 작업을 취소한다.
	 * 
	 * @return 성공하면 0, 진행 중인 업데이트가 없으면 -1 반환.
	 */
	public int cancel() {
		// Returns -1 when no update is registered; otherwise it returns WorkManager's unregister
		// result. On 0, the backed-up conf files are copied back over the working ones.
		int ret = -1;
		
		if (updateObject != null) {
			ret = workManager.unregister(updateObject);
		}
		
		if (ret == 0) {	
			SDKLogger.debugLog(TAG, "restore suarez conf");
			backUpSuarezConf(WORKING_DIR_OF_SUAREZ_BU, WORKING_DIR_OF_SUAREZ);
		}
		
		return ret;
	}
	
	@Override
	protected String getCommandHistoryNativePath() {
		return getCommandHistoryNativePath(getBaseContext());
	}

	@Override
	protected String getCommandHistoryPath() {
		return getCommandHistoryPath(getBaseContext());
	}
	
	/**
	 * 현재 엔진에 업데이트 할 수 있는 가장 큰 API Level 값을 반환한다.
	 * 
	 * @return API Level.
	 * @throws IllegalStateException
	 */
	@Override
	public int getMaxSupportedAPILevel() {
		// Looks up the cached build counter for this module and asks mmsvManager for the highest
		// API level it supports; the command record is destroyed in finally.
		final SDKCommandManager.CommandInfo commandInfo = commandManager.createCommand(4);
		SDKLogger.normalLog(TAG, "getMaxSupportedAPILevel start.");
		
		try {
			checkEngineState();
			int buildCounter = EngineInfoManager.getBuildCounter(3);			
			int ret = mmsvManager.getSupportedMaxAPILevel(2, buildCounter);
			SDKLogger.normalLog(TAG,"getMaxSupportedAPILevel done, api level: " + ret);
			return ret;
		} catch (Throwable e) {
			SDKLogger.normalLog(TAG, "getMaxSupportedAPILevel error. " + e.toString());
			throw e;
		} finally {
			commandManager.destroyCommand(commandInfo);
		}
	}
	
	/**
	 * 현재 엔진에 업데이트 할 수 있는 가장 낮은 API Level 값을 반환한다.
	 * 
	 * @return API Level.
	 * @throws IllegalStateException
	 */
	@Override
	public int getMinSupportedAPILevel() {
		// Same steps as getMaxSupportedAPILevel, asking for the lowest supported API level
		// instead.
		final SDKCommandManager.CommandInfo commandInfo = commandManager.createCommand(3);
		SDKLogger.normalLog(TAG, "getMinSupportedAPILevel start.");
		
		try {
			checkEngineState();
			int buildCounter = EngineInfoManager.getBuildCounter(3);
			int ret = mmsvManager.getSupportedMinAPILevel(2, buildCounter);
			SDKLogger.normalLog(TAG, "getMinSupportedAPILevel done, api level: " + ret);
			return ret;
		} catch (Throwable e) {
			SDKLogger.normalLog(TAG, "getMinSupportedAPILevel error. " + e.toString());
			throw e;
		} finally {
			commandManager.destroyCommand(commandInfo);
		}
	}
	
	/**
	 * Unlike the other queries, this creates no command record; it only checks the state and asks
	 * the native side.
	 */
	int getProductCode() {
		try {
			checkEngineState();
			int result = MANAGER.getProductCode();
			SDKLogger.normalLog(TAG, "getProductCode done, " + result);
			
			return result;
		} catch (Throwable e) {
			SDKLogger.normalLog(TAG, "getProductCode error. " + e.toString());
			throw e;
		}
	}
	
	/**
	 * Suarez의 버전을 반환한다.
	 * 
	 * @return 버전 정보
	 * @throws IllegalStateException
	 */
	public String getSuarezVersion() {
		// Reads the "SUarez" entry of the version map that setEngineInfo cached during load, and
		// returns null when that entry is absent.
		final SDKCommandManager.CommandInfo commandInfo = commandManager.createCommand(6);
		SDKLogger.normalLog(TAG, "getSuarezVersion start.");
		
		try {
			checkEngineState();
			Map<String, String> engineInfoMap = EngineInfoManager.getVersionAll(3);
			String result = engineInfoMap.get("SUarez");
			SDKLogger.normalLog(TAG, "getSuarezVersion done, result: " + result);
			return result;
		} catch (Throwable e) {
			SDKLogger.normalLog(TAG, "getSuarezVersion error. " + e.toString());
			throw e;
		} finally {
			commandManager.destroyCommand(commandInfo);
		}
	}
	
	/**
	 * Updater 라이브러리의 버전을 반환한다. 
	 * 
	 * @return 버전 정보
	 * @throws IllegalStateException
	 */
	public String getUpdaterVersion() {
		// Reads the "libupdater.so" entry of the same cached version map.
		final SDKCommandManager.CommandInfo commandInfo = commandManager.createCommand(7);
		SDKLogger.normalLog(TAG, "getUpdaterVersion start.");
		
		try {
			checkEngineState();
			Map<String, String> engineInfoMap = EngineInfoManager.getVersionAll(3);
			String result =  engineInfoMap.get("libupdater.so");
			SDKLogger.normalLog(TAG, "getUpdaterVersion done, result: " + result);
			return result;
		} catch (Throwable e) {
			SDKLogger.normalLog(TAG, "getUpdaterVersion error. " + e.toString());
			throw e;
		} finally {
			commandManager.destroyCommand(commandInfo);
		}
	}
		
	@Override
	public Map<String, String> getVersionAll() {
		final SDKCommandManager.CommandInfo commandInfo = commandManager.createCommand(5);
		
		try {
			checkEngineState();
			return EngineInfoManager.getVersionAll(3);
		} catch (Throwable e) {
			SDKLogger.normalLog(TAG, "getVersionAll error. " + e.toString());
			throw e;
		} finally {
			commandManager.destroyCommand(commandInfo);
		}
	}

	/**
	 * SDK에 대한 패치의 사용 가능 여부를 판별한다. 
	 * 
	 * @return 패치 가능 여부.
	 * @throws IllegalStateException
	 */
	@Override
	public boolean isEnginePatchable() {
		// The command log records -400 when the engine is patchable and 0 when it is not. On an
		// exception it prints the throwable and sets log to null so finally skips printDone.
		SDKCommandLog log = new SDKCommandLog(3, false, 20);
		log.printStart();
		final SDKCommandManager.CommandInfo commandInfo = commandManager.createCommand(20);
		SDKLogger.normalLog(TAG, "isEnginePatchable start.");
		
		boolean result = false;
		
		try {
			checkEngineState();
			result = EngineInfoManager.isEnginePatchable(3);
			SDKLogger.normalLog(TAG, "isEnginePatchable done, " + result);
			return result;
		} catch (Throwable e) {
			SDKLogger.normalLog(TAG, "isEnginePatchable error. " + e.toString());
			log.printThrowable(e);
			log = null;
			throw e;
		} finally {
			commandManager.destroyCommand(commandInfo);
			if (log != null) {
				if (result) {
					log.printDone(-400);
				} else {
					log.printDone(0);
				}
			}
		}
	}
	
	/**
	 * Collects versions from the native side into a sorted TreeMap and caches them with the latest
	 * build counter. A negative native result is only logged and leaves the cache unchanged.
	 */
	@Override
	protected void setEngineInfo() {
		TreeMap<String, String> engineMap = new TreeMap<String, String>();
				
		final SDKCommandManager.CommandInfo commandInfo = commandManager.createCommand(21);
		SDKLogger.normalLog(TAG, "setEngineInfo start.");
		try {
			checkEngineState();
			int ret = MANAGER.getVersionAll(engineMap);
			
			if (ret < 0) {
				SDKLogger.normalLog(TAG, "setEngineInfo error, result: " + ret);
				return ;
			}
			int latestBuildCounter = mmsvManager.getLatestBuildCounter(2);
			EngineInfoManager.setEngineInfo(3, engineMap, latestBuildCounter);
			SDKLogger.normalLog(TAG, "setEngineInfo done.");
		} catch (Throwable e) {
			SDKLogger.normalLog(TAG, "setEngineInfo error. " + e.toString());
			throw e;
		} finally {
			commandManager.destroyCommand(commandInfo);
		}
	}
	
	/**
	 * Moves to state 66048 while loading, then to 513 once the native load and init both succeed.
	 * Either native failure restores the prior state and returns -300; a load result of -401
	 * throws PatchRequiredException instead. previousState starts as the default state so the
	 * catch block has a value to restore if the failure comes before getState.
	 */
	@Override
	protected int load() throws PatchRequiredException {
		int previousState = getDefaultState();
		final SDKCommandManager.CommandInfo commandInfo = commandManager.createCommand(1);
		SDKLogger.normalLog(TAG, "load start.");
		int ret = -1;
		
		try {
			if (INSTANCE == null) {
				throw new IllegalStateException("Updater Context was not initialized.");
			}
			
			previousState = getState();
			
			if (previousState == 65792 || isLoadable()) {
				setState(66048);	
			} else {
				throw new IllegalStateException("Updater is not loadable.");
			}
			
			int result = MANAGER.loadUpdater(UPDATER_PATH);
			
			if (result < 0) {
				revertState(previousState);
				ret = -300;
				
				if (result == -401) {
					throw new PatchRequiredException("Updater Patch required.");
				}			
			} else {
				ret = MANAGER.initUpdater(WORKING_DIR_OF_TELSARIX, Build.VERSION.SDK_INT);
				
				if (ret < 0) {
					revertState(previousState);
					ret = -300;
				} else {
					setState(513);					
					// setEngineInfo calls checkEngineState, so it runs only after the state change
					// above.
					setEngineInfo();
					ret = 0;
				}		
			}
			
			SDKLogger.normalLog(TAG, "load done, result: " + ret);
		} catch (Throwable e) {
			SDKLogger.normalLog(TAG, "load error. " + e.toString());
			revertState(previousState);
			throw e;
		} finally {
			commandManager.destroyCommand(commandInfo);
		}		
		
		return ret;
	}
	
	protected int setDebugOption() {
		return MANAGER.setDebugOption();
	}

	@Override
	protected int unload() {
		// Clears the add-on licenses. If already unloaded, it sets 1025, clears INSTANCE and
		// returns 0. Otherwise it sets 66560, which the authentication cancel checks, and waits
		// for a running UpdateAsyncTask before tearing down the work manager and unloading the
		// native library. A native failure restores the prior state and returns -301.
		int previousState = getDefaultState();
		int ret = -1;
		SDKCommandLog log = new SDKCommandLog(3, false, 2);
		final SDKCommandManager.CommandInfo commandInfo = commandManager.createCommand(2);
		SDKLogger.normalLog(TAG, "unload start.");
		
		try {
			if (INSTANCE == null) {
				throw new IllegalStateException("Updater Context was not initialized.");
			}
			
			addOnLicenses_ = null;
			previousState = getState();
			
			if (isAlreadyUnloaded()) {
				setState(1025);
				INSTANCE = null;
				SDKLogger.normalLog(TAG, "already unloaded.");
				ret = 0;
				// Returning from inside try still runs finally, which destroys the command record
				// and prints the done log.
				return ret;
			}
			
			setState(66560);
			
			UpdateAsyncTask.unlockIfNeedRestoreAll(android.os.Process.myTid());		
			waitTask(UpdateAsyncTask.getInstance());
			
			workManager.destroy();
			ret = MANAGER.unloadUpdater();
			
			if (ret < 0) {
				ret = -301;
				revertState(previousState);
			} else {
				ret = 0;
				setState(1025);
				INSTANCE = null;
				MANAGER = null;
			}
			
			SDKLogger.normalLog(TAG, "unload done, result: " + ret);
		} catch (Throwable e) {
			ret = -1;
			SDKLogger.normalLog(TAG, "unload error. " + e.toString());
			log.printThrowable(e);
			log = null;
			revertState(previousState);
			throw e;
		} finally {
			commandManager.destroyCommand(commandInfo);
			if (log != null) {
				log.printDone(ret);	
			}
		}
		
		return ret;
	}

	/**
	 * 엔진 업데이트를 진행한다. Suarez 라이브러리를 이용해 데이터를 최신 데이터로 업데이트한다.
	 * 
	 * @param element {@link UpdateElement} 클래스 객체. {@link UpdateElement.Builder} 클래스를 통해서 설정한다.
	 * @param callback {@link UpdateCallback} 클래스 객체.
	 * @return 작업을 성공적으로 시작하면 0 반환.
	 * @throws IllegalStateException 이 객체가 초기화되지 않았거나 실행 가능한 상태가 아닐 때.
	 */
	public int update(final UpdateElement element, final UpdateCallback callback) {
		// Null arguments throw at once, and a registered update returns -3 before any command
		// record is made. The later early returns (-19 with no network, -1001 for a network option
		// mismatch) still pass through finally, so they are reported and their command records
		// destroyed.
		if (element == null) {
			throw new IllegalArgumentException("Invalid UpdateElement");
		}
		
		if (callback == null) {
			throw new IllegalArgumentException("Invalid UpdateCallback");
		}
		
		if (updateObject != null) {
			SDKLogger.normalLog(TAG, "update busy.");
			return -3;
		}	
		
		final SDKCommandManager.CommandInfo totalCommandInfo = commandManager.createCommand(30);
		
		final SDKCommandManager.CommandInfo commandInfo = commandManager.createCommand(8, 2);	
		
		SDKLogger.normalLog(TAG, "update called.");
		
		int ret = -1;
		
		boolean isThrown = false;
		
		try {
			checkEngineState();
			
			int nInternetState = SDKUtils.getConnectedNetworkType(element.getContext());
			if (nInternetState == NETWORK_NOT_CONNECTED) {
				SDKLogger.normalLog(TAG, "network not connected.");
				ret = -19;
				return ret;
			}
			
			int nNetOpt = element.getNetworkOpt();
			
			// isValidNetworkOption passes when the connected type is at least the requested
			// option.
			if (!isValidNetworkOption(nInternetState, nNetOpt)) {
				SDKLogger.normalLog(TAG, "failed to get network option.");
				ret = -1001;
				return ret;	
			}
									
			WorkObject workObj = new WorkObject(false, false, 0L) {
				@Override
				protected int cancel() {
					// loggable is read once so a concurrent cancel(boolean) cannot change logging
					// in the middle of this call. -1052 is neither reported nor passed on; it is
					// returned as -1.
					SDKCommandLog log = null;
					
					final int previousState = Updater.this.getState();
					final boolean loggable = cmdLogLoggable;
					int ret = -1;
					boolean isThrown = false;
					
					if (loggable) {					
						log = new SDKCommandLog(3, true, 9);
						log.printStart();
					}								
					
					final SDKCommandManager.CommandInfo commandInfo = commandManager.createCommand(9);	
					SDKLogger.normalLog(TAG, "cancel start.");
					
					try {
						Updater.this.checkEngineState();
						
						ret = MANAGER.cancelSuarez();
						SDKLogger.normalLog(TAG, "cancel result: " + ret);
						
						if (ret == 0) {
							updateObject = null;
						} 
					} catch (Throwable e) {
						SDKLogger.normalLog(TAG, "cancel error. " + e.toString());
						
						if (loggable) {
							log.printThrowable(e);
						}
						// Setting log to null makes finally skip printDone after printThrowable
						// has already logged the failure.
						log = null;
						
						AHLOHAClient.sendException(3, 9, e);
						isThrown = true;
						throw e;
					} finally {
						if (loggable && log != null) {
							log.printDone(ret);
						}
						
						if (!isThrown && ret != 0 && ret != -1052) {
							AHLOHAClient.sendError(3, 9, ret);
						}
						
						commandManager.destroyCommand(commandInfo);
					}

					if (ret == -1052) {
						return -1;
					}
					
					return ret;	
				}
				
				@Override
				protected Result start () {
					// Sets up the UpdateAsyncTask singleton with this observer, runs it with the
					// base license, and blocks this worker until the observer's done() opens cond.
					// It returns 0 whatever the update's outcome.
					final SDKCommandManager.CommandInfo commandInfo = commandManager.createCommand(31);
					final ConditionVariable cond = new ConditionVariable();

					SDKLogger.debugLog(TAG, "update start.");
					
					UpdateAsyncTask.initialize(element, callback, new UpdateTaskObserver() {
						
						SDKCommandManager.CommandInfo commandInfo;
						@Override
						public int apply(int result) {
							// On result 0 it refreshes TDS and MMSV data and the cached engine
							// info, and returns mmsvManager.update's result, or -11 when
							// mmsvManager is null. Any non-zero result, for example 2, returns 0
							// without refreshing.
							int ret = -1;
							
							if (result == 0) {

								if (tdsManager != null) {
									tdsManager.update();					
								}
							}
							
							if (result == 0) {
								if (mmsvManager != null) {
									ret = mmsvManager.update();
									EngineInfoManager.updateEngineInfo();
								} else {
									ret = -11;
								}
							} else {
								ret = 0;
							}
							return ret;
						}
						
						@Override
						public void prepare() {
							// The command record made here is destroyed in done().
							commandInfo = commandManager.createCommand(32);
						}
						
						@Override
						public void done(int result) {
							SDKLogger.normalLog(TAG, "update done. result: " + result);
							
							// These four results get no generic report here; -1111 and -1033 are
							// handled in report().
							if (result == 0 || result == 2 || result == -1111 || result == -1033) {
								// Don't send error report.
							} else {
								AHLOHAClient.sendError(3, 8, result);
							}
							
							commandManager.destroyCommand(commandInfo);
							// Opening cond releases the worker blocked in start(). The root check
							// below then runs synchronously on this thread.
							cond.open();
							
							if (result == 0 && RootChecker.getInstance() != null) {
								RootCheckElement rootCheckElement = new RootCheckElement.Builder(Updater.this.getBaseContext()).setOptions(268435472).build();								
								RootCheckInfo rootCheckInfo = new RootCheckInfo();
								int rootCheckResult = RootChecker.getInstance().startCheckSync(rootCheckElement, rootCheckInfo);
							
								SDKLogger.normalLog(TAG, "hookiong result check, result: " + rootCheckResult + " ruleID = " + rootCheckInfo.getRuleID());
							}
						}

						@Override
						public void report(int result, UpdateResult updateResult) {
							// -1111 sends the Suarez code and starts crash capture; -1033 with
							// negative remaining days sends a one-time report keyed by the base
							// license and date.
							if (result == -1111) {
								sendSUarezUnknownErr(8, result, updateResult.getSuarezRet());
								sendSuarezCrashFile(8, result);
							} 
							
							if (result == -1033 && updateResult.getRemainDays() < 0) {
								sendErrorOnetime(8, result, baseLicense_, makeDateStringFromToday(updateResult.getRemainDays()));
							}
						}
					});
					
					// Below API 11 AsyncTask.execute is used; from API 11 the thread pool executor
					// is named so the task does not queue behind other AsyncTasks on the serial
					// executor.
					if (Build.VERSION.SDK_INT < 11) {
						UpdateAsyncTask.getInstance().execute(new String[] {baseLicense_});
					} else {
						UpdateAsyncTask.getInstance().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[] {baseLicense_});
					}

					// Block until the update task reports completion.
					SDKLogger.normalLog(TAG, "updating...");
					cond.block();
					commandManager.destroyCommand(commandInfo);
					return new WorkObject.Result(0);
				}

				@Override
				protected void done(Result result) {
					// Clears updateObject so a new update can be registered. A result of -102
					// reaches the callback as onCancel(-1031).
					updateObject = null;
					commandManager.destroyCommand(commandInfo);
					
					if (result.retValue == -102) {
						callback.onCancel(-1031, new UpdateResult());
					}
				}				
			};
			
			ret = workManager.register(workObj);
						
			if (ret == 0) {
				updateObject = workObj;
			} else if (ret == -2) {
				ret = -3;
			}
			
			// Runs after registration whether or not it succeeded, starting one authentication per
			// add-on license.
			updateAddOnOperationFlag(element.getContext());
		} catch (Throwable e) {
			SDKLogger.normalLog(TAG, "update call error. " + e.toString());
			AHLOHAClient.sendException(3, 8, e);
			isThrown = true;
			throw e;	
		} finally {
			if (!isThrown && ret != 0) {
				AHLOHAClient.sendError(3, 8, ret);
			}
			
			if (ret != 0) {
				commandManager.destroyCommand(commandInfo);
			}
			
			commandManager.destroyCommand(totalCommandInfo);			
		}
			
		return ret;
	}
	
	/**
	 * Example result: "<command log directory>/upn".
	 */
	protected static String getCommandHistoryNativePath(Context context) {
		return getCommnandLogDirectory(context) + File.separator + NATIVE_MODULE_DIR;
	}
	
	protected static String getCommandHistoryPath(Context context) {
		return getCommnandLogDirectory(context) + File.separator + MODULE_DIR;
	}	
	
	/**
	 * Disables command logging for one cancel() call and always sets the flag back to true
	 * afterwards.
	 */
	int cancel(boolean writeCmdLog) {
		cmdLogLoggable = writeCmdLog;
		
		int ret = cancel();
		
		cmdLogLoggable = true;
		
		return ret;
	}
	
	/**
	 * Compares the two values numerically: requesting OPT_MOBILE_OR_WIFI (0) passes for any
	 * connected value of 0 or more, while OPT_WIFI (1) needs a connected value of 1 or more.
	 */
	private boolean isValidNetworkOption(int connectedNetwork, int requestedNetwork) {
		
		if (connectedNetwork >= requestedNetwork) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Returns "UP", the same value used as the log tag.
	 */
	@Override
	protected String getModuleName() {
		return TAG;
	}
	
	/**
	 * 라이선스 인증 결과 값.
	 */ 
	public static class AUTHENTICATION_RESULT {
		public static final int AUTH_PARAM_ERROR = -1;
		public static final int AUTH_FAILED = 2;
		public static final int AUTH_UNREGISTERED_LICENSE = 51;
		public static final int AUTH_NORMAL_LICENSE = 52;
		public static final int AUTH_LEFT_A_LITTLE = 53;
		public static final int AUTH_EXPIRED_AND_TERM_OF_SERVICE_30_DAYS = 54;
		public static final int AUTH_EXPIRED_COMPLETELY = 55;
		public static final int AUTH_REGISTER_EXCEEDED = 81;
		public static final int AUTH_REGISTER_DELETED = 82;
	}
	
	/**
	 * 업데이트 진행 상활를 설명하는 enum 값.
	 */
	public static class UPDATE_STEP {
		/**
		 * 업데이트 중 인증 시도할 때 반환.
		 */
		public static final int AUTHENTICATION = 1;
		/**
		 * 업데이트 중 파일을 다운로드할 때 반환.
		 */
		public static final int FILE_DOWNLOAD = 2;
		/**
		 * 업데이트 중 데이터를 업데이트 할 때 반환.
		 */
		public static final int FILE_CHANGE = 3;
	}
	
	/**
	 * 업데이트 서버에 관련된 데이터를 담고 있는 클래스.
	 */
	public static class UPDATE_SERVER {
		/**
		 * 사용자가 지정한 업데이트 서버를 의미함.
		 */
		public static final int CUSTOM_SERVER = 0;
		/**
		 * 사용자가 지정하지 않은 경우, 기본 서버를 의미함.
		 */
		public static final int DEFUALT_SERVER = 1;
	}
	
	/**
	 * ENCODING이 되었는지 여부 판단하기 위한 Flag
	 */
	public static class SERIAL_ENCODING {
		public static final int NONE = 0;
		public static final int ENCODING = 1;
	}
	
	/**
	 * 사용 가능한 네트워크 옵션을 정의하는 클래스. UpdateElement 클래스의 getNetworkOpt()에서 반환하는 값을 정의하는 클래스
	 */
	public static class NETWORK_OPTION {
		/**
		 * WIFI, Mobile 둘다 혀용.
		 */
		public static final int OPT_MOBILE_OR_WIFI = 0;
		
		/**
		 * WIFI만 허용
		 */
		public static final int OPT_WIFI = 1;
		
		/**
		 * 네트워크 연결 없음
		 */
		public static final int TYPE_OTHERS = -1;	
	}
}

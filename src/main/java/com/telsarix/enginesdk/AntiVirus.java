/*
 * Loads a native scanning engine and its rule files into a single process-wide AntiVirus context,
 * then offers list scans, single scans, cancellation, file sending and version queries on top of
 * EngineManagerWrapper. setContext must succeed before getInstance returns an object, and unload
 * tears that object down again. Each public operation opens a command record with
 * SDKCommandManager, checks the engine state and the operations SDKOperationManager allows,
 * delegates to ENGINE_MANAGER, and closes the record in finally; failures are reported through
 * AHLOHAClient. Long work runs on background tasks whose done callbacks clear bits in a shared
 * task-state mask, and that mask stops two tasks of one kind from overlapping. Hash reports of the
 * rule files and debug logs, and throttled threat-permission reports, are written alongside.
 */
package com.telsarix.enginesdk;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

import com.telsarix.enginesdk.av.EngineManagerWrapper;
import com.telsarix.enginesdk.av.ListScanAsyncTask;
import com.telsarix.enginesdk.av.ListScanCallback;
import com.telsarix.enginesdk.av.ListScanElement;
import com.telsarix.enginesdk.av.ListScanResult;
import com.telsarix.enginesdk.av.ListScanTaskObserver;
import com.telsarix.enginesdk.av.MalwareInfo;
import com.telsarix.enginesdk.av.ScanResultLogger;
import com.telsarix.enginesdk.av.SendingFileProperties;
import com.telsarix.enginesdk.av.SingleScanCallback;
import com.telsarix.enginesdk.av.SingleScanElement;
import com.telsarix.enginesdk.exception.PatchRequiredException;
import com.telsarix.enginesdk.scoped_storage.StorageAccessManager;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AntiVirus extends SDKContext {
	/**
	 * Which installed applications a list scan covers; when only MDTI is allowed, a list scan
	 * rejects any value above NONE.
	 */
	public static class TARGET_APPLICATION_SCOPE {
		/**
		 * Do not scan third-party installed application.
		 */
		public static final int NONE = 0;
		/**
		 * The Third-party installed application are scanned.
		 */
		public static final int THIRD_PARTY_ONLY = 1;
		/**
		 * All of installed application are scanned.
		 */
		public static final int ALL = 2;
	}

	public static class DETECTED_SCOPE {
		/**
		 * No malware or PUA detected.
		 */
		public static final int NONE = 0;
		/**
		 * It is Malware.
		 */
		public static final int MALWARE = 1;
		/**
		 * It is Potentially Unwanted Application, PUA.
		 */
		public static final int PUA = 2;
	}

	/**
	 * scan compares the requested scope with MALWARE_ONLY, so any larger value, including PUA and
	 * ALL (both 3), counts as a PUA request and needs operation 1 to be allowed.
	 */
	public static class SCAN_SCOPE {
		/**
		 * Scan only malware.
		 */
		public static final int MALWARE_ONLY = 1;
		/**
		 * Scan all of malware and PUA.
		 */
		public static final int PUA = 3;
		/**
		 * Scan all of malware and PUA.
		 */
		public static final int ALL = 3;
	}

	public static class MALWARE_TYPE {
		/**
		 * No malware detected.
		 */
		public static final int NONE = 0;
		/**
		 * Virus, A computer virus attaches itself to a program or file so it can spread from one computer to another,
		 * leaving infections as it travels.
		 */
		public static final int VIRUS = 1;
		/**
		 * Spyware, software that gathers information about a user or a device without their knowledge.
		 */
		public static final int SPYWARE = 2;
		/**
		 * Adware, Adware or advertising-supported software is any software package which automatically plays, displays,
		 * or downloads advertisements to a computer after the software is installed on it or while the application is
		 * being used.
		 */
		public static final int ADWARE = 3;
		/**
		 * PUP, A potentially unwanted program is an application that contains adware, installs additional software
		 * without consent, or has other questionable or annoying properties.
		 */
		public static final int PUP = 4;
		/**
		 * Trojan, A Trojan horse, or Trojan, is a type of malware that is often disguised as legitimate software.
		 * Trojans can be employed by cyber-thieves and hackers trying to gain access to users' systems.
		 */
		public static final int TROJAN = 5;
		/**
		 * Worm, A computer worm is a standalone malware computer program that replicates itself in order to spread
		 * to other computers.
		 */
		public static final int WORM = 6;
		/**
		 * AppCare, it is a harmful application that could collect the information of a device such as an identification
		 * number or location
		 */
		public static final int APPCARE = 7;
		/**
		 * It is determined to be malware because the malware type is not yet confirmed.
		 */
		public static final int UNKNOWN_HARMFUL = 8;
	}

	public static class FILE_TYPE {
		/**
		 * APK file
		 */
		public static final int FILE_TYPE_APK = 1;
		/**
		 * DEX file
		 */
		public static final int FILE_TYPE_DEX = 2;
		/**
		 * General file
		 */
		public static final int GENERAL = 3;
		/**
		 * Error during reading file type
		 */
		public static final int FILE_TYPE_ERROR = 0;
	}

	/**
	 * In both scan overloads, any value other than NONE needs operation 8 to be allowed or the
	 * scan throws UnsupportedOperationException.
	 */
	public static class CLOUD_SCAN_TYPE {
		public static final int NONE = 0;
		public static final int WIFI_ONLY = 1;
		public static final int WIFI_OR_CELLULAR_NETWORK = 2;
	}

	public static class SCANNER_TYPE {
		public static final int SIGNATURE_SCANNER = 0;
		public static final int IRIS_SCANNER = 1;
		public static final int CLOUD_SCANNER = 2;
	}

	/**
	 * The list scan observer starts a threat-permission report only when the connected network
	 * type equals TYPE_WIFI.
	 */
	public static class NETWORK_TYPE {
		public static final int TYPE_MOBILE = 0;
		public static final int TYPE_WIFI = 1;
		public static final int TYPE_OTHERS = -1;
	}

	public static class SCAN_RESULT_TYPE {
		public static final int NOT_AVAILABLE = -1;
		public static final int UNKNOWN = 0;
		public static final int BLACK = 1;
		public static final int WHITE = 2;
	}

	public static class FILE_UPLOAD_FILE_TYPE {
		public static final int TYPE_APK = 0;
		public static final int TYPE_AAPK = 1;
	}

	public static class STORAGE_MODE {
		public static final int LEGACY_STORAGE = 0;
		public static final int SCOPED_STORAGE = 1;
	}

	/**
	 * Both scan overloads branch on PATH or URI; a single scan throws for any other value, while a
	 * list scan with another value skips all target checks.
	 */
	public static class TARGET_TYPE {
		public static final int TARGET_NONE = 0;
		public static final int TARGET_PATH = 1;
		public static final int TARGET_URI = 2;
	}

	public static class MDTI_SCAN_TYPE {
		public static final int MDTI_SCAN_OFF = 0;
		public static final int MDTI_SCAN_ON = 1;
		public static final int MDTI_ONLY = 2;
		public static final int MDTI_REPORT_ON = 256;
	}
	/**
	 * Bit flags held in the state field and combined with OR, so several tasks can be recorded at
	 * once; for example, a running list scan and a file send give 0x0005.
	 */
	private static class TASK_STATE {
		/** Value of State indicating that no task is running */
		static final int STANDBY = 0x0000;
		/** Value of State indicating that task is 'List Scan' */
		static final int LIST_SCAN = 0x0001;
		/** Value of State indicating that task is 'Cancel List Scan' */
		static final int CANCEL_LIST_SCAN = 0x0002;
		/** Value of State indicating that task is 'Send Files' */
		static final int SEND_FILES = 0x0004;
		/** Value of State indicating that task is 'Stop Send Files' */
		static final int STOP_SEND_FILES = 0x0008;
	}

	/**
	 * Name the engine library has in the working directory; ENGINE_PATH is built from it and
	 * getEngineVersion looks up its version under this key.
	 */
	private static final String LIB_NAME = "libavengine.so";
	/**
	 * Asset name of the packed library, placed under a per-ABI folder in the constructor.
	 */
	private static final String PACKED_LIB_NAME = "libavengine";
	private static final String MODULE_DIR = "av";
	private static final String NATIVE_MODULE_DIR = "avn";
	/**
	 * Scan results go to <normal log dir>/av/malware.log and MDTI results to <normal log
	 * dir>/av/mdti.log.
	 */
	private static final String FILE_RESULT_LOG = "malware.log";
	private static final String MDTI_FILE_RESULT_LOG = "mdti.log";
	/**
	 * Written to the root of the debug log directory by createFileHashInfo, beside the av folder
	 * it reads.
	 */
	private static final String FILE_HASH_LOG = "hash.log";
	private static final String TAG = "AV";

	private static final String TP_SEND_DIR_NAME = "threatpermission";

	private static final String RULE_SIG_FILE_NAME = "v3mobiled.v3d";
	private static final String RULE_SIG_FILE_NAME2 = "v3mobiled2.v3d";
	/**
	 * getSignatureVersion looks up the signature version under this file name.
	 */
	private static final String RULE_NAME_FILE_NAME = "v3mobilen.v3d";
	private static final String RULE_MDTI_FILE_NAME = "mdti.mtd";

	/**
	 * Returned as-is by getExclusionsFromReports.
	 */
	private static final String[] REPORT_EXCLUSION_DIRS = {
			"unzip",
			"caches",
			"shadow",
	};

	/**
	 * writeRuleHash walks this list, so the MDTI rule file gets no hash entry.
	 */
	private static final String[] REPORT_EXCLUSION_FILES = {
			RULE_SIG_FILE_NAME,
			RULE_SIG_FILE_NAME2,
			RULE_NAME_FILE_NAME
	};

	/**
	 * volatile for the double-checked locking in setContext; SingleScanRunnable also reads it from
	 * a background thread.
	 */
	private static volatile AntiVirus ANTIVIRUS_CONTEXT = null;
	/**
	 * Static so the static SingleScanRunnable can reach the engine; destroy sets it to null
	 * together with ANTIVIRUS_CONTEXT.
	 */
	private static volatile EngineManagerWrapper ENGINE_MANAGER = null;

	private static SDKOperationManager operationManager = SDKOperationManager.getInstance();

	/**
	 * When true, path targets are refused with -26: in every list scan, and in a single scan
	 * unless the target is an installed app.
	 */
	private boolean appliedScopedStorage = false;

	/**
	 * Guards permissionDeniedUris, which one list scan refills while getPermissionDeniedUris may
	 * read it from another thread.
	 */
	private final Object uriPermLock = new Object();
	/**
	 * Created only on API 29 and above; below that it stays null and getPermissionDeniedUris
	 * returns an empty array.
	 */
	private ArrayList<Uri> permissionDeniedUris;

	/**
	 * Mask of TASK_STATE bits, read and changed only through the synchronized helpers near the end
	 * of the class.
	 */
	private int state = TASK_STATE.STANDBY;

	/**
	 * Set by startSendingFiles before its task is queued and cleared in that task's done;
	 * stopSendingFiles passes it to PendingTaskThread.execute, so it is null when no send is
	 * running.
	 */
	private PrePendingTaskImpl taskSendFiles = null;

	/**
	 * LOCAL_WORKING_DIR is joined to the library name with no separator, for example <working
	 * dir>libavengine.so.
	 */
	private final String ENGINE_PATH;

	/**
	 * Ends in a separator so updateSendTimeFile can append a millisecond timestamp straight to it.
	 */
	private final String TP_SEND_TIME_PATH;

	private PendingTaskThread pendingTaskThread;
	private SDKCommandManager commandManager;
	private MMSVManager mmsvManager;
	private ThreatPermissionClient threatPermissionClient;

	/**
	 * Gives <normal log dir>/av/malware.log; a null context throws before any directory lookup.
	 */
	private static String getScanResultLogPath(Context context) {
		if (context == null)
			throw new IllegalArgumentException("Context cannot be null.");
		return SDKContext.getNormalLogDirectory(context) + File.separator + MODULE_DIR + File.separator + FILE_RESULT_LOG;
	}

	/**
	 * Same layout as the scan log, giving <normal log dir>/av/mdti.log.
	 */
	private static String getMdtiScanResultLogPath(Context context) {
		if (context == null)
			throw new IllegalArgumentException("Context cannot be null.");
		return SDKContext.getNormalLogDirectory(context) + File.separator + MODULE_DIR + File.separator + MDTI_FILE_RESULT_LOG;
	}

	/**
	 * Unlike the result-log helpers, this one does not check context for null.
	 */
	static String getDebugLogPath(Context context) {
		return SDKContext.getDebugLogDirectory(context) + File.separator + MODULE_DIR;
	}

	static String[] getExclusionFilesFromReports() {
		return REPORT_EXCLUSION_FILES;
	}

	static String[] getExclusionsFromReports() {
		return REPORT_EXCLUSION_DIRS;
	}

	static AntiVirus getInstance() {
		return ANTIVIRUS_CONTEXT;
	}

	/**
	 * Double-checked locking creates the single instance once. The steps run in order: construct,
	 * verify the engine files, then load. A failed verification calls destroy and throws
	 * IntegrityException; a negative load result clears the singleton and throws
	 * InstantiationException; PatchRequiredException is logged and rethrown. The static command
	 * record is closed in finally whatever the outcome.
	 */
	static void setContext(Context context)
			throws SDKVerify.IntegrityException, PatchRequiredException, IOException, InstantiationException, JSONException {
		if (ANTIVIRUS_CONTEXT == null) {
			synchronized (AntiVirus.class) {
				if (ANTIVIRUS_CONTEXT == null) {
					// A static command record is used because no instance, and so no
					// commandManager, exists yet.
					final SDKCommandManager.CommandInfo info = SDKCommandManager.createStaticCommand(0, getCommandHistoryPath(context));
                    try {
						// Assigned before verification so that getInstance() in the failure branch
						// below returns the new object to destroy.
						ANTIVIRUS_CONTEXT = new AntiVirus(context);
                        SDKVerify verify = new SDKVerify();
						if (!verify.verifyFiles(SDKVerify.GET_AV_ENGINE_FILES)) {
							getInstance().destroy();
							throw new SDKVerify.IntegrityException("avengine/" + RULE_NAME_FILE_NAME + " integrity check has failed");
						}

						// load returns 0 on success or when already loaded, and -300 when the
						// engine fails to load.
						if (ANTIVIRUS_CONTEXT.load() < 0) {
							ANTIVIRUS_CONTEXT = null;
							throw new InstantiationException("Fail to load AntiVirus");
						}
					} catch(PatchRequiredException e) {
						ANTIVIRUS_CONTEXT = null;
						SDKLogger.normalLog(TAG, "PatchRequiredException " + e.toString());
						throw e;
					} finally {
						SDKCommandManager.destroyStaticCommand(info);
					}
				}
			}
		}
	}

	 /**
	  * Writes rule-file hashes to the normal log and then builds hash.log; a failure in the first
	  * step is logged and does not stop the second.
	  */
	 static void writeAdditionalReports(Context context) {
		int ret = writeRuleHash(context);
		if (ret != 0) {
			SDKLogger.normalLog(TAG, "Cannot write rule signature hash.");
			Log.w(TAG, "Cannot write hash of rule signature. " + ret);
		}

		ret = createFileHashInfo(context);
		if (ret != 0) {
			SDKLogger.normalLog(TAG, "Cannot create file hash.");
			Log.w(TAG, "Cannot create file hash. " + ret);
		}
	}

	/**
	 * Unpacks the rule files and the packed engine library, then builds the engine wrapper,
	 * command manager and storage helpers. The state is set before and after this work.
	 */
	private AntiVirus(Context context) throws IOException, JSONException {
		super(context);

		setState(65792);

		// The ABI string becomes a folder level, giving telsarix/engine/<abi>/libavengine, which
		// is mapped to the name libavengine.so; the rule files are mapped to null.
		String libFullPath = EngineManagerWrapper.getCurrentABI();
		HashMap<String, String> libs = new HashMap<>();
		libs.put("telsarix/engine/" + RULE_SIG_FILE_NAME, null);
		libs.put("telsarix/engine/" + RULE_SIG_FILE_NAME2, null);
		libs.put("telsarix/engine/" + RULE_NAME_FILE_NAME, null);
		libs.put("telsarix/engine/" + RULE_MDTI_FILE_NAME, null);
		libs.put("telsarix/engine/" + libFullPath + File.separator + PACKED_LIB_NAME, LIB_NAME);

		initialize(libs);

		ENGINE_MANAGER = new EngineManagerWrapper(this);

		ENGINE_PATH = LOCAL_WORKING_DIR + LIB_NAME;

		TP_SEND_TIME_PATH = LOCAL_WORKING_DIR + TP_SEND_DIR_NAME + File.separator;

		pendingTaskThread = new PendingTaskThread();

		commandManager = new SDKCommandManager(this);

		mmsvManager = MMSVManager.getInstance();

		threatPermissionClient = new ThreatPermissionClient(context);

		// Decides once, at construction, whether path targets are refused in scans.
		if(SDKUtils.isScopedStorageRequired(context)) {
            appliedScopedStorage = true;
        }

		if(Build.VERSION.SDK_INT >= 29) {
		    permissionDeniedUris = new ArrayList<>();
		}

		// Must run before any scan finishes, because SingleScanRunnable.done writes through
		// ScanResultLogger.getInstance().
		ScanResultLogger.initialize(getScanResultLogPath(context), getMdtiScanResultLogPath(context));

		if(Build.VERSION.SDK_INT >= 29) {
			StorageAccessManager.initialize(context);
		}

		setState(257);
	}

	/**
	 * Clears only the two static references; later checkEngineState calls then throw
	 * IllegalStateException("AntiVirus was not initialized.").
	 */
	void destroy() {
		ANTIVIRUS_CONTEXT = null;
		ENGINE_MANAGER = null;
	}

	/**
	 * Precondition for most public calls: the singleton exists, is not locked and is loaded;
	 * otherwise it throws with the state in hex, for example 513 is shown as "201".
	 */
	private void checkEngineState() {
		if (ANTIVIRUS_CONTEXT == null) {
			throw new IllegalStateException("AntiVirus was not initialized.");
		}

		if (isLocked() || !isLoaded()) {
			throw new IllegalStateException("AntiVirus Context is not runnable. state: " + Integer.toHexString(getState()));
		}
	}

	/**
	 * Throws when every bit of taskState is already set; a list scan uses it so it cannot start
	 * while a cancel is pending.
	 */
	private void checkTaskPending(int taskState) {
		if (hasTaskState(taskState)) {
			throw new IllegalStateException("AntiVirus Context is not scannable. state: " + Integer.toHexString(getState()));
		}
	}

	@Override
	public String toString() {
		return getClass().getSimpleName();
	}

	@Override
	protected String getModuleName() {
		return TAG;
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
	 * Native command history goes to <command log dir>/avn and Java command history to <command
	 * log dir>/av.
	 */
	static String getCommandHistoryNativePath(Context context) {
		return SDKContext.getCommnandLogDirectory(context) + File.separator + NATIVE_MODULE_DIR;
	}

	static String getCommandHistoryPath(Context context) {
		return SDKContext.getCommnandLogDirectory(context) + File.separator + MODULE_DIR;
	}

	/**
	 * Returns 0 at once if already runnable and throws if not loadable. Otherwise it marks
	 * loading, calls loadEngine on ENGINE_PATH and on success sets the loaded state and records
	 * the engine versions. A negative engine result calls destroy and reverts the state, then
	 * either throws PatchRequiredException for -401 or returns -300. Any throwable reverts to the
	 * previous state and is rethrown.
	 */
	@Override
	protected int load() throws PatchRequiredException {
		int ret = 0;
		// Starts as the default state so revertState in catch has a value even if the throw comes
		// before getState is read.
		int prevState = getDefaultState();

		final SDKCommandManager.CommandInfo info = commandManager.createCommand(1);
		SDKLogger.normalLog(TAG, "load start.");

		try {
			if (isRunnable()) {
				SDKLogger.normalLog(TAG, "load already done.");
				return 0;
			}

			if (!isLoadable()) {
				throw new IllegalStateException("AntiVirus is not loadable.");
			}

			prevState = getState();
			setState(66048);

			int loadResult = ENGINE_MANAGER.loadEngine(ENGINE_PATH);
			if (loadResult < 0) {
				destroy();

				revertState(prevState);

				// This exception is also caught by the catch below, which reverts to the same
				// prevState a second time and rethrows it.
				if (loadResult == -401) {
					throw new PatchRequiredException("AntiVirus Engine Patch required.");
				}

				ret = -300;
			} else	{
				setState(513);

				// setEngineInfo begins with checkEngineState, so it is called only after the state
				// update above.
				setEngineInfo();
			}

			SDKLogger.normalLog(TAG, "load done. result: " + ret);
			return ret;
		} catch (Throwable t) {
			SDKLogger.normalLog(TAG, "load error. " + t.toString());
			revertState(prevState);
			throw t;
		} finally {
            commandManager.destroyCommand(info);
		}
	}

	@Override
	protected void setEngineInfo() {
		TreeMap<String, String> engineVersion = new TreeMap<>();

		final SDKCommandManager.CommandInfo info = commandManager.createCommand(21);
		SDKLogger.normalLog(TAG, "setEngineInfo start.");

		try {
			checkEngineState();
			int ret = ENGINE_MANAGER.getVersionAll(engineVersion);
			if(ret < 0) {
				SDKLogger.normalLog(TAG, "setEngineInfo error, result: " + ret);
				return ;
			}

			EngineInfoManager.setEngineInfo(1, engineVersion, mmsvManager.getLatestBuildCounter(0));

			SDKLogger.normalLog(TAG, "setEngineInfo done.");
		} catch (Throwable t) {
			SDKLogger.normalLog(TAG, "setEngineInfo error. " + t.toString());
			throw t;
		} finally {
            commandManager.destroyCommand(info);
		}
	}

	/**
	 * Values returned by getMdtiAllowedOption; MDTI_OP_ONLY is also written into a list scan
	 * element as its threat-scan option.
	 */
	private static class MDTI_OP {
		private static final int MDTI_OP_OFF = 0;
		private static final int MDTI_OP_ON = 1;
		private static final int MDTI_OP_ONLY = 2;
	}

	/**
	 * Operation 128 takes precedence: if both 128 and 256 are allowed the result is MDTI_OP_ON,
	 * with only 256 it is MDTI_OP_ONLY, and with neither it is MDTI_OP_OFF.
	 */
	private int getMdtiAllowedOption() {
		boolean allowMdtiOn = operationManager.isAllowedOperation(128);
		boolean allowMdtiOnly = operationManager.isAllowedOperation(256);

		if (allowMdtiOn) return MDTI_OP.MDTI_OP_ON;
		if (allowMdtiOnly) return MDTI_OP.MDTI_OP_ONLY;

		return MDTI_OP.MDTI_OP_OFF;
	}

	@Override
	protected int unload()  {
		int ret = 0;
		int prevState = getDefaultState();
		SDKCommandLog log = new SDKCommandLog(1, false, 2);

		final SDKCommandManager.CommandInfo info = commandManager.createCommand(2);
		SDKLogger.normalLog(TAG, "unload start.");

		try {
			if (isAlreadyUnloaded()) {
				setState(1025);
				ANTIVIRUS_CONTEXT = null;

				ret = 0;

				SDKLogger.normalLog(TAG, "unload already done.");
				return 0;
			}

			// Tests for the same value this method sets just below, so a second unload made while
			// one is running returns -3.
			if (hasState(66560)) {

				SDKLogger.normalLog(TAG, "unload busy error.");

				ret = -3;

				return ret;
			}

			prevState = getState();
			setState(66560);

			// Running work is stopped before the engine is unloaded beneath it.
			ENGINE_MANAGER.cancelScanList();
			ENGINE_MANAGER.stopSendingFiles();

			if (Build.VERSION.SDK_INT >= 29) {
				StorageAccessManager manager = StorageAccessManager.getInstance();
				if (manager != null) {
					manager.destroy();
				}
			}

			int unloadResult = ENGINE_MANAGER.unloadEngine();
			if (unloadResult < 0) {
				revertState(prevState);

				ret = -301;
			} else {
				destroy();
				setState(1025);
			}

			SDKLogger.normalLog(TAG, "unload done. result: " + ret);
			return ret;
		} catch (Throwable t) {
			SDKLogger.normalLog(TAG, "unload error. " + t.toString());
			log.printThrowable(t);
			// Clearing log marks the throwable as already printed, so finally skips printDone.
			log = null;
			revertState(prevState);
			throw t;
		} finally {
            commandManager.destroyCommand(info);
			if (log != null) {
				log.printDone(ret);
			}
		}
	}

	/**
	 * Reads the version map cached by setEngineInfo rather than asking the engine; the result is
	 * whatever the map holds under LIB_NAME, or null if it holds nothing.
	 */
	public String getEngineVersion() {
		final SDKCommandManager.CommandInfo info = commandManager.createCommand(7);
		SDKLogger.normalLog(TAG, "getEngineVersion start.");

		try {
			checkEngineState();
			Map<String, String> versions = EngineInfoManager.getVersionAll(1);
			final String result = versions.get(LIB_NAME);
			SDKLogger.normalLog(TAG, "getEngineVersion done, result: " + result);
			return result;
		} catch (Throwable t) {
			SDKLogger.normalLog(TAG, "getEngineVersion error. " + t.toString());
			throw t;
		} finally {
            commandManager.destroyCommand(info);
		}
	}

	/**
	 * Same lookup as getEngineVersion but keyed by RULE_NAME_FILE_NAME.
	 */
	public String getSignatureVersion() {
		final SDKCommandManager.CommandInfo info = commandManager.createCommand(6);
		SDKLogger.normalLog(TAG, "getSignatureVersion start.");

		try {
			checkEngineState();
			Map<String, String> versions = EngineInfoManager.getVersionAll(1);
			final String result =  versions.get(RULE_NAME_FILE_NAME);
			SDKLogger.normalLog(TAG, "getSignatureVersion done, result: " + result);
			return result;
		} catch (Throwable t) {
			SDKLogger.normalLog(TAG, "getSignatureVersion error. " + t.toString());
			throw t;
		} finally {
            commandManager.destroyCommand(info);
		}
	}

	/**
	 * Takes the build counter recorded for index 1 and asks mmsvManager for the lowest API level
	 * under index 0.
	 */
	@Override
	public int getMinSupportedAPILevel() {
		final SDKCommandManager.CommandInfo info = commandManager.createCommand(3);
		SDKLogger.normalLog(TAG, "getMinSupportedAPILevel start.");

		try {
			checkEngineState();
			int buildCounter = EngineInfoManager.getBuildCounter(1);
			final int result =  mmsvManager.getSupportedMinAPILevel(0, buildCounter);
			SDKLogger.normalLog(TAG, "getMinSupportedAPILevel done, api level: " + result);
			return result;
		} catch (Throwable t) {
			SDKLogger.normalLog(TAG, "getMinSupportedAPILevel error. " + t.toString());
			throw t;
		} finally {
            commandManager.destroyCommand(info);
		}
	}

	/**
	 * Mirror of getMinSupportedAPILevel using the maximum supported API level.
	 */
	@Override
	public int getMaxSupportedAPILevel() {
		final SDKCommandManager.CommandInfo info = commandManager.createCommand(4);
		SDKLogger.normalLog(TAG, "getMaxSupportedAPILevel start.");

		try {
			checkEngineState();
			int buildCounter = EngineInfoManager.getBuildCounter(1);
			final int result =  mmsvManager.getSupportedMaxAPILevel(0, buildCounter);
			SDKLogger.normalLog(TAG, "getMaxSupportedAPILevel done, api level: " + result);
			return result;
		} catch (Throwable t) {
			SDKLogger.normalLog(TAG, "getMaxSupportedAPILevel error. " + t.toString());
			throw t;
		} finally {
            commandManager.destroyCommand(info);
		}
	}

	@Override
	public Map<String, String> getVersionAll() {
		final SDKCommandManager.CommandInfo info = commandManager.createCommand(5);
		try {
			checkEngineState();
			return EngineInfoManager.getVersionAll(1);
		} catch (Throwable t) {
			SDKLogger.normalLog(TAG, "getVersionAll error. " + t.toString());
			throw t;
		} finally {
            commandManager.destroyCommand(info);
		}
	}

	/**
	 * The done log receives -400 when the engine is patchable and 0 when it is not, so a patchable
	 * answer is logged under that code.
	 */
	@Override
	public boolean isEnginePatchable() {
		boolean result = false;
		SDKCommandLog log = new SDKCommandLog(1, false, 20);
		log.printStart();
		final SDKCommandManager.CommandInfo info = commandManager.createCommand(20);
		SDKLogger.normalLog(TAG, "isEnginePatchable start.");

		try {
			checkEngineState();
			result = EngineInfoManager.isEnginePatchable(1);
			SDKLogger.normalLog(TAG, "isEnginePatchable done, " + result);
			return result;
		} catch (Throwable t) {
			SDKLogger.normalLog(TAG, "isEnginePatchable error. " + t.toString());
			log.printThrowable(t);
			log = null;
			throw t;
		} finally {
            commandManager.destroyCommand(info);
			if (log != null) {
				log.printDone(result ? -400 : 0);
			}
		}
	}

	/**
	 * Returns a copy taken under the lock, holding the URIs that failed the permission check in
	 * the latest URI list scan.
	 */
	public Uri[] getPermissionDeniedUris() {
		synchronized (uriPermLock) {
			if (permissionDeniedUris == null) {
				return new Uri[0];
			}
			return permissionDeniedUris.toArray(new Uri[0]);
		}
	}

	protected int setDebugOption() {
		return ENGINE_MANAGER.setDebugOption();
	}

	/**
	 * Starts a background list scan. Checks run in order: engine state, no pending cancel, API
	 * level, arguments, MDTI policy, operations 1, 2, 4 and 8, then the target. Returns 0 when
	 * started, -3 when busy and -26 when the target cannot be used; other failures throw. The
	 * virtual command record stays open until the observer's done closes it, unless the call
	 * fails.
	 */
	public int scan(final ListScanElement listScanElement, ListScanCallback callback) throws FileNotFoundException {
		int version = android.os.Build.VERSION.SDK_INT;
		int ret = -1;
		SDKCommandLog log = new SDKCommandLog(1, false, 9);
		log.printStart();

		final SDKCommandManager.CommandInfo info = commandManager.createCommand(33);
		final SDKCommandManager.CommandInfo virtualCommandInfo = commandManager.createCommand(9, 2);
		SDKLogger.normalLog(TAG, "scan List start.");

		try {
			checkEngineState();

			checkTaskPending(TASK_STATE.CANCEL_LIST_SCAN);

			checkSupportedAPILevel();

			if (listScanElement == null)
				throw new IllegalArgumentException("Invalid SingleScanElement");

			if (callback == null)
				throw new IllegalArgumentException("Invalid SingleScanCallback");

			String path;

			// With MDTI only, the element must ask for MDTI, is switched to the ONLY option with
			// malware scanning off, and may not include installed apps; with MDTI off, any MDTI
			// request is rejected.
			int mdtiOption = getMdtiAllowedOption();
			switch (mdtiOption) {
				case MDTI_OP.MDTI_OP_ON:
					break;
				case MDTI_OP.MDTI_OP_ONLY:
					if (!listScanElement.isMdtiScanOn()) {
						throw new UnsupportedOperationException("Only Mobile Device Threat Info scan supported, mdti disabled");
					}
					listScanElement.setOptionThreatScan(MDTI_OP.MDTI_OP_ONLY);
					listScanElement.setScanMalware(false);

					if (listScanElement.getTargetAppScope() > 0) {
						throw new UnsupportedOperationException("Only Mobile Device Threat Info scan supported, invalid targetAppScope");
					}
					break;
				case MDTI_OP.MDTI_OP_OFF:
					if (listScanElement.isMdtiScanOn()) {
						throw new UnsupportedOperationException("Mobile Device Threat Info is not supported");
					}
					break;
				default:
					throw new IllegalStateException("illegal mdti option state");
			}

			// When using MDTI detect option
			if (mdtiOption != MDTI_OP.MDTI_OP_OFF) {
				// Reporting is turned on when the element asks for MDTI or detection is available,
				// and only if sending is available too.
				if(listScanElement.isMdtiScanOn() || mmsvManager.getThreatPermissionDetectAvailability()) {
					if(mmsvManager.getThreatPermissionSendAvailability()) {
						SDKLogger.normalLog(TAG, "MDTI : On, MDTI Report : On");
						listScanElement.enableReport(true);
					} else {
						SDKLogger.normalLog(TAG, "MDTI : On, MDTI Report : Off");
					}
				}
			}

			if (!operationManager.isAllowedOperation(1)
					&& listScanElement.getScanScope() > SCAN_SCOPE.MALWARE_ONLY) {
				throw new UnsupportedOperationException("PUA scan");
			}

			// Without operation 2, directory and URI targets are rejected; with MDTI on or only, a
			// target inside the Download folder is still allowed.
			if (!operationManager.isAllowedOperation(2)) {
				if (mdtiOption != MDTI_OP.MDTI_OP_OFF) {
					boolean isAllowedMdtiDir = isTargetDownload(listScanElement);
					if (isAllowedMdtiDir) {
						SDKLogger.normalLog(TAG, "enable MDTI scan Download Dir");
					} else {
						if (listScanElement.getTargetDirectory() != null ||
								listScanElement.getTargetTreeUris() != null)
							throw new UnsupportedOperationException("Only Download Dir is supported for scan mdti");
					}
				} else {
					if (listScanElement.getTargetDirectory() != null ||
							listScanElement.getTargetTreeUris() != null)
						throw new UnsupportedOperationException("Only installed application scan is supported");
				}
			}

			if (!operationManager.isAllowedOperation(4)
					&& listScanElement.isRecursiveScanOn())
				throw new UnsupportedOperationException("R-Scan");

			if (!operationManager.isAllowedOperation(8)
					&& listScanElement.getCloudScanType() != AntiVirus.CLOUD_SCAN_TYPE.NONE) {
				throw new UnsupportedOperationException("Cloud scan");
			}

			// Path targets fail with -26 under scoped storage; an empty path skips the existence
			// check, and a missing path throws FileNotFoundException.
			if (listScanElement.getTargetType() == TARGET_TYPE.TARGET_PATH) {
				if(appliedScopedStorage) {
                    SDKLogger.normalLog(TAG, "Scan Fail: Using path on Scoped Storage");
                    ret = -26;
                    return ret;
                }
				path = listScanElement.getTargetDirectory();
				if (SDKUtils.isEmptyString(path) == false) {
					if (new File(path).exists() == false) {
						throw new FileNotFoundException("Cannot found [" + path + "]");
					}
				}
			} else if (listScanElement.getTargetType() == TARGET_TYPE.TARGET_URI) {
				// URI targets need API 29 (Q) or higher; below that the call returns -26.
				if (version < Build.VERSION_CODES.Q) {
					SDKLogger.normalLog(TAG, "SDK INT : " + version);
					ret = -26;
					return ret;
				} else {
					// The list is cleared first so it shows only this call's failures, and every
					// URI is checked before returning -26, so the caller sees all denied URIs at
					// once; a null URI throws.
					synchronized (uriPermLock) {
						permissionDeniedUris.clear();
						if (listScanElement.getTargetTreeUris() != null) {
							for (Uri uri : listScanElement.getTargetTreeUris()) {
							    if(uri == null) {
							        throw new IllegalArgumentException("Set uri is null");
                                }
								if (!SDKUtils.checkFileUriAccessPermission(listScanElement.getContext(), uri)) {
									SDKLogger.normalLog(TAG, "Scan Fail: uri permission denied: " + uri.toString());
									permissionDeniedUris.add(uri);
								}
							}

							if (permissionDeniedUris.size() > 0) {
								ret = -26;
								return ret;
							}
						}
					}
				}
			}

			// The operation control flag is applied only after every check has passed.
			listScanElement.setOperationFlag(mmsvManager.getAvOperationCtrlFlag());

			// initialize returns false while another list scan task exists, which this call turns
			// into -3.
			boolean initialized = ListScanAsyncTask.initialize(listScanElement, callback, new ListScanTaskObserver() {
				private SDKCommandManager.CommandInfo commandInfo;

				@Override
				public void prepare() {
					// Opens a per-run command record that done closes.
					commandInfo = commandManager.createCommand(34);
				}

				@Override
				public void send(final ListScanResult result) {
					final Context context = listScanElement.getContext();

					int networkType = SDKUtils.getConnectedNetworkType(context);

					if(networkType == NETWORK_TYPE.TYPE_WIFI && mmsvManager.getThreatPermissionSendAvailability()) {
						SDKLogger.normalLog(TAG, "start Threat Permission send");
						sendThreatPermission(result, TP_SEND_TIME_PATH, context);
					}
				}

				@Override
				public void done(final int ret) {
					SDKLogger.normalLog(TAG, "scan List done.");
					if (ret != 0) {
						AHLOHAClient.sendError(1, 9, ret);
					}
					commandManager.destroyCommand(commandInfo);
					releaseTaskState(TASK_STATE.LIST_SCAN);
					SDKCommandManager.destroyStaticCommand(virtualCommandInfo);
				}
			});


			if (!initialized) {
				ret = -3;
				SDKLogger.normalLog(TAG, "scan List error, busy.");
				return ret;
			}

			// Below version 11 the task runs with execute(); otherwise it runs on
			// AsyncTask.THREAD_POOL_EXECUTOR.
			if(version < 11) {
				ListScanAsyncTask.getInstance().execute();
			} else {
				ListScanAsyncTask.getInstance().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}

			ret = 0;
			SDKLogger.normalLog(TAG, "ListScan started.");
			SDKLogger.normalLog(TAG, "ListScan element information: " + listScanElement.toString());
			// The bit is set only after the task has started; the observer's done clears it.
			setTaskState(TASK_STATE.LIST_SCAN);
		} catch (Throwable t) {
			SDKLogger.normalLog(TAG, "scan List error. " + t.toString());
			log.printThrowable(t);
			log = null;
            AHLOHAClient.sendException(1, 9, t);
			throw t;
		} finally {
			// The error was already reported as an exception when log is null
			if (log != null && ret != 0) {
				AHLOHAClient.sendError(1, 9, ret);
			}
			// On any failure no done callback will close the virtual record, so it is closed here.
			// For -3 the bit is kept, because this call never set it and clearing it would cancel
			// another scan's claim.
			if(ret != 0) {
				commandManager.destroyCommand(virtualCommandInfo);
				if (ret != -3)
					releaseTaskState(TASK_STATE.LIST_SCAN);
			}
            commandManager.destroyCommand(info);

			if (log != null) {
				log.printDone(ret);
			}
		}
		return ret;
	}

	/**
	 * Static, so it holds no outer instance and reads the static singleton and engine when it
	 * runs. execute scans on a background thread into malwareInfo; done then logs the result and
	 * reports it to the callback.
	 */
	private static class SingleScanRunnable implements PendingTaskThread.TaskRunnable {
    	SingleScanElement element;
		SingleScanCallback callback;
		SDKCommandManager.CommandInfo virtualCommandInfo;
		MalwareInfo malwareInfo;

		SingleScanRunnable(SingleScanElement element, SingleScanCallback callback, SDKCommandManager.CommandInfo virtualCommandInfo) {
			this.element = element;
			this.callback = callback;
			this.virtualCommandInfo = virtualCommandInfo;
			malwareInfo = new MalwareInfo();
		}

		@Override
		public int execute() {
			int ret = -1;
            // Uses a static command record built from the element's context, because this class
            // has no commandManager.
            SDKCommandManager.CommandInfo info = SDKCommandManager.createStaticCommand(
					31,
					getCommandHistoryPath(element.getContext()));
			SDKLogger.normalLog(TAG, "SingleScanRunnable start. ");

			try {
				// The singleton may have been cleared by unload between queueing and running, in
				// which case the scan returns -1 without calling the engine.
				if (ANTIVIRUS_CONTEXT == null) {
					Log.w(TAG, "AntiVirus cannot be referenced.");
					SDKLogger.normalLog(TAG, "SingleScanRunnable error, AntiVirus cannot be referenced.");
					return ret;
				}

				if (callback == null) {
					Log.w(TAG, "SingleScanCallback cannot be referenced.");
					SDKLogger.normalLog(TAG, "SingleScanRunnable error, SingleScanCallback cannot be referenced.");
					return ret;
				}

				SDKLogger.normalLog(TAG, "SingleScanRunnable element information: \n" + element.toString());
				ret = ENGINE_MANAGER.scanFile(element, malwareInfo);
			} finally {
                SDKCommandManager.destroyStaticCommand(info);
			}
			return ret;
		}

		@Override
		public void done(int result) {
			SDKCommandLog log = new SDKCommandLog(1, true, 8);
			log.printStart();
			SDKLogger.normalLog(TAG, "SingleScanRunnable done, result : " + result);
			SDKCommandManager.destroyStaticCommand(virtualCommandInfo);

			if(result < 0) {
				if(result != -100) {
					ScanResultLogger.getInstance().writeSingleScanResult(result, element, null);
                    AHLOHAClient.sendError(1, 8, result);
				}

				callback.onScanError(result, element);
			} else {
				if(SDKUtils.isEmptyString(malwareInfo.getSignatureName())) {
					malwareInfo = null;
				}
				ScanResultLogger.getInstance().writeSingleScanResult(result, element, malwareInfo);
				callback.onComplete(result, element, malwareInfo);
			}
			log.printDone(result);
		}
	}

	/**
	 * Queues one file or app on the shared pendingTaskThread. MDTI-only mode rejects single scans
	 * outright. A path must exist, and is refused with -26 under scoped storage unless the target
	 * is installed. A URI needs API 29+, a non-installed target, read permission and a descriptor
	 * that openFd can open; any other target type throws. Returns 0 when queued and -1 when
	 * queueing fails.
	 */
	public int scan(final SingleScanElement singleScanElement, SingleScanCallback callback) throws FileNotFoundException {
		int ret = -1;
		SDKCommandLog log = new SDKCommandLog(1, false, 8);
		log.printStart();
		SDKCommandManager.CommandInfo info = commandManager.createCommand(30);
		final SDKCommandManager.CommandInfo virtualCommandInfo = commandManager.createCommand(8, 2);
		SDKLogger.normalLog(TAG, "scan Single start.");

		try {
			checkEngineState();
			checkSupportedAPILevel();

			if (singleScanElement == null) {
				throw new IllegalArgumentException("Invalid SingleScanElement");
			}

			if (callback == null) {
				throw new IllegalArgumentException("Invalid SingleScanCallback");
			}

			if (getMdtiAllowedOption() == MDTI_OP.MDTI_OP_ONLY) {
				throw new UnsupportedOperationException("Only MDTI scan supported");
			}

			String path;

			if (!operationManager.isAllowedOperation(1)
					&& singleScanElement.getScanScope() > SCAN_SCOPE.MALWARE_ONLY) {
				throw new UnsupportedOperationException("PUA scan");
			}

			if (!operationManager.isAllowedOperation(2)
					&& !singleScanElement.isInstalled()) {
				throw new UnsupportedOperationException("Only installed application scan is supported");
			}

			if (!operationManager.isAllowedOperation(4)
					&& singleScanElement.isRecursiveScanOn()) {
				throw new UnsupportedOperationException("R-Scan");
			}

			if (!operationManager.isAllowedOperation(8)
					&& singleScanElement.getCloudScanType() != AntiVirus.CLOUD_SCAN_TYPE.NONE) {
				throw new UnsupportedOperationException("Cloud scan");
			}

			if (singleScanElement.getTargetType() == TARGET_TYPE.TARGET_PATH) {
				path = singleScanElement.getTargetPath();
				// Existence is checked before the scoped-storage rule, so a missing file throws
				// even when the scan would be refused.
				if (new File(path).exists() == false) {
					throw new FileNotFoundException("Cannot found [" + path + "]");
				}

				if (!singleScanElement.isInstalled() && appliedScopedStorage) {
					SDKLogger.normalLog(TAG, "single scan fail: no permission on scoped storage: " + singleScanElement.getTargetPath());
					ret = -26;
					return ret;
				}
			} else if (singleScanElement.getTargetType() == TARGET_TYPE.TARGET_URI) {
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
					SDKLogger.normalLog(TAG, "single scan fail: SDK INT : " + Build.VERSION.SDK_INT);
					ret = -26;
					return ret;
				}

				if (singleScanElement.isInstalled()) {
					SDKLogger.normalLog(TAG, "single scan fail: Should use path for installed app");
					ret = -26;
					return ret;
				}

				if (!SDKUtils.checkFileUriAccessPermission(singleScanElement.getContext(), singleScanElement.getTargetUri())) {
					SDKLogger.normalLog(TAG, "single scan fail: no permission: " + singleScanElement.getTargetUri());
					ret = -26;
					return ret;
				}

				if (!singleScanElement.openFd()) {
					SDKLogger.normalLog(TAG, "single scan fail: open uri fail: " + singleScanElement.getTargetUri());
					ret = -26;
					return ret;
				}
			} else {
				throw new IllegalArgumentException("Invalid SingleScanElement target");
			}

			singleScanElement.setOperationFlag(mmsvManager.getAvOperationCtrlFlag());
			ret = pendingTaskThread.execute(null, new SingleScanRunnable(singleScanElement, callback, virtualCommandInfo), null);
			// PendingTaskThread.execute returning 1 means the task was accepted; that is mapped to
			// this method's 0, and any other value becomes -1.
			if(ret == 1) {
				ret = 0;
				SDKLogger.normalLog(TAG, "scan Single started.");
			} else {
				SDKLogger.normalLog(TAG, "scan Single failed. ret: " + ret);
				ret = -1;
				return ret;
			}

		} catch (Throwable t) {
			SDKLogger.normalLog(TAG, "scan Single error. " + t.toString());
			log.printThrowable(t);
            AHLOHAClient.sendException(1, 8, t);
			log = null;
			throw t;
		} finally {
			// The error was already reported as an exception when log is null
			if(log != null && ret != 0) {
                AHLOHAClient.sendError(1, 8, ret);
			}
			// Once the runnable has been queued, its done closes the virtual record; otherwise it
			// is closed here.
			if(ret != 0) {
				commandManager.destroyCommand(virtualCommandInfo);
			}
            commandManager.destroyCommand(info);
			if (log != null) {
				log.printDone(ret);
			}
		}
		return ret;
	}

	/**
	 * For a path target it checks the single directory. For URIs, every tree URI must be a
	 * Download document URI: two URIs with one outside Download give false, a null array gives
	 * false, and an empty array gives true.
	 */
	private boolean isTargetDownload(ListScanElement scanElement) {
		if(scanElement.getTargetType() == AntiVirus.TARGET_TYPE.TARGET_PATH) {
			return SDKUtils.isDownloadPath(scanElement.getTargetDirectory());
		}

		if(scanElement.getTargetTreeUris() == null) {
			return false;
		}

		for (Uri uri : scanElement.getTargetTreeUris()) {
			if (!SDKUtils.isDownloadDirDocumentUri(getBaseContext(), uri))
				return false;
		}
		return true;
	}

	/**
	 * Cancels the running list scan on a new PendingTaskThread, passing the current
	 * ListScanAsyncTask to execute. Unlike scan, it returns 1 when the cancel task has started, -3
	 * when a cancel is already pending, and another value on failure; the observer receives the
	 * engine result in done.
	 */
	public int cancel(final TaskObserver taskObserver) {
        int ret = -1;

		SDKCommandLog log = new SDKCommandLog(1, false, 10);
		log.printStart();
		final SDKCommandManager.CommandInfo info = commandManager.createCommand(36);
		final SDKCommandManager.CommandInfo virtualCommandInfo = commandManager.createCommand(10, 2);
		SDKLogger.normalLog(TAG, "cancel start.");

		try {
			if (taskObserver == null)
				throw new IllegalArgumentException("Invalid TaskObserver");

			checkEngineState();

			// Setting the CANCEL_LIST_SCAN bit here also makes a list scan started before done
			// refuse to run.
			if (!setTaskState(TASK_STATE.CANCEL_LIST_SCAN)) {
				ret = -3;
				SDKLogger.normalLog(TAG, "cancel error, busy.");
				return ret;
			}

			ret = new PendingTaskThread().execute(null, new PendingTaskThread.TaskRunnable() {
				@Override
				public int execute() {
                    SDKCommandManager.CommandInfo info = commandManager.createCommand(37);
					int ret = ENGINE_MANAGER.cancelScanList();
                    commandManager.destroyCommand(info);
					return ret;
				}

				@Override
				public void done(int ret) {
					SDKCommandLog log = new SDKCommandLog(1, true, 10);
					log.printStart();
					SDKLogger.normalLog(TAG, "cancel done, ret: " + ret);

					if(ret != 0) {
                        AHLOHAClient.sendError(1, 10, ret);
                    }
                    commandManager.destroyCommand(virtualCommandInfo);
					releaseTaskState(TASK_STATE.CANCEL_LIST_SCAN);
					taskObserver.done(ret);
                    log.printDone(ret);
				}
			}, ListScanAsyncTask.getInstance());

			SDKLogger.normalLog(TAG, "cancel started, ret: " + ret);
		} catch (Throwable t) {
			SDKLogger.normalLog(TAG, "cancel error. " + t.toString());
			log.printThrowable(t);
            AHLOHAClient.sendException(1, 10, t);
			log = null;
			throw t;
		} finally {
			// The error was already reported as an exception when log is null
			if(log != null && ret != 0) {
                AHLOHAClient.sendError(1, 10, ret);
            }
			// Only a started task (1) leaves cleanup to done; -3 keeps the bit, which belongs to
			// the cancel already pending.
			if(ret != 1) {
				commandManager.destroyCommand(virtualCommandInfo);
				if (ret != -3)
					releaseTaskState(TASK_STATE.CANCEL_LIST_SCAN);
			}
            commandManager.destroyCommand(info);
            if (log != null) {
                log.printDone(ret);
            }
        }
        return ret;
	}

	/**
	 * Passes the properties to the engine and returns its result. A nonzero result is reported as
	 * an error, unless an exception was already reported for this call.
	 */
	public int setAllowFileSending(final SendingFileProperties properties) {
		int result = -1;
		boolean exceptionSent = false;

		final SDKCommandManager.CommandInfo info = commandManager.createCommand(12);
		SDKLogger.normalLog(TAG, "setAllowFileSending start.");

		try {
		if (properties == null)
			throw new IllegalArgumentException();

		checkEngineState();

		result = ENGINE_MANAGER.setAllowFileSending(properties);
		SDKLogger.normalLog(TAG, "setAllowFileSending ret: " + result);
		return result;
		} catch (Throwable t) {
			SDKLogger.normalLog(TAG, "setAllowFileSending error. " + t.toString());
			AHLOHAClient.sendException(1, 12, t);
			exceptionSent = true;
			throw t;
		} finally {
			if (!exceptionSent && result != 0) {
				AHLOHAClient.sendError(1, 12, result);
			}
            commandManager.destroyCommand(info);
        }
	}

	/**
	 * Claims the SEND_FILES bit and sends files on a new PendingTaskThread. Returns 1 when started
	 * and -3 when a send is already running. taskSendFiles is created before the task so
	 * stopSendingFiles can reference it at once; done counts down its lock, clears the field,
	 * closes the virtual record, clears the bit and notifies the observer.
	 */
	public int startSendingFiles(final Handler handler, final TaskObserver observer) {
		int ret = -1;
		boolean exceptionSent = false;

		final SDKCommandManager.CommandInfo info = commandManager.createCommand(39);
		final SDKCommandManager.CommandInfo virtualCommandInfo = commandManager.createCommand(13, 2);
		SDKLogger.normalLog(TAG, "startSendingFiles start.");

		try {
			if (observer == null)
				throw new IllegalArgumentException("TaskObserver cannot be null.");

				checkEngineState();
				if(!setTaskState(TASK_STATE.SEND_FILES)) {
					ret = -3;
					SDKLogger.normalLog(TAG, "startSendingFiles busy error.");
					return ret;
				}

				taskSendFiles = new PrePendingTaskImpl();
				ret = new PendingTaskThread().execute(null, new PendingTaskThread.TaskRunnable() {
					@Override
					public int execute() {
						final SDKCommandManager.CommandInfo info = commandManager.createCommand(40);
						final int ret = ENGINE_MANAGER.sendFiles(getBaseContext(), handler);
						commandManager.destroyCommand(info);
						return ret;
					}

					@Override
					public void done(int ret) {
						SDKLogger.normalLog(TAG, "startSendingFiles done, ret: " + ret);
						taskSendFiles.getLock().countDown();
						taskSendFiles = null;

                        commandManager.destroyCommand(virtualCommandInfo);
						releaseTaskState(TASK_STATE.SEND_FILES);
						observer.done(ret);
					}
				}, null);

				SDKLogger.normalLog(TAG, "startSendingFiles started, ret: " + ret);
		} catch (Throwable t) {
			SDKLogger.normalLog(TAG, "startSendingFiles error. " + t.toString());
            AHLOHAClient.sendException(1, 13, t);
			exceptionSent = true;
			throw t;
		} finally {
			if(!exceptionSent && ret != 1) {
                AHLOHAClient.sendError(1, 13, ret);
            }
			if(ret != 1) {
                commandManager.destroyCommand(virtualCommandInfo);
				if (ret != -3)
					releaseTaskState(TASK_STATE.SEND_FILES);
			}
            commandManager.destroyCommand(info);
        }
		return ret;
	}

	/**
	 * Uses its own STOP_SEND_FILES bit, separate from SEND_FILES, so a stop can be issued while a
	 * send runs. It passes the current taskSendFiles (null if none) to execute. Returns 1 when
	 * started and -3 when a stop is already pending.
	 */
	public int stopSendingFiles(final TaskObserver observer) {
		int ret = -1;
		boolean exceptionSent = false;

		final SDKCommandManager.CommandInfo info = commandManager.createCommand(42);
		final SDKCommandManager.CommandInfo virtualCommandInfo = commandManager.createCommand(14, 2);
		SDKLogger.normalLog(TAG, "stopSendingFiles start.");

		try {
			if (observer == null)
				throw new IllegalArgumentException("TaskObserver cannot be null.");

			checkEngineState();
			if(!setTaskState(TASK_STATE.STOP_SEND_FILES)) {
				ret = -3;
				SDKLogger.normalLog(TAG, "stopSendingFiles busy error.");
				return ret;
			}

			ret = new PendingTaskThread().execute(null, new PendingTaskThread.TaskRunnable() {
				@Override
				public int execute() {
					final SDKCommandManager.CommandInfo info = commandManager.createCommand(43);
					final int ret = ENGINE_MANAGER.stopSendingFiles();
					commandManager.destroyCommand(info);
					return ret;
				}

				@Override
				public void done(int ret) {
					SDKLogger.normalLog(TAG, "stopSendingFiles done, ret: " + ret);
					if(ret != 0) {
                        AHLOHAClient.sendError(1, 14, ret);
                    }

					commandManager.destroyCommand(virtualCommandInfo);
					releaseTaskState(TASK_STATE.STOP_SEND_FILES);
					observer.done(ret);
				}
			}, taskSendFiles);

			SDKLogger.normalLog(TAG, "stopSendingFiles started, ret: " + ret);
		} catch (Throwable t) {
			SDKLogger.normalLog(TAG, "stopSendingFiles error. " + t.toString());
            AHLOHAClient.sendException(1, 14, t);
			exceptionSent = true;
			throw t;
		} finally {
			if(!exceptionSent && ret != 1) {
                AHLOHAClient.sendError(1, 14, ret);
            }
			if(ret != 1) {
				commandManager.destroyCommand(virtualCommandInfo);
				if (ret != -3)
					releaseTaskState(TASK_STATE.STOP_SEND_FILES);
			}
            commandManager.destroyCommand(info);
        }
		return ret;
	}

	/**
	 * Returns the engine's count of files ready to send; a negative value is treated as an error
	 * and reported.
	 */
	public int getReadyFileCountToSend() {
		int ret = -1;
		boolean exceptionSent = false;

		final SDKCommandManager.CommandInfo info = commandManager.createCommand(11);
		SDKLogger.normalLog(TAG, "getReadyFileCountToSend start.");

		try {
			checkEngineState();
			ret = ENGINE_MANAGER.getReadyFileCountToSend();
			SDKLogger.normalLog(TAG, "getReadyFileCountToSend ret: " + ret);
		} catch (Throwable t) {
			SDKLogger.normalLog(TAG, "getReadyFileCountToSend error. " + t.toString());
            AHLOHAClient.sendException(1, 11, t);
			exceptionSent = true;
			throw t;
		} finally {
			if(!exceptionSent && ret < 0) {
                AHLOHAClient.sendError(1, 11, ret);
            }
            commandManager.destroyCommand(info);
        }
		return ret;
	}

	/**
	 * Reads each file in <debug log dir>/av and writes one line per non-empty file to <debug log
	 * dir>/hash.log: the file name as tid, its first line as a path, and the SHA-256 of that path,
	 * for example [tid:42][path:/x/a.apk][SHA256:...]. A missing or empty folder returns 0 without
	 * creating hash.log. FileWriter without append replaces any earlier hash.log, and any
	 * throwable stops the loop and returns -1.
	 */
	private static int createFileHashInfo(Context context) {
		BufferedReader reader = null;
		BufferedWriter writer = null;

		String logFileName;
		File[] files;
		boolean ret = true;

		logFileName = getDebugLogPath(context);

		files = new File(logFileName).listFiles();
		if(files == null || files.length == 0) {
			return 0;
		}

		try {
			logFileName = getDebugLogDirectory(context) + File.separator + FILE_HASH_LOG;
			writer = new BufferedWriter(new FileWriter(logFileName));

			for(File file : files) {
				if(file.length() == 0) {
					continue;
				}

				// The first line of each debug log holds the scanned file path
				reader = new BufferedReader(new FileReader(file));
				String value = reader.readLine();

				writer.write(String.format(Locale.US,
						"[tid:%s][path:%s][SHA256:%s]",
						file.getName(),
						value,
						DigestUtils.getFileSHA256(value)));
				writer.newLine();
				writer.flush();
				reader.close();
			}
		} catch (Throwable t) {
			ret = false;
			t.printStackTrace();
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (Throwable t) {
					// ignored
				}
			}
			if (writer != null) {
				try {
					writer.close();
				} catch (Throwable t) {
					// ignored
				}
			}
		}

		return ret ? 0 : -1;
	}

	/**
	 * Logs each rule file's path, last-modified time (pattern yyyy-MM-dd HH:mm:ss Z, in the
	 * default locale) and SHA-256, or "No <name>" if it is absent. If the first normal log write
	 * fails, every line goes through instantLog to the file named by
	 * getNormalLogDirectory(context) + "all.log" instead. Returns 0 when every write succeeds, the
	 * last failing write's code otherwise, and -1 on a throwable.
	 */
	private static int writeRuleHash(Context context) {
		int ret;
		int i;
		boolean useNormalLog;
		boolean exceptSDKLog = true;

		try {
			ret = SDKLogger.normalLog(TAG, "Write v3d rule file information.");
			if (ret != 0) {
				ret = SDKLogger.instantLog(getNormalLogDirectory(context) + "all.log", TAG, "Write v3d rule file information.", exceptSDKLog);
				if (ret != 0) {
					Log.w(TAG, "Cannot write log by (" + ret + ").");
				}
				useNormalLog = false;
			} else {
				useNormalLog = true;
			}

			for (String name : REPORT_EXCLUSION_FILES) {
				// The working directory is joined to the name with no separator, as ENGINE_PATH
				// is.
				String target = getWorkingDirectory(context) + name;

				File file = new File(target);
				if (!file.exists()) {
					if (useNormalLog) {
						i = SDKLogger.normalLog(TAG, "No " + name);
					} else {
						i = SDKLogger.instantLog(getNormalLogDirectory(context) + "all.log", TAG, "No " + name, exceptSDKLog);
					}
					if (i != 0) {
						Log.w(TAG, "Cannot write no " + name + " message by (" + i + ").");
						ret = i;
					}
					continue;
				}

				SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z", Locale.getDefault());
				String hash = DigestUtils.getFileSHA256(target);
				String date = fmt.format(new Date(new File(target).lastModified()));

				String log = String.format(Locale.US,
						"[path:%s][%s][SHA256:%s]",
						target,
						date,
						hash);

				if (useNormalLog) {
					i = SDKLogger.normalLog(TAG, log);
				} else {
					i = SDKLogger.instantLog(getNormalLogDirectory(context) + "all.log", TAG, log, exceptSDKLog);
				}
				if (i != 0) {
					Log.w(TAG, "Cannot write hash of " + name + " " + date + " by (" + i + ").");

					ret = i;
				}
			}
		} catch (Throwable t) {
			ret = -1;
			t.printStackTrace();
		}
		return ret;
	}

	/**
	 * True only when every bit of the argument is set: with state 0x0005, 0x0004 gives true and
	 * 0x0002 gives false.
	 */
	private synchronized boolean hasTaskState(int state) {
		return (this.state & state) == state;
	}

	/**
	 * Test and set happen in one synchronized call, so two callers cannot both claim the same bit;
	 * from 0x0001, setting 0x0004 succeeds and gives 0x0005.
	 */
	private synchronized boolean setTaskState(int state) {
		if (hasTaskState(state)) {
			return false;
		}
		this.state = this.state | state;
		return true;
	}

	/**
	 * Clears only the given bits: 0x0005 with 0x0001 released becomes 0x0004.
	 */
	private synchronized void releaseTaskState(int state) {
		this.state = (~state) & this.state;
	}

	/**
	 * On a new background task, builds the threat-app report, filters out apps neither installed
	 * nor updated since the last send, and sends the rest. It returns 0 when there is nothing to
	 * send and -1 when the package manager or the filter fails. done does nothing, so the send
	 * result is only the task's return value.
	 */
	private int sendThreatPermission(final ListScanResult listScanResult, final String sendTimeDirPath, final Context context) {
		return new PendingTaskThread().execute(null,
				new PendingTaskThread.TaskRunnable() {
					@Override
					public int execute() {
						JSONObject sendJsonData = listScanResult.getThreatAppInfoForReport();

						if(sendJsonData == null) {
							SDKLogger.normalLog(TAG, "failed to make sendJsonData");
							return 0;
						}

						PackageManager packageManager = context.getPackageManager();
						if(packageManager == null) {
							return -1;
						}

						sendJsonData = filterApp(sendJsonData, sendTimeDirPath, packageManager);
						if(sendJsonData == null) {
							return -1;
						}

						if(sendJsonData.length() == 0) {
							return 0;
						}

						// The timestamp is updated before sending, so apps in this report are
						// filtered out next time even if this send fails.
						updateSendTimeFile(sendTimeDirPath);

						return threatPermissionClient.sendThreatPermissionInfo(sendJsonData.toString());
					}

					@Override
					public void done(int ret) {

					}
				}, null);
	}

	/**
	 * Accepts only non-directory entries whose whole name is digits, such as 12345, which are the
	 * send-time marker files.
	 */
	private FilenameFilter getThreatPermissionFilenameFilter() {
		final Pattern sendTimeFilePattern =  Pattern.compile("[0-9]+");

		return new FilenameFilter() {
			@Override
			public boolean accept(File file, String name) {
				File path = new File(file.getAbsolutePath() + File.separator + name);
				if(path.isDirectory()) {
					return false;
				}

				return sendTimeFilePattern.matcher(name).matches();
			}
		};
	}

	@SuppressWarnings("ResultOfMethodCallIgnored")
	private long getSendTime(File sendTimeDir) {
		File sendTimeFiles[];

		try {
			if(!sendTimeDir.exists()) {
				sendTimeDir.mkdirs();
				return 0;
			}

			sendTimeFiles = sendTimeDir.listFiles(getThreatPermissionFilenameFilter());
			if(sendTimeFiles.length == 0) {
				return 0;
			}

			if(sendTimeFiles.length == 1) {
				return Long.parseLong(sendTimeFiles[0].getName());
			}

			// Delete all files
			for(File file : sendTimeFiles) {
				file.delete();
			}

		} catch (Exception ignored) {

		}

		return 0;
	}

	@SuppressWarnings("ResultOfMethodCallIgnored")
	private void updateSendTimeFile(String sendTimeDirPath) {
		File sendTimeFiles[];
		File sendTimeDir = new File(sendTimeDirPath);

		try  {
			long currTime = System.currentTimeMillis();
			File currFile = new File(sendTimeDirPath + Long.toString(currTime));

			if(!sendTimeDir.exists()) {
				sendTimeDir.mkdirs();
				currFile.createNewFile();
				return;
			}

			sendTimeFiles = sendTimeDir.listFiles(getThreatPermissionFilenameFilter());

			if(sendTimeFiles.length == 0) {
				currFile.createNewFile();
			} else {
				int idx;
				for(idx = 0; idx < sendTimeFiles.length; idx++) {
				    sendTimeFiles[idx].delete();
				}
				currFile.createNewFile();
			}
		} catch (Throwable ignored) {

		}
	}

	/**
	 * Changes the report in place: each key maps to an array of objects with a "name" package
	 * field. Apps whose install and update times are both earlier than the last send time are
	 * removed, and a key whose array becomes empty is dropped. Below API 19 it returns the input
	 * unfiltered; any exception gives null.
	 */
	private JSONObject filterApp(JSONObject filteredAllApp, String sendTimeFile, PackageManager packageManager) {
		File file = new File(sendTimeFile);
		Iterator<String> keys = filteredAllApp.keys();
		ArrayList<Integer> list = new ArrayList<>();

		try {
			long recentSendTime = getSendTime(file);
			if(19 > Build.VERSION.SDK_INT) {
				return filteredAllApp;
			}

			while(keys.hasNext()) {
				String key = keys.next();
				JSONArray filteredApp = filteredAllApp.getJSONArray(key);
				list.clear();

				for(int i = 0; i < filteredApp.length(); i++) {
					// getPackageInfo throws NameNotFoundException for a package that is not
					// installed, which ends the whole filter with null.
					PackageInfo info = packageManager.getPackageInfo((String)((JSONObject)filteredApp.get(i)).get("name"), 0);
					long installTime = info.firstInstallTime;
					long updateTime = info.lastUpdateTime;

					if(installTime < recentSendTime && updateTime < recentSendTime) {
						list.add(i);
					}
				}

				// Indices are removed from the highest down, so earlier removals do not shift
				// later ones: with indices 1 and 3, index 3 is removed first and then index 1.
				Collections.sort(list, Collections.reverseOrder());

				for (Integer integer : list) {
					filteredApp.remove(integer);
				}

				if (filteredApp.length() == 0) {
					// Removing through the iterator drops the key safely during the walk.
					keys.remove();
				}
			}

			return filteredAllApp;
		} catch (Exception e) {
			return null;
		}
	}
}

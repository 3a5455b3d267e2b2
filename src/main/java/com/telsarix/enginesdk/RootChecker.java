/*
 * Runs root, hooking, VM, debugger and remote detection plus auth-token and server tamper
 * exchanges through one process-wide instance that wraps a native engine held in ENGINE_MANAGER.
 * setContext builds that instance, verifies its files and calls load, which loads the engine,
 * records version info and runs an initial call-stack check. Public calls then pass
 * checkEngineState and either call the engine inline or wrap the work in a TaskRunnable: execute
 * makes the engine call and done reports the code to the caller's callback. Each call creates a
 * command history record and destroys it in finally, and non-zero results go to AHLOHAClient. The
 * tamper exchange must run getClientInitData, then getVerifyData, then getVerifyResult, tracked in
 * mServerTamperState.
 */
package com.telsarix.enginesdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.telsarix.enginesdk.SDKCommandManager.CommandInfo;
import com.telsarix.enginesdk.exception.PatchRequiredException;
import com.telsarix.enginesdk.rc.EngineManagerWrapper;
import com.telsarix.enginesdk.rc.HookingCheckCallback;
import com.telsarix.enginesdk.rc.RootCheckCallback;
import com.telsarix.enginesdk.rc.RootCheckElement;
import com.telsarix.enginesdk.rc.RootCheckInfo;
import com.telsarix.enginesdk.rc.RootCheckSetting;
import com.telsarix.enginesdk.rc.TamperDetectionCallback;
import com.telsarix.enginesdk.rc.TamperDetectionElement;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;

/**
 *  RootChecker is designed to provide checking features for root detection for the jailbreak .
 */
public class RootChecker extends SDKContext {
	/**
	 * Subdirectory name appended to the debug log and command history directories by the static
	 * path helpers below; NATIVE_MODULE_DIR plays the same role for the native history path.
	 */
	static final String MODULE_DIR = "rc";
	static final String NATIVE_MODULE_DIR = "rcn";
	
	public static final String 	DEFAULT_SCOPE_PROP	= "default-scope";
	public static final String 	DETECT_SELF_DEBUGGER_PROP = "detect-selfdebugger";
	
	/**
	 * LIB_NAME is the unpacked engine file name under LOCAL_WORKING_DIR and also the key read from
	 * EngineInfoManager for the engine version; RULE_FILE2_NAME is the key read for the signature
	 * version.
	 */
	static final String	LIB_NAME	= "librcengine.so";
	static final String	PACKED_LIB_NAME	= "librcengine";
	static final String RULE_FILE2_NAME	= "rootchecker2.rcd";
	
	private static final String TAG = "RC";
	
	/**
	 * Volatile so the double-checked locking in setContext sees a fully built instance; runnables
	 * read it before each engine call, and destroy or unload sets it back to null.
	 */
	private static volatile RootChecker ROOTCHECKER_CONTEXT = null;
	
	/**
	 * Shared by every instance and runnable; the constructor replaces it and destroy clears it, so
	 * a runnable still queued after destroy finds it null.
	 */
	private static volatile EngineManagerWrapper ENGINE_MANAGER = null;
	
	/**
	 * Full path of the unpacked engine library passed to loadEngine; built from LOCAL_WORKING_DIR
	 * only after initialize has run in the constructor.
	 */
	private final String ENGINE_PATH;
			
	/**
	 * Task thread for startCheck; getAuthToken and verifyAuthToken each make their own
	 * PendingTaskThread instead of using this one.
	 */
	private PendingTaskThread pendingTaskThread;
	/**
	 * At most one repeated check is kept here; startCheck stops the old one before storing a new
	 * one, and stopCheck clears it after sending onStop.
	 */
	private RCRepeatRunnable repeatRunnable = null;
	private SDKCommandManager commandManager;
	/**
	 * Static gate consulted with operation codes before checks and token calls; which codes are
	 * allowed decides whether scopes are stripped or a call is refused.
	 */
	private static SDKOperationManager operationManager = SDKOperationManager.getInstance();
	private MMSVManager mmsvManager;
	private TDSManager tdsManager;
	/**
	 * Stage of the server tamper exchange: NONE until getClientInitData succeeds, INITIALIZED
	 * until getVerifyData succeeds, VERIFIED until getVerifyResult runs, then NONE again.
	 */
	private int mServerTamperState = TAMPER_CHECK_STATE.NONE;

	/**
	 * This class must contain constants that specify the mode of root detection.
	 */
	public static class CHECK_SCOPE {
		/**
		 * Root detection option Check root detection and report.
		 * This option can not be changed.
		 */
		public static final int ROOTING = (1 << 0);
		
		/**
		 * Root detection option Check function hooking and report.
		 */
		protected static final int HOOKING_RULE = (1 << 1);
		
		/**
		 * Root detection option Check function hooking local and report now.
		 */
		protected static final int HOOKING_EXPANSION = (1 << 2);
		
		/**
		 * Root detection option
		 * Check function hooking(local + rule).
		 */
		public static final int HOOKING = HOOKING_EXPANSION | HOOKING_RULE;
		
		/**
		 * Root detection option.
		 * Check Debugger detection and report.
		 */
		public static final int DEBUGGER = (1 << 4);
		
		/**
		 * Root detection option
		 * Check Virtual Machine detection.
		 */
		public static final int VM = (1 << 3);
		/**
		 *  Root detection option
		 *  Check Remote detection.
		 */
		public static final int REMOTE = (1 << 5);
		
		/**
		 * Root detection options(ROOTING | HOOKING ).
		 */
		public static final int DEFAULT = ROOTING | HOOKING;
		
	}
	
	/**
	 * <p>
	 * This annotation notifies that the annotated member must have a value that corresponds to constant defined in <code>CHECK_SCOPE</code>.
	 * 
	 * @see CHECK_SCOPE
	 *
	 */
	public @interface CheckScope {}
	
	/**
	 * This class must contain constants that specify check reasons.
	 * 
	 */
	public static class REASON {
		/**
		 * Reason bits share values with the OPTION constants of the same meaning, so MOUNT (1 << 6
		 * = 64) equals OPTION_MOUNT and PROPERTY (32) equals OPTION_PROPERTY; bit 1 << 1 has no
		 * reason here.
		 */
		public static final int NONE = 0;//No issue
		public static final int FILE = (1 << 0);//rooting file
		public static final int PROCESS = (1 << 2);//rooting process
		public static final int APP = (1 << 3);//rooting application
		public static final int MOUNT = (1 << 6);//rooting mount areas
		public static final int PROPERTY = (1 << 5);//system property
		public static final int CALLSTACK = (1 << 4);//call-stack
		public static final int MMAP = (1 << 9);//Memory-map		
		public static final int SYMLINK = (1 << 10);//Rooting detection option. Check symbolic linked areas.		
		public static final int FUNCTION = (1 << 11);//hooking
		public static final int FILTER_OS = (1 << 12);//hooking rule filter OS 
		public static final int FILTER_PROPERTY = (1 << 13);//hooking rule filter Property
	}
	
	/**
	 * This class contains constants that specify detected types.
	 */
	public static class DETECTED_TYPE {
		/**
		 * Powers of two so detected types can be OR-ed into one value, for example rooting plus
		 * debugger gives 1 | 8 = 9.
		 */
		public static final int DETECTED_ROOTING = 1;
		public static final int DETECTED_HOOKING = 2;
		public static final int DETECTED_VM = 4;
		public static final int DETECTED_DEBUGGER = 8;
		public static final int DETECTED_REMOTE = 16;
	}
	
	/**
	 * Package-private option bits that equal the REASON values FILTER_OS, FILTER_PROPERTY,
	 * FUNCTION, SYMLINK and MMAP.
	 */
	static final int OPTION_FILTER_OS = (1 << 12);//hooking rule filter OS 
	static final int OPTION_FILTER_PROPERTY = (1 << 13);//hooking rule filter Property
	static final int OPTION_FUNCTION = (1 << 11);//hooking
	static final int OPTION_SYM_LINK = (1 << 10);//Rooting detection option. Check symbolic linked areas.
	static final int OPTION_MEMORY_MAP = (1 << 9);//Memory-map
	
	/**
	 * Option bits given to RootCheckElement.Builder.setOptions; distinct powers of two, so any set
	 * of them can be OR-ed without collision.
	 */
	public static final int OPTION_REMOTE = (1 << 16); //Remote detection option. Check remote tool process.
	public static final int OPTION_HOOKING = (1 << 15); //Hooking detection option. Check if hooking detected.
	public static final int OPTION_ROOTING = (1 << 14); //Rooting detection option. Check if rooting detected.
	public static final int OPTION_DEBUGGER = (1 << 8); //Debugger detection option. Check if debugger detected.
	public static final int OPTION_VM = (1 << 7); //VM detection option. Check if vm detected.
	public static final int OPTION_MOUNT = (1 << 6); //Rooting detection option. Check foreign mounted areas.
	public static final int OPTION_PROPERTY = (1 << 5); //Rooting detection option. Check system properties.
	public static final int OPTION_CALLSTACK = (1 << 4); //Rooting detection option. Check function call-stack.
	public static final int OPTION_PROCESS = (1 << 2); //Rooting detection option. Check that the process running title is not a normal process.
	public static final int OPTION_APPLICATION = (1 << 3); //Rooting detection option. Check the listed resources of rooting.
	public static final int OPTION_FILE = (1 << 0); //Rooting detection option. Check that there is files for rooting. 
	public static final int OPTION_SYSTEM = (1 << 1); //Rooting detection option. Check system properties.
	public static final int OPTION_NONE = 0x00;
	/**
	 * Bit 28 lies above every other option; load combines it with OPTION_CALLSTACK, giving
	 * 268435456 + 16 = 268435472, for the first check after the engine loads.
	 */
	protected static final int OPTION_INIT = (1 << 28);
	
	//Interval
	/**
	 * <li>Minimum interval in seconds for repeated root detection.
	 */
	public static final int INTERVAL_MIN = 5;
	
	/**
	 * <li>Maximum interval in seconds for repeated root detection.
	 */
	public static final int INTERVAL_MAX = 600;
	
	/**
	 * Ten seconds in milliseconds; if one engine check in RCRunnable takes longer, the watchdog on
	 * the main looper sends error -275, while the check itself keeps running.
	 */
	private static final int RC_RUNNABLE_TIMEOUT = 10000;
	/**
	 * One minute in milliseconds. With a 10 s repeat interval, the first round runs the full
	 * scopes, the next rounds inside that minute skip rooting, hooking, VM and debugger, and a
	 * round about a minute later runs them again.
	 */
	private static final int ROOTING_CHECK_MIN_INTERVAL = 1 * 60 * 1000;

	/**
	 * Empty, so getExclusionsFromReports returns a list with no directories.
	 */
	static final String[] REPORT_EXCLUSION_DIRS = {};
	

	/**
	 * Repeated check: startCheck runs it once on the shared task thread, done posts it to the main
	 * looper after interval seconds, and run hands it to its own pendingThreadRepeat, so later
	 * rounds use a separate task thread. Built with the two-argument RCRunnable constructor, so
	 * the base has no virtual command and records initCheckScope; the virtual command is kept here
	 * and destroyed only in sendOnStop.
	 */
	private static class RCRepeatRunnable extends RCRunnable implements Runnable {

		private Handler repeatHandler = null;
		private PendingTaskThread pendingThreadRepeat = null;
		private CommandInfo repeatVirtualCommand = null;
		private boolean isRunning = false;

		/**
		 * Starts with isRunning true so the first done schedules the next round; the handler is
		 * bound to the main looper, so run and onStop execute on the main thread.
		 */
		private RCRepeatRunnable(RootCheckElement element, RootCheckCallback callback, CommandInfo repeatVirtualCommand) {
			super(element, callback);
			this.repeatVirtualCommand = repeatVirtualCommand;
			repeatHandler = new Handler(Looper.getMainLooper());
			pendingThreadRepeat = new PendingTaskThread();
			isRunning = true;
		}
		

		/**
		 * queues the next check on the repeat thread while running.
		 */
		@Override
		public synchronized void run() {
			// Checked under the object lock, so a stop that lands between postDelayed and this run
			// ends the chain; pendingThreadRepeat is null after a stop.
			if (isRunning) {
				if (pendingThreadRepeat != null) {
					pendingThreadRepeat.execute(null, this, null);
				}
			}
		}
		
		@Override
		public void done(int result) {
				// The base done goes first so onCheck is delivered before the next round is
				// scheduled; rescheduling is then done under the lock shared with sendOnStop.
				super.done(result);
				
				
				synchronized (this) {
				if(isRunning){
					if (repeatHandler != null) {
						// Interval seconds become milliseconds, for example 30 gives 30000. A
						// product of zero or below ends the chain without onStop, and an interval
						// above 2147483 seconds overflows int to a negative value and ends it the
						// same way.
						int delayTime = (this.element.getInterval() * 1000);
	                	if(delayTime > 0)
	                		repeatHandler.postDelayed(this, delayTime);
					}
				}
				}
				
		}
		
		/**
		 * Synchronized with run and the reschedule in done, so isRunning flips atomically. The
		 * repeat virtual command is destroyed on every call; a second stop only destroys the stop
		 * command and returns.
		 */
		synchronized void sendOnStop(CommandInfo stopCheckCommand) {		
			SDKCommandManager.destroyStaticCommand(repeatVirtualCommand);
			
			if (!isRunning) {
				SDKCommandManager.destroyStaticCommand(stopCheckCommand);
				return;
			}
			isRunning = false;
			// Drops a pending delayed round; a round already inside the engine still finishes, and
			// its done sees isRunning false and a null callback, so no onCheck or reschedule
			// follows.
			repeatHandler.removeCallbacks(this);
			
			SDKCommandManager.destroyStaticCommand(stopCheckCommand);
			
			//onStop
			final RootCheckCallback cb = callback;
			if ( cb == null) {
				Log.w(TAG, "RCRepeatRunnable callback cannot be referenced - onStop.");
			} else {
				// The callback is copied to a final local first because the field is cleared below
				// while onStop runs later on the main looper.
				repeatHandler.post(new Runnable() {
					
					@Override
					public void run() {
						cb.onStop();
					}
				});
			}
			
			//references are removed 
			callback = null;		
			// Dropping the thread and handler makes any later run or done a no-op for scheduling.
			pendingThreadRepeat = null;
			repeatHandler = null;
		}
	}
	
	// runnable
	static class RCRunnable implements PendingTaskThread.TaskRunnable {
		RootCheckElement element = null;
		RootCheckCallback callback = null;
		CommandInfo virtualCommandInfo = null;
		CommandInfo commandInfo = null;
		/**
		 * Created fresh in each execute and handed to onCheck by done; only valid after execute
		 * has passed its early checks.
		 */
		RootCheckInfo rootCheckInfo = null;
		
		SDKCommandLog cmdCBLog;
		
		/**
		 * Scopes the caller asked for, kept only by the two-argument constructor used for repeats,
		 * so VM and DEBUGGER can be restored in full rounds after skip rounds removed them from
		 * the element.
		 */
		private int initCheckScope = 0;
		private Handler delayedCheckHandler = null;
		private Runnable sendReportRunnable = null;
		/**
		 * Zero at start, so the first repeat round is always a full round.
		 */
		private long lastRootingCheckTime = 0;
		
		RCRunnable(RootCheckElement element, RootCheckCallback callback, CommandInfo virtualCommandInfo) {
			this.element = element;
			this.callback = callback;
			this.virtualCommandInfo = virtualCommandInfo;
			// Log id 8 for one-time checks; the two-argument constructor replaces the log with id
			// 9, matching the user logs created in startCheck.
			cmdCBLog = new SDKCommandLog(2, true, 8);
			delayedCheckHandler = new Handler(Looper.getMainLooper());
		}
		
		RCRunnable(RootCheckElement element, RootCheckCallback callback) {
			this(element, callback, null);
			this.initCheckScope = element.getCheckScopes();
			cmdCBLog = new SDKCommandLog(2, true, 9);
		}
		
		@Override
		public void done(int result) {
			// commandInfo is null when execute returned before creating it, for example with no
			// singleton or no callback, so such early failures give no onCheck at all.
			if (commandInfo == null) {
				return;
			}
			
			cmdCBLog.printStart();
			if (result != 0) {
				// Non-zero codes are reported under the id of the history command created in
				// execute.
				AHLOHAClient.sendError(2, commandInfo.commandID, result);
			}
			// Cleared after destroying so the same command is not destroyed twice if done runs
			// again.
			SDKCommandManager.destroyStaticCommand(commandInfo);
			commandInfo = null;
			
			// Only one-time checks carry a virtual command here; for repeats it is null and
			// RCRepeatRunnable destroys its own in sendOnStop.
			if (virtualCommandInfo != null) {
				SDKCommandManager.destroyStaticCommand(virtualCommandInfo);
			}
			
			//onCheck
			if (callback == null) {
				cmdCBLog.printDone(-101);
				return;
			}
			// rootCheckInfo is set in the same execute that set commandInfo, so it is non-null
			// whenever this point is reached.
			SDKLogger.normalLog(TAG, "RootCheckerRunnable done, result: " + rootCheckInfo.getRuleID() + ", description: " + rootCheckInfo.getDescription());
			// The element passed back carries the scopes actually used this round, which differ
			// from the caller's scopes in repeat rounds.
			this.callback.onCheck(result, this.element, rootCheckInfo);
			cmdCBLog.printDone(result);
		}

		@Override
		public int execute() {
			SDKLogger.normalLog(TAG, "RootCheckerRunnable start"
					+ ", scope: " + element.getCheckScopes()
					+ ", option: " + element.getOptions()
					+ ", interval: " + element.getInterval());
			// An unload or destroy can happen between scheduling and running, so the task ends
			// with -1 instead of calling a cleared engine.
			if (ROOTCHECKER_CONTEXT == null) {
				Log.w(TAG, "RootChecker cannot be referenced.");
				SDKLogger.normalLog(TAG, "RootCheckerRunnable error, RootChecker cannot be referenced.");
				return -1;
			}
			
			if (this.callback == null) {
				// Callback cannot be null
				SDKLogger.normalLog(TAG, "RootCheckerRunnable error, RootCheckCallback can not be null.");
				Log.w(TAG, "RCRunnable callback cannot be referenced - onCheck.");
				return -1;
			}
			
			final int currentCmd;
			// Interval 0 marks a one-time check and selects a different history command id from
			// repeats.
			if (element.getInterval() == 0) { //One-time check
				currentCmd = 31;
			} else { // repeat check
				currentCmd = 34;
				
				long now = System.currentTimeMillis();
				SDKLogger.debugLog(TAG, "RootCheckRunnable now: "+ now
										+", lastRootingCheckTime: "+ lastRootingCheckTime
										+", diff:"+(now - lastRootingCheckTime));
				
				// rooting, hooking, VM and debugger are checked at most once per minimum interval
				if ((now - lastRootingCheckTime) < ROOTING_CHECK_MIN_INTERVAL) {
					// Inside the minimum interval these four scopes are removed from the shared
					// element, leaving only others such as REMOTE for this round.
					element.removeCheckScope(CHECK_SCOPE.ROOTING);
					element.removeCheckScope(CHECK_SCOPE.HOOKING);
					element.removeCheckScope(CHECK_SCOPE.VM);
					element.removeCheckScope(CHECK_SCOPE.DEBUGGER);
				} else {
					// ROOTING and HOOKING are added in every full round even if the caller left
					// them out. Example: caller scopes ROOTING | REMOTE = 33 give full rounds of 1
					// | 6 | 32 = 39 and skip rounds of 32.
					element.addCheckScope(CHECK_SCOPE.ROOTING);
					element.addCheckScope(CHECK_SCOPE.HOOKING);
					// Updated only in full rounds, so skip rounds do not move the one-minute
					// window.
					lastRootingCheckTime = now;
					
					// VM and DEBUGGER come back only when they were in the scopes recorded at
					// construction.
					if ((initCheckScope & CHECK_SCOPE.VM)==CHECK_SCOPE.VM) {
						element.addCheckScope(CHECK_SCOPE.VM);
					}
					
					if ((initCheckScope & CHECK_SCOPE.DEBUGGER)==CHECK_SCOPE.DEBUGGER) {
						element.addCheckScope(CHECK_SCOPE.DEBUGGER);
					}
				}
			}
			// Created before the empty-scope return, so done still runs onCheck for a round with
			// nothing to check.
			commandInfo = SDKCommandManager.createStaticCommand(currentCmd, getCommandHistoryPath(element.getContext()));
			
			// Captures currentCmd so the timeout report names the same command kind as this round.
			sendReportRunnable = new Runnable()		{
				public void run() {
					SDKLogger.normalLog(TAG, "Send report becuase of Delaying RCRunnable for " + RC_RUNNABLE_TIMEOUT/1000 + "s");
					AHLOHAClient.sendError(2, currentCmd, -275);
				}
			};
			
			rootCheckInfo = new RootCheckInfo();
			// A repeat of only ROOTING reaches this in skip rounds, with scopes 0; it returns 0
			// and the callback gets a success with an empty RootCheckInfo and no engine call.
			if(element.getCheckScopes() == 0){
				SDKLogger.normalLog(TAG, "RootCheckRunnable checkscopes: 0");
				return 0;
			}
			
			SDKLogger.normalLog(TAG, "set postDelayed for monitoring RCRunnable timeout");
			// Posted on the main looper and removed once the engine returns, so it fires only when
			// the blocking check takes longer than RC_RUNNABLE_TIMEOUT.
			delayedCheckHandler.postDelayed(sendReportRunnable, RC_RUNNABLE_TIMEOUT);
			final int ret = ENGINE_MANAGER.check(element, rootCheckInfo);
			SDKLogger.normalLog(TAG, "remove postDelayed for monitoring RCRunnable timeout");
			delayedCheckHandler.removeCallbacks(sendReportRunnable);
			
			return ret;
		}
	}
	
	/**
	 * Token task for getAuthToken and verifyAuthToken: execute builds a TamperDetectionElement
	 * from the context and asks the engine to create or verify a token, and done passes the code
	 * and any token text to TamperDetectionCallback.onGet.
	 */
	static class AuthRunnable implements PendingTaskThread.TaskRunnable {
		Context context = null;
		CommandInfo virtualCommandInfo = null;
		CommandInfo commandInfo = null;
		SDKCommandLog cmdCBLog;
		/**
		 * Created in execute and filled by getToken; on the verify path nothing writes to it, so
		 * onGet receives its empty content.
		 */
		StringBuffer data = null;
		TamperDetectionCallback callback = null;
		String authToken = null;
		int requestType;
		
		AuthRunnable(Context context, CommandInfo virtualCommandInfo, TamperDetectionCallback callback, final int requestType) {
			this.context = context;
			this.virtualCommandInfo = virtualCommandInfo;
			this.callback = callback;
			// Log ids 40 and 41 match the callback logs created in getAuthToken and
			// verifyAuthToken.
			this.cmdCBLog = new SDKCommandLog(2, true, 40);
			this.requestType = requestType;
		}
		
		AuthRunnable(Context context, CommandInfo virtualCommandInfo, final String authToken, TamperDetectionCallback callback, final int requestType) {
			this.context = context;
			this.virtualCommandInfo = virtualCommandInfo;
			this.authToken = authToken;
			this.callback = callback;
			this.cmdCBLog = new SDKCommandLog(2, true, 41);
			this.requestType = requestType;
		}
		
		@Override
		public void done(int result) {
			// Null when execute returned -1 before creating the command, so those early failures
			// give no onGet.
			if (commandInfo == null) {
				return;
			}
			if (result != 0) {
				AHLOHAClient.sendError(2, commandInfo.commandID, result);
			}
			
			cmdCBLog.printStart();
			SDKCommandManager.destroyStaticCommand(commandInfo);
			commandInfo = null;
			
			// The virtual command passed from the caller is owned here once scheduling succeeded;
			// the caller destroys it only when scheduling failed.
			SDKCommandManager.destroyStaticCommand(virtualCommandInfo);
			virtualCommandInfo = null;
			
			if (callback == null) {
				cmdCBLog.printDone(-101);
				return;
			}
			
			SDKLogger.normalLog(TAG, "AuthRunnable done, ret: " + result);
			
			// data is non-null here because commandInfo is only set after execute created data.
			this.callback.onGet(result, data.toString());
			cmdCBLog.printDone(result);
		}

		@Override
		public int execute() {
			if (ROOTCHECKER_CONTEXT == null) {
				Log.w(TAG, "RootChecker cannot be referenced.");
				SDKLogger.normalLog(TAG, "AuthRunnable error, RootChecker cannot be referenced.");
				return -1;
			}
			
			if (callback == null) {
				// Callback cannot be null
				SDKLogger.normalLog(TAG, "AuthRunnable error, TamperDectionCallback can not be null.");
				Log.w(TAG, "AuthRunnable callback cannot be referenced");
				return -1;
			}
			data = new StringBuffer();
			TamperDetectionElement.Builder tdElementBuilder = new TamperDetectionElement.Builder(this.context);
			TamperDetectionElement tdElement = tdElementBuilder.build();
			
			int ret = 0;
			// Any request type other than GET takes the verify branch with the stored authToken.
			if(this.requestType == TDS_REQUSET_TYPE.GET) {
				this.commandInfo = SDKCommandManager.createStaticCommand(43, getCommandHistoryPath(this.context));
				ret = ENGINE_MANAGER.getToken(tdElement, this.data);
			} else {
				this.commandInfo = SDKCommandManager.createStaticCommand(46, getCommandHistoryPath(this.context));
				ret = ENGINE_MANAGER.verifyToken(tdElement, this.authToken);		
			}
			return ret;
		}
	}
	
	/**
	 * Selects the branch in AuthRunnable.execute: GET fills data with a new token, VERIFY checks
	 * authToken.
	 */
	private static class TDS_REQUSET_TYPE {
		private static final int GET = 1;
		private static final int VERIFY = 2;
	}
	
	/**
	 * Stages of the server tamper exchange held in mServerTamperState; getVerifyData and
	 * getVerifyResult each require a specific stage.
	 */
	private static class TAMPER_CHECK_STATE {
		private static final int NONE = 0;
		private static final int INITIALIZED = 1;
		private static final int VERIFIED = 2;
	}
	
	/**
	 * Marks the object with an initial state, passes the packed engine for the current ABI and the
	 * rule file to initialize, then creates the engine wrapper and helpers and sets a second
	 * state. The map key is the packed asset path; the value is the name to unpack to, null for
	 * the rule file.
	 */
	private RootChecker(Context context) throws IOException, JSONException {
		
		super(context);//create SDKContext with context
		this.setState(65792);
		String abi = EngineManagerWrapper.getCurrentABI();
		String libMetaName = "telsarix/engine/" + File.separator + abi + File.separator + PACKED_LIB_NAME;
		Map<String, String> libs = new HashMap<String, String>();
		libs.put(libMetaName, LIB_NAME);
		libs.put("telsarix/engine/" + File.separator + RULE_FILE2_NAME, null);
		// Runs before the wrapper and ENGINE_PATH are built, since ENGINE_PATH depends on
		// LOCAL_WORKING_DIR from SDKContext.
		this.initialize(libs);
		
		// Replaces the static wrapper, so every runnable uses the one bound to the newest
		// instance.
		ENGINE_MANAGER = new EngineManagerWrapper(this);
		//set library file path wrapped to load
		ENGINE_PATH = LOCAL_WORKING_DIR + LIB_NAME;
		//create internal class and objects
		pendingTaskThread = new PendingTaskThread();
		commandManager = new SDKCommandManager(this);
		mmsvManager = MMSVManager.getInstance();
		tdsManager = TDSManager.getInstance();
		this.setState(257);
	}
	
	/**
	 * Builds the singleton once under double-checked locking; later calls do nothing while it
	 * exists. Construction, file verification and load run in order, and the session command is
	 * destroyed in finally whether they succeed or throw.
	 */
	static void setContext(Context context) throws SDKVerify.IntegrityException, PatchRequiredException, IOException, InstantiationException, JSONException{
		if (ROOTCHECKER_CONTEXT == null) {
			synchronized(RootChecker.class){
				if (ROOTCHECKER_CONTEXT == null) {
					CommandInfo staticSessionCommandInfo = SDKCommandManager.createStaticCommand(0, getCommandHistoryPath(context));
					try{
						ROOTCHECKER_CONTEXT = new RootChecker(context);
						// Verification runs after the constructor has called initialize with the
						// engine and rule files.
						boolean isVerify = (new SDKVerify()).verifyFiles(SDKVerify.GET_RC_ENGINE_FILES);
						if (!isVerify) {
							// getInstance returns the instance just assigned, so destroy clears
							// both static fields before the exception is thrown.
							RootChecker.getInstance().destroy();
							throw new SDKVerify.IntegrityException("rcengine/rootchecker.rcd integrity check has failed");
						}
						// load requires ROOTCHECKER_CONTEXT to be set already: it throws
						// otherwise, and its first check runs through that field. A negative
						// result leaves only the singleton cleared.
						int ret = ROOTCHECKER_CONTEXT.load();
						if(ret < 0){
							ROOTCHECKER_CONTEXT = null;
							throw new InstantiationException("Failed to load RootChecker.");
						}
					} finally {
						SDKCommandManager.destroyStaticCommand(staticSessionCommandInfo);
					}
				}	//end of if (ROOTCHECKER_CONTEXT == null)
			} // end of synchronized(RootChecker.class)
		}
	}
	
	/**
	 * Null before setContext succeeds and after destroy or an unload of an already unloaded
	 * engine.
	 */
	static RootChecker getInstance()
	{
		return ROOTCHECKER_CONTEXT;
	}
	
	/**
	 * Stored statically in RootCheckSetting and needs no loaded engine or initialized instance.
	 */
	public static void setHookingCheckCallback(HookingCheckCallback callback) {
		RootCheckSetting.setCallback(callback);
	}

	protected static String getDebugLogPath(Context context) {
		return getDebugLogDirectory(context) + File.separator + MODULE_DIR;
	}
	
	protected static String[] getExclusionsFromReports() {
		return REPORT_EXCLUSION_DIRS;
	}
	
	protected static String getCommandHistoryNativePath(Context context) {
		return getCommnandLogDirectory(context) + File.separator + NATIVE_MODULE_DIR;
	}
	
	/**
	 * For example a command log directory D gives D + File.separator + "rc".
	 */
	protected static String getCommandHistoryPath(Context context) {
		return getCommnandLogDirectory(context) + File.separator + MODULE_DIR;
	}
	
	/**
	 * Instance form of the static helper, using this context's base context.
	 */
	@Override
	protected String getCommandHistoryNativePath() {
		return this.getCommandHistoryNativePath(this.getBaseContext());
	}
	
	@Override
	protected String getCommandHistoryPath() {
		return this.getCommandHistoryPath(this.getBaseContext());
	}
	
	/////////////////////////////////////////////////////////////////////////////////
	
    /**
     * gets version of the root engine 
     * @return root engine version
     */
    public String getEngineVersion(){
    	// History command 7 brackets the lookup. The version comes from the map EngineInfoManager
    	// holds, filled by setEngineInfo during load, and is null when LIB_NAME has no entry.
    	CommandInfo commandHistory = commandManager.createCommand(7);
    	SDKLogger.normalLog(TAG, "getEngineVersion start.");
    	try{
	    	this.checkEngineState();
	    	String engineList = EngineInfoManager.getVersionAll(2).get(LIB_NAME);
	    	SDKLogger.normalLog(TAG, "getEngineVersion done, result: " + engineList);
	    	return engineList;
    	} catch(Throwable t) {
    		SDKLogger.normalLog(TAG, "getEngineVersion error. " + t.toString());
    		// Rethrowing the caught Throwable compiles without a throws clause because the try
    		// block throws only unchecked types.
    		throw t;
    	} finally {
    		commandManager.destroyCommand(commandHistory);
    		commandHistory = null;
    	}
    }
    
    /**
     * gets signature version of the RootChecker
     * @return signature version
     */
    public String getSignatureVersion(){
    	CommandInfo commandHistory = commandManager.createCommand(6);
    	SDKLogger.normalLog(TAG, "getSignatureVersion start.");
    	try{
	    	this.checkEngineState();
	    	// Same lookup as getEngineVersion but keyed by the rule file name.
	    	String signatureList = EngineInfoManager.getVersionAll(2).get(RULE_FILE2_NAME);
	    	SDKLogger.normalLog(TAG, "getSignatureVersion done, result: " + signatureList);
	    	return signatureList;
    	} catch(Throwable t) {
    		SDKLogger.normalLog(TAG, "getSignatureVersion error. " + t.toString());
    		throw t;
    	} finally {
    		commandManager.destroyCommand(commandHistory);
    		commandHistory = null;
    	}
    }
    @Override
    public Map<String, String> getVersionAll(){
    	CommandInfo commandHistory = commandManager.createCommand(5);
    	try{
	    	this.checkEngineState();
	    	// Returns the whole version map from EngineInfoManager.
	    	return EngineInfoManager.getVersionAll(2);
    	} catch(Throwable t) {
    		SDKLogger.normalLog(TAG, "getVersionAll error. " + t.toString());
    		throw t;
    	} finally {
    		commandManager.destroyCommand(commandHistory);
    		commandHistory = null;
    	}
    }

    
    /**
     * reports whether this RootChecker engine is patchable.
     * 
     * if patch is required, this returns true, otherwise false
     * @return patchable
     */
    @Override
    public boolean isEnginePatchable(){
    	// Logs done with -400 when a patch is needed and 0 when not; on an exception the log is
    	// nulled so finally does not also print a done line.
    	SDKCommandLog commandResult = new SDKCommandLog(2, false, 20);
    	commandResult.printStart();
    	CommandInfo commandHistory = commandManager.createCommand(20);
    	SDKLogger.normalLog(TAG, "isEnginePatchable start.");
    	boolean ret = false;
    	try{
    		this.checkEngineState();
    		ret = EngineInfoManager.isEnginePatchable(2);
    		SDKLogger.normalLog(TAG, "isEnginePatchable done, " + ret);
    	}catch(Throwable t){
    		SDKLogger.normalLog(TAG, "isEnginePatchable error. " + t.toString());
    		commandResult.printThrowable(t);
    		commandResult = null;
    		throw t;
    	}finally{
    		commandManager.destroyCommand(commandHistory);
    		commandHistory = null;
    		if(commandResult != null){
    			if(ret) 
    				commandResult.printDone(-400);
    			else
    				commandResult.printDone(0);
    		}
    	}
    	return ret;
    }
    
    /**
     * loads RootChecker engine
     */
    @Override
    protected int load() throws PatchRequiredException{	
    	// prevState starts at the default state, so a throw before getState reverts to the
    	// default. Three outcomes: already runnable returns 0 without change, not loadable throws,
    	// otherwise the engine is loaded.
    	int prevState = this.getDefaultState();
    	CommandInfo commandHistory = commandManager.createCommand(1);
    	SDKLogger.normalLog(TAG, "load start.");
    	int ret = 0;
    	SDKCommandLog commandResult = null;
    	try{
    		if(ROOTCHECKER_CONTEXT == null){
    			throw new IllegalStateException("RootChecker Context was not initialized.");
    		}
	    	if(this.isRunnable()){
	    		SDKLogger.normalLog(TAG, "already loaded.");
	    	}else if(this.isLoadable() == false){
	    		throw new IllegalStateException("RootChecker is not loadable.");
	    	}else{
	    		prevState = this.getState();
	    		this.setState(66048);
		    	// Gets the unpacked library path and the app's code path.
		    	int loadResult = ENGINE_MANAGER.loadEngine(ENGINE_PATH, this.getBaseContext().getPackageCodePath());
		    	// On failure both static fields are cleared and the state reverted; -401 becomes
		    	// PatchRequiredException, which the catch below reverts again and rethrows, and
		    	// any other negative code returns -300, which setContext turns into
		    	// InstantiationException.
		    	if(loadResult < 0){//load failed
		    		this.destroy();
		    		this.revertState(prevState);
		    		if(loadResult == -401)
		    			throw new PatchRequiredException("RootChecker Engine Patch required.");
		    		else
		    			ret = -300;
		    	} else {
		    		/*
		    		 * After success in engine load API, the state set RUNNABLE
		    		 */
			    	this.setState(513);
					// Called after the runnable state is set, since setEngineInfo and
					// startCheckSync both pass checkEngineState.
					setEngineInfo();
					
					// initial synchronized hooking check after loading
					commandResult = new SDKCommandLog(2, false, 14);
					commandResult.printStart();
					// startCheckSync rejects any non-zero interval, so this element relies on the
					// builder leaving the interval at 0.
					RootCheckElement tmpElem = new RootCheckElement.Builder(this.getBaseContext())
															.setOptions(OPTION_INIT | OPTION_CALLSTACK)
															.build();
					RootCheckInfo tmpResult = new RootCheckInfo();
					// The result is only logged; a detection here does not fail the load.
					int tmpRet = ROOTCHECKER_CONTEXT.startCheckSync(tmpElem, tmpResult);
					SDKLogger.normalLog(TAG, "hooking result check, result: " + tmpRet + " ruleID = " + tmpResult.getRuleID());
					commandResult.printDone(tmpRet);			
		    	}//end of if(loadResult < 0){//load failed
		    	SDKLogger.normalLog(TAG, "load done, result: " + ret);
	    	}
    	}catch(Throwable t){
    		SDKLogger.normalLog(TAG, "load error. " + t.toString());
    		if(commandResult != null)
    			commandResult.printThrowable(t);
    		// Also restores the pre-load state when the engine loaded but setEngineInfo or the
    		// initial check threw.
    		this.revertState(prevState);
    		throw t;
    	} finally{
    		commandManager.destroyCommand(commandHistory);
    		commandHistory = null;
    	}
    	
    	return ret;
    }
    
    /**
     * Passes straight to the engine wrapper with no state check.
     */
    protected int setDebugOption(){
    	return ENGINE_MANAGER.setDebugOption();
    }

	
	/**
	 * unloads the RootChecker engine
	 */
	@Override
	protected int unload() {
		// prevState starts at the default state so a throw before getState reverts to it.
		int prevState = this.getDefaultState();
		SDKCommandLog commandResult = new SDKCommandLog(2, false, 2);
    	CommandInfo commandHistory = commandManager.createCommand(2);
		SDKLogger.normalLog(TAG, "unload start.");
		int ret = 0;
    	try{	
			// Token work is cancelled before the engine is unloaded.
			this.cancelTDS();
	    	
	    	// An already unloaded engine only clears the singleton; ENGINE_MANAGER keeps its value
	    	// on this path.
	    	if(this.isAlreadyUnloaded()){
	    		this.setState(1025);
	    		ROOTCHECKER_CONTEXT = null;
	    		SDKLogger.normalLog(TAG, "already unloaded.");
	    	}else{
	    		prevState = this.getState();
		    	this.setState(66560);
		    	// Failure reverts the state and returns -301; success clears both static fields
		    	// through destroy.
		    	int unloadResult = ENGINE_MANAGER.unloadEngine();
		    	if(unloadResult < 0){
		    		this.revertState(prevState);
		    		ret = -301;
		    	} else {
		    		this.destroy();
		    		this.setState(1025);	
		    	}
		    	SDKLogger.normalLog(TAG, "unload done, result: " + ret);
	    	}
    	
    	}catch(Throwable t){
    		SDKLogger.normalLog(TAG, "unload error. " + t.toString());
    		commandResult.printThrowable(t);
    		commandResult = null;
    		this.revertState(prevState);
    		throw t;
    	}finally{
    		commandManager.destroyCommand(commandHistory);
    		commandHistory = null;
    		if(commandResult != null)
    			commandResult.printDone(ret);
    	}
		return ret;
	}
	
	/**
	 * starts one by one root detection with parameter.
	 * 
	 * @param element RootCheckElement contains check scope and application information.
	 * @param callback RootCheckCallback for report
	 */
	public int startCheck(RootCheckElement element, RootCheckCallback callback) {	
		SDKCommandLog commandUserResult;
		CommandInfo virtualCommandInfo;
		CommandInfo commandHistory;
		boolean isExceptionSent = false;
		if (element == null) {
			throw new IllegalArgumentException("Invalid RootCheckElement");
		}
		if (callback == null) {
			throw new IllegalArgumentException("Invalid RootCheckCallback");
		}
		
		this.checkEngineState();
		this.checkSupportedAPILevel();
    	
      boolean isAllowed = true;
    	
    	// With operation 16 allowed, scopes stay as given. Otherwise, with 64 allowed, the four
    	// detection scopes are removed from the caller's element in place; with neither, a REMOTE
    	// request is refused and other scopes pass unchanged.
    	isAllowed = operationManager.isAllowedOperation(16);
    	if(!isAllowed) {
    		isAllowed = operationManager.isAllowedOperation(64);
    		if(isAllowed)
    		{
    			element.removeCheckScope(CHECK_SCOPE.ROOTING);
    			element.removeCheckScope(CHECK_SCOPE.HOOKING);
    			element.removeCheckScope(CHECK_SCOPE.VM);
    			element.removeCheckScope(CHECK_SCOPE.DEBUGGER);
    		}
    		else
    		{
    			if ((element.getCheckScopes() & CHECK_SCOPE.REMOTE) != 0) {
    				throw new UnsupportedOperationException("REMOTE");
    			}
    		}
    	}
    	
    	// One-time and repeat checks use different user log, history and virtual command ids; the
    	// virtual command stays alive until the check finishes or stops.
    	if(element.getInterval() == 0) { //Not for Repeat check
	    	commandUserResult = new SDKCommandLog(2, false, 8);
	    	commandUserResult.printStart();
	    	
	    	commandHistory = commandManager.createCommand(30);
	    	virtualCommandInfo = commandManager.createCommand(8, 2);
	    	SDKLogger.normalLog(TAG, "one-time check start.");
    	} else {
    		commandUserResult = new SDKCommandLog(2, false, 9);
	    	commandUserResult.printStart();
	    	
	    	commandHistory = commandManager.createCommand(33);
	    	virtualCommandInfo = commandManager.createCommand(9, 2);
	    	SDKLogger.normalLog(TAG, "repeat check start.");
    	}
    	
    	int ret = -1;
    	try{
    		RCRunnable runnable;
    		if (element.getInterval() == 0) {
    			//run
	    		runnable = new RCRunnable(element, callback, virtualCommandInfo);
	    		// execute returning 1 means the task was accepted; any other value becomes -1.
	    		ret = this.pendingTaskThread.execute(null, runnable, null);
    		} else {
    			//stop repeated check thread, if thread already running.
    			this.stopCheck(false);
    			//for new repeat check
    			repeatRunnable = new RCRepeatRunnable(element, callback, virtualCommandInfo);
    			// stopCheck(false) has already sent onStop for any earlier repeat, so only one
    			// repeat chain is left running.
    			ret = this.pendingTaskThread.execute(null, repeatRunnable, null);
    		}
    		//Asynchronous Task
    		if(ret == 1){
    			ret = 0;
    			SDKLogger.normalLog(TAG, "checking...");
    		}else {
    			SDKLogger.normalLog(TAG, "checking failed. ret: " + ret);
    			ret = -1;
    		}
    	}catch(Exception e){
    		e.printStackTrace();
    		SDKLogger.normalLog(TAG, "check error. " + e.toString());
    		commandUserResult.printThrowable(e);
    		commandUserResult = null;
    		AHLOHAClient.sendException(2, commandHistory.commandID, e);
    		isExceptionSent = true;
    		return -1;
    	}catch(Throwable t){
    		commandUserResult.printThrowable(t);
    		commandUserResult = null;
    		AHLOHAClient.sendException(2, commandHistory.commandID, t);
    		isExceptionSent = true;
    		throw t;
    	} finally {
    		if (!isExceptionSent && ret != 0) {
        		AHLOHAClient.sendError(2, commandHistory.commandID, ret);
    		}
    		
    		//If check success, it will be destroyed when checking is completed or stopped
    		if( ret != 0 ){
    			commandManager.destroyCommand(virtualCommandInfo);
    		}
    		
    		commandManager.destroyCommand(commandHistory);
    		commandHistory = null;
    		
    		if(commandUserResult != null)
    			commandUserResult.printDone(ret);
    	}
    	return ret;
	}
	
	/**
	 * Runs the engine check on the calling thread and returns its code in result. When operation
	 * 16 is not allowed but 64 is, only ROOTING and HOOKING are removed, unlike startCheck, and
	 * REMOTE is not refused.
	 */
	protected int startCheckSync(RootCheckElement element, RootCheckInfo result) {
		if (element == null) {
			throw new IllegalArgumentException("Invalid RootCheckElement");
		}
		
		int interval = element.getInterval();
		
		if(interval != 0){
			throw new IllegalArgumentException("Interval must be 0 for synchronized check.");
		}
		
    	CommandInfo commandHistory = commandManager.createCommand(14);
    	SDKLogger.normalLog(TAG, "synchronized check start.");
    	
    	boolean isAllowed = true;
    	
    	isAllowed = operationManager.isAllowedOperation(16);
    	if(!isAllowed)
    	{
    		isAllowed = operationManager.isAllowedOperation(64);
    		if(isAllowed)
    		{
    			element.removeCheckScope(CHECK_SCOPE.ROOTING);
    			element.removeCheckScope(CHECK_SCOPE.HOOKING);
    		}
    	}
    	int ret = -1;
    	boolean isExceptionSent = false;
    	try{
    		
    		// State checks sit inside the try, so an IllegalStateException is reported and turned
    		// into -1 instead of reaching the caller.
    		this.checkEngineState();
    		this.checkSupportedAPILevel();
    		
    		ret = ENGINE_MANAGER.check(element, result);
    		return ret;
    	}catch(Exception e){
    		e.printStackTrace();
    		SDKLogger.normalLog(TAG, "check error. " + e.toString());
    		// Reports use the literal id 14, the same id used to create the history command.
    		AHLOHAClient.sendException(2, 14, e);
    		isExceptionSent = true;
    		return -1;
    	}finally {
    		if (!isExceptionSent && ret != 0) {
    			AHLOHAClient.sendError(2, 14, ret);
    		}
    		commandManager.destroyCommand(commandHistory);
    		commandHistory = null;
    	}    	
	}

	/**
	 * stops repeated root detection.
	 */
	public void stopCheck() {
		// The public form also writes user-level start and done logs.
		stopCheck(true);
	}
	
	
	void cancelTDS() {
		// Read once into a local so a concurrent destroy cannot clear the field between the null
		// test and the call.
		EngineManagerWrapper engineManager = ENGINE_MANAGER;
		if (engineManager != null) {
			engineManager.tdsCancel();
		}
	}
	
	/**
	 * Also called from startCheck with fromClient false to end an old repeat without user logs.
	 * Throws when the engine is not runnable, after reporting the exception.
	 */
	void stopCheck(boolean fromClient) {
		SDKCommandLog commandUserResult = null;
		if(fromClient == true) {
			commandUserResult = new SDKCommandLog(2, false, 10);
			commandUserResult.printStart();
		}
		try{
			this.checkEngineState();
			//cancel
			if (repeatRunnable != null) {
				CommandInfo commandHistory = commandManager.createCommand(10);
				SDKLogger.normalLog(TAG, "send a stop check command.");
				// sendOnStop destroys the stop command on both of its paths.
				repeatRunnable.sendOnStop(commandHistory);
				repeatRunnable = null;
			} else {
				SDKLogger.normalLog(TAG, "Already check stopped.");
			}
			
			if (fromClient == true)
				commandUserResult.printDone(0);
		}catch(Throwable t){
			AHLOHAClient.sendException(2, 10, t);
			if (fromClient == true)
				commandUserResult.printThrowable(t);
			throw t;
		}
	}
	
	/*package*/ void destroy(){
		// Only clears the static fields; queued runnables then return -1 from execute and report
		// nothing to their callbacks.
		ROOTCHECKER_CONTEXT = null;
		ENGINE_MANAGER = null;
	}
	
	@Override
	public String toString(){
		return this.getClass().getSimpleName();
	}
	
	@Override
	protected String getModuleName() {
		return TAG;
	}
	
	@Override
	protected void setEngineInfo() {
		// Fills a TreeMap from the engine; a negative result is logged and leaves
		// EngineInfoManager unchanged, otherwise the map and the latest build counter from
		// MMSVManager are stored for the version getters.
		TreeMap<String, String> libInfo = new TreeMap<String, String>();
		
		CommandInfo commandHistory = commandManager.createCommand(21);
		SDKLogger.normalLog(TAG, "setEngineInfo start.");
		try	{
			this.checkEngineState();
			int ret = ENGINE_MANAGER.getVersionAll(libInfo);
			if(ret < 0)
			{
				SDKLogger.normalLog(TAG, "setEngineInfo error, result: " + ret);
				return;
			}
	    	EngineInfoManager.setEngineInfo(2, libInfo,  mmsvManager.getLatestBuildCounter(1));
	    	SDKLogger.normalLog(TAG, "setEngineInfo done.");
		} catch(Throwable t)
		{
			SDKLogger.normalLog(TAG, "setEngineInfo error. " + t.toString());
			throw t;
		} finally
		{
			commandManager.destroyCommand(commandHistory);
			commandHistory = null;
		}	
	}
	
	
	/**
	 * return minimum supported api level in current mobile app protection hardware version
	 * 
	 * @return api level 
	 */
	@Override
	public int getMinSupportedAPILevel() {
    	// The build counter stored by setEngineInfo is looked up in MMSVManager to get the minimum
    	// API level.
    	CommandInfo commandHistory = commandManager.createCommand(3);
    	SDKLogger.normalLog(TAG, "getMinSupportedAPILevel start.");
    	int ret = 0;
    	try{
	    	this.checkEngineState();
	    	int buildCounter = EngineInfoManager.getBuildCounter(2);
		
	    	ret = mmsvManager.getSupportedMinAPILevel(1, buildCounter);
	    	SDKLogger.normalLog(TAG, "getMinSupportedAPILevel done, api level: " + ret);
	    	return ret;
    	}catch(Throwable t){
    		SDKLogger.normalLog(TAG, "getMinSupportedAPILevel error. " + t.toString());
    		throw t;
    	}finally {
    		commandManager.destroyCommand(commandHistory);
    		commandHistory = null;
    	}
	}

	@Override
	public int getMaxSupportedAPILevel() {
    	// Same lookup as getMinSupportedAPILevel for the maximum level.
    	CommandInfo commandHistory = commandManager.createCommand(4);
    	SDKLogger.normalLog(TAG, "getMaxSupportedAPILevel start.");
    	int ret = 0;
    	try{	
	    	this.checkEngineState();
	    	int buildCounter = EngineInfoManager.getBuildCounter(2);
	    	ret = mmsvManager.getSupportedMaxAPILevel(1, buildCounter);
	    	SDKLogger.normalLog(TAG, "getMaxSupportedAPILevel done, result: " + ret);
	    	return ret;
    	}catch(Throwable t){
    		SDKLogger.normalLog(TAG, "getMaxSupportedAPILevel error. " + t.toString());
    		throw t;
    	} finally {
    		commandManager.destroyCommand(commandHistory);
    		commandHistory = null;
    	}
	}

	/**
     * throws IllegalStateException unless this root checker is initialized and runnable
	 */
	private void checkEngineState(){
		// Both an uninitialized checker and a locked or non-runnable state throw; the message
		// shows the state in hex.
		if(ROOTCHECKER_CONTEXT == null){
			throw new IllegalStateException("RootChecker was not initialized.");
		}
		if(this.isLocked() == true || this.isRunnable() == false){
			throw new IllegalStateException("RootChecker Context is not runnable. state: " + Integer.toHexString(this.getState()));
		}
	}
	
	/**
	 * gets authorization token.
	 * 
	 * @param callback a callback for getting token
	 * @return 0 is success, 3 if TDS is not available, otherwise minus value
	 */
	public int getAuthToken(TamperDetectionCallback callback){	
		// The TDS operation gate is checked before the callback, and an unavailable TDS returns 3
		// before any log or command is created. Otherwise schedules a GET AuthRunnable on a new
		// task thread and returns 0 when accepted or -1 otherwise.
		SDKCommandLog commandCallbackResult;
		CommandInfo virtualCommandInfo;
		CommandInfo commandHistory;
		// set once the exception has been reported, so no error is sent for it
		boolean isCanceled = false;
		
		PendingTaskThread pendingTaskThread = new PendingTaskThread();
		int result = -1;
		if (!operationManager.isAllowedOperation(32)) {
			throw new UnsupportedOperationException("TDS");
		}
		if (callback == null) {
			throw new IllegalArgumentException("Invalid TamperDetectionCallback");
		}
		this.checkEngineState();
		this.checkSupportedAPILevel();
		
		// availability
		if (tdsManager.getTDSAvailability() == false) return 3;
		
    	commandCallbackResult = new SDKCommandLog(2, false, 40);
    	commandCallbackResult.printStart();
    	commandHistory = commandManager.createCommand(42);
    	virtualCommandInfo = commandManager.createCommand(40, 2);
    	SDKLogger.normalLog(TAG, "start getting auth token");
    	try{
        	// Once accepted, the virtual command is destroyed by AuthRunnable.done; finally
        	// destroys it only on a non-zero result.
        	result = pendingTaskThread.execute(null, new AuthRunnable(this.getBaseContext(), virtualCommandInfo, callback, TDS_REQUSET_TYPE.GET), null);
    		//Asynchronous Task
    		if(result == 1)
    		{
    			result = 0;
    			SDKLogger.normalLog(TAG, "getting...");
    		}else {
    			SDKLogger.normalLog(TAG, "auth token generation failed. ret: " + result);
    			result = -1;
    		}
    	}catch(Exception e){
    		e.printStackTrace();
    		SDKLogger.normalLog(TAG, "auth token generation error. " + e.toString());
    		commandCallbackResult.printThrowable(e);
    		commandCallbackResult = null;
    		AHLOHAClient.sendException(2, commandHistory.commandID, e);
    		isCanceled = true;
    		return -1;
    	}catch(Throwable t){
    		commandCallbackResult.printThrowable(t);
    		commandCallbackResult = null;
    		AHLOHAClient.sendException(2, commandHistory.commandID, t);
    		isCanceled = true;
    		throw t;
    	}finally {
    		if (isCanceled == false && result != 0) {
        		AHLOHAClient.sendError(2, commandHistory.commandID, result);
    		}
    		if(result != 0){
        		commandManager.destroyCommand(virtualCommandInfo);
    		}
    		
    		commandManager.destroyCommand(commandHistory);
    		commandHistory = null;
    		
    		if(commandCallbackResult != null)
    			commandCallbackResult.printDone(result);
    	}
    	return result;
	}
	
	void setHsResult(boolean check){
		// The engine receives 1 for true and 0 for false.
		ENGINE_MANAGER.setHsResult(check == true ? 1 : 0);
	}
	
	/**
	 * verify authorization token.
	 * 
	 * @param token auth token to be verified
	 * @param callback callback for verification
	 * @return 0 is success, 3 if TDS is not available, otherwise minus value
	 */
	
	public int verifyAuthToken(String token, TamperDetectionCallback callback) 	{
    	
		SDKCommandLog commandCallbackResult;
		CommandInfo virtualCommandInfo;
		CommandInfo commandHistory;
		// set once the exception has been reported, so no error is sent for it
		boolean isCanceled = false;
		int result = -1;
		
		PendingTaskThread pendingTaskThread = new PendingTaskThread();
		
		if (!operationManager.isAllowedOperation(32)) {
			throw new UnsupportedOperationException("TDS");
		}
		if (token == null || callback == null) {
			throw new IllegalArgumentException("Invalid parameter");
		}
		this.checkEngineState();
		this.checkSupportedAPILevel();
		
		// availability
		if (tdsManager.getTDSAvailability() == false) return 3;
		
    	commandCallbackResult = new SDKCommandLog(2, false, 41);
    	commandCallbackResult.printStart();
    	
    	commandHistory = commandManager.createCommand(45);
    	virtualCommandInfo = commandManager.createCommand(41, 2);
    	SDKLogger.normalLog(TAG, "start verification of auth token");

    	try{
        	result = pendingTaskThread.execute(null, new AuthRunnable(this.getBaseContext(), virtualCommandInfo, token, callback, TDS_REQUSET_TYPE.VERIFY), null);
        	
    		if(result == 1) {
    			result = 0;
    			SDKLogger.normalLog(TAG, "verifying...");
    		} else {
    			SDKLogger.normalLog(TAG, "auth token verification failed. ret: " + result);
    			result = -1;
    		}
    	}catch(Exception e){
    		e.printStackTrace();
    		SDKLogger.normalLog(TAG, "auth token verification error. " + e.toString());
    		commandCallbackResult.printThrowable(e);
    		commandCallbackResult = null;
    		AHLOHAClient.sendException(2, commandHistory.commandID, e);
    		isCanceled = true;
    		return -1;
    	} catch(Throwable t) {
    		commandCallbackResult.printThrowable(t);
    		commandCallbackResult = null;
    		AHLOHAClient.sendException(2, commandHistory.commandID, t);
    		isCanceled = true;
    		throw t;
    	} finally {
    		if (isCanceled == false && result != 0) {
        		AHLOHAClient.sendError(2, commandHistory.commandID, result);
    		}
    		
    		if(result != 0){
        		commandManager.destroyCommand(virtualCommandInfo);
    		}
    		
    		commandManager.destroyCommand(commandHistory);
    		commandHistory = null;
    		
    		if(commandCallbackResult != null)
    			commandCallbackResult.printDone(result);
    	}
    	return result;
	}
	
	/**
	 * First step of the server tamper exchange. initData must be a non-null, empty buffer for the
	 * engine to fill; a zero result sets INITIALIZED, which also restarts an exchange already at
	 * VERIFIED, and any other code leaves the stage unchanged.
	 */
	public int getClientInitData(StringBuffer initData) {
		CommandInfo commandHistory = commandManager.createCommand(11);
    	SDKLogger.normalLog(TAG, "getClientInitData start.");
		boolean isExceptionSent = false;
		int ret = -1;
		
		try
		{
			this.checkEngineState();
    		// Checked inside the try, so a bad buffer is reported through sendException before
    		// being rethrown.
    		if (initData == null || initData.length() != 0) {
    			throw new IllegalArgumentException("Invalid output StringBuffer");
    		}
			
			TamperDetectionElement.Builder tdElementBuilder = new TamperDetectionElement.Builder(this.getBaseContext());
			TamperDetectionElement tdElement = tdElementBuilder.build();
			
    		ret = ENGINE_MANAGER.getInitData(tdElement, initData);
    		if(ret == 0) {
    			mServerTamperState = TAMPER_CHECK_STATE.INITIALIZED;
			}
    		SDKLogger.normalLog(TAG, "getClientInitData ret: "+ret);
			return ret;
		}
		
    	catch(Throwable t) {
    		SDKLogger.normalLog(TAG, "getClientInitData error. " + t.toString());
    		AHLOHAClient.sendException(2, 11, t);
    		isExceptionSent = true;
    		throw t;
    	} finally {
    		if (!isExceptionSent && ret != 0) {
    			AHLOHAClient.sendError(2, 11, ret);
    		}
    		commandManager.destroyCommand(commandHistory);
    		commandHistory = null;
    	}
	}
	
	/**
	 * Second step: needs INITIALIZED, passes the server data to the engine and fills reqData.
	 * Success moves to VERIFIED; failure stays at INITIALIZED so this step can be retried.
	 */
	public int getVerifyData(String verifyData, StringBuffer reqData) {
		CommandInfo commandHistory = commandManager.createCommand(12);
    	SDKLogger.normalLog(TAG, "getVerifyData start.");
		boolean isExceptionSent = false;
		int ret = -1;
		
		try
		{
			this.checkEngineState();
    		if (verifyData == null) {
    			throw new IllegalArgumentException("Invalid server init data");
    		}
    		if (reqData == null || reqData.length() != 0) {
    			throw new IllegalArgumentException("Invalid verifydata StringBuffer");
    		}
    		if(mServerTamperState != TAMPER_CHECK_STATE.INITIALIZED) {
    			throw new IllegalStateException("Client data not initialized");
    		}
    		
    		ret = ENGINE_MANAGER.getVerifyData(verifyData, reqData);
    		
    		if(ret == 0) {
    			mServerTamperState = TAMPER_CHECK_STATE.VERIFIED;
    		}
    		SDKLogger.normalLog(TAG, "getVerifyData ret: "+ret);
			return ret;
		}
    	catch(Throwable t) {
    		SDKLogger.normalLog(TAG, "getVerifyData error. " + t.toString());
    		AHLOHAClient.sendException(2, 12, t);
    		isExceptionSent = true;
    		throw t;
    	} finally {
    		if (!isExceptionSent && ret != 0) {
    			AHLOHAClient.sendError(2, 12, ret);
    		}
    		commandManager.destroyCommand(commandHistory);
    		commandHistory = null;
    	}
	}
	
	/**
	 * Final step: needs VERIFIED and fills result from the server's reply.
	 */
	public int getVerifyResult(String verifyResult, StringBuffer result) {
		CommandInfo commandHistory = commandManager.createCommand(13);
    	SDKLogger.normalLog(TAG, "getVerifyResult start.");
		boolean isExceptionSent = false;
		int ret = -1;
		
		try
		{
			this.checkEngineState();
    		if (verifyResult == null) {
    			throw new IllegalArgumentException("Invalid server token");
    		}
    		if (result == null || result.length() != 0) {
    			throw new IllegalArgumentException("Invalid stamped token StringBuffer");
    		}
    		if(mServerTamperState != TAMPER_CHECK_STATE.VERIFIED) {
    			throw new IllegalStateException("Not verified by Server");
    		}
    		
    		ret = ENGINE_MANAGER.getVerifyResult(verifyResult, result);
    		
    		// Reset whatever the engine returned, so after a failed final step the exchange must
    		// start again at getClientInitData.
    		mServerTamperState = TAMPER_CHECK_STATE.NONE;
    		SDKLogger.normalLog(TAG, "getVerifyResult ret: "+ret);
			return ret;
		}
    	catch(Throwable t) {
    		SDKLogger.normalLog(TAG, "getVerifyResult error. " + t.toString());
    		AHLOHAClient.sendException(2, 13, t);
    		isExceptionSent = true;
    		throw t;
    	} finally {
    		if (!isExceptionSent && ret != 0) {
    			AHLOHAClient.sendError(2, 13, ret);
    		}
    		commandManager.destroyCommand(commandHistory);
    		commandHistory = null;
    	}
	}
}

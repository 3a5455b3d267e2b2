/*
 * Runs one engine update at a time as a single live AsyncTask. initialize must create the instance
 * before it is executed with the license path as params[0]. doInBackground starts the native
 * update through EngineManagerWrapper while an inner thread polls progress and publishes it, may
 * run a second inside-live-test pass, and then joins that thread. onPostExecute sends the final
 * code to the observer and callback and clears the instance. The volatile mIsNativeUpdating flag
 * stops the polling thread, and mUpdateResult and mUpdateResultCode are written by the worker and
 * read by the poller and by onPostExecute.
 */
package com.telsarix.enginesdk.up;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.os.AsyncTask;

import com.telsarix.enginesdk.ConnectivityChangeReceiver;
import com.telsarix.enginesdk.MMSVManager;
import com.telsarix.enginesdk.MetadataManager;
import com.telsarix.enginesdk.PrePendingTask;
import com.telsarix.enginesdk.SDKCommandLog;
import com.telsarix.enginesdk.SDKLogger;

import java.io.File;
import java.math.BigInteger;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CountDownLatch;

public class UpdateAsyncTask extends AsyncTask<String, Integer, UpdateResult> implements ConnectivityChangeReceiver.Observer, PrePendingTask {

	/**
	 * Set true at the start of doInBackground and false once startUpdate returns in
	 * update(String); the polling thread loops while it is true, so it is volatile to make the
	 * change visible across threads.
	 */
	private volatile boolean mIsNativeUpdating;
	private static final String TAG = "Updater";

	private UpdateCallback mUpdateCallback;
	private UpdateElement mUpdateElement;
	private final UpdateTaskObserver mTaskObserver;
	private UpdateProgressUIThread mUpdateUIThread;
	private int mUpdateResultCode;
	private EngineManagerWrapper mEngineManager;
	private UpdateResult mUpdateResult;
	private String mPackageName;  // Application's package name

	/**
	 * Created in doInBackground, counted down and nulled in closeUpdate, and handed out through
	 * getLock; it is null before doInBackground runs and after the task closes.
	 */
	private static CountDownLatch LOCK;
	private static final int PRIME_EXPANDER = 192837481;
	/**
	 * Holds the UI thread id recorded in onPostExecute for codes -3017 and -401;
	 * unlockIfNeedRestoreAll closes only for a matching id, and -1 means none is recorded.
	 */
	private int mTid = -1;

	/**
	 * Set once by initialize and cleared by closeUpdate, after which initialize can create a new
	 * task.
	 */
	private static volatile UpdateAsyncTask INSTANCE = null;
	/**
	 * Cleared by update(int) before it cancels a wifi-only run on cellular, so update(String) can
	 * turn the resulting -1031 into -1036.
	 */
	private boolean mApproveUpdateAfterNetworkChange = true;
	private MMSVManager mLocalMMSVManager;

	/**
	 * Polls native progress every 100 ms while the update runs and publishes six values in this
	 * order: percent, step, down count, total down, copy count and total copy.
	 */
	private class UpdateProgressUIThread extends Thread {
		final int MAX_TOTAL_PROGRESS = 100;

		public void run() {
			final CallbackInfo info = new CallbackInfo();
			UpdateAsyncTask.this.publishProgress(0, 0, 0, 0, 0, 0);
			while( mIsNativeUpdating ) {
				// A nonzero return from getUpdateInfo means this round publishes nothing.
				if( mEngineManager.getUpdateInfo(info) != 0 )
					continue;
				final int downCount = info.getCurrentDownCount();		//현재 Progress 값
				final int totalDownCount = info.getTotalDownCount();	//Max Progress 값
				final int copyCount = info.getCurrentCopyCount();
				final int totalCopyCount = info.getTotalCopyCount();
				final int percent = getPercent(downCount, totalDownCount, copyCount, totalCopyCount);
				final int step = getStep(downCount, totalDownCount, copyCount, totalCopyCount);

				UpdateAsyncTask.this.publishProgress(percent,step, downCount, totalDownCount, copyCount, totalCopyCount);

				try {
					Thread.sleep(100);
				} catch( InterruptedException e ) { }
			}

			// 업데이트가 완료된 시점에서 업데이트 정보에서도 파일을 받았는지를 확인할 수 없기 때문에
			// 마지막으로 받은 파일의 개수, 복사한 파일의 개수 그리고 마지막으로 진행된 단계를 할당한다.
			final int downCount = mUpdateResult.getDownCount();				//Update Result down count
			final int totalDownCount = mUpdateResult.getTotalDownCount();	//Update Result total down count
			final int copyCount = mUpdateResult.getCopyCount();
			final int totalCopyCount = mUpdateResult.getTotalCopyCount();
			final int percent = getPercent(downCount, totalDownCount, copyCount, totalCopyCount);
			final int step = getStep(downCount, totalDownCount, copyCount, totalCopyCount);
			UpdateAsyncTask.this.publishProgress(percent,step, downCount, totalDownCount, copyCount, totalCopyCount);

			// A final 100 percent is sent when isCancelled returns false, and also for result
			// codes 0 and 2 even if it returns true.
			if( !isCancelled(mUpdateResult, info) || mUpdateResultCode == 0
					|| mUpdateResultCode == 2 ) {
				UpdateAsyncTask.this.publishProgress(MAX_TOTAL_PROGRESS, step, downCount, totalDownCount, copyCount, totalCopyCount);
			}
		}
	}

	/**
	 * Maps counts onto a single bar: 10 before any file moves, 10 to 75 while downloading and 75
	 * to 100 while copying, with integer division truncating. For example, 13 of 26 downloaded
	 * gives 13*65/26+10 = 42, and 2 of 4 copied gives 50/4+75 = 87.
	 */
	private int getPercent(int downCount, int totalDownCount, int copyCount, int totalCopyCount) {
		int percent = 10;

		// sometimes, count info is error.
		if( totalDownCount == 0 && totalCopyCount == 0 )
			return percent;

		if(0 < copyCount) {
			// A copy count with a zero copy total is treated as finished, and a download count
			// with a zero download total as the end of the download range.
			if( totalCopyCount == 0 )
				return 100;
			percent = (copyCount * 25) / totalCopyCount + 75;
		} else if(0 < downCount) {
			if( totalDownCount == 0 )
				return 75;
			percent = (downCount * 65) / totalDownCount + 10;
		} else {
			percent = 10;
		}

		return percent;
	}

	/**
	 * Returns 1 when both totals are zero, 3 once any file is copied, 2 once any file is
	 * downloaded, and 0 when totals are known but nothing has moved yet.
	 */
	private int getStep(int downCount, int totalDownCount, int copyCount, int totalCopyCount){
		int step = 0;

		if(totalDownCount == 0 && totalCopyCount == 0){
			step = 1;
		}else if(copyCount > 0){
			step = 3;
		}else if(downCount > 0){
			step = 2;
		}

		return step;
	}

	/**
	 * Returns false only when the result reached the copy step and its down and copy counts equal
	 * the totals last polled into info; any run that never copied counts as cancelled here.
	 */
	private boolean isCancelled(UpdateResult updateResult, CallbackInfo info){
		int step = getStep(updateResult.getDownCount(), updateResult.getTotalDownCount(), updateResult.getCopyCount(), updateResult.getTotalCopyCount());
		if(step > 2){
			if(updateResult.getDownCount() == info.getTotalDownCount() && updateResult.getCopyCount() == info.getTotalCopyCount()){
				return false;
			}
		}
		return true;
	}

	/**
	 * Works out the inside-live-test and early-adopter flags on the element before any update; the
	 * early-adopter flag is set only when the app is not an inside live tester.
	 */
	private UpdateAsyncTask(UpdateElement updateElement, UpdateCallback updateCallback, UpdateTaskObserver taskObserver) {
		mUpdateElement = updateElement;
		mUpdateResult = new UpdateResult();
		mUpdateCallback = updateCallback;
		mUpdateUIThread = new UpdateProgressUIThread();
		mEngineManager = new EngineManagerWrapper(this);
		mPackageName = updateElement.getContext().getPackageName();
		mTaskObserver = taskObserver;
		mLocalMMSVManager = MMSVManager.getInstance();

		if( isInsideLiveTester() ) {
			updateElement.setInsideLiveTester(true);
		} else {
			updateElement.setInsideLiveTester(false);
			if( isEarlyAdopter() ) {
				updateElement.setEarlyAdopter(true);
			} else {
				updateElement.setEarlyAdopter(false);
			}
		}
	}

	/**
	 * Uses double-checked locking and returns true only when this call created the instance. When
	 * one already exists it returns false and ignores the arguments, and a null element or
	 * callback throws.
	 */
	public static boolean initialize(UpdateElement updateElement, UpdateCallback updateCallback, UpdateTaskObserver taskObserver) {
		if( INSTANCE == null ) {
			synchronized( UpdateAsyncTask.class ) {
				if( INSTANCE == null ) {
					if( updateElement == null )
						throw new IllegalArgumentException("UpdateAsyncTask cannot be null.");

					if( updateCallback == null )
						throw new IllegalArgumentException("UpdateAsyncTask cannot be null.");

					INSTANCE = new UpdateAsyncTask(updateElement, updateCallback, taskObserver);
					return true;
				}
			}
		}
		return false;
	}

	public static UpdateAsyncTask getInstance() {
		return INSTANCE;
	}

	@Override
	public CountDownLatch getLock() {
		return LOCK;
	}

	protected void onProgressUpdate(Integer... progress) {
		super.onProgressUpdate(progress);
		if( mUpdateCallback == null )
			return;

		mUpdateCallback.onUpdateProgress(progress[0], progress[1], progress[2], progress[3], progress[4], progress[5]);
	}

	/**
	 * Expects doInBackground to have created LOCK. Releasing the latch and nulling INSTANCE lets
	 * waiters continue and lets initialize build a fresh task.
	 */
	private void closeUpdate() {
		if( INSTANCE == null )
			return;

		LOCK.countDown();
		LOCK = null;
		mTid = -1;
		mUpdateUIThread = null;
		mEngineManager = null;
		INSTANCE = null;
	}

	/**
	 * Closes the live task only when its last code was -3017 or -401 and tid equals the thread id
	 * that onPostExecute recorded.
	 */
	public static void unlockIfNeedRestoreAll(int tid) {
		if( INSTANCE == null )
			return;

		if( (INSTANCE.mUpdateResultCode == -3017 || INSTANCE.mUpdateResultCode == -401) && INSTANCE.mTid == tid )
			INSTANCE.closeUpdate();
	}

	/**
	 * Returns false at the first failing gate: the stable engine is chosen, early update is off,
	 * the expiration is missing or expired, the percentage is negative, the version code is
	 * negative, or the Android ID is missing. Otherwise it places the device in a bucket from 0 to
	 * 99.
	 */
	private boolean isEarlyAdopter() {
		if( mUpdateElement.getStableEngineOption() )
			return false;
			
		// Check the early adopter option.
		if( !mUpdateElement.isEarlyUpdateEnabled() )
			return false;
			
		final String earlyAdopterExpiration = mLocalMMSVManager.getEarlyAdopterExpiration();  // get the expiration datetime in mmsv.ini at local.
		if( earlyAdopterExpiration == null )
			return false;
			
		// Check if early adopter option is expired.
		if( mLocalMMSVManager.isExpired(earlyAdopterExpiration) )
			return false;
			
		final int earlyAdopterPercentage = mLocalMMSVManager.getEarlyAdopterPercentage();  // get early adopter percentage.
		if( earlyAdopterPercentage < 0 )
			return false;
			
		final int versionCode = MetadataManager.getInt(MetadataManager.ID.METADATA_ID_APP_VERSION_CODE);
		if( versionCode < 0 )
			return false;
			
		final String androidID = MetadataManager.getString(MetadataManager.ID.METADATA_ID_ANDROID_ID);
		if( androidID == null )
			return false;
			
		// Derive an adopter id from Android_ID and AppVersionCode and compare it with the percentage.
		final BigInteger bigAndroidID = new BigInteger(androidID.substring(2), 16);
		final long hashInt = bigAndroidID.longValue();
		// The product is int arithmetic, so it wraps for large version codes before the division.
		// Example: hashInt 1000 and versionCode 3 give 578512443/100 = 5785124, plus 1000 =
		// 5786124, and mod 100 gives 24, an adopter when the percentage is above 24.
		final long value = (hashInt + ((versionCode * PRIME_EXPANDER) / 100));
		final long earlyAdopter = Math.abs(value % 100);   // Long value between 0 and 99.
		if( earlyAdopter < earlyAdopterPercentage ) {
			SDKLogger.normalLog(TAG, "Early Adopter percentage: " + earlyAdopterPercentage + ", adopter id: " + earlyAdopter);
			return true;
		} else {
			return false;
 		}
	}

	/**
	 * Connectivity callback that is active only while update(String) has it registered around
	 * startUpdate.
	 */
	public void update(int status) {
		// With networkOpt 1 (wifi only), suarez is cancelled when the network changes to the cellular network.
		if( mUpdateElement.getNetworkOpt() == 1 && status == ConnectivityManager.TYPE_MOBILE ) {
			mApproveUpdateAfterNetworkChange = false;
			mEngineManager.cancelSuarez();
		}
	}

	@Override
	protected UpdateResult doInBackground(String... params) {
		mIsNativeUpdating = true;
		mTaskObserver.prepare();
		String downFilePath = mUpdateElement.getContext().getFilesDir().getAbsolutePath() + "/telsarix/engine/SUarez/.su.down";

		// 엔진 업데이트 중 중단된 시점이 있을 경우 對 Suarez 사고 방지를 위해서 이 부분만 삭제
		File downFile = new File(downFilePath);
		if(downFile.exists())
			downFile.delete();

		// A Thread can be started only once, so this task can run only once.
		mUpdateUIThread.start();

		LOCK = new CountDownLatch(1);

		final String licensePath = params[0];
		mUpdateResult = update(licensePath);

		// The inside-live-test pass is tried only after a first pass that ended with code 0.
		if( mUpdateResultCode == 0 ) {
			tryUpdateILT(licensePath);
		}

		try {
			mUpdateUIThread.join();
		} catch( InterruptedException e ) {
		}
		return mUpdateResult;
	}

	/**
	 * Returns without a second update when the element is already an inside live tester.
	 * Otherwise, if the check now succeeds, possibly from an mmsv updated by the first pass, it
	 * turns the flag on and runs update again.
	 */
	private void tryUpdateILT(String licensePath) {
		if( mUpdateElement.isInsideLiveTestEnabled() ) {
			String[] updatedFiles = mUpdateResult.getUpdatedFiles();
			for( String filePath : updatedFiles ) {
				if( filePath.endsWith("mmsv.ini") == true ) {
					break;
				}
			}

			return;
		}

		// 기존 앱 패키지명으로 ILT 여부 확인해서
		// ILT Application, category = 2, 카테고리 2일 때 packageName이 기존 설치된 어플과 맞을 경우
		// initialize의 Update element에 ILT를 True로 변경 후 업데이트 추가 시도
		// ILT Application, category = 1, 카테고리 1일 때 앱버전코드와 내업댓서버의 앱버전코드가 동일한 경우
		// initialize의 Update element에 ILT를 True로 변경 후 업데이트 추가 시도
		// ILT 업데이트 결과를 별도로 반환하지 않음.
		if( isInsideLiveTester() ) {
			SDKLogger.normalLog(TAG, "Turn on ILT, try to update one more time.");
			mUpdateElement.setInsideLiveTester(true);
			// Backup kept so that a code of 2 from the rerun is replaced by the first pass's
			// result and code 0.
			UpdateResult uptResultBackup = mUpdateResult.deepCopy();
			mUpdateResult = update(licensePath);
			if( mUpdateResultCode == 2 ) {
				mUpdateResult = uptResultBackup;
				mUpdateResultCode = 0;
			}
		}
	}

	/**
	 * Checks the shared MMSV first, deleting its file when its expiration is missing or expired
	 * and closing it on every path that opens it; only when that fails does it check the local
	 * MMSV.
	 */
	private boolean isInsideLiveTester() {
		// 1. 기존 설치된 버전과 비교 ILT 적용 결과 확인
		MMSVManager externalMMSVManager = MMSVManager.getSharedInstance(mUpdateElement.getContext());

		if( externalMMSVManager != null ) {
			String remoteIltExpiration = externalMMSVManager.getInsideLiveTestExpiration();

			if( remoteIltExpiration != null ) {
				if( externalMMSVManager.isExpired(remoteIltExpiration) == true ) {
					externalMMSVManager.deleteFile(mUpdateElement.getContext());
				} else {
					if( isInsideLiveTester(externalMMSVManager, mUpdateElement.getContext()) ) {
						externalMMSVManager.close();
						return true;
					}
				}
			} else {
				externalMMSVManager.deleteFile(mUpdateElement.getContext());
			}

			externalMMSVManager.close();
		}

		// 2. 이후 내업댓 서버의 MMSV와 로컬의 MMSV 비교 
		// 기존 설치된 버전이 LiveTester가 아닐 경우
		// 내업댓 서버에서 가져온 MMSV에 대해서 ILT 적용 가능 여부 확인
		String iltExpiration = mLocalMMSVManager.getInsideLiveTestExpiration();

		if( iltExpiration == null ) {
			return false;
		} else if( mLocalMMSVManager.isExpired(iltExpiration) ) {
			return false;     // Expired.
		} else {
			if( isInsideLiveTester(mLocalMMSVManager, mUpdateElement.getContext()) ) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Category 1 needs the inside-live-test version code to equal the app's. Category 2 needs an
	 * installed package named in the mmsv map with the same version code, and the test code to be
	 * 0 or equal to the app's. Any other category, a null or empty map, or a negative code gives
	 * false.
	 */
	private boolean isInsideLiveTester(MMSVManager mmsvManager, Context context) {
		if( mmsvManager == null || context == null )
			return false;

		int iltVersionCode = mmsvManager.getInsideLiveTestApplication();
		if( iltVersionCode < 0 )
			return false;

		final int versionCode = MetadataManager.getInt(MetadataManager.ID.METADATA_ID_APP_VERSION_CODE);
		if( versionCode < 0 )
			return false;

		int appCategory = mmsvManager.getAppCategoryInfo();
		if( appCategory == 1 ) {
			if( iltVersionCode == versionCode ) {   // ILT VersionCode matched with Application's VersionCode.
				return true;
			}
		} else if( appCategory == 2 ) {
			HashMap<String, Integer> internalAppInfoMap = mmsvManager.getInteranlAppInfo();
			if( internalAppInfoMap == null || internalAppInfoMap.size() == 0 )
				return false;

			// Each installed package is compared against every package name in the map.
			List<PackageInfo> listApp = context.getPackageManager().getInstalledPackages(0);
			for( PackageInfo pi : listApp ) {
				Set<String> packageNamesFromPref = internalAppInfoMap.keySet();   // Internal app package names from mmsv.ini.
				for( String packageName : packageNamesFromPref ) {
					if( packageName.equals(pi.packageName) ) {
						int versionCodeFromPref = internalAppInfoMap.get(packageName);   // Internal app versionCodes from mmsv.ini.
						if( pi.versionCode == versionCodeFromPref ) {  // Does Internal app's VersionCode match with versionCode from mmsv.ini?
							if( iltVersionCode == 0 || versionCode == iltVersionCode ) {
								return true;
							}
						}
					}
				}
			}
		}

		return false;
	}

	@Override
	protected void onPostExecute(UpdateResult updateResult) {
		super.onPostExecute(updateResult);
		final SDKCommandLog log = new SDKCommandLog(3, true, 8);

		// Token 만료, 레이스 Timeout: 로그 출력 - ERRORCODE: -1033, -1111
		if(mUpdateResultCode == -1111 || (mUpdateResultCode == -1033 && updateResult.getRemainDays() < 0)) {
			mTaskObserver.report(mUpdateResultCode, updateResult);
		}

		mTaskObserver.done(mUpdateResultCode);

		log.printStart();

		if( mUpdateResultCode >= 0 )
			mUpdateCallback.onComplete(mUpdateResultCode, updateResult);
		else if( mUpdateResultCode == -1031 )
			mUpdateCallback.onCancel(mUpdateResultCode, updateResult);
		else if( mUpdateResultCode == -3017 || mUpdateResultCode == -401 ) {
			// Records this thread's id so unlockIfNeedRestoreAll can match it.
			INSTANCE.mTid = android.os.Process.myTid();
			mUpdateCallback.onError(mUpdateResultCode, updateResult);
		} else
			mUpdateCallback.onError(mUpdateResultCode, updateResult);

		log.printDone(mUpdateResultCode);

		closeUpdate();
	}

	/**
	 * Keeps the connectivity observer registered only while startUpdate runs. For codes other than
	 * -3017 and -401 it then initialises the updater and checks the license, and either failure
	 * rewrites the code to -3017. Only a code of 0 is passed through the observer's apply, which
	 * may change it.
	 */
	private UpdateResult update(String licensePath) {
		SDKLogger.normalLog(TAG, mUpdateElement.toString());
		ConnectivityChangeReceiver.register(this);
		mUpdateResultCode = mEngineManager.startUpdate(mUpdateElement, mUpdateResult);
		ConnectivityChangeReceiver.remove(this);

		// Cancelled because the network changed to cellular: report it as stopped.
		if( mUpdateResultCode == -1031 && mApproveUpdateAfterNetworkChange == false )
			mUpdateResultCode = -1036;

		SDKLogger.normalLog(TAG, "[UpdateAsyncTask] Update result: " + mUpdateResultCode);

		// Ends the polling loop before the post-update steps run.
		mIsNativeUpdating = false;

		if( mUpdateResultCode == -3017 || mUpdateResultCode == -401 ) {
			return mUpdateResult;
		}

		// 엔진 초기화
		int result = mEngineManager.initUpdater(mUpdateElement.getTelsarixPath(), mUpdateElement.getSDKVersion());
		if( result != 0 ) {
			SDKLogger.normalLog(TAG, "[UpdateAsyncTask] initUpdater failed");
			mUpdateResultCode = -3017;    // Change result code as installation fail.
			return mUpdateResult;
		}

		// Token 검증. 검증 실패시 Code: -3017 처리
		result = mEngineManager.checkLicenseValidity(licensePath, mPackageName);
		if( result != 0 ) {
			SDKLogger.normalLog(TAG, "[UpdateAsyncTask] checkLicenseValidity failed");
			mUpdateResultCode = -3017;    // Change result code as installation fail.
			return mUpdateResult;
		}

		if( mUpdateResultCode == 0 ) {
			mUpdateResultCode = mTaskObserver.apply(mUpdateResultCode);
		}

		return mUpdateResult;
	}
}

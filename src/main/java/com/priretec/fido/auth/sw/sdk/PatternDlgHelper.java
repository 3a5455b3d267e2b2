/*
 * Connects authenticator dialog requests to the pattern lock module. Each entry point stores the
 * request bundle on the LockManager obtained from LockManager.getInstance, usually sets and
 * migrates the key id, and then does one of three things: launches PatternAuthActivity with a
 * request type, asks PatternProcessor for the lock status, or replies at once. The constructors
 * register this helper as the lock manager's PatternResultListener, so outcomes come back into
 * patternResult. patternResult turns each outcome into a Message carrying a short status under
 * PATTERNHELPER_RESULT and sends it on the base class's m_handler. A change request keeps its
 * bundle and message what in fields. handleLockStatus, reached through dispatchLockStatus, can
 * then open the dialog, and later replies are tagged with the caller's what.
 */
package com.priretec.fido.auth.sw.sdk;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.priretec.fido.sw.asm.api.ASMAccessDlgSDKHelper;
import com.priretec.lockmodule.PatternAuthActivity;
import com.priretec.lockmodule.api.PatternDesign;
import com.priretec.lockmodule.core.PatternResultListener;
import com.priretec.lockmodule.core.LockManager;
import com.priretec.lockmodule.core.LogStringLookup;
import com.priretec.lockmodule.core.PatternProcessor;
import com.dalleria.common.logger.OnePassLogger;
import com.dalleria.oms.asm.context.LockStatusContext;

/**
 * AccessControl, Lock Module과 연계하기 위한 helper class
 */

public class PatternDlgHelper extends ASMAccessDlgSDKHelper implements PatternResultListener {
	/**
	 * Short status values put under PATTERNHELPER_RESULT in reply bundles. SUCCESS, CANCEL and
	 * FAIL are the ones the code here sends; other replies carry 241, 243, 254 or a status passed
	 * through.
	 */
	public final static short PATTERNHELPER_SUCCESS = 0;
	public final static short PATTERNHELPER_CANCEL = 1;
	public final static short PATTERNHELPER_FAIL = 2;
	public final static short PATTERNHELPER_NOTFOUNDKEYID = 256;
	public final static short PATTERNHELPER_FAIL_DBUPDATE = 257;

	/**
	 * Request bundle keys for the device and site ids, passed to PatternProcessor.checkLockStatus
	 * during a change request.
	 */
	public final static String PATTERNHELPER_DEVICEID = "device_id";
    public final static String PATTERNHELPER_SITEID = "site_id";

	public final static String BIO_PATTERN_AAID = "";
	public final static String PATTERNHELPER_AAID = "aaid";
	public final static String PATTERNHELPER_SVCID = "";
	/**
	 * Key id entry read by every entry point except innerAsyncSettingDlg, before the key id is
	 * handed to the lock manager.
	 */
	public final static String PATTERNHELPER_BIOKEYID = "key_id";
	public final static String PATTERNHELPER_BIODATA = "pattern_biodata";
	public final static String PATTERNHELPER_WRAPKEY = "wrap_key";
	public final static String PATTERNHELPER_TRANSACTIONID = "transaction_id";

	public final static String PATTERNHELPER_ERRORCODE = "resultCode";
	public final static String PATTERNHELPER_RES = "result";
	/**
	 * Every reply built in this class uses this "res" key for its status, not PATTERNHELPER_RES.
	 */
	public final static String PATTERNHELPER_RESULT = "res";
	public final static String PATTERNHELPER_LOCKSTATUSINFO = "lockstatusinfo";

	public final static String RESULT_CODE = "resultCode";
	public final static String CURRENT_REQUEST = "current_request";


	/**
	 * Status sent for request type 2 when the lock status bundle's int entry reads 7; in that case
	 * it replaces the bundle's own result entry.
	 */
	public final static short UAF_ASM_STATUS_CUSTOM_TRYOVERED = 241;

	// 다이얼로그 결과 (0일 경우 성공, 1일 경우 취소)
	public final static int DIALOG_RESULT_SUCCESS = 0;
	public final static int DIALOG_RESULT_CANCEL = 1;

	/**
	 * Every entry point writes its request bundle here through setAddInfo before doing anything
	 * else, so the manager always holds the latest request's info.
	 */
	LockManager lockManager;
	/** key slot the lock manager starts again from after a reset (the first) */
	int keyIndex;
	private PatternDesign patternDesign;
	private PatternResultListener authenPattern;

	private static final String TAG = "PatternDlgHelper";

	/**
	 * Passed to migrationKeyID after each setKeyID, and to init(int) in innerAsyncSetupDlg.
	 */
	int migrationMode = 2; // Key ID Migration
							// mode.

	// innerAsyncChangeDlg에서 전달받은 요청 정보
	private Bundle changeDlgBundle = null;
	// innerAsyncChangeDlg에서 전달받은 메시지 what 값 (-1이면 미설정)
	private int messageWhat = -1;

	/**
	 * 생성자
	 */
	public PatternDlgHelper(Context context, Handler handler) {
		// resultHandler is already built at this point, since field initializers run after super()
		// and before the rest of this body.
		super(context, handler);

		OnePassLogger.d(TAG, "PatternDlgHelper",
				LogStringLookup.lookup(""));
		OnePassLogger
				.i(TAG,
						"PatternDlgHelper",
						LogStringLookup
								.lookup(""));

		lockManager = LockManager.getInstance(m_context);
		patternDesign = PatternDesign.getInstance(m_context);
		authenPattern = this;
		// Registers this helper as the listener, so the lock manager reports outcomes through
		// patternResult.
		lockManager.setAuthenPattern(authenPattern);

		OnePassLogger.d(TAG, "PatternDlgHelper",
				LogStringLookup.lookup(""));
	}

	/**
	 * 생성자 (LockManager 모드 지정)
	 */
	public PatternDlgHelper(Context context, Handler handler, int mode) {
		super(context, handler);

		OnePassLogger.d(TAG, "PatternDlgHelper",
				LogStringLookup.lookup(""));
		OnePassLogger.i(TAG, "PatternDlgHelper",
				LogStringLookup.lookup("") + mode);
		OnePassLogger.i(TAG, "PatternDlgHelper",
				LogStringLookup.lookup(""));

		lockManager = LockManager.getInstance(m_context);
		patternDesign = PatternDesign.getInstance(m_context);
		authenPattern = this;
		lockManager.setAuthenPattern(authenPattern);
		// Set after the listener is registered; the two-argument constructor does not call
		// setMode, so the manager keeps whatever mode it already has.
		lockManager.setMode(mode);

		OnePassLogger.d(TAG, "PatternDlgHelper",
				LogStringLookup.lookup(""));
	}

	/**
	 * 비동기 방식 인증 처리를 위한 다이얼로그 표시 함수, Preferred DlgSDK
	 */
	@Override
	public void innerAsnycAuthDlg(Bundle bundle, int defaultBio) {

		OnePassLogger.d(TAG, LogStringLookup.lookup(""),
                LogStringLookup.lookup(""));

        OnePassLogger.i(TAG,
                LogStringLookup.lookup(""),
				LogStringLookup.lookup("") + bundle);
		OnePassLogger.i(TAG,
                LogStringLookup.lookup(""),
				LogStringLookup.lookup("") + defaultBio);

		// Stores the request, then sets and migrates the key id, before the defaultBio check; the
		// lock manager is updated even when the call stops early.
		lockManager.setAddInfo(bundle);

		// 입력된 값 설정
		String keyID = bundle.getString(PATTERNHELPER_BIOKEYID);
		lockManager.setKeyID(keyID);
		lockManager.migrationKeyID(migrationMode);

		// A negative defaultBio ends the call with no message sent to m_handler, so the caller
		// gets no reply for this request.
		if (defaultBio < 0) {
			OnePassLogger
					.w(TAG, LogStringLookup.lookup(""),
							LogStringLookup.lookup(
									"") + defaultBio);
            OnePassLogger.d(TAG, LogStringLookup.lookup(""),
                    LogStringLookup.lookup(""));
            return;
		}

		// With no cached biodata, the pattern screen opens with request type 5 and the original
		// bundle. Otherwise the cached bytes are fed to patternResult as type 5 at once, which
		// sends SUCCESS with those bytes and returns true.
		if(lockManager.getBiodata() == null) {
			OnePassLogger.i(TAG, LogStringLookup.lookup(""),
					    LogStringLookup.lookup("")) ;

			Intent unlockThumbIntent = new Intent(m_context, PatternAuthActivity.class);
			unlockThumbIntent.putExtra(LogStringLookup.lookup(""), bundle);
			unlockThumbIntent.putExtra(LogStringLookup.lookup(""), 5);
			m_context.startActivity(unlockThumbIntent);
		} else {
			OnePassLogger.d(TAG, LogStringLookup.lookup(""),
					LogStringLookup.lookup(""));

			if(authenPattern == null) {
				authenPattern = this;
			}

			authenPattern.patternResult(5, lockManager.getBiodata(), (short) -1, null);
			// Cleared after use so a later auth call opens the screen again instead of replaying
			// the same bytes.
			lockManager.setBiodata(null); // 전역 Biodata 초기화.
		}

		OnePassLogger.d(TAG, LogStringLookup.lookup(""),
                LogStringLookup.lookup(""));

	}

    /**
     * 변경 요청 처리 함수
     */
	public void innerAsyncChangeDlg(Bundle bundle, Context context, int msg) {

        OnePassLogger.d(TAG, LogStringLookup.lookup(""),
                LogStringLookup.lookup(""));
        OnePassLogger
                .i(TAG,
                        LogStringLookup.lookup(""),
				        LogStringLookup.lookup("") + bundle);
        OnePassLogger.i(TAG,
                LogStringLookup.lookup(""),
				LogStringLookup.lookup("") + msg);

		lockManager.setAddInfo(bundle);
		// Kept so that handleLockStatus can add the fail counts to this same bundle and pass it to
		// PatternAuthActivity.
		this.changeDlgBundle = bundle;
		// messageWhat is never reset, so from here on the cancel, type 2 and default replies of
		// patternResult, and sendResult, all carry this what. Types 4 and 5 and the reset replies
		// never set it.
		this.messageWhat = msg;
		lockManager.setPatternDlgSDKHelper(this);

		// 입력된 값 설정
		String keyID = bundle.getString(PATTERNHELPER_BIOKEYID);
		lockManager.setKeyID(keyID);
		lockManager.migrationKeyID(migrationMode);

		// 서버 통신 라이브러리 요청
		PatternProcessor requestSender = new PatternProcessor(context);
		requestSender.setResultHandler(resultHandler);

        short keyStatus = 1005;
        requestSender.checkLockStatus(bundle.getString(PATTERNHELPER_BIOKEYID),
				bundle.getString(PATTERNHELPER_SITEID),
				bundle.getString(PATTERNHELPER_SVCID),
				bundle.getString(PATTERNHELPER_DEVICEID), keyStatus);

        OnePassLogger.d(TAG, LogStringLookup.lookup(""),
                LogStringLookup.lookup(""));

	}

	/**
	 * 인증기 리셋 처리 함수, Preferred DlgSDK
	 */
	@Override
	public void innerAsyncResetEnrollment(Bundle bundle) {

		OnePassLogger.d(TAG, LogStringLookup.lookup(""),
                LogStringLookup.lookup(""));
		OnePassLogger
				.i(TAG,
                        LogStringLookup.lookup(""),
				LogStringLookup.lookup("") + bundle);

		lockManager.setAddInfo(bundle);

		// If the bundle's aaid equals BIO_PATTERN_AAID, the lock manager deregisters with
		// resultHandler attached, and this branch sends nothing on m_handler. A missing aaid makes
		// getString return null, equals then gives false, and the else branch runs.
		if (BIO_PATTERN_AAID.equals(bundle.getString(PATTERNHELPER_AAID))) {
			OnePassLogger.i(TAG, LogStringLookup.lookup(""),
					LogStringLookup.lookup(""));

			// resultHandler 설정
			lockManager.setAuthenPatternHandler(resultHandler);
			lockManager.deregistration();

			OnePassLogger.d(TAG, LogStringLookup.lookup(""),
					LogStringLookup.lookup(""));
		} else {
			// AAID가 셋팅 이후 바뀌었을 때
			// AAID가 비어있거나 정보가 일치하지 않을 때.
            try {
                String keyID = null;
                // 입력된 값 설정
                keyID = bundle.getString(PATTERNHELPER_BIOKEYID);

                lockManager.setKeyID(keyID);
                lockManager.migrationKeyID(migrationMode);
                // An exception from setKeyID, migrationKeyID or init sends FAIL and returns; if
                // all three succeed, SUCCESS is sent below. Neither reply sets what.
                lockManager.init();
            } catch (Exception e) {
                OnePassLogger
                        .e(TAG, LogStringLookup.lookup(""),
                                LogStringLookup.lookup(
                                        "")
                                + e.getMessage());
                OnePassLogger.e(TAG, LogStringLookup.lookup(""),
                        LogStringLookup.lookup(""));

                // 실패했을 경우 회신 과정
                Bundle res = new Bundle();
                res.putShort(PATTERNHELPER_RESULT, PATTERNHELPER_FAIL);

                // 4. 전달을 위한 메시지
                Message msg = m_handler.obtainMessage();

                // 5. 메세지와 데이터 처리
                msg.setData(res);

                // 6. Handler 전달 처리
                m_handler.sendMessage(msg);

                OnePassLogger.d(TAG, LogStringLookup.lookup(""),
                        LogStringLookup.lookup(""));
                return;
            }
            OnePassLogger.i(TAG, LogStringLookup.lookup(""),
                              LogStringLookup.lookup(""));
             // 성공했을 경우
             // 성공 회신 과정
             Bundle res = new Bundle();
             res.putShort(PATTERNHELPER_RESULT, PATTERNHELPER_SUCCESS);

             // 4. 전달을 위한 메시지
             Message msg = m_handler.obtainMessage();

             // 5. 메세지와 데이터 처리
             msg.setData(res);

             // 6. Handler 전달 처리
             m_handler.sendMessage(msg);

			OnePassLogger.d(TAG, LogStringLookup.lookup(""),
					LogStringLookup.lookup(""));
		}
	}

	@Override
	public void innerAsyncSettingDlg(Bundle bundle) {
		OnePassLogger.d(TAG, LogStringLookup.lookup(""),
                LogStringLookup.lookup(""));
		OnePassLogger
				.i(TAG,
                        LogStringLookup.lookup(""),
				LogStringLookup.lookup("") + bundle);

		// Only stores the bundle on the lock manager; nothing is launched and no reply is sent.
		lockManager.setAddInfo(bundle);

		OnePassLogger.d(TAG, LogStringLookup.lookup(""),
				LogStringLookup.lookup(""));
	}

    /**
     * 패턴 설정 화면을 띄우는 함수, Preferred DlgSDK
     */
	@Override
	public void innerAsyncSetupDlg(Bundle bundle) {
		OnePassLogger.d(TAG, LogStringLookup.lookup(""),
                LogStringLookup.lookup(""));
		OnePassLogger
				.i(TAG,
                        LogStringLookup.lookup(""),
				LogStringLookup.lookup("") + bundle);

		lockManager.setAddInfo(bundle);

		// 입력된 값 설정
		String keyID = bundle.getString(PATTERNHELPER_BIOKEYID);

		lockManager.setKeyID(keyID);
		// Uses init(migrationMode) rather than migrationKeyID, then opens the pattern screen with
		// request type 4. A later patternResult of type 4 answers with SUCCESS and the bytes.
		lockManager.init(migrationMode);

		Intent unlockThumbIntent = new Intent(m_context, PatternAuthActivity.class);
        unlockThumbIntent.putExtra(LogStringLookup.lookup(""), 4);
        unlockThumbIntent.putExtra(LogStringLookup.lookup(""), bundle);
		m_context.startActivity(unlockThumbIntent);

		OnePassLogger.d(TAG, LogStringLookup.lookup(""),
                LogStringLookup.lookup(""));
	}

	/*
	 * 패턴 등록 여부를 확인하는 함수
	 */
	@Override
	public boolean innerIsEnrollment(Bundle addInfo) {
		OnePassLogger.d(
				TAG, LogStringLookup.lookup(""),
				LogStringLookup.lookup(""));
		OnePassLogger
				.i(TAG,
                        LogStringLookup.lookup(""),
						LogStringLookup.lookup("") + addInfo);

		lockManager.setAddInfo(addInfo);

		// 입력된 값 설정
		String keyID = addInfo.getString(PATTERNHELPER_BIOKEYID);
		lockManager.setKeyID(keyID);
		lockManager.migrationKeyID(migrationMode);

		// The answer depends only on isRegistered after the key id is set and migrated, and no
		// message is sent either way.
		if (!lockManager.isRegistered()) {
			OnePassLogger.i(TAG, LogStringLookup.lookup(""),
					LogStringLookup.lookup(""));

			OnePassLogger.d(TAG, LogStringLookup.lookup(""),
					LogStringLookup.lookup(""));
			return false;
		}

		OnePassLogger.i(TAG, LogStringLookup.lookup(""),
                LogStringLookup.lookup(""));

		OnePassLogger.d(TAG, LogStringLookup.lookup(""),
				LogStringLookup.lookup(""));

		return true;
	}

	/**
	 * Passed to PatternDlgMessageHandler together with this helper; it is handed to
	 * PatternProcessor in change requests and to the lock manager before deregistration.
	 */
	private Handler resultHandler = new PatternDlgMessageHandler(this);

	/**
	 * 패턴 처리 결과를 핸들러로 전달하는 함수
	 */
	@Override
	public boolean patternResult(int requestType, byte[] msg, short status,
			Bundle lockStatusInfo) {
		// Branches on requestType: 3 cancel, 4 setup, 2 lock status, 5 auth, and any other
		// non-negative type forwards status as is.
		OnePassLogger.d(TAG,
                LogStringLookup.lookup(""),
                LogStringLookup.lookup(""));

        OnePassLogger
                .i(TAG,
                        LogStringLookup.lookup(""),
				LogStringLookup.lookup("") + requestType
						+ LogStringLookup.lookup(
								"") + status);

        OnePassLogger
                .i(TAG,
                        LogStringLookup.lookup(""),
				LogStringLookup.lookup("") + lockStatusInfo);

		// Stays false unless a send completes for type 2, type 4, or type 5 with bytes. Type 3,
		// type 5 with null bytes, and the default branch still send a message but return false.
		boolean sendResult = false;

		// A negative type returns before setSendResult, so the lock manager is not told a result
		// was sent.
		if (requestType < 0) {
            OnePassLogger
                    .w(TAG,
                            LogStringLookup.lookup(""),
					LogStringLookup.lookup("") + requestType);

            OnePassLogger.d(TAG,
                    LogStringLookup.lookup(""),
                    LogStringLookup.lookup(""));
            return sendResult;
		}

		if (requestType == 3) {
			OnePassLogger.d(TAG,
                    LogStringLookup.lookup(""),
                    LogStringLookup.lookup(""));

			try {
// Type 3 replies with CANCEL; msg and lockStatusInfo are ignored.
Message msg1 = m_handler.obtainMessage();

                Bundle bundle = new Bundle();
                bundle.putShort(PATTERNHELPER_RESULT,
						PATTERNHELPER_CANCEL);

				msg1.setData(bundle);

				// changeDlg에서 전달받은 핸들러가 존재한다면 그것을 붙인 새로운 핸들러
                // 메시지러 변경처리
                if (messageWhat != -1) {
                    msg1.what = messageWhat;
                }

                m_handler.sendMessage(msg1);
			} catch (Exception e) {
                OnePassLogger.e(TAG,
                        LogStringLookup.lookup(""),
						LogStringLookup.lookup("") + e.getMessage());
			}

		} else if (requestType == 4) {
            // Type 4 sends SUCCESS with msg stored as a byte array, even if msg is null, and sets
            // no what.
            OnePassLogger.d(TAG,
                    LogStringLookup.lookup(""),
                    LogStringLookup.lookup(""));

			try {
				Bundle res = new Bundle();
				res.putShort(PATTERNHELPER_RESULT,
						PATTERNHELPER_SUCCESS);

                res.putByteArray(LogStringLookup.lookup(""), msg);

                Message msg1 = m_handler.obtainMessage();

				msg1.setData(res);

				m_handler.sendMessage(msg1);
                sendResult = true;
			} catch (Exception e) {
                OnePassLogger.e(TAG,
                        LogStringLookup.lookup(""),
						LogStringLookup.lookup("") + e.getMessage());
			}
		} else if (requestType == 2) {

				OnePassLogger
						.d(TAG,
                                LogStringLookup.lookup(""),
                                LogStringLookup.lookup(""));

                Message msg1;
				try {
					msg1 = m_handler.obtainMessage();
                    Bundle res = new Bundle();

                    if (lockStatusInfo != null) {
                        // If the int reads 7 (default -1 when absent), the caller's own bundle
                        // gets status 241 and is sent whole, with all its other entries. Any other
                        // value gives a new bundle with 254 plus only the lockstatusinfo string. A
                        // null lockStatusInfo gives 254 alone.
                        if (lockStatusInfo.getInt(LogStringLookup.lookup(""), -1) == 7) {
                            lockStatusInfo.putShort(PATTERNHELPER_RESULT,
                                    PatternDlgHelper.UAF_ASM_STATUS_CUSTOM_TRYOVERED);
                            res = lockStatusInfo;
                        } else {
                            res.putShort(PATTERNHELPER_RESULT,
                                    (short) 254);
                            res.putString(PATTERNHELPER_LOCKSTATUSINFO,
                                    lockStatusInfo
                                            .getString(PATTERNHELPER_LOCKSTATUSINFO));
                            lockStatusInfo = res;
                    	}
                    } else {
                        res.putShort(PATTERNHELPER_RESULT, (short) 254);
                        lockStatusInfo = res;
                    }
                    // By this point lockStatusInfo always refers to the reply bundle chosen above.
                    msg1.setData(lockStatusInfo);
                    // changeDlg에서 전달받은 핸들러가 존재한다면 그것을 붙인 새로운 핸들러
                    // 메시지러 변경처리
                    if (messageWhat != -1) {
                        msg1.what = messageWhat;
                    }
					m_handler.sendMessage(msg1);
					OnePassLogger.i(TAG,
                            LogStringLookup.lookup(""),
							LogStringLookup.lookup(""));
                    sendResult = true;
				} catch (Exception e) {
					OnePassLogger.e(TAG,
                            LogStringLookup.lookup(""),
							LogStringLookup.lookup("") + e.getMessage());
				}

		} else if (requestType == 5) {
            OnePassLogger.d(TAG,
                    LogStringLookup.lookup(""),
                    LogStringLookup.lookup(""));
			try {
				// Type 5 with null bytes sends FAIL; with bytes, it sends SUCCESS and the bytes.
				// Neither sets what.
				if (msg == null) {
					OnePassLogger.w(TAG,
							LogStringLookup.lookup(""),
							LogStringLookup.lookup(""));
					Bundle data = new Bundle();
					data.putShort(PATTERNHELPER_RESULT,
							PATTERNHELPER_FAIL);

					Message msg1 = m_handler.obtainMessage();
					msg1.setData(data);
					m_handler.sendMessage(msg1);
				} else {
					Bundle data = new Bundle();
					data.putShort(PATTERNHELPER_RESULT,
							PATTERNHELPER_SUCCESS);
					data.putByteArray(LogStringLookup.lookup(""), msg);

					Message msg1 = m_handler.obtainMessage();
					msg1.setData(data);
					m_handler.sendMessage(msg1);
	                sendResult = true;
				}
			} catch (Exception e) {
                OnePassLogger.e(TAG,
                        LogStringLookup.lookup(""),
						LogStringLookup.lookup("") + e.getMessage());
			}
		} else {

            // Default branch: handleLockStatus calls with type 99 and status 243, so the reply
            // holds result 243 with messageWhat applied. Unlike the other branches it has no try,
            // so an exception here skips setSendResult.
            OnePassLogger.d(TAG,
                    LogStringLookup.lookup(""),
                    LogStringLookup.lookup(""));

			Bundle res = new Bundle();
			res.putShort(PATTERNHELPER_RESULT, status);

			// 4. 전달을 위한 메시지
			Message msg1 = m_handler.obtainMessage();

			// 5. 메세지와 데이터 처리
			msg1.setData(res);

            // changeDlg에서 전달받은 핸들러가 존재한다면 그것을 붙인 새로운 핸들러
            // 메시지러 변경처리
            if (messageWhat != -1) {
                msg1.what = messageWhat;
            }
            // 6. Handler 전달 처리
			m_handler.sendMessage(msg1);
		}

		// Reached for every non-negative type, including branches whose send threw and was only
		// logged.
		lockManager.setSendResult(true);
        OnePassLogger.d(TAG,
                LogStringLookup.lookup(""),
                LogStringLookup.lookup(""));

		return sendResult;
	}

	// resultHandler에서 잠금 상태 정보를 전달하기 위한 진입점
	static void dispatchLockStatus(PatternDlgHelper helper, Bundle bundle) {
		// Package-level static entry that hands a lock status bundle to the given helper's
		// handleLockStatus.
		helper.handleLockStatus(bundle);
	}

	/**
	 * Builds a reply from a single status, applying messageWhat first when it is set, the same way
	 * the default branch of patternResult does.
	 */
	private void sendResult(short result) {

		OnePassLogger.d(TAG, LogStringLookup.lookup(""),
                LogStringLookup.lookup(""));

        OnePassLogger.i(TAG,
                LogStringLookup.lookup(""),
				LogStringLookup.lookup("") + result);

		Bundle res = new Bundle();
		res.putShort(PATTERNHELPER_RESULT, result);

		// 4. 전달을 위한 메시지
		Message msg1 = m_handler.obtainMessage();

        // changeDlg에서 전달받은 핸들러가 존재한다면 그것을 붙인 새로운 핸들러
        // 메시지러 변경처리
        if (messageWhat != -1) {
            msg1.what = messageWhat;
        }
        // 5. 메세지와 데이터 처리
		msg1.setData(res);

		// 6. Handler 전달 처리
		m_handler.sendMessage(msg1);

		OnePassLogger.d(TAG, LogStringLookup.lookup(""),
                LogStringLookup.lookup(""));

	}

	/**
	 * 잠금 상태가 정상이면 인증 화면을 띄우고, 아니면 실패 결과를 전달한다.
	 */
	void handleLockStatus(Bundle bundle) {
		// Requires innerAsyncChangeDlg to have run first, because the success path writes into
		// changeDlgBundle.
		OnePassLogger.d(TAG, LogStringLookup.lookup(""),
				LogStringLookup.lookup(""));
		OnePassLogger.i(TAG, LogStringLookup.lookup(""),
				LogStringLookup.lookup("") + bundle);

		int maxWrongCnt = -1;
		OnePassLogger.i(TAG, LogStringLookup.lookup(""),
				LogStringLookup.lookup("") + -1 + LogStringLookup.lookup("") + -1
						+ LogStringLookup.lookup("") + -1);

		// Without the JSON string, lockStatus is -1, which takes the failure path, and maxWrongCnt
		// stays -1.
		String lockStatusJson = bundle.getString(LogStringLookup.lookup(""));
		int localFailCnt;
		int lockStatus;
		if (lockStatusJson != null) {
			LockStatusContext lockStatusContext = LockStatusContext.fromJSON(lockStatusJson);
			// One more than the allowed local fail count; for example, 4 allowed gives maxWrongCnt
			// 5.
			maxWrongCnt = lockStatusContext.getLocalFailAllowCnt() + 1;
			localFailCnt = lockStatusContext.getLocalFailCnt();
			lockStatus = lockStatusContext.getLockStatus();
		} else {
			lockStatus = -1;
			localFailCnt = -1;
		}

		// Set on both paths, so PatternDesign receives -1 when the JSON is absent.
		patternDesign.setMaxWrongCnt(maxWrongCnt);

		// Only lock status 0 opens the pattern screen, as request type 7, with the max and current
		// fail counts added to the stored change bundle. Any other status replies through
		// patternResult type 99, which sends 243.
		if (lockStatus == 0) {
			changeDlgBundle.putInt(LogStringLookup.lookup(""), maxWrongCnt);
			changeDlgBundle.putInt(LogStringLookup.lookup(""), localFailCnt);

			Intent unlockThumbIntent = new Intent(m_context, PatternAuthActivity.class);
			unlockThumbIntent.putExtra(LogStringLookup.lookup(""), 7);
			unlockThumbIntent.putExtra(LogStringLookup.lookup(""), changeDlgBundle);
			m_context.startActivity(unlockThumbIntent);
		} else {
			OnePassLogger.i(TAG, LogStringLookup.lookup(""),
					LogStringLookup.lookup(""));
			patternResult(99, null, (short) 243, bundle);
		}

		OnePassLogger.d(TAG, LogStringLookup.lookup(""),
				LogStringLookup.lookup(""));
	}

}

/*
 * A singleton that starts one UAF request at a time and sends its outcome to a Handler the caller
 * registers. startRequest marks the client busy, resets ASMManager and UAFProcessor, stores the
 * intent and context, and initializes ASMManager. If caching is on and any cached label is
 * non-empty, it launches the intent as an activity with resultReceiver attached; otherwise it
 * passes the intent to UAFProcessor.process. ASM replies arrive on handlerUAFClient, and
 * handlerStandardUAFClient replays the stored request. Failures end in sendResult, which posts to
 * the handler from setResponseHandler and then calls release() to clear instance state and the
 * singleton.
 */
package com.priretec.fido.client.process;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.ResultReceiver;

import com.priretec.fido.client.asm.process.ASMManager;
import com.priretec.fido.uaf.application.DiscoveryData;
import com.priretec.fido.uaf.application.UAFMessage;
import com.priretec.fido.uaf.exception.UAFException;
import com.priretec.fido.uaf.metadata.DisplayPNGCharacteristicsDescriptor;
import com.priretec.fido.uaf.processor.AuthResp;
import com.priretec.fido.uaf.protocol.AuthenticationRequest;
import com.priretec.fido.uaf.protocol.AuthenticatorInfo;
import com.priretec.fido.uaf.protocol.DeregistrationRequest;
import com.priretec.fido.uaf.protocol.RegistrationRequest;
import com.priretec.fido.uaf.util.ByteHelper;
import com.dalleria.common.logger.OnePassLogger;
import com.dalleria.oms.asm.model.RegisterInfoTable;
import com.dalleria.touchen.onepass.sdk.common.RaonResultCode;
import com.dalleria.touchen.onepass.sdk.common.ByteArrayUtil;
import com.dalleria.touchen.onepass.sdk.m.OnePassException;
import com.dalleria.touchen.onepass.sdk.m.SdkCodeException;
import com.dalleria.touchen.onepass.sdk.job.OnePassDataManager;
import com.dalleria.touchen.onepass.sdk.Deregister;

/**
 * UAF 인증 프로세스 시작 클래스
 * 
 */
public class UAFClient {
	private static final String CLASS_NAME = "UAFClient";

	/**
	 * Created lazily by getInstance and set back to null by release, so the next getInstance after
	 * a delivered result builds a fresh instance with fresh handlers.
	 */
	private static UAFClient mUAFClient = null;
	/**
	 * Busy flag shared by all instances: startRequest and setClientState raise it, and only
	 * resetClientState lowers it, because release leaves it untouched.
	 */
	private static boolean clientstate = false;
	private static boolean isKFTC = false;

	/**
	 * Receives the final result. It is set by setResponseHandler and nulled by release, so it must
	 * be registered again for each request.
	 */
	private Handler mHandlerMainResponse = null;
	private Context mContext = null;

	/**
	 * Echoed as msg.what on every result. release sets it to -1.
	 */
	private int mRequestCode;
	/**
	 * Its index positions are what getAaid maps a flagged request code onto.
	 */
	private AuthenticatorInfo[] arrSendAAID = null;
	/**
	 * Copied from the request's "UAFIntentType" extra and echoed in error bundles. It stays null
	 * when the intent or its extras are missing.
	 */
	private String uafType;
	/**
	 * Kept so handlerStandardUAFClient can replay the same request later.
	 */
	private Intent mIntent = null;

    /**
     * UAFClient Handler Class
     */
	Handler handlerUAFClient = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			OnePassLogger.d(CLASS_NAME, SdkCodeException.decodeString(""), Deregister.decodeXor(""));

			ByteArrayUtil.recordMessage(SdkCodeException.decodeString(""));

			Bundle responseBundle = msg.getData();
			// getInt returns 0 when the key is absent, so a reply without a code takes the failure
			// branch.
			int resultCode = responseBundle.getInt("resultCode");
			int requestCode = msg.what;

			OnePassLogger.i(CLASS_NAME, Deregister.decodeXor(""),
					SdkCodeException.decodeString("") + resultCode);

			// On success the bundle is wrapped in an Intent, so UAFProcessor.handleAsmResult gets
			// it in the same form as an activity result.
			if (resultCode == -1) { // RESULT_OK = -1
				try {
					Intent data = new Intent(); // data bundle
					data.putExtras(msg.getData());

					UAFProcessor.handleAsmResult(mContext, requestCode,
                            resultCode, data);
				} catch (UAFException uex) {
					OnePassLogger.e(CLASS_NAME, Deregister.decodeXor(""), SdkCodeException.decodeString("")
							+ uex.getMessage());

					// Shared ASM and processor state is cleared before reporting, so the failed
					// operation leaves nothing pending.
					ASMManager.reset();
                    UAFProcessor.clearState();

					Intent data = new Intent(); // data bundle
					data.putExtra("UAFIntentType", uafType);
					data.putExtra("errorCode", (short) uex.getErrorCode());
					data.putExtra("message", uex.getErrorMessage());
					// Maps the flagged request code back to the authenticator that failed. An
					// unmapped code yields "".
					data.putExtra("aaid", getAaid(requestCode));

					// Lock status is added only when it has content.
					if (uex.getLockStatusInfo() != null && !uex.getLockStatusInfo().isEmpty())
						data.putExtra("lockstatusinfo", uex.getLockStatusInfo());

					// A result code of 0 signals failure to the caller. sendResult then releases
					// this instance.
					sendResult(data.getExtras(), 0);
				} catch (Exception ex) {
					OnePassLogger.e(CLASS_NAME, Deregister.decodeXor(""), SdkCodeException.decodeString("")
							+ ex.getMessage());

					ASMManager.reset();
					UAFProcessor.clearState();

					Intent data = new Intent(); // data bundle
					data.putExtra("UAFIntentType", uafType);
					// 255 is the code used for any non-UAF exception. This bundle carries no aaid.
					data.putExtra("errorCode", (short) 255);
					data.putExtra("message", ex.getMessage());

					sendResult(data.getExtras(), 0);
				}
			} else {
				OnePassLogger.i(CLASS_NAME, Deregister.decodeXor(""), SdkCodeException.decodeString(""));
				// availableASMCount holds the ASMs still outstanding, and only the last failure is
				// reported. Example: with 3, the first failure leaves 2, the second leaves 1, and
				// the third sends the failure result.
				int count = ASMManager.availableASMCount;
				if (count == 1) { // 남은 ASM이 하나인 경우 실패 결과 전송
					ASMManager.reset();
					UAFProcessor.clearState();

					Intent data = new Intent(); // data bundle
					// The fixed type "UAF_OPERATION_RESULT" is used here, not the stored uafType.
					data.putExtra("UAFIntentType", "UAF_OPERATION_RESULT");

					// ErrorCode가 0이면 취소 코드로 대체한다.
					short uafIntentType = 13;
					if (responseBundle != null) {
						// getShort returns 0 for a missing key, so an absent errorCode is also
						// replaced below.
						uafIntentType = responseBundle.getShort("errorCode");
					}
					if (uafIntentType == 0) {
						uafIntentType = 6046;
					}

					data.putExtra("errorCode", uafIntentType);

					sendResult(data.getExtras(), 0);
				} else {
					count--;
					ASMManager.availableASMCount = count;
				}
			}
			OnePassLogger.d(CLASS_NAME, Deregister.decodeXor(""), SdkCodeException.decodeString(""));
		}
	};

    /**
     * Standard UAFClient Handler Class
     */
	Handler handlerStandardUAFClient = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			OnePassLogger.d(CLASS_NAME, OnePassException.decodeString(""), DiscoveryData.decodeXor(""));

			try {
				processRequest(mContext, mIntent);
			} catch (Exception ex) {
				OnePassLogger.e(CLASS_NAME, OnePassException.decodeString(""),
						DiscoveryData.decodeXor("") + ex.getMessage());

				ASMManager.reset();
				UAFProcessor.clearState();

				Intent data = new Intent(); // data bundle
				data.putExtra("UAFIntentType", uafType);
				data.putExtra("errorCode", (short) 255);

				sendResult(data.getExtras(), 0);
			}

			OnePassLogger.d(CLASS_NAME, OnePassException.decodeString(""), DiscoveryData.decodeXor(""));
		}
	};

	/**
	 * Attached to the intent on the activity-launch path of startRequest. The launched activity's
	 * result comes back here and goes unchanged, with its code, to sendResult.
	 */
	ResultReceiver resultReceiver = new ResultReceiver(null) {
		@Override
		protected void onReceiveResult(int resultCode, Bundle resultData) {
			super.onReceiveResult(resultCode, resultData);
            OnePassLogger.d(CLASS_NAME, AuthResp.unscramble(""), RaonResultCode.decodeText(""));
			sendResult(resultData, resultCode);
            OnePassLogger.d(CLASS_NAME, AuthResp.unscramble(""), RaonResultCode.decodeText(""));
		}
	};

	/**
	 * UAFClient를 초기화한다.(싱글톤)
	 */
	private void release() {
		OnePassLogger.d(CLASS_NAME, "release", ByteHelper.unscrambleString(""));
		
		clearRequestInfo();
		mHandlerMainResponse = null;
		mRequestCode = -1;
		mContext = null;
		mUAFClient = null;
		OnePassDataManager.setLabels(null);
		OnePassLogger.d(CLASS_NAME, "release", DisplayPNGCharacteristicsDescriptor.decode(""));
	}

	/**
	 * UAFClient를 사용중인지 결과값을 리턴한다.
	 *
	 * @return clientState - UAFClient 사용중인지 여부
	 */
	public static boolean isClientState() {
		OnePassLogger.i(CLASS_NAME, ByteHelper.unscrambleString(""), DisplayPNGCharacteristicsDescriptor.decode("")
				+ clientstate);
		return clientstate;
	}

	/**
	 * UAFClient 상태 초기화
	 */
	public static void resetClientState() {
		OnePassLogger.d(CLASS_NAME, ByteHelper.unscrambleString(""), DisplayPNGCharacteristicsDescriptor.decode(""));
		clientstate = false;
		OnePassLogger.d(CLASS_NAME, ByteHelper.unscrambleString(""), DisplayPNGCharacteristicsDescriptor.decode(""));
	}

	/**
	 * Standard UAFClient Handler를 리턴한다.
	 */
	public Handler getStandardHandler() {
		return handlerStandardUAFClient;
	}

	/**
	 * UAFClient를 사용중인 상태로 설정
	 */
	public static void setClientState() {
		OnePassLogger.d(CLASS_NAME, ByteHelper.unscrambleString(""), DisplayPNGCharacteristicsDescriptor.decode(""));
		clientstate = true;
		OnePassLogger.d(CLASS_NAME, ByteHelper.unscrambleString(""), DisplayPNGCharacteristicsDescriptor.decode(""));
	}

	/**
	 * UAFClient를 리턴한다.(싱글톤)
	 *
	 * @return mUAFClient - UAFClient Instance
	 */
	public static UAFClient getInstance() {
		OnePassLogger.d(CLASS_NAME, ByteHelper.unscrambleString(""), DisplayPNGCharacteristicsDescriptor.decode(""));

		if (mUAFClient == null) {
            mUAFClient = new UAFClient();
		}

		OnePassLogger.d(CLASS_NAME, ByteHelper.unscrambleString(""), DisplayPNGCharacteristicsDescriptor.decode(""));
		return mUAFClient;
	}

	/**
	 * 요청을 UAFProcessor로 처리한다.
	 *
	 * @param context
	 *            - 어플리케이션 Context(Activity)
	 * @param intent
	 *            - 서버 연동 메시지
	 */
	private void processRequest(Context context, Intent intent) {
		OnePassLogger.d(CLASS_NAME, ByteHelper.unscrambleString(""), DisplayPNGCharacteristicsDescriptor.decode(""));

		try {
			UAFProcessor.process(context, intent);
		} catch (UAFException uex) {
			OnePassLogger.e(CLASS_NAME, ByteHelper.unscrambleString(""),
					DisplayPNGCharacteristicsDescriptor.decode("") + uex.getMessage());

			ASMManager.reset();
			UAFProcessor.clearState();

			Intent data = new Intent(); // data bundle
			data.putExtra("UAFIntentType", uafType);
			data.putExtra("errorCode", (short) uex.getErrorCode());
			data.putExtra("message", uex.getErrorMessage());
			data.putExtra("message", uex.getErrorMessage());
			sendResult(data.getExtras(), 0);

		} catch (Exception ex) {
			OnePassLogger.e(CLASS_NAME, ByteHelper.unscrambleString(""),
					DisplayPNGCharacteristicsDescriptor.decode("") + ex.getMessage());

			ASMManager.reset();
			UAFProcessor.clearState();

			Intent data = new Intent(); // data bundle
			data.putExtra("UAFIntentType", uafType);
			data.putExtra("errorCode", (short) 255);
			data.putExtra("message", ex.getMessage());

			sendResult(data.getExtras(), 0);
		}

		OnePassLogger.d(CLASS_NAME, ByteHelper.unscrambleString(""), DisplayPNGCharacteristicsDescriptor.decode(""));
	}


	/**
	 * 알림창 띄우기
	 *
	 * @param context
	 *            - 어플리케이션 Context(Activity)
	 * @param str
	 *            - 보여줄 메시지
	 */
	public static void showAlertDialog(Context context, String str) {
		OnePassLogger.d(CLASS_NAME, ByteHelper.unscrambleString(""), DisplayPNGCharacteristicsDescriptor.decode(""));

		OnePassLogger.i(CLASS_NAME, ByteHelper.unscrambleString(""), DisplayPNGCharacteristicsDescriptor.decode(""));

		AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
		alertDialog.setMessage(str);
		alertDialog.setCancelable(true);
		alertDialog.setPositiveButton(ByteHelper.unscrambleString(""), null);
		AlertDialog alert = alertDialog.create();
		alert.show();
		OnePassLogger.d(CLASS_NAME, DisplayPNGCharacteristicsDescriptor.decode(""), ByteHelper.unscrambleString(""));
	}

	/**
	 * KFTC권고안 준수여부를 결과값을 리턴한다.
	 *
	 * @return isKFTC - KFTC권고안 준수 여부
	 */
	public static boolean isKFTC() {
		OnePassLogger.i(CLASS_NAME, ByteHelper.unscrambleString(""), DisplayPNGCharacteristicsDescriptor.decode("")
				+ isKFTC);
		return isKFTC;
	}

	/**
	 * 메시지 파싱(Authentication, Reg, Dereg...)
	 *
	 * @param message
	 *            - 클라이언트가 서버에서 받은 메시지
	 */
	private void parseMessage(String message) {
		OnePassLogger.d(CLASS_NAME, ByteHelper.unscrambleString(""), DisplayPNGCharacteristicsDescriptor.decode(""));

		try {
			if (message == null || message.isEmpty()) {
				OnePassLogger.w(CLASS_NAME, ByteHelper.unscrambleString(""), DisplayPNGCharacteristicsDescriptor.decode(""));
				OnePassDataManager.setLabels(null);
				OnePassLogger.d(CLASS_NAME, ByteHelper.unscrambleString(""), DisplayPNGCharacteristicsDescriptor.decode(""));
				return;
			}

				OnePassLogger.i(CLASS_NAME, ByteHelper.unscrambleString(""),
						DisplayPNGCharacteristicsDescriptor.decode("") + message);

			String strUafMessage = message;
			UAFMessage objUafMessage = UAFMessage.fromJson(strUafMessage);

			String uafMessage = objUafMessage.getUafProtocolMessage();

			// Message type에 따라 구분
			String messageType = PatternParser.getMessageType(uafMessage);
			// indexOf is case-sensitive, so a "Dereg" type does not match "Reg" and reaches its
			// own branch.
			if (messageType.indexOf("Reg") != -1) {
				// Reg
				RegistrationRequest regReq = new RegistrationRequest();
				regReq.fromJson(uafMessage);
				OnePassDataManager.setAppId(regReq.getHeader().getAppID());

			} else if (messageType.indexOf("Auth") != -1) {
				// Auth
				AuthenticationRequest authReq = new AuthenticationRequest();
				authReq.fromJson(uafMessage);
				OnePassDataManager.setAppId(authReq.getHeader().getAppID());

			} else if (messageType.indexOf("Dereg") != -1) {
				// Dereg
				DeregistrationRequest deregReq = new DeregistrationRequest();
				deregReq.fromJson(uafMessage);
				// If getAuthenticators returns null, .length throws, and the catch below clears
				// the labels.
				int size = deregReq.getAuthenticators().length;
				String[] aaids = new String[size];

				for (int i = 0; i < size; i++) {
					aaids[i] = deregReq.getAuthenticators()[i].aaid;
				}

				OnePassDataManager.setLabels(aaids);

			} else {
				// No Reg, No Auth, No Dereg
				OnePassDataManager.setLabels(null);

			}

		} catch (Exception e) {
			OnePassLogger.e(CLASS_NAME, ByteHelper.unscrambleString(""),
					DisplayPNGCharacteristicsDescriptor.decode("") + e.getMessage());
			OnePassDataManager.setLabels(null);
		}

		OnePassLogger.d(CLASS_NAME, ByteHelper.unscrambleString(""), DisplayPNGCharacteristicsDescriptor.decode(""));
	}

	/**
	 * 메인 응답 Handler를 리턴한다.
	 */
	public Handler getMainResponseHandler() {
		return mHandlerMainResponse;
	}

	/**
	 * 서버 연동 요청 처리시작
	 *
	 * @param context
	 *            - 어플리케이션 Context(Activity)
	 * @param intent
	 *            - 서버 연동 메시지
	 */
	public void startRequest(Context context, Intent intent) {
		OnePassLogger.d(CLASS_NAME, DisplayPNGCharacteristicsDescriptor.decode(""), ByteHelper.unscrambleString(""));

		setClientState(); // UAFClient를 사용하고 있는 상태로 전환한다.
		ASMManager.reset();
		UAFProcessor.clearState();

		clearRequestInfo();
		mIntent = intent;
		mContext = context;

		if (mIntent != null) {
			if (mIntent.getExtras() != null) {
				uafType = mIntent.getExtras().getString("UAFIntentType");
			}
		}

		try {
			ASMManager.initialize(context);

			// When getLabels returns null, the loop throws and the generic catch reports 255.
			if (OnePassDataManager.isCacheEnabled()) {
				String[] labels = OnePassDataManager.getLabels();
				boolean addDiscovery = false;
				for (String label : labels) {
					if (!ByteArrayUtil.isEmptyString(label)) {
						addDiscovery = true;
						break;
					}
				}
				// A non-empty cached label takes the activity path. The method returns without
				// processRequest, and the result arrives later through resultReceiver.
				if (addDiscovery) {
					OnePassLogger.i(CLASS_NAME, DisplayPNGCharacteristicsDescriptor.decode(""),
							ByteHelper.unscrambleString(""));
					intent.putExtra(DisplayPNGCharacteristicsDescriptor.decode(""),
							ByteArrayUtil.wrapReceiver(resultReceiver));
					context.startActivity(intent);

					// Passing 0, 0 suppresses the transition animation. This applies only when the
					// context is an Activity.
					if (context instanceof Activity)
						((Activity) context).overridePendingTransition(0, 0);

					OnePassLogger.d(CLASS_NAME, ByteHelper.unscrambleString(""), DisplayPNGCharacteristicsDescriptor.decode(""));
					return;
				}
			}

			// Reached when caching is off or every cached label is empty.
			processRequest(context, intent);
		} catch (UAFException uex) {
			OnePassLogger.e(CLASS_NAME, ByteHelper.unscrambleString(""),
					DisplayPNGCharacteristicsDescriptor.decode("") + uex.getMessage());

			ASMManager.reset();
			UAFProcessor.clearState();

			// Unlike processRequest, this error bundle carries no message.
			Intent data = new Intent(); // data bundle
			data.putExtra("UAFIntentType", uafType);
			data.putExtra("errorCode", (short) uex.getErrorCode());

			sendResult(data.getExtras(), 0);

		} catch (Exception ex) {
			OnePassLogger.e(CLASS_NAME, ByteHelper.unscrambleString(""),
					DisplayPNGCharacteristicsDescriptor.decode("") + ex.getMessage());
			ASMManager.reset();
			UAFProcessor.clearState();

			Intent data = new Intent(); // data bundle
			data.putExtra("UAFIntentType", uafType);
			data.putExtra("errorCode", (short) 255);

			sendResult(data.getExtras(), 0);
		}

		OnePassLogger.d(CLASS_NAME, ByteHelper.unscrambleString(""), DisplayPNGCharacteristicsDescriptor.decode(""));
	}


	/**
	 * Stores the handler and request code that sendResult uses. Both are cleared by release after
	 * each delivered result.
	 */
	public void setResponseHandler(Handler handler, int requestCode) {
		OnePassLogger.d(CLASS_NAME, ByteHelper.unscrambleString(""), DisplayPNGCharacteristicsDescriptor.decode(""));
		OnePassLogger.i(CLASS_NAME, ByteHelper.unscrambleString(""), DisplayPNGCharacteristicsDescriptor.decode("")
				+ requestCode);
		mHandlerMainResponse = handler;
		mRequestCode = requestCode;
		OnePassLogger.d(CLASS_NAME, ByteHelper.unscrambleString(""), DisplayPNGCharacteristicsDescriptor.decode(""));
	}

	/**
	 * UAFClient Handler를 리턴한다.
	 */
	public Handler getUafHandler() {
		return handlerUAFClient;
	}

	/**
	 * AAID정보를 저장한다.
	 *
	 * @param arrSendAAID
	 *            - AAID Array
	 */
	public void setArrSendAAID(AuthenticatorInfo[] arrSendAAID) {
		OnePassLogger.d(CLASS_NAME, DisplayPNGCharacteristicsDescriptor.decode(""), ByteHelper.unscrambleString(""));
		this.arrSendAAID = arrSendAAID;
		OnePassLogger.d(CLASS_NAME, DisplayPNGCharacteristicsDescriptor.decode(""), ByteHelper.unscrambleString(""));
	}

	/**
	 * AAID Array를 리턴한다.
	 *
	 * @return arrSendAAID - AAID Array
	 */
	public AuthenticatorInfo[] getArrSendAAID() {
		return arrSendAAID;
	}

	/**
	 * 서버 요청 처리후 다음 요청을 위해 내부전역 변수 값을 초기화한다.
	 */
	private void clearRequestInfo() {
		OnePassLogger.d(CLASS_NAME, DisplayPNGCharacteristicsDescriptor.decode(""), ByteHelper.unscrambleString(""));

		uafType = null;
		arrSendAAID = null;

		OnePassLogger.d(CLASS_NAME, DisplayPNGCharacteristicsDescriptor.decode(""), ByteHelper.unscrambleString(""));
	}

	/**
	 * AAID를 리턴한다.(요청된 index로 얻어낸다.)
	 *
	 * @param requestCode
	 *            - index
	 * @return AAID - 서버에서 받은 AAID Array 매칭 값
	 */
	private String getAaid(int requestCode){
		OnePassLogger.d(CLASS_NAME, DisplayPNGCharacteristicsDescriptor.decode(""), ByteHelper.unscrambleString(""));
		OnePassLogger.i(CLASS_NAME, DisplayPNGCharacteristicsDescriptor.decode(""),
				ByteHelper.unscrambleString("") + requestCode);

		String selectedAaid = "";

		// 요청 코드의 0x4000 / 0x2000 플래그를 제거해 인덱스를 구한다.
		int tcDisplayIndex = -1;
		if((requestCode & 0x4000) == 0x4000) {
			tcDisplayIndex = requestCode - 0x4000;
		} else if((requestCode & 0x2000) == 0x2000) {
			tcDisplayIndex = requestCode - 0x2000;
		}

		if(tcDisplayIndex >= 0 && arrSendAAID != null) {
			if(arrSendAAID.length > tcDisplayIndex && arrSendAAID[tcDisplayIndex] != null) {
				selectedAaid = arrSendAAID[tcDisplayIndex].getAaid();
			}
			OnePassLogger.d(CLASS_NAME, DisplayPNGCharacteristicsDescriptor.decode(""), ByteHelper.unscrambleString(""));
			return selectedAaid;

		} else {
			OnePassLogger.w(CLASS_NAME, DisplayPNGCharacteristicsDescriptor.decode(""), ByteHelper.unscrambleString(""));
		}

		OnePassLogger.d(CLASS_NAME, DisplayPNGCharacteristicsDescriptor.decode(""), ByteHelper.unscrambleString(""));
		return "";
	}

	/**
	 * 기능처리 후 결과값 전송
	 *
	 * @param data
	 *            - Bundle 객체
	 * @param resultCode
	 *            - 성공 여부 코드
	 */
	public void sendResult(Bundle data, int resultCode) {
		OnePassLogger.d(CLASS_NAME, ByteHelper.unscrambleString(""), DisplayPNGCharacteristicsDescriptor.decode(""));
		OnePassLogger.i(CLASS_NAME, ByteHelper.unscrambleString(""),
				DisplayPNGCharacteristicsDescriptor.decode("") + resultCode);

		Message msg = new Message();
		msg.what = mRequestCode;
		data.putInt("resultCode", resultCode);
		msg.setData(data);

		if (mHandlerMainResponse == null) {
			OnePassLogger.w(CLASS_NAME, ByteHelper.unscrambleString(""), DisplayPNGCharacteristicsDescriptor.decode(""));
			OnePassLogger.d(CLASS_NAME, ByteHelper.unscrambleString(""), DisplayPNGCharacteristicsDescriptor.decode(""));
			return;
		} else {
			mHandlerMainResponse.sendMessage(msg);
		}
		// Runs only after a successful post. The queued message is already built, so clearing the
		// fields here does not alter it.
		release();

		OnePassLogger.d(CLASS_NAME, ByteHelper.unscrambleString(""), DisplayPNGCharacteristicsDescriptor.decode(""));
	}

	/**
	 * The ASM names a default authenticator (AAID) that takes every request without the choice list.
	 */
	public static boolean hasDefaultAaid() {
		return !ByteArrayUtil.isEmptyString(RegisterInfoTable.defaultAaid());
	}

	public void noOp() {}
}

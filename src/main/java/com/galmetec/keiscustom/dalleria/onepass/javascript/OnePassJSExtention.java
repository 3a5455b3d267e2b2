/*
 * Connects a WebView page's JavaScript to a device-authentication SDK and to a confirm endpoint on
 * the service's server. The page must call init first. init builds the SDK manager, stores the
 * service URL and ids, and returns the saved verifyType. Later entry points record the page's
 * callback name and call doExecute, which builds a request context and either posts it to the
 * server or, for registration, hands it to the page. Server replies land in mResHandler, which
 * passes trId to the SDK; SDK outcomes land in mRespHandler, which confirms again or reports.
 * authCallback, trId and svcTrId are shared fields that each new call overwrites.
 */
package com.galmetec.keiscustom.dalleria.onepass.javascript;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.velrilin.eim_cl_and.R;
import com.galmetec.keiscustom.dalleria.onepass.util.HTTPRequest;
import com.priretec.lockmodule.api.PatternDesign;
import com.dalleria.common.logger.OnePassLogger;
import com.dalleria.oms.OMSPinManager;
import com.dalleria.touchen.onepass.sdk.OnePassManager;
import com.dalleria.touchen.onepass.sdk.context.InitAuthNrContext;
import com.dalleria.touchen.onepass.sdk.context.InitDeviceContext;
import com.dalleria.touchen.onepass.sdk.context.OnePassContext;
import com.dalleria.touchen.onepass.sdk.context.RequestAuthContext;
import com.dalleria.touchen.onepass.sdk.context.RequestDregContext;
import com.dalleria.touchen.onepass.sdk.context.RequestRegContext;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class OnePassJSExtention {
	/**
	 * Values for doExecute; request() passes the page's number straight through, so the page must
	 * use these. They differ from the local 0–7 numbers mResHandler uses.
	 */
	public static final int TYPE_REG = 1;
	public static final int TYPE_DREG = 2;
	public static final int TYPE_AUTH = 3;
	public static final int TYPE_REG_INITDEVICE = 4;
	public static final int TYPE_REG_INITAUTHNR = 5;

	Activity activity;
	WebView webView;

	/**
	 * Created only in initOnePass; doExecute and confirm dereference it, so init must have
	 * completed first.
	 */
	private OnePassManager opMgr;
	private String TAG = "OnePassJSExtention";

	/**
	 * Set only in initOnePass; the confirm branches of mResHandler write verifyType through it.
	 */
	private SharedPreferences prefs;

	private String svcId;
	private String siteId;
	private String svcUrl;
	private String confirmUrl;
	private String trId;
	/**
	 * Taken from the SDK at the start of doExecute and reused by resultConfirm, so a confirm
	 * belongs to the most recent doExecute.
	 */
	private String svcTrId;
	/**
	 * Name of the page's JavaScript function; results are delivered by loading
	 * "javascript:<name>(<json>)", so the name is spliced into script text as given.
	 */
	private String authCallback;

	public OnePassJSExtention(Activity activity, WebView webView) {
		super();
		this.webView = webView;
		this.activity = activity;
	}

	/**
	 * Receives server replies posted by HTTPRequest; the message bundle carries RESULT, COMMAND_ID
	 * (the commandId that was sent) and DATA (the raw reply text).
	 */
	Handler mResHandler = new Handler() {
		public void handleMessage(Message response_msg) {
			super.handleMessage(response_msg);

			String commandId = null;
			String jsonStr = null;

			Boolean resultRes = response_msg.getData().getBoolean("RESULT");
			commandId = response_msg.getData().getString("COMMAND_ID");
			jsonStr = response_msg.getData().getString("DATA");
			OnePassLogger.d(TAG, "mResHandler", "result: " + resultRes);
			OnePassLogger.d(TAG, "mResHandler", "commandId: " + commandId);

			int commandType = -1;
			// Cleared before parsing so that an early return leaves no id from an earlier
			// transaction.
			trId = null;
			if (jsonStr == null || jsonStr.equals("")) {
				showDialog("Error");
				return;
			}

			JSONObject jsonObject = null;
			try {
				jsonObject = new JSONObject(jsonStr);
				String resultMsg = jsonObject.getString("resultMsg");
				String resultCode = jsonObject.getString("resultCode");
				OnePassLogger.d(TAG, "mResHandler", "resultMsg: " + resultMsg);
				OnePassLogger.d(TAG, "mResHandler", "resultCode: " + resultCode);

				// Any code other than "000" ends here. Release and auth failures get the numeric
				// code appended, e.g. "105" yields resultMsg plus "\n(error code : 105)".
				if (!resultCode.equals("000")) {
					if (commandId.equals("requestServiceRelease") || commandId.equals("requestServiceAuth")) {
						showDialog(resultMsg + getFormatErrorMsg(Integer.parseInt(resultCode)));
					} else {
						showDialog(resultMsg);
					}
					return;
				}

				// A successful reply must contain resultData; if it is absent, getJSONObject
				// throws and the outer catch reports "Error" to the page.
				JSONObject data = jsonObject.getJSONObject("resultData");
				trId = data.optString("trId", "");
				String verifyType = data.optString("verifyType");
				OnePassLogger.d(TAG, "mResHandler", "trId: " + trId);

				// Maps commandId to a local number used only in this switch; these are not the
				// TYPE_ constants.
				if (resultRes) {
					switch (commandId) {
						case "requestServiceInitDevice":
							commandType = 0;
							break;
						case "requestServiceInitAuthnr":
							commandType = 1;
							break;
						case "requestServiceRegist":
							commandType = 2;
							break;
						case "requestServiceRelease":
							commandType = 3;
							break;
						case "requestServiceAuth":
							commandType = 4;
							break;
						case "command_authchange_confirm":
							commandType = 5;
							break;
						case "command_reg_confirm":
							commandType = 6;
							break;
						case "command_dreg_confirm":
							commandType = 7;
							break;
						default:
							commandType = -1;
							break;
					}
					switch (commandType) {
						case 0: // requestServiceInitDevice
						case 1: // requestServiceInitAuthnr
						case 2: // requestServiceRegist
							// Init-device, init-authenticator and registration replies all give
							// trId to the SDK with the same feature code 20001, so all three
							// outcomes arrive in mRespHandler's 20001 branch.
							int opmResult = opMgr.request(trId, 20001);

							// The immediate return value is only logged, with 1200 treated as
							// accepted; the actual outcome comes later through mRespHandler.
							if (opmResult != 1200) {
								OnePassLogger.d(TAG, "mResHandler", "OPM REG error occured");
							}
							break;
						case 3: // requestServiceRelease
							int opmResult1 = opMgr
									.request(trId, 30001);

							if (opmResult1 != 1200) {
								OnePassLogger.d(TAG, "mResHandler", "OPM DREG error occured");
							}
							break;
						case 4: // requestServiceAuth
							int opmResult2 = opMgr
									.request(trId, 40001);

							if (opmResult2 != 1200) {
								OnePassLogger.d(TAG, "mResHandler", "OPM AUTH error occured");
							}
							break;
						// The page receives the original jsonStr text, so removing resultData only
						// changes the parsed jsonObject.
						case 6:
							// command_reg_confirm
							jsonObject.remove("resultData");

							// 응답데이터에 verifyType이 포함되어 있을 시 sharePref 저장
							// init 때 응답 이를 적용할때 사용
							if (verifyType != null && !verifyType.equals("")) {
								// A verifyType saved here is what initOnePass returns to the page
								// on the next init.
								SharedPreferences.Editor editor = prefs.edit();
								editor.putString("verifyType", verifyType);
								editor.commit();
							}
							webView.loadUrl("javascript:" + authCallback + "("
									+ jsonStr + ");");
							break;
						case 7: // command_dreg_confirm
							jsonObject.remove("resultData");
							// 트랜잭션에 사용된 verifyType sharePref 정리
							SharedPreferences.Editor editor = prefs.edit();
							editor.remove("verifyType");
							editor.commit();

							webView.loadUrl("javascript:" + authCallback + "("
									+ jsonStr + ");");
							break;
					}
				} else {
					// If RESULT is false, the error text is read from DATA under errMsg. When that
					// key is missing, errMsg stays null and the page receives a null resultMsg.
					String errMsg = null;
					try {
						JSONObject jsonErrObject = new JSONObject(jsonStr);
						errMsg = jsonErrObject.getString("errMsg");
					} catch (JSONException e) {
						e.printStackTrace();
					} catch (NullPointerException e) {
						e.printStackTrace();
					}
					showDialog(errMsg);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				showDialog("Error");
			}
		}
	};

	/**
	 * Receives SDK outcomes keyed by msg.what, the same feature code given to opMgr.request.
	 * resultCode 1200 leads to resultConfirm; any other code goes to the two-argument showDialog,
	 * which may prompt the user.
	 */
	Handler mRespHandler = new Handler() {
		public void handleMessage(Message opm_msg) {
			Bundle msgBundle = opm_msg.getData();
			int resultCode = msgBundle.getInt("resultCode");
			String resultMsg = msgBundle.getString("resultMsg");
			OnePassLogger.d(TAG, "mRespHandler", "RespHandler msg: " + opm_msg);
			switch (opm_msg.what) {
				case 20001: // feature=REGISTRATION
					if (resultCode == 1200) {
						// Only logs whether a token is present; the token is not stored or
						// forwarded.
						parseJWT(msgBundle);
						resultConfirm("command_reg_confirm");
						OnePassLogger.d(TAG, "mRespHandler", "Reg Success");
						// 간편인증 등록 성공
					} else {
						showDialog(resultMsg, resultCode);
						OnePassLogger.d(TAG, "mRespHandler", "Reg Failed");
					}
					break;
				case 30001: // feature=RELEASE
					if (resultCode == 1200) {
						// 간편인증해지 성공
						parseJWT(msgBundle);
						resultConfirm("command_dreg_confirm");
						OnePassLogger.d(TAG, "mRespHandler", "Dreg Success");
					} else {
						showDialog(resultMsg, resultCode);
						OnePassLogger.d(TAG, "mRespHandler", "Dreg Failed");
					}
					break;
				case 40001: // feature=AUTHENTICATION
					if (resultCode == 1200) {
						// 간편인증 성공
						parseJWT(msgBundle);
						resultConfirm("command_authchange_confirm");
						OnePassLogger.d(TAG, "mRespHandler", "Auth Success");
					} else {
						showDialog(resultMsg, resultCode);
						OnePassLogger.d(TAG, "mRespHandler", "Auth Failed");
					}
					break;
				default:
					super.handleMessage(opm_msg);
					break;
			}
		}
	};

	/**
	 * Runs on the UI thread via init. It fills resultJson with resultCode "000" and the stored
	 * verifyType, or with "111" and the exception message if any step throws. For example, a
	 * missing siteId makes getString throw, so the page gets resultCode "111". The finally block
	 * reports either result.
	 */
	private void initOnePass(String jsonStr, HashMap resultJson, String initCallback) {
		try {
			JSONObject jsonObject = new JSONObject(jsonStr);
			svcUrl = jsonObject.getString("svcUrl");
			svcId = jsonObject.getString("svcId");
			siteId = jsonObject.getString("siteId");

			// Appends a fixed path to svcUrl, so svcUrl "s" gives "s/interfBiz/processRequest.do";
			// a trailing slash on svcUrl would produce a double slash.
			confirmUrl = svcUrl + "/interfBiz/processRequest.do";

			// SDK 초기화
			opMgr = new OnePassManager(activity, mRespHandler);
			OnePassManager.SetWriteableLog(true);
			opMgr.setInitInfo(svcUrl, siteId, svcId);

			// SDK를 통해서 실행되는 OnePass Activity 테마 변경(custom)
			opMgr.setProgressResID(R.layout.op_custom_activity_main);

			// PIN 입력 문구변경(custom)
			OMSPinManager.SetPinInputStr("\uac04\ud3b8\uc778\uc99d\uc5d0 \uc0ac\uc6a9\ud560 PIN \ubc88\ud638\n6\uc790\ub9ac\ub97c \uc785\ub825\ud574\uc8fc\uc138\uc694.");
			OMSPinManager.SetPinReInputStr("\uac04\ud3b8\uc778\uc99d\uc5d0 \uc0ac\uc6a9\ud560 PIN \ubc88\ud638\n6\uc790\ub9ac\ub97c \ub2e4\uc2dc \uc785\ub825\ud558\uc5ec \uc8fc\uc138\uc694.");

			// 간편인증 패턴 포인트 선택색상 변경(custom)
			// 간편인증 패턴 연결 선 색상 변경(custom)
			PatternDesign pd = PatternDesign.getInstance(activity.getApplicationContext());
			pd.setSelPointColor("#2679C0");
			pd.setLineColor("#2679C0");

			resultJson.put("resultCode", "000");

			prefs = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext());
			String verifyType = prefs.getString("verifyType", "");

			resultJson.put("verifyType", verifyType);

		} catch (JSONException e) {
			resultJson.put("resultCode", "111");
			resultJson.put("resultMsg", e.getMessage());
		} catch (Exception e) {
			resultJson.put("resultCode", "111");
			resultJson.put("resultMsg", e.getMessage());
		} finally {
			// initCallback must not be null; an empty name skips the report entirely.
			if (!initCallback.equals(""))
				webView.loadUrl("javascript:" + initCallback + "(" + new JSONObject(resultJson) + ");");
		}
	}

	/**
	 * Takes a fresh service transaction id, fills the context class that matches type with it and
	 * the site, service, app and device ids, and serializes it. commandId is the value that
	 * COMMAND_ID will carry back to mResHandler.
	 */
	private void doExecute(int type) {
		svcTrId = opMgr.getServiceTranId();
		String sendData = null;
		String commandId = null;
		switch (type) {
			case TYPE_REG:
				RequestRegContext regContext = new RequestRegContext();
				regContext.setSvcTrId(svcTrId);
				regContext.setSiteId(siteId);
				regContext.setSvcId(svcId);
				regContext.setAppId(OnePassManager.GetAppID(activity));
				regContext.setDeviceId(OnePassManager.GetDeviceID(activity));

				sendData = regContext.toJSON();
				commandId = "requestServiceRegist";
				break;
			case TYPE_DREG:
				RequestDregContext dregContext = new RequestDregContext();
				dregContext.setSvcTrId(svcTrId);
				dregContext.setSiteId(siteId);
				dregContext.setSvcId(svcId);
				dregContext.setDeviceId(OnePassManager.GetDeviceID(activity));
				dregContext.setAppId(OnePassManager.GetAppID(activity));

				sendData = dregContext.toJSON();
				commandId = "requestServiceRelease";
				break;
			case TYPE_AUTH:
				RequestAuthContext authContext = new RequestAuthContext();
				authContext.setSvcTrId(svcTrId);
				authContext.setSiteId(siteId);
				authContext.setSvcId(svcId);
				authContext.setDeviceId(OnePassManager.GetDeviceID(activity));
				authContext.setAppId(OnePassManager.GetAppID(activity));

				sendData = authContext.toJSON();
				commandId = "requestServiceAuth";
				break;
			case TYPE_REG_INITDEVICE:
				InitDeviceContext initContext = new InitDeviceContext();
				initContext.setSvcTrId(svcTrId);
				initContext.setSiteId(siteId);
				initContext.setSvcId(svcId);
				initContext.setAppId(OnePassManager.GetAppID(activity));
				initContext.setDeviceId(OnePassManager.GetDeviceID(activity));

				sendData = initContext.toJSON();
				commandId = "requestServiceInitDevice";
				break;
			case TYPE_REG_INITAUTHNR:
				InitAuthNrContext authNrContext = new InitAuthNrContext();
				authNrContext.setSvcTrId(svcTrId);
				authNrContext.setSiteId(siteId);
				authNrContext.setSvcId(svcId);
				authNrContext.setDeviceId(OnePassManager.GetDeviceID(activity));
				authNrContext.setAppId(OnePassManager.GetAppID(activity));

				sendData = authNrContext.toJSON();
				commandId = "requestServiceInitAuthnr";
				break;
		}

		// An empty payload is only logged; execution continues with it.
		if (sendData == null || sendData.isEmpty()) {
			OnePassLogger.d(TAG, "doExecute()", "ERROR");
		}

		// 등록 요청은 서버 대신 웹뷰 콜백으로 전달
		if (commandId.equals("requestServiceRegist")) {
			final String finalSendData = sendData;
			// Posted because JavascriptInterface calls arrive on a background thread and WebView
			// methods must run on the UI thread.
			webView.post(new Runnable() {
				@Override
				public void run() {
					webView.loadUrl("javascript:" + authCallback + "("
							+ finalSendData + "    )");
				}
			});
			return;
		}
		// Every other command goes to confirmUrl, and the reply is delivered to mResHandler tagged
		// with this commandId.
		HTTPRequest.response(activity, confirmUrl, commandId, sendData, mResHandler);
	}

	/**
	 * 9003 yields an empty suffix; any other code, e.g. 240, yields "\n(error code : 240)".
	 */
	public static String getFormatErrorMsg(int resultCode) {
		String retMsg = "";

		if (resultCode != 9003) {
			retMsg = String.format("\n(error code : %d)", resultCode);
		}

		return retMsg;
	}

	private void parseJWT(Bundle bundle) {
		String jwt = bundle.getString("JsonWebToken");
		if (jwt != null && !jwt.isEmpty()) {
			OnePassLogger.d(TAG, "parseJWT", "received JWT");
		}
	}

	/**
	 * Sends a context that carries only svcTrId. Authentication confirmations go straight to the
	 * page. Registration and release confirmations go to the server, and the reply returns to
	 * mResHandler as cases 6 or 7.
	 */
	private void resultConfirm(String commandId) {
		OnePassContext context = new OnePassContext();
		context.setSvcTrId(svcTrId);

		String contextJson = context.toJson();

		if (commandId.equals("command_authchange_confirm")) {
			// 간편인증 트랜잭션시 응답데이터를 웹뷰로 전송하여 처리
			webView.loadUrl("javascript:" + authCallback + "(" + contextJson
					+ ");");
		} else {
			HTTPRequest.response(activity, svcUrl
					+ "/interfBiz/processRequest.do", commandId, contextJson,
					mResHandler);
		}

	}

	/**
	 * Shows no dialog; it sends resultCode "X" and the message to authCallback.
	 */
	private void showDialog(String apiResultMsg) {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("resultCode", "X");
			jsonObject.put("resultMsg", apiResultMsg);
		} catch (JSONException e) {
			webView.loadUrl("javascript:" + authCallback + "({'resultCode':'X','resultMsg':'error'});");
		}
		webView.loadUrl("javascript:" + authCallback + "(" + jsonObject.toString() + ");");
	}

	/**
	 * commandType is the SDK result code. 101 and 110 offer to rerun registration; 109, 9005 and
	 * 240 offer device initialization; 239 and 241 only inform. Any other code, e.g. 9003, goes to
	 * the page as resultCode "9003" with the message.
	 */
	private void showDialog(String testMessage, final int commandType) {
		OnePassLogger.d(TAG, "showDialog()", "Error Type: " + commandType);
		OnePassLogger.d(TAG, "showDialog()", "Error Msg: " + testMessage);

		// 9003 이외의 오류는 메시지에 오류코드를 덧붙임
		String formatErrorMsg = getFormatErrorMsg(commandType);
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		JSONObject jsonObject = null;
		switch (commandType) {
			case 110:
			case 101:
				// not register
				builder.setTitle("고용보험 모바일")
						.setMessage(testMessage + "\n등록을 진행하시겠습니까?" + formatErrorMsg)
						.setCancelable(false)
						.setPositiveButton("확인", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								dialog.dismiss();
								// Restarts registration with the existing authCallback, so the
								// result reaches the same page function.
								doExecute(TYPE_REG);
							}
						})
						.setNegativeButton("취소", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								dialog.dismiss();
								// Cancelling only hides the page's #loading element; authCallback
								// is not called.
								webView.loadUrl("javascript:$('#loading').hide();");
							}
						});
				builder.show();
				break;
			case 109:
				builder.setTitle("고용보험 모바일")
						.setMessage(testMessage + "\n단말 초기화 등록을 진행하시겠습니까?" + formatErrorMsg)
						.setCancelable(false)
						.setPositiveButton("확인", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								dialog.dismiss();
								doExecute(TYPE_REG_INITDEVICE);
							}
						})
						.setNegativeButton("취소", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								dialog.dismiss();
								webView.loadUrl("javascript:$('#loading').hide();");
							}
						});
				builder.show();
				break;
			case 9005:
				builder.setTitle("고용보험 모바일")
						.setMessage(testMessage + "\n단말 초기화 등록을 진행하시겠습니까?" + formatErrorMsg)
						.setCancelable(false)
						.setPositiveButton("확인", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								dialog.dismiss();
								doExecute(TYPE_REG_INITDEVICE);
							}
						})
						.setNegativeButton("취소", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								dialog.dismiss();
								webView.loadUrl("javascript:$('#loading').hide();");
							}
						});
				builder.show();
				break;
			case 239:
				builder.setTitle("고용보험 모바일")
						.setMessage("사용자 단말기 내 지문 등록이 안되어있습니다. 지문 등록이 필요합니다.")
						.setCancelable(false)
						.setPositiveButton("확인", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								dialog.dismiss();
								webView.loadUrl("javascript:$('#loading').hide();");
							}
						});
				builder.show();
				break;
			case 240:
				builder.setTitle("고용보험 모바일")
						.setMessage("사용자 단말기에 지문이 추가되어 재등록이 필요합니다.\n재등록 하시겠습니까?" + formatErrorMsg)
						.setCancelable(false)
						.setPositiveButton("확인", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								dialog.dismiss();
								doExecute(TYPE_REG_INITDEVICE);
							}
						})
						.setNegativeButton("취소", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								dialog.dismiss();
								webView.loadUrl("javascript:$('#loading').hide();");
							}
						});
				builder.show();
				break;
			case 241:
				builder.setTitle("고용보험 모바일")
						.setMessage("비밀번호를 잘못 입력하셨습니다.")
						.setCancelable(false)
						.setPositiveButton("확인", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								dialog.dismiss();
								webView.loadUrl("javascript:$('#loading').hide();");
							}
						});
				builder.show();
				break;
			default:
				// Unlike the dialog cases, this branch reports the numeric code as text and leaves
				// out formatErrorMsg.
				jsonObject = new JSONObject();
				try {
					jsonObject.put("resultCode", String.valueOf(commandType));
					jsonObject.put("resultMsg", testMessage);
				} catch (JSONException e) {
				}
				webView.loadUrl("javascript:" + authCallback + "(" + jsonObject.toString() + ");");
				break;
		}
	}

	/**
	 * Each entry point stores the callback before calling doExecute, because every later result of
	 * the transaction is delivered through it.
	 */
	@JavascriptInterface
	public void auth(String authCallback) {
		this.authCallback = authCallback;
		doExecute(TYPE_AUTH);
	}

	@JavascriptInterface
	public void dreg(String authCallback) {
		this.authCallback = authCallback;
		doExecute(TYPE_DREG);
	}

	@JavascriptInterface
	public void reg(String authCallback) {
		this.authCallback = authCallback;
		doExecute(TYPE_REG);
	}

	/**
	 * Setup is moved to the UI thread because it calls webView.loadUrl; init returns to the page
	 * before that work runs, so completion is signalled only through initCallback.
	 */
	@JavascriptInterface
	public void init(String jsonStr, final String initCallback) {
		HashMap resultJson = new HashMap();
		Runnable myRunnable = () -> initOnePass(jsonStr, resultJson, initCallback);
		activity.runOnUiThread(myRunnable);
	}

	/**
	 * requestType is passed unchanged, so it must be one of the TYPE_ values 1–5; 4 and 5 also
	 * start device or authenticator initialization.
	 */
	@JavascriptInterface
	public void request(int requestType, String authCallback) {
		// requestType
		// 1 : 인증 최초등록
		// 2 : 인증 해지
		// 3 : 간편인증 처리
		this.authCallback = authCallback;
		doExecute(requestType);
	}

	/**
	 * Reads trId from the page's JSON and starts SDK registration with feature 20001, so the
	 * outcome arrives in mRespHandler's 20001 branch. Malformed JSON is ignored without a report;
	 * authCallback is stored for the later results.
	 */
	@JavascriptInterface
	public void confirm(String jsonStr, String authCallback) {
		try {
			JSONObject jsonObject = new JSONObject(jsonStr);
			trId = jsonObject.optString("trId", "");
			int opmResult = opMgr
					.request(trId, 20001);

			if (opmResult != 1200) {
				OnePassLogger.d(TAG, "mResHandler", "OPM REG error occured");
			}
		} catch (JSONException e) {
		}
		this.authCallback = authCallback;
	}
}

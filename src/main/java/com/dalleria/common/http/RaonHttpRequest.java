package com.dalleria.common.http;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.dalleria.common.logger.OnePassLogger;
import com.dalleria.common.logger.RSLogger;

import org.json.JSONException;
import org.json.JSONObject;

import java.security.MessageDigest;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;

/**********************************************************
 * Class Name: RaonHttpRequest
 * 설명: 서버로 HTTP(S) POST 요청을 보내고 (HttpRequestThread) 결과를 Handler 또는 IRaonHTTPCallback 으로 전달한다.
 **********************************************************/
public class RaonHttpRequest {
	private static final String TAG = "RaonHTTPRequest";

	/** 마지막으로 요청한 URL **/
	static String currentUrl;
	/** 연결 타임아웃 (ms) **/
	static int connectTimeout = RaonHttpManager.getConnectionTimeoutSec() * 1000;
	/** 읽기 타임아웃 (ms) **/
	static int readTimeout = RaonHttpManager.getReadTimeoutSec() * 1000;
	/** 마지막 HTTPS 연결의 TrustManager (서버 인증서) **/
	private static CertificateTrustManager currentTrustManager;

	/***************************************************************
	 * Method : response 설명 : requestBody 를 url 로 POST 하고, 결과를 handler 에 Message(Bundle: RESULT,
	 * COMMAND_ID, DATA, ERRORCODE, ERRORMSG) 로 보낸다.
	 **************************************************************/
	public static void response(Context context, String url, String commandId, String requestBody, Handler handler) {
		connectTimeout = RaonHttpManager.getConnectionTimeoutSec() * 1000;
		readTimeout = RaonHttpManager.getReadTimeoutSec() * 1000;
		new HttpRequestThread(url, commandId, requestBody, context, handler).start();
	}

	/***************************************************************
	 * Method : response 설명 : requestBody 를 url 로 POST 하고, 결과를 callback 으로 전달한다.
	 * type 은 요청 구분 (Command ID 로 전달)
	 **************************************************************/
	public static void response(Context context, String url, int type, String requestBody, IRaonHTTPCallback callback) {
		response(context, url, String.valueOf(type), requestBody, new CallbackHandler(callback));
	}

	/***************************************************************
	 * Method : trustHosts 설명 : HTTPS 연결에 쓸 SSLContext 생성. RaonHttpManager 에 CA 가 설정되어 있으면 그 CA
	 * 로, 아니면 기기의 기본 CA 로 서버 인증서를 검증한다. 실패 시 null
	 **************************************************************/
	public static SSLContext trustHosts(Context context, String host) {
		try {
			CertificateTrustManager trustManager = new CertificateTrustManager(RaonHttpManager.getCertificationCA());
			TrustManagerSocketFactory factory = new TrustManagerSocketFactory(trustManager, null);
			currentTrustManager = trustManager;
			return factory.getSslContext();
		} catch (Exception e) {
			OnePassLogger.e(TAG, Base64Utils.unmask(""), RSLogger.decrypt("") + host + e.getMessage());
			return null;
		}
	}

	/** currentUrl 이 HTTPS 이면 마지막 서버 인증서의 채널 바인딩, 아니면 null **/
	static String channelBindings() {
		CertificateTrustManager trustManager = currentTrustManager;
		if (currentUrl == null || !currentUrl.regionMatches(true, 0, "https:", 0, 6) || trustManager == null
				|| trustManager.getServerCertificate() == null) {
			return null;
		}
		try {
			X509Certificate certificate = trustManager.getServerCertificate();
			byte[] der = certificate.getEncoded();
			JSONObject binding = new JSONObject();
			binding.put("serverEndPoint", java.util.Base64.getUrlEncoder().withoutPadding()
					.encodeToString(MessageDigest.getInstance("SHA-256").digest(der)));
			binding.put("tlsServerCertificate", java.util.Base64.getUrlEncoder().withoutPadding().encodeToString(der));
			return binding.toString();
		} catch (CertificateEncodingException | JSONException | java.security.NoSuchAlgorithmException e) {
			OnePassLogger.e(TAG, Base64Utils.unmask(""), RSLogger.decrypt("") + e.getMessage());
			return null;
		}
	}

	/** HttpRequestThread 의 Message 를 IRaonHTTPCallback 호출로 바꾼다. **/
	static final class CallbackHandler extends Handler {
		private final IRaonHTTPCallback callback;

		CallbackHandler(IRaonHTTPCallback callback) {
			super(Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper());
			this.callback = callback;
		}

		@Override
		public void handleMessage(Message msg) {
			Bundle data = msg.getData();
			if (data.getBoolean("RESULT", false)) {
				this.callback.onSuccess(data.getString("DATA"), channelBindings(), data.getString(RSLogger.decrypt("")));
			} else if (data.containsKey("ERRORCODE")) {
				this.callback.onError(data.getInt("ERRORCODE"), data.getString("ERRORMSG"));
			} else {
				// 응답 Body 가 없음: 각 작업이 빈 응답을 처리한다.
				this.callback.onSuccess("", channelBindings(), null);
			}
		}
	}
}

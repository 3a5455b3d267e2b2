/*
 * Runs one HTTP exchange on its own thread and reports the outcome to a Handler as a Message. The
 * Message's Bundle carries RESULT and COMMAND_ID, plus either DATA or ERRORCODE/ERRORMSG. The
 * constructor only stores the URL, command id, body, context and handler; run() does all the
 * network work. Timeouts, the current URL and the TLS setup come from static members of the
 * request class, and default headers come from the static map in RaonHttpManager. Those must be
 * set before the thread starts.
 */
package com.dalleria.common.http;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.dalleria.common.json.TraceLogger;
import com.dalleria.common.logger.OnePassLogger;
import com.dalleria.common.logger.RSLogger;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Set;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

/**********************************************************
 * Class Name: HttpRequestThread
 * 설명: 상위 Task에서 요청한 httpRequet를 처리하는 쓰레드
 **********************************************************/
final class HttpRequestThread extends Thread {
	/**
	 * Target URL; it is parsed inside run(), so a malformed value ends up in the exception branch.
	 */
	final String url; // URL
	/**
	 * Echoed under COMMAND_ID in every reply so the handler can tell which request answered; it
	 * also labels the trace span.
	 */
	final String commandId; // Command ID
	final String requestBody; // Request Body

	/** context **/
	final Context context;
	/** Handler **/
	final Handler handler;

	/***************************************************************
	 * Method : HttpRequestThread 설명 : Constructor 매개변수
	 * 
	 * @param url
	 *            매개변수 : url : URL
	 * @param commandId
	 *            매개변수 : type: API 구분자
	 * @param requestBody
	 *            매개변수 : requestdata : request Body
	 * @param context
	 *            매개변수 : context : context
	 * @param handler
	 *            리턴값 : 없음
	 **************************************************************/
	HttpRequestThread(String url, String commandId, String requestBody, Context context,
			Handler handler) {
		this.url = url;
		this.commandId = commandId;
		this.requestBody = requestBody;
		this.context = context;
		this.handler = handler;
	}

	/***************************************************************
	 * Method : run 설명 : HttpRequest 요청을 처리한다. - HttpUrlConnection Object 생성 및
	 * 호출 처리 - Stream을 통하여 데이터 전송 및 응답 수신 - 응답 결과를 Handler로 전달
	 **************************************************************/
	@SuppressWarnings("deprecation")
	@Override
	public void run() {

		OnePassLogger.d("RaonHTTPRequest", Base64Utils.unmask(""), RSLogger.decrypt(""));

		OnePassLogger
				.i("RaonHTTPRequest", Base64Utils.unmask(""), RSLogger.decrypt("") + this.url);
		OnePassLogger.i("RaonHTTPRequest", Base64Utils.unmask(""), RSLogger.decrypt("") + this.commandId);
		OnePassLogger.i("RaonHTTPRequest", Base64Utils.unmask(""), RSLogger.decrypt("") + this.requestBody);

		StringBuilder httpReceivedData = new StringBuilder();
		URL httpUrl = null;
		HttpURLConnection con = null;
		OutputStream os = null;
		InputStream is = null;
		InputStreamReader isr = null;
		BufferedReader reader = null;

		// Opens a trace span labelled with the command id; the matching end call is reached only
		// on the 200/201 path.
		TraceLogger.start(Base64Utils.unmask("") + this.commandId + RSLogger.decrypt(""));
		try {
			// Written to a static field before connecting, so it is shared across request threads
			// and holds whatever the last thread to reach this line stored.
			RaonHttpRequest.currentUrl = this.url;
			// URL생성
			httpUrl = new URL(this.url);

			// URL연결 객체 생성
			SSLContext sslContext = null;
			OnePassLogger.i("RaonHTTPRequest", Base64Utils.unmask(""), RSLogger.decrypt(""));
			// When the URL protocol matches the unmasked scheme name, the connection is cast to
			// HttpsURLConnection. If trustHosts returned a context, that context's socket factory
			// is installed on it; otherwise a plain HttpURLConnection is used.
			if (Base64Utils.unmask("").equalsIgnoreCase(httpUrl.getProtocol())) {
				sslContext = RaonHttpRequest.trustHosts(this.context, httpUrl.getHost());
				OnePassLogger.i("RaonHTTPRequest", RSLogger.decrypt(""),
						Base64Utils.unmask(""));
				con = (HttpsURLConnection) httpUrl.openConnection();

				// SSLSocket 설정
				if (sslContext != null) {
					((HttpsURLConnection) con).setSSLSocketFactory(sslContext
							.getSocketFactory());
				}
			} else {
				OnePassLogger.i("RaonHTTPRequest", RSLogger.decrypt(""),
						Base64Utils.unmask(""));
				con = (HttpURLConnection) httpUrl.openConnection();
			}

			if (con != null) {
				// 타임아웃 설정
				con.setConnectTimeout(RaonHttpRequest.connectTimeout);
				con.setReadTimeout(RaonHttpRequest.readTimeout);

				// Method, I/O flags and headers must all be set here, before getOutputStream
				// connects; HttpURLConnection rejects these setters once the connection is open.
				con.setRequestMethod(RSLogger.decrypt(""));
				con.setDoInput(true);
				con.setDoOutput(true);
				con.setUseCaches(false);
				con.setDefaultUseCaches(false);

				// Request Header Default
				HashMap<String, String> requestProperty = RaonHttpManager
						.getRequestProperty();
				// The static header map stays null until the first setRequestProperty call, so
				// with no defaults registered, no extra headers are sent.
				if (requestProperty != null) {
					Set<String> requestPropertyKey = requestProperty.keySet();
					for (String requestPropertyKey2 : requestPropertyKey) {
						OnePassLogger.i("RaonHTTPRequest", Base64Utils.unmask(""),
								RSLogger.decrypt(""));
						String key = requestPropertyKey2;
						String value = requestProperty.get(key);
						OnePassLogger.i("RaonHTTPRequest", Base64Utils.unmask(""), RSLogger.decrypt("") + key + Base64Utils.unmask("") + value);

						con.setRequestProperty(key, value);
					}
				}

				// http protocol를 요청 한다.
				OnePassLogger.i("RaonHTTPRequest", RSLogger.decrypt(""), Base64Utils.unmask(""));
				// Obtaining the output stream connects and sends the request line and headers;
				// getBytes() encodes the body with the platform default charset.
				os = con.getOutputStream();
				os.write(this.requestBody.toString().getBytes());
				os.flush();
				os.close();

				OnePassLogger.i("RaonHTTPRequest", RSLogger.decrypt(""), Base64Utils.unmask(""));

				// Blocks until the status line arrives; a connect or read timeout raises an
				// exception and goes to the catch branch.
				int responseCode = con.getResponseCode();

				OnePassLogger.i("RaonHTTPRequest", RSLogger.decrypt(""), Base64Utils.unmask("") + responseCode);

				Bundle data = new Bundle();
				Message msg = new Message();

				// Only 200 and 201 count as success; any other status takes the error branch, with
				// ERRORCODE set to that status.
				if (responseCode == 200 || responseCode == 201) {
					OnePassLogger.i("RaonHTTPRequest", RSLogger.decrypt(""), Base64Utils.unmask(""));
					is = con.getInputStream();
					isr = new InputStreamReader(is, RSLogger.decrypt(""));

					OnePassLogger.i("RaonHTTPRequest", Base64Utils.unmask(""), RSLogger.decrypt(""));
					reader = new BufferedReader(isr);
					String str = null;

					// readLine strips line terminators, so each line is re-joined with the
					// unmasked separator; a two-line body yields both lines, each followed by that
					// separator.
					while ((str = reader.readLine()) != null) {
						httpReceivedData.append(str + Base64Utils.unmask(""));
					}
					reader.close();

					OnePassLogger.i("RaonHTTPRequest", RSLogger.decrypt(""), Base64Utils.unmask(""));
					OnePassLogger.i("RaonHTTPRequest", RSLogger.decrypt(""), Base64Utils.unmask(""));

					// Response Header Logging
					OnePassLogger.i("RaonHTTPRequest", RSLogger.decrypt(""), Base64Utils.unmask(""));
					// Read before disconnect and placed in the Bundle next to DATA.
					String resultData = con.getHeaderField(RSLogger.decrypt(""));

					// 연결 종료
					con.disconnect();
					TraceLogger.end(Base64Utils.unmask("") + this.commandId + RSLogger.decrypt(""));

					// A 200/201 with an empty body is still reported as RESULT false, without
					// ERRORCODE or ERRORMSG.
					if (httpReceivedData.toString() != null && !httpReceivedData.toString().equals("")) {
						OnePassLogger.i("RaonHTTPRequest", Base64Utils.unmask(""), RSLogger.decrypt("") + httpReceivedData.toString());

						data.putBoolean("RESULT", true);
						data.putString("COMMAND_ID", this.commandId);
						data.putString("DATA", httpReceivedData.toString());
						data.putString("", resultData);
						msg.setData(data);

						httpReceivedData.setLength(0);
						// http defalut handler에게 받은 데이터 전송
						this.handler.sendMessage(msg);
					} else {
						OnePassLogger.i("RaonHTTPRequest", Base64Utils.unmask(""), RSLogger.decrypt(""));

						data.putBoolean("RESULT", false);
						data.putString("COMMAND_ID", this.commandId);
						msg.setData(data);

						httpReceivedData.setLength(0);
						// http defalut handler에게 받은 데이터 전송
						this.handler.sendMessage(msg);
					}

				} else {
					OnePassLogger.i("RaonHTTPRequest",
							Base64Utils.unmask(""), RSLogger.decrypt(""));

					// Status text from the server, passed as ERRORMSG; it is null when the
					// response carried none.
					String errorMsg = con.getResponseMessage();

					OnePassLogger.i("RaonHTTPRequest",
							Base64Utils.unmask(""), RSLogger.decrypt("") + errorMsg);

					data.putBoolean("RESULT", false);
					data.putString("COMMAND_ID", this.commandId);
					data.putInt("ERRORCODE", responseCode);
					data.putString("ERRORMSG", errorMsg);
					msg.setData(data);

					httpReceivedData.setLength(0);
					// http defalut handler에게 받은 데이터 전송
					this.handler.sendMessage(msg);

				}
			}
		} catch (Exception e) {

			OnePassLogger.e("RaonHTTPRequest",
					Base64Utils.unmask(""), RSLogger.decrypt("") + e.getMessage());

			// Any failure, from URL parsing through reading the body, is reported with the fixed
			// ERRORCODE 6034 and the exception message, which may itself be null.
			Message msg = handler.obtainMessage();
			Bundle data = new Bundle();
			data.putBoolean("RESULT", false);
			data.putString("COMMAND_ID", this.commandId);
			data.putInt("ERRORCODE", 6034);
			data.putString("ERRORMSG", e.getMessage());
			msg.setData(data);
			handler.sendMessage(msg);
		} finally {
			// Each stream is closed in its own try, so one failing close does not skip the others;
			// close errors are dropped because the handler has already been sent its message.
			try {
				if (reader != null) {
					reader.close();
				}
			} catch (Exception exception) {
				// Nothing to do
			}

			try {
				if (isr != null) {
					isr.close();
				}
			} catch (Exception exception) {
				// Nothing to do
			}

			try {
				if (os != null) {
					os.close();
				}
			} catch (Exception exception) {
				// Nothing to do
			}
		}

		OnePassLogger.d("RaonHTTPRequest", Base64Utils.unmask(""), RSLogger.decrypt(""));

	}

}

/*
 * Sends one request body to a URL on a background thread and reports the outcome to a Handler as a
 * Message whose Bundle carries RESULT and COMMAND_ID, plus DATA on success or ERRORCODE and
 * ERRORMSG on failure. run opens the connection, writes the body, then reads the reply. When the
 * URL's protocol matches a configured name, run takes an HttpsURLConnection and may give it a
 * socket factory from OMSManager or SslConfig. Only status 200 or 201 with a non-empty body counts
 * as success. Before connecting, the URL is also stored in the shared static SslConfig.lastUrl.
 */
package com.dalleria.oms.network.transport;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.dalleria.common.logger.OnePassLogger;
import com.dalleria.oms.OMSManager;
import com.dalleria.oms.auth.data.TokenTable;
import com.dalleria.oms.auth.utility.crypto.ContentInfoParser;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

/**
 * HTTP 요청을 위한 스레드 클래스입니다.
 * 요청결과는 콜백 핸들러를 통해 반환됩니다.
 */
final class HttpRequestThread extends Thread {

    /**
     * Set once by the constructor and read by run on the worker thread; commandId is echoed back
     * in each message run sends, so the receiver can match replies to requests.
     */
    final String url;
    final String body;
    final Context context;
    final Handler handler;
    final String commandId;

    /**
     * HttpRequestThread 인스턴스를 생성합니다.
     * 
     * @param url
     *            HTTP 모듈에서 접속시 접속할 서버의 URL
     * @param body
     *            요청에 전송되는 문자열
     * @param context
     *            Context 객체
     * @param commandId
     *            HTTP 모듈에서 내부사용하는 명령ID
     * @param handler
     *            콜백 핸들러 (요청완료, 예외 발생 시의 콜백을 받습니다)
     */
    HttpRequestThread(String url, String body, Context context,
            String commandId, Handler handler) {
        // Only stores the arguments; nothing touches the network until start() causes run to
        // execute on the new thread.
        super();
        this.url = url;
        this.body = body;
        this.context = context;
        this.commandId = commandId;
        this.handler = handler;
    }

    @Override
    public void run() {
        OnePassLogger.d("AcmeHTTPRequest", TokenTable.xorDecode(""),
                ContentInfoParser.decodeString(""));
        OnePassLogger.i("AcmeHTTPRequest", TokenTable.xorDecode(""),
                ContentInfoParser.decodeString("") + url);
        OnePassLogger.i("AcmeHTTPRequest", TokenTable.xorDecode(""),
                ContentInfoParser.decodeString("") + body);

        InputStreamReader responseReader = null;
        BufferedReader reader = null;
        OutputStream requestStream = null;
        // Accumulates the response body; it is cleared with setLength(0) before each success or
        // failure message is sent.
        final StringBuilder responseMsgBuilder = new StringBuilder();

        try {
            // Written before the URL is parsed, so even a malformed URL is recorded in this shared
            // static field.
            SslConfig.lastUrl = url;
            final URL mUrl = new URL(url);
            OnePassLogger.i("AcmeHTTPRequest", TokenTable.xorDecode(""),
                    ContentInfoParser.decodeString(""));

            HttpURLConnection connection = null;
            SSLContext sc = null;
            // The protocol is compared case-insensitively against a configured name; a match takes
            // the branch that builds an SSLContext and casts the connection to HttpsURLConnection.
            if (TokenTable.xorDecode("").equalsIgnoreCase(mUrl.getProtocol())) {
                sc = SslConfig.createSslContext(context);
                OnePassLogger.i("AcmeHTTPRequest",
                        ContentInfoParser.decodeString(""),
                        TokenTable.xorDecode(""));
                connection = (HttpsURLConnection) mUrl.openConnection();

                // A socket factory is installed only when SslConfig returned a context; a factory
                // registered in OMSManager then takes precedence over the context's own, and with
                // no context the connection keeps its default factory.
                if (sc != null) {
                    if (OMSManager.GetSSLSocketFactory() != null) {
                        ((HttpsURLConnection) connection).setSSLSocketFactory(OMSManager
                                .GetSSLSocketFactory());
                    } else {
                        ((HttpsURLConnection) connection).setSSLSocketFactory(sc
                                .getSocketFactory());
                    }
                }
            } else {
                OnePassLogger.i("AcmeHTTPRequest",
                        ContentInfoParser.decodeString(""),
                        TokenTable.xorDecode(""));
                connection = (HttpURLConnection) mUrl.openConnection();
            }

            // If no connection was opened, run returns without sending any Message, so the handler
            // never hears about this request.
            if (connection == null) {
                OnePassLogger.d("AcmeHTTPRequest",
                        ContentInfoParser.decodeString(""), TokenTable.xorDecode(""));
                return;
            }

            // Connect and read each time out after 10000 ms, i.e. 10 seconds; a timeout throws and
            // is reported through the catch block.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setRequestMethod(ContentInfoParser.decodeString(""));
            connection.setDoInput(true);
            // setDoOutput(true) is needed before getOutputStream can be used to send the body.
            connection.setDoOutput(true);
            connection.setUseCaches(false);
            connection.setDefaultUseCaches(false);
            OnePassLogger.i("AcmeHTTPRequest",
                    TokenTable.xorDecode(""),
                    ContentInfoParser.decodeString(""));

            // getBytes uses the platform default charset; a null body throws here and ends up as
            // an error message.
            requestStream = connection.getOutputStream();
            requestStream.write(body.toString().getBytes());
            requestStream.flush();
            // The stream is closed and set to null so the finally block does not close it a second
            // time.
            requestStream.close();
            requestStream = null;

            OnePassLogger.i("AcmeHTTPRequest",
                    TokenTable.xorDecode(""),
                    ContentInfoParser.decodeString(""));
            // Blocks until the status line arrives or the read timeout fires.
            final int responseCode = connection.getResponseCode();
            OnePassLogger.i("AcmeHTTPRequest",
                    TokenTable.xorDecode(""),
                    ContentInfoParser.decodeString("")
                            + String.valueOf(responseCode));

            final Bundle bundle = new Bundle();
            final Message msg = new Message();
            // Only 200 and 201 are successes; any other code, including other 2xx values, is sent
            // back with ERRORCODE set to the status and ERRORMSG to the reason phrase.
            if (responseCode == HttpURLConnection.HTTP_OK
                    || responseCode == HttpURLConnection.HTTP_CREATED) {
                OnePassLogger.i("AcmeHTTPRequest",
                        TokenTable.xorDecode(""),
                        ContentInfoParser.decodeString(""));
                responseReader = new InputStreamReader(
                        connection.getInputStream(),
                        "UTF-8");
                OnePassLogger.i("AcmeHTTPRequest", TokenTable.xorDecode(""),
                        ContentInfoParser.decodeString(""));
                reader = new BufferedReader(responseReader);
                String recievedData;
                // readLine removes line terminators, so each line is appended together with a
                // separator string.
                while ((recievedData = reader.readLine()) != null) {
                    responseMsgBuilder.append(recievedData
                            + TokenTable.xorDecode(""));
                }
                reader.close();

                OnePassLogger.i("AcmeHTTPRequest", ContentInfoParser.decodeString(""),
                        TokenTable.xorDecode(""));
                OnePassLogger.i("AcmeHTTPRequest", ContentInfoParser.decodeString(""),
                        TokenTable.xorDecode(""));
                OnePassLogger.i("AcmeHTTPRequest", ContentInfoParser.decodeString(""),
                        TokenTable.xorDecode(""));
                connection.disconnect();
                // An empty body is treated as failure: RESULT is false and, unlike the other
                // failure paths, no ERRORCODE or ERRORMSG is set.
                if ((responseMsgBuilder.toString() != null)
                        && (!responseMsgBuilder.toString().equals(""))) {
                    OnePassLogger.i(
                            "AcmeHTTPRequest",
                            ContentInfoParser.decodeString(""),
                            TokenTable.xorDecode("")
                                    + responseMsgBuilder.toString());
                    bundle.putBoolean("RESULT", true);
                    bundle.putString("COMMAND_ID", commandId);
                    bundle.putString("DATA", responseMsgBuilder.toString());
                    msg.setData(bundle);
                    responseMsgBuilder.setLength(0);
                    handler.sendMessage(msg);
                } else {
                    OnePassLogger.i("AcmeHTTPRequest",
                            ContentInfoParser.decodeString(""),
                            TokenTable.xorDecode(""));
                    bundle.putBoolean("RESULT", false);
                    bundle.putString("COMMAND_ID", commandId);
                    msg.setData(bundle);
                    responseMsgBuilder.setLength(0);
                    handler.sendMessage(msg);
                }
            } else {
                OnePassLogger.e("AcmeHTTPRequest",
                        ContentInfoParser.decodeString(""),
                        TokenTable.xorDecode(""));
                final String responseMessage = connection.getResponseMessage();
                OnePassLogger.e("AcmeHTTPRequest", ContentInfoParser.decodeString(""),
                        TokenTable.xorDecode("")
                                + responseMessage);
                bundle.putBoolean("RESULT", false);
                bundle.putString("COMMAND_ID", commandId);
                bundle.putInt("ERRORCODE", responseCode);
                bundle.putString("ERRORMSG", responseMessage);
                msg.setData(bundle);
                responseMsgBuilder.setLength(0);
                handler.sendMessage(msg);
            }
        } catch (Exception e) {
            // Any exception from URL parsing, SSL setup, I/O or a timeout lands here and is
            // reported with SslConfig.ERROR_CODE; ERRORMSG may be null when the exception has no
            // message.
            final Message msg = handler.obtainMessage();
            final Bundle bundle = new Bundle();
            bundle.putBoolean("RESULT", false);
            bundle.putString("COMMAND_ID", commandId);
            bundle.putInt("ERRORCODE", SslConfig.ERROR_CODE);
            bundle.putString("ERRORMSG", e.getMessage());
            msg.setData(bundle);
            OnePassLogger.e("AcmeHTTPRequest",
                    ContentInfoParser.decodeString(""),
                    TokenTable.xorDecode("") + e.getMessage());
            handler.sendMessage(msg);
        } finally {
            // Each close is wrapped separately so one failing close does not skip the others; on
            // the success path reader is already closed, and closing it again has no effect.
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (Exception re) {
            }

            try {
                if (responseReader != null) {
                    responseReader.close();
                }
            } catch (Exception ce) {
            }

            try {
                if (requestStream != null) {
                    requestStream.close();
                }
            } catch (Exception ce) {
            }
        }
        OnePassLogger.d("AcmeHTTPRequest",
                ContentInfoParser.decodeString(""), TokenTable.xorDecode(""));
    }
}

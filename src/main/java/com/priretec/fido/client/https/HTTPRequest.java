/*
 * Fetches the text body of a URL on a background thread and returns the outcome either through an
 * IHTTPCallback or as a Message sent to an Android Handler. Both request methods run the same
 * loop: open an HTTP or HTTPS connection, apply the shared timeouts and request settings, check
 * the content type, then either read the body as UTF-8 lines or follow a redirect, up to five
 * times. Each outcome is an integer code (0 for success, 9 to 15 for the failure cases) plus a
 * body or message text. On the handler path, buildMessage packs these into a Bundle under the
 * RESULT, ERRORCODE, ERRORMSG and DATA keys.
 */
package com.priretec.fido.client.https;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.priretec.fido.uaf.protocol.AuthCriteria;
import com.priretec.fido.uaf.util.FileHelper;
import com.dalleria.common.http.RaonHttpManager;
import com.dalleria.common.http.RaonHttpRequest;
import com.dalleria.common.logger.OnePassLogger;
import com.dalleria.common.json.TraceLogger;
import com.dalleria.touchen.onepass.sdk.m.LogText;
import com.dalleria.touchen.onepass.sdk.StringDecryptor;
import com.dalleria.touchen.onepass.sdk.LogTag;
import com.dalleria.touchen.onepass.sdk.structs.LogLabel;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

/**
 * Holds only static members; all per-request state lives in locals of each worker thread's run
 * method, so concurrent requests share nothing but serverURL and the timeout values.
 */
public class HTTPRequest {

    private static final String CLASS_NAME = "HTTPRequest";
    /**
     * Overwritten with every URL a request tries, including each redirect target, so it holds the
     * most recent URL attempted by whichever request thread ran last.
     */
    private static String serverURL;
    public static String facetexpired;
    /**
     * Converted from seconds to milliseconds once, when the class loads; for example, 30 seconds
     * becomes 30000 ms. Later changes to the RaonHttpManager settings are not picked up by these
     * fields.
     */
    private static int TIMEOUT_CONN = RaonHttpManager.getConnectionTimeoutSec() * 1000;
    private static int TIMEOUT_READ = RaonHttpManager.getReadTimeoutSec() * 1000;

    /**
     * Bundle keys that buildMessage writes; a Handler receiving the message reads its outcome
     * through these same four names.
     */
    public static final String RESULT = "RESULT";
    public static final String ERRORCODE = "ERRORCODE";
    public static final String ERRORMSG = "ERRORMSG";
    public static final String DATA = "DATA";

    public static int timeout;

    /**
     * Builds a Message obtained from the given handler, so it already targets that handler,
     * carrying the status, error code, message text and response body. Failure callers pass a null
     * body, and success callers pass a null message with error code 0.
     */
    private static Message buildMessage(boolean bStatus, String strServerResponse, int error, String message, Handler handler) {
        OnePassLogger.d(CLASS_NAME, AuthCriteria.unmask(""), LogTag.decrypt(""));

        // Logs each of the four values separately before they are packed, so a failed request can
        // be traced from the log alone.
        OnePassLogger.i(CLASS_NAME,AuthCriteria.unmask(""),new StringBuilder().insert(0,LogTag.decrypt("")).append(bStatus).toString());
        OnePassLogger.i(CLASS_NAME,AuthCriteria.unmask(""),new StringBuilder().insert(0,LogTag.decrypt("")).append(strServerResponse).toString());
        OnePassLogger.i(CLASS_NAME,AuthCriteria.unmask(""),new StringBuilder().insert(0,LogTag.decrypt("")).append(error).toString());
        OnePassLogger.i(CLASS_NAME,AuthCriteria.unmask(""),new StringBuilder().insert(0,LogTag.decrypt("")).append(message).toString());

        // obtainMessage reuses a pooled Message bound to this handler; the caller still has to
        // call sendMessage for it to be delivered.
        Message msg = handler.obtainMessage();
        Bundle b = new Bundle();
        b.putBoolean(RESULT, bStatus);
        b.putInt(ERRORCODE, error);
        b.putString(ERRORMSG, message);
        b.putString(DATA, strServerResponse);
        msg.setData(b);

        OnePassLogger.d(CLASS_NAME, AuthCriteria.unmask(""), LogTag.decrypt(""));

        return msg;
    }

    /**
     * Starts a worker thread that performs the request and returns at once. The callback is
     * invoked on that worker thread, not on the caller's thread, so it must switch threads itself
     * before touching UI. Exactly one onResponse call is made per request, with code 0 and the
     * body on success, or a failure code and text otherwise.
     */
    @TargetApi(
            value = 19
    )
    public static void requestWithCallback(String url, final Context ctx, final IHTTPCallback ihttpCallback) {
        OnePassLogger.d(CLASS_NAME, AuthCriteria.unmask(""), LogTag.decrypt(""));
        OnePassLogger.i(CLASS_NAME,AuthCriteria.unmask(""),new StringBuilder().insert(0,LogTag.decrypt("")).append(url).toString());
        final String serverUrl = url;
        Thread reqThread = new Thread() {
            @Override
            public void run() {
                OnePassLogger.d(CLASS_NAME, LogText.decrypt(""), StringDecryptor.decrypt(""));

                URL url = null;
                HttpURLConnection connection = null;
                InputStreamReader streamReader = null;
                BufferedReader in = null;
                // myUrl starts as the requested URL and is replaced by each redirect target.
                // redirectCount limits how many redirects are followed.
                String myUrl = serverUrl;
                boolean redirect = false;
                int redirectCount = 0;

                try {
                    OnePassLogger.d(CLASS_NAME, LogText.decrypt(""), StringDecryptor.decrypt(""));

                    // The matching TraceLogger.end is reached only on paths that read a body; the
                    // early error returns skip it.
                    TraceLogger.start(LogText.decrypt(""));

                    // Each pass opens a fresh connection for myUrl. Every pass ends in a return or
                    // in a continue with redirect set, so the loop repeats only to follow a
                    // redirect.
                    do {
                        HTTPRequest.serverURL = myUrl;

                        url = new URL(myUrl);
                        OnePassLogger.i(CLASS_NAME, StringDecryptor.decrypt(""), new StringBuilder().insert(0, LogText.decrypt("")).append(myUrl).toString());
                        // Any scheme other than https gets a plain connection. A non-HTTP scheme
                        // fails the cast here and reaches the generic catch with code 9.
                        if (!url.getProtocol().equalsIgnoreCase("https")) {
                            connection = (HttpURLConnection) url.openConnection();
                        } else {
                            HttpsURLConnection httpsConnection = (HttpsURLConnection) url.openConnection();
                            // When trustHosts returns a context for this host, its socket factory
                            // is installed. When it returns null, the connection keeps the
                            // platform's default factory.
                            SSLContext sslContext = RaonHttpRequest.trustHosts(ctx, url.getHost());
                            if (sslContext != null) {
                                httpsConnection.setSSLSocketFactory(sslContext.getSocketFactory());
                            }
                            connection = (HttpURLConnection) httpsConnection;
                        }
                        // A missing connection is reported as code 9, the same code used by the
                        // generic catch.
                        if (connection == null) {
                            OnePassLogger.e(CLASS_NAME, StringDecryptor.decrypt(""), LogText.decrypt(""));
                            ihttpCallback.onResponse(9, StringDecryptor.decrypt(""));
                            OnePassLogger.d(CLASS_NAME, LogText.decrypt(""), StringDecryptor.decrypt(""));
                            return;
                        } else {
                            // Both timeouts are in milliseconds. Exceeding either raises an
                            // IOException, which is reported as code 15.
                            connection.setConnectTimeout(TIMEOUT_CONN);
                            connection.setReadTimeout(TIMEOUT_READ);
                            // The request method and both request headers come from decoded
                            // strings; each value is whatever the decoder returns.
                            connection.setRequestMethod(LogText.decrypt(""));
                            connection.setRequestProperty(StringDecryptor.decrypt(""), LogText.decrypt(""));
                            connection.setRequestProperty(StringDecryptor.decrypt(""), LogText.decrypt(""));
                            connection.setDoInput(true);

                            // setDefaultUseCaches also changes the default for URLConnections
                            // created later in the process, not just this one.
                            connection.setUseCaches(false);
                            connection.setDefaultUseCaches(false);

                            OnePassLogger.i(CLASS_NAME, StringDecryptor.decrypt(""), LogText.decrypt(""));
                            connection.connect();

                            // getContentType triggers the request if it has not been sent yet. A
                            // null value, or one missing the decoded substring, is rejected with
                            // code 10, and the content type is appended to the text (it prints as
                            // "null" when absent).
                            String contentType = connection.getContentType();
                            if (contentType == null || !contentType.contains(StringDecryptor.decrypt(""))) {
                                OnePassLogger.e(CLASS_NAME, LogText.decrypt(""), StringDecryptor.decrypt(""));
                                ihttpCallback.onResponse(10, new StringBuilder().insert(0, LogText.decrypt("")).append(contentType).toString());
                                OnePassLogger.d(CLASS_NAME, StringDecryptor.decrypt(""), LogText.decrypt(""));
                                return;
                            }

                            // The status is read only after the content-type check, so a response
                            // of the wrong type fails with code 10 whatever its status.
                            int responseCode = connection.getResponseCode();
                            OnePassLogger.i(CLASS_NAME, StringDecryptor.decrypt(""), new StringBuilder().insert(0, LogText.decrypt("")).append(responseCode).toString());

                            // Redirects are taken to be 300 to 307, excluding 304 and 306. For
                            // example, 200, 304 and 404 all read the body here, while 302 falls
                            // through to the redirect handling. For statuses of 400 and above,
                            // getInputStream throws an IOException, which ends as code 15.
                            if (responseCode < 300 || responseCode > 307 || responseCode == 306 || responseCode == 304) {
                                OnePassLogger.i(CLASS_NAME, StringDecryptor.decrypt(""), LogText.decrypt(""));
                                InputStream inputStream = connection.getInputStream();

                                if (inputStream == null) {
                                    OnePassLogger.e(CLASS_NAME, StringDecryptor.decrypt(""), LogText.decrypt(""));
                                    ihttpCallback.onResponse(12, StringDecryptor.decrypt(""));
                                    OnePassLogger.d(CLASS_NAME, LogText.decrypt(""), StringDecryptor.decrypt(""));
                                    return;
                                }

                                // The body is always decoded as UTF-8, whatever charset the
                                // content type names.
                                streamReader = new InputStreamReader(inputStream, "UTF-8");
                                in = new BufferedReader(streamReader);

                                OnePassLogger.i(CLASS_NAME, LogText.decrypt(""), StringDecryptor.decrypt(""));
                                StringBuilder HTML_Stringbuilder = new StringBuilder();
                                String tmp;
                                // readLine drops line terminators, so each line is followed by a
                                // decoded separator in place of its original ending.
                                while ((tmp = in.readLine()) != null) {
                                    HTML_Stringbuilder.append(new StringBuilder().insert(0, tmp).append(LogText.decrypt("")).toString());
                                }

                                // Closing the BufferedReader also closes the wrapped reader and
                                // stream. The finally block closes them again and ignores any
                                // error.
                                in.close();

                                TraceLogger.end(StringDecryptor.decrypt(""));
                                // An empty body is reported as code 13, not as a success with
                                // empty data.
                                if (HTML_Stringbuilder.toString() == null || HTML_Stringbuilder.toString().equals("")) {
                                    OnePassLogger.e(CLASS_NAME, LogText.decrypt(""), StringDecryptor.decrypt(""));
                                    ihttpCallback.onResponse(13, LogText.decrypt(""));
                                    OnePassLogger.d(CLASS_NAME, StringDecryptor.decrypt(""), LogText.decrypt(""));
                                    return;
                                }

                                // Success always carries code 0 and the full body text.
                                ihttpCallback.onResponse(0, HTML_Stringbuilder.toString());
                                return;
                            }

                            // For a redirect status, the decoded header is read first. If it is
                            // absent or lacks the decoded substring, the redirect response's own
                            // body is read and returned exactly as in the non-redirect branch.
                            String location = connection.getHeaderField(StringDecryptor.decrypt(""));
                            if (location == null || !location.contains(LogText.decrypt(""))) {
                                OnePassLogger.i(CLASS_NAME, StringDecryptor.decrypt(""), LogText.decrypt(""));
                                InputStream inputStream = connection.getInputStream();

                                if (inputStream == null) {
                                    OnePassLogger.e(CLASS_NAME, StringDecryptor.decrypt(""), LogText.decrypt(""));
                                    ihttpCallback.onResponse(12, StringDecryptor.decrypt(""));
                                    OnePassLogger.d(CLASS_NAME, LogText.decrypt(""), StringDecryptor.decrypt(""));
                                    return;
                                }

                                streamReader = new InputStreamReader(inputStream, "UTF-8");
                                in = new BufferedReader(streamReader);

                                OnePassLogger.i(CLASS_NAME, LogText.decrypt(""), StringDecryptor.decrypt(""));
                                StringBuilder HTML_Stringbuilder = new StringBuilder();
                                String tmp;
                                while ((tmp = in.readLine()) != null) {
                                    HTML_Stringbuilder.append(new StringBuilder().insert(0, tmp).append(LogText.decrypt("")).toString());
                                }

                                in.close();

                                TraceLogger.end(StringDecryptor.decrypt(""));
                                if (HTML_Stringbuilder.toString() == null || HTML_Stringbuilder.toString().equals("")) {
                                    OnePassLogger.e(CLASS_NAME, LogText.decrypt(""), StringDecryptor.decrypt(""));
                                    ihttpCallback.onResponse(13, LogText.decrypt(""));
                                    OnePassLogger.d(CLASS_NAME, StringDecryptor.decrypt(""), LogText.decrypt(""));
                                    return;
                                }

                                ihttpCallback.onResponse(0, HTML_Stringbuilder.toString());
                                return;
                            }
                            // The same header is read again and used as the next URL.
                            myUrl = connection.getHeaderField(StringDecryptor.decrypt(""));
                            // At most five redirects are followed. For example, a sixth redirect
                            // response arrives with redirectCount already at 5, so the request
                            // ends with code 11, after six connections in total.
                            if (myUrl != null && redirectCount < 5) {
                                ++redirectCount;
                                redirect = true;
                                in = null;
                                // continue jumps to the while test, which sees redirect as true
                                // and starts another pass with the new myUrl.
                                streamReader = null;
                                continue;
                            }
                            // Reached when no next URL is available or the redirect limit is used
                            // up.
                            ihttpCallback.onResponse(11, LogText.decrypt(""));
                            return;
                        }
                    } while (redirect);
                } catch (UnsupportedEncodingException e) {
                    // This catch must come before the IOException catch because
                    // UnsupportedEncodingException is a subclass of IOException. It reports code
                    // 14.
                    OnePassLogger.e(CLASS_NAME, StringDecryptor.decrypt(""), new StringBuilder().insert(0, LogText.decrypt("")).append(e.getMessage()).toString());
                    ihttpCallback.onResponse(14, e.getMessage());
                } catch (IOException ioException) {
                    // Covers connect, read and timeout failures, including the exception
                    // getInputStream throws for error statuses. It reports code 15 with the
                    // exception message.
                    OnePassLogger.e(CLASS_NAME, StringDecryptor.decrypt(""), new StringBuilder().insert(0, LogText.decrypt("")).append(ioException.getMessage()).toString());
                    ihttpCallback.onResponse(15, ioException.getMessage());
                } catch (Exception exception) {
                    // Any other exception, such as a malformed URL or a failed cast, is reported
                    // as code 9.
                    OnePassLogger.e(CLASS_NAME, StringDecryptor.decrypt(""), new StringBuilder().insert(0, LogText.decrypt("")).append(exception.getMessage()).toString());
                    ihttpCallback.onResponse(9, exception.getMessage());
                } finally {
                    // Only the connection from the last pass is still referenced here, so only
                    // that one is disconnected.
                    if (connection != null) {
                        connection.disconnect();
                    }

                    // Close errors are swallowed so that cleanup never replaces a result already
                    // sent to the callback.
                    if (streamReader != null) {
                        try {
                            streamReader.close();
                        } catch (Exception ignored) {
                            ;
                        }
                    }

                    if (in != null) {
                        try {
                            in.close();
                        } catch (Exception ignored) {
                            ;
                        }
                    }

                }

            }
        };
        // The method returns right after starting the thread; the result arrives later, only
        // through the callback.
        reqThread.start();
        OnePassLogger.d(CLASS_NAME, AuthCriteria.unmask(""), LogTag.decrypt(""));
    }

    /**
     * Runs the same request loop as requestWithCallback on a new worker thread, but sends each
     * outcome to the handler as a single message built by buildMessage. The message is delivered
     * on the thread of the handler's Looper, which is how a UI-bound handler receives results
     * safely from the worker.
     */
    @TargetApi(
            value = 19
    )
    public static void requestWithHandler(final String serverUrl, final Context ctx, final Handler handler) {
        OnePassLogger.d(CLASS_NAME, AuthCriteria.unmask(""), LogTag.decrypt(""));

        OnePassLogger.i(CLASS_NAME,AuthCriteria.unmask(""),new StringBuilder().insert(0,LogTag.decrypt("")).append(serverUrl).toString());
        Thread reqThread = new Thread() {
            @Override
            public void run() {
                URL url = null;
                HttpURLConnection connection = null;
                InputStreamReader streamReader = null;
                BufferedReader in = null;
                String myUrl = serverUrl;
                boolean redirect = false;
                int redirectCount = 0;

                try {
                    OnePassLogger.d(CLASS_NAME, FileHelper.unscrambleFileText(""), LogLabel.decrypt(""));

                    TraceLogger.start(FileHelper.unscrambleFileText(""));

                    // Each pass opens a new connection. Unlike the callback version there is no
                    // continue: a followed redirect falls through the nested branches to the while
                    // test with redirect set to true.
                    do {
                        HTTPRequest.serverURL = myUrl;

                        url = new URL(myUrl);
                        OnePassLogger.i(CLASS_NAME, LogLabel.decrypt(""), new StringBuilder().insert(0, FileHelper.unscrambleFileText("")).append(myUrl).toString());
                        if (!url.getProtocol().equalsIgnoreCase("https")) {
                            connection = (HttpURLConnection) url.openConnection();
                        } else {
                            HttpsURLConnection httpsConnection = (HttpsURLConnection) url.openConnection();
                            SSLContext sslContext = RaonHttpRequest.trustHosts(ctx, url.getHost());
                            if (sslContext != null) {
                                httpsConnection.setSSLSocketFactory(sslContext.getSocketFactory());
                            }
                            connection = (HttpURLConnection) httpsConnection;
                        }

                        // A missing connection is reported as code 9, with a null body and a
                        // decoded message.
                        if (connection == null) {
                            OnePassLogger.e(CLASS_NAME, LogLabel.decrypt(""), FileHelper.unscrambleFileText(""));
                            Message errorMsg = buildMessage(false, null, 9, LogLabel.decrypt(""), handler);
                            handler.sendMessage(errorMsg);
                            OnePassLogger.d(CLASS_NAME, FileHelper.unscrambleFileText(""), LogLabel.decrypt(""));
                            return;
                        }

                        // The timeouts and request settings match the callback version, so both
                        // paths send the same request.
                        connection.setConnectTimeout(TIMEOUT_CONN);
                        connection.setReadTimeout(TIMEOUT_READ);
                        connection.setRequestMethod(FileHelper.unscrambleFileText(""));
                        connection.setRequestProperty(LogLabel.decrypt(""), FileHelper.unscrambleFileText(""));
                        connection.setRequestProperty(LogLabel.decrypt(""), FileHelper.unscrambleFileText(""));
                        connection.setDoInput(true);

                        connection.setUseCaches(false);
                        connection.setDefaultUseCaches(false);

                        OnePassLogger.i(CLASS_NAME, LogLabel.decrypt(""), FileHelper.unscrambleFileText(""));
                        connection.connect();

                        // The content-type check wraps the whole success and redirect handling; a
                        // rejected type goes to the final else with code 10.
                        String contentType = connection.getContentType();
                        Message msg;
                        if (contentType != null && contentType.contains(LogLabel.decrypt(""))) {
                            int responseCode = connection.getResponseCode();
                            OnePassLogger.i(CLASS_NAME, LogLabel.decrypt(""), new StringBuilder().insert(0, FileHelper.unscrambleFileText("")).append(responseCode).toString());
                            // This is the redirect test from the callback version, inverted. For
                            // example, 301 enters this branch, while 200 or 304 go to the else
                            // that reads the body.
                            if (responseCode >= 300 && responseCode <= 307 && responseCode != 306 && responseCode != 304) {
                                // If the header is absent or lacks the decoded substring, the
                                // redirect response's own body is read and returned as a success.
                                myUrl = connection.getHeaderField(LogLabel.decrypt(""));
                                if (myUrl == null || !myUrl.contains(FileHelper.unscrambleFileText(""))) {
                                    OnePassLogger.i(CLASS_NAME, LogLabel.decrypt(""), FileHelper.unscrambleFileText(""));
                                    InputStream inputStream = connection.getInputStream();

                                    // A null stream is reported as code 12.
                                    if (inputStream == null) {
                                        OnePassLogger.e(CLASS_NAME, LogLabel.decrypt(""), FileHelper.unscrambleFileText(""));
                                        msg = buildMessage(false, null, 12, LogLabel.decrypt(""), handler);
                                        handler.sendMessage(msg);
                                        OnePassLogger.d(CLASS_NAME, FileHelper.unscrambleFileText(""), LogLabel.decrypt(""));
                                        return;
                                    }

                                    streamReader = new InputStreamReader(inputStream, "UTF-8");
                                    in = new BufferedReader(streamReader);

                                    OnePassLogger.i(CLASS_NAME, FileHelper.unscrambleFileText(""), LogLabel.decrypt(""));

                                    StringBuilder builder = new StringBuilder();
                                    String line;
                                    while ((line = in.readLine()) != null) {
                                        builder.append(new StringBuilder().insert(0, line).append(FileHelper.unscrambleFileText("")).toString());
                                    }

                                    in.close();

                                    TraceLogger.end(LogLabel.decrypt(""));
                                    // An empty body is reported as code 13, with a null body in
                                    // the message.
                                    if (builder.toString() == null || builder.toString().equals("")) {
                                        OnePassLogger.e(CLASS_NAME, FileHelper.unscrambleFileText(""), LogLabel.decrypt(""));
                                        msg = buildMessage(false, null, 13, FileHelper.unscrambleFileText(""), handler);
                                        handler.sendMessage(msg);
                                        OnePassLogger.d(CLASS_NAME, LogLabel.decrypt(""), FileHelper.unscrambleFileText(""));
                                        return;
                                    }

                                    Message msg0 = handler.obtainMessage();
                                    Bundle bundle = new Bundle();
                                    bundle.putBoolean(RESULT, true);
                                    bundle.putString(DATA, builder.toString());
                                    msg0.setData(bundle);

                                    // The message sent carries RESULT true, the body in DATA,
                                    // ERRORCODE 0 and a null ERRORMSG.
                                    Message msg1 = buildMessage(true, builder.toString(), 0, null, handler);
                                    handler.sendMessage(msg1);
                                    return;
                                }
                                // The header is read again as the next URL after the substring
                                // check above passed.
                                myUrl = connection.getHeaderField(LogLabel.decrypt(""));
                                // The limit matches the callback version: at most five redirects
                                // are followed, and the sixth redirect response produces code 11.
                                if (myUrl != null && redirectCount < 5) {
                                    ++redirectCount;
                                    redirect = true;
                                    in = null;
                                    streamReader = null;
                                } else {
                                    OnePassLogger.e(CLASS_NAME, FileHelper.unscrambleFileText(""), LogLabel.decrypt(""));
                                    msg = buildMessage(false, null, 11, FileHelper.unscrambleFileText(""), handler);
                                    handler.sendMessage(msg);
                                    OnePassLogger.d(CLASS_NAME, LogLabel.decrypt(""), FileHelper.unscrambleFileText(""));
                                    return;
                                }
                            } else {
                                // The non-redirect path reads the whole body as UTF-8 lines,
                                // joined with the decoded separator.
                                OnePassLogger.i(CLASS_NAME, LogLabel.decrypt(""), FileHelper.unscrambleFileText(""));
                                InputStream inputStream = connection.getInputStream();

                                if (inputStream == null) {
                                    OnePassLogger.e(CLASS_NAME, LogLabel.decrypt(""), FileHelper.unscrambleFileText(""));
                                    msg = buildMessage(false, null, 12, LogLabel.decrypt(""), handler);
                                    handler.sendMessage(msg);
                                    OnePassLogger.d(CLASS_NAME, FileHelper.unscrambleFileText(""), LogLabel.decrypt(""));
                                    return;
                                }

                                streamReader = new InputStreamReader(inputStream, "UTF-8");
                                in = new BufferedReader(streamReader);

                                OnePassLogger.i(CLASS_NAME, FileHelper.unscrambleFileText(""), LogLabel.decrypt(""));

                                StringBuilder builder = new StringBuilder();
                                String line;
                                while ((line = in.readLine()) != null) {
                                    builder.append(new StringBuilder().insert(0, line).append(FileHelper.unscrambleFileText("")).toString());
                                }

                                in.close();

                                TraceLogger.end(LogLabel.decrypt(""));
                                // A non-empty body is sent with code 0. An empty body falls
                                // through to the code 13 message below.
                                if (builder.toString() != null && !builder.toString().equals("")) {
                                    Message msg2 = handler.obtainMessage();
                                    Bundle bundle1 = new Bundle();
                                    bundle1.putBoolean(RESULT, true);
                                    bundle1.putString(DATA, builder.toString());
                                    msg2.setData(bundle1);

                                    Message msg3 = buildMessage(true, builder.toString(), 0, null, handler);
                                    handler.sendMessage(msg3);
                                    return;
                                }

                                OnePassLogger.e(CLASS_NAME, FileHelper.unscrambleFileText(""), LogLabel.decrypt(""));
                                msg = buildMessage(false, null, 13, FileHelper.unscrambleFileText(""), handler);
                                handler.sendMessage(msg);
                                OnePassLogger.d(CLASS_NAME, LogLabel.decrypt(""), FileHelper.unscrambleFileText(""));
                                return;
                            }
                        } else {
                            // The rejected content type, or "null" when absent, is appended to the
                            // error text sent with code 10.
                            OnePassLogger.e(CLASS_NAME, FileHelper.unscrambleFileText(""), LogLabel.decrypt(""));
                            msg = buildMessage(false, null, 10, new StringBuilder().insert(0, FileHelper.unscrambleFileText("")).append(contentType).toString(), handler);
                            handler.sendMessage(msg);
                            OnePassLogger.d(CLASS_NAME, LogLabel.decrypt(""), FileHelper.unscrambleFileText(""));
                            return;
                        }
                    } while (redirect);
                } catch (UnsupportedEncodingException e2) {
                    OnePassLogger.e(CLASS_NAME, LogLabel.decrypt(""), new StringBuilder().insert(0, FileHelper.unscrambleFileText("")).append(e2.getMessage()).toString());
                    // Caught before IOException because UnsupportedEncodingException is its
                    // subclass. Codes 14, 15 and 9 match the callback version, and the exception
                    // message becomes ERRORMSG.
                    Message errorMsg = buildMessage(false, null, 14, e2.getMessage(), handler);
                    handler.sendMessage(errorMsg);
                } catch (IOException ioException) {
                    OnePassLogger.e(CLASS_NAME, LogLabel.decrypt(""), new StringBuilder().insert(0, FileHelper.unscrambleFileText("")).append(ioException.getMessage()).toString());
                    Message errorMsg = buildMessage(false, null, 15, ioException.getMessage(), handler);
                    handler.sendMessage(errorMsg);
                } catch (Exception exception) {
                    OnePassLogger.e(CLASS_NAME, LogLabel.decrypt(""), new StringBuilder().insert(0, FileHelper.unscrambleFileText("")).append(exception.getMessage()).toString());
                    Message errorMsg = buildMessage(false, null, 9, exception.getMessage(), handler);
                    handler.sendMessage(errorMsg);
                } finally {
                    // Only the last pass's connection is disconnected, and close errors are
                    // ignored so the message already sent stands.
                    if (connection != null) {
                        connection.disconnect();
                    }

                    if (streamReader != null) {
                        try {
                            streamReader.close();
                        } catch (Exception ignored) {
                            ;
                        }
                    }

                    if (in != null) {
                        try {
                            in.close();
                        } catch (Exception ignored) {
                            ;
                        }
                    }

                }

            }
        };
        // The method returns immediately; the handler receives exactly one result message per
        // request.
        reqThread.start();
        OnePassLogger.d(CLASS_NAME, AuthCriteria.unmask(""), LogTag.decrypt(""));
    }
}

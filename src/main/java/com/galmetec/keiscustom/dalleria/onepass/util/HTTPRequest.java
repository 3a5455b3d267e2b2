/*
 * Sends a POST request with a caller-supplied string body on a new background thread and reports
 * the outcome as a Message on the caller's Handler. For https URLs the connection trusts only an
 * embedded certificate and uses a hostname verifier limited to three fixed names; http URLs get a
 * plain connection. A status failure, an empty body, a body with text and an exception are each
 * reported through a Bundle that carries RESULT and COMMAND_ID under the keys declared here.
 * trustHosts and trustAllHosts build TLS contexts from the platform trust store, with
 * MyTrustManager when VERIFY_CHAIN is set, while the request path builds its own context.
 */
package com.galmetec.keiscustom.dalleria.onepass.util;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class HTTPRequest {

    private static final String TAG = "OnePassDemo";

    /**
     * Bundle keys for the result Message. RESULT is set on every outcome, and COMMAND_ID echoes
     * the caller's commandID so one handler can tell requests apart. ERRORCODE holds the HTTP
     * status only when it is neither 200 nor 201. ERRORMSG holds the status message or the
     * exception message, and DATA holds the body text on success.
     */
    public static final String COMMAND_ID = "COMMAND_ID";
    public static final String ERRORCODE  = "ERRORCODE";
    public static final String ERRORMSG   = "ERRORMSG";
    public static final String DATA       = "DATA";
    public static final String RESULT     = "RESULT";

    private static final boolean VERIFY_HOSTNAME = true;
    /**
     * Chooses the trust managers in trustHosts. True wraps the platform store in MyTrustManager;
     * false, the default, uses the platform trust managers directly. The request path in response
     * does not read it.
     */
    public static boolean VERIFY_CHAIN = false;
    public static int timeout;
    /**
     * Host URL of the most recent call to response. Each call overwrites this single class-wide
     * value, and trustHosts hands it to MyTrustManager.
     */
    private static String serverURL;

    /**
     * Returns the platform's default trust managers, because init with a null KeyStore loads the
     * system CA store. Returns null when the default algorithm or the store is unavailable;
     * SSLContext.init treats a null array as a request for the default trust managers.
     */
    private static TrustManager[] getTrustAllHost() {
        try {
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init((KeyStore) null);
            return tmf.getTrustManagers();
        } catch (NoSuchAlgorithmException | KeyStoreException e) {
            return null;
        }
    }

    /**
     * Accepts a TLS session only when the requested host equals one of three fixed names, compared
     * ignoring case. The session and its certificate are not consulted, so any other host, or an
     * IP address, makes the connection throw and the request ends in the catch branch.
     */
    static final HostnameVerifier DO_NOT_VERIFY = new HostnameVerifier() {
        @Override
        public boolean verify(String hostname, SSLSession session) {
            return hostname.equalsIgnoreCase("service.example") ||
                    hostname.equalsIgnoreCase("www.service.example") ||
                    hostname.equalsIgnoreCase("m.service.example");
        }
    };

    /**
     * Returns at once, and the work runs on a new thread per call, so the result reaches the
     * handler on its own Looper thread. handler must be non-null, since even the catch branch
     * calls it. A null sendData fails at the write and is reported through the catch branch.
     */
    public static void response(final Context context, final String url, final String commandID, final String sendData, final Handler handler) {
        Thread thread = new Thread() {
            public void run() {
                URL urlConnection = null;
                StringBuilder oBuf = new StringBuilder();
                InputStreamReader oReader = null;
                BufferedReader oReaderBff = null;
                HttpURLConnection oHttpURLConnection = null;
                HttpsURLConnection httpsURLConnection = null;
                OutputStream oOutputStream = null;
                HttpURLConnection con = null;

                try {
                    Log.i(TAG, "HTTPRequest > run() : url is " + url);
                    Log.i(TAG, "HTTPRequest > run() : send data is " + sendData);
                    urlConnection = new URL(url);

                    Log.i(TAG, "HTTPRequest > run() : connect start");

                    serverURL = url;

                    // 생성한 URL을 통해서 접속 객체 생성
                    if (urlConnection.getProtocol().equalsIgnoreCase("https")) {

                        // Embedded PEM certificate that becomes the only trust anchor for https
                        // requests. The platform CA store is not used on this path, so a server
                        // whose chain does not lead to this certificate fails the handshake.
                        String OOTP_CA = "-----BEGIN CERTIFICATE-----\n" +
                                "MIIGijCCBXKgAwIBAgIQDjWCFfJOA7dHL0yAvkPUljANBgkqhkiG9w0BAQsFADBc\n" +
                                "MQswCQYDVQQGEwJVUzEVMBMGA1UEChMMRGlnaUNlcnQgSW5jMRkwFwYDVQQLExB3\n" +
                                "d3cuZGlnaWNlcnQuY29tMRswGQYDVQQDExJUaGF3dGUgUlNBIENBIDIwMTgwHhcN\n" +
                                "MTkxMjAyMDAwMDAwWhcNMjIwMzAxMTIwMDAwWjCBhDELMAkGA1UEBhMCS1IxGjAY\n" +
                                "BgNVBAgTEUNodW5nY2hlb25nYnVrLWRvMRUwEwYDVQQHEwxFdW1zZW9uZy1ndW4x\n" +
                                "LTArBgNVBAoTJEtvcmVhIEVtcGxveW1lbnQgSW5mb3JtYXRpb24gU2VydmljZTET\n" +
                                "MBEGA1UEAwwKKi5laS5nby5rcjCCASIwDQYJKoZIhvcNAQEBBQADggEPADCCAQoC\n" +
                                "ggEBAMpsniH9MbwSmxXvYYBg7tTwh+E06Xw/JrIE2eUZ3Ar1Bq5JtKcBB7VTUoSR\n" +
                                "1KB/ORH3TbrxmJccOPlKsspHU+B5oHm/U0JGTiiGuRDyU0RXj26yRD4gbEJiBcaQ\n" +
                                "npMppMgWJ9vhGWfoxdPeB3Wgt1a2enRJT3yUkxepiL4UNx4HgkOjmrXBNCA3dgtu\n" +
                                "6dR+DwU56553mUXmMofqxLA2FBUsAYmSjpISyq3+Qejt8YnNR7jBWqzBzGKJ5uuB\n" +
                                "9618uWze4FnqCv4TuIwv1Sl+DGN+RbOAk94hgrWAWBXVFzoZCHJq2ds6YbVqNfFM\n" +
                                "vbi8JE2daZ95+ob4lOLMcMOPMYMCAwEAAaOCAx0wggMZMB8GA1UdIwQYMBaAFKPI\n" +
                                "XmVU5TB4wQXqBwpqWcy5/t5aMB0GA1UdDgQWBBSCPCz1ymFH8rfqsnE6ReVLW6a6\n" +
                                "qzAfBgNVHREEGDAWggoqLmVpLmdvLmtygghlaS5nby5rcjAOBgNVHQ8BAf8EBAMC\n" +
                                "BaAwHQYDVR0lBBYwFAYIKwYBBQUHAwEGCCsGAQUFBwMCMDoGA1UdHwQzMDEwL6At\n" +
                                "oCuGKWh0dHA6Ly9jZHAudGhhd3RlLmNvbS9UaGF3dGVSU0FDQTIwMTguY3JsMEwG\n" +
                                "A1UdIARFMEMwNwYJYIZIAYb9bAEBMCowKAYIKwYBBQUHAgEWHGh0dHBzOi8vd3d3\n" +
                                "LmRpZ2ljZXJ0LmNvbS9DUFMwCAYGZ4EMAQICMG8GCCsGAQUFBwEBBGMwYTAkBggr\n" +
                                "BgEFBQcwAYYYaHR0cDovL3N0YXR1cy50aGF3dGUuY29tMDkGCCsGAQUFBzAChi1o\n" +
                                "dHRwOi8vY2FjZXJ0cy50aGF3dGUuY29tL1RoYXd0ZVJTQUNBMjAxOC5jcnQwCQYD\n" +
                                "VR0TBAIwADCCAX8GCisGAQQB1nkCBAIEggFvBIIBawFpAHYApLkJkLQYWBSHuxOi\n" +
                                "zGdwCjw1mAT5G9+443fNDsgN3BAAAAFuxFv3XAAABAMARzBFAiB0wDqj7+cbiNeT\n" +
                                "/lAHkBdlgWBzGlghDbfqFtwzKtvbpgIhAJP5OIMr72VgGyBMVS40eAVBqurA/XH9\n" +
                                "N3WxU8Jq+sPEAHYAh3W/51l8+IxDmV+9827/Vo1HVjb/SrVgwbTq/16ggw8AAAFu\n" +
                                "xFv3uwAABAMARzBFAiEA9Hd4ipIBEx7f8ctXjIkGFvcM46/jvum87J2OaB17VCkC\n" +
                                "IGi52PLhdkq7BNKBv2VLwdJlKxmikSqk5t1eK0G09FaJAHcAVhQGmi/XwuzT9eG9\n" +
                                "RLI+x0Z2ubyZEVzA75SYVdaJ0N0AAAFuxFv3ugAABAMASDBGAiEAmstCpavMP9aM\n" +
                                "VVYgk+FN0VR8nnTQm+Q7uTA9frdZtfICIQC+S2Znud4IWCd7VSGsSzlNjs4BMzNf\n" +
                                "u2lb8tbZ6xH/ZjANBgkqhkiG9w0BAQsFAAOCAQEAs5mPHBv30d5mKDrj1CMjVrx8\n" +
                                "jaDRxZaV55iK3GSBgthxMgetj6KGLwakuwy7HhJlvop+HaeBXvcV8IliVzT7XPKD\n" +
                                "j3Vl8wq9GFik1PwPzVfLaTDWUCF9g7ASkiMCz5yGHjjwR/atQcaXb4yD2VeATnWx\n" +
                                "Cmng2eJ9IQ80TvflTlnckaP7coLpqH74rjhAN89+8Mg6G8/FRDVMU5oLMk+tl6mN\n" +
                                "mjyLwGUpic7eR762hUj/hP+k6PjHJAv6TrCrXWwWIWZzTTfsxtLUwVcBzjHUZUgF\n" +
                                "eMqOLPY4yHQCgPielGcml6Vw8CLMNqZlRkXhHAMV+IRdf73vXCX0Q0fJhJynfA==\n" +
                                "-----END CERTIFICATE-----";

                        // CA 证书内容
                        InputStream caInput = new ByteArrayInputStream(OOTP_CA.getBytes());
                        // Parses the PEM text as X.509; a malformed block throws
                        // CertificateException, which the catch below reports as a failed request.
                        CertificateFactory cf = CertificateFactory.getInstance("X.509");
                        X509Certificate ca = (X509Certificate) cf.generateCertificate(caInput);

                        // The subject's X.500 name serves only as the alias of the single entry in
                        // the keystore.
                        String alias = ca.getSubjectX500Principal().getName();

                        KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
                        // load(null, null) creates an empty in-memory keystore;
                        // setCertificateEntry on a keystore that was never loaded would throw
                        // KeyStoreException.
                        keyStore.load(null, null);
                        keyStore.setCertificateEntry(alias, ca);

                        TrustManagerFactory tmf = TrustManagerFactory.getInstance("X509");
                        // The factory takes the keystore's certificate entries as its trust
                        // anchors, so the one embedded certificate is all it trusts.
                        tmf.init(keyStore);
                        SSLContext sslContext = SSLContext.getInstance("TLS");
                        // Null key managers mean no client certificate is offered, and a null
                        // SecureRandom lets the provider pick its default.
                        sslContext.init(null, tmf.getTrustManagers(), null);

                        httpsURLConnection = (HttpsURLConnection)urlConnection.openConnection();
                        // The host check uses the fixed-name verifier instead of matching the host
                        // against the names in the certificate.
                        httpsURLConnection.setHostnameVerifier(DO_NOT_VERIFY);
                        // Set per connection only, so other HTTPS connections in the app keep the
                        // platform's trust store.
                        httpsURLConnection.setSSLSocketFactory(sslContext.getSocketFactory());

                        con = httpsURLConnection;

                    } else {
                        oHttpURLConnection = (HttpURLConnection) urlConnection.openConnection();
                        con = oHttpURLConnection;
                    }

                    // 접속 객체가 생성이 되었다면...
                    if (con != null) {

                        // 타임아웃 설정 : 접속하는 타임아웃 설정
                        con.setConnectTimeout(20000);
                        // The read limit matches the connect limit of 20000 ms. A stall longer
                        // than 20 s on connect or on any read throws SocketTimeoutException, which
                        // the catch branch reports.
                        con.setReadTimeout(20000);

                        // 접속 방식을 설정 : 데이터 송신 및 수신에 사용할 방식을 설정, GET방식으로 정의하면 OutputStream을 열어서 쓰기를 동작하지 않는다.
                        con.setRequestMethod("POST");

                        // 데이터를 수신 할지 설정 : 인터넷을 통해서 접속하여, 읽기 작업을 할지 설정, 데이터를 읽는 작업을 할 경우에는 true로 설정
                        con.setDoInput(true);

                        // 데이터에 쓰기 작업을 할지 설정 : 인터넷을 통해서 접속하여 쓰기 작업을 할지 설정, 데이터를 쓰는 작업을 할 경우에는 true로 설정
                        con.setDoOutput(true);

                        // 캐시 설정 : 서버에서 제공하는 URL에 이미 접속되어 있는지 임시 메모리가 있는지 설정하는 부분
                        con.setUseCaches(false);

                        // 접속에 대한 디폴트 캐시 설정 : 디바이스에 설정된 접속 방식에 대한 정보가 아닌 사용자가 URL에 접속할 때의 캐시 설정 정보를 이야기한다.
                        con.setDefaultUseCaches(false);

                        oOutputStream = con.getOutputStream();
                        // getBytes() with no argument encodes in the platform default charset,
                        // whereas the reply below is decoded explicitly as UTF-8.
                        oOutputStream.write(sendData.toString().getBytes());
                        oOutputStream.flush();
                        // The body must be fully written and closed before getResponseCode, which
                        // waits for the server's reply.
                        oOutputStream.close();

                        int responseCode = con.getResponseCode();
                        Log.i(TAG, "HTTPRequest > run() : getResponseCode is " + responseCode);
                        Bundle b = new Bundle();
                        // A Message built with new has no target; handler.sendMessage sets the
                        // target to this handler.
                        Message m = new Message();

                        // Only 200 and 201 count as success. Any other status, such as 204 or 404,
                        // is reported with RESULT false and ERRORCODE set to that number, and the
                        // body is not read.
                        if (responseCode != HttpURLConnection.HTTP_OK && responseCode != HttpURLConnection.HTTP_CREATED) {
                            Log.i(TAG, "HTTPRequest > run() : connect is fail");

                            String message = con.getResponseMessage();
                            Log.i(TAG, "HTTPRequest > run() : error message is " + message);

                            b.putBoolean(RESULT, false);
                            b.putString(COMMAND_ID, commandID);
                            b.putInt(ERRORCODE, responseCode);
                            b.putString(ERRORMSG, message);

                            m.setData(b);

                            oBuf.setLength(0);
                            handler.sendMessage(m);

                            // Returning here still runs the finally block, which disconnects and
                            // closes the output stream.
                            return;
                        }

                        oReader = new InputStreamReader(con.getInputStream(), "UTF-8");
                        oReaderBff = new BufferedReader(oReader);

                        String strBff = null;
                        while ((strBff = oReaderBff.readLine()) != null) {
                            // readLine drops each line terminator (\n, \r or \r\n), and one \n is
                            // appended per line. So a reply "a\r\nb" becomes "a\nb\n", and every
                            // non-empty reply ends with a newline.
                            oBuf.append(strBff + "\n");
                        }
                        // The stream and the connection are released here too; the finally block
                        // repeats both, with its close calls guarded.
                        oReaderBff.close();
                        con.disconnect();
                        Log.i(TAG, "HTTPRequest > run() : disconnect");

                        // toString() never returns null, so this tests only for an empty body. A
                        // body of one blank line yields "\n" and still counts as data; only a
                        // zero-length body falls to the else branch.
                        if (oBuf.toString() != null && !oBuf.toString().equals("")) {
                            Log.i(TAG, "HTTPRequest > run() : received data is " + oBuf.toString());

                            b.putBoolean(RESULT, true);
                            b.putString(COMMAND_ID, commandID);
                            b.putString(DATA, oBuf.toString());

                            m.setData(b);

                            oBuf.setLength(0);
                            handler.sendMessage(m);
                        } else {
                            // An empty body sends RESULT false with no ERRORCODE or ERRORMSG key,
                            // so on the receiver Bundle.getInt(ERRORCODE) returns 0 and
                            // getString(ERRORMSG) returns null.
                            Log.i(TAG, "HTTPRequest > run() : received data is null");
                            b.putBoolean(RESULT, false);
                            b.putString(COMMAND_ID, commandID);

                            m.setData(b);

                            oBuf.setLength(0);
                            handler.sendMessage(m);
                        }
                    }
                } catch (Exception e) {
                    // Every exception on the request path lands here: a bad URL, certificate
                    // parsing, a rejected handshake or host name, timeouts and I/O errors.
                    // ERRORMSG is null when the exception carries no message, and ERRORCODE is
                    // absent.
                    Message m = handler.obtainMessage();
                    Bundle b = new Bundle();
                    b.putBoolean(RESULT, false);
                    b.putString(COMMAND_ID, commandID);
                    b.putString(ERRORMSG, e.getMessage());

                    m.setData(b);

                    e.printStackTrace();
                    handler.sendMessage(m);
                } finally {

                    // Runs on every exit, including the early return for a failed status. Each
                    // close is wrapped on its own, so one failing release does not skip the rest.
                    if (con != null) {
                        //接続を解除
                        con.disconnect();
                    }
                    if (oReader != null) {
                        try {
                            oReader.close(); //インプットストリームを解放
                        } catch (Exception e) {
                        }
                    }
                    if (oReaderBff != null) {
                        try {
                            oReaderBff.close(); //バッファーを解放
                        } catch (Exception e) {
                        }
                    }
                    if (oOutputStream != null) {
                        try {
                            oOutputStream.flush();
                            oOutputStream.close(); //アウトプットストリームを解除
                        } catch (Exception e) {
                        }
                    }

                }
            }
        };

        thread.start();
    }

    /**
     * 기본 ssl 설정 코드
     */
    private void trustAllHosts() {
        // Use the platform's default trust managers
        TrustManager[] trustAllCerts = getTrustAllHost();

        // Install the trust manager
        try {
            // getTrustAllHost supplies the system trust managers; if it returns null, init falls
            // back to the defaults, so the resulting trust is the same either way.
            SSLContext sc = SSLContext.getInstance("TLS");
            sc.init(null, trustAllCerts, new java.security.SecureRandom());
            // Installs the context as the process-wide default. Every HttpsURLConnection created
            // afterwards that sets no factory of its own is affected, unlike the per-connection
            // factory set in response.
            HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Builds a TLS context: VERIFY_CHAIN true uses MyTrustManager, given the host of the last
     * requested URL, and false uses the platform trust managers. It returns null if TLS is
     * unavailable. If a later step throws, the context is returned without init having completed,
     * and the exception is at most printed.
     */
    private static SSLContext trustHosts(Context context) {

        SSLContext sslContext = null;

        try {

            sslContext = SSLContext.getInstance("TLS");

            if (VERIFY_CHAIN) {

                // The constructor throws IOException when the platform offers no X509TrustManager;
                // the catch clauses below handle it.
                MyTrustManager tm = new MyTrustManager(context);
                tm.setServerURL(serverURL);
                sslContext.init(null, new TrustManager[]{tm}, new SecureRandom());

            } else { sslContext.init(null, getTrustAllHost(), new SecureRandom()); }

        } catch (NoSuchAlgorithmException | KeyManagementException e) {
        } catch (KeyStoreException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
        }

        return sslContext;
    }
}

/*
 * Robolectric tests of the OnePass JavaScript interface found on the started page's web view. Each
 * test starts a CordovaPage, fetches the object registered as "OnePass", and starts a server stub
 * that is stopped after the test. The interface answers by loading "javascript:<callback>(...)"
 * URLs, so callback polls the last loaded URL while idling the main looper. Tests call init first
 * so later calls reach the stub, and runSdkScreen drives the SDK activity that a confirmed
 * transaction or request starts.
 */
package com.galmetec.keiscustom.dalleria.onepass.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.webkit.WebView;

import com.dalleria.touchen.onepass.sdk.OPBackgroundActivity;
import com.dalleria.touchen.onepass.sdk.OnePassManager;
import com.dalleria.touchen.onepass.sdk.job.OnePassDataManager;
import com.dalleria.touchen.onepass.server.OnePassServerStub;
import com.galmetec.keiscustom.dalleria.onepass.util.HTTPRequest;
import com.velrilin.eim_cl_and.CordovaPage;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import com.sun.net.httpserver.HttpServer;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

/**
 * The OnePass JS interface as the page uses it: the object KeisCustom added to the started app's web view, its
 * methods called as the page's script would, the server being the loopback stand-in the page's svcUrl names.
 */
@RunWith(RobolectricTestRunner.class)
public class OnePassJSExtentionTest {
    private CordovaPage page;
    private WebView webView;
    private OnePassJSExtention onePass;
    private OnePassServerStub server;

    @Before
    public void startApp() throws Exception {
        page = CordovaPage.start();
        webView = (WebView) page.webView.getView();
        // KeisCustom (loaded at start) added the interface to the page's web view
        onePass = (OnePassJSExtention) shadowOf(webView).getJavascriptInterface("OnePass");
        assertNotNull("no OnePass interface on the page", onePass);
        // A fresh stub for each test; its base URL is what init passes as svcUrl.
        server = new OnePassServerStub(0, "0012#0002");
        server.start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** waits (running the main looper) until the page's callback is called, and returns its argument */
    private String callback(String name) throws Exception {
        // Up to 500 rounds of idle plus a 10 ms sleep. Only the most recently loaded URL is
        // checked, so the callback must be the last load. The argument is the text between the
        // prefix and the last ')': for javascript:initCb({"resultCode":"000"}) it returns
        // {"resultCode":"000"}.
        String prefix = "javascript:" + name + "(";
        for (int i = 0; i < 500; i++) {
            CordovaPage.idle();
            String url = shadowOf(webView).getLastLoadedUrl();
            if (url != null && url.startsWith(prefix)) {
                return url.substring(prefix.length(), url.lastIndexOf(')')).trim();
            }
            // The sleep lets work outside the main looper progress between idles.
            Thread.sleep(10);
        }
        throw new AssertionError("the page's callback " + name + " was not called; last: " + shadowOf(webView).getLastLoadedUrl());
    }

    private void init() throws Exception {
        // Points the interface at the stub with fixed site and service ids, which later assertions
        // read back.
        onePass.init(new JSONObject().put("svcUrl", server.getBaseUrl()).put("svcId", "svc01").put("siteId", "site01").toString(),
                "initCb");
        // Tests that call init rely on it having answered resultCode "000".
        assertEquals("000", new JSONObject(callback("initCb")).getString("resultCode"));
    }

    /** what the page does with the registration data the interface hands it: posts it to its server */
    private JSONObject post(String path, String body) throws Exception {
        // getInputStream throws for an HTTP error status, so a refused post fails the test.
        HttpURLConnection con = (HttpURLConnection) new URL(server.getBaseUrl() + path).openConnection();
        con.setRequestMethod("POST");
        con.setDoOutput(true);
        try (OutputStream out = con.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = con.getInputStream(); Scanner scanner = new Scanner(in, "UTF-8")) {
            // The \A delimiter makes next() return the whole body as one token.
            return new JSONObject(scanner.useDelimiter("\\A").next());
        }
    }

    @Test
    public void anHttpsRequestLeavesTheAppsDefaultTrustAsItWas() throws Exception {
        // Captured before the request so the identity check at the end detects a replaced default
        // factory.
        SSLSocketFactory before = HttpsURLConnection.getDefaultSSLSocketFactory();
        final Bundle[] answer = new Bundle[1];
        // Port 1 on loopback; the test only needs some answer on the handler, whatever the
        // request's outcome.
        HTTPRequest.response(page.activity, "https://127.0.0.1:1/interfBiz/processRequest.do", "command_confirm", "{}",
                new Handler(Looper.getMainLooper()) {
                    @Override
                    public void handleMessage(Message msg) {
                        answer[0] = msg.getData();
                    }
                });
        // Polls up to 500 times, idling and sleeping, until handleMessage has stored the answer's
        // data.
        for (int i = 0; i < 500 && answer[0] == null; i++) {
            CordovaPage.idle();
            Thread.sleep(10);
        }
        assertNotNull("the request did not answer", answer[0]);
        // assertSame needs the very same factory object, not merely an equal one.
        assertSame(before, HttpsURLConnection.getDefaultSSLSocketFactory());
    }

    @Test
    public void initTakesTheServiceFromThePagesJsonAndReportsABrokenOne() throws Exception {
        init();
        // setInitInfo(svcUrl, siteId, svcId): the site and service ids go to the SDK's data
        assertEquals("site01", OnePassDataManager.getSessionId());
        assertEquals("svc01", OnePassDataManager.getLastRequest());

        // JSON with only svcId: init answers "111" through the same callback.
        onePass.init("{\"svcId\":\"svc01\"}", "initCb");
        CordovaPage.idle();
        assertEquals("111", new JSONObject(callback("initCb")).getString("resultCode"));
    }

    @Test
    public void authAndDeregAskTheServerAndRegHandsTheRequestToThePage() throws Exception {
        init();
        onePass.auth("authCb");
        JSONObject auth = new JSONObject(callback("authCb"));
        // nothing is registered for this device yet: the server refuses, the page gets the error
        assertEquals("X", auth.getString("resultCode"));
        // The refusal's detail is carried in resultMsg, which must contain "101"; resultCode is
        // just "X".
        assertTrue(auth.getString("resultMsg"), auth.getString("resultMsg").contains("101"));
        // The stub's request log holds entries of the form path followed by command.
        assertTrue(server.getRequestLog().contains("/interfBiz/processRequest.do requestServiceAuth"));

        onePass.dreg("dregCb");
        assertEquals("X", new JSONObject(callback("dregCb")).getString("resultCode"));
        assertTrue(server.getRequestLog().contains("/interfBiz/processRequest.do requestServiceRelease"));

        // reg hands the page the registration request itself: its command, the site id from init
        // and the SDK's device id.
        onePass.reg("regCb");
        JSONObject reg = new JSONObject(callback("regCb"));
        assertEquals("requestServiceRegist", reg.getString("command"));
        assertEquals("site01", reg.getString("siteId"));
        assertEquals(OnePassManager.GetDeviceID(page.activity), reg.getString("deviceId"));
    }

    @Test
    public void anAnswerWithoutItsDataStillReachesThePage() throws Exception {
        // a service that accepts but leaves out resultData
        HttpServer service = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Answers every path with status 200 and a body that has no resultData.
        service.createContext("/", exchange -> {
            byte[] body = "{\"resultCode\":\"000\",\"resultMsg\":\"accepted\"}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        service.start();
        try {
            // init points at this service; its callback is awaited but its result code is not
            // checked.
            onePass.init(new JSONObject().put("svcUrl", "http://127.0.0.1:" + service.getAddress().getPort())
                    .put("svcId", "svc01").put("siteId", "site01").toString(), "initCb");
            callback("initCb");
            onePass.auth("authCb");
            // The missing resultData still yields a callback, with resultCode "X".
            assertEquals("X", new JSONObject(callback("authCb")).getString("resultCode"));
        } finally {
            service.stop(0);
        }
    }

    @Test
    public void confirmedTransactionRunsTheSdkJobAndItsResultReachesThePage() throws Exception {
        init();
        onePass.reg("regCb");
        // The registration request the page received is posted to the stub, which returns a trId
        // in resultData.
        JSONObject transaction = post("/interfBiz/processRequest.do", callback("regCb"));
        assertEquals("000", transaction.getString("resultCode"));
        String trId = transaction.getJSONObject("resultData").getString("trId");

        onePass.confirm(new JSONObject().put("trId", trId).toString(), "confirmCb");
        // confirm starts the SDK screen; running it lets the SDK job finish and report back.
        ActivityController<OPBackgroundActivity> screen = runSdkScreen();

        JSONObject result = new JSONObject(callback("confirmCb"));
        // Only "1200" is ruled out; any other code passes as long as a message is present.
        assertNotEquals("1200", result.getString("resultCode"));
        assertTrue(result.has("resultMsg"));
        // The screen must be finishing once the result has been delivered.
        assertTrue("the OnePass screen stays open", screen.get().isFinishing());
    }

    @Test
    public void requestOpensTheTransactionOnTheServerAndRunsItOnTheSdk() throws Exception {
        init();
        onePass.request(OnePassJSExtention.TYPE_REG_INITDEVICE, "reqCb");
        // the server's answer (a transaction id) goes to the SDK as a registration request
        runSdkScreen();
        // The log is checked after the screen ran, by which time the stub must have received the
        // init-device command.
        assertTrue(server.getRequestLog().contains("/interfBiz/processRequest.do requestServiceInitDevice"));
        JSONObject result = new JSONObject(callback("reqCb"));
        assertNotEquals("1200", result.getString("resultCode"));
    }

    @Test
    public void confirmWithoutATransactionIdStartsNothingAndLeavesTheSdkFree() throws Exception {
        init();
        // Both a missing and an empty trId are refused with no screen and no callback; the last
        // loaded URL still comes from init.
        onePass.confirm("{}", "confirmCb");
        onePass.confirm("{\"trId\":\"\"}", "confirmCb");
        CordovaPage.idle();
        assertNull(sdkScreenIntent());
        assertFalse(shadowOf(webView).getLastLoadedUrl().startsWith("javascript:confirmCb("));
        // the refused requests left the SDK free for the next one
        onePass.confirm("{\"trId\":\"4d2f00c1\"}", "confirmCb");
        CordovaPage.idle();
        // A non-empty trId starts the screen; the test does not run it.
        assertNotNull("no OnePass screen started", sdkScreenIntent());
    }

    /** the SDK's progress screen the last request started (the interface set a progress layout), or null */
    private Intent sdkScreenIntent() {
        // Drains the started-activity queue, discarding intents for other activities, until an
        // OPBackgroundActivity intent or null; each call consumes what it reads.
        Intent started = shadowOf(page.activity).getNextStartedActivity();
        while (started != null && (started.getComponent() == null
                || !OPBackgroundActivity.class.getName().equals(started.getComponent().getClassName()))) {
            started = shadowOf(page.activity).getNextStartedActivity();
        }
        return started;
    }

    /** runs the SDK's progress screen that the request started */
    private ActivityController<OPBackgroundActivity> runSdkScreen() throws Exception {
        Intent started = null;
        for (int i = 0; i < 500 && started == null; i++) {
            CordovaPage.idle();
            started = sdkScreenIntent();
            // Sleeps only while nothing has started yet.
            Thread.sleep(started == null ? 10 : 0);
        }
        assertNotNull("no OnePass screen started", started);
        // the device grants what the SDK asks for
        shadowOf(page.activity.getApplication()).grantPermissions("");
        // setup() takes the activity through create, start and resume with the intent the SDK
        // sent.
        return Robolectric.buildActivity(OPBackgroundActivity.class, started).setup();
    }
}

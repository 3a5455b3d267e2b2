package com.velrilin.eim_cl_and;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.apache.cordova.CordovaBridge;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginManager;
import org.apache.cordova.engine.SystemWebViewEngine;
import org.json.JSONArray;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * The page's side of the app under Robolectric: starts MainActivity and talks to Cordova's bridge as cordova.js
 * does (prompt bridge: gap_init, gap:[secret,service,action,callbackId] with the JSON arguments, gap_poll).
 */
public final class CordovaPage {
    public static final String ORIGIN = "file:///android_asset/www/index.html";

    public final ActivityController<MainActivity> controller;
    public final MainActivity activity;
    public final CordovaWebView webView;
    private final CordovaBridge bridge;
    private final int secret;
    private int nextCallback = 1;

    private CordovaPage(ActivityController<MainActivity> controller) throws Exception {
        this.controller = controller;
        this.activity = controller.get();
        Field view = org.apache.cordova.CordovaActivity.class.getDeclaredField("appView");
        view.setAccessible(true);
        this.webView = (CordovaWebView) view.get(activity);
        Field field = SystemWebViewEngine.class.getDeclaredField("bridge");
        field.setAccessible(true);
        this.bridge = (CordovaBridge) field.get(webView.getEngine());
        // The start page loads as the web view tells Cordova (else Cordova's 20 s load timeout puts its connection
        // error over a long test); while it loads, cordova.js opens the bridge in polling mode (0) and keeps the
        // secret it is given.
        WebView page = (WebView) webView.getView();
        WebViewClient client = shadowOf(page).getWebViewClient();
        client.onPageStarted(page, ORIGIN, null);
        this.secret = Integer.parseInt(bridge.promptOnJsPrompt(ORIGIN, "", "gap_init:0"));
        client.onPageFinished(page, ORIGIN);
    }

    /** Creates, starts and resumes MainActivity as the launcher does. */
    public static CordovaPage start() throws Exception {
        CordovaPage page = new CordovaPage(Robolectric.buildActivity(MainActivity.class).setup());
        idle();
        return page;
    }

    public PluginManager pluginManager() {
        return webView.getPluginManager();
    }

    /** cordova.exec(success, fail, service, action, args): returns the results that reached the page so far. */
    public List<String> exec(String service, String action, String jsonArgs) throws Exception {
        String callbackId = service + nextCallback++;
        String gap = new JSONArray().put(secret).put(service).put(action).put(callbackId).toString();
        List<String> results = decode(bridge.promptOnJsPrompt(ORIGIN, jsonArgs, "gap:" + gap));
        results.addAll(poll());
        return results;
    }

    /** The page's poll for results that came later (from the UI thread or a dialog). */
    public List<String> poll() {
        idle();
        return decode(bridge.promptOnJsPrompt(ORIGIN, "0", "gap_poll:" + secret));
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Decodes the bridge's packed messages into "callbackId OK|ERROR payload" lines (a string payload without
     * its type mark), as cordova.js hands them to the page's callbacks.
     */
    static List<String> decode(String packed) {
        List<String> out = new ArrayList<>();
        int i = 0;
        while (packed != null && i < packed.length()) {
            int space = packed.indexOf(' ', i);
            int len = Integer.parseInt(packed.substring(i, space));
            String msg = packed.substring(space + 1, space + 1 + len);
            i = space + 1 + len;
            if (msg.charAt(0) == 'J') {
                out.add("js " + msg.substring(1));
                continue;
            }
            int idStart = msg.indexOf(' ') + 1;
            int idEnd = msg.indexOf(' ', idStart);
            String payload = msg.substring(idEnd + 1);
            if (payload.startsWith("s")) payload = payload.substring(1);
            out.add(msg.substring(idStart, idEnd) + (msg.charAt(0) == 'S' ? " OK " : " ERROR ") + payload);
        }
        return out;
    }
}

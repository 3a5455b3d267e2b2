package com.velrilin.eim_cl_and;

import static org.robolectric.Shadows.shadowOf;

import org.apache.cordova.ConfigXmlParser;
import org.apache.cordova.PluginEntry;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app under Robolectric (the Android host here) and prints what it loaded and which plugins it
 * registered; with arguments "SERVICE ACTION [JSON_ARGS]" it then calls that plugin action as the page's
 * JavaScript would and prints what reached the page's callback. Run through the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    public static void main(String[] args) {
        // Robolectric loads this class again in its sandbox: the call goes there as a system property.
        System.setProperty("app.call", String.join("\n", args));
        Result result = new JUnitCore().run(Request.method(AppStart.class, "run"));
        result.getFailures().forEach(f -> System.out.println("FAILED: " + f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        CordovaPage page = CordovaPage.start();
        System.out.println("loaded: " + shadowOf(page.webView.getView() instanceof android.webkit.WebView
                ? (android.webkit.WebView) page.webView.getView() : null).getLastLoadedUrl());
        ConfigXmlParser parser = new ConfigXmlParser();
        parser.parse(page.activity);
        for (PluginEntry entry : parser.getPluginEntries()) {
            System.out.println("plugin: " + entry.service + " -> " + entry.pluginClass
                    + (page.pluginManager().getPlugin(entry.service) != null ? " (registered)" : " (NOT LOADED)"));
        }
        String[] call = System.getProperty("app.call", "").split("\n");
        if (call.length >= 2) {
            for (String line : page.exec(call[0], call[1], call.length > 2 ? call[2] : "[]")) {
                System.out.println("callback: " + line);
            }
        }
    }
}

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
 * JavaScript would and prints what reached the page's callback; with "js NAME METHOD [ARGS...]" it calls a method of
 * the JS interface NAME that KeisCustom added to the web view, as the page would, and prints what it loaded into
 * the page. Run through the README's start command.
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
        if (call.length >= 3 && call[0].equals("js")) {
            Object face = shadowOf((android.webkit.WebView) page.webView.getView()).getJavascriptInterface(call[1]);
            for (java.lang.reflect.Method m : face.getClass().getMethods()) {
                if (!m.getName().equals(call[2]) || m.getParameterCount() != call.length - 3) continue;
                Object[] values = new Object[call.length - 3];
                for (int i = 0; i < values.length; i++) {
                    values[i] = m.getParameterTypes()[i] == int.class ? (Object) Integer.parseInt(call[i + 3]) : call[i + 3];
                }
                Object returned = m.invoke(face, values);
                CordovaPage.idle();
                if (returned != null) System.out.println("returned: " + returned);
                System.out.println("page: " + shadowOf((android.webkit.WebView) page.webView.getView()).getLastLoadedUrl());
            }
        } else if (call.length >= 2) {
            for (String line : page.exec(call[0], call[1], call.length > 2 ? call[2] : "[]")) {
                System.out.println("callback: " + line);
            }
        }
    }
}

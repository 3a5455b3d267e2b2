/*
 * Starts the app's Cordova page under Robolectric and checks what KeisCustom installs on its web
 * view: three JavaScript interfaces under fixed names, its own chrome client and web view client,
 * and portrait orientation. Each test then calls one client callback directly through the shadow
 * web view. It reads the outcome from the latest dialog, the last loaded URL or the next started
 * activity. The start method runs before every test, so each test works on a fresh page and a
 * fresh activity.
 */
package com.galmetec.keiscustom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.webkit.JsResult;
import android.webkit.WebView;

import com.galmetec.keiscustom.dalleria.kswireless2.javascript.KSW_JS_Extention;
import com.galmetec.keiscustom.dalleria.onepass.javascript.OnePassJSExtention;
import com.galmetec.keiscustom.quarira.transkey.TranskeyJSExtention;
import com.velrilin.eim_cl_and.CordovaPage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;

/** KeisCustom as Cordova loads it at the app's start (config.xml, onload). */
@RunWith(RobolectricTestRunner.class)
public class KeisCustomTest {
    /**
     * The page, its WebView and that view's Robolectric shadow are rebuilt by start before each
     * test. The shadow exposes the installed interfaces and clients and the last loaded URL.
     */
    private CordovaPage page;
    private WebView web;
    private ShadowWebView shadowWeb;

    @Before
    public void start() throws Exception {
        page = CordovaPage.start();
        web = (WebView) page.webView.getView();
        shadowWeb = shadowOf(web);
    }

    @Test
    public void startAddsTheThreeJsInterfacesAndTheAppsWebViewClients() {
        // The names are the ones page scripts call. A lookup under any other name returns no
        // KSW_JS_Extention, TranskeyJSExtention or OnePassJSExtention.
        assertTrue(shadowWeb.getJavascriptInterface("KSHybrid_Android") instanceof KSW_JS_Extention);
        assertTrue(shadowWeb.getJavascriptInterface("MTranskey") instanceof TranskeyJSExtention);
        assertTrue(shadowWeb.getJavascriptInterface("OnePass") instanceof OnePassJSExtention);
        assertTrue(shadowWeb.getWebChromeClient() instanceof KeisCustom.EimClient);
        assertTrue(shadowWeb.getWebViewClient() instanceof KeisCustom.webViewClient);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, page.activity.getRequestedOrientation());
    }

    @Test
    public void pageAlertAndConfirmShowTheAppsDialogs() {
        // Index 0 records the alert's answer and index 1 the confirm's. Each JsResult's listener
        // writes the dialog's result there, so the test sees how the dialog resolved it.
        boolean[] answered = new boolean[2];
        JsResult alert = new JsResult(r -> answered[0] = r.getResult());
        // onJsAlert returning true means the client shows its own dialog instead of the WebView
        // default one.
        assertTrue(shadowWeb.getWebChromeClient().onJsAlert(web, CordovaPage.ORIGIN, "saved", alert));
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("saved", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        CordovaPage.idle();
        assertTrue(answered[0]);

        JsResult confirm = new JsResult(r -> answered[1] = r.getResult());
        shadowWeb.getWebChromeClient().onJsConfirm(web, CordovaPage.ORIGIN, "delete?", confirm);
        // the dialog's negative button is the OK one
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        CordovaPage.idle();
        // A true result means the page's confirm got "yes" from the button pressed above.
        assertTrue(answered[1]);
    }

    @Test
    public void loadErrorShowsTheErrorPage() {
        // -2 is WebViewClient's host-lookup error code. The client answers it by loading the
        // bundled error page from the app's assets.
        shadowWeb.getWebViewClient().onReceivedError(web, -2, "host lookup", "https://m.ei.go.kr/");
        assertEquals("file:///android_asset/www/error.html", shadowWeb.getLastLoadedUrl());
    }

    @Test
    public void logListPageAsksForPermissionsAndADenialOffersTheSettings() {
        // Only starting this log-list page triggers the permission request. READ_PHONE_STATE is
        // the third of the permissions it asks for.
        shadowWeb.getWebViewClient().onPageStarted(web, "https://m.ei.go.kr/lgLogList210.do", null);
        ShadowActivity.PermissionsRequest request = shadowOf(page.activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.READ_PHONE_STATE, request.requestedPermissions[2]);

        // The grant results are in the same order as the request. The second permission is denied,
        // and that single denial is enough to raise the app-permission dialog.
        page.activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED,
                        PackageManager.PERMISSION_GRANTED});
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("앱 권한", shadowOf(dialog).getTitle().toString());
        // The positive button of that dialog opens the system's app details settings.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        CordovaPage.idle();
        Intent settings = shadowOf(page.activity).getNextStartedActivity();
        // The activity may have started other intents before this one, so the loop skips ahead to
        // the app details settings intent.
        while (!Settings.ACTION_APPLICATION_DETAILS_SETTINGS.equals(settings.getAction())) {
            settings = shadowOf(page.activity).getNextStartedActivity();
        }
        // The settings intent's data names the app's own package, so the system opens this app's
        // page.
        assertEquals("package:com.velrilin.eim_cl_and", settings.getDataString());
    }

    @Test
    public void schemeLinkLoadsTheMainPage() {
        // A VIEW intent using the app's custom scheme, delivered to the running activity as a new
        // intent, makes it load the main page.
        page.controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("keis-ei-mobile://open")));
        assertEquals("https://m.ei.go.kr/", shadowWeb.getLastLoadedUrl());
    }
}

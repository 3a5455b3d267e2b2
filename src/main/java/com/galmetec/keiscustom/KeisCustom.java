/*
 * Starts a security SDK and reconfigures the Cordova WebView when this plugin is initialized. The
 * SDK is set up for error reports, periodic memory checks and a root check that can end the
 * activity. The WebView gets its own chrome and view clients, fixed load, cache, encoding and
 * mixed-content settings, and three JavaScript bridge objects. During page loads the view client
 * may ask for storage and phone-state permissions, and the answers come back in
 * onRequestPermissionResult. Intents with the keis-ei-mobile scheme load the site's main page,
 * both at launch and through onNewIntent. SDK detection messages go to CallbackHandler, which only
 * logs them.
 */
package com.galmetec.keiscustom;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.webkit.HttpAuthHandler;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.telsarix.enginesdk.OptionElement;
import com.telsarix.enginesdk.RootChecker;
import com.telsarix.enginesdk.SDKManager;
import com.telsarix.enginesdk.TaskObserver;
import com.telsarix.enginesdk.exception.PatchRequiredException;
import com.telsarix.enginesdk.rc.AppCheck;
import com.telsarix.enginesdk.rc.RootCheckCallback;
import com.telsarix.enginesdk.rc.RootCheckElement;
import com.telsarix.enginesdk.rc.RootCheckInfo;
import com.galmetec.keiscustom.dalleria.kswireless2.javascript.KSW_JS_Extention;
import com.galmetec.keiscustom.dalleria.onepass.javascript.OnePassJSExtention;
import com.galmetec.keiscustom.quarira.transkey.TranskeyJSExtention;

import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.CordovaWebViewEngine;
import org.apache.cordova.engine.SystemWebChromeClient;
import org.apache.cordova.engine.SystemWebViewClient;
import org.apache.cordova.engine.SystemWebViewEngine;

public class KeisCustom extends CordovaPlugin {
    /**
     * Log tag shared with CallbackHandler, which adds ":AppCheck" to it for its messages.
     */
    public static String TAG = "KeisCustom";
    /**
     * Created in initialize and registered for page scripts under the name KSHybrid_Android; kept
     * as a field, unlike the OnePass object, which is a local.
     */
    KSW_JS_Extention KHjs;
    TranskeyJSExtention TJs;

    /**
     * Created once in initialize and reused by EimClient.onProgressChanged for every page load, so
     * one spinner serves all navigations.
     */
    private ProgressDialog progressDlg;
    /**
     * Request code for the storage and phone-state permission request in checkPermission;
     * onRequestPermissionResult matches on this same value.
     */
    private static final int GET_CAMERA_ACTIVITY_REQUEST_CODE_DATAURL = 0x21; // 33
    private static final int GET_PICTURE_ACTIVITY_REQUEST_CODE_DATAURL = 0x11;
    private static final int GET_PICTURE_ACTIVITY_REQUEST_CODE_SRCURI = 0x12;

    /**
     * Set only after SDKManager.initialize succeeds; unloadMSDK sets it back to null once
     * unloading reports 0.
     */
    private SDKManager mSDKManager;
    /**
     * Passed to KSW_JS_Extention; holds the content encoding under the key "ENCODING".
     */
    Bundle bundle = null;

    private boolean sslErrorBoolean = false;

    @SuppressLint("NewApi")
    private void changeTextDirection(AlertDialog.Builder alertDialogBuilder) {
        int currentapiVersion = android.os.Build.VERSION.SDK_INT;
        alertDialogBuilder.create();
        AlertDialog alert = alertDialogBuilder.show();
        if (currentapiVersion >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // The message view is looked up after show(), once the dialog's views have been set
            // up.
            TextView textView = (TextView) alert.findViewById(android.R.id.message);
            textView.setTextDirection(View.TEXT_DIRECTION_LOCALE);
        }
    }

    // 저장소 및 전화 상태 권한 허용 여부 확인 후 요청
    private void checkPermission () {
        // Runtime permissions exist only from API 23, so below that nothing is checked or
        // requested.
        if(android.os.Build.VERSION.SDK_INT >= 23){
            int readExternalPermissionCheck = cordova.getActivity().getApplicationContext().checkSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
            int writeExternalPermissionCheck = cordova.getActivity().getApplicationContext().checkSelfPermission(android.Manifest.permission.READ_EXTERNAL_STORAGE);
            int readPhoneStatePermissionCheck = cordova.getActivity().getApplicationContext().checkSelfPermission(Manifest.permission.READ_PHONE_STATE);

            // A denial of any one of the three permissions is enough to start the request flow.
            if(readExternalPermissionCheck == PackageManager.PERMISSION_DENIED || writeExternalPermissionCheck == PackageManager.PERMISSION_DENIED || readPhoneStatePermissionCheck == PackageManager.PERMISSION_DENIED) {

                boolean isRequestFalse = cordova.getActivity().shouldShowRequestPermissionRationale(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
                boolean isRequestFalse2 = cordova.getActivity().shouldShowRequestPermissionRationale(android.Manifest.permission.READ_EXTERNAL_STORAGE);
                boolean isRequestFalse3 = cordova.getActivity().shouldShowRequestPermissionRationale(Manifest.permission.READ_PHONE_STATE);

                // If none of the three needs a rationale, the request is made at once; if any of
                // them does, an explanation dialog comes first.
                if(!isRequestFalse&&!isRequestFalse2&&!isRequestFalse3){
                    cordova.requestPermissions(this,GET_CAMERA_ACTIVITY_REQUEST_CODE_DATAURL, new String[] {
                            android.Manifest.permission.WRITE_EXTERNAL_STORAGE,android.Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.READ_PHONE_STATE});
                } else {
                    new AlertDialog.Builder(new ContextThemeWrapper(cordova.getActivity(), android.R.style.Theme_DeviceDefault_Light))
                            .setTitle("권한이 필요합니다.")
                            .setMessage("로그인 기능을 위한 권한이 필요합니다. \n계속하시겠습니까?")
                            .setPositiveButton("확인", new DialogInterface.OnClickListener(){
                                @Override
                                public void onClick(DialogInterface dialog, int which){
                                    // Uses the same permission set and request code as the direct
                                    // request, so both paths report to the same branch of
                                    // onRequestPermissionResult.
                                    cordova.requestPermissions(KeisCustom.this,GET_CAMERA_ACTIVITY_REQUEST_CODE_DATAURL, new String[] {
                                            android.Manifest.permission.WRITE_EXTERNAL_STORAGE,android.Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.READ_PHONE_STATE});
                                }
                            })
                            .setNegativeButton("취소", new DialogInterface.OnClickListener(){
                                @Override
                                public void onClick(DialogInterface dialog, int which){
                                    // Declining the explanation sends the WebView back to the
                                    // site's main page.
                                    webView.loadUrl("https://m.ei.go.kr/");
                                }
                            }).create().show();
                }
            }
        }
    }


    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @SuppressLint("NewApi")
    private AlertDialog.Builder createDialog(Activity activity) {
        // Returns an unshown builder: light device-default theme on API 11 and above, the plain
        // constructor below that. Callers display it through changeTextDirection.
        AlertDialog.Builder builder = null;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            builder = new AlertDialog.Builder(activity, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        } else {
            builder = new AlertDialog.Builder(activity);
        }

        return builder;
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    @SuppressLint("InlinedApi")
    private ProgressDialog createProgressDialog(Activity activity) {
        ProgressDialog dialog = null;

        // Same theme choice as createDialog, applied from API 14.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            dialog = new ProgressDialog(activity, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        } else {
            dialog = new ProgressDialog(activity);
        }

        return dialog;
    }

    @SuppressWarnings("deprecation")
    @Override
    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        // Must run first, because it sets the cordova and webView fields that this method and
        // every callback below rely on.
        super.initialize(cordova, webView);

        // 보안라이브러리 초기화
        try {
            // Receives the SDK's detection messages; see CallbackHandler for how each message type
            // is reported.
            CallbackHandler handler = new CallbackHandler(cordova.getActivity().getApplicationContext());
            OptionElement.Builder builder = new OptionElement.Builder();
            // 탐지 이벤트를 전달 받을 Handler 설정
            builder.setHandler(handler);
            builder.setUseErrorReport(true);
            builder.setUseMemCheck(true)       // 메모리 위변조 탐지
                    .setMemCheckIntervals(60); // 탐지 주기 설정
            OptionElement option = builder.build();

            // The SDK must be initialized before getInstance below can return the manager.
            SDKManager.initialize(cordova.getActivity().getApplicationContext(), "YOUR_LICENSE_KEY", option);

            Application app = cordova.getActivity().getApplication();

            // 엔진 매니저 획득
            mSDKManager = SDKManager.getInstance();

            // 루팅 엔진 로드
            RootChecker rootchecker = null;
            try {
                // If loading the engine throws PatchRequiredException, rootchecker stays null and
                // startCheck then throws. The outer catch absorbs that, and WebView setup still
                // runs.
                rootchecker = (RootChecker)mSDKManager.getEngine(2);
            } catch (PatchRequiredException e) {
                // 로드 에러
                e.printStackTrace();
            }

            // 콜백 수신에 따른 루팅 탐지 처리
            rootchecker.startCheck(new RootCheckElement.Builder(app)
                            .setOptions(8)
                            .build(),
                    new RootCheckCallback() {
                        @Override
                        public void onCheck(int ret, RootCheckElement element, RootCheckInfo info) {

                            // A negative ret means the check did not finish, so nothing is shown.
                            if(ret < 0) {
                                // 루팅체크 실패
                                return;
                            }

                            // Rule ID 0 counts as a device that is not rooted. Any other ID logs
                            // the description, when there is one, and blocks the app with a
                            // dialog.
                            if(info.getRuleID() == 0) {
                                Log.i("telsarix", "no rooting");
                            } else {
                                if(info.getDescription() != null)
                                    Log.i("telsarix", info.getDescription());


                                // 루팅된 기기에서는 안내 후 앱 종료
                                AlertDialog.Builder dlg = createDialog(cordova.getActivity());
                                dlg.setMessage("루팅된 기기에서 사용할 수 없습니다.");
                                dlg.setTitle("고용보험 모바일");
                                // Create button for finishing this activity
                                dlg.setCancelable(false);
                                dlg.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        cordova.getActivity().finish();
                                    }
                                });
                                changeTextDirection(dlg);
                            }

                        }

                        @Override
                        public void onStop() {}
                    });
        } catch (Exception e) {
            // Any exception from SDK setup stops here, so the WebView configuration below still
            // runs.
            String errorMsg = String.valueOf(e);
        }

        // The casts here and at the client setup require Cordova's system WebView engine; any
        // other engine would throw ClassCastException.
        WebView _webView = (WebView)webView.getView();
        CordovaWebViewEngine webViewEngine = webView.getEngine();

        // Web 브라우저 설정 가져오기
        WebSettings webSettings = _webView.getSettings();

        progressDlg = createProgressDialog(cordova.getActivity());

        // Both clients extend Cordova's system clients and call super for most events, so
        // Cordova's default handling stays in place under the overrides.
        _webView.setWebChromeClient(new EimClient((SystemWebViewEngine)webViewEngine));
        _webView.setWebViewClient(new webViewClient((SystemWebViewEngine)webViewEngine));

        /**
         * load page setting
         */
        webSettings.setLoadWithOverviewMode(true); // 페이지에 맞게 이미지를 보여준다
        webSettings.setUseWideViewPort(true); // 전체 페이지를 수용하도록 설정한다
        // A fixed zoom of 100 keeps page text at its designed size whatever the system font scale.
        webSettings.setTextZoom(100);

        // web cache setting
        webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        int currentapiVersion = android.os.Build.VERSION.SDK_INT;
        if (currentapiVersion < android.os.Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        }
        // This last call decides the result, so LOAD_NO_CACHE is in effect on every API level.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        // content character encoding setting
        webSettings.setDefaultTextEncodingName("utf-8"); // web page 기본 인코딩 설정

        // Android 5.0 이상에서 https 페이지 내 http 컨텐츠 혼용 허용
        if (currentapiVersion >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        // 기본 설정을 담기 위한 bundle
        bundle = new Bundle();
        //key : 컨텐츠 인코딩 설정
        bundle.putString("ENCODING", "UTF-8");

        // Page scripts reach these three objects through the global names KSHybrid_Android,
        // MTranskey and OnePass.
        KHjs = new KSW_JS_Extention(cordova.getActivity(), _webView, bundle);
        TJs = new TranskeyJSExtention(cordova.getActivity(), _webView);
        OnePassJSExtention OPJs = new OnePassJSExtention(cordova.getActivity(), _webView);
        _webView.addJavascriptInterface(KHjs, "KSHybrid_Android");
        _webView.addJavascriptInterface(TJs, "MTranskey");
        _webView.addJavascriptInterface(OPJs, "OnePass");

        // keis-ei-mobile 스킴으로 전달된 intent인 경우 메인 페이지를 로딩
        Intent intent = cordova.getActivity().getIntent();
        // Only a launch intent whose data uses the keis-ei-mobile scheme changes the first page;
        // any other intent leaves Cordova's start page in place.
        if (null != intent) {
            Uri data = intent.getData();
            if (null != data && TextUtils.equals(data.getScheme(), "keis-ei-mobile")) {
                webView.loadUrl("https://m.ei.go.kr/");
            }
        }
        // 세로모드 고정
        cordova.getActivity().setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Sends activity results to this plugin.
        cordova.setActivityResultCallback(this);
    }

    @Override
    public void onNewIntent(Intent intent) {
        // keis-ei-mobile 스킴으로 전달된 intent인 경우 메인 페이지를 로딩
        if (null != intent) {
            // Same scheme test as in initialize, applied to intents that reach the running
            // activity.
            Uri data = intent.getData();
            if (null != data && TextUtils.equals(data.getScheme(), "keis-ei-mobile")) {
                if (webView != null) {
                    // The false argument tells Cordova not to recreate plugins while loading the
                    // main page.
                    webView.loadUrlIntoView("https://m.ei.go.kr/", false);
                }
                // A matching intent returns here without calling super; other intents go on to
                // Cordova's default handling.
                return;
            }
        }
        super.onNewIntent(intent);
    }

    /**
     * Replaces the browser's JavaScript dialogs with native ones and ties the shared progress
     * spinner to load progress.
     */
    public class EimClient extends SystemWebChromeClient {

        public EimClient(SystemWebViewEngine parentEngine) {
            super(parentEngine);
        }

        @Override
        public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {

            AlertDialog.Builder dlg = createDialog(cordova.getActivity());
            dlg.setMessage(message);
            dlg.setTitle("고용보험 모바일");
            dlg.setCancelable(false);
            dlg.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    result.confirm();
                }
            });
            changeTextDirection(dlg);

            return true;
        }

        @Override
        public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {

            AlertDialog.Builder dlg = createDialog(cordova.getActivity());
            dlg.setMessage(message);
            dlg.setTitle("고용보험 모바일");
            dlg.setCancelable(false);
            dlg.setPositiveButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    result.cancel();
                }
            }).setNegativeButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    result.confirm();
                }
            });
            changeTextDirection(dlg);

            return true;
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);

            try {
                // At 100 the spinner is dismissed. Any lower value sets the spinner up again and
                // calls show(), so partial updates keep it visible. Any exception from showing or
                // dismissing is ignored, so page loading is not interrupted.
                if (newProgress == 100) {
                    progressDlg.dismiss();
                } else {
                    progressDlg.setMessage("고용보험 모바일");
                    progressDlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    progressDlg.setIndeterminate(true);
                    progressDlg.show();
                }
            } catch (Exception e) {

            }

        }
    }

    /**
     * Triggers the permission check for two URL markers and swaps load failures for a bundled
     * error page.
     */
    public class webViewClient extends SystemWebViewClient {

        public webViewClient(SystemWebViewEngine parentEngine) {
            super(parentEngine);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // The check runs both here and in shouldOverrideUrlLoading, so a navigation seen by
            // either callback is covered. checkPermission does nothing when all three permissions
            // are already granted.
            if (url.indexOf("lgLogList210") > -1 || url.indexOf("lgLogList211") > -1) {
                checkPermission();
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Super is not called, so the failed page is replaced by the error page in the app's
            // bundled assets.
            view.loadUrl("file:///android_asset/www/error.html");
        }

        @Override
        public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
            super.onReceivedHttpAuthRequest(view, handler, host, realm);
        }

        @Override
        public void onReceivedSslError(WebView view, final SslErrorHandler handler, final SslError error){
            super.onReceivedSslError(view, handler, error);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (url.indexOf("lgLogList210") > -1 || url.indexOf("lgLogList211") > -1) {
                checkPermission();
            }
            // The permission check is only a side effect; whether to load the URL is still decided
            // by Cordova's client.
            return super.shouldOverrideUrlLoading(view, url);
        }
    }

    @Override
    public void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only answers to this plugin's own permission request are handled; other request codes
        // are ignored.
        if (requestCode == GET_CAMERA_ACTIVITY_REQUEST_CODE_DATAURL) {
            boolean check_result = false;
            // 모든 퍼미션 허용을 체크합니다.
            for (int i = 0; i < permissions.length; i++) {
                // check_result becomes true when any entry is not granted. For example, results
                // [GRANTED, DENIED, GRANTED] set it to true and show the settings dialog. An empty
                // grantResults, as in an interrupted request, is also treated as a denial.
                if (grantResults.length > 0 && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    // 권한이 잘 있다면 여기
                    int readExternalPermissionCheck = ContextCompat.checkSelfPermission(cordova.getActivity().getApplicationContext(), android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    int writeExternalPermissionCheck = ContextCompat.checkSelfPermission(cordova.getActivity().getApplicationContext(), android.Manifest.permission.READ_EXTERNAL_STORAGE);
                    int readPhoneStatePermissionCheck = ContextCompat.checkSelfPermission(cordova.getActivity().getApplicationContext(), android.Manifest.permission.READ_PHONE_STATE);
                } else {
                    check_result = true;
                }
            }

            if (check_result) {
                AlertDialog.Builder dialog = createDialog(cordova.getActivity());
                dialog.setTitle("앱 권한");
                dialog.setMessage("해당 앱의 원할한 기능을 이용하시려면 애플리케이션 정보>권한> 에서 모든 권한을 허용해 주십시오");
                dialog.setPositiveButton("권한설정", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The "package:" URI with this app's name opens the app's own details
                        // screen in system settings, where permissions can be granted by hand.
                        Intent appDetail = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS).setData(Uri.parse("package:" + cordova.getContext().getPackageName()));
                        cordova.getActivity().startActivity(appDetail);
                        // cancel() fires the cancel listener below, so this button and the other
                        // one both end by reloading the main page.
                        dialog.cancel();
                    }
                });
                dialog.setNegativeButton("취소", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });

                //설정에서 권한 부여 거절시 refresh 추가
                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        dialog.dismiss();
                        webView.loadUrl("https://m.ei.go.kr/");
                    }
                });

                dialog.show();
            }
        }
    }

    /**
     * invoke from Activity's onDestroy method
     */
    @Override
    public void onDestroy() {
    }

    /**
     * Synchronized, so concurrent callers enter one at a time. The observer clears mSDKManager
     * only when unloading reports 0; any other code leaves the field set.
     */
    public synchronized void unloadMSDK() {
        mSDKManager.unloadAll(new TaskObserver() {
            @Override
            public void done(int ret) {
                if(ret == 0) //0 is success
                    mSDKManager = null;
            }
        });
    }

    /**
     * Static, so it holds no reference to the plugin instance; it receives the SDK's detection
     * messages through the handler given in initialize.
     */
    private static class CallbackHandler extends Handler {
        Context context;

        CallbackHandler(Context context) {
            this.context = context;
        }

        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);


            AppCheck appCheck;
            try {
                // A message whose obj is not an AppCheck is logged as a warning and dropped.
                appCheck = (AppCheck) message.obj;
            } catch (ClassCastException e1) {
                Log.w(TAG, "AppCheck obj is invalid");
                return;
            }

            String tag = TAG + ":AppCheck";
            String description;
            // The message's what value selects the check type. Each branch turns the result into a
            // description or logs an error and returns. For example, what 2003 with result 5 gives
            // "Memory check result: ALTERED: 5".
            switch (message.what) {
                case 2002 : // 어플리케이션 위/변조 탐지
                    int appcheckresult = appCheck.getResult(); // 어플리케이션 위/변조 탐지결과
                    // These five result values are the only ones mapped to text; any other value
                    // is logged as an error and nothing more is reported.
                    if (appcheckresult == 1) {
                        description = "AppState Check result: TAMPERD";
                    } else if (appcheckresult == 0) {
                        description = "AppState Check result: NORMAL";
                    } else if (appcheckresult == -1) {
                        description = "AppState Check result: NOT AVAILABLE";
                    } else if (appcheckresult == -2) {
                        description = "AppState Check result: GET DATA FAIL";
                    } else if (appcheckresult == -3) {
                        description = "AppState Check result: INVALID DATA";
                    } else {
                        Log.e(tag, "AppState Check result error : " + appcheckresult);
                        return;
                    }
                    break;
                case 2003 : // 메모리 탐지
                    int memcheckresult = appCheck.getResult(); // 0 이면 정상, 0보다 크면 메모리 위변조
                    if (memcheckresult == 0) {
                        description = "Memory check result: NORMAL";
                    } else if (memcheckresult > 0) {
                        description = "Memory check result: ALTERED: " + memcheckresult;
                    } else {
                        Log.e(tag, "Memory check result error : " + memcheckresult);
                        return;
                    }
                    break;
                case 2001 : // API 후킹 탐지
                    int hookingresult = appCheck.getResult(); // API 후킹 탐지결과
                    if (hookingresult == 0) {
                        description = "API Hooking check result: NORMAL";
                    } else if (hookingresult > 0) {
                        description = "API Hooking check result: HOOKED : " + hookingresult;
                    } else {
                        Log.e(tag, "API Hooking check result error : " + hookingresult);
                        return;
                    }
                    break;
                default :
                    Log.e(tag, "AppCheck type error");
                    return;
            }
            // Every recognized result, NORMAL included, is logged at error level; no other action
            // is taken on any detection.
            Log.e(tag, description);
        }
    }
}

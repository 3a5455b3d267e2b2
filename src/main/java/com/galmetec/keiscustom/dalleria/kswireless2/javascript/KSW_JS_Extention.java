package com.galmetec.keiscustom.dalleria.kswireless2.javascript;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.selvetra.ks.d;
import com.selvetra.ks.m;
import com.selvetra.ks.s;
import com.galmetec.keiscustom.dalleria.kswireless2.Exception.KSW_Exception;
import com.galmetec.keiscustom.dalleria.kswireless2.activity.KSW_Activity_AutoSign;
import com.galmetec.keiscustom.dalleria.kswireless2.activity.KSW_Activity_CertList;
import com.galmetec.keiscustom.dalleria.kswireless2.activity.KSW_Activity_ICRSImportCert;
import com.galmetec.keiscustom.dalleria.kswireless2.encdec.KSW_Dec;
import com.galmetec.keiscustom.dalleria.kswireless2.encdec.KSW_Enc;
import com.galmetec.keiscustom.dalleria.kswireless2.encdec.KSW_EncDecDB;
import com.galmetec.keiscustom.dalleria.kswireless2.encdec.KSW_EncDecManager;
import com.galmetec.keiscustom.dalleria.kswireless2.util.KSW_AutoSignManager;
import com.galmetec.keiscustom.dalleria.kswireless2.util.KSW_CertificateListLoader;
import com.galmetec.keiscustom.dalleria.kswireless2.util.KSW_Filter;
import com.galmetec.keiscustom.dalleria.kswireless2.util.KSW_Json;
import com.galmetec.keiscustom.dalleria.kswireless2.util.KSW_Value;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every call uses the activity, WebView and bundle given at construction, and the class keeps no
 * other instance state. State that lasts across calls lives in that bundle and in the static
 * managers and filters the methods update.
 */
public final class KSW_JS_Extention {

    /**
     * Every callback is loaded here, because each loadUrl helper builds a javascript: URL and
     * passes it to this view. It must therefore be the WebView showing the page that called in.
     */
    WebView webView = null;
    /**
     * This bundle is shared by all calls and attached as the BUNDLE extra of each started
     * activity. Keys written by one call stay until another call overwrites them; for example, IDN
     * set by EVID1 is still present when EVID2 runs, because EVID2 never writes it.
     */
    Bundle bundle = null;
    /**
     * Posts work to the UI thread, starts the certificate activities, and serves as the context
     * for the encryption, decryption and certificate-list objects.
     */
    Activity activity = null;

    /**
     * All three references must be non-null, since every bridge method uses activity without a
     * check and most also use bundle or webView directly.
     */
    public KSW_JS_Extention(Activity activity, WebView webView, Bundle bundle) {
        this.webView = webView;
        this.bundle = bundle;
        this.activity = activity;
    }

    /**
     * 1개의 리턴 값이 있는 경우에 javascript function 호출
     *
     * @param CALLBACK_NAME
     * @param RETURN1
     *
     */

    private void loadUrl(String CALLBACK_NAME, String RETURN1) {
        // For callback "cb" and value "3" the URL becomes javascript:cb('3'), with the value
        // inside single quotes. The DEC and ENC paths URL-encode their results first, and
        // URLEncoder turns a single quote into %27. If loading throws, the exception is logged
        // under tag ksw and the page gets no callback.
        try {
            webView.loadUrl("javascript:" + CALLBACK_NAME + "('" + RETURN1 + "')");
        } catch (Exception e) {
            Log.e("ksw", e.getMessage());
        }
    }

    /**
     * <p>
     * 4개의 리턴 값(Json)과 function option 값이 있는 경우에 javascript function 호출
     * </p>
     *
     * @param CALLBACK_NAME
     * @param RETURN1
     * @param RETURN2
     * @param RETURN3
     * @param RETURN4
     * @param OPTIONS
     */

    private void loadUrl_Aop(String CALLBACK_NAME, String RETURN1, String RETURN2, String RETURN3, String RETURN4,
                             String OPTIONS) {
        // If building the JSON or loading the URL throws, the exception is logged and swallowed,
        // so the page receives no callback at all.
        try {

            // The four values are packed into one JSON string. The third slot carries "1" on
            // success or an error code on failure, except in the options form of CERT_COUNT, where
            // it carries the count; the first slot carries the payload, if any.
            String result = KSW_Json.makeJsonResult(RETURN1, RETURN2, RETURN3, RETURN4);

            // The page function receives two string arguments: the JSON result and the OPTIONS
            // text exactly as the page sent it.
            webView.loadUrl("javascript:" + CALLBACK_NAME + "('" + result + "','" + OPTIONS + "')");
        } catch (Exception e) {
            Log.e("ksw", e.getMessage());
        }
    }

    /**
     * <p>
     * 1개의 리턴 값과 function option 값이 있는 경우에 javascript function 호출
     * </p>
     *
     * @param CALLBACK_NAME
     * @param RETURN1
     * @param OPTIONS
     */

    private void loadUrl_op(String CALLBACK_NAME, String RETURN1, String OPTIONS) {
        try {
            // Same as loadUrl but with a second argument, so the page receives (result, options)
            // with options echoed back unchanged.
            webView.loadUrl("javascript:" + CALLBACK_NAME + "('" + RETURN1 + "','" + OPTIONS + "')");
        } catch (Exception e) {
            Log.e("ksw", e.getMessage());
        }
    }

    /**
     * Turns the page's OPTIONS JSON into bundle flags and static certificate filters, storing
     * OPTIONS itself first, unchanged, on every path. Afterwards CACHECERTFILTER and AUTOSIGN
     * always hold "true" or "false", which is why callers can call equals on
     * bundle.getString("AUTOSIGN") without a null check.
     */
    private void setOptions(String options, Bundle bundle) {
        String autosign = "false";

        bundle.putString("OPTIONS", options);

		/*
         * 사용자 option 값 JSONObject 형태로 파싱
		 */
        String cacheCertFilter = "false";
        JSONObject jo; // JSONObject

        // Serves as a flag: it stays 1 when parsing succeeds and is set to 0 by the catch below.
        // When it is 0 the per-key reads are skipped, so the null jo is never used.
        int err_count = 1;

        try {
            // Text that is not a JSON object, such as an empty string or a plain word, goes to the
            // catch. That path sets CACHECERTFILTER to "false", sets AUTOSIGN to "false" and
            // clears both filters.
            jo = new JSONObject(options);
        } catch (JSONException e) {
            cacheCertFilter = "false";
            bundle.putString("CACHECERTFILTER", cacheCertFilter);

            autosign = "false";
            bundle.putString("AUTOSIGN", autosign);

            KSW_Filter.setIssuerCertFilter("");

            KSW_Filter.setPolicyOidCertFilter("");

            err_count = 0;
            jo = null;
        }

        if (err_count == 1) {
            // CACHECERTFILTER 없을경우 true
            try {
                // The default here differs from the parse-failure path: a missing key or any value
                // other than "false" gives "true". So {} yields CACHECERTFILTER "true", and only
                // {"cacheCertFilter":"false"} turns it off.
                String cache = jo.getString("cacheCertFilter");

                if (cache == null || cache.equals("") || cache.equals("true")) {
                    cacheCertFilter = "true"; //
                } else if (cache.equals("false")) {
                    cacheCertFilter = "false";
                } else {
                    cacheCertFilter = "true";
                }
            } catch (JSONException e) {
                cacheCertFilter = "true";
            }

            // AUTOSIGN 없을경우 false, "3" 인 경우에만 true
            try {
                // Only the exact text "3" turns auto-sign on; "true", "1" or a missing key all
                // give "false". For example, {"autosign":"3"} stores AUTOSIGN "true".
                String auto = jo.getString("autosign");

                if (auto == null || auto.equals("") || !auto.equals("3")) {
                    autosign = "false"; //
                } else if (auto.equals("3")) {
                    autosign = "true";
                }
            } catch (JSONException e) {
                autosign = "false";
            }

            bundle.putString("CACHECERTFILTER", cacheCertFilter);

            bundle.putString("AUTOSIGN", autosign);

            try {
                // A non-empty issuerCertFilter is handed to KSW_Filter as is. An empty or missing
                // value clears the filter, so options without this key also drop a filter set by
                // an earlier call.
                String issuercertfilter = jo.getString("issuerCertFilter");

                if (issuercertfilter == null || issuercertfilter.equals("")) {
                    KSW_Filter.setIssuerCertFilter("");
                } else {
                    KSW_Filter.setIssuerCertFilter(issuercertfilter);
                }

            } catch (JSONException e) {
                KSW_Filter.setIssuerCertFilter("");
            }

            try {
                // Handled like the issuer filter: a non-empty value is stored, and an empty or
                // missing value clears it.
                String policyoidcertfilter = jo.getString("policyOidCertFilter");

                if (policyoidcertfilter == null || policyoidcertfilter.equals("")) {
                    KSW_Filter.setPolicyOidCertFilter("");
                } else {
                    KSW_Filter.setPolicyOidCertFilter(policyoidcertfilter);
                }

            } catch (JSONException e) {
                KSW_Filter.setPolicyOidCertFilter("");
            }
        }
    }

    // 인증서 개수
    // @JavascriptInterface 메서드 어노테이션이 붙은 메서드만 ,HTML 로 부터 실행될수 있다.
    @JavascriptInterface
    public void CERT_COUNT(final String CALLBACK_NAME) {
        // Both static filters are cleared before loading, so this call starts without whatever
        // issuer or policy filter an earlier options call set.
        KSW_Filter.setIssuerCertFilter("");
        KSW_Filter.setPolicyOidCertFilter("");

        // The list is loaded on the thread that invoked the bridge method, before anything is
        // posted. Only the final count, captured in a final int, is carried over to the UI thread.
        final int CERT_COUNT = KSW_CertificateListLoader.getInstance().getCertificateList(activity).size();

        // 인증서개수 처리부분
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The count is sent as decimal text; for example, two certificates give
                // javascript:NAME('2'), where NAME is the page's callback.
                loadUrl(CALLBACK_NAME, Integer.toString(CERT_COUNT));
            }
        });
    }

    /**
     * 복호화 ENC : 암호화 함수 DEC : 복호화 함수
     *
     * @param ENC_DATA
     * @param CALLBACK_NAME
     */

    @JavascriptInterface
    public void DEC(final String ENC_DATA, final String CALLBACK_NAME) {
        // The work is posted to the UI thread because WebView.loadUrl must be called there, and
        // bridge methods are invoked on a separate thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                try {

                    String RESULT_DECFNC = "";

                    // The page sends URL-encoded ciphertext, which is decoded with the KSW_Value
                    // encoding before decryption. A malformed % sequence throws
                    // IllegalArgumentException, which is reported below as -4223.
                    String URL_DECODE_ENC_DATA = URLDecoder.decode(ENC_DATA, KSW_Value.getEncoding());

                    // A new KSW_Dec is built for each call. Its failures arrive as KSW_Exception,
                    // and the exception's message is forwarded to the page as the error value.
                    RESULT_DECFNC = new KSW_Dec(activity).decFnc(URL_DECODE_ENC_DATA);

                    // URLEncoder writes spaces as "+", and this replace turns them into %20, while
                    // a literal plus was already encoded as %2B. For example, "a b+c" becomes
                    // "a+b%2Bc" and then "a%20b%2Bc", which JavaScript decodeURIComponent restores
                    // exactly.
                    String EncodingResult = URLEncoder.encode(RESULT_DECFNC, KSW_Value.getEncoding()).replace("+", "%20");

                    loadUrl(CALLBACK_NAME, EncodingResult);

                } catch (KSW_Exception e) { // 복호화에서 오류가 발생할 경우

                    // Errors are not sent to the caller's callback but to a page function named
                    // errChk, so any page using this method needs that function.
                    loadUrl("errChk", e.getMessage());

                } catch (UnsupportedEncodingException | IllegalArgumentException e) { // 파라미터를 읽어과정에서

                    // 오류가
                    // 발생할 수 있다

                    loadUrl("errChk", Integer.toString(-4223));

                }

            }
        });
    }

    /**
     * <p>
     * Decryption ENC : 암호화 함수 DEC : 복호화 함수
     * </p>
     *
     * @param ENC_DATA
     * @param CALLBACK_NAME
     * @param OPTIONS
     */

    @JavascriptInterface
    public void DEC_AOP(final String ENC_DATA, final String CALLBACK_NAME, final String OPTIONS) {
        // Unlike DEC, every outcome goes to the caller's callback as JSON: "1" or an error code in
        // the third slot, with OPTIONS echoed back.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {

                    // Null, empty and the literal texts "undefined" and "null" are all rejected.
                    // The thrown IOException only serves to reach the shared catch that reports
                    // -4223.
                    if (ENC_DATA == null || ENC_DATA.equals("") || ENC_DATA.equals("undefined")
                            || ENC_DATA.equals("null")) {
                        throw new IOException(Integer.toString(-4223));
                    }

                    String RESULT_DECFNC;

                    // The one-argument URLDecoder.decode and URLEncoder.encode are used here, and
                    // they apply the platform default charset rather than KSW_Value.getEncoding()
                    // as DEC and DEC_OP do.
                    String URLDECODE_ENC_DATA = URLDecoder.decode(ENC_DATA);

                    RESULT_DECFNC = URLEncoder.encode(new KSW_Dec(activity).decFnc(URLDECODE_ENC_DATA.toString()));

                    // The same space handling as in DEC: each "+" from the encoder becomes %20.
                    String EncodingResult = RESULT_DECFNC.toString().replace("+", "%20");

                    loadUrl_Aop(CALLBACK_NAME, EncodingResult, "", "1", "", OPTIONS);

                } catch (KSW_Exception e) {

                    // The KSW_Exception message takes the third slot, where "1" would stand on
                    // success, and the first slot stays empty.
                    loadUrl_Aop(CALLBACK_NAME, "", "", e.getMessage(), "", OPTIONS);

                } catch (IOException | IllegalArgumentException e) {

                    loadUrl_Aop(CALLBACK_NAME, "", "", Integer.toString(-4223), "", OPTIONS);

                }

            }
        });
    }

    /**
     * <p>
     * 복호화 결과와 option 값을 callback 으로 전달
     * </p>
     *
     * @param ENC_DATA
     * @param CALLBACK_NAME
     * @param OPTIONS
     */

    @JavascriptInterface
    public void DEC_OP(final String ENC_DATA, final String CALLBACK_NAME, final String OPTIONS) {
        // Like DEC, except that both the result and the errChk error are followed by the OPTIONS
        // text as a second callback argument.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                try {

                    String RESULT_DECFNC = "";

                    String URL_DECODE_ENC_DATA = URLDecoder.decode(ENC_DATA, KSW_Value.getEncoding());

                    RESULT_DECFNC = new KSW_Dec(activity).decFnc(URL_DECODE_ENC_DATA);

                    String EncodingResult = URLEncoder.encode(RESULT_DECFNC, KSW_Value.getEncoding()).replace("+", "%20");

                    loadUrl_op(CALLBACK_NAME, EncodingResult, OPTIONS);

                } catch (KSW_Exception e) { // 복호화에서 오류가 발생할 경우

                    // Errors again go to errChk rather than to CALLBACK_NAME, now with OPTIONS
                    // appended.
                    loadUrl_op("errChk", e.getMessage(), OPTIONS);

                } catch (UnsupportedEncodingException | IllegalArgumentException e) { // 파라미터를 읽어과정에서

                    // 오류가
                    // 발생할 수 있다

                    loadUrl_op("errChk", Integer.toString(-4223), OPTIONS);
                }
            }
        });
    }

    /**
     * <p>
     * Synchronized parameter 3개 리턴값 Json처리
     * </p>
     *
     * @param ENC_DATA
     * @param CALLBACK_NAME
     * @param OPTIONS
     *
     * @return Json (복호화 결과, 결과 코드)
     */
    @JavascriptInterface
    public String DEC_SOP(String ENC_DATA, String CALLBACK_NAME, String OPTIONS) {

        // Runs synchronously on the calling bridge thread and returns the JSON to the script
        // instead of calling back. CALLBACK_NAME and OPTIONS are checked for emptiness and have no
        // other effect on the result.
        String decKey_SOP = "";

        // The checks run in a fixed order and the first failure wins. Empty data gives -4218 even
        // if the name and options are also empty; next, an empty name gives -4224, and then empty
        // options give -4225.
        if (ENC_DATA == null || ENC_DATA.equals("")) {

            return KSW_Json.makeJsonResult("", "", Integer.toString(-4218), "");

        } else if (CALLBACK_NAME == null || CALLBACK_NAME.equals("")) {

            return KSW_Json.makeJsonResult("", "", Integer.toString(-4224), "");

        } else if (OPTIONS == null || OPTIONS.equals("")) {

            return KSW_Json.makeJsonResult("", "", Integer.toString(-4225), "");

        } else {

            KSW_Dec kDec = new KSW_Dec(activity);

            try {
                // On success the first slot holds the decrypted text, URL-encoded with spaces as
                // %20, and the third slot holds "1", matching the layout of the AOP callbacks.
                decKey_SOP = KSW_Json.makeJsonResult(

                        // 복호화 된 데이터 return으로 wrapping
                        URLEncoder.encode(kDec.decFnc(URLDecoder.decode(ENC_DATA, KSW_Value.getEncoding())), KSW_Value.getEncoding()).replace(
                                "+", "%20"),

                        // 공백데이터 return으로 wrapping
                        "",

                        // 정상 return 값
                        "1",

                        "");

            } catch (UnsupportedEncodingException e) {

                // Reached when the charset named by KSW_Value is not supported by the runtime; the
                // reply carries -4223.
                decKey_SOP = KSW_Json.makeJsonResult("", "", Integer.toString(-4223), "");

            } catch (KSW_Exception e) {

                // The KSW_Exception message is placed in both the third and the fourth slots here,
                // whereas ENC_SOP fills only the third.
                decKey_SOP = KSW_Json.makeJsonResult("", "", e.getMessage(), e.getMessage());

            }

            return decKey_SOP;

        }

    }

    /**
     * <p>
     * Session Key 삭제
     * </p>
     *
     * @param SESSION_ID
     */

    @JavascriptInterface
    public void DELETE_SID(final String SESSION_ID) {
        // The database change is posted to the UI thread, so it happens after this bridge method
        // returns, and no reply reaches the page.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // A null id is ignored. An empty id means delete every entry, and any other text
                // removes only the entry stored under that id.
                if (SESSION_ID == null) {
                    return;
                }

                if (SESSION_ID.equals("")) {

                    KSW_EncDecDB.getInstance().deleteAllValue();

                } else {

                    KSW_EncDecDB.getInstance().deleteValue(SESSION_ID);

                }
            }
        });
    }

    /**
     * 암호화 ENC : 암호화 함수 DEC : 복호화 함수
     *
     * @param PLAIN_DATA
     * @param CALLBACK_NAME
     */

    @JavascriptInterface
    public void ENC(final String PLAIN_DATA, final String CALLBACK_NAME) {
        // Follows the same decode, encode and errChk routing as DEC, with KSW_Enc in place of
        // KSW_Dec.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                try {

                    String RESULT_ENCFNC = "";

                    // The plain text must arrive URL-encoded. A raw "+" is read as a space, and a
                    // "%" not followed by two hex digits throws IllegalArgumentException, reported
                    // to errChk as -4223.
                    String DECODE_PLAIN_DATA = URLDecoder.decode(PLAIN_DATA, KSW_Value.getEncoding());

                    // Encryption failures arrive as KSW_Exception, and the exception's message is
                    // sent to errChk unchanged.
                    RESULT_ENCFNC = new KSW_Enc(activity).encFnc(DECODE_PLAIN_DATA);
                    String EncodingResult = URLEncoder.encode(RESULT_ENCFNC, KSW_Value.getEncoding()).replace("+", "%20");

                    loadUrl(CALLBACK_NAME, EncodingResult);

                } catch (KSW_Exception e) { // 암호화에서 오류가 발생할 경우

                    loadUrl("errChk", e.getMessage());

                } catch (UnsupportedEncodingException | IllegalArgumentException e) { // 파라미터를 읽어과정에서

                    // 오류가
                    // 발생할 수 있다

                    loadUrl("errChk", Integer.toString(-4223));
                }
            }
        });
    }

    /**
     * <p>
     * Encryption ENC : 암호화 함수 DEC : 복호화 함수
     * </p>
     *
     * @param PLAIN_DATA
     * @param CALLBACK_NAME
     * @param OPTIONS
     */

    @JavascriptInterface
    public void ENC_AOP(final String PLAIN_DATA, final String CALLBACK_NAME, final String OPTIONS) {
        // Applies the same guard and JSON reply as DEC_AOP to encryption, so every outcome reaches
        // CALLBACK_NAME and none goes to errChk.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {

                    if (PLAIN_DATA == null || PLAIN_DATA.equals("") || PLAIN_DATA.equals("undefined")
                            || PLAIN_DATA.equals("null")) {
                        throw new IOException(Integer.toString(-4223));

                    }

                    String RESULT_ENCFNC;

                    // The one-argument decode and encode apply the platform default charset here
                    // instead of KSW_Value.getEncoding().
                    String DECODE_PLAIN_DATA = URLDecoder.decode(PLAIN_DATA);

                    RESULT_ENCFNC = URLEncoder.encode(new KSW_Enc(activity).encFnc(DECODE_PLAIN_DATA.toString()));

                    String EncodingResult = RESULT_ENCFNC.toString().replace("+", "%20");

                    // On success the encoded ciphertext is in slot one and "1" in slot three, with
                    // OPTIONS echoed as the second argument.
                    loadUrl_Aop(CALLBACK_NAME, EncodingResult, "", "1", "", OPTIONS);

                } catch (KSW_Exception e) {

                    loadUrl_Aop(CALLBACK_NAME, "", "", e.getMessage(), "", OPTIONS);

                } catch (IOException | IllegalArgumentException e) {

                    // Empty, "undefined" or "null" input and malformed escapes all end here with
                    // -4223.
                    loadUrl_Aop(CALLBACK_NAME, "", "", Integer.toString(-4223), "", OPTIONS);

                }

            }
        });
    }

    /**
     * 암호화 ENC : 암호화 함수 DEC : 복호화 함수
     *
     * @param PLAIN_DATA
     * @param CALLBACK_NAME
     * @param OPTIONS
     */

    @JavascriptInterface
    public void ENC_OP(final String PLAIN_DATA, final String CALLBACK_NAME, final String OPTIONS) {
        // Mirrors DEC_OP for encryption: the result plus OPTIONS goes to CALLBACK_NAME, and errors
        // plus OPTIONS go to errChk.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                try {

                    String RESULT_ENCFNC = "";

                    String DECODE_PLAIN_DATA = URLDecoder.decode(PLAIN_DATA, KSW_Value.getEncoding());

                    RESULT_ENCFNC = new KSW_Enc(activity).encFnc(DECODE_PLAIN_DATA);
                    String EncodingResult = URLEncoder.encode(RESULT_ENCFNC, KSW_Value.getEncoding()).replace("+", "%20");

                    loadUrl_op(CALLBACK_NAME, EncodingResult, OPTIONS);

                } catch (KSW_Exception e) { // 암호화에서 오류가 발생할 경우

                    loadUrl_op("errChk", e.getMessage(), OPTIONS);

                } catch (UnsupportedEncodingException | IllegalArgumentException e) { // 파라미터를 읽어과정에서

                    // 오류가
                    // 발생할 수 있다

                    loadUrl_op("errChk", Integer.toString(-4223), OPTIONS);

                }

            }
        });
    }

    /**
     * <p>
     * Synchronized parameter 3개 리턴값 Json처리
     * </p>
     *
     * @param PLAIN_DATA
     * @param CALLBACK_NAME
     * @param OPTIONS
     *
     * @return Json (암호화 결과, 결과 코드)
     */
    @JavascriptInterface
    public String ENC_SOP(String PLAIN_DATA, String CALLBACK_NAME, String OPTIONS) {

        // A synchronous counterpart of ENC_AOP that returns the JSON instead of calling back. The
        // guard order and codes match DEC_SOP, except that empty plain text yields -4220.
        String encKey_SOP = "";

        if (PLAIN_DATA == null || PLAIN_DATA.equals("")) {

            return KSW_Json.makeJsonResult("", "", Integer.toString(-4220), "");

        } else if (CALLBACK_NAME == null || CALLBACK_NAME.equals("")) {

            return KSW_Json.makeJsonResult("", "", Integer.toString(-4224), "");

        } else if (OPTIONS == null || OPTIONS.equals("")) {

            return KSW_Json.makeJsonResult("", "", Integer.toString(-4225), "");

        } else {
            try {

                // Decoding, encryption and encoding are nested in one expression, so a failure in
                // any of them skips this assignment, and one of the catches below sets the result.
                encKey_SOP = KSW_Json.makeJsonResult(

                        // 암호화 된 데이터 return으로 wrapping
                        URLEncoder.encode(new KSW_Enc(activity).encFnc(URLDecoder.decode(PLAIN_DATA, KSW_Value.getEncoding())),
                                KSW_Value.getEncoding()).replace("+", "%20"),

                        // 공백데이터 return으로 wrapping
                        "",

                        // 정상 return 값
                        "1",

                        "");

            } catch (KSW_Exception e) {

                // Unlike DEC_SOP, the error message fills only the third slot, and the fourth
                // stays empty.
                encKey_SOP = KSW_Json.makeJsonResult("", "", e.getMessage(), "");

            } catch (UnsupportedEncodingException e) {

                encKey_SOP = KSW_Json.makeJsonResult("", "", Integer.toString(-4223), "");

            }

            return encKey_SOP;

        }

    }

    /**
     * @param PLAINTEXT
     * @param CHARSET
     * @param CALLBACK_NAME
     * @param SERVERCERT
     * @param IDN
     */

    @JavascriptInterface
    public void EVID1(String PLAINTEXT, String CHARSET, String CALLBACK_NAME, String SERVERCERT, String IDN) {

        // No callback is made here on success. The request is written into the shared bundle, and
        // the certificate list is started for a result with request code 0.
        try {

            // Only the plain text is URL-decoded; CHARSET, SERVERCERT and IDN are stored exactly
            // as passed. If decoding fails, the activity is not started.
            String URLDEC_PLAINTEXT = URLDecoder.decode(PLAINTEXT, KSW_Value.getEncoding());

            Intent intent = new Intent(activity, KSW_Activity_CertList.class);

            // Bundle bundle 으로 화면의 이동시 인자를 전달 할수 있다.
            // bundle 로 Intent 인자를 전달한다.
            bundle.putString("CATEGORY", "util");
            // CATEGORY, FUNCTION and RETURNTYPE identify the request to the started activity. This
            // method writes util, evid1 and natural, while the matching _AOP method writes aop as
            // RETURNTYPE.
            bundle.putString("FUNCTION", "evid1");
            bundle.putString("RETURNTYPE", "natural");
            bundle.putString("PLAINTEXT", URLDEC_PLAINTEXT);
            bundle.putString("ENCODING", CHARSET);
            bundle.putString("CALLBACK_NAME", CALLBACK_NAME);
            bundle.putString("SERVERCERT", SERVERCERT);
            bundle.putString("IDN", IDN);
            // The non-options forms set OPTIONS to empty and both flags to "false" directly
            // instead of calling setOptions. This overwrites flags left by an earlier _AOP call,
            // so auto-sign is never chosen here.
            bundle.putString("OPTIONS", "");
            bundle.putString("CACHECERTFILTER", "false");
            bundle.putString("AUTOSIGN", "false");

            // The bundle is attached under the extra key BUNDLE, the same key every
            // activity-starting method in this class uses.
            intent.putExtra("BUNDLE", bundle);

            activity.startActivityForResult(intent, 0);

        } catch (UnsupportedEncodingException e) { // 파라미터를 읽어과정에서 오류가 발생할수 있다
            // Reached when the KSW_Value charset is unsupported: the activity is not started, and
            // errChk receives -4223.
            loadUrl("errChk", Integer.toString(-4223));
        }

    }

    /**
     * @param PLAINTEXT
     * @param CHARSET
     * @param CALLBACK_NAME
     * @param SERVERCERT
     * @param IDN
     * @param OPTIONS
     */

    @JavascriptInterface
    public void EVID1_AOP(String PLAINTEXT, String CHARSET, String CALLBACK_NAME, String SERVERCERT, String IDN,
                          String OPTIONS) {

        // The options-aware form of EVID1: it fills the same keys with RETURNTYPE "aop", lets
        // setOptions add OPTIONS and the flags, and then picks which activity to start.
        try {

            String URLDEC_PLAINTEXT = URLDecoder.decode(PLAINTEXT, KSW_Value.getEncoding());

            // Bundle bundle 으로 화면의 이동시 인자를 전달 할수 있다.
            // bundle 로 Intent 인자를 전달한다.
            bundle.putString("CATEGORY", "util");
            bundle.putString("FUNCTION", "evid1");
            bundle.putString("RETURNTYPE", "aop");
            bundle.putString("PLAINTEXT", URLDEC_PLAINTEXT);
            bundle.putString("ENCODING", CHARSET);
            bundle.putString("CALLBACK_NAME", CALLBACK_NAME);
            bundle.putString("SERVERCERT", SERVERCERT);
            bundle.putString("IDN", IDN);
            // This call must come before the AUTOSIGN read below, because setOptions writes that
            // key on every path. Reading it earlier could see a value from a previous call, or
            // none at all on the first call.
            setOptions(OPTIONS, bundle);
            Intent intent;
            // Auto-sign is used only when the options asked for it (autosign "3") and
            // KSW_AutoSignManager holds both a non-empty DN and a non-empty password. For example,
            // {"autosign":"3"} with no stored password still opens the certificate list.
            if (bundle.getString("AUTOSIGN").equals("true")) {
                if (KSW_AutoSignManager.getDn() != null && !KSW_AutoSignManager.getDn().equals("")
                        && KSW_AutoSignManager.getPw() != null && !KSW_AutoSignManager.getPw().equals(""))
                    intent = new Intent(activity, KSW_Activity_AutoSign.class);
                else
                    intent = new Intent(activity, KSW_Activity_CertList.class);
            } else {
                intent = new Intent(activity, KSW_Activity_CertList.class);
            }

            intent.putExtra("BUNDLE", bundle);

            activity.startActivityForResult(intent, 0);

        } catch (UnsupportedEncodingException e) { // 파라미터를 읽어과정에서 오류가 발생할수 있다
            // Decoding errors are reported to CALLBACK_NAME in the AOP JSON form, not to errChk,
            // with OPTIONS echoed.
            loadUrl_Aop(CALLBACK_NAME, "", "", Integer.toString(-4223), "", OPTIONS);
        }

    }

    /**
     * @param PLAINTEXT
     * @param CHARSET
     * @param CALLBACK_NAME
     * @param SERVERCERT
     */

    @JavascriptInterface
    public void EVID2(String PLAINTEXT, String CHARSET, String CALLBACK_NAME, String SERVERCERT) {

        // Same as EVID1 but with FUNCTION "evid2" and no IDN parameter. The bundle's IDN key is
        // not touched, so it keeps whatever an earlier EVID1 call stored.
        try {

            String URLDEC_PLAINTEXT = URLDecoder.decode(PLAINTEXT, KSW_Value.getEncoding());

            Intent intent = new Intent(activity, KSW_Activity_CertList.class);

            // Bundle bundle 으로 화면의 이동시 인자를 전달 할수 있다.
            // bundle 로 Intent 인자를 전달한다.
            bundle.putString("CATEGORY", "util");
            bundle.putString("FUNCTION", "evid2");
            bundle.putString("RETURNTYPE", "natural");
            bundle.putString("PLAINTEXT", URLDEC_PLAINTEXT);
            bundle.putString("ENCODING", CHARSET);
            bundle.putString("CALLBACK_NAME", CALLBACK_NAME);
            bundle.putString("SERVERCERT", SERVERCERT);
            bundle.putString("OPTIONS", "");
            bundle.putString("CACHECERTFILTER", "false");
            bundle.putString("AUTOSIGN", "false");

            intent.putExtra("BUNDLE", bundle);

            activity.startActivityForResult(intent, 0);

        } catch (UnsupportedEncodingException e) { // 파라미터를 읽어과정에서 오류가 발생할수 있다
            loadUrl("errChk", Integer.toString(-4223));
        }

    }

    /**
     * @param PLAINTEXT
     * @param CHARSET
     * @param CALLBACK_NAME
     * @param SERVERCERT
     * @param OPTIONS
     */

    @JavascriptInterface
    public void EVID2_AOP(String PLAINTEXT, String CHARSET, String CALLBACK_NAME, String SERVERCERT, String OPTIONS) {
        // The options form of EVID2; setOptions and the auto-sign choice work as in EVID1_AOP.
        try {

            String URLDEC_PLAINTEXT = URLDecoder.decode(PLAINTEXT, KSW_Value.getEncoding());

            bundle.putString("CATEGORY", "util");
            bundle.putString("FUNCTION", "evid2");
            bundle.putString("RETURNTYPE", "aop");
            bundle.putString("PLAINTEXT", URLDEC_PLAINTEXT);
            bundle.putString("ENCODING", CHARSET);
            bundle.putString("CALLBACK_NAME", CALLBACK_NAME);
            bundle.putString("SERVERCERT", SERVERCERT);
            setOptions(OPTIONS, bundle);
            Intent intent;
            if (bundle.getString("AUTOSIGN").equals("true")) {
                if (KSW_AutoSignManager.getDn() != null && !KSW_AutoSignManager.getDn().equals("")
                        && KSW_AutoSignManager.getPw() != null && !KSW_AutoSignManager.getPw().equals(""))
                    intent = new Intent(activity, KSW_Activity_AutoSign.class);
                else
                    intent = new Intent(activity, KSW_Activity_CertList.class);
            } else {
                intent = new Intent(activity, KSW_Activity_CertList.class);
            }
            intent.putExtra("BUNDLE", bundle);
            activity.startActivityForResult(intent, 0);

        } catch (UnsupportedEncodingException e) { // 파라미터를 읽어과정에서 오류가 발생할수 있다
            loadUrl_Aop(CALLBACK_NAME, "", "", Integer.toString(-4223), "", OPTIONS);
        }
    }

    /**
     * 인증서 내보내기
     *
     * @param TCP_IP
     * @param PORT
     * @param HELP
     */

    @JavascriptInterface
    public void ICRS_EXPORT(String TCP_IP, String PORT, String HELP) {

        // Bundle bundle 으로 화면의 이동시 인자를 전달 할수 있다.
        // bundle 로 Intent 인자를 전달한다.
        bundle.putString("CATEGORY", "certcopy");
        // A certificate-copy request: the address, port and help text go into the bundle, and the
        // certificate list opens with startActivity, so no result returns to this activity.
        bundle.putString("FUNCTION", "icrs_export");
        bundle.putString("RETURNTYPE", "none");
        bundle.putString("ADDRESS", TCP_IP);
        bundle.putString("PORT", PORT);

        try {
            // HELP is always decoded as UTF-8 rather than with the KSW_Value encoding, then
            // cleaned in order: "@&#10;" becomes a newline, "&gt;" becomes ">", "&quot;" and
            // "&#034;" become a double quote, and finally every remaining "@" is removed. The
            // newline step must precede the "@" removal; otherwise "a@&#10;b" would keep a literal
            // "&#10;" instead of becoming "a", a newline, then "b".
            bundle.putString("HELP", URLDecoder.decode(HELP, "UTF-8").replaceAll("@&#10;", "\n").replaceAll("&gt;", ">")
                    .replaceAll("&quot;", "\"").replaceAll("&#034;", "\"").replaceAll("@", ""));
        } catch (UnsupportedEncodingException e) {
            bundle.putString("HELP", "예외발생");
        }

        bundle.putString("OPTIONS", "");
        bundle.putString("CACHECERTFILTER", "false");
        bundle.putString("AUTOSIGN", "false");

        // Export reuses the certificate list activity, while import below opens its own activity.
        Intent intent = new Intent(activity, KSW_Activity_CertList.class);

        intent.putExtra("BUNDLE", bundle);

        activity.startActivity(intent);

    }

    /**
     * 인증서 가져오기
     *
     * @param TCP_IP
     * @param PORT
     * @param HELP
     */

    @JavascriptInterface
    public void ICRS_IMPORT(String TCP_IP, String PORT, String HELP) {

        // Bundle bundle 으로 화면의 이동시 인자를 전달 할수 있다.
        // bundle 로 Intent 인자를 전달한다.
        bundle.putString("CATEGORY", "certcopy");
        // Writes the same bundle contents as ICRS_EXPORT except for FUNCTION. It starts the import
        // activity with startActivityForResult and request code 0, so unlike export it can receive
        // a result.
        bundle.putString("FUNCTION", "icrs_import");
        bundle.putString("RETURNTYPE", "none");
        bundle.putString("ADDRESS", TCP_IP);
        bundle.putString("PORT", PORT);

        try {
            // Uses the same UTF-8 decode and the same replacement order as ICRS_EXPORT.
            bundle.putString("HELP", URLDecoder.decode(HELP, "UTF-8").replaceAll("@&#10;", "\n").replaceAll("&gt;", ">")
                    .replaceAll("&quot;", "\"").replaceAll("&#034;", "\"").replaceAll("@", ""));
        } catch (UnsupportedEncodingException e) {
            bundle.putString("HELP", "예외발생");
        }

        bundle.putString("OPTIONS", "");
        bundle.putString("CACHECERTFILTER", "false");
        bundle.putString("AUTOSIGN", "false");

        Intent intent = new Intent(activity, KSW_Activity_ICRSImportCert.class);

        intent.putExtra("BUNDLE", bundle);

        activity.startActivityForResult(intent, 0); // KSW_Activity_ICRSImportCert 로 전환

    }

    /**
     * <p>
     * FULL 서명
     * </p>
     *
     * @param PLAINTEXT
     * @param CHARSET
     * @param CALLBACK_NAME
     */

    @JavascriptInterface
    public void KOSCOM_FULL(String PLAINTEXT, String CHARSET, String CALLBACK_NAME) {

        // The non-options FULL signing request: the decoded plain text, CHARSET and callback name
        // go into the bundle with CATEGORY "sign", and the certificate list is opened for a
        // result.
        try {

            String URLDEC_PLAINTEXT = URLDecoder.decode(PLAINTEXT, KSW_Value.getEncoding());

            Intent intent = new Intent(activity, KSW_Activity_CertList.class);

            bundle.putString("CATEGORY", "sign");
            bundle.putString("FUNCTION", "koscom");
            bundle.putString("RETURNTYPE", "natural");
            bundle.putString("PLAINTEXT", URLDEC_PLAINTEXT);
            bundle.putString("ENCODING", CHARSET);
            bundle.putString("CALLBACK_NAME", CALLBACK_NAME);

            // The signing calls never write SERVERCERT or IDN, so values from an earlier EVID call
            // remain in the shared bundle.
            bundle.putString("OPTIONS", "");
            bundle.putString("CACHECERTFILTER", "false");
            bundle.putString("AUTOSIGN", "false");

            intent.putExtra("BUNDLE", bundle);

            activity.startActivityForResult(intent, 0);

        } catch (UnsupportedEncodingException e) { // 파라미터를 읽어과정에서 오류가 발생할수 있다
            loadUrl("errChk", Integer.toString(-4223));
        }
    }

    /**
     * <p>
     * FULL 서명 (option)
     * </p>
     *
     * @param PLAINTEXT
     * @param CHARSET
     * @param CALLBACK_NAME
     * @param OPTIONS
     */

    @JavascriptInterface
    public void KOSCOM_FULL_AOP(String PLAINTEXT, String CHARSET, String CALLBACK_NAME, String OPTIONS) {
        // The options form of the FULL signing request. After setOptions, it opens
        // KSW_Activity_AutoSign only when auto-sign was requested and the stored DN and password
        // are both non-empty.
        try {

            String URLDEC_PLAINTEXT = URLDecoder.decode(PLAINTEXT, KSW_Value.getEncoding());

            bundle.putString("CATEGORY", "sign");
            bundle.putString("FUNCTION", "koscom");
            bundle.putString("RETURNTYPE", "aop");
            bundle.putString("PLAINTEXT", URLDEC_PLAINTEXT);
            bundle.putString("ENCODING", CHARSET);
            bundle.putString("CALLBACK_NAME", CALLBACK_NAME);
            setOptions(OPTIONS, bundle);
            Intent intent;
            // Uses the same routing rule as EVID1_AOP. Every method that calls setOptions repeats
            // this block, so a change to the auto-sign condition has to be made in each of them.
            if (bundle.getString("AUTOSIGN").equals("true")) {
                if (KSW_AutoSignManager.getDn() != null && !KSW_AutoSignManager.getDn().equals("")
                        && KSW_AutoSignManager.getPw() != null && !KSW_AutoSignManager.getPw().equals(""))
                    intent = new Intent(activity, KSW_Activity_AutoSign.class);
                else
                    intent = new Intent(activity, KSW_Activity_CertList.class);
            } else {
                intent = new Intent(activity, KSW_Activity_CertList.class);
            }

            intent.putExtra("BUNDLE", bundle);

            activity.startActivityForResult(intent, 0);

        } catch (UnsupportedEncodingException e) { // 파라미터를 읽어과정에서 오류가 발생할수 있다
            loadUrl_Aop(CALLBACK_NAME, "", "", Integer.toString(-4223), "", OPTIONS);
        }
    }

    /**
     * <p>
     * SIMPLE 서명
     * </p>
     *
     * @param PLAINTEXT
     * @param CHARSET
     * @param CALLBACK_NAME
     */

    @JavascriptInterface
    public void KOSCOM_SIMPLE(String PLAINTEXT, String CHARSET, String CALLBACK_NAME) {

        // The non-options SIMPLE signing request, identical to the FULL form apart from the
        // FUNCTION value.
        try {

            String URLDEC_PLAINTEXT = URLDecoder.decode(PLAINTEXT, KSW_Value.getEncoding());

            Intent intent = new Intent(activity, KSW_Activity_CertList.class);

            bundle.putString("CATEGORY", "sign");
            bundle.putString("FUNCTION", "koscomsimple");
            bundle.putString("RETURNTYPE", "natural");
            bundle.putString("PLAINTEXT", URLDEC_PLAINTEXT);
            bundle.putString("ENCODING", CHARSET);
            bundle.putString("CALLBACK_NAME", CALLBACK_NAME);

            bundle.putString("OPTIONS", "");
            bundle.putString("CACHECERTFILTER", "false");
            bundle.putString("AUTOSIGN", "false");

            intent.putExtra("BUNDLE", bundle);

            activity.startActivityForResult(intent, 0);

        } catch (UnsupportedEncodingException e) { // 파라미터를 읽어과정에서 오류가 발생할수 있다
            loadUrl("errChk", Integer.toString(-4223));
        }
    }

    /**
     * <p>
     * SIMPLE 서명 (option)
     * </p>
     *
     * @param PLAINTEXT
     * @param CHARSET
     * @param CALLBACK_NAME
     * @param OPTIONS
     */

    @JavascriptInterface
    public void KOSCOM_SIMPLE_AOP(String PLAINTEXT, String CHARSET, String CALLBACK_NAME, String OPTIONS) {

        // The options form of the SIMPLE request, with the same setOptions call and auto-sign
        // routing as the other _AOP methods.
        try {

            String URLDEC_PLAINTEXT = URLDecoder.decode(PLAINTEXT, KSW_Value.getEncoding());

            bundle.putString("CATEGORY", "sign");
            bundle.putString("FUNCTION", "koscomsimple");
            bundle.putString("RETURNTYPE", "aop");
            bundle.putString("PLAINTEXT", URLDEC_PLAINTEXT);
            bundle.putString("ENCODING", CHARSET);
            bundle.putString("CALLBACK_NAME", CALLBACK_NAME);
            setOptions(OPTIONS, bundle);
            Intent intent;
            if (bundle.getString("AUTOSIGN").equals("true")) {
                if (KSW_AutoSignManager.getDn() != null && !KSW_AutoSignManager.getDn().equals("")
                        && KSW_AutoSignManager.getPw() != null && !KSW_AutoSignManager.getPw().equals(""))
                    intent = new Intent(activity, KSW_Activity_AutoSign.class);
                else
                    intent = new Intent(activity, KSW_Activity_CertList.class);
            } else {
                intent = new Intent(activity, KSW_Activity_CertList.class);
            }

            intent.putExtra("BUNDLE", bundle);

            activity.startActivityForResult(intent, 0);

        } catch (UnsupportedEncodingException e) { // 파라미터를 읽어과정에서 오류가 발생할수 있다
            loadUrl_Aop(CALLBACK_NAME, "", "", Integer.toString(-4223), "", OPTIONS);
        }
    }

    /**
     * @param PLAINTEXT
     * @param CHARSET
     * @param CALLBACK_NAME
     */

    @JavascriptInterface
    public void KSBVID(String PLAINTEXT, String CHARSET, String CALLBACK_NAME) {

        // The Intent is built before the try, but the activity is started only after decoding
        // succeeds. On failure, errChk receives -4223.
        Intent intent = new Intent(activity, KSW_Activity_CertList.class);

        try {

            String URLDEC_PLAINTEXT = URLDecoder.decode(PLAINTEXT, KSW_Value.getEncoding());

            bundle.putString("CATEGORY", "util");
            // KSBVID and KSBVID_AOP both write FUNCTION "ksbvid2", so only RETURNTYPE tells them
            // apart.
            bundle.putString("FUNCTION", "ksbvid2");
            bundle.putString("RETURNTYPE", "natural");
            bundle.putString("PLAINTEXT", URLDEC_PLAINTEXT);
            bundle.putString("ENCODING", CHARSET);
            bundle.putString("CALLBACK_NAME", CALLBACK_NAME);

            bundle.putString("OPTIONS", "");
            bundle.putString("CACHECERTFILTER", "false");
            bundle.putString("AUTOSIGN", "false");

            intent.putExtra("BUNDLE", bundle);

            activity.startActivityForResult(intent, 0);

        } catch (UnsupportedEncodingException e) { // 파라미터를 읽어과정에서 오류가 발생할수 있다
            loadUrl("errChk", Integer.toString(-4223));
        }

    }

    /**
     * The options form of KSBVID, with the same setOptions call and auto-sign routing as the other
     * _AOP methods.
     */
    @JavascriptInterface
    public void KSBVID_AOP(String PLAINTEXT, String CHARSET, String CALLBACK_NAME, String OPTIONS) {
        try {

            String URLDEC_PLAINTEXT = URLDecoder.decode(PLAINTEXT, KSW_Value.getEncoding());

            bundle.putString("CATEGORY", "util");
            bundle.putString("FUNCTION", "ksbvid2");
            bundle.putString("RETURNTYPE", "aop");
            bundle.putString("PLAINTEXT", URLDEC_PLAINTEXT);
            bundle.putString("ENCODING", CHARSET);
            bundle.putString("CALLBACK_NAME", CALLBACK_NAME);
            setOptions(OPTIONS, bundle);
            Intent intent;
            if (bundle.getString("AUTOSIGN").equals("true")) {
                if (KSW_AutoSignManager.getDn() != null && !KSW_AutoSignManager.getDn().equals("")
                        && KSW_AutoSignManager.getPw() != null && !KSW_AutoSignManager.getPw().equals(""))
                    intent = new Intent(activity, KSW_Activity_AutoSign.class);
                else
                    intent = new Intent(activity, KSW_Activity_CertList.class);
            } else {
                intent = new Intent(activity, KSW_Activity_CertList.class);
            }

            intent.putExtra("BUNDLE", bundle);

            activity.startActivityForResult(intent, 0);

        } catch (UnsupportedEncodingException e) { // 파라미터를 읽어과정에서 오류가 발생할수 있다
            loadUrl_Aop(CALLBACK_NAME, "", "", Integer.toString(-4223), "", OPTIONS);
        }
    }

    /**
     * 인증서 관리
     *
     */

    @JavascriptInterface
    public void MANAGE_CERT() {

        // Both filters are cleared so that certificate management opens without an issuer or
        // policy filter set by an earlier options call.
        KSW_Filter.setIssuerCertFilter("");
        KSW_Filter.setPolicyOidCertFilter("");

        Intent intent = new Intent(activity, KSW_Activity_CertList.class);

        // No FUNCTION, PLAINTEXT or CALLBACK_NAME is written, so those keys keep their values from
        // earlier calls. CATEGORY "manage" and RETURNTYPE "none" are what mark this request.
        bundle.putString("CATEGORY", "manage");
        bundle.putString("RETURNTYPE", "none");

        bundle.putString("OPTIONS", "");
        bundle.putString("CACHECERTFILTER", "false");
        bundle.putString("AUTOSIGN", "false");

        intent.putExtra("BUNDLE", bundle);

        activity.startActivityForResult(intent, 0);
    }

    // 자동 서명 정보와 인증서 필터 초기화
    @JavascriptInterface
    public void RESETCERTIFICATE() {
        // Clearing the stored DN and password makes later _AOP calls with autosign "3" open the
        // certificate list instead of the auto-sign activity, because routing requires both to be
        // non-empty. This runs on the calling thread and reports nothing back.
        KSW_AutoSignManager.setDn("");
        KSW_AutoSignManager.setPw("");
        KSW_Filter.setIssuerCertFilter("");
        KSW_Filter.setPolicyOidCertFilter("");
    }

    /**
     * 서버 인증서 설정
     *
     */
    @JavascriptInterface
    public void SET_CERT(final String SERVERCERT) {
        // Runs a two-stage check carried in serverCertPass: the URL decode must succeed, then s.a
        // must accept the decoded text, and only then is the server certificate stored in
        // KSW_EncDecManager. Each stage sends its own errChk code (-4223, then -4217), and a
        // failed first stage skips the second, so the page gets at most one error and nothing on
        // success.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                boolean serverCertPass = false;
                String ServerCert = null;
                byte[] ServerCert_byte = null;

                // If decoding fails, serverCertPass stays false, so the second stage does nothing
                // and nothing is stored.
                try {
                    ServerCert = URLDecoder.decode(SERVERCERT, KSW_Value.getEncoding());
                    serverCertPass = true;
                } catch (UnsupportedEncodingException | IllegalArgumentException e1) {
                    serverCertPass = false;
                    ServerCert = null;
                    loadUrl("errChk", Integer.toString(-4223));
                }

                try {
                    if (serverCertPass) {
                        ServerCert_byte = s.a(ServerCert);

                        serverCertPass = true;
                    } else {
                        serverCertPass = false;
                        ServerCert_byte = null;
                    }

                } catch (m e1) {
                    // An m thrown by s.a is reported as -4217, and setSERVERCERT is not called, so
                    // whatever KSW_EncDecManager held before is left as it was.
                    serverCertPass = false;
                    ServerCert_byte = null;
                    loadUrl("errChk", Integer.toString(-4217));
                }

                if (serverCertPass) {
                    // The stored value is a String built from the bytes d.b returns, using the
                    // platform default charset, since the one-argument String constructor is used.
                    KSW_EncDecManager.setSERVERCERT(new String(d.b(ServerCert_byte)));
                }

            }
        });
    }

    // javascript -> mobile 로 SID 설정

    @JavascriptInterface
    public void SET_SID(final String SESSION_ID, final String CALLBACK_NAME) {
        // The reply always goes out as AOP JSON with empty OPTIONS. Null or empty gives -4002, any
        // length other than 20 gives -4215, and exactly 20 characters gives "1".
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // SESSION_ID 의 초기화를 수행한다.
                KSW_EncDecDB.getInstance();

                // setSID runs before any check, so it is called even for an id that is then
                // rejected, such as a 19-character one that yields -4215.
                KSW_EncDecManager.setSID(SESSION_ID);

                // The checks read back getSID() rather than SESSION_ID, so they judge the value as
                // KSW_EncDecManager keeps it.
                if (KSW_EncDecManager.getSID() == null || KSW_EncDecManager.getSID().equals("")) {

                    loadUrl_Aop(CALLBACK_NAME, "", "", Integer.toString(-4002), "", "");

                } else if (KSW_EncDecManager.getSID().length() != 20) {

                    loadUrl_Aop(CALLBACK_NAME, "", "", Integer.toString(-4215), "", "");

                } else if (KSW_EncDecManager.getSID().length() == 20) {

                    loadUrl_Aop(CALLBACK_NAME, "", "", "1", "", "");

                }

            }
        });
    }

    // 인증서 개수 (CERT_COUNT)
    // option 값 포함

    @JavascriptInterface
    public void CERT_COUNT(final String CALLBACK_NAME, final String OPTIONS) {

        // An overload of CERT_COUNT for the options form, with the same filter reset and loading.
        // OPTIONS is not parsed, so no filters from it are applied; it is only echoed back.
        KSW_Filter.setIssuerCertFilter("");
        KSW_Filter.setPolicyOidCertFilter("");

        final int CERT_COUNT = KSW_CertificateListLoader.getInstance().getCertificateList(activity).size();

        // 인증서개수 처리부분
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The count goes into the third JSON slot, where other AOP replies put "1" or an
                // error code; for example, two certificates give "2" there.
                loadUrl_Aop(CALLBACK_NAME, "", "", Integer.toString(CERT_COUNT), "", OPTIONS);
            }
        });
    }

    /**
     * <p>
     * CMS 서명
     * </p>
     *
     * @param PLAINTEXT
     * @param CHARSET
     * @param CALLBACK_NAME
     */
    @JavascriptInterface
    public void SIGN_CMS(String PLAINTEXT, String CHARSET, String CALLBACK_NAME) {

        // The non-options CMS signing request: the decoded plain text, CHARSET and callback name
        // go into the bundle with CATEGORY "sign" and both flags forced off, and the certificate
        // list opens for a result.
        try {

            String URLDEC_PLAINTEXT = URLDecoder.decode(PLAINTEXT, KSW_Value.getEncoding());

            Intent intent = new Intent(activity, KSW_Activity_CertList.class);

            bundle.putString("CATEGORY", "sign");
            bundle.putString("FUNCTION", "cms");
            bundle.putString("RETURNTYPE", "natural");
            bundle.putString("PLAINTEXT", URLDEC_PLAINTEXT);
            bundle.putString("ENCODING", CHARSET);
            bundle.putString("CALLBACK_NAME", CALLBACK_NAME);
            bundle.putString("OPTIONS", "");
            bundle.putString("CACHECERTFILTER", "false");
            bundle.putString("AUTOSIGN", "false");

            intent.putExtra("BUNDLE", bundle);

            activity.startActivityForResult(intent, 0);

        } catch (UnsupportedEncodingException e) { // 파라미터를 읽어과정에서 오류가 발생할수 있다
            loadUrl("errChk", Integer.toString(-4223));
        }
    }

    /**
     * <p>
     * CMS 서명 (option)
     * </p>
     *
     * @param PLAINTEXT
     * @param CHARSET
     * @param CALLBACK_NAME
     * @param OPTIONS
     */
    @JavascriptInterface
    public void SIGN_CMS_AOP(String PLAINTEXT, String CHARSET, String CALLBACK_NAME, String OPTIONS) {
        // The options form of SIGN_CMS. As in the other _AOP methods, setOptions must run before
        // the AUTOSIGN read.
        try {

            String URLDEC_PLAINTEXT = URLDecoder.decode(PLAINTEXT, KSW_Value.getEncoding());

            bundle.putString("CATEGORY", "sign");
            bundle.putString("FUNCTION", "cms");
            bundle.putString("RETURNTYPE", "aop");
            bundle.putString("PLAINTEXT", URLDEC_PLAINTEXT);
            bundle.putString("ENCODING", CHARSET);
            bundle.putString("CALLBACK_NAME", CALLBACK_NAME);
            setOptions(OPTIONS, bundle);
            Intent intent;
            if (bundle.getString("AUTOSIGN").equals("true")) {
                if (KSW_AutoSignManager.getDn() != null && !KSW_AutoSignManager.getDn().equals("")
                        && KSW_AutoSignManager.getPw() != null && !KSW_AutoSignManager.getPw().equals(""))
                    intent = new Intent(activity, KSW_Activity_AutoSign.class);
                else
                    intent = new Intent(activity, KSW_Activity_CertList.class);
            } else {
                intent = new Intent(activity, KSW_Activity_CertList.class);
            }

            intent.putExtra("BUNDLE", bundle);

            activity.startActivityForResult(intent, 0);

        } catch (UnsupportedEncodingException e) { // 파라미터를 읽어과정에서 오류가 발생할수 있다
            loadUrl_Aop(CALLBACK_NAME, "", "", Integer.toString(-4223), "", OPTIONS);
        }
    }

    /**
     * <p>
     * Cms Simple 서명
     * </p>
     *
     * @param PLAINTEXT
     * @param CHARSET
     * @param CALLBACK_NAME
     */
    @JavascriptInterface
    public void SIGN_SIMPLE(String PLAINTEXT, String CHARSET, String CALLBACK_NAME) {
        // Same as SIGN_CMS apart from FUNCTION "cmssimple".
        try {

            String URLDEC_PLAINTEXT = URLDecoder.decode(PLAINTEXT, KSW_Value.getEncoding());

            Intent intent = new Intent(activity, KSW_Activity_CertList.class);

            bundle.putString("CATEGORY", "sign");
            bundle.putString("FUNCTION", "cmssimple");
            bundle.putString("RETURNTYPE", "natural");
            bundle.putString("PLAINTEXT", URLDEC_PLAINTEXT);
            bundle.putString("ENCODING", CHARSET);
            bundle.putString("CALLBACK_NAME", CALLBACK_NAME);
            bundle.putString("OPTIONS", "");
            bundle.putString("CACHECERTFILTER", "false");
            bundle.putString("AUTOSIGN", "false");

            intent.putExtra("BUNDLE", bundle);

            activity.startActivityForResult(intent, 0);

        } catch (UnsupportedEncodingException e) { // 파라미터를 읽어과정에서 오류가 발생할수 있다
            loadUrl("errChk", Integer.toString(-4223));
        }
    }

    /**
     * <p>
     * Cms Simple 서명 (option)
     * </p>
     *
     * @param PLAINTEXT
     * @param CHARSET
     * @param CALLBACK_NAME
     * @param OPTIONS
     */
    @JavascriptInterface
    public void SIGN_SIMPLE_AOP(String PLAINTEXT, String CHARSET, String CALLBACK_NAME, String OPTIONS) {

        // The options form of SIGN_SIMPLE; a decode failure reports -4223 to CALLBACK_NAME in JSON
        // form rather than to errChk.
        try {
            String URLDEC_PLAINTEXT = URLDecoder.decode(PLAINTEXT, KSW_Value.getEncoding());

            bundle.putString("CATEGORY", "sign");
            bundle.putString("FUNCTION", "cmssimple");
            bundle.putString("RETURNTYPE", "aop");
            bundle.putString("PLAINTEXT", URLDEC_PLAINTEXT);
            bundle.putString("ENCODING", CHARSET);
            bundle.putString("CALLBACK_NAME", CALLBACK_NAME);
            setOptions(OPTIONS, bundle);
            Intent intent;
            if (bundle.getString("AUTOSIGN").equals("true")) {
                if (KSW_AutoSignManager.getDn() != null && !KSW_AutoSignManager.getDn().equals("")
                        && KSW_AutoSignManager.getPw() != null && !KSW_AutoSignManager.getPw().equals(""))
                    intent = new Intent(activity, KSW_Activity_AutoSign.class);
                else
                    intent = new Intent(activity, KSW_Activity_CertList.class);
            } else {
                intent = new Intent(activity, KSW_Activity_CertList.class);
            }

            intent.putExtra("BUNDLE", bundle);

            activity.startActivityForResult(intent, 0);

        } catch (UnsupportedEncodingException e) { // 파라미터를 읽어과정에서 오류가 발생할수 있다
            loadUrl_Aop(CALLBACK_NAME, "", "", Integer.toString(-4223), "", OPTIONS);
        }
    }

    /**
     * <p>
     * 서버 인증서 설정 후 결과를 Json 으로 callback 에 전달
     * </p>
     *
     * @param SERVERCERT
     * @param CALLBACK_NAME
     */
    @JavascriptInterface
    public void SET_CERT(final String SERVERCERT, final String CALLBACK_NAME) {
        // Performs the same two-stage decode and s.a check as the one-argument SET_CERT, but every
        // outcome goes to CALLBACK_NAME as AOP JSON with empty OPTIONS. A decode failure gives
        // -4223, an m from s.a gives -4217, and storing the certificate gives "1".
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                boolean serverCertPass = false;
                String ServerCert = null;
                byte[] ServerCert_byte = null;

                try {
                    ServerCert = URLDecoder.decode(SERVERCERT, KSW_Value.getEncoding());
                    serverCertPass = true;
                } catch (UnsupportedEncodingException | IllegalArgumentException e1) {
                    serverCertPass = false;
                    ServerCert = null;

                    // After this reply serverCertPass is false, so the next stage and the store
                    // are skipped, and no second reply is sent.
                    loadUrl_Aop(CALLBACK_NAME, "", "", Integer.toString(-4223), "", "");
                }

                try {
                    if (serverCertPass) {
                        ServerCert_byte = s.a(ServerCert);
                        serverCertPass = true;
                    } else {
                        serverCertPass = false;
                        ServerCert_byte = null;
                    }
                } catch (m e1) {
                    serverCertPass = false;
                    ServerCert_byte = null;
                    loadUrl_Aop(CALLBACK_NAME, "", "", Integer.toString(-4217), "", "");
                }

                if (serverCertPass) {
                    KSW_EncDecManager.setSERVERCERT(new String(d.b(ServerCert_byte)));
                    // The "1" reply is sent only after setSERVERCERT has run, so it reaches the
                    // page only once the certificate is stored.
                    loadUrl_Aop(CALLBACK_NAME, "", "", "1", "", "");
                }
            }
        });
    }
}

/*
 * Turns calls from a web page into native actions: each method checks its string arguments, maps a
 * bad one to a numeric KSW_Exception code, and then either returns a result straight away or fills
 * the shared Bundle and wraps it in an Intent that opens a certificate screen. Encryption and
 * decryption run at once through KSW_Enc and KSW_Dec and return a JSON result, in some cases
 * wrapped as a javascript: URL that calls the page's callback. Signing and identity calls describe
 * the job through Bundle keys such as CATEGORY, FUNCTION, RETURNTYPE and PLAINTEXT, and the
 * started activity reads them back. The _AOP variants pass a JSON options string through
 * setOptions, which sets the flags and the static issuer and policy filters in KSW_Filter that
 * later certificate listing reads.
 */
package com.galmetec.keiscustom.dalleria.kswireless2.javascript;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import com.selvetra.ks.d;
import com.selvetra.ks.f;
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

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Vector;

import org.json.JSONException;
import org.json.JSONObject;

public final class KSW_JS_Extention_Intent {
	/**
	 * Context, WebView and Bundle are fixed at construction; the same Bundle object is written by
	 * every Intent-building call and then attached to the returned Intent, so keys written by an
	 * earlier call remain unless a later call overwrites them.
	 */
	Context context = null;
	WebView webView = null;
	Bundle bundle = null;
	
	
	public KSW_JS_Extention_Intent(Context context, WebView webView, Bundle bundle){
		this.webView = webView;
		this.bundle = bundle;
		this.context = context;
	}
	
	/**
	 * Checks run in this order, so when several arguments are missing the first failing one
	 * decides the code: a null plain text gives -4220, then encoding gives -4226, then callback
	 * gives -4224. An empty plain text is accepted here, unlike encoding and callback, which must
	 * be non-empty.
	 */
	private void nullChecker(String plainText, String encoding, String callback) throws KSW_Exception{
		if(plainText == null)
			throw new KSW_Exception(-4220);

		if(encoding == null || encoding.equals("")) {
			throw new KSW_Exception(-4226);
		}
		
		if(callback == null || callback.equals("")) {
			throw new KSW_Exception(-4224);
		}
	}
	/**
	 * Same checks and order as nullChecker, plus a final check that the options string is
	 * non-empty, failing with -4225.
	 */
	private void nullChecker_Aop(String plainText, String encoding, String callback, String options) throws KSW_Exception{

		if(plainText == null)
			throw new KSW_Exception(-4220);

		if(encoding == null || encoding.equals("")) {
			throw new KSW_Exception(-4226);
		}
		
		if(callback == null || callback.equals("")) {
			throw new KSW_Exception(-4224);
		}
		
		if(options == null || options.equals("")) {
			throw new KSW_Exception(-4225);
		}
	}
	
	private static String toJsStringContent(String value) {
		StringBuilder sb = new StringBuilder(value.length() * 2);
		for(int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			if((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')) {
				sb.append(c);
			} else {
				String hex = Integer.toHexString(c);
				sb.append("\\u");
				for(int p = hex.length(); p < 4; p++) {
					sb.append('0');
				}
				sb.append(hex);
			}
		}
		return sb.toString();
	}
	
	private void setOptions(String options, Bundle bundle) {
		String cacheCertFilter = "";
		String autoSign = "";
		
		String Instoption = options;
		
		// The raw options text is stored before parsing, so OPTIONS holds the caller's string even
		// when it is not valid JSON.
		bundle.putString("OPTIONS", Instoption);
		
		boolean isValidOption = true;
		JSONObject joptions = null;
		
		//check option is valid
		try {
			joptions = new JSONObject(Instoption);
		}catch(JSONException e) {
			isValidOption = false;
		}
		
		// Options that are not a JSON object turn both flags off and clear both filters, which
		// keeps filter values from an earlier request from carrying over.
		if(!isValidOption) {
			cacheCertFilter = "false";
			autoSign = "false";
			bundle.putString("CACHECERTFILTER", cacheCertFilter);
			bundle.putString("AUTOSIGN", autoSign);
			
			KSW_Filter.setIssuerCertFilter("");
			KSW_Filter.setPolicyOidCertFilter("");
			return;
		}
		
		// A missing key makes getString throw, which is caught below; any value except the exact
		// text "false" ends up as "true", so {"cacheCertFilter":"no"} still gives "true".
		try {
			cacheCertFilter = joptions.getString("cacheCertFilter");

			if(cacheCertFilter == null || cacheCertFilter.equals("")) {
				cacheCertFilter = "true";
			} else if(cacheCertFilter.equals("true")) {
				cacheCertFilter = "true";
			} else if(cacheCertFilter.equals("false")) {
				cacheCertFilter = "false";
			} else {
				cacheCertFilter = "true";
			}
			
		} catch (JSONException e) {
			cacheCertFilter = "true";
		}
		
		// Only the exact value "3" turns autosign on; a missing key, "" or any other value gives
		// "false". For example {"autosign":"3"} stores AUTOSIGN "true".
		try {
			autoSign = joptions.getString("autosign");

			if(autoSign == null || autoSign.equals("")) {
				autoSign = "false";
			} else if(autoSign.equals("3")) {
				autoSign = "true";
			} else {
				autoSign = "false";
			}
			
		} catch (JSONException e) {
			autoSign = "false";
		}
		
		bundle.putString("CACHECERTFILTER", cacheCertFilter);
		bundle.putString("AUTOSIGN", autoSign);
		
		// The filters are static in KSW_Filter, so what is set here stays in effect for later
		// certificate lists until another call sets or clears them.
		try {
			String issuerCertFilter = joptions.getString("issuerCertFilter");
			if(issuerCertFilter != null && !issuerCertFilter.equals("")) {
				KSW_Filter.setIssuerCertFilter(issuerCertFilter);
			} else {
				KSW_Filter.setIssuerCertFilter("");
			}
			
		}catch(JSONException e) {
			KSW_Filter.setIssuerCertFilter("");
		}
		
		try {
			String policyOidCertFilter = joptions.getString("policyOidCertFilter");
			if(policyOidCertFilter != null && !policyOidCertFilter.equals("")) {
				KSW_Filter.setPolicyOidCertFilter(policyOidCertFilter);
			} else {
				KSW_Filter.setPolicyOidCertFilter("");
			}
			
		}catch(JSONException e) {
			KSW_Filter.setPolicyOidCertFilter("");
		}
		
		return;
		
	}
	
	/**
	 * Both filters are cleared before loading, so the count is taken with empty filters, and those
	 * filters stay cleared after the call. An m thrown by the loader is reported as -4214.
	 */
	public int CERT_COUNT() throws KSW_Exception {
		//Clear the certificate filters
		KSW_Filter.setIssuerCertFilter("");
		KSW_Filter.setPolicyOidCertFilter("");
		
		//Get Certificate List from context
		Vector<f> certv;
		try {
			certv = KSW_CertificateListLoader.getInstance().getCertificateList(context);
		} catch (m e) {
			throw new KSW_Exception(-4214);
		}
		
		return certv.size();
	}

	/**
	 * Checks the arguments, URL-decodes the cipher text with the platform default charset,
	 * decrypts it, then URL-encodes the result again. It is then wrapped by
	 * KSW_Json.makeJsonResult and returned as a javascript: URL calling callback with two escaped
	 * string arguments, the JSON and aopinfo. With callback "cb" and aopinfo "x", the result has
	 * the form javascript:cb('<escaped JSON>','x');.
	 */
	public String DEC_AOP(String cipherText, String callback, String aopinfo) throws KSW_Exception {
		if(cipherText == null || cipherText.equals("")) {
			throw new KSW_Exception(-4218);
		}
		
		if(callback == null || callback.equals("")) {
			throw new KSW_Exception(-4224);
		}
		
		if(aopinfo == null || aopinfo.equals("")) {
			throw new KSW_Exception(-4225);
		}
		
		String result = "";
		
		KSW_Dec mDec = new KSW_Dec(this.context);
		result = mDec.decFnc(URLDecoder.decode(cipherText).toString());
		
		String totalResult = URLEncoder.encode(result).toString();
		// URLEncoder writes spaces as "+", which JavaScript decodeURIComponent leaves as "+";
		// writing "%20" lets the page decode spaces correctly.
		totalResult = totalResult.replace("+", "%20");
		totalResult = KSW_Json.makeJsonResult(totalResult, "", "1", "");
		totalResult = "javascript:" + callback + "('" + toJsStringContent(totalResult) + "','" + toJsStringContent(aopinfo) + "');";
		
		return totalResult;
	}
	
	/**
	 * Unlike DEC_AOP, this returns the JSON result itself rather than a javascript: URL, and it
	 * decodes and encodes with the charset from KSW_Value.getEncoding. An unknown charset name
	 * gives -4223. The missing-argument codes are -4218 for the cipher text, -4224 for the client
	 * bank ID and -4225 for the callback.
	 */
	public String DEC_SOP(String encodedCipherText, String strClientBankID, String callback) throws KSW_Exception {
		if(encodedCipherText == null || encodedCipherText.equals("")) {
			throw new KSW_Exception(-4218);
		}
		
		if(strClientBankID == null || strClientBankID.equals("")) {
			throw new KSW_Exception(-4224);
		}
		
		if(callback == null || callback.equals("")) {
			throw new KSW_Exception(-4225);
		}
		
		String result = "";
		
		KSW_Dec mDec = new KSW_Dec(this.context);
		
		String mResult = "";
		
		try{
			result = mDec.decFnc(URLDecoder.decode(encodedCipherText, KSW_Value.getEncoding()));
			mResult = URLEncoder.encode(result, KSW_Value.getEncoding()).replace("+", "%20");
			mResult = KSW_Json.makeJsonResult(mResult, "", "1", "");
		}catch(UnsupportedEncodingException e) {
			throw new KSW_Exception(-4223);
		}
		
		return mResult;
	}
	
	/**
	 * A non-empty SID removes only the entry stored under that key in the KSW_EncDecDB instance.
	 */
	public void DELETE_SID(String sid) {
		// An empty SID clears every stored value
		if(sid.equals("")) {
			KSW_EncDecDB.getInstance().deleteAllValue();
		} else {
			KSW_EncDecDB.getInstance().deleteValue(sid);
		}
		
	}

	/**
	 * Mirrors DEC_AOP with encryption in place of decryption: the same argument codes,
	 * default-charset URL decoding, "+" to "%20" re-encoding and a javascript: callback URL
	 * carrying the escaped JSON and aopinfo.
	 */
	public String ENC_AOP(String plainText, String callback, String aopinfo) throws KSW_Exception {
		if(plainText == null || plainText.equals("")) {
			throw new KSW_Exception(-4220);
		}
		
		if(callback == null || callback.equals("")) {
			throw new KSW_Exception(-4224);
		}
		
		if(aopinfo == null || aopinfo.equals("")) {
			throw new KSW_Exception(-4225);
		}
		
		String result = "";
		
		KSW_Enc mEnc = new KSW_Enc(this.context);
		result = mEnc.encFnc(URLDecoder.decode(plainText).toString());
		
		String totalResult = URLEncoder.encode(result).toString();
		totalResult = totalResult.replace("+", "%20");
		totalResult = KSW_Json.makeJsonResult(totalResult, "", "1", "");
		totalResult = "javascript:" + callback + "('" + toJsStringContent(totalResult) + "','" + toJsStringContent(aopinfo) + "');";
		
		return totalResult;
	}
	
	/**
	 * Mirrors DEC_SOP with encryption and returns the JSON result directly. A missing plain text
	 * gives -4220, a missing callback -4224 and missing options -4225.
	 */
	public String ENC_SOP(String plainText, String callback, String options) throws KSW_Exception {
		if(plainText == null || plainText.equals("")) {
			throw new KSW_Exception(-4220);
		}
		
		if(callback == null || callback.equals("")) {
			throw new KSW_Exception(-4224);
		}
		
		if(options == null || options.equals("")) {
			throw new KSW_Exception(-4225);
		}
		
		try{
			String result = "";
			
			KSW_Enc mEnc = new KSW_Enc(this.context);
			result = mEnc.encFnc(URLDecoder.decode(plainText, KSW_Value.getEncoding()));
			result = URLEncoder.encode(result, KSW_Value.getEncoding()).replace("+", "%20");
			result = KSW_Json.makeJsonResult(result, "", "1", "");

			return result;
		}catch(UnsupportedEncodingException e) {
			throw new KSW_Exception(-4223);
		}

	}
	
	/**
	 * Beyond the common checks, a missing server certificate gives -4001 and a missing IDN gives
	 * -4210. The plain text is stored already URL-decoded. OPTIONS is reset to "" and both flags
	 * to "false", so this natural-return path always opens the certificate list and never the
	 * autosign screen.
	 */
	public Intent EVID1(String argPlainText, String argEncoding, String argCallback, 
			String argServerCert, String argIDN) throws KSW_Exception {
		nullChecker(argPlainText, argEncoding, argCallback);
		
		if(argServerCert == null || argServerCert.equals("")) {
			throw new KSW_Exception(-4001);
		}
		
		if(argIDN == null || argIDN.equals("")) {
			throw new KSW_Exception(-4210);
		}
		
		try {
			String plainText = URLDecoder.decode(argPlainText, KSW_Value.getEncoding());
			bundle.putString("CATEGORY", "util");
			bundle.putString("FUNCTION", "evid1");
			bundle.putString("RETURNTYPE", "natural");
			bundle.putString("PLAINTEXT", plainText);
			bundle.putString("ENCODING", argEncoding);
			bundle.putString("CALLBACK_NAME", argCallback);
			bundle.putString("SERVERCERT", argServerCert);
			bundle.putString("IDN", argIDN);
			bundle.putString("OPTIONS", "");
			bundle.putString("CACHECERTFILTER", "false");
			bundle.putString("AUTOSIGN", "false");
			
			Intent intent = new Intent(this.context, KSW_Activity_CertList.class);
			intent.putExtra("BUNDLE", bundle);
			return intent;
		}catch(UnsupportedEncodingException e) {
			throw new KSW_Exception(-4223);
		}
	}

	/**
	 * setOptions has to run before AUTOSIGN is read, because it is what writes that key for this
	 * call. The autosign screen is chosen only when the options asked for it and
	 * KSW_AutoSignManager holds both a non-empty DN and a non-empty password; otherwise the
	 * certificate list opens. For example, options {"autosign":"3"} with an empty stored password
	 * still open the certificate list.
	 */
	public Intent EVID1_AOP(String argPlainText, String argEncoding, String argCallback,
			String argServerCert, String argIDN,
			String options) throws KSW_Exception {
		nullChecker_Aop(argPlainText, argEncoding, argCallback, options);
		
		if(argServerCert == null || argServerCert.equals("")) {
			throw new KSW_Exception(-4001);
		}
		
		if(argIDN == null || argIDN.equals("")) {
			throw new KSW_Exception(-4210);
		}
		
		try {
			String plainText = URLDecoder.decode(argPlainText, KSW_Value.getEncoding());
			bundle.putString("CATEGORY", "util");
			bundle.putString("FUNCTION", "evid1");
			bundle.putString("RETURNTYPE", "aop");
			bundle.putString("PLAINTEXT", plainText);
			bundle.putString("ENCODING", argEncoding);
			bundle.putString("CALLBACK_NAME", argCallback);
			bundle.putString("SERVERCERT", argServerCert);
			bundle.putString("IDN", argIDN);
			
			setOptions(options, bundle);
			Intent intent = null;
			if(bundle.getString("AUTOSIGN").equals("true")) {
				if(KSW_AutoSignManager.getDn() != null && !KSW_AutoSignManager.getDn().equals("")
						&& KSW_AutoSignManager.getPw() != null && !KSW_AutoSignManager.getPw().equals(""))
					intent = new Intent(this.context, KSW_Activity_AutoSign.class);
				else
					intent = new Intent(this.context, KSW_Activity_CertList.class);
			} else {
				intent = new Intent(this.context, KSW_Activity_CertList.class);
			}
			
			intent.putExtra("BUNDLE", bundle);
			
			return intent;
		}catch(UnsupportedEncodingException e) {
			throw new KSW_Exception(-4223);
		}
	}

	/**
	 * Like EVID1 without the IDN argument: it writes FUNCTION "evid2" and natural return type,
	 * resets options and flags, and always targets the certificate list.
	 */
	public Intent EVID2(String argPlainText, String argEncoding, String argCallback, 
			String argServerCert) throws KSW_Exception {
		nullChecker(argPlainText, argEncoding, argCallback);
		
		if(argServerCert == null || argServerCert.equals("")) {
			throw new KSW_Exception(-4001);
		}
		
		try {
			String plainText = URLDecoder.decode(argPlainText, KSW_Value.getEncoding());
			bundle.putString("CATEGORY", "util");
			bundle.putString("FUNCTION", "evid2");
			bundle.putString("RETURNTYPE", "natural");
			bundle.putString("PLAINTEXT", plainText);
			bundle.putString("ENCODING", argEncoding);
			bundle.putString("CALLBACK_NAME", argCallback);
			bundle.putString("SERVERCERT", argServerCert);
			bundle.putString("OPTIONS", "");
			bundle.putString("CACHECERTFILTER", "false");
			bundle.putString("AUTOSIGN", "false");
			
			Intent intent = new Intent(this.context, KSW_Activity_CertList.class);
			intent.putExtra("BUNDLE", bundle);
			return intent;
		}catch(UnsupportedEncodingException e) {
			throw new KSW_Exception(-4223);
		}
	}

	/**
	 * Checks only the four arguments covered by nullChecker_Aop, stores SERVERCERT as given, and
	 * then chooses between the autosign screen and the certificate list the same way as EVID1_AOP.
	 */
	public Intent EVID2_AOP(String argPlainText, String argEncoding, String argCallback,
			String argServerCert, String options) throws KSW_Exception {
		nullChecker_Aop(argPlainText, argEncoding, argCallback, options);
		
		try {
			String plainText = URLDecoder.decode(argPlainText, KSW_Value.getEncoding());
			bundle.putString("CATEGORY", "util");
			bundle.putString("FUNCTION", "evid2");
			bundle.putString("RETURNTYPE", "aop");
			bundle.putString("PLAINTEXT", plainText);
			bundle.putString("ENCODING", argEncoding);
			bundle.putString("CALLBACK_NAME", argCallback);
			bundle.putString("SERVERCERT", argServerCert);
			
			setOptions(options, bundle);
			Intent intent = null;
			if(bundle.getString("AUTOSIGN").equals("true")) {
				if(KSW_AutoSignManager.getDn() != null && !KSW_AutoSignManager.getDn().equals("")
						&& KSW_AutoSignManager.getPw() != null && !KSW_AutoSignManager.getPw().equals(""))
					intent = new Intent(this.context, KSW_Activity_AutoSign.class);
				else
					intent = new Intent(this.context, KSW_Activity_CertList.class);
			} else {
				intent = new Intent(this.context, KSW_Activity_CertList.class);
			}
			
			intent.putExtra("BUNDLE", bundle);
			
			return intent;
		}catch(UnsupportedEncodingException e) {
			throw new KSW_Exception(-4223);
		}
	}
	
	/**
	 * Address and port are stored without checks. The help text is URL-decoded as UTF-8 and then
	 * rewritten in order. "@&#10;" has to be replaced before every "@" is removed: "a@&#10;b"
	 * becomes "a\nb", whereas removing "@" first would leave "a&#10;b". If decoding fails, HELP is
	 * not written and the fixed text goes under ADD_HELP instead.
	 */
	public Intent ICRS_EXPORT(String address, String port, String help){
		bundle.putString("CATEGORY", "certcopy");
		bundle.putString("FUNCTION", "icrs_export");
		bundle.putString("RETURNTYPE", "none");

		bundle.putString("ADDRESS", address);
		bundle.putString("PORT", port);

		try {
			String strHelp = URLDecoder.decode(help, "UTF-8");
			strHelp = strHelp.replaceAll("@&#10;", "\n");
			strHelp = strHelp.replaceAll("&gt;", ">");
			strHelp = strHelp.replaceAll("&quot;", "\"");
			strHelp = strHelp.replaceAll("&#034;", "\"");
			strHelp = strHelp.replaceAll("@", "");
			
			bundle.putString("HELP", strHelp);
		} catch (UnsupportedEncodingException e) {
			bundle.putString("ADD_HELP", "예외발생");
		}
		
		bundle.putString("OPTIONS", "");
		bundle.putString("CACHECERTFILTER", "false");
		bundle.putString("AUTOSIGN", "false");
		
		Intent intent = new Intent(this.context, KSW_Activity_CertList.class);
		intent.putExtra("BUNDLE", bundle);
		
		return intent;
	}
	
	/**
	 * Same bundle contents and help-text handling as ICRS_EXPORT with FUNCTION "icrs_import", but
	 * the Intent targets KSW_Activity_ICRSImportCert rather than the certificate list.
	 */
	public Intent ICRS_IMPORT(String address, String port, String help) {
		bundle.putString("CATEGORY", "certcopy");
		bundle.putString("FUNCTION", "icrs_import");
		bundle.putString("RETURNTYPE", "none");

		bundle.putString("ADDRESS", address);
		bundle.putString("PORT", port);

		try {
			String strHelp = URLDecoder.decode(help, "UTF-8");
			strHelp = strHelp.replaceAll("@&#10;", "\n");
			strHelp = strHelp.replaceAll("&gt;", ">");
			strHelp = strHelp.replaceAll("&quot;", "\"");
			strHelp = strHelp.replaceAll("&#034;", "\"");
			strHelp = strHelp.replaceAll("@", "");
			
			bundle.putString("HELP", strHelp);
		} catch (UnsupportedEncodingException e) {
			bundle.putString("ADD_HELP", "예외발생");
		}
		
		bundle.putString("OPTIONS", "");
		bundle.putString("CACHECERTFILTER", "false");
		bundle.putString("AUTOSIGN", "false");
		
		Intent intent = new Intent(this.context, KSW_Activity_ICRSImportCert.class);
		intent.putExtra("BUNDLE", bundle);
		
		return intent;
	}
	
	/**
	 * Writes a sign request with FUNCTION "koscom" and natural return type, resets options and
	 * flags, and always opens the certificate list.
	 */
	public Intent KOSCOM_FULL(String argPlainText, String argEncoding, String argCallback) throws KSW_Exception {
		nullChecker(argPlainText, argEncoding, argCallback);
		
		try {
			String plainText = URLDecoder.decode(argPlainText, KSW_Value.getEncoding());
			bundle.putString("CATEGORY", "sign");
			bundle.putString("FUNCTION", "koscom");
			bundle.putString("RETURNTYPE", "natural");
			bundle.putString("PLAINTEXT", plainText);
			bundle.putString("ENCODING", argEncoding);
			bundle.putString("CALLBACK_NAME", argCallback);
			bundle.putString("OPTIONS", "");
			bundle.putString("CACHECERTFILTER", "false");
			bundle.putString("AUTOSIGN", "false");
			
			Intent intent = new Intent(this.context, KSW_Activity_CertList.class);
			intent.putExtra("BUNDLE", bundle);
			return intent;
		}catch(UnsupportedEncodingException e) {
			throw new KSW_Exception(-4223);
		}
	}
	
	/**
	 * The option-driven form of KOSCOM_FULL: setOptions fills the flags and filters, and AUTOSIGN
	 * together with the stored DN and password picks the autosign screen or the certificate list.
	 */
	public Intent KOSCOM_FULL_AOP(String argPlainText, String argEncoding, String argCallback,
			String options) throws KSW_Exception {
		nullChecker_Aop(argPlainText, argEncoding, argCallback, options);
		
		try {
			String plainText = URLDecoder.decode(argPlainText, KSW_Value.getEncoding());
			bundle.putString("CATEGORY", "sign");
			bundle.putString("FUNCTION", "koscom");
			bundle.putString("RETURNTYPE", "aop");
			bundle.putString("PLAINTEXT", plainText);
			bundle.putString("ENCODING", argEncoding);
			bundle.putString("CALLBACK_NAME", argCallback);
			
			setOptions(options, bundle);
			Intent intent = null;
			if(bundle.getString("AUTOSIGN").equals("true")) {
				if(KSW_AutoSignManager.getDn() != null && !KSW_AutoSignManager.getDn().equals("")
						&& KSW_AutoSignManager.getPw() != null && !KSW_AutoSignManager.getPw().equals(""))
					intent = new Intent(this.context, KSW_Activity_AutoSign.class);
				else
					intent = new Intent(this.context, KSW_Activity_CertList.class);
			} else {
				intent = new Intent(this.context, KSW_Activity_CertList.class);
			}
			
			intent.putExtra("BUNDLE", bundle);
			
			return intent;
		}catch(UnsupportedEncodingException e) {
			throw new KSW_Exception(-4223);
		}
	}

	/**
	 * Same flow as KOSCOM_FULL except FUNCTION is "koscomsimple".
	 */
	public Intent KOSCOM_SIMPLE(String argPlainText, String argEncoding, String argCallback) throws KSW_Exception {
		nullChecker(argPlainText, argEncoding, argCallback);
		
		try {
			String plainText = URLDecoder.decode(argPlainText, KSW_Value.getEncoding());
			bundle.putString("CATEGORY", "sign");
			bundle.putString("FUNCTION", "koscomsimple");
			bundle.putString("RETURNTYPE", "natural");
			bundle.putString("PLAINTEXT", plainText);
			bundle.putString("ENCODING", argEncoding);
			bundle.putString("CALLBACK_NAME", argCallback);
			bundle.putString("OPTIONS", "");
			bundle.putString("CACHECERTFILTER", "false");
			bundle.putString("AUTOSIGN", "false");
			
			Intent intent = new Intent(this.context, KSW_Activity_CertList.class);
			intent.putExtra("BUNDLE", bundle);
			return intent;
		}catch(UnsupportedEncodingException e) {
			throw new KSW_Exception(-4223);
		}
	}
	
	/**
	 * Same flow as KOSCOM_FULL_AOP except FUNCTION is "koscomsimple".
	 */
	public Intent KOSCOM_SIMPLE_AOP(String argPlainText, String argEncoding, String argCallback, 
			String options) throws KSW_Exception {
		nullChecker_Aop(argPlainText, argEncoding, argCallback, options);
		
		try {
			String plainText = URLDecoder.decode(argPlainText, KSW_Value.getEncoding());
			bundle.putString("CATEGORY", "sign");
			bundle.putString("FUNCTION", "koscomsimple");
			bundle.putString("RETURNTYPE", "aop");
			bundle.putString("PLAINTEXT", plainText);
			bundle.putString("ENCODING", argEncoding);
			bundle.putString("CALLBACK_NAME", argCallback);
			
			setOptions(options, bundle);
			Intent intent = null;
			if(bundle.getString("AUTOSIGN").equals("true")) {
				if(KSW_AutoSignManager.getDn() != null && !KSW_AutoSignManager.getDn().equals("")
						&& KSW_AutoSignManager.getPw() != null && !KSW_AutoSignManager.getPw().equals(""))
					intent = new Intent(this.context, KSW_Activity_AutoSign.class);
				else
					intent = new Intent(this.context, KSW_Activity_CertList.class);
			} else {
				intent = new Intent(this.context, KSW_Activity_CertList.class);
			}
			
			intent.putExtra("BUNDLE", bundle);
			
			return intent;
		}catch(UnsupportedEncodingException e) {
			throw new KSW_Exception(-4223);
		}
	}

	/**
	 * Writes a util request with FUNCTION "ksbvid2" and natural return type, with cleared options
	 * and flags, targeting the certificate list.
	 */
	public Intent KSBVID(String argPlainText, String argEncoding, String argCallback) throws KSW_Exception {
		nullChecker(argPlainText, argEncoding, argCallback);
		
		try {
			String plainText = URLDecoder.decode(argPlainText, KSW_Value.getEncoding());
			bundle.putString("CATEGORY", "util");
			bundle.putString("FUNCTION", "ksbvid2");
			bundle.putString("RETURNTYPE", "natural");
			bundle.putString("PLAINTEXT", plainText);
			bundle.putString("ENCODING", argEncoding);
			bundle.putString("CALLBACK_NAME", argCallback);
			bundle.putString("OPTIONS", "");
			bundle.putString("CACHECERTFILTER", "false");
			bundle.putString("AUTOSIGN", "false");
			
			Intent intent = new Intent(this.context, KSW_Activity_CertList.class);
			intent.putExtra("BUNDLE", bundle);
			return intent;
		}catch(UnsupportedEncodingException e) {
			throw new KSW_Exception(-4223);
		}
	}
	
	/**
	 * Same flow as KSBVID, but options go through setOptions and the activity follows the autosign
	 * rule used by the other _AOP methods.
	 */
	public Intent KSBVID_AOP(String argPlainText, String argEncoding, String argCallback,
			String options) throws KSW_Exception {
		nullChecker_Aop(argPlainText, argEncoding, argCallback, options);
		
		try {
			String plainText = URLDecoder.decode(argPlainText, KSW_Value.getEncoding());
			bundle.putString("CATEGORY", "util");
			bundle.putString("FUNCTION", "ksbvid2");
			bundle.putString("RETURNTYPE", "aop");
			bundle.putString("PLAINTEXT", plainText);
			bundle.putString("ENCODING", argEncoding);
			bundle.putString("CALLBACK_NAME", argCallback);

			
			setOptions(options, bundle);
			Intent intent = null;
			if(bundle.getString("AUTOSIGN").equals("true")) {
				if(KSW_AutoSignManager.getDn() != null && !KSW_AutoSignManager.getDn().equals("")
						&& KSW_AutoSignManager.getPw() != null && !KSW_AutoSignManager.getPw().equals(""))
					intent = new Intent(this.context, KSW_Activity_AutoSign.class);
				else
					intent = new Intent(this.context, KSW_Activity_CertList.class);
			} else {
				intent = new Intent(this.context, KSW_Activity_CertList.class);
			}
			
			intent.putExtra("BUNDLE", bundle);
			
			return intent;
		}catch(UnsupportedEncodingException e) {
			throw new KSW_Exception(-4223);
		}
	}
	
	/**
	 * Clears the filters so the management list is not narrowed by an earlier request. No FUNCTION
	 * key is written here, so any value from an earlier call stays in the shared bundle.
	 */
	public Intent MANAGE_CERT() {
		//Clear the certificate filters
		KSW_Filter.setIssuerCertFilter("");
		KSW_Filter.setPolicyOidCertFilter("");
		
		Intent intent = new Intent(this.context, KSW_Activity_CertList.class);
		bundle.putString("CATEGORY", "manage");
		bundle.putString("RETURNTYPE", "none");
		bundle.putString("OPTIONS", "");
		bundle.putString("CACHECERTFILTER", "false");
		bundle.putString("AUTOSIGN", "false");
		
		intent.putExtra("BUNDLE", bundle);
		return intent;
	}
	
	/**
	 * Once DN and password are empty, every _AOP call opens the certificate list even when its
	 * options ask for autosign, until they are set again.
	 */
	public void RESETCERTIFICATE() {
		//Delete autosign dn, pw
		KSW_AutoSignManager.setDn("");
		KSW_AutoSignManager.setPw("");
		
		//Clear the filters
		KSW_Filter.setIssuerCertFilter("");
		KSW_Filter.setPolicyOidCertFilter("");
		
	}

	/**
	 * A null or empty certificate gives -4001, a URL-decoding charset failure gives -4223, and an
	 * m thrown by s.a gives -4217. The bytes returned by d.b are turned into a String with the
	 * platform default charset and stored as the server certificate in KSW_EncDecManager.
	 */
	public void SET_CERT(String cert) throws KSW_Exception {
		if(cert == null || cert.equals("")) {
			throw new KSW_Exception(-4001);
		}
		
		String tempCert = "";
		try{
			tempCert = URLDecoder.decode(cert, KSW_Value.getEncoding());
		}catch(UnsupportedEncodingException e) {
			throw new KSW_Exception(-4223);
		}

		byte[] tempb = null;
		try {
			tempb = s.a(tempCert);
		} catch (m e) {
			throw new KSW_Exception(-4217);
		}
		KSW_EncDecManager.setSERVERCERT(new String(d.b(tempb)));
	}
	
	/**
	 * The SID is stored before it is validated, so a rejected value stays set in
	 * KSW_EncDecManager. An empty SID gives -4002, and any length other than exactly 20 characters
	 * gives -4215; for example, a 19-character SID is rejected.
	 */
	public void SET_SID(String sid) throws KSW_Exception {
		//Make sure the DB instance exists
		KSW_EncDecDB.getInstance();		
		
		KSW_EncDecManager.setSID(sid);
		if(KSW_EncDecManager.getSID() == null || KSW_EncDecManager.getSID().equals("")) {
			throw new KSW_Exception(-4002);
		}
		
		if(KSW_EncDecManager.getSID().length() != 20) {
			throw new KSW_Exception(-4215);
		}
		
		if(KSW_EncDecManager.getSID().length() == 20) {
			KSW_EncDecManager.getSID().length();
		}
	}

	/**
	 * Writes a sign request with FUNCTION "cms" and natural return type, resets options and flags,
	 * and always targets the certificate list.
	 */
	public Intent SIGN_CMS(String argPlainText, String argEncoding, String argCallback) throws KSW_Exception {
		nullChecker(argPlainText, argEncoding, argCallback);
		
		try {
			String plainText = URLDecoder.decode(argPlainText, KSW_Value.getEncoding());
			bundle.putString("CATEGORY", "sign");
			bundle.putString("FUNCTION", "cms");
			bundle.putString("RETURNTYPE", "natural");
			bundle.putString("PLAINTEXT", plainText);
			bundle.putString("ENCODING", argEncoding);
			bundle.putString("CALLBACK_NAME", argCallback);
			bundle.putString("OPTIONS", "");
			bundle.putString("CACHECERTFILTER", "false");
			bundle.putString("AUTOSIGN", "false");
			
			Intent intent = new Intent(this.context, KSW_Activity_CertList.class);
			intent.putExtra("BUNDLE", bundle);
			return intent;
		}catch(UnsupportedEncodingException e) {
			throw new KSW_Exception(-4223);
		}
	}

	/**
	 * Option-driven form of SIGN_CMS: the autosign screen opens only when the options select
	 * autosign and a stored DN and password are both present.
	 */
	public Intent SIGN_CMS_AOP(String argPlainText, String argEncoding, String argCallback,
			String options) throws KSW_Exception {
		nullChecker_Aop(argPlainText, argEncoding, argCallback, options);
		
		try {
			String plainText = URLDecoder.decode(argPlainText, KSW_Value.getEncoding());
			bundle.putString("CATEGORY", "sign");
			bundle.putString("FUNCTION", "cms");
			bundle.putString("RETURNTYPE", "aop");
			bundle.putString("PLAINTEXT", plainText);
			bundle.putString("ENCODING", argEncoding);
			bundle.putString("CALLBACK_NAME", argCallback);
			
			setOptions(options, bundle);
			Intent intent = null;
			if(bundle.getString("AUTOSIGN").equals("true")) {
				if(KSW_AutoSignManager.getDn() != null && !KSW_AutoSignManager.getDn().equals("")
						&& KSW_AutoSignManager.getPw() != null && !KSW_AutoSignManager.getPw().equals(""))
					intent = new Intent(this.context, KSW_Activity_AutoSign.class);
				else
					intent = new Intent(this.context, KSW_Activity_CertList.class);
			} else {
				intent = new Intent(this.context, KSW_Activity_CertList.class);
			}
			
			intent.putExtra("BUNDLE", bundle);
			
			return intent;
		}catch(UnsupportedEncodingException e) {
			throw new KSW_Exception(-4223);
		}
	}
	
	/**
	 * Same flow as SIGN_CMS except FUNCTION is "cmssimple".
	 */
	public Intent SIGN_SIMPLE(String argPlainText, String argEncoding, String argCallback) throws KSW_Exception {
		nullChecker(argPlainText, argEncoding, argCallback);
		
		try {
			String plainText = URLDecoder.decode(argPlainText, KSW_Value.getEncoding());
			bundle.putString("CATEGORY", "sign");
			bundle.putString("FUNCTION", "cmssimple");
			bundle.putString("RETURNTYPE", "natural");
			bundle.putString("PLAINTEXT", plainText);
			bundle.putString("ENCODING", argEncoding);
			bundle.putString("CALLBACK_NAME", argCallback);
			bundle.putString("OPTIONS", "");
			bundle.putString("CACHECERTFILTER", "false");
			bundle.putString("AUTOSIGN", "false");
			
			Intent intent = new Intent(this.context, KSW_Activity_CertList.class);
			intent.putExtra("BUNDLE", bundle);
			return intent;
		}catch(UnsupportedEncodingException e) {
			throw new KSW_Exception(-4223);
		}
	}
	
	/**
	 * Same flow as SIGN_CMS_AOP except FUNCTION is "cmssimple".
	 */
	public Intent SIGN_SIMPLE_AOP(String argPlainText, String argEncoding, String argCallback,
			String options) throws KSW_Exception {
		nullChecker_Aop(argPlainText, argEncoding, argCallback, options);
		
		try {
			String plainText = URLDecoder.decode(argPlainText, KSW_Value.getEncoding());
			bundle.putString("CATEGORY", "sign");
			bundle.putString("FUNCTION", "cmssimple");
			bundle.putString("RETURNTYPE", "aop");
			bundle.putString("PLAINTEXT", plainText);
			bundle.putString("ENCODING", argEncoding);
			bundle.putString("CALLBACK_NAME", argCallback);
			
			setOptions(options, bundle);
			Intent intent = null;
			if(bundle.getString("AUTOSIGN").equals("true")) {
				if(KSW_AutoSignManager.getDn() != null && !KSW_AutoSignManager.getDn().equals("")
						&& KSW_AutoSignManager.getPw() != null && !KSW_AutoSignManager.getPw().equals(""))
					intent = new Intent(this.context, KSW_Activity_AutoSign.class);
				else
					intent = new Intent(this.context, KSW_Activity_CertList.class);
			} else {
				intent = new Intent(this.context, KSW_Activity_CertList.class);
			}
			
			intent.putExtra("BUNDLE", bundle);
			
			return intent;
		}catch(UnsupportedEncodingException e) {
			throw new KSW_Exception(-4223);
		}
	}
	

}

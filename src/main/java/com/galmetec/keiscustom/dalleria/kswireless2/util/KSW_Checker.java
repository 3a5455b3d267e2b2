/*
 * Turns a result Bundle into a JavaScript call on a named callback, which it either loads into a
 * WebView or returns as a string, and it also checks for root access. CATEGORY, RETURNTYPE and
 * CALLBACK_NAME in the Bundle choose the shape of the call. requestCode 104 sends a result, while
 * 105 and 106 send only STATUS. For the cipher category, the result comes from
 * KSW_EncDecManager.getRESULT() rather than from the Bundle.
 */
package com.galmetec.keiscustom.dalleria.kswireless2.util;

import android.os.Bundle;
import android.webkit.WebView;

import com.galmetec.keiscustom.dalleria.kswireless2.encdec.KSW_EncDecManager;

import java.io.File;
import java.io.IOException;

/**
 * 루트 체크 및 결과값 전달 클래스 입니다.
 * 
 *
 */
public class KSW_Checker {

	/**
	 * 결과값을 웹뷰에 전달하는 함수입니다.
	 * 
	 * @param requestCode
	 * @param webview
	 * @param bundle
	 */
	public void check(int requestCode, WebView webview, Bundle bundle) {
		// RETURNTYPE is read for codes 104, 105 and 106, and CATEGORY only under 104; each must be
		// non-null there because equals is called on it.
		String webviewCommand = bundle.getString("CATEGORY");
		String returnType = bundle.getString("RETURNTYPE");
		String callbackName = bundle.getString("CALLBACK_NAME");

		// Under 104, a category other than sign, util or cipher, or a return type other than
		// natural, op or aop, loads nothing.
		if (requestCode == 104) {
			if (webviewCommand.equals("sign")
					|| webviewCommand.equals("util")) {
				// 서명함수 전송
				if (returnType.equals("natural")) {
					// natural passes RESULT as the only argument; for example, callback done with
					// RESULT abc gives javascript:done('abc');
					webview.loadUrl("javascript:" + callbackName + "('"
							+ bundle.getString("RESULT") + "');");
				} else if (returnType.equals("op")) {
					// op adds OPTIONS as a second string argument.
					webview.loadUrl("javascript:" + callbackName + "('"
							+ bundle.getString("RESULT") + "','"
							+ bundle.getString("OPTIONS") + "');");
				} else if (returnType.equals("aop")) {
					// aop packs RESULT, R and STATUS into one value via KSW_Json.makeJsonResult
					// and passes OPTIONS as the second argument.
					webview.loadUrl("javascript:"
							+ callbackName
							+ "('"
							+ KSW_Json.makeJsonResult(
									bundle.getString("RESULT"),
									bundle.getString("R"),
									bundle.getString("STATUS"), ""
									) + "','"
							+ bundle.getString("OPTIONS") + "');");
				}
			} else if (webviewCommand.equals("cipher")) {
				if (returnType.equals("natural")) {
					webview.loadUrl("javascript:" + callbackName + "('"
							+ KSW_EncDecManager.getRESULT() + "');");
				} else if (returnType.equals("op")) {
					webview.loadUrl("javascript:" + callbackName + "('"
							+ KSW_EncDecManager.getRESULT() + "','"
							+ bundle.getString("OPTIONS") + "');");
				} else if (returnType.equals("aop")) {
					// The cipher result has no R, so an empty string fills that slot.
					webview.loadUrl("javascript:"
							+ callbackName
							+ "('"
							+ KSW_Json.makeJsonResult(
									KSW_EncDecManager.getRESULT(), "",
									bundle.getString("STATUS"), "") + "','"
							+ bundle.getString("OPTIONS") + "');");
				}
			}
		} else if (requestCode == 105) {
			// 상태값만 전달한다.
			if (returnType.equals("aop")) {
				webview.loadUrl("javascript:"
						+ callbackName
						+ "('"
						+ KSW_Json.makeJsonResult("", "",
								bundle.getString("STATUS"), "") + "','"
						+ bundle.getString("OPTIONS") + "');");
			} else {
				// Any return type other than aop sends STATUS alone, and that includes unknown
				// types.
				webview.loadUrl("javascript:" + callbackName + "('"
						+ bundle.getString("STATUS") + "')");
			}
		} else if (requestCode == 106) {
			// 상태값만 전달한다.
			if (returnType.equals("aop")) {
				// Code 106 builds the same calls as code 105.
				webview.loadUrl("javascript:"
						+ callbackName
						+ "('"
						+ KSW_Json.makeJsonResult("", "",
								bundle.getString("STATUS"), "") + "','"
						+ bundle.getString("OPTIONS") + "');");
			} else {
				webview.loadUrl("javascript:" + callbackName + "('"
						+ bundle.getString("STATUS") + "')");
			}
		}
	}
	
	/**
	 * su 실행과 루트 파일 존재 여부를 사용한 루트탐지 함수입니다.
	 * @return 루트탐지 결과입니다.(루트면 true, 루트가 아니면 false)
	 */
	public boolean rootChecker(){
	    String[] rootPath = {
	            "/sbin/su","/system/bin/su","/system/sbin/su","/system/xbin/su","/system/app/SuperUser.apk","/data/data/com.noshufou.android.su"
	    };
	    
	    boolean rooted = false;
	    
	    try { 
	   	 // A successful start of su is taken as root. An IOException, thrown when su cannot be
	   	 // started, leaves rooted false, and control falls through to the file check.
	   	 Process process = Runtime.getRuntime().exec("su"); 
	   	 rooted = true; 
	   	 try {
	   		 // Only the start matters, so the streams are closed at once; finally destroys the
	   		 // process even if a close throws.
	   		 process.getOutputStream().close();
	   		 process.getInputStream().close();
	   		 process.getErrorStream().close();
	   	 } finally {
	   		 process.destroy();
	   	 }
	    } catch(IOException e) {} 
	    
	    if (rooted){
	   	 return true;
	    }
	    
	    return checkRootingFiles(createFiles(rootPath));
	}
	
	/**
	 * Returns true at the first path that exists as a regular file. Otherwise each pass sets
	 * result to false, so a nonempty list with no such file returns false; an empty list returns
	 * true because the loop never runs.
	 */
	private boolean checkRootingFiles(File... files) {
	      boolean result = true;
	      for(File file : files) {
	          if(file !=null && file.exists() && file.isFile()) {
	          	return true;
	          }
	          result = false;
	      }
	      
	      return result;
	}
	
	private File[] createFiles(String[] pathList) {
	    File[] files = new File[pathList.length];
	    for(int i =0; i< pathList.length; i++) {
	        files[i] = new File(pathList[i]);
	    }
	    return files;
	}

	/**
	 * 결과값을 javascript 문자열로 만드는 함수입니다.
	 * 
	 * @param requestCode
	 * @param bundle
	 * @return
	 */
	public String check(int requestCode, Bundle bundle) {
		// Follows the WebView version branch for branch but returns the javascript: text instead
		// of loading it.
		String webviewCommand = bundle.getString("CATEGORY");
		String returnType = bundle.getString("RETURNTYPE");
		String callbackName = bundle.getString("CALLBACK_NAME");

		if (requestCode == 104) {
			if (webviewCommand.equals("sign")
					|| webviewCommand.equals("util")) {
				if (returnType.equals("natural")) {
					return "javascript:" + callbackName + "('"
							+ bundle.getString("RESULT") + "');";
				} else if (returnType.equals("op")) {
					return "javascript:" + callbackName + "('"
							+ bundle.getString("RESULT") + "','"
							+ bundle.getString("OPTIONS") + "');";
				} else if (returnType.equals("aop")) {
					return "javascript:"
							+ callbackName
							+ "('"
							+ KSW_Json.makeJsonResult(
									bundle.getString("RESULT"),
									bundle.getString("R"),
									bundle.getString("STATUS"), ""
									) + "','"
							+ bundle.getString("OPTIONS") + "');";
				}
			} else if (webviewCommand.equals("cipher")) {
				if (returnType.equals("natural")) {
					return "javascript:" + callbackName + "('"
							+ KSW_EncDecManager.getRESULT() + "');";
				} else if (returnType.equals("op")) {
					return "javascript:" + callbackName + "('"
							+ KSW_EncDecManager.getRESULT() + "','"
							+ bundle.getString("OPTIONS") + "');";
				} else if (returnType.equals("aop")) {
					return "javascript:"
							+ callbackName
							+ "('"
							+ KSW_Json.makeJsonResult(
									KSW_EncDecManager.getRESULT(), "",
									bundle.getString("STATUS"), "") + "','"
							+ bundle.getString("OPTIONS") + "');";
				}
			}
		} else if (requestCode == 105) {
			if (returnType.equals("aop")) {
				return "javascript:"
						+ callbackName
						+ "('"
						+ KSW_Json.makeJsonResult("", "",
								bundle.getString("STATUS"), "") + "','"
						+ bundle.getString("OPTIONS") + "');";
			} else {
				return "javascript:" + callbackName + "('"
						+ bundle.getString("STATUS") + "')";
			}
		} else if (requestCode == 106) {
			if (returnType.equals("aop")) {
				return "javascript:"
						+ callbackName
						+ "('"
						+ KSW_Json.makeJsonResult("", "",
								bundle.getString("STATUS"), "") + "','"
						+ bundle.getString("OPTIONS") + "');";
			} else {
				return "javascript:" + callbackName + "('"
						+ bundle.getString("STATUS") + "')";
			}
		}

		// Reached for any requestCode other than 104, 105 and 106, and under 104 for an unknown
		// category or return type.
		return null;
	}

}

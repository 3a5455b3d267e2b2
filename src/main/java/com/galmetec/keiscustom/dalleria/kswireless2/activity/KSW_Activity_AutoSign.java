/*
 * Reads the request bundle from the launching intent and takes a stored DN and password from
 * KSW_AutoSignManager; when either is missing it forwards to the certificate list, otherwise it
 * signs with no list shown. With both present it loads the certificate, builds KSW_Sign and
 * KSW_Util, and dispatches on CATEGORY ("sign" or "util") and FUNCTION to fill signedValue and
 * vid. returnSignedValue URL-encodes both, records the certificate, updates the stored DN and
 * password per the CACHECERTFILTER and AUTOSIGN flags, and finishes with 104. Failures go through
 * signDialog, which clears the stored pair and finishes with 105, except RETURNTYPE "aop", which
 * finishes with 105 and no dialog.
 */
package com.galmetec.keiscustom.dalleria.kswireless2.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.selvetra.ks.f;
import com.galmetec.keiscustom.dalleria.kswireless2.Exception.KSW_Exception;
import com.galmetec.keiscustom.dalleria.kswireless2.makeValue.KSW_Sign;
import com.galmetec.keiscustom.dalleria.kswireless2.makeValue.KSW_Util;
import com.galmetec.keiscustom.dalleria.kswireless2.util.KSW_AutoSignManager;
import com.galmetec.keiscustom.dalleria.kswireless2.util.KSW_CertificateListLoader;
import com.galmetec.keiscustom.dalleria.kswireless2.util.KSW_FileManager;
import com.galmetec.keiscustom.dalleria.kswireless2.util.KSW_Res;
import com.galmetec.keiscustom.dalleria.kswireless2.util.KSW_Value;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 인증서 목록 없이 전자서명 해주는 액티비티.
 * <p>경우에따라 바로 전자서명 결과반환 또는 오류코드를 반환한다.</p>
 */

public class KSW_Activity_AutoSign extends Activity
{
	/**
	 * Request bundle received under "BUNDLE"; it is filled with RESULT, R and STATUS and sent back
	 * as the result, so the caller's own keys come back too.
	 */
	Bundle bundle = null;
	
	// 인증서 정보.
	String certDn = "";
	String certPw = "";
	
	// 전자서명할 평문 정보.
	String encoding = "";
	String plainText = "";
	f userCert = null;
	
	// 실질적인 전자서명할 기능들의 카테고리, 기능명.
	String category = "";
	String function = "";
	
	/**
	 * Second output, URL-encoded into the bundle's "R" key; stays empty unless a branch assigns
	 * it.
	 */
	String vid = "";
	
	// 전자서명 결과값.
	String signedValue = "";
	
	KSW_Sign ksw_Sign = null;
	KSW_Util ksw_Util = null;
	
	/**
	 * Used when no stored DN or password exists; finish() right after removes this screen so only
	 * the list screen remains.
	 */
	private void goCertList()
	{
		Intent intent = new Intent(KSW_Activity_AutoSign.this,KSW_Activity_CertList.class);
		intent.putExtra("BUNDLE", bundle);
		// the list screen's result goes to the page's caller in place of this screen's
		intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
		startActivity(intent);
		finish();
	}
	
	private void returnSignedValue()
	{
		// A null signature skips the whole block, so no result is set and the activity is not
		// finished.
		if(signedValue != null)
		{
			String Result = null; String R = null;
			
			Intent intent = new Intent();
			
			try {
				// Both values use the shared KSW_Value encoding, so the caller must URL-decode
				// RESULT and R.
				Result = URLEncoder.encode(signedValue, KSW_Value.getEncoding());
				R = URLEncoder.encode(vid, KSW_Value.getEncoding());
			} catch (UnsupportedEncodingException e) {
				
				signDialog("전자서명 실패","전자서명에 실패하였습니다.(-4222)").show();
				
			}
			
			
			KSW_FileManager aefileman = new KSW_FileManager(KSW_Activity_AutoSign.this);
			// Every successful signature writes userCert.n() to ".lastestdn", whatever the flags
			// below say.
			aefileman.writeFile(".lastestdn", userCert.n());
			
			// CACHECERTFILTER and AUTOSIGN must be present, since equals is called on the returned
			// string; CACHECERTFILTER "true" stores only the DN, which the list screen uses as its
			// filter.
			if(bundle.getString("CACHECERTFILTER").equals("true"))
				KSW_AutoSignManager.setDn(userCert.n());
			
			// Storing both DN and password means the next launch of this screen finds both and
			// signs without the list.
			if(bundle.getString("AUTOSIGN").equals("true"))
			{
				KSW_AutoSignManager.setDn(userCert.n());
				KSW_AutoSignManager.setPw(certPw);
			}
			
			
			bundle.putString("RESULT", Result);
			bundle.putString("R", R);
			// "1" marks success; the "aop" error path puts the exception message here instead.
			bundle.putString("STATUS", "1");
			
			intent.putExtra("BUNDLE", bundle);
			Toast.makeText(this, "전자서명에 성공하였습니다.",0).show();
			// 104 is the success code that KSW_Activity_CertList relays unchanged.
			setResult(104,intent);
			finish();
		}
	}
	
	/*
	 * 오류 안내용 AlertDialog. 확인을 누르면 저장된 인증서 정보를 지우고 105로 결과를 반환한다.
	 */
	private AlertDialog signDialog(String title,String message)
	{
		// Only builds the dialog; callers must call show(). Clearing the stored pair on confirm
		// sends a later launch back to the certificate list instead of retrying the same DN and
		// password.
		AlertDialog dialog = new AlertDialog.Builder(KSW_Activity_AutoSign.this)
		.setIcon(KSW_Res.getResource("ksw_icon", "drawable", KSW_Activity_AutoSign.this))
		.setTitle(title)
		.setMessage(message)
		.setPositiveButton("확인", new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which) {
				KSW_AutoSignManager.setDn("");
				KSW_AutoSignManager.setPw("");
				Intent intent = new Intent();
				intent.putExtra("BUNDLE", bundle);
				setResult(105,intent);
				finish();
				
			}
		})
		.create();
		
		return dialog;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// Every key read below comes from this bundle; if it is absent the first getString throws
		// NullPointerException.
		bundle = getIntent().getBundleExtra("BUNDLE");
		
		// 전자서명 기능들의 분류.
		category = bundle.getString("CATEGORY");
		function = bundle.getString("FUNCTION");
		
		// 받은 평문, 인코딩 방식.
		plainText = bundle.getString("PLAINTEXT");
		encoding = bundle.getString("ENCODING");
		
		// 인증서의 DN / 패스워드.
		certDn = KSW_AutoSignManager.getDn();
		certPw = KSW_AutoSignManager.getPw();

		// 아무것도 입력되어있지 않으면 -> CertList 로 이동.
		if(certDn == null || certDn.equals("") || certPw == null || certPw.equals(""))
			goCertList();
		else
		{
			// DN, 패스워드 모두 입력되어있으면 -> KSW_Sign 사용.
			try
			{
				// Any KSW_Exception thrown anywhere in this block is handled by the catch below.
				userCert = KSW_CertificateListLoader.getInstance().getCertificate(certDn, this);

				ksw_Sign = new KSW_Sign(userCert,certPw,plainText,encoding); 
				ksw_Util = new KSW_Util(userCert, certPw, encoding);

				// Anything other than exactly "sign" or "util", including null or empty, shows the
				// error dialog, whose confirm returns 105.
				if(category == null || category.equals("") || !(category.equals("sign") || category.equals("util")))
				{			
					signDialog("전자서명 실패","잘못된 접근입니다.").show();
					return;
				}
				
				if(category.equals("sign"))
				{
					// R 값은 ksw_Util로 만든다.
					vid = ksw_Util.r();
					
					// FUNCTION must be non-null here; an unknown value shows the dialog and
					// returns 105 without a signature.
					if(function.equals("cms")) signedValue = ksw_Sign.sign_Cms();
					else if(function.equals("cmssimple")) signedValue = ksw_Sign.sign_Simple();
					else if(function.equals("koscom")) signedValue = ksw_Sign.koscom_Full();
					else if(function.equals("koscomsimple")) signedValue = ksw_Sign.koscom_Simple();
					else
					{
						signDialog("전자서명 실패","잘못된 접근입니다.").show();
						return;
					}
				
					returnSignedValue();
					
				}
				else if(category.equals("util"))
				{
					// vid 값을 구하는 기능이며, 전자서명값이 먼저 만들어진다.
					signedValue = ksw_Sign.sign_Cms();
					
					// evid1 reads SERVERCERT and IDN from the bundle, evid2 only SERVERCERT.
					if(function.equals("ksbvid1")) vid = ksw_Util.ksbVid1();
					else if(function.equals("ksbvid2")) vid = ksw_Util.ksbVid2();
					else if(function.equals("evid1")) vid = ksw_Util.eVid1(bundle.getString("SERVERCERT"), bundle.getString("IDN"));
					else if(function.equals("evid2")) vid = ksw_Util.eVid2(bundle.getString("SERVERCERT"));
					
					returnSignedValue();
					
					
				}
				
			}
			catch(KSW_Exception e)
			{
				// 등록된 비밀번호가 일치하지 않을 경우에는 사용자에 표시한다.
				if(e.getMessage().equals(Integer.toString(-4209)))
					signDialog("전자서명 실패","비밀번호가 올바르지 않습니다.").show();
				else
				{

					// Codes reach here as decimal strings through KSW_Exception(int), so -4209
					// arrives as "-4209" for the check above. RETURNTYPE must be present;
					// "natural", "op" and any unmatched value show the code in a dialog, while
					// "aop" finishes silently.
					if (bundle.getString("RETURNTYPE").equals("natural") || bundle.getString("RETURNTYPE").equals("op")) 
						signDialog("전자서명 실패","전자서명에 실패하였습니다.("+e.getMessage()+")").show();
					else if (bundle.getString("RETURNTYPE").equals("aop"))
					{
						Intent intent = new Intent();
						
						// STATUS carries the error code text in place of "1", with RESULT and R
						// emptied.
						bundle.putString("STATUS", e.getMessage());
						bundle.putString("RESULT", "");
						bundle.putString("R", "");
						
						intent.putExtra("BUNDLE", bundle);
						setResult(105, intent);
						finish();
					}
					else
						signDialog("전자서명 실패","전자서명에 실패하였습니다.("+e.getMessage()+")").show();
					
				}
			}
			
		}

	}
}

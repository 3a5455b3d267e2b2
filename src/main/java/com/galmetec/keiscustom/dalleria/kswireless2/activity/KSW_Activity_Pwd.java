package com.galmetec.keiscustom.dalleria.kswireless2.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.selvetra.ks.f;
import com.galmetec.keiscustom.dalleria.kswireless2.Exception.KSW_Exception;
import com.galmetec.keiscustom.dalleria.kswireless2.makeValue.KSW_Sign;
import com.galmetec.keiscustom.dalleria.kswireless2.makeValue.KSW_Util;
import com.galmetec.keiscustom.dalleria.kswireless2.util.KSW_AutoSignManager;
import com.galmetec.keiscustom.dalleria.kswireless2.util.KSW_FileManager;
import com.galmetec.keiscustom.dalleria.kswireless2.util.KSW_Filter;
import com.galmetec.keiscustom.dalleria.kswireless2.util.KSW_Intent_TransKey;
import com.galmetec.keiscustom.dalleria.kswireless2.util.KSW_Res;
import com.galmetec.keiscustom.dalleria.kswireless2.util.KSW_Value;
import com.quarira.transkey.ITransKeyActionListener;
import com.quarira.transkey.TransKeyCipher;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class KSW_Activity_Pwd extends Activity implements
		View.OnClickListener, View.OnTouchListener, ITransKeyActionListener {

	Bundle bundle = null;
	String category = "";	
	String function = "";	
	String plainText = "";
	String encoding = "";	
	f userCert;
	StringBuilder password = null;	// 비밀번호
	
	String signedValue = "";		// 서명값
	String encodedVid = "";			// vid 값
	
	int curViewIndex = 0;
	KSW_Intent_TransKey transkeyIntent;
	
	ImageButton buttonView = null;	//키보드 버튼
	EditText editText= null;		//인증서 비밀번호
	
	
	/* 서명값과 vid 값을 URL 인코딩하여 결과로 반환 */
	private void returnSignedValue() {
		
		if(this.signedValue != null){
			Intent intent = new Intent(); 
			String urlEncodedSignedVlaue = null; 
			String urlEncodedVid = null;
			try {
				urlEncodedSignedVlaue = URLEncoder.encode(this.signedValue, KSW_Value.getEncoding());
				urlEncodedVid = URLEncoder.encode(this.encodedVid, KSW_Value.getEncoding());
			} catch (UnsupportedEncodingException e) {
				signDialog("전자서명 실패", "전자서명에 실패하였습니다.(-4222)", true).show();			
			}		
			
			// 사용한 인증서의 dn을 파일에 저장
			new KSW_FileManager(this).writeFile(".lastestdn", userCert.n());
			// 인증서 캐시 사용을 누를경우 dn 저장 
		    if(bundle.getString("CACHECERTFILTER").equals("true")){			    	
		    	KSW_AutoSignManager.setDn(userCert.n());				    	
		    }
			// 자동 서명 플래그가 true일경우 DN 및 Password 세팅
			if(bundle.getString("AUTOSIGN").equals("true")){
				KSW_AutoSignManager.setDn(userCert.n());
				KSW_AutoSignManager.setPw(password.toString());
			}		
			
			bundle.putString("RESULT", urlEncodedSignedVlaue);
			bundle.putString("R",urlEncodedVid);
			bundle.putString("STATUS", "1");
		
			// 메시지에 번들을 담아서 전자서명 결과를 리턴
			intent.putExtra("BUNDLE", bundle);			
			Toast.makeText(this, "전자서명에 성공하였습니다.", Toast.LENGTH_SHORT).show();
			
			// 리턴하기 전 비밀번호 지움
			password.delete(0, password.length());
			
			setResult(104, intent);
			finish();
		}
		
	}
	
	/* 전자서명 처리 */ 
	private void setData(String dummyData){
		this.editText.setText(dummyData);
		
		if(this.editText.getText().toString() == null || this.editText.getText().toString().equals("")){
			Toast.makeText(this, "비밀번호를 입력해 주세요", Toast.LENGTH_SHORT).show();	
		}
		else{
			try{
				KSW_Sign kswSign = new KSW_Sign(userCert, password.toString(), plainText, encoding);
				KSW_Util kswUtil = new KSW_Util(userCert, password.toString(),encoding);
				
				if(category == null ||category.equals("")) {
					signDialog("전자서명 실패", "잘못된 접근입니다.", true).show();
					return;
				}
				
				if(category.equals("sign")){
					
					encodedVid = kswUtil.r();
					
					if(function.equals("cms"))					
						signedValue= kswSign.sign_Cms();
					else if(function.equals("cmssimple"))											
						signedValue= kswSign.sign_Simple();
					else if(function.equals("koscom"))											
						signedValue= kswSign.koscom_Full();
					else if(function.equals("koscomsimple"))											
						signedValue= kswSign.koscom_Simple();
					else {
						signDialog("전자서명 실패", "잘못된 접근입니다.", true).show();
						return;
					}
					
					returnSignedValue();
				}
				else if(category.equals("util")){					
					
					signedValue = kswSign.sign_Cms();
					
					if(function.equals("ksbvid1"))					
						encodedVid= kswUtil.ksbVid1();
					else if(function.equals("ksbvid2"))											
						encodedVid= kswUtil.ksbVid2();
					else if(function.equals("evid1"))											
						encodedVid= kswUtil.eVid1(bundle.getString("SERVERCERT"), bundle.getString("IDN"));
					else if(function.equals("evid2"))											
						encodedVid= kswUtil.eVid2(bundle.getString("SERVERCERT"));
					
					
					returnSignedValue();
				}
				else if(category.equals("certcopy")){
					if(kswUtil.checkPwd()){
						Intent intent = new Intent(this, KSW_Activity_ICRSExportCert.class);
						intent.putExtra("BUNDLE", bundle);
						startActivity(intent);
						finish();
					}
					else{
						this.signDialog("비밀번호 확인 실패", "비밀번호가 올바르지 않습니다.", true).show();						
					}
				}
				
			}
			catch(KSW_Exception e){
				if(e.getMessage().equals(Integer.toString(-4209)))					
					signDialog("비밀번호 확인 실패", "비밀번호가 올바르지 않습니다.", false).show();
				else if(bundle.getString("RETURNTYPE").equals("natural") || bundle.getString("RETURNTYPE").equals("op")){
					bundle.putString("STATUS", e.getMessage());					
					signDialog("전자서명 실패", "전자서명에 실패하였습니다.(" + e.getMessage()+ ")", true).show();				
				}
				else if(bundle.getString("RETURNTYPE").equals("aop")){
					bundle.putString("STATUS", e.getMessage());		
					bundle.putString("RESULT", "");
					bundle.putString("R", "");					
					signDialog("전자서명 실패", "전자서명에 실패하였습니다.(" + e.getMessage()+ ")", true).show();				
				}
			}
		}
		
	}
	

	private AlertDialog signDialog(String title, String message, final boolean isResponse) {
		
	    AlertDialog ad = new AlertDialog.Builder(this)
	    .setIcon(KSW_Res.getResource("ksw_icon", "drawable", this))
	    .setTitle(title)
	    .setMessage(message)
	    .setPositiveButton("확인", new DialogInterface.OnClickListener()
	    {
	      public void onClick(DialogInterface dialog, int which)
	      {
	       if(isResponse){
		    	  Intent responseIntent = new Intent();
		    	  responseIntent.putExtra("BUNDLE", bundle);    	  	  
		    	  setResult(105, responseIntent);
		    	  finish();
	       }else{
	    	   dialog.dismiss();
	       }
	      }
	    })
	   .create();
	   return ad;
	}
		
	
	/**
	 * 	보안 프로그램 실행 결과 받기
	 * 
	 * 인증서 비밀번호 입력 보안기기 실행 결과
	 * <p><br>codes:</br></p>
	 * <p>Activity.RESULT_OK	: 확인 버튼 누름</p>
	 * <p>Activity.RESULT_CANCELED : 취소 버튼 누름</p><br>
	 * 
	 * <p>결과값 사용하기</p>
	 * <p>암호화 값		: intent.getStringExtra("mTK_cipherData")</p>
	 * <p>더미데이터	: intent.getStringExtra("mTK_dummyData")</p>
	 * <p>암호화 키 		: intent.getByteArrayExtra("mTK_secureKey")</p>
	 * <p>입력 길이		: intent.getIntExtra("mTK_dataLength", 0)</p><br>
	 * 
	 * <p>값 설명</p>
	 * <p>암호화 값		: 암호화 된 비밀번호 입력 값</p>
	 * <p>더미데이터	: 대체 문자 이용시에만 값이 들어옴(대체문자 이용 않할 때는 null)</p>
	 * <p>암호화 키 		: 암호화된 비밀번호 입력 값을 복호화 하기 위한 키 값</p>
	 * <p>입력 길이  길	: 암호화 된 비밀번호의 길이</p>
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		if(resultCode == RESULT_CANCELED) {
			
			if(intent != null) {
				// 결과값이 실패시 에러 메시지 호출
				intent.getStringExtra("mTK_errorMessage");
			}
			
			// 취소버튼 누를때 작업
			setData("");
		}
		else// 확인 버튼 누를시 결과데이터 확인
		{
			String cipherData = null, dummyData = null ;
			byte[] secureKey = null;
			int cipherDataLength = 0;
		
			cipherData = intent.getStringExtra("mTK_cipherData");
		
			// 대체문자 이용시 나타나는 값, 대체 문자 이용 미이용시 null ("" or @#$ 등) 설정
			dummyData = intent.getStringExtra("mTK_dummyData");
		
			// cipherData 에 대한 복호화 키를 돌려준다.
			secureKey = intent.getByteArrayExtra("mTK_secureKey");
		
			// 실제 cipherData 의 길이를 돌려준다. (char count)
			cipherDataLength = intent.getIntExtra("mTK_dataLength", 0);
			if(cipherDataLength == 0) return;
		
			// 복호화 사용 실제 입력 길이는 입력시 사용한 더미 데이터를 제외한 값이다.
			// 평문값 확인
			TransKeyCipher tkCipher = new TransKeyCipher("SEED");
			tkCipher.setSecureKey(secureKey);
			byte[] clear = new byte[cipherDataLength];
			if(tkCipher.getDecryptCipherData(cipherData, clear)) {
				password = new StringBuilder(new String(clear));
				
				// 평문값 보내는 것으로 형변환처리 완료 후 초기화.
				for(int i = 0; i < secureKey.length; i++)	secureKey[i] = 1;		// 배열값 초기화
				for(int i = 0; i < cipherDataLength; i++)	clear[i] = 1;			// 배열값 초기화
		
				this.setData(dummyData);
			}
			else {
				// 복호화 실패
				bundle.putString("STATUS", Integer.toString(-4221));
				signDialog("서명 실패", "", true).show();
			}
			
		}
	}	
	
	@Override
	public void onBackPressed() {
		
		Intent responseIntent = new Intent();
		responseIntent.putExtra("BUNDLE", bundle);    	  	  
        setResult(106, responseIntent);
        finish();
    }
	
	public void onClick(View v) {
		// 비밀번호 버튼 터치시 보안기기 호출
		this.editText.requestFocus();
		Intent intent = this.transkeyIntent.getIntentParam(
				5, 2, 
				"인증서 비밀번호 입력", "인증서 비밀번호를 입력하세요", 100,
				"최대 글자 100자를 입력하셨습니다.", 25, 20);
		
		
		startActivityForResult(intent, 0);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		// sign 페이지 레이아웃
		int resID = KSW_Res.getResource("ksw_activity_signpwd", "layout", this);
		this.setContentView(resID);
	}
		
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// rs에서 번들값 전달 받음
		bundle = this.getIntent().getBundleExtra("BUNDLE");
		
		// 선택된 인증서
		userCert = KSW_Filter.getSelectedUserCert();
		
		// category와 function에 따라 전자서명, vid생성 분리처리
		category = bundle.getString("CATEGORY");
		function = bundle.getString("FUNCTION");
		
		// 서명할 평문과 인코딩
		plainText = bundle.getString("PLAINTEXT");
		encoding = bundle.getString("ENCODING");
				
		// 타이틀 설정
		new KSW_Init_UI(this,bundle).init_top_title("인증서 비밀번호 입력","");
		// 인증서 정보 셋팅
		new KSW_Init_CertInfo(this).init();
		// 보안 프로그램 Intent 생성
		this.transkeyIntent = new KSW_Intent_TransKey(this);
		
		// rs에서 요청받은 평문데이터 표시
		TextView plainTextTV = (TextView) this.findViewById(KSW_Res.getResource("txt_plaintext", "id",this));
		plainTextTV.setText(bundle.getString("PLAINTEXT"));
		
		// transkey 텍스트 뷰와 이벤트 설정
		this.buttonView = (ImageButton)this.findViewById(KSW_Res.getResource("ImageButton", "id",this));
		this.buttonView.setOnClickListener(this);
		
		// transkey EditText 설정
		this.editText = (EditText)this.findViewById(KSW_Res.getResource("editText", "id",this));
		this.editText.setOnTouchListener(this);
		
	}
	
	public boolean onTouch(View v, MotionEvent event) {
		// 비밀번호 터치시 보안서비스 호출
		if(event.getAction() == MotionEvent.ACTION_DOWN) {
			this.editText.requestFocus();
			Intent intent = this.transkeyIntent.getIntentParam(
					5, 2, 
					"인증서 비밀번호 입력", "인증서 비밀번호를 입력하세요", 100,
					"최대 글자 100자를 입력하셨습니다.", 25, 20);
			
			startActivityForResult(intent, 0);
			return true;
		} 
		return false;
	}


	// 현재 화면과 관련이 없는 메소드로 UnImplemented 함
	public void cancel(Intent intent) {}
	public void done(Intent intent) {}
	public void input(int action) {}
	
}

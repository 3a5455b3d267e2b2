/*
 * Sends the selected user certificate and its key to a remote peer over a SecureChannel,
 * authorised by a 12-character number typed into three 4-character fields. onCreate reads ADDRESS,
 * PORT and HELP from the "BUNDLE" extra, decodes the certificate and key once, and wires the
 * fields and the export button. A click shows a progress dialog and posts message 100 a second
 * later; the handler then starts a worker thread that validates the number, sends, and posts codes
 * 1 to 4 back to the same handler. The worker and handler share codeS1 and messageS1, which the
 * worker sets before posting. Result dialogs and the back key return to the certificate list with
 * the same bundle.
 */
package com.galmetec.keiscustom.dalleria.kswireless2.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.crypto.ChannelException;
import app.crypto.SecureChannel;

import com.galmetec.keiscustom.dalleria.kswireless2.util.KSW_Filter;
import com.galmetec.keiscustom.dalleria.kswireless2.util.KSW_Handler;
import com.galmetec.keiscustom.dalleria.kswireless2.util.KSW_Res;

import java.util.Hashtable;

public class KSW_Activity_ICRSExportCert extends Activity {

	/**
	 * Created at the end of onCreate, so it exists before the button's click listener can fire.
	 */
	ProgressDialog dialog;
	
	EditText edittext_Num1, edittext_Num2, edittext_Num3;
	Button btn_export;
	TextView txt_help_export = null;
	Bundle bundle = null;
	
	/**
	 * Created in onCreate only when the bundle holds an ADDRESS.
	 */
	SecureChannel icrp = null;
	
	/**
	 * Written by the worker thread just before it posts a message, then read by the handler as the
	 * title and text it shows.
	 */
	String codeS1;
	String messageS1;
	/**
	 * Set on every pause and never cleared, so each later resume treats the export as interrupted.
	 */
	boolean isPaused = false;
	RelativeLayout layout_bot_popup2;
	/**
	 * Builds the dialog used for success, failure and interruption; its only button opens the
	 * certificate list with the received bundle and finishes this screen.
	 */
	private AlertDialog exportCertDialog(String header, String summary){
		return new AlertDialog.Builder(this)
			.setIcon(KSW_Res.getResource("ksw_icon", "drawable", this))
			.setTitle(header)
			.setMessage(summary)
			// 확인 시 인증서 목록으로 돌아감
			.setPositiveButton("확인",  new DialogInterface.OnClickListener() {   
				public void onClick(DialogInterface dialog, int position) {
					Intent i = new Intent(KSW_Activity_ICRSExportCert.this, KSW_Activity_CertList.class);
					i.putExtra("BUNDLE", bundle);
					startActivity(i);
					finish();
				}   
			})
			.create();
	}	

	/**
	 * Starts the list explicitly with the bundle, as the dialog button does, rather than relying
	 * on the back stack.
	 */
	@Override
	public void onBackPressed()
	{
		Intent i = new Intent(this, KSW_Activity_CertList.class);
		i.putExtra("BUNDLE", bundle);
		startActivity(i);
		finish();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(KSW_Res.getResource("ksw_activity_icrsexportcert", "layout", this));
			
		bundle = getIntent().getBundleExtra("BUNDLE");	//Intent에서 가져온 BUNDLE로 값 설정.
		
		KSW_Init_UI init = new KSW_Init_UI(this,bundle);
		init.init_top_title("인증서 내보내기", "");
		
		String address = bundle.getString("ADDRESS");
		// Integer.parseInt throws NumberFormatException when PORT is absent or not a decimal
		// number.
		int port = Integer.parseInt(bundle.getString("PORT"));
		
		if(address!=null){
			icrp  = new SecureChannel(address, port);
		}
		
		edittext_Num1 = (EditText) findViewById(KSW_Res.getResource("edittext_num1", "id", this));
		// Each field moves focus onward once it holds 4 characters: typing "1234" here jumps to
		// the second field, and the third field hands focus to the export button.
		edittext_Num1.addTextChangedListener(new TextWatcher() { 
			public void afterTextChanged(Editable s) {	
			}
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {	
			}
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (edittext_Num1.getText().length() == 4) { 
					edittext_Num2.requestFocus(); 
				} 
			}
		});
		
		edittext_Num2 = (EditText) findViewById(KSW_Res.getResource("edittext_num2", "id", this));
		edittext_Num2.addTextChangedListener(new TextWatcher() { 
			public void afterTextChanged(Editable s) {	
			}
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {	
			}
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (edittext_Num2.getText().length() == 4) { 
					edittext_Num3.requestFocus(); 
				} 
			}
		});
		
		edittext_Num3 = (EditText) findViewById(KSW_Res.getResource("edittext_num3", "id", this));
		edittext_Num3.addTextChangedListener(new TextWatcher() { 
			public void afterTextChanged(Editable s) {	
			}
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {	
			}
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (edittext_Num3.getText().length() == 4) { 
					btn_export.requestFocus(); 
				} 
			}
		});
		
		// Both decode calls below parse this same reference, one for the certificate bytes and one
		// for the key bytes.
		String signCert = KSW_Filter.getSelectedUserCert().getCertReference();
		
		// The certificate and key are decoded once here. On ChannelException a failure dialog that
		// can't be cancelled (the rest of the screen is not set up) leads back to the list.
		try{
			userCertByte = icrp.decodeFormatA(signCert);
			userKeyByte = icrp.decodeFormatB(signCert);
			
		}catch(ChannelException ice){
			AlertDialog failed = exportCertDialog("인증서 내보내기 실패", "인증서를 읽을 수 없습니다.");
			failed.setCancelable(false);
			failed.show();
			return;
		}
		
		btn_export = (Button)findViewById(KSW_Res.getResource("btn_exportcert", "id", this));
		btn_export.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Locks the button and fields while a send runs; only message 4 re-enables the
				// button, and no path here makes the fields clickable again.
				dialog.show();
				btn_export.setClickable(false);
				btn_export.setEnabled(false);
				edittext_Num1.setClickable(false);
				edittext_Num2.setClickable(false);
				edittext_Num3.setClickable(false);
				// Message 100 arrives 1000 ms later and starts the worker thread.
				handler.sendMessageDelayed(handler.obtainMessage(100), 1000);
				
			}
		});
		
		txt_help_export = (TextView) findViewById(KSW_Res.getResource("txt_help_export", "id", this));
		txt_help_export.setText(bundle.getString("HELP"));
		
		dialog = new ProgressDialog(KSW_Activity_ICRSExportCert.this);				
		dialog.setMessage("잠시만 기다려 주십시오.");
		dialog.setTitle("로딩중");
		dialog.setCancelable(false);
	}
	@Override
	protected void onPause(){
		super.onPause();
		isPaused = true;
	}
	@Override
	protected void onResume(){
		super.onResume();
		// True after any pause, such as leaving the app, so the connections are closed and the
		// interruption dialog leads back to the list.
		if(isPaused){
			icrp.closeConnections();;
			exportCertDialog("인증서 내보내기 중단", "인증서 내보내기가 중단되었습니다.").show();
		}
	}
	byte[] userCertByte;
	byte[] userKeyByte;
	
	/**
	 * Codes: 1 success, 2 failure titled by codeS1, 3 wrong or unrequested number, 4 local input
	 * error with the button re-enabled, 100 run the export.
	 */
	KSW_Handler handler = new KSW_Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				dialog.dismiss();
				Toast.makeText(KSW_Activity_ICRSExportCert.this, "인증서 내보내기가 성공하였습니다.", Toast.LENGTH_LONG).show();
				exportCertDialog("인증서 내보내기 성공", "인증서 내보내기가 성공하였습니다.").show();
			} else if (msg.what == 2) {
				dialog.dismiss();
				exportCertDialog(codeS1, messageS1).show();
			} else if (msg.what == 3) {
				dialog.dismiss();
				exportCertDialog(codeS1, "올바른 인증번호를 입력하시거나, 인증서 가져오기를 수행하는 기기에서 인증서 가져오기 요청을 먼저수행하세요").show();
			} else if (msg.what == 4) {
				dialog.dismiss();
				Toast.makeText(KSW_Activity_ICRSExportCert.this, messageS1 + "(" + codeS1 + ")",Toast.LENGTH_LONG).show();
				btn_export.setClickable(true);
				btn_export.setEnabled(true);
			} else if(msg.what == 100){
				new Thread(new Runnable(){
					public void run() {
						Hashtable ht = new Hashtable();
						// The three fields are joined, then trimmed: "1234"+"5678"+"9012" gives 12
						// characters and is sent, while "1234"+"56"+"7890" gives 10 and is
						// rejected.
						String passWithCRL = edittext_Num1.getText().toString()+ edittext_Num2.getText().toString()+edittext_Num3.getText().toString();
						passWithCRL = passWithCRL.trim();
						// The non-short-circuit | checks all three fields; any empty one yields
						// message 4 with an empty code.
						if(edittext_Num1.getText().toString().equals("")|edittext_Num2.getText().toString().equals("")|edittext_Num3.getText().toString().equals("")) {
							codeS1 = ""; messageS1 = "인증번호 입력창에 입력값이 없습니다."; 
							handler.sendMessage(handler.obtainMessage(4)); 
						}else if(passWithCRL.length()!=12){
							codeS1 = ""; messageS1 = "인증번호가 12자리가 아닙니다. "; 
							handler.sendMessage(handler.obtainMessage(4)); 
						}else{
						
							ht = icrp.sendPayload(userCertByte, userKeyByte, passWithCRL);
						
							// The reply table's CODE and MESSAGE become the shared values the
							// handler displays.
							codeS1 = (String)ht.get("CODE");
							messageS1 = (String)ht.get("MESSAGE");
							
							// SC202 means success, PT117 gets a fixed hint about the number, NT300
							// is replaced by a network-error title and text, and any other code is
							// shown as the server returned it.
							if (codeS1.equals("SC202")) { handler.sendMessage(handler.obtainMessage(1)); }
							else if (codeS1.equals("PT117")) {handler.sendMessage(handler.obtainMessage(3)); }
							else if (codeS1.equals("NT300")) {codeS1 ="네트워크 오류"; messageS1 = "네트워크 접속이 실패 하였습니다."; handler.sendMessage(handler.obtainMessage(2)); }
							else {handler.sendMessage(handler.obtainMessage(2)); }
						}
					}
				}).start();
			}			
			
		}
	};

	
	
}

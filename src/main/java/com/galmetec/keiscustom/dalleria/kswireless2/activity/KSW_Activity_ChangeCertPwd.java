/*
 * Screen that changes the password of the currently selected user certificate. Tapping any of the
 * three input fields or their image buttons opens the secure keypad, and onClickIndex records
 * which slot (current, new or repeated new password) is being filled. When the keypad returns,
 * onActivityResult decrypts the data into password[onClickIndex] and shows the keypad's dummy text
 * in that field. Confirm passes the three passwords to KSW_Manage.changePassword, clears them, and
 * posts a code to the handler, which shows a dialog. Closing that dialog, pressing cancel or
 * pressing back returns result code 103 with the incoming bundle and finishes the screen.
 */
package com.galmetec.keiscustom.dalleria.kswireless2.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.galmetec.keiscustom.dalleria.kswireless2.makeValue.KSW_Manage;
import com.galmetec.keiscustom.dalleria.kswireless2.util.KSW_Filter;
import com.galmetec.keiscustom.dalleria.kswireless2.util.KSW_Handler;
import com.galmetec.keiscustom.dalleria.kswireless2.util.KSW_Intent_TransKey;
import com.galmetec.keiscustom.dalleria.kswireless2.util.KSW_Res;
import com.quarira.transkey.ITransKeyActionListener;
import com.quarira.transkey.TransKeyCipher;
import com.selvetra.ks.KsException;

/**
 * The ITransKeyActionListener callbacks below are empty, so keypad results reach this screen only
 * through onActivityResult.
 */
public class KSW_Activity_ChangeCertPwd extends Activity implements OnClickListener, OnTouchListener, ITransKeyActionListener {

	KSW_Intent_TransKey transkeyIntent;

	/**
	 * Plain passwords by slot: 0 is the current password, 1 the new one, 2 the repeated new one.
	 * StringBuilder lets the contents be cleared in place with delete, and onCreate fills every
	 * slot with an empty builder, so pressing confirm before any input passes empty strings.
	 */
	StringBuilder[] password = new StringBuilder[3];
	Bundle bundle = null;

	//입력창 ID값(inclue 입력창 기준으로 변경)
	int[] EDITTEXT_ID = {0,0,0};

	/**
	 * Keypad dummy strings shown in the fields in place of the real characters.
	 */
	String[] dummyTextBuf = {"","",""};
	int curViewIndex = 0;

	ImageButton[] buttonView = new ImageButton[3];
	EditText[] editText = new EditText[3];
	/**
	 * Slot of the keypad launched last, read by onActivityResult when that keypad returns; it is
	 * set in the same call that starts the keypad, before any result can arrive.
	 */
	int onClickIndex = 0;

	Button btn_confirm = null ;
	Button btn_cancel = null ;

	/**
	 * Text for the -1 and -2 dialogs, so it must be assigned before those codes are sent.
	 */
	String resultMsg = "";
	/**
	 * Codes 0, -1 and -2 each show a dialog; any other what value is ignored.
	 */
	KSW_Handler handler  = new KSW_Handler(){
		public void handleMessage(Message msg) {

			switch(msg.what){
				case 0 : // 인증서 비밀번호 변경 성공
					changeCertPwdDialog("인증서 비밀번호 변경 성공", "인증서 비밀번호 변경에 성공 하였습니다.").show();
					break;

				case -1 : // 인증서 비밀번호 변경 실패
					changeCertPwdDialog("인증서 비밀번호 변경 실패", resultMsg).show();
					break;

				case -2 : // 인증서 관리 초기화 실패
					changeCertPwdDialog("인증서 관리 초기화 실패", resultMsg).show();
					break;
			}
		}
	};

	/**
	 * The only button returns 103 with the original bundle and finishes, so every dialog from the
	 * handler also closes the screen.
	 */
	private AlertDialog changeCertPwdDialog(String Title, String str) {
		AlertDialog dlg = new AlertDialog.Builder(this)
				.setIcon(KSW_Res.getResource("ksw_icon", "drawable", this))
				.setTitle(Title)
				.setMessage(str)
				.setPositiveButton("확인", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								Intent intent = new Intent();
								intent.putExtra("BUNDLE", bundle);
								setResult(103, intent);

								KSW_Activity_ChangeCertPwd.this.finish();
							}
						}).create();
		return dlg;
	}


	//가상키패드 입력 완료 후 입력창에 더미 문자열을 설정
	private void setData(int index, String dummyInput) {
		//키보드 보안 정책 매뉴얼 준수 - 더미값 설정
		dummyTextBuf[index] = dummyInput;
		// An empty dummy, as passed when the keypad is cancelled, leaves the field blank and
		// triggers the toast below.
		editText[index].setText(dummyTextBuf[index]);

		// 입력값이 없으면 안내 메시지 표시
		if(editText[index].getText().toString().equals("")){
			Toast.makeText(KSW_Activity_ChangeCertPwd.this, "비밀번호를 입력해 주세요", Toast.LENGTH_SHORT).show();
		} 
	}

	//가상키패드 사용 함수
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result code 0 means the keypad was cancelled: the field is cleared but
		// password[onClickIndex] keeps its earlier value.
		if(resultCode == 0){
			if(data != null){
				data.getStringExtra("mTK_errorMessage");
			}
			setData(onClickIndex, "");
		}else{
			// 키보드 보안 
			String strCipherData = data.getStringExtra("mTK_cipherData") ;
			String strDummyData = data.getStringExtra("mTK_dummyData"); 
			byte[] strSecureKey = data.getByteArrayExtra("mTK_secureKey") ;
			int  strDataLength = data.getIntExtra("mTK_dataLength", 0 ) ;
			// A zero length leaves both the field and the stored password unchanged.
			if(strDataLength == 0) return ;

			//////////////////////////////////////////////////////////////////////////////////////////////
			// 전달받은 보안키로 암호화된 데이터를 복호화한다.
			TransKeyCipher tkCipher = null;
			// SEED decryption uses the key returned by the keypad, and the output buffer is sized
			// to the reported length.
			tkCipher = new TransKeyCipher("SEED") ;
			tkCipher.setSecureKey(strSecureKey);
			byte[] buffer = new byte[strDataLength];
			if(tkCipher.getDecryptCipherData(strCipherData, buffer)){
				// new String(buffer) decodes the bytes with the platform default charset.
				password[onClickIndex] = new StringBuilder(new String(buffer));

				// 모바일 보안 sdk에 의해서 만들어진 비밀번호 지우기
				// 방법 : 메모리에 있는 값을 삭제하여야 함. for loop로 돌려 메모리 값 삭제
				for(int i =0; i < strSecureKey.length; i++) strSecureKey[i] = 0x01;
				// Like the secure key on the line above, the decrypted bytes are overwritten with
				// 0x01 once they have been copied into password.
				for(int i = 0 ; i< strDataLength ; i++) buffer[i] = 0x01; 

				setData(onClickIndex, strDummyData);
			}else{
				// 복호화 오류 발생 
				resultMsg = "내부 에러발생";
				// A failed decryption shows the -1 dialog, so the screen closes rather than
				// retrying.
				handler.sendMessage(handler.obtainMessage(-1));
			}
			//////////////////////////////////////////////////////////////////////////////////////////////
		}
	}

	@Override
	public void onBackPressed() {
		// 뒤로가기 버튼 클릭시 결과를 설정하고 화면 종료
		Intent intent = new Intent();
		intent.putExtra("BUNDLE", bundle);
		// Code 103 is the same result the handler dialogs return, and the caller gets its own
		// bundle back unchanged.
		setResult(103, intent);
		KSW_Activity_ChangeCertPwd.this.finish();
	}

	@Override
	public void onClick(View v) {
		// All three image buttons share one resource id because they sit in copies of the same
		// included layout, so the tag set in onCreate (0 to 2) picks the slot.
		int id = v.getId();
		int index = 0;
		if (v.getTag() != null) {
			index = ((Integer) v.getTag()).intValue();
		} 

		if (id == KSW_Res.getResource("ImageButton", "id", this) && index == 0) {
			editText[0].requestFocus();
			// The three branches differ only in the prompt texts and the slot index they record.
			Intent transkeyintent = transkeyIntent.getIntentParam(5, 2, "현재 인증서 비밀번호", "현재 인증서 비밀번호를 입력하세요", 100, "최대 글자 100자를 입력하셨습니다.", 25, 20);
			startActivityForResult(transkeyintent,0);
			onClickIndex = 0;
		}else if (id == KSW_Res.getResource("ImageButton", "id", this) && index == 1) {
			editText[1].requestFocus();
			Intent transkeyintent = transkeyIntent.getIntentParam(5, 2, "변경할 인증서 비밀번호", "변경할 인증서 비밀번호를 입력하세요", 100, "최대 글자 100자를 입력하셨습니다.", 25, 20);
			startActivityForResult(transkeyintent,0);
			onClickIndex = 1;
		}else if (id == KSW_Res.getResource("ImageButton", "id", this) && index == 2) {
			editText[2].requestFocus();
			Intent transkeyintent = transkeyIntent.getIntentParam(5, 2, "변경할 인증서 비밀번호 재입력", "변경할 인증서 비밀번호를 재 입력하세요", 100, "최대 글자 100자를 입력하셨습니다.", 25, 20);
			startActivityForResult(transkeyintent,0);
			onClickIndex = 2;
		}else if (id == KSW_Res.getResource("btn_confirm", "id", this)) { // 확인 버튼을 클릭 하였을때

			KSW_Manage manageCert =  new KSW_Manage(KSW_Filter.getSelectedUserCert());
			// A result of 0 means success; every other code is turned into a message below.
			int resultData = manageCert.changePassword(password[0].toString(), password[1].toString(), password[2].toString());

			if(resultData == 0){
				// The passwords are cleared on both the success and failure paths.
				for (int i = 0; i < password.length; i++) {
					password[i].delete(0, password[i].length()); // 화면에서 확인 누를시 비밀번호를 담고있는 변수값 삭제
				}
				handler.sendMessage(handler.obtainMessage(0));
			} else {

				// For example, -4202 reports a wrong current password; any code not listed here
				// falls through to the generic failure message.
				if(resultData == -4201){
					resultMsg = "현재 비밀번호를 입력해 주십시오.";

				} else if(resultData == -4202){
					resultMsg = "현재 인증서 비밀번호가 일치하지 않습니다.";

				} else if(resultData == -4203){
					resultMsg = "현재 인증서 비밀번호와 변경할 인증서 비밀번호가 동일합니다.";

				} else if(resultData == -4204){
					resultMsg = "변경할 비밀번호를 입력해 주십시오.";

				} else if(resultData == -4205){
					resultMsg = "확인할 비밀번호를 입력해 주십시오.";

				} else if(resultData == -4206){
					resultMsg = "변경할 비밀번호와 확인할 비밀번호이 일치하지 않습니다.";

				}else if(resultData == KsException.ERR_PASSWORD){
					resultMsg = "입력하신 비밀번호가 올바르지 않습니다. 올바른 비밀번호를 입력해 주세요.";

				}else{
					resultMsg = "인증서 비밀번호 변경에 실패하였습니다.";
				}

				for (int i = 0; i < password.length; i++) {
					password[i].delete(0, password[i].length()); // 화면에서 확인 누를시 비밀번호를 담고있는 변수값 삭제
				}

				handler.sendMessage(handler.obtainMessage(-1)); // 인증서 비밀번호 변경 실패 메시지 출력
			}

		}else if (id == KSW_Res.getResource("btn_cancel", "id", this)) { // 취소 버튼을 클릭 하였을때
			// Cancel reuses the back behaviour, so it returns the same result code and bundle.
			onBackPressed();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(KSW_Res.getResource("ksw_activity_changecertpwd", "layout", this));

		// The bundle is kept only so that it can be passed back on every exit path.
		this.bundle = getIntent().getBundleExtra("BUNDLE"); // 이전 액티비티에서 받은 값을 담아놓은 bundle

		for(int i = 0 ; i < password.length ;  i++) password[i] = new StringBuilder(""); // transkey 변수 초기화

		// Each included layout contains views with the ids "ImageButton" and "editText", so the
		// loop below searches inside each layout to reach three distinct views.
		EDITTEXT_ID[0] = KSW_Res.getResource("inputlayout01", "id", this);
		EDITTEXT_ID[1] = KSW_Res.getResource("inputlayout02", "id", this);
		EDITTEXT_ID[2] = KSW_Res.getResource("inputlayout03", "id", this);

		transkeyIntent = new KSW_Intent_TransKey(this);

		new KSW_Init_UI(this, bundle).init_top_title("인증서 비밀번호 변경", "");

		new KSW_Init_CertInfo(this).init();

		btn_confirm = (Button) findViewById(KSW_Res.getResource("btn_confirm", "id", this)) ; 
		btn_confirm.setOnClickListener(this);

		btn_cancel = (Button) findViewById(KSW_Res.getResource("btn_cancel", "id", this)) ; 
		btn_cancel.setOnClickListener(this);

		for(int i =0; i< editText.length ; i++){
			buttonView[i] = (ImageButton)findViewById(EDITTEXT_ID[i]).findViewById(KSW_Res.getResource("ImageButton", "id", this)); 
			buttonView[i].setOnClickListener(this);
			// The tag is the slot index that onClick and onTouch read.
			buttonView[i].setTag(Integer.valueOf(i));

			editText[i] = (EditText)findViewById(EDITTEXT_ID[i]).findViewById(KSW_Res.getResource("editText", "id", this)); 
			editText[i].setOnTouchListener(this);
			editText[i].setTag(Integer.valueOf(i));
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		boolean bResult = false;
		int id = v.getId();
		int index = 0;
		if (v.getTag() != null) {
			index = ((Integer) v.getTag()).intValue();
		} 
		// Only ACTION_DOWN opens the keypad, and returning true consumes the touch so the
		// EditText's own touch handling does not run.
		if(event.getAction()==MotionEvent.ACTION_DOWN){
			if (id == KSW_Res.getResource("editText", "id", this) && index == 0) {
				editText[0].requestFocus();
				Intent transkeyintent = transkeyIntent.getIntentParam(5, 2, "현재 인증서 비밀번호", "현재 인증서 비밀번호를 입력하세요", 100, "최대 글자 100자를 입력하셨습니다.", 25, 20);
				startActivityForResult(transkeyintent,0);
				onClickIndex = 0;
				return true;
			}else if (id == KSW_Res.getResource("editText", "id", this) && index == 1) {
				editText[1].requestFocus();
				Intent transkeyintent = transkeyIntent.getIntentParam(5, 2, "변경할 인증서 비밀번호", "변경할 인증서 비밀번호를 입력하세요", 100, "최대 글자 100자를 입력하셨습니다.", 25, 20);
				startActivityForResult(transkeyintent,0);
				onClickIndex = 1;
				return true;
			}else if (id == KSW_Res.getResource("editText", "id", this) && index == 2) {
				editText[2].requestFocus();
				Intent transkeyintent = transkeyIntent.getIntentParam(5, 2, "변경할 인증서 비밀번호 재입력", "변경할 인증서 비밀번호를 재 입력하세요", 100, "최대 글자 100자를 입력하셨습니다.", 25, 20);
				startActivityForResult(transkeyintent,0);
				onClickIndex = 2;
				return true;
			}
		}

		// Other actions, and views that match no slot, return false and keep their default
		// handling.
		return bResult;
	}
	//사용하지 않음
	@Override
	public void done(Intent data) {
	}

	//사용하지 않음
	@Override
	public void cancel(Intent data) {
	}

	//사용하지 않음
	public void input(int action) {
	}

}

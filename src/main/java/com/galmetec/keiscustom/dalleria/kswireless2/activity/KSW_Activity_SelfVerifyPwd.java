/*
 * Collects a certificate password (field 0) and a resident registration number (field 1) through
 * an external TransKey keypad activity, then checks both against the selected certificate with
 * KSW_Manage.verifyIdn. Touching a field's EditText or tapping its ImageButton starts the keypad
 * with startActivityForResult and records the field in onClickIndex. onActivityResult decrypts the
 * returned cipher text with a SEED TransKeyCipher into inputValue for that field, while the
 * EditText shows only the keypad's dummy text. Results reach the user through the handler as a
 * dialog whose OK button, like back and cancel, finishes with result code 103 and the incoming
 * bundle.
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

public class KSW_Activity_SelfVerifyPwd extends Activity implements View.OnClickListener, View.OnTouchListener, ITransKeyActionListener {

	/**
	 * Bundle taken from the launching intent in onCreate and handed back unchanged in every result
	 * intent this activity sets.
	 */
	Bundle bundle = null;
	KSW_Intent_TransKey transkeyIntent;

	/**
	 * Decrypted plaintext per field, index 0 for the password and 1 for the ID number; the
	 * StringBuilders are allocated in onCreate, so a keypad result cannot be stored before
	 * onCreate has run.
	 */
	StringBuilder[] inputValue = new StringBuilder[2];
	int EDITTEXT_ID[] = new int[] { 0, 0 };
	/**
	 * Dummy text from the keypad, which is what the EditTexts display instead of the real input.
	 */
	String dummyTextBuf[] = new String[] { "", "" };

	int curViewIndex = 0;

	ImageButton[] buttonView = new ImageButton[2];
	EditText[] editText = new EditText[2];

	/**
	 * Written right after each keypad launch and read by onActivityResult to tell which field the
	 * result belongs to, because both launches use request code 0.
	 */
	int onClickIndex = 0;

	Button btn_confirm = null;
	Button btn_cancel = null;
	
	/**
	 * Set before a -1 or -2 message is sent, because the handler reads it when it builds the
	 * dialog.
	 */
	String resultMsg = "";
	
	/**
	 * Message codes: 0 shows a fixed success dialog, -1 shows a verification failure with
	 * resultMsg, -2 shows an initialisation failure with resultMsg, and any other code shows
	 * nothing.
	 */
	KSW_Handler handler = new KSW_Handler() {
		@Override
		public void handleMessage(Message msg) {

			int result = msg.what;

			if (result == 0) 
					selfVerifyDialog("소유자 검증 결과", "소유자 검증에 성공하였습니다.").show();
			else if (result == -1)
					selfVerifyDialog("소유자 검증 결과",  resultMsg).show();
			else if (result == -2)
					selfVerifyDialog("소유자 검증 초기화 실패", resultMsg).show();
		}
	};
	
	/**
	 * Only builds the dialog, so callers must call show(); the OK button ends the activity with
	 * code 103, the same result as the back key.
	 */
	private AlertDialog selfVerifyDialog(String title, String msg) {
		
		return new AlertDialog.Builder(this).setIcon(KSW_Res.getResource("ksw_icon", "drawable", this)).setTitle(title).setMessage(msg).setPositiveButton("확인", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent extraIntent = new Intent();
				extraIntent.putExtra("BUNDLE", bundle );
				setResult(103, extraIntent);
				finish();
			}
		}).create();
	}
	
	/**
	 * Only dummyData reaches the screen; if the field ends up empty, a toast asks for the password
	 * (index 0) or the ID number (index 1).
	 */
	private void setData(int viewIndex, String resultCipherData, String cipherData, String dummyData) {

		dummyTextBuf[viewIndex] = dummyData;
		editText[viewIndex].setText(dummyTextBuf[viewIndex]);
		
		if (viewIndex == 0 && editText[0].getText().toString().equals("")) {
			Toast.makeText(this, "비밀번호를 입력해 주세요", Toast.LENGTH_SHORT).show();
		}
		else if (viewIndex == 1 && editText[1].getText().toString().equals("")) {
			Toast.makeText(this, "주민등록번호를 입력해 주세요", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Result code 0 is RESULT_CANCELED: the field's displayed text is cleared, which triggers
		// the prompt toast, but inputValue keeps any plaintext decrypted earlier.
		if (resultCode == 0) {

			if (data != null) {
				data.getStringExtra("mTK_errorMessage");
			}
			setData(onClickIndex, "", "", "");

		} else {
			String cipherData = data.getStringExtra("mTK_cipherData");
			String dummyData = data.getStringExtra("mTK_dummyData");
			byte[] returnKey = data.getByteArrayExtra("mTK_secureKey");
			int dataLen = data.getIntExtra("mTK_dataLength", 0);

			// A zero length means nothing was entered, so both the display and the buffer stay as
			// they were.
			if (dataLen == 0) {
				return;
			}

			String alg = "SEED";

			TransKeyCipher mCipher = new TransKeyCipher(alg);

			mCipher.setSecureKey(returnKey);
			// Sized to the reported length so that the decryption fills exactly the entered
			// characters.
			byte[] decSrc = new byte[dataLen];

			if (mCipher.getDecryptCipherData(cipherData, decSrc)) {
				// This replaces any earlier entry for the field. The buffer is also emptied after a
				// confirm attempt.
				inputValue[onClickIndex].setLength(0);
				inputValue[onClickIndex].append(new String(decSrc));
				// Only the dummy text is displayed; the plaintext stays in inputValue until
				// confirm.
				setData(onClickIndex, inputValue[onClickIndex].toString(), cipherData, dummyData);

				// Decrypt Data Delete
				for (int i = 0; i < returnKey.length; i++)
					returnKey[i] = 1;
				// The String built from decSrc above copied the bytes, so overwriting decSrc here
				// leaves inputValue intact.
				for (int i = 0; i < decSrc.length; i++)
					decSrc[i] = 1;

			} else {
				resultMsg = "에러발생";
				// A decryption failure shows the failure dialog, whose OK button finishes the
				// activity.
				handler.sendMessage(handler.obtainMessage(-1));

			}
		}
	}

	@Override
	public void onBackPressed() {
		Intent intent = new Intent();
		intent.putExtra("BUNDLE", bundle );
		setResult(103, intent);
		finish();
	}

	@Override
	public void onClick(View currentView) {

		int viewID = currentView.getId();
		Object curTag = currentView.getTag();

		// This local shadows the field; untagged views fall back to index 0.
		int curViewIndex = 0;

		if (curTag != null) {
			curViewIndex = (Integer) curTag;
		}

		// Both ImageButtons share one resource id inside their containers, so the tag set in
		// onCreate is what separates the two fields.
		if (viewID == KSW_Res.getResource("ImageButton", "id", KSW_Activity_SelfVerifyPwd.this) && curViewIndex == 0) {
			editText[0].requestFocus();
			startActivityForResult(transkeyIntent.getIntentParam(5, 2, "인증서 비밀번호 입력",
					"인증서 비밀번호를 입력하세요", 100, "최대 글자 100자를 입력하셨습니다.", 25, 20), 0);
			onClickIndex = 0;
		} else if (viewID == KSW_Res.getResource("ImageButton", "id", KSW_Activity_SelfVerifyPwd.this) && curViewIndex == 1) {
			editText[1].requestFocus();
			startActivityForResult(transkeyIntent.getIntentParam(4, 3, "주민등록번호", "주민등록번호를 입력하세요", 100,
					"최대 숫자 100자를 입력하셨습니다.", 0, 20), 0);

			onClickIndex = 1;
		} else if (viewID == KSW_Res.getResource("btn_confirm","id", this)) {
	
			// Whatever the buffers hold is used as is; a field that was never filled gives an
			// empty string. Note that verifyIdn takes the ID number first and the password second.
			String userPass = inputValue[0].toString();
			String userIdn = inputValue[1].toString();
			
			KSW_Manage manage = new KSW_Manage(KSW_Filter.getSelectedUserCert());
			int verifyCode = manage.verifyIdn(userIdn, userPass);
			
			// clear the entered values once they have been checked
			for(int i=0; i<inputValue.length; i++) {
				inputValue[i].delete(0, inputValue[i].length());
			}

			if(verifyCode == 0) {
				handler.sendMessage(handler.obtainMessage(0));
			} else {
				// Each known error code gets its own message (missing password, missing ID number,
				// wrong password, wrong ID number), and any other non-zero code gets a generic
				// identity-check failure.
				if(verifyCode == -4208)
					resultMsg = "인증서 비밀번호가 없습니다.";
				else if(verifyCode == -4210) 
					resultMsg = "주민등록번호가 없습니다.";
				else if(verifyCode == -4209)
					resultMsg = "입력하신 비밀번호가 올바르지 않습니다.";
				else if(verifyCode == -4211)
					resultMsg = "입력하신 주민등록번호가 올바르지 않습니다.";
				else 
					resultMsg = "신원확인에 실패하였습니다.";
				
				handler.sendMessage(handler.obtainMessage(-1));

			}

		} else if (viewID == KSW_Res.getResource("btn_cancel", "id", KSW_Activity_SelfVerifyPwd.this)) {
			this.onBackPressed();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The order matters: setContentView must run before the findViewById calls and before
		// KSW_Init_UI, whose constructor wires the top-bar buttons at once.
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(KSW_Res.getResource("ksw_activity_selfverifypwd", "layout", this));

        bundle = getIntent().getBundleExtra("BUNDLE");
		
		for (int i = 0; i < inputValue.length; i++)
			inputValue[i] = new StringBuilder("");

		EDITTEXT_ID[0] = KSW_Res.getResource("inputlayout01", "id", this);
		EDITTEXT_ID[1] = KSW_Res.getResource("inputlayout02", "id", this);

		transkeyIntent = new KSW_Intent_TransKey(this);
		
		// The step title is an empty string rather than null, so the step text view is still found
		// and cleared.
		new KSW_Init_UI(this, bundle).init_top_title("소유자 검증", "");
		new KSW_Init_CertInfo(this).init();
		
		btn_confirm = (Button)findViewById(KSW_Res.getResource("btn_confirm","id", this));
		btn_confirm.setOnClickListener(this);
		
		btn_cancel = (Button)findViewById(KSW_Res.getResource("btn_cancel","id", this));
		btn_cancel.setOnClickListener(this);

		for (int i = 0; i < editText.length; i++) {

			// Each input container holds one ImageButton and one EditText with the same child ids,
			// so the lookup is scoped to the container.
			buttonView[i] = (ImageButton) findViewById(EDITTEXT_ID[i]).findViewById(KSW_Res.getResource("ImageButton", "id", this));
					
			buttonView[i].setOnClickListener(this);
			buttonView[i].setTag(i);

			editText[i] = (EditText) findViewById(EDITTEXT_ID[i]).findViewById(KSW_Res.getResource("editText", "id", this));
			editText[i].setOnTouchListener(this);
			editText[i].setTag(i);
		}

	}

	@Override
	public boolean onTouch(View curTouchView, MotionEvent e) {

		int viewID = curTouchView.getId();
		Object curTag = curTouchView.getTag();

		int curViewIndex = 0;

		if (curTag != null) {
			curViewIndex = (Integer) curTag;
		}
		int action = e.getAction();

		if (action == MotionEvent.ACTION_DOWN) {
			if (viewID == KSW_Res.getResource("editText", "id", this) && curViewIndex == 0) {
				editText[0].requestFocus();
				startActivityForResult(transkeyIntent.getIntentParam(5, 2,
						"인증서 비밀번호 입력", "인증서 비밀번호를 입력하세요", 100, "최대 글자 100자를 입력하셨습니다.",
						25, 20), 0);
				onClickIndex = 0;

				return true;
			} else if (viewID == KSW_Res.getResource("editText", "id", this) && curViewIndex == 1) {
				editText[1].requestFocus();
				startActivityForResult(transkeyIntent.getIntentParam(4, 3,
						"주민등록번호", "주민등록번호를 입력하세요", 100,
						"최대 숫자 100자를 입력하셨습니다.", 0, 20), 0);

				onClickIndex = 1;

				return true;
			}
		}
		return false;
	}

	/**
	 * The keypad's listener callbacks are empty; its results arrive only through onActivityResult.
	 */
	@Override
	public void cancel(Intent arg0) {
	}

	@Override
	public void done(Intent arg0) {
	}

	public void input(int action) {
	}
}

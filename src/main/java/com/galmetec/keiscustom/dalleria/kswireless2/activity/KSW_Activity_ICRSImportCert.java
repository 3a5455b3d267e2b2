/*
 * Runs a two-step certificate import over a SecureChannel. On create it opens a session and shows
 * the returned user name as a grouped number. Each press of the import button then asks for the
 * transfer status. Network calls run on a worker thread and report back to the UI through handler
 * message codes 1 to 4, passing the code and message in shared fields. The dialog exits lead
 * through onBackPressed, which closes the channel and returns the incoming bundle with result code
 * 101.
 */
package com.galmetec.keiscustom.dalleria.kswireless2.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import app.crypto.SecureChannel;

import com.selvetra.ks.h;
import com.selvetra.ks.j;
import com.galmetec.keiscustom.dalleria.kswireless2.util.KSW_Handler;
import com.galmetec.keiscustom.dalleria.kswireless2.util.KSW_Res;

import java.util.Hashtable;

/**
 * 인증서 가져오기: 중계 서버에 세션을 열고 12자리 인증번호를 보여준다. 내보내는 기기에서 그 번호로
 * 인증서를 보낸 뒤 가져오기 버튼을 누르면 인증서와 개인키를 받아 저장소에 저장한다.
 * KSW_Activity_ICRSExportCert 의 가져오는 쪽이다. 결과는 101 과 받은 BUNDLE 로 돌려준다.
 */
public class KSW_Activity_ICRSImportCert extends Activity {

	ProgressDialog dialog;

	TextView txt_help_import = null;
	TextView txt_import_number = null;
	Button btn_import;
	Bundle bundle = null;

	/**
	 * Created in onCreate from the bundle's ADDRESS and PORT. It is closed both on back and on
	 * destroy.
	 */
	SecureChannel icrp = null;

	/**
	 * Written by the worker thread just before it posts a message, then read by the handler on the
	 * UI thread to build the toast or dialog text.
	 */
	String codeS1;
	String messageS1;

	private AlertDialog importCertDialog(String header, String summary) {
		return new AlertDialog.Builder(this)
			.setIcon(KSW_Res.getResource("ksw_icon", "drawable", this))
			.setTitle(header)
			.setMessage(summary)
			// 확인 시 호출한 화면으로 돌아감
			.setPositiveButton("확인", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int position) {
					onBackPressed();
				}
			})
			.create();
	}

	@Override
	public void onBackPressed() {
		if (icrp != null)
			icrp.closeConnections();
		Intent intent = new Intent();
		intent.putExtra("BUNDLE", bundle);
		setResult(101, intent);
		finish();
	}

	@Override
	protected void onDestroy() {
		if (icrp != null)
			icrp.closeConnections();
		super.onDestroy();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(KSW_Res.getResource("ksw_activity_icrsimportcert", "layout", this));

		bundle = getIntent().getBundleExtra("BUNDLE");

		KSW_Init_UI init = new KSW_Init_UI(this, bundle);
		init.init_top_title("인증서 가져오기", "");

		// PORT arrives as a string. A missing or non-numeric value makes parseInt throw, and the
		// activity fails to start.
		icrp = new SecureChannel(bundle.getString("ADDRESS"), Integer.parseInt(bundle.getString("PORT")));

		txt_help_import = (TextView) findViewById(KSW_Res.getResource("txt_help_import", "id", this));
		txt_help_import.setText(bundle.getString("HELP"));

		txt_import_number = (TextView) findViewById(KSW_Res.getResource("txt_import_number", "id", this));

		btn_import = (Button) findViewById(KSW_Res.getResource("btn_importcert", "id", this));
		// Stays disabled until message 1 shows the number, so no status request can run before the
		// session exists. The click handler disables it again so that requests do not overlap.
		btn_import.setEnabled(false);
		btn_import.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.show();
				btn_import.setEnabled(false);
				handler.sendMessage(handler.obtainMessage(200));
			}
		});

		dialog = new ProgressDialog(KSW_Activity_ICRSImportCert.this);
		dialog.setMessage("잠시만 기다려 주십시오.");
		dialog.setTitle("로딩중");
		dialog.setCancelable(false);

		// 세션을 열어 인증번호를 받는다.
		dialog.show();
		// Posting 100 lets onCreate return first. The handler then starts the worker thread that
		// opens the session.
		handler.sendMessage(handler.obtainMessage(100));
	}

	KSW_Handler handler = new KSW_Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				// 인증번호 표시 (4자리씩)
				dialog.dismiss();
				String number = icrp.userName;
				// Needs at least 8 characters, and anything shorter throws. For example,
				// 123456789012 is shown as 1234-5678-9012.
				txt_import_number.setText(number.substring(0, 4) + "-" + number.substring(4, 8) + "-" + number.substring(8));
				btn_import.setEnabled(true);
			} else if (msg.what == 2) {
				dialog.dismiss();
				Toast.makeText(KSW_Activity_ICRSImportCert.this, "인증서 가져오기가 성공하였습니다.", Toast.LENGTH_LONG).show();
				importCertDialog("인증서 가져오기 성공", "인증서 가져오기가 성공하였습니다.").show();
			} else if (msg.what == 3) {
				// 아직 받은 인증서가 없음: 다시 시도할 수 있다.
				dialog.dismiss();
				Toast.makeText(KSW_Activity_ICRSImportCert.this, messageS1 + "(" + codeS1 + ")", Toast.LENGTH_LONG).show();
				btn_import.setEnabled(true);
			} else if (msg.what == 4) {
				dialog.dismiss();
				importCertDialog("인증서 가져오기 실패", messageS1 + "(" + codeS1 + ")").show();
			} else if (msg.what == 100 || msg.what == 200) {
				// 100 opens the session and 200 asks for the status; both share the worker code
				// below.
				final boolean open = msg.what == 100;
				// 네트워크 작업은 UI 스레드 밖에서 한다.
				new Thread(new Runnable() {
					public void run() {
						Hashtable ht;
						try {
							// Any RuntimeException becomes an empty table. Its missing CODE then
							// takes the null-code branch below.
							ht = open ? icrp.openSession() : icrp.requestStatus();
						} catch (RuntimeException e) {
							// 채널이 끝까지 가지 못함: 네트워크 오류로 보여준다.
							ht = new Hashtable();
						}

						codeS1 = (String) ht.get("CODE");
						messageS1 = (String) ht.get("MESSAGE");

						// A null CODE and NT300 get the same fixed code and message and post 4,
						// whose dialog leads back to the caller.
						if (codeS1 == null || codeS1.equals("NT300")) {
							codeS1 = "네트워크 오류"; messageS1 = "네트워크 접속이 실패 하였습니다.";
							handler.sendMessage(handler.obtainMessage(4));
						} else if (open) {
							// For the open step, only codes starting with SC count as success.
							handler.sendMessage(handler.obtainMessage(codeS1.startsWith("SC") ? 1 : 4));
						} else if (ht.get(com.selvetra.ks.a_2.a("")) instanceof byte[] && ht.get(j.a("")) instanceof byte[]) {
							// 받은 인증서와 개인키를 저장소에 저장
							if (h.a(KSW_Activity_ICRSImportCert.this, (byte[]) ht.get(com.selvetra.ks.a_2.a("")), (byte[]) ht.get(j.a(""))) == 0) {
								// Only a zero return from h.a posts success. Any other value posts
								// 4 with a save-failure message, and the server's code is kept.
								handler.sendMessage(handler.obtainMessage(2));
							} else {
								messageS1 = "인증서 저장에 실패하였습니다.";
								handler.sendMessage(handler.obtainMessage(4));
							}
						} else {
							// Message 3 leaves the session open and re-enables the button, so the
							// user can press import again.
							handler.sendMessage(handler.obtainMessage(3));
						}
					}
				}).start();
			}
		}
	};
}

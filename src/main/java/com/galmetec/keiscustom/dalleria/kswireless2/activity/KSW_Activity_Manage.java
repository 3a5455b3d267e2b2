/*
 * Shows the details of one selected certificate and lets the user change its password, delete it,
 * or verify its password. onCreate reads the incoming "BUNDLE" extra, prepares the screen and
 * certificate state, fills seven text views, and wires three buttons. The password buttons open
 * child activities, and deletion runs through a confirm dialog. The bundle field is shared by
 * every path: each result sent back to the caller carries it under "BUNDLE" with code 101 or 102.
 */
package com.galmetec.keiscustom.dalleria.kswireless2.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.selvetra.ks.f;
import com.selvetra.ks.i;
import com.galmetec.keiscustom.dalleria.kswireless2.util.KSW_Filter;
import com.galmetec.keiscustom.dalleria.kswireless2.util.KSW_Handler;
import com.galmetec.keiscustom.dalleria.kswireless2.util.KSW_Res;

public class KSW_Activity_Manage extends Activity {

	/**
	 * Starts as the caller's "BUNDLE" extra, is replaced by any bundle a child activity returns,
	 * and is passed to children and to the caller in every result.
	 */
	Bundle bundle = null;
	ImageView certImg; // 인증서 이미지 
	private TextView[] desc; // 인증서 정보
	/**
	 * Read once in onCreate; the text views and the delete action both use it.
	 */
	f userCert;
	Button btn_ChangePwd;
	Button btn_Delete;
	Button btn_SelfVerify;

	KSW_Handler handler = new KSW_Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			}
		}
	};
	
	/**
	 * A new dialog is built on each call, so a dismissed one is never reused. On confirm, a return
	 * of 0 from i.e(userCert) finishes with code 101; any other value shows a failure toast and
	 * keeps this screen open.
	 */
	private AlertDialog DeleteConfirmDialog() {

		return new AlertDialog.Builder(KSW_Activity_Manage.this)
				.setIcon(
						KSW_Res.getResource("ksw_icon", "drawable",
								KSW_Activity_Manage.this))
				.setTitle("인증서 삭제확인")
				.setMessage("인증서를 삭제 하시겠습니까?")
				.setPositiveButton("확인", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						if (0 == i.e(userCert)) {
							Intent intent = new Intent();
							intent.putExtra("BUNDLE", bundle);
							Toast.makeText(KSW_Activity_Manage.this,
									"인증서 삭제에 성공하였습니다.", Toast.LENGTH_SHORT).show();
							// The same 101 is what onActivityResult passes up when a child returns
							// 101.
							setResult(101, intent);
							finish();

						} else {
							Toast.makeText(KSW_Activity_Manage.this,
									"인증서 삭제에 실패하였습니다.", Toast.LENGTH_SHORT).show();
							dialog.dismiss();
						}
					}
				})
				.setNegativeButton("취소", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						/* User clicked Cancel */
						dialog.dismiss();

					}
				}).create();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Intent intent;

		// The request code is not checked, so both child activities share this handling. Codes 102
		// and 101 are passed up with the child's bundle and this screen finishes. Any other code
		// leaves the bundle unchanged.
		if (resultCode == 102) {
			intent = new Intent();
			bundle = data.getBundleExtra("BUNDLE");
			intent.putExtra("BUNDLE", bundle);
			setResult(102, intent);
			finish();
		} 
		else if(resultCode == 103){
			// Code 103 only adopts the child's bundle and stays open, so the next result sent from
			// here carries it.
			bundle = data.getBundleExtra("BUNDLE");
			
		}
		else if (resultCode == 101){
			intent = new Intent();
			bundle = data.getBundleExtra("BUNDLE");
			intent.putExtra("BUNDLE",bundle);
			setResult(101, intent);
			finish();
		}
	}

	@Override
	public void onBackPressed() {
		// Back always reports 102 with the current bundle, which a child may have replaced.
		Intent intent = new Intent();
		intent.putExtra("BUNDLE", bundle);
		setResult(102, intent);
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(KSW_Res.getResource("ksw_activity_manage", "layout",
				KSW_Activity_Manage.this));

		// Read before KSW_Init_UI and the button listeners, which both pass it on.
		bundle = getIntent().getBundleExtra("BUNDLE");

		KSW_Init_UI init = new KSW_Init_UI(this, bundle);
		init.init_top_title("인증서 관리", "");

		// userCert is read only after this init() call.
		new KSW_Init_CertInfo(KSW_Activity_Manage.this).init();
		userCert = KSW_Filter.getSelectedUserCert();

		// desc_1 to desc_7 are filled in index order from p, l, m, d, n, h and g of userCert.
		desc = new TextView[7];
		desc[0] = (TextView) findViewById(KSW_Res.getResource("desc_1", "id",
				KSW_Activity_Manage.this));
		desc[1] = (TextView) findViewById(KSW_Res.getResource("desc_2", "id",
				KSW_Activity_Manage.this));
		desc[2] = (TextView) findViewById(KSW_Res.getResource("desc_3", "id",
				KSW_Activity_Manage.this));
		desc[3] = (TextView) findViewById(KSW_Res.getResource("desc_4", "id",
				KSW_Activity_Manage.this));
		desc[4] = (TextView) findViewById(KSW_Res.getResource("desc_5", "id",
				KSW_Activity_Manage.this));
		desc[5] = (TextView) findViewById(KSW_Res.getResource("desc_6", "id",
				KSW_Activity_Manage.this));
		desc[6] = (TextView) findViewById(KSW_Res.getResource("desc_7", "id",
				KSW_Activity_Manage.this));

		desc[0].setText(userCert.p());
		desc[1].setText(userCert.l());
		desc[2].setText(userCert.m());
		desc[3].setText(userCert.d());
		desc[4].setText(userCert.n());
		desc[5].setText(userCert.h());
		desc[6].setText(userCert.g());
		
		
		btn_ChangePwd = (Button)findViewById(KSW_Res.getResource("btn_changepwd", "id", KSW_Activity_Manage.this));
		btn_Delete= (Button)findViewById(KSW_Res.getResource("btn_delete", "id", KSW_Activity_Manage.this));
		btn_SelfVerify = (Button)findViewById(KSW_Res.getResource("btn_selfverify", "id", KSW_Activity_Manage.this));
		// Starts the child with request code 0 and the current bundle; its result returns through
		// onActivityResult.
		btn_ChangePwd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(KSW_Activity_Manage.this, KSW_Activity_ChangeCertPwd.class);
				intent.putExtra("BUNDLE", bundle);
				startActivityForResult(intent, 0);
			}
		});
		
		btn_Delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DeleteConfirmDialog().show();
			}
		});
		
		btn_SelfVerify.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(KSW_Activity_Manage.this, KSW_Activity_SelfVerifyPwd.class);
				intent.putExtra("BUNDLE", bundle);
				startActivityForResult(intent, 0);
				
			}
		});
	}
}

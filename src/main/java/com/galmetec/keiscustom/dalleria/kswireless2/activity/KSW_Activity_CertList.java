/*
 * Shows the user's certificates and routes the choice by CATEGORY. onResume reads the bundle,
 * loads certificates through KSW_CertificateListLoader, filtered by the DN stored in
 * KSW_AutoSignManager when CACHECERTFILTER is "true", and binds KSW_CertItem rows through
 * KSW_CertItemAdapter. A click stores the chosen certificate in KSW_Filter, then opens
 * KSW_Activity_Pwd or KSW_Activity_Manage for a result, or for certcopy with icrs_export opens
 * KSW_Activity_Pwd and finishes. onActivityResult relays the child's bundle with codes 101, 104,
 * 105 and 106, stays open on 102 and 103, and back press returns 101.
 */
package com.galmetec.keiscustom.dalleria.kswireless2.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.selvetra.ks.f;
import com.selvetra.ks.m;
import com.galmetec.keiscustom.dalleria.kswireless2.util.KSW_AutoSignManager;
import com.galmetec.keiscustom.dalleria.kswireless2.util.KSW_CertificateListLoader;
import com.galmetec.keiscustom.dalleria.kswireless2.util.KSW_Filter;
import com.galmetec.keiscustom.dalleria.kswireless2.util.KSW_Res;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Vector;

/**
 * <p> 유저의 인증서 리스트를 보여준다. 선택 후의 화면은 CATEGORY 별로 나뉜다.</p>
 */

public class KSW_Activity_CertList extends Activity
{
	/**
	 * Reread from the launch intent on each onResume and replaced by the child's bundle in
	 * onActivityResult, so a relayed result carries what the child screen put in.
	 */
	Bundle bundle = null;

	KSW_Init_UI afinit = null;
	/**
	 * Kept in the same order as userCertItem, so a clicked position indexes straight into this
	 * vector.
	 */
	Vector<f> userCerts = null;
	
	ListView userCertList;
	ArrayList<KSW_CertItem> userCertItem;	
	KSW_CertItemAdapter userCertAdapter;
	
	/**
	 * Confirm calls onBackPressed, so every message shown through this dialog ends the screen with
	 * 101.
	 */
	private AlertDialog certListDialog(String title,String message)
	{
		AlertDialog dialog = new AlertDialog.Builder(KSW_Activity_CertList.this)
		.setIcon(KSW_Res.getResource("ksw_icon", "drawable", KSW_Activity_CertList.this))
		.setTitle(title)
		.setMessage(message)
		.setPositiveButton("확인", new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which) 
			{
				
				onBackPressed();
			}
		})
		.create();
		
		return dialog;
	}
	
	// 하위 화면의 결과 코드를 그대로 호출한 쪽에 전달한다.
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		super.onActivityResult(requestCode, resultCode, data);
		// Taken before the code check, so even on 102 or 103 the held bundle becomes the child's.
		bundle = data.getBundleExtra("BUNDLE");
		
		if(resultCode == 104)
		{
			Intent intent = new Intent();

			intent.putExtra("BUNDLE", bundle);
			setResult(104, intent);

			finish();

		}
		else if(resultCode == 102 || resultCode == 103)
		{	
			return; // 목록 화면에 머문다.
		}
		else if(resultCode == 101)
		{
			Intent intent = new Intent();
			
			intent.putExtra("BUNDLE", bundle);
			setResult(101, intent);
			
			finish();
		}
		else if(resultCode == 105)
		{
			Intent intent = new Intent();
			
			intent.putExtra("BUNDLE", bundle);
			setResult(105, intent);
			
			finish();
		}
		else if(resultCode == 106)
		{
			Intent intent = new Intent();
			
			intent.putExtra("BUNDLE", bundle);
			setResult(106, intent);
			
			finish();
		}
	}

	@Override
	public void onBackPressed() 
	{
		// Reports 101 with the current bundle, the same code a child's 101 is relayed with.
		Intent intent = new Intent();
		
		intent.putExtra("BUNDLE", bundle);
		setResult(101,intent);
		
		finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);

		// Must run before setContentView, which Android requires for window features.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(KSW_Res.getResource("ksw_activity_certlist", "layout", this));					
	}

	@Override
	protected void onResume() 
	{
		super.onResume();
		// The list and adapter are rebuilt on each resume, so returning from a child with 102 or
		// 103 reloads the certificates.
		bundle = getIntent().getBundleExtra("BUNDLE");

		/**
		 * [top] title
		 */
		afinit = new KSW_Init_UI(this, bundle);
		
		// 상단 설정
		afinit.init_top_title("인증서 선택", "");
		

		// 인증서 리스트를 가져오는 ui에서 필요한 부분.
		userCertList = (ListView) findViewById(this.getResources().getIdentifier("usercertlist", "id", this.getPackageName()));
		userCertItem = new ArrayList<KSW_CertItem>();

		// 인증서 리스트를 가져옴.
		try 
		{
			// CACHECERTFILTER must be present, since equals is called on its value.
			if(bundle.getString("CACHECERTFILTER").equals("true"))
			{
				if(KSW_AutoSignManager.getDn() == null || KSW_AutoSignManager.getDn().equals(""))
					userCerts = KSW_CertificateListLoader.getInstance().getCertificateList(this);
				else
				{
					userCerts = KSW_CertificateListLoader.getInstance().getCertificateList(KSW_AutoSignManager.getDn(),this);
					// Example: a stored DN that matches no certificate gives size 0, so the full
					// list is loaded instead of an empty screen.
					if(userCerts.size() == 0)
						userCerts = KSW_CertificateListLoader.getInstance().getCertificateList(this);
				}
			}
			else
				userCerts = KSW_CertificateListLoader.getInstance().getCertificateList(this);
			
				
		} 
		catch (m e) 
		{
			// On failure userCerts keeps its previous value, null on the first resume, so the
			// empty-list dialog below can also appear.
			certListDialog("인증서 목록 초기화 실패", "인증서 목록 생성에 실패하였습니다.").show();
		}

		/**
		 * 인증서 리스트를 ItemAdapter를 이용해서 보여줌.
		 */
		if( userCerts == null || userCerts.size() == 0) 
		{
			certListDialog("인증서 목록 안내", "인증서 목록에 인증서가 없습니다.").show();
			Toast.makeText(KSW_Activity_CertList.this, "인증서 목록에 인증서가 없습니다.", Toast.LENGTH_LONG).show();
		}
		else
		{
			// 리스트뷰에 표시할 항목을 만든다.
			try
			{
				// Rows follow userCerts order; an encoding failure stops the loop and the rows
				// built so far are still bound below.
				for(int i=0;i<userCerts.size();i++)
					userCertItem.add(new KSW_CertItem(userCerts.elementAt(i)));
			}
			catch(UnsupportedEncodingException e)
			{
				certListDialog("인증서 목록 초기화 실패", "인증서 목록 생성에 실패하였습니다.").show();
			}
			
			userCertAdapter = new KSW_CertItemAdapter(this, this.getResources().getIdentifier("ksw_certitem", "layout", this.getPackageName()), userCertItem);
			
			userCertList.setAdapter(userCertAdapter);

			// 리스트 아이템을 클릭시 선택된 유저인증서를 저장하고 다음 화면으로 이동함.
			userCertList.setOnItemClickListener(new AdapterView.OnItemClickListener() 
			{
				@Override
				public void onItemClick(AdapterView<?> adapter, View v, int position, long id) 
				{
					// Target User Certificate.
					KSW_Filter.setSelectedUserCert(userCerts.get(position));
					
					// CATEGORY에 따라 다음 화면이 정해진다.
					if(bundle.getString("CATEGORY").equals("sign") || bundle.getString("CATEGORY").equals("util"))
					{			
						Intent intent = new Intent(KSW_Activity_CertList.this, KSW_Activity_Pwd.class);

						intent.putExtra("BUNDLE", bundle);
						
						// The child's result comes back through onActivityResult, which relays or
						// stays as the code dictates.
						startActivityForResult(intent, 0);
					}
					else if(bundle.getString("CATEGORY").equals("manage"))
					{
						Intent intent = new Intent(KSW_Activity_CertList.this, KSW_Activity_Manage.class);

						intent.putExtra("BUNDLE", bundle);
						
						startActivityForResult(intent, 0);
					}
					else if(bundle.getString("CATEGORY").equals("certcopy") && bundle.getString("FUNCTION").equals("icrs_export"))
					{
						Intent intent = new Intent(KSW_Activity_CertList.this, KSW_Activity_Pwd.class);

						intent.putExtra("BUNDLE", bundle);
						
						// This screen finishes at once, so onActivityResult never sees this
						// child's result.
						startActivity(intent);
						finish();
					}
				}
			});
		}	
		
	}

}

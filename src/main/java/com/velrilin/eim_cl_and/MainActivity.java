/*
 * A Cordova host activity: on a fresh start it shows IntroActivity, then loads launchUrl. When a
 * launched activity returns a non-OK result, KSW_Checker turns the code and bundle into a URL to
 * load.
 */
package com.velrilin.eim_cl_and;

import android.content.Intent;
import android.os.Bundle;

import com.galmetec.keiscustom.dalleria.kswireless2.util.KSW_Checker;

import org.apache.cordova.CordovaActivity;

public class MainActivity extends CordovaActivity 
{
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    super.onActivityResult(requestCode, resultCode, data);
	 
	    String url;
	 
	    // Because RESULT_OK returns here, only non-OK results reach KSW_Checker.
	    if ( resultCode == RESULT_OK )
	        return;
	 
	    Bundle bundle = null;
	    // Request codes 0x11, 0x12 and 0x21, or a null intent, get an empty bundle instead of the
	    // BUNDLE extra.
	    if ( requestCode == 0x11 || requestCode == 0x12 || requestCode == 0x21 || data == null )
	        bundle = new Bundle();
	    else
	        bundle = data.getBundleExtra("BUNDLE");  // 결과 데이터 번들
	 
	    KSW_Checker ch = new KSW_Checker();
	    url = ch.check(resultCode, bundle);  // 결과에 따른 처리를 하고 결과에 따른 URL 을 리턴한다.
	 
	    if ( url != null ) super.loadUrl(url);
	}
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // savedInstanceState is null only on a fresh launch, so the intro is not shown again after
        // the activity is recreated.
        if (savedInstanceState == null) startActivity(new Intent(this, IntroActivity.class));
        Bundle bundle = getIntent().getExtras();
        if (bundle != null && bundle.getBoolean("cdvStartInBackground", false)) {
            moveTaskToBack(true);
        }
        super.loadUrl(launchUrl);
    }
}

/*
 * Handler that turns each result message into a non-cancelable alert on the owner's context. It
 * uses resultMsg from the message Bundle as the body and another Bundle string as the title. The
 * OK button's label is a string resource found by name, and the button is wired to a
 * DialogClickListener2 holding this handler, the result code and the message.
 */
package com.dalleria.touchen.onepass.sdk;

import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.priretec.fido.uaf.util.ByteHelper;
import com.dalleria.common.logger.OnePassLogger;
import com.dalleria.touchen.onepass.sdk.common.ByteArrayUtil;
import com.dalleria.touchen.onepass.sdk.common.CustomDialogBuilder;

class ResultHandler extends Handler
{
    /** 
     * 소유 객체
     */
    final ActivityLauncher owner;

    /**
     * 생성자
     */
    ResultHandler(ActivityLauncher owner)
    {
        // Binds to the creating thread's Looper, so construct it on a thread that has one.
        super();
        
        this.owner = owner;
    }
    
    /**
     * handleMessage
     * 
     * 처리로직
     */
    @Override
    public void handleMessage(Message msg)
    {
    	
    	OnePassLogger.d("OPMainActivity", DiscoveryController.decode(""), ByteHelper.unscrambleString(""));
    	
    	Bundle bundle = msg.getData();
    	
    	bundle.getString(DiscoveryController.decode(""));

    	String resultMsg = bundle.getString("resultMsg");
    	// Bundle.getInt gives 0 when resultCode is absent, and getString gives null for a missing
    	// resultMsg.
    	int ResultCd = bundle.getInt("resultCode");
		
		int okLabel = ByteArrayUtil.getResourceId(ByteHelper.unscrambleString(""), DiscoveryController.decode(""), owner.context);
		
	    // AlertDialog needs a context that can show windows, normally an Activity, so
	    // owner.context must be one.
	    AlertDialog.Builder builder = new CustomDialogBuilder(owner.context);
		
	    builder
		    .setTitle(bundle.getString(ByteHelper.unscrambleString("")))
		    .setMessage(resultMsg)
		    .setCancelable(false)
		    .setPositiveButton(owner.context.getString(okLabel), new DialogClickListener2(this, ResultCd, resultMsg));
		
	    builder.show();
    	
        OnePassLogger.d("OPMainActivity", DiscoveryController.decode(""), ByteHelper.unscrambleString(""));
    }
}

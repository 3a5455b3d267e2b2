/*
 * Handler that, for each message, passes the message's Bundle to a new OPClientListActivity built
 * on the owner's context, wiring in the owner's responseHandler and the fixed code 3501. An
 * OnePassException from that hand-off is logged and reported to the owner through reportError with
 * code -1.
 */
package com.dalleria.touchen.onepass.sdk;

import android.os.Handler;
import android.os.Message;

import com.priretec.fido.uaf.util.ByteHelper;
import com.dalleria.common.logger.OnePassLogger;
import com.dalleria.touchen.onepass.sdk.common.RaonResultCode;
import com.dalleria.touchen.onepass.sdk.m.OnePassException;

class RegisterHandler extends Handler
{
    /** 
     * 소유 객체
     */  
    final OPRegistration owner;

    /**
     * 생성자
     */
    RegisterHandler(OPRegistration owner)
    {
        // The no-argument Handler constructor binds to the calling thread's Looper, so this must
        // be created on a thread that has one, such as the main thread.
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
        OnePassLogger.d("OPRegister", ByteHelper.unscrambleString(""), RaonResultCode.decodeText(""));
        
        try
        {
            // A new instance is made per message, and the response handler is attached before the
            // send call.
            OPClientListActivity clientListActivity = new OPClientListActivity(owner.context);
            clientListActivity.setResponseHandler(owner.responseHandler);
            clientListActivity.sendIntentToRaonFClient(msg.getData(), 3501, owner.context);
        }
        catch(OnePassException e)
        {
            OnePassLogger.e("OPRegister", ByteHelper.unscrambleString(""), (new StringBuilder().insert(0, RaonResultCode.decodeText(""))).append(e.getMessage()).toString());

            owner.reportError(-1, e.getMessage());

            OnePassLogger.d("OPRegister", ByteHelper.unscrambleString(""), RaonResultCode.decodeText(""));
            
            return;
        }
        OnePassLogger.d("OPRegister", ByteHelper.unscrambleString(""), RaonResultCode.decodeText(""));

    }
}

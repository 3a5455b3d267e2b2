/*
 * Encrypts the text stored in KSW_EncDecManager as soon as the screen is created, then finishes
 * straight away. On success the ciphertext is URL-encoded and stored with
 * KSW_EncDecManager.setRESULT, STATUS is set to "1" and result code 104 is returned. A
 * KSW_Exception returns code 105 with an empty RESULT and the exception message as STATUS, and it
 * also adds CALLBACK_NAME "errChk" unless RETURNTYPE is "aop".
 */
package com.galmetec.keiscustom.dalleria.kswireless2.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.galmetec.keiscustom.dalleria.kswireless2.Exception.KSW_Exception;
import com.galmetec.keiscustom.dalleria.kswireless2.encdec.KSW_Enc;
import com.galmetec.keiscustom.dalleria.kswireless2.encdec.KSW_EncDecManager;

import java.net.URLEncoder;

public class KSW_Activity_Enc extends Activity{
    private Bundle bundle = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bundle = getIntent().getBundleExtra("BUNDLE");

        String inputData = KSW_EncDecManager.getINPUTDATA();
        KSW_Enc kD = new KSW_Enc(this);

        try {
            // The one-argument URLEncoder.encode uses the default charset and turns spaces into
            // "+" while a literal "+" becomes "%2B", so the replace below only rewrites spaces: "a
            // b" becomes "a+b" and then "a%20b".
            String result = URLEncoder.encode(kD.encFnc(inputData));

            if(result != null){
                /*
				 *  암호화 결과를 URL 인코딩하여 반환
				 */
                result = result.toString().replace("+", "%20");

                Intent intent = new Intent();
                KSW_EncDecManager.setRESULT(result);
                bundle.putString("STATUS", "1");
                intent.putExtra("BUNDLE", bundle);
                setResult(104, intent);
                finish();
            }else{
                // A null result is reported through the catch block below as error -4222.
                throw new KSW_Exception(-4222);
            }
        } catch (KSW_Exception e) {
            // RETURNTYPE must be in the bundle, because equals is called on it directly.
            if(bundle.getString("RETURNTYPE").equals("aop")){
                Intent intent = new Intent();
                bundle.putString("RESULT", "");
                bundle.putString("STATUS", e.getMessage());
                intent.putExtra("BUNDLE", bundle);
                setResult(105, intent);
                finish();
            }else{
                Intent intent = new Intent();
                bundle.putString("CALLBACK_NAME", "errChk");
                bundle.putString("RESULT", "");
                bundle.putString("STATUS", e.getMessage());
                intent.putExtra("BUNDLE", bundle);
                setResult(105, intent);
                finish();
            }
        }
    }
}

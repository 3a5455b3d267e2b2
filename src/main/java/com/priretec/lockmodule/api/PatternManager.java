package com.priretec.lockmodule.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import com.priretec.fido.auth.sw.sdk.PatternDlgHelper;
import com.priretec.lockmodule.core.PatternFileStore;
import com.priretec.lockmodule.core.ErrorMessages;
import com.dalleria.common.logger.OnePassLogger;
import com.dalleria.oms.asm.utility.ASMUtility;
import com.dalleria.oms.asm.utility.RandomKeyGenerator;
import com.dalleria.oms.bioserver.BioServerManager;

/**
 * 생성자:<br/>
 * 생성자의 첫번째 파라미터엔 현재 Activity의 Context를, 두번째 파라미터엔 Handler를 입력합니다.
 */

public class PatternManager {

	private final static String TAG = "PatternManager";

	private Context context;
	private Handler handler;
	/**
	 * PatternManager객체를 생성합니다.
	 * @param context 패턴을 띄울 context
	 * @param handler 결과를 받을 핸들러
	 */
	public PatternManager(Context context, Handler handler) {
		OnePassLogger.d("PatternManager", "PatternManager", decodeString(""));
		this.context = context;
		this.handler = handler;
		OnePassLogger.d("PatternManager", "PatternManager", ErrorMessages.decode(""));
	}

	private String getDeviceId() {
		return new String(ASMUtility.getDeviceID(context));
	}
	
	/**
	 * 패턴 변경 다이얼로그 표시.
	 * @param param 설정 값 Bundle
	 * @param context 패턴을 띄울 context
	 * @param reportType 레포팅 타입
	 */
	public void change(Bundle param, Context context, int reportType) {
		OnePassLogger.d("PatternManager", decodeString(""), ErrorMessages.decode(""));
		OnePassLogger.i("PatternManager", decodeString(""), new StringBuilder().insert(0, ErrorMessages.decode("")).append(param).toString());
		OnePassLogger.i("PatternManager", decodeString(""), new StringBuilder().insert(0, ErrorMessages.decode("")).append(reportType).toString());

		PatternDlgHelper helper = new PatternDlgHelper(context, handler, 7);
		String transactionId = new RandomKeyGenerator().nextSeqNumberKey();
		param.putString("transaction_id", transactionId);
		param.putString("aaid", "");
		String deviceId = getDeviceId();
		param.putString("device_id", deviceId);
		
		helper.innerAsyncChangeDlg(param, context, reportType);
		OnePassLogger.d("PatternManager", decodeString(""), ErrorMessages.decode(""));
	}	
	
	/**
	 * TOPS URL 설정.
	 * @param topsUrl TOPS URL
	 * @deprecated
	 */
	@Deprecated
	public static void SetTopsUrl(String topsUrl)  {
		OnePassLogger.d("PatternManager", decodeString(""), ErrorMessages.decode(""));
		OnePassLogger.i("PatternManager", decodeString(""), new StringBuilder().insert(0, ErrorMessages.decode("")).append(topsUrl).toString());
		BioServerManager.SetTopsUrl(topsUrl);
		OnePassLogger.d("PatternManager", decodeString(""), ErrorMessages.decode(""));
	}	
	
	/**
	 * Get TOPS URL
	 * @return value of TOPS URL
	 * @deprecated
	 */
	@Deprecated
	public static String GetTopsUrl()  {		
		return BioServerManager.GetTopsUrl();
	}

    /**
     * String decode
     * @param src 암호화된 문자열
     * @return 복호화된 문자열
     */
    public static String decodeString(String src)  {
        final byte b1 = 88;
        final byte b2 = 46;
        int end = src.length();
        char[] value = new char[end];
        for (int i = end - 1; i >= 0; i--) {
            value[i] = (char) (src.charAt(i) ^ b2);
            if (--i < 0) {
                break;
            }
            value[i] = (char) (src.charAt(i) ^ b1);
        }
        return new String(value);
    }
}

package com.galmetec.keiscustom.dalleria.kswireless2.util;

import android.content.Context;
import android.content.Intent;

import com.quarira.transkey.TransKeyActivity;

/**
 * 인텐트 생성 클래스 입니다.
 * 
 *
 */
public class KSW_Intent_TransKey {

	/** Context */
	Context context;
	
	/**
	 * 생성자 입니다.
	 * 
	 * @param context 컨텍스트
	 */
	public KSW_Intent_TransKey(Context context) {
		this.context = context;
	}

	
	/**
	 * transkey 인텐트를 만드는 함수 입니다.
	 * 
	 * @param keypadType 키패드 타입
	 * @param inputType 인풋 타입
	 * @param label 레이블
	 * @param hint hint
	 * @param maxLength 키패드 최대 길이
	 * @param maxLengthMessage 최대 길이 창 메세지
	 * @param KeypadMargin 키패드 여백값
	 * @param EditCharReduceRate EditText감소율
	 * @return transkey 인텐트
	 */
	public Intent getIntentParam(int keypadType, int inputType, String label,
			String hint, int maxLength, String maxLengthMessage,
			int KeypadMargin, int EditCharReduceRate) {
		Intent myIntent = new Intent(context, TransKeyActivity.class);

		// 키패드 설정값.
		myIntent.putExtra("mTK_keypadType", keypadType);
		myIntent.putExtra("mTK_inputType", inputType);
		myIntent.putExtra("mTK_label", label);
		myIntent.putExtra("mTK_disableSpace", false);
		myIntent.putExtra("mTK_maxLength", maxLength);
		myIntent.putExtra("mTK_maxLengthMessage", maxLengthMessage);
		myIntent.putExtra("mTK_cryptType", 1);
		byte[] mizit = { 'P', 'L', 'A', 'C', 'E', 'H', 'O', 'L', 'D', 'E',
				'R', '_', 'K', 'E', 'Y', '0' };
		// 사용자 정의 검증키
		myIntent.putExtra("mTK_secureKey", mizit);
		// A~Z, a~z 대소문자와 숫자 그리고 공백을 제외한 특수문자 사용 여부
		myIntent.putExtra("mTK_disableSymbol", false);
		// mTK_disableSymbol이 true일 때 사용자가 원하는 메시지 추가 가능
		myIntent.putExtra("mTK_disableSymbolMessage", "심볼키는 사용할 수 없습니다.");

		myIntent.putExtra("mTK_setHint", hint);
		// hint 텍스트 크기 지정
		myIntent.putExtra("mTK_setHintTextSize", 0); 
		myIntent.putExtra("mTK_showCursor", true);
		// 입력 글자에 따른 EditText 감소율 설정
		myIntent.putExtra("mTK_SetEditCharReduceRate", EditCharReduceRate);
		// 키패드 여백 지정
		myIntent.putExtra("mTK_SetKeypadMargin", KeypadMargin);

		return myIntent;
	}
}

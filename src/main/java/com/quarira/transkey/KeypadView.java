/*
 * Specializes BaseKeypadView by registering its keypadInfo with KeypadRegistry, once at
 * construction and again before the layout is built. It also clears keypadText before each body
 * draw. Five key resource ids are looked up by name at runtime instead of through compiled R
 * constants.
 */
package com.quarira.transkey;

import android.content.Context;

import com.quarira.transkey.keypad.KeypadRegistry;
import com.quarira.transkey.pattern.zhanghai.ba;
import com.quarira.transkey.util.TranskeyStrings;

/**
 * BaseKeypadView를 상속하는 키패드 뷰.<br>
 */
public class KeypadView extends BaseKeypadView {

	/**
	 * Value used to reset keypadText before each draw.
	 */
	private static final String EMPTY_VALUE ="";
	
	/**
	 * KeypadView constructor.
	 * 
	 *@param context 상위 클래스로 부터 전달 받은 context
	 *@param keypadConfig 키패드 설정
	 *@param touchOff 터치 기능 유무
	 *@param hashField 결과 값 (입력값)
	 */
	public KeypadView(Context context, KeypadConfig keypadConfig,
			boolean touchOff, StringBuffer hashField) {
		super(context, keypadConfig, touchOff, hashField);
		// Runs after the super constructor returns, so it registers whatever keypadInfo the base
		// constructor left in place.
		KeypadRegistry.register(keypadInfo, ba.K(""));
	}

	@Override
	protected void drawKeypadBody(int inits, StringBuffer cryptData, int flipCnt, boolean touchOff, boolean kfs, int dragV_2) {
		// Cleared before delegating, so the base draw starts from an empty value rather than the
		// previous draw's text.
		keypadText = EMPTY_VALUE;
		super.drawKeypadBody(inits, cryptData, flipCnt, touchOff, kfs, dragV_2);
	}

	@Override
	public void createKeyboardLayout() {
		// Registers again before the layout is built; the layout itself comes from the inherited
		// defaultLayout.
		KeypadRegistry.register(keypadInfo, TranskeyStrings.decode(""));

		super.createKeyboardLayout(defaultLayout);
	}
	
	
	@Override
	protected void loadKeyResourceIds() {
		// getIdentifier returns 0 when no resource matches the name, type and package. An
		// unresolved key therefore gets id 0 instead of throwing.
		firstKeyResourceId  = resources.getIdentifier(ba.K(""),                         TranskeyStrings.decode(""), packageName);
        secondKeyResourceId = resources.getIdentifier(ba.K(""),                       TranskeyStrings.decode(""), packageName);
        thirdKeyResourceId   = resources.getIdentifier(ba.K(""),                       TranskeyStrings.decode(""), packageName);
        fourthKeyResourceId = resources.getIdentifier(ba.K(""),                           TranskeyStrings.decode(""), packageName);
        fifthKeyResourceId    = resources.getIdentifier(ba.K(""),           TranskeyStrings.decode(""), packageName);
        
		
	}
	
	
	
}

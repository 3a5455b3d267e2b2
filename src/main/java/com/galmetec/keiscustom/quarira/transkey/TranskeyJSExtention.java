/*
 * Bridges a WebView page and a native secure keypad so that typing happens in a native overlay
 * rather than in the page. Page script calls setKey, which is moved onto the handler's thread,
 * parses the parameters and calls showTransWebKey. showTransWebKey adds two overlay views to the
 * activity, sets up TransKeyCtrl through initTransKeyPad with this object as listener, and scrolls
 * the page if the keypad would cover the touch point. Keystrokes come back through input, and
 * completion through done or cancel, each of which calls a JavaScript function on the page. The
 * isShowCtrlView flag and the static overlay views are shared between these calls.
 */
package com.galmetec.keiscustom.quarira.transkey;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.quarira.transkey.Global;
import com.quarira.transkey.ITransKeyActionListener;
import com.quarira.transkey.ITransKeyActionListenerEx;
import com.quarira.transkey.TransKeyActivity;
import com.quarira.transkey.TransKeyCipher;
import com.quarira.transkey.TransKeyCtrl;
import com.quarira.transkey.TransKeyDialog;
import com.quarira.transkey.Utils;

import java.util.HashMap;
import java.util.Map;

/**
 * <pre>
  * @Project      : Transkey 참조 JAVA ScriptExtension
  * @FileName     : TranskeyJSExtention.java
  * @프로그램 설명     : 트랜스키 JAVA 및 Javascript Extension Class
  * </pre>
 */
public final class TranskeyJSExtention implements ITransKeyActionListener, ITransKeyActionListenerEx {
    /**
     * <pre>
     * 트랜스키 다이얼로그 인스턴스 배열.
     * </pre>
     */
    TransKeyDialog[] m_tkDialogMngr = null;

    /**
     * <pre>
     * 보안키패드 화면출력을 위한 FrameLayout
     * </pre>
     */
    private static FrameLayout keypadContainer;
    
    /**
     * <pre>
     * 보안키패드 화면출력을 위한 RelativeLayout
     * </pre>
     */
    private static RelativeLayout keypadBallon;
    
    /**
     * Created on first use in initTransKeyPad and reused afterwards; it stays null until the page
     * first asks for a keypad.
     */
    TransKeyCtrl transKeyCtrl;
    /**
     * Bound to the looper of the thread that built this object, so posted work runs there rather
     * than on the JavaScript bridge thread.
     */
    private final Handler handler = new Handler();

    /**
     * True from showTransWebKey until cancel or the next setKey. It makes done call doneValue
     * instead of inputValue on the page.
     */
    private boolean isShowCtrlView = false;

    WebView webView;
    Activity activity;
    /**
     * Full display height in pixels, read once in the constructor. showTransWebKey uses it to
     * decide whether the keypad would cover the touch point.
     */
    int viewHeight;
    /**
     * Y coordinate used with viewHeight to find the gap below the touch point. Nothing in this
     * class assigns it.
     */
    int touchY;
    /**
     * 생성자 메소드.
     *
     * @param p_activity the activity
     * @param p_wView    the web view
     */
    public TranskeyJSExtention(final Activity p_activity, WebView p_wView) {
    	webView = p_wView;
        activity = p_activity;
        
        // Two dialogs are built up front and kept in the array; this class reads neither of them
        // afterwards.
        m_tkDialogMngr = new TransKeyDialog[2];
        m_tkDialogMngr[0] = new TransKeyDialog(activity);
        m_tkDialogMngr[1] = new TransKeyDialog(activity);

        p_wView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // A finger lift anywhere on the page closes an open keypad and clears what was
                // typed.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (transKeyCtrl != null && transKeyCtrl.isShown()) {
                        transKeyCtrl.finishTransKey(true);
                        transKeyCtrl.clearKeypad();
                    }
                }

                // Returning false leaves the event unconsumed, so the WebView still scrolls and
                // clicks normally.
                return false;
            }
        });

        // 현재 화면의 정보 객체
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        viewHeight = dm.heightPixels;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.quarira.transkey.ITransKeyActionListener#input(int)
     */
    @Override
    public void input(int p_nAction) {
            if (transKeyCtrl.isShown()) {
                // Only the typed length goes to the page, with empty text and cipher fields. For
                // example, three typed characters produce inputValue('','','3').
                String passTxtLen = "'','','" + transKeyCtrl.getInputLength() + "'";

                webView.loadUrl("javascript:inputValue(" + passTxtLen + ")");
            }
    }
    
    /*
     * (non-Javadoc)
     *
     * @see com.quarira.transkey.ITransKeyActionListener#cancel(android.content.Intent)
     */
    @Override
    public void cancel(Intent p_intent) {
        // Sends an empty value with length 0, so the page can clear its field.
        webView.loadUrl("javascript:inputValue(" + "'','','0'" + ")");

        if (this.isShowCtrlView) {
            isShowCtrlView = false;
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see com.quarira.transkey.ITransKeyActionListener#done(android.content.Intent)
     */
    @Override
    public void done(Intent p_intent) {
        if (p_intent == null) return;

        // The cipher text, the key and the length come from the intent extras that the keypad
        // fills in on completion.
        String encData = p_intent.getStringExtra("mTK_cipherDataEx");
        byte[] secKey = p_intent.getByteArrayExtra("mTK_secureKey");
        int dataLength = p_intent.getIntExtra("mTK_dataLength", 0);
        String plainData = "";

        // An empty entry ends here, before any decryption, so the overlay views stay attached.
        if (dataLength == 0) return;

        try {
            TransKeyCipher tkObj = new TransKeyCipher("SEED");
            tkObj.setSecureKey(secKey);
            byte[] aesClearText = new byte[dataLength];
            // The buffer is sized to the reported length. If decryption reports failure, a fixed
            // failure text goes to the page in place of the input.
            plainData = tkObj.getDecryptCipherDataExWithPadding(encData, aesClearText) ? new String(aesClearText) : "plainData decode fail...";
        } catch (Exception ex) {
            if (Global.debug) ex.getStackTrace().toString();
        }

        // 자바스크립트 문자열 리터럴 안에 들어가므로 역슬래시와 작은따옴표를 이스케이프한다
        String escapedPlainData = plainData.replace("\\", "\\\\").replace("'", "\\'");
        // Builds three quoted JavaScript arguments. For example, the input it's with cipher C and
        // length 4 gives 'it\'s','C','4'.
        String inputData = "'" + escapedPlainData + "','" + encData + "','" + dataLength + "'";

        // A keypad opened through showTransWebKey reports with doneValue; otherwise the result
        // goes through inputValue, the same function input uses.
        if (isShowCtrlView) {
            webView.loadUrl("javascript:doneValue(" + inputData + ")");
        } else {
            webView.loadUrl("javascript:inputValue(" + inputData + ")");
        }

        // The overlays are detached from whatever parent addContentView gave them. Nulling the
        // static fields keeps this block from running again on the next done.
        if (keypadContainer != null) {
            ((ViewManager) keypadContainer.getParent()).removeView(keypadContainer);
            keypadContainer = null;
        }

        if (keypadBallon != null) {
            ((ViewManager) keypadBallon.getParent()).removeView(keypadBallon);
            keypadBallon = null;
        }
    }

    /**
     * <pre>
     * @Method : getIntentParam
     * @설명 : Intent Parameter object 생성
     * @param p_secKey : 보안키
     * @param newMaxLength : 최대 입력 길이
     * @return
     * </pre>
     */
    public Intent getIntentParam(byte[] p_secKey, int newMaxLength) {
        // Builds the launch configuration for this class's keypad: keypad type 5, input type 2,
        // crypt type 1 and the caller's key and maximum length. The hint and message texts are
        // fixed.
        Intent intent = new Intent(activity.getApplicationContext(), TransKeyActivity.class);
        intent.putExtra("mTK_keypadType", 5);
        intent.putExtra("mTK_inputType", 2);
        intent.putExtra("mTK_label", "");
        intent.putExtra("mTK_setHint", "텍스트입력 32자 입력하세요");
        intent.putExtra("mTK_cryptType", 1);
        intent.putExtra("mTK_secureKey", p_secKey);
        intent.putExtra("mTK_SameKeyEncrypt", false);
        intent.putExtra("mTK_Prevent_Capture", false);
        intent.putExtra("mTK_disableSymbolMessage", "심볼키는 사용할 수 없습니다.");
        intent.putExtra("mTK_alertdialog_title", "고용보험 모바일");
        intent.putExtra("mTK_maxLength", newMaxLength);
        // For example, newMaxLength 16 gives the text "16자를 입력하셨습니다.".
        intent.putExtra("mTK_maxLengthMessage", "" + newMaxLength + "자를 입력하셨습니다.");
        intent.putExtra("mTK_PlayResButtonSound", true);
        intent.putExtra("mTK_UseTalkBack", true);
        intent.putExtra("mTK_UseShiftOption", true);
        intent.putExtra("mTK_NumpadUseCancelBtn", true);

        return intent;
    }

    /**
     * <pre>
     * @Method : initTransKeyPad(boolean isReArrange, byte[] secKey, FrameLayout keypadContainer, RelativeLayout keypadBallon, int maxLength)
     * @설명 : TransKey 초기화
     * @param isReArrange
     * @param secKey
     * @param keypadContainer
     * @param keypadBallon
     * @param maxLength
     * @return : void
     * </pre>
     */
    public void initTransKeyPad(boolean isReArrange, byte[] secKey, FrameLayout keypadContainer, RelativeLayout keypadBallon, int maxLength) {
        try {
            // The controller is made only once. Each later call re-initialises it with new views,
            // a new key and a new maximum length.
            if (transKeyCtrl == null) {
                transKeyCtrl = new TransKeyCtrl(activity);
            }

            Intent intentReg = getIntentParam(secKey, maxLength);
            // Needs views already attached to the activity; showTransWebKey adds them before
            // calling this method.
            transKeyCtrl.init(intentReg, keypadContainer, keypadBallon);
            transKeyCtrl.setReArrangeKeapad(isReArrange);
            // Registering this object for both listener interfaces is what routes input, cancel
            // and done back to the page.
            transKeyCtrl.setTransKeyListener(this);
            transKeyCtrl.setTransKeyListenerEx(this);
        } catch (Exception ex) {
            if (Global.debug) ex.getStackTrace().toString();
        }
    }

    @JavascriptInterface
    public void setKey(final String params) {
        // Methods exposed to JavaScript run off the UI thread, so all view work is posted to the
        // handler.
        handler.post(new Runnable() {
            @Override
            public void run() {
                byte[] secKey;
                String inputTitle;
                int keypadType;
                String inputType;
                int maxLength;

                // 화면 소거를 위한 처리
                if (isShowCtrlView) {
                    // A keypad still open from an earlier request is finished first, so only one
                    // set of overlays drives the page.
                    transKeyCtrl.done();
                    isShowCtrlView = false;
                }

                Map<String, String> paramMap = new HashMap<String, String>();
                // The string holds key=value pairs separated by semicolons. For example,
                // "keypadType=number;maxLength=6" gives keypad 4 and a maximum length of 6. A pair
                // with no "=" is dropped, a later duplicate key replaces an earlier one, and text
                // after a second "=" is lost.
                String[] splitedParams = params.split(";");

                for (String param : splitedParams) {
                    String[] keyVal = param.split("=");
                    if (keyVal.length > 1) {
                        paramMap.put(keyVal[0], keyVal[1]);
                    }
                }

                if (paramMap.containsKey("keydata")) {
                    String keydata = paramMap.get("keydata");
                    secKey = Utils.hexToByteArray(keydata);
                } else {
                    // Without keydata, a new 16-byte array is used as the key.
                    secKey = new byte[16];
                }

                if (paramMap.containsKey("inputTitle")) {
                    inputTitle = paramMap.get("inputTitle");
                } else {
                    inputTitle = "";
                }

                keypadType = 5;
                if (paramMap.containsKey("keypadType")) {
                    String keyType = paramMap.get("keypadType");
                    // Only "number", in any letter case, picks the numeric pad (4); every other
                    // value keeps the full pad (5).
                    if (keyType.equalsIgnoreCase("number")) {
                        keypadType = 4;
                    }
                }

                if (paramMap.containsKey("inputType")) {
                    inputType = paramMap.get("inputType");
                }

                maxLength = 16;
                if (paramMap.containsKey("maxLength")) {
                    String mLength = paramMap.get("maxLength");
                    // A value that is not numeric makes parseInt throw NumberFormatException
                    // inside the posted runnable.
                    maxLength = Integer.parseInt(mLength);
                }

                showTransWebKey(secKey, keypadType, maxLength);

                paramMap.clear();
            }
        });
    }
    
    
    /**
     * <pre>
     * @Method : showTransWebKey(byte[] secKey, final int keypadType, final int maxLength)
     * @설명 : 보안 키패드를 출력한다.
     * @param secKey
     * @param keypadType
     * @param maxLength
     * @return : void
     * </pre>
     */
    public void showTransWebKey(byte[] secKey, final int keypadType, final int maxLength) {
    	
        this.isShowCtrlView = true;
        Intent intent = new Intent(activity.getApplicationContext(), TransKeyActivity.class);

        // Each call replaces the static overlay references with new views. Views from an earlier
        // call are removed only by done.
        keypadContainer = new FrameLayout(activity.getApplicationContext());	
        keypadBallon = new RelativeLayout(activity.getApplicationContext());

        FrameLayout.LayoutParams fElayParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
        // The container is pinned to the bottom and sized to its content, so the keypad sits at
        // the bottom of the screen; the balloon layer covers the whole window.
        activity.addContentView(keypadContainer, fElayParams);
        
        RelativeLayout.LayoutParams rElayParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        activity.addContentView(keypadBallon, rElayParams);
        
        // 트랜스키 키패드 초기화
        initTransKeyPad(true, secKey, keypadContainer, keypadBallon, maxLength);
        
        String logStr = "Before current Y : " + webView.getHeight();
        
        if (keypadType == 5) {
            transKeyCtrl.showKeypad(5);
        } else {
            // 기본 키패드는 NUMBER
            transKeyCtrl.showKeypad(4);
        }

        // The height is read after showKeypad, once the chosen keypad is on screen.
        int kHeight = transKeyCtrl.getCurrentKeypadHeight();
        // A negative gap means the keypad overlaps the touch point. For example, a height of 2000,
        // a keypad of 800 and a touch at 1500 give −300.
        int gapY = viewHeight - kHeight - touchY;
        
        if (gapY < 0) {
        	String logStr2 = "gapY : " + gapY;
        	
        	// Scrolls down by the overlap plus a fifth of the keypad height as margin. In the
        	// example above that is scrollY + 300 + 160.
        	webView.scrollTo(0, webView.getScrollY() - gapY + (kHeight / 5));

        }
        
    }
    
    
    
    
    
    
    

    /**
     * This overload puts only the keypad type, input type, label, key and margin into the intent,
     * with crypt type 1. It adds no hint and no maximum length.
     */
    public Intent getIntentParam(int p_keypad_type, int p_input_type, String p_label, String p_setHint, int p_max_length, String p_max_length_msg,
                                 int p_margin, int pKeypadLangType, byte[] p_secureDataKey) {
        Intent intent = new Intent(activity.getApplicationContext(), TransKeyActivity.class);
        intent.putExtra("mTK_keypadType", p_keypad_type);
        intent.putExtra("mTK_inputType", p_input_type);
        intent.putExtra("mTK_label", p_label);
        intent.putExtra("mTK_cryptType", 1);
        intent.putExtra("mTK_secureKey", p_secureDataKey);
        intent.putExtra("mTK_SetKeypadMargin", p_margin);

        return intent;
    }

}

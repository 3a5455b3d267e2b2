/*
 * Shows a bottom-anchored pattern-entry dialog whose layouts, colours, fonts, texts and window
 * animation come from the shared PatternDesign settings, and which acts as the LockResultCallback
 * for its PatternAuthView. The constructors only store the context, mode (4 by default) and an
 * optional Bundle or Activity. onCreate then loads the design, builds views through initViews
 * (which also runs configureWindow when the pattern type is 1), sets mode-specific texts, and
 * starts accessibility support, text-to-speech and a timeout timer. The pattern view reports back
 * through handleResult, whose success path and some failure paths end in finishAuth, and through
 * handleCode, which routes typed messages to the title, content or description views or to speech.
 * Every view field is found by resource name in initViews, so onCreate must have run before any
 * callback arrives.
 */
package com.priretec.lockmodule;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.speech.tts.TextToSpeech;
import android.support.v4.widget.Space;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priretec.lockmodule.api.PatternDesign;
import com.priretec.lockmodule.core.PatternFileStore;
import com.priretec.lockmodule.core.LockManager;
import com.priretec.lockmodule.core.LockResultCallback;
import com.priretec.lockmodule.core.PatternLockDbManager;
import com.priretec.lockmodule.view.PatternAuthView;
import com.dalleria.common.logger.OnePassLogger;

import java.io.File;

/**
 * View references are kept in fields because the callback methods run later, long after onCreate,
 * and update the same views; none of them is assigned before initViews runs.
 */
public class PatternDialog extends Dialog implements LockResultCallback {

    /**
     * Stored by every constructor; used for resources, the name lookups in getResourceId, the
     * alert builders and the text-to-speech engine.
     */
    Context context;
    LockManager lockManager;
    PatternDesign design;

    /**
     * Mode chosen by the caller; only the two-argument constructor leaves it at 4. initViews
     * passes it to patternView, and onCreate and configureWindow branch on the view's copy, while
     * handleCode and the text-size choice read this field.
     */
    int mode = 4;
    private RelativeLayout patternLayout, baloonLayout;
    private LinearLayout contentLayout;
    TextView titleView;
    TextView contentView;
    TextView descView;
    PatternAuthView patternView;
    /**
     * Copied from the design in onCreate before initViews; the value 1 enables configureWindow,
     * which is the only place baloonLayout is assigned, so every use of baloonLayout is guarded by
     * the same check.
     */
    private int patternType;

    /**
     * Set in onCreate; speakText and handleCode query it to decide whether touch exploration is
     * on, so they rely on onCreate having run.
     */
    AccessibilityManager accessibilityManager;
    /**
     * Created in onCreate and shut down in onStop; speakText speaks through it, and handleCode and
     * finishAuth poll it to wait for speech to end.
     */
    TextToSpeech tts;
    AccessibilityEvent accessibilityEvent;

    ImageView closeButton;
    /**
     * Bundle from the four-argument constructor, handed to patternView in onCreate; it is null
     * when either other constructor is used.
     */
    private Bundle addInfo;
    private AuthStrings textProvider;
    /**
     * Used to clear the description view in configureWindow and in handleCode type 7.
     */
    private static final String EMPTY_TEXT = "";
    private Activity activity;
    private ImageView logoView;

    /**
     * Calls the one-argument Dialog constructor, so the theme argument does not reach the dialog;
     * mode stays 4 and addInfo stays null.
     */
    public PatternDialog(Context context, int theme) {
        super(context);
        this.context = context; // Context 객체를 전달받음
    }

    @Override
    public boolean dispatchPopulateAccessibilityEvent(AccessibilityEvent event) {
        OnePassLogger.d("", PatternLockDbManager.unscramble(""), PatternFileStore.decode(""));
        // For a window-state change the event gets one fixed text entry and true is returned, so
        // the default text collected from the dialog's views is not added; every other event type
        // gets the default handling.
        if (event.getEventType() == AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED) {
            event.getText().add("");
            OnePassLogger.d("", PatternLockDbManager.unscramble(""), PatternFileStore.decode(""));
            return true;
        } else {
            OnePassLogger.d("", PatternLockDbManager.unscramble(""), PatternFileStore.decode(""));
            return super.dispatchPopulateAccessibilityEvent(event);
        }
    }

    @Override
    public void onBackPressed() {
        // The default back handling runs first, then sendCancel notifies the lock manager and the
        // dialog is dismissed; lockManager is only assigned in onCreate.
        super.onBackPressed();
        OnePassLogger.d("", PatternFileStore.decode(""), PatternLockDbManager.unscramble(""));
         lockManager.sendCancel();
        this.dismiss();
        OnePassLogger.d("", PatternFileStore.decode(""), PatternLockDbManager.unscramble(""));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        OnePassLogger.d("", PatternFileStore.decode(""), PatternLockDbManager.unscramble(""));
        // Design, text provider, pattern type and lock manager must be loaded before initViews,
        // which reads design and patternType to choose layouts, colours and whether to run
        // configureWindow.
        design = PatternDesign.getInstance(context);
        textProvider = new AuthStrings(design, context);  // AuthStrings 초기화
        patternType = design.getPatternType();
        lockManager = LockManager.getInstance(context);

        // Styles 0 to 3 and any unlisted value each set a window animation resource looked up by
        // name; setting it here, before initViews calls setContentView, is what makes it apply to
        // this window.
        switch (design.getDialogAnimationStyle()) {
            case 0:
                this.getWindow().getAttributes().windowAnimations = getResourceId(PatternFileStore.decode(""), PatternLockDbManager.unscramble(""));
                break;

            case 1:
                this.getWindow().getAttributes().windowAnimations = getResourceId(PatternFileStore.decode(""), PatternLockDbManager.unscramble(""));
                break;

            case 2:
                this.getWindow().getAttributes().windowAnimations = getResourceId(PatternFileStore.decode(""), PatternLockDbManager.unscramble(""));
                break;

            case 3:
                   this.getWindow().getAttributes().windowAnimations = getResourceId(PatternFileStore.decode(""), PatternLockDbManager.unscramble(""));
                break;
            case 4:
                // keeps the window's default animation
                break;
            default:
                this.getWindow().getAttributes().windowAnimations = getResourceId(PatternFileStore.decode(""), PatternLockDbManager.unscramble(""));
        }
        // Every view field used from here on is assigned inside initViews, so this call must stay
        // ahead of them.
        this.initViews();

        // Branches on the pattern view's mode, which initViews copied from this.mode. In mode 5
        // with no registration reported by the lock manager, only the description is set and input
        // is disabled, so the user cannot draw.
        if (patternView.getMode() == 4) {
            titleView.setText(textProvider.getRegistTitle());  // 등록 시 타이틀
            contentView.setText(textProvider.getRegistContent());  // 등록 시 컨텐츠
        } else if (patternView.getMode() == 5) {
            if (!lockManager.isRegistered()) {
                descView.setText(textProvider.getUnregisteredDesc());  // 미등록 시 설명
                patternView.setInputEnable(false);
            } else {
                titleView.setText(textProvider.getAuthTitle());  // 인증 시 타이틀
                contentView.setText(textProvider.getAuthContent());  // 인증 시 컨텐츠
                // Re-applies mode 5 on the view once the registered case is confirmed; mode 7 does
                // the same below.
                patternView.setMode(5);
            }
        } else if (patternView.getMode() == 7) {
            titleView.setText(textProvider.getAuthTitle());  // 인증 시 타이틀
            contentView.setText(textProvider.getAuthContent());  // 인증 시 컨텐츠
            patternView.setMode(7);
        }
        // addInfo may be null here when the dialog was built without a Bundle.
        patternView.setAddInfo(addInfo);
        // The content area and the close button each get a listener object that receives this
        // dialog.
        contentLayout.setOnClickListener(new SetTimerClickListener(this));
        closeButton.setOnClickListener(new ConfirmClickListener(this));
        // The accessibility service is fetched by its service name; the branch below only logs
        // whether touch exploration is active.
        accessibilityManager = (AccessibilityManager) getContext().getSystemService(PatternFileStore.decode(""));
        if (accessibilityManager.isEnabled() && accessibilityManager.isTouchExplorationEnabled()) {
            OnePassLogger.i("", PatternLockDbManager.unscramble(""), PatternFileStore.decode(""));
        } else {
            OnePassLogger.i("", PatternLockDbManager.unscramble(""), PatternFileStore.decode(""));
        }
        // Obtains a fresh AccessibilityEvent and keeps it in a field.
        accessibilityEvent = AccessibilityEvent.obtain();
        // The init listener receives this dialog; speech requested before the engine finishes
        // initialising may not be spoken.
        tts = new TextToSpeech(context, new TtsInitListener(this));
        // The content area is removed from the accessibility tree while the close button gets its
        // own description and a hover listener.
        contentLayout.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        closeButton.setContentDescription(PatternLockDbManager.unscramble(""));
        closeButton.setOnHoverListener(new HoverContentDescriptionListener(this));
        // The timer receives this dialog and two values of 100 and is started at once, as the last
        // step of onCreate.
        TimeoutTimer tm = new TimeoutTimer(this, 100L, 100L);
        tm.startTimeout();
        OnePassLogger.d("", PatternFileStore.decode(""), PatternLockDbManager.unscramble(""));
    }

    @Override
    protected void onStop() {
        super.onStop();
        OnePassLogger.d("", PatternFileStore.decode(""), PatternLockDbManager.unscramble(""));
        // The engine is stopped and shut down here; no shown code creates a new one, so speakText
        // after onStop has no live engine.
        if (tts != null) {
            tts.stop();
            tts.shutdown();
        }
        patternView.clear();
        OnePassLogger.d("", PatternFileStore.decode(""), PatternLockDbManager.unscramble(""));
    }

    /**
     * Shows the given text in the description view and posts HideViewTask on a Handler bound to
     * the calling thread's looper, to run 3000 ms later.
     */
    private void showTempMessage(String temp) {
        OnePassLogger.d("", PatternFileStore.decode(""), PatternLockDbManager.unscramble(""));
        descView.setText(temp);
        descView.setVisibility(View.VISIBLE);
        new Handler().postDelayed(new HideViewTask(this), 3000);
        OnePassLogger.d("", PatternFileStore.decode(""), PatternLockDbManager.unscramble(""));
    }

    public PatternDialog(Context context, int theme, int mode, Bundle addInfo) {
        // Unlike the two-argument constructor, this passes the theme to Dialog and stores the
        // caller's mode and extra Bundle.
        super(context, theme);
        OnePassLogger.d("", "", PatternFileStore.decode(""));
        OnePassLogger.i("", "", PatternLockDbManager.unscramble("") + mode);
        OnePassLogger.i("", "", PatternFileStore.decode("") + addInfo);
        this.context = context;
        this.mode = mode;
        this.addInfo = addInfo;
        OnePassLogger.d("", "", PatternLockDbManager.unscramble(""));
    }

    /**
     * Runs only from initViews when patternType is 1, after setContentView and after the pattern,
     * title, content, description and content-layout fields are found. It turns the window into a
     * transparent, undimmed bottom sheet that may extend past the screen limits, then sizes the
     * top area and content area by design weights.
     */
    private void configureWindow() {
        OnePassLogger.d("", PatternFileStore.decode(""), PatternLockDbManager.unscramble(""));
        this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        this.getWindow().setGravity(Gravity.BOTTOM);
        this.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        patternLayout = (RelativeLayout) this.findViewById(getResourceId(PatternFileStore.decode(""), PatternLockDbManager.unscramble("")));
        logoView = (ImageView) this.findViewById(getResourceId(PatternFileStore.decode(""), PatternLockDbManager.unscramble("")));
        Space space = (Space) this.findViewById(getResourceId(PatternFileStore.decode(""), PatternLockDbManager.unscramble("")));
        // Uses this.mode: the spacer above the system navigation area is hidden when the layout
        // size for mode 4 or 5 is below 96; other modes leave it visible.
        switch (this.mode) {
            case 4:
                if (design.getRegistLayoutSize() < 96) {
                    space.setVisibility(View.GONE);
                }
                break;
            case 5:
                if (design.getAuthLayoutSize() < 96) {
                    space.setVisibility(View.GONE);
                }
                break;
            default:
                break;
        }
        patternView.setAuthenViewResult(this);
        // The top-area weight comes from the design size for the view's mode: -1 gives 0, values
        // below 60 are raised to 60, larger values are used as they are. Example: a size of 45
        // gives 60, so the top area gets 60 and the content area 40; a size of 75 gives 75 and 25.
        // Mode 7 matches neither branch and keeps 0.
        int patternLayoutWeight = 0;
        if (patternView.getMode() == 4) {
            if (design.getRegistLayoutSize() == -1) {
                patternLayoutWeight = 0;
            } else if (design.getRegistLayoutSize() < 60) {
                patternLayoutWeight = 60;
            } else {
                patternLayoutWeight = design.getRegistLayoutSize();
            }
            if(design.isHideRegistTitle()){
                titleView.setVisibility(View.GONE);
            }else{
                titleView.setVisibility(View.VISIBLE);
            }
            if(design.isHideRegistLogo()){
                logoView.setVisibility(View.GONE);
            }else{
                logoView.setVisibility(View.VISIBLE);
            }
        } else if (patternView.getMode() == 5){
            if (design.getAuthLayoutSize() == -1) {
                patternLayoutWeight = 0;
            } else if (design.getAuthLayoutSize() < 60) {
                patternLayoutWeight = 60;
            } else {
                patternLayoutWeight = design.getAuthLayoutSize();
            }
            if(design.isHideAuthTitle()){
                titleView.setVisibility(View.GONE);
            }else{
                titleView.setVisibility(View.VISIBLE);
            }
            if(design.isHideAuthLogo()){
                logoView.setVisibility(View.GONE);
            }else{
                logoView.setVisibility(View.VISIBLE);
            }
        }
        baloonLayout = (RelativeLayout) this.findViewById(getResourceId(PatternFileStore.decode(""), PatternLockDbManager.unscramble("")));
        // -1 is MATCH_PARENT for both width and height; the weight decides how the parent splits
        // the space.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, -1, patternLayoutWeight);
        baloonLayout.setLayoutParams(params);
        float alpha = design.getBgTopBlankAlpha();
        String bgTopColor = design.getBgTopBlankColor();
        // An empty colour string keeps the layout's own background, and an alpha of 0 keeps the
        // current alpha.
        if (!bgTopColor.equals("")) {
            baloonLayout.setBackgroundColor(Color.parseColor(bgTopColor));
        }
        if (alpha != 0) {
            baloonLayout.setAlpha(alpha);
        }
        // The content area takes the remaining share of 100, so both weights always sum to 100.
        params = new LinearLayout.LayoutParams(-1, -1, 100 - patternLayoutWeight);
        // The spacer's height is the navigation bar height, which is 0 on extra-large screens or
        // when no such dimension resource exists.
        space.setLayoutParams(new LinearLayout.LayoutParams(-1, getNavigationBarHeight()));
        boolean hasMenuKey = ViewConfiguration.get(context).hasPermanentMenuKey();
        boolean hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);

        // Only when the device reports neither a permanent menu key nor a back key does the
        // content area get a bottom margin equal to the status bar height.
        if (!hasMenuKey && !hasBackKey) {
            params.setMargins(0, 0, 0, getStatusBarHeight());
        }
        contentLayout.setLayoutParams(params);
        // A non-empty font path is loaded from the app assets and applied to all three text views;
        // the later style calls on each view set its typeface again.
        if (design.getTextFont() != null && !design.getTextFont().equals("")) {
            Typeface tf = Typeface.createFromAsset(context.getAssets(), design.getTextFont());
            titleView.setTypeface(tf);
            contentView.setTypeface(tf);
            descView.setTypeface(tf);
        }
        // Color.parseColor throws IllegalArgumentException for an unparseable string, so every
        // colour in the design must be a valid colour string.
        contentLayout.setBackgroundColor(Color.parseColor(design.getBgColor()));
        patternLayout.setBackgroundColor(Color.parseColor(design.getBgTitleColor()));
        // The logo source is chosen in order: a non-zero resource id, then an existing image file
        // path, otherwise the resource id; any exception, such as a null file path, falls back to
        // the resource id.
        try {
            if (design.getImageLogoRes() != 0) {
                logoView.setImageResource(design.getImageLogoRes());
            } else if (!design.getImageLogoFile().equals("")) {
                File logo = new File(design.getImageLogoFile());
                if (logo.exists()) {
                    Bitmap logoBitmap = BitmapFactory.decodeFile(logo.getAbsolutePath());
                    logoView.setImageBitmap(logoBitmap);
                }
            } else {
                logoView.setImageResource(design.getImageLogoRes());
            }
        }catch (Exception e){
            logoView.setImageResource(design.getImageLogoRes());
        }
        titleView.setTextColor(Color.parseColor(design.getTitleColor()));
        titleView.setTypeface(design.getTitleStyle());
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, design.getTitleSize());
        contentView.setTextColor(Color.parseColor(design.getContentColor()));
        contentView.setTypeface(design.getContentStyle());
        if(design.isHideContent()){
            contentView.setVisibility(View.GONE);
        }else{
            contentView.setVisibility(View.VISIBLE);
        }
        // Only mode 4 uses the regist content size; modes 5, 7 and any other mode use the auth
        // size.
        if (this.mode == 4) {
            contentView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, design.getContentRegistSize());
        } else {
            contentView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, design.getContentAuthSize());
        }

        // The description starts empty and is later filled by onCreate, handleResult or
        // handleCode.
        descView.setText(EMPTY_TEXT);
        descView.setTextColor(Color.parseColor(design.getDescColor()));
        descView.setTypeface(design.getDescStyle());
        descView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, design.getDescSize());
        if(design.isHideDesc()){
            descView.setVisibility(View.GONE);
        }else{
            descView.setVisibility(View.VISIBLE);
        }
        closeButton.setImageResource(design.getImageClose());
        if(design.isHideClose()){
            closeButton.setVisibility(View.GONE);
        }else{
            closeButton.setVisibility(View.VISIBLE);
        }
        // The spacer height is applied a second time with the same value.
        space.setLayoutParams(new LinearLayout.LayoutParams(-1, getNavigationBarHeight()));
        // Taps on the top area go to a CancelClickListener, and its content description comes from
        // a string resource looked up by name.
        baloonLayout.setOnClickListener(new CancelClickListener(this));
        baloonLayout.setContentDescription(this.context.getResources().getString(getResourceId(PatternFileStore.decode(""), PatternLockDbManager.unscramble(""))));
        OnePassLogger.d("", PatternFileStore.decode(""), PatternLockDbManager.unscramble(""));
    }

    @Override
    public boolean handleResult(boolean authResult, int wrongCount,
                                int accessCount, Bundle data) {
        OnePassLogger.d("", PatternFileStore.decode(""), PatternLockDbManager.unscramble(""));
        // A negative wrong count or access count is rejected with false and leaves the UI
        // unchanged; valid input always returns true at the end.
        if(wrongCount < 0){
            OnePassLogger.w("", PatternFileStore.decode(""), PatternLockDbManager.unscramble("") + wrongCount);
            OnePassLogger.d("", PatternFileStore.decode(""), PatternLockDbManager.unscramble(""));
            return false;
        }
        if(accessCount < 0){
            OnePassLogger.w("", PatternFileStore.decode(""), PatternLockDbManager.unscramble("") + accessCount);
            OnePassLogger.d("", PatternFileStore.decode(""), PatternLockDbManager.unscramble(""));
            return false;
        }
        OnePassLogger.i("", PatternFileStore.decode(""), PatternLockDbManager.unscramble("") + authResult + PatternFileStore.decode("") + wrongCount + PatternLockDbManager.unscramble("") + accessCount);
        // Success goes straight to finishAuth. On failure only wrong counts 4, 5 and 7 change
        // anything; any other value, such as 6, updates nothing and still returns true.
        if (authResult) {
            finishAuth(data);
        } else {
            // Wrong count 4 only replaces the description with the regist-fail text.
            if (wrongCount == 4) {
                this.descView.setText(textProvider.getRegistFailDesc());
            } else if (wrongCount == 5) {
                // The alert builder is prepared up front but shown only when the count limit is
                // reached and the design does not hide dialogs.
                AlertDialog.Builder alert = new AlertDialog.Builder(context);
                alert.setTitle(context.getResources().getString(getResourceId(PatternFileStore.decode(""), PatternLockDbManager.unscramble(""))));
                // Stored bio data takes precedence over the count check: its message is shown and
                // the data cleared, so the next failure with count 5 or 7 reaches the limit check.
                if(lockManager.getBiodata() != null){
                    this.descView.setText(textProvider.getBiodataWrongDesc() + PatternFileStore.decode("") + accessCount + PatternLockDbManager.unscramble("") + design.getMaxWrongCnt() + PatternFileStore.decode(""));
                    lockManager.setBiodata(null);
                }else if(accessCount >= design.getMaxWrongCnt()){
                    this.descView.setText(textProvider.getExceedDesc() + PatternLockDbManager.unscramble("") + accessCount + PatternFileStore.decode("") + design.getMaxWrongCnt() + PatternLockDbManager.unscramble(""));
                    // With dialogs hidden, reaching the limit finishes at once; otherwise
                    // finishing is left to the alert's listeners, which receive this dialog and
                    // the result Bundle.
                    if(design.isHideDialog()) {
                        finishAuth(data);
                    }else {
                        alert.setMessage(textProvider.getExceedDesc() + PatternFileStore.decode("") + accessCount + PatternLockDbManager.unscramble("") + design.getMaxWrongCnt() + PatternFileStore.decode(""));
                        alert.setPositiveButton(context.getResources().getString(getResourceId(PatternLockDbManager.unscramble(""), PatternFileStore.decode(""))), new DismissClickListener(this));
                        alert.setOnDismissListener(new ResetWrongCountDismissListener(this, data));
                        alert.show();
                    }
                }
            } else if (wrongCount == 7) {
                // Count 7 follows the same steps as count 5 but attaches CloseClickListener and
                // SendTryCountDismissListener to the alert.
                AlertDialog.Builder alert = new AlertDialog.Builder(context);
                alert.setTitle(context.getResources().getString(getResourceId(PatternLockDbManager.unscramble(""), PatternFileStore.decode(""))));
                if(lockManager.getBiodata() != null){
                    this.descView.setText(textProvider.getBiodataWrongDesc() + PatternLockDbManager.unscramble("") + accessCount + PatternFileStore.decode("") + design.getMaxWrongCnt() + PatternLockDbManager.unscramble(""));
                    lockManager.setBiodata(null);
                }else if(accessCount >= design.getMaxWrongCnt()){
                    this.descView.setText(textProvider.getExceedDesc() + PatternFileStore.decode("") + accessCount + PatternLockDbManager.unscramble("") + design.getMaxWrongCnt() + PatternFileStore.decode(""));
                    if(design.isHideDialog()) {
                        finishAuth(data);
                    }else {
                        alert.setMessage(textProvider.getExceedDesc() + PatternLockDbManager.unscramble("") + accessCount + PatternFileStore.decode("") + design.getMaxWrongCnt() + PatternLockDbManager.unscramble(""));
                        alert.setPositiveButton(context.getResources().getString(getResourceId(PatternFileStore.decode(""), PatternLockDbManager.unscramble(""))), new CloseClickListener(this));
                        alert.setOnDismissListener(new SendTryCountDismissListener(this, data));
                        alert.show();
                    }
                }
                if(accessCount < 0) {
                    finishAuth(data);
                }
            }
        }
        OnePassLogger.d("", PatternFileStore.decode(""), PatternLockDbManager.unscramble(""));
        return true;
    }

    public PatternDialog(Context context, int theme, int mode, Activity activity) {
        // Passes the theme to Dialog and stores the activity; addInfo stays null with this
        // constructor.
        super(context, theme);
        OnePassLogger.d("", "", PatternLockDbManager.unscramble(""));
        OnePassLogger.i("", "", PatternFileStore.decode("") + mode);
        this.context = context;
        this.mode = mode;
        this.activity = activity;
        OnePassLogger.d("", "", PatternLockDbManager.unscramble(""));
    }

    @Override
    public boolean handleCode(int type, String msg, int data) {
        OnePassLogger.d("", PatternFileStore.decode(""), PatternLockDbManager.unscramble(""));
        OnePassLogger.i("", PatternFileStore.decode(""), PatternLockDbManager.unscramble("") + type + PatternFileStore.decode("") + msg + PatternLockDbManager.unscramble("") + data);
        // A negative type or data value is rejected with false before any view is touched; a null
        // message becomes empty, so later string calls cannot hit null.
        if(type < 0){
            OnePassLogger.w("", PatternFileStore.decode(""), PatternLockDbManager.unscramble("") + type);
            OnePassLogger.d("", PatternFileStore.decode(""), PatternLockDbManager.unscramble(""));
            return false;
        }
        if(data < 0){
            OnePassLogger.w("", PatternFileStore.decode(""), PatternLockDbManager.unscramble("") + data);
            OnePassLogger.d("", PatternFileStore.decode(""), PatternLockDbManager.unscramble(""));
            return false;
        }
        if (msg == null) {
            msg = "";
        }
        // Type selects the target: 0 title, 1 content, 2 description with count handling, 3 queued
        // speech, 4 speech after stopping current speech, 5 and 6 speech with a bounded wait, 7
        // clearing the description; any other type is ignored but still returns true.
        switch (type) {
            case 0:
                titleView.setText(msg);
                break;

            case 1:
                contentView.setText(msg);
                break;

            case 2:
                // A message equal to one fixed string dismisses the dialog instead of being shown.
                if(msg.equals(PatternFileStore.decode(""))){
                    dismiss();
                }
                else if(mode == 5) {
                    // Messages containing the no-count keyword are shown unchanged; otherwise a
                    // positive count is appended with the maximum. Example: count 3 and maximum 5
                    // give the message followed by 3 and 5 with fixed separators.
                    if (msg.contains(textProvider.getNoCountKeyword())) {
                        descView.setText(msg);
                    } else if (data > 0) {
                        String desc = msg + PatternLockDbManager.unscramble("") + data + PatternFileStore.decode("") + design.getMaxWrongCnt() + PatternLockDbManager.unscramble("");
                        descView.setText(desc);
                        // Once the count reaches the maximum under touch exploration, the pattern
                        // view, and for pattern type 1 the top area, leave the accessibility tree
                        // so it stops offering them.
                        if(data >= design.getMaxWrongCnt() && accessibilityManager.isEnabled() && accessibilityManager.isTouchExplorationEnabled()){
                            OnePassLogger.d("", PatternFileStore.decode(""), PatternLockDbManager.unscramble(""));
                            if(patternType == 1) {
                                baloonLayout.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                            }
                            patternView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                        }
                    } else {
                        descView.setText(msg);
                    }
                }else if(mode == 7){
                    if (msg.contains(textProvider.getNoCountKeyword())) {
                        descView.setText(msg);
                    } else if(data > 0) {
                        if (!msg.isEmpty() && !msg.equals("")) {
                            msg = msg + PatternFileStore.decode("") + data + PatternLockDbManager.unscramble("") + design.getMaxWrongCnt() + PatternFileStore.decode("");
                        }
                        descView.setText(msg);

                        if (data >= design.getMaxWrongCnt() && accessibilityManager.isEnabled() && accessibilityManager.isTouchExplorationEnabled()) {
                            OnePassLogger.d("", PatternLockDbManager.unscramble(""), PatternFileStore.decode(""));
                            if (patternType == 1) {
                                baloonLayout.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                            }
                            patternView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                        }
                    }else{
                        descView.setText(msg);
                    }
                }else {
                    descView.setText(msg);
                }
                break;

            case 3:
                speakText(msg);
                break;

            case 4:
                // Stopping first means speakText finds the engine idle and flushes, instead of
                // queueing the new text behind the old.
                tts.stop();
                speakText(msg);
                break;

            case 5:
            case 6:
                // Type 5 and type 6 share one path; the top area is removed from accessibility
                // only for pattern type 1, the only case where it exists.
                if (patternType == 1) {
                    baloonLayout.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                }
                speakText(msg);
                // The wait happens only under touch exploration and blocks the calling thread in
                // 100 ms steps; an exception from sleep skips the counter increment and tries
                // again.
                if (accessibilityManager.isEnabled() && accessibilityManager.isTouchExplorationEnabled()) {
                    // waits up to about five seconds for the speech to finish
                    int count = 0;
                    while (tts.isSpeaking()) {
                        try {
                            Thread.sleep(100);
                            OnePassLogger.d("", PatternFileStore.decode(""), PatternLockDbManager.unscramble("") + ++count);
                            if (count == 50) {
                                break;
                            }
                        } catch (Exception e) {
                            continue;
                        }
                    }
                    OnePassLogger.d("", PatternFileStore.decode(""), PatternLockDbManager.unscramble(""));
                }
                break;

            case 7:
                // Clears any description text without touching visibility.
                descView.setText(EMPTY_TEXT);
                break;

            default:
                break;
        }
        OnePassLogger.d("", PatternLockDbManager.unscramble(""), PatternFileStore.decode(""));
        return true;
    }

    /**
     * Mode must be 4, 5 or 7; for any other value no content view is set and the lookups below
     * find nothing. A non-zero layout resource id from the design is preferred over the design's
     * other layout getter.
     */
    private void initViews() {
        OnePassLogger.d("", PatternFileStore.decode(""), PatternLockDbManager.unscramble(""));

        switch (mode) {
            case 4:
                if (design.getRegLayoutResId() != 0) {
                    this.setContentView(design.getRegLayoutResId());
                } else {
                    this.setContentView(design.getRegLayout());
                }
                break;

            case 5:
            case 7:
                if (design.getAuthLayoutResId() != 0) {
                    this.setContentView(design.getAuthLayoutResId());
                } else {
                    this.setContentView(design.getAuthLayout());
                }
                break;
        }
        // The pattern view must exist in the chosen layout; the mode set on it here is what
        // onCreate and configureWindow later read back.
        this.patternView = (PatternAuthView) this.findViewById(getResourceId(PatternFileStore.decode(""), PatternLockDbManager.unscramble("")));
        patternView.setMode(mode);
        this.titleView = (TextView) this.findViewById(getResourceId(PatternFileStore.decode(""), PatternLockDbManager.unscramble("")));
        this.contentView = (TextView) this.findViewById(getResourceId(PatternFileStore.decode(""), PatternLockDbManager.unscramble("")));
        this.descView = (TextView) this.findViewById(getResourceId(PatternFileStore.decode(""), PatternLockDbManager.unscramble("")));
        this.contentLayout = (LinearLayout) this.findViewById(getResourceId(PatternFileStore.decode(""), PatternLockDbManager.unscramble("")));
        this.patternLayout = (RelativeLayout) this.findViewById(getResourceId(PatternFileStore.decode(""), PatternLockDbManager.unscramble("")));
        this.closeButton = (ImageView) this.findViewById(getResourceId(PatternFileStore.decode(""), PatternLockDbManager.unscramble("")));
        this.logoView = (ImageView) this.findViewById(getResourceId(PatternFileStore.decode(""), PatternLockDbManager.unscramble("")));
        // An optional extra close view, named by the design, gets a CancelAlternateClickListener;
        // if the name is empty or matches no view, nothing happens.
        if (design.getCloseResId() != null && !design.getCloseResId().isEmpty()) {
            View temp = findViewById(getResourceId(PatternFileStore.decode(""), design.getCloseResId()));
            if (temp != null) {
                temp.setOnClickListener(new CancelAlternateClickListener(this));
            }
        }
        // closeButton is looked up again by name, and this later result is the one the rest of the
        // class uses.
        this.closeButton = (ImageView) this.findViewById(getResourceId(PatternLockDbManager.unscramble(""), PatternFileStore.decode("")));
        patternView.setSelectedColor(Color.parseColor(design.getSelPointColor()));
        patternView.setLineColor(Color.parseColor(design.getLineColor()));
        patternView.setDefaultColor(Color.parseColor(design.getPointColor()));
        patternView.setErrorColor(Color.parseColor(design.getErrorColor()));
        patternView.setHidePattern(design.isHidePattern());
        // An empty pattern background colour keeps the view's own background.
        if (!design.getBgPatternColor().equals("")) {
            patternView.setBackgroundColor(Color.parseColor(design.getBgPatternColor()));
        }
        patternView.setAuthenViewResult(this);
        // Pattern type 1 gets the full window setup in configureWindow; other types only get a
        // light status bar flag when the design asks for one.
        if (patternType == 1) {
            configureWindow();
        } else {
            if (design.getLightStatusBar()) {
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            }
        }
        OnePassLogger.d("", PatternLockDbManager.unscramble(""), PatternFileStore.decode(""));
    }

    /**
     * Returns 0 on extra-large screens or when the named dimension resource is missing, because
     * getIdentifier returns 0 then; any negative size is clamped to 0.
     */
    private int getNavigationBarHeight() {
        OnePassLogger.d("", PatternFileStore.decode(""), PatternLockDbManager.unscramble(""));
        int height = 0;
        if ((this.context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) != Configuration.SCREENLAYOUT_SIZE_XLARGE) {
            String key = PatternFileStore.decode("");
            int resourceId = this.context.getResources().getIdentifier(key, PatternLockDbManager.unscramble(""), PatternFileStore.decode(""));
            if (resourceId > 0) {
                height = this.context.getResources().getDimensionPixelSize(resourceId);
            }
        }
        if (height < 0) {
            height = 0;
        }
        OnePassLogger.i("", PatternLockDbManager.unscramble(""), PatternFileStore.decode("") + height);
        OnePassLogger.d("", PatternLockDbManager.unscramble(""), PatternFileStore.decode(""));
        return height;
    }

    /**
     * Mirrors getNavigationBarHeight with a different resource name: 0 on extra-large screens or
     * when the resource is missing, with negatives clamped to 0.
     */
    private int getStatusBarHeight() {
        OnePassLogger.d("", PatternLockDbManager.unscramble(""), PatternFileStore.decode(""));
        int height = 0;
        if ((this.context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) != Configuration.SCREENLAYOUT_SIZE_XLARGE) {
            String key = PatternLockDbManager.unscramble("");
            int resourceId = this.context.getResources().getIdentifier(key, PatternFileStore.decode(""), PatternLockDbManager.unscramble(""));
            if (resourceId > 0) {
                height = this.context.getResources().getDimensionPixelSize(resourceId);
            }
        }
        if (height < 0) {
            height = 0;
        }
        OnePassLogger.i("", PatternFileStore.decode(""), PatternLockDbManager.unscramble("") + height);
        OnePassLogger.d("", PatternFileStore.decode(""), PatternLockDbManager.unscramble(""));
        return height;
    }

    /**
     * The first argument is the resource type and the second the name, searched in the app's own
     * package; a result of 0 means no match.
     */
    final int getResourceId(String source, String id) {
        return context.getResources().getIdentifier(id, source, context.getPackageName());
    }

    private void speakText(String ses) {
        // A null text is spoken as an empty string, so the engine is never handed null.
        if (ses == null) {
            ses = "";
        }
        //TTS
        String utteranceId = this.hashCode() + "";
        // Speech happens only while touch exploration is on. Every utterance shares this dialog's
        // hash code as its id; when idle the queue is flushed, otherwise the text is queued, so
        // messages that arrive during speech play in order.
        if (accessibilityManager.isEnabled() && accessibilityManager.isTouchExplorationEnabled()) {
            OnePassLogger.i("", PatternFileStore.decode(""), PatternLockDbManager.unscramble(""));
            OnePassLogger.i("", PatternFileStore.decode(""), PatternLockDbManager.unscramble("") + ses);
            if (!tts.isSpeaking()) {
                tts.speak(ses, TextToSpeech.QUEUE_FLUSH, null, utteranceId);
            } else {
                tts.speak(ses, TextToSpeech.QUEUE_ADD, null, utteranceId);
            }
        }
    }

    private void finishAuth(Bundle data) {
        OnePassLogger.d("", PatternFileStore.decode(""), PatternLockDbManager.unscramble(""));
        // Input, focus and accessibility are switched off first, so nothing new can be entered or
        // announced while waiting for current speech to end.
        closeButton.setFocusable(false);
        contentLayout.setFocusable(false);
        patternView.setInputEnable(false);
        patternView.setFocusable(false);
        contentLayout.setAccessibilityDelegate(new AccessibilityFilterDelegate(this));
        patternView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        titleView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        contentView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        descView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        closeButton.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        // baloonLayout exists only for pattern type 1, so its hover and click handling is replaced
        // only under that check.
        if (patternType == 1) {
            baloonLayout.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
            baloonLayout.setOnHoverListener(new HoverBlockListener(this));
            baloonLayout.setOnClickListener(new InfoClickListener(this));
        }
        // waits up to about ten seconds for the speech to finish
        int count = 0;
        while (tts.isSpeaking()) {
            try {
                Thread.sleep(100);
                OnePassLogger.d("", PatternFileStore.decode(""), PatternLockDbManager.unscramble("") + ++count);
                if (count == 100) {
                    break;
                }
            } catch (Exception e) {
                OnePassLogger.e("", PatternFileStore.decode(""), PatternLockDbManager.unscramble("") + e.getMessage());
                continue;
            }
        }
        OnePassLogger.d("", PatternFileStore.decode(""), PatternLockDbManager.unscramble(""));
        // Only when the lock manager's wrong count equals the design maximum is it reset to 0 and
        // the try count sent with data. Example: maximum 5 and wrong count 5 reset and send, while
        // a count of 4 goes straight to dismiss.
        if(lockManager.getWrongCount()==design.getMaxWrongCnt()) {
            lockManager.setWrongCount(0);
            lockManager.sendTryCnt(data);
        }
        this.dismiss();
        OnePassLogger.d("", PatternFileStore.decode(""), PatternLockDbManager.unscramble(""));
    }
}

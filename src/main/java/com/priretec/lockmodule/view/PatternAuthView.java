/*
 * Hosts a pattern-lock drawing grid inside a LinearLayout and runs registration, authentication
 * and pattern-change flows from the cells the user draws. setPatternDetected is the entry point
 * after each drawing: it checks the length, builds a bracketed char array of cell codes, and
 * branches on nPatternMode, while nPatternCnt tracks which entry of a multi-entry flow is
 * expected. Entries are compared by SHA-256 hashes from lockManager, and accepted input is handed
 * to PatternTimer objects started with an action code and a delay. authentication, regist, change
 * and changeVerify issue the LockManager requests, some answered synchronously and some after
 * installing a Handler on lockManager. Results come back through resultAuthentication,
 * resultRegistration, resultChange, reInputPattern and patternError, and every prompt, spoken text
 * and outcome goes to the LockResultCallback, so setAuthenViewResult and setAddInfo must be called
 * before input arrives.
 */
package com.priretec.lockmodule.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.priretec.lockmodule.api.PatternDesign;
import com.priretec.lockmodule.PatternHelper;
import com.priretec.lockmodule.core.LockResultCallback;
import com.priretec.lockmodule.core.CharArrayWiper;
import com.priretec.lockmodule.core.LockManager;
import com.priretec.lockmodule.core.LogStringLookup;
import com.priretec.lockmodule.core.ResourceStringLookup;
import com.priretec.lockmodule.patternlock.PatternCell;
import com.priretec.lockmodule.patternlock.DisplayMode;
import com.priretec.lockmodule.patternlock.PatternView;
import com.dalleria.common.logger.OnePassLogger;
import com.dalleria.oms.OMSManager;
import com.dalleria.oms.network.util.LocalFailCount;
import com.dalleria.pattern.R;

import java.util.Arrays;
import java.util.List;

public class PatternAuthView extends LinearLayout {
    private static final String TAG = PatternAuthView.class.getSimpleName();
    /**
     * Settings object fetched in initView, read for the maximum wrong count, minimum pattern
     * length, standby seconds, listed pattern strings and whether a new pattern may equal the
     * first entry.
     */
    PatternDesign patternDesign;

    /**
     * Codes passed as the first argument of handleCode to tell the callback which text slot a
     * string fills; the values 4, 5 and 7 are also the nPatternMode values that setPatternDetected
     * switches on.
     */
    public static final int MODE_TITLE      = 0;
    public static final int MODE_CONTENT    = 1;
    public static final int MODE_DESC       = 2;
    public static final int MODE_TTS        = 3;
    public static final int MODE_CANCEL_TTS       = 4;
    public static final int MODE_AUTH_TEXT  = 5;
    public static final int MODE_REG_TEXT  = 6;
    public static final int MODE_REMOVE_DESC  = 7;

    /**
     * Integer codes whose values match the action codes given to PatternTimer in this class, e.g.
     * 0 with mClearTimer and 2 in mode 5; the constants themselves are not referenced here.
     */
    private static final int PATTERN_RESET           = 0;
    private static final int PATTERN_REGIST          = 1;
    private static final int PATTERN_AUTH_LOCAL      = 2;
    private static final int PATTERN_AUTH_REMOTE     = 3;
    private static final int PATTERN_TRYCOUNT_OVER   = 4;
    private static final int PATTERN_NOTICE          = 5;
    private static final int PATTERN_FINISH          = 6;
    private static final int PATTERN_CHANGE          = 7;
    private static final int PATTERN_CHANGE_VERIFY   = 8;

    public static final String BIO_PATTERN_AAID                 = "";

    private static final String CLASS_NAME                      = "";
    private static final short ASMHELPER_SUCCESS                = 0;        //success, no error
    private static final short ASMHELPER_CANCEL                 = 1;        //cancel
    private static final short ASMHELPER_FAILED                 = 2;        //authentication failed from ASMHelper
    private static final short ASMHELPER_NOTRID                 = 102;
    private static final short ASMHELPER_LICENSEERROR           = 252;
    private static final short ASMHELPER_TIMEOVER               = 253;
    private static final short ASMHELPER_TRYCOUNTOVER           = 254;
    private static final short ASMHELPER_UNKNOWN                = 255;

    /**
     * Static, so the most recently created instance overwrites it; holds the mode 5 timer and
     * several mode 7 step timers.
     */
    static PatternTimer timer;
    /**
     * Static and shared by all instances; created only in initView when a standby time is
     * configured, and restarted by setTimer.
     */
    private static PatternTimer standbyTimer;
    /**
     * At most one pending clear timer: every path that replaces it stops the previous one first.
     */
    PatternTimer mClearTimer = null;

    PatternHelper patternUiHelper;
    PatternView patternView;
    private Context mContext;
    /**
     * Cells of the latest drawing; setPatternDetected reads it, so it must be set before that
     * call.
     */
    List<PatternCell> pattern;
    /**
     * Default 5 selects the authentication branch of setPatternDetected until setMode changes it.
     */
    int nPatternMode = 5;
    LockResultCallback iAuthenViewResult = null;
    LockManager lockManager;
    private Bundle mAddInfo;


    /**
     * Hashes kept between entries of the multi-entry flows: the first and second new-pattern
     * hashes and the bio hash for mode 7, the previous entry for mode 4. Mode 7 nulls the first
     * two after a confirmed third entry.
     */
    private String strFristPatternHash;
    private String strSecondPatternHash;
    private String strPrevPatternHash;
    private String strFristPatternAuthBioHash;
    /**
     * nWrongCnt counts failed attempts and is mirrored to lockManager.setWrongCount; nPatternCnt
     * is the step within a multi-entry flow.
     */
    int nWrongCnt = 0;
    int nPatternCnt = 0;
    boolean isTimerStarted = false;
    /**
     * True once an entry has been accepted and handed off; cleared whenever the user must draw
     * again.
     */
    boolean isPatternInputed = false;

    /**
     * Both handlers receive this view; mAuthenPatternHandler is installed on lockManager before
     * asynchronous requests, and failAuthHandler is passed along with the server fail-count
     * report.
     */
    private Handler mAuthenPatternHandler = new PatternViewHandler(this);
    private Handler failAuthHandler = new AuthResultHandler(this);

    @TargetApi(21)
    public PatternAuthView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        // Inflates and wires the grid through initView first, since getAttrs and the setters need
        // it, then passes defStyleRes to getAttrs.
        super(context, attrs, defStyleAttr, defStyleRes);
        OnePassLogger.d("", "", LogStringLookup.lookup(""));
        mContext = context;
        initView();
        getAttrs(attrs, defStyleRes);
        OnePassLogger.d("", "", ResourceStringLookup.lookup(""));
    }

    /**
     * Same setup as the four-argument constructor, but attributes are read without a default
     * style.
     */
    public PatternAuthView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        OnePassLogger.d("", "", LogStringLookup.lookup(""));
        mContext = context;
        initView();
        getAttrs(attrs);
        OnePassLogger.d("", "", ResourceStringLookup.lookup(""));
    }

    /**
     * Runs initView but does not read styled attributes.
     */
    public PatternAuthView(Context context, AttributeSet attrs) {
        super(context, attrs);
        OnePassLogger.d("", "", LogStringLookup.lookup(""));
        mContext = context;
        initView();
        OnePassLogger.d("", "", ResourceStringLookup.lookup(""));
    }

    /**
     * Does not run initView, so patternView, lockManager and patternDesign stay null; the setters
     * and pattern handling below need a view created through one of the attribute-taking
     * constructors.
     */
    public PatternAuthView(Context context) {
        super(context);
        OnePassLogger.d("", "", ResourceStringLookup.lookup(""));
        mContext = context;
        OnePassLogger.d("", "", LogStringLookup.lookup(""));
    }

    /**
     * Each color setter forwards to patternView; setSelectedColor maps to the grid's circle color
     * and setDefaultColor to its dot color, and all need initView to have run.
     */
    public void setLineColor(int color) {
        patternView.setPathColor(color);
    }

    public void setDefaultColor(int color) {
        patternView.setDotColor(color);
    }

    public void setErrorColor(int color) {
        patternView.setErrorColor(color);
    }

    public void setSelectedColor(int color) {
        patternView.setCircleColor(color);
    }

    /**
     * Negative values are logged and ignored, e.g. setMode(-1) keeps the current mode. There is no
     * upper bound; a mode other than 4, 5 or 7 makes setPatternDetected do nothing after the
     * length check but wipe the input.
     */
    public void setMode(int nMode) {
        OnePassLogger.d("", LogStringLookup.lookup(""), ResourceStringLookup.lookup(""));
        OnePassLogger.i("", LogStringLookup.lookup(""), ResourceStringLookup.lookup("") + nMode);
        if (nMode < 0 ) {
            OnePassLogger.w("", LogStringLookup.lookup(""), ResourceStringLookup.lookup("") + nMode);
            OnePassLogger.d("", LogStringLookup.lookup(""), ResourceStringLookup.lookup(""));
            return;
        }
        nPatternMode = nMode;
        OnePassLogger.d("", LogStringLookup.lookup(""), ResourceStringLookup.lookup(""));
    }

    public int getMode() {
        OnePassLogger.i("", ResourceStringLookup.lookup(""), LogStringLookup.lookup("") + nPatternMode);
        return nPatternMode;
    }

    /**
     * Stored by reference. resultAuthentication and authentication read a string from it directly,
     * so it must be set before those run; regist treats null as a failed registration.
     */
    public void setAddInfo(Bundle addInfo) {
        OnePassLogger.d("", LogStringLookup.lookup(""), ResourceStringLookup.lookup(""));
        mAddInfo = addInfo;
        OnePassLogger.d("", LogStringLookup.lookup(""), ResourceStringLookup.lookup(""));
    }

    public void setHidePattern(boolean isHide) {
        OnePassLogger.d("", LogStringLookup.lookup(""), ResourceStringLookup.lookup(""));
        OnePassLogger.d("", LogStringLookup.lookup(""), ResourceStringLookup.lookup(""));
    }

    public void setInputEnable(boolean isEnable) {
        OnePassLogger.d("", ResourceStringLookup.lookup(""), LogStringLookup.lookup(""));
        OnePassLogger.i("", ResourceStringLookup.lookup(""), LogStringLookup.lookup("") + isEnable);
        patternView.setInputEnabled(isEnable);
        OnePassLogger.d("", ResourceStringLookup.lookup(""), LogStringLookup.lookup(""));
    }

    public void setAuthenViewResult(LockResultCallback iAuthenViewResult) {
        OnePassLogger.d("", LogStringLookup.lookup(""), ResourceStringLookup.lookup(""));
        this.iAuthenViewResult = iAuthenViewResult;
        OnePassLogger.d("", LogStringLookup.lookup(""), ResourceStringLookup.lookup(""));
    }

    /**
     * Stop then start on the shared standbyTimer; guarded by the same non-zero standby setting
     * that decides whether initView created it.
     */
    public void setTimer() {
        if (patternDesign.getStandbyTimer() != 0){
            OnePassLogger.i("", LogStringLookup.lookup(""), ResourceStringLookup.lookup(""));
            standbyTimer.stop();
            standbyTimer.start();
        }
    }

    /**
     * Overload with no result Bundle, which a lockout then forwards as null to its timer.
     */
    public void resultAuthentication(boolean bResult, char[] userPW, int nWrongCount, byte[] retAuthData) {
        resultAuthentication(bResult, userPW, nWrongCount, retAuthData, null);
    }

    /**
     * On success, locks input and, depending on a string in mAddInfo, either reports code 5 with
     * retAuthData to lockManager's pattern result listener and then handleResult(true) with count
     * 0, or starts a 100 ms code-3 timer with userPW. On failure it updates nWrongCnt, locks out
     * at the maximum, or else shows and speaks the retry text and persists the count.
     */
    public void resultAuthentication(boolean bResult, char[] userPW, int nWrongCount, byte[] retAuthData, Bundle addInfo) {
        OnePassLogger.d("", LogStringLookup.lookup(""), ResourceStringLookup.lookup(""));
        OnePassLogger.i("", LogStringLookup.lookup(""), ResourceStringLookup.lookup("") + bResult + LogStringLookup.lookup("") + nWrongCount + ResourceStringLookup.lookup("") + this.nWrongCnt);
        if( bResult == true ) {
            isPatternInputed = true;
            patternView.setInputEnabled(false);

            if( "".equals(mAddInfo.getString("")) ) {
                lockManager.getiAuthenPatternResult().patternResult(5, retAuthData, (short)-1, null);
                iAuthenViewResult.handleResult(bResult, nPatternMode, 0, null);
            } else {
                new PatternTimer(this, 100, 100, 3, userPW).start();
            }
        } else {
            isPatternInputed = false;
            // The wrong count comes from the caller under one mAddInfo setting and is counted
            // locally under the other. authentication's synchronous path passes -1 but has taken
            // the same test's other branch, so the -1 is never stored; a local count of 1 simply
            // becomes 2.
            if ( "".equals(mAddInfo.getString("")) == true ) {
                this.nWrongCnt = nWrongCount;
            } else {
                this.nWrongCnt = this.nWrongCnt+1;
            }

            patternView.setDisplayMode(DisplayMode.NORMAL);

            // Checked after updating: with a maximum of 5, a count going from 4 to 5 locks here.
            // doOverMaxWrongCnt persists the count itself, so the early return skips setWrongCount
            // below without losing it.
            if( this.nWrongCnt >= patternDesign.getMaxWrongCnt() ) {
                OnePassLogger.i("", LogStringLookup.lookup(""), ResourceStringLookup.lookup(""));
                doOverMaxWrongCnt(userPW, addInfo);
                OnePassLogger.d("", LogStringLookup.lookup(""), ResourceStringLookup.lookup(""));
                return;
            }

            OnePassLogger.i("", LogStringLookup.lookup(""), ResourceStringLookup.lookup("") + this.nWrongCnt + LogStringLookup.lookup("") + patternDesign.getMaxWrongCnt() + ResourceStringLookup.lookup(""));
            if( mClearTimer != null ) {
                mClearTimer.stop();
            }
            mClearTimer = new PatternTimer(this, 2000, 2000, 0, null);
            mClearTimer.start();
            // The wrong-attempt message goes to the callback as display text and as three TTS
            // chunks built from resource strings and the count against the maximum, after a 2000
            // ms code-0 timer replaces mClearTimer.
            iAuthenViewResult.handleCode(MODE_DESC, lockManager.getMessage(), this.nWrongCnt);
            setTTS(getResources().getString(getResourceId(LogStringLookup.lookup(""), ResourceStringLookup.lookup(""))) + getResources().getString(getResourceId(LogStringLookup.lookup(""), ResourceStringLookup.lookup(""))));
            setTTS(lockManager.getMessage() + LogStringLookup.lookup("") + this.nWrongCnt + ResourceStringLookup.lookup("") + patternDesign.getMaxWrongCnt() + LogStringLookup.lookup(""));
            setTTS(getResources().getString(getResourceId(ResourceStringLookup.lookup(""), LogStringLookup.lookup(""))));
            iAuthenViewResult.handleResult(false, nPatternMode, this.nWrongCnt, null);

            // Persisted last, after the callback has seen the new count.
            lockManager.setWrongCount(this.nWrongCnt);
        }
       OnePassLogger.d("", ResourceStringLookup.lookup(""), LogStringLookup.lookup(""));
    }

    public void clear() {
        OnePassLogger.d("", ResourceStringLookup.lookup(""), LogStringLookup.lookup(""));
        patternView.clearPattern();
        OnePassLogger.d("", ResourceStringLookup.lookup(""), LogStringLookup.lookup(""));
    }

    public boolean isPatternInputed() {
        OnePassLogger.i("", LogStringLookup.lookup(""), ResourceStringLookup.lookup("") + isPatternInputed);
        return isPatternInputed;
    }

    /**
     * Failure reported with an error code: errorCode 0 resets nWrongCnt to 0 before reporting, any
     * other code keeps the current count and speaks it against the maximum. Either way a 2000 ms
     * code-0 timer replaces mClearTimer, handleResult gets false and the count is persisted.
     */
    final void reInputPattern(int errorCode) {
        OnePassLogger.d("", ResourceStringLookup.lookup(""), LogStringLookup.lookup(""));
        OnePassLogger.i("", ResourceStringLookup.lookup(""), LogStringLookup.lookup("") + errorCode);
        isPatternInputed = false;
        patternView.setDisplayMode(DisplayMode.NORMAL);

        OnePassLogger.i("", ResourceStringLookup.lookup(""), LogStringLookup.lookup("") + nWrongCnt + ResourceStringLookup.lookup("") + patternDesign.getMaxWrongCnt() + LogStringLookup.lookup(""));
        if( mClearTimer != null ) {
            mClearTimer.stop();
        }
        mClearTimer = new PatternTimer(this, 2000, 2000, 0, null);
        mClearTimer.start();

        if( errorCode == 0 ) {
            this.nWrongCnt = 0;
            iAuthenViewResult.handleCode(MODE_DESC, lockManager.getMessage(), nWrongCnt);
            setTTS(getResources().getString(getResourceId(ResourceStringLookup.lookup(""), LogStringLookup.lookup(""))) + getResources().getString(getResourceId(ResourceStringLookup.lookup(""), LogStringLookup.lookup(""))));
            setTTS(getResources().getString(getResourceId(ResourceStringLookup.lookup(""), LogStringLookup.lookup(""))));
        } else {
            iAuthenViewResult.handleCode(MODE_DESC, lockManager.getMessage(), nWrongCnt);
            setTTS(getResources().getString(getResourceId(ResourceStringLookup.lookup(""), LogStringLookup.lookup(""))) + getResources().getString(getResourceId(ResourceStringLookup.lookup(""), LogStringLookup.lookup(""))));
            setTTS(lockManager.getMessage() + ResourceStringLookup.lookup("") + this.nWrongCnt + LogStringLookup.lookup("") + patternDesign.getMaxWrongCnt() + ResourceStringLookup.lookup(""));
            setTTS(getResources().getString(getResourceId(LogStringLookup.lookup(""), ResourceStringLookup.lookup(""))));
        }
        iAuthenViewResult.handleResult(false, nPatternMode, this.nWrongCnt, null);

        lockManager.setWrongCount(nWrongCnt);
        OnePassLogger.d("", LogStringLookup.lookup(""), ResourceStringLookup.lookup(""));
    }

    /**
     * Re-entry prompt when a listed pattern is drawn after step 0 of mode 7: nPatternCnt 1 shows
     * the first-step text, 2 the second-step text, any other value only updates title and content.
     * nPatternCnt is then forced to 1, so the flow resumes at the first new-pattern entry rather
     * than at step 0.
     */
    private void bioEasyPatternCompare() {
        OnePassLogger.d("", ResourceStringLookup.lookup(""), LogStringLookup.lookup(""));
        isPatternInputed = false;
        iAuthenViewResult.handleCode(MODE_TITLE,patternUiHelper.getChangeTitle(), nWrongCnt);
        iAuthenViewResult.handleCode(MODE_CONTENT,patternUiHelper.getChangeContent(), nWrongCnt);
        if( nPatternCnt == 1 ) {
            OnePassLogger.i("", ResourceStringLookup.lookup(""), LogStringLookup.lookup(""));
            iAuthenViewResult.handleCode(MODE_DESC,patternUiHelper.getFirstStep(), nWrongCnt);
            iAuthenViewResult.handleCode(MODE_TTS,
                                        getResources().getString(getResourceId(ResourceStringLookup.lookup(""), LogStringLookup.lookup(""))) + getResources().getString(getResourceId(ResourceStringLookup.lookup(""), LogStringLookup.lookup(""))) + patternUiHelper.getFirstStep() + patternUiHelper.getSuffix(), nWrongCnt);
        } else if( nPatternCnt == 2 ) {
            OnePassLogger.i("", ResourceStringLookup.lookup(""), LogStringLookup.lookup(""));
            iAuthenViewResult.handleCode(MODE_DESC,patternUiHelper.getSecondStep(), nWrongCnt);
            iAuthenViewResult.handleCode(MODE_TTS,
                                        getResources().getString(getResourceId(ResourceStringLookup.lookup(""), LogStringLookup.lookup(""))) + getResources().getString(getResourceId(ResourceStringLookup.lookup(""), LogStringLookup.lookup(""))) + patternUiHelper.getSecondStep() + getResources().getString(getResourceId(ResourceStringLookup.lookup(""), LogStringLookup.lookup(""))) + patternUiHelper.getSuffix(), nWrongCnt);
        }
        patternView.setDisplayMode(DisplayMode.NORMAL);
        if( mClearTimer != null ) {
            mClearTimer.stop();
        }
        mClearTimer = new PatternTimer(this, 3000, 3000, 0, null);
        isTimerStarted = true;
        mClearTimer.start();

        nPatternCnt = 1;
        OnePassLogger.d("", ResourceStringLookup.lookup(""), LogStringLookup.lookup(""));
    }
    /**
     * Re-entry prompt when a listed pattern is drawn in mode 4: nPatternCnt 0 shows first-step
     * text, any other value second-step text. nPatternCnt then returns to 0, discarding a first
     * entry already taken, and a 3000 ms code-0 timer replaces mClearTimer.
     */
    private void easyPatternCompare() {
        OnePassLogger.d("", ResourceStringLookup.lookup(""), LogStringLookup.lookup(""));
        isPatternInputed = false;
        iAuthenViewResult.handleCode(MODE_TITLE,patternUiHelper.getEasyTitle(), nWrongCnt);
        iAuthenViewResult.handleCode(MODE_CONTENT,patternUiHelper.getSuffix(), nWrongCnt);
        if( nPatternCnt == 0 ) {
            iAuthenViewResult.handleCode(MODE_DESC,patternUiHelper.getFirstStep(), nWrongCnt);
            iAuthenViewResult.handleCode(MODE_TTS,
                                        getResources().getString(getResourceId(ResourceStringLookup.lookup(""), LogStringLookup.lookup(""))) + getResources().getString(getResourceId(ResourceStringLookup.lookup(""), LogStringLookup.lookup(""))) + patternUiHelper.getFirstStep() + patternUiHelper.getSuffix(), nWrongCnt);
            OnePassLogger.i("", ResourceStringLookup.lookup(""), LogStringLookup.lookup(""));
        } else {
            iAuthenViewResult.handleCode(MODE_DESC,patternUiHelper.getSecondStep(), nWrongCnt);
            OnePassLogger.i("", ResourceStringLookup.lookup(""), LogStringLookup.lookup(""));
            iAuthenViewResult.handleCode(MODE_TTS,
                                        getResources().getString(getResourceId(ResourceStringLookup.lookup(""), LogStringLookup.lookup(""))) + getResources().getString(getResourceId(ResourceStringLookup.lookup(""), LogStringLookup.lookup(""))) + patternUiHelper.getSecondStep() + getResources().getString(getResourceId(ResourceStringLookup.lookup(""), LogStringLookup.lookup(""))) + patternUiHelper.getSuffix(), nWrongCnt);
        }
        patternView.setDisplayMode(DisplayMode.NORMAL);
        if( mClearTimer != null ) {
            mClearTimer.stop();
        }
        mClearTimer = new PatternTimer(this, 3000, 3000, 0, null);
        isTimerStarted = true;
        mClearTimer.start();

        nPatternCnt = 0;
        OnePassLogger.d("", ResourceStringLookup.lookup(""), LogStringLookup.lookup(""));
    }

    private void initView() {
        OnePassLogger.d("", ResourceStringLookup.lookup(""), LogStringLookup.lookup(""));
        // Layout and PatternView are found by resource name through getResourceId, so a missing
        // name yields id 0 and the inflate or lookup fails.
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(ResourceStringLookup.lookup(""));
        addView(inflater.inflate( getResourceId(LogStringLookup.lookup(""), ResourceStringLookup.lookup("")), this, false ));

        lockManager = LockManager.getInstance(getContext());

        patternView = (PatternView)findViewById(getResourceId(LogStringLookup.lookup(""), ResourceStringLookup.lookup("")));
        // Must follow findViewById, since patternView is null until then; the grid receives a
        // reference to this view.
        patternView.setPatternTimer(this);
        nWrongCnt = 0;
        patternDesign = PatternDesign.getInstance(getContext());
        patternUiHelper = new PatternHelper(patternDesign, getContext());

        // The standby setting is in seconds: 30 becomes 30000 ms for a code-6 timer. A zero
        // setting creates no timer, which is why setTimer tests the same value.
        int standbyMillis = patternDesign.getStandbyTimer() * 1000;
        if( standbyMillis != 0 ){
            standbyTimer = new PatternTimer(this, standbyMillis, standbyMillis, 6, "".toCharArray());
            standbyTimer.start();
        }

        patternView.setOnClickListener(new PatternClickListener(this));
        patternView.setOnPatternListener(new PatternEventListener(this));
        OnePassLogger.d("", LogStringLookup.lookup(""), ResourceStringLookup.lookup(""));
    }

    // 手势错误码回调
    final void patternError(short errCode) {
        // Reports an error without touching nWrongCnt: stops result sending, marks input as taken,
        // disables the grid, schedules a 400 ms code -1 timer with no result bundle, and passes
        // errCode to lockManager's pattern result listener with code 99.
        OnePassLogger.d("", LogStringLookup.lookup(""), ResourceStringLookup.lookup(""));
        OnePassLogger.i("", LogStringLookup.lookup(""), ResourceStringLookup.lookup("") + errCode);
        lockManager.setSendResult(false);
        isPatternInputed = true;
        patternView.setEnabled(false);
        PatternTimer errorTimer = new PatternTimer(this, 400, 400, -1, null);
        errorTimer.setResultBundle(null);
        errorTimer.start();

        lockManager.getiAuthenPatternResult().patternResult(99, null, errCode, null);
        OnePassLogger.d("", LogStringLookup.lookup(""), ResourceStringLookup.lookup(""));
    }

    /**
     * Drawings shorter than the design minimum are rejected before anything is hashed, e.g. 3
     * cells against a minimum of 4. Otherwise it builds the bracketed code array and dispatches on
     * nPatternMode: 4 asks for the same pattern twice, 5 authenticates, 7 runs a three-entry flow.
     */
    final void setPatternDetected() {
        OnePassLogger.d("", ResourceStringLookup.lookup(""), LogStringLookup.lookup(""));
        if( pattern.size() < patternDesign.getMinPatternLength() ) {
            OnePassLogger.w("", ResourceStringLookup.lookup(""), LogStringLookup.lookup(""));
            isPatternInputed = false;
            iAuthenViewResult.handleCode(MODE_DESC,patternUiHelper.getShortInput(), nWrongCnt);
            // Spoken feedback differs by mode: mode 4 speaks the message and suffix in one chunk,
            // mode 5 speaks two chunks, and mode 7 speaks nothing here.
            if( nPatternMode == MODE_CANCEL_TTS ) {
                setTTS(getResources().getString(getResourceId(ResourceStringLookup.lookup(""), LogStringLookup.lookup(""))) +
                        getResources().getString(getResourceId(ResourceStringLookup.lookup(""), LogStringLookup.lookup(""))) +
                        ResourceStringLookup.lookup("") + patternUiHelper.getShortInput() + LogStringLookup.lookup("") + patternUiHelper.getSuffix());
            } else if( nPatternMode == MODE_AUTH_TEXT) {
                setTTS(getResources().getString(getResourceId(ResourceStringLookup.lookup(""), LogStringLookup.lookup(""))) + getResources().getString(getResourceId(ResourceStringLookup.lookup(""), LogStringLookup.lookup(""))) + ResourceStringLookup.lookup("") + patternUiHelper.getShortInput());
                setTTS(getResources().getString(getResourceId(LogStringLookup.lookup(""), ResourceStringLookup.lookup(""))));
            }

            patternView.setDisplayMode(DisplayMode.NORMAL);
            if( mClearTimer != null ) {
                mClearTimer.stop();
            }
            mClearTimer = new PatternTimer(this, 3000, 3000, 0, null);
            isTimerStarted = true;
            mClearTimer.start();
            OnePassLogger.d("", LogStringLookup.lookup(""), ResourceStringLookup.lookup(""));
            return;
        }
        // Built only after the length check; each branch must wipe it, either before its own
        // return or at the shared exit at the end.
        char[] userPW = getPatternCharArray();

        OnePassLogger.i("", LogStringLookup.lookup(""), ResourceStringLookup.lookup("") + nPatternMode);

        switch ( nPatternMode ) {
            case 4:
                OnePassLogger.d("", LogStringLookup.lookup(""), ResourceStringLookup.lookup(""));
                // getInputString builds a fresh digit array that isContainPattern wipes after the
                // lookup. A listed pattern is rejected at either entry.
                if( isContainPattern(getInputString(pattern)) == true ) {
                    OnePassLogger.w("", LogStringLookup.lookup(""), ResourceStringLookup.lookup(""));
                    easyPatternCompare();
                    OnePassLogger.d("", LogStringLookup.lookup(""), ResourceStringLookup.lookup(""));
                    return;
                } else if( nPatternCnt == 0 ) {
                    strPrevPatternHash = lockManager.getSHA256Hash(userPW);
                    nPatternCnt++;
                    iAuthenViewResult.handleCode(MODE_CONTENT,patternUiHelper.getPrevTitle(), nWrongCnt);
                    iAuthenViewResult.handleCode(MODE_TITLE,patternUiHelper.getPrevDesc(), nWrongCnt);
                    iAuthenViewResult.handleCode(MODE_DESC,"", nWrongCnt);
                    iAuthenViewResult.handleCode(MODE_TTS, getResources().getString(getResourceId(LogStringLookup.lookup(""), ResourceStringLookup.lookup(""))) + getResources().getString(getResourceId(LogStringLookup.lookup(""), ResourceStringLookup.lookup(""))) + getResources().getString(getResourceId(LogStringLookup.lookup(""), ResourceStringLookup.lookup(""))), nWrongCnt);
                    CharArrayWiper.wipe(userPW);
                    OnePassLogger.i("", LogStringLookup.lookup(""), ResourceStringLookup.lookup(""));
                    PatternTimer resetTimer = new PatternTimer(this, 500, 500, 0, null);
                    isTimerStarted = true;
                    resetTimer.start();
                } else if( nPatternCnt > 0 ) {
                    OnePassLogger.i("", LogStringLookup.lookup(""), ResourceStringLookup.lookup(""));

                    String strSecondTmp = lockManager.getSHA256Hash(userPW);
                    // The second entry is compared by hash, not by cells. On a match a 100 ms
                    // code-1 timer gets userPW and the counter resets; on a mismatch both entries
                    // are discarded and the user starts over from the first.
                    if( strPrevPatternHash.equals(strSecondTmp) ) {
                        OnePassLogger.i("", LogStringLookup.lookup(""), ResourceStringLookup.lookup(""));
                        isPatternInputed = true;
                        new PatternTimer(this, 100, 100, 1, userPW).start();
                        nPatternCnt = 0;
                    } else {
                        OnePassLogger.i("", LogStringLookup.lookup(""), ResourceStringLookup.lookup(""));
                        isPatternInputed = false;
                        iAuthenViewResult.handleCode(MODE_TITLE,patternUiHelper.getEasyTitle(), nWrongCnt);
                        iAuthenViewResult.handleCode(MODE_CONTENT,patternUiHelper.getSuffix(), nWrongCnt);
                        iAuthenViewResult.handleCode(MODE_DESC,patternUiHelper.getSecondStep(), nWrongCnt);
                        iAuthenViewResult.handleCode(MODE_TTS,
                                getResources().getString(getResourceId(LogStringLookup.lookup(""), ResourceStringLookup.lookup(""))) +
                                getResources().getString(getResourceId(LogStringLookup.lookup(""), ResourceStringLookup.lookup(""))) +
                                patternUiHelper.getSecondStep() + getResources().getString(getResourceId(LogStringLookup.lookup(""),
                                ResourceStringLookup.lookup(""))) + patternUiHelper.getSuffix(), nWrongCnt);
                        patternView.setDisplayMode(DisplayMode.NORMAL);
                        if( mClearTimer != null ) {
                            mClearTimer.stop();
                        }
                        mClearTimer = new PatternTimer(this, 3000, 3000, 0, null);
                        isTimerStarted = true;
                        mClearTimer.start();
                        nPatternCnt = 0;
                        CharArrayWiper.wipe(userPW);
                        OnePassLogger.d("", LogStringLookup.lookup(""), ResourceStringLookup.lookup(""));
                        return;
                    }
                }
                break;

            case 5:
                OnePassLogger.d("", LogStringLookup.lookup(""), ResourceStringLookup.lookup(""));
                try {
                    // Authentication is deferred: a 100 ms code-2 timer gets userPW and is kept in
                    // the static timer field. Exceptions from creating or starting it are logged
                    // and control continues to the shared wipe.
                    timer = new PatternTimer(this, 100, 100, 2, userPW);
                    isTimerStarted = true;
                    timer.start();
                } catch (Exception e) {
                    OnePassLogger.e("", LogStringLookup.lookup(""), ResourceStringLookup.lookup("") + e.getMessage());
                }
                break;

            case 7: {
                OnePassLogger.d("", LogStringLookup.lookup(""), ResourceStringLookup.lookup(""));
                // Step 0 is never checked against the list because the || short-circuits; later
                // steps that draw a listed pattern go to bioEasyPatternCompare.
                if( nPatternCnt == 0 || isContainPattern(getInputString(pattern)) == false ) {
                    OnePassLogger.i("", LogStringLookup.lookup(""), ResourceStringLookup.lookup("") + nPatternCnt);
                    if( nPatternCnt == 0 ) {
                        // Step 0 keeps the hash and the loadBioAuthHash result for later, then
                        // starts a 500 ms code-8 timer carrying mAddInfo; nPatternCnt is not
                        // advanced in this branch.
                        strFristPatternHash = lockManager.getSHA256Hash(userPW);
                        strFristPatternAuthBioHash = lockManager.loadBioAuthHash(userPW);
                        timer = new PatternTimer(this, 500, 500, 8, userPW);
                        timer.setAddInfo(mAddInfo);
                        isTimerStarted = true;
                        timer.start();
                    } else if( nPatternCnt == 1 ) {
                        strSecondPatternHash = lockManager.getSHA256Hash(userPW);
                        // Step 1 rejects a pattern equal to the step-0 hash unless the design
                        // allows it, leaving the counter at 1 so the user redraws. Otherwise the
                        // counter moves to 2 and a 500 ms code-0 timer starts.
                        if( patternDesign.getAllowSameNewPattern() == false && strFristPatternHash.equals(strSecondPatternHash) ) {
                            OnePassLogger.w("", LogStringLookup.lookup(""), ResourceStringLookup.lookup(""));
                            iAuthenViewResult.handleCode(MODE_CONTENT,patternUiHelper.getChangeContent(), nWrongCnt);
                            iAuthenViewResult.handleCode(MODE_TITLE,patternUiHelper.getChangeTitle(), nWrongCnt);
                            iAuthenViewResult.handleCode(MODE_DESC,patternUiHelper.getSameAsFirst(), nWrongCnt);
                            patternView.setDisplayMode(DisplayMode.NORMAL);
                            timer = new PatternTimer(this, 2000, 2000, 0, null);
                            isTimerStarted = true;
                            timer.start();
                            CharArrayWiper.wipe(userPW);
                            OnePassLogger.d("", LogStringLookup.lookup(""), ResourceStringLookup.lookup(""));
                            return;
                        }
                        else
                        {
                            iAuthenViewResult.handleCode(MODE_CONTENT,patternUiHelper.getMismatchTitle(), nWrongCnt);
                            iAuthenViewResult.handleCode(MODE_TITLE,patternUiHelper.getMismatchDesc(), nWrongCnt);
                            iAuthenViewResult.handleCode(MODE_DESC,"", nWrongCnt);
                            OnePassLogger.i("", LogStringLookup.lookup(""), ResourceStringLookup.lookup(""));
                        }
                        nPatternCnt++;

                        PatternTimer resetTimer = new PatternTimer(this, 500, 500, 0, null);
                        isTimerStarted = true;
                        resetTimer.start();
                    } else if( nPatternCnt == 2 ) {
                        // Step 2 must match the step-1 hash. On a match a 100 ms code-7 timer gets
                        // userPW, the step-0 bio hash as its message and mAddInfo, both stored
                        // hashes are nulled and the counter is set to 1. On a mismatch the counter
                        // also returns to 1, so only the new pattern is asked for again.
                        if(strSecondPatternHash.equals(lockManager.getSHA256Hash(userPW))) {
                            isPatternInputed = true;
                            PatternTimer changeTimer = new PatternTimer(this, 100, 100, 7, userPW);
                            changeTimer.setMessage(strFristPatternAuthBioHash);
                            changeTimer.setAddInfo(mAddInfo);
                            changeTimer.start();

                            strFristPatternHash = null;
                            strSecondPatternHash = null;
                            nPatternCnt = 1;
                        } else {
                            OnePassLogger.i("", LogStringLookup.lookup(""), ResourceStringLookup.lookup(""));
                            isPatternInputed = false;
                            iAuthenViewResult.handleCode(MODE_TITLE,patternUiHelper.getChangeTitle(), nWrongCnt);
                            iAuthenViewResult.handleCode(MODE_CONTENT,patternUiHelper.getChangeContent(), nWrongCnt);
                            iAuthenViewResult.handleCode(MODE_DESC,patternUiHelper.getSecondStep(), nWrongCnt);
                            patternView.setDisplayMode(DisplayMode.NORMAL);
                            if( mClearTimer != null ) {
                                mClearTimer.stop();
                            }
                            mClearTimer = new PatternTimer(this, 2000, 2000, 0, null);
                            isTimerStarted = true;
                            mClearTimer.start();
                            nPatternCnt = 1;
                            CharArrayWiper.wipe(userPW);
                            return;
                        }
                    }
                } else {
                    OnePassLogger.w("", LogStringLookup.lookup(""), ResourceStringLookup.lookup(""));
                    bioEasyPatternCompare();
                    OnePassLogger.d("", LogStringLookup.lookup(""), ResourceStringLookup.lookup(""));
                    return;
                }
            }
            break;
        }
        // Shared exit for branches that did not return: wipes userPW and clears isPatternInputed.
        CharArrayWiper.wipe(userPW);
        isPatternInputed = false;
        OnePassLogger.d("", LogStringLookup.lookup(""), ResourceStringLookup.lookup(""));
    }
    /**
     * Linear scan over the design's pattern list comparing digit strings exactly, e.g. 1235
     * matches only an entry 1235. The argument is wiped before returning, so callers must not
     * reuse it.
     */
    private boolean isContainPattern(char[] patternInputString) {
        boolean bContain = false;
        for( String patternString : patternDesign.getPatternList() ) {
            if( Arrays.equals(patternString.toCharArray(), patternInputString) ) {
                bContain = true;
                break;
            }
        }
        CharArrayWiper.wipe(patternInputString);
        return bContain;
    }

    /**
     * On success, disables the grid and its input and reports MODE_REG_TEXT and then
     * handleResult(true) with count 0; on failure it only shows and speaks the failure text,
     * without touching the grid.
     */
    final void resultRegistration(boolean bResult) {
        OnePassLogger.d("", LogStringLookup.lookup(""), ResourceStringLookup.lookup(""));
        OnePassLogger.d("", LogStringLookup.lookup(""), ResourceStringLookup.lookup("") + bResult);
        if( bResult == true ) {
            patternView.setEnabled(false);
            patternView.setInputEnabled(false);
            iAuthenViewResult.handleCode(MODE_REG_TEXT, getResources().getString(getResourceId(LogStringLookup.lookup(""), ResourceStringLookup.lookup(""))) + getResources().getString(getResourceId(LogStringLookup.lookup(""), ResourceStringLookup.lookup(""))), 0);
            iAuthenViewResult.handleResult(bResult, nPatternMode, 0, null);
        } else {
            iAuthenViewResult.handleCode(MODE_DESC,patternUiHelper.getRegistFailDesc(), nWrongCnt);
            iAuthenViewResult.handleCode(MODE_TTS,
                    getResources().getString(getResourceId(LogStringLookup.lookup(""), ResourceStringLookup.lookup(""))) +
                            getResources().getString(getResourceId(LogStringLookup.lookup(""), ResourceStringLookup.lookup(""))) +
                            patternUiHelper.getRegistFailDesc() + getResources().getString(getResourceId(LogStringLookup.lookup(""), ResourceStringLookup.lookup(""))) +
                            patternUiHelper.getSuffix(), nWrongCnt);
        }
        OnePassLogger.d("", LogStringLookup.lookup(""), ResourceStringLookup.lookup(""));
    }
    /**
     * The count comes from the caller and replaces nWrongCnt. Retry only when the count is below
     * the maximum and errorCode is 0: with a maximum of 5, (0, 2) retries, while (0, 5) or (3, 2)
     * lock input through an 800 ms code-4 timer carrying pattern. The count is persisted on both
     * paths.
     */
    final void resultChange(int errorCode, char[] pattern, int wrongCount) {
        OnePassLogger.d("", LogStringLookup.lookup(""), ResourceStringLookup.lookup(""));
        OnePassLogger.i("", LogStringLookup.lookup(""), ResourceStringLookup.lookup("") + errorCode);
        OnePassLogger.i("", LogStringLookup.lookup(""), ResourceStringLookup.lookup("") + wrongCount);
        isPatternInputed = false;
        this.nWrongCnt = wrongCount;
        patternView.setDisplayMode(DisplayMode.NORMAL);

        if( (this.nWrongCnt < patternDesign.getMaxWrongCnt()) && (errorCode == 0) ) {
            OnePassLogger.w("", ResourceStringLookup.lookup(""), LogStringLookup.lookup("") + this.nWrongCnt + ResourceStringLookup.lookup("") + patternDesign.getMaxWrongCnt() + LogStringLookup.lookup(""));
            if( mClearTimer != null ) {
                mClearTimer.stop();
            }
            mClearTimer = new PatternTimer(this, 3000, 3000, 0, null);
            isTimerStarted = true;
            mClearTimer.start();

            iAuthenViewResult.handleCode(MODE_CONTENT,patternUiHelper.getRetryDesc(), this.nWrongCnt);
            iAuthenViewResult.handleCode(MODE_TITLE,patternUiHelper.getRetryTitle(), this.nWrongCnt);
            iAuthenViewResult.handleCode(MODE_DESC,lockManager.getMessage(), this.nWrongCnt);
            setTTS(getResources().getString(getResourceId(ResourceStringLookup.lookup(""), LogStringLookup.lookup(""))) + getResources().getString(getResourceId(ResourceStringLookup.lookup(""), LogStringLookup.lookup(""))));
            setTTS(lockManager.getMessage() + ResourceStringLookup.lookup("") + this.nWrongCnt + LogStringLookup.lookup("") + patternDesign.getMaxWrongCnt() + ResourceStringLookup.lookup(""));
            setTTS(getResources().getString(getResourceId(LogStringLookup.lookup(""), ResourceStringLookup.lookup(""))));
            iAuthenViewResult.handleResult(false, nPatternMode, this.nWrongCnt, null);
        } else {
            OnePassLogger.w("", LogStringLookup.lookup(""), ResourceStringLookup.lookup(""));
            lockManager.setSendResult(false);
            isPatternInputed = true;
            patternView.setEnabled(false);
            new PatternTimer(this, 800, 800, 4, pattern).start();

            setTTS(getResources().getString(getResourceId(LogStringLookup.lookup(""), ResourceStringLookup.lookup(""))) + getResources().getString(getResourceId(LogStringLookup.lookup(""), ResourceStringLookup.lookup(""))) + patternUiHelper.getWrongCountMessage() + LogStringLookup.lookup("") + this.nWrongCnt + ResourceStringLookup.lookup("") + patternDesign.getMaxWrongCnt() + LogStringLookup.lookup(""));
            iAuthenViewResult.handleCode(MODE_DESC,patternUiHelper.getWrongCountMessage(), this.nWrongCnt);
        }
        lockManager.setWrongCount(this.nWrongCnt);
        OnePassLogger.d("", LogStringLookup.lookup(""), ResourceStringLookup.lookup(""));
    }
    /**
     * Lockout: stops result sending, marks input as taken, disables the grid, then starts a 1500
     * ms code-4 timer with the pattern and result bundle before announcing the wrong-count
     * message. nWrongCnt is persisted here, so callers that return right after need not do it.
     */
    final void doOverMaxWrongCnt(char[] pattern, Bundle bundle) {
        OnePassLogger.d("", LogStringLookup.lookup(""), ResourceStringLookup.lookup(""));
        lockManager.setSendResult(false);
        isPatternInputed = true;
        patternView.setEnabled(false);
        PatternTimer overTimer = new PatternTimer(this, 1500, 1500, 4, pattern);
        overTimer.setResultBundle(bundle);
        overTimer.start();

        setTTS(getResources().getString(getResourceId(LogStringLookup.lookup(""), ResourceStringLookup.lookup(""))) + getResources().getString(getResourceId(LogStringLookup.lookup(""), ResourceStringLookup.lookup(""))) + patternUiHelper.getWrongCountMessage() + LogStringLookup.lookup("") + this.nWrongCnt + ResourceStringLookup.lookup("") + patternDesign.getMaxWrongCnt() + LogStringLookup.lookup(""));
        iAuthenViewResult.handleCode(MODE_DESC,patternUiHelper.getWrongCountMessage(), nWrongCnt);
        OnePassLogger.w("", ResourceStringLookup.lookup(""), LogStringLookup.lookup(""));
        lockManager.setWrongCount(nWrongCnt);
        OnePassLogger.d("", ResourceStringLookup.lookup(""), LogStringLookup.lookup(""));
    }

    // Joins the codes of the selected cells as "[code, code, ...]"
    private char[] getPatternCharArray() {
        int pattern_array_index = 0;

        char[] temp_array = new char[pattern.size() * 14 + (pattern.size() - 1) + (pattern.size() - 1) + 2];
        int index = 0;
        temp_array[index++] = '[';
        for (PatternCell p : pattern) {
            char[] p_char = p.getCode();
            System.arraycopy(p_char, 0, temp_array, index, p_char.length);
            index += p_char.length;
            // Separator only between codes: the post-increment compares the cell's position before
            // it advances, so the last cell, at position n-1, gets none.
            if(pattern_array_index++ < pattern.size()-1) {
                temp_array[index++] = ',';
                temp_array[index++] = ' ';
            }
            // The array returned by getCode is wiped once copied in.
            CharArrayWiper.wipe(p_char);
        }
        temp_array[index] = ']';
        return temp_array;
    }

    // Maps each selected cell to its digit '1'..'9'
    private char[] getInputString(List<PatternCell> inputPattern) {
        char[] d1 = {};    char[] d2 = {};    char[] d3 = {};
        char[] d4 = {};    char[] d5 = {};    char[] d6 = {};
        char[] d7 = {};    char[] d8 = {};    char[] d9 = {};

        char[] passwd = new char[inputPattern.size()];
        for(int i=0; i<inputPattern.size(); i++) {
            char[] code = inputPattern.get(i).getCode();

            if (Arrays.equals(d1, code))
                passwd[i] = '1';
            else if (Arrays.equals(d2, code))
                passwd[i] = '2';
            else if (Arrays.equals(d3, code))
                passwd[i] = '3';
            else if (Arrays.equals(d4, code))
                passwd[i] = '4';
            else if (Arrays.equals(d5, code))
                passwd[i] = '5';
            else if (Arrays.equals(d6, code))
                passwd[i] = '6';
            else if (Arrays.equals(d7, code))
                passwd[i] = '7';
            else if (Arrays.equals(d8, code))
                passwd[i] = '8';
            else if (Arrays.equals(d9, code))
                passwd[i] = '9';
           CharArrayWiper.wipe(code);
        }

        CharArrayWiper.wipe(d1); CharArrayWiper.wipe(d2); CharArrayWiper.wipe(d3);
        CharArrayWiper.wipe(d4); CharArrayWiper.wipe(d5); CharArrayWiper.wipe(d6);
        CharArrayWiper.wipe(d7); CharArrayWiper.wipe(d8); CharArrayWiper.wipe(d9);
        return passwd;
    }

    /**
     * Requires a non-empty userPW; otherwise it only logs. Under one mAddInfo setting it installs
     * mAuthenPatternHandler and starts reqLocalBioRemoteAuth. Otherwise reqLocalRemoteAuth runs
     * synchronously: a failure goes to the server fail counter when the server verify count is in
     * use, else resultAuthentication gets the outcome with userPWHash and -1. Exceptions,
     * including a null mAddInfo, are logged and dropped.
     */
    final void authentication(char[] userPW, char[] userPWHash) {
        OnePassLogger.d("", ResourceStringLookup.lookup(""), LogStringLookup.lookup(""));
        if( userPW != null  && userPW.length > 0 ) {
            try{
                    if( "".equals(mAddInfo.getString("")) == true ) {
                        OnePassLogger.i("", ResourceStringLookup.lookup(""), LogStringLookup.lookup(""));
                        lockManager.setAuthenPatternHandler(mAuthenPatternHandler);
                        lockManager.reqLocalBioRemoteAuth(userPW, false);
                    } else {
                        boolean bResult = lockManager.reqLocalRemoteAuth(userPW, false);
                        if ( !bResult && OMSManager.IsUseVerifyCountFromServer() ) {
                            OnePassLogger.i("", ResourceStringLookup.lookup(""), LogStringLookup.lookup(""));
                            new LocalFailCount().sendToServerFailAuth(mContext, mAddInfo, failAuthHandler);
                        } else {
                            resultAuthentication(bResult, userPWHash, -1, null);
                        }
                    }
            } catch(Exception e) {
                OnePassLogger.e("", ResourceStringLookup.lookup(""), LogStringLookup.lookup("") + e.getMessage());
            }
        } else {
            OnePassLogger.w("", ResourceStringLookup.lookup(""), LogStringLookup.lookup(""));
        }
        OnePassLogger.d("", ResourceStringLookup.lookup(""), LogStringLookup.lookup(""));
    }

    /**
     * Requires a non-empty password. With mAddInfo set, one string value sends reqBioRegister
     * after installing mAuthenPatternHandler and returns without a result here; otherwise
     * reqRegister's boolean goes to resultRegistration. A null mAddInfo skips both requests and
     * reports a failed registration.
     */
    final void regist(char[] password) {
        OnePassLogger.d("", LogStringLookup.lookup(""), ResourceStringLookup.lookup(""));
        if ((password != null) && (password.length > 0)) {
            boolean bResult = false;
            if( mAddInfo != null ) {
                if( "".equals(mAddInfo.getString("")) ) {
                    OnePassLogger.i("", LogStringLookup.lookup(""), ResourceStringLookup.lookup(""));
                    lockManager.setAuthenPatternHandler(mAuthenPatternHandler);
                    lockManager.reqBioRegister(password);
                    OnePassLogger.d("", LogStringLookup.lookup(""), ResourceStringLookup.lookup(""));
                    return;
                } else {
                    bResult = lockManager.reqRegister(password);
                }
            }
            resultRegistration(bResult);
            OnePassLogger.d("", LogStringLookup.lookup(""), ResourceStringLookup.lookup(""));
            return;
        }
        else
        {
            OnePassLogger.w("", LogStringLookup.lookup(""), ResourceStringLookup.lookup(""));
        }
        OnePassLogger.d("", LogStringLookup.lookup(""), ResourceStringLookup.lookup(""));
    }

    /**
     * Only when both checks pass does it install mAuthenPatternHandler and call reqChange with the
     * current, old and new values plus a string from bundle; otherwise it logs and sends nothing.
     * bundle must be non-null on the request path.
     */
    final void change(char[] currentPW, String oldPW, char[] newPW, Bundle bundle) {
        OnePassLogger.d("", ResourceStringLookup.lookup(""), LogStringLookup.lookup(""));
        if( oldPW.equals("") == false ) {
            if( newPW.equals("") == false ) {
                lockManager.setAuthenPatternHandler(mAuthenPatternHandler);
                lockManager.reqChange(currentPW, oldPW, newPW, bundle.getString(""));
                OnePassLogger.d("", ResourceStringLookup.lookup(""), LogStringLookup.lookup(""));
                return;
            } else {
                OnePassLogger.w("", ResourceStringLookup.lookup(""), LogStringLookup.lookup(""));
            }
        } else {
            OnePassLogger.w("", ResourceStringLookup.lookup(""), LogStringLookup.lookup(""));
        }
        OnePassLogger.d("", ResourceStringLookup.lookup(""), LogStringLookup.lookup(""));
    }

    /**
     * Installs mAuthenPatternHandler before reqChangeVerify, so the handler is in place before
     * lockManager handles the request; bundle must be non-null.
     */
    final void changeVerify(char[] currentPW, Bundle bundle) {
        OnePassLogger.d("", ResourceStringLookup.lookup(""), LogStringLookup.lookup(""));
        lockManager.setAuthenPatternHandler(mAuthenPatternHandler);
        lockManager.reqChangeVerify(currentPW, bundle.getString(""));
        OnePassLogger.d("", ResourceStringLookup.lookup(""), LogStringLookup.lookup(""));
    }

    /**
     * Looks a resource up by name and type in the app package; Android returns 0 when nothing
     * matches, and getString(0) then throws Resources.NotFoundException.
     */
    final int getResourceId(String strType, String strResourceName) {
        return mContext.getResources().getIdentifier( strResourceName, strType, mContext.getPackageName());
    }

    /**
     * Every spoken message goes through the callback as MODE_TTS with the current nWrongCnt, so
     * iAuthenViewResult must be set first.
     */
    final void setTTS(String sTTS) {
        iAuthenViewResult.handleCode(PatternAuthView.MODE_TTS, sTTS, nWrongCnt);
    }

    private void getAttrs(AttributeSet attrs) {
        OnePassLogger.d("", ResourceStringLookup.lookup(""), LogStringLookup.lookup(""));
        // Reads the PatternView styleable from the layout attributes and hands the TypedArray to
        // setTypeArray.
        setTypeArray(getContext().obtainStyledAttributes(attrs, R.styleable.PatternView));
        OnePassLogger.d("", ResourceStringLookup.lookup(""), LogStringLookup.lookup(""));
    }

    private void getAttrs(AttributeSet attrs, int defStyle) {
        OnePassLogger.d("", LogStringLookup.lookup(""), ResourceStringLookup.lookup(""));
        setTypeArray(getContext().obtainStyledAttributes(attrs, R.styleable.PatternView, defStyle, 0));
        OnePassLogger.d("", LogStringLookup.lookup(""), ResourceStringLookup.lookup(""));
    }

    private void setTypeArray(TypedArray typedArray) {
    }

}

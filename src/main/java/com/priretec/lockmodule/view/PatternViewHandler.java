/*
 * Routes pattern results to the view by message code: 1000 is registration, 1001 authentication,
 * 1003 change, 1006 validation and 1004 input failure. Each data bundle carries an error code
 * string, an encrypted pattern, a success flag and, for some codes, a lock-status JSON or integer
 * counts. Results leave in two ways. UI text and state go through the view's iAuthenViewResult and
 * its result methods. Final outcomes go through lockManager's pattern-result callback, where 99
 * marks failure together with a short error id. The validation case stores PatternTimer instances
 * in the view's mClearTimer, and that field is shared across messages.
 */
package com.priretec.lockmodule.view;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.priretec.lockmodule.api.PatternManager;
import com.priretec.lockmodule.core.ErrorMessages;
import com.priretec.lockmodule.patternlock.DisplayMode;
import com.dalleria.common.logger.OnePassLogger;
import com.dalleria.oms.asm.context.LockStatusContext;

class PatternViewHandler extends Handler {
    /**
     * Shared view whose fields isPatternInputed, nWrongCnt, nPatternCnt, mClearTimer and
     * isTimerStarted are read and written by the cases below.
     */
    final PatternAuthView view;

    PatternViewHandler(PatternAuthView view) {
        this.view = view;
    }

    @Override
    public void handleMessage(Message aMsg_p) {
        super.handleMessage(aMsg_p);
        OnePassLogger.d("", ErrorMessages.decode(""), PatternManager.decodeString(""));
        Bundle patternData_p = aMsg_p.getData();
        String strErrCode_p = patternData_p.getString("");
        byte[] cipherPattern_p = patternData_p.getByteArray("");

        OnePassLogger.i("", ErrorMessages.decode(""), PatternManager.decodeString("") + aMsg_p.what);
        OnePassLogger.i("", ErrorMessages.decode(""), PatternManager.decodeString("") + strErrCode_p);
        boolean bSuccess_p = patternData_p.getBoolean("");
        OnePassLogger.i("", ErrorMessages.decode(""), PatternManager.decodeString("") + bSuccess_p);

        switch (aMsg_p.what) {
            case 1000: { // registration result
                this.view.isPatternInputed = true;
                this.view.resultRegistration(bSuccess_p);
                // Success passes the encrypted pattern with result 4 and error id -1. Failure
                // first tells the view with result 4, then reports 99 with the parsed error code,
                // or with 2 when no code is present.
                if (bSuccess_p) {
                    view.lockManager.getiAuthenPatternResult().patternResult(4, cipherPattern_p, (short) -1, null);
                } else {
                    this.view.iAuthenViewResult.handleResult(true, 4, 0, null);
                    if (strErrCode_p != null && !strErrCode_p.isEmpty()) {
                        // A non-numeric code, or one outside the short range, makes Short.valueOf
                        // throw NumberFormatException out of handleMessage.
                        short errId_p = Short.valueOf(strErrCode_p);
                        view.lockManager.getiAuthenPatternResult().patternResult(99, null, errId_p, null);
                    } else {
                        view.lockManager.getiAuthenPatternResult().patternResult(99, null, (short) 2, null);
                    }
                }
                break;
            }

            case 1001: { // authentication result
                this.view.isPatternInputed = true;

                // A missing error code is reported as failure with error 2, and the view's state
                // is left as it was.
                if (strErrCode_p == null || strErrCode_p.isEmpty()) {

                    OnePassLogger.w("", PatternManager.decodeString(""),  ErrorMessages.decode(""));
                    view.lockManager.getiAuthenPatternResult().patternResult(99, null, (short) 2, null);
                    break;
                }

                // Only an empty code or "0000" reaches the result path; any other code is parsed
                // as a numeric error id in the else branch.
                if (strErrCode_p.equals("") || strErrCode_p.equals("0000")) {
                    int nWrongCnt_p = 0;
                    Bundle data_Lock = null;
                    //패턴입력오류인 경우 lock status정보 json에서 추출한다.
                    if (bSuccess_p == false) {
                        String strLockStatus = patternData_p.getString("");
                        if (strLockStatus != null) {
                            LockStatusContext lockStatContext = LockStatusContext.fromJSON(strLockStatus);
                            int nMaxWrongCnt_p = lockStatContext.getLocalFailAllowCnt() + 1;
                            nWrongCnt_p = lockStatContext.getLocalFailCnt();
                            int localFailType = lockStatContext.getLocalFailType();
                            data_Lock = new Bundle();
                            data_Lock.putString("", lockStatContext.toJSON());

                            // A local fail type of 0 only asks the view for re-input. It leaves
                            // the case without updating nWrongCnt or calling resultAuthentication.
                            if (localFailType == 0) {
                                this.view.reInputPattern(localFailType);
                                break;
                            }
                            this.view.nWrongCnt = nWrongCnt_p;
                            //maxcount
                            this.view.patternDesign.setMaxWrongCnt(nMaxWrongCnt_p);
                        }
                    }
                    // On success, or when no lock-status JSON was sent, nWrongCnt_p stays 0 and
                    // data_Lock stays null. The typed pattern is passed as a char array copied
                    // from the view's pattern buffer.
                    this.view.resultAuthentication(bSuccess_p, this.view.pattern.toString().toCharArray(), nWrongCnt_p, cipherPattern_p, data_Lock);
                } else {//error code
                    short errId_p = Short.valueOf(strErrCode_p);
                    // A numeric error reports 99 with that id and then shows a message under code
                    // 2 with the current wrong count.
                    view.lockManager.getiAuthenPatternResult().patternResult(99, null, errId_p, null);
                    this.view.iAuthenViewResult.handleCode(2, ErrorMessages.decode(""), this.view.nWrongCnt);
                }
                break;
            }
            case 1003: { // change result
                // This follows the same rule as authentication: a missing code is reported as
                // failure with error 2.
                if (strErrCode_p == null || strErrCode_p.isEmpty()) {
                    view.lockManager.getiAuthenPatternResult().patternResult(99, null, (short) 2, null);
                    break;
                }

                // Any other non-empty code ends the case without a callback and without resetting
                // nPatternCnt.
                if (!strErrCode_p.equals("") && !strErrCode_p.equals("0000")) {
                    break;
                }
                // Bundle.getInt returns 0 for an absent key, so a message without counts sets the
                // view's maximum to 0.
                int nMaxWrongCnt_p = patternData_p.getInt(PatternManager.decodeString(""));
                int nWrongCnt_p = patternData_p.getInt(ErrorMessages.decode(""));
                int nResult_p = patternData_p.getInt(PatternManager.decodeString(""));
                this.view.patternDesign.setMaxWrongCnt(nMaxWrongCnt_p);
                this.view.resultChange(nResult_p, this.view.pattern.toString().toCharArray(), nWrongCnt_p);
                // This resets the counter that the successful validation path increments.
                this.view.nPatternCnt = 0;
                break;
            }
            case 1006: { // validation result
                // A successful validation sends handleCode 1, 0, 2 and 3 in that order. Code 2
                // gets an empty string, and code 3 gets three string resources joined together.
                if (bSuccess_p) {
                    OnePassLogger.i("", ErrorMessages.decode(""), PatternManager.decodeString(""));
                    this.view.iAuthenViewResult.handleCode(1, this.view.patternUiHelper.getSuccessMessage(), this.view.nWrongCnt);
                    this.view.iAuthenViewResult.handleCode(0, this.view.patternUiHelper.getTitleText(), this.view.nWrongCnt);
                    this.view.iAuthenViewResult.handleCode(2, "", this.view.nWrongCnt);

                    this.view.iAuthenViewResult.handleCode(3, new StringBuilder()
                            .append(this.view.getResources().getString(this.view.getResourceId(ErrorMessages.decode(""),
                                    PatternManager.decodeString(""))))
                            .append(this.view.getResources().getString(this.view.getResourceId(ErrorMessages.decode(""),
                                    PatternManager.decodeString(""))))
                            .append(this.view.getResources().getString(this.view.getResourceId(ErrorMessages.decode(""),
                                    PatternManager.decodeString(""))))
                            .toString(), this.view.nWrongCnt);
                    // nPatternCnt counts successful validations since the last change result. The
                    // timer built here is started after the switch and flagged in isTimerStarted.
                    this.view.nPatternCnt++;
                    this.view.mClearTimer = new PatternTimer(this.view, 0, 0, 0, null);
                } else {

                    int nMaxWrongCnt_p;
                    String strLockStatus_p = patternData_p.getString("");

                    LockStatusContext lockStatContext_p = null;
                    if (strLockStatus_p != null) {
                        // Without a lock-status JSON, lockStatContext_p stays null, so nWrongCnt
                        // keeps its old value and the result bundle starts empty.
                        lockStatContext_p = LockStatusContext.fromJSON(strLockStatus_p);
                    }
                    nMaxWrongCnt_p = patternData_p.getInt(ErrorMessages.decode(""));

                    // The bundle's count is compared with the view's maximum; with a maximum of 5,
                    // a count of 5 takes this locking branch and a count of 4 takes the warning
                    // branch.
                    if (nMaxWrongCnt_p >= this.view.patternDesign.getMaxWrongCnt()) {

                        if(lockStatContext_p != null) {
                            this.view.nWrongCnt = lockStatContext_p.getLocalFailCnt();
                        }

                        // The manager records the wrong count and a false send result before input
                        // is disabled and the max-wrong timer runs.
                        this.view.lockManager.setWrongCount(this.view.nWrongCnt);
                        this.view.lockManager.setSendResult(false);

                        this.view.isPatternInputed = true;
                        this.view.patternView.setEnabled(false);
                        // The max-wrong timer carries the typed pattern and a result bundle. It is
                        // started inside this branch, and the early break skips the shared timer
                        // code below, so isTimerStarted is not set here.
                        this.view.mClearTimer = new PatternTimer(this.view, 800, 800, PatternTimer.MODE_MAXWRONG, this.view.pattern.toString().toCharArray());
                        this.view.iAuthenViewResult.handleCode(2, this.view.patternUiHelper.getMaxWrongMessage(), nMaxWrongCnt_p);

                        // The lock-status bundle, or an empty one when no JSON came, is tagged
                        // with result 7 and attached to the timer.
                        Bundle b_result_data = lockStatContext_p != null ? lockStatContext_p.toBundle(null) : new Bundle();
                        b_result_data.putInt(PatternManager.decodeString(""), 7);

                        this.view.mClearTimer.setResultBundle(b_result_data);
                        OnePassLogger.i("", ErrorMessages.decode(""),
                                PatternManager.decodeString(""));
                        this.view.mClearTimer.start();
                        break;//switch case문 빠져나감.
                    } else {//Before MaxWrong
                        this.view.iAuthenViewResult.handleCode(0, this.view.patternUiHelper.getTitleText(), this.view.nWrongCnt);
                        this.view.iAuthenViewResult.handleCode(1, this.view.patternUiHelper.getWrongMessage(), this.view.nWrongCnt);
                        this.view.iAuthenViewResult.handleCode(2, this.view.patternUiHelper.getWrongCountMessage(), nMaxWrongCnt_p);

                        this.view.iAuthenViewResult.handleCode(3, new StringBuilder()
                                .append(this.view.getResources().getString(this.view.getResourceId(ErrorMessages.decode(""),
                                        PatternManager.decodeString(""))))
                                .append(this.view.getResources().getString(this.view.getResourceId(ErrorMessages.decode(""),
                                        PatternManager.decodeString(""))))
                                .append(this.view.patternUiHelper.getFailCountText())
                                .append(this.view.getResources().getString(this.view.getResourceId(ErrorMessages.decode(""),
                                        PatternManager.decodeString(""))))
                                .append(this.view.patternUiHelper.getFailLimitText())
                                .toString(), this.view.nWrongCnt);
                    }

                    // This is reached only below the maximum. The pattern is shown as wrong, and
                    // any earlier timer is stopped before its reference is replaced by a mode-0
                    // timer built with 1200 and 1200.
                    this.view.patternView.setDisplayMode(DisplayMode.WRONG);
                    if (this.view.mClearTimer != null) {
                        this.view.mClearTimer.stop();
                    }
                    this.view.mClearTimer = new PatternTimer(this.view, 1200L, 1200L, 0, null);
                }

                // Both the success path and the below-maximum path arrive here with a fresh
                // mClearTimer, which is started here.
                this.view.isTimerStarted = true;
                this.view.mClearTimer.start();

                break;
            }
            case 1004: { // input failed
                this.view.isPatternInputed = true;
                // An input failure disables pattern input and reports result 7 to the view. It
                // then reports 99 with the parsed error code, or with 2 when no code is given.
                this.view.patternView.setInputEnabled(false);
                this.view.iAuthenViewResult.handleResult(true, 7, 0, null);

                if (strErrCode_p != null && !strErrCode_p.isEmpty()) {
                    short errId_p = Short.valueOf(strErrCode_p);
                    view.lockManager.getiAuthenPatternResult().patternResult(99, null, errId_p, null);
                } else {
                    OnePassLogger.w("", ErrorMessages.decode(""), PatternManager.decodeString(""));
                    view.lockManager.getiAuthenPatternResult().patternResult(99, null, (short) 2, null);
                }
                break;
            }
            // Any other what value is only logged.
            default:
                break;
        }
        OnePassLogger.d("", ErrorMessages.decode(""), PatternManager.decodeString(""));
    }
}

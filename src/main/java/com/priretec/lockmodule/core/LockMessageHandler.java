/*
 * Relays results from the internal lock implementation back to the caller's handler. Each incoming
 * message carries a result code in its Bundle. handleMessage derives a success flag from that
 * code, copies the code and any case-specific extras into a new Bundle, and for most cases sends
 * it to lockManager.authenPatternHandler under the same what value. On failure it also clears the
 * static LockManager.lastResultSuccess, and for some codes it refreshes lockManager.currentStatus
 * and unpacks lock counters. A successful 1003 goes to LockManager.handleChangeBioResult instead
 * of being forwarded.
 */
package com.priretec.lockmodule.core;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.priretec.lockmodule.api.PatternManager;
import com.dalleria.common.logger.OnePassLogger;
import com.dalleria.oms.asm.context.LockStatusContext;

/**
 * Handler that bridges the internal implementation and the caller handler.
 */
class LockMessageHandler extends Handler {
    /**
     * Shared with LockManager, which supplies requestData, the registration state, the bio-change
     * hook and authenPatternHandler, the destination of every forwarded result.
     */
    final LockManager lockManager;

    LockMessageHandler(LockManager lockManager) {
        this.lockManager = lockManager;
    }

    @Override
    public void handleMessage(Message message) {
        super.handleMessage(message);
        OnePassLogger.d(PatternManager.decodeString(""), LockStrings.decode(""), PatternManager.decodeString(""));
        Bundle data = message.getData();
        // The result code may be null or empty, and every case checks for that before copying it
        // into the outgoing bundle.
        String string = data.getString("");
        String string2 = data.getString(LockStrings.decode(""));
        OnePassLogger.i(PatternManager.decodeString(""), LockStrings.decode(""), new StringBuilder().insert(0, PatternManager.decodeString("")).append(message.what).toString());
        OnePassLogger.i(LockStrings.decode(""), PatternManager.decodeString(""), new StringBuilder().insert(0, LockStrings.decode("")).append(string).toString());
        OnePassLogger.i(PatternManager.decodeString(""), LockStrings.decode(""), new StringBuilder().insert(0, PatternManager.decodeString("")).append(string2).toString());
        // z is the success flag sent with each forwarded message. It stays true when the code is
        // "0000", or when the message is 1002 and the code equals the second accepted value. Any
        // other code, null included, sets it false and also clears the shared
        // LockManager.lastResultSuccess, which this handler never sets back to true.
        boolean z = true;
        if (!"0000".equals(string) && (message.what != 1002 || !"".equals(string))) {
            LockManager.lastResultSuccess = false;
            z = false;
        }
        // The Looper recycles the incoming Message once handleMessage returns, so results go out
        // in a new Message that carries the same what value.
        Message obtain = new Message();
        Bundle bundle = new Bundle();
        switch (message.what) {
            case 1000:
                OnePassLogger.d(LockStrings.decode(""), PatternManager.decodeString(""), LockStrings.decode(""));
                if (string != null && !string.isEmpty()) {
                    bundle.putString("", string);
                }
                // Cases 1000 and 1001 also attach lockManager.requestData as it stands at the
                // moment the result arrives.
                bundle.putByteArray("", this.lockManager.requestData);
                bundle.putBoolean("", z);
                obtain.setData(bundle);
                obtain.what = 1000;
                this.lockManager.authenPatternHandler.obtainMessage();
                this.lockManager.authenPatternHandler.sendMessage(obtain);
                break;
            case 1001:
                OnePassLogger.d(PatternManager.decodeString(""), LockStrings.decode(""), PatternManager.decodeString(""));
                if (string != null && !string.isEmpty()) {
                    bundle.putString("", string);
                    // For this one code the registration state is reread into currentStatus. When
                    // the data carries a status JSON, its counters are unpacked into separate
                    // ints, with the allow count sent one higher than stored. For example, a
                    // context with localFailAllowCnt 4 and localFailCnt 2 forwards 5 and 2, along
                    // with the re-serialized JSON.
                    if (string.equals("")) {
                        this.lockManager.currentStatus = this.lockManager.getRegistrationState();
                        String string3 = data.getString(LockStrings.decode(""));
                        if (string3 != null) {
                            LockStatusContext context = LockStatusContext.fromJSON(string3);
                            int localFailAllowCnt = context.getLocalFailAllowCnt() + 1;
                            int localFailCnt = context.getLocalFailCnt();
                            int lockStatus = context.getLockStatus();
                            OnePassLogger.i(PatternManager.decodeString(""), LockStrings.decode(""), new StringBuilder().insert(0, PatternManager.decodeString("")).append(localFailAllowCnt).toString());
                            OnePassLogger.i(LockStrings.decode(""), PatternManager.decodeString(""), new StringBuilder().insert(0, LockStrings.decode("")).append(localFailCnt).toString());
                            OnePassLogger.i(PatternManager.decodeString(""), LockStrings.decode(""), new StringBuilder().insert(0, PatternManager.decodeString("")).append(lockStatus).toString());
                            bundle.putInt(LockStrings.decode(""), localFailAllowCnt);
                            bundle.putInt(PatternManager.decodeString(""), localFailCnt);
                            bundle.putInt(LockStrings.decode(""), lockStatus);
                            bundle.putString("", context.toJSON());
                        }
                    }
                }
                bundle.putByteArray("", this.lockManager.requestData);
                bundle.putBoolean("", z);
                obtain.setData(bundle);
                obtain.what = 1001;
                this.lockManager.authenPatternHandler.obtainMessage();
                this.lockManager.authenPatternHandler.sendMessage(obtain);
                break;
            case 1002:
                OnePassLogger.d(PatternManager.decodeString(""), LockStrings.decode(""), PatternManager.decodeString(""));
                if (string != null && !string.isEmpty()) {
                    bundle.putString("", string);
                }
                bundle.putBoolean("", z);
                obtain.setData(bundle);
                obtain.what = 1002;
                this.lockManager.authenPatternHandler.obtainMessage();
                this.lockManager.authenPatternHandler.sendMessage(obtain);
                break;
            case 1003:
                OnePassLogger.d(LockStrings.decode(""), PatternManager.decodeString(""), LockStrings.decode(""));
                // Case 1003 forwards only when a code is present; a null or empty code sends
                // nothing back to the caller.
                if (string != null && !string.isEmpty()) {
                    // A "0000" result is not forwarded. handleChangeBioResult takes over, and the
                    // method returns early, skipping the closing log line.
                    if (string.equals("0000")) {
                        OnePassLogger.i(PatternManager.decodeString(""), LockStrings.decode(""), PatternManager.decodeString(""));
                        this.lockManager.handleChangeBioResult();
                        OnePassLogger.d(LockStrings.decode(""), PatternManager.decodeString(""), LockStrings.decode(""));
                        return;
                    }
                    if (string.equals("")) {
                        this.lockManager.currentStatus = this.lockManager.getRegistrationState();
                        // Here the counters arrive as decimal strings instead of JSON.
                        // Integer.valueOf throws NumberFormatException if any of them is missing
                        // or not numeric, and that exception escapes handleMessage. As in 1001,
                        // the first counter is incremented, so "4" becomes 5.
                        int intValue = Integer.valueOf(data.getString(PatternManager.decodeString(""))).intValue() + 1;
                        int intValue2 = Integer.valueOf(data.getString(LockStrings.decode(""))).intValue();
                        int intValue3 = Integer.valueOf(data.getString(PatternManager.decodeString(""))).intValue();
                        OnePassLogger.i(LockStrings.decode(""), PatternManager.decodeString(""), new StringBuilder().insert(0, LockStrings.decode("")).append(intValue).toString());
                        OnePassLogger.i(PatternManager.decodeString(""), LockStrings.decode(""), new StringBuilder().insert(0, PatternManager.decodeString("")).append(intValue2).toString());
                        OnePassLogger.i(LockStrings.decode(""), PatternManager.decodeString(""), new StringBuilder().insert(0, LockStrings.decode("")).append(intValue3).toString());
                        bundle.putInt(PatternManager.decodeString(""), intValue);
                        bundle.putInt(LockStrings.decode(""), intValue2);
                        bundle.putInt(PatternManager.decodeString(""), intValue3);
                    }
                    bundle.putString("", string);
                    bundle.putBoolean("", z);
                    obtain.setData(bundle);
                    obtain.what = 1003;
                    this.lockManager.authenPatternHandler.obtainMessage();
                    this.lockManager.authenPatternHandler.sendMessage(obtain);
                }
                break;
            case 1004:
                OnePassLogger.d(LockStrings.decode(""), PatternManager.decodeString(""), LockStrings.decode(""));
                if (string != null && !string.isEmpty()) {
                    bundle.putString("", string);
                }
                bundle.putBoolean("", z);
                obtain.setData(bundle);
                obtain.what = 1004;
                this.lockManager.authenPatternHandler.obtainMessage();
                this.lockManager.authenPatternHandler.sendMessage(obtain);
                break;
            case 1006:
                OnePassLogger.d(PatternManager.decodeString(""), LockStrings.decode(""), PatternManager.decodeString(""));
                if (string != null && !string.isEmpty()) {
                    // Case 1006 unpacks counters the same way as 1001, but it does so for any code
                    // other than "0000", and it attaches no requestData.
                    if (!string.equals("0000")) {
                        bundle.putString("", string);
                        String string4 = data.getString(LockStrings.decode(""));
                        if (string4 != null) {
                            LockStatusContext context2 = LockStatusContext.fromJSON(string4);
                            int localFailAllowCnt2 = context2.getLocalFailAllowCnt() + 1;
                            int localFailCnt2 = context2.getLocalFailCnt();
                            int lockStatus2 = context2.getLockStatus();
                            OnePassLogger.i(PatternManager.decodeString(""), LockStrings.decode(""), new StringBuilder().insert(0, PatternManager.decodeString("")).append(localFailAllowCnt2).toString());
                            OnePassLogger.i(LockStrings.decode(""), PatternManager.decodeString(""), new StringBuilder().insert(0, LockStrings.decode("")).append(localFailCnt2).toString());
                            OnePassLogger.i(PatternManager.decodeString(""), LockStrings.decode(""), new StringBuilder().insert(0, PatternManager.decodeString("")).append(lockStatus2).toString());
                            bundle.putInt(LockStrings.decode(""), localFailAllowCnt2);
                            bundle.putInt(PatternManager.decodeString(""), localFailCnt2);
                            bundle.putInt(LockStrings.decode(""), lockStatus2);
                            bundle.putString("", context2.toJSON());
                        }
                    }
                }
                bundle.putBoolean("", z);
                obtain.setData(bundle);
                obtain.what = 1006;
                this.lockManager.authenPatternHandler.obtainMessage();
                this.lockManager.authenPatternHandler.sendMessage(obtain);
                break;
            // Any other what value is dropped and nothing is forwarded.
            default:
                break;
        }
        OnePassLogger.d(PatternManager.decodeString(""), LockStrings.decode(""), PatternManager.decodeString(""));
    }
}

/*
 * Connects the authenticator's register, deregister, authenticate and setup steps to the
 * SPassManagerActivitry screen, and turns that screen's outcome into a Message for the caller's
 * Handler. Each open*Dialog method runs in two phases, chosen by whether option is empty. An empty
 * Bundle builds an Intent carrying the verify type, extra info, job, app id and the processor
 * activity's result receiver, then starts the activity. A non-empty Bundle is read as the returned
 * result and switched on its "resultCode". On success in register, deregister and authenticate, a
 * passcode from the result becomes a wrap key, is checked against the attestation stored for
 * keySet, and is sent back with an AuthVerify challenge.
 */
package com.dalleria.oms.asm.api.dialog;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.priretec.fido.crypto.CryptoHelper2;
import com.priretec.fido.tlv.ProtocolException;
import com.priretec.fido.model.ShortPair;
import com.priretec.fido.sw.asm.api.ASMProcessorActivity;
import com.dalleria.common.logger.OnePassLogger;
import com.dalleria.oms.asm.api.dialog.samsungpass.SPassManagerActivitry;
import com.dalleria.oms.asm.api.proc_dialog.ASMAuthenticateHandler;
import com.dalleria.oms.asm.api.proc_dialog.ASMDeregisterHandler;
import com.dalleria.oms.asm.api.proc_dialog.ASMRegisterHandler;
import com.dalleria.oms.asm.context.AdditionalInfoContext;
import com.dalleria.oms.asm.model.AsmDbHelper;
import com.dalleria.oms.auth.command.AuthVerify;
import com.dalleria.oms.auth.data.AttestationInfo;
import com.dalleria.oms.auth.data.AuthDbHelper;
import com.dalleria.oms.auth.utility.crypto.CryptoException;
import com.dalleria.oms.auth.utility.crypto.HexCodec;
import com.dalleria.oms.auth.utility.crypto.KeyDerivingCipher;

import java.util.Arrays;

/**
 * Holds the settings given at construction and reuses them for every launch. m_context,
 * m_activity, m_handler, m_authDbHelper and m_wrongPasscodeCnt are inherited from
 * ASMAccessDlgHelper. Each operation casts m_handler to a different subclass (ASMRegisterHandler,
 * ASMDeregisterHandler or ASMAuthenticateHandler), so the helper must be built with the handler
 * that matches the operation it will run; otherwise the cast throws ClassCastException.
 */
@SuppressLint("NewApi")
public class ASMAccessSPassDlgHelper extends ASMAccessDlgHelper {

    /**
     * Tag passed as the first argument of every OnePassLogger call in this class.
     */
    private static final String CLASS_NAME = "ASMAccessSPassDlgHelper";

    // SPass Dialog Option
    public static final String ADDIDTIONAL_INFO = "additionalInfo";
    /**
     * Intent extra key under which every launch puts mVerifyType; any change must be matched
     * wherever the extra is read.
     */
    public static final String VERIFY_TYPE = "veriyType";
    /**
     * Extra key used by the register, deregister and authenticate launches; openSetupDialog does
     * not set it.
     */
    public static final String SERVICE_TYPE = "serviceType";
    /**
     * openSetupDialog uses this string as both the extra key and its value, so the launched screen
     * can tell a setup launch apart from the other three.
     */
    public static final String REG_TYPE = "reg";
    /**
     * JOB_TYPE and APPID_TYPE are put on an Intent only when mJob or mAppId is non-blank, and
     * never by openSetupDialog.
     */
    public static final String JOB_TYPE = "job";
    public static final String APPID_TYPE = "appid";

    /**
     * Created once in the constructor and used only for the enrollment and evaluate queries;
     * launches name the activity class in a new Intent instead of using this instance.
     */
    private SPassManagerActivitry mPassManafer;
    /**
     * Stays null unless the constructor receives additional info whose job type is non-null.
     */
    private String mJob = null;
    private String mAppId = null;
    /**
     * May be null; when it is set, its toJSON() output rides on every launch under
     * "additionalinfo".
     */
    private AdditionalInfoContext mAdditailnalInfo;
    /**
     * isEnrollment treats 1 and 2 as distinct kinds; every launch passes the value through
     * unchanged.
     */
    public int mVerifyType;

    /**
     * Only stores state and creates the SPassManagerActivitry instance. Nothing is launched or
     * queried here, so a null adiInfo or appId is accepted and simply leaves the matching extras
     * out of later Intents.
     */
    public ASMAccessSPassDlgHelper(ASMProcessorActivity activity, AsmDbHelper asmDbHelper, AuthDbHelper authDbHelper, Handler handler, int verifyType, AdditionalInfoContext adiInfo, String appId) {
        super(activity, asmDbHelper, authDbHelper, handler);

        final String METHOD_NAME = "ASMAccessSPassDlgHelper";
        OnePassLogger.d(CLASS_NAME, METHOD_NAME, HexCodec.xorDecode(""));
        OnePassLogger.i(CLASS_NAME, METHOD_NAME, ShortPair.xorDecode("") + verifyType);
        OnePassLogger.i(CLASS_NAME, METHOD_NAME, HexCodec.xorDecode("") + appId);
        this.mVerifyType = verifyType;
        this.mPassManafer = new SPassManagerActivitry();
        String jobType = null;
        // Reads the job type only when adiInfo is present. A null job type leaves mJob at its null
        // default instead of assigning null explicitly.
        if (adiInfo != null) {
            jobType = adiInfo.getJobType();
        }
        if (jobType != null) {
            this.mJob = jobType;
        }
        this.mAdditailnalInfo = adiInfo;
        this.mAppId = appId;
        OnePassLogger.d(CLASS_NAME, METHOD_NAME, ShortPair.xorDecode(""));
    }

    /**
     * The first argument is the resource type and the second the entry name, passed to
     * getIdentifier in the opposite order. The lookup is scoped to the app's own package, and
     * getIdentifier returns 0 when nothing matches.
     */
    public int getResourceId(String Resource, String ResouceName) {
        return m_context.getResources().getIdentifier(ResouceName, Resource, m_context.getPackageName());
    }

    @Override
    public boolean isEnrollment(Bundle option) {
        OnePassLogger.d(CLASS_NAME, HexCodec.xorDecode(""), ShortPair.xorDecode(""));
        OnePassLogger.i(CLASS_NAME, HexCodec.xorDecode(""), ShortPair.xorDecode("") + option);
        boolean isEnrollment = false;
        // Type 1 asks isPassEnrollmentFingerPrint and type 2 asks isPassEnrollmentIrisPrint. Any
        // other value returns false without querying, so a verify type of 0 or 3 reports "not
        // enrolled".
        if (this.mVerifyType == 1) {
            isEnrollment = mPassManafer.isPassEnrollmentFingerPrint(m_context);
        } else if (this.mVerifyType == 2) {
            isEnrollment = mPassManafer.isPassEnrollmentIrisPrint(m_context);
        }

        OnePassLogger.d(CLASS_NAME, HexCodec.xorDecode(""), ShortPair.xorDecode(""));
        return isEnrollment;

    }

    @Override
    public boolean isEvaluate(Bundle option) {
        OnePassLogger.d(CLASS_NAME, HexCodec.xorDecode(""), ShortPair.xorDecode(""));
        OnePassLogger.i(CLASS_NAME, HexCodec.xorDecode(""), ShortPair.xorDecode("") + option);
        OnePassLogger.d(CLASS_NAME, HexCodec.xorDecode(""), ShortPair.xorDecode(""));
        // The answer comes straight from the pass manager and does not depend on mVerifyType or
        // option; option is only logged.
        return mPassManafer.isPassEvaluate(m_context);
    }

    @Override
    public boolean resetEnrollment(String txXmlStr, boolean useAlternativeAuth, Bundle option) {
        // Ignores every argument and reports success without touching the database or the pass
        // manager.
        return true;
    }

    /**
     * AES-encrypts the wrap key with a constant key. The result is the value stored in, and
     * compared against, the attestation field of the config for a keySet.
     */
    private byte[] getRealPassCode(byte[] passCode) {
        byte[] ret;

        OnePassLogger.d(CLASS_NAME, HexCodec.xorDecode(""), ShortPair.xorDecode(""));

        try {
            OnePassLogger.d(CLASS_NAME, HexCodec.xorDecode(""), ShortPair.xorDecode(""));
            ret = CryptoHelper2.encryptAes(passCode, "SECRET_PLACEHOLDER".getBytes());
        } catch (ProtocolException e) {
            OnePassLogger.e(CLASS_NAME, HexCodec.xorDecode(""), ShortPair.xorDecode("") + e.getMessage());
            // The error response is raised here, but null is still returned. The caller keeps
            // going and compares or stores that null.
            super.returnErrorResponse();
            OnePassLogger.d(CLASS_NAME, HexCodec.xorDecode(""), ShortPair.xorDecode(""));
            ret = null;
        }
        return ret;
    }

    /**
     * Stretches the passcode with PBKDF2 into the wrap key that is handed to the Handler under the
     * decoded key name and then fed to getRealPassCode.
     */
    private byte[] getRealWrapKey (byte[] asmCheck, byte[] passCode) {
        byte[] ret;

        OnePassLogger.d(CLASS_NAME, ShortPair.xorDecode(""), HexCodec.xorDecode(""));
        KeyDerivingCipher encryptor = new KeyDerivingCipher();

        ret = null;
        try {
            OnePassLogger.d(CLASS_NAME, ShortPair.xorDecode(""), HexCodec.xorDecode(""));
            // Uses 1024 iterations and a constant salt. The length argument 256 / 8 asks for 32
            // bytes, a 256-bit key.
            ret = encryptor.pbkdf2(passCode, "SECRET_PLACEHOLDER".getBytes(), 1024, 256 / 8);
        } catch (CryptoException e) {
            OnePassLogger.e(CLASS_NAME, ShortPair.xorDecode(""), HexCodec.xorDecode("") + e.getMessage());
            // On CryptoException the error response is raised and null is returned; the caller
            // still passes that null on to getRealPassCode.
            super.returnErrorResponse();
            OnePassLogger.d(CLASS_NAME, ShortPair.xorDecode(""), HexCodec.xorDecode(""));
            ret = null;
            return ret;
        }
        return ret;
    }

    @Override
    public void openRegisterInputDialog(byte[] keySet, Bundle option, Bundle passcodeParam) {

        OnePassLogger.d(CLASS_NAME, HexCodec.xorDecode(""), ShortPair.xorDecode(""));
        OnePassLogger.i(CLASS_NAME, HexCodec.xorDecode(""), ShortPair.xorDecode("") + option);
        OnePassLogger.i(CLASS_NAME, HexCodec.xorDecode(""), ShortPair.xorDecode("") + passcodeParam);

        // An empty option means this is the first call and the screen must be launched; a
        // non-empty option is taken as the screen's result.
        if (option.size() != 0) {
            int resultCode = -99;

            // Bundle.getInt returns 0 when the key is absent, so a non-empty option without
            // "resultCode" takes the success branch.
            resultCode = option.getInt("resultCode");
            switch (resultCode) {
                case 0:
                    // The passcode arrives in the result Bundle under a key decoded at runtime; a
                    // missing entry yields null, which then reaches getRealWrapKey.
                    byte[] passcode = option.getByteArray(HexCodec.xorDecode(""));
                    byte[] mWrapKey = getRealWrapKey(keySet, passcode);

                    // Registration records rather than checks. If the encrypted wrap key differs
                    // from the stored attestation, the new value overwrites it and the config is
                    // saved; an equal value skips the write.
                    AttestationInfo attestationInfo = m_authDbHelper.getConfig(keySet);
                    if (!(Arrays.equals(attestationInfo.getAttestation(), getRealPassCode(mWrapKey)))) {
                        attestationInfo.setAttestation(getRealPassCode(mWrapKey));
                        m_authDbHelper.updateConfig(attestationInfo);
                    }

                    // The challenge becomes the "uvtoken"; on this register path it is put into
                    // the Bundle without a null check.
                    byte[] r = new AuthVerify().createChallenge(m_context, null, keySet);
                    // A successful passcode step resets the inherited wrong-passcode counter.
                    m_wrongPasscodeCnt = 0;

                    Handler handler = this.m_handler;
                    Message msg = handler.obtainMessage();
                    // The register handler gets what 5 for success and what 3 for cancel, verify
                    // failure, pass failure and internal error alike; the flags in the Bundle tell
                    // the failures apart.
                    msg.what = 5;
                    Bundle bundle = new Bundle();

                    // Both flags are set false explicitly, so the receiver reads false instead of
                    // relying on defaults.
                    bundle.putBoolean("usercancel", false);
                    bundle.putBoolean("internalerror", false);

                    bundle.putByteArray("uvtoken", r);
                    // The wrap key travels beside the uvtoken under a key decoded at runtime.
                    bundle.putByteArray(ShortPair.xorDecode(""), mWrapKey);
                    msg.setData(bundle);

                    ((ASMRegisterHandler)handler).sendMessage(msg);

                    break;
                // Result 1 is a user cancel; only "usercancel" is set.
                case 1:
                    handler = this.m_handler;
                    msg = handler.obtainMessage();
                    msg.what = 3;
                    bundle = new Bundle();

                    bundle.putBoolean("usercancel", true);

                    msg.setData(bundle);
                    ((ASMRegisterHandler)handler).sendMessage(msg);
                    break;
                // Result -1 sets "verifyfail" with no further detail.
                case -1:
                    handler = this.m_handler;
                    msg = handler.obtainMessage();
                    msg.what = 3;
                    bundle = new Bundle();
                    bundle.putBoolean("verifyfail", true);
                    msg.setData(bundle);
                    ((ASMRegisterHandler)handler).sendMessage(msg);
                    break;
                // Result -2 copies a short failure code from the result Bundle; getShort yields 0
                // when that entry is absent.
                case -2:
                    handler = this.m_handler;
                    msg = handler.obtainMessage();
                    msg.what = 3;
                    bundle = new Bundle();
                    bundle.putBoolean("samsungfail", true);
                    bundle.putShort("samsungfailcode", option.getShort(ShortPair.xorDecode("")));
                    msg.setData(bundle);
                    ((ASMRegisterHandler)handler).sendMessage(msg);

                    break;
                // Any other code is negated and narrowed to short. For example, resultCode -7
                // gives internalerrorcode 7, while -70000 gives 70000, which truncates to 4464 in
                // a short.
                default:
                    handler = this.m_handler;
                    msg = handler.obtainMessage();
                    msg.what = 3;
                    bundle = new Bundle();
                    bundle.putBoolean("internalerror", true);
                    bundle.putShort("internalerrorcode", (short)(resultCode * -1));
                    msg.setData(bundle);
                    ((ASMRegisterHandler)handler).sendMessage(msg);
                    break;
            }

        } else {
            // First phase: launch the pass manager screen with the settings captured at
            // construction.
            Intent intent = new Intent(m_context, SPassManagerActivitry.class);
            intent.putExtra(VERIFY_TYPE, mVerifyType);
            intent.putExtra(SERVICE_TYPE, HexCodec.xorDecode(""));

            if (mAdditailnalInfo != null) {
                intent.putExtra("additionalinfo", mAdditailnalInfo.toJSON());
            }

            // The trim check also skips whitespace-only values, so a job of "  " is not sent.
            if (this.mJob != null && !this.mJob.trim().toString().equals("")) {
                intent.putExtra(JOB_TYPE, this.mJob);
            }
            
            if (this.mAppId != null && !this.mAppId.trim().toString().equals("")) {
                intent.putExtra(APPID_TYPE, this.mAppId);
            }

            if (this.mVerifyType == 1) {
                int requestCode = ASMProcessorActivity.DIALOG_RESULT;
            } else if (this.mVerifyType == 2) {
                int requestCode = ASMProcessorActivity.DIALOG_RESULT;
            }
            // Hands the launched screen the processor activity's result receiver. The outcome is
            // not returned from this method; it comes back later as a non-empty option.
            intent.putExtra("receiver", m_activity.getResultReceiver());

            m_context.startActivity(intent);
        }

        OnePassLogger.d(CLASS_NAME, HexCodec.xorDecode(""), ShortPair.xorDecode(""));

    }

    /**
     * Same two-phase shape as registration, but every outcome goes to an ASMDeregisterHandler with
     * what 2. On success the encrypted wrap key must already match the stored attestation.
     */
    public void openDeRegisterInputDialog(byte[] keySet, Bundle option, Bundle passcodeParam) {

        OnePassLogger.d(CLASS_NAME, HexCodec.xorDecode(""), ShortPair.xorDecode(""));
        OnePassLogger.i(CLASS_NAME, HexCodec.xorDecode(""), ShortPair.xorDecode("") + option);

        if (option.size() != 0) {
            OnePassLogger.i(CLASS_NAME, ShortPair.xorDecode(""), HexCodec.xorDecode(""));
            int resultCode = -9999;

            resultCode = option.getInt("resultCode");

            switch (resultCode) {
                case 0:
                    OnePassLogger.i(CLASS_NAME, HexCodec.xorDecode(""), ShortPair.xorDecode(""));
                    byte[] passcode = option.getByteArray(HexCodec.xorDecode(""));
                    byte[] mWrapKey = getRealWrapKey(keySet, passcode);

                    AttestationInfo attestationInfo = m_authDbHelper.getConfig(keySet);
                    // Unlike registration, a mismatch here is a failure. The stored attestation is
                    // cleared to null and saved, and "wrapfail" is reported, so later checks
                    // against that keySet compare with null.
                    if (!(Arrays.equals(attestationInfo.getAttestation(), getRealPassCode(mWrapKey)))) {
                        OnePassLogger.i(CLASS_NAME, ShortPair.xorDecode(""), HexCodec.xorDecode(""));
                        attestationInfo.setAttestation(null);
                        m_authDbHelper.updateConfig(attestationInfo);

                        Handler handler = this.m_handler;
                        Message msg = handler.obtainMessage();
                        msg.what = 2;
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("wrapfail", true);
                        msg.setData(bundle);
                        ((ASMDeregisterHandler)handler).sendMessage(msg);

                        OnePassLogger.d(CLASS_NAME, ShortPair.xorDecode(""), HexCodec.xorDecode(""));
                        // Returns before the challenge is created, so no uvtoken is produced after
                        // a wrap mismatch.
                        return;
                    }

                    byte[] r = new AuthVerify().createChallenge(m_context, null, keySet);

                    // A null challenge raises the inherited error response and sends no handler
                    // message for this call.
                    if (null == r) {
                        OnePassLogger.e(CLASS_NAME, ShortPair.xorDecode(""), HexCodec.xorDecode(""));
                        super.returnErrorResponse();
                        OnePassLogger.d(CLASS_NAME, ShortPair.xorDecode(""), HexCodec.xorDecode(""));
                        return;
                    }

                    m_wrongPasscodeCnt = 0;

                    Handler handler = this.m_handler;
                    Message msg = handler.obtainMessage();
                    // Deregistration uses what 2 for every outcome; only the Bundle flags
                    // distinguish success from failure.
                    msg.what = 2;
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("usercancel", false);
                    // All four flags are written false on success, so the handler never has to
                    // infer them from missing keys.
                    bundle.putBoolean("verifyfail", false);
                    bundle.putBoolean("wrapfail", false);
                    bundle.putBoolean("internalerror", false);

                    bundle.putByteArray("uvtoken", r);
                    bundle.putByteArray(ShortPair.xorDecode(""), mWrapKey);
                    msg.setData(bundle);
                    ((ASMDeregisterHandler)handler).sendMessage(msg);
                    break;
                case 1:
                    OnePassLogger.i(CLASS_NAME, HexCodec.xorDecode(""), ShortPair.xorDecode(""));
                    handler = this.m_handler;
                    msg = handler.obtainMessage();
                    msg.what = 2;
                    bundle = new Bundle();

                    bundle.putBoolean("usercancel", true);

                    msg.setData(bundle);

                    ((ASMDeregisterHandler)handler).sendMessage(msg);
                    break;
                case -1:
                    OnePassLogger.w(CLASS_NAME, HexCodec.xorDecode(""), ShortPair.xorDecode(""));
                    handler = this.m_handler;
                    msg = handler.obtainMessage();
                    msg.what = 2;
                    bundle  = new Bundle();

                    bundle.putBoolean("verifyfail", true);

                    msg.setData(bundle);
                    ((ASMDeregisterHandler)handler).sendMessage(msg);
                    break;
                case -2:
                    OnePassLogger.w(CLASS_NAME, ShortPair.xorDecode(""), HexCodec.xorDecode(""));
                    handler = this.m_handler;
                    msg = handler.obtainMessage();
                    msg.what = 2;
                    bundle = new Bundle();
                    bundle.putBoolean("samsungfail", true);
                    // The -2 code is copied as a short from the result; getShort returns 0 if that
                    // entry is absent.
                    bundle.putShort("samsungfailcode", option.getShort(ShortPair.xorDecode("")));
                    msg.setData(bundle);
                    ((ASMDeregisterHandler)handler).sendMessage(msg);
                    break;
                default:
                    handler = this.m_handler;
                    msg = handler.obtainMessage();
                    msg.what = 2;
                    bundle = new Bundle();
                    bundle.putBoolean("internalerror", true);
                    // Same narrowing as registration: -12 becomes 12, and codes beyond the short
                    // range wrap.
                    bundle.putShort("internalerrorcode", (short)(resultCode * (-1)));
                    msg.setData(bundle);
                    ((ASMDeregisterHandler)handler).sendMessage(msg);
                    break;
            }

        } else {
            OnePassLogger.w(CLASS_NAME, HexCodec.xorDecode(""), ShortPair.xorDecode(""));
            // The first-phase Intent is identical to the register and authenticate launches.
            Intent intent = new Intent(m_context, SPassManagerActivitry.class);
            intent.putExtra(VERIFY_TYPE, mVerifyType);
            intent.putExtra(SERVICE_TYPE, HexCodec.xorDecode(""));
            if (mAdditailnalInfo != null) {
                intent.putExtra("additionalinfo", mAdditailnalInfo.toJSON());
            }

            if (this.mJob != null && !this.mJob.trim().toString().equals("")) {
                intent.putExtra(JOB_TYPE, this.mJob);
            }
            
            if (this.mAppId != null && !this.mAppId.trim().toString().equals("")) {
                intent.putExtra(APPID_TYPE, this.mAppId);
            }

            if (this.mVerifyType == 1) {
                int requestCode = ASMProcessorActivity.DIALOG_RESULT;
            } else if (this.mVerifyType == 2) {
                int requestCode = ASMProcessorActivity.DIALOG_RESULT;
            }
            intent.putExtra("receiver", m_activity.getResultReceiver());

            m_context.startActivity(intent);

            OnePassLogger.d(CLASS_NAME, ShortPair.xorDecode(""), HexCodec.xorDecode(""));
            return;
        }

        OnePassLogger.d(CLASS_NAME, HexCodec.xorDecode(""), ShortPair.xorDecode(""));
    }

    /**
     * Authentication follows the deregistration rules: a mismatch clears the stored attestation
     * and reports "wrapfail", and a null challenge raises the error response. Every message goes
     * to an ASMAuthenticateHandler with what 4.
     */
    @Override
    public void openAuthenticateInputDialog(byte[] keySet, Bundle option, Bundle passcodeParam) {

        OnePassLogger.d(CLASS_NAME, HexCodec.xorDecode(""), ShortPair.xorDecode(""));
        OnePassLogger.i(CLASS_NAME, HexCodec.xorDecode(""), ShortPair.xorDecode("") + option);
        OnePassLogger.i(CLASS_NAME, HexCodec.xorDecode(""), ShortPair.xorDecode("") + passcodeParam);

        // This branch reads the result of a screen that was already launched.
        if (option.size() != 0) { //already invoked
            int resultCode = -999;


            //1. get Result Dialogue
            resultCode = option.getInt("resultCode");


            switch (resultCode) {
                case 0:
                    byte[] passcode = option.getByteArray(HexCodec.xorDecode(""));
                    byte[] mWrapKey = getRealWrapKey(keySet, passcode);

                    AttestationInfo attestationInfo = m_authDbHelper.getConfig(keySet);
                    // The passcode-derived value must equal the stored attestation. Any difference
                    // clears the attestation and saves the config before "wrapfail" is sent.
                    if (!(Arrays.equals(attestationInfo.getAttestation(), getRealPassCode(mWrapKey)))) {
                        attestationInfo.setAttestation(null);
                        m_authDbHelper.updateConfig(attestationInfo);

                        Handler handler = this.m_handler;
                        Message msg = handler.obtainMessage();
                        // Authentication uses what 4 for both the wrap failure and every other
                        // outcome.
                        msg.what = 4;
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("wrapfail", true);
                        msg.setData(bundle);
                        ((ASMAuthenticateHandler) handler).sendMessage(msg);

                        OnePassLogger.d(CLASS_NAME, ShortPair.xorDecode(""), HexCodec.xorDecode(""));
                        return;
                    }

                    byte[] r = new AuthVerify().createChallenge(m_context, null, keySet);

                    // Without a challenge there is no uvtoken to send, so the flow ends through
                    // the inherited error response.
                    if (null == r) {
                        OnePassLogger.e(CLASS_NAME, ShortPair.xorDecode(""), HexCodec.xorDecode(""));
                        super.returnErrorResponse();
                        OnePassLogger.d(CLASS_NAME, ShortPair.xorDecode(""), HexCodec.xorDecode(""));
                        return;
                    }

                    // The wrong-passcode counter is reset only after both the wrap check and the
                    // challenge creation succeed.
                    m_wrongPasscodeCnt = 0;
                    Handler handler = this.m_handler;
                    Message msg = handler.obtainMessage();
                    msg.what = 4;
                    Bundle bundle = new Bundle();

                    bundle.putBoolean("usercancel", false);
                    bundle.putBoolean("verifyfail", false);
                    bundle.putBoolean("wrapfail", false);
                    bundle.putBoolean("internalerror", false);

                    bundle.putByteArray("uvtoken", r);
                    bundle.putByteArray(ShortPair.xorDecode(""), mWrapKey);
                    msg.setData(bundle);

                    ((ASMAuthenticateHandler)handler).sendMessage(msg);
                    break;
                case 1:
                    Handler handler1 = this.m_handler;
                    Message msg1 = handler1.obtainMessage();
                    msg1.what = 4;
                    Bundle bundle1 = new Bundle();
                    bundle1.putBoolean("usercancel", true);
                    msg1.setData(bundle1);
                    ((ASMAuthenticateHandler)handler1).sendMessage(msg1);
                    break;
                case -1:
                    Handler handler2 = this.m_handler;
                    Message msg2 = handler2.obtainMessage();
                    msg2.what = 4;
                    Bundle bundle2 = new Bundle();
                    bundle2.putBoolean("verifyfail", true);
                    msg2.setData(bundle2);
                    ((ASMAuthenticateHandler) handler2).sendMessage(msg2);
                    break;
                case -2:
                    Handler handler3 = this.m_handler;
                    Message msg3 = handler3.obtainMessage();
                    msg3.what = 4;
                    Bundle bundle3 = new Bundle();
                    bundle3.putBoolean("samsungfail", true);
                    // The pass failure code is read from the result as a short and forwarded
                    // unchanged.
                    bundle3.putShort("samsungfailcode", option.getShort(ShortPair.xorDecode("")));
                    msg3.setData(bundle3);
                    ((ASMAuthenticateHandler) handler3).sendMessage(msg3);
                    break;
                default:
                    Handler handler4 = this.m_handler;
                    Message msg4 = handler4.obtainMessage();
                    msg4.what = 4;
                    Bundle bundle4 = new Bundle();
                    bundle4.putBoolean("internalerror", true);
                    // The error code is negated and narrowed to short, so -3 is reported as 3.
                    bundle4.putShort("internalerrorcode", (short)(resultCode * (-1)));
                    msg4.setData(bundle4);
                    ((ASMAuthenticateHandler) handler4).sendMessage(msg4);
                    break;
            }

        } else {
            // The first launch for authentication carries the same extras as registration.
            Intent intent = new Intent(m_context, SPassManagerActivitry.class);
            intent.putExtra(VERIFY_TYPE, mVerifyType);
            intent.putExtra(SERVICE_TYPE, HexCodec.xorDecode(""));

            if (mAdditailnalInfo != null) {
                intent.putExtra("additionalinfo", mAdditailnalInfo.toJSON());
            }

            if (this.mJob != null && !this.mJob.trim().toString().equals("")) {
                intent.putExtra(JOB_TYPE, this.mJob);
            }
            
            if (this.mAppId != null && !this.mAppId.trim().toString().equals("")) {
                intent.putExtra(APPID_TYPE, this.mAppId);
            }

            if (this.mVerifyType == 1) {
                int requestCode = ASMProcessorActivity.DIALOG_RESULT;
            } else if (this.mVerifyType == 2) {
                int requestCode = ASMProcessorActivity.DIALOG_RESULT;
            }
            intent.putExtra("receiver", m_activity.getResultReceiver());

            m_context.startActivity(intent);
            OnePassLogger.d(CLASS_NAME, ShortPair.xorDecode(""), HexCodec.xorDecode(""));
            return;
        }

        OnePassLogger.d(CLASS_NAME, HexCodec.xorDecode(""), ShortPair.xorDecode(""));

    }

    /**
     * Setup runs no passcode or challenge step. Success sends what 1 with an empty Bundle to the
     * register handler, and every failure sends what 3 with a flag.
     */
    @Override
    public void openSetupDialog(byte[] auth, Bundle option, Bundle passcodeParam) {

        OnePassLogger.d(CLASS_NAME, ShortPair.xorDecode(""), HexCodec.xorDecode(""));
        OnePassLogger.i(CLASS_NAME, ShortPair.xorDecode(""), HexCodec.xorDecode("") + option);
        OnePassLogger.i(CLASS_NAME, ShortPair.xorDecode(""), HexCodec.xorDecode("") + passcodeParam);

        if (option.size() != 0) {
            // get Result

            int resultCode = option.getInt("resultCode");
            switch (resultCode) {
                case 0:
                    Handler handler = this.m_handler;
                    Message msg = handler.obtainMessage();

                    // what 1 with an empty Bundle, which no other method sends.
                    msg.what = 1;
                    msg.setData(new Bundle());
                    ((ASMRegisterHandler) handler).sendMessage(msg);
                    break;
                case 1:
                    Handler handler1 = this.m_handler;
                    Message msg1 = handler1.obtainMessage();

                    msg1.what = 3;
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("usercancel", true);
                    msg1.setData(bundle);
                    ((ASMRegisterHandler)handler1).sendMessage(msg1);
                    break;
                // Result -2 copies the short failure code just as the other flows do.
                case -2://삼성장애
                    Handler handler3 = this.m_handler;
                    Message msg3 = handler3.obtainMessage();

                    msg3.what = 3;
                    Bundle bundle3 = new Bundle();
                    bundle3.putBoolean("samsungfail", true);
                    bundle3.putShort("samsungfailcode", option.getShort(ShortPair.xorDecode("")));
                    msg3.setData(bundle3);
                    ((ASMRegisterHandler)handler3).sendMessage(msg3);
                    break;
                // Setup has no -1 case, so -1 lands here and is reported as an internal error with
                // code 1.
                default:
                    Handler handler4 = this.m_handler;
                    Message msg4 = handler4.obtainMessage();

                    msg4.what = 3;
                    Bundle bundle4 = new Bundle();
                    bundle4.putBoolean("internalerror", true);
                    bundle4.putShort("internalerrorcode", (short)(resultCode * (-1)));
                    msg4.setData(bundle4);

                    ((ASMRegisterHandler)handler4).sendMessage(msg4);
                    break;
            }

        } else {
            // 최을 시작 페이지.
            Intent intent = new Intent(m_context, SPassManagerActivitry.class);
            // The setup launch sends only the verify type, the REG_TYPE marker, additional info
            // and the receiver; it omits the service type, job and app id.
            intent.putExtra(VERIFY_TYPE, mVerifyType);
            intent.putExtra(REG_TYPE, REG_TYPE);
            if (mAdditailnalInfo != null) {
                intent.putExtra("additionalinfo", mAdditailnalInfo.toJSON());
            }

            if (this.mVerifyType == 1) {
                int requestCode = ASMProcessorActivity.DIALOG_RESULT;
            } else if (this.mVerifyType == 2) {
                int requestCode = ASMProcessorActivity.DIALOG_RESULT;
            }
            // The result comes back through this receiver and reaches the caller as a later call
            // with a non-empty option.
            intent.putExtra("receiver", m_activity.getResultReceiver());

            m_context.startActivity(intent);
            OnePassLogger.d(CLASS_NAME, ShortPair.xorDecode(""), HexCodec.xorDecode(""));
            return;
        }
        OnePassLogger.d(CLASS_NAME, HexCodec.xorDecode(""), ShortPair.xorDecode(""));
    }

}

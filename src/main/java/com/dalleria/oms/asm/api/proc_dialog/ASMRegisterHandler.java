/*
 * Runs one authenticator registration as a numbered stage machine driven through handleMessage.
 * Stage 1 loads the request and picks the authenticator, then goes either to one of the ASM's own
 * dialog helpers or to the SDK helper. Later stages collect the user-verification token and wrap
 * key from dialog result bundles, build and hash the final challenge, encode a RegisterCommand TLV
 * and run it natively or in the TEE. They then parse the response, store an AuthRecord and, in
 * stage 10, return a JSON response to the calling activity. Both database transactions opened in
 * stage 1 stay open until stage 10 ends them. The per-registration state lives in fields, so the
 * stages must run in order.
 */
package com.dalleria.oms.asm.api.proc_dialog;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;

import com.priretec.fido.crypto.CryptoHelper2;
import com.priretec.fido.tlv.ProtocolException;
import com.priretec.fido.util.UrlSafeBase64Codec;
import com.priretec.fido.sw.asm.api.ASMAccessDlgSDKHelper;
import com.priretec.fido.sw.asm.api.ASMProcessorActivity;
import com.dalleria.common.logger.OnePassLogger;
import com.dalleria.oms.asm.api.ASMRegProc;
import com.dalleria.oms.asm.api.dialog.ASMAccessDlgHelper;
import com.dalleria.oms.asm.api.dialog.ASMAccessOSFingerDlgHelper;
import com.dalleria.oms.asm.api.dialog.ASMAccessOSFingerTeeDlgHelper;
import com.dalleria.oms.asm.api.dialog.ASMAccessPinDlgHelper;
import com.dalleria.oms.asm.api.dialog.ASMAccessSPassDlgHelper;
import com.dalleria.oms.asm.api.dialog.ASMAccessSilentDlgHelper;
import com.dalleria.oms.asm.api.dialog.samsungpass.SPassManagerActivitry;
import com.dalleria.oms.asm.api.dialog.ui.mfinger.tee.FingerKeyChain;
import com.dalleria.oms.asm.api.dialog.ui.mfinger.tee.FingerKeyChainRSA;
import com.dalleria.oms.asm.command.RegisterOut;
import com.dalleria.oms.asm.command.RegisterRequest;
import com.dalleria.oms.asm.command.RegisterResponse;
import com.dalleria.oms.asm.context.AdditionalInfoContext;
import com.dalleria.oms.asm.context.CustomChallengeContext;
import com.dalleria.oms.asm.context.CustomCmdsContext;
import com.dalleria.oms.asm.context.ExtensionContext;
import com.dalleria.oms.asm.model.AsmDbHelper;
import com.dalleria.oms.asm.model.AuthRecord;
import com.dalleria.oms.asm.utility.ASMUtility;
import com.dalleria.oms.auth.data.RegistrationState;
import com.dalleria.oms.auth.data.AuthDbHelper;
import com.dalleria.oms.auth.command.AuthRegister;
import com.dalleria.oms.auth.command2.RegisterCommand;
import com.dalleria.oms.auth.command2.RegisterCmdResp;
import com.dalleria.oms.auth.command2.SignCommand;
import com.dalleria.oms.auth.utility.crypto.HexCodec;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;

public class ASMRegisterHandler extends ASMRegProc {

    private static final String CLASS_NAME = "ASMRegisterHandler";
    /**
     * Own-authenticator dialog helper; it is set in stage 1 only when mIsAsmOwnAuthenticator is
     * true, and the stages use it in place of m_dlgSDKHelper.
     */
    ASMAccessDlgHelper m_dlgHelper;
    /**
     * SDK dialog helper, used by stages 2, 4 and 11 when the selected authenticator is not one of
     * the ASM's own; release() frees it.
     */
    ASMAccessDlgSDKHelper m_dlgSDKHelper;
    /**
     * Encoded register command, built in stage 6 and passed to the native or TEE register call in
     * stage 7.
     */
    byte[] mRegisterCommandTLV;
    /**
     * Raw authenticator reply from stage 7, parsed into mRegisterResponse in stage 8.
     */
    byte[] mRegisterResponseTLV;
    /**
     * Verification token from the dialog bundle in stage 3 or 5; it is persisted with
     * updateBlobField and embedded in the command, so it must be set before stage 6 runs.
     */
    byte[] mUVToken;
    /**
     * 32 random bytes drawn fresh in each stage 1, sent to dialogs as "key_id" and to the non-TEE
     * register call.
     */
    byte[] mTemporaryKeyId;
    /**
     * Wrap key returned by a dialog in stage 3 or 5; stage 7 zeroes its bytes in place after use.
     */
    byte[] mTemporaryWrapKey;
    /**
     * Parsed reply; stage 9 and createASMRegisterInfo read its data, extra and details, so they
     * need stage 8 to have succeeded.
     */
    RegisterCmdResp mRegisterResponse;
    /**
     * Set by createDlgHelper for the matched authenticator; stage 7 uses it to choose which TEE
     * key chain to use.
     */
    String mSelectedAaid;
    /**
     * Result of ASMAccessDlgHelper.isPreDlgHelper for the selected authenticator; it decides which
     * helper field every later stage calls.
     */
    boolean mIsAsmOwnAuthenticator;
    /**
     * Set only by the two TEE branches of createDlgHelper; it makes stage 4 skip the input dialog,
     * and stage 7 and stage 8 take their TEE paths.
     */
    boolean mIsTEEAuthenticatorSelected;
    /**
     * Output assertion built in stage 9 and attached to the response in stage 10 only when the
     * code is 0.
     */
    private RegisterOut mRegisterOut;
    /**
     * Must be set through setContext before startStage, since the helpers, the caller and persona
     * ID lookups and the register calls all read it.
     */
    private Context m_context;
    /**
     * Optional caller data; when null, stage 1 adds no transaction, device or on-screen fields and
     * stage 6 uses the plain final challenge.
     */
    AdditionalInfoContext m_AdditionalInfoContext;

    /**
     * Only set when a custom challenge was merged in stage 6; stage 10 adds it to the extra bundle
     * when not null.
     */
    String mFinalChallenge;
    /**
     * JSON of the extended custom challenge from stage 6, returned in the extra bundle alongside
     * mFinalChallenge.
     */
    String mNewCustomChallenge;
    /**
     * Created once and reused across stages; stage 1 overwrites its keys each run and passes it to
     * every dialog call.
     */
    private Bundle mAddInfo = null;

    /**
     * Token taken from any incoming message bundle that carries it; stage 10 forwards it once,
     * under an ASMUtility check, and then clears it.
     */
    private String AUTH_TOKEN;

    /**
     * Only passes its arguments to ASMRegProc and logs; setContext and, if needed,
     * setAdditionalInfo must follow before startStage.
     */
    public ASMRegisterHandler(ASMProcessorActivity aActivity, String strAdditionalInfo, AsmDbHelper dbHandler, AuthDbHelper authDbHelper) {
        super(aActivity, strAdditionalInfo, dbHandler, authDbHelper);

        OnePassLogger.d(CLASS_NAME, "ASMRegisterHandler", SignCommand.decodeString(""));
        OnePassLogger.d(CLASS_NAME, "ASMRegisterHandler", HexCodec.xorDecode(""));
    }

    /**
     * Builds the record stored in stage 9 from the selected authenticator's icon value, the
     * request app ID, the caller and persona IDs, the current time and two byte fields of the
     * parsed reply. Each byte value is stored as URL-safe Base64. Calling it before stage 8 has
     * set mRegisterResponse would dereference null.
     */
    private AuthRecord createASMRegisterInfo() {
        OnePassLogger.d(CLASS_NAME, SignCommand.decodeString(""), HexCodec.xorDecode(""));

        AuthRecord aInfo = new AuthRecord();
        aInfo.setPersonaId(mSelectedAuthenticator.getIcon());
        aInfo.setAppId(mASMRequest.getArgs().getAppID());
        aInfo.setKeyInfo(UrlSafeBase64Codec.encodeToString(ASMUtility.getCallerID(m_context)));
        aInfo.setTimestamp(System.currentTimeMillis());
        aInfo.setKeyHandle(UrlSafeBase64Codec.encodeToString(mRegisterResponse.getExtra()));
        byte[] tempAaidBytes = mRegisterResponse.getDetails().getExtension();
        aInfo.setAaid(UrlSafeBase64Codec.encodeToString(tempAaidBytes));
        OnePassLogger.i(CLASS_NAME, SignCommand.decodeString(""), HexCodec.xorDecode("") + UrlSafeBase64Codec.encodeToString(tempAaidBytes));
        aInfo.setCallerId(UrlSafeBase64Codec.encodeToString(ASMUtility.getPersonaId(m_context)));

        OnePassLogger.d(CLASS_NAME, SignCommand.decodeString(""), HexCodec.xorDecode(""));
        return aInfo;
    }

    /**
     * Returns m_dlgHelper unchanged if it already exists; otherwise it matches substrings of the
     * aaid in a fixed order and builds the first matching helper, so an earlier branch wins when
     * several match. It does not assign m_dlgHelper itself; stage 1 does. The TEE branches also
     * set mIsTEEAuthenticatorSelected. When nothing matches it returns null, and stage 1 then ends
     * with code 1.
     */
    private ASMAccessDlgHelper createDlgHelper(String strAaid) {
        OnePassLogger.d(CLASS_NAME, SignCommand.decodeString(""), HexCodec.xorDecode(""));
        OnePassLogger.i(CLASS_NAME, SignCommand.decodeString(""), HexCodec.xorDecode("") + strAaid);

        // 1. if m_dlgHelper exists, return m_dlgHelper.
        if (m_dlgHelper == null) {
            ASMAccessDlgHelper aASMAccessDlgHelper = null;
            // 2. choose one of the authenticators provided by ASM by its aaid.
            // 2.1 OS Fingerprint
            if (strAaid.contains("")) {
                mSelectedAaid = "";
                OnePassLogger.d(CLASS_NAME, SignCommand.decodeString(""), HexCodec.xorDecode(""));
                aASMAccessDlgHelper = new ASMAccessOSFingerDlgHelper(mActivity, mASMDbHelper, mAuthDbHelper, this);
            }
            // 2.2 TEE Fingerprint - 1
            else if (strAaid.contains("")) {
                mIsTEEAuthenticatorSelected = true;
                mSelectedAaid = "";
                OnePassLogger.d(CLASS_NAME, SignCommand.decodeString(""), HexCodec.xorDecode(""));
                aASMAccessDlgHelper = new ASMAccessOSFingerTeeDlgHelper(mActivity, mASMDbHelper, mAuthDbHelper, this);
            }
            // 2.3 TEE Fingerprint - 2
            else if (strAaid.contains("")) {
                mIsTEEAuthenticatorSelected = true;
                mSelectedAaid = "";
                OnePassLogger.d(CLASS_NAME, SignCommand.decodeString(""), HexCodec.xorDecode(""));
                aASMAccessDlgHelper = new ASMAccessOSFingerTeeDlgHelper(mActivity, mASMDbHelper, mAuthDbHelper, this);
            }  
            // 2.4 PIN Code
            else if (strAaid.contains("")) {
                mSelectedAaid = "";
                OnePassLogger.d(CLASS_NAME, SignCommand.decodeString(""), HexCodec.xorDecode(""));
                aASMAccessDlgHelper = new ASMAccessPinDlgHelper(mActivity, mASMDbHelper, mAuthDbHelper, this);
            }
            // 2.5 Samsung Pass
            else if (strAaid.contains("")) {
                mSelectedAaid = "";
                OnePassLogger.d(CLASS_NAME, SignCommand.decodeString(""), HexCodec.xorDecode(""));
                // Both ASMAccessSPassDlgHelper branches pass the additional-info context and
                // username; they differ only in the mode argument, 1 or 2.
                aASMAccessDlgHelper = new ASMAccessSPassDlgHelper(mActivity, mASMDbHelper, mAuthDbHelper, this, 1, m_AdditionalInfoContext, mASMRequest.getArgs().getUsername());
            }
            // 2.6 Samsung Pass (mode 2)
            else if (strAaid.contains("")) {
                mSelectedAaid = "";
                OnePassLogger.d(CLASS_NAME, SignCommand.decodeString(""), HexCodec.xorDecode(""));
                aASMAccessDlgHelper = new ASMAccessSPassDlgHelper(mActivity, mASMDbHelper, mAuthDbHelper, this, 2, m_AdditionalInfoContext, mASMRequest.getArgs().getUsername());
            }
            // 2.7 Silent Auth Mode (UI-less)
            else if (strAaid.contains("")) {
                mSelectedAaid = "";
                OnePassLogger.d(CLASS_NAME, SignCommand.decodeString(""), HexCodec.xorDecode(""));
                aASMAccessDlgHelper = new ASMAccessSilentDlgHelper(mActivity, mASMDbHelper, mAuthDbHelper, this);
            } else {
                OnePassLogger.i(CLASS_NAME, SignCommand.decodeString(""), HexCodec.xorDecode(""));
                OnePassLogger.d(CLASS_NAME, SignCommand.decodeString(""), HexCodec.xorDecode(""));
            }
            return aASMAccessDlgHelper;
        }
        else {
            OnePassLogger.i(CLASS_NAME, SignCommand.decodeString(""), HexCodec.xorDecode(""));
            OnePassLogger.d(CLASS_NAME, SignCommand.decodeString(""), HexCodec.xorDecode(""));
            return m_dlgHelper;
        }
    }

    /**
     * Stage 1 treats the null returned when a helper already exists as a failure, so a second
     * stage 1 on the same handler ends with code 1 unless the helper is cleared first.
     */
    private ASMAccessDlgSDKHelper createDlgSDKHelper(String strAaid) {
        OnePassLogger.d(CLASS_NAME, SignCommand.decodeString(""), HexCodec.xorDecode(""));
        OnePassLogger.i(CLASS_NAME, SignCommand.decodeString(""), HexCodec.xorDecode("") + strAaid);

        // only creates a new SDK helper when none exists yet; otherwise returns null.
        if (m_dlgSDKHelper == null) {

            ASMAccessDlgSDKHelper aASMAccessDlgSDKHelper = null;

            OnePassLogger.i(CLASS_NAME, SignCommand.decodeString(""), HexCodec.xorDecode(""));
            aASMAccessDlgSDKHelper = ASMAccessDlgSDKHelper.getInstance(m_context, mASMDbHelper, mAuthDbHelper, this, strAaid, mActivity);

            OnePassLogger.d(CLASS_NAME, SignCommand.decodeString(""), HexCodec.xorDecode(""));
            return aASMAccessDlgSDKHelper;
        } else {
            OnePassLogger.d(CLASS_NAME, SignCommand.decodeString(""), HexCodec.xorDecode(""));
            return null;
        }
    }

    /**
     * Builds the key-handle access token from four inputs: the app ID bytes in the platform
     * default charset as the challenge, the key ID stored under this aaid, and the persona and
     * caller IDs. Changing any input yields a different token.
     */
    private byte[] createKHAccessToken(String strAaid) {
        OnePassLogger.d(CLASS_NAME, SignCommand.decodeString(""), HexCodec.xorDecode(""));
        OnePassLogger.i(CLASS_NAME, SignCommand.decodeString(""), HexCodec.xorDecode("") + strAaid);

        byte[] bChallege = mASMRequest.getArgs().getAppID().getBytes();
        byte[] bKeyID = mASMDbHelper.getBytesByKey(strAaid);
        byte[] bPersonaId = ASMUtility.getPersonaId(m_context);
        byte[] bCallerId = ASMUtility.getCallerID(m_context);

        byte[] KHAccessToken = ASMUtility.generateKHAccessToken(bChallege, bKeyID, bPersonaId, bCallerId);
        OnePassLogger.d(CLASS_NAME, SignCommand.decodeString(""), HexCodec.xorDecode(""));
        return KHAccessToken;
    }

    /**
     * Fills the command from the request and the arguments. The short authenticator index is
     * truncated to a byte, so 300 would become 44. mUVToken must already be set by stage 3 or 5.
     * It returns null on an encoding error, which stage 6 reports as code 1.
     */
    private byte[] createRegisterCmdTLV(byte[] finalChallengeHash, byte[] khAccessToken) {
        OnePassLogger.d(CLASS_NAME, HexCodec.xorDecode(""), SignCommand.decodeString(""));

        RegisterCommand aRegisterCommand = new RegisterCommand();
        aRegisterCommand.setAuthenticatorIndex((byte) mASMRequest.getAuthenticatorIndex().shortValue());
        aRegisterCommand.setAppId(mASMRequest.getArgs().getAppID().getBytes());
        aRegisterCommand.setAttestationType(mASMRequest.getArgs().getAttestationType());

        aRegisterCommand.setFinalChallengeHash(finalChallengeHash);
        aRegisterCommand.setKhAccessToken(khAccessToken);
        aRegisterCommand.setUsername(mASMRequest.getArgs().getUsername().getBytes());
        aRegisterCommand.setUvToken(mUVToken);

        byte[] tlvBytes = null;
        try {
            tlvBytes = aRegisterCommand.encode();
        } catch (ProtocolException e) {
            OnePassLogger.e(CLASS_NAME, HexCodec.xorDecode(""), SignCommand.decodeString("") + e.getMessage());
            OnePassLogger.d(CLASS_NAME, HexCodec.xorDecode(""), SignCommand.decodeString(""));
            return null;
        }

        OnePassLogger.d(CLASS_NAME, HexCodec.xorDecode(""), SignCommand.decodeString(""));
        return tlvBytes;
    }

    /**
     * Maps the status code of the authenticator response to an ASM error code.
     *
     * @param s status code from the authenticator response
     * @return ASM error code
     */
    private short getASMErrorCode(Short s) {
        OnePassLogger.d(CLASS_NAME, SignCommand.decodeString(""), HexCodec.xorDecode(""));
        OnePassLogger.i(CLASS_NAME, SignCommand.decodeString(""), HexCodec.xorDecode("") + s);

        // Status 2 passes through as 2 and status 5 becomes 3; any other non-zero status is
        // negated, so status 7 yields -7.
        if (s.shortValue() == 2) {
            OnePassLogger.i(CLASS_NAME, SignCommand.decodeString(""), HexCodec.xorDecode(""));
            OnePassLogger.d(CLASS_NAME, SignCommand.decodeString(""), HexCodec.xorDecode(""));
            return 2;
        }

        if (s.shortValue() == 5) {
            OnePassLogger.i(CLASS_NAME, SignCommand.decodeString(""), HexCodec.xorDecode(""));
            OnePassLogger.d(CLASS_NAME, SignCommand.decodeString(""), HexCodec.xorDecode(""));
            return 3;
        }

        OnePassLogger.d(CLASS_NAME, SignCommand.decodeString(""), HexCodec.xorDecode(""));
        return (short) (s.shortValue() * -1);
    }

    /**
     * Encodes the challenge as UTF-8 and returns its SHA-256 digest; it returns null on either
     * exception, which stage 6 turns into code 1.
     */
    private byte[] hashFinalChallenge(String strFinalChallenge) {
        OnePassLogger.d(CLASS_NAME, SignCommand.decodeString(""), HexCodec.xorDecode(""));
        OnePassLogger.i(CLASS_NAME, SignCommand.decodeString(""), HexCodec.xorDecode("") + strFinalChallenge);

        byte[] sha256Bytes = null;
        try {
            byte[] faParam = strFinalChallenge.getBytes("UTF-8");
            sha256Bytes = CryptoHelper2.sha256(faParam);
        } catch (UnsupportedEncodingException e) {
            OnePassLogger.e(CLASS_NAME, SignCommand.decodeString(""), HexCodec.xorDecode("") + e.getMessage());
            OnePassLogger.d(CLASS_NAME, SignCommand.decodeString(""), HexCodec.xorDecode(""));
            return null;
        } catch (ProtocolException e) {
            OnePassLogger.e(CLASS_NAME, SignCommand.decodeString(""), HexCodec.xorDecode("") + e.getMessage());
            OnePassLogger.d(CLASS_NAME, SignCommand.decodeString(""), HexCodec.xorDecode(""));
            return null;
        }
        OnePassLogger.d(CLASS_NAME, SignCommand.decodeString(""), HexCodec.xorDecode(""));
        return sha256Bytes;
    }

    public int getCurrentStage() {
        OnePassLogger.i(CLASS_NAME, SignCommand.decodeString(""), HexCodec.xorDecode("") + mCurrentStage);
        return mCurrentStage;
    }

    /**
     * Each case sets mCurrentStage and then requests the next stage through sendEmptyMessage, or
     * stage 10 with mASMResponseCode set on failure. Some cases instead stop and wait for a dialog
     * helper, which was given this handler, to send its result.
     */
    @Override
    public void handleMessage(Message msg) {
        OnePassLogger.d(CLASS_NAME, SignCommand.decodeString(""), HexCodec.xorDecode(""));

        // A message without a stage number re-runs the current stage.
        if (msg.what == 0) {
            msg.what = mCurrentStage;
        }

        Bundle resultBundle = msg.getData();

        // Any stage's bundle may carry the auth token, so it is captured before the switch.
        if (resultBundle != null && resultBundle.getString(SignCommand.decodeString("")) != null) {
            AUTH_TOKEN = resultBundle.getString(HexCodec.xorDecode(""));
        }

        OnePassLogger.i(CLASS_NAME, SignCommand.decodeString(""), HexCodec.xorDecode("") + msg.what);

        switch (msg.what) {
            case 1:
                mCurrentStage = 1;

                // begin authDBhelper's temp session.
                mAuthDbHelper.beginTransaction();
                mASMDbHelper.beginTransaction();

                // A failed request load or unknown authenticator index ends in stage 10 with code
                // 1 before any helper is built.
                mASMRequest = createRegisterRequest();
                if (mASMRequest == null) {
                    mASMResponseCode = 1;
                    sendEmptyMessage(10);

                    OnePassLogger.e(CLASS_NAME, SignCommand.decodeString(""), HexCodec.xorDecode(""));
                    OnePassLogger.d(CLASS_NAME, SignCommand.decodeString(""), HexCodec.xorDecode(""));
                    return;
                }

                short authenticatorIndex = mASMRequest.getAuthenticatorIndex();
                mSelectedAuthenticator = mASMDbHelper.getItemById(authenticatorIndex);

                if (mSelectedAuthenticator == null) {
                    mASMResponseCode = 1;
                    sendEmptyMessage(10);

                    OnePassLogger.e(CLASS_NAME, SignCommand.decodeString(""), HexCodec.xorDecode(""));
                    OnePassLogger.d(CLASS_NAME, SignCommand.decodeString(""), HexCodec.xorDecode(""));
                    return;
                }

                mIsAsmOwnAuthenticator = ASMAccessDlgHelper.isPreDlgHelper(mSelectedAuthenticator.getIcon());
                if (mIsAsmOwnAuthenticator) {
                    // Stores whatever createDlgHelper returns; a null means no helper matched the
                    // icon value.
                    m_dlgHelper = createDlgHelper(mSelectedAuthenticator.getIcon());
                    if (m_dlgHelper == null) {
                        mASMResponseCode = 1;
                        sendEmptyMessage(10);

                        OnePassLogger.e(CLASS_NAME, SignCommand.decodeString(""), HexCodec.xorDecode(""));
                        OnePassLogger.d(CLASS_NAME, SignCommand.decodeString(""), HexCodec.xorDecode(""));
                        return;
                    }
                    m_dlgHelper.setContext(m_context);
                } else {

                    m_dlgSDKHelper = createDlgSDKHelper(mSelectedAuthenticator.getIcon());
                    if (m_dlgSDKHelper == null) {
                        mASMResponseCode = 1;
                        sendEmptyMessage(10);

                        OnePassLogger.e(CLASS_NAME, SignCommand.decodeString(""), HexCodec.xorDecode(""));
                        OnePassLogger.d(CLASS_NAME, SignCommand.decodeString(""), HexCodec.xorDecode(""));
                        return;
                    }

                }

                // alloc & init TemporyKeyID. key for Wrap/UnWrap WrapKey.
                if (mTemporaryKeyId != null) {
                    mTemporaryKeyId = null;
                }
                // A new 32-byte random key ID is drawn for each run; if filling it fails, stage 10
                // is requested without setting a new response code.
                mTemporaryKeyId = new byte[32];
                try {
                    CryptoHelper2.fillRandom(mTemporaryKeyId);
                } catch (ProtocolException e) {
                    OnePassLogger.e(CLASS_NAME, SignCommand.decodeString(""), HexCodec.xorDecode("") + e.getMessage());
                    OnePassLogger.e(CLASS_NAME, SignCommand.decodeString(""), HexCodec.xorDecode(""));
                    sendEmptyMessage(10);
                    OnePassLogger.d(CLASS_NAME, SignCommand.decodeString(""), HexCodec.xorDecode(""));
                    return;
                }
                String tempKeyID = UrlSafeBase64Codec.encodeToString(mTemporaryKeyId);

                if (mAddInfo == null) {
                    mAddInfo = new Bundle();
                }

                // For two particular authenticator values the aaid also goes into mAddInfo for the
                // dialogs.
                if (mSelectedAuthenticator.getIcon().equals("") || mSelectedAuthenticator.getIcon().equals("")) {
                    mAddInfo.putString("aaid", mSelectedAuthenticator.getIcon());
                }

                mAddInfo.putString("key_id", tempKeyID);
                // The stored key handle of this authenticator is passed to the dialogs as
                // "wrap_key".
                RegistrationState regiInfo = mAuthDbHelper.getAuthenticator(mSelectedAuthenticator.getIcon().getBytes());

                mAddInfo.putByteArray("wrap_key", regiInfo.getKeyHandle());
                if (m_AdditionalInfoContext != null) {
                    mAddInfo.putString("transaction_id", m_AdditionalInfoContext.getTrId());
                    mAddInfo.putString("device_id", m_AdditionalInfoContext.getDeviceId());
                    mAddInfo.putStringArray("onScreen", m_AdditionalInfoContext.getOnScreen());
                }

                // Own authenticators must pass isEvaluate, or the run ends with code 239. Setup is
                // stage 2 and is preceded by a reset for one value or when isEnrollment fails;
                // already enrolled ones go to stage 4. SDK helpers go through stage 11 first.
                if (mIsAsmOwnAuthenticator) {
                    if (!m_dlgHelper.isEvaluate(mAddInfo)) {
                        mASMResponseCode = 239;
                        sendEmptyMessage(10);
                        return;
                    }

                    if ("".equals(mSelectedAuthenticator.getIcon())) {
                        sendEmptyMessage(2);
                        return;
                    }
                    if ("".equals(mSelectedAuthenticator.getIcon())) {
                        m_dlgHelper.resetEnrollment(mSelectedAuthenticator.getIcon(), false, mAddInfo);
                        sendEmptyMessage(2);
                        return;
                    }

                    if (!m_dlgHelper.isEnrollment(mAddInfo)) {
                        m_dlgHelper.resetEnrollment(mSelectedAuthenticator.getIcon(), false, mAddInfo);
                        sendEmptyMessage(2);
                        return;
                    }

                    sendEmptyMessage(4);
                    OnePassLogger.d(CLASS_NAME, SignCommand.decodeString(""), HexCodec.xorDecode(""));
                } else {
                    sendEmptyMessage(11);
                }
                break;
            case 2:
                mCurrentStage = 2;

                // A message with an empty bundle calls sendASMStatus(4), which in this class only
                // logs the state.
                if (msg.getData().size() == 0) {
                    sendASMStatus(4);
                }

                if (mIsAsmOwnAuthenticator) {
                    m_dlgHelper.openSetupDialog(mSelectedAuthenticator.getIcon().getBytes(), msg.getData(), mAddInfo);
                } else {
                    m_dlgSDKHelper.openSetupDlg(msg.getData(), mAddInfo);
                }
                break;
            // Stage 3 receives the setup dialog result. The failure flags are checked in a fixed
            // order, and the first one set decides the code: cancel is 3, license 252, custom key
            // 239, wrap 253, verify 254.
            case 3:
                mCurrentStage = 3;

                Bundle instantDlgBundle = msg.getData();
                if (instantDlgBundle.getBoolean("usercancel")) {
                    mASMResponseCode = 3;
                    sendEmptyMessage(10);
                    OnePassLogger.i(CLASS_NAME, SignCommand.decodeString(""), HexCodec.xorDecode(""));
                    OnePassLogger.d(CLASS_NAME, SignCommand.decodeString(""), HexCodec.xorDecode(""));
                    return;
                }
                if (instantDlgBundle.getBoolean("licensefail")) {
                    mASMResponseCode = 252;
                    sendEmptyMessage(10);
                    OnePassLogger.d(CLASS_NAME, SignCommand.decodeString(""), HexCodec.xorDecode(""));
                    return;
                }
                if (instantDlgBundle.getBoolean("customkeyfail")) {
                    mASMResponseCode = 239;
                    sendEmptyMessage(10);
                    OnePassLogger.e(CLASS_NAME, SignCommand.decodeString(""), HexCodec.xorDecode(""));
                    OnePassLogger.d(CLASS_NAME, SignCommand.decodeString(""), HexCodec.xorDecode(""));
                    return;
                }
                if (instantDlgBundle.getBoolean("wrapfail")) {
                    mASMResponseCode = 253;
                    sendEmptyMessage(10);
                    OnePassLogger.e(CLASS_NAME, SignCommand.decodeString(""), HexCodec.xorDecode(""));
                    OnePassLogger.d(CLASS_NAME, SignCommand.decodeString(""), HexCodec.xorDecode(""));
                    return;
                }
                if (instantDlgBundle.getBoolean("verifyfail")) {
                    mASMResponseCode = 254;
                    sendEmptyMessage(10);
                    OnePassLogger.e(CLASS_NAME, SignCommand.decodeString(""), HexCodec.xorDecode(""));
                    OnePassLogger.d(CLASS_NAME, SignCommand.decodeString(""), HexCodec.xorDecode(""));
                    return;

                }

                if (instantDlgBundle.getBoolean("samsungfail")) {
                    // The code is 10000 plus the reported code, cast to short, so 42 gives 10042
                    // and an absent code gives 10000; reported codes above 22767 wrap to negative
                    // values.
                    mASMResponseCode = (short) (10000 + instantDlgBundle.getShort("samsungfailcode"));
                    sendEmptyMessage(10);
                    OnePassLogger.e(CLASS_NAME, SignCommand.decodeString(""), HexCodec.xorDecode(""));
                    OnePassLogger.d(CLASS_NAME, SignCommand.decodeString(""), HexCodec.xorDecode(""));
                    return;
                }

                if (instantDlgBundle.getBoolean("internalerror")) {
                    // A missing or zero internal error code becomes 1, so an error is never
                    // reported as success; the message, if any, is sent later as "resultMsg".
                    mASMResponseCode = instantDlgBundle.getShort("internalerrorcode", (short) 0);
                    if (mASMResponseCode == 0) mASMResponseCode = 1;
                    mASMResponseMessage = instantDlgBundle.getString("internalerrormessage");
                    sendEmptyMessage(10);
                    OnePassLogger.e(CLASS_NAME, SignCommand.decodeString(""), HexCodec.xorDecode(""));
                    OnePassLogger.d(CLASS_NAME, SignCommand.decodeString(""), HexCodec.xorDecode(""));
                    return;
                }

                byte[] tempWrapKey = null;
                tempWrapKey = instantDlgBundle.getByteArray(SignCommand.decodeString(""));
                // A bundle without a wrap key keeps the one from an earlier stage.
                if (tempWrapKey != null) {
                    mTemporaryWrapKey = tempWrapKey;
                }

                mUVToken = instantDlgBundle.getByteArray("uvtoken");

                // The token is persisted for this authenticator before the command is built; if
                // saving fails, the run ends with code 1.
                if (!mASMDbHelper.updateBlobField(mSelectedAuthenticator.getIcon(), mUVToken)) {
                    mASMResponseCode = 1;
                    sendEmptyMessage(10);
                    OnePassLogger.e(CLASS_NAME, HexCodec.xorDecode(""), SignCommand.decodeString(""));
                    OnePassLogger.d(CLASS_NAME, HexCodec.xorDecode(""), SignCommand.decodeString(""));
                    return;
                } else {
                    sendEmptyMessage(6);
                }
                break;
            case 4:
                mCurrentStage = 4;

                // TEE authenticators skip the input dialog and go straight to stage 5 with an
                // empty bundle.
                if (mIsTEEAuthenticatorSelected) {
                    sendEmptyMessage(5);
                } else {
                    if (msg.getData().size() == 0) {
                        sendASMStatus(4);
                    }
                    if (mIsAsmOwnAuthenticator) {
                        m_dlgHelper.openRegisterInputDialog(mSelectedAuthenticator.getIcon().getBytes(), msg.getData(), mAddInfo);
                    } else {
                        // The SDK helper is given 5 as an argument alongside the bundle, so its
                        // result feeds stage 5.
                        m_dlgSDKHelper.openRegDlg(msg.getData(), 5, mAddInfo);
                    }
                }
                break;
            case 5:
                mCurrentStage = 5;

                Bundle registerDlgBundle = msg.getData();
                // The wrap key is taken before the cancel check, so even a cancelled result
                // updates mTemporaryWrapKey.
                byte[] regWrapKey = registerDlgBundle.getByteArray(HexCodec.xorDecode(""));
                if (regWrapKey != null) {
                    mTemporaryWrapKey = regWrapKey;
                }

                if (registerDlgBundle.getBoolean("usercancel")) {
                    mASMResponseCode = 3;
                    sendEmptyMessage(10);
                    OnePassLogger.w(CLASS_NAME, SignCommand.decodeString(""), HexCodec.xorDecode(""));
                    OnePassLogger.d(CLASS_NAME, SignCommand.decodeString(""), HexCodec.xorDecode(""));
                    return;
                }

                if (registerDlgBundle.getBoolean("internalerror")) {
                    mASMResponseCode = registerDlgBundle.getShort("internalerrorcode", (short) 0);
                    if (mASMResponseCode == 0) mASMResponseCode = 1;
                    mASMResponseMessage = registerDlgBundle.getString("internalerrormessage");
                    sendEmptyMessage(10);
                    OnePassLogger.e(CLASS_NAME, SignCommand.decodeString(""), HexCodec.xorDecode(""));
                    OnePassLogger.d(CLASS_NAME, SignCommand.decodeString(""), HexCodec.xorDecode(""));
                    return;
                }

                mUVToken = registerDlgBundle.getByteArray("uvtoken");

                if (!mASMDbHelper.updateBlobField(mSelectedAuthenticator.getIcon(), mUVToken)) {
                    mASMResponseCode = 1;
                    sendEmptyMessage(10);
                    OnePassLogger.e(CLASS_NAME, SignCommand.decodeString(""), HexCodec.xorDecode(""));
                    OnePassLogger.d(CLASS_NAME, SignCommand.decodeString(""), HexCodec.xorDecode(""));
                    return;
                }

                sendEmptyMessage(6);
                break;
            case 6:
                mCurrentStage = 6;
                // A null token ends the run with code 1 before any challenge work.
                byte[] aKHAccessToken = createKHAccessToken(mSelectedAuthenticator.getIcon());
                if (aKHAccessToken == null) {
                    mASMResponseCode = 1;
                    sendEmptyMessage(10);
                    OnePassLogger.e(CLASS_NAME, SignCommand.decodeString(""), HexCodec.xorDecode(""));
                    OnePassLogger.d(CLASS_NAME, SignCommand.decodeString(""), HexCodec.xorDecode(""));
                    return;
                }

                String strFinalChallenge = null;

                String strCustomChallenge = null;
                if (m_AdditionalInfoContext != null) {
                    strCustomChallenge = m_AdditionalInfoContext.getCustomChallenge();
                }
                String jobType = null;
                // With a custom challenge, the request's final challenge is extended with an
                // extension command list; for the "issueCert" job that list carries the
                // certificate. The merged string replaces the final challenge for hashing, and
                // both strings are kept for the response.
                if (strCustomChallenge == null) {
                    strFinalChallenge = mASMRequest.getArgs().getFinalChallenge();
                } else {

                    strFinalChallenge = mASMRequest.getArgs().getFinalChallenge();

                    CustomChallengeContext customChallengeContext = CustomChallengeContext.fromJSON(strCustomChallenge);

                    ExtensionContext extensionContext = new ExtensionContext();
                    jobType = m_AdditionalInfoContext.getJobType();
                    OnePassLogger.i(CLASS_NAME, SignCommand.decodeString(""), HexCodec.xorDecode("") + jobType);
                    if ("issueCert".equalsIgnoreCase(jobType)) {
                        extensionContext.setCommand("issueCert");
                        extensionContext.setCertificate(SPassManagerActivitry.CERTIFICATE);
                    }


                    CustomCmdsContext customCmdsContext = new CustomCmdsContext();
                    customCmdsContext.addCommand(extensionContext.getObject());
                    customChallengeContext.setExtension(customCmdsContext.toJSONB64());
                    strFinalChallenge = ASMUtility.getNewFinalChallengeParmas(strFinalChallenge, customChallengeContext.getCustomChallenge());

                    // store (for response)
                    mFinalChallenge = strFinalChallenge;
                    mNewCustomChallenge = customChallengeContext.toJSON();

                }

                // SHA256 Hash for final_challenge_params
                byte[] sha256Bytes = hashFinalChallenge(strFinalChallenge);
                if (sha256Bytes == null) {
                    mASMResponseCode = 1;
                    sendEmptyMessage(10);
                    OnePassLogger.e(CLASS_NAME, SignCommand.decodeString(""), HexCodec.xorDecode(""));
                    OnePassLogger.d(CLASS_NAME, SignCommand.decodeString(""), HexCodec.xorDecode(""));
                    return;
                }

                // for Native..
                mRegisterCommandTLV = createRegisterCmdTLV(sha256Bytes, aKHAccessToken);
                if (mRegisterCommandTLV == null) {
                    mASMResponseCode = 1;
                    sendEmptyMessage(10);
                    OnePassLogger.e(CLASS_NAME, SignCommand.decodeString(""), HexCodec.xorDecode(""));
                    OnePassLogger.d(CLASS_NAME, SignCommand.decodeString(""), HexCodec.xorDecode(""));
                    return;
                }

                sendEmptyMessage(7);

                break;
            case 7:
                mCurrentStage = 7;

                Bundle nativeAndroidBundle = msg.getData();

                AuthRegister aInterfaceModule = new AuthRegister();
                // In the TEE path the register call runs only when the bundle has no "resultCode".
                // A ProtocolException's code and message become the response, and a null reply
                // gives code 1.
                if (mIsTEEAuthenticatorSelected) {

                    if (!nativeAndroidBundle.containsKey("resultCode")) {
                        sendASMStatus(4);
                        try {
                            if (mSelectedAaid == "") {
                                mRegisterResponseTLV = aInterfaceModule.registerWithTee(m_context, mRegisterCommandTLV, FingerKeyChainRSA.getInstance());
                            } else
                            {
                                mRegisterResponseTLV = aInterfaceModule.registerWithTee(m_context, mRegisterCommandTLV, FingerKeyChain.getInstance());
                            }
                        } catch (ProtocolException e) {
                            OnePassLogger.e(CLASS_NAME, SignCommand.decodeString(""), HexCodec.xorDecode("") + e.getMessage());
                            OnePassLogger.e(CLASS_NAME, SignCommand.decodeString(""), HexCodec.xorDecode(""));
                            mASMResponseCode = (short) e.getCode();
                            mASMResponseMessage = e.getMessage();
                            sendEmptyMessage(10);
                            OnePassLogger.d(CLASS_NAME, SignCommand.decodeString(""), HexCodec.xorDecode(""));
                            return;
                        }

                        if (mRegisterResponseTLV == null) {
                            OnePassLogger.e(CLASS_NAME, SignCommand.decodeString(""), HexCodec.xorDecode(""));
                            mASMResponseCode = 1;
                            sendEmptyMessage(10);
                            OnePassLogger.d(CLASS_NAME, SignCommand.decodeString(""), HexCodec.xorDecode(""));
                            return;
                        }
                    }
                    // Own TEE authenticators put the chosen key chain's last key into the bundle
                    // and reopen the input dialog, then stop here; the dialog result continues the
                    // flow.
                    if (mIsAsmOwnAuthenticator) {

                        if (mSelectedAaid == "") {
                            nativeAndroidBundle.putByteArray(SignCommand.decodeString(""), FingerKeyChainRSA.getInstance().getLastKey());
                            OnePassLogger.printHex(CLASS_NAME,HexCodec.xorDecode(""),SignCommand.decodeString(""),FingerKeyChainRSA.getInstance().getLastKey());
                        }
                        else
                        {
                            nativeAndroidBundle.putByteArray(HexCodec.xorDecode(""), FingerKeyChain.getInstance().getLastKey());
                            OnePassLogger.printHex(CLASS_NAME,SignCommand.decodeString(""),HexCodec.xorDecode(""),FingerKeyChain.getInstance().getLastKey());
                        }
                        m_dlgHelper.openRegisterInputDialog(mSelectedAuthenticator.getIcon().getBytes(), nativeAndroidBundle, mAddInfo);

                        return;
                    }
                } else {
                    // The non-TEE path passes the wrap key and temporary key ID along with the
                    // command.
                    mRegisterResponseTLV = aInterfaceModule.register(m_context, mRegisterCommandTLV, mTemporaryWrapKey, mTemporaryKeyId);
                }
                // The wrap key bytes are zeroed once the register call has used them, so they do
                // not stay in this field's array.
                if (mTemporaryWrapKey != null) {
                    Arrays.fill(mTemporaryWrapKey, (byte) 0x00);
                }

                sendEmptyMessage(8);

                break;
            case 8:
                mCurrentStage = 8;

                // For TEE runs, isErrorBundle both detects a failure flag and requests stage 10
                // itself, so this stage only has to stop.
                if (mIsTEEAuthenticatorSelected && isErrorBundle(msg)) {
                    OnePassLogger.w(CLASS_NAME, SignCommand.decodeString(""), HexCodec.xorDecode(""));
                    OnePassLogger.d(CLASS_NAME, SignCommand.decodeString(""), HexCodec.xorDecode(""));
                    return;
                }

                try {
                    // A reply that cannot be parsed ends the run with code 1.
                    mRegisterResponse = RegisterCmdResp.parse(mRegisterResponseTLV);
                } catch (ProtocolException e) {
                    OnePassLogger.e(CLASS_NAME, SignCommand.decodeString(""), HexCodec.xorDecode("") + e.getMessage());
                    mASMResponseCode = 1;
                    sendEmptyMessage(10);
                    OnePassLogger.e(CLASS_NAME, SignCommand.decodeString(""), HexCodec.xorDecode(""));
                    OnePassLogger.d(CLASS_NAME, SignCommand.decodeString(""), HexCodec.xorDecode(""));
                    return;
                }

                // A non-zero authenticator status is mapped through getASMErrorCode, so status 5
                // is reported as 3.
                if (mRegisterResponse.getStatus().shortValue() != 0) {
                    mASMResponseCode = getASMErrorCode(mRegisterResponse.getStatus());

                    sendEmptyMessage(10);

                    OnePassLogger.e(CLASS_NAME, SignCommand.decodeString(""), HexCodec.xorDecode(""));
                    OnePassLogger.d(CLASS_NAME, SignCommand.decodeString(""), HexCodec.xorDecode(""));
                    return;
                }

                sendEmptyMessage(9);

                break;
            case 9:
                mCurrentStage = 9;

                mRegisterOut = new RegisterOut();

                // The assertion scheme comes from the selected authenticator's version, and the
                // assertion is the reply data in URL-safe Base64.
                mRegisterOut.setAssertionScheme(mSelectedAuthenticator.getAuthenticatorVersion());

                byte[] registreationDataBytes = mRegisterResponse.getData();
                mRegisterOut.setAssertion(UrlSafeBase64Codec.encodeToString(registreationDataBytes));

                AuthRecord aAuthRecord = createASMRegisterInfo();
                // The record is inserted inside the open transaction, so it is only marked
                // successful in stage 10 with code 0.
                if (!mASMDbHelper.insertRecord(aAuthRecord)) {
                    mASMResponseCode = 1;
                    sendEmptyMessage(10);
                    OnePassLogger.e(CLASS_NAME, SignCommand.decodeString(""), HexCodec.xorDecode(""));
                    OnePassLogger.d(CLASS_NAME, SignCommand.decodeString(""), HexCodec.xorDecode(""));
                    return;
                }

                // All records are loaded only to log each one's app ID.
                ArrayList<AuthRecord> aList = mASMDbHelper.loadRecords();
                for (int i = 0; i < aList.size(); i++) {
                    OnePassLogger.i(CLASS_NAME, SignCommand.decodeString(""), HexCodec.xorDecode("") + i + SignCommand.decodeString("") + aList.get(i).getAppId());
                }
                mASMResponseCode = 0;
                sendEmptyMessage(10);

                break;
            case 10:
                mCurrentStage = 10;

                RegisterResponse aRegisterResponse = new RegisterResponse();
                aRegisterResponse.setStatusCode(mASMResponseCode);
                // Only a zero code attaches mRegisterOut and marks both transactions successful;
                // any other code just logs before the transactions end.
                if (mASMResponseCode == 0) {
                    aRegisterResponse.setResponseData(mRegisterOut);
                    mAuthDbHelper.setTransactionSuccessful();
                    mASMDbHelper.markTransactionSuccessful();
                } else {
                    OnePassLogger.e(CLASS_NAME, HexCodec.xorDecode(""), SignCommand.decodeString("") + mASMResponseCode);
                }
                try {
                    mAuthDbHelper.endTransaction();
                    mASMDbHelper.endTransaction();
                }  catch (Exception e) {
                    OnePassLogger.e(CLASS_NAME, HexCodec.xorDecode(""), SignCommand.decodeString("") + e.getMessage());
                    OnePassLogger.e(CLASS_NAME, HexCodec.xorDecode(""), SignCommand.decodeString(""));
                    OnePassLogger.d(CLASS_NAME, HexCodec.xorDecode(""), SignCommand.decodeString(""));
                    return;
                }

                // The response JSON goes under "message"; the extra bundle holds the token and the
                // challenges that were set.
                String strRegResponse = aRegisterResponse.toJson13();

                OnePassLogger.i(CLASS_NAME, HexCodec.xorDecode(""), SignCommand.decodeString("") + strRegResponse);

                Intent returnIntent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putString("message", strRegResponse);

                Bundle extrabundle = new Bundle();
                if (ASMUtility.isLoadedSamsungPass() && AUTH_TOKEN != null) {
                    extrabundle.putString(HexCodec.xorDecode(""), AUTH_TOKEN);
                    AUTH_TOKEN = null;
                }
                if (mFinalChallenge != null) {
                    extrabundle.putString(SignCommand.decodeString(""), mFinalChallenge);
                }
                if (mNewCustomChallenge != null) {
                    extrabundle.putString(HexCodec.xorDecode(""), mNewCustomChallenge);
                }

                // sendASMStatus reports 5 for success and 6 for failure, and like every call of it
                // here it only logs.
                if (mASMResponseCode == 0) {
                    sendASMStatus(5);
                } else {
                    sendASMStatus(6);
                }
                bundle.putBundle(SignCommand.decodeString(""), extrabundle);
                if (mASMResponseMessage != null
                        && !mASMResponseMessage.isEmpty())
                    bundle.putString("resultMsg", mASMResponseMessage);

                returnIntent.putExtras(bundle);
                // The result is delivered through the activity with the bundle and -1; the Intent
                // built above is not what is passed.
                mActivity.responseToFidoClient(bundle, -1);

                break;
            case 11:
                mCurrentStage = 11;

                // SDK helpers whose icon value is none of the three listed values reset enrollment
                // and wait for the helper's reply; the others go straight to setup.
                if (!"".equals(mSelectedAuthenticator.getIcon()) && !"".equals(mSelectedAuthenticator.getIcon())
                        && !"".equals(mSelectedAuthenticator.getIcon())) {
                    m_dlgSDKHelper.resetEnrollment(msg.getData(), mAddInfo);
                    return;
                }

                sendEmptyMessage(2);

                break;
            default:
                break;
        }
    }

    /**
     * The flags are checked in order: cancel is code 3, verify 254, wrap 253, then internal error,
     * where a missing or zero code becomes 1. A match requests stage 10 and returns true; a null
     * bundle or no flag returns false.
     */
    boolean isErrorBundle(Message m) {
        OnePassLogger.d(CLASS_NAME, SignCommand.decodeString(""), HexCodec.xorDecode(""));
        Bundle b = m.getData();
        if (b == null) {
            OnePassLogger.w(CLASS_NAME, SignCommand.decodeString(""), HexCodec.xorDecode(""));
            OnePassLogger.d(CLASS_NAME, SignCommand.decodeString(""), HexCodec.xorDecode(""));
            return false;
        }

        if (b.getBoolean("usercancel")) {
            mASMResponseCode = 3;
            sendEmptyMessage(10);
            OnePassLogger.i(CLASS_NAME, SignCommand.decodeString(""), HexCodec.xorDecode(""));
            OnePassLogger.d(CLASS_NAME, SignCommand.decodeString(""), HexCodec.xorDecode(""));
            return true;
        }
        if (b.getBoolean("verifyfail")) {
            mASMResponseCode = 254;
            sendEmptyMessage(10);
            OnePassLogger.i(CLASS_NAME, SignCommand.decodeString(""), HexCodec.xorDecode(""));
            OnePassLogger.d(CLASS_NAME, SignCommand.decodeString(""), HexCodec.xorDecode(""));
            return true;

        }
        if (b.getBoolean("wrapfail")) {
            mASMResponseCode = 253;
            sendEmptyMessage(10);
            OnePassLogger.i(CLASS_NAME, SignCommand.decodeString(""), HexCodec.xorDecode(""));
            OnePassLogger.d(CLASS_NAME, SignCommand.decodeString(""), HexCodec.xorDecode(""));
            return true;
        }
        if (b.getBoolean("internalerror")) {
            mASMResponseCode = b.getShort("internalerrorcode", (short) 0);
            if (mASMResponseCode == 0) mASMResponseCode = 1;
            mASMResponseMessage = b.getString("internalerrormessage");
            sendEmptyMessage(10);
            OnePassLogger.i(CLASS_NAME, SignCommand.decodeString(""), HexCodec.xorDecode(""));
            OnePassLogger.d(CLASS_NAME, SignCommand.decodeString(""), HexCodec.xorDecode(""));
            return true;
        } else {
            OnePassLogger.d(CLASS_NAME, SignCommand.decodeString(""), HexCodec.xorDecode(""));
            return false;
        }

    }

    /**
     * Clears the activity and context references and releases the SDK helper, which is why it
     * should run only after stage 10 has answered.
     */
    public void release() {
        OnePassLogger.d(CLASS_NAME, "release", HexCodec.xorDecode(""));

        mActivity = null;
        m_context = null;

        if (m_dlgSDKHelper != null) {
            m_dlgSDKHelper.release();
        }


        OnePassLogger.d(CLASS_NAME, "release", SignCommand.decodeString(""));
    }

    /**
     * Only logs the state value; the stages call it with 4 while waiting for input and with 5 or 6
     * at the end.
     */
    public void              sendASMStatus(int asmState) {
        OnePassLogger.d(CLASS_NAME, SignCommand.decodeString(""), HexCodec.xorDecode(""));
        OnePassLogger.i(CLASS_NAME, SignCommand.decodeString(""), HexCodec.xorDecode("") + asmState);

        OnePassLogger.d(CLASS_NAME, SignCommand.decodeString(""), HexCodec.xorDecode(""));
    }

    /**
     * Should be called before startStage, because stage 1 and stage 6 read it and the SPass
     * helpers are given it when created.
     */
    public void setAdditionalInfo(AdditionalInfoContext additionalInfo) {
        OnePassLogger.d(CLASS_NAME, SignCommand.decodeString(""), HexCodec.xorDecode(""));

        m_AdditionalInfoContext = additionalInfo;

        OnePassLogger.d(CLASS_NAME, SignCommand.decodeString(""), HexCodec.xorDecode(""));
    }

    /**
     * Should be called before startStage, because helpers, ID lookups and register calls all use
     * this context.
     */
    public void setContext(Context context) {
        OnePassLogger.d(CLASS_NAME, HexCodec.xorDecode(""), SignCommand.decodeString(""));
        m_context = context;
        OnePassLogger.d(CLASS_NAME, HexCodec.xorDecode(""), SignCommand.decodeString(""));
    }

    /**
     * Starts the registration by handling a message for the initial stage directly.
     */
    public void startStage() {
        // Stage 1 runs at once on the calling thread through a direct handleMessage call; later
        // stages go through sendEmptyMessage.
        OnePassLogger.d(CLASS_NAME, SignCommand.decodeString(""), HexCodec.xorDecode(""));

        Message aMessage = new Message();
        aMessage.what = 1;
        handleMessage(aMessage);

        OnePassLogger.d(CLASS_NAME, SignCommand.decodeString(""), HexCodec.xorDecode(""));
    }
}

/*
 * Drives an OS fingerprint or biometric prompt for an ASM flow and turns its outcome into handler
 * messages. Each of the three open*Dialog methods works in two passes. With an empty callerInfo it
 * starts a fingerprint activity that carries the activity's result receiver, then returns. With a
 * non-empty callerInfo it reads resultCode and posts a Bundle of flags through backToHandler. On
 * success it derives a wrap key, AES-encrypts a fixed byte string under that key, and then stores
 * the ciphertext as the attestation in the auth database or compares it with the one already
 * there. After that, AuthVerify creates a user-verification token. isEnrollment and isEvaluate are
 * the only setters of the onScreen list that the launch intents carry, so they must run before a
 * launch for that list to be non-null.
 */
package com.dalleria.oms.asm.api.dialog;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.priretec.fido.crypto.CryptoHelper2;
import com.priretec.fido.tlv.ProtocolException;
import com.priretec.fido.sw.asm.api.ASMProcessorActivity;
import com.dalleria.common.logger.OnePassLogger;
import com.dalleria.oms.OMSFingerPrintManager;
import com.dalleria.oms.asm.api.dialog.ui.mfinger.FingerMainActivity;
import com.dalleria.oms.asm.api.dialog.ui.mfinger.biometric.BiometricPromptMainAcitivity;
import com.dalleria.oms.asm.api.proc_dialog.ASMAuthenticateHandler;
import com.dalleria.oms.asm.model.AsmDbHelper;
import com.dalleria.oms.asm.model.AsmStringDecoder;
import com.dalleria.oms.auth.data.AttestationInfo;
import com.dalleria.oms.auth.data.AuthDbHelper;
import com.dalleria.oms.auth.data.AuthStringDecoder;
import com.dalleria.oms.auth.command.AuthVerify;
import com.dalleria.oms.auth.utility.crypto.CryptoException;
import com.dalleria.oms.auth.utility.crypto.KeyDerivingCipher;

import java.util.Arrays;

/**
 * NewApi is suppressed for the whole class. getSystemService(Class) and FingerprintManager are
 * used only inside SDK_INT >= 23 checks.
 */
@SuppressLint("NewApi")
public class ASMAccessOSFingerDlgHelper extends ASMAccessDlgHelper
{
    private static final String CLASS_NAME = "ASMAccessOSFingerDlgHelper";

    /**
     * Request codes for the "req" extra. All three launch paths below send
     * RequestUserFingerForAuth.
     */
    public static final int RequestUserFingerForInit = 1;
    public static final int RequestUserFingerForAuth = 2;


    /**
     * Screen-text list copied from the "onScreen" entry of the bundle passed to isEnrollment or
     * isEvaluate. It is forwarded only to FingerMainActivity, not to the biometric prompt
     * activity.
     */
    private String[] mOnScreenList;

    /** 핑거용 fingerprint manager*/
    FingerprintManager mFingerprintManager;

    /**
     * The helper state it reads (m_context, m_activity, m_handler, m_authDbHelper,
     * m_wrongPasscodeCnt) is inherited and set up by this superclass call.
     */
    public ASMAccessOSFingerDlgHelper(ASMProcessorActivity activity, AsmDbHelper asmDBHelper, AuthDbHelper authDBHelper, Handler aHandler){
        super(activity, asmDBHelper, authDBHelper, aHandler);
    }

    /**
     * Builds the value kept as the attestation: a fixed byte string AES-encrypted under wrapKey.
     * The same wrapKey always yields the same bytes, so comparing a stored result with a fresh one
     * shows whether the same key was derived again.
     */
    private byte[] getRealPassCode(byte[] wrapKey) {
        String temp = "KEY_PLACEHOLDER";

        try {
            OnePassLogger.d(CLASS_NAME, AsmStringDecoder.decode(""), AuthStringDecoder.decode(""));
            // The encryption is delegated to CryptoHelper2.encryptAes with the key first and the
            // data second.
            return CryptoHelper2.encryptAes(wrapKey, temp.getBytes());
        }  catch (ProtocolException e) {
            OnePassLogger.e(CLASS_NAME, AsmStringDecoder.decode(""), AuthStringDecoder.decode("") + e.getMessage());
            // On a ProtocolException it sends the error response to the caller and returns null.
            // Callers then store or compare that null.
            super.returnErrorResponse();
            OnePassLogger.d(CLASS_NAME, AsmStringDecoder.decode(""), AuthStringDecoder.decode(""));
            return null;
        }
    }

    /**
     * Produces the wrap key used by every success branch. Callers pass the user id or key alias
     * first and the bytes supplied by the finger activity second.
     */
    private byte[] getRealWrapKey(byte[] salt, byte[] deviceId) {
        OnePassLogger.d(CLASS_NAME, AsmStringDecoder.decode(""), AuthStringDecoder.decode(""));

        KeyDerivingCipher cipher = new KeyDerivingCipher();
        try {
            byte[] clearText = "KEY_PLACEHOLDER".getBytes();

            OnePassLogger.d(CLASS_NAME, AsmStringDecoder.decode(""), AuthStringDecoder.decode(""));

            // The key is derived by KeyDerivingCipher.pbkdf2 from deviceId and a fixed byte
            // string, with 1024 and 32 as the remaining arguments. The salt argument is not among
            // the inputs.
            return cipher.pbkdf2(deviceId, clearText, 1024, 32);
        } catch (CryptoException e) {
            OnePassLogger.e(CLASS_NAME, AsmStringDecoder.decode(""), AuthStringDecoder.decode("") + e.getMessage());
            // A CryptoException reports an error response and yields null, which then flows into
            // getRealPassCode.
            super.returnErrorResponse();
            OnePassLogger.d(CLASS_NAME, AsmStringDecoder.decode(""), AuthStringDecoder.decode(""));
            return null;
        }
    }

    /**
     * Posts one Message to the shared m_handler, with what as the outcome code and aBundle as its
     * data. In this class, 3 marks a setup or registration result, 4 an authentication result, and
     * 5 a registration success.
     */
    public void backToHandler(int what, Bundle aBundle)
    {
        OnePassLogger.d(CLASS_NAME, AsmStringDecoder.decode(""), AuthStringDecoder.decode(""));

        OnePassLogger.i(CLASS_NAME, AsmStringDecoder.decode(""), AuthStringDecoder.decode("") + what);
        OnePassLogger.i(CLASS_NAME, AsmStringDecoder.decode(""), AuthStringDecoder.decode("") + aBundle);

        Handler handler = m_handler;
        Message message = handler.obtainMessage();

        message.what = what;
        message.setData(aBundle);
        // sendMessage queues the message, so the handler runs it later on its own thread's looper,
        // not inside this call.
        handler.sendMessage(message);

        OnePassLogger.d(CLASS_NAME, AsmStringDecoder.decode(""), AuthStringDecoder.decode(""));
    }

    /**
     * Looks up a resource id by name and type in the app's own package. getIdentifier returns 0
     * when no such resource exists.
     */
    public int getResourceId(String resourceFolderName, String fileName)
    {
        return m_context.getResources().getIdentifier(fileName, resourceFolderName, m_context.getPackageName());
    }

    /**
     * Reports whether an OS fingerprint enrollment is usable. Three conditions must all hold: API
     * 23 or higher, at least one fingerprint enrolled, and a config row with a non-null
     * attestation. Any other case returns false.
     */
    @Override
    public boolean isEnrollment(Bundle aBundle) {
        OnePassLogger.d(CLASS_NAME, AuthStringDecoder.decode(""), AsmStringDecoder.decode(""));
        OnePassLogger.i(CLASS_NAME, AuthStringDecoder.decode(""), AsmStringDecoder.decode("") + aBundle);
        // The list is captured before any check so that a later launch can forward it even when
        // this method returns false.
        mOnScreenList = aBundle.getStringArray("onScreen");

        if (Build.VERSION.SDK_INT >= 23)
        {
            mFingerprintManager = m_context.getSystemService(FingerprintManager.class);
            // With no fingerprint enrolled in the OS, no database lookup is made.
            if (false == mFingerprintManager.hasEnrolledFingerprints())
            {
                OnePassLogger.i(CLASS_NAME, AuthStringDecoder.decode(""), AsmStringDecoder.decode(""));
                OnePassLogger.d(CLASS_NAME, AuthStringDecoder.decode(""), AsmStringDecoder.decode(""));
                return false;
            }

            String key = "";
            byte[] userDeviceHash = key.getBytes();
            AttestationInfo attestationData;

            // The config is looked up with the bytes of an empty string as the key.
            attestationData = m_authDbHelper.getConfig(userDeviceHash);

            // If the first lookup finds nothing, one more lookup is made with the same kind of
            // empty-string key before giving up.
            if (null == attestationData) {
                userDeviceHash = "".getBytes();
                attestationData = m_authDbHelper.getConfig(userDeviceHash);
            }
            // A row whose attestation is null counts as not enrolled. This matches
            // openAuthenticateInputDialog clearing the attestation after a mismatch.
            if (null == attestationData || null == attestationData.getAttestation()) {
                OnePassLogger.d(CLASS_NAME, AuthStringDecoder.decode(""), AsmStringDecoder.decode(""));
                return false;
            }
            else {
                OnePassLogger.d(CLASS_NAME, AuthStringDecoder.decode(""), AsmStringDecoder.decode(""));
                return true;
            }
        }

        // Below API 23 there is no FingerprintManager, so enrollment is always reported as absent.
        OnePassLogger.d(CLASS_NAME, AuthStringDecoder.decode(""), AsmStringDecoder.decode(""));
        return false;
    }

    /**
     * Always reports success, and changes no stored config or attestation.
     */
    @Override
    public boolean resetEnrollment(String aAttestationRef, boolean aThrowsAllKeys, Bundle aExtra) {

        return true;
    }

    /**
     * Reports whether a fingerprint check can be run. It returns false only on API 23 and above
     * when no fingerprint is enrolled.
     */
    @Override
    public boolean isEvaluate(Bundle aBundle) {
        OnePassLogger.d(CLASS_NAME, AuthStringDecoder.decode(""), AsmStringDecoder.decode(""));
        OnePassLogger.i(CLASS_NAME, AuthStringDecoder.decode(""), AsmStringDecoder.decode("") + aBundle);
        mOnScreenList = aBundle.getStringArray("onScreen");

        if (Build.VERSION.SDK_INT >= 23)
        {
            mFingerprintManager = m_context.getSystemService(FingerprintManager.class);
            if (false == mFingerprintManager.hasEnrolledFingerprints())
            {
                OnePassLogger.i(CLASS_NAME, AuthStringDecoder.decode(""), AsmStringDecoder.decode(""));
                OnePassLogger.d(CLASS_NAME, AuthStringDecoder.decode(""), AsmStringDecoder.decode(""));
                return false;
            }
        }

        // Below API 23 no enrollment check is made and the method returns true. This differs from
        // isEnrollment, which returns false there.
        OnePassLogger.d(CLASS_NAME, AuthStringDecoder.decode(""), AsmStringDecoder.decode(""));
        return true;
    }

    /**
     * Handles fingerprint setup in two passes. The launch pass ends without a handler message. The
     * result pass posts exactly one message with what 3, except when the success branch gets a
     * null token.
     */
    @Override
    public void openSetupDialog(byte[] userId, Bundle callerInfo, Bundle deviceInfo) {
        OnePassLogger.d(CLASS_NAME, AuthStringDecoder.decode(""), AsmStringDecoder.decode(""));
        OnePassLogger.i(CLASS_NAME, AuthStringDecoder.decode(""), AsmStringDecoder.decode("") + callerInfo);
        OnePassLogger.i(CLASS_NAME, AuthStringDecoder.decode(""), AsmStringDecoder.decode("") + deviceInfo);
        int resultCode;

        // An empty callerInfo means no result has arrived yet, so the prompt is started. Any entry
        // at all sends it into the result path.
        if (callerInfo.size() == 0)
        {
            OnePassLogger.i(CLASS_NAME, AuthStringDecoder.decode(""), AsmStringDecoder.decode(""));
            Intent intent = null;
            // From API 28 the biometric prompt activity is chosen when OMSFingerPrintManager says
            // to use it. Otherwise the legacy finger screen is used, and it also receives the
            // onScreen list.
            if (Build.VERSION.SDK_INT >= 28) {
                // [[ 버전 28 이상 예외처리
                if (OMSFingerPrintManager.IsUseBiometric()) {
                    intent = new Intent(m_context, BiometricPromptMainAcitivity.class);
                } else {
                    intent = new Intent(m_context, FingerMainActivity.class);
                    intent.putExtra("onScreen", mOnScreenList);
                }
            } else {
                intent = new Intent(m_context, FingerMainActivity.class);
                intent.putExtra("onScreen", mOnScreenList);
            }
            intent.putExtra("req", RequestUserFingerForAuth);
            intent.putExtra("title", "reg");
            // The receiver lets the launched screen report back to the processor activity.
            intent.putExtra("receiver", m_activity.getResultReceiver());
            m_context.startActivity(intent);

            return;
        }
        else
        {
            // getInt returns 0 when the key is missing, so a non-empty bundle with no resultCode
            // is handled as a success.
            resultCode = callerInfo.getInt("resultCode");
            OnePassLogger.i(CLASS_NAME, AuthStringDecoder.decode(""), AsmStringDecoder.decode("") + resultCode);
        }

        // The outcome codes are mapped as follows: -3 to customkeyfail, -2 to wrapfail, -1 to
        // verifyfail, 0 to success, 1 to usercancel, and anything else to internalerror.
        switch (resultCode) {
            case -3 :{
                Bundle bundle = new Bundle();
                bundle.putBoolean("customkeyfail", true);
                backToHandler(3, bundle);
            }
            break;
            case -2 :{
                Bundle bundle = new Bundle();
                bundle.putBoolean("wrapfail", true);
                backToHandler(3, bundle);
            }
            break;
            case -1 :{
                Bundle bundle = new Bundle();
                bundle.putBoolean("verifyfail", true);
                backToHandler(3, bundle);
            }
            break;
            case 0 :{
                // SET DB
                // [[ 생체 성공

                AttestationInfo attestatuData = m_authDbHelper.getConfig(userId);

                // No null check is made on the loaded config before the attestation is set on it,
                // so a missing row for userId would throw here.
                byte[] wrapKey = callerInfo.getByteArray(AuthStringDecoder.decode(""));
                wrapKey = getRealWrapKey(userId, wrapKey);
                byte[] attestationBlob;
                attestationBlob = getRealPassCode(wrapKey);
                // On setup the attestation is overwritten with whatever getRealPassCode produced,
                // without comparing it to an earlier value.
                attestatuData.setAttestation(attestationBlob);

                m_authDbHelper.updateConfig(attestatuData);
                // ]] 생체 성공
                AuthVerify authVerify = new AuthVerify();
                // Here the derived wrap key is given to createChallenge. The authenticate and
                // register paths pass null instead.
                byte[] uvToken = authVerify.createChallenge(m_context, wrapKey, userId); // 생체 WRAP으로한다.
                // A null token ends setup with no handler message at all.
                if( uvToken == null )
                {
                    OnePassLogger.w(CLASS_NAME, AsmStringDecoder.decode(""), AuthStringDecoder.decode(""));
                    OnePassLogger.d(CLASS_NAME, AsmStringDecoder.decode(""), AuthStringDecoder.decode(""));
                    return;
                }

                Bundle bundle = new Bundle();
                bundle.putBoolean("usercancel", false);
                bundle.putByteArray("uvtoken", uvToken);
                bundle.putByteArray(AsmStringDecoder.decode(""), wrapKey);

                backToHandler(3, bundle);
            }
            break;
            case 1:{
                Bundle bundle = new Bundle();
                bundle.putBoolean("usercancel", true);

                backToHandler(3, bundle);
            }
            break;
            default:{
                Bundle bundle = new Bundle();
                bundle.putBoolean("internalerror", true);
                // The code is negated and narrowed to a short. For example, resultCode -7 gives 7
                // and resultCode 5 gives -5. Values outside the short range wrap around.
                bundle.putShort("internalerrorcode", (short)(-1 * resultCode));

                backToHandler(3, bundle);
            }
            break;
        }
        OnePassLogger.d(CLASS_NAME, AuthStringDecoder.decode(""), AsmStringDecoder.decode(""));
    }

    /**
     * Authenticates with a fingerprint using the same two-pass flow as setup. Every message it
     * posts uses what 4.
     */
    @Override
    public void openAuthenticateInputDialog(byte[] userId, Bundle callerInfo, Bundle deviceInfo) {
        OnePassLogger.d(CLASS_NAME, AuthStringDecoder.decode(""), AsmStringDecoder.decode(""));
        OnePassLogger.i(CLASS_NAME, AuthStringDecoder.decode(""), AsmStringDecoder.decode("")+callerInfo);
        OnePassLogger.i(CLASS_NAME, AuthStringDecoder.decode(""), AsmStringDecoder.decode("")+deviceInfo);

        int resultCode;

        // ]] 생체 인증 시도
        if (callerInfo.size() == 0)
        {
            OnePassLogger.i(CLASS_NAME, AuthStringDecoder.decode(""), AsmStringDecoder.decode(""));
            Intent intent = null;
            if (Build.VERSION.SDK_INT >= 28) {
                // [[ 버전 28 이상 예외처리
                if (OMSFingerPrintManager.IsUseBiometric()) {
                    intent = new Intent(m_context, BiometricPromptMainAcitivity.class);
                } else {
                    intent = new Intent(m_context, FingerMainActivity.class);
                    intent.putExtra("onScreen", mOnScreenList);
                }
            } else {
                intent = new Intent(m_context, FingerMainActivity.class);
                intent.putExtra("onScreen", mOnScreenList);
            }
            intent.putExtra("req", RequestUserFingerForAuth);
            // Unlike the setup and register paths, which send the literal "reg", the title here
            // comes from a decoded string.
            intent.putExtra("title", AuthStringDecoder.decode(""));
            intent.putExtra("receiver", m_activity.getResultReceiver());
            m_context.startActivity(intent);
            OnePassLogger.d(CLASS_NAME, AsmStringDecoder.decode(""), AuthStringDecoder.decode(""));
            return;
        }
        else
        {
            resultCode = callerInfo.getInt("resultCode");
            OnePassLogger.i(CLASS_NAME, AsmStringDecoder.decode(""), AuthStringDecoder.decode("")+ resultCode);
        }

        // Negative codes, 1, and unknown codes get the same flag Bundles as setup, but they are
        // tagged 4.
        switch (resultCode) {
            case -3 :{
                Bundle bundle = new Bundle();
                bundle.putBoolean("customkeyfail", true);

                backToHandler(4, bundle);
            }
            break;
            case -2 :{
                Bundle bundle = new Bundle();
                bundle.putBoolean("wrapfail", true);

                backToHandler(4, bundle);
            }
            break;
            case -1 :{
                Bundle bundle = new Bundle();
                bundle.putBoolean("verifyfail", true);

                backToHandler(4, bundle);
            }
            break;
            case 0 :{
                // [[ 생체 인증 성공

                byte[] wrapKey = callerInfo.getByteArray(AsmStringDecoder.decode(""));
                // The derivation takes the raw bytes from the result bundle and userId, so a
                // different finger-side key produces a different wrap key.
                wrapKey = getRealWrapKey(userId, wrapKey);

                AttestationInfo attestatuData = m_authDbHelper.getConfig(userId);
                byte[] storedAttestationBase64 = attestatuData.getAttestation();
                byte[] inputAttestationBase64;
                // The fresh ciphertext matches the stored attestation only if the derived wrap key
                // is byte-for-byte the one used at setup or registration.
                inputAttestationBase64 = getRealPassCode(wrapKey);

                // Arrays.equals also treats two nulls as equal, so a cleared attestation still
                // passes when getRealPassCode returned null.
                if( Arrays.equals(storedAttestationBase64, inputAttestationBase64) == false )
                {
                    // stored attestation no longer matches: clear it and report a wrap failure
                    attestatuData.setAttestation(null);
                    m_authDbHelper.updateConfig(attestatuData);
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("wrapfail", true);
                    backToHandler(4, bundle);
                    OnePassLogger.d(CLASS_NAME, AuthStringDecoder.decode(""), AsmStringDecoder.decode(""));
                    return;
                }

                AuthVerify authVerify = new AuthVerify();

                // The token is created without the wrap key. The wrap key is still returned to the
                // handler below.
                byte[] uvToken = authVerify.createChallenge(m_context, null, userId); // 생체 WRAP으로한다.

                if( uvToken == null )
                {
                    OnePassLogger.e(CLASS_NAME, AuthStringDecoder.decode(""), AsmStringDecoder.decode(""));
                    // A null token sends the error response and returns without posting any
                    // message to the handler.
                    returnErrorResponse();
                    OnePassLogger.d(CLASS_NAME, AuthStringDecoder.decode(""), AsmStringDecoder.decode(""));
                    return;
                }

                // A verified fingerprint resets the inherited wrong-attempt counter.
                m_wrongPasscodeCnt = 0;

                // [[ Send
                ASMAuthenticateHandler hd = (ASMAuthenticateHandler)m_handler;

                // Every failure flag is set to false explicitly, so the handler can read any of
                // them without relying on a missing-key default.
                Bundle bundle = new Bundle();
                bundle.putBoolean("usercancel", false);
                bundle.putBoolean("verifyfail", false);
                bundle.putBoolean("wrapfail", false);
                bundle.putBoolean("internalerror", false);
                bundle.putByteArray("uvtoken", uvToken);
                bundle.putByteArray(AuthStringDecoder.decode(""), wrapKey);

                backToHandler(4, bundle);
            }
            break;
            case 1:{
                Bundle bundle = new Bundle();
                bundle.putBoolean("usercancel", true);

                backToHandler(4, bundle);
            }
            break;
            default:{
                Bundle bundle = new Bundle();
                bundle.putBoolean("internalerror", true);
                bundle.putShort("internalerrorcode", (short)(-1 * resultCode));

                backToHandler(4, bundle);
            }
            break;
        }
        OnePassLogger.d(CLASS_NAME, AsmStringDecoder.decode(""), AuthStringDecoder.decode(""));
    }

    /**
     * Registers under keyAlias with the same two-pass flow. Failures and cancels post what 3. A
     * verified result posts what 5.
     */
    @Override
    public void openRegisterInputDialog(byte[] keyAlias, Bundle callerInfo, Bundle deviceInfo) {
        OnePassLogger.d(CLASS_NAME, AsmStringDecoder.decode(""), AuthStringDecoder.decode(""));
        OnePassLogger.i(CLASS_NAME, AsmStringDecoder.decode(""), AuthStringDecoder.decode("") + callerInfo);
        OnePassLogger.i(CLASS_NAME, AsmStringDecoder.decode(""), AuthStringDecoder.decode("") + deviceInfo);
        int resultCode;

        // As in the other two methods, an empty callerInfo only launches the prompt and returns.
        if (callerInfo.size() == 0)
        {
            OnePassLogger.i(CLASS_NAME, AsmStringDecoder.decode(""), AuthStringDecoder.decode(""));

            Intent intent = null;
            if (Build.VERSION.SDK_INT >= 28) {
                // [[ 버전 28 이상 예외처리
                if (OMSFingerPrintManager.IsUseBiometric()) {
                    intent = new Intent(m_context, BiometricPromptMainAcitivity.class);
                } else {
                    intent = new Intent(m_context, FingerMainActivity.class);
                    intent.putExtra("onScreen", mOnScreenList);
                }
            } else {
                intent = new Intent(m_context, FingerMainActivity.class);
                intent.putExtra("onScreen", mOnScreenList);
            }
            intent.putExtra("req", RequestUserFingerForAuth);
            intent.putExtra("title", "reg");
            intent.putExtra("receiver", m_activity.getResultReceiver());
            m_context.startActivity(intent);

            OnePassLogger.d(CLASS_NAME, AsmStringDecoder.decode(""), AuthStringDecoder.decode(""));
            return;
        }
        else
        {
            resultCode = callerInfo.getInt("resultCode");
            OnePassLogger.i(CLASS_NAME, AsmStringDecoder.decode(""), AuthStringDecoder.decode("") + resultCode);
        }

        switch (resultCode) {
            case -3 :{
                Bundle bundle = new Bundle();
                bundle.putBoolean("customkeyfail", true);

                backToHandler(3, bundle);
            }
            break;
            case -2 :{
                Bundle bundle = new Bundle();
                bundle.putBoolean("wrapfail", true);

                backToHandler(3, bundle);
            }
            break;
            case -1 :{
                Bundle bundle = new Bundle();
                bundle.putBoolean("verifyfail", true);

                backToHandler(3, bundle);
            }
            break;
            case 0:{


                byte[] wrapKey = callerInfo.getByteArray(AsmStringDecoder.decode(""));

                // Here keyAlias replaces userId both in the wrap-key derivation and in the config
                // lookup.
                wrapKey = getRealWrapKey(keyAlias, wrapKey);

                AttestationInfo attestatuData = m_authDbHelper.getConfig(keyAlias);
                byte[] storedAttestationBase64 = attestatuData.getAttestation();
                byte[] inputAttestationBase64;

                inputAttestationBase64 = getRealPassCode(wrapKey);

                // When no attestation is stored, the first successful registration stores the
                // fresh one. A later call must reproduce it exactly, or the attestation is cleared
                // and wrapfail is reported.
                if( storedAttestationBase64 == null )
                {
                    attestatuData.setAttestation(inputAttestationBase64);
                    m_authDbHelper.updateConfig(attestatuData);
                }
                else if( Arrays.equals(storedAttestationBase64, inputAttestationBase64) == false )
                {
                    // stored attestation no longer matches: clear it and report a wrap failure
                    attestatuData.setAttestation(null);
                    m_authDbHelper.updateConfig(attestatuData);
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("wrapfail", true);
                    backToHandler(3, bundle);
                    OnePassLogger.d(CLASS_NAME, AsmStringDecoder.decode(""), AuthStringDecoder.decode(""));
                    return;
                }

                AuthVerify authVerify = new AuthVerify();
                // The token is not checked for null on this path, so a null uvToken is put into
                // the success bundle.
                byte[] uvToken = authVerify.createChallenge(m_context, null, keyAlias); // 생체 WRAP으로한다.
                m_wrongPasscodeCnt = 0;

                Bundle bundle = new Bundle();
                bundle.putBoolean("usercancel", false);
                bundle.putBoolean("internalerror", false);
                bundle.putByteArray("uvtoken", uvToken);
                bundle.putByteArray(AuthStringDecoder.decode(""), wrapKey);

                // Success uses what 5, unlike the 3 used by every other outcome of this method.
                backToHandler(5, bundle);
            }
            break;
            case 1:{
                Bundle bundle = new Bundle();
                bundle.putBoolean("usercancel", true);

                backToHandler(3, bundle);
            }
            break;
            // Unknown codes are reported as internalerror with the negated code, as in setup.
            default:{
                Bundle bundle = new Bundle();
                bundle.putBoolean("internalerror", true);
                bundle.putShort("internalerrorcode", (short)(-1 * resultCode));

                backToHandler(3, bundle);
            }
            break;
        }
        OnePassLogger.d(CLASS_NAME, AsmStringDecoder.decode(""), AuthStringDecoder.decode(""));
    }


}

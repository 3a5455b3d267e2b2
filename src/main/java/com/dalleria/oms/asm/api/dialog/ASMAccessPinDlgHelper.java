/*
 * Runs the PIN-based user-verification dialogs for setup, registration and authentication. A call
 * with an empty authBundle launches NewPinActivity with the activity's result receiver, and a call
 * with a non-empty bundle handles that activity's outcome by switching on "resultCode" and posting
 * a message to the shared m_handler. Success paths get a token from AuthVerify.createChallenge
 * using the key handle and AAID, while cancel, verify-failure and error paths set bundle flags or
 * call returnErrorResponse. Stored passcodes live in a PinDBHelper table keyed by key ID: setup
 * writes them, updateToPinDB migrates them from the authenticator config, registration checks them
 * and resetEnrollment deletes them.
 */
package com.dalleria.oms.asm.api.dialog;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.priretec.fido.crypto.CryptoHelper2;
import com.priretec.fido.tlv.ProtocolException;
import com.priretec.fido.sw.asm.api.ASMProcessorActivity;
import com.dalleria.common.logger.OnePassLogger;
import com.dalleria.oms.OMSPinManager;
import com.dalleria.oms.asm.api.dialog.ui.pin.NewPinActivity;
import com.dalleria.oms.asm.api.dialog.ui.pin.PinDBHelper;
import com.dalleria.oms.asm.api.proc_dialog.ASMAuthenticateHandler;
import com.dalleria.oms.asm.api.proc_dialog.ASMRegisterHandler;
import com.dalleria.oms.asm.model.AsmDbHelper;
import com.dalleria.oms.asm.utility.RandomKeyGenerator;
import com.dalleria.oms.auth.command.AuthVerify;
import com.dalleria.oms.auth.data.AttestationInfo;
import com.dalleria.oms.auth.data.AuthDbHelper;
import com.dalleria.oms.auth.data.RegistrationState;
import com.dalleria.oms.auth.utility.crypto.CryptoException;
import com.dalleria.oms.auth.utility.crypto.CryptoException2;
import com.dalleria.oms.auth.utility.crypto.KeyDerivingCipher;
import com.quarira.transkey.TransKeyCipher;

import java.util.Arrays;

/**
 * The fields m_context, m_activity, m_handler, m_asmDbHelper, m_authDbHelper and
 * m_wrongPasscodeCnt are inherited from ASMAccessDlgHelper, which also supplies
 * returnErrorResponse.
 */
public class ASMAccessPinDlgHelper extends ASMAccessDlgHelper {

    private static final String CLASS_NAME = "ASMAccessPinDlgHelper";

    /**
     * These values go into the "req" extra for NewPinActivity. Setup sends RequestUserPinForInit,
     * and both authentication and registration send RequestUserPinForAuth.
     */
    public static final int RequestUserPinForInit = 1;
    public static final int RequestUserPinForAuth = 2;
    public static final int RequestIsEnoll = 3;
    public static final int RequestUserPinForDereg = 4;
    public static final int RequestUserPinForChange = 5;

    public ASMAccessPinDlgHelper(ASMProcessorActivity activity, AsmDbHelper asmDbHelper, AuthDbHelper authDbHelper, Handler handler) {
        super(activity, asmDbHelper, authDbHelper, handler);

    }

    /**
     * Decrypts secure-keypad ciphertext with TransKeyCipher under sKey into a buffer of exactly
     * len bytes. It returns null if any exception is thrown, because plainData is never assigned
     * in that case. It returns a fixed fallback buffer when getDecryptCipherData reports false, so
     * callers must handle both null and that fallback.
     */
    private StringBuffer getPlainData(String encryptedData, byte[] sKey, int len) {
        final String METHOD_NAME = RandomKeyGenerator.unscramble("");
        OnePassLogger.d(CLASS_NAME, METHOD_NAME, CryptoException2.decodeString(""));
        OnePassLogger.i(CLASS_NAME, METHOD_NAME, CryptoException2.decodeString("") + encryptedData);

        int size = len;
        OnePassLogger.i(CLASS_NAME, METHOD_NAME, CryptoException2.decodeString("") +
                size);
        StringBuffer plainData = null;
        try {
            TransKeyCipher transKeyCipher = new TransKeyCipher(RandomKeyGenerator.unscramble(""));
            transKeyCipher.setSecureKey(sKey);
            byte[] output = new byte[size];
            boolean ok = transKeyCipher.getDecryptCipherData(encryptedData, output);
            if (ok) {
                // The String constructor decodes with the platform default charset.
                plainData = new StringBuffer(new String(output));
                // The wipe runs only after the copy into the StringBuffer. The returned text
                // survives, but the raw byte array no longer holds it.
                for (int i = 0; i < size; i++) {
                    output[i] = 1; // overwrite the decrypted bytes
                }
            } else {
                plainData = new StringBuffer(CryptoException2.decodeString(""));
            }
        } catch (Exception e) {
            OnePassLogger.e(CLASS_NAME, METHOD_NAME, CryptoException2.decodeString("") + e.getMessage());
        }
        OnePassLogger.d(CLASS_NAME, METHOD_NAME, CryptoException2.decodeString(""));
        return plainData;
    }


    /**
     * AES-encrypts input using CryptoHelper2 with a key built from constant bytes. On
     * ProtocolException it issues returnErrorResponse and then returns null, so a null result
     * means the error response has already been sent.
     */
    private byte[] getRealPassCode(byte[] input) {
        final String METHOD_NAME = CryptoException2.decodeString("");
        OnePassLogger.d(CLASS_NAME, METHOD_NAME, RandomKeyGenerator.unscramble(""));
        byte[] passcode = null;
        try {
            OnePassLogger.d(CLASS_NAME, METHOD_NAME, RandomKeyGenerator.unscramble(""));
            // These are the same constant bytes that openRegisterInputDialog compares against
            // after decrypting the key handle. getBytes uses the default charset.
            passcode = CryptoHelper2.encryptAes(input, "PLACEHOLDER_KEY".getBytes());
        } catch (ProtocolException e) {
            OnePassLogger.e(CLASS_NAME, METHOD_NAME, RandomKeyGenerator.unscramble("") + e.getMessage());
            returnErrorResponse();
            OnePassLogger.d(CLASS_NAME, METHOD_NAME, RandomKeyGenerator.unscramble(""));
        }
        return passcode;
    }

    /**
     * Derives a 32-byte key (256 / 8 = 32) with PBKDF2 over 1024 iterations. The passcode is the
     * password, and the key handle stored for aaid is the salt. On CryptoException it issues
     * returnErrorResponse and returns null.
     */
    private byte[] getRealWrapKey(byte[] aaid, byte[] passcode) {
        final String METHOD_NAME = RandomKeyGenerator.unscramble("");
        OnePassLogger.d(CLASS_NAME, METHOD_NAME, CryptoException2.decodeString(""));
        byte[] wrapKey = null;
        KeyDerivingCipher kdCipher = new KeyDerivingCipher();
        // This lookup sits outside the try block, so only CryptoException from pbkdf2 is handled
        // by the catch below.
        RegistrationState rs = m_authDbHelper.getAuthenticator(aaid);
        try {
            OnePassLogger.d(CLASS_NAME, METHOD_NAME, CryptoException2.decodeString(""));
            wrapKey = kdCipher.pbkdf2(passcode, rs.getKeyHandle(), 1024, 256 / 8);
        } catch (CryptoException e) {
            OnePassLogger.e(CLASS_NAME, METHOD_NAME, CryptoException2.decodeString("") + e.getMessage());
            returnErrorResponse();
            OnePassLogger.d(CLASS_NAME, METHOD_NAME, CryptoException2.decodeString(""));
        }
        return wrapKey;
    }

    /**
     * Copies a legacy attestation value from the authenticator config into the PIN table, then
     * clears it from the config. Later calls therefore find null and skip the copy. keyId is only
     * logged.
     */
    private void updateToPinDB(String keyId) {
        final String METHOD_NAME = RandomKeyGenerator.unscramble("");
        OnePassLogger.d(CLASS_NAME, METHOD_NAME, CryptoException2.decodeString(""));
        OnePassLogger.i(CLASS_NAME, METHOD_NAME, CryptoException2.decodeString("") + keyId);
        AttestationInfo attestationInfo = m_authDbHelper.getConfig("".getBytes());
        if (attestationInfo.getAttestation() != null) {
            PinDBHelper pinDBHelper = new PinDBHelper(m_context);
            String[] temp_aaids = m_asmDbHelper.queryKeyIds("");
            // Every key ID returned by queryKeyIds is given the same attestation bytes as its PIN
            // row.
            for (String aaid : temp_aaids) {
                pinDBHelper.insert(aaid, attestationInfo.getAttestation());
            }
            // Clearing the value and saving it back is what makes the copy happen once. If
            // updateConfig returns false, only a warning is logged, the stored config keeps the
            // value, and the next call copies it again.
            attestationInfo.setAttestation(null);
            if (m_authDbHelper.updateConfig(attestationInfo) == false) {
                OnePassLogger.w(CLASS_NAME, METHOD_NAME, CryptoException2.decodeString(""));
            }
        }
        OnePassLogger.d(CLASS_NAME, METHOD_NAME, CryptoException2.decodeString(""));
    }

    /**
     * Resolves a resource ID by name and type inside the app's own package.
     * Resources.getIdentifier returns 0 when nothing matches, and passing 0 to getString throws
     * Resources.NotFoundException.
     */
    public int getResourceId(String type, String aName) {
        String pkgName = m_context.getPackageName();
        return m_context.getResources().getIdentifier(aName, type, pkgName);
    }

    @Override
    public boolean isEnrollment(final Bundle authParameters) {
        final String METHOD_NAME = RandomKeyGenerator.unscramble("");
        OnePassLogger.d(CLASS_NAME, METHOD_NAME, CryptoException2.decodeString(""));
        String keyId = authParameters.getString("key_id");
        updateToPinDB(keyId);
        byte[] wrapPasscode = new PinDBHelper(m_context).select(keyId);
        if (wrapPasscode == null) {
            OnePassLogger.i(CLASS_NAME, METHOD_NAME, CryptoException2.decodeString(""));
            OnePassLogger.d(CLASS_NAME, METHOD_NAME, CryptoException2.decodeString(""));
            return false;
        }
        OnePassLogger.d(CLASS_NAME, METHOD_NAME, CryptoException2.decodeString(""));
        return true;
    }

    @Override
    public boolean isEvaluate(final Bundle authParameters) {
        return true;
    }

    @Override
    public void openAuthenticateInputDialog(byte[] aaid, Bundle authBundle, Bundle additionalInfo) {
        final String METHOD_NAME = RandomKeyGenerator.unscramble("");
        OnePassLogger.d(CLASS_NAME, METHOD_NAME, CryptoException2.decodeString(""));
        OnePassLogger.i(CLASS_NAME, METHOD_NAME, CryptoException2.decodeString("") + authBundle);
        OnePassLogger.i(CLASS_NAME, METHOD_NAME, CryptoException2.decodeString("") + additionalInfo);
        // First pass: launch the PIN screen and return without messaging the handler, so the
        // outcome arrives in a later call.
        if (authBundle.size() == 0) {
            Intent intent = new Intent(m_context, NewPinActivity.class);
            intent.putExtra("req", RequestUserPinForAuth);
            intent.putExtra("title", RandomKeyGenerator.unscramble(""));
            intent.putExtra("aaid", aaid);
            intent.putExtra("addinfo", additionalInfo);
            intent.putExtra("receiver", m_activity.getResultReceiver());
            m_context.startActivity(intent);
            return;
        }

        // Bundle.getInt returns 0 when the key is absent, so a non-empty bundle without
        // "resultCode" takes the success branch. Codes other than -1, 0, 1, 5 and 6 send no
        // message at all.
        int resultCode = authBundle.getInt("resultCode");
        OnePassLogger.i(CLASS_NAME, CryptoException2.decodeString(""), RandomKeyGenerator.unscramble("") + resultCode);
        switch (resultCode) {
            case -1:
                OnePassLogger.i(CLASS_NAME, CryptoException2.decodeString(""), RandomKeyGenerator.unscramble(""));
                returnErrorResponse();
                break;
            case 0:
                OnePassLogger.i(CLASS_NAME, CryptoException2.decodeString(""), RandomKeyGenerator.unscramble(""));
                byte[] keyHandle = authBundle.getByteArray(CryptoException2.decodeString(""));
                // A null token means no handler message is sent. returnErrorResponse is called
                // instead and the method returns at once.
                byte[] uvToken = (new AuthVerify()).createChallenge(m_context, keyHandle, aaid);
                OnePassLogger.i(CLASS_NAME, RandomKeyGenerator.unscramble(""), CryptoException2.decodeString("") + keyHandle + RandomKeyGenerator.unscramble("") + uvToken);
                if (uvToken != null) {
                    Handler handler = m_handler;
                    // This cast requires m_handler to be an ASMAuthenticateHandler on this path;
                    // any other Handler throws ClassCastException.
                    ASMAuthenticateHandler asmHandler = (ASMAuthenticateHandler) handler;
                    Message msg = handler.obtainMessage();
                    msg.what = 4;
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("usercancel", false);
                    bundle.putBoolean("internalerror", false);
                    bundle.putByteArray("uvtoken", uvToken);
                    bundle.putByteArray(CryptoException2.decodeString(""), keyHandle);
                    msg.setData(bundle);
                    asmHandler.sendMessage(msg);
                } else {
                    OnePassLogger.e(CLASS_NAME, CryptoException2.decodeString(""), RandomKeyGenerator.unscramble(""));
                    returnErrorResponse();
                    OnePassLogger.d(CLASS_NAME, CryptoException2.decodeString(""), RandomKeyGenerator.unscramble(""));
                    return;
                }
                break;
            case 1:
                OnePassLogger.i(CLASS_NAME, CryptoException2.decodeString(""), RandomKeyGenerator.unscramble(""));
                Handler handler = m_handler;
                ASMAuthenticateHandler asmHandler = (ASMAuthenticateHandler) handler;
                Message msg = handler.obtainMessage();
                msg.what = 4;
                Bundle bundle = new Bundle();
                bundle.putBoolean("usercancel", true);
                msg.setData(bundle);
                asmHandler.sendMessage(msg);
                break;
            case 5:
                m_context.getResources();
                handler = m_handler;
                asmHandler = (ASMAuthenticateHandler) handler;
                msg = handler.obtainMessage();
                msg.what = 4;
                bundle = new Bundle();
                bundle.putBoolean("verifyfail", true);
                // The lock-status text is passed through unchanged from the activity's bundle, and
                // it is null if the activity did not set it.
                bundle.putString("lockstatusinfo", authBundle.getString("lockstatusinfo"));
                msg.setData(bundle);
                asmHandler.sendMessage(msg);
                break;
            case 6:
                m_context.getResources();
                handler = m_handler;
                asmHandler = (ASMAuthenticateHandler) handler;
                msg = handler.obtainMessage();
                msg.what = 4;
                int el = authBundle.getInt(RandomKeyGenerator.unscramble(""));
                bundle = new Bundle();
                bundle.putBoolean("networkerror", true);
                // The integer from the activity's bundle is stored negated, so 3 becomes -3.
                bundle.putInt(CryptoException2.decodeString(""), el * (-1));
                msg.setData(bundle);
                asmHandler.sendMessage(msg);
                break;
        }
        OnePassLogger.d(CLASS_NAME, RandomKeyGenerator.unscramble(""), CryptoException2.decodeString(""));
    }

    @Override
    public void openRegisterInputDialog(byte[] aaid, Bundle authBundle, Bundle additionalInfo) {
        final String METHOD_NAME = CryptoException2.decodeString("");
        OnePassLogger.d(CLASS_NAME, METHOD_NAME, RandomKeyGenerator.unscramble(""));
        OnePassLogger.i(CLASS_NAME, METHOD_NAME, RandomKeyGenerator.unscramble("") + authBundle);
        OnePassLogger.i(CLASS_NAME, METHOD_NAME, RandomKeyGenerator.unscramble("") + additionalInfo);
        if (authBundle.size() == 0) {
            Intent intent = new Intent(m_context, NewPinActivity.class);
            // The first pass uses the authentication request code with the title "reg".
            intent.putExtra("req", RequestUserPinForAuth);
            intent.putExtra("title", "reg");
            intent.putExtra("aaid", aaid);
            intent.putExtra("addinfo", additionalInfo);
            intent.putExtra("receiver", m_activity.getResultReceiver());
            m_context.startActivity(intent);
            OnePassLogger.d(CLASS_NAME, METHOD_NAME, RandomKeyGenerator.unscramble(""));
            return;
        }

        int resultCode = authBundle.getInt("resultCode");
        OnePassLogger.i(CLASS_NAME, METHOD_NAME, RandomKeyGenerator.unscramble("") + resultCode);
        switch (resultCode) {
            case -1:
                returnErrorResponse();
                break;
            case 0:
                byte[] keyHandle = authBundle.getByteArray(CryptoException2.decodeString(""));
                PinDBHelper pinDBHelper = new PinDBHelper(m_context);
                // The stored passcode is looked up by the "key_id" from additionalInfo, not by the
                // AAID.
                byte[] passcode = pinDBHelper.select(additionalInfo.getString("key_id"));
                boolean isValidPasscode = true;
                try {
                    byte[] verify_code = "PLACEHOLDER_KEY".getBytes();
                    // The key handle is decrypted using the stored passcode as the AES key. It
                    // counts as valid only if the result equals the constant bytes, and a
                    // ProtocolException is treated as a mismatch.
                    byte[] decryptedData = CryptoHelper2.decryptAes(keyHandle, passcode);
                    isValidPasscode = Arrays.equals(verify_code, decryptedData);
                    if (isValidPasscode == false) {
                        OnePassLogger.w(CLASS_NAME, RandomKeyGenerator.unscramble(""), CryptoException2.decodeString(""));
                    }
                } catch (ProtocolException e) {
                    isValidPasscode = false;
                    OnePassLogger.e(CLASS_NAME, RandomKeyGenerator.unscramble(""), CryptoException2.decodeString(""));
                    OnePassLogger.e(CLASS_NAME, RandomKeyGenerator.unscramble(""), CryptoException2.decodeString("") + e.getMessage());
                }

                // A challenge is requested only after a match, so a null authNonce covers both a
                // wrong PIN and a failed challenge.
                byte[] authNonce = null;
                if (isValidPasscode == true) {
                    authNonce = (new AuthVerify()).createChallenge(m_context, keyHandle, aaid);
                }
                if (authNonce == null) {
                    // The counter is pre-incremented and then compared with ==. With a verify
                    // count of 5, misses 1 to 4 relaunch the PIN screen, and miss 5 posts
                    // verifyfail and stops.
                    if (++m_wrongPasscodeCnt == OMSPinManager.GetVerifyCount()) {
                        Handler handler = m_handler;
                        ASMRegisterHandler asmHandler = (ASMRegisterHandler) handler;
                        Message msg = handler.obtainMessage();
                        msg.what = 3;
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("verifyfail", true);
                        msg.setData(bundle);
                        asmHandler.sendMessage(msg);
                        OnePassLogger.d(CLASS_NAME, RandomKeyGenerator.unscramble(""), CryptoException2.decodeString(""));
                        return;
                    }
                    Intent intent = new Intent(m_context, NewPinActivity.class);
                    // Error display type 1 sends the miss count and the limit as extras to the PIN
                    // screen. Any other type formats the count into a string resource and shows it
                    // as a toast.
                    if (OMSPinManager.GetShowErrorMsgType() == 1) {
                        intent.putExtra(RandomKeyGenerator.unscramble(""), m_wrongPasscodeCnt);
                        intent.putExtra(CryptoException2.decodeString(""), OMSPinManager.GetVerifyCount());
                    } else {
                        String errMsgRegush = m_context.getResources().getString(getResourceId(RandomKeyGenerator.unscramble(""), CryptoException2.decodeString("")));
                        errMsgRegush = String.format(errMsgRegush, m_wrongPasscodeCnt);
                        Toast.makeText(m_context, errMsgRegush, Toast.LENGTH_LONG).show();
                    }
                    intent.putExtra("req", RequestUserPinForAuth);
                    intent.putExtra("title", "reg");
                    intent.putExtra("receiver", m_activity.getResultReceiver());
                    m_context.startActivity(intent);
                    OnePassLogger.d(CLASS_NAME, RandomKeyGenerator.unscramble(""), CryptoException2.decodeString(""));
                    return;
                } else {
                    // A success resets the miss counter, so a later registration starts again from
                    // zero.
                    m_wrongPasscodeCnt = 0;
                    Handler handler = m_handler;
                    ASMRegisterHandler asmHandler = (ASMRegisterHandler) handler;
                    Message msg = handler.obtainMessage();
                    msg.what = 5;
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("usercancel", false);
                    bundle.putBoolean("internalerror", false);
                    bundle.putByteArray("uvtoken", authNonce);
                    bundle.putByteArray(RandomKeyGenerator.unscramble(""), keyHandle);
                    msg.setData(bundle);
                    asmHandler.sendMessage(msg);
                }
                break;
            case 1:
                Handler handler = m_handler;
                ASMRegisterHandler asmHandler = (ASMRegisterHandler) handler;
                Message msg = handler.obtainMessage();
                msg.what = 3;
                Bundle bundle = new Bundle();
                bundle.putBoolean("usercancel", true);
                msg.setData(bundle);
                asmHandler.sendMessage(msg);
                break;
            case 5:
                handler = m_handler;
                asmHandler = (ASMRegisterHandler) handler;
                msg = handler.obtainMessage();
                msg.what = 3;
                bundle = new Bundle();
                bundle.putBoolean("verifyfail", true);
                msg.setData(bundle);
                asmHandler.sendMessage(msg);
                break;
        }
        OnePassLogger.d(CLASS_NAME, METHOD_NAME, RandomKeyGenerator.unscramble(""));
    }

    @Override
    public void openSetupDialog(byte[] aaid, Bundle authBundle, Bundle additionalInfo) {
        final String METHOD_NAME = RandomKeyGenerator.unscramble("");
        OnePassLogger.d(CLASS_NAME, METHOD_NAME, CryptoException2.decodeString(""));
        OnePassLogger.i(CLASS_NAME, METHOD_NAME, CryptoException2.decodeString("") + authBundle);
        OnePassLogger.i(CLASS_NAME, METHOD_NAME, CryptoException2.decodeString("") + additionalInfo);
        if (authBundle.size() == 0) {
            Intent intent = new Intent(m_context, NewPinActivity.class);
            intent.putExtra("req", RequestUserPinForInit);
            intent.putExtra("title", RandomKeyGenerator.unscramble(""));
            intent.putExtra("aaid", aaid);
            intent.putExtra("addinfo", additionalInfo);
            intent.putExtra("receiver", m_activity.getResultReceiver());
            m_context.startActivity(intent);
            return;
        }

        Handler handler;
        ASMRegisterHandler asmHandler;
        Message msg;
        Bundle bundle;
        int resultCode = authBundle.getInt("resultCode");
        OnePassLogger.i(CLASS_NAME, CryptoException2.decodeString(""), RandomKeyGenerator.unscramble("") + resultCode);
        switch (resultCode) {
            case 0:
                byte[] passcode = authBundle.getByteArray("");
                byte[] keyHandle = authBundle.getByteArray(CryptoException2.decodeString(""));
                String keyId = additionalInfo.getString("key_id");
                PinDBHelper pinDBHelper = new PinDBHelper(m_context);
                // The passcode is stored under "key_id" before the challenge is requested, so it
                // remains stored even if the challenge fails.
                pinDBHelper.insert(keyId, passcode);
                // The array is wiped only after the insert, so the database call sees the real
                // bytes.
                Arrays.fill(passcode, (byte) 0);

                byte[] uvToken = (new AuthVerify()).createChallenge(m_context, keyHandle, aaid);
                OnePassLogger.i(CLASS_NAME, RandomKeyGenerator.unscramble(""), CryptoException2.decodeString("") + keyHandle + RandomKeyGenerator.unscramble("") + uvToken);
                // This success bundle sets no "internalerror" flag, unlike the success bundles in
                // the authenticate and register paths.
                if (uvToken != null) {
                    handler = m_handler;
                    asmHandler = (ASMRegisterHandler) handler;
                    msg = handler.obtainMessage();
                    msg.what = 3;
                    bundle = new Bundle();
                    bundle.putBoolean("usercancel", false);
                    bundle.putByteArray("uvtoken", uvToken);
                    bundle.putByteArray(RandomKeyGenerator.unscramble(""), keyHandle);
                    msg.setData(bundle);
                    asmHandler.sendMessage(msg);
                    OnePassLogger.d(CLASS_NAME, CryptoException2.decodeString(""), RandomKeyGenerator.unscramble(""));
                } else {
                    Toast.makeText(m_context, CryptoException2.decodeString(""), Toast.LENGTH_SHORT).show();
                    OnePassLogger.w(CLASS_NAME, RandomKeyGenerator.unscramble(""), CryptoException2.decodeString(""));
                    OnePassLogger.d(CLASS_NAME, METHOD_NAME, CryptoException2.decodeString(""));
                }
                break;
            case -1:
                returnErrorResponse();
                break;
            case 1:
                handler = m_handler;
                asmHandler = (ASMRegisterHandler) handler;
                msg = handler.obtainMessage();
                msg.what = 3;
                bundle = new Bundle();
                bundle.putBoolean("usercancel", true);
                msg.setData(bundle);
                asmHandler.sendMessage(msg);
                OnePassLogger.d(CLASS_NAME, CryptoException2.decodeString(""), RandomKeyGenerator.unscramble(""));
                break;
            // Any result code other than 0, -1 and 1 is only logged.
            default:
                OnePassLogger.d(CLASS_NAME, CryptoException2.decodeString(""), RandomKeyGenerator.unscramble(""));
                break;
        }

    }

    @Override
    public boolean resetEnrollment(String aaid, boolean closeSecureDevice, Bundle authParameters) {
        final String METHOD_NAME = RandomKeyGenerator.unscramble("");
        OnePassLogger.d(CLASS_NAME, METHOD_NAME, CryptoException2.decodeString(""));
        OnePassLogger.i(CLASS_NAME, METHOD_NAME, CryptoException2.decodeString("") + aaid);
        OnePassLogger.i(CLASS_NAME, METHOD_NAME, CryptoException2.decodeString("") + closeSecureDevice);
        OnePassLogger.i(CLASS_NAME, METHOD_NAME, CryptoException2.decodeString("") + authParameters);

        String keyId = authParameters.getString("key_id");
        PinDBHelper pinDBHelper = new PinDBHelper(m_context);
        pinDBHelper.delete(keyId);

        OnePassLogger.d(CLASS_NAME, METHOD_NAME, CryptoException2.decodeString(""));
        return true;
    }
}

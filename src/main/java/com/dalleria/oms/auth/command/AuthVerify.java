/*
 * Manages one-time challenges per key handle in the stored attestation record. createChallenge
 * writes a random challenge and the current time into the record. isVerified later accepts a
 * presented signature only while it matches the signature stored there and the record's lifetime
 * has not run out. isStillValid holds the decision rules, and isRegistered reports whether a
 * record exists with flags 0. Each public method reads the record by key handle through the same
 * database helper.
 */
package com.dalleria.oms.auth.command;

import android.content.Context;

import com.priretec.fido.crypto.CryptoHelper2;
import com.priretec.fido.tlv.ProtocolException;
import com.dalleria.common.logger.OnePassLogger;
import com.dalleria.oms.asm.ASMConst;
import com.dalleria.oms.auth.data.AttestationInfo;
import com.dalleria.oms.auth.data.TokenTable;
import com.dalleria.oms.auth.data.AuthDbHelper;

import java.util.Arrays;

public class AuthVerify {

    private final static String TAG = "Auth_Verify";

    /**
     * Checks in a fixed order. Version 0 passes with no signature at all, and then a null or
     * mismatched signature fails. Next, flags 0 means no expiry. Otherwise flags is a lifetime in
     * seconds added to the stored millisecond timestamp, so timestamp 1,000,000 with flags 30
     * stays valid until the clock passes 1,030,000.
     */
    static boolean isStillValid(AttestationInfo attestationInfo, byte[] signature) {
        OnePassLogger.d(TAG, TokenTable.xorDecode(""), AuthChange.decodeString(""));
        if (attestationInfo.getVersion() == 0) {
            OnePassLogger.i(TAG, TokenTable.xorDecode(""), AuthChange.decodeString(""));
            OnePassLogger.d(TAG, TokenTable.xorDecode(""), AuthChange.decodeString(""));
            return true;
        } else if (signature == null) {
            OnePassLogger.i(TAG, TokenTable.xorDecode(""), AuthChange.decodeString(""));
            OnePassLogger.d(TAG, TokenTable.xorDecode(""), AuthChange.decodeString(""));
            return false;
        } else if (!Arrays.equals(attestationInfo.getSignature(), signature)) {
            OnePassLogger.i(TAG, TokenTable.xorDecode(""), AuthChange.decodeString(""));
            OnePassLogger.d(TAG, TokenTable.xorDecode(""), AuthChange.decodeString(""));
            return false;
        } else if (attestationInfo.getFlags() == 0) {
            OnePassLogger.i(TAG, TokenTable.xorDecode(""), AuthChange.decodeString(""));
            OnePassLogger.d(TAG, TokenTable.xorDecode(""), AuthChange.decodeString(""));
            return true;
        } else if (System.currentTimeMillis() > attestationInfo.getTimestamp() +
                attestationInfo.getFlags() * 1000) {
            OnePassLogger.i(TAG, TokenTable.xorDecode(""), AuthChange.decodeString(""));
            OnePassLogger.d(TAG, TokenTable.xorDecode(""), AuthChange.decodeString(""));
            return false;
        } else {
            OnePassLogger.d(TAG, TokenTable.xorDecode(""), AuthChange.decodeString(""));
            return true;
        }
    }

    /**
     * True only when a record exists and its flags are 0. A missing record or any nonzero flags
     * gives false.
     */
    public boolean isRegistered(Context context, byte[] keyHandle) {
        OnePassLogger.d(TAG, TokenTable.xorDecode(""), AuthChange.decodeString(""));
        OnePassLogger.i(TAG, TokenTable.xorDecode(""), new StringBuilder().insert(0, AuthChange.decodeString("")).append(keyHandle).toString());
        AuthDbHelper instance = AuthDbHelper.getInstance(context);
        AttestationInfo attestationInfo = instance.getConfig(keyHandle);
        if (attestationInfo != null && attestationInfo.getFlags() == 0) {
            OnePassLogger.i(TAG, TokenTable.xorDecode(""), AuthChange.decodeString(""));
            OnePassLogger.d(TAG, TokenTable.xorDecode(""), AuthChange.decodeString(""));
            return true;
        }
        OnePassLogger.i(TAG, TokenTable.xorDecode(""), AuthChange.decodeString(""));
        OnePassLogger.d(TAG, TokenTable.xorDecode(""), AuthChange.decodeString(""));
        return false;
    }

    /**
     * A missing record fails, and otherwise the answer comes entirely from isStillValid.
     */
    public boolean isVerified(Context context, byte[] signature, byte[] keyHandle) {
        OnePassLogger.d(TAG, TokenTable.xorDecode(""), AuthChange.decodeString(""));
        AttestationInfo attestationInfo = AuthDbHelper.getInstance(context).getConfig(keyHandle);
        if (attestationInfo == null) {
            OnePassLogger.w(TAG, TokenTable.xorDecode(""), AuthChange.decodeString(""));
            OnePassLogger.d(TAG, TokenTable.xorDecode(""), AuthChange.decodeString(""));
            return false;
        }
        OnePassLogger.d(TAG, TokenTable.xorDecode(""), AuthChange.decodeString(""));
        return isStillValid(attestationInfo, signature);
    }

    /**
     * Returns null on any failure: no record, a failed key check for certain built-in
     * authenticator types, a random generation error or a refused update. On success, the new
     * random bytes become the record's signature along with the current time, which starts the
     * window that isStillValid checks.
     */
    public byte[] createChallenge(Context context, byte[] key, byte[] keyHandle) {
        OnePassLogger.d(TAG, TokenTable.xorDecode(""), AuthChange.decodeString(""));
        AuthDbHelper instance = AuthDbHelper.getInstance(context);
        AttestationInfo attestationInfo = instance.getConfig(keyHandle);
        if (attestationInfo == null) {
            OnePassLogger.w(TAG, TokenTable.xorDecode(""), AuthChange.decodeString(""));
            OnePassLogger.d(TAG, TokenTable.xorDecode(""), AuthChange.decodeString(""));
            return null;
        }
        // The key check below applies only when keyHandle equals, byte for byte, one of the
        // built-in aaid strings encoded in the platform default charset.
        boolean isBuiltInAaid = false;
        int length = ASMConst.aaids.length;
        int i = 0;
        while (true) {
            if (i >= length) {
                break;
            } else if (Arrays.equals(keyHandle, ASMConst.aaids[i].getBytes())) {
                isBuiltInAaid = true;
                break;
            } else {
                i++;
            }
        }
        if (isBuiltInAaid) {
            // The authenticator record's getTimestamp value selects the branch. Values 2 and 16
            // need no extra check, 4 and 512 must pass the decryption test, and any other value is
            // only logged.
            int findAuthenticatorInfo = instance.getAuthenticator(keyHandle).getTimestamp();
            OnePassLogger.i(TAG, TokenTable.xorDecode(""), new StringBuilder().insert(0, AuthChange.decodeString("")).append(findAuthenticatorInfo).toString());
            switch (findAuthenticatorInfo) {
                case 2:
                case 16:
                    break;
                case 4:
                case 512:
                    // These types must prove the key by decrypting the stored attestation
                    try {
                        // Passes only if the decrypted attestation equals the fixed literal byte
                        // for byte. A mismatch or a ProtocolException returns null before the
                        // record is changed.
                        if (!Arrays.equals("examplevendor".getBytes(), CryptoHelper2.decryptAes(key, attestationInfo.getAttestation()))) {
                            OnePassLogger.w(TAG, TokenTable.xorDecode(""), AuthChange.decodeString(""));
                            OnePassLogger.d(TAG, TokenTable.xorDecode(""), AuthChange.decodeString(""));
                            return null;
                        }
                    } catch (ProtocolException e) {
                        OnePassLogger.e(TAG, TokenTable.xorDecode(""), new StringBuilder().insert(0, AuthChange.decodeString("")).append(e.getMessage()).toString());
                        OnePassLogger.d(TAG, TokenTable.xorDecode(""), AuthChange.decodeString(""));
                        return null;
                    }
                    break;
                default:
                    OnePassLogger.i(TAG, TokenTable.xorDecode(""), AuthChange.decodeString(""));
                    break;
            }
        }
        byte[] generateRandomBytes;
        try {
            generateRandomBytes = CryptoHelper2.generateRandomBytes();
        } catch (ProtocolException e) {
            OnePassLogger.e(TAG, TokenTable.xorDecode(""), AuthChange.decodeString(""));
            OnePassLogger.e(TAG, TokenTable.xorDecode(""), new StringBuilder().insert(0, AuthChange.decodeString("")).append(e.getMessage()).toString());
            OnePassLogger.d(TAG, TokenTable.xorDecode(""), AuthChange.decodeString(""));
            return null;
        }
        // Timestamp and signature are saved together in one updateConfig call. If the save is
        // refused, the caller gets null instead of a challenge.
        attestationInfo.setTimestamp(System.currentTimeMillis());
        attestationInfo.setSignature(generateRandomBytes);
        if (!instance.updateConfig(attestationInfo)) {
            OnePassLogger.w(TAG, TokenTable.xorDecode(""), AuthChange.decodeString(""));
            OnePassLogger.d(TAG, TokenTable.xorDecode(""), AuthChange.decodeString(""));
            return null;
        }
        OnePassLogger.d(TAG, TokenTable.xorDecode(""), AuthChange.decodeString(""));
        return generateRandomBytes;
    }
}

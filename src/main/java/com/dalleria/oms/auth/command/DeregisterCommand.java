/*
 * Parses a deregistration request from raw bytes, checks it against stored registration data,
 * deletes the matching key record and returns an encoded status response. deregister does all the
 * work through AuthDbHelper: it finds the authenticator by index, then the key by that
 * authenticator's challenge and the request's key ID, and compares the request's access token with
 * the stored key handle before deleting anything. deregisterWithTee wraps deregister and also
 * removes the key from a supplied TEE, but only when deregister's result equals the encoded
 * status-0 response. encodeStatus builds every early-exit response and returns null if encoding
 * fails, so callers can receive null.
 */
package com.dalleria.oms.auth.command;

import android.content.Context;

import com.priretec.fido.bytes.ByteUtils;
import com.priretec.fido.tlv.ProtocolException;
import com.dalleria.common.logger.OnePassLogger;
import com.dalleria.oms.asm.ASMConst;
import com.dalleria.oms.asm.api.dialog.ui.mfinger.tee.FingerKeyChain;
import com.dalleria.oms.asm.api.dialog.ui.mfinger.tee.TEE;
import com.dalleria.oms.asm.model.AuthenticatorInfoTable;
import com.dalleria.oms.auth.command2.DeregisterCmdResp;
import com.dalleria.oms.auth.data.AuthChallenge;
import com.dalleria.oms.auth.data.AuthDbHelper;
import com.dalleria.oms.auth.data.RegistrationState;
import com.dalleria.oms.auth.utility.crypto.CryptoException2;

import java.util.Arrays;

/**
 * Holds no instance state, so one instance can serve repeated calls; all shared state lives in
 * AuthDbHelper's database and the key stores.
 */
public class DeregisterCommand {
    private static final String TAG = "Auth_Deregister";

    public DeregisterCommand() {
    }

    /**
     * Returns status 1 for unparsable input, an unknown authenticator index, an unknown key or a
     * failed delete. It returns status 2 when the access token does not match the key handle, and
     * status 0 after a successful delete. Each check returns before any later step runs, so a
     * rejected request changes nothing in the database or key chain.
     */
    public byte[] deregister(Context context, byte[] input) {
        OnePassLogger.d("Auth_Deregister", CryptoException2.decodeString(""), AuthenticatorInfoTable.decodeString(""));
        OnePassLogger.i("Auth_Deregister", CryptoException2.decodeString(""), (new StringBuilder()).insert(0, AuthenticatorInfoTable.decodeString("")).append(ByteUtils.toHexString(input)).toString());

        com.dalleria.oms.auth.command2.DeregisterCommand deregCommand;
        try {
            // A parse failure ends the call with status 1 before the database is opened.
            deregCommand = com.dalleria.oms.auth.command2.DeregisterCommand.parse(input);
        } catch (ProtocolException e) {
            byte[] deregisterCmdResp = encodeStatus((short)1);
            OnePassLogger.e("Auth_Deregister", CryptoException2.decodeString(""), (new StringBuilder()).insert(0, AuthenticatorInfoTable.decodeString("")).append(ByteUtils.toHexString(deregisterCmdResp)).toString());
            OnePassLogger.e("Auth_Deregister", CryptoException2.decodeString(""), (new StringBuilder()).insert(0, AuthenticatorInfoTable.decodeString("")).append(e.getMessage()).toString());
            OnePassLogger.d("Auth_Deregister", CryptoException2.decodeString(""), AuthenticatorInfoTable.decodeString(""));
            return deregisterCmdResp;
        }

        AuthDbHelper helper = AuthDbHelper.getInstance(context);
        // The challenge of the authenticator row found here is the value used later for the key
        // lookup, the delete, the TEE AAID comparison and the AAID-wide cleanup.
        RegistrationState keyInfo = helper.getAuthenticatorByIndex(deregCommand.getAuthenticatorIndex());
        if (keyInfo == null) {
            byte[] deregisterCmdResp = encodeStatus((short) 1);
            OnePassLogger.e("Auth_Deregister", CryptoException2.decodeString(""), (new StringBuilder()).insert(0, AuthenticatorInfoTable.decodeString("")).append(deregCommand.getAuthenticatorIndex()).append(CryptoException2.decodeString("")).append(ByteUtils.toHexString(deregisterCmdResp)).toString());
            OnePassLogger.d("Auth_Deregister", AuthenticatorInfoTable.decodeString(""), CryptoException2.decodeString(""));
            return deregisterCmdResp;
        }

        // The key record is looked up by the pair (challenge, key ID), so the same key ID under a
        // different authenticator is not found.
        AuthChallenge authChallenge = helper.getKeyInfo(keyInfo.getChallenge(), deregCommand.getKeyId());
        if (authChallenge == null) {
            byte[] deregisterCmdResp = encodeStatus((short)1);
            OnePassLogger.e("Auth_Deregister", AuthenticatorInfoTable.decodeString(""), (new StringBuilder()).insert(0, CryptoException2.decodeString("")).append(ByteUtils.toHexString(deregisterCmdResp)).toString());
            OnePassLogger.d("Auth_Deregister", AuthenticatorInfoTable.decodeString(""), CryptoException2.decodeString(""));
            return deregisterCmdResp;
        }

        // Arrays.equals compares byte by byte, so any difference in content or length gives status
        // 2 before anything is deleted; two null arrays count as equal.
        if (!Arrays.equals(deregCommand.getKhAccessToken(), authChallenge.getKeyHandle())) {
            byte[] deregisterCmdResp = encodeStatus((short)2);
            OnePassLogger.e("Auth_Deregister", AuthenticatorInfoTable.decodeString(""), (new StringBuilder()).insert(0, CryptoException2.decodeString("")).append(ByteUtils.toHexString(deregisterCmdResp)).toString());
            OnePassLogger.d("Auth_Deregister", AuthenticatorInfoTable.decodeString(""), CryptoException2.decodeString(""));
            return deregisterCmdResp;
        }

        // The database delete runs before the key-chain removal, so a failed delete returns status
        // 1 and leaves the key chain untouched.
        boolean isValid = helper.deleteKeyInfo(keyInfo.getChallenge(), deregCommand.getKeyId());
        if (!isValid) {
            byte[] deregisterCmdResp = encodeStatus((short)1);
            OnePassLogger.e("Auth_Deregister", AuthenticatorInfoTable.decodeString(""), (new StringBuilder()).insert(0, CryptoException2.decodeString("")).append(ByteUtils.toHexString(deregisterCmdResp)).toString());
            OnePassLogger.d("Auth_Deregister", AuthenticatorInfoTable.decodeString(""), CryptoException2.decodeString(""));
            return deregisterCmdResp;
        }

        // Authenticators kept in the TEE also drop their key from the key chain.
        int index = 0;

        // Compares the stored challenge with the platform-default-charset bytes of each entry in
        // ASMConst.aaidsInTee. The loop breaks on the first match, so at most one FingerKeyChain
        // removal happens, and with no match the key chain is never called.
        while(true) {
            if (index >= ASMConst.aaidsInTee.length) {
                break;
            }

            byte[] aaid = ASMConst.aaidsInTee[index].getBytes();
            if (Arrays.equals(keyInfo.getChallenge(), aaid)) {
                FingerKeyChain keyChain = new FingerKeyChain();
                keyChain.removeKey(deregCommand.getKeyId());
                break;
            }

            ++index;
        }

        // The count is read after the delete, so it reflects the key rows that remain. Because of
        // the short-circuit &&, deleteKeyInfosByAaid runs only when that count is 0.
        int registrationCount = helper.getKeyInfoCount();
        if (registrationCount == 0 && !helper.deleteKeyInfosByAaid(keyInfo.getChallenge())) {
            byte[] deregisterCmdResp = encodeStatus((short)1);
            OnePassLogger.e("Auth_Deregister", AuthenticatorInfoTable.decodeString(""), (new StringBuilder()).insert(0, CryptoException2.decodeString("")).append(ByteUtils.toHexString(deregisterCmdResp)).toString());
        }

        // The success response is encoded here rather than through encodeStatus, so an encoding
        // failure can still be answered with status 1.
        DeregisterCmdResp cmdResp = new DeregisterCmdResp();
        cmdResp.setStatusCode((short)0);

        byte[] deregRes;
        try {
            deregRes = cmdResp.toBytes();
        } catch (ProtocolException e) {
            byte[] deregisterCmdResp = encodeStatus((short)1);
            OnePassLogger.e("Auth_Deregister", AuthenticatorInfoTable.decodeString(""), (new StringBuilder()).insert(0, CryptoException2.decodeString("")).append(ByteUtils.toHexString(deregisterCmdResp)).toString());
            OnePassLogger.e("Auth_Deregister", AuthenticatorInfoTable.decodeString(""), (new StringBuilder()).insert(0, CryptoException2.decodeString("")).append(e.getMessage()).toString());
            OnePassLogger.d("Auth_Deregister", AuthenticatorInfoTable.decodeString(""), CryptoException2.decodeString(""));
            return deregisterCmdResp;
        }

        OnePassLogger.i("Auth_Deregister", AuthenticatorInfoTable.decodeString(""), (new StringBuilder()).insert(0, CryptoException2.decodeString("")).append(ByteUtils.toHexString(deregRes)).toString());
        OnePassLogger.d("Auth_Deregister", AuthenticatorInfoTable.decodeString(""), CryptoException2.decodeString(""));
        return deregRes;
    }

    /**
     * Parses the input here only to get the key ID, then passes the same bytes to deregister,
     * which parses them again. If parsing fails here, the method returns status 1 without calling
     * deregister.
     */
    public byte[] deregisterWithTee(Context context, byte[] input, TEE tee) {
        OnePassLogger.d("Auth_Deregister", CryptoException2.decodeString(""), AuthenticatorInfoTable.decodeString(""));
        com.dalleria.oms.auth.command2.DeregisterCommand deregCommand;

        try {
            deregCommand = com.dalleria.oms.auth.command2.DeregisterCommand.parse(input);
        } catch (ProtocolException e) {
            byte[] deregisterCmdResp = encodeStatus((short)1);
            OnePassLogger.e("Auth_Deregister", CryptoException2.decodeString(""), (new StringBuilder()).insert(0, AuthenticatorInfoTable.decodeString("")).append(ByteUtils.toHexString(deregisterCmdResp)).toString());
            OnePassLogger.e("Auth_Deregister", CryptoException2.decodeString(""), (new StringBuilder()).insert(0, AuthenticatorInfoTable.decodeString("")).append(e.getMessage()).toString());
            OnePassLogger.d("Auth_Deregister", CryptoException2.decodeString(""), AuthenticatorInfoTable.decodeString(""));
            return deregisterCmdResp;
        }

        byte[] deregRes = deregister(context, input);
        // Success is detected by byte-comparing the result with a freshly encoded status-0
        // response. Any other result keeps the TEE key, including a null result or a null
        // successResp.
        byte[] successResp = encodeStatus((short)0);
        if (deregRes != null && Arrays.equals(deregRes, successResp)) {
            tee.removeKey(deregCommand.getKeyId());
        }
        OnePassLogger.d("Auth_Deregister", CryptoException2.decodeString(""), AuthenticatorInfoTable.decodeString(""));
        return deregRes;
    }

    /**
     * Wraps a single status code in an otherwise empty DeregisterCmdResp and returns its encoding.
     * It returns null when toBytes throws ProtocolException, so callers may pass null on as the
     * response.
     */
    private static byte[] encodeStatus(short statusCode) {
        OnePassLogger.d("Auth_Deregister", CryptoException2.decodeString(""), AuthenticatorInfoTable.decodeString(""));
        OnePassLogger.i("Auth_Deregister", CryptoException2.decodeString(""), (new StringBuilder()).insert(0, AuthenticatorInfoTable.decodeString("")).append(statusCode).toString());
        DeregisterCmdResp cmdResp = new DeregisterCmdResp();
        cmdResp.setStatusCode(statusCode);
        byte[] response = null;

        try {
            response = cmdResp.toBytes();
        } catch (ProtocolException e) {
            OnePassLogger.e("Auth_Deregister", CryptoException2.decodeString(""), (new StringBuilder()).insert(0, AuthenticatorInfoTable.decodeString("")).append(e.getMessage()).toString());
        }

        OnePassLogger.d("Auth_Deregister", CryptoException2.decodeString(""), AuthenticatorInfoTable.decodeString(""));
        return response;
    }

}

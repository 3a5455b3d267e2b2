/*
 * Turns a serialized sign command into a serialized sign response. After parsing, it loads the
 * registration named by the command's authenticator index and that registration's config, then
 * decrypts each candidate key handle with a password and keeps those whose handle data equals the
 * command's access token. With exactly one match it builds a TLV authentication message and signs
 * it, either with a decoded private key or through a TEE object; with two or more it returns the
 * list of matches unsigned. Signing reads a per-key counter from AuthDbHelper, puts it in the
 * message, and stores the counter plus one. Early failures return a response that carries only a
 * status code.
 */
package com.dalleria.oms.auth.command;

import android.content.Context;
import android.os.Build;

import com.priretec.fido.crypto.CryptoHelper2;
import com.priretec.fido.tlv.ProtocolException;
import com.priretec.fido.tlv.TlvTags;
import com.priretec.fido.tlv2.TlvMessage;
import com.priretec.fido.bytes.ByteUtils;
import com.priretec.fido.storage.FileStorage;
import com.priretec.fido.util.UrlSafeBase64Codec;
import com.dalleria.common.logger.OnePassLogger;
import com.dalleria.oms.asm.api.dialog.ui.mfinger.tee.TEE;
import com.dalleria.oms.auth.utility.crypto.StringDecoder;
import com.dalleria.oms.auth.data.AttestationInfo;
import com.dalleria.oms.auth.data.AuthChallenge;
import com.dalleria.oms.auth.data.RegistrationState;
import com.dalleria.oms.auth.data.AuthDbHelper;
import com.dalleria.oms.auth.command2.SignCommand;
import com.dalleria.oms.auth.command2.SignCmdResp;
import com.dalleria.oms.auth.command2.UserNameKeyHandle;
import com.dalleria.oms.auth.utility.crypto.StringHex;
import com.dalleria.oms.auth.utility.RawKeyHandle;

import java.security.SignatureException;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Holds no fields besides TAG; findMatchingKeys is an instance method only because it passes this
 * to AuthBundle.
 */
public class AuthSigner {
    private static final String TAG = "Auth_Sign";

    /**
     * Builds, signs and records one authentication for a single matched key, in software. It
     * returns status 1 when the key entry is missing or when hashing, random generation, signing
     * or the counter update fails. Only the full success path ends with status 0.
     */
    private static SignCmdResp signOnce(SignCommand signCommand,
                                        AuthDbHelper authDbHelper,
                                        RegistrationState regExt,
                                        RawKeyHandle keyInfo) {
        OnePassLogger.d(TAG, StringHex.decode(""), StringDecoder.decode(""));
        SignCmdResp signResult = new SignCmdResp();

        int counter = 0;
        // The stored entry is looked up by the registration's challenge plus the key's checksum.
        // The same two values become the message's key id and nonce below, so the lookup and the
        // message describe one key.
        AuthChallenge keyHandleEntry = authDbHelper.getKeyInfo(regExt.getChallenge(), keyInfo.getChecksum());
        if (keyHandleEntry == null) {
            OnePassLogger.e(TAG, StringHex.decode(""), StringDecoder.decode(""));
            signResult.setStatus((short) 1);
            OnePassLogger.d(TAG, StringHex.decode(""), StringDecoder.decode(""));
            return signResult;
        } else {
            // The current counter goes into the message unchanged and is incremented only after
            // signing. For example, a stored 5 is signed as 5 and saved as 6.
            counter = keyHandleEntry.getCounter();
        }

        TlvMessage authOutput = new TlvMessage();
        authOutput.setKeyId(regExt.getChallenge());
        authOutput.setServiceCode(regExt.getMajor());

        // With transaction content, the mode is transaction-content and the extra data is its
        // SHA-256 digest, 32 bytes whatever the content's length. Without it, the mode is
        // user-verified and no extra data is set.
        byte[] extra = signCommand.getTransactionContent();
        if (extra == null) {
            authOutput.setMessageType(TlvTags.AUTHENTICATION_MODE_USER_VERIFIED);
            authOutput.setExtraData(null);
        } else {
            authOutput.setMessageType(TlvTags.AUTHENTICATION_MODE_TRANSACTION_CONTENT);
            try {
                byte[] hash = CryptoHelper2.sha256(extra);
                authOutput.setExtraData(hash);
            } catch (ProtocolException ex) {
                OnePassLogger.e(TAG, StringHex.decode(""), StringDecoder.decode(""));
                OnePassLogger.e(TAG, StringHex.decode(""), StringDecoder.decode("") + ex.getMessage());
                signResult.setStatus((short) 1);
                OnePassLogger.d(TAG, StringHex.decode(""), StringDecoder.decode(""));
                return signResult;
            }
        }

        // The registration type serves both as the message flags and, further down, as the
        // algorithm id for decoding and applying the private key.
        authOutput.setFlags(regExt.getType());
        // Twenty fresh random bytes are drawn on each call, so two signatures over the same
        // command still differ.
        byte[] clientData = new byte[20];
        try {
            CryptoHelper2.fillRandom(clientData);
        } catch (ProtocolException ex) {
            OnePassLogger.e(TAG, StringHex.decode(""), StringDecoder.decode("") + ex.getMessage());
            OnePassLogger.e(TAG, StringHex.decode(""), StringDecoder.decode(""));
            signResult.setStatus((short) 1);
            OnePassLogger.d(TAG, StringHex.decode(""), StringDecoder.decode(""));
            return signResult;
        }
        authOutput.setClientData(clientData);
        // All fields must be set before encode(), because the encoded bytes are exactly what gets
        // signed; a field set after encoding would not be covered.
        authOutput.setServerData(signCommand.getFinalChallengeHash());
        authOutput.setNonce(keyInfo.getChecksum());
        authOutput.setCounter(counter);
        byte[] signData;
        try {
            byte[] unsignedData = authOutput.encode();
            short algId = regExt.getType();
            OnePassLogger.i(TAG, StringHex.decode(""), StringDecoder.decode(""));
            // The wrapped key from the matched handle is decoded for algId and applied to the
            // encoded message, and the result is kept as the signature.
            signData = CryptoHelper2.decryptWithPrivateKey(CryptoHelper2.decodePrivateKey(keyInfo.getWrappedKey(), algId), unsignedData, algId);
            OnePassLogger.i(TAG, StringHex.decode(""), StringDecoder.decode(""));
        } catch (ProtocolException ex) {
            OnePassLogger.e(TAG, StringHex.decode(""), StringDecoder.decode("") + ex.getMessage());
            signResult.setStatus((short) 1);
            OnePassLogger.d(TAG, StringHex.decode(""), StringDecoder.decode(""));
            return signResult;
        }
        // Status 0 and the payload are set before the counter write, so a failed write leaves the
        // signed payload attached while the status becomes 1.
        authOutput.setSignature(signData);
        signResult.setStatus((short) 0);
        signResult.setPayload(authOutput);
        counter++;
        keyHandleEntry.setCounter(counter);
        // Storing counter plus one keeps the next signature for this key from carrying the same
        // counter value.
        boolean updResult = authDbHelper.updateKeyInfo(keyHandleEntry);
        if (!updResult) {
            OnePassLogger.e(TAG, StringHex.decode(""), StringDecoder.decode("") + keyHandleEntry.toString());
            signResult.setStatus((short) 1);
            OnePassLogger.d(TAG, StringHex.decode(""), StringDecoder.decode(""));
            return signResult;
        }

        OnePassLogger.d(TAG, StringHex.decode(""), StringDecoder.decode(""));
        return signResult;
    }

    /**
     * Uses the same message construction as signOnce, but the encoded bytes are signed by tee.Sign
     * instead of a decoded private key. A SignatureException from the TEE has its own status
     * handling.
     */
    private static SignCmdResp signOnceWithTee(SignCommand signCommand,
                                               AuthDbHelper authDbHelper,
                                               RegistrationState regExt,
                                               RawKeyHandle keyInfo,
                                               TEE tee) {
        OnePassLogger.d(TAG, StringHex.decode(""), StringDecoder.decode(""));
        SignCmdResp signResult = new SignCmdResp();
        int counter = 0;
        AuthChallenge keyHandleEntry = authDbHelper.getKeyInfo(regExt.getChallenge(), keyInfo.getChecksum());
        if (keyHandleEntry == null) {
            OnePassLogger.e(TAG, StringHex.decode(""), StringDecoder.decode(""));
            signResult.setStatus((short) 1);
            OnePassLogger.d(TAG, StringHex.decode(""), StringDecoder.decode(""));
            return signResult;
        } else {
            counter = keyHandleEntry.getCounter();
        }

        TlvMessage authOutput = new TlvMessage();
        authOutput.setKeyId(regExt.getChallenge());
        authOutput.setServiceCode(regExt.getMajor());

        byte[] extra = signCommand.getTransactionContent();
        if (extra == null) {
            authOutput.setMessageType(TlvTags.AUTHENTICATION_MODE_USER_VERIFIED);
            authOutput.setExtraData(null);
        } else {
            authOutput.setMessageType(TlvTags.AUTHENTICATION_MODE_TRANSACTION_CONTENT);
            try {
                byte[] hash = CryptoHelper2.sha256(extra);
                authOutput.setExtraData(hash);
            } catch (ProtocolException ex) {
                OnePassLogger.e(TAG, StringHex.decode(""), StringDecoder.decode("") + ex.getMessage());
                OnePassLogger.e(TAG, StringHex.decode(""), StringDecoder.decode(""));
                signResult.setStatus((short) 1);
                OnePassLogger.d(TAG, StringHex.decode(""), StringDecoder.decode(""));
                return signResult;
            }
        }

        authOutput.setFlags(regExt.getType());
        byte[] clientData = new byte[20];
        try {
            CryptoHelper2.fillRandom(clientData);
        } catch (ProtocolException ex) {
            OnePassLogger.e(TAG, StringHex.decode(""), StringDecoder.decode("") + ex.getMessage());
            OnePassLogger.e(TAG, StringHex.decode(""), StringDecoder.decode(""));
            signResult.setStatus((short) 1);
            OnePassLogger.d(TAG, StringHex.decode(""), StringDecoder.decode(""));
            return signResult;
        }
        authOutput.setClientData(clientData);
        authOutput.setServerData(signCommand.getFinalChallengeHash());
        authOutput.setNonce(keyInfo.getChecksum());
        authOutput.setCounter(counter);
        byte[] signData;
        try {
            byte[] unsignedData = authOutput.encode();
            regExt.getType();
            try {
                // Only a SignatureException is handled here; a ProtocolException from encode()
                // reaches the outer catch and gives status 1.
                signData = tee.Sign(unsignedData);
            }catch (SignatureException e){
                OnePassLogger.e(TAG, StringHex.decode(""), StringDecoder.decode("") + e.getMessage());

                // API level 26 reports its own status code for a failed TEE signature
                if(Build.VERSION.SDK_INT == 26) {
                    signResult.setStatus((short) 0xFD);
                    OnePassLogger.i(TAG, StringHex.decode(""), StringDecoder.decode(""));
                    OnePassLogger.d(TAG, StringHex.decode(""), StringDecoder.decode(""));
                }
                else{
                    // Every API level other than 26 reports the generic status 1.
                    signResult.setStatus((short) 1);
                    OnePassLogger.d(TAG, StringHex.decode(""), StringDecoder.decode(""));
                }
                return signResult;
            }
        } catch (ProtocolException ex) {
            OnePassLogger.e(TAG, StringHex.decode(""), StringDecoder.decode("") + ex.getMessage());
            OnePassLogger.e(TAG, StringHex.decode(""), StringDecoder.decode(""));
            signResult.setStatus((short) 1);
            OnePassLogger.d(TAG, StringHex.decode(""), StringDecoder.decode(""));
            return signResult;
        }
        authOutput.setSignature(signData);
        signResult.setStatus((short) 0);
        signResult.setPayload(authOutput);
        // The counter is saved only after tee.Sign succeeds, so a failed TEE signature leaves the
        // stored counter unchanged.
        counter++;
        keyHandleEntry.setCounter(counter);
        boolean updResult = authDbHelper.updateKeyInfo(keyHandleEntry);
        if (!updResult) {
            OnePassLogger.e(TAG, StringHex.decode(""), StringDecoder.decode("") + keyHandleEntry.toString());
            signResult.setStatus((short) 1);
            OnePassLogger.d(TAG, StringHex.decode(""), StringDecoder.decode(""));
            return signResult;
        }

        OnePassLogger.d(TAG, StringHex.decode(""), StringDecoder.decode(""));
        return signResult;
    }

    /**
     * Writes the message's signature under workDir twice: raw bytes to one file, and URL-safe
     * Base64 text in UTF-8 to another. If reading the signature throws a RuntimeException, it logs
     * and writes nothing.
     */
    private static void dumpSignData(TlvMessage authOutput, String workDir) {
        OnePassLogger.d(TAG, StringHex.decode(""), StringDecoder.decode(""));
        byte[] sign;
        try {
            sign = authOutput.getSignature();
        } catch (RuntimeException ex) {
            OnePassLogger.e(TAG, StringHex.decode(""), StringDecoder.decode("") + ex.getMessage());
            OnePassLogger.d(TAG, StringHex.decode(""), StringDecoder.decode(""));
            return;
        }

        FileStorage.writeStorageBytes(sign, workDir + StringHex.decode(""));
        String text = UrlSafeBase64Codec.encodeToString(sign);
        FileStorage.writeStorageText(text, workDir + StringDecoder.decode(""), "UTF-8");
        OnePassLogger.d(TAG, StringHex.decode(""), StringDecoder.decode(""));
    }

    /**
     * Builds a response that carries only the given status and serializes it. It returns null if
     * serialization fails, and callers pass that null straight back to their own caller.
     */
    private static byte[] errorResponse(short statusCode) {
        OnePassLogger.d(TAG, StringHex.decode(""), StringDecoder.decode(""));
        OnePassLogger.i(TAG, StringHex.decode(""), StringDecoder.decode("") + statusCode);
        SignCmdResp signResult = new SignCmdResp();
        signResult.setStatus(statusCode);
        byte[] message = null;
        try {
            message = signResult.serialize();
        } catch (ProtocolException ex) {
            OnePassLogger.e(TAG, StringHex.decode(""), StringDecoder.decode("") + ex.getMessage());
            message = null;
        }
        OnePassLogger.d(TAG, StringHex.decode(""), StringDecoder.decode(""));
        return message;
    }

    /**
     * Decrypts each candidate key handle with pwd and keeps those whose handle data equals sign;
     * returns null when none match. A handle that parses to null or throws ProtocolException is
     * skipped, and the search goes on with the rest.
     */
    private AuthBundle findMatchingKeys(byte[] pwd, byte[][] ids, byte[] sign) {
        OnePassLogger.d(TAG, StringHex.decode(""), StringDecoder.decode(""));
        int entries = ids.length;
        int recs = 0;
        ArrayList<RawKeyHandle> encResIds = new ArrayList<RawKeyHandle>();
        ArrayList<UserNameKeyHandle> resIds = new ArrayList<UserNameKeyHandle>();
        // Input order is kept, and records and entries are filled in step, so index k of both
        // arrays describes the same handle. For example, three handles where the first fails to
        // decrypt and the other two match give two records, from ids[1] and ids[2].
        for (int i = 0; i < entries; i++) {
            try {
                RawKeyHandle rawData = RawKeyHandle.parseEncrypted(pwd, ids[i]);
                if (rawData == null) {
                    OnePassLogger.e(TAG, StringHex.decode(""), StringDecoder.decode(""));
                    continue;
                }
                byte[] sig = rawData.getHandleData();
                // Arrays.equals compares contents and treats two nulls as equal, so a null token
                // matches a handle whose data is also null.
                if (Arrays.equals(sig, sign)) {
                    encResIds.add(rawData);
                    // Each entry pairs the decrypted salt with the original encrypted handle
                    // bytes, not the decrypted form.
                    resIds.add(new UserNameKeyHandle(rawData.getSalt(), ids[i]));
                    recs++;
                }
            } catch (ProtocolException ex) {
                OnePassLogger.e(TAG, StringHex.decode(""), StringDecoder.decode("") + ex.getMessage());
            }
        }

        if (recs <= 0) {
            OnePassLogger.e(TAG, StringHex.decode(""), StringDecoder.decode(""));
            return null;
        }

        // Each array is sized to recs, which equals its list's size, so toArray fills the given
        // array rather than allocating a new one.
        RawKeyHandle[] encRes = new RawKeyHandle[recs];
        encResIds.toArray(encRes);

        UserNameKeyHandle[] totalIds = new UserNameKeyHandle[recs];
        resIds.toArray(totalIds);
        AuthBundle result = new AuthBundle(this);
        result.setRecords(encRes);
        result.setEntries(totalIds);
        OnePassLogger.d(TAG, StringHex.decode(""), StringDecoder.decode(""));
        return result;
    }

    /**
     * @param context    application context
     * @param validate   serialized sign command
     * @param passphrase Unwrap Password; the registration's key handle is used when null.
     * @return serialized sign response.
     */
    public byte[] sign(Context context, byte[] validate, byte[] passphrase) {
        OnePassLogger.d(TAG, StringHex.decode(""), StringDecoder.decode(""));
        OnePassLogger.i(TAG, StringHex.decode(""), StringDecoder.decode("") + ByteUtils.toHexString(validate));
        SignCommand signCommand = null;
        try {
            // A parse failure returns status 1 before any database access.
            signCommand = SignCommand.parse(validate);
        } catch (ProtocolException ex) {
            byte[] message = errorResponse((short) 1);
            OnePassLogger.e(TAG, StringHex.decode(""), StringDecoder.decode("") + ex.getMessage());
            OnePassLogger.e(TAG, StringHex.decode(""), StringDecoder.decode("") + ByteUtils.toHexString(message));
            OnePassLogger.d(TAG, StringHex.decode(""), StringDecoder.decode(""));
            return message;
        }

        // This object starts with no status set; only the two-or-more branch below uses it,
        // because the single-match branch replaces it with signOnce's result.
        SignCmdResp signResult = new SignCmdResp();
        AuthDbHelper authDbHelper = AuthDbHelper.getInstance(context);
        // The registration chosen by the command's authenticator index supplies the challenge,
        // type, major value and default handle password used below.
        RegistrationState regExt = authDbHelper.getAuthenticatorByIndex(signCommand.getAuthenticatorIndex());
        if (regExt == null) {
            byte[] message = errorResponse((short) 1);
            OnePassLogger.e(TAG, StringHex.decode(""), StringDecoder.decode("") + signCommand.getAuthenticatorIndex() + StringHex.decode("") + ByteUtils.toHexString(message));
            OnePassLogger.d(TAG, StringDecoder.decode(""), StringHex.decode(""));
            return message;

        }

        AttestationInfo deviceExt = authDbHelper.getConfig(regExt.getChallenge());
        if (deviceExt == null) {
            byte[] message = errorResponse((short) 1);
            OnePassLogger.e(TAG, StringDecoder.decode(""), StringHex.decode("") + ByteUtils.toHexString(message));
            OnePassLogger.d(TAG, StringDecoder.decode(""), StringHex.decode(""));
            return message;

        }

        // The command's user-verification token is checked against the stored config. A false
        // result returns status 2, and no key handle is decrypted.
        boolean avOK = AuthVerify.isStillValid(deviceExt, signCommand.getUvToken());
        if (!avOK) {
            byte[] message = errorResponse((short) 2);
            OnePassLogger.e(TAG, StringDecoder.decode(""), StringHex.decode("") + ByteUtils.toHexString(message));
            OnePassLogger.d(TAG, StringDecoder.decode(""), StringHex.decode(""));
            return message;
        }

        AuthBundle regInfo;
        byte[][] key_id = signCommand.getKeyHandles();
        // A caller-supplied passphrase replaces the registration's stored key handle as the
        // password for decrypting the candidate handles.
        if(passphrase != null) {
            regInfo = findMatchingKeys(passphrase, key_id, signCommand.getKhAccessToken());
        } else {
            regInfo = findMatchingKeys(regExt.getKeyHandle(), key_id, signCommand.getKhAccessToken());
        }
        if (regInfo == null) {
            // When no handle both decrypts and matches the access token, the response carries
            // status 8.
            byte[] message = errorResponse((short) 8);
            OnePassLogger.e(TAG, StringDecoder.decode(""), StringHex.decode("") + ByteUtils.toHexString(message));
            OnePassLogger.d(TAG, StringDecoder.decode(""), StringHex.decode(""));
            return message;
        }

        RawKeyHandle[] encRes = regInfo.getRecords();
        int size = encRes.length;
        if (size == 0) {
            byte[] message = errorResponse((short) 2);
            OnePassLogger.e(TAG, StringDecoder.decode(""), StringHex.decode("") + ByteUtils.toHexString(message));
            OnePassLogger.d(TAG, StringDecoder.decode(""), StringHex.decode(""));
            return message;
        }
        else {
            // Exactly one match is signed at once. Two or more return status 0 with the list of
            // matching entries and no signature, and no counter changes in that case.
            if (size == 1) {
                signResult = signOnce(signCommand, authDbHelper, regExt, encRes[0]);
            } else if (size >= 2) {
                UserNameKeyHandle[] totalIds = regInfo.getEntries();
                signResult.setStatus((short) 0);
                signResult.setEntries(totalIds);
            }
        }

        byte[] message = null;
        try {
            // A failed signOnce still arrives here as a response with a nonzero status and is
            // serialized like a success.
            message = signResult.serialize();
        } catch (ProtocolException ex) {
            message = errorResponse((short) 1);
            OnePassLogger.e(TAG, StringDecoder.decode(""), StringHex.decode("") + ex.getMessage());
            OnePassLogger.e(TAG, StringDecoder.decode(""), StringHex.decode("") + ByteUtils.toHexString(message));
            OnePassLogger.d(TAG, StringDecoder.decode(""), StringHex.decode(""));
            return message;
        }

        if (signResult.getStatus() == 0) {
            OnePassLogger.i(TAG, StringDecoder.decode(""), StringHex.decode("") + ByteUtils.toHexString(message));
        } else {
            OnePassLogger.i(TAG, StringDecoder.decode(""), StringHex.decode("") + ByteUtils.toHexString(message));
        }

        OnePassLogger.d(TAG, StringDecoder.decode(""), StringHex.decode(""));
        return message;
    }

    /**
     * Follows the same flow as sign, with four differences: it skips the user-verification token
     * check, uses a fixed 16-byte password for handle decryption, returns status 1 rather than 8
     * when no handle matches, and signs through the TEE. The keyId argument carries the serialized
     * sign command.
     */
    public byte[] signWithTee(Context context, byte[] keyId, TEE tee, byte[][] idList) {
        OnePassLogger.d(TAG, StringDecoder.decode(""), StringHex.decode(""));
        OnePassLogger.i(TAG, StringDecoder.decode(""), StringHex.decode("") + ByteUtils.toHexString(keyId));
        SignCommand signCommand = null;
        try {
            signCommand = SignCommand.parse(keyId);
        } catch (ProtocolException ex) {
            byte[] message = errorResponse((short) 1);
            OnePassLogger.e(TAG, StringDecoder.decode(""), StringHex.decode("") + ByteUtils.toHexString(message));
            OnePassLogger.e(TAG, StringDecoder.decode(""), StringHex.decode("") + ex.getMessage());
            OnePassLogger.d(TAG, StringDecoder.decode(""), StringHex.decode(""));
            return message;
        }

        // As in sign, this object is used only when two or more handles match; a single match
        // replaces it with signOnceWithTee's result.
        SignCmdResp signResult = new SignCmdResp();
        AuthDbHelper authDbHelper = AuthDbHelper.getInstance(context);
        RegistrationState regExt = authDbHelper.getAuthenticatorByIndex(signCommand.getAuthenticatorIndex());
        if (regExt == null) {
            byte[] message = errorResponse((short) 1);
            OnePassLogger.e(TAG, StringDecoder.decode(""), StringHex.decode("") + signCommand.getAuthenticatorIndex() + StringDecoder.decode("") + ByteUtils.toHexString(message));
            OnePassLogger.d(TAG, StringHex.decode(""), StringDecoder.decode(""));
            return message;
        }

        AttestationInfo deviceExt = authDbHelper.getConfig(regExt.getChallenge());
        if (deviceExt == null) {
            byte[] message = errorResponse((short) 1);
            OnePassLogger.e(TAG, StringHex.decode(""), StringDecoder.decode("") + ByteUtils.toHexString(message));
            OnePassLogger.d(TAG, StringHex.decode(""), StringDecoder.decode(""));
            return message;

        }

        AuthBundle regInfo;
        byte[] salt = new byte[16];
        byte[][] key_id = signCommand.getKeyHandles();
        regInfo = findMatchingKeys(salt, key_id, signCommand.getKhAccessToken());

        if (regInfo == null) {
            byte[] message = errorResponse((short) 1);
            OnePassLogger.e(TAG, StringHex.decode(""), StringDecoder.decode("") + ByteUtils.toHexString(message));
            OnePassLogger.d(TAG, StringHex.decode(""), StringDecoder.decode(""));
            return message;
        }

        RawKeyHandle[] encRes = regInfo.getRecords();
        int size = encRes.length;
        if (size == 0) {
            byte[] message = errorResponse((short) 2);
            OnePassLogger.e(TAG, StringHex.decode(""), StringDecoder.decode("") + ByteUtils.toHexString(message));
            OnePassLogger.d(TAG, StringHex.decode(""), StringDecoder.decode(""));
            return message;
        }
        else {
            if (size == 1) {
                // Hand back the matching key's checksum and sign on a later call.
                if(idList[0] == null) {
                    // Only the null test is made; the contents of a filled idList[0] are never
                    // compared with the match's checksum. The copy gives the caller its own array,
                    // separate from the key's checksum.
                    idList[0] = new byte[encRes[0].getChecksum().length];
                    System.arraycopy(encRes[0].getChecksum(), 0, idList[0], 0, encRes[0].getChecksum().length);
                    OnePassLogger.w(TAG, StringHex.decode(""), StringDecoder.decode(""));
                    OnePassLogger.d(TAG, StringHex.decode(""), StringDecoder.decode(""));
                    return null;
                }

                // Any signOnceWithTee result, including status 0xFD on API level 26, is serialized
                // below like the other responses.
                signResult = signOnceWithTee(signCommand, authDbHelper, regExt, encRes[0], tee);
            } else if (size >= 2) {
                UserNameKeyHandle[] totalIds = regInfo.getEntries();
                signResult.setStatus((short) 0);
                signResult.setEntries(totalIds);
            }
        }

        byte[] message = null;
        try {
            // Serialization failure swaps in a status-1 response, which may itself be null when
            // errorResponse cannot serialize.
            message = signResult.serialize();
        } catch (ProtocolException ex) {
            message = errorResponse((short) 1);
            OnePassLogger.e(TAG, StringHex.decode(""), StringDecoder.decode("") + ByteUtils.toHexString(message));
            OnePassLogger.e(TAG, StringHex.decode(""), StringDecoder.decode("") + ex.getMessage());
            OnePassLogger.d(TAG, StringHex.decode(""), StringDecoder.decode(""));
            return message;
        }

        if (signResult.getStatus() == 0) {
            OnePassLogger.i(TAG, StringHex.decode(""), StringDecoder.decode("") + ByteUtils.toHexString(message));
        } else {
            OnePassLogger.i(TAG, StringHex.decode(""), StringDecoder.decode("") + ByteUtils.toHexString(message));
        }

        OnePassLogger.d(TAG, StringHex.decode(""), StringDecoder.decode(""));
        return message;
    }

}

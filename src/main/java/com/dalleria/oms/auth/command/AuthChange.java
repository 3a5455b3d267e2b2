/*
 * Re-encrypts stored key handles under a new key. It can do this for every handle of the
 * authenticator at a given index, or only for the handle matched by an authenticator name and key
 * handle. Both entry points load encoded handles through the database helper and decrypt each one
 * with the old key. Each handle's fields are copied into a fresh handle, which is encrypted with
 * the new key and written back to the row named by its Base64 checksum, all inside one
 * transaction. The helper is kept in a field that buildRecords reads, so a change method sets it
 * before buildRecords runs. Results are 0 on completion, -1 when a row update is refused and -2
 * when changeByKey finds nothing to change.
 */
package com.dalleria.oms.auth.command;

import android.content.Context;

import com.priretec.fido.tlv.ProtocolException;
import com.priretec.fido.util.UrlSafeBase64Codec;
import com.dalleria.common.logger.OnePassLogger;
import com.dalleria.oms.asm.command.AuthenticateIn;
import com.dalleria.oms.asm.model.AuthenticatorInfo2;
import com.dalleria.oms.asm.model.AsmDbHelper;
import com.dalleria.oms.asm.utility.ASMCheckUtility;
import com.dalleria.oms.asm.utility.ASMUtility;
import com.dalleria.oms.auth.utility.RawKeyHandle;

import java.util.ArrayList;
import java.util.Arrays;

public class AuthChange {

    private final static String TAG = "Auth_Change";

    /**
     * Replaced by each change method call with the helper for that call's context.
     */
    AsmDbHelper authStore;

    /**
     * Returns -1 as soon as one row update is refused. Handles that fail to decrypt or re-encrypt
     * are logged and skipped, and the run continues.
     */
    public int changeByIndex(Context context, byte[] key, byte[] newKey, byte index) {
        OnePassLogger.d(TAG, AuthenticateIn.unscramble(""), ASMCheckUtility.decodeString(""));
        OnePassLogger.i(TAG, AuthenticateIn.unscramble(""), new StringBuilder().insert(0, ASMCheckUtility.decodeString("")).append(index).toString());
        AsmDbHelper authStore = AsmDbHelper.getInstance(context);
        this.authStore = authStore;
        try {
            // The finally block ends this transaction on every exit, including early returns. Only
            // a run that reaches markTransactionSuccessful is marked successful.
            authStore.beginTransaction();
            // The byte index widens to short with sign extension, so bytes 0x80 to 0xFF look up
            // ids -128 to -1.
            AuthenticatorInfo2 authenticatorInfo = this.authStore.getItemById((short) index);
            // The authenticator's getIcon value is the key for its column of encoded handles. Each
            // entry is URL-safe Base64 decoded into raw bytes.
            byte[][] rawKeyHandles = toByteArrays(authStore.queryColumnByKey(authenticatorInfo.getIcon()));
            ArrayList<RawKeyHandle> parsedHandles = new ArrayList<>();
            for (int i = 0; i < rawKeyHandles.length; i++) {
                try {
                    // Decryption uses the old key. A handle that fails to parse is logged and left
                    // out of the list, so its stored row is not rewritten.
                    parsedHandles.add(RawKeyHandle.parseEncrypted(key, rawKeyHandles[i]));
                } catch (ProtocolException e) {
                    OnePassLogger.e(TAG, AuthenticateIn.unscramble(""), new StringBuilder().insert(0, ASMCheckUtility.decodeString("")).append(e.getMessage()).toString());
                }
            }
            for (int i = 0; i < parsedHandles.size(); i++) {
                // Copies the four fields of the parsed handle into a new object, which is then
                // encrypted under the new key.
                RawKeyHandle rawKeyHandle = new RawKeyHandle();
                rawKeyHandle.setHandleData(parsedHandles.get(i).getHandleData());
                rawKeyHandle.setWrappedKey(parsedHandles.get(i).getWrappedKey());
                rawKeyHandle.setSalt(parsedHandles.get(i).getSalt());
                rawKeyHandle.setChecksum(parsedHandles.get(i).getChecksum());

                try {
                    String encryptedHandle = UrlSafeBase64Codec.encodeToString(rawKeyHandle.encrypt(newKey));
                    // The checksum copied from the parsed handle, Base64 encoded, selects the row
                    // whose stored handle is replaced by the new ciphertext.
                    String checksum = UrlSafeBase64Codec.encodeToString(rawKeyHandle.getChecksum());
                    // A refused update returns -1 before markTransactionSuccessful, so the updates
                    // already made in this run are not marked successful.
                    if (true != this.authStore.updateField(checksum, encryptedHandle)) {
                        OnePassLogger.e(TAG, AuthenticateIn.unscramble(""), new StringBuilder().insert(0, ASMCheckUtility.decodeString("")).append(i).append(AuthenticateIn.unscramble("")).toString());
                        OnePassLogger.d(TAG, ASMCheckUtility.decodeString(""), AuthenticateIn.unscramble(""));
                        return -1;
                    }
                } catch (ProtocolException e) {
                    OnePassLogger.e(TAG, ASMCheckUtility.decodeString(""), new StringBuilder().insert(0, AuthenticateIn.unscramble("")).append(e.getMessage()).toString());
                }
            }
            this.authStore.markTransactionSuccessful();
        } catch (Exception e) {
            OnePassLogger.e(TAG, ASMCheckUtility.decodeString(""), new StringBuilder().insert(0, AuthenticateIn.unscramble("")).append(e.getMessage()).toString());
        } finally {
            this.authStore.endTransaction();
        }
        OnePassLogger.d(TAG, ASMCheckUtility.decodeString(""), AuthenticateIn.unscramble(""));
        return 0;
    }

    /**
     * Re-encrypts only handles whose checksum equals the Base64-decoded keyHandle. Returns -2 when
     * no stored handle is found or none decrypts with the old key.
     */
    public int changeByKey(Context context, byte[] key, byte[] newKey, String aaid, String keyHandle) {
        String checksum;
        OnePassLogger.d(TAG, ASMCheckUtility.decodeString(""), AuthenticateIn.unscramble(""));
        OnePassLogger.i(TAG, ASMCheckUtility.decodeString(""), new StringBuilder().insert(0, AuthenticateIn.unscramble("")).append(aaid).toString());
        OnePassLogger.i(TAG, ASMCheckUtility.decodeString(""), new StringBuilder().insert(0, AuthenticateIn.unscramble("")).append(keyHandle).toString());
        AsmDbHelper authStore = AsmDbHelper.getInstance(context);
        this.authStore = authStore;
        try {
            authStore.beginTransaction();
            AuthenticatorInfo2 authenticatorInfo = this.authStore.getItemByName(aaid);
            this.authStore.queryColumnByKey(authenticatorInfo.getIcon());
            // Yields at most one encrypted handle, found from the caller id, persona id, aaid and
            // keyHandle. Null means one of those lookups came back empty.
            byte[][] rawKeyHandles = buildRecords(aaid, keyHandle, context);
            if (rawKeyHandles == null) {
                OnePassLogger.w(TAG, ASMCheckUtility.decodeString(""), AuthenticateIn.unscramble(""));
                OnePassLogger.d(TAG, ASMCheckUtility.decodeString(""), AuthenticateIn.unscramble(""));
                return -2;
            }
            ArrayList<RawKeyHandle> parsedHandles = new ArrayList<>();
            for (int i = 0; i < rawKeyHandles.length; i++) {
                try {
                    byte[] rawKeyHandle = rawKeyHandles[i];
                    parsedHandles.add(RawKeyHandle.parseEncrypted(key, rawKeyHandle));
                } catch (ProtocolException e) {
                    OnePassLogger.e(TAG, ASMCheckUtility.decodeString(""), new StringBuilder().insert(0, AuthenticateIn.unscramble("")).append(e.getMessage()).toString());
                }
            }
            // Every candidate failed to decrypt with the old key, so nothing can be re-encrypted.
            if (parsedHandles.size() <= 0) {
                OnePassLogger.w(TAG, ASMCheckUtility.decodeString(""), AuthenticateIn.unscramble(""));
                OnePassLogger.d(TAG, ASMCheckUtility.decodeString(""), AuthenticateIn.unscramble(""));
                return -2;
            }
            // The keyHandle argument is the Base64 form of a handle checksum. Only parsed handles
            // with exactly that checksum are rewritten, and the others are left as they are.
            byte[] keyHandleBytes = UrlSafeBase64Codec.decode(keyHandle);
            for (int i2 = 0; i2 < parsedHandles.size(); i2++) {
                if (Arrays.equals(parsedHandles.get(i2).getChecksum(), keyHandleBytes)) {
                    RawKeyHandle rawKeyHandle = new RawKeyHandle();
                    rawKeyHandle.setHandleData(parsedHandles.get(i2).getHandleData());
                    rawKeyHandle.setWrappedKey(parsedHandles.get(i2).getWrappedKey());
                    rawKeyHandle.setSalt(parsedHandles.get(i2).getSalt());
                    rawKeyHandle.setChecksum(parsedHandles.get(i2).getChecksum());
                    try {
                        String encryptedHandle = UrlSafeBase64Codec.encodeToString(rawKeyHandle.encrypt(newKey));
                        checksum = UrlSafeBase64Codec.encodeToString(rawKeyHandle.getChecksum());
                        // As in changeByIndex, a refused update stops the run with -1 and leaves
                        // the transaction unmarked.
                        if (true != this.authStore.updateField(checksum, encryptedHandle)) {
                            OnePassLogger.e(TAG, ASMCheckUtility.decodeString(""), new StringBuilder().insert(0, AuthenticateIn.unscramble("")).append(i2).append(ASMCheckUtility.decodeString("")).toString());
                            OnePassLogger.d(TAG, AuthenticateIn.unscramble(""), ASMCheckUtility.decodeString(""));
                            return -1;
                        }
                    } catch (ProtocolException e) {
                        OnePassLogger.e(TAG, AuthenticateIn.unscramble(""), new StringBuilder().insert(0, ASMCheckUtility.decodeString("")).append(e.getMessage()).toString());
                    }
                }
            }
            this.authStore.markTransactionSuccessful();
        } catch (Exception e) {
            OnePassLogger.e(TAG, AuthenticateIn.unscramble(""), new StringBuilder().insert(0, ASMCheckUtility.decodeString("")).append(e.getMessage()).toString());
        } finally {
            this.authStore.endTransaction();
        }
        OnePassLogger.d(TAG, AuthenticateIn.unscramble(""), ASMCheckUtility.decodeString(""));
        return 0;
    }

    /**
     * Returns null rather than an empty array when there are no entries. Otherwise it returns one
     * decoded byte array per input string, in input order.
     */
    private byte[][] toByteArrays(String[] encodedHandles) {
        int length = encodedHandles.length;
        if (length == 0) {
            return null;
        }
        byte[][] keyHandles = new byte[length][];
        for (int i = 0; i < length; i++) {
            keyHandles[i] = UrlSafeBase64Codec.decode(encodedHandles[i]);
        }
        return keyHandles;
    }

    /**
     * The query combines the Base64-encoded caller id and persona id with the aaid and the
     * keyHandle string as given. A missing id or an empty query result gives null.
     */
    private byte[][] buildRecords(String aaid, String rawHandle, Context context) {
        byte[] callerID = ASMUtility.getCallerID(context);
        if (callerID == null) {
            return null;
        }
        String encodedCallerId = UrlSafeBase64Codec.encodeToString(callerID);
        byte[] personaId = ASMUtility.getPersonaId(context);
        if (personaId == null) {
            return null;
        }
        String encodedPersonaId = UrlSafeBase64Codec.encodeToString(personaId);
        ArrayList<byte[]> keyHandleList = new ArrayList<>();
        String builtKeyHandle = this.authStore.queryKeyHandle(aaid, encodedCallerId, encodedPersonaId, rawHandle);
        if (builtKeyHandle == null) {
            return null;
        }
        keyHandleList.add(UrlSafeBase64Codec.decode(builtKeyHandle));
        // The list holds exactly one element at this point, so toArray fills this one-slot array
        // in place and it is returned.
        byte[][] result = new byte[1][];
        keyHandleList.toArray(result);
        return result;
    }

    // Unmasks a string by XOR-ing its characters from the end with alternating keys.
    public static String decodeString(String str) {
        int length = str.length();
        char[] chars = new char[length];
        // Starts at the last index, which always gets 0x34, and steps back two at a time, giving
        // each preceding index 0x1f. For length 3, indices 2 and 0 use 0x34 and index 1 uses 0x1f.
        // Length 0 skips the loop and returns an empty string.
        int i = length - 1;
        while (i >= 0) {
            char charAt = str.charAt(i);
            int next = i - 1;
            chars[i] = (char) (charAt ^ 0x34);
            // Reached when the 0x34 character sat at index 0, which happens for odd lengths.
            if (next < 0) {
                break;
            }
            i = next - 1;
            chars[next] = (char) (str.charAt(next) ^ 0x1f);
        }
        return new String(chars);
    }
}

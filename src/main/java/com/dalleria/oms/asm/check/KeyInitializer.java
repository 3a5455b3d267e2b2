/*
 * Sets up authenticator key material from packaged assets and registers it, and separately
 * verifies fixed data and deletes a stored record, keeping two databases in step. verifyKeys reads
 * a registration request and two key blobs from assets and draws a fresh token. It then runs
 * AuthBridge.process, saves the registration record and updates the authenticator index, all
 * inside paired transactions on the auth and ASM databases. initializeKeys, under the same paired
 * transactions, runs AuthBridge.verify and then deletes a record. Both stop at the first failing
 * step with a warning and false, and commit both databases only when every step succeeds.
 */
package com.dalleria.oms.asm.check;

import android.content.Context;

import com.priretec.fido.model.ServiceRequest;
import com.dalleria.common.logger.OnePassLogger;
import com.dalleria.oms.asm.model.AsmDbHelper;
import com.dalleria.oms.asm.utility.RegistrationHelper;
import com.dalleria.oms.auth.command.Request;
import com.dalleria.oms.asm.model.AuthenticatorInfoTable;
import com.dalleria.oms.auth.data.AuthDbHelper;
import com.dalleria.oms.auth.utility.AssetReader;
import com.dalleria.oms.auth.utility.AuthBridge;
import com.dalleria.oms.auth.utility.crypto.SeedByteGenerator;

/**
 * Stateless: every member is static, so callers never need an instance.
 */
public class KeyInitializer {

    private static final String logTag = "";

    /**
     * The asset and record names below feed AssetReader and RegistrationHelper, so changing one
     * changes which asset is read or which record is written or deleted.
     */
    public static final String registrationAsset = "";

    public static final String extraAsset = "";

    public static final String verificationData = "";

    public static final String recordLabel = "";

    public static final String removedRecordName = "";

    public static final String keyAsset = "";

    public static final String recordName = "";

    public static final String keyDataAsset = "";

    public static final String extraRecordName = "";

    /**
     * Returns true only when all three database steps succeed. A missing asset or a failed token
     * generation returns false before any transaction is opened, so neither database is touched on
     * those paths.
     */
    public static boolean verifyKeys(Context context) {
        String methodName = AuthenticatorInfoTable.decodeString("");
        OnePassLogger.d(logTag, methodName, Request.decodeString(""));

        ServiceRequest reg = AssetReader.parseAsset(context, registrationAsset);
        if (reg == null) {
            OnePassLogger.w(logTag, methodName, Request.decodeString(""));
            OnePassLogger.d(logTag, methodName, Request.decodeString(""));
            return false;
        }

        // AuthBridge.process takes this key as a one-element byte[][], so the asset bytes go into
        // slot 0, and only that slot is checked for null.
        byte[][] pk = new byte[1][];
        pk[0] = AssetReader.readAsset(context, keyAsset);
        if (pk[0] == null) {
            OnePassLogger.w(logTag, methodName, Request.decodeString(""));
            OnePassLogger.d(logTag, methodName, Request.decodeString(""));
            return false;
        }

        byte[] rk = AssetReader.readAsset(context, keyDataAsset);
        if (rk == null) {
            OnePassLogger.w(logTag, methodName, Request.decodeString(""));
            OnePassLogger.d(logTag, methodName, Request.decodeString(""));
            return false;
        }

        SeedByteGenerator sbg = new SeedByteGenerator();
        // Asks SeedByteGenerator for 32 bytes; a null result aborts while no transaction is open
        // yet.
        byte[] tok = sbg.generate(32);
        if (tok == null) {
            OnePassLogger.w(logTag, methodName, Request.decodeString(""));
            OnePassLogger.d(logTag, methodName, Request.decodeString(""));
            return false;
        }

        AuthDbHelper adb = AuthDbHelper.getInstance(context);
        AsmDbHelper sdb = AsmDbHelper.getInstance(context);
        // Read before the transactions begin. It is later cast to byte for
        // updateAuthenticatorIndex, which keeps only its low 8 bits, e.g. 300 becomes 44.
        short sl = sdb.getStoredVersion();

        // Both databases are changed together and rolled back together on failure.
        adb.beginTransaction();
        sdb.beginTransaction();

        // Fixed parameters for AuthBridge.process; keyNum is also handed to saveRecord, so both
        // steps see the same value.
        final short KEY_NUM = 16;
        short keyNum = KEY_NUM;
        final short KEY_LENGTH = 64;
        short keyBits = KEY_LENGTH;
        final byte ROUNDS = 10;
        byte rounds = ROUNDS;

        boolean success = AuthBridge.process(context, reg, rk, pk, tok,
                                             keyBits, rounds, keyNum);
        if (!success) {
            adb.endTransaction();
            sdb.endTransaction();
            OnePassLogger.w(logTag, methodName, Request.decodeString(""));
            OnePassLogger.d(logTag, methodName, Request.decodeString(""));
            return false;
        }

        success = RegistrationHelper.saveRecord(context, reg, keyNum, recordName, recordLabel);
        if (!success) {
            adb.endTransaction();
            sdb.endTransaction();
            OnePassLogger.w(logTag, methodName, Request.decodeString(""));
            OnePassLogger.d(logTag, methodName, Request.decodeString(""));
            return false;
        }

        // The index is keyed by the registration name's bytes in the platform default charset.
        success = adb.updateAuthenticatorIndex(reg.getName().getBytes(), (byte)sl);
        if (!success) {
            adb.endTransaction();
            sdb.endTransaction();
            OnePassLogger.w(logTag, methodName, Request.decodeString(""));
            OnePassLogger.d(logTag, methodName, Request.decodeString(""));
            return false;
        }

        // Reached only after all three steps succeeded; both databases are marked before either
        // transaction is ended.
        adb.setTransactionSuccessful();
        sdb.markTransactionSuccessful();

        adb.endTransaction();
        sdb.endTransaction();

        OnePassLogger.d(logTag, methodName, Request.decodeString(""));
        return true;
    }

    /**
     * Unlike verifyKeys, this opens the paired transactions before its first step, so a failing
     * verify still has both transactions to end. Returns true only if the verify and the record
     * deletion both succeed.
     */
    public static boolean initializeKeys(Context context) {
        String methodName = AuthenticatorInfoTable.decodeString("");
        OnePassLogger.d(logTag, methodName, Request.decodeString(""));

        AuthDbHelper adb = AuthDbHelper.getInstance(context);
        AsmDbHelper sdb = AsmDbHelper.getInstance(context);

        adb.beginTransaction();
        sdb.beginTransaction();

        // The constant is turned into bytes with the platform default charset before verification.
        boolean success = AuthBridge.verify(context, verificationData.getBytes());
        if (!success) {
            OnePassLogger.w(logTag, methodName, Request.decodeString(""));
            adb.endTransaction();
            sdb.endTransaction();
            OnePassLogger.d(logTag, methodName, Request.decodeString(""));
            return false;
        }

        success = RegistrationHelper.deleteRecord(context, removedRecordName);
        if (!success) {
            OnePassLogger.w(logTag, methodName, Request.decodeString(""));
            adb.endTransaction();
            sdb.endTransaction();
            OnePassLogger.d(logTag, methodName, Request.decodeString(""));
            return false;
        }

        adb.setTransactionSuccessful();
        sdb.markTransactionSuccessful();

        adb.endTransaction();
        sdb.endTransaction();

        OnePassLogger.d(logTag, methodName, Request.decodeString(""));
        return true;
    }

}

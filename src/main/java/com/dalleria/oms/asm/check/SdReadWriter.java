/*
 * Moves data between named storage files and request objects through FileStorage, logging entry,
 * the file name and exit on each call. Writes are offered for raw bytes and for UTF-8 text. Reads
 * either parse UTF-8 JSON into a ServiceRequest or Base64-encode the bytes into an existing
 * request's token. Failures come back as a false or null return rather than an exception.
 */
package com.dalleria.oms.asm.check;

import com.priretec.fido.model.ServiceRequest;
import com.priretec.fido.util.Base64Codec;
import com.priretec.fido.storage.FileStorage;
import com.dalleria.common.logger.OnePassLogger;
import com.dalleria.oms.asm.command.AuthenticateIn;
import com.dalleria.oms.asm.utility.RandomKeyGenerator;

public class SdReadWriter {

    private static final String logTag = "SDReadWriter";

    /**
     * Writes dat to fname as raw bytes and passes FileStorage's success flag straight back.
     */
    static boolean checkBytes(byte[] dat, String fname) {
        String methodName = AuthenticateIn.unscramble("");
        OnePassLogger.d(logTag, methodName, RandomKeyGenerator.unscramble(""));
        OnePassLogger.i(logTag, methodName, new StringBuilder().insert(0, RandomKeyGenerator.unscramble("")).append(fname).toString());
        boolean writeSuccess = FileStorage.writeStorageBytes(dat, fname);
        if (!writeSuccess) {
            OnePassLogger.w(logTag, methodName, RandomKeyGenerator.unscramble(""));
            OnePassLogger.d(logTag, methodName, RandomKeyGenerator.unscramble(""));
            return false;
        }
        OnePassLogger.d(logTag, methodName, RandomKeyGenerator.unscramble(""));
        return true;
    }

    /**
     * Reads fname as bytes, Base64-encodes them and sets a fixed prefix followed by the encoded
     * text as req's token. req is changed only when the read succeeds; a null req throws
     * NullPointerException at setToken.
     */
    static boolean loadRecordInto(String fname, ServiceRequest req) {
        String methodName = RandomKeyGenerator.unscramble("");
        OnePassLogger.d(logTag, methodName, AuthenticateIn.unscramble(""));
        OnePassLogger.i(logTag, methodName, new StringBuilder().insert(0, AuthenticateIn.unscramble("")).append(fname).toString());
        byte[] dat = FileStorage.readStorageBytes(fname);
        if (dat == null) {
            OnePassLogger.w(logTag, methodName, AuthenticateIn.unscramble(""));
            OnePassLogger.d(logTag, methodName, AuthenticateIn.unscramble(""));
            return false;
        }
        String encodedData = Base64Codec.encodeToString(dat);
        String encodedContent = new StringBuilder().insert(0, RandomKeyGenerator.unscramble("")).append(encodedData).toString();
        req.setToken(encodedContent);
        OnePassLogger.d(logTag, AuthenticateIn.unscramble(""), RandomKeyGenerator.unscramble(""));
        return true;
    }

    /**
     * Returns null both when the file cannot be read and when its text does not parse as a
     * ServiceRequest, so callers cannot tell the two cases apart.
     */
    static ServiceRequest loadRecord(String fname) {
        String methodName = AuthenticateIn.unscramble("");
        OnePassLogger.d(logTag, methodName, RandomKeyGenerator.unscramble(""));
        OnePassLogger.i(logTag, methodName, new StringBuilder().insert(0, RandomKeyGenerator.unscramble("")).append(fname).toString());
        String dat = FileStorage.readStorageText(fname, "UTF-8");
        if (dat == null) {
            OnePassLogger.w(logTag, methodName, RandomKeyGenerator.unscramble(""));
            OnePassLogger.d(logTag, methodName, RandomKeyGenerator.unscramble(""));
            return null;
        }
        ServiceRequest req = null;
        // Any parse exception is logged and swallowed; req stays null and the normal exit log
        // still runs.
        try {
            req = ServiceRequest.fromJson(dat);
        } catch (Exception e) {
            OnePassLogger.e(logTag, methodName, new StringBuilder().insert(0, RandomKeyGenerator.unscramble("")).append(e.getMessage()).toString());
        }
        OnePassLogger.d(logTag, methodName, RandomKeyGenerator.unscramble(""));
        return req;
    }

    /**
     * Writes val to fname as UTF-8 text; val itself is also logged in full at info level before
     * the write.
     */
    static boolean checkContent(String fname, String val) {
        String methodName = AuthenticateIn.unscramble("");
        OnePassLogger.d(logTag, methodName, RandomKeyGenerator.unscramble(""));
        OnePassLogger.i(logTag, methodName, new StringBuilder().insert(0, RandomKeyGenerator.unscramble("")).append(fname).toString());
        OnePassLogger.i(logTag, methodName, new StringBuilder().insert(0, RandomKeyGenerator.unscramble("")).append(val).toString());
        boolean writeSuccess = FileStorage.writeStorageText(fname, val, "UTF-8");
        if (!writeSuccess) {
            OnePassLogger.w(logTag, methodName, RandomKeyGenerator.unscramble(""));
            OnePassLogger.d(logTag, methodName, RandomKeyGenerator.unscramble(""));
            return false;
        }
        OnePassLogger.d(logTag, methodName, RandomKeyGenerator.unscramble(""));
        return true;
    }

}

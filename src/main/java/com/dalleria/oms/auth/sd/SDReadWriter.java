package com.dalleria.oms.auth.sd;

import com.priretec.fido.model.ServiceRequest;
import com.priretec.fido.storage.FileStorage;
import com.priretec.fido.util.Base64Codec;
import com.dalleria.common.logger.OnePassLogger;
import com.dalleria.oms.asm.command.AppRegistration;
import com.dalleria.oms.asm.utility.Base64URLHelper;

/**
 * Reads and writes service request data and raw bytes in files.
 */
public class SDReadWriter {

    private static final String LOG_TAG = "SDReadWriter";

    /**
     * Reads a file, encodes its bytes and hands them to the request
     * @param filePath path to file
     * @param request ServiceRequest to populate with data
     * @return success status of read operation
     */
    static boolean loadInto(String filePath, ServiceRequest request) {
        byte[] fileData = FileStorage.readStorageBytes(filePath);
        if (fileData == null) {
            OnePassLogger.w(LOG_TAG, AppRegistration.unscramble(""), Base64URLHelper.unscramble(""));
            OnePassLogger.d(LOG_TAG, AppRegistration.unscramble(""), Base64URLHelper.unscramble(""));
            return false;
        }

        String base64Data = Base64Codec.encodeToString(fileData);
        String loadSequence = new StringBuilder()
            .insert(0, AppRegistration.unscramble(""))
            .append(base64Data)
            .toString();

        request.loadFrom(loadSequence);
        OnePassLogger.d(LOG_TAG, Base64URLHelper.unscramble(""), AppRegistration.unscramble(""));
        return true;
    }

    /**
     * Reads a text file and parses it into a service request
     * @param filePath path to file
     * @return parsed ServiceRequest or null on failure
     */
    static ServiceRequest parseSd(String filePath) {
        OnePassLogger.d(LOG_TAG, Base64URLHelper.unscramble(""), AppRegistration.unscramble(""));
        OnePassLogger.i(LOG_TAG, Base64URLHelper.unscramble(""), 
            new StringBuilder().insert(0, AppRegistration.unscramble("")).append(filePath).toString());

        String rawData = FileStorage.readStorageText(filePath, "UTF-8");
        if (rawData == null) {
            OnePassLogger.w(LOG_TAG, Base64URLHelper.unscramble(""), 
                AppRegistration.unscramble(""));
            OnePassLogger.d(LOG_TAG, Base64URLHelper.unscramble(""), 
                AppRegistration.unscramble(""));
            return null;
        }

        ServiceRequest result = null;
        try {
            result = ServiceRequest.fromJson(rawData);
        } catch (Exception error) {
            OnePassLogger.e(LOG_TAG, Base64URLHelper.unscramble(""), 
                new StringBuilder().insert(0, AppRegistration.unscramble("")).append(error.getMessage()).toString());
        }

        OnePassLogger.d(LOG_TAG, Base64URLHelper.unscramble(""), AppRegistration.unscramble(""));
        return result;
    }

    /**
     * Saves text content to a file
     * @param data string content to persist
     * @param filePath path to file
     * @return success status of write operation
     */
    static boolean verifyText(String data, String filePath) {
        OnePassLogger.d(LOG_TAG, Base64URLHelper.unscramble(""), AppRegistration.unscramble(""));
        OnePassLogger.i(LOG_TAG, Base64URLHelper.unscramble(""), 
            new StringBuilder().insert(0, AppRegistration.unscramble("")).append(data).toString());
        OnePassLogger.i(LOG_TAG, Base64URLHelper.unscramble(""), 
            new StringBuilder().insert(0, AppRegistration.unscramble("")).append(filePath).toString());

        if (!FileStorage.writeStorageText(data, filePath, "UTF-8")) {
            OnePassLogger.w(LOG_TAG, Base64URLHelper.unscramble(""), 
                AppRegistration.unscramble(""));
            OnePassLogger.d(LOG_TAG, Base64URLHelper.unscramble(""), 
                AppRegistration.unscramble(""));
            return false;
        }

        OnePassLogger.d(LOG_TAG, Base64URLHelper.unscramble(""), AppRegistration.unscramble(""));
        return true;
    }

    /**
     * Stores binary data to a file
     * @param binaryData bytes to write
     * @param filePath path to file
     * @return success status
     */
    static boolean verifyBytes(byte[] binaryData, String filePath) {
        OnePassLogger.d(LOG_TAG, Base64URLHelper.unscramble(""), AppRegistration.unscramble(""));
        OnePassLogger.i(LOG_TAG, Base64URLHelper.unscramble(""), 
            new StringBuilder().insert(0, AppRegistration.unscramble("")).append(filePath).toString());

        if (!FileStorage.writeStorageBytes(binaryData, filePath)) {
            OnePassLogger.w(LOG_TAG, Base64URLHelper.unscramble(""), 
                AppRegistration.unscramble(""));
            OnePassLogger.d(LOG_TAG, Base64URLHelper.unscramble(""), 
                AppRegistration.unscramble(""));
            return false;
        }

        OnePassLogger.d(LOG_TAG, Base64URLHelper.unscramble(""), AppRegistration.unscramble(""));
        return true;
    }
}

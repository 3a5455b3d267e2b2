/*
 * Loads files from the Android app assets either as raw bytes or as text and turns them into
 * ServiceRequest data. loadAssetInto reads the raw bytes through readAsset, Base64-encodes them
 * and stores the result as the request token behind a prefix. parseAsset reads the file as UTF-8
 * text through readAssetText and parses it as JSON into a new ServiceRequest. Every method reports
 * failure by logging and then returning null or false, never by throwing.
 */
package com.dalleria.oms.auth.utility;

import android.content.Context;

import com.priretec.fido.model.ServiceRequest;
import com.priretec.fido.model.SensorReading;
import com.priretec.fido.util.Base64Codec;
import com.dalleria.common.logger.OnePassLogger;
import com.dalleria.oms.asm.utility.Base64URLHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class AssetReader {

    private static final String TAG = "AssetReader";

    /**
     * Returns the asset's bytes, or null if the asset cannot be opened or read or reports no bytes
     * available.
     */
    public static byte[] readAsset(Context context, String fileName) {
        byte[] data = null;

        OnePassLogger.d(
                TAG,
                SensorReading.decode(""),
                Base64URLHelper.unscramble(""));

        OnePassLogger.i(TAG,
                SensorReading.decode(""),
                Base64URLHelper.unscramble("") + fileName);

        try {

            InputStream in = context.getAssets().open(fileName);

            // Sizes the array from available() and fills it with a single read call; a zero count
            // skips straight to the null return below.
            if (0 < in.available()) {
                data = new byte[in.available()];
                in.read(data, 0, data.length);
                in.close();
                OnePassLogger.d(
                        TAG,
                        SensorReading.decode(""),
                        Base64URLHelper.unscramble(""));
                return data;
            }
        } catch (Exception e) {
            // Any exception, including a missing asset, is logged here and then falls through to
            // the null return.
            OnePassLogger.e(
                    TAG,
                    SensorReading.decode(""),
                    Base64URLHelper.unscramble("") + e.getMessage());
            OnePassLogger.e(TAG,
                    SensorReading.decode(""),
                    Base64URLHelper.unscramble(""));
        }

        OnePassLogger.d(
                TAG,
                SensorReading.decode(""),
                Base64URLHelper.unscramble(""));

        return null;
    }

    /**
     * Reads the asset line by line in the given charset and joins the lines into one string. Each
     * line is followed by the value of SensorReading.decode, so the line breaks in the result
     * depend on that value. Returns null on any exception.
     */
    private static String readAssetText(Context context, String fileName, String charsetName) {
        StringBuffer text = new StringBuffer();
        BufferedReader reader = null;

        OnePassLogger.d(
                TAG,
                SensorReading.decode(""),
                Base64URLHelper.unscramble(""));

        OnePassLogger.i(TAG,
                SensorReading.decode(""),
                Base64URLHelper.unscramble("") + fileName);

        OnePassLogger.i(TAG,
                SensorReading.decode(""),
                Base64URLHelper.unscramble("") + charsetName);

        try {
            InputStream stream = context.getAssets().open(fileName);
            InputStreamReader streamReader = new InputStreamReader(stream, charsetName);
            reader = new BufferedReader(streamReader);

            String line;
            while ((line = reader.readLine()) != null) {
                text.append(line);
                text.append(SensorReading.decode(""));
            }

        } catch (Exception e) {
            OnePassLogger.e(
                    TAG,
                    Base64URLHelper.unscramble(""),
                    SensorReading.decode("") + e.getMessage());
            OnePassLogger.e(
                    TAG,
                    Base64URLHelper.unscramble(""),
                    SensorReading.decode(""));
            OnePassLogger.d(
                    TAG,
                    Base64URLHelper.unscramble(""),
                    SensorReading.decode(""));
            // Returning null here still runs the finally block, so the reader is closed on failure
            // as well as on success.
            return null;
        } finally {
            // The reader is still null if opening the asset or building the reader failed, and
            // then there is nothing to close.
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    OnePassLogger.e(
                            TAG,
                            Base64URLHelper.unscramble(""),
                            SensorReading.decode("") + e.getMessage());
                }
            }
        }

        OnePassLogger.d(
                TAG,
                Base64URLHelper.unscramble(""),
                SensorReading.decode(""));

        return text.toString();
    }

    /**
     * When readAsset yields null, returns false and leaves the request unchanged; otherwise it
     * overwrites the request's token and returns true.
     */
    public static boolean loadAssetInto(Context context, String fileName, ServiceRequest request) {
        OnePassLogger.d(
                TAG,
                Base64URLHelper.unscramble(""),
                SensorReading.decode(""));

        OnePassLogger.i(TAG,
                Base64URLHelper.unscramble(""), SensorReading.decode("") + fileName);

        byte[] data = readAsset(context, fileName);

        if (null == data) {
            OnePassLogger.w(TAG,
                    Base64URLHelper.unscramble(""),
                    SensorReading.decode(""));
            OnePassLogger.d(
                    TAG,
                    Base64URLHelper.unscramble(""),
                    SensorReading.decode(""));

            return false;
        }

        // The token is the Base64 text of the raw asset bytes, placed after a fixed prefix
        // produced by Base64URLHelper.unscramble.
        String encoded = Base64Codec.encodeToString(data);
        request.setToken(
                Base64URLHelper.unscramble("") + encoded);

        OnePassLogger.d(
                TAG,
                SensorReading.decode(""),
                Base64URLHelper.unscramble(""));

        return true;
    }

    /**
     * Returns null when the asset text cannot be read or when ServiceRequest.fromJson throws; the
     * text is always decoded as UTF-8.
     */
    public static ServiceRequest parseAsset(Context context, String fileName) {
        OnePassLogger.d(
                TAG,
                Base64URLHelper.unscramble(""),
                SensorReading.decode(""));

        OnePassLogger.i(TAG,
                Base64URLHelper.unscramble(""),
                SensorReading.decode("") + fileName);

        String text = readAssetText(context, fileName, "UTF-8");
        if (null == text) {
            OnePassLogger.w(TAG,
                    Base64URLHelper.unscramble(""),
                    SensorReading.decode(""));
            OnePassLogger.d(
                    TAG,
                    Base64URLHelper.unscramble(""),
                    SensorReading.decode(""));

            return null;
        }

        ServiceRequest request = null;
        try {
            request = ServiceRequest.fromJson(text);
        } catch (Exception e) {
            OnePassLogger.e(
                    TAG,
                    Base64URLHelper.unscramble(""),
                    SensorReading.decode("") + e.getMessage());
            OnePassLogger.d(
                    TAG,
                    Base64URLHelper.unscramble(""),
                    SensorReading.decode(""));
            return null;
        }

        OnePassLogger.d(
                TAG,
                Base64URLHelper.unscramble(""),
                SensorReading.decode(""));

        return request;
    }
}

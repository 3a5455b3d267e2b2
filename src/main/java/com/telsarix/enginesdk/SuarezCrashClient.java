/*
 * Builds an encrypted crash report from the single file in a dump directory and posts it over
 * HTTPS as one form field. sendSuarezCrashFile runs sendRequest on a background thread and waits
 * at most REQUEST_TIMEOUT for it. sendRequest calls makeClientData, which wraps a fresh random AES
 * key with the embedded RSA public key, encrypts the dump text with that key, and puts a binary
 * header from makeSuarezCrashHeader in front. The header and ciphertext go out Base64-encoded, and
 * the server's reply is only logged.
 */
package com.telsarix.enginesdk;

import android.content.Context;
import android.util.Base64;

import com.telsarix.digest.AES;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.net.URL;
import java.security.PublicKey;
import java.util.HashMap;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import javax.crypto.Cipher;
import javax.net.ssl.HttpsURLConnection;

class SuarezCrashClient {
    private static final String KEY_GEN_ALGORITHM = "RSA";
    private static final String RSA_PADDING_ALG = "RSA/ECB/PKCS1Padding";
    /**
     * Base64 text of the RSA public key that encrypts each report's AES key.
     */
    private static final String PUBLIC_KEY_BASE64_STR = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCxJVOMcpP+S6gwTRxzvte61qcOZGhMks0VXzi4gm/qMCdZaXRkEpIXNDh/nrS13Icc32wIAv7ocP0Muzp1X11ZHWg3P6nIVClz0y+/IIrDHzKPrNr+q6E5KHB4TvbnJtTzws/88zO85Nf9IsjivdfQi6/MUXur3dlBnPjgf/QbkQIDAQAB";
    /**
     * Its bytes are the AES initialization vector; the string has 16 characters, one AES block.
     */
    private static final String IV = "aseAlgInitVector";
    private static final String SERVER_URL = "https://crash-collector.example/collect.jsp";
    private static final String TAG = "SuarezCrashClient";
    private static final int PRODUCT_CODE = 1;
    private static final int HEADER_ENTRY = 7;
    private static final int HEADER_VERSION = 1;
    /**
     * Bounds the caller's wait for the whole background task; the connect and read limits below
     * add up to the same 60 seconds.
     */
    private static final int REQUEST_TIMEOUT = 60000;    // 60 seconds
    private static final int CONN_TIMEOUT = 30000;
    private static final int READ_TIMEOUT = 30000;

    private String CLIENT_DATA_KEY = "clientData";

    private Future future = null;
    private String dumpFilePath = null;
    private Context context = null;

    SuarezCrashClient(String path, Context context) {
        this.dumpFilePath = path;
        this.context = context;
    }

    /**
     * Returns the Base64 payload, or null when the directory does not hold exactly one entry or
     * any step fails. A new AES key is drawn on each call, so repeated calls on the same dump give
     * different output.
     */
    private String makeClientData() {
        File dumpFiles[];
        FileReader fr = null;
        BufferedReader br = null;
        byte[] clientDataBytes = null;
        byte[] aesKeyEnc = null;
        StringBuffer dumpFileData = new StringBuffer();

        try {
            // 本体は一件のみなので、一つになってる
            File dir = new File(dumpFilePath);
            // listFiles returns null for a missing path or a non-directory; the length check then
            // throws and the catch below yields null.
            dumpFiles = dir.listFiles();
            if(dumpFiles.length != 1) return null;

            // RSA暗号化のエンコードされた共有鍵ここに
            PublicKey serverPubKey = SDKUtils.getPublicKey(PUBLIC_KEY_BASE64_STR.getBytes(), KEY_GEN_ALGORITHM);

            // Its bytes are both the AES key for the dump text and, once RSA-encrypted, header
            // entry 4.
            String aesKey = SDKUtils.randomString(16);
            Cipher cipher = Cipher.getInstance(RSA_PADDING_ALG);
            cipher.init(Cipher.ENCRYPT_MODE, serverPubKey);

            aesKeyEnc = cipher.doFinal(aesKey.getBytes());

            fr = new FileReader(dumpFiles[0]);
            br = new BufferedReader(fr);

            String line;
            // readLine drops each line terminator and the loop adds "\n" back, so CRLF becomes LF
            // and a non-empty file ends in a newline.
            while ((line = br.readLine()) != null) {
                dumpFileData.append(line);
                dumpFileData.append("\n");
            }

            clientDataBytes = AES.encrypt(dumpFileData.toString(), aesKey.getBytes(), IV.getBytes());
            byte[] header = makeSuarezCrashHeader(aesKeyEnc, dumpFiles[0].getName());
            if(header == null) {
                return null;
            }

            // The ciphertext follows the header with no separator; the header's leading
            // total-length entry marks where it starts.
            byte[] data = new byte[header.length + clientDataBytes.length];
            System.arraycopy(header, 0, data, 0, header.length);
            System.arraycopy(clientDataBytes, 0, data, header.length, clientDataBytes.length);

            return Base64.encodeToString(data, Base64.NO_WRAP);

        } catch (Throwable t) {
            t.printStackTrace();
        } finally {
            SDKUtils.close(br);
            SDKUtils.close(fr);
        }

        return null;
    }

    /**
     * Builds entries 0 to 6, in order: total header length, version, product code, encrypted-key
     * length, encrypted key, file-name length, file-name bytes.
     */
    private byte[] makeSuarezCrashHeader(byte[] aesKeyEnc, String fileName) {
        HashMap<Integer, byte[]> header = new HashMap<Integer, byte[]>();
        int totalByte = 0;

        byte[] version      = SDKUtils.intToByteArray(HEADER_VERSION);
        header.put(1, version);
        byte[] productCode  = SDKUtils.intToByteArray(PRODUCT_CODE);
        header.put(2, productCode);
        byte[] aesKeyLen    = SDKUtils.intToByteArray(aesKeyEnc.length);
        header.put(3, aesKeyLen);
        header.put(4, aesKeyEnc);
        byte[] fileNameLen  = SDKUtils.intToByteArray(fileName.length());
        header.put(5, fileNameLen);
        byte[] fileNameByte = fileName.getBytes();
        header.put(6, fileNameByte);

        // calc total size for array
        totalByte += version.length;
        totalByte += productCode.length;
        totalByte += aesKeyLen.length;
        totalByte += aesKeyEnc.length;
        totalByte += fileNameLen.length;
        totalByte += fileNameByte.length;
        // Adds 4 for entry 0, the total-length field, which is made only after this sum; with
        // 4-byte integers, a 128-byte encrypted key and a 10-byte name the total is
        // 4+4+4+128+4+10+4 = 158.
        totalByte += 4;

        byte[] totalByteLen = SDKUtils.intToByteArray(totalByte);
        header.put(0, totalByteLen);

        // The loop below reads keys 0 to size-1 by index, so every key from 0 to 6 must be present
        // before copying.
        if(header.size() != HEADER_ENTRY) {
            return null;
        }

        byte[] data = new byte[totalByte];
        int offset = 0;
        byte[] element;
        // Walking the integer keys in ascending order fixes the byte order regardless of HashMap
        // iteration order.
        for(int i = 0; i < header.size(); i++) {
            element = header.get(i);
            System.arraycopy(element, 0, data, offset, element.length);
            offset += element.length;
        }

        return data;
    }

    /**
     * Returns -1 only when the payload cannot be built, otherwise 0, even when the connection or
     * stream calls throw; 0 does not show that the server accepted the report.
     */
    private int sendRequest() {
        SDKLogger.debugLog(TAG, "suarez sendRequest function start.");

        try {
            String clientData = makeClientData();
            if(clientData == null) {
                SDKLogger.normalLog(TAG, "suarez crash data generation failed");
                return -1;
            }

            SDKLogger.debugLog(TAG, "suarez crash data generation success");
            URL url = new URL(SERVER_URL);
            HttpsURLConnection httpsURLConnection = (HttpsURLConnection)url.openConnection();
            if(httpsURLConnection != null) {
                httpsURLConnection.setUseCaches(false);
                httpsURLConnection.setDoOutput(true); // enable output
                httpsURLConnection.setConnectTimeout(CONN_TIMEOUT);
                httpsURLConnection.setReadTimeout(READ_TIMEOUT);
                httpsURLConnection.setRequestProperty("content-type", "application/x-www-form-urlencoded");
                String request = SDKUtils.buildRequest(CLIENT_DATA_KEY, clientData);
                SDKUtils.writeStream(httpsURLConnection, request);

                String message = SDKUtils.readStream(httpsURLConnection);
                SDKLogger.debugLog(TAG, "server apply message: " + message);
            }

        } catch(Exception exception) {
            exception.printStackTrace();
        }

        return 0;
    }

    /**
     * Returns -15 with no dump path, -1 when the task throws, times out or the wait is
     * interrupted, and otherwise the result of sendRequest.
     */
    public int sendSuarezCrashFile() {
        final SuarezCrashClient s = this;

        if (dumpFilePath == null) {
            return -15;
        }

        try {
            ExecutorService executor = Executors.newSingleThreadExecutor();

            future = executor.submit(new Callable<Integer>() {
                @Override
                public Integer call() {
                    // register the static command while the request is running
                    SDKCommandManager.CommandInfo info = SDKCommandManager.createStaticCommand(37,
                            Updater.getCommandHistoryPath(s.context));
                    int result = s.sendRequest();
                    SDKCommandManager.destroyStaticCommand(info);
                    return result;
                }
            });
            executor.shutdown();
            // On timeout the task is not cancelled; it keeps running in the background while this
            // method returns -1.
            return (Integer) future.get(REQUEST_TIMEOUT, TimeUnit.MILLISECONDS);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            future = null;
        }
        return -1;
    }
}

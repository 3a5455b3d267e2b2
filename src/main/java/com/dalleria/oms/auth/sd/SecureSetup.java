/*
 * Checks, creates and verifies stored registration data by combining bundled assets with
 * AssetReader, AuthBridge and SDReadWriter. isStoredValid parses a request and reads three assets,
 * then hands them all to AuthBridge.process. register builds a request from fixed values plus
 * assets, saves it as JSON, then generates and saves an AES key. verifyDevice delegates to
 * AuthBridge.verify. Each public method stops at the first failed step, logs a warning and a debug
 * line, and returns false; it returns true only when every step passes.
 */
package com.dalleria.oms.auth.sd;

import android.content.Context;

import com.priretec.fido.crypto.keys.KeyMaterialGenerator;
import com.priretec.fido.model.AuthData;
import com.priretec.fido.model.ResponseEnvelope;
import com.priretec.fido.model.SensorReading;
import com.priretec.fido.model.ServiceRequest;
import com.priretec.fido.model.ShortPair;
import com.priretec.fido.tlv.ProtocolException;
import com.priretec.fido.util.Base64Codec;
import com.dalleria.common.logger.OnePassLogger;
import com.dalleria.oms.auth.utility.crypto.HexCodec;
import com.dalleria.oms.auth.utility.AuthBridge;
import com.dalleria.oms.auth.utility.AssetReader;

public class SecureSetup {
    public static final String TAG = "";
    public static final String REQUEST_ASSET = "";
    public static final String KEY_ID_ASSET = "";
    public static final String PROCESS_DATA_ASSET = "";
    public static final String DEFAULT_NAME = "";
    public static final String ASSET_PATH = "";
    public static final String BASE_NAME = "";
    private static final String KEY_ERROR_PREFIX = "";
    public static final String REQUEST_FILE = "";
    public static final String KEY_FILE = "";

    /**
     * Checks run in a fixed order: parse the request, read the request, key-ID and process-data
     * assets, then call AuthBridge.process; any missing asset stops before AuthBridge is reached.
     */
    public static boolean isStoredValid(Context ctx){
        OnePassLogger.d(TAG, SensorReading.decode(""), HexCodec.xorDecode(""));

        // The request asset sits in a one-element byte[][] because that is the parameter type
        // AuthBridge.process takes for it.
        byte[][] loadedAssets = new byte[1][];

        ServiceRequest request = AssetReader.parseAsset(ctx, TAG);
        if(request == null) {
            OnePassLogger.w(TAG, SensorReading.decode(""), HexCodec.xorDecode(""));
            OnePassLogger.d(TAG, SensorReading.decode(""), HexCodec.xorDecode(""));
            return false;
        }

        loadedAssets[0] = AssetReader.readAsset(ctx, REQUEST_ASSET);
        if(loadedAssets[0] == null) {
            OnePassLogger.w(TAG, SensorReading.decode(""), HexCodec.xorDecode(""));
            OnePassLogger.d(TAG, SensorReading.decode(""), HexCodec.xorDecode(""));
            return false;
        }

        byte[] keyIdData = AssetReader.readAsset(ctx, KEY_ID_ASSET);
        if(keyIdData == null) {
            OnePassLogger.w(TAG, SensorReading.decode(""), HexCodec.xorDecode(""));
            OnePassLogger.d(TAG, SensorReading.decode(""), HexCodec.xorDecode(""));
            return false;
        }
        byte[] processData = AssetReader.readAsset(ctx, PROCESS_DATA_ASSET);
        if(processData == null) {
            OnePassLogger.w(TAG, SensorReading.decode(""), HexCodec.xorDecode(""));
            OnePassLogger.d(TAG, SensorReading.decode(""), HexCodec.xorDecode(""));
            return false;
        }
        // The short and byte arguments are fixed constants passed through unchanged; only a true
        // result counts as success.
        if (AuthBridge.process(ctx, request, keyIdData, loadedAssets, processData, (short) 64, (byte) 0x0A, (short) 4) != true) {
            OnePassLogger.w(TAG, SensorReading.decode(""), HexCodec.xorDecode(""));
            OnePassLogger.d(TAG, SensorReading.decode(""), HexCodec.xorDecode(""));
            return false;
        }
        OnePassLogger.d(TAG, SensorReading.decode(""), HexCodec.xorDecode(""));
        return true;
    }

    /**
     * REQUEST_FILE is written before the key is generated, so a failure at the key step returns
     * false with the request file already on disk.
     */
    public static boolean register(Context ctx) {
        OnePassLogger.d(TAG, SensorReading.decode(""), HexCodec.xorDecode(""));

        ServiceRequest request = new ServiceRequest();
        if (!fillAuthMessage(request)) {
            OnePassLogger.w(TAG, SensorReading.decode(""), HexCodec.xorDecode(""));
            OnePassLogger.d(TAG, SensorReading.decode(""), HexCodec.xorDecode(""));
            return false;
        }
        // Runs after fillAuthMessage, so any field the asset load sets is written after the fixed
        // values.
        if(AssetReader.loadAssetInto(ctx, REQUEST_ASSET, request) != true){
            OnePassLogger.w(TAG, SensorReading.decode(""), HexCodec.xorDecode(""));
            OnePassLogger.d(TAG, SensorReading.decode(""), HexCodec.xorDecode(""));
            return false;
        }

        byte[] keyIdData = AssetReader.readAsset(ctx, KEY_ID_ASSET);
        if(keyIdData == null) {
            OnePassLogger.w(TAG, SensorReading.decode(""), HexCodec.xorDecode(""));
            OnePassLogger.d(TAG, SensorReading.decode(""), HexCodec.xorDecode(""));
            return false;
        }
        // The key ID list holds exactly one entry: the whole key-ID asset encoded as one Base64
        // string.
        request.setKeyIDs(new String[] { Base64Codec.encodeToString(keyIdData) });
        // Serialised after the key IDs are set, so the saved JSON includes them;
        // SDReadWriter.parseSd reads such a file back through ServiceRequest.fromJson.
        if(!SDReadWriter.verifyText(request.toJsonString(), REQUEST_FILE)) {
            OnePassLogger.w(TAG, SensorReading.decode(""), HexCodec.xorDecode(""));
            OnePassLogger.d(TAG, SensorReading.decode(""), HexCodec.xorDecode(""));
            return false;
        }

        // Declared outside the try so the write below can use it; a ProtocolException is logged
        // with KEY_ERROR_PREFIX and not rethrown.
        byte[] keyBytes = null;
        try {
            keyBytes = KeyMaterialGenerator.generateAesKey();
        } catch (ProtocolException e) {
            OnePassLogger.e(TAG, SensorReading.decode(""), HexCodec.xorDecode(KEY_ERROR_PREFIX) + e.getMessage());
        }
        // The key is written as raw bytes, not Base64 text like the key ID inside the request.
        if(!SDReadWriter.verifyBytes(keyBytes, KEY_FILE)){
            OnePassLogger.w(TAG, SensorReading.decode(""), HexCodec.xorDecode(""));
            OnePassLogger.d(TAG, SensorReading.decode(""), HexCodec.xorDecode(""));
            return false;
        }

        OnePassLogger.d(TAG, SensorReading.decode(""), HexCodec.xorDecode(""));
        return true;
    }

    // Fills the request with fixed registration values
    private static boolean fillAuthMessage(ServiceRequest request) {
        OnePassLogger.d(TAG, SensorReading.decode(""), HexCodec.xorDecode(""));

        request.setName("");
        request.setTag(SensorReading.decode(""));
        request.setVersion((short) 1);
        // Exactly one version pair is declared, major 1 and minor 0.
        ShortPair[] versions = new ShortPair[1];
        versions[0] = new ShortPair();
        versions[0].setMajor((short) 1);
        versions[0].setMinor((short) 0);
        request.setVersions(versions);
        request.setServiceName("");
        request.setType((short) 2);
        request.setFlags((short) 0x0101);
        request.setCodes(new short[]{0x3E07, 0x3E08});
        // Responses are nested: one group holding one envelope whose code is 4.
        ResponseEnvelope[][] responseGroups = new ResponseEnvelope[1][];
        ResponseEnvelope[] responses = new ResponseEnvelope[1];
        responses[0] = new ResponseEnvelope();
        responses[0].setCode(4);
        responseGroups[0] = responses;
        request.setResponses(responseGroups);
        request.setMode((short) 1);
        request.setLevel((short) 1);
        request.setCount(1);
        request.setEnabled(false);
        request.setPriority((short) 3);
        request.setPayload("");
        // A single AuthData entry carries fixed values, 320 and 240 plus five byte fields.
        AuthData[] auths = new AuthData[1];
        auths[0] = new AuthData();
        auths[0].setLength(320);
        auths[0].setTotal(240);
        auths[0].setDelta((byte) 0x10);
        auths[0].setBeta((byte) 2);
        auths[0].setAlpha((byte) 0);
        auths[0].setGamma((byte) 0);
        auths[0].setEpsilon((byte) 0);
        request.setAuthData(auths);

        OnePassLogger.d(TAG, HexCodec.xorDecode(""), SensorReading.decode(""));
        return true;
    }

    /**
     * Succeeds only when AuthBridge.verify returns true for the context and a constant byte array;
     * otherwise it logs and returns false.
     */
    public static boolean verifyDevice(Context ctx){

        OnePassLogger.d(TAG, HexCodec.xorDecode(""), SensorReading.decode(""));
        // The bytes come from String.getBytes() without a charset, so the platform default charset
        // encodes them.
        if(AuthBridge.verify(ctx, "".getBytes()) != true){
            OnePassLogger.w(TAG, HexCodec.xorDecode(""), SensorReading.decode(""));
            OnePassLogger.d(TAG, HexCodec.xorDecode(""), SensorReading.decode(""));
            return false;
        }
        OnePassLogger.d(TAG, HexCodec.xorDecode(""), SensorReading.decode(""));
        return true;
    }
}

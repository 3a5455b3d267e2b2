/*
 * Builds and parses the binary messages of a client-side authentication session. Every outgoing
 * message goes through the SecureChannel record layer's encryptRecord, and every incoming one
 * through its decryptRecord. Most requests start with a 21-byte header: an operator code byte
 * followed by a space-padded 20-byte device identifier from PhoneInfo. A handshake response
 * (processResponse or parseHandshake) supplies encKey. A handshake or secure request then encrypts
 * a fresh random secret under it and derives iv, aesKey and macKey, which later AES payloads and
 * the HMAC check in verifyResponse use. readServerHello or parseServerInfo fill mode and the key
 * arrays that buildAuthRequest reads to pick its signing scheme, so they must run before it.
 */
package com.dalleria.oms.auth.utility.crypto;

import android.content.Context;

import com.priretec.fido.model.SensorReading;

public class SecureSession {
    /**
     * 32-byte key entries, filled only by parseKeyBlock in modes 20 and 4; buildAuthRequest signs
     * with these when the modulus gives rsaLen 256.
     */
    protected byte[][] staticKeys;
    /**
     * Taken from the first, unencrypted byte of a server-info record; it selects both the key
     * block layout in parseKeyBlock and the signing branch in buildAuthRequest, so those two
     * switches must stay in step.
     */
    protected byte mode;
    /**
     * Filled by parseKeyBlock in modes 3, 19, 20 and 4 from a 2-byte length prefix that follows
     * the key entries.
     */
    protected byte[] signature;
    /**
     * Set by verifyResponse from the decrypted response before its MAC is checked, so it holds the
     * parsed value even when verification returns -105.
     */
    byte[] sessionId;
    /**
     * Read from the byte at offset 2 of the key block in modes 17 to 20 only; modes -1 and 1 to 4
     * leave it at its previous value.
     */
    protected int keyCount;
    /**
     * Overwritten with the current phone number on every padDeviceId call.
     */
    private String deviceId;
    /**
     * First byte of a handshake response; the value 0x01 makes buildAuthRequest use signPkcs1, and
     * any other value signPkcs1Other.
     */
    protected byte keyType;

    /**
     * 20-byte key entries from modes 20 and 4, used for signing when rsaLen is 128.
     */
    protected byte[][] ephemeralKeys;
    /**
     * Length-prefixed key entries from modes -1, 1, 2, 3, 17, 18 and 19; buildAuthRequest uses
     * entry 0 for single-signature modes and entries 0 to keyCount-1 otherwise.
     */
    protected byte[][] publicKeys;
    /**
     * Last byte of the record handled by processResponse; values 2 to 7 end parsing with an error
     * code.
     */
    private byte status;
    /**
     * Raw page block from a handshake response; a response with a zero page length leaves the
     * previous contents in place.
     */
    private byte[] pageData;

    /**
     * SHA-1 digest size, also reused as the padded device identifier width and the macKey size.
     */
    private static final int SHA1_LENGTH = 20;
    private static final String EMPTY_STRING = "";

    /**
     * Size of each static key entry in modes 20 and 4.
     */
    private static final int KEY_LENGTH = 32;
    /**
     * Set by readChallenge from a length-prefixed record.
     */
    protected byte[] challenge;

    /**
     * Number of page entries announced in the page block; 0 when the block is empty.
     */
    protected int pageCount;
    /**
     * Page entries split out of the page block, each running up to but not including its second
     * ';'.
     */
    protected byte[][] pages;
    /**
     * Starts at 0; buildAuthRequest sets -102 when signing or password unwrapping throws, and no
     * shown code resets it.
     */
    protected int errorCode = 0;
    /**
     * Mirrors the length of encKey as read from the last handshake response.
     */
    private int dataLength;
    /**
     * Public key bytes from the handshake response; both handshake request builders encrypt the
     * session secret under it, so one of the handshake parsers must run first.
     */
    private byte[] encKey;
    /**
     * Payload section of the last response checked by verifyResponse, stored before its MAC is
     * compared.
     */
    byte[] payload;
    /**
     * 16-byte AES IV; zero-filled until deriveSessionKeys copies derived bytes into this same
     * array.
     */
    private byte[] iv = new byte[16];
    /**
     * 16-byte AES key shared by encryptPadded and decryptPayload; derivation writes into it in
     * place rather than replacing it.
     */
    private byte[] aesKey = new byte[16];
    /**
     * 20-byte HMAC-SHA1 key used by verifyResponse.
     */
    private byte[] macKey = new byte[SHA1_LENGTH];
    /**
     * Record layer used for every wrap and unwrap; its own hello exchange runs through
     * takeCodecOutput and importKeys.
     */
    private SecureChannel codec = new SecureChannel();
    /**
     * Collects no device information, so headers built by this instance rely on whatever PhoneInfo
     * already holds.
     */
    public SecureSession() {
        super();
    }



    /**
     * Reads the phone number from PhoneInfo on every call and converts it with the platform
     * default charset; the result is the 20-byte identifier used in every header and handshake
     * message.
     */
    private byte[] padDeviceId() {
        deviceId = PhoneInfo.getPhoneNumber();
        byte[] rawBytes = deviceId.getBytes();
        // Fixed at 20 bytes so the header and the encrypted identifier block always have the same
        // size whatever the phone number length.
        byte[] padded = new byte[20];

        for (int i = 19; i >= 0; i--) {
            padded[i] = 0x20;
        }

        // Space-padded to 20 bytes; only 10 to 12 byte identifiers are copied
        if (rawBytes.length == 10) {
            System.arraycopy(rawBytes, 0, padded, 0, 10);
        } else if (rawBytes.length == 11) {
            System.arraycopy(rawBytes, 0, padded, 0, 11);
        } else if (rawBytes.length == 12) {
            System.arraycopy(rawBytes, 0, padded, 0, 12);
        }

        // For example an 11-byte number yields those 11 bytes followed by 9 spaces, while a 9- or
        // 13-byte number yields 20 spaces.
        return padded;
    }

    /**
     * Unwraps one incoming record with the record layer's decryptRecord and does no further
     * parsing.
     */
    protected byte[] applyCodec(byte[] data) {
        return codec.decryptRecord(data);
    }

    /**
     * Builds the client key exchange with type byte 'N': header, 2-byte big-endian secret length,
     * the secret encrypted under encKey, a 1-byte length, and the AES-encrypted device identifier;
     * the result is then wrapped as a record.
     */
    protected byte[] buildHandshakeRequest() throws CryptoException {

        byte[] header = buildHeader();
        // A fresh 48-byte secret per call, so every handshake request replaces iv, aesKey and
        // macKey for all later encryption and decryption.
        byte[] sessionSecret = new SeedByteGenerator().generate(48);
        // Must come before encryptPadded below, which encrypts the identifier with the aesKey and
        // iv derived here.
        deriveSessionKeys(sessionSecret);
        PublicKeyDecoder decoder = new PublicKeyDecoder(encKey);
        // The ciphertext slot is 128 bytes unless the decoded key reports a modulusLength above
        // 33, in which case it is 256.
        int rsaLen = 128;
        if (decoder.modulusLength > 33) {
            rsaLen = 256;
        }
        byte[] encryptedSecret = new byte[rsaLen];

        // A nonzero native result is only logged; building continues with the encryptedSecret
        // buffer as it stands.
        if (KSNative.nativeEmeEncrypt(encryptedSecret, encKey, encKey.length, sessionSecret,
                sessionSecret.length) != 0) {
            DebugLog.logMessage(SensorReading.decode(EMPTY_STRING));
        }

        // The 20-byte identifier gains 12 padding bytes of value 12 before encryption, so 32 bytes
        // go into the cipher.
        byte[] paddedDeviceId = encryptPadded(padDeviceId());

        // With rsaLen 128 this is 21 + 1 + 2 + 128 + 1 + L, where L is the encrypted identifier
        // length.
        int msgLen = header.length + 1 + 2 + rsaLen + 1 + paddedDeviceId.length;
        byte[] message = new byte[msgLen];
        int offset = 0;
        System.arraycopy(header, 0, message, offset, header.length);
        offset += header.length;


        // Message type
        int pktIdx = offset;
        offset++;
        // Type byte written at the slot reserved one line earlier; buildSecureRequest builds the
        // same layout with 'Y'.
        message[pktIdx] = 'N';

        // Encrypted secret length
        message[offset] = (byte) ((rsaLen >> 8) & 0xFF);
        // High byte first: 128 is written as 0x00 0x80 and 256 as 0x01 0x00.
        offset++;
        message[offset] = (byte) (rsaLen & 0xFF);
        offset++;

        // Encrypted session secret
        System.arraycopy(encryptedSecret, 0, message, offset, rsaLen);
        offset += rsaLen;

        // Device identifier
        message[offset] = (byte) paddedDeviceId.length;
        offset++;
        // The identifier length goes into a single byte just before this copy, so it only fits
        // lengths up to 255.
        System.arraycopy(paddedDeviceId, 0, message, offset, paddedDeviceId.length);
        offset += paddedDeviceId.length;
        // The whole message, header included, is wrapped by the record layer.
        return codec.encryptRecord(message);
    }





    /**
     * Sends only the 21-byte header, wrapped as a record.
     */
    protected byte[] buildSimpleRequest() {
        byte[] header = this.buildHeader();
        return codec.encryptRecord(header);
    }

    /**
     * Returns the 21-byte header followed by five zero bytes (26 bytes total), without record
     * wrapping.
     */
    protected byte[] buildPaddedHeader() {
        byte[] header = this.buildHeader();
        // A new Java array is zero-filled, and only the header is copied into the result, so the
        // last five bytes stay zero.
        byte[] reserved = new byte[5];
        byte[] addition = new byte[header.length + reserved.length];
        System.arraycopy(header, 0, addition, 0, header.length);
        return addition;
    }

    /**
     * Unwraps the record, drops its first two bytes, AES-decrypts the rest with the session keys,
     * then reads [2 payloadLen | payload | 2 sessionIdLen | sessionId | 1 macLen | mac] and checks
     * the MAC; returns 0 on a match and -105 otherwise.
     */
    protected int verifyResponse(byte[] responseData) {
        byte[] decodedTlsData = codec.decryptRecord(responseData);
        // The two leading bytes stay outside the ciphertext; everything after them is handed to
        // AES.
        byte[] trimmedData = new byte[decodedTlsData.length - 2];
        System.arraycopy(decodedTlsData, 2, trimmedData, 0, decodedTlsData.length - 2);
        // Padding bytes are left at the end of the decrypted data; parsing ignores them because
        // every field is length-prefixed.
        byte[] decryptedData = decryptPayload(trimmedData);

        int offset = 0;

        // Big-endian 16-bit length, masked with 0xFF so bytes above 0x7F don't sign-extend.
        int payloadLen = ((decryptedData[offset++] & 0xFF) << 8);
        payloadLen += (decryptedData[offset++] & 0xFF);

        // Stored in the field before the MAC is checked below.
        payload = new byte[payloadLen];
        System.arraycopy(decryptedData, offset, payload, 0, payloadLen);
        offset += payloadLen;

        int sessionIdLen = ((decryptedData[offset++] & 0xFF) << 8);
        sessionIdLen += (decryptedData[offset++] & 0xFF);

        sessionId = new byte[sessionIdLen];
        System.arraycopy(decryptedData, offset, sessionId, 0, sessionIdLen);
        offset += sessionIdLen;

        // MAC length is a single byte, unlike the two 16-bit lengths before it.
        int macLen = (decryptedData[offset++] & 0xFF);
        byte[] receivedMac = new byte[macLen];
        System.arraycopy(decryptedData, offset, receivedMac, 0, macLen);
        offset += macLen;

        // Covers both 2-byte prefixes and their bodies but not the MAC length byte; for payloadLen
        // 5 and sessionIdLen 8 that is 2 + 5 + 2 + 8 = 17 bytes from the start of the decrypted
        // data.
        byte[] signedData = new byte[payloadLen + 2 + 2 + sessionIdLen];
        System.arraycopy(decryptedData, 0, signedData, 0, signedData.length);

        byte[] hmac = codec.hmacSha1(macKey, signedData);

        // bytesEqual also returns false when the lengths differ, so a truncated MAC yields -105 as
        // well.
        if (!bytesEqual(receivedMac, hmac)) {
            return -105;
        }
        return 0;
    }

    /**
     * Delegates to the record layer for its client hello bytes.
     */
    protected byte[] takeCodecOutput() throws CryptoException {
        return codec.buildClientHello();
    }

    /**
     * Passes the server hello to the record layer and returns its result code unchanged.
     */
    protected int importKeys(byte[] responseData) throws CryptoException {
        return codec.parseServerHello(responseData);
    }

    /**
     * Wraps caller-built bytes as a record without adding the header.
     */
    protected byte[] wrapRequest(byte[] requestData) {
        return codec.encryptRecord(requestData);
    }




    /**
     * Same layout and key derivation as buildHandshakeRequest but with type byte 'Y'; whichever of
     * the two runs last determines the session keys.
     */
    protected byte[] buildSecureRequest() throws CryptoException {
        byte[] header = this.buildHeader();
        byte[] sessionSecret = new SeedByteGenerator().generate(48);
        // Re-derives iv, aesKey and macKey from a fresh 48-byte secret, replacing any earlier
        // derivation.
        deriveSessionKeys(sessionSecret);
        PublicKeyDecoder decoder = new PublicKeyDecoder(encKey);
        int rsaLen = 128;
        if (decoder.modulusLength > 33) {
            rsaLen = 256;
        }
        byte[] encryptedSecret = new byte[rsaLen];
        if (KSNative.nativeEmeEncrypt(encryptedSecret, encKey, encKey.length, sessionSecret,
                sessionSecret.length) != 0) {
            DebugLog.logMessage(ContentInfoParser.decodeString(EMPTY_STRING));
        }

        byte[] paddedDeviceId = encryptPadded(padDeviceId());

        int msgLen = header.length + 1 + 2 + rsaLen + 1 + paddedDeviceId.length;
        byte[] message = new byte[msgLen];
        int offset = 0;
        System.arraycopy(header, 0, message, offset, header.length);
        offset += header.length;


        // Message type
        int pktIdx = offset;
        offset++;
        // 'Y' is the only byte that differs from the 'N' message built by buildHandshakeRequest.
        message[pktIdx] = 'Y';

        // Encrypted secret length
        message[offset] = (byte) ((rsaLen >> 8) & 0xFF);
        offset++;
        message[offset] = (byte) (rsaLen & 0xFF);
        offset++;

        // Encrypted session secret
        System.arraycopy(encryptedSecret, 0, message, offset, rsaLen);
        offset += rsaLen;

        // Device identifier
        message[offset] = (byte) paddedDeviceId.length;
        offset++;
        System.arraycopy(paddedDeviceId, 0, message, offset, paddedDeviceId.length);
        offset += paddedDeviceId.length;


        return codec.encryptRecord(message);
    }


    /**
     * Handles a handshake response whose last byte is a status: statuses 2 to 7 return an error
     * code, and anything else is parsed like parseHandshake into keyType, encKey, pageCount and
     * pages; returns 0 after parsing.
     */
    protected int processResponse(byte[] responseData) {
        byte[] decodedTlsData = codec.decryptRecord(responseData);
        DebugLog.logBytes(ContentInfoParser.decodeString(EMPTY_STRING), decodedTlsData);
        int offset = 0;

        int sessionKeyLen = 0;
        int pageDataLen = 0;
        // Only logged; the status is read from the last byte, while the body is parsed from offset
        // 0.
        int keyLen = decodedTlsData.length - 1;
        DebugLog.logInfo(SensorReading.decode(EMPTY_STRING) + keyLen);
        DebugLog.logInfo(ContentInfoParser.decodeString(EMPTY_STRING) + decodedTlsData.length);
        // Read from the end of the record, so it is independent of the length fields parsed below.
        status = decodedTlsData[decodedTlsData.length - 1];
        DebugLog.logInfo(SensorReading.decode(EMPTY_STRING) + status);

        // Status mapping: 2 gives -501, 3 gives -502, 4 gives -504, 5 gives -505, 6 gives -506 and
        // 7 gives -507; no status gives -503. Fields keep their previous values when one of these
        // returns early.
        switch (status) {
            case 2:
                DebugLog.logInfo(ContentInfoParser.decodeString(EMPTY_STRING));
                return -501;
            case 3:
                DebugLog.logInfo(SensorReading.decode(EMPTY_STRING));
                return -502;
            case 4:
                DebugLog.logInfo(ContentInfoParser.decodeString(EMPTY_STRING));
                return -504;
            case 5:
                DebugLog.logInfo(SensorReading.decode(EMPTY_STRING));
                return -505;
            case 6:
                DebugLog.logInfo(ContentInfoParser.decodeString(EMPTY_STRING));
                return -506;
            case 7:
                DebugLog.logInfo(SensorReading.decode(EMPTY_STRING));
                return -507;
            default:
                // Any other status: continue parsing
                break;
        }

        // Body layout: [1 keyType | 2 keyLen | encKey | 2 pageDataLen | page data].
        this.keyType = decodedTlsData[offset];
        offset++;
        DebugLog.logInfo(ContentInfoParser.decodeString(EMPTY_STRING) + this.keyType);

        // Big-endian, so bytes 0x01 0x0E give a 270-byte key.
        sessionKeyLen = ((decodedTlsData[offset] & 0xFF) << 8);
        offset++;
        sessionKeyLen += (decodedTlsData[offset] & 0xFF);
        offset++;
        this.dataLength = sessionKeyLen;
        DebugLog.logInfo(SensorReading.decode(EMPTY_STRING) + sessionKeyLen);

        // Replaces the key used by the next handshake or secure request to encrypt its session
        // secret.
        encKey = new byte[sessionKeyLen];
        System.arraycopy(decodedTlsData, offset, encKey, 0, sessionKeyLen);
        offset += sessionKeyLen;

        // Page block length, read right after the key bytes.
        pageDataLen = ((decodedTlsData[offset] & 0xFF) << 8);
        offset++;
        pageDataLen += (decodedTlsData[offset] & 0xFF);
        offset++;

        DebugLog.logInfo(ContentInfoParser.decodeString(EMPTY_STRING) + pageDataLen);
        // With a zero length the pageData field keeps its earlier value, which is why the second
        // check below tests the length and not the field.
        if (pageDataLen == 0) {
            DebugLog.logInfo(SensorReading.decode(EMPTY_STRING));
        } else {
            pageData = new byte[pageDataLen];
            System.arraycopy(decodedTlsData, offset, pageData, 0, pageDataLen);
        }

        // An empty page block sets pageCount to 0 and leaves the pages array from any earlier
        // response in place.
        if (pageDataLen == 0) {
            pageCount = 0;
        } else {
            // Page block layout: [2 pageCount | 1 skipped byte | entries], with offsets restarting
            // at 0 inside pageData.
            offset = 0;
            pageCount = ((pageData[offset] & 0xFF) << 8);
            offset++;
            pageCount += (pageData[offset] & 0xFF);
            offset++;
            // Skip the byte following the page count
            offset++;
            pages = new byte[pageCount][];

            // Entries begin at offset 3 of the page block, so this is everything after the count
            // and the skipped byte.
            final int pages_len = pageDataLen - offset;
            byte[] pages_val = new byte[pages_len];
            System.arraycopy(pageData, offset, pages_val, 0, pages_len);

            int page_idx = 0;
            int foundSep = 0;
            int curpos = 0;
            int prevpos = 0;
            // Each entry ends at its second ';'. For "ab;cd;ef;gh;" with a count of 2, the first
            // scan stops after index 5 and stores "ab;cd", and the second starts at 6 and stores
            // "ef;gh".
            for (int p = 0; p < pageCount; p++) {
                foundSep = 0;
                curpos = prevpos;

                // Fewer than two ';' left in the buffer carries the scan past its end, which
                // raises ArrayIndexOutOfBoundsException.
                while (foundSep < 2) {
                    if (pages_val[curpos] == ';') {
                        foundSep++;
                    }
                    curpos++;
                }
                // curpos sits one past the second ';', so subtracting 1 more drops that separator
                // but keeps the first.
                final int newlen = curpos - prevpos - 1;
                pages[page_idx] = new byte[newlen];
                System.arraycopy(pages_val, prevpos, pages[page_idx++], 0, newlen);
                // The next entry starts just after the separator that closed this one.
                prevpos = curpos;
            }
        }


        return 0;
    }

    /**
     * Sends only the 21-byte header, wrapped as a record.
     */
    protected byte[] buildHeartbeat() {
        byte[] header = this.buildHeader();
        return codec.encryptRecord(header);
    }

    /**
     * Appends a 2-byte big-endian length and the string bytes to the header; for "12345" the
     * request is 21 + 2 + 5 = 28 bytes before wrapping.
     */
    protected byte[] buildStringRequest(String imeiDataStr) {
        byte[] header = this.buildHeader();
        // A null string produces the same bytes as an empty one: the header followed by a zero
        // length.
        if (imeiDataStr != null) {
            byte[] imeiData = imeiDataStr.getBytes();
            DebugLog.logInfo(ContentInfoParser.decodeString(EMPTY_STRING) + imeiDataStr);
            DebugLog.logInfo(SensorReading.decode(EMPTY_STRING) + header.length);
            // The 2-byte length limits the string to 65535 bytes in the platform default charset.
            byte[] request = new byte[header.length + 2 + imeiData.length];
            int offset = 0;
            System.arraycopy(header, 0, request, offset, header.length);
            offset += header.length;

            request[offset] = (byte) ((imeiData.length >> 8) & 0xFF);
            offset++;
            request[offset] = (byte) (imeiData.length & 0xFF);
            offset++;

            System.arraycopy(imeiData, 0, request, offset, imeiData.length);
            offset += imeiData.length;
            DebugLog.logInfo(ContentInfoParser.decodeString(EMPTY_STRING) + imeiData.length);
            DebugLog.logInfo(SensorReading.decode(EMPTY_STRING) + request.length);
            return codec.encryptRecord(request);
        } else {
            // Null branch: only the two zero length bytes follow the header.
            DebugLog.logInfo(ContentInfoParser.decodeString(EMPTY_STRING) + imeiDataStr);
            DebugLog.logInfo(SensorReading.decode(EMPTY_STRING) + header.length);
            // Build request with empty data
            byte[] request = new byte[header.length + 2];
            // The two length bytes need no explicit write to be zero, since the new array is
            // zero-filled; they are set anyway below.
            System.arraycopy(header, 0, request, 0, header.length);
            int offset = 0 + header.length;

            request[offset] = (byte) 0x00;
            offset++;
            request[offset] = (byte) 0x00;

            return codec.encryptRecord(request);
        }

    }

    /**
     * Unwraps the record and returns -101 when its first byte is 0x01, and 0 for any other first
     * byte.
     */
    protected int checkResultCode(byte[] responseData) {
        byte[] decodedTlsData = codec.decryptRecord(responseData);

        // An empty record has no byte 0, and reading it throws ArrayIndexOutOfBoundsException.
        byte statusByte = decodedTlsData[0];

        if (statusByte == 0x01) {
            return -101;
        }
        return 0;
    }

    /**
     * Collects device details from the Android context into PhoneInfo, which supplies the header's
     * operator code and phone number.
     */
    public SecureSession(Context context) {
        super();
        PhoneInfo.collectPhoneInfo(context);
    }

    /**
     * Stores the supplied string with the context in PhoneInfo instead of collecting device
     * details.
     */
    public SecureSession(String packageInfo, Context context) {
        super();
        PhoneInfo.storePhoneInfo(packageInfo, context);
    }









    /**
     * Sends only the 21-byte header, wrapped as a record.
     */
    protected byte[] buildInitRequest() {

        byte[] header = this.buildHeader();
        return codec.encryptRecord(header);
    }

    /**
     * Record layout: [1 mode | 2 bytes not parsed here | AES ciphertext]; decrypts with the
     * session keys and passes the plaintext to parseKeyBlock, so a handshake or secure request
     * must have derived those keys first.
     */
    protected void readServerHello(byte[] responseData) {
        byte[] decodedTlsData = codec.decryptRecord(responseData);
        // Three leading plaintext bytes are cut off before decryption.
        byte[] trimmedData = new byte[decodedTlsData.length - 3];
        System.arraycopy(decodedTlsData, 3, trimmedData, 0, decodedTlsData.length - 3);

        byte[] decryptedData = decryptPayload(trimmedData);
        // Mode comes from the plaintext first byte, not from the decrypted data, and must be set
        // before parseKeyBlock switches on it.
        this.mode = (byte) (decodedTlsData[0] & 0xFF);
        // Fills the key and signature fields that buildAuthRequest reads.
        this.parseKeyBlock(decryptedData);
        DebugLog.logError(EMPTY_STRING, SensorReading.decode(EMPTY_STRING) + decryptedData);

    }

    /**
     * Returns 0 for an empty array and -1 for any other length; a null argument throws.
     */
    public int checkEmpty(byte[] tlsData) {
        if (tlsData.length == 0) {
            return 0;
        } else {
            return -1;
        }
    }

    /**
     * Reads [2 length | challenge] from the unwrapped record; bytes after the challenge are
     * ignored, and 0 is always returned.
     */
    protected int readChallenge(byte[] responseData) {
        byte[] decodedTlsData = codec.decryptRecord(responseData);
        int offset = 0;
        // Big-endian 16-bit length, masked so bytes above 0x7F don't sign-extend.
        int challengeLen = ((decodedTlsData[offset] & 0xFF) << 8);
        offset++;
        challengeLen += (decodedTlsData[offset] & 0xFF);
        offset++;

        // A length longer than the remaining bytes makes the copy throw.
        challenge = new byte[challengeLen];
        System.arraycopy(decodedTlsData, offset, challenge, 0, challengeLen);

        return 0;
    }

    /**
     * Signs the Base64 string according to mode, wipes the password array, then sends [2 len |
     * message | 2 len | decoded key | 1 len | hash], AES-encrypted and prefixed with the header
     * and a 2-byte length. Returns null on failure.
     */
    protected byte[] buildAuthRequest(String responseData, byte[] userPassword)
            throws CryptoException {

        byte[] message;
        byte[] header = this.buildHeader();
        // Both decodings take the same argument, so decodedTlsData and publicKey start with the
        // same content as separate arrays.
        byte[] decodedTlsData =
                Base64Codec.decode(responseData + ContentInfoParser.decodeString(EMPTY_STRING));
        DebugLog.logBytes(SensorReading.decode(EMPTY_STRING), decodedTlsData);
        // This copy is sent back in the payload.
        byte[] publicKey =
                Base64Codec.decode(responseData + ContentInfoParser.decodeString(EMPTY_STRING));

        // 128 unless the parsed modulus reports modulusLength above 33, then 256; this also
        // chooses between ephemeral and static keys in modes 20 and 4.
        int rsaLen = 128;
        if (new CryptoValue(publicKey).parseN().modulusLength > 33) {
            rsaLen = 256;
        }

        try {
            DebugLog.logError(SensorReading.decode(EMPTY_STRING),
                    ContentInfoParser.decodeString(EMPTY_STRING) + this.mode);
            DebugLog.logError(SensorReading.decode(EMPTY_STRING),
                    ContentInfoParser.decodeString(EMPTY_STRING) + this.keyType);

            // The case groups match the layouts in parseKeyBlock, so each mode signs with the key
            // fields that parser filled.
            switch (this.mode) {

                // Mode -1 signs nothing; the decoded bytes are sent as the message.
                case -1:
                    message = new byte[decodedTlsData.length];
                    System.arraycopy(decodedTlsData, 0, message, 0, decodedTlsData.length);
                    break;

                // Single-key modes sign with publicKeys[0] and pass false as the last signing
                // argument.
                case 1:
                case 2:
                case 3:
                    if (this.keyType == 0x01) {
                        message = PkcsSigner.signPkcs1(this.publicKeys[0], responseData, userPassword,
                                rsaLen, false);
                    } else {
                        message = PkcsSigner.signPkcs1Other(this.publicKeys[0], responseData, userPassword,
                                rsaLen, false);
                    }
                    break;

                // Multi-key modes produce [1 keyCount | then per key: 2 len | signature]; two
                // 256-byte signatures give 1 + 2 × 258 = 517 bytes.
                case 17:
                case 18:
                case 19:
                    // Sign with each public key
                    byte[][] sigBuffer = new byte[this.keyCount][];
                    int totalSigLen = 0;
                    for (int i = 0; i < this.keyCount; i++) {
                        if (this.keyType == 0x01) {
                            sigBuffer[i] = PkcsSigner.signPkcs1(this.publicKeys[i], responseData,
                                    userPassword, rsaLen, false);
                        } else {
                            sigBuffer[i] = PkcsSigner.signPkcs1Other(this.publicKeys[i], responseData,
                                    userPassword, rsaLen, false);
                        }
                        totalSigLen += sigBuffer[i].length + 2;
                    }
                    // The leading byte holds the count, so more than 255 keys would not fit in it.
                    message = new byte[1 + totalSigLen];
                    int idx = 0;
                    // The count goes first, then each signature with its own big-endian 2-byte
                    // length.
                    message[idx++] = (byte) this.keyCount;
                    for (int i = 0; i < this.keyCount; i++) {
                        // Unsigned shift and mask give the high byte of the length: 256 becomes
                        // 0x01 then 0x00.
                        message[idx++] = (byte) ((sigBuffer[i].length >>> 8) & 0xFF);
                        message[idx++] = (byte) (sigBuffer[i].length & 0xFF);
                        System.arraycopy(sigBuffer[i], 0, message, idx, sigBuffer[i].length);
                        idx += sigBuffer[i].length;
                    }
                    break;

                // Same framing as modes 17 to 19, but it signs with the 20-byte ephemeral key when
                // rsaLen is 128 and the 32-byte static key otherwise, passing true as the last
                // argument.
                case 20:
                    // Sign with the ephemeral or static key, chosen by key size
                    byte[][] sigBufferSoft = new byte[this.keyCount][];
                    int totalSigLenSoft = 0;
                    // keyCount and both key arrays come from the mode 20 branch of parseKeyBlock.
                    for (int i = 0; i < this.keyCount; i++) {
                        if (this.keyType == 0x01) {
                            sigBufferSoft[i] = PkcsSigner.signPkcs1(
                                    rsaLen == 128 ? this.ephemeralKeys[i] : this.staticKeys[i],
                                    responseData, userPassword, rsaLen, true);
                        } else {
                            sigBufferSoft[i] = PkcsSigner.signPkcs1Other(
                                    rsaLen == 128 ? this.ephemeralKeys[i] : this.staticKeys[i],
                                    responseData, userPassword, rsaLen, true);
                        }
                        totalSigLenSoft += sigBufferSoft[i].length + 2;
                    }
                    // Framing matches the multi-key case: count byte, then a length-prefixed
                    // signature per key.
                    message = new byte[1 + totalSigLenSoft];
                    int idxSoft = 0;
                    message[idxSoft++] = (byte) this.keyCount;
                    for (int i = 0; i < this.keyCount; i++) {
                        message[idxSoft++] = (byte) ((sigBufferSoft[i].length >>> 8) & 0xFF);
                        message[idxSoft++] = (byte) (sigBufferSoft[i].length & 0xFF);
                        System.arraycopy(sigBufferSoft[i], 0, message, idxSoft, sigBufferSoft[i].length);
                        idxSoft += sigBufferSoft[i].length;
                    }
                    break;

                // Single-signature form of mode 20, using entry 0 of the ephemeral or static keys.
                case 4:
                    if (this.keyType == 0x01) {
                        message = PkcsSigner.signPkcs1(
                                rsaLen == 128 ? this.ephemeralKeys[0] : this.staticKeys[0],
                                responseData, userPassword, rsaLen, true);
                    } else {
                        message = PkcsSigner.signPkcs1Other(
                                rsaLen == 128 ? this.ephemeralKeys[0] : this.staticKeys[0],
                                responseData, userPassword, rsaLen, true);
                    }
                    break;


                // Any unlisted mode leaves the message null; the method still unwraps and wipes
                // the password, then returns null without setting errorCode.
                default:
                    // Unknown mode: no message
                    message = null;
                    break;
            }

        } catch (Exception e) {
            DebugLog.logError(SensorReading.decode(EMPTY_STRING),
                    ContentInfoParser.decodeString(EMPTY_STRING));
            // A signing failure records -102 for getErrorCode and returns null.
            errorCode = -102;
            return null;
        }

        // lastResult, which is read below, is filled by unwrapData.
        PasswordValidator validator = new PasswordValidator();

        try {
            // Runs whatever the mode, before the null-message check.
            validator.unwrapData(decodedTlsData, userPassword);
            // Zeroes the caller's password array in place once unwrapData returns, so the caller
            // must not reuse it after this call.
            if ((userPassword != null) && (userPassword.length > 0)) {
                for (int i = 0; i < userPassword.length; i++) {
                    userPassword[i] = 0;
                }
            }
        } catch (Exception e) {
            DebugLog.logError(SensorReading.decode(EMPTY_STRING),
                    ContentInfoParser.decodeString(EMPTY_STRING));
            errorCode = -102;
            return null;
        }

        // Its length is written as one byte below, so the hash must be under 256 bytes.
        byte[] pinHash = validator.lastResult.computeHash();
        // Only the default mode case reaches here with a null message.
        if (message == null) {
            return null;
        }

        // Packet layout:
        // [2 messageLen | message | 2 keyLen | decoded key | 1 hashLen | hash]
        byte[] authPayload = new byte[2 + message.length + 2 + publicKey.length
                + 1 + pinHash.length];

        // For a 256-byte message, a K-byte key and a 20-byte hash, the payload is 2 + 256 + 2 + K
        // + 1 + 20 bytes.
        int writeOff = 0;
        authPayload[writeOff++] = (byte) ((message.length >>> 8) & 0xFF);
        authPayload[writeOff++] = (byte) (message.length & 0xFF);
        System.arraycopy(message, 0, authPayload, writeOff, message.length);
        writeOff += message.length;

        authPayload[writeOff++] = (byte) ((publicKey.length >>> 8) & 0xFF);
        authPayload[writeOff++] = (byte) (publicKey.length & 0xFF);
        System.arraycopy(publicKey, 0, authPayload, writeOff, publicKey.length);
        writeOff += publicKey.length;

        // Single-byte length, unlike the two 16-bit lengths before it.
        authPayload[writeOff++] = (byte) (pinHash.length & 0xFF);
        System.arraycopy(pinHash, 0, authPayload, writeOff, pinHash.length);
        writeOff += pinHash.length;
        // Padded to a multiple of 16 and encrypted with the session aesKey and iv.
        byte[] encryptedPayload = this.encryptPadded(authPayload);

        // Outer layout: [header | 2 encLen | ciphertext], then wrapped as a record.
        byte[] encryptedRequest = new byte[encryptedPayload.length + header.length + 2];
        int offset = 0;
        System.arraycopy(header, 0, encryptedRequest, offset, header.length);
        offset += header.length;

        // Big-endian: a 336-byte ciphertext is written as 0x01 0x50.
        encryptedRequest[offset++] = (byte) ((encryptedPayload.length >>> 8) & 0xFF);
        encryptedRequest[offset++] = (byte) (encryptedPayload.length & 0xFF);
        System.arraycopy(encryptedPayload, 0, encryptedRequest, offset, encryptedPayload.length);
        offset += encryptedPayload.length;
        // The record layer adds its own encryption over the already AES-encrypted payload.
        return codec.encryptRecord(encryptedRequest);

    }


    /**
     * Same steps as readServerHello: strip three plaintext bytes, decrypt, take the mode from byte
     * 0, then fill key fields through parseKeyBlock.
     */
    protected void parseServerInfo(byte[] responseData) {
        byte[] decodedTlsData;
        byte[] trimmedData;
        byte[] decryptedData;

        // Needs the session keys derived by an earlier handshake or secure request for the
        // decryption below.
        decodedTlsData = codec.decryptRecord(responseData);

        // A record shorter than three bytes gives a negative size here, and the allocation throws.
        trimmedData = new byte[decodedTlsData.length - 3];
        DebugLog.logError(EMPTY_STRING,
                ContentInfoParser.decodeString(EMPTY_STRING) + decodedTlsData);
        System.arraycopy(decodedTlsData, 3, trimmedData, 0, decodedTlsData.length - 3);

        decryptedData = decryptPayload(trimmedData);
        // Set before parseKeyBlock, which switches on it.
        this.mode = (byte) (decodedTlsData[0] & 0xFF);

        DebugLog.logError(EMPTY_STRING,
                SensorReading.decode(EMPTY_STRING) + this.mode);

        // Fills publicKeys, ephemeralKeys, staticKeys, keyCount and signature as the mode
        // dictates.
        this.parseKeyBlock(decryptedData);
        DebugLog.logError(EMPTY_STRING,
                ContentInfoParser.decodeString(EMPTY_STRING) + decryptedData);
    }

    /**
     * Pads the data in the same way as PKCS#7 and encrypts it with the session aesKey and iv;
     * returns null when the cipher throws.
     */
    private byte[] encryptPadded(byte[] data) {
        byte[] encryptedData = null;
        // Always adds 1 to 16 bytes: 20 bytes gain 12, making 32, while 32 bytes gain a full 16,
        // making 48.
        int paddedLen = 16 - (data.length % 16);
        byte[] paddedData = new byte[data.length + paddedLen];

        System.arraycopy(data, 0, paddedData, 0, data.length);
        // Each padding byte holds the padding count, so the receiver can find the count from the
        // last byte.
        for (int i = 0; i < paddedLen; i++) {
            paddedData[data.length + i] = (byte) paddedLen;
        }

        try {
            AesCipher aesCipher = new AesCipher();
            // Relies on deriveSessionKeys having filled aesKey and iv; before that both arrays are
            // all zero.
            encryptedData = aesCipher.encrypt(paddedData, aesKey, iv);

            return encryptedData;
        } catch (Exception e) {
            e.toString();
        }

        // Reached only after an exception, so callers receive null in that case.
        return null;
    }

    /**
     * Base64-decodes the key string, encrypts it with padding, and sends [header | 2 len |
     * ciphertext] as a record.
     */
    protected byte[] buildUserRequest(String clientKey) {

        byte[] header = this.buildHeader();
        // The decoded bytes go out only in encrypted form.
        byte[] encodedKey = Base64Codec.decode(clientKey + SensorReading.decode(EMPTY_STRING));

        // A 32-byte decoded key becomes 48 bytes, since full blocks still gain a padding block.
        byte[] encryptedData = this.encryptPadded(encodedKey);

        // 21 header bytes plus 2 length bytes plus the ciphertext.
        byte[] message = new byte[header.length + encryptedData.length + 2];

        int offset = 0;
        System.arraycopy(header, 0, message, offset, header.length);
        offset += header.length;

        message[offset] = (byte) ((encryptedData.length >> 8) & 0xFF);
        offset++;
        message[offset] = (byte) (encryptedData.length & 0xFF);
        offset++;

        System.arraycopy(encryptedData, 0, message, offset, encryptedData.length);
        offset += encryptedData.length;

        return codec.encryptRecord(message);
    }


    /**
     * Parses the same body as processResponse, with no status byte check: keyType, encKey, then
     * the page block split into pages. The parsed encKey is what the next handshake or secure
     * request encrypts its secret under.
     */
    protected void parseHandshake(byte[] responseData) {


        byte[] decodedTlsData = codec.decryptRecord(responseData);
        int offset = 0;

        int sessionKeyLen = 0;
        int pageDataLen = 0;
        DebugLog.logBytes(ContentInfoParser.decodeString(EMPTY_STRING), decodedTlsData);

        // Byte 0 is the key type, which decides between the two signing routines in
        // buildAuthRequest.
        this.keyType = decodedTlsData[offset];
        offset++;
        DebugLog.logInfo(SensorReading.decode(EMPTY_STRING) + decodedTlsData);
        DebugLog.logInfo(ContentInfoParser.decodeString(EMPTY_STRING) + this.keyType);


        sessionKeyLen = ((decodedTlsData[offset] & 0xFF) << 8);
        offset++;
        sessionKeyLen += (decodedTlsData[offset] & 0xFF);
        offset++;
        this.dataLength = sessionKeyLen;
        DebugLog.logInfo(SensorReading.decode(EMPTY_STRING) + sessionKeyLen);

        encKey = new byte[sessionKeyLen];
        System.arraycopy(decodedTlsData, offset, encKey, 0, sessionKeyLen);
        offset += sessionKeyLen;

        pageDataLen = ((decodedTlsData[offset] & 0xFF) << 8);
        offset++;
        pageDataLen += (decodedTlsData[offset] & 0xFF);
        offset++;

        DebugLog.logInfo(ContentInfoParser.decodeString(EMPTY_STRING) + pageDataLen);
        // A zero page length leaves pageData from any earlier response untouched.
        if (pageDataLen == 0) {
            DebugLog.logInfo(SensorReading.decode(EMPTY_STRING));
        } else {
            pageData = new byte[pageDataLen];
            System.arraycopy(decodedTlsData, offset, pageData, 0, pageDataLen);
        }

        // Page parsing is identical to processResponse: [2 pageCount | 1 skipped byte | entries
        // ending at each second ';'].
        if (pageDataLen == 0) {
            pageCount = 0;
        } else {
            offset = 0;
            pageCount = ((pageData[offset] & 0xFF) << 8);
            offset++;
            pageCount += (pageData[offset] & 0xFF);
            offset++;
            // Skip the byte following the page count
            offset++;
            pages = new byte[pageCount][];

            final int pages_len = pageDataLen - offset;
            byte[] pages_val = new byte[pages_len];
            System.arraycopy(pageData, offset, pages_val, 0, pages_len);

            int page_idx = 0;
            int foundSep = 0;
            int curpos = 0;
            int prevpos = 0;
            for (int p = 0; p < pageCount; p++) {
                foundSep = 0;
                curpos = prevpos;

                while (foundSep < 2) {
                    if (pages_val[curpos] == ';') {
                        foundSep++;
                    }
                    curpos++;
                }
                final int newlen = curpos - prevpos - 1;
                pages[page_idx] = new byte[newlen];
                System.arraycopy(pages_val, prevpos, pages[page_idx++], 0, newlen);
                prevpos = curpos;
            }
        }



    }


    /**
     * Decrypts with the session aesKey and iv and returns the plaintext with its padding still
     * attached; callers parse length-prefixed fields, so trailing padding bytes are never read.
     */
    private byte[] decryptPayload(byte[] encrypted) {
        byte[] decryptedData = null;

        try {
            AesCipher aesCipher = new AesCipher();
            // A null result from the cipher returns null right away.
            decryptedData = aesCipher.decrypt(encrypted, aesKey, iv);
            if (decryptedData == null) {
                return null;
            }
        } catch (Exception e) {
            e.toString();
        }
        // Widened from a signed byte, so values 0x80 to 0xFF become negative and never exceed 16.
        int lastByte = decryptedData[decryptedData.length - 1];
        // A last byte above 16 can't be a valid padding count; it is only logged, and the data is
        // returned anyway.
        if (lastByte > 16) {
            DebugLog.logInfo(SensorReading.decode(EMPTY_STRING));
        }

        // Returned without padding removal or a padding check that would reject it.
        return decryptedData;
    }

    // Three chained SHA-1 rounds give 60 bytes: IV, AES key and MAC key
    private int deriveSessionKeys(byte[] sessionSecret) {
        // Round 0 hashes the secret, and each later round hashes the previous digest: H1 =
        // SHA1(secret), H2 = SHA1(H1), H3 = SHA1(H2).
        int iterations = 3;
        Sha1Digest sha1Digest = new Sha1Digest();

        byte[][] roundKeys = new byte[iterations][];
        byte[] intermediateInput = null;

        // Chaining means the three digests depend only on the 48-byte secret, so both sides can
        // derive the same keys from it.
        for (int i = 0; i < iterations; i++) {
            if (i == 0) {
                intermediateInput = sessionSecret;
            } else {
                intermediateInput = roundKeys[i - 1];
            }
            roundKeys[i] = sha1Digest.digest(intermediateInput);
        }

        // Holds H1 at 0 to 19, H2 at 20 to 39 and H3 at 40 to 59.
        byte[] combinedKeys = new byte[60];
        System.arraycopy(roundKeys[0], 0, combinedKeys, 0, SHA1_LENGTH);
        System.arraycopy(roundKeys[1], 0, combinedKeys, SHA1_LENGTH, SHA1_LENGTH);
        System.arraycopy(roundKeys[2], 0, combinedKeys, SHA1_LENGTH + SHA1_LENGTH, SHA1_LENGTH);

        // iv is H1[0..15]; aesKey is H1[16..19] plus H2[0..11]; macKey is H2[12..19] plus
        // H3[0..11]; bytes 52 to 59 are not used. The arrays are filled in place, and the method
        // returns 1 in every case.
        System.arraycopy(combinedKeys, 0, iv, 0, 16);
        System.arraycopy(combinedKeys, 16, aesKey, 0, 16);
        System.arraycopy(combinedKeys, 32, macKey, 0, SHA1_LENGTH);
        return 1;
    }

    /**
     * Builds the 21-byte prefix shared by most requests: one operator code byte from PhoneInfo,
     * then the 20-byte padded device identifier.
     */
    private byte[] buildHeader() {
        byte[] deviceIdBytes = padDeviceId();
        byte[] header = new byte[1 + SHA1_LENGTH];
        // Fetched fresh from PhoneInfo on each call rather than cached.
        header[0] = PhoneInfo.getOperatorCode();
        System.arraycopy(deviceIdBytes, 0, header, 1, SHA1_LENGTH);
        return header;
    }

    /**
     * Returns the last error code.
     *
     * @return Error code
     */
    protected int getErrorCode() {
        // Only buildAuthRequest sets a nonzero value here (-102).
        return this.errorCode;
    }


    /**
     * Reads the decrypted key block according to mode; the layouts differ in where the key count
     * sits, whether keys are length-prefixed or fixed-size, and whether a length-prefixed
     * signature follows.
     */
    private void parseKeyBlock(byte[] responseData) {
        DebugLog.logError(EMPTY_STRING,
                SensorReading.decode(EMPTY_STRING) + responseData);
        int offset = 0;
        // Mode must be set by the caller beforehand; readServerHello and parseServerInfo do this
        // from the record's first byte.
        switch (this.mode) {
            // Modes -1, 1 and 2 share one layout: [2 len | key] stored as publicKeys[0], with no
            // signature.
            case -1:
                this.publicKeys = new byte[1][];
                int nonceLen = ((responseData[offset] & 0xFF) << 8);
                offset++;
                nonceLen += (responseData[offset] & 0xFF);
                offset++;
                this.publicKeys[0] = new byte[nonceLen];
                System.arraycopy(responseData, offset, this.publicKeys[0], 0, nonceLen);
                offset += nonceLen;
                DebugLog.logError(EMPTY_STRING,
                        ContentInfoParser.decodeString(EMPTY_STRING) + this.publicKeys);
                break;

            // Same single length-prefixed key as mode -1.
            case 1:
            case 2:
                this.publicKeys = new byte[1][];
                nonceLen = ((responseData[offset] & 0xFF) << 8);
                offset++;
                nonceLen += (responseData[offset] & 0xFF);
                offset++;
                this.publicKeys[0] = new byte[nonceLen];
                System.arraycopy(responseData, offset, this.publicKeys[0], 0, nonceLen);
                offset += nonceLen;
                DebugLog.logError(EMPTY_STRING,
                        ContentInfoParser.decodeString(EMPTY_STRING) + this.publicKeys);
                break;

            // Mode 3 adds [2 len | signature] right after the single key.
            case 3:
                this.publicKeys = new byte[1][];
                nonceLen = ((responseData[offset] & 0xFF) << 8);
                offset++;
                nonceLen += (responseData[offset] & 0xFF);
                offset++;
                this.publicKeys[0] = new byte[nonceLen];
                System.arraycopy(responseData, offset, this.publicKeys[0], 0, nonceLen);
                offset += nonceLen;
                DebugLog.logError(EMPTY_STRING,
                        SensorReading.decode(EMPTY_STRING) + this.publicKeys);

                // Offset now points just past the key, which is where the signature length starts.
                int sigLen = ((responseData[offset] & 0xFF) << 8);
                offset++;
                sigLen += (responseData[offset] & 0xFF);
                offset++;
                this.signature = new byte[sigLen];
                System.arraycopy(responseData, offset, this.signature, 0, sigLen);
                offset += sigLen;
                DebugLog.logError(EMPTY_STRING,
                        ContentInfoParser.decodeString(EMPTY_STRING) + this.signature);
                break;

            // Modes 17 and 18: two leading bytes skipped, a count byte at offset 2, then count ×
            // [2 len | key].
            case 17:
            case 18:
                // Bytes 0 and 1 are skipped without being read in the multi-key layouts.
                offset = 2;
                // Single unsigned byte, so at most 255 keys.
                this.keyCount = (responseData[offset] & 0xFF);
                offset++;
                this.publicKeys = new byte[this.keyCount][];

                for (int i = 0; i < this.keyCount; i++) {
                    int keyLen = ((responseData[offset] & 0xFF) << 8);
                    offset++;
                    keyLen += (responseData[offset] & 0xFF);
                    offset++;
                    this.publicKeys[i] = new byte[keyLen];
                    System.arraycopy(responseData, offset, this.publicKeys[i], 0, keyLen);
                    offset += keyLen;
                }
                DebugLog.logError(EMPTY_STRING,
                        ContentInfoParser.decodeString(EMPTY_STRING) + this.publicKeys);
                break;

            // Same key list as modes 17 and 18, followed by [2 len | signature].
            case 19:
                offset = 2;
                this.keyCount = (responseData[offset] & 0xFF);
                offset++;
                this.publicKeys = new byte[this.keyCount][];

                for (int i = 0; i < this.keyCount; i++) {
                    int keyLen = ((responseData[offset] & 0xFF) << 8);
                    offset++;
                    keyLen += (responseData[offset] & 0xFF);
                    offset++;
                    this.publicKeys[i] = new byte[keyLen];
                    System.arraycopy(responseData, offset, this.publicKeys[i], 0, keyLen);
                    offset += keyLen;
                }
                DebugLog.logError(EMPTY_STRING,
                        SensorReading.decode(EMPTY_STRING) + this.publicKeys);

                // Offset points past the last key entry, where the signature length starts.
                sigLen = ((responseData[offset] & 0xFF) << 8);
                offset++;
                sigLen += (responseData[offset] & 0xFF);
                offset++;
                this.signature = new byte[sigLen];
                System.arraycopy(responseData, offset, this.signature, 0, sigLen);
                offset += sigLen;
                DebugLog.logError(EMPTY_STRING,
                        ContentInfoParser.decodeString(EMPTY_STRING) + this.signature);
                break;

            // Mode 20: count at offset 2, then per key 2 skipped bytes, a 20-byte ephemeral key
            // and a 32-byte static key (54 bytes each); with two keys the entries span offsets 3
            // to 110 and the signature length sits at 111.
            case 20:
                offset = 2;
                this.keyCount = (responseData[offset] & 0xFF);
                offset++;

                this.ephemeralKeys = new byte[this.keyCount][];
                this.staticKeys = new byte[this.keyCount][];
                for (int i = 0; i < this.keyCount; i++) {
                    // The two bytes before each entry are skipped, since the entry sizes are
                    // fixed.
                    offset += 2;
                    // Fixed sizes: 20 bytes (SHA1_LENGTH) for the ephemeral key and 32
                    // (KEY_LENGTH) for the static key.
                    this.ephemeralKeys[i] = new byte[SHA1_LENGTH];
                    this.staticKeys[i] = new byte[KEY_LENGTH];
                    System.arraycopy(responseData, offset, this.ephemeralKeys[i], 0,
                            SHA1_LENGTH);
                    offset += SHA1_LENGTH;
                    System.arraycopy(responseData, offset, this.staticKeys[i], 0, KEY_LENGTH);
                    offset += KEY_LENGTH;
                }
                DebugLog.logError(EMPTY_STRING,
                        SensorReading.decode(EMPTY_STRING) + this.ephemeralKeys);
                DebugLog.logError(EMPTY_STRING,
                        ContentInfoParser.decodeString(EMPTY_STRING) + this.staticKeys);

                sigLen = ((responseData[offset] & 0xFF) << 8);
                offset++;
                sigLen += (responseData[offset] & 0xFF);
                offset++;
                this.signature = new byte[sigLen];
                System.arraycopy(responseData, offset, this.signature, 0, sigLen);
                offset += sigLen;
                DebugLog.logError(EMPTY_STRING,
                        SensorReading.decode(EMPTY_STRING) + this.signature);
                break;

            // Mode 4: a single fixed-size entry, with the ephemeral key at offsets 2 to 21 and the
            // static key at 22 to 53; keyCount is not set.
            case 4:
                this.ephemeralKeys = new byte[1][];
                this.staticKeys = new byte[1][];

                this.ephemeralKeys[0] = new byte[SHA1_LENGTH];
                this.staticKeys[0] = new byte[KEY_LENGTH];
                System.arraycopy(responseData, 2, this.ephemeralKeys[0], 0, SHA1_LENGTH);
                System.arraycopy(responseData, 2 + SHA1_LENGTH, this.staticKeys[0], 0,
                        KEY_LENGTH);
                // 2 skipped bytes + 20 + 32 = 54, where the signature length prefix begins.
                offset = 54;
                DebugLog.logError(EMPTY_STRING,
                        SensorReading.decode(EMPTY_STRING) + this.ephemeralKeys);
                DebugLog.logError(EMPTY_STRING,
                        ContentInfoParser.decodeString(EMPTY_STRING) + this.staticKeys);

                sigLen = ((responseData[offset] & 0xFF) << 8);
                offset++;
                sigLen += (responseData[offset] & 0xFF);
                offset++;
                this.signature = new byte[sigLen];
                System.arraycopy(responseData, offset, this.signature, 0, sigLen);
                offset += sigLen;
                DebugLog.logError(EMPTY_STRING,
                        SensorReading.decode(EMPTY_STRING) + this.signature);
                break;

            // Unlisted modes leave every key and signature field with its previous value.
            default:
                break;
        }

    }

    /**
     * Byte-by-byte equality, used by verifyResponse to compare the received MAC with the computed
     * one.
     */
    private boolean bytesEqual(byte[] a, byte[] b) {
        int length = a.length;
        // Unequal lengths are a mismatch before any byte is compared.
        if (length != b.length) {
            return false;
        }

        // Returns at the first differing byte.
        for (int i = 0; i < length; i++) {
            if (a[i] != b[i]) {
                return false;
            }
        }

        return true;
    }
}

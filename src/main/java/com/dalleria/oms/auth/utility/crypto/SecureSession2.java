/*
 * Runs a handshake over SecureChannel records, identifying the device by a 13-byte header: one
 * code byte from PhoneInfo followed by the phone number fitted to 12 bytes.
 * buildKeyExchangeRequest creates the SessionCipher and sends its public key.
 * processHandshakeResponse reads the nonce and several length-prefixed fields, initializes the
 * cipher with that nonce and checks that the decrypted verify data equals the padded phone number.
 * verifyResponse then decrypts a token and a session key and checks their checksum through
 * codec.hmacSha1. The calls must come in that order, because the later two use the cipher that the
 * first creates and the second initializes.
 */
package com.dalleria.oms.auth.utility.crypto;

import android.content.Context;

import com.dalleria.oms.asm.utility.RandomKeyGenerator;

public class SecureSession2 implements ErrorCodes {

    protected SecureChannel codec;
    private SessionCipher cipher;

    protected byte[] token;
    protected byte[] sessionKey;

    private byte[] verifyData;
    private byte[] publicKeyData;
    private byte[] checksum;
    private String deviceId;
    private byte[] nonce;

    /**
     * Reads the phone number from PhoneInfo on every call and fits its bytes into 12. A number of
     * 10 or 11 bytes is padded with spaces, 12 bytes are copied, 13 bytes lose the last byte, and
     * any other length leaves all 12 bytes zero. Example: a 10-digit number becomes those digits
     * followed by two 0x20 bytes.
     */
    private byte[] paddedDeviceId() {
        deviceId = PhoneInfo.getPhoneNumber();
        byte[] deviceIdBytes = deviceId.getBytes();
        byte[] result = new byte[12];
        if (deviceIdBytes.length == 10) {
            System.arraycopy(deviceIdBytes, 0, result, 0, 10);
            result[10] = (byte) 32; // space
            result[11] = (byte) 32; // space
        } else if (deviceIdBytes.length == 11) {
            System.arraycopy(deviceIdBytes, 0, result, 0, 11);
            result[11] = (byte) 32; // space
        } else if (deviceIdBytes.length == 12) {
            System.arraycopy(deviceIdBytes, 0, result, 0, 12);
        } else if (deviceIdBytes.length == 13) {
            System.arraycopy(deviceIdBytes, 0, result, 0, 12);
        }
        return result;
    }

    /**
     * True when data holds length bytes starting at offset. Comparing length with data.length -
     * offset avoids the int overflow that offset + length could hit with a large parsed length.
     * Null data or negative values give false.
     */
    private static boolean fits(byte[] data, int offset, int length) {
        return data != null && offset >= 0 && length >= 0
                && offset <= data.length && length <= data.length - offset;
    }

    /**
     * 13 bytes: PhoneInfo's fixed code at index 0, then the padded phone number at indexes 1 to
     * 12.
     */
    private byte[] buildHeader() {
        byte[] paddedId = paddedDeviceId();
        byte[] header = new byte[13];
        header[0] = PhoneInfo.getFixedCode();
        System.arraycopy(paddedId, 0, header, 1, 12);
        return header;
    }

    /**
     * Payload: the 13-byte header, one byte holding the key length (only its low 8 bits), then the
     * key. Example: a 65-byte key gives a 79-byte payload with byte 13 equal to 65. This replaces
     * cipher, so it must be called before processHandshakeResponse.
     */
    public byte[] buildKeyExchangeRequest() {
        byte[] header = buildHeader();
        cipher = new SessionCipher();
        publicKeyData = cipher.generatePublicKey();
        byte[] payload = new byte[14 + publicKeyData.length];
        System.arraycopy(header, 0, payload, 0, 13);
        payload[13] = (byte) publicKeyData.length;
        System.arraycopy(publicKeyData, 0, payload, 14, publicKeyData.length);
        return codec.encryptRecord(payload);
    }

    public byte[] finalizeSession() throws CryptoException  {
        return codec.buildClientHello();
    }

    public byte[] getToken() {
        return token;
    }

    public byte[] getSessionKey() {
        return sessionKey;
    }

    public byte[] encodeHeaderOnly() {
        byte[] header = buildHeader();
        return codec.encryptRecord(header);
    }

    /**
     * The decrypted record starts with a one-byte length. Returns the next that many bytes, or
     * null when fewer remain; for example, 3,a,b,c gives a,b,c.
     */
    public byte[] extractPayload(byte[] data) {
        byte[] decrypted = codec.decryptRecord(data);
        int length = decrypted[0] & 0xFF;
        if (!fits(decrypted, 1, length)) {
            return null;
        }
        byte[] result = new byte[length];
        System.arraycopy(decrypted, 1, result, 0, length);
        return result;
    }

    /**
     * Base64-decodes the text with a suffix appended, then puts the result's length in front as
     * two big-endian bytes; for example, 300 bytes give 0x01 0x2C.
     */
    public byte[] encodeString(String text) {
        byte[] textBytes = Base64Codec.decode(text + PublicKeyDecoder.decodeString(""));
        byte[] payload = new byte[2 + textBytes.length];
        payload[0] = (byte) ((textBytes.length >> 8) & 0xFF);
        payload[1] = (byte) (textBytes.length & 0xFF);
        System.arraycopy(textBytes, 0, payload, 2, textBytes.length);
        return codec.encryptRecord(payload);
    }

    public byte[] encodeHeader() {
        byte[] header = buildHeader();
        return codec.encryptRecord(header);
    }

    /**
     * Decrypted layout: 12 bytes not read here, a nonce length byte, the nonce, a field1 length
     * byte, field1, a 2-byte big-endian field2 length and field2, the same for field3, then a
     * verify length byte and the verify data. Each fits check also covers the length field that
     * follows, so the next read stays in range.
     */
    public void processHandshakeResponse(byte[] response) throws Exception {
        byte[] decrypted = codec.decryptRecord(response);
        int offset = 12;
        if (!fits(decrypted, offset, 1)) {
            throw new Exception(RandomKeyGenerator.unscramble(""));
        }
        int nonceLength = decrypted[offset] & 0xFF;
        offset++;
        // The +1 covers the field1 length byte; for example, a nonce length of 8 at offset 13
        // needs at least 22 bytes.
        if (!fits(decrypted, offset, nonceLength + 1)) {
            throw new Exception(RandomKeyGenerator.unscramble(""));
        }
        this.nonce = new byte[nonceLength];
        System.arraycopy(decrypted, offset, this.nonce, 0, nonceLength);
        offset += nonceLength;

        int field1Length = decrypted[offset] & 0xFF;
        offset += 1 + field1Length;

        // Spans everything from byte 0 to the end of field1: the 12 leading bytes, the nonce
        // length byte, the nonce, the field1 length byte and field1. With an 8-byte nonce and a
        // 4-byte field1 that is 26 bytes, which equals offset at this point.
        int headerLength = 13 + nonceLength + 1 + field1Length;
        if (!fits(decrypted, 0, headerLength) || !fits(decrypted, offset, 2)) {
            throw new Exception(RandomKeyGenerator.unscramble(""));
        }
        byte[] headerData = new byte[headerLength];
        System.arraycopy(decrypted, 0, headerData, 0, headerLength);

        int field2Length = ((decrypted[offset] & 0xFF) * 256) + (decrypted[offset + 1] & 0xFF);
        offset += 2;
        if (!fits(decrypted, offset, field2Length + 2)) {
            throw new Exception(RandomKeyGenerator.unscramble(""));
        }
        byte[] field2Data = new byte[field2Length];
        System.arraycopy(decrypted, offset, field2Data, 0, field2Length);
        offset += field2Length;

        int field3Length = ((decrypted[offset] & 0xFF) * 256) + (decrypted[offset + 1] & 0xFF);
        offset += 2;
        if (!fits(decrypted, offset, field3Length + 1)) {
            throw new Exception(RandomKeyGenerator.unscramble(""));
        }
        byte[] field3Data = new byte[field3Length];
        System.arraycopy(decrypted, offset, field3Data, 0, field3Length);
        offset += field3Length;

        KSNative.m(field2Data, headerData, field3Data);

        // This length byte is not masked with 0xFF, so values above 127 become negative and fits
        // rejects them with an exception.
        int verifyLength = decrypted[offset];
        offset++;
        if (!fits(decrypted, offset, verifyLength)) {
            throw new Exception(RandomKeyGenerator.unscramble(""));
        }
        verifyData = new byte[verifyLength];
        System.arraycopy(decrypted, offset, verifyData, 0, verifyLength);

        // The nonce from this response initializes the cipher created by buildKeyExchangeRequest.
        // The check passes only when the decrypted verify data matches the padded phone number,
        // which is read again from PhoneInfo.
        cipher.init(this.nonce);
        byte[] deviceIdPadded = paddedDeviceId();
        byte[] decryptedVerify = cipher.decrypt(verifyData);

        if (!Base64Codec.isEqual(decryptedVerify, deviceIdPadded)) {
            throw new Exception(RandomKeyGenerator.unscramble(""));
        }
    }

    /**
     * Skips the first 2 bytes of the decrypted record and decrypts the rest with the session
     * cipher. It then reads a 2-byte token length and the token, a 2-byte session key length and
     * the key, and a 1-byte checksum length and the checksum. Every shape or checksum failure
     * returns ERROR_CODE_206. token and sessionKey are assigned before the checksum is checked, so
     * they keep the new values even when the check fails.
     */
    public int verifyResponse(byte[] response) {
        byte[] decrypted = codec.decryptRecord(response);
        if (!fits(decrypted, 0, 2)) {
            return ERROR_CODE_206;
        }
        byte[] payload = new byte[decrypted.length - 2];
        System.arraycopy(decrypted, 2, payload, 0, decrypted.length - 2);

        byte[] decryptedPayload = cipher.decrypt(payload);
        if (!fits(decryptedPayload, 0, 2)) {
            return ERROR_CODE_206;
        }
        int tokenLength = ((decryptedPayload[0] & 0xFF) * 256) + (decryptedPayload[1] & 0xFF);
        if (!fits(decryptedPayload, 2, tokenLength + 2)) {
            return ERROR_CODE_206;
        }
        this.token = new byte[tokenLength];
        System.arraycopy(decryptedPayload, 2, this.token, 0, tokenLength);

        int offset = 2 + tokenLength;
        int sessionKeyLength = ((decryptedPayload[offset] & 0xFF) * 256)
                + (decryptedPayload[offset + 1] & 0xFF);
        offset += 2;
        if (!fits(decryptedPayload, offset, sessionKeyLength + 1)) {
            return ERROR_CODE_206;
        }
        this.sessionKey = new byte[sessionKeyLength];
        System.arraycopy(decryptedPayload, offset, this.sessionKey, 0, sessionKeyLength);

        offset += sessionKeyLength;
        int checksumLength = decryptedPayload[offset] & 0xFF;
        offset++;
        if (!fits(decryptedPayload, offset, checksumLength)) {
            return ERROR_CODE_206;
        }
        this.checksum = new byte[checksumLength];
        System.arraycopy(decryptedPayload, offset, this.checksum, 0, checksumLength);

        // The checksum covers both length fields and both values: with a 4-byte token and a
        // 16-byte key, that is the first 24 bytes.
        int checksumDataLength = 2 + tokenLength + 2 + sessionKeyLength;
        byte[] checksumData = new byte[checksumDataLength];
        System.arraycopy(decryptedPayload, 0, checksumData, 0, checksumDataLength);

        byte[] computedChecksum = codec.hmacSha1(cipher.macKey, checksumData);

        if (!Base64Codec.isEqual(this.checksum, computedChecksum)) {
            return ERROR_CODE_206;
        }
        return SUCCESS;
    }

    public int parseStatus(byte[] data) throws CryptoException {
        return codec.parseStatus(data);
    }

    /**
     * The deviceId argument is passed to PhoneInfo.storePhoneInfo and is not kept in the deviceId
     * field, which paddedDeviceId fills later.
     */
    public SecureSession2(String deviceId, Context context) {
        codec = new SecureChannel();
        PhoneInfo.storePhoneInfo(deviceId, context);
    }

    public SecureSession2(Context context) {
        codec = new SecureChannel();
        PhoneInfo.collectPhoneInfo(context);
    }

    /**
     * Leaves PhoneInfo as it is, so header building depends on whatever PhoneInfo already holds.
     */
    public SecureSession2() {
        codec = new SecureChannel();
    }
}

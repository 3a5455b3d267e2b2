/*
 * Encrypts and decrypts data with RSA and AES/CBC, and makes random bytes. The RSA methods rebuild
 * their key on each call from Base64URL-decoded key bytes: X.509 for the public key and PKCS#8 for
 * the private key. The AES methods take the caller's key and get their IV from deriveIv, which
 * XORs decoded salt bytes with the hex digest from hashHex through xorBytes. Each public method
 * catches every exception, logs it and returns null instead of throwing. The class holds no state
 * beyond constants.
 */
package com.dalleria.oms.bioserver;

import android.util.Base64;

import com.priretec.fido.model.ShortPair;
import com.dalleria.common.logger.OnePassLogger;
import com.dalleria.oms.asm.utility.Base64URLHelper;
import com.dalleria.oms.auth.utility.crypto.HexCodec;

import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * BioServer 용 RSA/AES 암호화 유틸
 */
public class BioServerCrypto {

    private static final String LOG_TAG = "BioServerCrypto";

    private static final String BLANK_CONSTANT_N = "";

    /**
     * With PKCS#1 v1.5 padding, RSA plaintext can be at most the modulus length minus 11 bytes
     * (245 bytes for a 2048-bit key); longer input makes doFinal throw, and encryptRsa then
     * returns null.
     */
    private static final String RSA_TRANSFORMATION = "RSA/ECB/PKCS1Padding";
    // AES 설정
    private static final String ALGORITHM_AES = "AES";
    /**
     * PKCS5 padding always adds 1 to 16 bytes, so 20 plaintext bytes become 32 and 16 become 32;
     * CBC needs a 16-byte IV or cipher.init throws.
     */
    private static final String AES_CBC_TRANSFORMATION = "AES/CBC/PKCS5Padding";
    private static final String BLANK_CONSTANT_T = "";

    private static final String CHARSET_UTF8 = "UTF-8";

    /** Base64URL 디코딩하여 공개키 바이트 반환 */
    private static byte[] getPublicKeyBytes() {
        // Decoded again on every call; encryptRsa needs these bytes to be a DER X.509
        // SubjectPublicKeyInfo.
        return Base64URLHelper.decode(BLANK_CONSTANT_N);
    }

    /** Base64URL 디코딩하여 개인키 바이트 반환 */
    private static byte[] getPrivateKeyBytes() {
        // decryptRsa needs these bytes to be a DER PKCS#8 private key.
        return Base64URLHelper.decode(BLANK_CONSTANT_T);
    }

    /**
     * IV 생성: 고정 문자열의 해시 hex 문자열과 디코딩한 salt 를 XOR 한 값.
     */
    private static byte[] deriveIv() {
        // The hex digest serves as a repeating XOR key whose length wraps inside xorBytes.
        String hashKey = hashHex("samplecorp");
        byte[] saltBytes = Base64.decode(ShortPair.xorDecode(BLANK_CONSTANT_N).getBytes(), android.util.Base64.DEFAULT);
        // The IV depends only on constants, so encryptAes and decryptAes compute the same value
        // and no IV travels with the ciphertext; its byte length after String conversion must be
        // 16 for cipher.init to succeed.
        return xorBytes(new String(saltBytes), hashKey);
    }

    /** RSA 비밀키로 데이터 복호화 */
    public static byte[] decryptRsa(byte[] encryptedData) {
        OnePassLogger.d(LOG_TAG, HexCodec.xorDecode(""), ShortPair.xorDecode(""));
        byte[] decrypted = null;
        try {
            // Null and empty input both return null before any key work, while encryptRsa rejects
            // only null.
            if (encryptedData == null || encryptedData.length <= 0) {
                OnePassLogger.w(LOG_TAG, HexCodec.xorDecode(""), ShortPair.xorDecode(""));
                OnePassLogger.d(LOG_TAG, HexCodec.xorDecode(""), ShortPair.xorDecode(""));
                return null;
            }
            Cipher cipher = Cipher.getInstance(RSA_TRANSFORMATION);
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            // Malformed key bytes throw InvalidKeySpecException here, which the catch turns into a
            // null result.
            PrivateKey privateKey = keyFactory.generatePrivate(new PKCS8EncodedKeySpec(getPrivateKeyBytes()));
            cipher.init(Cipher.DECRYPT_MODE, privateKey);
            // Data not made with the matching public key fails padding checks and throws, leaving
            // decrypted null.
            decrypted = cipher.doFinal(encryptedData);
        } catch (Exception e) {
            OnePassLogger.e(LOG_TAG, HexCodec.xorDecode(""), ShortPair.xorDecode("") + e.getMessage());
            OnePassLogger.e(LOG_TAG, HexCodec.xorDecode(""), ShortPair.xorDecode("") + e.getCause());
        }
        OnePassLogger.d(LOG_TAG, HexCodec.xorDecode(""), ShortPair.xorDecode(""));
        return decrypted;
    }

    /** RSA 공개키로 데이터 암호화 */
    public static byte[] encryptRsa(byte[] rawData) {
        OnePassLogger.d(LOG_TAG, HexCodec.xorDecode(""), ShortPair.xorDecode(""));
        byte[] encrypted = null;
        try {
            // An empty array passes this check and is encrypted like any other input.
            if (rawData == null) {
                OnePassLogger.w(LOG_TAG, HexCodec.xorDecode(""), ShortPair.xorDecode(""));
                OnePassLogger.d(LOG_TAG, HexCodec.xorDecode(""), ShortPair.xorDecode(""));
                return null;
            }
            Cipher cipher = Cipher.getInstance(RSA_TRANSFORMATION);
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            PublicKey publicKey = keyFactory.generatePublic(new X509EncodedKeySpec(getPublicKeyBytes()));
            cipher.init(Cipher.ENCRYPT_MODE, publicKey);
            // The output is always the modulus length, for example 256 bytes for a 2048-bit key.
            encrypted = cipher.doFinal(rawData);
        } catch (Exception e) {
            OnePassLogger.e(LOG_TAG, HexCodec.xorDecode(""), ShortPair.xorDecode("") + e.getMessage());
            OnePassLogger.e(LOG_TAG, HexCodec.xorDecode(""), ShortPair.xorDecode("") + e.getCause());
        }
        OnePassLogger.d(LOG_TAG, HexCodec.xorDecode(""), ShortPair.xorDecode(""));
        return encrypted;
    }

    /** 지정 길이의 난수 바이트 생성 */
    public static byte[] generateRandomBytes(int size) {
        OnePassLogger.i(LOG_TAG, HexCodec.xorDecode(""), ShortPair.xorDecode("") + size);
        try {
            // A negative size throws and yields null, and size 0 returns an empty array.
            byte[] bytes = new byte[size];
            // The algorithm name comes from a constant, and an unknown name throws
            // NoSuchAlgorithmException, which ends in null.
            SecureRandom secureRandom = SecureRandom.getInstance(BLANK_CONSTANT_N);
            secureRandom.nextBytes(bytes);
            OnePassLogger.d(LOG_TAG, HexCodec.xorDecode(""), ShortPair.xorDecode(""));
            return bytes;
        } catch (Exception e) {
            OnePassLogger.e(LOG_TAG, HexCodec.xorDecode(""), ShortPair.xorDecode("") + e.getMessage());
            OnePassLogger.e(LOG_TAG, HexCodec.xorDecode(""), ShortPair.xorDecode("") + e.getCause());
        }
        OnePassLogger.d(LOG_TAG, HexCodec.xorDecode(""), ShortPair.xorDecode(""));
        return null;
    }

    /** 주어진 키로 AES/CBC/PKCS5 복호화. IV 는 deriveIv() 사용 */
    public static byte[] decryptAes(byte[] kAes, byte[] encryptedData) {
        OnePassLogger.d(LOG_TAG, ShortPair.xorDecode(""), HexCodec.xorDecode(""));
        try {
            // A null key throws at kAes.length and an empty one throws in SecretKeySpec; lengths
            // other than 16, 24 or 32 bytes fail in cipher.init; each case returns null.
            SecretKey aesKey = new SecretKeySpec(kAes, 0, kAes.length, ALGORITHM_AES);
            byte[] iv = deriveIv();
            AlgorithmParameterSpec paramSpec = new IvParameterSpec(iv);

            Cipher cipher = Cipher.getInstance(AES_CBC_TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, aesKey, paramSpec);

            OnePassLogger.d(LOG_TAG, ShortPair.xorDecode(""), HexCodec.xorDecode(""));
            // A wrong key or damaged data usually throws BadPaddingException here, so the caller
            // gets null.
            return cipher.doFinal(encryptedData);
        } catch (Exception e) {
            OnePassLogger.e(LOG_TAG, ShortPair.xorDecode(""), HexCodec.xorDecode("") + e.getMessage());
        }
        OnePassLogger.d(LOG_TAG, ShortPair.xorDecode(""), HexCodec.xorDecode(""));
        // Reached only after an exception.
        return null;
    }

    /** 주어진 키로 AES/CBC/PKCS5 암호화. IV 는 deriveIv() 사용 */
    public static byte[] encryptAes(byte[] kAes, byte[] plainData) {
        OnePassLogger.d(LOG_TAG, HexCodec.xorDecode(""), ShortPair.xorDecode(""));
        try {
            // Decryption needs the same key bytes, because the IV is fixed by deriveIv.
            SecretKey aesKey = new SecretKeySpec(kAes, 0, kAes.length, ALGORITHM_AES);
            byte[] iv = deriveIv();
            AlgorithmParameterSpec paramSpec = new IvParameterSpec(iv);

            Cipher cipher = Cipher.getInstance(AES_CBC_TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, aesKey, paramSpec);

            OnePassLogger.d(LOG_TAG, HexCodec.xorDecode(""), ShortPair.xorDecode(""));
            return cipher.doFinal(plainData);
        } catch (Exception e) {
            OnePassLogger.e(LOG_TAG, HexCodec.xorDecode(""), ShortPair.xorDecode("") + e.getMessage());
        }
        OnePassLogger.d(LOG_TAG, HexCodec.xorDecode(""), ShortPair.xorDecode(""));
        return null;
    }

    /** data 의 바이트를 key 의 바이트로 반복 XOR */
    private static byte[] xorBytes(String data, String key) {
        byte[] dataBytes = data.getBytes();
        byte[] keyBytes = key.getBytes();
        for (int i = 0; i < dataBytes.length; i++) {
            // The key index wraps, so a 16-byte data array and a 32-byte key use only the first 16
            // key bytes; the output has the data's length.
            dataBytes[i] = (byte) (dataBytes[i] ^ keyBytes[i % keyBytes.length]);
        }
        return dataBytes;
    }

    /** 다이제스트를 소문자 hex 문자열로 변환 (32자 미만이면 앞을 채움) */
    private static String hashHex(String s) {
        try {
            MessageDigest md = MessageDigest.getInstance(HexCodec.xorDecode(""));
            byte[] digest = md.digest(s.getBytes());
            // Signum 1 reads the digest as unsigned, so toString(16) gives lowercase hex with no
            // minus sign.
            BigInteger bigInt = new BigInteger(1, digest);
            String hex = bigInt.toString(16);
            while (hex.length() < 32) hex = "" + hex;
            return hex;
        } catch (NoSuchAlgorithmException e) {
            // Wrapped as unchecked; inside the AES methods their catch turns it into null.
            throw new RuntimeException(e);
        }
    }
}

/*
 * Builds and holds the key material for one account's registration and later token use, keeping it
 * in static fields that every instance shares. initialize takes a server key part, passes it
 * through AesCipher with a 16-byte local key from KeySource, records the account, and then derives
 * an RSA-encrypted session key and a 16-byte key id from the result. signData hashes the public
 * key, challenge and rpdn, appends the key id, and encrypts that with the jpaks data;
 * getVerifiedKeyId parses the same layout after RSA decryption. sendAuthRequest persists the
 * session key through KeyPreferences only after setAuthorized(true), and decryptString and
 * decryptBytes later read it back by account name to rebuild an AES key and ciphertext.
 */
package com.dalleria.touchen.onepass.sdk.keymanager;

import com.priretec.fido.uaf.metadata.MetadataService;
import android.content.Context;

import com.priretec.fido.uaf.util.Base64URLHelper;
import com.dalleria.common.logger.OnePassLogger;
import com.dalleria.touchen.onepass.sdk.DiscoveryController;
import com.dalleria.touchen.onepass.sdk.common.ByteArrayUtil;
import com.dalleria.touchen.onepass.sdk.common.ByteArrayUtils;
import com.dalleria.touchen.onepass.sdk.common.KeySource;
import com.dalleria.touchen.onepass.sdk.m.SdkCodeException;

import java.security.PublicKey;
import java.security.interfaces.RSAPublicKey;
import java.util.Arrays;
import com.dalleria.touchen.onepass.sdk.common.RaonResultCode;

/**
 * AuthKeyManager class 암호화 키를 생성하고 관리하는 클래스
 *
 */
public class AuthKeyManager {

    private static final String LOG_TAG = "OPAuthKeyManager";
    private static final String KEY_ALIAS = "onepassalias";
    public static final byte[] EMPTY_BYTES = new byte[]{};
    /**
     * version starts at MODE_ONE until setAccount overwrites it.
     */
    public static final int MODE_ONE = 0x01;
    public static final int MODE_TWO = 0x02;
    /**
     * Static key id shared by all instances, replaced by storeKeyId or deriveKeyId. signData reads
     * keyId.length, so one of those must have run first; otherwise signData's catch returns null.
     */
    private static byte[] keyId = null;
    /**
     * Static RSA-encrypted session key, held in memory from storeSessionKey until sendAuthRequest
     * saves it. clearKeys, storeSessionKey and sendAuthRequest wipe its bytes.
     */
    private static byte[] sessionKey = null;
    private static String accountName = null;
    private static int version = MODE_ONE;
    private Context context;
    /**
     * Gate for sendAuthRequest. It is only raised through setAuthorized and is set back to false
     * by storeSessionKey and after each successful save.
     */
    private static boolean authorized = false;
    /**
     * Many splits in this class use half of this value (8 bytes) as the boundary between the two
     * halves of a key or token.
     */
    public static final int KEY_LENGTH = 16;
    /**
     * Size of the digest prefix that getVerifiedKeyId compares before it reads the key id length
     * byte.
     */
    public static final int HASH_LENGTH = 32;

    /**
     * Public and not final; initialize uses it to turn the KeySource key into bytes.
     */
    public static String CHARSET = "UTF-8";

    /**
     * Constructor
     *
     * @param context App.class Context 를 받는다.
     */
    public AuthKeyManager(Context context) {
        // The context is passed to every KeyPreferences and RsaKeyStore created by the instance
        // methods.
        this.context = context;
    }

    /**
     * version 을 반환
     *
     * @return 등록 시 받은 version 을 반환한다.
     */
    public int getVersion() {
        return version;
    }

    /**
     * accountname 을 반환
     *
     * @return accountname 을 반환한다.
     */
    public static String getAccountName() {
        return accountName;
    }

    /**
     * Session key 저장 상태를 설정한다.
     *
     * @param auth session key 저장 여부
     */
    public static void setAuthorized(boolean auth) {
        // Callers must set this to true between initialize (which clears it) and sendAuthRequest,
        // or sendAuthRequest throws ERROR_TOKEN_NOTFOUNDAPPENDCOMMAND.
        authorized = auth;
    }

    /**
     * 등록시 사용될 값을 설정한다.
     *
     * @param accountName      계정이름
     * @param version          등록 버전
     */
    public static void setAccount(String accountName, int version) {
        OnePassLogger.d(LOG_TAG, MetadataService.decode(""), DiscoveryController.decode(""));
        OnePassLogger.i(LOG_TAG, MetadataService.decode(""), DiscoveryController.decode("") + accountName);
        OnePassLogger.i(LOG_TAG, MetadataService.decode(""), DiscoveryController.decode("") + version);

        // Both fields are static, so the new values are seen by every instance. getAccountName is
        // also the KeyPreferences lookup key in decryptString and decryptBytes.
        AuthKeyManager.accountName = accountName;
        AuthKeyManager.version = version;
		OnePassLogger.d(LOG_TAG, MetadataService.decode(""), DiscoveryController.decode(""));
    }

    /**
     * 등록시 초기화 작업을 수행하고 등록을 시작한다.
     *
     * @param accountName      계정이름
     * @param serverKeyPart    서버에서 받은 part key 정보
     * @return 초기화 결과코드를 반환한다.
     */
    public int initialize(String accountName, byte[] serverKeyPart) {
        OnePassLogger.d(LOG_TAG, DiscoveryController.decode(""), MetadataService.decode(""));
        OnePassLogger.i(LOG_TAG, DiscoveryController.decode(""), MetadataService.decode("") + accountName);

        int returnInfo;

        try {
            // 1. Local K 키 정보를 읽는다.
            KeySource keySource = new KeySource();
            // Only the first KEY_LENGTH (16) characters of the KeySource key are used. A shorter
            // key makes substring throw, which the generic catch reports as ERROR_TOKEN_EXCEPTION.
            byte[] localKeyPart = keySource.getKey().substring(0, KEY_LENGTH).getBytes(CHARSET);

            if (localKeyPart == null) {
                OnePassLogger.e(LOG_TAG, DiscoveryController.decode(""), MetadataService.decode(""));
                OnePassLogger.d(LOG_TAG, DiscoveryController.decode(""), MetadataService.decode(""));

                return RaonResultCode.ERROR_TOKEN_ENCKEY_NULL;
            }

            // 2. 서버에서 수신 받은 Server K 데이터를 평문화 한다.
            AesCipher aes = new AesCipher();
            // The output of this call supplies both derived values: storeKeyId takes its first 8
            // bytes and storeSessionKey takes everything after byte 8. Output shorter than 8 bytes
            // throws inside storeSessionKey and ends as ERROR_TOKEN_EXCEPTION.
            byte[] decryptData = aes.encrypt(serverKeyPart, localKeyPart);

            if (decryptData == null) {
                OnePassLogger.e(LOG_TAG, DiscoveryController.decode(""), MetadataService.decode(""));
                OnePassLogger.d(LOG_TAG, DiscoveryController.decode(""), MetadataService.decode(""));

                return RaonResultCode.ERROR_TOKEN_ENCDATA_NULL;
            }

            // 3. 등록 사용자 ID 이름 정보를 저장한다.
            setAccount(accountName, 0);

            // 4. token session key 데이터를 저장한다.
            if (!storeSessionKey(null, decryptData, localKeyPart)) {
                OnePassLogger.e(LOG_TAG, DiscoveryController.decode(""), MetadataService.decode(""));
                OnePassLogger.d(LOG_TAG, DiscoveryController.decode(""), MetadataService.decode(""));

                return RaonResultCode.ERROR_TOKEN_LOCALTOKEN;
            }

            // 5. RSA KEY ID 정보를 생성한다.
            boolean result = storeKeyId(null, decryptData, localKeyPart);

            if (!result) {
                OnePassLogger.e(LOG_TAG, DiscoveryController.decode(""), MetadataService.decode(""));
                OnePassLogger.d(LOG_TAG, DiscoveryController.decode(""), MetadataService.decode(""));

                return RaonResultCode.ERROR_TOKEN_SERVERTOKEN;
            }

            returnInfo = RaonResultCode.RESULT_OK;
        } catch (SdkCodeException e) {
            OnePassLogger.e(LOG_TAG, DiscoveryController.decode(""), MetadataService.decode("") + e.getMessage());

            returnInfo = e.getCode();
        } catch (Exception e) {
            OnePassLogger.e(LOG_TAG, DiscoveryController.decode(""), MetadataService.decode("") + e.getMessage());

            returnInfo = RaonResultCode.ERROR_TOKEN_EXCEPTION;
        }

        OnePassLogger.d(LOG_TAG, DiscoveryController.decode(""), MetadataService.decode(""));

        return returnInfo;
    }

    /**
     * Sets keyId to 16 bytes: the first 8 bytes of localKeyPart followed by the first 8 bytes of
     * decryptData. Both inputs need at least 8 bytes, or arraycopy throws, and this method has no
     * catch of its own.
     */
    private boolean storeKeyId(RSAPublicKey pk, byte[] decryptData, byte[] localKeyPart) {
        OnePassLogger.d(LOG_TAG, DiscoveryController.decode(""), MetadataService.decode(""));

        if (decryptData == null || decryptData.length <= 0) {
            OnePassLogger.w(LOG_TAG, DiscoveryController.decode(""), MetadataService.decode(""));
            OnePassLogger.d(LOG_TAG, DiscoveryController.decode(""), MetadataService.decode(""));

            return false;
        }

        if (localKeyPart == null || localKeyPart.length <= 0) {
            OnePassLogger.w(LOG_TAG, DiscoveryController.decode(""), MetadataService.decode(""));
            OnePassLogger.d(LOG_TAG, DiscoveryController.decode(""), MetadataService.decode(""));

            return false;
        }

        // 키별로 식별자를 부여한다.
        byte[] keySn = new byte[8];
        System.arraycopy(localKeyPart, 0, keySn, 0, 8);

        byte[] keyUse = new byte[8];
        System.arraycopy(decryptData, 0, keyUse, 0, 8);
        keyId = null;
        // concatBytes puts its second argument first, so keySn leads. For example, a local key
        // starting with bytes L0..L7 and data starting with D0..D7 give L0..L7 D0..D7.
        keyId = concatBytes(null, keyUse, keySn);

        if (keyId == null) {
            OnePassLogger.w(LOG_TAG, DiscoveryController.decode(""), MetadataService.decode(""));
            OnePassLogger.d(LOG_TAG, DiscoveryController.decode(""), MetadataService.decode(""));

            return false;
        }

        OnePassLogger.d(LOG_TAG, DiscoveryController.decode(""), MetadataService.decode(""));

        return true;
    }

/**
 * Sets keyId from the front of each part and returns false instead of throwing on any exception,
 * including null arguments.
 */
public boolean deriveKeyId(RSAPublicKey pk, byte[] serverKeyPart, byte[] localKeyPart) {
    OnePassLogger.d(LOG_TAG, MetadataService.decode(""), DiscoveryController.decode(""));
    boolean result = false;

    try {
        byte[] hash = new byte[serverKeyPart.length + localKeyPart.length];

        Arrays.fill(hash, (byte) (0x00));

        // For even lengths the result is the first half of serverKeyPart followed by the first
        // half of localKeyPart; lengths 10 and 16 give 5 + 8 = 13 bytes. For an odd server length
        // of 7 the offset becomes 2, so the local bytes are written from index 2 and the result is
        // server[0..2) plus local[0..8), 10 bytes.
        int hash1Offset = serverKeyPart.length / 2;
        int hash2Offset = localKeyPart.length / 2;

        if (serverKeyPart.length % 2 != 0) {
            hash1Offset -= 1;
        }

        System.arraycopy(serverKeyPart, 0, hash, 0, serverKeyPart.length - hash1Offset);

        if (localKeyPart.length % 2 != 0) {
            hash2Offset -= 1;
        }

        System.arraycopy(localKeyPart, 0, hash, hash1Offset,
                localKeyPart.length - hash2Offset);

        byte[] compressedData = new byte[hash1Offset + hash2Offset];
        System.arraycopy(hash, 0, compressedData, 0, compressedData.length);

        keyId = compressedData;

        // The store object is created and dropped. An exception from its constructor makes the
        // method return false even though keyId has already been replaced.
        new RsaKeyStore(this.context);

        result = true;
    } catch (Exception e) {
        OnePassLogger.e(LOG_TAG, MetadataService.decode(""), DiscoveryController.decode("") + e.getMessage());
    }

    OnePassLogger.d(LOG_TAG, MetadataService.decode(""), DiscoveryController.decode(""));

    return result;
}

    /**
     * Returns b2 followed by b1, the reverse of the argument order. The pk argument plays no part
     * in the result, and null arrays throw here with no catch.
     */
    public byte[] concatBytes(RSAPublicKey pk, byte[] b1, byte[] b2) {
        OnePassLogger.d(LOG_TAG, DiscoveryController.decode(""), MetadataService.decode(""));

        byte[] hash = new byte[b1.length + b2.length];

        Arrays.fill(hash, (byte) (0x00));

        System.arraycopy(b2, 0, hash, 0, b2.length);
        System.arraycopy(b1, 0, hash, b2.length,
                b1.length);

        OnePassLogger.d(LOG_TAG, DiscoveryController.decode(""), MetadataService.decode(""));

        return hash;
    }

    /**
     * jpaks data 로 서명값을 생성한다.
     *
     * @param jpaksData  jpaks 데이터
     * @param challenge  challenge 값
     * @param rpdn       rpdn 값
     * @return 서명값을 반환한다. 실패시 null 을 반환한다.
     */
    public String signData(byte[] jpaksData, String challenge, String rpdn) {
        OnePassLogger.d(LOG_TAG, DiscoveryController.decode(""), MetadataService.decode(""));
        OnePassLogger.i(LOG_TAG, DiscoveryController.decode(""), MetadataService.decode("") + challenge);
        OnePassLogger.i(LOG_TAG, DiscoveryController.decode(""), MetadataService.decode("") + rpdn);

        byte[] encryptDigest;

        try {
            // Without a public key no signature can be built, so the method returns null before
            // touching keyId.
            RsaKeyStore rsaKeyStore = new RsaKeyStore(this.context);
            PublicKey pk = rsaKeyStore.getPublicKey2();

            if (pk == null) {
                OnePassLogger.w(LOG_TAG, DiscoveryController.decode(""), MetadataService.decode(""));
                OnePassLogger.d(LOG_TAG, DiscoveryController.decode(""), MetadataService.decode(""));

                return null;
            }

            // The three inputs are encoded differently: the public key as Base64URL text bytes,
            // the challenge as raw UTF-8, and rpdn Base64URL-decoded. Whoever checks the signature
            // must rebuild the same bytes in the order public key, challenge, rpdn.
            byte[] publicKey = Base64URLHelper.encodeUrl(pk.getEncoded());
            byte[] challengeBytes = challenge.getBytes("UTF-8");
            byte[] rpdnBytes = Base64URLHelper.decodeUrl(rpdn);

            OnePassLogger.printHex(LOG_TAG, DiscoveryController.decode(""), MetadataService.decode(""), pk.getEncoded());
            OnePassLogger.printHex(LOG_TAG, DiscoveryController.decode(""), MetadataService.decode(""), challengeBytes);
            OnePassLogger.printHex(LOG_TAG, DiscoveryController.decode(""), MetadataService.decode(""), rpdnBytes);

            byte[] hashFields = new byte[publicKey.length + challengeBytes.length + rpdnBytes.length];
            int dstPos = 0;

            System.arraycopy(publicKey, 0, hashFields, dstPos, publicKey.length);
            dstPos += publicKey.length;

            System.arraycopy(challengeBytes, 0, hashFields, dstPos, challengeBytes.length);
            dstPos += challengeBytes.length;

            System.arraycopy(rpdnBytes, 0, hashFields, dstPos, rpdnBytes.length);

            OnePassLogger.printHex(LOG_TAG, DiscoveryController.decode(""), MetadataService.decode(""), hashFields);

            byte[] hash = ByteArrayUtil.digest(hashFields);
            // The layout is digest, one length byte, then keyId. With a 32-byte digest and a
            // 16-byte key id this is 49 bytes, with 16 at index 32. getVerifiedKeyId parses
            // exactly this layout and reads the length as a signed byte, so key ids longer than
            // 127 bytes would not round-trip.
            byte[] hashWithId = new byte[hash.length + 1 + keyId.length];
            dstPos = 0;

            System.arraycopy(hash, 0, hashWithId, dstPos, hash.length);
            dstPos += hash.length;

            hashWithId[dstPos++] = (byte) keyId.length;
            System.arraycopy(keyId, 0, hashWithId, dstPos, keyId.length);

            // Any exception here or above, including a null keyId, falls to the catch, and the
            // method returns null instead of a string.
            encryptDigest = RsaKeyStore.encryptWithKeyBytes(jpaksData, hashWithId);

            OnePassLogger.printHex(LOG_TAG, DiscoveryController.decode(""), MetadataService.decode(""), hashWithId);

        } catch (Exception e) {
            OnePassLogger.e(LOG_TAG, DiscoveryController.decode(""), MetadataService.decode("") + e.getMessage());

            OnePassLogger.d(LOG_TAG, DiscoveryController.decode(""), MetadataService.decode(""));

            return null;
        }

        OnePassLogger.d(LOG_TAG, DiscoveryController.decode(""), MetadataService.decode(""));

        // The caller receives the encrypted block as a Base64URL string.
        return Base64URLHelper.encodeUrlToString(encryptDigest);
    }

    /**
     * session key 없이 등록 정보를 저장한다.
     */
    public void storeRecord(String uafReq, String ngkm, String mx, String username, String challenge) {
        OnePassLogger.d(LOG_TAG, DiscoveryController.decode(""), MetadataService.decode(""));
        OnePassLogger.i(LOG_TAG, DiscoveryController.decode(""), MetadataService.decode("") + uafReq);
        OnePassLogger.i(LOG_TAG, DiscoveryController.decode(""), MetadataService.decode("") + ngkm);
        OnePassLogger.i(LOG_TAG, DiscoveryController.decode(""), MetadataService.decode("") + mx);
        OnePassLogger.i(LOG_TAG, DiscoveryController.decode(""), MetadataService.decode("") + username);
        OnePassLogger.i(LOG_TAG, DiscoveryController.decode(""), MetadataService.decode("") + challenge);

        // Uses the same select-then-save order as sendAuthRequest. The second field holds the
        // literal text "null" where sendAuthRequest stores the encoded session key.
        KeyPreferences keys = new KeyPreferences(context);
        keys.select(uafReq);

        keys.save(uafReq, "null", ngkm, mx, username, challenge);

        OnePassLogger.d(LOG_TAG, DiscoveryController.decode(""), MetadataService.decode(""));
    }

    /**
     * 저장되어 있는 키를 삭제한다.
     *
     * @param uafReq 삭제할 항목, 빈 문자열이면 전체를 삭제한다.
     */
    public void clearKeys(String uafReq) {
        OnePassLogger.d(LOG_TAG, DiscoveryController.decode(""), MetadataService.decode(""));
        OnePassLogger.i(LOG_TAG, DiscoveryController.decode(""), MetadataService.decode("") + uafReq);

        // uafReq 정보가 없으면 전체를 지우고 있으면 해당 정보만 지운다.
        KeyPreferences keys = new KeyPreferences(context);

        // Only an exact empty string clears everything. A null argument takes the select branch.
        if ("".equals(uafReq)) {
            keys.clear();
        } else {
            keys.select(uafReq);
        }

        // The in-memory session key bytes are wiped on both branches, so a pending sendAuthRequest
        // will no longer have usable key bytes.
        ByteArrayUtils.wipe(sessionKey);

        OnePassLogger.d(LOG_TAG, DiscoveryController.decode(""), MetadataService.decode(""));
    }

    /**
     * Builds the session key plaintext from localKeyPart[8..16) followed by decryptData[8..end)
     * and stores it encrypted with the RSA public key. localKeyPart needs at least 16 bytes and
     * decryptData at least 8. For example, 24 data bytes give an 8 + 16 = 24-byte plaintext.
     */
    private boolean storeSessionKey(RSAPublicKey pk, byte[] decryptData, byte[] localKeyPart) throws SdkCodeException {
        OnePassLogger.d(LOG_TAG, DiscoveryController.decode(""), MetadataService.decode(""));

        if (decryptData == null || decryptData.length <= 0) {
            OnePassLogger.w(LOG_TAG, DiscoveryController.decode(""), MetadataService.decode(""));
            OnePassLogger.d(LOG_TAG, DiscoveryController.decode(""), MetadataService.decode(""));

            return false;
        }

        if (localKeyPart == null || localKeyPart.length <= 0) {
            OnePassLogger.w(LOG_TAG, DiscoveryController.decode(""), MetadataService.decode(""));
            OnePassLogger.d(LOG_TAG, DiscoveryController.decode(""), MetadataService.decode(""));

            return false;
        }

        byte[] keySn = new byte[8];
        System.arraycopy(localKeyPart, 8, keySn, 0, 8);

        byte[] keyUse = new byte[decryptData.length - 8];
        System.arraycopy(decryptData, 8, keyUse, 0, keyUse.length);

        byte[] plaintextAppPassword = concatBytes(null, keyUse, keySn);

        RsaKeyStore store = new RsaKeyStore(this.context);

        // Session key 저장은 인증 후 저장하기로 한다.
        this.authorized = false;
        // The previous key's bytes are overwritten before the reference is replaced.
        ByteArrayUtils.wipe(sessionKey);
        sessionKey = store.encryptWithPublicKey(plaintextAppPassword);

        if (sessionKey == null) {
            OnePassLogger.w(LOG_TAG, DiscoveryController.decode(""), MetadataService.decode(""));
            OnePassLogger.d(LOG_TAG, DiscoveryController.decode(""), MetadataService.decode(""));

            return false;
        }

        OnePassLogger.d(LOG_TAG, DiscoveryController.decode(""), MetadataService.decode(""));

        return true;
    }

    /**
     * 인증 후 session key 와 함께 결과를 저장한다.
     *
     * @throws SdkCodeException session key 가 없거나 인증 상태가 아닌 경우
     */
    public void sendAuthRequest(String UafData, String regResponse, String uafReq, String ngkm, String mx) throws SdkCodeException {
        OnePassLogger.d(LOG_TAG, DiscoveryController.decode(""), MetadataService.decode(""));
        OnePassLogger.i(LOG_TAG, DiscoveryController.decode(""), MetadataService.decode("") + UafData);
        OnePassLogger.i(LOG_TAG, DiscoveryController.decode(""), MetadataService.decode("") + regResponse);
        OnePassLogger.i(LOG_TAG, DiscoveryController.decode(""), MetadataService.decode("") + uafReq);
        OnePassLogger.i(LOG_TAG, DiscoveryController.decode(""), MetadataService.decode("") + ngkm);
        OnePassLogger.i(LOG_TAG, DiscoveryController.decode(""), MetadataService.decode("") + mx);

        // The session key check comes before the authorization check, and each failure carries its
        // own result code.
        if (sessionKey == null || sessionKey.length <= 0) {
            OnePassLogger.e(LOG_TAG, DiscoveryController.decode(""), MetadataService.decode("") + mx);

            throw new SdkCodeException(DiscoveryController.decode(""), RaonResultCode.ERROR_TOKEN_LOCALTOKEN_NULL);
        }

        if (!authorized) {
            OnePassLogger.e(LOG_TAG, MetadataService.decode(""), DiscoveryController.decode("") + mx);

            throw new SdkCodeException(MetadataService.decode(""), RaonResultCode.ERROR_TOKEN_NOTFOUNDAPPENDCOMMAND);
        }

		// 처리된 결과를 저장한다.
        KeyPreferences keys = new KeyPreferences(context);
        // The record is keyed by UafData, and the session key is saved as a Base64URL string of
        // its RSA-encrypted bytes.
        keys.select(UafData);
		// session key 정보를 인코딩해서 저장한다.
        keys.save(UafData, Base64URLHelper.encodeUrlToString(sessionKey), regResponse, uafReq, ngkm, mx);

        // session key 해제와 인증 상태를 false 로 설정한다.
        this.authorized = false;
        ByteArrayUtils.wipe(sessionKey);

        OnePassLogger.d(LOG_TAG, DiscoveryController.decode(""), MetadataService.decode(""));
    }

    /**
     * 데이터를 개인키로 복호화하여 hash 를 검증하고 key id 를 반환한다.
     *
     * @param encryptedData 암호화된 데이터
     * @param hashSuffix    hash 계산 시 accountname 뒤에 붙이는 값
     * @return key id 를 인코딩한 문자열을 반환한다.
     * @throws SdkCodeException hash 가 일치하지 않거나 복호화에 실패한 경우
     */
    public String getVerifiedKeyId(byte[] encryptedData, String hashSuffix) throws SdkCodeException {
        OnePassLogger.d(LOG_TAG, DiscoveryController.decode(""), MetadataService.decode(""));
        OnePassLogger.i(LOG_TAG, DiscoveryController.decode(""), MetadataService.decode("") + hashSuffix);

        String result;

        try {
            // The expected digest covers the account name joined with hashSuffix. A null account
            // name joins as the text "null" by Java string concatenation. Decrypted data shorter
            // than 33 bytes throws and is reported as ERROR_NORMAL_EXCEPTION.
            byte[] plainData = new RsaKeyStore(this.context).decryptWithPrivateKey(encryptedData);
            byte[] expectedHash = ByteArrayUtil.digest((getAccountName() + hashSuffix).getBytes("UTF-8"));
            byte[] receivedHash = new byte[HASH_LENGTH];
            System.arraycopy(plainData, 0, receivedHash, 0, HASH_LENGTH);

            OnePassLogger.printHex(LOG_TAG, DiscoveryController.decode(""), MetadataService.decode(""), expectedHash);
            OnePassLogger.printHex(LOG_TAG, DiscoveryController.decode(""), MetadataService.decode(""), receivedHash);

            // A mismatch throws ERROR_SECURETOKEN_MAC, which the first catch passes on unchanged.
            if (!Arrays.equals(receivedHash, expectedHash)) {
                OnePassLogger.i(LOG_TAG, DiscoveryController.decode(""), MetadataService.decode(""));
                OnePassLogger.d(LOG_TAG, DiscoveryController.decode(""), MetadataService.decode(""));

                throw new SdkCodeException(DiscoveryController.decode(""), RaonResultCode.ERROR_SECURETOKEN_MAC);
            }

            // hash 뒤에 key id 길이 1byte 와 key id 가 이어진다.
            byte keyIdLength = plainData[HASH_LENGTH];
            byte[] keyIdBytes = new byte[keyIdLength];
            System.arraycopy(plainData, HASH_LENGTH + 1, keyIdBytes, 0, keyIdLength);
            result = Base64URLHelper.encodeUrlToString(keyIdBytes);

            OnePassLogger.i(LOG_TAG, MetadataService.decode(""), DiscoveryController.decode("") + keyIdLength);
            OnePassLogger.i(LOG_TAG, MetadataService.decode(""), DiscoveryController.decode("") + result);
        } catch (SdkCodeException e) {
            OnePassLogger.e(LOG_TAG, MetadataService.decode(""), DiscoveryController.decode("") + e.getMessage());
            OnePassLogger.d(LOG_TAG, MetadataService.decode(""), DiscoveryController.decode(""));

            throw e;
        } catch (Exception e) {
            OnePassLogger.e(LOG_TAG, MetadataService.decode(""), DiscoveryController.decode("") + e.getMessage());
            OnePassLogger.d(LOG_TAG, MetadataService.decode(""), DiscoveryController.decode(""));

            throw new SdkCodeException(e.getMessage(), RaonResultCode.ERROR_NORMAL_EXCEPTION);
        }

        OnePassLogger.d(LOG_TAG, MetadataService.decode(""), DiscoveryController.decode(""));

        return result;
    }

    /**
     * token data 를 복호화한다.
     *
     * @param token token 값
     * @return 복호화된 문자열을 반환한다.
     * @throws SdkCodeException 복호화에 실패한 경우
     */
    public String decryptString(String token) throws SdkCodeException {
        OnePassLogger.d(LOG_TAG, DiscoveryController.decode(""), MetadataService.decode(""));
        OnePassLogger.i(LOG_TAG, DiscoveryController.decode(""), MetadataService.decode("") + token);

        KeyPreferences keys = new KeyPreferences(context);
        // The stored session key is looked up by the static account name, so setAccount or
        // initialize must have set that name in this process.
        String sessionKey = keys.read(getAccountName()); // session key 를 읽는다.

        String result = null;

        try {
            RsaKeyStore store = new RsaKeyStore(this.context);

            // The stored text is Base64URL, so it is decoded before the RSA private key decrypts
            // it back to the plain session key.
            byte[] plainKey = store.decryptWithPrivateKey(Base64URLHelper.decodeUrl(sessionKey));

            byte[] cipherData = Base64URLHelper.decodeUrl(token);

            byte[] key = new byte[KEY_LENGTH];
            // The AES key is the token's last 8 bytes followed by the session key's last 8 bytes.
            // The ciphertext is the token without its last 8 bytes, followed by the session key
            // without its last 8 bytes. For a 40-byte token and a 24-byte key, the AES key is
            // t[32..40) + p[16..24) and the data is t[0..32) + p[0..16), 48 bytes.
            byte[] data = new byte[cipherData.length + plainKey.length - KEY_LENGTH];

            // Auth key 생성한다.  16byte 키 = token 마지막 8byte + session key 마지막 8byte
            System.arraycopy(cipherData, cipherData.length - (KEY_LENGTH / 2), key, 0, KEY_LENGTH / 2);
            System.arraycopy(plainKey, plainKey.length - (KEY_LENGTH / 2), key, KEY_LENGTH / 2, KEY_LENGTH / 2);

            System.arraycopy(cipherData, 0, data, 0, cipherData.length - (KEY_LENGTH / 2));
            System.arraycopy(plainKey, 0, data, cipherData.length - (KEY_LENGTH / 2), plainKey.length - (KEY_LENGTH / 2));

            AesCipher aes = new AesCipher();
            byte[] decryptData = aes.decrypt(data, key);
            // The text is decoded with the platform default charset. Every failure, including an
            // SdkCodeException from AesCipher, is reported as ERROR_TOKEN_COMBINE.
            result = new String(decryptData);
        } catch (Exception e) {
            OnePassLogger.e(LOG_TAG, DiscoveryController.decode(""), MetadataService.decode("") + e.getMessage());

            OnePassLogger.d(LOG_TAG, DiscoveryController.decode(""), MetadataService.decode(""));

            throw new SdkCodeException(e.getMessage(), RaonResultCode.ERROR_TOKEN_COMBINE);
        }

        OnePassLogger.d(LOG_TAG, DiscoveryController.decode(""), MetadataService.decode(""));

        return result;
    }

    /**
     * 암호화 데이터를 복호화한다.
     *
     * @param token token 값
     * @return 복호화된 byte 배열을 반환한다.
     * @throws SdkCodeException 복호화에 실패한 경우
     */
    public byte[] decryptBytes(String token) throws SdkCodeException {
        KeyPreferences keys = new KeyPreferences(context);
        String sessionKey = keys.read(getAccountName()); // session key 를 읽는다.

        byte[] result;

        try {
            RsaKeyStore store = new RsaKeyStore(this.context);

            byte[] plainKey = store.decryptWithPrivateKey(Base64URLHelper.decodeUrl(sessionKey));

            byte[] cipherData = Base64URLHelper.decodeUrl(token);

            byte[] key = new byte[KEY_LENGTH];
            // Splits at the front, unlike decryptString. The AES key is token[0..8) plus the
            // session key's first 8 bytes, and the data starts with token[8..16) followed by the
            // rest of the session key. A 16-byte token and a 24-byte key give a 24-byte array that
            // is filled exactly, and tokens shorter than 16 bytes throw.
            byte[] data = new byte[cipherData.length + plainKey.length - KEY_LENGTH];

            // Auth key 생성한다.  16byte 키 = token 앞 8byte + session key 앞 8byte
            System.arraycopy(cipherData, 0, key, 0, KEY_LENGTH / 2);
            System.arraycopy(plainKey, 0, key, KEY_LENGTH / 2, KEY_LENGTH / 2);

            // Auth data = token 다음 8byte + session key 나머지
            System.arraycopy(cipherData, KEY_LENGTH / 2, data, 0, KEY_LENGTH / 2);
            System.arraycopy(plainKey, KEY_LENGTH / 2, data, (KEY_LENGTH / 2), plainKey.length - (KEY_LENGTH / 2));

            AesCipher aes = new AesCipher();
            result = aes.decrypt(data, key);
        } catch (SdkCodeException e) {
            OnePassLogger.e(LOG_TAG, DiscoveryController.decode(""), MetadataService.decode("") + e.getMessage());

            OnePassLogger.d(LOG_TAG, DiscoveryController.decode(""), MetadataService.decode(""));

            throw e;
        } catch (Exception e) {
            OnePassLogger.e(LOG_TAG, DiscoveryController.decode(""), MetadataService.decode("") + e.getMessage());

            OnePassLogger.d(LOG_TAG, DiscoveryController.decode(""), MetadataService.decode(""));

            throw new SdkCodeException(e.getMessage(), RaonResultCode.ERROR_TOKEN_COMBINE);
        }

        OnePassLogger.d(LOG_TAG, DiscoveryController.decode(""), MetadataService.decode(""));

        return result;
    }
}

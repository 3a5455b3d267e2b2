/*
 * Manages the lifecycle of a pattern credential: registration, local and server verification,
 * change, and deregistration. A random 32-byte secret is wrapped with an RSA key pair held in the
 * Android keystore. The credential is hashed with SHA-256 together with fixed salts, that secret
 * and, in one mode, a device id, and the hash is AES-encrypted into a verifier that
 * PatternInfoHelper stores under keyID. Results go out either through the PatternResultListener or
 * through PatternProcessor requests whose replies reach a Handler. The single instance shares
 * mutable state (sendResult, encryptedData, biodata, message, mode, addInfo) across calls. Callers
 * must set keyID, addInfo and the listener before starting any flow.
 */
package com.priretec.lockmodule.core;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.security.KeyPairGeneratorSpec;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Base64;
import android.widget.Toast;

import com.priretec.fido.auth.sw.sdk.PatternDlgHelper;
import com.priretec.lockmodule.api.PatternDesign;
import com.priretec.lockmodule.PatternHelper;
import com.priretec.lockmodule.w.PatternRecord;
import com.dalleria.common.logger.OnePassLogger;
import com.dalleria.oms.asm.utility.Base64URLHelper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.security.auth.x500.X500Principal;

/**
 * 잠김모듈을 관리하는 매니저 클래스
 */
public class LockManager {
    /**
     * Lazily created shared instance; getInstance creates it under the class lock, and both
     * constructors are private, so it is the only instance.
     */
    private static LockManager instance = null;
    private static final String tag = LogStringLookup.lookup("");
    public static final String BIO_PATTERN_AAID = "";
    public static final String IS_PATCH = LogStringLookup.lookup("");

    /**
     * Snapshot of the keystore aliases taken by loadAliases. hasKeyAlias and isRegistered read
     * this list, not the keystore, so every keystore change (createNewKeys, deleteKeyEntry)
     * reloads it afterwards to keep the two in step.
     */
    private List<String> keyAliases;
    private static final String keyAliasName = LogStringLookup.lookup("");

    /**
     * Gates every listener callback and every server request sent from the req* methods. No method
     * in the class reassigns it, so as written each gated notification is sent.
     */
    private boolean notifyEnabled = true;

    // message for the last failed operation, empty on success
    String message = "";

    public static final int METHOD_NONE = 0;
    public static final int METHOD_PATTERN = 1;

    /**
     * OVER_COUNT and USER_CANCEL are passed as the first argument of patternResult by sendTryCnt
     * and sendCancel, beside MODE_REGIST and MODE_AUTH used by the success paths.
     */
    public static final int OVER_COUNT = 2;
    public static final int USER_CANCEL = 3;
    /**
     * MODE_REGIST : 생체정보 등록 모드
     */
    public static final int MODE_REGIST = 4;
    /**
     * MODE_AUTH : 생체정보 인증 모드
     */
    public static final int MODE_AUTH = 5;
    /**
     * MODE_DEREG : 생체정보 해지 모드
     */
    public static final int MODE_DEREG = 6;
    /**
     * MODE_CHANGE : 생체정보 변경 모드
     */
    public static final int MODE_CHANGE = 7;
    public static final int MODE_ERROR = 99;

    /**
     * STATUS_REG : 생체정보 등록하기 위해 서버에 요청하는 상태
     */
    public static final int STATUS_REG = 1000;
    /**
     * STATUS_AUTH : 생체정보 인증을 위해 서버에 요청하는 상태
     */
    public static final int STATUS_AUTH = 1001;
    /**
     * STATUS_DEREG : 생체정보 해지를 위해 서버에 요청하는 상태
     */
    public static final int STATUS_DEREG = 1002;
    /**
     * STATUS_CHANGE : 생체정보 변경을 위해 서버에 요청하는 상태
     */
    public static final int STATUS_CHANGE = 1003;
    /**
     * STATUS_CHANGE_CONFIRM : 생체정보 변경 확인을 위해 서버에 요청하는 상태
     */
    public static final int STATUS_CHANGE_CONFIRM = 1004;
    public static final String KEY_LOCALFAILALLOWCNT = LogStringLookup.lookup("");
    public static final String KEY_LOCALFAILCNT = LogStringLookup.lookup("");
    public static final String KEY_LOCKSTATUS = LogStringLookup.lookup("");
    /**
     * STATUS_CHANGE_VERIFY : 생체정보 변경 검증을 위해 서버에 요청하는 상태
     */
    public static final int STATUS_CHANGE_VERIFY = 1006;

    public static final int STATUS_LOCK = 1005;

    private static final String settingsKey = LogStringLookup.lookup("");

    /**
     * Static latch meaning "a result has already been delivered". sendCancel and sendTryCnt notify
     * only while it is false and then set it true, so the listener gets one terminal callback per
     * attempt. getInstance resets it to false on every call, even when the instance already
     * exists.
     */
    static boolean sendResult = false;
    /** 마지막 서버 응답의 성공 여부 */
    static boolean lastResultSuccess = true;
    /** 서버 응답 시점의 등록 상태 */
    int currentStatus;

    /**
     * 등록정보 저장 공간
     */
    private static PatternInfoHelper patternStore;

    /**
     * Record name used for every store lookup and save. It stays empty until setKeyID receives a
     * non-empty value, so calls made before that read and write the record under the empty name.
     */
    private String keyID = "";
    /**
     * Only written by setKeyIndex, which rejects negatives, so it never holds a value below zero.
     */
    private int keyIndex = 0;

    /**
     * Loaded with a null parameter in the constructor. If getInstance or load throws, the failure
     * is only logged; later key operations then fail inside their own try blocks and return false
     * or null.
     */
    private KeyStore keyStore;
    private Context context;
    // interface for receiving the current processing result.
    private PatternResultListener authenPatternResult = null;

    /**
     * Receives the failure message built by handleChangeBioResult; setAuthenPatternHandler must be
     * called before that method runs.
     */
    Handler authenPatternHandler;

    /**
     * Compared against PatternDesign.getMaxWrongCnt in sendCancel to decide whether a cancel is
     * reported; setWrongCount keeps it non-negative.
     */
    private int wrongCount = 0;
    /**
     * Payload of the last successful registration. It is assigned the same array as encryptedData,
     * so clearBiodata overwriting one also overwrites the other while they are shared.
     */
    private byte[] biodata;
    /**
     * Scratch output shared by verifyCredentials and verifyPattern: the payload they compute for
     * the caller to send or hand to the listener. The req* methods set it back to null after use.
     */
    private byte[] encryptedData;

    /**
     * Caller-supplied bundle read by the verify paths and by every server request. A null value
     * makes those getString calls throw; the verify methods catch that and return false, the
     * request methods do not catch it.
     */
    private Bundle addInfo = null;
    private Bundle extraBundle = null;

    /**
     * Bound to this instance. Receives server replies for deregistration, change, change confirm
     * and change verify, and for the registration and authentication started by reqBioRegister and
     * reqLocalBioRemoteAuth.
     */
    private Handler callbackHandler = new LockMessageHandler(this);

    /**
     * Last payload passed to registration or authentication; kept so the reply handling can refer
     * to what was sent.
     */
    byte[] requestData = null;

    private final String tagValue = LogStringLookup.lookup("");

    /**
     * Static, so it is shared by every caller. Set by setPatternDlgSDKHelper and needed by
     * handleChangeBioResult, which calls it without a null check.
     */
    private static PatternDlgHelper patternDlgHelper = null;

    /**
     * -1 until a request assigns MODE_REGIST, MODE_AUTH, MODE_DEREG or MODE_CHANGE; setMode can
     * also set any value.
     */
    private int mode = -1;
    private Handler handler;

    /**
     * Source of the user-facing failure texts that reqRegister and reqLocalRemoteAuth copy into
     * message.
     */
    PatternHelper patternHelper;

    /**
     * 패턴 디자인을 설정하는 pattern design 클래스
     */
    private PatternDesign patternDesign;

    /**
     * Builds the design and helper, opens the pattern store with the design's data mode, then
     * loads the keystore. The alias snapshot is taken last because it needs the loaded keystore;
     * with a failed load it ends up empty.
     */
    private LockManager(Context context) {

        OnePassLogger.d(LogStringLookup.lookup(""), LogStringLookup.lookup(""), LogStringLookup.lookup(""));
        this.context = context;
        this.patternDesign = PatternDesign.getInstance(context);
        this.patternHelper = new PatternHelper(patternDesign, context);
        patternStore = new PatternInfoHelper(context, LogStringLookup.lookup(""), this.patternDesign.getDataMode());
        try {
            // The keystore must be loaded before aliases(), containsAlias or getEntry can be used;
            // a null load parameter opens it without a password.
            this.keyStore = KeyStore.getInstance(LogStringLookup.lookup(""));
            this.keyStore.load(null);
        } catch (Exception e) {
            OnePassLogger.e(LogStringLookup.lookup(""), LogStringLookup.lookup(""), LogStringLookup.lookup("") + e.getMessage());
            OnePassLogger.e(LogStringLookup.lookup(""), LogStringLookup.lookup(""), "");
        }
        loadAliases();
        OnePassLogger.d(LogStringLookup.lookup(""), LogStringLookup.lookup(""), LogStringLookup.lookup(""));
    }

    /**
     * Performs the same initialization steps as the single-argument constructor, in the same
     * order.
     */
    private LockManager(Context context, Handler handler) {

        OnePassLogger.d(LogStringLookup.lookup(""), LogStringLookup.lookup(""), LogStringLookup.lookup(""));
        this.context = context;
        this.patternDesign = PatternDesign.getInstance(context);
        this.patternHelper = new PatternHelper(patternDesign, context);
        patternStore = new PatternInfoHelper(context, LogStringLookup.lookup(""), this.patternDesign.getDataMode());
        try {
            this.keyStore = KeyStore.getInstance(LogStringLookup.lookup(""));
            this.keyStore.load(null);
        } catch (Exception e) {
            OnePassLogger.e(LogStringLookup.lookup(""), LogStringLookup.lookup(""), LogStringLookup.lookup("") + e.getMessage());
            OnePassLogger.e(LogStringLookup.lookup(""), LogStringLookup.lookup(""), "");
        }
        loadAliases();
        OnePassLogger.d(LogStringLookup.lookup(""), LogStringLookup.lookup(""), LogStringLookup.lookup(""));
    }

    /**
     * lockmanager instance를 반환하는 메소드
     * @param context Context 타입입니다.
     * @return lockmanager instance
     */
    public static LockManager getInstance(Context context) {

        // The context is used only on the first call, when the instance is created; later calls
        // return the existing instance and ignore their argument.
        OnePassLogger.d(LogStringLookup.lookup(""), LogStringLookup.lookup(""), LogStringLookup.lookup(""));
        synchronized (LockManager.class) {
            if(instance == null) {
                instance = new LockManager(context);
            }
            // Resetting the latch here means each caller who fetches the manager starts with no
            // result delivered yet.
            sendResult = false;
        }

        OnePassLogger.d(LogStringLookup.lookup(""), LogStringLookup.lookup(""), LogStringLookup.lookup(""));
        return instance;
    }

    /**
     * 로컬 생체인증 정보 '삭제'에 사용되는 메소드
     */
    public void clearBiodata() {

        // Overwrites the arrays in place instead of dropping the references, so every other holder
        // of the same arrays sees the filler value too. reqLocalRemoteAuth clones encryptedData
        // before calling this for that reason.
        OnePassLogger.d(LogStringLookup.lookup(""), LogStringLookup.lookup(""), LogStringLookup.lookup(""));
        try {
            if(encryptedData != null) {
                for (int i = 0; i < encryptedData.length; i++) {
                    encryptedData[i] = 0x41;
                }
            }
            if(biodata != null) {
                for (int i = 0; i < biodata.length; i++) {
                    biodata[i] = 0x41;
                }
            }
        } catch(Exception e) {
            OnePassLogger.e(LogStringLookup.lookup(""), LogStringLookup.lookup(""),LogStringLookup.lookup("") + e.getMessage());
        }
        OnePassLogger.d(LogStringLookup.lookup(""), LogStringLookup.lookup(""),LogStringLookup.lookup(""));
    }

    /**
     * 새로운 RSA key pair 생성을 위한 메소드
     * @return 성공 true 실패 false
     */
    public boolean createNewKeys() {
        // Generates the key pair only when the alias is missing, and returns true without doing
        // anything when it already exists. Returns false only when generation throws, in which
        // case the alias list is not reloaded.
        KeyPairGenerator keyPairGenerator = null;

        OnePassLogger.d(LogStringLookup.lookup(""), LogStringLookup.lookup(""), LogStringLookup.lookup(""));
        try {
            if(!keyStore.containsAlias(LogStringLookup.lookup(""))) {
                // Generate a key pair for encryption
                Calendar start = Calendar.getInstance();
                Calendar end = Calendar.getInstance();
                // Validity end 99 years from now; on the branch below it feeds
                // KeyPairGeneratorSpec, which needs explicit start and end dates.
                end.add(Calendar.YEAR, 99);

                // API 23 and later describe the key with KeyGenParameterSpec (encrypt and decrypt
                // purposes, two digests, one padding, 2048-bit); older releases use the deprecated
                // KeyPairGeneratorSpec with subject, serial number and validity dates.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    keyPairGenerator = KeyPairGenerator.getInstance(LogStringLookup.lookup(""), LogStringLookup.lookup(""));
                    keyPairGenerator.initialize(
                            new KeyGenParameterSpec.Builder(LogStringLookup.lookup(""), KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                                    .setDigests(LogStringLookup.lookup(""), LogStringLookup.lookup(""))
                                    .setEncryptionPaddings(LogStringLookup.lookup(""))
                                    .setKeySize(2048)
                                    .setCertificateSubject(new X500Principal(LogStringLookup.lookup("")))
                                    .build());
                } else {
                    keyPairGenerator = KeyPairGenerator.getInstance(LogStringLookup.lookup(""), LogStringLookup.lookup(""));
                    KeyPairGeneratorSpec keySpec = new KeyPairGeneratorSpec.Builder(context)
                            .setAlias(LogStringLookup.lookup(""))
                            .setKeyType(LogStringLookup.lookup(""))
                            .setKeySize(2048)
                            .setSubject(new X500Principal(LogStringLookup.lookup("")))
                            .setSerialNumber(BigInteger.ONE)
                            .setStartDate(start.getTime())
                            .setEndDate(end.getTime())
                            .build();
                    keyPairGenerator.initialize(keySpec);
                }
                // The returned pair is not kept; the provider stores it under the alias, and
                // rsaEncrypt and rsaDecrypt fetch it from there by alias.
                keyPairGenerator.generateKeyPair();
            }
        } catch(Exception e) {
            OnePassLogger.e(LogStringLookup.lookup(""), LogStringLookup.lookup(""), LogStringLookup.lookup("") + e.getMessage());
            OnePassLogger.e(LogStringLookup.lookup(""), LogStringLookup.lookup(""), "");
            OnePassLogger.d(LogStringLookup.lookup(""), LogStringLookup.lookup(""), LogStringLookup.lookup(""));
            return false;
        }

        // Reloads the snapshot so hasKeyAlias reports the new alias on the next call.
        loadAliases();
        OnePassLogger.i(LogStringLookup.lookup(""), LogStringLookup.lookup(""), LogStringLookup.lookup(""));

        OnePassLogger.d(LogStringLookup.lookup(""), LogStringLookup.lookup(""), LogStringLookup.lookup(""));
        return true;
    }

    /**
     * 생성된 key pair 삭제를 위한 메소드
     */
    private void deleteKeyEntry() {

        // Deletes the alias, then refreshes the snapshot. If deleteEntry throws, the refresh is
        // skipped and the list still contains the alias.
        OnePassLogger.d(LogStringLookup.lookup(""), LogStringLookup.lookup(""), LogStringLookup.lookup(""));
        try {
            keyStore.deleteEntry(LogStringLookup.lookup(""));
            loadAliases();

        } catch (KeyStoreException e) {
            OnePassLogger.e(LogStringLookup.lookup(""), LogStringLookup.lookup(""),LogStringLookup.lookup("") + e.getMessage());
            OnePassLogger.e(LogStringLookup.lookup(""), LogStringLookup.lookup(""), "");
        } catch(Exception e) {
            OnePassLogger.e(LogStringLookup.lookup(""), LogStringLookup.lookup(""),LogStringLookup.lookup("") + e.getMessage());
        }

        OnePassLogger.d(LogStringLookup.lookup(""), LogStringLookup.lookup(""), LogStringLookup.lookup(""));
    }

    /**
     * 생성된 RSA key pair로 암호화하는 메소드
     * @param keyAlias keystore에 저장된 key pair 별칭 정보여야 함
     * @param credential 암호화할 데이터
     * @return 성공 encoded ciphertext 실패 null
     */
    private String rsaEncrypt(String keyAlias, byte[] credential) {

        // keyAlias must not be null, since equals is called on it outside the try block. An empty
        // alias or null data returns null; so does any keystore, cipher or encoding failure, which
        // callers treat as a failed registration step.
        OnePassLogger.d(LogStringLookup.lookup(""), LogStringLookup.lookup(""), LogStringLookup.lookup(""));
        if(keyAlias.equals("")) {
            OnePassLogger.w(LogStringLookup.lookup(""),LogStringLookup.lookup(""), LogStringLookup.lookup(""));
            OnePassLogger.d(LogStringLookup.lookup(""), LogStringLookup.lookup(""), LogStringLookup.lookup(""));
            return null;
        }

        if(credential == null) {
            OnePassLogger.w(LogStringLookup.lookup(""), LogStringLookup.lookup(""), LogStringLookup.lookup(""));
            OnePassLogger.d(LogStringLookup.lookup(""), LogStringLookup.lookup(""), LogStringLookup.lookup(""));
            return null;
        }

        PublicKey publicKey = null;

        try {
            // From API 28 the public key is read from the alias's certificate; before that the
            // entry is cast to PrivateKeyEntry and its certificate is used. Either path needs the
            // key pair that createNewKeys stored.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                publicKey = keyStore.getCertificate(keyAlias).getPublicKey();
            } else {
                KeyStore.PrivateKeyEntry privateKeyEntry = (KeyStore.PrivateKeyEntry)keyStore.getEntry(keyAlias, null);
                publicKey = privateKeyEntry.getCertificate().getPublicKey();
            }

            Cipher inCipher = Cipher.getInstance(LogStringLookup.lookup(""));
            inCipher.init(Cipher.ENCRYPT_MODE, publicKey);

            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            CipherOutputStream cipherOutputStream = new CipherOutputStream(outputStream, inCipher);
            cipherOutputStream.write(credential);
            // Closing the stream runs the cipher's final step and writes the ciphertext; without
            // close the output buffer stays empty.
            cipherOutputStream.close();

            byte[] vals = outputStream.toByteArray();
            String enc = null;
            try {
                // NO_PADDING only drops the trailing '=' characters. Example: a 2048-bit key
                // yields 256 bytes of ciphertext, which encode to 342 characters; because NO_WRAP
                // is not set, line breaks are inserted, and the decode in rsaDecrypt accepts them.
                enc = Base64.encodeToString(vals, Base64.NO_PADDING);
                if(enc == null || enc.equals("")) {
                    OnePassLogger.w(LogStringLookup.lookup(""), LogStringLookup.lookup(""), LogStringLookup.lookup(""));
                    OnePassLogger.w(LogStringLookup.lookup(""), LogStringLookup.lookup(""), "");
                    OnePassLogger.d(LogStringLookup.lookup(""), LogStringLookup.lookup(""), LogStringLookup.lookup(""));
                    return null;
                }
            } catch(Exception e) {
                OnePassLogger.e(LogStringLookup.lookup(""), LogStringLookup.lookup(""),LogStringLookup.lookup("")+e.getMessage());
                OnePassLogger.e(LogStringLookup.lookup(""), LogStringLookup.lookup(""), "");
                OnePassLogger.d(LogStringLookup.lookup(""), LogStringLookup.lookup(""), LogStringLookup.lookup(""));
                return null;
            }

            OnePassLogger.i(LogStringLookup.lookup(""), LogStringLookup.lookup(""),LogStringLookup.lookup("")+enc);
            OnePassLogger.d(LogStringLookup.lookup(""), LogStringLookup.lookup(""), LogStringLookup.lookup(""));
            return enc;
        } catch(Exception e) {

            OnePassLogger.e(LogStringLookup.lookup(""), LogStringLookup.lookup(""),LogStringLookup.lookup("")+e.getMessage());
            OnePassLogger.e(LogStringLookup.lookup(""), LogStringLookup.lookup(""), "");
            OnePassLogger.d(LogStringLookup.lookup(""), LogStringLookup.lookup(""), LogStringLookup.lookup(""));

            return null;
        }
    }

    /**
     * 생성된 RSA key pair로 암호화 해제하는 메소드
     * @param keyAlias keystore에 저장된 key pair 별칭 정보여야 함
     * @param encryptedCredential 암호화된 데이터
     * @return 성공 decoded data 실패 null
     */
    private String rsaDecrypt(String keyAlias, String encryptedCredential) {
        // Both arguments must be non-null, since equals is called on them before the try block.
        // Returns the plaintext re-encoded with the same Base64 flags, so the 32 bytes wrapped by
        // registration come back as the same 43-character text that makeSR produced.
        byte[] vals = null;
        OnePassLogger.d(LogStringLookup.lookup(""), LogStringLookup.lookup(""), LogStringLookup.lookup(""));
        if(keyAlias.equals("")) {
            OnePassLogger.w(LogStringLookup.lookup(""), LogStringLookup.lookup(""), LogStringLookup.lookup(""));
            OnePassLogger.d(LogStringLookup.lookup(""), LogStringLookup.lookup(""), LogStringLookup.lookup(""));
            return null;
        }

        if(encryptedCredential.equals("")) {
            OnePassLogger.w(LogStringLookup.lookup(""), LogStringLookup.lookup(""), LogStringLookup.lookup(""));
            OnePassLogger.d(LogStringLookup.lookup(""), LogStringLookup.lookup(""), LogStringLookup.lookup(""));
            return null;
        }

        PrivateKey privateKey = null;

        try {
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                privateKey = (PrivateKey)keyStore.getKey(keyAlias, null);
            } else {
                KeyStore.PrivateKeyEntry privateKeyEntry = (KeyStore.PrivateKeyEntry)keyStore.getEntry(keyAlias, null);
                privateKey = privateKeyEntry.getPrivateKey();
            }

            Cipher outCipher = Cipher.getInstance(LogStringLookup.lookup(""));
            outCipher.init(Cipher.DECRYPT_MODE, privateKey);

            // Reads the plaintext one byte at a time through CipherInputStream, which runs the RSA
            // decryption when the underlying stream is exhausted; the bytes are collected in a
            // list and copied into an array.
            CipherInputStream cipherInputStream = new CipherInputStream(new ByteArrayInputStream(Base64.decode(encryptedCredential, Base64.NO_PADDING)), outCipher);
            ArrayList<Byte> values = new ArrayList<Byte>();
            int nextByte;
            while ((nextByte = cipherInputStream.read()) != -1) {
                values.add((byte)nextByte);
            }

            vals = new byte[values.size()];
            for(int i = 0; i < vals.length; i++) {
                vals[i] = values.get(i);
            }

            String decryptedData = null;

            try {
                decryptedData = Base64.encodeToString(vals, Base64.NO_PADDING);

                if(decryptedData == null || decryptedData.equals("")) {
                    OnePassLogger.w(LogStringLookup.lookup(""), LogStringLookup.lookup(""), LogStringLookup.lookup(""));
                    OnePassLogger.d(LogStringLookup.lookup(""), LogStringLookup.lookup(""), LogStringLookup.lookup(""));

                    return null;
                }
            } catch(Exception e) {

                OnePassLogger.e(LogStringLookup.lookup(""), LogStringLookup.lookup(""), LogStringLookup.lookup("") + e.getMessage());
                OnePassLogger.e(LogStringLookup.lookup(""), LogStringLookup.lookup(""), "");
                OnePassLogger.d(LogStringLookup.lookup(""), LogStringLookup.lookup(""), LogStringLookup.lookup(""));
                return null;
            }

            OnePassLogger.i(LogStringLookup.lookup(""), LogStringLookup.lookup(""),LogStringLookup.lookup(""));
            OnePassLogger.d(LogStringLookup.lookup(""), LogStringLookup.lookup(""), LogStringLookup.lookup(""));
            return decryptedData;
        } catch(NullPointerException nploe) {

            OnePassLogger.e(LogStringLookup.lookup(""), LogStringLookup.lookup(""), LogStringLookup.lookup("") +nploe.getMessage());
            OnePassLogger.e(LogStringLookup.lookup(""), LogStringLookup.lookup(""), "");
            OnePassLogger.d(LogStringLookup.lookup(""), LogStringLookup.lookup(""), LogStringLookup.lookup(""));
            return null;
        } catch(Exception e) {

            OnePassLogger.e(LogStringLookup.lookup(""), LogStringLookup.lookup(""),LogStringLookup.lookup("")+e.getMessage());
            OnePassLogger.e(LogStringLookup.lookup(""), LogStringLookup.lookup(""), "");
            // Only this catch shows a Toast, and only for exceptions other than
            // NullPointerException; Toast.makeText needs a thread with a Looper, so calling this
            // from a plain worker thread can throw inside the catch.
            Toast.makeText(context,LogStringLookup.lookup("")+e.getMessage()+LogStringLookup.lookup(""),Toast.LENGTH_LONG).show();

            OnePassLogger.d(LogStringLookup.lookup(""), LogStringLookup.lookup(""), LogStringLookup.lookup(""));
            return null;
        }
    }

    /**
     * java.security.SecureRandom으로 32바이트 seed를 생성하는 메소드
     * @return 성공 secure random data 실패 null
     */
    public StringBuffer makeSR() {

        // Returns a new buffer holding the Base64 text of 32 bytes from SecureRandom.generateSeed,
        // for example 43 characters because 32 bytes need 42.67 Base64 characters rounded up and
        // padding is dropped. Returns null only if an exception is thrown.
        OnePassLogger.d(LogStringLookup.lookup(""), LogStringLookup.lookup(""), LogStringLookup.lookup(""));
        String SR = null;
        SecureRandom rand = new SecureRandom();
        StringBuffer buf = new StringBuffer();
        try {
            SR = Base64.encodeToString(rand.generateSeed(32), Base64.NO_PADDING);

            if (SR != null && !SR.equals("")) {
                OnePassLogger.i(LogStringLookup.lookup(""), LogStringLookup.lookup(""), LogStringLookup.lookup(""));
                buf.setLength(0);
                buf.append(SR);
            } else {
                OnePassLogger.w(LogStringLookup.lookup(""), LogStringLookup.lookup(""), LogStringLookup.lookup(""));
            }
        } catch(Exception e) {
            OnePassLogger.e(LogStringLookup.lookup(""), LogStringLookup.lookup(""),LogStringLookup.lookup("") + e.getMessage());
            OnePassLogger.e(LogStringLookup.lookup(""), LogStringLookup.lookup(""), "");

            OnePassLogger.d(LogStringLookup.lookup(""), LogStringLookup.lookup(""), LogStringLookup.lookup(""));

            return null;
        }

        OnePassLogger.d(LogStringLookup.lookup(""), LogStringLookup.lookup(""), LogStringLookup.lookup(""));
        return buf;
    }

    /**
     * SHA-256 알고리즘에 따라 패턴값을 해시하는 메소드
     * @param credential char 타입
     * @return 성공 hashed data 실패 null
     */
    public String getSHA256Hash(char[] credential) {

        // Hashes the UTF-byte copy made by CharArrayWiper.toBytes and wipes that copy; the
        // caller's char array is left unchanged and must be wiped by the caller.
        byte[] bytePwd = CharArrayWiper.toBytes(credential);
        String hashed = getSHA256Hash(bytePwd);
        CharArrayWiper.wipe(bytePwd);

        return hashed;
    }

    /**
     * SHA-256 알고리즘에 따라 패턴값을 해시하는 메소드
     * @param data byte 배열 타입
     * @return 성공 hashed data, 빈 입력이면 빈 문자열, 실패 null
     */
    public String getSHA256Hash(byte[] data) {

        // Returns an empty string, not null, for null or empty input; callers therefore test for
        // both null and empty. A successful result is the 32-byte digest as 43 Base64 characters.
        OnePassLogger.d(LogStringLookup.lookup(""), LogStringLookup.lookup(""), LogStringLookup.lookup(""));

        if(data == null || data.length <= 0) {
            OnePassLogger.w(LogStringLookup.lookup(""), LogStringLookup.lookup(""), LogStringLookup.lookup(""));
            OnePassLogger.d(LogStringLookup.lookup(""), LogStringLookup.lookup(""), LogStringLookup.lookup(""));
            return "";
        }

        OnePassLogger.i(LogStringLookup.lookup(""), LogStringLookup.lookup(""),LogStringLookup.lookup("")+data);
        String hashed = null;
        byte[] mdResult = null;

        try {
            MessageDigest md = MessageDigest.getInstance(LogStringLookup.lookup(""));
            md.update(data);

            mdResult = md.digest();

            // 입력 데이터를 지움
            CharArrayWiper.wipe(data);

            try {
                hashed = Base64.encodeToString(mdResult, Base64.NO_PADDING);
            } catch(Exception e) {
                OnePassLogger.e(LogStringLookup.lookup(""), LogStringLookup.lookup(""),LogStringLookup.lookup("")+e.getMessage());
                OnePassLogger.e(LogStringLookup.lookup(""), LogStringLookup.lookup(""), "");
                OnePassLogger.d(LogStringLookup.lookup(""), LogStringLookup.lookup(""), LogStringLookup.lookup(""));
                return null;
            }

            if(hashed == null) {
                OnePassLogger.w(LogStringLookup.lookup(""), LogStringLookup.lookup(""), LogStringLookup.lookup(""));
            }

        } catch(NoSuchAlgorithmException e) {

            OnePassLogger.e(LogStringLookup.lookup(""), LogStringLookup.lookup(""),LogStringLookup.lookup("")+e.getMessage());
            OnePassLogger.e(LogStringLookup.lookup(""), LogStringLookup.lookup(""), "");
            OnePassLogger.d(LogStringLookup.lookup(""), LogStringLookup.lookup(""), LogStringLookup.lookup(""));
            return null;
        }

        OnePassLogger.d(LogStringLookup.lookup(""), LogStringLookup.lookup(""), LogStringLookup.lookup(""));
        return hashed;
    }

    /**
     * 입력받은 credential로 바이오데이터 등록을 요청하는 메소드
     * @param setBioKey 입력받은 credential(char array)
     */
    public void reqBioRegister(char[] setBioKey) {

        // Registration that reports to the server instead of to the listener. It gets or creates
        // the wrapped secret, lets verifyCredentials derive and save the verifier, then sends the
        // resulting payload through registration with callbackHandler as the reply target. Unlike
        // reqRegister it never sets sendResult to true.
        OnePassLogger.d(LogStringLookup.lookup(""), LogStringLookup.lookup(""), LogStringLookup.lookup(""));
        StringBuffer secretKey = new StringBuffer();
        StringBuffer encryptedKey = new StringBuffer();
        OnePassLogger.i(LogStringLookup.lookup(""), LogStringLookup.lookup(""), LogStringLookup.lookup(""));
        sendResult = false;
        if(setBioKey == null || setBioKey.length <= 0) {
            sendResult = false;

            OnePassLogger.w(LogStringLookup.lookup(""), LogStringLookup.lookup(""), LogStringLookup.lookup(""));
            OnePassLogger.d(LogStringLookup.lookup(""), LogStringLookup.lookup(""), LogStringLookup.lookup(""));
            return;
        }
        OnePassLogger.i(LogStringLookup.lookup(""), LogStringLookup.lookup(""),LogStringLookup.lookup("")+ setBioKey);
        // Both checks are taken before branching: a missing record or a missing key alias each
        // force a fresh enrollment.
        PatternRecord rec = patternStore.getPatternByName(keyID);
        boolean bFindKey = hasKeyAlias();

        if(rec == null || !bFindKey) {	//등록된 정보가 없을 때 (최초 등록 해야함)

            try {
                // Keys are created only when the alias is missing; a record missing with the key
                // still present reuses the existing key pair for the new secret.
                if(!bFindKey && !createNewKeys()) {
                    sendResult = false;

                    OnePassLogger.e(LogStringLookup.lookup(""), LogStringLookup.lookup(""), "");
                    OnePassLogger.d(LogStringLookup.lookup(""), LogStringLookup.lookup(""), LogStringLookup.lookup(""));
                    return;
                }
            } catch(Exception e) {

                OnePassLogger.e(LogStringLookup.lookup(""), LogStringLookup.lookup(""), LogStringLookup.lookup("")+e.getMessage());
                OnePassLogger.e(LogStringLookup.lookup(""), LogStringLookup.lookup(""), "");
                OnePassLogger.d(LogStringLookup.lookup(""), LogStringLookup.lookup(""), LogStringLookup.lookup(""));

                return;
            }

            // Replaces the local buffer with a fresh one holding a new random secret; a null here
            // means SecureRandom or encoding threw.
            secretKey = makeSR();		// generate Secure Random Seed value

            if(secretKey == null) {

                OnePassLogger.w(LogStringLookup.lookup(""), LogStringLookup.lookup(""), LogStringLookup.lookup(""));

                OnePassLogger.d(LogStringLookup.lookup(""), LogStringLookup.lookup(""), LogStringLookup.lookup(""));

                return;
            }

            // The Base64 text is decoded back to the 32 raw bytes, so RSA wraps the raw secret,
            // not its text form.
            byte[] enrollData = Base64.decode(secretKey.toString(), Base64.NO_PADDING);
            String encryptedBioKey = rsaEncrypt(LogStringLookup.lookup(""), enrollData);	//RSA encrypt

            if(encryptedBioKey == null || encryptedBioKey.equals("")) {
                sendResult = false;

                OnePassLogger.w(LogStringLookup.lookup(""), LogStringLookup.lookup(""), LogStringLookup.lookup(""));

                OnePassLogger.d(LogStringLookup.lookup(""), LogStringLookup.lookup(""), LogStringLookup.lookup(""));

                return;
            }

            OnePassLogger.i(LogStringLookup.lookup(""), LogStringLookup.lookup(""),LogStringLookup.lookup(""));
            encryptedKey.setLength(0);
            encryptedKey.append(encryptedBioKey);
        } else {	//등록된 정보가 있으면 저장된 키를 복호화한다.
            // The record's getSr value is treated as the RSA-wrapped secret, which rsaDecrypt
            // turns back into the Base64 text that verifyCredentials decodes as the AES key.
            String findData = rec.getSr();
            encryptedKey.setLength(0);
            encryptedKey.append(findData);
            String decryptedKey = rsaDecrypt(LogStringLookup.lookup(""), encryptedKey.toString());
            secretKey.setLength(0);
            secretKey.append(decryptedKey);
            // Called once the wrapped value has been copied into the local buffer.
            rec.scrub();
        }

        //bioKey Verify (검증)
        if(!verifyCredentials(setBioKey, secretKey.toString(), encryptedKey.toString())) {
            sendResult = false;
            OnePassLogger.w(LogStringLookup.lookup(""), LogStringLookup.lookup(""), LogStringLookup.lookup(""));

            OnePassLogger.d(LogStringLookup.lookup(""), LogStringLookup.lookup(""), LogStringLookup.lookup(""));

            return;
        }
        // biodata now refers to the same array as encryptedData; nulling encryptedData below drops
        // only that field's reference, so biodata keeps the payload.
        biodata = encryptedData;

        try {
            String encodedData = Base64.encodeToString(biodata, Base64.NO_PADDING);

            OnePassLogger.i(LogStringLookup.lookup(""), LogStringLookup.lookup(""),LogStringLookup.lookup("")+ encodedData.length());

            if(notifyEnabled) {
                // The payload goes to the server Base64URL-encoded; the reply arrives
                // asynchronously on callbackHandler.
                registration(encryptedData, callbackHandler);
            }

        } catch(Exception e) {

            OnePassLogger.e(LogStringLookup.lookup(""), LogStringLookup.lookup(""),LogStringLookup.lookup("")+ e.getMessage());

        }

        int i = 0;
        try {
            // Overwrites the secret and the wrapped-secret text in place before the buffers go out
            // of scope.
            for(i = 0; i < secretKey.length()-1; i++) {
                secretKey.setCharAt(i, (char)0x41);
            }
            for(i = 0; i < encryptedKey.length()-1; i++) {
                encryptedKey.setCharAt(i, (char)0x41);
            }
            encryptedData = null;
            message = "";
        } catch(Exception e) {

            OnePassLogger.e(LogStringLookup.lookup(""), LogStringLookup.lookup(""),LogStringLookup.lookup("")+ e.getMessage());
        }

        OnePassLogger.d(LogStringLookup.lookup(""), LogStringLookup.lookup(""), LogStringLookup.lookup(""));
    }

    /**
     * 입력받은 credential과 secretKey(v), encKey(RSA로 암호화된 secretKey)로
     * 검증값을 계산하여 저장하는 메소드.
     *
     * @param credential 입력받은 credential(char array)
     * @param v AES 키로 사용되는 값
     * @param encKey RSA로 암호화된 v값
     * @return 성공 true
     */
    private boolean verifyCredentials(char[] credential, String v, String encKey) {

        // Derives the credential hash from the secret v, builds an AES verifier from it, sets
        // encryptedData to the payload for the caller, and saves a new record holding encKey and a
        // timestamp. v and encKey must be non-null. Any failed step returns false before the
        // record is saved.
        OnePassLogger.d(LogStringLookup.lookup(""), LogStringLookup.lookup(""), LogStringLookup.lookup(""));
        if(credential == null || credential.length < 1) {
            OnePassLogger.w(LogStringLookup.lookup(""), LogStringLookup.lookup(""), LogStringLookup.lookup(""));
            OnePassLogger.d(LogStringLookup.lookup(""), LogStringLookup.lookup(""), LogStringLookup.lookup(""));
            return false;
        }

        if(v.equals("")) {
            OnePassLogger.w(LogStringLookup.lookup(""), LogStringLookup.lookup(""), LogStringLookup.lookup(""));
            OnePassLogger.d(LogStringLookup.lookup(""), LogStringLookup.lookup(""), LogStringLookup.lookup(""));
            return false;
        }

        if(encKey.equals("")) {
            OnePassLogger.w(LogStringLookup.lookup(""), LogStringLookup.lookup(""), LogStringLookup.lookup(""));
            OnePassLogger.d(LogStringLookup.lookup(""), LogStringLookup.lookup(""), LogStringLookup.lookup(""));
            return false;
        }

        String credentialHash = null;
        try {
            // An addInfo entry selects between two modes. In the device-id mode the hash includes
            // the device id and its text bytes become the payload; otherwise the hash uses only
            // the credential, fixed salts and v.
            if("".equals(addInfo.getString(""))) {
                credentialHash = hashCredentialWithDeviceId(credential, v);
                encryptedData = credentialHash.getBytes();
            } else {
                // Here the salt argument is v, the decrypted secret, not the RSA-wrapped encKey.
                credentialHash = hashCredential(credential, v);
            }
            if(credentialHash == null || credentialHash.equals("")) {
                OnePassLogger.w(LogStringLookup.lookup(""), LogStringLookup.lookup(""), LogStringLookup.lookup(""));
                OnePassLogger.d(LogStringLookup.lookup(""), LogStringLookup.lookup(""), LogStringLookup.lookup(""));
                return false;
            }
            OnePassLogger.i(LogStringLookup.lookup(""), LogStringLookup.lookup(""), LogStringLookup.lookup(""));
        } catch(Exception e) {

            OnePassLogger.e(LogStringLookup.lookup(""), LogStringLookup.lookup(""),LogStringLookup.lookup("") + e.getMessage());
            OnePassLogger.e(LogStringLookup.lookup(""), LogStringLookup.lookup(""), "");
            OnePassLogger.d(LogStringLookup.lookup(""), LogStringLookup.lookup(""), LogStringLookup.lookup(""));
            return false;
        }

        byte[] keyBytes = null;
        byte[] hashBytes = null;
        byte[] egFilContext = null;
        byte[] egFilContext2 = null;
        String base64FilContext = null;

        try {
            // Example: a 43-character secret decodes to 32 key bytes, and a 43-character hash
            // decodes to the 32 digest bytes that are encrypted next.
            keyBytes = Base64.decode(v, Base64.NO_PADDING);
            hashBytes = Base64.decode(credentialHash, Base64.NO_PADDING);
            if(keyBytes == null || keyBytes.equals("")) {

                OnePassLogger.w(LogStringLookup.lookup(""), LogStringLookup.lookup(""), LogStringLookup.lookup(""));
                OnePassLogger.d(LogStringLookup.lookup(""), LogStringLookup.lookup(""), LogStringLookup.lookup(""));
                return false;
            }

            if(hashBytes == null || hashBytes.equals("")) {

                OnePassLogger.w(LogStringLookup.lookup(""), LogStringLookup.lookup(""), LogStringLookup.lookup(""));
                OnePassLogger.d(LogStringLookup.lookup(""), LogStringLookup.lookup(""), LogStringLookup.lookup(""));

                return false;
            }

        } catch(Exception e) {

            OnePassLogger.e(LogStringLookup.lookup(""), LogStringLookup.lookup(""),LogStringLookup.lookup("") + e.getMessage());
            OnePassLogger.e(LogStringLookup.lookup(""), LogStringLookup.lookup(""), "");
            OnePassLogger.d(LogStringLookup.lookup(""), LogStringLookup.lookup(""), LogStringLookup.lookup(""));

            return false;
        }

        try {
            // The hash is encrypted once to produce the payload and a second time to produce the
            // stored verifier. verifyPattern has to undo the same number of layers, so the two
            // methods must stay in step.
            egFilContext = aesEncrypt(keyBytes, hashBytes);

            if(egFilContext == null) {
                OnePassLogger.w(LogStringLookup.lookup(""), LogStringLookup.lookup(""), LogStringLookup.lookup(""));
                OnePassLogger.d(LogStringLookup.lookup(""), LogStringLookup.lookup(""), LogStringLookup.lookup(""));
                return false;
            }

            String encodedContext = Base64.encodeToString(egFilContext, Base64.NO_PADDING);

            OnePassLogger.i(LogStringLookup.lookup(""), LogStringLookup.lookup(""), LogStringLookup.lookup("") + encodedContext.length());
            // the stored verifier is the hash encrypted twice
            egFilContext2 = aesEncrypt(keyBytes, egFilContext);

            // The AES steps run in both modes, but only the non-device-id mode uses their result:
            // the once-encrypted bytes become the payload there, while the device-id mode repeats
            // the hash bytes as the payload.
            if("".equals(addInfo.getString(""))) {
                encryptedData = credentialHash.getBytes();
            } else {
                encryptedData = egFilContext;
            }
        } catch(Exception e) {

            OnePassLogger.e(LogStringLookup.lookup(""), LogStringLookup.lookup(""),LogStringLookup.lookup("") + e.getMessage());
            OnePassLogger.e(LogStringLookup.lookup(""), LogStringLookup.lookup(""), "");
            OnePassLogger.d(LogStringLookup.lookup(""), LogStringLookup.lookup(""), LogStringLookup.lookup(""));

            return false;
        }

        try {
            base64FilContext = Base64.encodeToString(egFilContext2, Base64.NO_PADDING);
            if(base64FilContext == null || base64FilContext.equals("")) {
                OnePassLogger.w(LogStringLookup.lookup(""), LogStringLookup.lookup(""), LogStringLookup.lookup(""));
                OnePassLogger.d(LogStringLookup.lookup(""), LogStringLookup.lookup(""), LogStringLookup.lookup(""));
                return false;
            }

            OnePassLogger.i(LogStringLookup.lookup(""), LogStringLookup.lookup(""), LogStringLookup.lookup("") + base64FilContext);
        } catch(Exception e) {

            OnePassLogger.e(LogStringLookup.lookup(""), LogStringLookup.lookup(""),LogStringLookup.lookup("") + e.getMessage());
            OnePassLogger.e(LogStringLookup.lookup(""), LogStringLookup.lookup(""), "");
            OnePassLogger.d(LogStringLookup.lookup(""), LogStringLookup.lookup(""), LogStringLookup.lookup(""));

            return false;
        }

        String storageTime;
        try {
            OnePassLogger.i(LogStringLookup.lookup(""), LogStringLookup.lookup(""), LogStringLookup.lookup(""));

            Date date = new Date();
            long regTime = date.getTime();
            // The timestamp format comes from LogStringLookup; the formatted text is stored in the
            // new record.
            SimpleDateFormat factor = new SimpleDateFormat(LogStringLookup.lookup(""));
            storageTime = factor.format(regTime);
        } catch(Exception e) {

            OnePassLogger.e(LogStringLookup.lookup(""), LogStringLookup.lookup(""),LogStringLookup.lookup("") + e.getMessage());
            OnePassLogger.e(LogStringLookup.lookup(""), LogStringLookup.lookup(""), "");
            OnePassLogger.d(LogStringLookup.lookup(""), LogStringLookup.lookup(""), LogStringLookup.lookup(""));

            return false;
        }

        try {
            boolean resValue = false;
            // The device-id mode stores a fixed looked-up value in the verifier position; the
            // other mode stores the Base64 text of the twice-encrypted hash. Both store encKey and
            // the timestamp.
            if("".equals(addInfo.getString(""))) {
                PatternRecord patternEntryRecord = new PatternRecord(-1, keyID,
                        LogStringLookup.lookup(""),
                        encKey,
                        0,
                        storageTime,
                        LogStringLookup.lookup(""),
                        LogStringLookup.lookup(""),
                        LogStringLookup.lookup(""));
                resValue = patternStore.savePattern(patternEntryRecord);
            } else {
                PatternRecord patternEntryRecord = new PatternRecord(-1, keyID,
                        base64FilContext,
                        encKey,
                        0,
                        storageTime,
                        LogStringLookup.lookup(""),
                        LogStringLookup.lookup(""),
                        LogStringLookup.lookup(""));
                resValue = patternStore.savePattern(patternEntryRecord);
            }
            // A store failure returns false, so the caller sends nothing even though encryptedData
            // was already set.
            if(!resValue) {

                OnePassLogger.e(LogStringLookup.lookup(""), LogStringLookup.lookup(""), LogStringLookup.lookup(""));

                OnePassLogger.d(LogStringLookup.lookup(""), LogStringLookup.lookup(""), LogStringLookup.lookup(""));
                return false;
            }

            OnePassLogger.i(LogStringLookup.lookup(""), LogStringLookup.lookup(""), LogStringLookup.lookup("") + base64FilContext +
                    LogStringLookup.lookup("") + encKey + LogStringLookup.lookup("") + LogStringLookup.lookup(""));
        } catch(Exception e) {

            OnePassLogger.e(LogStringLookup.lookup(""), LogStringLookup.lookup(""), LogStringLookup.lookup("") + e.getMessage());
            OnePassLogger.d(LogStringLookup.lookup(""), LogStringLookup.lookup(""), LogStringLookup.lookup(""));
            return false;
        }

        OnePassLogger.d(LogStringLookup.lookup(""), LogStringLookup.lookup(""), LogStringLookup.lookup(""));
        return true;
    }

    /**
     * 저장된 정보로 입력받은 credential의 인증용 해시를 만드는 메소드.
     *
     * @param setBioKey 입력받은 credential(char array)
     * @return 성공 해시값 실패 null
     */
    public String loadBioAuthHash(char[] setBioKey) {

        // Looks up the record for keyID, unwraps its secret with RSA, and returns the device-id
        // hash of the credential under that secret. Returns null when no record exists or any step
        // throws, so callers that dereference the result must check it first.
        OnePassLogger.d(LogStringLookup.lookup(""), LogStringLookup.lookup(""), LogStringLookup.lookup(""));

        OnePassLogger.i(LogStringLookup.lookup(""), LogStringLookup.lookup(""),LogStringLookup.lookup("") + setBioKey);
        try {
            PatternRecord rec = patternStore.getPatternByName(keyID);

            if(rec == null) {	//등록된 정보가 없을 때
                sendResult = false;
                OnePassLogger.w(LogStringLookup.lookup(""), LogStringLookup.lookup(""), LogStringLookup.lookup(""));
                OnePassLogger.w(LogStringLookup.lookup(""), LogStringLookup.lookup(""), LogStringLookup.lookup(""));

                OnePassLogger.d(LogStringLookup.lookup(""), LogStringLookup.lookup(""), LogStringLookup.lookup(""));
                return null;

            } else {
                OnePassLogger.i(LogStringLookup.lookup(""), LogStringLookup.lookup(""),LogStringLookup.lookup("")+rec.getSr() +LogStringLookup.lookup("")+rec.getHash());
                StringBuffer str = new StringBuffer();
                str.append(rsaDecrypt(LogStringLookup.lookup(""), rec.getSr()));
                OnePassLogger.i(LogStringLookup.lookup(""), LogStringLookup.lookup(""), LogStringLookup.lookup(""));

                // The result depends only on the credential, the decrypted secret and the device
                // id, so the same pattern on another device or after re-enrollment yields a
                // different hash.
                String encryptedBioKey = hashPatternCredential(setBioKey, str.toString(), rec.getResolve1(), true);

                OnePassLogger.d(LogStringLookup.lookup(""), LogStringLookup.lookup(""), LogStringLookup.lookup(""));

                return encryptedBioKey;
            }
        } catch(Exception e) {

            OnePassLogger.e(LogStringLookup.lookup(""), LogStringLookup.lookup(""), LogStringLookup.lookup("") + e.getMessage());
            OnePassLogger.d(LogStringLookup.lookup(""), LogStringLookup.lookup(""), LogStringLookup.lookup(""));
            return null;
        }
    }

    /**
     * credential에 고정 salt 3개와 encKey를 이어붙여 SHA-256 해시를 구하는 메소드
     *
     * @param setBioKey 입력받은 credential(char array)
     * @return 해시값
     */
    private String hashCredential(char[] setBioKey, String encKey) {
        // Concatenates the credential, three fixed salts and the given string into one char array,
        // hashes it and wipes the array. Callers pass the decrypted Base64 secret as encKey, so
        // the hash changes whenever the secret is regenerated.
        char[] bioSalt1 = LogStringLookup.lookup("").toCharArray();
        char[] bioSalt2 = LogStringLookup.lookup("").toCharArray();
        char[] bioSalt3 = LogStringLookup.lookup("").toCharArray();
        char[] bioSalt4 = encKey.toCharArray();

        char[] hashContext = new char[setBioKey.length+bioSalt1.length+bioSalt2.length+bioSalt3.length+bioSalt4.length];

        System.arraycopy(setBioKey, 0, hashContext, 0, setBioKey.length);
        // Running offset: example with a 9-point credential, the first salt starts at index 9 and
        // every later part starts where the previous one ended, so the total length is the sum of
        // all five lengths.
        int a = 0 + setBioKey.length;
        System.arraycopy(bioSalt1, 0, hashContext, a, bioSalt1.length);
        a += bioSalt1.length;
        System.arraycopy(bioSalt2, 0, hashContext, a, bioSalt2.length);
        a += bioSalt2.length;
        System.arraycopy(bioSalt3, 0, hashContext, a, bioSalt3.length);
        a += bioSalt3.length;
        System.arraycopy(bioSalt4, 0, hashContext, a, bioSalt4.length);
        a += bioSalt4.length;
        byte[] tempArray = CharArrayWiper.toBytes(hashContext);

        // credential 의 해시값을 취한다.
        String authHash = this.getSHA256Hash(hashContext);

        // hashContext clear 초기화
        CharArrayWiper.wipe(hashContext);
        CharArrayWiper.wipe(tempArray);

        return authHash;
    }

    /**
     * 저장된 검증값으로 입력받은 credential을 검증하는 메소드.
     *
     * @param patternHash 복호화된 secretKey
     * @param salt 저장된 salt값
     * @param iv 저장된 iv값
     * @param flag 검증 성공 시 새 정보를 저장할지 여부
     * @return 성공 true
     */
    private boolean verifyPattern(char[] credential, String patternHash, String salt, String iv, boolean flag) {
        // Verifies a credential against the stored verifier. patternHash is the decrypted secret
        // used as the AES key, salt is the stored verifier, and iv selects how many encryption
        // layers to remove. On success encryptedData holds the payload; with flag set and the
        // single-layer mode, a refreshed record is also saved.
        OnePassLogger.d(LogStringLookup.lookup(""), LogStringLookup.lookup(""), LogStringLookup.lookup(""));
        if(credential == null || credential.length < 1) {
            OnePassLogger.w(LogStringLookup.lookup(""), LogStringLookup.lookup(""), LogStringLookup.lookup(""));
            OnePassLogger.d(LogStringLookup.lookup(""), LogStringLookup.lookup(""), LogStringLookup.lookup(""));
            return false;
        }

        if(patternHash == null || patternHash.equals("")) {
            OnePassLogger.w(LogStringLookup.lookup(""), LogStringLookup.lookup(""), LogStringLookup.lookup(""));
            OnePassLogger.d(LogStringLookup.lookup(""), LogStringLookup.lookup(""), LogStringLookup.lookup(""));
            return false;
        }

        if(salt == null || salt.equals("")) {
            OnePassLogger.w(LogStringLookup.lookup(""), LogStringLookup.lookup(""), LogStringLookup.lookup(""));
            OnePassLogger.d(LogStringLookup.lookup(""), LogStringLookup.lookup(""), LogStringLookup.lookup(""));
            return false;
        }

        byte[] keyBytes = null;
        byte[] saltBytes = null;

        try {
            keyBytes = Base64.decode(patternHash, Base64.NO_PADDING);
            saltBytes = Base64.decode(salt, Base64.NO_PADDING);
            if(keyBytes == null || keyBytes.equals("")) {

                OnePassLogger.w(LogStringLookup.lookup(""), LogStringLookup.lookup(""), LogStringLookup.lookup(""));

                OnePassLogger.d(LogStringLookup.lookup(""), LogStringLookup.lookup(""), LogStringLookup.lookup(""));
                return false;
            }

            if(saltBytes == null || saltBytes.equals("")) {

                OnePassLogger.w(LogStringLookup.lookup(""), LogStringLookup.lookup(""), LogStringLookup.lookup(""));

                OnePassLogger.d(LogStringLookup.lookup(""), LogStringLookup.lookup(""), LogStringLookup.lookup(""));
                return false;
            }
        } catch(Exception e) {

            OnePassLogger.e(LogStringLookup.lookup(""), LogStringLookup.lookup(""),LogStringLookup.lookup("") + e.getMessage());
            OnePassLogger.e(LogStringLookup.lookup(""), LogStringLookup.lookup(""), "");
            OnePassLogger.d(LogStringLookup.lookup(""), LogStringLookup.lookup(""), LogStringLookup.lookup(""));

            return false;
        }

        byte[] decrypted = null;
        String storedHash = null;

        try {
            // Computed for the log; the branch below repeats the same comparison.
            boolean usePinDefPattern = iv.equals(LogStringLookup.lookup(""));

            OnePassLogger.i(LogStringLookup.lookup(""), LogStringLookup.lookup(""), LogStringLookup.lookup("") + usePinDefPattern);
            // This value of iv means the verifier was encrypted twice, as verifyCredentials does:
            // the first decryption gives the payload produced at registration and the second gives
            // the raw hash. In the other case a single decryption gives the hash.
            if(iv.equals(LogStringLookup.lookup(""))) {
                decrypted = aesDecrypt(keyBytes, saltBytes);

                if(decrypted == null) {
                    OnePassLogger.w(LogStringLookup.lookup(""), LogStringLookup.lookup(""), LogStringLookup.lookup(""));
                    OnePassLogger.d(LogStringLookup.lookup(""), LogStringLookup.lookup(""), LogStringLookup.lookup(""));
                    // A null here usually means the key is wrong or the stored bytes were changed,
                    // since aesDecrypt returns null on any exception including bad padding.
                    return false;
                }

                byte[] decrypted2 = aesDecrypt(keyBytes, decrypted);

                if(decrypted2 == null) {
                    OnePassLogger.w(LogStringLookup.lookup(""), LogStringLookup.lookup(""), LogStringLookup.lookup(""));
                    OnePassLogger.d(LogStringLookup.lookup(""), LogStringLookup.lookup(""), LogStringLookup.lookup(""));
                    return false;
                }
                storedHash = Base64.encodeToString(decrypted2, Base64.NO_PADDING);
            } else {

                decrypted = aesDecrypt(keyBytes, saltBytes);

                if(decrypted == null) {
                    OnePassLogger.w(LogStringLookup.lookup(""), LogStringLookup.lookup(""), LogStringLookup.lookup(""));
                    OnePassLogger.d(LogStringLookup.lookup(""), LogStringLookup.lookup(""), LogStringLookup.lookup(""));
                    return false;
                }
                storedHash = Base64.encodeToString(decrypted, Base64.NO_PADDING);
            }
            OnePassLogger.i(LogStringLookup.lookup(""), LogStringLookup.lookup(""), LogStringLookup.lookup(""));
            if(storedHash == null || storedHash.equals("")) {
                OnePassLogger.w(LogStringLookup.lookup(""), LogStringLookup.lookup(""), LogStringLookup.lookup(""));
                OnePassLogger.d(LogStringLookup.lookup(""), LogStringLookup.lookup(""), LogStringLookup.lookup(""));
                return false;
            }
        } catch(Exception e) {

            OnePassLogger.e(LogStringLookup.lookup(""), LogStringLookup.lookup(""),LogStringLookup.lookup("") + e.getMessage());
            OnePassLogger.e(LogStringLookup.lookup(""), LogStringLookup.lookup(""), "");
            OnePassLogger.d(LogStringLookup.lookup(""), LogStringLookup.lookup(""), LogStringLookup.lookup(""));

            return false;
        }

        String encIv;
        String encEnrollData;
        String date2;
        try {
            // In the device-id mode encryptedData becomes the device-id hash of the credential and
            // the method returns true at this point, after the decryption steps above.
            if("".equals(addInfo.getString(""))) {
                encryptedData = hashCredentialWithDeviceId(credential, patternHash).getBytes();
                OnePassLogger.d(LogStringLookup.lookup(""), LogStringLookup.lookup(""), LogStringLookup.lookup(""));
                return true;
            }

            // Recomputes the hash the same way registration did, with fixed salts and the
            // decrypted secret, so for the correct pattern it matches storedHash character for
            // character (43 Base64 characters each).
            String inputHash = hashCredential(credential, patternHash);
            if(inputHash == null || inputHash.equals("")) {
                OnePassLogger.w(LogStringLookup.lookup(""), LogStringLookup.lookup(""), LogStringLookup.lookup(""));
                OnePassLogger.d(LogStringLookup.lookup(""), LogStringLookup.lookup(""), LogStringLookup.lookup(""));
                return false;
            }
            OnePassLogger.i(LogStringLookup.lookup(""), LogStringLookup.lookup(""), LogStringLookup.lookup(""));

            // 입력된 패턴의 해시가 저장된 값과 일치하는지 확인
            if(!inputHash.equals(storedHash)) {
                OnePassLogger.d(LogStringLookup.lookup(""), LogStringLookup.lookup(""), LogStringLookup.lookup(""));
                return false;
            }

            boolean usePinDefPattern = iv.equals(LogStringLookup.lookup(""));

            OnePassLogger.i(LogStringLookup.lookup(""), LogStringLookup.lookup(""),LogStringLookup.lookup("") + usePinDefPattern);
            // The double-layer mode, or a caller that passed flag false, returns the first
            // decryption as the payload: in the double-layer case that equals the once-encrypted
            // bytes produced at registration.
            if(usePinDefPattern || !flag) {
                encryptedData = decrypted;
                OnePassLogger.d(LogStringLookup.lookup(""), LogStringLookup.lookup(""), LogStringLookup.lookup(""));
                return true;
            }

            // Only the single-layer mode with flag set reaches this point: the stored verifier
            // gets one more encryption layer, the same secret is wrapped with RSA again, and the
            // record is saved under a new timestamp.
            encIv = Base64.encodeToString(aesEncrypt(keyBytes, saltBytes), Base64.NO_PADDING);
            OnePassLogger.i(LogStringLookup.lookup(""), LogStringLookup.lookup(""), LogStringLookup.lookup(""));
            // The payload handed back here is the stored verifier bytes as read, not the
            // re-encrypted ones.
            encryptedData = saltBytes;
            encEnrollData = rsaEncrypt(LogStringLookup.lookup(""), keyBytes);

            Date date = new Date();
            long share = date.getTime();
            SimpleDateFormat tf = new SimpleDateFormat(LogStringLookup.lookup(""));
            date2 = tf.format(share);
        } catch(Exception e) {

            OnePassLogger.e(LogStringLookup.lookup(""), LogStringLookup.lookup(""),LogStringLookup.lookup("") + e.getMessage());
            OnePassLogger.e(LogStringLookup.lookup(""), LogStringLookup.lookup(""), "");
            OnePassLogger.d(LogStringLookup.lookup(""), LogStringLookup.lookup(""), LogStringLookup.lookup(""));

            return false;
        }

        try {
            boolean resValue = false;
            // Same two record shapes as in verifyCredentials: the device-id mode stores the fixed
            // looked-up value, the other mode stores the new verifier text.
            if("".equals(addInfo.getString(""))) {
                PatternRecord patternEntryRecord = new PatternRecord(-1, keyID,
                        LogStringLookup.lookup(""),
                        encEnrollData, 0, date2,
                        LogStringLookup.lookup(""),
                        LogStringLookup.lookup(""),
                        LogStringLookup.lookup(""));
                resValue = patternStore.savePattern(patternEntryRecord);
            } else {
                PatternRecord patternEntryRecord = new PatternRecord(-1, keyID,
                        encIv,
                        encEnrollData, 0, date2,
                        LogStringLookup.lookup(""),
                        LogStringLookup.lookup(""),
                        LogStringLookup.lookup(""));
                resValue = patternStore.savePattern(patternEntryRecord);
            }
            // A failed save turns an already matched credential into a false result.
            if(!resValue) {

                OnePassLogger.w(LogStringLookup.lookup(""), LogStringLookup.lookup(""), LogStringLookup.lookup(""));
                OnePassLogger.d(LogStringLookup.lookup(""), LogStringLookup.lookup(""), LogStringLookup.lookup(""));
                return false;
            }

            OnePassLogger.i(LogStringLookup.lookup(""), LogStringLookup.lookup(""),LogStringLookup.lookup("") + encIv +LogStringLookup.lookup("") + encEnrollData + LogStringLookup.lookup("") + LogStringLookup.lookup(""));
        } catch(Exception e) {

            OnePassLogger.e(LogStringLookup.lookup(""), LogStringLookup.lookup(""),LogStringLookup.lookup("") + e.getMessage());
            OnePassLogger.d(LogStringLookup.lookup(""), LogStringLookup.lookup(""), LogStringLookup.lookup(""));
            return false;
        }

        OnePassLogger.d(LogStringLookup.lookup(""), LogStringLookup.lookup(""), LogStringLookup.lookup(""));
        return true;
    }

    private String hashPatternCredential(char[] setBioKey, String encKey, String iv, boolean flag) {
        // Rejects a null or empty credential and an empty secret, then delegates to
        // hashCredentialWithDeviceId; only the credential and the secret affect the result.
        // Exceptions thrown while hashing become null.
        OnePassLogger.d(LogStringLookup.lookup(""), LogStringLookup.lookup(""), LogStringLookup.lookup(""));
        if(setBioKey == null || setBioKey.length < 1) {
            OnePassLogger.w(LogStringLookup.lookup(""), LogStringLookup.lookup(""), LogStringLookup.lookup(""));
            OnePassLogger.d(LogStringLookup.lookup(""), LogStringLookup.lookup(""), LogStringLookup.lookup(""));
            return null;
        }

        if(encKey.equals("")) {
            OnePassLogger.w(LogStringLookup.lookup(""), LogStringLookup.lookup(""), LogStringLookup.lookup(""));
            OnePassLogger.d(LogStringLookup.lookup(""), LogStringLookup.lookup(""), LogStringLookup.lookup(""));
            return null;
        }

        try {
            String authHash = hashCredentialWithDeviceId(setBioKey, encKey);
            OnePassLogger.d(LogStringLookup.lookup(""), LogStringLookup.lookup(""), LogStringLookup.lookup(""));
            return authHash;
        } catch(Exception e) {

            OnePassLogger.e(LogStringLookup.lookup(""), LogStringLookup.lookup(""),LogStringLookup.lookup("")+e.getMessage());
            OnePassLogger.e(LogStringLookup.lookup(""), LogStringLookup.lookup(""), "");
            OnePassLogger.d(LogStringLookup.lookup(""), LogStringLookup.lookup(""), LogStringLookup.lookup(""));
            return null;
        }
    }

    // credential + salts + encKey + device id 를 이어붙여 해시한다.
    private String hashCredentialWithDeviceId(char[] setBioKey, String encKey) {
        // Like hashCredential but appends the Base64URL form of the device id as a fifth part,
        // which ties the hash to the device. The result is the 43-character Base64 SHA-256 text,
        // or an empty string when the concatenation is empty.
        String deviceIdStr = Base64URLHelper.encodeToString(CharArrayWiper.getDeviceId(context));
        char[] bioSalt1 = LogStringLookup.lookup("").toCharArray();
        char[] bioSalt2 = LogStringLookup.lookup("").toCharArray();
        char[] bioSalt3 = LogStringLookup.lookup("").toCharArray();
        char[] bioSalt4 = encKey.toCharArray();
        char[] bioSalt5 = deviceIdStr.toCharArray();

        char[] hashContext = new char[setBioKey.length + bioSalt1.length + bioSalt2.length
                + bioSalt3.length + bioSalt4.length + bioSalt5.length];

        System.arraycopy(setBioKey, 0, hashContext, 0, setBioKey.length);
        // Running offset into hashContext; after the last copy it equals the array length, so no
        // slot is left unfilled.
        int a = 0 + setBioKey.length;
        System.arraycopy(bioSalt1, 0, hashContext, a, bioSalt1.length);
        a += bioSalt1.length;
        System.arraycopy(bioSalt2, 0, hashContext, a, bioSalt2.length);
        a += bioSalt2.length;
        System.arraycopy(bioSalt3, 0, hashContext, a, bioSalt3.length);
        a += bioSalt3.length;
        System.arraycopy(bioSalt4, 0, hashContext, a, bioSalt4.length);
        a += bioSalt4.length;
        System.arraycopy(bioSalt5, 0, hashContext, a, bioSalt5.length);
        a += bioSalt5.length;
        byte[] chars = CharArrayWiper.toBytes(hashContext);
        new String(hashContext);
        // credential 의 해시값을 취한다.
        String authHash = this.getSHA256Hash(hashContext);
        // hashContext clear 초기화
        CharArrayWiper.wipe(hashContext);
        CharArrayWiper.wipe(chars);

        return authHash;
    }

    /**
     * Static helper that encrypts plain with the given key bytes, using an algorithm,
     * transformation and fixed IV that are all read from LogStringLookup. Returns null for null
     * inputs or any exception. The key length must be one the algorithm accepts; the 32-byte
     * secret from makeSR supplies 32 key bytes.
     */
    private static byte[] aesEncrypt(byte[] IvpIvMaterialData, byte[] plain) {

        OnePassLogger.d(LogStringLookup.lookup(""), LogStringLookup.lookup(""), LogStringLookup.lookup(""));
        if(IvpIvMaterialData == null || IvpIvMaterialData.equals("")) {
            OnePassLogger.w(LogStringLookup.lookup(""), LogStringLookup.lookup(""), LogStringLookup.lookup(""));
            OnePassLogger.d(LogStringLookup.lookup(""), LogStringLookup.lookup(""), LogStringLookup.lookup(""));
            return null;
        }

        if(plain == null || plain.equals("")) {
            OnePassLogger.w(LogStringLookup.lookup(""), LogStringLookup.lookup(""), LogStringLookup.lookup(""));
            OnePassLogger.d(LogStringLookup.lookup(""), LogStringLookup.lookup(""), LogStringLookup.lookup(""));
            return null;
        }

        byte[] filContext = null;
        try {
            SecretKeySpec eSKS = new SecretKeySpec(IvpIvMaterialData, LogStringLookup.lookup(""));
            Cipher encryptor = Cipher.getInstance(LogStringLookup.lookup(""));
            // The IV is built from a fixed string on each call, so equal key and plaintext give
            // equal ciphertext; aesDecrypt builds the same IV, and changing one side alone breaks
            // every stored verifier.
            encryptor.init(Cipher.ENCRYPT_MODE, eSKS, new IvParameterSpec(LogStringLookup.lookup("").getBytes()));

            filContext = encryptor.doFinal(plain);
        } catch(Exception e) {

            OnePassLogger.e(LogStringLookup.lookup(""), LogStringLookup.lookup(""),LogStringLookup.lookup("")+e.getMessage());
            OnePassLogger.e(LogStringLookup.lookup(""), LogStringLookup.lookup(""), "");
            OnePassLogger.d(LogStringLookup.lookup(""), LogStringLookup.lookup(""), LogStringLookup.lookup(""));
            return null;
        }

        if(filContext == null) {
            OnePassLogger.w(LogStringLookup.lookup(""), LogStringLookup.lookup(""), LogStringLookup.lookup(""));
        }

        OnePassLogger.d(LogStringLookup.lookup(""), LogStringLookup.lookup(""), LogStringLookup.lookup(""));
        return filContext;
    }

    /**
     * Mirror of aesEncrypt with the same key spec, transformation and fixed IV. Every failure
     * returns null, which verifyPattern treats as a failed check.
     */
    private byte[] aesDecrypt(byte[] IvpIvMaterialData, byte[] plain) {

        OnePassLogger.d(LogStringLookup.lookup(""), LogStringLookup.lookup(""), LogStringLookup.lookup(""));

        if(IvpIvMaterialData == null || IvpIvMaterialData.equals("")) {
            OnePassLogger.w(LogStringLookup.lookup(""), LogStringLookup.lookup(""), LogStringLookup.lookup(""));
            OnePassLogger.d(LogStringLookup.lookup(""), LogStringLookup.lookup(""), LogStringLookup.lookup(""));
            return null;
        }

        if(plain == null || plain.equals("")) {
            OnePassLogger.w(LogStringLookup.lookup(""), LogStringLookup.lookup(""), LogStringLookup.lookup(""));
            OnePassLogger.d(LogStringLookup.lookup(""), LogStringLookup.lookup(""), LogStringLookup.lookup(""));
            return null;
        }

        byte[] filContext = null;
        try {
            SecretKeySpec eSKS = new SecretKeySpec(IvpIvMaterialData, LogStringLookup.lookup(""));
            Cipher encryptor = Cipher.getInstance(LogStringLookup.lookup(""));
            encryptor.init(Cipher.DECRYPT_MODE, eSKS, new IvParameterSpec(LogStringLookup.lookup("").getBytes()));

            filContext = encryptor.doFinal(plain);
        } catch(BadPaddingException e) {

            OnePassLogger.e(LogStringLookup.lookup(""), LogStringLookup.lookup(""), LogStringLookup.lookup("")+ e.getMessage());
            OnePassLogger.e(LogStringLookup.lookup(""), LogStringLookup.lookup(""), "");
            OnePassLogger.d(LogStringLookup.lookup(""), LogStringLookup.lookup(""), LogStringLookup.lookup(""));
            return null;
        } catch(Exception e) {

            OnePassLogger.e(LogStringLookup.lookup(""), LogStringLookup.lookup(""),LogStringLookup.lookup("")+e.getMessage());
            OnePassLogger.e(LogStringLookup.lookup(""), LogStringLookup.lookup(""), "");
            OnePassLogger.d(LogStringLookup.lookup(""), LogStringLookup.lookup(""), LogStringLookup.lookup(""));
            return null;
        }

        if(filContext == null) {
            OnePassLogger.w(LogStringLookup.lookup(""), LogStringLookup.lookup(""), LogStringLookup.lookup(""));
        }

        OnePassLogger.d(LogStringLookup.lookup(""), LogStringLookup.lookup(""), LogStringLookup.lookup(""));
        return filContext;
    }

    /**
     * 등록된 정보 keyID로 검색된 정보 초기화 하는 메소드
     */
    public void init() {
        // Passes the current keyID to the store's validatePattern; setKeyID must run first or the
        // empty default name is used.
        OnePassLogger.d(LogStringLookup.lookup(""), LogStringLookup.lookup(""), LogStringLookup.lookup(""));
        patternStore.validatePattern(keyID);
        OnePassLogger.d(LogStringLookup.lookup(""), LogStringLookup.lookup(""), LogStringLookup.lookup(""));
    }

    /**
     * Deletes by store index rather than by keyID, so it can remove a record whatever name it is
     * stored under.
     */
    public void init(int idx) {
        OnePassLogger.d(LogStringLookup.lookup(""), LogStringLookup.lookup(""), LogStringLookup.lookup(""));
        OnePassLogger.i(LogStringLookup.lookup(""), LogStringLookup.lookup(""),LogStringLookup.lookup("")+idx);

        patternStore.deletePattern(idx);

        OnePassLogger.d(LogStringLookup.lookup(""), LogStringLookup.lookup(""), LogStringLookup.lookup(""));
    }

    /**
     * 등록된 정보와 key pair를 모두 삭제하는 메소드
     */
    public void initAll() {

        // The store is cleared before the key entry is deleted; both run in one try, so if
        // clearAll throws, the key pair is kept.
        OnePassLogger.d(LogStringLookup.lookup(""), LogStringLookup.lookup(""), LogStringLookup.lookup(""));
        try {

            patternStore.clearAll();
            deleteKeyEntry();
        } catch(Exception e) {

            OnePassLogger.e(LogStringLookup.lookup(""), LogStringLookup.lookup(""),LogStringLookup.lookup("")+ e.getMessage());
        }

        OnePassLogger.d(LogStringLookup.lookup(""), LogStringLookup.lookup(""), LogStringLookup.lookup(""));
    }

    /**
     * True only when the state equals 1, a record exists for keyID and the alias list is
     * non-empty. getRegistrationState returns 1, so the outcome rests on the other two checks, and
     * any keystore alias satisfies the list check, not just the one hasKeyAlias looks for.
     */
    public boolean isRegistered() {

        OnePassLogger.d(LogStringLookup.lookup(""), LogStringLookup.lookup(""), LogStringLookup.lookup(""));
        int state = getRegistrationState();
        boolean registered = true;
        if(state != 1 || !patternStore.hasPatternName(keyID) || keyAliases.size() <= 0) {
            registered = false;
        }
        OnePassLogger.i(LogStringLookup.lookup(""), LogStringLookup.lookup(""), LogStringLookup.lookup("") + registered);
        OnePassLogger.d(LogStringLookup.lookup(""), LogStringLookup.lookup(""), LogStringLookup.lookup(""));
        return registered;
    }

    /**
     * Hands the index and the current keyID to the store's updatePattern; keyID must already be
     * set to the target name.
     */
    public void migrationKeyID(int index) {

        OnePassLogger.d(LogStringLookup.lookup(""), LogStringLookup.lookup(""), LogStringLookup.lookup(""));
        OnePassLogger.i(LogStringLookup.lookup(""), LogStringLookup.lookup(""), LogStringLookup.lookup("") + index);
        patternStore.updatePattern(index, keyID);
        OnePassLogger.d(LogStringLookup.lookup(""), LogStringLookup.lookup(""), LogStringLookup.lookup(""));
    }

    /**
     * keyID 설정 메소드
     * @param userID user의 id
     */
    public void setKeyID(String userID) {

        // Null or empty input is ignored and keeps the previous keyID, so a failed set leaves
        // lookups on the old name.
        OnePassLogger.d(LogStringLookup.lookup(""), LogStringLookup.lookup(""), LogStringLookup.lookup(""));
        if(userID == null || userID.isEmpty()) {
            OnePassLogger.w(LogStringLookup.lookup(""), LogStringLookup.lookup(""), LogStringLookup.lookup(""));
            OnePassLogger.d(LogStringLookup.lookup(""), LogStringLookup.lookup(""), LogStringLookup.lookup(""));
            return;
        }
        OnePassLogger.i(LogStringLookup.lookup(""), LogStringLookup.lookup(""),LogStringLookup.lookup("")+userID);
        keyID = userID;

        OnePassLogger.d(LogStringLookup.lookup(""), LogStringLookup.lookup(""), LogStringLookup.lookup(""));
    }

    /**
     * index 값 설정
     * @param index 음수가 아닌 index 값
     */
    public void setKeyIndex(int index) {

        // Negative indexes are rejected with a warning and the previous value is kept.
        OnePassLogger.d(LogStringLookup.lookup(""), LogStringLookup.lookup(""), LogStringLookup.lookup(""));
        if (index < 0) {
            OnePassLogger.w(LogStringLookup.lookup(""), LogStringLookup.lookup(""), LogStringLookup.lookup("")+ index);
            OnePassLogger.d(LogStringLookup.lookup(""), LogStringLookup.lookup(""), LogStringLookup.lookup(""));
            return;
        }

        OnePassLogger.i(LogStringLookup.lookup(""), LogStringLookup.lookup(""), LogStringLookup.lookup("")+index);
        keyIndex = index;

        OnePassLogger.d(LogStringLookup.lookup(""), LogStringLookup.lookup(""), LogStringLookup.lookup(""));
    }

    /**
     * Lets callers open or close the latch that sendCancel and sendTryCnt check before notifying.
     */
    public void setSendResult(boolean send) {

        OnePassLogger.d(LogStringLookup.lookup(""), LogStringLookup.lookup(""), LogStringLookup.lookup(""));
        OnePassLogger.i(LogStringLookup.lookup(""), LogStringLookup.lookup(""), LogStringLookup.lookup("") + send);
        sendResult = send;
        OnePassLogger.d(LogStringLookup.lookup(""), LogStringLookup.lookup(""), LogStringLookup.lookup(""));
    }

    public boolean isSendResult() {

        OnePassLogger.d(LogStringLookup.lookup(""), LogStringLookup.lookup(""), LogStringLookup.lookup(""));
        OnePassLogger.i(LogStringLookup.lookup(""), LogStringLookup.lookup(""), LogStringLookup.lookup("") + sendResult);
        OnePassLogger.d(LogStringLookup.lookup(""), LogStringLookup.lookup(""), LogStringLookup.lookup(""));
        return sendResult;
    }

    /**
     * Stores the caller's array itself, not a copy; the log records the previous value before it
     * is replaced, and a later clearBiodata overwrites the caller's array.
     */
    public void setBiodata(byte[] data) {

        OnePassLogger.d(LogStringLookup.lookup(""), LogStringLookup.lookup(""), LogStringLookup.lookup(""));
        OnePassLogger.i(LogStringLookup.lookup(""), LogStringLookup.lookup(""), LogStringLookup.lookup("")+biodata);
        this.biodata = data;
        OnePassLogger.d(LogStringLookup.lookup(""), LogStringLookup.lookup(""), LogStringLookup.lookup(""));
    }

    /**
     * @return biodata 값(생체인증 정보)
     */
    public byte[] getBiodata() {
        // Returns the internal array; writes by the caller change the manager's copy.
        OnePassLogger.i(LogStringLookup.lookup(""), LogStringLookup.lookup(""), LogStringLookup.lookup("") + biodata);
        return biodata;
    }

    /**
     * @return 패턴인증 결과에 대한 메시지
     */
    public String getMessage() {
        // Empty after a successful register or local auth, and the helper's failure text after a
        // failed one.
        OnePassLogger.i(LogStringLookup.lookup(""), LogStringLookup.lookup(""), LogStringLookup.lookup("") + message);
        return message;
    }

    /**
     * @return 패턴인증 실패 횟수
     */
    public int getWrongCount() {
        OnePassLogger.i(LogStringLookup.lookup(""), LogStringLookup.lookup(""), LogStringLookup.lookup("") + wrongCount);

        return wrongCount;
    }

    /**
     * Negative counts are rejected and the previous count is kept; sendCancel compares this value
     * with the design's maximum.
     */
    public void setWrongCount(int wrongCount) {

        OnePassLogger.d(LogStringLookup.lookup(""), LogStringLookup.lookup(""), LogStringLookup.lookup(""));
        if(wrongCount < 0) {
            OnePassLogger.w(LogStringLookup.lookup(""), LogStringLookup.lookup(""), LogStringLookup.lookup("")+wrongCount);
            OnePassLogger.d(LogStringLookup.lookup(""), LogStringLookup.lookup(""), LogStringLookup.lookup(""));
            return;
        }
        OnePassLogger.i(LogStringLookup.lookup(""), LogStringLookup.lookup(""), LogStringLookup.lookup("")+wrongCount);
        this.wrongCount = wrongCount;

        OnePassLogger.d(LogStringLookup.lookup(""), LogStringLookup.lookup(""), LogStringLookup.lookup(""));
    }

    private void loadAliases() {

        // Replaces the list with a new one instead of clearing it, so code holding the old list
        // reference does not see the update.
        OnePassLogger.d(LogStringLookup.lookup(""), LogStringLookup.lookup(""), LogStringLookup.lookup(""));
        // 키스토어에 등록된 별칭 로딩
        keyAliases = new ArrayList<>();
        try {
            Enumeration<String> aliases = keyStore.aliases();

            while(aliases.hasMoreElements()) {
                keyAliases.add(aliases.nextElement());
            }
        } catch(Exception e) {

            OnePassLogger.e(LogStringLookup.lookup(""), LogStringLookup.lookup(""),LogStringLookup.lookup("")+e.getMessage());

        }

        OnePassLogger.d(LogStringLookup.lookup(""), LogStringLookup.lookup(""), LogStringLookup.lookup(""));
    }

    /**
     * Accepts any value; the request methods also overwrite it with their own mode constants.
     */
    public void setMode(int mode) {

        OnePassLogger.d(LogStringLookup.lookup(""), LogStringLookup.lookup(""), LogStringLookup.lookup(""));
        OnePassLogger.i(LogStringLookup.lookup(""), LogStringLookup.lookup(""), LogStringLookup.lookup("") + mode);
        this.mode = mode;
        OnePassLogger.d(LogStringLookup.lookup(""), LogStringLookup.lookup(""), LogStringLookup.lookup(""));
    }

    public int getMode() {
        return mode;
    }

    //application에서 생체정보인증 완료 시 callback 받을 interface 등록
    public void setAuthenPattern(PatternResultListener bioResult) {

        // A null listener is ignored and the previous one stays registered; if none was ever set,
        // callbacks throw inside the callers' catch blocks.
        OnePassLogger.d(LogStringLookup.lookup(""), LogStringLookup.lookup(""), LogStringLookup.lookup(""));
        if(bioResult == null) {
            OnePassLogger.w(LogStringLookup.lookup(""), LogStringLookup.lookup(""), LogStringLookup.lookup(""));
            OnePassLogger.d(LogStringLookup.lookup(""), LogStringLookup.lookup(""), LogStringLookup.lookup(""));
            return;
        }
        authenPatternResult = bioResult;

        OnePassLogger.d(LogStringLookup.lookup(""), LogStringLookup.lookup(""), LogStringLookup.lookup(""));
    }

    /**
     * Returns the listener even when it is null, after logging a warning.
     */
    public PatternResultListener getiAuthenPatternResult() {
        if(authenPatternResult == null) {
            OnePassLogger.w(LogStringLookup.lookup(""), LogStringLookup.lookup(""), LogStringLookup.lookup(""));
        }

        return authenPatternResult;
    }

    /**
     * Writes the static field, so the helper is shared by every caller of this class.
     */
    public void setPatternDlgSDKHelper(PatternDlgHelper mHelper) {

        OnePassLogger.d(LogStringLookup.lookup(""), LogStringLookup.lookup(""), LogStringLookup.lookup(""));
        patternDlgHelper = mHelper;

        OnePassLogger.d(LogStringLookup.lookup(""), LogStringLookup.lookup(""), LogStringLookup.lookup(""));
    }

    public void setAuthenPatternHandler(Handler handler){
        authenPatternHandler = handler;
    }

    /**
     * Stores the bundle reference, not a copy; reqChange later writes entries into it, so the
     * caller's bundle is changed too.
     */
    public void setAddInfo(Bundle info) {

        OnePassLogger.d(LogStringLookup.lookup(""), LogStringLookup.lookup(""), LogStringLookup.lookup(""));
        OnePassLogger.i(LogStringLookup.lookup(""), LogStringLookup.lookup(""), LogStringLookup.lookup("") + info);
        this.addInfo = info;
        OnePassLogger.d(LogStringLookup.lookup(""), LogStringLookup.lookup(""), LogStringLookup.lookup(""));
    }

    /**
     * 입력받은 credential로 패턴을 등록하고 결과를 callback으로 전달하는 메소드.
     *
     * @param setBioKey 입력받은 credential(char array)
     * @return 성공 true 실패 false
     */
    public boolean reqRegister(char[] setBioKey) {

        // Local registration that reports through the listener instead of the server. It obtains
        // or creates the wrapped secret, lets verifyCredentials save the verifier, then passes the
        // payload to patternResult with MODE_REGIST. The listener's boolean decides the final
        // result, message and sendResult.
        OnePassLogger.d(LogStringLookup.lookup(""), LogStringLookup.lookup(""), LogStringLookup.lookup(""));
        StringBuffer secretKey = new StringBuffer();
        StringBuffer encryptedKey = new StringBuffer();
        OnePassLogger.i(LogStringLookup.lookup(""), LogStringLookup.lookup(""), LogStringLookup.lookup(""));
        // Set before validation so the latch is closed while registration runs; every failure path
        // reopens it.
        sendResult = true;

        if(setBioKey == null || setBioKey.length <= 0) {

            OnePassLogger.i(LogStringLookup.lookup(""), LogStringLookup.lookup(""), LogStringLookup.lookup(""));
            sendResult = false;
            OnePassLogger.d(LogStringLookup.lookup(""), LogStringLookup.lookup(""), LogStringLookup.lookup(""));
            return false;
        }

        OnePassLogger.i(LogStringLookup.lookup(""), LogStringLookup.lookup(""),LogStringLookup.lookup("") + setBioKey);

        PatternRecord rec = patternStore.getPatternByName(keyID);
        boolean bFindKey = hasKeyAlias();

        if(rec == null || !bFindKey) {	//등록된 정보가 없을 때 (최초 등록 해야함)

            try {
                if(!bFindKey && !createNewKeys()) {
                    sendResult = false;

                    OnePassLogger.w(LogStringLookup.lookup(""), LogStringLookup.lookup(""), "");
                    OnePassLogger.d(LogStringLookup.lookup(""), LogStringLookup.lookup(""), LogStringLookup.lookup(""));
                    return false;
                }
            } catch(Exception e) {

                OnePassLogger.e(LogStringLookup.lookup(""), LogStringLookup.lookup(""), LogStringLookup.lookup("")+e.getMessage());
                OnePassLogger.e(LogStringLookup.lookup(""), LogStringLookup.lookup(""), "");
                OnePassLogger.d(LogStringLookup.lookup(""), LogStringLookup.lookup(""), LogStringLookup.lookup(""));
                return false;
            }

            // New random secret; the wrapped form below is what verifyCredentials stores, so the
            // plain secret is never written to the store.
            secretKey = makeSR();		// generate Secure Random Seed value

            if(secretKey == null) {

                OnePassLogger.e(LogStringLookup.lookup(""), LogStringLookup.lookup(""), "");

                OnePassLogger.d(LogStringLookup.lookup(""), LogStringLookup.lookup(""), LogStringLookup.lookup(""));
                return false;
            }

            byte[] enrollData = Base64.decode(secretKey.toString(), Base64.NO_PADDING);
            String encryptedBioKey = rsaEncrypt(LogStringLookup.lookup(""), enrollData);	//RSA encrypt

            if(encryptedBioKey == null || encryptedBioKey.equals("")) {
                sendResult = false;

                OnePassLogger.w(LogStringLookup.lookup(""), LogStringLookup.lookup(""), LogStringLookup.lookup(""));

                OnePassLogger.d(LogStringLookup.lookup(""), LogStringLookup.lookup(""), LogStringLookup.lookup(""));
                return false;
            }

            OnePassLogger.i(LogStringLookup.lookup(""), LogStringLookup.lookup(""),LogStringLookup.lookup(""));

            encryptedKey.setLength(0);
            encryptedKey.append(encryptedBioKey);
        } else {	//등록된 정보가 있으면 저장된 키를 복호화한다.
            String findData = rec.getSr();
            encryptedKey.setLength(0);
            encryptedKey.append(findData);
            String decryptedKey = rsaDecrypt(LogStringLookup.lookup(""), encryptedKey.toString());
            secretKey.setLength(0);
            secretKey.append(decryptedKey);

            // Called after the wrapped value has been copied into encryptedKey.
            rec.scrub();
        }

        //bioKey Verify (검증)
        boolean verified = verifyCredentials(setBioKey, secretKey.toString(), encryptedKey.toString());
        if(!verified) {
            sendResult = false;
            OnePassLogger.w(LogStringLookup.lookup(""), LogStringLookup.lookup(""), LogStringLookup.lookup(""));

            OnePassLogger.d(LogStringLookup.lookup(""), LogStringLookup.lookup(""), LogStringLookup.lookup(""));

            return false;
        }
        biodata = encryptedData;

        try {
            String encodedData = Base64.encodeToString(biodata, Base64.NO_PADDING);

            OnePassLogger.i(LogStringLookup.lookup(""), LogStringLookup.lookup(""),LogStringLookup.lookup("")+ encodedData.length());

            if(notifyEnabled) {
                // The listener's return value replaces verified. Example: verification succeeds
                // but the listener returns false, so message becomes the helper's failure text,
                // sendResult becomes false and the method returns false. If the listener throws,
                // verified keeps its true value.
                verified = authenPatternResult.patternResult(MODE_REGIST, encryptedData,
                        (short)-1, null);
            }

        } catch(Exception e) {

            OnePassLogger.e(LogStringLookup.lookup(""), LogStringLookup.lookup(""),LogStringLookup.lookup("")+ e.getMessage());

        }

        int i = 0;
        try {

            // Overwrites the secret and wrapped-secret buffers in place once the payload has been
            // handed over.
            for(i = 0; i < secretKey.length()-1; i++) {
                secretKey.setCharAt(i, (char)0x41);
            }
            for(i = 0; i < encryptedKey.length()-1; i++) {
                encryptedKey.setCharAt(i, (char)0x41);
            }
            encryptedData = null;
        } catch(Exception e) {

            OnePassLogger.e(LogStringLookup.lookup(""), LogStringLookup.lookup(""),LogStringLookup.lookup("")+ e.getMessage());
        }
        if(!verified) {
            sendResult = false;
            OnePassLogger.e(LogStringLookup.lookup(""), LogStringLookup.lookup(""), "");
            message = patternHelper.getFailureMessage();
        }

        if(verified) {
            message = "";
        }

        encryptedData = null;
        // The latch ends equal to the returned result, so a successful registration blocks a later
        // cancel or over-count callback.
        sendResult = verified;
        OnePassLogger.i(LogStringLookup.lookup(""), LogStringLookup.lookup(""), LogStringLookup.lookup("") + sendResult);

        OnePassLogger.d(LogStringLookup.lookup(""), LogStringLookup.lookup(""), LogStringLookup.lookup(""));
        return verified;
    }

    private boolean hasKeyAlias() {

        OnePassLogger.d(LogStringLookup.lookup(""), LogStringLookup.lookup(""), LogStringLookup.lookup(""));
        // Checks the alias snapshot, not the keystore, so it is only current after loadAliases has
        // run.
        boolean result = keyAliases.contains(LogStringLookup.lookup(""));

        OnePassLogger.i(LogStringLookup.lookup(""), LogStringLookup.lookup(""),LogStringLookup.lookup("")+ result);
        OnePassLogger.d(LogStringLookup.lookup(""), LogStringLookup.lookup(""), LogStringLookup.lookup(""));

        return result;
    }

    /**
     * 패턴정보 등록 요청
     * @param requestData 등록 요청 데이터
     * @param handler 결과를 받을 handler
     */
    public void registration(byte[] requestData, Handler handler) {

        // Sends the payload Base64URL-encoded with three addInfo entries under STATUS_REG; the
        // reply goes to the given handler. addInfo must be set, since its reads are not guarded.
        OnePassLogger.d(LogStringLookup.lookup(""), LogStringLookup.lookup(""), LogStringLookup.lookup(""));
        mode = MODE_REGIST;
        this.requestData = requestData;

        PatternProcessor sender = new PatternProcessor(context);
        sender.setResultHandler(handler);
        sender.register(Base64URLHelper.encodeToString(requestData), addInfo.getString(""),
                addInfo.getString(""), addInfo.getString(""), STATUS_REG);

        OnePassLogger.d(LogStringLookup.lookup(""), LogStringLookup.lookup(""), LogStringLookup.lookup(""));
    }

    /**
     * 패턴정보 해지 요청
     */
    public void deregistration() {

        // Sends a deregistration with three addInfo entries; the reply goes to callbackHandler
        // under STATUS_DEREG.
        OnePassLogger.d(LogStringLookup.lookup(""), LogStringLookup.lookup(""), LogStringLookup.lookup(""));
        mode = MODE_DEREG;

        PatternProcessor sender = new PatternProcessor(context);
        sender.setResultHandler(callbackHandler);
        sender.deregister(addInfo.getString(""), addInfo.getString(""),
                addInfo.getString(""), STATUS_DEREG);

        OnePassLogger.d(LogStringLookup.lookup(""), LogStringLookup.lookup(""), LogStringLookup.lookup(""));
    }

    /**
     * 인증 요청
     * @param requestData 인증 요청 데이터
     * @param handler 결과를 받을 handler
     */
    public void authentication(byte[] requestData, Handler handler) {

        // Sends the payload Base64URL-encoded with four addInfo entries under STATUS_AUTH; the
        // given handler receives the reply.
        OnePassLogger.d(LogStringLookup.lookup(""), LogStringLookup.lookup(""), LogStringLookup.lookup(""));
        this.requestData = requestData;
        mode = MODE_AUTH;

        PatternProcessor sender = new PatternProcessor(context);
        sender.setResultHandler(handler);
        sender.authenticate(Base64URLHelper.encodeToString(requestData), addInfo.getString(""),
                addInfo.getString(""), addInfo.getString(""), addInfo.getString(""), STATUS_AUTH);

        OnePassLogger.d(LogStringLookup.lookup(""), LogStringLookup.lookup(""), LogStringLookup.lookup(""));
    }

    /**
     * Always returns 1, the value isRegistered accepts as registered.
     */
    int getRegistrationState()  {
        return 1;
    }

    /**
     * 캔슬이벤트 발생 시 결과를 callback으로 전달하는 메소드.
     */
    public void sendCancel() {

        // Reports USER_CANCEL only while no result has been delivered and the wrong count differs
        // from the design maximum. Example: maximum 5 and 2 wrong tries gives a cancel callback
        // and closes the latch; 5 wrong tries sends nothing, leaving sendTryCnt to report
        // OVER_COUNT.
        OnePassLogger.d(LogStringLookup.lookup(""), LogStringLookup.lookup(""), LogStringLookup.lookup(""));
        OnePassLogger.i(LogStringLookup.lookup(""), LogStringLookup.lookup(""),LogStringLookup.lookup("")+ sendResult);

        try {
            if(!sendResult) {
                OnePassLogger.i(LogStringLookup.lookup(""), LogStringLookup.lookup(""),LogStringLookup.lookup("")+ getWrongCount()+LogStringLookup.lookup("")+patternDesign.getMaxWrongCnt());
                if(getWrongCount() != patternDesign.getMaxWrongCnt()) {
                    if(notifyEnabled) {
                        authenPatternResult.patternResult(USER_CANCEL, null,
                                (short)-1, null);
                    }
                    // Skipped when the callback throws, for example with no listener set, so the
                    // latch stays open in that case.
                    sendResult = true;
                }
            }
        } catch(Exception e) {

            OnePassLogger.e(LogStringLookup.lookup(""), LogStringLookup.lookup(""),LogStringLookup.lookup("")+ e.getMessage());
        }

        OnePassLogger.d(LogStringLookup.lookup(""), LogStringLookup.lookup(""), LogStringLookup.lookup(""));
    }

    /**
     * Sends OVER_COUNT with the bundle while the latch is open, then closes it. A throwing
     * callback skips the close, so a later call can try again.
     */
    public void sendTryCnt(Bundle bundle) {

        OnePassLogger.d(LogStringLookup.lookup(""), LogStringLookup.lookup(""), LogStringLookup.lookup(""));
        OnePassLogger.i(LogStringLookup.lookup(""), LogStringLookup.lookup(""), LogStringLookup.lookup("") + bundle);
        OnePassLogger.i(LogStringLookup.lookup(""), LogStringLookup.lookup(""), LogStringLookup.lookup("") + sendResult);

        try {
            if(!sendResult && notifyEnabled) {
                authenPatternResult.patternResult(OVER_COUNT, null, (short)-1, bundle);
            }
            sendResult = true;
        } catch(Exception e) {

            OnePassLogger.e(LogStringLookup.lookup(""), LogStringLookup.lookup(""), LogStringLookup.lookup("") + e.getMessage());
        }

        OnePassLogger.d(LogStringLookup.lookup(""), LogStringLookup.lookup(""), LogStringLookup.lookup(""));
    }

    /**
     * addInfo에 저장된 변경 데이터로 생체정보를 변경하고,
     * 성공하면 변경 확인을 요청하고 실패하면 handler로 결과를 보내는 메소드.
     */
    final void handleChangeBioResult() {

        // Runs the second step of a change: passes the bytes of two addInfo strings to the dialog
        // helper's changeBioInfo. On 0 it asks the server to confirm; otherwise it maps the code
        // to a failure number and posts it to authenPatternHandler. Both strings must be present,
        // since getBytes is called on them unchecked.
        OnePassLogger.d(LogStringLookup.lookup(""), LogStringLookup.lookup(""), LogStringLookup.lookup(""));
        String cipherData = this.addInfo.getString(LogStringLookup.lookup(""));
        String cipherEncData = this.addInfo.getString(LogStringLookup.lookup(""));

        int result = patternDlgHelper.changeBioInfo(cipherData.getBytes(), cipherEncData.getBytes(), "", this.addInfo.getString(""),
                context);

        OnePassLogger.i(LogStringLookup.lookup(""), LogStringLookup.lookup(""), LogStringLookup.lookup("")+result);
        if(result == 0) {
            sendChangeConfirm();
            return;
        }

        // Default failure code for any non-zero result that is not -1 or -2.
        int lastResult = 2;
        // Example: a result of -2 sends the text 256 and -1 sends 257; any other non-zero result
        // sends 2.
        switch(result) {
            case -1 : {
                lastResult = 257;
            }	break;

            case -2 : {
                lastResult = 256;
            }	break;

            default : break;
        }

        Bundle data = new Bundle();
        Message msg = new Message();

        data.putString("", ""+lastResult);

        data.putBoolean("",false);
        msg.setData(data);
        // Uses the change-confirm status so the receiving handler treats this as the end of the
        // change flow, with the boolean entry set to false.
        msg.what = STATUS_CHANGE_CONFIRM;

        authenPatternHandler.obtainMessage();
        authenPatternHandler.sendMessage(msg);
        OnePassLogger.d(LogStringLookup.lookup(""), LogStringLookup.lookup(""), LogStringLookup.lookup(""));
    }

    /**
     * 변경할 credential로 변경 요청을 보내는 메소드.
     * @param change 기존 credential
     * @param afterChange 변경 요청에 실어 보낼 값
     * @param afterChange2 신규 credential
     * @param extraInfo 추가 정보
     */
    public void reqChange(char[] change, String afterChange, char[] afterChange2, String extraInfo) {

        // Starts a change. It gets the secret, then its wrapped form, hashes the new credential
        // with the device id, records the inputs in addInfo for the later steps, and sends the
        // change request. The two helpers return null on failure; that is not checked here, so
        // such a failure surfaces as an exception from computeHash.
        OnePassLogger.d(LogStringLookup.lookup(""), LogStringLookup.lookup(""), LogStringLookup.lookup(""));
        sendResult = true;

        // Must run before loadEncryptedKeyBuffer: with no record, it creates the key pair and a
        // new secret, and loadEncryptedKeyBuffer then finds the alias and wraps that same secret.
        StringBuffer secretKey = prepareKeyBuffer();
        StringBuffer getbuf = loadEncryptedKeyBuffer(secretKey);
        String verifyKey = computeHash(afterChange2, secretKey, getbuf);

        // These entries carry the new value, verify key, old credential, secret and wrapped secret
        // into handleChangeBioResult and the server replies; the old credential char array is
        // stored by reference.
        addInfo.putString(LogStringLookup.lookup(""), afterChange);
        addInfo.putString(LogStringLookup.lookup(""), verifyKey);
        addInfo.putCharArray(LogStringLookup.lookup(""), change);
        addInfo.putString(LogStringLookup.lookup(""), secretKey.toString());
        addInfo.putString(LogStringLookup.lookup(""), getbuf.toString());

        sendChangeRequest(afterChange.getBytes(), verifyKey.getBytes(), extraInfo);

        OnePassLogger.d(LogStringLookup.lookup(""), LogStringLookup.lookup(""), LogStringLookup.lookup(""));
    }

    public void reqChangeVerify(char[] credential, String extraInfo) {

        OnePassLogger.d(LogStringLookup.lookup(""), LogStringLookup.lookup(""), LogStringLookup.lookup(""));
        // Returns silently when no record exists or hashing fails, so no verify request is sent
        // and no result is reported.
        String authHash = loadBioAuthHash(credential);
        if (authHash == null) {
            return;
        }

        PatternProcessor sender = new PatternProcessor(context);
        sender.setResultHandler(callbackHandler);
        // The hash text bytes are Base64URL-encoded and sent with extraInfo and four addInfo
        // entries under STATUS_CHANGE_VERIFY; the reply goes to callbackHandler.
        sender.changeVerify(addInfo.getString(""), addInfo.getString(""), Base64URLHelper.encodeToString(authHash.getBytes()), extraInfo,
                addInfo.getString(""), addInfo.getString(""), STATUS_CHANGE_VERIFY);

        OnePassLogger.d(LogStringLookup.lookup(""), LogStringLookup.lookup(""), LogStringLookup.lookup(""));
    }

    /**
     * 신규 credential의 해시를 계산하는 메소드
     * @param afterChange2 신규 패턴 credential
     * @param secretKey 복호화된 secretKey
     * @param getbuf RSA로 암호화된 secretKey
     * @return 성공 계산된 문자열 실패 null
     */
    private String computeHash(char[] afterChange2, StringBuffer secretKey, StringBuffer getbuf) {

        // Logs its inputs, then delegates to hashCredentialChecked with the two buffers' text; a
        // null buffer throws when its text is read.
        OnePassLogger.d(LogStringLookup.lookup(""), LogStringLookup.lookup(""), LogStringLookup.lookup(""));
        OnePassLogger.i(LogStringLookup.lookup(""), LogStringLookup.lookup(""),LogStringLookup.lookup("") + afterChange2);

        OnePassLogger.i(LogStringLookup.lookup(""), LogStringLookup.lookup(""),LogStringLookup.lookup(""));

        OnePassLogger.i(LogStringLookup.lookup(""), LogStringLookup.lookup(""),LogStringLookup.lookup("") + getbuf);

        OnePassLogger.d(LogStringLookup.lookup(""), LogStringLookup.lookup(""), LogStringLookup.lookup(""));
        return hashCredentialChecked(afterChange2, secretKey.toString(), getbuf.toString());
    }

    /**
     * Rejects a null or empty credential and an empty secret or wrapped secret. The wrapped secret
     * is only checked, not mixed in: the result is the device-id hash of the credential under the
     * secret, or null if hashing throws.
     */
    private String hashCredentialChecked(char[] afterChange2, String secretKey, String getbuf) {

        OnePassLogger.d(LogStringLookup.lookup(""), LogStringLookup.lookup(""), LogStringLookup.lookup(""));
        if(afterChange2 == null || afterChange2.length <= 0) {
            OnePassLogger.e(LogStringLookup.lookup(""), LogStringLookup.lookup(""), LogStringLookup.lookup(""));
            OnePassLogger.d(LogStringLookup.lookup(""), LogStringLookup.lookup(""), LogStringLookup.lookup(""));
            return null;
        }

        if(secretKey.equals("")) {
            OnePassLogger.e(LogStringLookup.lookup(""), LogStringLookup.lookup(""), LogStringLookup.lookup(""));
            OnePassLogger.d(LogStringLookup.lookup(""), LogStringLookup.lookup(""), LogStringLookup.lookup(""));
            return null;
        }

        if(getbuf.equals("")) {
            OnePassLogger.e(LogStringLookup.lookup(""), LogStringLookup.lookup(""), LogStringLookup.lookup(""));
            OnePassLogger.d(LogStringLookup.lookup(""), LogStringLookup.lookup(""), LogStringLookup.lookup(""));
            return null;
        }

        try {
            OnePassLogger.d(LogStringLookup.lookup(""), LogStringLookup.lookup(""), LogStringLookup.lookup(""));
            return hashCredentialWithDeviceId(afterChange2, secretKey);
        } catch(Exception e) {

            OnePassLogger.e(LogStringLookup.lookup(""), LogStringLookup.lookup(""),LogStringLookup.lookup("")+e.getMessage());
            OnePassLogger.e(LogStringLookup.lookup(""), LogStringLookup.lookup(""), "");
            OnePassLogger.d(LogStringLookup.lookup(""), LogStringLookup.lookup(""), LogStringLookup.lookup(""));
            return null;
        }

    }

    /**
     * 저장된 secretKey를 복호화하거나, 없으면 새로 생성하는 메소드.
     * @return 성공 secretKey 실패 null
     */
    private StringBuffer prepareKeyBuffer() {

        // Returns the secret as Base64 text: with no record or no key it creates the key pair if
        // needed and returns a new 43-character random secret; with both present it returns the
        // RSA-unwrapped stored secret. Returns null when key creation or makeSR fails.
        OnePassLogger.d(LogStringLookup.lookup(""), LogStringLookup.lookup(""), LogStringLookup.lookup(""));
        StringBuffer secretKey = new StringBuffer();
        StringBuffer getbuf = new StringBuffer();

        PatternRecord rec = patternStore.getPatternByName(keyID);
        boolean bFindKey = hasKeyAlias();
        OnePassLogger.i(LogStringLookup.lookup(""), LogStringLookup.lookup(""), LogStringLookup.lookup("") + bFindKey);

        if(rec == null || !bFindKey) {
            try {
                if(!bFindKey && !createNewKeys()) {
                    sendResult = false;
                    OnePassLogger.e(LogStringLookup.lookup(""), LogStringLookup.lookup(""), "");
                    OnePassLogger.d(LogStringLookup.lookup(""), LogStringLookup.lookup(""), LogStringLookup.lookup(""));
                    return null;
                }
            } catch(Exception e) {

                OnePassLogger.e(LogStringLookup.lookup(""), LogStringLookup.lookup(""),LogStringLookup.lookup("")+e.getMessage());
                OnePassLogger.e(LogStringLookup.lookup(""), LogStringLookup.lookup(""), "");
                OnePassLogger.d(LogStringLookup.lookup(""), LogStringLookup.lookup(""), LogStringLookup.lookup(""));
                return null;
            }
            secretKey = makeSR();

            if(secretKey == null) {
                OnePassLogger.e(LogStringLookup.lookup(""), LogStringLookup.lookup(""), "");

                OnePassLogger.d(LogStringLookup.lookup(""), LogStringLookup.lookup(""), LogStringLookup.lookup(""));
                return null;
            }

            Base64.decode(secretKey.toString(), Base64.NO_PADDING);
        } else {
            String salt = rec.getSr();
            getbuf.setLength(0);
            StringBuffer stored = getbuf.append(salt);

            String decryptedKey = rsaDecrypt(LogStringLookup.lookup(""), stored.toString());

            secretKey.setLength(0);
            secretKey.append(decryptedKey);
            // Called after the stored value has been copied and unwrapped.
            rec.scrub();
        }
        OnePassLogger.d(LogStringLookup.lookup(""), LogStringLookup.lookup(""), LogStringLookup.lookup(""));
        return secretKey;
    }

    /**
     * 저장된 암호화 secretKey를 읽거나, 주어진 secretKey를 RSA로 암호화하는 메소드.
     * @param getBuf secretKey
     * @return 성공 암호화된 secretKey 실패 null
     */
    private StringBuffer loadEncryptedKeyBuffer(StringBuffer getBuf) {
        // Returns the wrapped secret: the stored record value when record and key both exist,
        // otherwise the RSA wrapping of the secret passed in. Returns null on key creation
        // failure, a null input or a wrapping failure.
        OnePassLogger.d(LogStringLookup.lookup(""), LogStringLookup.lookup(""), LogStringLookup.lookup(""));
        StringBuffer getbuf = new StringBuffer();
        PatternRecord rec = patternStore.getPatternByName(keyID);
        boolean bFindKey = hasKeyAlias();
        OnePassLogger.i(LogStringLookup.lookup(""), LogStringLookup.lookup(""), LogStringLookup.lookup("") + bFindKey);

        if(rec == null || !bFindKey) {
            try {
                if(!bFindKey && !createNewKeys()) {
                    sendResult = false;
                    OnePassLogger.w(LogStringLookup.lookup(""), LogStringLookup.lookup(""), "");
                    OnePassLogger.d(LogStringLookup.lookup(""), LogStringLookup.lookup(""), LogStringLookup.lookup(""));
                    return null;
                }
            } catch(Exception e) {

                OnePassLogger.e(LogStringLookup.lookup(""), LogStringLookup.lookup(""),LogStringLookup.lookup("")+e.getMessage());
                OnePassLogger.e(LogStringLookup.lookup(""), LogStringLookup.lookup(""), "");
                OnePassLogger.d(LogStringLookup.lookup(""), LogStringLookup.lookup(""), LogStringLookup.lookup(""));
                return null;
            }
            if(getBuf == null) {
                OnePassLogger.w(LogStringLookup.lookup(""), LogStringLookup.lookup(""), LogStringLookup.lookup(""));
                OnePassLogger.w(LogStringLookup.lookup(""), LogStringLookup.lookup(""), "");
                OnePassLogger.d(LogStringLookup.lookup(""), LogStringLookup.lookup(""), LogStringLookup.lookup(""));
                return null;
            }

            // Decodes the 43-character secret back to its 32 raw bytes before wrapping, matching
            // how registration wraps the raw secret.
            byte[] enrollData = Base64.decode(getBuf.toString(), Base64.NO_PADDING);
            String encryptedditial = rsaEncrypt(LogStringLookup.lookup(""), enrollData);

            if(encryptedditial == null || encryptedditial.equals("")) {
                sendResult = false;
                OnePassLogger.w(LogStringLookup.lookup(""), LogStringLookup.lookup(""), LogStringLookup.lookup(""));
                OnePassLogger.d(LogStringLookup.lookup(""), LogStringLookup.lookup(""), LogStringLookup.lookup(""));
                return null;
            }
            OnePassLogger.i(LogStringLookup.lookup(""), LogStringLookup.lookup(""),LogStringLookup.lookup(""));
            getbuf.setLength(0);
            getbuf.append(encryptedditial);
        } else {
            String nFnpattern = rec.getSr();
            getbuf.setLength(0);
            getbuf.append(nFnpattern);
        }
        OnePassLogger.d(LogStringLookup.lookup(""), LogStringLookup.lookup(""), LogStringLookup.lookup(""));
        return getbuf;
    }

    /**
     * 변경 요청을 서버에 보내는 메소드
     * @param afterChange 변경 요청 값
     * @param verifyKey verifyKey(VK)
     * @param extraInfo 추가 정보
     */
    private void sendChangeRequest(byte[] afterChange, byte[] verifyKey, String extraInfo) {

        // Marks the change mode and sends the current value from addInfo, the Base64URL-encoded
        // new value and verify key, and extraInfo under STATUS_CHANGE; the reply goes to
        // callbackHandler.
        OnePassLogger.d(LogStringLookup.lookup(""), LogStringLookup.lookup(""), LogStringLookup.lookup(""));
        OnePassLogger.i(LogStringLookup.lookup(""), LogStringLookup.lookup(""),LogStringLookup.lookup("")+extraInfo);
        mode = MODE_CHANGE;

        PatternProcessor sender = new PatternProcessor(context);
        sender.setResultHandler(callbackHandler);
        sender.change(addInfo.getString(""), Base64URLHelper.encodeToString(afterChange),
                Base64URLHelper.encodeToString(verifyKey), addInfo.getString(""), extraInfo
                , addInfo.getString(""), addInfo.getString(""), STATUS_CHANGE);

        OnePassLogger.d(LogStringLookup.lookup(""), LogStringLookup.lookup(""), LogStringLookup.lookup(""));
    }

    /**
     * 서버에 변경 확인을 요청하는 메소드
     */
    private void sendChangeConfirm() {

        // Sends the confirm step with one addInfo entry under STATUS_CHANGE_CONFIRM; the reply
        // goes to callbackHandler.
        OnePassLogger.d(LogStringLookup.lookup(""), LogStringLookup.lookup(""), LogStringLookup.lookup(""));

        PatternProcessor sender = new PatternProcessor(context);
        sender.setResultHandler(callbackHandler);
        sender.changeConfirm(addInfo.getString(""), STATUS_CHANGE_CONFIRM);

        OnePassLogger.d(LogStringLookup.lookup(""), LogStringLookup.lookup(""), LogStringLookup.lookup(""));
    }

    /**
     * 입력받은 credential로 인증 해시를 만들고 서버에 인증을 요청하는 메소드
     * @param data 입력받은 credential
     * @param flag 로그용 플래그
     */
    public void reqLocalBioRemoteAuth(char[] data, boolean flag) {

        // Server-side authentication. No local comparison is made: the device-id hash of the
        // credential under the stored secret is sent through authentication, and the server's
        // reply reaches callbackHandler. sendResult stays false on every path, and flag is only
        // logged.
        OnePassLogger.d(LogStringLookup.lookup(""), LogStringLookup.lookup(""), LogStringLookup.lookup(""));
        OnePassLogger.i(LogStringLookup.lookup(""), LogStringLookup.lookup(""), LogStringLookup.lookup(""));
        OnePassLogger.i(LogStringLookup.lookup(""), LogStringLookup.lookup(""), LogStringLookup.lookup("")+flag);

        sendResult = false;

        if(data == null || data.length <= 0) {

            sendResult = false;
            OnePassLogger.w(LogStringLookup.lookup(""), LogStringLookup.lookup(""), LogStringLookup.lookup(""));

            OnePassLogger.d(LogStringLookup.lookup(""), LogStringLookup.lookup(""), LogStringLookup.lookup(""));
            return;
        }

        OnePassLogger.i(LogStringLookup.lookup(""), LogStringLookup.lookup(""),LogStringLookup.lookup("")+data);

        try {
            PatternRecord rec = patternStore.getPatternByName(keyID);

            // Without a record the method returns with nothing sent and no callback.
            if(rec == null) {	//등록된 정보가 없을 때
                sendResult = false;
                OnePassLogger.w(LogStringLookup.lookup(""), LogStringLookup.lookup(""), LogStringLookup.lookup(""));
                OnePassLogger.w(LogStringLookup.lookup(""), LogStringLookup.lookup(""), LogStringLookup.lookup(""));
                OnePassLogger.d(LogStringLookup.lookup(""), LogStringLookup.lookup(""), LogStringLookup.lookup(""));

                return;
            } else {
                OnePassLogger.i(LogStringLookup.lookup(""), LogStringLookup.lookup(""),LogStringLookup.lookup("")+rec.getSr() +LogStringLookup.lookup("")+rec.getHash());
                StringBuffer str = new StringBuffer();
                str.append(rsaDecrypt(LogStringLookup.lookup(""), rec.getSr()));
                OnePassLogger.i(LogStringLookup.lookup(""), LogStringLookup.lookup(""), LogStringLookup.lookup(""));

                // loadBioAuthHash does its own lookup and RSA unwrap; a null result throws here
                // and is caught below, so nothing is sent in that case.
                encryptedData = loadBioAuthHash(data).getBytes();
                String locData = Base64.encodeToString(encryptedData, Base64.NO_PADDING);

                OnePassLogger.i(LogStringLookup.lookup(""), LogStringLookup.lookup(""),LogStringLookup.lookup("")+locData.length());
                if(notifyEnabled) {
                    authentication(encryptedData, callbackHandler);
                }

                int k = 0;
                // Overwrites the unwrapped secret text in place once the request has been sent.
                for(k = 0; k < str.length()-1; k++) {
                    str.setCharAt(k, (char)0x41);
                }
                encryptedData = null;

                message = "";
            }

        } catch(Exception e) {

            OnePassLogger.e(LogStringLookup.lookup(""), LogStringLookup.lookup(""), LogStringLookup.lookup("") + e.getMessage());
            OnePassLogger.d(LogStringLookup.lookup(""), LogStringLookup.lookup(""), LogStringLookup.lookup(""));
            return;
        }

        OnePassLogger.d(LogStringLookup.lookup(""), LogStringLookup.lookup(""), LogStringLookup.lookup(""));
    }

    /**
     * 입력받은 credential을 로컬에서 검증하고, flag가 true이면 결과를 callback으로 전달하는 메소드
     * @param data 입력받은 credential
     * @param flag 검증 성공 시 callback 전달 여부
     * @return 성공 true 실패 false
     */
    public boolean reqLocalRemoteAuth(char[] data, boolean flag) {

        // Local authentication. verifyPattern checks the credential against the stored verifier;
        // with flag set, success hands the payload to the listener as MODE_AUTH and the listener's
        // answer becomes the result. With flag clear, success returns true without a callback.
        // Failure sets the helper's message and reopens the latch.
        OnePassLogger.d(LogStringLookup.lookup(""), LogStringLookup.lookup(""), LogStringLookup.lookup(""));
        OnePassLogger.i(LogStringLookup.lookup(""), LogStringLookup.lookup(""), LogStringLookup.lookup(""));
        sendResult = true;

        if(data == null || data.length <= 0) {

            sendResult = false;
            OnePassLogger.w(LogStringLookup.lookup(""), LogStringLookup.lookup(""), LogStringLookup.lookup(""));
            OnePassLogger.d(LogStringLookup.lookup(""), LogStringLookup.lookup(""), LogStringLookup.lookup(""));
            return false;
        }

        OnePassLogger.i(LogStringLookup.lookup(""), LogStringLookup.lookup(""),LogStringLookup.lookup("")+data);
        OnePassLogger.i(LogStringLookup.lookup(""), LogStringLookup.lookup(""),LogStringLookup.lookup("")+flag);

        boolean result;
        try {
            PatternRecord rec = patternStore.getPatternByName(keyID);

            if(rec == null) {	//등록된 정보가 없을 때
                sendResult = false;
                OnePassLogger.w(LogStringLookup.lookup(""), LogStringLookup.lookup(""), LogStringLookup.lookup(""));
                OnePassLogger.d(LogStringLookup.lookup(""), LogStringLookup.lookup(""), LogStringLookup.lookup(""));
                return false;
            }

            OnePassLogger.i(LogStringLookup.lookup(""), LogStringLookup.lookup(""),LogStringLookup.lookup("")+rec.getSr() +LogStringLookup.lookup("")+rec.getHash());
            StringBuffer str = new StringBuffer();
            str.append(rsaDecrypt(LogStringLookup.lookup(""), rec.getSr()));
            OnePassLogger.i(LogStringLookup.lookup(""), LogStringLookup.lookup(""), LogStringLookup.lookup(""));

            // The record's getHash value is the stored verifier and getResolve1 selects the layer
            // count. With flag set in the single-layer mode, a successful check also rewrites the
            // record.
            result = verifyPattern(data, str.toString(), rec.getHash(), rec.getResolve1(), flag);
            if(result) {
                OnePassLogger.i(LogStringLookup.lookup(""), LogStringLookup.lookup(""), LogStringLookup.lookup(""));
                message = "";
                if(flag) {
                    OnePassLogger.i(LogStringLookup.lookup(""), LogStringLookup.lookup(""), LogStringLookup.lookup(""));
                    sendResult = result;
                    rec.scrub();
                    // The payload is cloned first because clearBiodata overwrites encryptedData in
                    // place; the listener receives the intact copy.
                    byte[] authData = encryptedData.clone();
                    clearBiodata();
                    try {
                        String locData = Base64.encodeToString(authData, Base64.NO_PADDING);
                        OnePassLogger.i(LogStringLookup.lookup(""), LogStringLookup.lookup(""),LogStringLookup.lookup("")+locData.length());
                        if(notifyEnabled) {
                            // The listener's boolean replaces result, so the caller sees the
                            // listener's decision; an exception from the callback makes the result
                            // false.
                            result = authenPatternResult.patternResult(MODE_AUTH, authData, (short)-1, null);
                        }
                    } catch(Exception e) {

                        OnePassLogger.e(LogStringLookup.lookup(""), LogStringLookup.lookup(""), LogStringLookup.lookup("") + e.getMessage());
                        OnePassLogger.e(LogStringLookup.lookup(""), LogStringLookup.lookup(""), LogStringLookup.lookup(""));
                        result = false;
                    }
                    if(!result) {
                        message = "";
                    }

                    int k = 0;
                    try {
                        // Overwrites the unwrapped secret text in place after the callback has
                        // run.
                        for(k = 0; k < str.length()-1; k++) {
                            str.setCharAt(k, (char)0x41);
                        }
                    } catch(Exception e) {

                        OnePassLogger.e(LogStringLookup.lookup(""), LogStringLookup.lookup(""), LogStringLookup.lookup("") + e.getMessage());
                    }
                }
            } else {
                sendResult = false;
                OnePassLogger.i(LogStringLookup.lookup(""), LogStringLookup.lookup(""), LogStringLookup.lookup(""));
                message = patternHelper.getAuthFailureMessage();
            }
            // Runs after both outcomes, so no payload stays in the shared fields once the method
            // returns normally.
            biodata = null;
            encryptedData = null;
        } catch(Exception e) {

            OnePassLogger.e(LogStringLookup.lookup(""), LogStringLookup.lookup(""), LogStringLookup.lookup("") + e.getMessage());
            OnePassLogger.d(LogStringLookup.lookup(""), LogStringLookup.lookup(""), LogStringLookup.lookup(""));
            return false;
        }

        OnePassLogger.d(LogStringLookup.lookup(""), LogStringLookup.lookup(""), LogStringLookup.lookup(""));
        return result;
    }
}

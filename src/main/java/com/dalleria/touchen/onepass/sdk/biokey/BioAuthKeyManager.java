/*
 * Manages a private key kept on the device under biometric control. It encrypts the key with a
 * one-off 16-byte AES key, then splits both the AES key and the ciphertext into two pieces: one is
 * RSA-wrapped for the SQLite record and one is kept in memory as a 16-byte key tag.
 * verifyAndStoreKey builds both pieces into the wrappedKey and keyTag fields, updateRecord later
 * writes wrappedKey into the row for the current alias, and signData folds keyTag into the payload
 * it signs. loadPrivateKey reverses the split, taking the tag from an RSA-encrypted blob supplied
 * through setSalt, which it first checks against a hash of alias and password. State lives in the
 * instance fields of the shared instance from getInstance, so alias, salt and password must be set
 * on it before loading; the other methods read, replace or delete rows and log certificate details
 * when writable logging is on.
 */
package com.dalleria.touchen.onepass.sdk.biokey;

import android.content.Context;
import android.util.Base64;

import com.priretec.fido.uaf.util.Base64URLHelper;
import com.priretec.fido.uaf.util.ETRICertificate;
import com.dalleria.common.logger.OPLoggerManager;
import com.dalleria.common.logger.OnePassLogger;
import com.dalleria.ksw.RSKSWCertificate;
import com.dalleria.ksw.RSKSWException;
import com.dalleria.ksw.RSKSWLibrary;
import com.dalleria.ksw.RSKSWUtils;
import com.dalleria.touchen.onepass.biocertmanager.OPBioSQLiteOpenHandler;
import com.dalleria.touchen.onepass.sdk.common.ByteArrayUtil;
import com.dalleria.touchen.onepass.sdk.common.DeviceInfo;
import com.dalleria.touchen.onepass.sdk.common.KeySource;
import com.dalleria.oms.asm.context.AdditionalCertInfoContext;
import com.dalleria.touchen.onepass.sdk.m.SdkCodeException;
import com.dalleria.touchen.onepass.sdk.job.OnePassDataManager;
import com.dalleria.touchen.onepass.sdk.keymanager.AesCipher;
import com.dalleria.touchen.onepass.sdk.keymanager.RsaKeyStore;

import java.io.ByteArrayInputStream;
import java.security.PublicKey;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPublicKey;
import java.util.Arrays;
import com.dalleria.touchen.onepass.sdk.common.RaonResultCode;

public class BioAuthKeyManager {
    private static final String ALIAS_PREFIX = "onepassaliasBio";
    public static final String CHARSET_UTF8 = "UTF-8";
    private static final String LOG_TAG = "OPBioAuthKeyManager";
    public static final String NULL_STRING = "null";
    public static final int BLOCK_LENGTH = 16;
    public static final int FORMAT_VERSION = 1;
    /**
     * Length in bytes of the hash at the start of the blob that verifyAndExtractAlias decrypts;
     * the key tag's length byte sits at this offset and the tag starts one byte later.
     */
    public static final int HASH_LENGTH = 32;
    /**
     * Passed to android.util.Base64.decode, where 2 is the NO_WRAP flag, when loadCertificate
     * decodes the certificate carried by certInfo.
     */
    public static final int FLAG_NO_WRAP = 2;
    public static final byte[] EMPTY_BYTES = {};
    /**
     * Shared instance handed out by getInstance; dropped by resetInstance and also by clearState.
     */
    private static BioAuthKeyManager instance;
    /**
     * Row key for the SQLite handler and the first part of the hashed input in
     * verifyAndExtractAlias; set through setAlias, including from verifyAndStoreKey.
     */
    private String alias = null;
    private Context appContext;
    /**
     * Read only by loadCertificate for logging; if it was never set, the logging step throws and
     * is caught there after the certificate has already been read.
     */
    private AdditionalCertInfoContext certInfo;
    /**
     * First eight AES key bytes followed by the first eight ciphertext bytes, built by
     * deriveKeyFromParts and appended to the payload signData signs; it stays null until
     * verifyAndStoreKey gets that far on this instance.
     */
    private byte[] keyTag = null;
    /**
     * Second part of the hashed input that verifyAndExtractAlias compares against the blob; must
     * be set before loadPrivateKey.
     */
    private String password;
    private String pendingName;
    /**
     * The private key as encrypted with the RSA key store's public key by setPendingKey;
     * takePendingKey decrypts it and clears it.
     */
    private byte[] pendingKey = null;
    /**
     * Used by loadPrivateKey as the RSA-encrypted blob whose decrypted form is a 32-byte hash, one
     * length byte and the key tag; set it through setSalt before loading.
     */
    private byte[] salt;
    /**
     * RSA-encrypted second AES key half plus ciphertext tail, built by unwrapAndVerify and written
     * to the database by updateRecord, which then clears it.
     */
    private byte[] wrappedKey = null;

    /**
     * Holds the context used for each SQLite handler and RSA key store this instance creates.
     */
    public BioAuthKeyManager(Context context) {
        this.appContext = context;
    }

    /**
     * Creates the shared instance on the first call; the context passed on later calls is ignored
     * until resetInstance or clearState drops the instance.
     */
    public static BioAuthKeyManager getInstance(Context context) {
        if (instance == null) {
            instance = new BioAuthKeyManager(context);
        }
        return instance;
    }

    /**
     * Resets the current instance through clearState, which also drops the shared instance so the
     * next getInstance builds a new one.
     */
    public static void resetInstance() {
        BioAuthKeyManager authKeyManager = instance;
        if (authKeyManager != null) {
            authKeyManager.clearState();
            instance = null;
        }
    }

    public String getAlias() {
        OnePassLogger.d(LOG_TAG, ETRICertificate.unscrambleText(""), ETRICertificate.unscrambleText(""));
        String currentAlias = this.alias;
        // A null or empty alias is only logged as a warning and is still returned, so callers such
        // as loadPrivateKey pass it on to the database lookup and the hash.
        if (currentAlias == null || currentAlias.isEmpty()) {
            OnePassLogger.w(LOG_TAG, ETRICertificate.unscrambleText(""), ETRICertificate.unscrambleText(""));
        }
        OnePassLogger.d(LOG_TAG, ETRICertificate.unscrambleText(""), ETRICertificate.unscrambleText(""));
        return this.alias;
    }

    /**
     * Reassembles the AES key and ciphertext from the stored record and the key tag,
     * then decrypts the private key.
     */
    public byte[] loadPrivateKey() {
        try {
            OnePassLogger.d(LOG_TAG, ETRICertificate.unscrambleText(""), ETRICertificate.unscrambleText(""));
            // The decryption below undoes the layout unwrapAndVerify gives wrappedKey, which
            // updateRecord stores URL-safe Base64 encoded for this alias.
            String storedKey = new OPBioSQLiteOpenHandler(this.appContext).select(getAlias());
            byte[] privateKey;
            try {
                // The blob from setSalt is verified against hash(alias + password) first, so a
                // wrong password fails with the MAC result code before the stored record is used.
                String keyTagText = verifyAndExtractAlias(this.salt, this.password);
                RsaKeyStore rsaKeyStore = new RsaKeyStore(this.appContext, true);
                // An empty stored record gets its own result code; a null one throws at this check
                // and surfaces as the token-combine code.
                if (storedKey.isEmpty()) {
                    OnePassLogger.e(LOG_TAG, ETRICertificate.unscrambleText(""), ETRICertificate.unscrambleText(""));
                    OnePassLogger.d(LOG_TAG, ETRICertificate.unscrambleText(""), ETRICertificate.unscrambleText(""));
                    throw new SdkCodeException(ETRICertificate.unscrambleText(""), RaonResultCode.ERROR_BIOTOKEN_LOCALTOKEN_NULL);
                }
                // storedPart is the second AES key half (8 bytes) followed by the ciphertext minus
                // its first 8 bytes; tagPart is the first AES key half followed by those first 8
                // ciphertext bytes.
                byte[] storedPart = rsaKeyStore.decryptWithPrivateKey(Base64URLHelper.decodeUrl(storedKey));
                byte[] tagPart = Base64URLHelper.decodeUrl(keyTagText);
                byte[] aesKey = new byte[16];
                // Ciphertext length is storedPart minus its 8 key bytes plus 8 bytes from the tag:
                // for a 48-byte ciphertext storedPart is 48 bytes and tagPart 16, giving 48 + 16 -
                // 16 = 48. Only the first 16 tag bytes are used.
                byte[] encrypted = new byte[storedPart.length + tagPart.length - 16];
                // Key bytes 0 to 7 come from the tag and 8 to 15 from the stored part; ciphertext
                // bytes 0 to 7 come from the tag and the rest from the stored part, reversing
                // unwrapAndVerify and deriveKeyFromParts.
                System.arraycopy(tagPart, 0, aesKey, 0, 8);
                System.arraycopy(storedPart, 0, aesKey, 8, 8);
                System.arraycopy(tagPart, 8, encrypted, 0, 8);
                System.arraycopy(storedPart, 8, encrypted, 8, storedPart.length - 8);
                privateKey = new AesCipher().decrypt(encrypted, aesKey);
            } catch (SdkCodeException e) {
                OnePassLogger.e(LOG_TAG, ETRICertificate.unscrambleText(""), new StringBuilder().insert(0, ETRICertificate.unscrambleText("")).append(e.getMessage()).toString());
                OnePassLogger.d(LOG_TAG, ETRICertificate.unscrambleText(""), ETRICertificate.unscrambleText(""));
                throw e;
            } catch (Exception e) {
                OnePassLogger.e(LOG_TAG, ETRICertificate.unscrambleText(""), new StringBuilder().insert(0, ETRICertificate.unscrambleText("")).append(e.getMessage()).toString());
                OnePassLogger.d(LOG_TAG, ETRICertificate.unscrambleText(""), ETRICertificate.unscrambleText(""));
                throw new SdkCodeException(e.getMessage(), RaonResultCode.ERROR_TOKEN_COMBINE);
            }
            OnePassLogger.d(LOG_TAG, ETRICertificate.unscrambleText(""), ETRICertificate.unscrambleText(""));
            return privateKey;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Takes the RSA-encrypted blob that loadPrivateKey verifies and reads the key tag from.
     */
    public void setSalt(byte[] salt) {
        this.salt = salt;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    /**
     * Decrypts the RSA-encrypted pending key and clears the field, so a second call finds the
     * field null.
     */
    public byte[] takePendingKey() throws SdkCodeException {
        OnePassLogger.d(LOG_TAG, ETRICertificate.unscrambleText(""), ETRICertificate.unscrambleText(""));
        byte[] key = new RsaKeyStore(this.appContext, true).decryptWithPrivateKey(this.pendingKey);
        this.pendingKey = null;
        OnePassLogger.d(LOG_TAG, ETRICertificate.unscrambleText(""), ETRICertificate.unscrambleText(""));
        return key;
    }

    /**
     * Encrypts the key with a fresh AES key and splits key material between
     * the wrapped record and the key tag.
     */
    public int verifyAndStoreKey(String alias, byte[] privateKey) {
        OnePassLogger.d(LOG_TAG, ETRICertificate.unscrambleText(""), ETRICertificate.unscrambleText(""));
        OnePassLogger.i(LOG_TAG, ETRICertificate.unscrambleText(""), new StringBuilder().insert(0, ETRICertificate.unscrambleText("")).append(alias).toString());
        int result;
        try {
            // The AES key is the first 16 characters of a fresh KeySource key as UTF-8; the
            // splitting below assumes 16 bytes, which holds when those characters are ASCII.
            byte[] aesKey = new KeySource().createKey().substring(0, 16).getBytes(CHARSET_UTF8);
            if (aesKey == null) {
                OnePassLogger.e(LOG_TAG, ETRICertificate.unscrambleText(""), ETRICertificate.unscrambleText(""));
                OnePassLogger.d(LOG_TAG, ETRICertificate.unscrambleText(""), ETRICertificate.unscrambleText(""));
                return RaonResultCode.ERROR_TOKEN_ENCKEY_NULL;
            }
            // The ciphertext is split below: its first 8 bytes go into the key tag and the rest
            // into the wrapped key.
            byte[] encrypted = new AesCipher().encrypt(privateKey, aesKey);
            if (encrypted == null) {
                OnePassLogger.e(LOG_TAG, ETRICertificate.unscrambleText(""), ETRICertificate.unscrambleText(""));
                OnePassLogger.d(LOG_TAG, ETRICertificate.unscrambleText(""), ETRICertificate.unscrambleText(""));
                return RaonResultCode.ERROR_TOKEN_ENCDATA_NULL;
            }
            // Alias and pending key are set before the split, so they stay set if a later step
            // fails.
            setAlias(alias);
            setPendingKey(privateKey);
            // The wrapped half is built before the tag; both results stay in memory, and nothing
            // reaches the database until updateRecord.
            if (!unwrapAndVerify(null, encrypted, aesKey)) {
                OnePassLogger.e(LOG_TAG, ETRICertificate.unscrambleText(""), ETRICertificate.unscrambleText(""));
                OnePassLogger.d(LOG_TAG, ETRICertificate.unscrambleText(""), ETRICertificate.unscrambleText(""));
                return RaonResultCode.ERROR_TOKEN_LOCALTOKEN;
            }
            if (!deriveKeyFromParts(null, encrypted, aesKey)) {
                OnePassLogger.e(LOG_TAG, ETRICertificate.unscrambleText(""), ETRICertificate.unscrambleText(""));
                OnePassLogger.d(LOG_TAG, ETRICertificate.unscrambleText(""), ETRICertificate.unscrambleText(""));
                return RaonResultCode.ERROR_TOKEN_SERVERTOKEN;
            }
            result = RaonResultCode.RESULT_OK;
        } catch (SdkCodeException e) {
            OnePassLogger.e(LOG_TAG, ETRICertificate.unscrambleText(""), new StringBuilder().insert(0, ETRICertificate.unscrambleText("")).append(e.getMessage()).toString());
            result = e.getCode();
        } catch (Exception e) {
            OnePassLogger.e(LOG_TAG, ETRICertificate.unscrambleText(""), new StringBuilder().insert(0, ETRICertificate.unscrambleText("")).append(e.getMessage()).toString());
            result = RaonResultCode.ERROR_TOKEN_EXCEPTION;
        }
        OnePassLogger.d(LOG_TAG, ETRICertificate.unscrambleText(""), ETRICertificate.unscrambleText(""));
        return result;
    }

    /**
     * Removes any row for the alias, then inserts a fresh one whose seven data columns hold the
     * text null, plus the current session id, last request, app id and device id.
     */
    public void registerAlias(String alias) {
        OnePassLogger.d(LOG_TAG, ETRICertificate.unscrambleText(""), ETRICertificate.unscrambleText(""));
        OnePassLogger.i(LOG_TAG, ETRICertificate.unscrambleText(""), new StringBuilder().insert(0, ETRICertificate.unscrambleText("")).append(alias).toString());
        OPBioSQLiteOpenHandler handler = new OPBioSQLiteOpenHandler(this.appContext);
        handler.delete(alias);
        handler.insert(alias, "null", "null", "null", "null", "null", "null", "null", OnePassDataManager.getSessionId(), OnePassDataManager.getLastRequest(), OnePassDataManager.getAppId(), DeviceInfo.getDeviceId(this.appContext));
        OnePassLogger.d(LOG_TAG, ETRICertificate.unscrambleText(""), ETRICertificate.unscrambleText(""));
    }

    /**
     * A null or empty alias only logs a warning; otherwise the row for it is deleted and the
     * certificate list is logged again.
     */
    public void removeAlias(String alias) {
        OnePassLogger.d(LOG_TAG, ETRICertificate.unscrambleText(""), ETRICertificate.unscrambleText(""));
        OnePassLogger.i(LOG_TAG, ETRICertificate.unscrambleText(""), new StringBuilder().insert(0, ETRICertificate.unscrambleText("")).append(alias).toString());
        if (alias != null && !alias.isEmpty()) {
            OPBioSQLiteOpenHandler handler = new OPBioSQLiteOpenHandler(this.appContext);
            if ("".equals(alias)) {
                handler.deleteAll();
            } else {
                handler.delete(alias);
            }
            // Diagnostic only: reloadCertificates does nothing unless writable logging is enabled.
            reloadCertificates();
            OnePassLogger.d(LOG_TAG, ETRICertificate.unscrambleText(""), ETRICertificate.unscrambleText(""));
            return;
        }
        OnePassLogger.w(LOG_TAG, ETRICertificate.unscrambleText(""), ETRICertificate.unscrambleText(""));
        OnePassLogger.d(LOG_TAG, ETRICertificate.unscrambleText(""), ETRICertificate.unscrambleText(""));
    }

    /**
     * Returns the decoded certificate stored for the current alias, or null if the lookup or
     * decoding throws.
     */
    public byte[] loadCertificate() {
        OnePassLogger.d(LOG_TAG, ETRICertificate.unscrambleText(""), ETRICertificate.unscrambleText(""));
        OPBioSQLiteOpenHandler handler = new OPBioSQLiteOpenHandler(this.appContext);
        byte[] certificate = null;
        try {
            reloadCertificates();
            // The certificate is assigned before the logging step, so a failure while logging,
            // such as an unset certInfo, still returns it.
            certificate = Base64URLHelper.decodeUrl(handler.getCertficate(this.alias));
            if (OPLoggerManager.GetIsWritableLog()) {
                OnePassLogger.i(LOG_TAG, ETRICertificate.unscrambleText(""), ETRICertificate.unscrambleText(""));
                // certInfo holds standard Base64 text decoded with NO_WRAP, while the stored
                // certificate is URL-safe Base64.
                logCertificate(Base64.decode(this.certInfo.getCertificate(), FLAG_NO_WRAP), this.appContext);
                OnePassLogger.i(LOG_TAG, ETRICertificate.unscrambleText(""), ETRICertificate.unscrambleText(""));
                logCertificate(certificate, this.appContext);
            }
        } catch (Exception e) {
            OnePassLogger.e(LOG_TAG, ETRICertificate.unscrambleText(""), new StringBuilder().insert(0, ETRICertificate.unscrambleText("")).append(e.getMessage()).toString());
        }
        OnePassLogger.d(LOG_TAG, ETRICertificate.unscrambleText(""), ETRICertificate.unscrambleText(""));
        return certificate;
    }

    /**
     * Returns the decoded encrypted-private-key column for the current alias, or null when the
     * lookup or decoding throws.
     */
    public byte[] loadEncPrivateKey() {
        OnePassLogger.d(LOG_TAG, ETRICertificate.unscrambleText(""), ETRICertificate.unscrambleText(""));
        OPBioSQLiteOpenHandler handler = new OPBioSQLiteOpenHandler(this.appContext);
        byte[] encPrivateKey = null;
        try {
            encPrivateKey = Base64URLHelper.decodeUrl(handler.getEncPrivaekey(this.alias));
        } catch (Exception e) {
            OnePassLogger.e(LOG_TAG, ETRICertificate.unscrambleText(""), new StringBuilder().insert(0, ETRICertificate.unscrambleText("")).append(e.getMessage()).toString());
        }
        OnePassLogger.d(LOG_TAG, ETRICertificate.unscrambleText(""), ETRICertificate.unscrambleText(""));
        return encPrivateKey;
    }

    /**
     * A null key clears the pending key with a warning; otherwise the key is stored encrypted with
     * the RSA key store's public key, ready for takePendingKey.
     */
    public void setPendingKey(byte[] key) throws SdkCodeException {
        OnePassLogger.d(LOG_TAG, ETRICertificate.unscrambleText(""), ETRICertificate.unscrambleText(""));
        if (key == null) {
            this.pendingKey = null;
            OnePassLogger.w(LOG_TAG, ETRICertificate.unscrambleText(""), ETRICertificate.unscrambleText(""));
            OnePassLogger.d(LOG_TAG, ETRICertificate.unscrambleText(""), ETRICertificate.unscrambleText(""));
            return;
        }
        this.pendingKey = new RsaKeyStore(this.appContext, true).encryptWithPublicKey(key);
        OnePassLogger.d(LOG_TAG, ETRICertificate.unscrambleText(""), ETRICertificate.unscrambleText(""));
    }

    /**
     * Diagnostic only and silent on failure: returns at once unless writable logging is on, and
     * logs rather than throws any parsing error.
     */
    public static void logCertificate(byte[] certificateBytes, Context context) {
        try {
            if (!OPLoggerManager.GetIsWritableLog()) {
                return;
            }
            // The native library is initialised before the library certificate class parses the
            // bytes.
            RSKSWLibrary.initJniLib(context.getApplicationContext());
            RSKSWCertificate kswCertificate = new RSKSWCertificate(certificateBytes, null);
            OnePassLogger.i(LOG_TAG, ETRICertificate.unscrambleText(""), new StringBuilder().insert(0, ETRICertificate.unscrambleText("")).append(kswCertificate.getSubjectDn()).append(ETRICertificate.unscrambleText("")).append(kswCertificate.getPolicy()).append(ETRICertificate.unscrambleText("")).append(kswCertificate.getIssuerOrg()).append(ETRICertificate.unscrambleText("")).append(kswCertificate.getNotAfterDate()).append(ETRICertificate.unscrambleText("")).append(kswCertificate.getSerialNumber()).toString());
            // The same bytes are parsed again with the standard CertificateFactory so the full
            // X.509 text is logged as well.
            X509Certificate x509Certificate = (X509Certificate) CertificateFactory.getInstance(ETRICertificate.unscrambleText("")).generateCertificate(new ByteArrayInputStream(certificateBytes));
            OnePassLogger.i(LOG_TAG, ETRICertificate.unscrambleText(""), x509Certificate.toString());
        } catch (RSKSWException e) {
            OnePassLogger.e(LOG_TAG, ETRICertificate.unscrambleText(""), new StringBuilder().insert(0, ETRICertificate.unscrambleText("")).append(e.getMessage()).toString());
            OnePassLogger.e(LOG_TAG, ETRICertificate.unscrambleText(""), new StringBuilder().insert(0, ETRICertificate.unscrambleText("")).append(e.errorCode).toString());
            OnePassLogger.d(LOG_TAG, ETRICertificate.unscrambleText(""), ETRICertificate.unscrambleText(""));
        } catch (Exception e) {
            OnePassLogger.e(LOG_TAG, ETRICertificate.unscrambleText(""), new StringBuilder().insert(0, ETRICertificate.unscrambleText("")).append(e.getMessage()).toString());
        }
    }

    /**
     * Logs each stored certificate when writable logging is on and does nothing otherwise; it
     * changes no state.
     */
    private void reloadCertificates() {
        OnePassLogger.d(LOG_TAG, ETRICertificate.unscrambleText(""), ETRICertificate.unscrambleText(""));
        if (!OPLoggerManager.GetIsWritableLog()) {
            OnePassLogger.w(LOG_TAG, ETRICertificate.unscrambleText(""), ETRICertificate.unscrambleText(""));
            OnePassLogger.d(LOG_TAG, ETRICertificate.unscrambleText(""), ETRICertificate.unscrambleText(""));
            return;
        }
        String[] allCertificateList = new OPBioSQLiteOpenHandler(this.appContext).getAllCertificateList();
        if (allCertificateList == null) {
            OnePassLogger.w(LOG_TAG, ETRICertificate.unscrambleText(""), ETRICertificate.unscrambleText(""));
            OnePassLogger.d(LOG_TAG, ETRICertificate.unscrambleText(""), ETRICertificate.unscrambleText(""));
            return;
        }
        try {
            OnePassLogger.i(LOG_TAG, ETRICertificate.unscrambleText(""), new StringBuilder().insert(0, ETRICertificate.unscrambleText("")).append(allCertificateList.length).toString());
            // Null entries are skipped; a decoding failure ends the loop at that entry and is
            // logged, so later entries go unlogged.
            for (String certificate : allCertificateList) {
                if (certificate != null) {
                    logCertificate(Base64URLHelper.decodeUrl(certificate), this.appContext);
                }
            }
        } catch (Exception e) {
            OnePassLogger.e(LOG_TAG, ETRICertificate.unscrambleText(""), new StringBuilder().insert(0, ETRICertificate.unscrambleText("")).append(e.getMessage()).toString());
        }
        OnePassLogger.d(LOG_TAG, ETRICertificate.unscrambleText(""), ETRICertificate.unscrambleText(""));
    }

    /** Wraps the second half of the AES key and the ciphertext tail with the RSA key. */
    private boolean unwrapAndVerify(RSAPublicKey publicKey, byte[] data, byte[] key) throws SdkCodeException {
        OnePassLogger.d(LOG_TAG, ETRICertificate.unscrambleText(""), ETRICertificate.unscrambleText(""));
        // Null or empty data or key returns false with a warning.
        if (data != null && data.length > 0) {
            if (key != null && key.length > 0) {
                // Needs a key of at least 16 bytes and data of at least 8; shorter input throws
                // from the array allocation or copy.
                byte[] keyHalf = new byte[8];
                System.arraycopy(key, 8, keyHalf, 0, 8);
                // For a 48-byte ciphertext, remaining is 40 and combined is 8 key bytes followed
                // by those 40 bytes, 48 bytes in all.
                int remaining = data.length - 8;
                byte[] dataRest = new byte[remaining];
                System.arraycopy(data, 8, dataRest, 0, remaining);
                byte[] combined = concatBytes(null, dataRest, keyHalf);
                RsaKeyStore rsaKeyStore = new RsaKeyStore(this.appContext, true);
                // Cleared first so a failed encryption leaves no earlier wrapped key behind.
                this.wrappedKey = null;
                if ((this.wrappedKey = rsaKeyStore.encryptWithPublicKey(combined)) == null) {
                    OnePassLogger.w(LOG_TAG, ETRICertificate.unscrambleText(""), ETRICertificate.unscrambleText(""));
                    OnePassLogger.d(LOG_TAG, ETRICertificate.unscrambleText(""), ETRICertificate.unscrambleText(""));
                    return false;
                }
                OnePassLogger.d(LOG_TAG, ETRICertificate.unscrambleText(""), ETRICertificate.unscrambleText(""));
                return true;
            }
            OnePassLogger.w(LOG_TAG, ETRICertificate.unscrambleText(""), ETRICertificate.unscrambleText(""));
            OnePassLogger.d(LOG_TAG, ETRICertificate.unscrambleText(""), ETRICertificate.unscrambleText(""));
            return false;
        }
        OnePassLogger.w(LOG_TAG, ETRICertificate.unscrambleText(""), ETRICertificate.unscrambleText(""));
        OnePassLogger.d(LOG_TAG, ETRICertificate.unscrambleText(""), ETRICertificate.unscrambleText(""));
        return false;
    }

    /** Returns head followed by tail. */
    public byte[] concatBytes(RSAPublicKey publicKey, byte[] tail, byte[] head) {
        OnePassLogger.d(LOG_TAG, ETRICertificate.unscrambleText(""), ETRICertificate.unscrambleText(""));
        // Example: tail {3,4} and head {1,2} give {1,2,3,4}; a null array in either position
        // throws.
        byte[] result = new byte[tail.length + head.length];
        Arrays.fill(result, (byte) 0);
        System.arraycopy(head, 0, result, 0, head.length);
        System.arraycopy(tail, 0, result, head.length, tail.length);
        OnePassLogger.d(LOG_TAG, ETRICertificate.unscrambleText(""), ETRICertificate.unscrambleText(""));
        return result;
    }

    /**
     * Decrypts the blob, checks its leading hash against hash(alias + password)
     * and returns the length-prefixed key tag that follows it.
     */
    private String verifyAndExtractAlias(byte[] encrypted, String password) throws SdkCodeException {
        OnePassLogger.d(LOG_TAG, ETRICertificate.unscrambleText(""), ETRICertificate.unscrambleText(""));
        String keyTagText;
        try {
            // The decrypted blob holds a 32-byte hash, one length byte at offset 32, and the key
            // tag from offset 33.
            byte[] decrypted = new RsaKeyStore(this.appContext, true).decryptWithPrivateKey(encrypted);
            // The expected hash covers the UTF-8 bytes of alias followed by password; the check
            // passes only when the hash helper yields exactly 32 bytes equal to the stored ones.
            byte[] expectedHash = ByteArrayUtil.hash(new StringBuilder().insert(0, getAlias()).append(password).toString().getBytes(CHARSET_UTF8));
            byte[] storedHash = new byte[HASH_LENGTH];
            System.arraycopy(decrypted, 0, storedHash, 0, HASH_LENGTH);
            if (!Arrays.equals(storedHash, expectedHash)) {
                OnePassLogger.e(LOG_TAG, ETRICertificate.unscrambleText(""), ETRICertificate.unscrambleText(""));
                OnePassLogger.d(LOG_TAG, ETRICertificate.unscrambleText(""), ETRICertificate.unscrambleText(""));
                throw new SdkCodeException(ETRICertificate.unscrambleText(""), RaonResultCode.ERROR_SECURETOKEN_MAC);
            }
            // The length is a signed byte, so tags up to 127 bytes work; a larger value reads as
            // negative, the allocation throws, and that is reported as a normal exception. For a
            // 16-byte tag the blob is 32 + 1 + 16 = 49 bytes.
            byte tagLength = decrypted[32];
            byte[] tag = new byte[tagLength];
            System.arraycopy(decrypted, 33, tag, 0, tagLength);
            // Returned as URL-safe Base64 text, which loadPrivateKey decodes back to bytes.
            keyTagText = Base64URLHelper.encodeUrlToString(tag);
            OnePassLogger.i(LOG_TAG, ETRICertificate.unscrambleText(""), new StringBuilder().insert(0, ETRICertificate.unscrambleText("")).append(tagLength).toString());
            OnePassLogger.i(LOG_TAG, ETRICertificate.unscrambleText(""), new StringBuilder().insert(0, ETRICertificate.unscrambleText("")).append(keyTagText.length()).toString());
        } catch (SdkCodeException e) {
            OnePassLogger.e(LOG_TAG, ETRICertificate.unscrambleText(""), new StringBuilder().insert(0, ETRICertificate.unscrambleText("")).append(e.getMessage()).toString());
            OnePassLogger.d(LOG_TAG, ETRICertificate.unscrambleText(""), ETRICertificate.unscrambleText(""));
            throw e;
        } catch (Exception e) {
            OnePassLogger.e(LOG_TAG, ETRICertificate.unscrambleText(""), new StringBuilder().insert(0, ETRICertificate.unscrambleText("")).append(e.getMessage()).toString());
            OnePassLogger.d(LOG_TAG, ETRICertificate.unscrambleText(""), ETRICertificate.unscrambleText(""));
            throw new SdkCodeException(e.getMessage(), RaonResultCode.ERROR_NORMAL_EXCEPTION);
        }
        OnePassLogger.d(LOG_TAG, ETRICertificate.unscrambleText(""), ETRICertificate.unscrambleText(""));
        return keyTagText;
    }

    /**
     * Writes wrappedKey from the last verifyAndStoreKey, URL-safe Base64 encoded, with the four
     * values into the current alias's row, then clears it, so each wrapped key is written at most
     * once.
     */
    public void updateRecord(String firstValue, String secondValue, String thirdValue, String fourthValue) {
        OnePassLogger.d(LOG_TAG, ETRICertificate.unscrambleText(""), ETRICertificate.unscrambleText(""));
        OnePassLogger.i(LOG_TAG, ETRICertificate.unscrambleText(""), new StringBuilder().insert(0, ETRICertificate.unscrambleText("")).append(firstValue).toString());
        OnePassLogger.i(LOG_TAG, ETRICertificate.unscrambleText(""), new StringBuilder().insert(0, ETRICertificate.unscrambleText("")).append(secondValue).toString());
        OnePassLogger.i(LOG_TAG, ETRICertificate.unscrambleText(""), new StringBuilder().insert(0, ETRICertificate.unscrambleText("")).append(thirdValue).toString());
        OnePassLogger.i(LOG_TAG, ETRICertificate.unscrambleText(""), new StringBuilder().insert(0, ETRICertificate.unscrambleText("")).append(fourthValue).toString());
        new OPBioSQLiteOpenHandler(this.appContext).update(this.alias, Base64URLHelper.encodeUrlToString(this.wrappedKey), firstValue, secondValue, thirdValue, fourthValue);
        this.wrappedKey = null;
        // Logs the certificates again when writable logging is on.
        reloadCertificates();
        OnePassLogger.d(LOG_TAG, ETRICertificate.unscrambleText(""), ETRICertificate.unscrambleText(""));
    }

    /**
     * Signs hash(publicKey || message || challenge) followed by the length-prefixed key tag.
     */
    public String signData(byte[] privateKey, String message, String challenge) {
        OnePassLogger.d(LOG_TAG, ETRICertificate.unscrambleText(""), ETRICertificate.unscrambleText(""));
        byte[] signature;
        try {
            // Without a public key in the key store, the method returns null before building
            // anything.
            PublicKey publicKey = new RsaKeyStore(this.appContext, true).getPublicKey2();
            if (publicKey == null) {
                OnePassLogger.w(LOG_TAG, ETRICertificate.unscrambleText(""), ETRICertificate.unscrambleText(""));
                OnePassLogger.d(LOG_TAG, ETRICertificate.unscrambleText(""), ETRICertificate.unscrambleText(""));
                return null;
            }
            // The public key enters the signed input as the ASCII bytes of its URL-safe Base64
            // encoding, not as the raw encoded bytes; the challenge arrives as URL-safe Base64 and
            // is decoded first.
            byte[] encodedKey = Base64URLHelper.encodeUrl(publicKey.getEncoded());
            byte[] messageBytes = message.getBytes(CHARSET_UTF8);
            byte[] challengeBytes = Base64URLHelper.decodeUrl(challenge);
            OnePassLogger.printHex(LOG_TAG, ETRICertificate.unscrambleText(""), ETRICertificate.unscrambleText(""), publicKey.getEncoded());
            OnePassLogger.printHex(LOG_TAG, ETRICertificate.unscrambleText(""), ETRICertificate.unscrambleText(""), messageBytes);
            OnePassLogger.printHex(LOG_TAG, ETRICertificate.unscrambleText(""), ETRICertificate.unscrambleText(""), challengeBytes);
            // Example: a 400-byte encoded key, a 10-byte message and a 32-byte challenge give a
            // 442-byte input.
            byte[] signedInput = new byte[encodedKey.length + messageBytes.length + challengeBytes.length];
            System.arraycopy(encodedKey, 0, signedInput, 0, encodedKey.length);
            int offset = encodedKey.length + 0;
            System.arraycopy(messageBytes, 0, signedInput, offset, messageBytes.length);
            System.arraycopy(challengeBytes, 0, signedInput, offset + messageBytes.length, challengeBytes.length);
            OnePassLogger.printHex(LOG_TAG, ETRICertificate.unscrambleText(""), ETRICertificate.unscrambleText(""), signedInput);
            byte[] digest = ByteArrayUtil.hash(signedInput);
            // The payload repeats the blob layout that verifyAndExtractAlias checks: digest, one
            // length byte, then keyTag; a 32-byte digest and a 16-byte tag give 49 bytes. A null
            // keyTag throws here and the method returns null.
            byte[] payload = new byte[digest.length + 1 + this.keyTag.length];
            System.arraycopy(digest, 0, payload, 0, digest.length);
            int tagOffset = digest.length + 0;
            byte[] tag = this.keyTag;
            payload[tagOffset] = (byte) tag.length;
            System.arraycopy(tag, 0, payload, tagOffset + 1, tag.length);
            // Signs with the private key passed in; the signature is returned URL-safe Base64
            // encoded.
            signature = RsaKeyStore.sign(privateKey, payload);
            OnePassLogger.printHex(LOG_TAG, ETRICertificate.unscrambleText(""), ETRICertificate.unscrambleText(""), digest);
        } catch (Exception e) {
            OnePassLogger.e(LOG_TAG, ETRICertificate.unscrambleText(""), new StringBuilder().insert(0, ETRICertificate.unscrambleText("")).append(e.getMessage()).toString());
            OnePassLogger.d(LOG_TAG, ETRICertificate.unscrambleText(""), ETRICertificate.unscrambleText(""));
            return null;
        }
        OnePassLogger.d(LOG_TAG, ETRICertificate.unscrambleText(""), ETRICertificate.unscrambleText(""));
        return Base64URLHelper.encodeUrlToString(signature);
    }

    /**
     * Deletes the row matching both alias and the second value; a null or empty alias only logs a
     * warning.
     */
    public void removeRecord(String alias, String secondValue) {
        OnePassLogger.d(LOG_TAG, ETRICertificate.unscrambleText(""), ETRICertificate.unscrambleText(""));
        OnePassLogger.i(LOG_TAG, ETRICertificate.unscrambleText(""), new StringBuilder().insert(0, ETRICertificate.unscrambleText("")).append(alias).toString());
        OnePassLogger.i(LOG_TAG, ETRICertificate.unscrambleText(""), new StringBuilder().insert(0, ETRICertificate.unscrambleText("")).append(secondValue).toString());
        if (alias != null && !alias.isEmpty()) {
            OPBioSQLiteOpenHandler handler = new OPBioSQLiteOpenHandler(this.appContext);
            if ("".equals(alias)) {
                handler.deleteAll();
            } else {
                handler.delete(alias, secondValue);
            }
            reloadCertificates();
            OnePassLogger.d(LOG_TAG, ETRICertificate.unscrambleText(""), ETRICertificate.unscrambleText(""));
            return;
        }
        OnePassLogger.w(LOG_TAG, ETRICertificate.unscrambleText(""), ETRICertificate.unscrambleText(""));
        OnePassLogger.d(LOG_TAG, ETRICertificate.unscrambleText(""), ETRICertificate.unscrambleText(""));
    }

    /**
     * Deletes only when all four values are non-null and non-empty; the first missing one is
     * logged as a warning and nothing is deleted.
     */
    public void removeRecordByFields(String alias, String secondValue, String thirdValue, String fourthValue) {
        OnePassLogger.d(LOG_TAG, ETRICertificate.unscrambleText(""), ETRICertificate.unscrambleText(""));
        OnePassLogger.i(LOG_TAG, ETRICertificate.unscrambleText(""), new StringBuilder().insert(0, ETRICertificate.unscrambleText("")).append(alias).toString());
        OnePassLogger.i(LOG_TAG, ETRICertificate.unscrambleText(""), new StringBuilder().insert(0, ETRICertificate.unscrambleText("")).append(secondValue).toString());
        OnePassLogger.i(LOG_TAG, ETRICertificate.unscrambleText(""), new StringBuilder().insert(0, ETRICertificate.unscrambleText("")).append(thirdValue).toString());
        OnePassLogger.i(LOG_TAG, ETRICertificate.unscrambleText(""), new StringBuilder().insert(0, ETRICertificate.unscrambleText("")).append(fourthValue).toString());
        if (alias != null && !alias.isEmpty()) {
            if (secondValue != null && !secondValue.isEmpty()) {
                if (thirdValue != null && !thirdValue.isEmpty()) {
                    if (fourthValue != null && !fourthValue.isEmpty()) {
                        OPBioSQLiteOpenHandler handler = new OPBioSQLiteOpenHandler(this.appContext);
                        if ("".equals(alias)) {
                            handler.deleteAll();
                        } else {
                            handler.delete(alias, secondValue, thirdValue, fourthValue);
                        }
                        reloadCertificates();
                        OnePassLogger.d(LOG_TAG, ETRICertificate.unscrambleText(""), ETRICertificate.unscrambleText(""));
                        return;
                    }
                    OnePassLogger.w(LOG_TAG, ETRICertificate.unscrambleText(""), ETRICertificate.unscrambleText(""));
                    OnePassLogger.d(LOG_TAG, ETRICertificate.unscrambleText(""), ETRICertificate.unscrambleText(""));
                    return;
                }
                OnePassLogger.w(LOG_TAG, ETRICertificate.unscrambleText(""), ETRICertificate.unscrambleText(""));
                OnePassLogger.d(LOG_TAG, ETRICertificate.unscrambleText(""), ETRICertificate.unscrambleText(""));
                return;
            }
            OnePassLogger.w(LOG_TAG, ETRICertificate.unscrambleText(""), ETRICertificate.unscrambleText(""));
            OnePassLogger.d(LOG_TAG, ETRICertificate.unscrambleText(""), ETRICertificate.unscrambleText(""));
            return;
        }
        OnePassLogger.w(LOG_TAG, ETRICertificate.unscrambleText(""), ETRICertificate.unscrambleText(""));
        OnePassLogger.d(LOG_TAG, ETRICertificate.unscrambleText(""), ETRICertificate.unscrambleText(""));
    }

    public void setCertInfo(AdditionalCertInfoContext certInfo) {
        this.certInfo = certInfo;
    }

    public void setAlias(String alias) {
        OnePassLogger.d(LOG_TAG, ETRICertificate.unscrambleText(""), ETRICertificate.unscrambleText(""));
        OnePassLogger.i(LOG_TAG, ETRICertificate.unscrambleText(""), new StringBuilder().insert(0, ETRICertificate.unscrambleText("")).append(alias).toString());
        this.alias = alias;
        OnePassLogger.d(LOG_TAG, ETRICertificate.unscrambleText(""), ETRICertificate.unscrambleText(""));
    }

    /**
     * Resets alias, pending key and pending name and drops the shared instance, so the next
     * getInstance creates a new one; keyTag, wrappedKey, salt, password and certInfo are not reset
     * here.
     */
    public void clearState() {
        this.alias = null;
        this.pendingKey = null;
        instance = null;
        this.pendingName = null;
    }

    /** Builds the key tag from the first half of the AES key and the first ciphertext block. */
    private boolean deriveKeyFromParts(RSAPublicKey publicKey, byte[] data, byte[] key) {
        OnePassLogger.d(LOG_TAG, ETRICertificate.unscrambleText(""), ETRICertificate.unscrambleText(""));
        // Null or empty data or key returns false; a key or ciphertext shorter than 8 bytes throws
        // from arraycopy instead.
        if (data != null && data.length > 0) {
            if (key != null && key.length > 0) {
                // Example: key k0..k15 and ciphertext c0..cn give keyTag k0..k7 followed by
                // c0..c7, 16 bytes, exactly the key and data bytes that unwrapAndVerify leaves
                // out.
                byte[] keyHead = new byte[8];
                System.arraycopy(key, 0, keyHead, 0, 8);
                byte[] dataHead = new byte[8];
                System.arraycopy(data, 0, dataHead, 0, 8);
                this.keyTag = null;
                if ((this.keyTag = concatBytes(null, dataHead, keyHead)) == null) {
                    OnePassLogger.w(LOG_TAG, ETRICertificate.unscrambleText(""), ETRICertificate.unscrambleText(""));
                    OnePassLogger.d(LOG_TAG, ETRICertificate.unscrambleText(""), ETRICertificate.unscrambleText(""));
                    return false;
                }
                OnePassLogger.d(LOG_TAG, ETRICertificate.unscrambleText(""), ETRICertificate.unscrambleText(""));
                return true;
            }
            OnePassLogger.w(LOG_TAG, ETRICertificate.unscrambleText(""), ETRICertificate.unscrambleText(""));
            OnePassLogger.d(LOG_TAG, ETRICertificate.unscrambleText(""), ETRICertificate.unscrambleText(""));
            return false;
        }
        OnePassLogger.w(LOG_TAG, ETRICertificate.unscrambleText(""), ETRICertificate.unscrambleText(""));
        OnePassLogger.d(LOG_TAG, ETRICertificate.unscrambleText(""), ETRICertificate.unscrambleText(""));
        return false;
    }

    public static String encodeBytes(byte[] data) {
        try {
            // Returns null both for null input and when the library encoder throws, so callers
            // cannot tell the two cases apart.
            if (data == null) {
                OnePassLogger.i(LOG_TAG, ETRICertificate.unscrambleText(""), ETRICertificate.unscrambleText(""));
                return null;
            }
            return RSKSWUtils.encode(data, 4);
        } catch (Exception e) {
            OnePassLogger.e(LOG_TAG, ETRICertificate.unscrambleText(""), new StringBuilder().insert(0, ETRICertificate.unscrambleText("")).append(e.getMessage()).toString());
            return null;
        }
    }

    /** Rethrows a checked exception without declaring it. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is unchecked and erased, so the original throwable is thrown unchanged; the
        // RuntimeException return type lets callers write throw sneakyThrow(t) and satisfy the
        // compiler.
        throw (T) thrown;
    }
}

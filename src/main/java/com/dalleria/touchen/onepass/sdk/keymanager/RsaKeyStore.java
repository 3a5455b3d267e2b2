/*
 * Keeps one RSA key pair in a platform key store under the instance's alias, and offers RSA
 * encryption, decryption and signing both with that stored pair and with keys passed in as encoded
 * bytes. Each constructor loads the key store into the keyStore field and then calls
 * ensureKeyPair, which generates a 2048-bit pair under alias when none exists there, so the
 * instance methods that work on alias expect that setup to have run first. decryptWithPrivateKey
 * reads the private key through getPrivateKey2, and encryptWithPublicKey reads the certificate's
 * public key through getPublicKey2. Failures are logged and mostly rethrown as SdkCodeException
 * carrying a result code for the operation, while some paths return null or false instead.
 */
package com.dalleria.touchen.onepass.sdk.keymanager;

import com.priretec.fido.client.asm.protocol.StatusCode;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.security.KeyPairGeneratorSpec;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;

import com.dalleria.common.logger.OnePassLogger;
import com.dalleria.crypto.KSHex;
import com.dalleria.touchen.onepass.sdk.m.OnePassException;
import com.dalleria.touchen.onepass.sdk.m.SdkCodeException;

import java.io.IOException;
import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.CertificateException;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.RSAKeyGenParameterSpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Calendar;

import javax.crypto.Cipher;
import javax.security.auth.x500.X500Principal;
import com.dalleria.touchen.onepass.sdk.common.RaonResultCode;

/**
 * Each instance holds one loaded key store and one alias; the static methods encryptWithKeyBytes
 * and sign use neither and work only on the bytes they are given.
 */
public class RsaKeyStore {
    
    /**
     * Serves both as the alias of instances built with isDefaultAlias false and as one of the
     * digest names passed to the key generator spec in ensureKeyPair and createKeyPair.
     */
    private final String blankValue = "";
    
    private static final String providerName = OnePassException.decodeString(""); 
    
    private static final String keyTypeName = StatusCode.decodeString("");
    
    private static final String secondaryProviderName = OnePassException.decodeString(""); 
    
    /**
     * Read only by the KeyPairGeneratorSpec builder in the branch of ensureKeyPair for releases
     * before API 23.
     */
    private Context context;

    /**
     * Assigned by both constructors and replaced by createKeyPair; getPrivateKey2 and
     * ensureKeyPair read this field, whereas deleteKeyPair and getPublicKey2 load their own
     * instances.
     */
    private KeyStore keyStore;

    /**
     * Computed once when the class loads; KeyGenParameterSpec exists only from API 23, so
     * ensureKeyPair uses this flag to choose between the two spec builders.
     */
    private static final boolean isMarshmallowOrLater = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    
    private final String keyStoreType = StatusCode.decodeString("");
    
    /**
     * The entry name read by ensureKeyPair, deleteKeyPair, getPublicKey2 and getPrivateKey2; only
     * the two-argument constructor assigns it, and createKeyPair works under its own alias
     * instead.
     */
    private String alias = "";
    
    /**
     * Loads the key store and then makes sure a key pair exists under alias. Each load failure is
     * only logged, so construction goes on, and the false result that ensureKeyPair then gives is
     * not checked here.
     */
    public RsaKeyStore(Context context) {
        OnePassLogger.d(OnePassException.decodeString(""), StatusCode.decodeString(""), OnePassException.decodeString(""));
        this.context = context;
        try {
            // If getInstance throws, keyStore stays null; if only load throws, keyStore holds an
            // instance that was never loaded. Either way the later calls that use the field fail
            // and are handled by their own catch blocks.
            this.keyStore = KeyStore.getInstance(StatusCode.decodeString(""));
            this.keyStore.load(null);
        } catch (KeyStoreException e) {
            OnePassLogger.e(OnePassException.decodeString(""), StatusCode.decodeString(""),
                    OnePassException.decodeString("") + e.getMessage());
        } catch (CertificateException e) {
            OnePassLogger.e(StatusCode.decodeString(""), OnePassException.decodeString(""),
                    StatusCode.decodeString("") + e.getMessage());
        } catch (NoSuchAlgorithmException e) {
            OnePassLogger.e(OnePassException.decodeString(""), StatusCode.decodeString(""),
                    OnePassException.decodeString("") + e.getMessage());
        } catch (IOException e) {
            OnePassLogger.e(StatusCode.decodeString(""), OnePassException.decodeString(""),
                    StatusCode.decodeString("") + e.getMessage());
        }
        // Runs with alias still at its field initializer, because this constructor never assigns
        // it.
        ensureKeyPair();
        OnePassLogger.d(OnePassException.decodeString(""), StatusCode.decodeString(""), OnePassException.decodeString(""));
    }
    
    /**
     * Same steps as the one-argument constructor, except that alias is chosen first: the decoded
     * default name when isDefaultAlias is true, otherwise blankValue.
     */
    public RsaKeyStore(Context context, boolean isDefaultAlias)
    {
        OnePassLogger.d(OnePassException.decodeString(""), StatusCode.decodeString(""), OnePassException.decodeString(""));        
        OnePassLogger.i(StatusCode.decodeString(""), OnePassException.decodeString(""), StatusCode.decodeString(""));        
        this.context = context;
        // The alias has to be set before ensureKeyPair below runs, because that call generates the
        // pair under whatever alias holds at that moment.
        if(isDefaultAlias)
        {
            this.alias = OnePassException.decodeString("");
        }
        else
        {
            this.alias = blankValue;
        }
        
        try {
            this.keyStore = KeyStore.getInstance(StatusCode.decodeString(""));
            this.keyStore.load(null);
        } catch (KeyStoreException e) {
            OnePassLogger.e(OnePassException.decodeString(""), StatusCode.decodeString(""),
                    OnePassException.decodeString("") + e.getMessage());
        } catch (CertificateException e) {
            OnePassLogger.e(StatusCode.decodeString(""), OnePassException.decodeString(""),
                    StatusCode.decodeString("") + e.getMessage());
        } catch (NoSuchAlgorithmException e) {
            OnePassLogger.e(OnePassException.decodeString(""), StatusCode.decodeString(""),
                    OnePassException.decodeString("") + e.getMessage());
        } catch (IOException e) {
            OnePassLogger.e(StatusCode.decodeString(""), OnePassException.decodeString(""),
                    StatusCode.decodeString("") + e.getMessage());
        }
        ensureKeyPair();
        OnePassLogger.d(OnePassException.decodeString(""), StatusCode.decodeString(""), OnePassException.decodeString(""));
    }

    /**
     * Returns true when a pair under alias already exists or was just generated, and false when
     * any step throws, including a keyStore left null or unloaded by the constructor. From API 23
     * it builds a KeyGenParameterSpec for encrypt and decrypt with a 2048-bit key; on older
     * releases it builds a KeyPairGeneratorSpec with subject, serial number 1 and a validity
     * window.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public boolean ensureKeyPair() {
        OnePassLogger.d(StatusCode.decodeString(""), OnePassException.decodeString(""), StatusCode.decodeString(""));
        try {
            OnePassLogger.i(OnePassException.decodeString(""), StatusCode.decodeString(""), OnePassException.decodeString(""));
            if (!this.keyStore.containsAlias(alias)) {

                // Create a start and end time, for the validity range of the key pair that's about to be
                // generated.
                Calendar start = Calendar.getInstance();
                Calendar end = Calendar.getInstance();
                // Example: a pair generated now is valid until the same calendar date 99 years
                // later. Only the branch for releases before API 23 uses start and end.
                end.add(Calendar.YEAR, 99);

                // The KeyPairGeneratorSpec object is how parameters for your key pair are passed
                // to the KeyPairGenerator.
                KeyPairGenerator kpg;
                if (isMarshmallowOrLater) {
                    OnePassLogger.i(StatusCode.decodeString(""), OnePassException.decodeString(""), StatusCode.decodeString(""));
                    kpg = KeyPairGenerator.getInstance("RSA", OnePassException.decodeString(""));

                    // A 2048-bit modulus makes each RSA block 256 bytes, which caps how much data
                    // encryptWithPublicKey can take in a single doFinal once padding overhead is
                    // subtracted.
                    kpg.initialize(
                            new KeyGenParameterSpec.Builder(alias, KeyProperties.PURPOSE_DECRYPT | KeyProperties.PURPOSE_ENCRYPT)
                                    .setDigests(blankValue,
                                            StatusCode.decodeString(""))
                                    .setEncryptionPaddings(OnePassException.decodeString(""))                            
                                    .setKeySize(2048)
                                    .setCertificateSubject(new X500Principal(StatusCode.decodeString("")))
                                    .build());
                } else {
                    OnePassLogger.i(OnePassException.decodeString(""), StatusCode.decodeString(""), OnePassException.decodeString(""));
                    KeyPairGeneratorSpec spec = new KeyPairGeneratorSpec.Builder(context).setAlias(alias)
                            .setKeyType("RSA")
                            .setKeySize(2048).setSubject(new X500Principal(StatusCode.decodeString("")))
                            .setSerialNumber(BigInteger.ONE).setStartDate(start.getTime())
                            .setEndDate(end.getTime()).build();

                    kpg = KeyPairGenerator.getInstance("RSA", OnePassException.decodeString(""));
                    kpg.initialize(spec);

                }

                // The returned KeyPair is not kept; getPublicKey2 and getPrivateKey2 read the pair
                // back from the key store by alias.
                kpg.generateKeyPair();
                OnePassLogger.i(StatusCode.decodeString(""), OnePassException.decodeString(""), StatusCode.decodeString(""));
                OnePassLogger.d(OnePassException.decodeString(""), StatusCode.decodeString(""), OnePassException.decodeString(""));
                return true;

            } else {
                OnePassLogger.i(StatusCode.decodeString(""), OnePassException.decodeString(""), StatusCode.decodeString(""));
                OnePassLogger.d(OnePassException.decodeString(""), StatusCode.decodeString(""), OnePassException.decodeString(""));
                return true;

            }

        } catch (Exception e) {
            // Any exception from the lookup or the generation ends here and turns into a false
            // result instead of being thrown.
            OnePassLogger.e(StatusCode.decodeString(""), OnePassException.decodeString(""),
                    StatusCode.decodeString("") + e.getMessage());
            OnePassLogger.e(OnePassException.decodeString(""), StatusCode.decodeString(""),
                    OnePassException.decodeString("") + e.getCause());

            OnePassLogger.d(StatusCode.decodeString(""), OnePassException.decodeString(""), StatusCode.decodeString(""));
        }
        return false;
    }

    /**
     * Deletes the key pair stored under the current alias.
     */
    public boolean deleteKeyPair() throws SdkCodeException {
        OnePassLogger.d(OnePassException.decodeString(""), StatusCode.decodeString(""), OnePassException.decodeString(""));

        // Loads a fresh key store instead of using the keyStore field, so deletion does not depend
        // on the constructor's load; a failure here becomes SdkCodeException with the delete
        // result code.
        KeyStore ksStore;
        try {
            ksStore = KeyStore.getInstance(StatusCode.decodeString(""));
            ksStore.load(null);
        } catch (Exception e) {
            OnePassLogger.e(OnePassException.decodeString(""), StatusCode.decodeString(""),
                    OnePassException.decodeString("") + e.getMessage());
            OnePassLogger.d(StatusCode.decodeString(""), OnePassException.decodeString(""), StatusCode.decodeString(""));
            throw new SdkCodeException(e.getMessage(), RaonResultCode.ERROR_KEYSTORE_DELETE);
        }
        if (ksStore == null) {
            OnePassLogger.w(OnePassException.decodeString(""), StatusCode.decodeString(""), OnePassException.decodeString(""));
            OnePassLogger.d(StatusCode.decodeString(""), OnePassException.decodeString(""), StatusCode.decodeString(""));
            return false;
        }
        try{
            // Only a KeyStoreException from deleteEntry is mapped to the delete result code; when
            // deleteEntry returns normally the method returns true.
            ksStore.deleteEntry(alias);
        } catch (KeyStoreException e) {
            OnePassLogger.e(OnePassException.decodeString(""), StatusCode.decodeString(""),
                    OnePassException.decodeString("") + e.getMessage());
            OnePassLogger.e(StatusCode.decodeString(""), OnePassException.decodeString(""),
                    StatusCode.decodeString("") + e.getCause());

            OnePassLogger.d(OnePassException.decodeString(""), StatusCode.decodeString(""), OnePassException.decodeString(""));
            throw new SdkCodeException(e.getMessage(), RaonResultCode.ERROR_KEYSTORE_DELETE);
        }
        OnePassLogger.d(StatusCode.decodeString(""), OnePassException.decodeString(""), StatusCode.decodeString(""));
        return true;
    }

    /**
     * Decrypts the data with the private key held in the key store under the current alias.
     *
     * @param bData
     * @return
     */
    public byte[] decryptWithPrivateKey(byte[] bData) throws SdkCodeException {
        OnePassLogger.d(OnePassException.decodeString(""), StatusCode.decodeString(""), OnePassException.decodeString(""));
        byte[] bResult = null;
        try {

            // Before API 28, getPrivateKey2 returns null when the entry is missing or is not a
            // private-key entry; cipher.init then throws, and the general catch below reports that
            // with the decryption code.
            PrivateKey privateKey = getPrivateKey2();
            Cipher cipher = Cipher.getInstance(StatusCode.decodeString(""));
            cipher.init(Cipher.DECRYPT_MODE, privateKey);
            bResult = cipher.doFinal(bData);

        } catch (SdkCodeException exception) {
            OnePassLogger.e(OnePassException.decodeString(""), StatusCode.decodeString(""),
                    OnePassException.decodeString("") + exception.getMessage());
            OnePassLogger.e(StatusCode.decodeString(""), OnePassException.decodeString(""),
                    StatusCode.decodeString("") + exception.getCause());
            OnePassLogger.d(OnePassException.decodeString(""), StatusCode.decodeString(""), OnePassException.decodeString(""));
            throw exception;
        } catch (Exception e) {
            OnePassLogger.e(StatusCode.decodeString(""), OnePassException.decodeString(""),
                    StatusCode.decodeString("") + e.getMessage());
            OnePassLogger.e(OnePassException.decodeString(""), StatusCode.decodeString(""),
                    OnePassException.decodeString("") + e.getCause());

            OnePassLogger.d(StatusCode.decodeString(""), OnePassException.decodeString(""), StatusCode.decodeString(""));

            throw new SdkCodeException(e.getMessage(), RaonResultCode.ERROR_KEYSTORE_DECRYPTION);
        }

        OnePassLogger.d(OnePassException.decodeString(""), StatusCode.decodeString(""), OnePassException.decodeString(""));
        return bResult;
    }

    /**
     * Decrypts the data with the private key given as encoded bytes.
     *
     * @param keyByte
     * @param data
     */
    public byte[] decryptWithKeyBytes(byte[] keyByte, byte[] data)
            throws SdkCodeException {
        OnePassLogger.d(StatusCode.decodeString(""), OnePassException.decodeString(""), StatusCode.decodeString(""));
        byte[] bResult = null;
        try {
            // Null or empty data returns null before keyByte is parsed, so a malformed key is not
            // detected in that case.
            if (data == null || data.length <= 0) {
                OnePassLogger.w(OnePassException.decodeString(""), StatusCode.decodeString(""), OnePassException.decodeString(""));
                OnePassLogger.d(StatusCode.decodeString(""), OnePassException.decodeString(""), StatusCode.decodeString(""));
                return null;
            }

            Cipher cipher = Cipher.getInstance(OnePassException.decodeString(""));
            KeyFactory kf = KeyFactory.getInstance("RSA");
            // keyByte must be a PKCS#8 encoding of an RSA private key; any other encoding makes
            // generatePrivate throw, and that failure surfaces as the decryption code.
            PrivateKey privateKey = kf.generatePrivate(new PKCS8EncodedKeySpec(keyByte));
            cipher.init(Cipher.DECRYPT_MODE, privateKey);
            bResult = cipher.doFinal(data);

        } catch (Exception e) {
            OnePassLogger.e(StatusCode.decodeString(""), OnePassException.decodeString(""),
                    StatusCode.decodeString("") + e.getMessage());
            OnePassLogger.e(OnePassException.decodeString(""), StatusCode.decodeString(""),
                    OnePassException.decodeString("") + e.getCause());

            OnePassLogger.d(StatusCode.decodeString(""), OnePassException.decodeString(""), StatusCode.decodeString(""));

            throw new SdkCodeException(e.getMessage(), RaonResultCode.ERROR_KEYSTORE_DECRYPTION);
        }

        OnePassLogger.d(OnePassException.decodeString(""), StatusCode.decodeString(""), OnePassException.decodeString(""));
        return bResult;
    }

    /**
     * Generates a new key pair whose alias is the hex form of the given bytes,
     * replacing any existing entry under that alias.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public KeyPair createKeyPair(byte[] keyByte) {
        OnePassLogger.d(OnePassException.decodeString(""), StatusCode.decodeString(""), OnePassException.decodeString(""));

        KeyPairGenerator kpg = null;

        try {
            // Following the method's contract, the alias is the hex text of keyByte, so calling
            // again with the same bytes targets the same entry, and the check below deletes the
            // earlier pair before a new one is made.
            String hashedKeyByte = KSHex.encodeLower(keyByte);

            // The delete goes through the keyStore instance already held; the field is then
            // replaced by a freshly loaded instance before the generator runs.
            if (this.keyStore.containsAlias(hashedKeyByte))
                this.keyStore.deleteEntry(hashedKeyByte);

            keyStore = KeyStore.getInstance(StatusCode.decodeString(""));
            keyStore.load(null);

            kpg = KeyPairGenerator.getInstance("RSA", OnePassException.decodeString(""));

            // This pair is for signing only and requires user authentication before its private
            // key can be used. It is stored under the hex alias, not under the alias field, so
            // getPrivateKey2, getPublicKey2 and the encrypt and decrypt methods do not see it.
            KeyGenParameterSpec.Builder builder = new KeyGenParameterSpec.Builder(
                    hashedKeyByte,
                    KeyProperties.PURPOSE_SIGN)
                    .setUserAuthenticationRequired(true)
                    .setDigests(blankValue)
                    .setAlgorithmParameterSpec(new RSAKeyGenParameterSpec(2048, RSAKeyGenParameterSpec.F4));
            // setInvalidatedByBiometricEnrollment exists only from API 24, so the call is guarded
            // and skipped on API 23.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                builder.setInvalidatedByBiometricEnrollment(true);
            }
            kpg.initialize(builder.build());

            OnePassLogger.d(StatusCode.decodeString(""), OnePassException.decodeString(""), StatusCode.decodeString(""));
            return kpg.generateKeyPair();

        } catch (NoSuchAlgorithmException | InvalidAlgorithmParameterException | CertificateException | IOException ex) {
            OnePassLogger.e(OnePassException.decodeString(""), StatusCode.decodeString(""),
                    OnePassException.decodeString("") + ex.getMessage());
            throw new RuntimeException(ex);
        } catch (KeyStoreException e) {
            OnePassLogger.e(StatusCode.decodeString(""), OnePassException.decodeString(""),
                    StatusCode.decodeString("") + e.getMessage());
        } catch (NoSuchProviderException ex) {
            OnePassLogger.e(OnePassException.decodeString(""), StatusCode.decodeString(""),
                    OnePassException.decodeString("") + ex.getMessage());
        }

        OnePassLogger.d(StatusCode.decodeString(""), OnePassException.decodeString(""), StatusCode.decodeString(""));
        return null;
    }

    /**
     * Loads a fresh key store, reads the private-key entry under alias and returns the public key
     * from its certificate. getEntry gives null for a missing alias, so the dereference throws;
     * that case, an entry that is not a private-key entry, and a key that is not RSA all surface
     * as SdkCodeException with the get-public-key code.
     */
    public RSAPublicKey getPublicKey2() throws SdkCodeException {
        OnePassLogger.d(StatusCode.decodeString(""), OnePassException.decodeString(""), StatusCode.decodeString(""));
        RSAPublicKey rsapublickey = null;
        try {
            OnePassLogger.i(OnePassException.decodeString(""), StatusCode.decodeString(""), OnePassException.decodeString(""));

            KeyStore keystore = KeyStore.getInstance(StatusCode.decodeString(""));
            keystore.load(null);
            OnePassLogger.i(OnePassException.decodeString(""), StatusCode.decodeString(""), OnePassException.decodeString("") + alias);
            KeyStore.PrivateKeyEntry privateKeyentry = (KeyStore.PrivateKeyEntry) keystore.getEntry(alias, null);
            rsapublickey = (RSAPublicKey) privateKeyentry.getCertificate().getPublicKey();

        } catch (Exception e) {
            OnePassLogger.e(StatusCode.decodeString(""), OnePassException.decodeString(""),
                    StatusCode.decodeString("") + e.getMessage());
            OnePassLogger.e(OnePassException.decodeString(""), StatusCode.decodeString(""),
                    OnePassException.decodeString("") + e.getCause());

            OnePassLogger.d(StatusCode.decodeString(""), OnePassException.decodeString(""), StatusCode.decodeString(""));

            throw new SdkCodeException(e.getMessage(), RaonResultCode.ERROR_KEYSTORE_GETPUBKEY);
        }

        if (rsapublickey == null) {
            OnePassLogger.i(OnePassException.decodeString(""), StatusCode.decodeString(""), OnePassException.decodeString(""));
        }
        OnePassLogger.d(StatusCode.decodeString(""), OnePassException.decodeString(""), StatusCode.decodeString(""));
        return rsapublickey;
    }

    /**
     * Reads from the keyStore field rather than a fresh instance, so it relies on the
     * constructor's load. From API 28 it calls getKey directly, and a null result for a missing
     * alias is returned as it is. Before API 28 it reads the whole entry and returns null when
     * that entry is missing or holds no private key. Any thrown failure becomes SdkCodeException
     * with the get-private-key code.
     */
    public PrivateKey getPrivateKey2() throws SdkCodeException {
        OnePassLogger.d(OnePassException.decodeString(""), StatusCode.decodeString(""), OnePassException.decodeString(""));
        PrivateKey privateKey = null;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                privateKey = (PrivateKey) keyStore.getKey(alias, null);
            } else {
                KeyStore.Entry entry = keyStore.getEntry(alias, null);
                if (!(entry instanceof KeyStore.PrivateKeyEntry)) {
                    OnePassLogger.w(StatusCode.decodeString(""), OnePassException.decodeString(""),
                            StatusCode.decodeString(""));
                    OnePassLogger.d(OnePassException.decodeString(""), StatusCode.decodeString(""), OnePassException.decodeString(""));
                    return null;
                }
                privateKey = ((KeyStore.PrivateKeyEntry) entry).getPrivateKey();
            }
        } catch (Exception e) {
            OnePassLogger.e(StatusCode.decodeString(""), OnePassException.decodeString(""),
                    StatusCode.decodeString("") + e.getMessage());
            OnePassLogger.d(OnePassException.decodeString(""), StatusCode.decodeString(""), OnePassException.decodeString(""));
            throw new SdkCodeException(e.getMessage(), RaonResultCode.ERROR_KEYSTORE_GETPRIKEY);
        }
        OnePassLogger.d(StatusCode.decodeString(""), OnePassException.decodeString(""), StatusCode.decodeString(""));
        return privateKey;
    }

    /**
     * Encrypts the data with the public key of the key pair under the current alias.
     */
    public byte[] encryptWithPublicKey(byte[] bData) throws SdkCodeException {
        OnePassLogger.d(StatusCode.decodeString(""), OnePassException.decodeString(""), StatusCode.decodeString(""));
        byte[] bResult = null;
        try {

            // The public key is fetched before the empty-input check, so a missing key pair causes
            // a failure even for empty data; only after a successful fetch do null or empty inputs
            // return null.
            RSAPublicKey publicKey = getPublicKey2();
            if (bData == null || bData.length <= 0) {
                OnePassLogger.w(OnePassException.decodeString(""), StatusCode.decodeString(""), OnePassException.decodeString(""));
                OnePassLogger.d(StatusCode.decodeString(""), OnePassException.decodeString(""), StatusCode.decodeString(""));
                return null;
            }

            // Input longer than one RSA block minus the padding overhead makes doFinal throw; with
            // the 2048-bit key from ensureKeyPair a block is 256 bytes.
            Cipher cipher = Cipher.getInstance(OnePassException.decodeString(""));
            cipher.init(Cipher.ENCRYPT_MODE, publicKey);
            bResult = cipher.doFinal(bData);
        } catch (Exception e) {
            OnePassLogger.e(StatusCode.decodeString(""), OnePassException.decodeString(""),
                    StatusCode.decodeString("") + e.getMessage());
            OnePassLogger.e(OnePassException.decodeString(""), StatusCode.decodeString(""),
                    OnePassException.decodeString("") + e.getCause());

            OnePassLogger.d(StatusCode.decodeString(""), OnePassException.decodeString(""), StatusCode.decodeString(""));

            throw new SdkCodeException(e.getMessage(), RaonResultCode.ERROR_KEYSTORE_ENCRYPTION);
        }

        OnePassLogger.d(OnePassException.decodeString(""), StatusCode.decodeString(""), OnePassException.decodeString(""));
        return bResult;

    }

    /**
     * Encrypts the data with the X.509-encoded public key given as bytes.
     */
    public static byte[] encryptWithKeyBytes(byte[] keyByte, byte[] data) throws SdkCodeException {
        OnePassLogger.d(StatusCode.decodeString(""), OnePassException.decodeString(""), StatusCode.decodeString(""));
        byte[] bResult = null;
        try {
            // Same rule as decryptWithKeyBytes: null or empty data returns null before the key is
            // parsed.
            if (data == null || data.length <= 0) {
                OnePassLogger.w(OnePassException.decodeString(""), StatusCode.decodeString(""), OnePassException.decodeString(""));
                OnePassLogger.d(StatusCode.decodeString(""), OnePassException.decodeString(""), StatusCode.decodeString(""));
                return null;
            }

            Cipher cipher = Cipher.getInstance(OnePassException.decodeString(""));
            KeyFactory kf = KeyFactory.getInstance("RSA");
            // keyByte must be an X.509 SubjectPublicKeyInfo encoding of an RSA public key; any
            // other encoding makes generatePublic throw, which surfaces as the encryption code.
            PublicKey publicKey = kf.generatePublic(new X509EncodedKeySpec(keyByte));
            cipher.init(Cipher.ENCRYPT_MODE, publicKey);
            bResult = cipher.doFinal(data);
        } catch (Exception e) {
            OnePassLogger.e(StatusCode.decodeString(""), OnePassException.decodeString(""),
                    StatusCode.decodeString("") + e.getMessage());
            OnePassLogger.e(OnePassException.decodeString(""), StatusCode.decodeString(""),
                    OnePassException.decodeString("") + e.getCause());

            OnePassLogger.d(StatusCode.decodeString(""), OnePassException.decodeString(""), StatusCode.decodeString(""));

            throw new SdkCodeException(e.getMessage(), RaonResultCode.ERROR_KEYSTORE_ENCRYPTION);
        }

        OnePassLogger.d(OnePassException.decodeString(""), StatusCode.decodeString(""), OnePassException.decodeString(""));
        return bResult;
    }


    /**
     * Signs the data (SHA-256 with RSA) with the PKCS#8-encoded private key given as bytes.
     */
    public static byte[] sign(byte[] privateKey, byte[] data) throws SdkCodeException {
        // Logs nothing, unlike the other methods, and maps any exception, from a malformed PKCS#8
        // key to null data, to the general result code. The signature is as long as the key
        // modulus; for example, a 2048-bit key gives 256 bytes.
        try {
            PrivateKey key = KeyFactory.getInstance("RSA").generatePrivate(new java.security.spec.PKCS8EncodedKeySpec(privateKey));
            java.security.Signature signature = java.security.Signature.getInstance("SHA256withRSA");
            signature.initSign(key);
            signature.update(data);
            return signature.sign();
        } catch (Exception e) {
            throw new SdkCodeException(e.getMessage(), RaonResultCode.ERROR_NORMAL_EXCEPTION);
        }
    }
}

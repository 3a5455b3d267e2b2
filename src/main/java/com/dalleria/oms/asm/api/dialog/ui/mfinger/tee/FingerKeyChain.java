/*
 * Creates, looks up, deletes and signs with biometric-gated EC key pairs kept in a key store, each
 * under the lowercase hex of a caller-supplied key handle. createKey generates the pair, and
 * readyToSign fetches its private key through getPrivateKey and initializes the shared static
 * Signature. Sign then signs a message with that Signature, so readyToSign must succeed for the
 * wanted handle before Sign is called. All state is static and shared across instances: the key
 * store, the generator, the Signature, the singleton and the last created handle. Key lookups and
 * signing setup edit the JCA provider list and then add a BouncyCastleProvider back on the way
 * out.
 */
package com.dalleria.oms.asm.api.dialog.ui.mfinger.tee;

import android.annotation.TargetApi;
import android.os.Build;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyPermanentlyInvalidatedException;
import android.security.keystore.KeyProperties;

import com.priretec.fido.tlv.ProtocolException;
import com.dalleria.common.logger.OnePassLogger;
import com.dalleria.oms.asm.model.TokenInfoTable;
import com.dalleria.oms.auth.utility.crypto.DebugLog;
import com.dalleria.oms.auth.utility.crypto.HexCodec;
import com.dalleria.oms.auth.utility.crypto.CryptoException2;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.PublicKey;
import java.security.Security;
import java.security.Signature;
import java.security.SignatureException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.security.spec.ECGenParameterSpec;

import org.spongycastle.jce.provider.BouncyCastleProvider;

public class FingerKeyChain implements TEE {
    private final static String CLASS_NAME = "FingerKeyChain";
    /**
     * Replaced by the constructor, createKey, getPrivateKey and getPublicKey on each call;
     * removeKey uses whichever store was loaded last.
     */
    static KeyStore mKeyStore;
    static KeyPairGenerator mKeyGenerator;
    /**
     * Written only by readyToSign and read only by Sign, so a Sign call uses the key chosen by the
     * most recent successful readyToSign, whichever instance made it.
     */
    static Signature signature;
    /**
     * Lazily created by getInstance; the constructor itself is public, and every instance shares
     * the same static fields.
     */
    static FingerKeyChain keyChain;
    /**
     * Handle passed to the most recent createKey that finished generating; stays null until then
     * and is returned as the same array, not a copy.
     */
    static byte[] lastKey;

    /**
     * Each failure is only logged, never thrown, so a failing step leaves its field with whatever
     * value it had before.
     */
    public FingerKeyChain() {
        OnePassLogger.d(CLASS_NAME, "FingerKeyChain", TokenInfoTable.decodeString(""));
        try {
            mKeyStore = KeyStore.getInstance(CryptoException2.decodeString(""));
            // A KeyStore must be loaded before any entry access; null means no load parameters.
            mKeyStore.load(null);
            mKeyGenerator = KeyPairGenerator.getInstance(TokenInfoTable.decodeString(""), CryptoException2.decodeString(""));
        } catch (KeyStoreException e) {
            OnePassLogger.e(CLASS_NAME, "FingerKeyChain", TokenInfoTable.decodeString("") + e.getMessage());
        } catch (NoSuchAlgorithmException e) {
            OnePassLogger.e(CLASS_NAME, "FingerKeyChain", CryptoException2.decodeString("") + e.getMessage());
        } catch (NoSuchProviderException e) {
            OnePassLogger.e(CLASS_NAME, "FingerKeyChain", TokenInfoTable.decodeString("") + e.getMessage());
        } catch (CertificateException e) {
            OnePassLogger.e(CLASS_NAME, "FingerKeyChain", CryptoException2.decodeString("") + e.getMessage());
        } catch (IOException e) {
            OnePassLogger.e(CLASS_NAME, "FingerKeyChain", TokenInfoTable.decodeString("") + e.getMessage());
        }catch (Exception e) {
            OnePassLogger.e(CLASS_NAME, "FingerKeyChain", CryptoException2.decodeString("") + e.getMessage());
        }
        OnePassLogger.d(CLASS_NAME, "FingerKeyChain", TokenInfoTable.decodeString(""));
    }

    /**
     * Moves the named security provider to the given position.
     * Returns its previous 1-based position, -1 if it is not installed,
     * or the index itself when the index is not positive.
     */
    private int changeProviderPosition(String provider_name, int index) {
        OnePassLogger.d(CLASS_NAME, CryptoException2.decodeString(""), TokenInfoTable.decodeString(""));

        // A non-positive index returns before the provider scan, so readyToSign can pass back -1
        // and nothing is moved.
        if (index <= 0) {
            return index;
        }

        OnePassLogger.i(CLASS_NAME, CryptoException2.decodeString(""), TokenInfoTable.decodeString(""));

        int num = -1;
        // equalsIgnoreCase picks the match, and if several providers match, the last one's
        // position wins. Example: providers [A, X, B] with name "x" gives i=1, so num=2.
        for (int i = 0; i < Security.getProviders().length; i++) {
            OnePassLogger.i(CLASS_NAME, CryptoException2.decodeString(""), TokenInfoTable.decodeString("") + i + CryptoException2.decodeString("") + Security.getProviders()[i].toString());
            if (Security.getProviders()[i].getName().equalsIgnoreCase(provider_name)) {
                num = i + 1;
            }
        }

        // A result of -1 means no provider matched, and the list is left untouched.
        if (num <= 0) {
            return num;
        }

        // The Provider object is fetched before removal so the same instance can be reinserted.
        // insertProviderAt is 1-based, so with index 1 the list [A, X, B] becomes [X, A, B] and 2
        // is returned for a later restore.
        Provider provider = Security.getProvider(provider_name);
        Security.removeProvider(provider_name);
        Security.insertProviderAt(provider, index);
        OnePassLogger.i(CLASS_NAME, TokenInfoTable.decodeString(""), CryptoException2.decodeString(""));

        for (int i = 0; i < Security.getProviders().length; i++) {
            OnePassLogger.i(CLASS_NAME, TokenInfoTable.decodeString(""), CryptoException2.decodeString("") + i + TokenInfoTable.decodeString("") + Security.getProviders()[i].toString());
        }
        OnePassLogger.i(CLASS_NAME, CryptoException2.decodeString(""), TokenInfoTable.decodeString(""));

        return num;
    }

    public static FingerKeyChain getInstance() {
        OnePassLogger.d(CLASS_NAME, CryptoException2.decodeString(""), TokenInfoTable.decodeString(""));
        // The first call constructs the chain, which loads the key store; later calls return the
        // same object.
        if (keyChain == null) {
            keyChain = new FingerKeyChain();
        }
        OnePassLogger.d(CLASS_NAME, CryptoException2.decodeString(""), TokenInfoTable.decodeString(""));

        return keyChain;
    }

    @Override
    public byte[] Sign(byte[] message) throws SignatureException {
        OnePassLogger.d(CLASS_NAME, CryptoException2.decodeString(""), TokenInfoTable.decodeString(""));

        byte[] signBytes = null;
        try {
            // Use the created signature object to complete the signature
            signature.update(message);

            // Get the signature
            signBytes = signature.sign();
            DebugLog.logBytes(CryptoException2.decodeString(""), signBytes);

            // Format the signature bytes; the result is not kept
            for (int i = 0; i < signBytes.length; i++) {
                TokenInfoTable.decodeString("");
                String.format(CryptoException2.decodeString(""), signBytes[i]);
                if (i % 16 == 0) {
                    TokenInfoTable.decodeString("");
                    CryptoException2.decodeString("");
                }
            }

        } catch (SignatureException e) {
            OnePassLogger.e(CLASS_NAME, TokenInfoTable.decodeString(""), CryptoException2.decodeString("") + e.getMessage());
            OnePassLogger.d(CLASS_NAME, TokenInfoTable.decodeString(""), CryptoException2.decodeString(""));

            throw new SignatureException(e);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return signBytes;
    }

    @Override
    @TargetApi(23)
    public void createKey(byte[] key) throws ProtocolException {
        OnePassLogger.d(CLASS_NAME, TokenInfoTable.decodeString(""), CryptoException2.decodeString(""));

        try {
            String alias_name = HexCodec.toHexLower(key);

            mKeyStore = KeyStore.getInstance(TokenInfoTable.decodeString(""));
            mKeyStore.load(null);

            // Init the KeyPairGenerator using the KeyGenParameterSpec
            mKeyGenerator = KeyPairGenerator.getInstance(CryptoException2.decodeString(""), TokenInfoTable.decodeString(""));
            // Requiring user authentication means the private key cannot sign until the user
            // authenticates. SHA-256 plus a second digest are allowed for signing.
            KeyGenParameterSpec.Builder builder = new KeyGenParameterSpec.Builder(alias_name, KeyProperties.PURPOSE_SIGN).setUserAuthenticationRequired(true).setDigests(KeyProperties.DIGEST_SHA256, CryptoException2.decodeString(""));

            // setInvalidatedByBiometricEnrollment exists only from API 24. When set, enrolling a
            // new biometric makes initSign throw KeyPermanentlyInvalidatedException, which
            // readyToSign maps to 247.
            if(Build.VERSION.SDK_INT >= 24) {
                builder.setInvalidatedByBiometricEnrollment(true);
            }

            builder.setAlgorithmParameterSpec(new ECGenParameterSpec(""));

            mKeyGenerator.initialize(builder.build());
            mKeyGenerator.generateKeyPair();

            // Set only after generateKeyPair returns, so a failed generation keeps the previous
            // handle.
            lastKey = key;
            OnePassLogger.d(CLASS_NAME, TokenInfoTable.decodeString(""), CryptoException2.decodeString(""));
            return;
        } catch (NoSuchAlgorithmException | InvalidAlgorithmParameterException | CertificateException | IOException e) {
            OnePassLogger.e(CLASS_NAME, TokenInfoTable.decodeString(""), CryptoException2.decodeString("") + e.getMessage());
            OnePassLogger.d(CLASS_NAME, TokenInfoTable.decodeString(""), CryptoException2.decodeString(""));
        } catch (KeyStoreException e) {
            OnePassLogger.e(CLASS_NAME, TokenInfoTable.decodeString(""), CryptoException2.decodeString("") + e.getMessage());
            OnePassLogger.d(CLASS_NAME, TokenInfoTable.decodeString(""), CryptoException2.decodeString(""));
        } catch (NoSuchProviderException e) {
            OnePassLogger.e(CLASS_NAME, TokenInfoTable.decodeString(""), CryptoException2.decodeString("") + e.getMessage());
            OnePassLogger.d(CLASS_NAME, TokenInfoTable.decodeString(""), CryptoException2.decodeString(""));
        } catch (Exception e) {
            OnePassLogger.e(CLASS_NAME, TokenInfoTable.decodeString(""), CryptoException2.decodeString("") + e.getMessage());
            OnePassLogger.d(CLASS_NAME, TokenInfoTable.decodeString(""), CryptoException2.decodeString(""));
        }

        // Reached only from a catch block, because the success path returns at the line above.
        throw new ProtocolException(244, TokenInfoTable.decodeString(""));
    }

    @Override
    public byte[] getLastKey() {
        return lastKey;
    }

    @Override
    public PrivateKey getPrivateKey(byte[] key) {
        OnePassLogger.d(CLASS_NAME, CryptoException2.decodeString(""), TokenInfoTable.decodeString(""));

        if(Build.VERSION.SDK_INT < 23){
            OnePassLogger.i(CLASS_NAME, TokenInfoTable.decodeString(""), CryptoException2.decodeString(""));
            OnePassLogger.d(CLASS_NAME, TokenInfoTable.decodeString(""), CryptoException2.decodeString(""));
            return null;
        }
        try {
            Security.removeProvider("");

            mKeyStore = KeyStore.getInstance(CryptoException2.decodeString(""));
            String alias = HexCodec.toHexLower(key);
            mKeyStore.load(null);

            PrivateKey privateKey = null;

            // Below API 28 the entry is read and cast. An entry that is not a PrivateKeyEntry
            // throws ClassCastException, which the generic catch turns into null. From API 28
            // getKey returns null for a missing alias.
            if(Build.VERSION.SDK_INT < 28) {
                KeyStore.Entry entry = mKeyStore.getEntry(alias, null);
                if(entry == null) {
                    OnePassLogger.w(CLASS_NAME, TokenInfoTable.decodeString(""), CryptoException2.decodeString(""));
                    OnePassLogger.d(CLASS_NAME, TokenInfoTable.decodeString(""), CryptoException2.decodeString(""));
                    return null;
                }
                KeyStore.PrivateKeyEntry pkEntry = (KeyStore.PrivateKeyEntry) entry;
                privateKey = pkEntry.getPrivateKey();
            } else {
                privateKey = (PrivateKey) mKeyStore.getKey(alias, null);
            }

            OnePassLogger.d(CLASS_NAME, TokenInfoTable.decodeString(""), CryptoException2.decodeString(""));
            return privateKey;
        } catch (KeyStoreException | CertificateException | UnrecoverableKeyException | IOException | NoSuchAlgorithmException e) {

            OnePassLogger.e(CLASS_NAME, TokenInfoTable.decodeString(""), CryptoException2.decodeString("") + e.getMessage());
            OnePassLogger.d(CLASS_NAME, TokenInfoTable.decodeString(""), CryptoException2.decodeString(""));
        } catch (Exception e) {

            OnePassLogger.e(CLASS_NAME, TokenInfoTable.decodeString(""), CryptoException2.decodeString("") + e.getMessage());
            OnePassLogger.d(CLASS_NAME, TokenInfoTable.decodeString(""), CryptoException2.decodeString(""));
        }
        finally {
            // Runs on every exit, including the early null returns inside try.
            // Security.addProvider returns -1 and adds nothing when a provider of that name is
            // already installed, so repeated calls add no duplicates.
            Security.addProvider(new BouncyCastleProvider());
        }

        return null;
    }

    @Override
    public PublicKey getPublicKey(byte[] key) {
        OnePassLogger.d(CLASS_NAME, TokenInfoTable.decodeString(""), CryptoException2.decodeString(""));

        if(Build.VERSION.SDK_INT < 23){
            OnePassLogger.i(CLASS_NAME, CryptoException2.decodeString(""), TokenInfoTable.decodeString(""));
            OnePassLogger.d(CLASS_NAME, CryptoException2.decodeString(""), TokenInfoTable.decodeString(""));
            return null;
        }

        try {
            Security.removeProvider("");

            mKeyStore = KeyStore.getInstance(TokenInfoTable.decodeString(""));
            String alias = HexCodec.toHexLower(key);
            mKeyStore.load(null);

            PublicKey publicKey = null;

            if(Build.VERSION.SDK_INT < 28) {
                KeyStore.Entry entry = mKeyStore.getEntry(alias, null);

                if(entry == null) {
                    OnePassLogger.w(CLASS_NAME, CryptoException2.decodeString(""), TokenInfoTable.decodeString(""));
                    OnePassLogger.d(CLASS_NAME, CryptoException2.decodeString(""), TokenInfoTable.decodeString(""));
                    return null;
                }

                KeyStore.PrivateKeyEntry pkEntry = (KeyStore.PrivateKeyEntry) entry;
                publicKey = pkEntry.getCertificate().getPublicKey();
            } else {
                // For a missing alias getCertificate returns null, and the resulting
                // NullPointerException is caught by the generic catch, giving a null result.
                publicKey = mKeyStore.getCertificate(alias).getPublicKey();
            }

            OnePassLogger.d(CLASS_NAME, CryptoException2.decodeString(""), TokenInfoTable.decodeString(""));
            return publicKey;
        } catch (KeyStoreException | CertificateException | UnrecoverableKeyException | IOException | NoSuchAlgorithmException e) {

            OnePassLogger.e(CLASS_NAME, CryptoException2.decodeString(""), TokenInfoTable.decodeString("") + e.getMessage());
            OnePassLogger.d(CLASS_NAME, CryptoException2.decodeString(""), TokenInfoTable.decodeString(""));
        } catch (Exception e) {
            OnePassLogger.e(CLASS_NAME, CryptoException2.decodeString(""), TokenInfoTable.decodeString("") + e.getMessage());
            OnePassLogger.d(CLASS_NAME, CryptoException2.decodeString(""), TokenInfoTable.decodeString(""));
        }
        finally {
            Security.addProvider(new BouncyCastleProvider());
        }

        return null;
    }

    @TargetApi(23)
    @Override
    public void readyToSign(byte[] key) throws ProtocolException {
        OnePassLogger.d(CLASS_NAME, TokenInfoTable.decodeString(""), CryptoException2.decodeString(""));

        PrivateKey privateKey = getPrivateKey(key);
        if(privateKey == null) {
            OnePassLogger.w(CLASS_NAME, TokenInfoTable.decodeString(""), CryptoException2.decodeString(""));
            OnePassLogger.d(CLASS_NAME, TokenInfoTable.decodeString(""), CryptoException2.decodeString(""));

            throw new ProtocolException(248, TokenInfoTable.decodeString(""));
        }

        // Stays -1 unless the retry path moved a provider; it then holds that provider's earlier
        // 1-based position, used to put it back on failure.
        int index = -1;
        try {
            try {
                // Initialize the Signature object with the private key
                Security.removeProvider("");

                try {
                    signature = Signature.getInstance("");
                    signature.initSign(privateKey);
                } catch (KeyPermanentlyInvalidatedException e) {
                    OnePassLogger.e(CLASS_NAME, CryptoException2.decodeString(""), TokenInfoTable.decodeString("") + e.toString());
                    OnePassLogger.d(CLASS_NAME, CryptoException2.decodeString(""), TokenInfoTable.decodeString(""));

                    // A permanently invalidated key is not retried, because moving providers
                    // cannot revive it.
                    throw new ProtocolException(247, e.toString());
                } catch (NoSuchAlgorithmException | InvalidKeyException e) {
                    // Retry after moving the provider to the front
                    index = changeProviderPosition(CryptoException2.decodeString(""), 1);
                    signature = Signature.getInstance("");
                    signature.initSign(privateKey);
                }
                OnePassLogger.d(CLASS_NAME, TokenInfoTable.decodeString(""), CryptoException2.decodeString(""));
            } catch (KeyPermanentlyInvalidatedException e) {
                OnePassLogger.e(CLASS_NAME, CryptoException2.decodeString(""), TokenInfoTable.decodeString("") + e.toString());
                OnePassLogger.d(CLASS_NAME, CryptoException2.decodeString(""), TokenInfoTable.decodeString(""));

                throw new ProtocolException(247, e.toString());

            } catch (NoSuchAlgorithmException e) {
                OnePassLogger.e(CLASS_NAME, CryptoException2.decodeString(""), TokenInfoTable.decodeString("") + e.toString());
                OnePassLogger.d(CLASS_NAME, CryptoException2.decodeString(""), TokenInfoTable.decodeString(""));

                // Builds a message for the 245 error from the exception text followed by each
                // provider's index and description. Separators go between entries but not after
                // the last one.
                String detailForDev = e.toString() + CryptoException2.decodeString("");
                for (int i = 0; i < Security.getProviders().length; i++) {
                    OnePassLogger.i(CLASS_NAME, TokenInfoTable.decodeString(""), CryptoException2.decodeString("") + i + TokenInfoTable.decodeString("") + Security.getProviders()[i].toString());
                    detailForDev += CryptoException2.decodeString("") + i + TokenInfoTable.decodeString("") + Security.getProviders()[i].toString();
                    if (i != Security.getProviders().length - 1) {
                        detailForDev += CryptoException2.decodeString("");
                    }
                }

                throw new ProtocolException(245, detailForDev);

            } catch (InvalidKeyException e) {
                OnePassLogger.e(CLASS_NAME, TokenInfoTable.decodeString(""), CryptoException2.decodeString("") + e.toString());
                OnePassLogger.d(CLASS_NAME, TokenInfoTable.decodeString(""), CryptoException2.decodeString(""));

                String detailForDev = e.toString() + TokenInfoTable.decodeString("");
                for (int i = 0; i < Security.getProviders().length; i++) {
                    OnePassLogger.i(CLASS_NAME, CryptoException2.decodeString(""), TokenInfoTable.decodeString("") + i + CryptoException2.decodeString("") + Security.getProviders()[i].toString());
                    detailForDev += TokenInfoTable.decodeString("") + i + CryptoException2.decodeString("") + Security.getProviders()[i].toString();
                    if (i != Security.getProviders().length - 1) {
                        detailForDev += TokenInfoTable.decodeString("");
                    }
                }
                throw new ProtocolException(246, detailForDev);
            }
        } catch (Throwable th) {
            // A provider is moved back only when the retry actually moved one; the success path
            // leaves it at the front and only re-adds BouncyCastle.
            if (index > 0) {
                changeProviderPosition(CryptoException2.decodeString(""), index);
            }
            Security.addProvider(new BouncyCastleProvider());

            // Java's precise rethrow allows th to be rethrown under throws ProtocolException,
            // because the only checked exceptions that can leave the try block are
            // ProtocolExceptions.
            throw th;
        }

        Security.addProvider(new BouncyCastleProvider());

    }

    @Override
    public void removeKey(byte[] key) {
        try {
            mKeyStore.load(null);

            String alias = HexCodec.toHexLower(key);
            mKeyStore.deleteEntry(alias);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (CertificateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (KeyStoreException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}

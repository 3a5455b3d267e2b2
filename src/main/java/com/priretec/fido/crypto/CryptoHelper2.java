/*
 * Static cryptographic helpers: AES-CBC encryption with an IV rebuilt on every call, SHA-256,
 * HMAC, random bytes, X.509 parsing and PEM output. A short algorithm code picks the key family:
 * 1–2 go to RsaKeys, 3–4 to EcKeys and 5–6 to EdKeys. A second short code, keyType, picks the
 * public-key byte layout: 256/257 for RSA and Ed, 258/259 for EC. Decryption and verification map
 * each of the six codes to its own SignatureDispatch routine. Most failures are logged under
 * LOG_TAG and rethrown as ProtocolException, so callers catch one checked type.
 */
package com.priretec.fido.crypto;

import android.util.Base64;

import com.priretec.fido.bytes.ByteUtils;
import com.priretec.fido.tlv.ProtocolException;
import com.priretec.fido.util.UrlSafeBase64Codec;
import com.dalleria.common.logger.OnePassLogger;
import com.dalleria.oms.auth.utility.crypto.Base64Codec;
import com.dalleria.oms.asm.TextUtil;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.StringWriter;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Security;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.spongycastle.jce.provider.BouncyCastleProvider;
import org.spongycastle.openssl.jcajce.JcaPEMWriter;

/**
 * Central coordinator for cryptographic operations.
 * <p>
 * Delegates to specialized classes:
 * <ul>
 *   <li>{@link RsaKeys}</li>
 *   <li>{@link EcKeys}</li>
 *   <li>{@link EdKeys}</li>
 *   <li>{@link SignatureDispatch} — Routes verify/decrypt to the correct algorithm</li>
 * </ul>
 */
public class CryptoHelper2 {
    private static final String LOG_TAG = "CryptoHelper";

    static {
        // Runs once, when the class first loads, so the SpongyCastle provider is registered before
        // any method asks for an algorithm by name. Security.addProvider returns -1 and changes
        // nothing if a provider with the same name is already installed, so loading the class
        // again is harmless.
        Security.addProvider(new BouncyCastleProvider());
    }

    /**
     * Decrypts AES-CBC/PKCS5 ciphertext. IV is derived: hex digest of a fixed string,
     * XOR'd with a Base64-decoded constant.
     */
    public static byte[] decryptAes(final byte[] keyBytes, final byte[] ciphertext) throws ProtocolException {
        // SecretKeySpec accepts a key of any length, but cipher.init below rejects anything other
        // than 16, 24 or 32 bytes, and that error lands in the catch. A null keyBytes throws
        // NullPointerException here, before the try, so it is not converted to ProtocolException.
        SecretKeySpec keySpec = new SecretKeySpec(keyBytes, 0, keyBytes.length, "AES");
        // deriveIv takes no input and is computed the same way in encryptAes, so both directions
        // get the same IV and round-trip with only the key shared. CBC needs a 16-byte IV, and
        // init fails otherwise.
        byte[] rawIv = deriveIv();
        IvParameterSpec iv = new IvParameterSpec(rawIv);

        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, keySpec, iv);
            // A wrong key or corrupted ciphertext usually fails the PKCS5 padding check and throws
            // BadPaddingException. Ciphertext whose length is not a multiple of 16 throws
            // IllegalBlockSizeException.
            return cipher.doFinal(ciphertext);
        } catch (Exception e) {
            // The broad catch wraps every JCA failure, including unknown algorithm and bad key or
            // IV. Only the message is logged, and the original exception is not attached as the
            // cause.
            OnePassLogger.e(LOG_TAG, Base64Codec.decodeString(""), e.getMessage());
            throw new ProtocolException(TextUtil.xorTransform(""));
        }
    }

    /**
     * Generates 32 cryptographically secure random bytes.
     */
    public static byte[] generateRandomBytes() throws ProtocolException {
        try {
            SecureRandom rng = SecureRandom.getInstance("");
            // 32 bytes gives 256 bits of randomness.
            byte[] nonce = new byte[32];
            rng.nextBytes(nonce);
            return nonce;
        } catch (NoSuchAlgorithmException e) {
            OnePassLogger.e(LOG_TAG, Base64Codec.decodeString(""), e.getMessage());
            throw new ProtocolException(TextUtil.xorTransform(""));
        }
    }

    /**
     * Encrypts data using AES-CBC/PKCS5. Inverse of {@link #decryptAes}.
     */
    public static byte[] encryptAes(final byte[] keyBytes, final byte[] plaintext) throws ProtocolException {
        // Same key-length rule as decryptAes: only 16, 24 or 32 bytes pass cipher.init.
        SecretKeySpec keySpec = new SecretKeySpec(keyBytes, 0, keyBytes.length, "AES");
        byte[] rawIv = deriveIv();
        IvParameterSpec iv = new IvParameterSpec(rawIv);

        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, keySpec, iv);
            // Output length is the plaintext length rounded up to the next multiple of 16, with a
            // full extra block when it is already aligned. For example, 20 bytes encrypt to 32,
            // and 32 bytes encrypt to 48.
            return cipher.doFinal(plaintext);
        } catch (Exception e) {
            OnePassLogger.e(LOG_TAG, TextUtil.xorTransform(""), e.getMessage());
            throw new ProtocolException(Base64Codec.decodeString(""));
        }
    }

    /**
     * Builds the IV by XORing the bytes of a decoded constant with the ASCII text of a hex SHA
     * digest. The result is as long as the decoded constant, and that length must be 16 for CBC.
     */
    private static byte[] deriveIv() {
        // The hex text itself, not the raw digest bytes, serves as the XOR key, so each key byte
        // is an ASCII hex character.
        String fixedString = sha256Hex("examplecorp");
        String obfuscated = Base64Codec.decodeString("");
        // Two decoding stages: decodeString first, then Android Base64 over its bytes. getBytes
        // and new String both use the platform default charset.
        byte[] encoded = Base64.decode(obfuscated.getBytes(), Base64.DEFAULT);
        String decoded = new String(encoded);
        return xorBytes(decoded, fixedString);
    }

    /**
     * SHA-256 over the concatenation of the first three byte arrays.
     */
    public static byte[] sha256OfParts(final byte[] a, final byte[] b, final byte[] c, final byte[] d) throws ProtocolException {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            // ByteUtils.concat joins the arrays in the order a, b, c, so swapping arguments
            // changes the digest.
            md.update(ByteUtils.concat(new byte[][]{a, b, c}));
            return md.digest();
        } catch (NoSuchAlgorithmException e) {
            OnePassLogger.e(LOG_TAG, TextUtil.xorTransform(""), e.getMessage());
            throw new ProtocolException(Base64Codec.decodeString(""));
        }
    }

    /**
     * Each data byte is XORed with the key byte at index i % key length, so a shorter key repeats.
     * For a 5-byte data and 3-byte key, the key indexes used are 0, 1, 2, 0, 1. The output length
     * equals the data byte length.
     */
    private static byte[] xorBytes(final String data, final String key) {
        byte[] dataBytes = data.getBytes();
        byte[] keyBytes = key.getBytes();
        for (int i = 0; i < dataBytes.length; i++) {
            // Writes in place into the array returned by getBytes, which is a fresh array, so the
            // input String is untouched.
            dataBytes[i] ^= keyBytes[i % keyBytes.length];
        }
        return dataBytes;
    }

    private static String sha256Hex(String input) {
        try {
            MessageDigest md = MessageDigest.getInstance(Base64Codec.decodeString(""));
            byte[] hashBytes = md.digest(input.getBytes());
            // Signum 1 makes BigInteger treat the digest as unsigned, so a top bit set does not
            // give a negative number. toString(16) drops leading zero nibbles, so a digest
            // starting 0x0A yields text starting with "a".
            String hex = new BigInteger(1, hashBytes).toString(16);
            while (hex.length() < 32) {
                hex = "" + hex;
            }
            return hex;
        } catch (NoSuchAlgorithmException e) {
            // Wrapped as an unchecked exception. deriveIv's callers invoke it outside their try
            // blocks, so this reaches them as RuntimeException, not ProtocolException.
            throw new RuntimeException(e);
        }
    }

    // ---------------------------------------------------------------
    // Key pair generation — delegates to RsaKeys / EcKeys / EdKeys
    // ---------------------------------------------------------------

    public static KeyPair generateKeyPair(final short alg) throws ProtocolException {
        // The two codes in each pair produce the same kind of key pair, because only the key class
        // is chosen here. An unknown code throws ProtocolException with no message and no log
        // entry.
        switch (alg) {
            case 1:
            case 2:
                return RsaKeys.generateKeyPair();
            case 3:
            case 4:
                return EcKeys.generateKeyPair();
            case 5:
            case 6:
                return EdKeys.generateKeyPair();
            default:
                throw new ProtocolException();
        }
    }

    // ---------------------------------------------------------------
    // Convenience utilities
    // ---------------------------------------------------------------

    public static void fillRandom(final byte[] buf) throws ProtocolException {
        SecureRandom rng;
        try {
            // Looked up on every call, not cached, so each fill uses a new generator instance.
            rng = SecureRandom.getInstance("");
        } catch (NoSuchAlgorithmException e) {
            OnePassLogger.e(LOG_TAG, TextUtil.xorTransform(""), e.getMessage());
            throw new ProtocolException(Base64Codec.decodeString(""));
        }
        // Fills the caller's array in place. A zero-length array is left as is, and a null array
        // throws NullPointerException.
        rng.nextBytes(buf);
    }

    public static byte[] generateAesKey() throws ProtocolException {
        // 32 random bytes make a 256-bit AES key, one of the lengths encryptAes and decryptAes
        // accept.
        byte[] buf = new byte[32];
        fillRandom(buf);
        SecretKey key = new SecretKeySpec(buf, "AES");
        // Wrapping in SecretKeySpec does not check or change the bytes, so the result holds the
        // same 32 random values.
        return key.getEncoded();
    }

    // ---------------------------------------------------------------
    // Key encoding / decoding — dispatches to RsaKeys / EcKeys / EdKeys
    // ---------------------------------------------------------------

    public static PrivateKey decodePrivateKey(final byte[] der, final short alg) throws ProtocolException {
        // Uses the same code grouping as generateKeyPair, so a key pair generated with a given
        // code decodes with that code.
        switch (alg) {
            case 1:
            case 2:
                return RsaKeys.parsePrivateKey(der);
            case 3:
            case 4:
                return EcKeys.parsePrivateKey(der);
            case 5:
            case 6:
                return EdKeys.parsePrivateKey(der);
            default:
                throw new ProtocolException(TextUtil.xorTransform(""));
        }
    }

    /**
     * Starts from the X.509 bytes returned by getEncoded. One keyType code per family passes them
     * through the family's convertFormat, and the other returns them unchanged. A code from the
     * wrong family throws; for example, alg 3 with keyType 256 reaches the EC else branch.
     */
    public static byte[] encodePublicKey(final PublicKey key, final short keyType, final short alg) throws ProtocolException {
        switch (alg) {
            case 1:
            case 2:
                if (keyType == 256) {
                    return RsaKeys.convertFormat(key.getEncoded());
                } else if (keyType == 257) {
                    return key.getEncoded();
                } else {
                    throw new ProtocolException(TextUtil.xorTransform(""));
                }
            case 3:
            case 4:
                if (keyType == 258) {
                    return EcKeys.convertFormat(key.getEncoded());
                } else if (keyType == 259) {
                    return key.getEncoded();
                } else {
                    throw new ProtocolException(Base64Codec.decodeString(""));
                }
            case 5:
            case 6:
                if (keyType == 256) {
                    return EdKeys.convertFormat(key.getEncoded());
                } else if (keyType == 257) {
                    return key.getEncoded();
                } else {
                    throw new ProtocolException(TextUtil.xorTransform(""));
                }
            default:
                throw new ProtocolException(Base64Codec.decodeString(""));
        }
    }

    /**
     * For each family, the lower keyType code (256 or 258) passes data straight to parsePublicKey,
     * while the higher code (257 or 259) runs convertFormat first. The alg grouping matches
     * encodePublicKey.
     */
    public static PublicKey decodePublicKey(final byte[] data, final short keyType, final short alg) throws ProtocolException {
        switch (alg) {
            case 1:
            case 2:
                if (keyType == 256) {
                    return RsaKeys.parsePublicKey(data);
                } else if (keyType == 257) {
                    return RsaKeys.parsePublicKey(RsaKeys.convertFormat(data));
                } else {
                    throw new ProtocolException(Base64Codec.decodeString(""));
                }
            case 3:
            case 4:
                if (keyType == 258) {
                    return EcKeys.parsePublicKey(data);
                } else if (keyType == 259) {
                    return EcKeys.parsePublicKey(EcKeys.convertFormat(data));
                } else {
                    throw new ProtocolException(TextUtil.xorTransform(""));
                }
            case 5:
            case 6:
                if (keyType == 256) {
                    return EdKeys.parsePublicKey(data);
                } else if (keyType == 257) {
                    return EdKeys.parsePublicKey(EdKeys.convertFormat(data));
                } else {
                    throw new ProtocolException(Base64Codec.decodeString(""));
                }
            default:
                throw new ProtocolException(TextUtil.xorTransform(""));
        }
    }

    // ---------------------------------------------------------------
    // Certificate operations
    // ---------------------------------------------------------------

    public static X509Certificate parseCertificate(final byte[] der) throws ProtocolException {
        try {
            CertificateFactory factory = CertificateFactory.getInstance("");
            ByteArrayInputStream stream = new ByteArrayInputStream(der);
            // generateCertificate reads only the first certificate in the stream; any bytes after
            // it are ignored.
            return (X509Certificate) factory.generateCertificate(stream);
        } catch (CertificateException e) {
            OnePassLogger.e(LOG_TAG, TextUtil.xorTransform(""), e.getMessage());
            throw new ProtocolException(Base64Codec.decodeString(""));
        }
    }

    /**
     * The writer is closed in the finally block before sw is read. JcaPEMWriter buffers its
     * output, so reading the StringWriter earlier could miss text. An error while closing is only
     * logged, and the collected text is still returned.
     */
    public static String publicKeyToPem(final PublicKey key) throws ProtocolException {
        StringWriter sw = new StringWriter();
        JcaPEMWriter writer = new JcaPEMWriter(sw);
        try {
            try {
                writer.writeObject(key);
            } catch (IOException e) {
                OnePassLogger.e(LOG_TAG, Base64Codec.decodeString(""), e.getMessage());
                throw new ProtocolException(TextUtil.xorTransform(""));
            }
        } finally {
            try {
                writer.close();
            } catch (IOException e) {
                OnePassLogger.e(LOG_TAG, TextUtil.xorTransform(""), e.getMessage());
            }
        }
        return sw.toString();
    }

    /**
     * Same write, close, then read order as publicKeyToPem, with a certificate instead of a key.
     */
    public static String certificateToPem(final X509Certificate cert) throws ProtocolException {
        StringWriter sw = new StringWriter();
        JcaPEMWriter writer = new JcaPEMWriter(sw);
        try {
            try {
                writer.writeObject(cert);
            } catch (IOException e) {
                OnePassLogger.e(LOG_TAG, Base64Codec.decodeString(""), e.getMessage());
                throw new ProtocolException(TextUtil.xorTransform(""));
            }
        } finally {
            try {
                writer.close();
            } catch (IOException e) {
                OnePassLogger.e(LOG_TAG, TextUtil.xorTransform(""), e.getMessage());
            }
        }
        return sw.toString();
    }

    public static byte[] sha256(final byte[] a) throws ProtocolException {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            md.update(a);
            // digest returns 32 bytes and resets the MessageDigest. The instance is fetched per
            // call, so no state is shared between callers.
            return md.digest();
        } catch (NoSuchAlgorithmException e) {
            OnePassLogger.e(LOG_TAG, TextUtil.xorTransform(""), e.getMessage());
            throw new ProtocolException(Base64Codec.decodeString(""));
        }
    }

    /**
     * The key bytes are UTF-8, but the data bytes use the platform default charset. The 32-byte
     * MAC is returned through UrlSafeBase64Codec.encodeToString. An unknown charset or key error
     * falls into the broad catch.
     */
    public static String hmacSha256Hex(String data, String secret) throws ProtocolException {
        try {
            SecretKeySpec keySpec = new SecretKeySpec(
                    secret.getBytes("UTF-8"), "HmacSHA256");
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(keySpec);
            byte[] result = mac.doFinal(data.getBytes());
            return UrlSafeBase64Codec.encodeToString(result);
        } catch (Exception e) {
            OnePassLogger.e(LOG_TAG, TextUtil.xorTransform(""), e.getMessage());
            throw new ProtocolException(Base64Codec.decodeString(""));
        }
    }

    // ---------------------------------------------------------------
    // Private-key operations and signature verification — delegates to SignatureDispatch
    // ---------------------------------------------------------------

    public static byte[] decryptWithPrivateKey(final PrivateKey key, final byte[] data, final short alg) throws ProtocolException {
        // Unlike the key dispatch, each code has its own routine. Codes 1, 4 and 5 pass the
        // decrypt output through the key class's extractDigest; codes 2, 3 and 6 return it
        // directly.
        switch (alg) {
            case 1:
                return SignatureDispatch.decryptRsaDigest(data, key);
            case 2:
                return SignatureDispatch.decryptRsa(data, key);
            case 3:
                return SignatureDispatch.decryptEcdsa(data, key);
            case 4:
                return SignatureDispatch.decryptEcdsaDigest(data, key);
            case 5:
                return SignatureDispatch.decryptEdDsaDigest(data, key);
            case 6:
                return SignatureDispatch.decryptEdDsa(data, key);
            default:
                throw new ProtocolException(TextUtil.xorTransform(""));
        }
    }

    /**
     * Uses the same per-code split as decryptWithPrivateKey. Codes 1, 4 and 5 convert the
     * signature with the key class's toDigest before verifying; codes 2, 3 and 6 verify the
     * signature as given.
     */
    public static boolean verifySignature(final byte[] data, final byte[] signature, final PublicKey key, final short alg) throws ProtocolException {
        switch (alg) {
            case 1:
                return SignatureDispatch.verifyRsaDigest(data, signature, key);
            case 2:
                return SignatureDispatch.verifyRsaPss(data, signature, key);
            case 3:
                return SignatureDispatch.verifyEcdsa(data, signature, key);
            case 4:
                return SignatureDispatch.verifyEcdsaDigest(data, signature, key);
            case 5:
                return SignatureDispatch.verifyEdDsaDigest(data, signature, key);
            case 6:
                return SignatureDispatch.verifyEdDsa(data, signature, key);
            default:
                throw new ProtocolException(Base64Codec.decodeString(""));
        }
    }
}

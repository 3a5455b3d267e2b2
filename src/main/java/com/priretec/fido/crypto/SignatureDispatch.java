package com.priretec.fido.crypto;

import com.priretec.fido.tlv.ProtocolException;

import java.security.PrivateKey;
import java.security.PublicKey;

/**
 * Routes signature verification and private-key operations to the
 * matching key class.
 */
class SignatureDispatch {

    // ---- Verification ----

    /**
     * Verifies with {@link EcKeys} after converting the signature with {@link EcKeys#toDigest}.
     */
    static boolean verifyEcdsaDigest(final byte[] data, final byte[] signature, final PublicKey publicKey) throws ProtocolException {
        return EcKeys.verify(data, EcKeys.toDigest(signature), publicKey);
    }

    /**
     * Verifies with {@link EdKeys} after converting the signature with {@link EdKeys#toDigest}.
     */
    static boolean verifyEdDsaDigest(final byte[] data, final byte[] sig, final PublicKey key) throws ProtocolException {
        return EdKeys.verify(data, EdKeys.toDigest(sig), key);
    }

    /**
     * Verifies directly with {@link EcKeys}.
     */
    static boolean verifyEcdsa(final byte[] data, final byte[] signature, final PublicKey publicKey) throws ProtocolException {
        return EcKeys.verify(data, signature, publicKey);
    }

    /**
     * Verifies directly with {@link RsaKeys}.
     */
    static boolean verifyRsaPss(final byte[] data, final byte[] signature, final PublicKey publicKey) throws ProtocolException {
        return RsaKeys.verify(data, signature, publicKey);
    }

    /**
     * Verifies directly with {@link EdKeys}.
     */
    static boolean verifyEdDsa(final byte[] data, final byte[] signature, final PublicKey publicKey) throws ProtocolException {
        return EdKeys.verify(data, signature, publicKey);
    }

    /**
     * Verifies with {@link RsaKeys} after converting the signature with {@link RsaKeys#toDigest}.
     */
    static boolean verifyRsaDigest(final byte[] data, final byte[] signature, final PublicKey publicKey) throws ProtocolException {
        return RsaKeys.verify(data, RsaKeys.toDigest(signature), publicKey);
    }

    // ---- Decryption dispatch ----

    static byte[] decryptEdDsa(final byte[] data, final java.security.PrivateKey privateKey) throws ProtocolException {
        return EdKeys.decrypt(data, privateKey);
    }

    static byte[] decryptEdDsaDigest(final byte[] data, final java.security.PrivateKey privateKey) throws ProtocolException {
        return EdKeys.extractDigest(EdKeys.decrypt(data, privateKey));
    }

    static byte[] decryptEcdsa(final byte[] data, final java.security.PrivateKey privateKey) throws ProtocolException {
        return EcKeys.decrypt(data, privateKey);
    }

    static byte[] decryptEcdsaDigest(final byte[] data, final java.security.PrivateKey privateKey) throws ProtocolException {
        return EcKeys.extractDigest(EcKeys.decrypt(data, privateKey));
    }

    static byte[] decryptRsaDigest(final byte[] data, final java.security.PrivateKey privateKey) throws ProtocolException {
        return RsaKeys.extractDigest(RsaKeys.decrypt(data, privateKey));
    }

    static byte[] decryptRsa(final byte[] data, final java.security.PrivateKey privateKey) throws ProtocolException {
        return RsaKeys.decrypt(data, privateKey);
    }
}

package com.priretec.fido.crypto;

import com.priretec.fido.tlv.ProtocolException;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;

/**
 * EdDSA (Ed25519). Public keys: X.509 (DER) or raw (32 bytes). An Ed25519 signature has one form only, so
 * {@link #extractDigest} and {@link #toDigest} hand it on as it is.
 */
final class EdKeys {
    private static final byte[] SPKI_PREFIX = new BigInteger("302a300506032b6570032100", 16).toByteArray();
    private static final int RAW_LENGTH = 32;

    private EdKeys() {
    }

    static KeyPair generateKeyPair() throws ProtocolException {
        return KeyOps.call(() -> KeyPairGenerator.getInstance("Ed25519").generateKeyPair());
    }

    static PrivateKey parsePrivateKey(final byte[] der) throws ProtocolException {
        return KeyOps.parsePrivateKey("Ed25519", der);
    }

    static PublicKey parsePublicKey(final byte[] data) throws ProtocolException {
        byte[] der = data.length == RAW_LENGTH ? convertFormat(data) : data;
        return KeyOps.parsePublicKey("Ed25519", der);
    }

    /** DER (X.509) to raw key, or raw key to DER. */
    static byte[] convertFormat(final byte[] key) throws ProtocolException {
        return KeyOps.convertSpki(SPKI_PREFIX, RAW_LENGTH, "Ed25519 public key of ", key);
    }

    static byte[] decrypt(final byte[] data, final PrivateKey key) throws ProtocolException {
        return KeyOps.sign(() -> Signature.getInstance("Ed25519"), data, key);
    }

    static boolean verify(final byte[] data, final byte[] signature, final PublicKey key) throws ProtocolException {
        return KeyOps.verify(() -> Signature.getInstance("Ed25519"), data, signature, key);
    }

    static byte[] extractDigest(final byte[] signature) {
        return signature;
    }

    static byte[] toDigest(final byte[] signature) {
        return signature;
    }
}

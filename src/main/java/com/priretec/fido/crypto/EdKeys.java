package com.priretec.fido.crypto;

import com.priretec.fido.bytes.ByteUtils;
import com.priretec.fido.tlv.ProtocolException;

import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Arrays;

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
        try {
            return KeyPairGenerator.getInstance("Ed25519").generateKeyPair();
        } catch (GeneralSecurityException e) {
            throw new ProtocolException(e.getMessage());
        }
    }

    static PrivateKey parsePrivateKey(final byte[] der) throws ProtocolException {
        try {
            return KeyFactory.getInstance("Ed25519").generatePrivate(new PKCS8EncodedKeySpec(der));
        } catch (GeneralSecurityException e) {
            throw new ProtocolException(e.getMessage());
        }
    }

    static PublicKey parsePublicKey(final byte[] data) throws ProtocolException {
        byte[] der = data.length == RAW_LENGTH ? convertFormat(data) : data;
        try {
            return KeyFactory.getInstance("Ed25519").generatePublic(new X509EncodedKeySpec(der));
        } catch (GeneralSecurityException e) {
            throw new ProtocolException(e.getMessage());
        }
    }

    /** DER (X.509) to raw key, or raw key to DER. */
    static byte[] convertFormat(final byte[] key) throws ProtocolException {
        if (key.length == RAW_LENGTH) {
            return ByteUtils.concat(SPKI_PREFIX, key);
        }
        if (key.length == SPKI_PREFIX.length + RAW_LENGTH) {
            return Arrays.copyOfRange(key, SPKI_PREFIX.length, key.length);
        }
        throw new ProtocolException("Ed25519 public key of " + key.length + " bytes");
    }

    static byte[] decrypt(final byte[] data, final PrivateKey key) throws ProtocolException {
        try {
            Signature sig = Signature.getInstance("Ed25519");
            sig.initSign(key);
            sig.update(data);
            return sig.sign();
        } catch (GeneralSecurityException e) {
            throw new ProtocolException(e.getMessage());
        }
    }

    static boolean verify(final byte[] data, final byte[] signature, final PublicKey key) throws ProtocolException {
        try {
            Signature sig = Signature.getInstance("Ed25519");
            sig.initVerify(key);
            sig.update(data);
            return sig.verify(signature);
        } catch (GeneralSecurityException e) {
            throw new ProtocolException(e.getMessage());
        }
    }

    static byte[] extractDigest(final byte[] signature) {
        return signature;
    }

    static byte[] toDigest(final byte[] signature) {
        return signature;
    }
}

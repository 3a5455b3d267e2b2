/*
 * Gives the three algorithm classes one way to run JCA calls. Each operation is a Source lambda
 * run through call, which turns a GeneralSecurityException into a ProtocolException carrying only
 * its message. sign and verify fetch a fresh Signature from their Source on every call, so no
 * Signature state is shared between calls. convertSpki switches a key between its raw and X.509
 * forms for the algorithms whose X.509 form is a fixed prefix plus the raw key.
 */
package com.priretec.fido.crypto;

import com.priretec.fido.bytes.ByteUtils;
import com.priretec.fido.tlv.ProtocolException;

import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Arrays;

/**
 * What {@link EcKeys}, {@link EdKeys} and {@link RsaKeys} share: key parsing, the raw/X.509 forms of a key with a fixed prefix, signing and verifying under their
 * algorithm, a {@link GeneralSecurityException} becoming a {@link ProtocolException}.
 */
final class KeyOps {

    /**
     * Works like a Supplier but may throw the checked GeneralSecurityException, so JCA lookups fit
     * in a lambda.
     */
    interface Source<T> {
        T get() throws GeneralSecurityException;
    }

    private KeyOps() {
    }

    static <T> T call(final Source<T> source) throws ProtocolException {
        try {
            return source.get();
        } catch (GeneralSecurityException e) {
            // Only the message is carried over. Exceptions of other types, such as runtime ones,
            // pass through unchanged.
            throw new ProtocolException(e.getMessage());
        }
    }

    static PrivateKey parsePrivateKey(final String algorithm, final byte[] der) throws ProtocolException {
        return call(() -> KeyFactory.getInstance(algorithm).generatePrivate(new PKCS8EncodedKeySpec(der)));
    }

    static PublicKey parsePublicKey(final String algorithm, final byte[] der) throws ProtocolException {
        return call(() -> KeyFactory.getInstance(algorithm).generatePublic(new X509EncodedKeySpec(der)));
    }

    static byte[] sign(final Source<Signature> signature, final byte[] data, final PrivateKey key)
            throws ProtocolException {
        return call(() -> {
            // Obtaining the Signature happens inside call, so an unknown algorithm or a failing
            // setParameter also becomes a ProtocolException.
            Signature sig = signature.get();
            sig.initSign(key);
            sig.update(data);
            return sig.sign();
        });
    }

    static boolean verify(final Source<Signature> signature, final byte[] data, final byte[] sign,
                          final PublicKey key) throws ProtocolException {
        return call(() -> {
            Signature sig = signature.get();
            sig.initVerify(key);
            sig.update(data);
            return sig.verify(sign);
        });
    }

    /** DER (X.509: prefix then raw key) to raw key, or raw key to DER. */
    static byte[] convertSpki(final byte[] prefix, final int rawLength, final String name, final byte[] key)
            throws ProtocolException {
        // Length alone picks the direction. With a 26-byte prefix and rawLength 65, a 65-byte key
        // gains the prefix (91 bytes), a 91-byte key loses it, and any other length is rejected
        // with a message such as "EC public key of 70 bytes".
        if (key.length == rawLength) {
            return ByteUtils.concat(prefix, key);
        }
        if (key.length == prefix.length + rawLength) {
            return Arrays.copyOfRange(key, prefix.length, key.length);
        }
        throw new ProtocolException(name + key.length + " bytes");
    }
}

/*
 * The RSA counterparts of the EcKeys operations, with KeyOps running the JCA calls and converting
 * their failures. The raw public form has no fixed prefix: convertFormat rebuilds either form from
 * the modulus and exponent, and tells the forms apart by the leading byte rather than by length.
 * Signing and verifying both take their Signature from pss, so the two sides use the same PSS
 * parameters.
 */
package com.priretec.fido.crypto;

import com.priretec.fido.tlv.ProtocolException;

import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.MGF1ParameterSpec;
import java.security.spec.PSSParameterSpec;
import java.security.spec.RSAPublicKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Arrays;

/**
 * RSA 2048 with RSASSA-PSS (SHA-256, MGF1 SHA-256, 32-byte salt). Public keys: X.509 (DER) or raw (256-byte
 * modulus followed by the public exponent). A PSS signature has one form only, so {@link #extractDigest} and
 * {@link #toDigest} hand it on as it is.
 */
final class RsaKeys {
    /**
     * 2048 bits divided by 8. This is the modulus width generateKeyPair produces and the width of
     * the raw form's modulus field.
     */
    private static final int MODULUS_LENGTH = 256;

    private RsaKeys() {
    }

    static KeyPair generateKeyPair() throws ProtocolException {
        return KeyOps.call(() -> {
            KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA");
            kpg.initialize(2048);
            return kpg.generateKeyPair();
        });
    }

    static PrivateKey parsePrivateKey(final byte[] der) throws ProtocolException {
        return KeyOps.parsePrivateKey("RSA", der);
    }

    static PublicKey parsePublicKey(final byte[] data) throws ProtocolException {
        // Non-DER input is converted to X.509 first, so KeyFactory is only ever given DER.
        byte[] der = isDer(data) ? data : convertFormat(data);
        return KeyOps.parsePublicKey("RSA", der);
    }

    // a raw key starts with the modulus, whose top bit is set; X.509 starts with a SEQUENCE (0x30)
    private static boolean isDer(final byte[] key) {
        return key.length > 0 && key[0] == 0x30;
    }

    /** DER (X.509) to raw modulus|exponent, or raw to DER. */
    static byte[] convertFormat(final byte[] key) throws ProtocolException {
        try {
            KeyFactory kf = KeyFactory.getInstance("RSA");
            if (isDer(key)) {
                RSAPublicKey pub = (RSAPublicKey) kf.generatePublic(new X509EncodedKeySpec(key));
                // The modulus is fixed at 256 bytes, while the exponent keeps its minimal signed
                // length. For example, 65537 gives 01 00 01 and a 259-byte result. The raw branch
                // below relies on this layout, reading everything after byte 256 as the exponent.
                byte[] n = unsigned(pub.getModulus(), MODULUS_LENGTH);
                byte[] e = pub.getPublicExponent().toByteArray();
                byte[] out = Arrays.copyOf(n, n.length + e.length);
                System.arraycopy(e, 0, out, n.length, e.length);
                return out;
            }
            // At least one exponent byte must follow the modulus, so input of 256 bytes or fewer
            // is rejected.
            if (key.length <= MODULUS_LENGTH) {
                throw new ProtocolException("RSA public key of " + key.length + " bytes");
            }
            BigInteger n = new BigInteger(1, Arrays.copyOfRange(key, 0, MODULUS_LENGTH));
            BigInteger e = new BigInteger(1, Arrays.copyOfRange(key, MODULUS_LENGTH, key.length));
            // Rebuilding the key through KeyFactory yields its X.509 encoding.
            return kf.generatePublic(new RSAPublicKeySpec(n, e)).getEncoded();
        } catch (GeneralSecurityException e) {
            throw new ProtocolException(e.getMessage());
        }
    }

    private static byte[] unsigned(BigInteger v, int length) {
        // A 2048-bit modulus with its top bit set gives 257 signed bytes. Copying the last
        // min(257, 256) = 256 drops the sign byte. A shorter array is right-aligned with zeros in
        // front, and of a longer one only the low length bytes are kept.
        byte[] b = v.toByteArray();
        if (b.length == length) return b;
        byte[] out = new byte[length];
        int n = Math.min(b.length, length);
        System.arraycopy(b, b.length - n, out, length - n, n);
        return out;
    }

    private static Signature pss() throws GeneralSecurityException {
        Signature sig = Signature.getInstance("RSASSA-PSS");
        // Uses SHA-256 for both the message digest and MGF1, a 32-byte salt and trailer field 1. A
        // verifier that sets other values gets false for these signatures.
        sig.setParameter(new PSSParameterSpec("SHA-256", "MGF1", MGF1ParameterSpec.SHA256, 32, 1));
        return sig;
    }

    static byte[] decrypt(final byte[] data, final PrivateKey key) throws ProtocolException {
        return KeyOps.sign(RsaKeys::pss, data, key);
    }

    static boolean verify(final byte[] data, final byte[] signature, final PublicKey key) throws ProtocolException {
        return KeyOps.verify(RsaKeys::pss, data, signature, key);
    }

    static byte[] extractDigest(final byte[] signature) {
        // Returns the same array it was given.
        return signature;
    }

    static byte[] toDigest(final byte[] signature) {
        return signature;
    }
}

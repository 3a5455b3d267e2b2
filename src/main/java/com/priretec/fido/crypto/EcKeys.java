/*
 * Static P-256 helpers that hand the JCA work to KeyOps, so a GeneralSecurityException surfaces as
 * a ProtocolException. A public key may arrive in either form: parsePublicKey turns a raw point
 * into X.509 through convertFormat before KeyFactory sees it. Signatures leave decrypt in DER.
 * extractDigest and toDigest translate between that DER form and the fixed 64-byte layout, with r
 * in the first 32 bytes and s in the last 32.
 */
package com.priretec.fido.crypto;

import com.priretec.fido.tlv.ProtocolException;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.ECGenParameterSpec;
import java.util.Arrays;

/**
 * ECDSA on P-256 with SHA-256. Public keys: X.509 (DER) or raw (the 65-byte uncompressed point); signatures made
 * by {@link #decrypt} are DER, {@link #extractDigest} gives their raw form (r|s, 64 bytes), {@link #toDigest} the
 * DER form of a raw one.
 */
final class EcKeys {
    /**
     * BigInteger.toByteArray reproduces these hex bytes only because the first byte's top bit is
     * clear; a leading byte of 0x80 or more would gain an extra zero byte.
     */
    private static final byte[] SPKI_PREFIX = new BigInteger(
            "3059301306072a8648ce3d020106082a8648ce3d030107034200", 16).toByteArray();
    /**
     * An uncompressed P-256 point: one format byte, then the 32-byte X and the 32-byte Y
     * coordinates.
     */
    private static final int RAW_LENGTH = 65;

    private EcKeys() {
    }

    static KeyPair generateKeyPair() throws ProtocolException {
        return KeyOps.call(() -> {
            KeyPairGenerator kpg = KeyPairGenerator.getInstance("EC");
            kpg.initialize(new ECGenParameterSpec("secp256r1"));
            return kpg.generateKeyPair();
        });
    }

    static PrivateKey parsePrivateKey(final byte[] der) throws ProtocolException {
        return KeyOps.parsePrivateKey("EC", der);
    }

    static PublicKey parsePublicKey(final byte[] data) throws ProtocolException {
        // Length alone picks the form: exactly 65 bytes is taken as a raw point, and anything else
        // goes to KeyFactory as X.509.
        byte[] der = data.length == RAW_LENGTH ? convertFormat(data) : data;
        return KeyOps.parsePublicKey("EC", der);
    }

    /** DER (X.509) to raw point, or raw point to DER. */
    static byte[] convertFormat(final byte[] key) throws ProtocolException {
        return KeyOps.convertSpki(SPKI_PREFIX, RAW_LENGTH, "EC public key of ", key);
    }

    static byte[] decrypt(final byte[] data, final PrivateKey key) throws ProtocolException {
        return KeyOps.sign(() -> Signature.getInstance("SHA256withECDSA"), data, key);
    }

    static boolean verify(final byte[] data, final byte[] signature, final PublicKey key) throws ProtocolException {
        return KeyOps.verify(() -> Signature.getInstance("SHA256withECDSA"), data, signature, key);
    }

    /** DER signature (SEQUENCE of r, s) to raw r|s. */
    static byte[] extractDigest(final byte[] der) throws ProtocolException {
        if (der.length < 8 || der[0] != 0x30) {
            throw new ProtocolException("not a DER signature");
        }
        // Skips the SEQUENCE header. A short-form length byte gives offset 2; a long form such as
        // 0x81 adds its one length byte, giving 3.
        int offset = (der[1] & 0x80) != 0 ? 2 + (der[1] & 0x7f) : 2;
        byte[] out = new byte[64];
        for (int part = 0; part < 2; part++) {
            if (der[offset] != 0x02) {
                throw new ProtocolException("not a DER signature");
            }
            int len = der[offset + 1] & 0xff;
            // Each INTEGER may carry a leading zero sign byte (33 bytes) or be shorter than 32.
            // For example, a 33-byte r keeps its last 32 bytes at out[0..31], and a 31-byte s
            // lands at out[33..63] with out[32] left zero.
            BigInteger v = new BigInteger(1, Arrays.copyOfRange(der, offset + 2, offset + 2 + len));
            byte[] b = v.toByteArray();
            int start = b.length > 32 ? b.length - 32 : 0;
            int n = b.length - start;
            System.arraycopy(b, start, out, part * 32 + (32 - n), n);
            offset += 2 + len;
        }
        return out;
    }

    /** Raw r|s signature to DER. */
    static byte[] toDigest(final byte[] raw) throws ProtocolException {
        if (raw.length != 64) {
            throw new ProtocolException("raw signature of " + raw.length + " bytes");
        }
        // A value whose top bit is set gains a zero sign byte, so r and s are each 1 to 33 bytes
        // long.
        byte[] r = new BigInteger(1, Arrays.copyOfRange(raw, 0, 32)).toByteArray();
        byte[] s = new BigInteger(1, Arrays.copyOfRange(raw, 32, 64)).toByteArray();
        byte[] out = new byte[6 + r.length + s.length];
        out[0] = 0x30;
        // Example: r with its top bit set (33 bytes) and s without (32 bytes) give a 71-byte
        // result with body length 69. At most 70, that always fits the one-byte short form.
        out[1] = (byte) (4 + r.length + s.length);
        out[2] = 0x02;
        out[3] = (byte) r.length;
        System.arraycopy(r, 0, out, 4, r.length);
        out[4 + r.length] = 0x02;
        out[5 + r.length] = (byte) s.length;
        System.arraycopy(s, 0, out, 6 + r.length, s.length);
        return out;
    }
}

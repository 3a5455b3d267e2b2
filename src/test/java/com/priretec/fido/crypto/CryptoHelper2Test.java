/*
 * Checks each signing algorithm of CryptoHelper2 end to end: generate a key pair, sign, encode and
 * decode the public key in both formats, and verify. A second test checks how EcKeys converts an
 * ECDSA signature between DER and the raw 64-byte form.
 */
package com.priretec.fido.crypto;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.security.KeyPair;
import java.security.PublicKey;

/** The authenticator's key and signature formats: each algorithm signs, encodes its key and verifies back. */
public class CryptoHelper2Test {
    private static final byte[] DATA = "signed data of an assertion".getBytes();

    /**
     * Signs with the private key after decoding it again from its encoded form. Then, for each
     * public-key format, checks that the decoded key equals the original, accepts the signature
     * and rejects it on other data.
     */
    private static void roundTrip(short alg, short rawFormat, short derFormat) throws Exception {
        KeyPair pair = CryptoHelper2.generateKeyPair(alg);
        byte[] signature = CryptoHelper2.decryptWithPrivateKey(
                CryptoHelper2.decodePrivateKey(pair.getPrivate().getEncoded(), alg), DATA, alg);
        for (short format : new short[] { rawFormat, derFormat }) {
            byte[] encoded = CryptoHelper2.encodePublicKey(pair.getPublic(), format, alg);
            PublicKey key = CryptoHelper2.decodePublicKey(encoded, format, alg);
            assertArrayEquals(pair.getPublic().getEncoded(), key.getEncoded());
            assertTrue(CryptoHelper2.verifySignature(DATA, signature, key, alg));
            assertFalse(CryptoHelper2.verifySignature("other data".getBytes(), signature, key, alg));
        }
    }

    @Test
    public void everyAlgorithmSignsAndVerifiesWithRawAndDerKeys() throws Exception {
        roundTrip((short) 1, (short) 256, (short) 257); // RSA-PSS, raw signature
        roundTrip((short) 2, (short) 256, (short) 257);
        roundTrip((short) 3, (short) 258, (short) 259); // ECDSA, DER signature
        roundTrip((short) 4, (short) 258, (short) 259); // ECDSA, raw r|s signature
        roundTrip((short) 6, (short) 256, (short) 257); // Ed25519
    }

    @Test
    public void rawEcdsaSignatureIsRAndSAndConvertsBackToDer() throws Exception {
        KeyPair pair = CryptoHelper2.generateKeyPair((short) 3);
        byte[] der = EcKeys.decrypt(DATA, pair.getPrivate());
        byte[] raw = EcKeys.extractDigest(der);
        assertEquals(64, raw.length);
        // The DER signature comes back byte for byte, so toDigest must produce exactly the
        // encoding EcKeys.decrypt produced.
        assertArrayEquals(der, EcKeys.toDigest(raw));
    }
}

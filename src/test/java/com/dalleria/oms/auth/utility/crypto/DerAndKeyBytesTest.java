/*
 * Plain JUnit tests, with no Android runtime, of the certificate code's byte helpers. They cover
 * Asn1Codec tag and integer handling, ContentInfoParser re-encoding a name, a KeyDerivingCipher
 * round trip and SeedByteGenerator output. Each test feeds a small literal input and checks one
 * property.
 */
package com.dalleria.oms.auth.utility.crypto;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

/** The DER readers and the key-byte helpers of the certificate code. */
public class DerAndKeyBytesTest {

    @Test
    public void contextTagsGiveTheirNumber() throws Exception {
        Asn1Codec codec = new Asn1Codec();
        // The result's errorCode field holds the tag number; the primitive and constructed forms
        // of context tag 1 both give 1.
        assertEquals("primitive [1]", 1, codec.parseContextTag(new byte[] {(byte) 0x81, 0x00}, 0).errorCode);
        assertEquals("constructed [1]", 1, codec.parseContextTag(new byte[] {(byte) 0xA1, 0x00}, 0).errorCode);
    }

    @Test
    public void zeroIsEncodedAsAnIntegerOfOneByte() throws Exception {
        Asn1Codec codec = new Asn1Codec();
        // DER writes INTEGER zero as tag 0x02, length 1 and a single zero byte, never with empty
        // content.
        assertArrayEquals(new byte[] {0x02, 0x01, 0x00}, codec.encodeInteger(0));
        // parseInteger's tag field reads 0 here, the integer's value, not the INTEGER tag 0x02.
        assertEquals(0, codec.parseInteger(codec.encodeInteger(0), 0).tag);
    }

    @Test
    public void distinguishedNameIsEncodedWithItsTexts() throws Exception {
        byte[] name = {0x30, 0x1E,
                0x31, 0x0D, 0x30, 0x0B, 0x06, 0x03, 0x55, 0x04, 0x03, 0x13, 0x04, 'H', 'o', 'n', 'g',
                0x31, 0x0D, 0x30, 0x0B, 0x06, 0x03, 0x55, 0x04, 0x0A, 0x0C, 0x04, 'b', 'a', 'n', 'k'};
        // The encoded bytes become a String only so that both texts can be searched for.
        String encoded = new String(new ContentInfoParser(name, 0).getEncoded());
        assertTrue(encoded, encoded.contains("Hong") && encoded.contains("bank"));
    }

    @Test
    public void passwordEncryptionLeavesTheSaltToDecryptWith() throws Exception {
        byte[] der = {0x30, 0x03, 0x02, 0x01, 0x05};
        byte[] salt = {1, 2, 3, 4, 5, 6, 7, 8};
        KeyDerivingCipher cipher = new KeyDerivingCipher();
        byte[] encrypted = cipher.encrypt(der, "secret".getBytes(), salt);
        // encrypt leaves the salt array as it was, so the same array can be passed to decrypt.
        assertArrayEquals(new byte[] {1, 2, 3, 4, 5, 6, 7, 8}, salt);
        // The 1024 is given only to decrypt, so the round trip holds only if encrypt uses the same
        // count.
        assertArrayEquals(der, cipher.decrypt(encrypted, "secret".getBytes(), salt, 1024));
    }

    @Test
    public void seedBytesDoNotRepeatBlockByBlock() {
        byte[] bytes = new SeedByteGenerator().generate(40);
        // The 40 bytes are split into two 20-byte halves; equal halves would mean the generator
        // repeats its block.
        assertFalse(Arrays.equals(Arrays.copyOfRange(bytes, 0, 20), Arrays.copyOfRange(bytes, 20, 40)));
    }
}

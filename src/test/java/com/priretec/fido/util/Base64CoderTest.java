/*
 * Compares Base64Codec and UrlSafeBase64Codec with java.util.Base64 over random data. Also checks
 * that the URL-safe decoder refuses characters of the standard alphabet.
 */
package com.priretec.fido.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.fail;

import org.junit.Test;

import java.util.Base64;
import java.util.Random;

/** The Base64 coders the authenticator stores key handles and signatures with (standard and URL-safe). */
public class Base64CoderTest {

    @Test
    public void encodesAsTheStandardAlphabetsAndDecodesBack() {
        // A fixed seed gives the same data on every run. Lengths 0 to 129 cover empty input, every
        // remainder mod 3, and MIME output long enough to contain line breaks, which
        // Base64Codec.decode must therefore skip.
        Random random = new Random(11);
        for (int len = 0; len < 130; len++) {
            byte[] raw = new byte[len];
            random.nextBytes(raw);
            assertArrayEquals(Base64.getEncoder().encode(raw), Base64Codec.encode(raw));
            assertArrayEquals(Base64.getUrlEncoder().withoutPadding().encode(raw), UrlSafeBase64Codec.encode(raw));
            assertArrayEquals(raw, Base64Codec.decode(Base64.getMimeEncoder().encodeToString(raw)));
            assertArrayEquals(raw, UrlSafeBase64Codec.decode(Base64.getUrlEncoder().encodeToString(raw)));
        }
    }

    @Test
    public void rejectsCharactersOutsideTheAlphabet() {
        try {
            UrlSafeBase64Codec.decode("ab+/");
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }
}

/*
 * Computes HMAC-SHA256 over the whole cipher array, keyed by the UTF-8 bytes of publicKey.
 */
package com.quarira.transkey.hash;

import java.nio.charset.StandardCharsets;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * HMAC-SHA256 of {@code cipher}, keyed with {@code publicKey}.
 */
public class HmacSha256 {

    public static byte[] hmac(String publicKey, byte[] cipher) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(publicKey.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            return mac.doFinal(cipher);
        } catch (Exception e) {
            return null;
        }
    }
}

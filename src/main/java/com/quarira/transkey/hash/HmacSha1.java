package com.quarira.transkey.hash;

import java.nio.charset.StandardCharsets;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * HMAC-SHA1 of the first {@code length} bytes of {@code cipher}, keyed with {@code publicKey}.
 */
public class HmacSha1 {

    public static byte[] hmac(String publicKey, byte[] cipher, int length) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(publicKey.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            mac.update(cipher, 0, length);
            return mac.doFinal();
        } catch (Exception e) {
            return null;
        }
    }
}

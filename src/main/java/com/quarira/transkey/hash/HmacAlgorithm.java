/*
 * Dispatches HMAC work on the Global.HMAC_ALGORITHM switch: 0 selects HMAC-SHA1 and any other
 * value selects HMAC-SHA256. The name, the MAC computation and the reported length all read the
 * same flag, so they agree.
 */
package com.quarira.transkey.hash;

import com.quarira.transkey.Global;

public class HmacAlgorithm {

    private static final String HMAC_SHA1_ALGORITHM = "HmacSHA1";
    private static final String HMAC_SHA256_ALGORITHM = "HmacSHA256";

    private static final String HMAC_PREFIX = "SSCrypto_HMACSHA";

    private static final int SHA1_KEY_LENGTH = 40;
    private static final int SHA256_KEY_LENGTH = 64;

    public static String algorithmName() {
        if (Global.HMAC_ALGORITHM == 0) 
            return HMAC_SHA1_ALGORITHM;
        else 
            return HMAC_SHA256_ALGORITHM;
    }
    
    /**
     * Only the SHA-1 path receives length; when SHA-256 is selected, length is ignored.
     */
    public static byte[] hmac(String publicKey, byte[] cipher, int length) {
        if (Global.HMAC_ALGORITHM == 0)
            return HmacSha1.hmac(publicKey, cipher, length);
        else
            return HmacSha256.hmac(publicKey, cipher);
    }

    public static int macLength() {
        if (Global.HMAC_ALGORITHM == 0)
            return SHA1_KEY_LENGTH;
        else
            return SHA256_KEY_LENGTH;
    }

}

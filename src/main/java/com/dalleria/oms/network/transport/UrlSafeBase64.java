/*
 * Wraps Base64Codec with the URL_SAFE flag; both encoders also drop padding and line breaks, while
 * the decoders pass URL_SAFE alone.
 */
package com.dalleria.oms.network.transport;

public class UrlSafeBase64 {

    public static byte[] encodeUrlSafe(byte[] data) {
        return Base64Codec.encode(data, Base64Codec.NO_PADDING | Base64Codec.NO_WRAP | Base64Codec.URL_SAFE);
    }

    public static byte[] decodeUrlSafe(byte[] src) {
        return Base64Codec.decode(src, Base64Codec.URL_SAFE);
    }

    /**
     * decodeString turns the text into bytes with the platform default charset before decoding.
     */
    public static byte[] decodeUrlSafeString(String src) {
        return Base64Codec.decodeString(src, Base64Codec.URL_SAFE);
    }

    public static String encodeUrlSafeToString(byte[] data) {
        return Base64Codec.encodeToString(data, Base64Codec.NO_PADDING | Base64Codec.NO_WRAP | Base64Codec.URL_SAFE);
    }

}

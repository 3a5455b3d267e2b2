package com.telsarix.digest;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.util.Objects;

import lombok.SneakyThrows;

public class SHA {
    private static final String ALGORITHM_TYPE_1 = "SHA-1";
    private static final String ALGORITHM_TYPE_256 = "SHA-256";

    /**
     * Calculate SHA1 hash of given string into byte array
     *
     * @param s string
     * @return SHA1 hash byte array
     */
    public static byte[] SHA1(String s) throws UnsupportedEncodingException {
        return SHA1(s.getBytes("UTF-8"));
    }

    /**
     * Calculate SHA256 hash of given string into byte array
     *
     * @param s string
     * @return SHA256 hash byte array
     */
    public static byte[] SHA256(String s) throws UnsupportedEncodingException {
        return SHA256(s.getBytes("UTF-8"));
    }


    @SneakyThrows
    private static byte[] digest(String algorithm, byte[] bytes) {
        Objects.requireNonNull(bytes, "plain byte array cannot be null.");
        MessageDigest md = MessageDigest.getInstance(algorithm);
        md.update(bytes, 0, bytes.length);
        return md.digest();
    }

    /**
     * Calculate SHA1 hash of given byte array into byte array
     *
     * @param bytes byte array
     * @return SHA1 hash byte array
     */
    public static byte[] SHA1(byte[] bytes) {
        return digest(ALGORITHM_TYPE_1, bytes);
    }

    /**
     * Calculate SHA256 hash of given byte array into byte array
     *
     * @param bytes byte array
     * @return SHA256 hash byte array
     */
    public static byte[] SHA256(byte[] bytes) {
        return digest(ALGORITHM_TYPE_256, bytes);
    }
}

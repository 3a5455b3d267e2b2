/*
 * Encrypts and decrypts with AES in CBC mode without padding. The data must therefore be a
 * multiple of 16 bytes, the IV 16 bytes, and the key 16, 24 or 32 bytes.
 */
package com.dalleria.oms.auth.utility.crypto;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES in CBC mode without padding: the callers pad and unpad the data themselves.
 */
public class AesCipher {

    public byte[] encrypt(byte[] data, byte[] iv, byte[] key) throws CryptoException {
        return process(Cipher.ENCRYPT_MODE, data, iv, key);
    }

    public byte[] decrypt(byte[] data, byte[] iv, byte[] key) throws CryptoException {
        return process(Cipher.DECRYPT_MODE, data, iv, key);
    }

    /**
     * A new Cipher is created per call, so the object keeps no state. Any failure, such as 20-byte
     * data or a 15-byte key, is rethrown as a CryptoException that carries only the original
     * message.
     */
    private byte[] process(int mode, byte[] data, byte[] iv, byte[] key) throws CryptoException {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
            cipher.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
            return cipher.doFinal(data);
        } catch (Exception e) {
            throw new CryptoException(e.getMessage());
        }
    }
}

/*
 * Runs SEED in CBC mode with no padding: a decrypts and b encrypts. Both go through one run
 * method, which reports any exception as m(-1).
 */
package com.selvetra.ks;

import org.spongycastle.crypto.BufferedBlockCipher;
import org.spongycastle.crypto.engines.SEEDEngine;
import org.spongycastle.crypto.modes.CBCBlockCipher;
import org.spongycastle.crypto.params.KeyParameter;
import org.spongycastle.crypto.params.ParametersWithIV;

/** SEED-CBC without padding (the callers pad and unpad). Throws m on a bad length or key. */
public class B {
    /** Decrypts. */
    public byte[] a(byte[] data, byte[] iv, byte[] key) {
        return run(false, data, iv, key);
    }

    /** Encrypts. */
    public byte[] b(byte[] data, byte[] iv, byte[] key) {
        return run(true, data, iv, key);
    }

    private static byte[] run(boolean encrypt, byte[] data, byte[] iv, byte[] key) {
        try {
            BufferedBlockCipher cipher = new BufferedBlockCipher(new CBCBlockCipher(new SEEDEngine()));
            cipher.init(encrypt, new ParametersWithIV(new KeyParameter(key), iv));
            byte[] out = new byte[cipher.getOutputSize(data.length)];
            int n = cipher.processBytes(data, 0, data.length, out, 0);
            n += cipher.doFinal(out, n);
            // The written count must fill the buffer sized by getOutputSize. Any shortfall is
            // reported as the same m(-1).
            if (n != out.length) {
                throw new m(-1);
            }
            return out;
        } catch (m e) {
            // An m from the length check is rethrown as it is, so the generic catch below does not
            // wrap it again.
            throw e;
        } catch (Exception e) {
            // Data whose length is not a whole number of SEED's 16-byte blocks makes doFinal
            // throw, which ends here as m(-1).
            throw new m(-1);
        }
    }
}

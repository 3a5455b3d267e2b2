package com.quarira.transkey;

import com.quarira.transkey.hash.HmacAlgorithm;

import org.spongycastle.crypto.BufferedBlockCipher;
import org.spongycastle.crypto.engines.SEEDEngine;
import org.spongycastle.crypto.modes.CBCBlockCipher;
import org.spongycastle.crypto.paddings.PaddedBufferedBlockCipher;
import org.spongycastle.crypto.params.KeyParameter;
import org.spongycastle.crypto.params.ParametersWithIV;

import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

/**
 * The keypad's cipher: SEED (CBC, PKCS#7 padding) under the 16-byte secure key.
 * <ul>
 * <li>mTK_cipherData: one block per typed key, as typed: hex of IV(16) || SEED(key byte) (32 bytes each).</li>
 * <li>mTK_cipherDataEx: hex of IV(16) || SEED(whole input), followed by the hex HMAC
 * ({@link HmacAlgorithm}) of those bytes keyed with the secure key's hex.</li>
 * </ul>
 */
public class TransKeyCipher {
    static final int KEY_LENGTH = 16;
    /** Hex characters of one typed key in mTK_cipherData. */
    static final int KEY_BLOCK_HEX = 64;

    private static final SecureRandom RANDOM = new SecureRandom();

    private final boolean seed;
    private byte[] secureKey;

    /** @param alg the cipher name: "SEED" (no name means the keypad's own, SEED); any other can't decrypt */
    public TransKeyCipher(String alg) {
        this.seed = alg == null || alg.isEmpty() || alg.equalsIgnoreCase("SEED");
    }

    public void setSecureKey(byte[] key) {
        this.secureKey = key;
    }

    /** Decrypts mTK_cipherData into {@code out} (sized to mTK_dataLength); false when it can't. */
    public boolean getDecryptCipherData(String cipherData, byte[] out) {
        byte[] raw = usable(cipherData);
        if (raw == null || raw.length != out.length * (KEY_BLOCK_HEX / 2)) {
            return false;
        }
        for (int i = 0; i < out.length; i++) {
            byte[] one = crypt(false, Arrays.copyOfRange(raw, i * 32, i * 32 + KEY_LENGTH),
                    Arrays.copyOfRange(raw, i * 32 + KEY_LENGTH, i * 32 + 32));
            if (one == null || one.length != 1) {
                Arrays.fill(out, (byte) 0);
                return false;
            }
            out[i] = one[0];
        }
        return true;
    }

    /** Checks and decrypts mTK_cipherDataEx into {@code out} (sized to mTK_dataLength); false when it can't. */
    public boolean getDecryptCipherDataExWithPadding(String cipherDataEx, byte[] out) {
        int macHex = HmacAlgorithm.macLength();
        if (cipherDataEx == null || cipherDataEx.length() < macHex) {
            return false;
        }
        byte[] raw = usable(cipherDataEx.substring(0, cipherDataEx.length() - macHex));
        byte[] mac = Utils.hexToByteArray(cipherDataEx.substring(cipherDataEx.length() - macHex));
        if (raw == null || mac == null || raw.length < 2 * KEY_LENGTH
                || !MessageDigest.isEqual(mac, HmacAlgorithm.hmac(toHex(secureKey), raw, raw.length))) {
            return false;
        }
        byte[] plain = crypt(false, Arrays.copyOf(raw, KEY_LENGTH), Arrays.copyOfRange(raw, KEY_LENGTH, raw.length));
        if (plain == null || plain.length != out.length) {
            return false;
        }
        System.arraycopy(plain, 0, out, 0, out.length);
        Arrays.fill(plain, (byte) 0);
        return true;
    }

    /** One typed key as its mTK_cipherData block. */
    String encryptKey(byte key) {
        byte[] iv = new byte[KEY_LENGTH];
        RANDOM.nextBytes(iv);
        return toHex(iv) + toHex(crypt(true, iv, new byte[] {key}));
    }

    /** mTK_cipherDataEx of the input held as {@code cipherData} ({@code length} keys). */
    String makeCipherDataEx(String cipherData, int length) {
        byte[] plain = new byte[length];
        if (!getDecryptCipherData(cipherData, plain)) {
            return null;
        }
        byte[] iv = new byte[KEY_LENGTH];
        RANDOM.nextBytes(iv);
        byte[] enc = crypt(true, iv, plain);
        Arrays.fill(plain, (byte) 0);
        byte[] raw = new byte[KEY_LENGTH + enc.length];
        System.arraycopy(iv, 0, raw, 0, KEY_LENGTH);
        System.arraycopy(enc, 0, raw, KEY_LENGTH, enc.length);
        return toHex(raw) + toHex(HmacAlgorithm.hmac(toHex(secureKey), raw, raw.length));
    }

    static byte[] newSecureKey() {
        byte[] key = new byte[KEY_LENGTH];
        RANDOM.nextBytes(key);
        return key;
    }

    private byte[] usable(String hex) {
        if (!seed || secureKey == null || secureKey.length != KEY_LENGTH || hex == null) {
            return null;
        }
        return Utils.hexToByteArray(hex);
    }

    private byte[] crypt(boolean encrypt, byte[] iv, byte[] in) {
        try {
            BufferedBlockCipher cipher = new PaddedBufferedBlockCipher(new CBCBlockCipher(new SEEDEngine()));
            cipher.init(encrypt, new ParametersWithIV(new KeyParameter(secureKey), iv));
            byte[] out = new byte[cipher.getOutputSize(in.length)];
            int n = cipher.processBytes(in, 0, in.length, out, 0);
            n += cipher.doFinal(out, n);
            return n == out.length ? out : Arrays.copyOf(out, n);
        } catch (Exception e) {
            return null;
        }
    }

    private static String toHex(byte[] data) {
        StringBuilder sb = new StringBuilder(data.length * 2);
        for (byte b : data) {
            sb.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
        }
        return sb.toString();
    }
}

/*
 * Derives AES keys with PBKDF2 from a device identifier or a fixed decoded string, each combined
 * with suffixes built by withSalt, and uses them to encrypt or decrypt byte arrays or whole files
 * in place. The device identifier is cached in the static deviceId field, so the first successful
 * lookup fixes it for the rest of the process. The two file transforms share one ReentrantLock
 * while they read, truncate and rewrite a file. Small byte helpers invert bits in place and XOR
 * the IEEE 754 bytes of two doubles.
 */
package com.dalleria.oms.auth.utility;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.priretec.fido.crypto.CryptoHelper2;
import com.priretec.fido.tlv.ProtocolException;
import com.dalleria.oms.asm.context.LockStatusContext;
import com.dalleria.oms.auth.utility.crypto.CryptoException;
import com.dalleria.oms.auth.utility.crypto.KeyDerivingCipher;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.UUID;
import java.util.concurrent.locks.ReentrantLock;

public class DeviceKeyUtil {
    /**
     * Shared by transformFile and transformFileWithContext, so only one thread at a time rewrites
     * a file through either of them.
     */
    private static final ReentrantLock LOCK = new ReentrantLock();


    /**
     * Looks up the id in order: cached deviceId, telephony device id, getDeviceUuid, then empty
     * string. It appends one salted value to the id bytes and passes that buffer to pbkdf2 with a
     * second salted value, iteration count 1 and length 32. A CryptoException is printed and turns
     * into a null return.
     */
    static byte[] deriveDeviceKey(Context context) {

        KeyDerivingCipher cipher = new KeyDerivingCipher();

        try {

            // deviceId is static, so once any derivation sets it, later calls skip the
            // system-service lookups.
            if (deviceId == null) {
                TelephonyManager tm = (TelephonyManager) context.getSystemService(LockStatusContext.decode(""));
                deviceId = tm.getDeviceId();
            }

            if (deviceId == null)
                deviceId = getDeviceUuid(context);

            // The empty fallback keeps getBytes from failing; the key then depends only on the two
            // salted values.
            if (deviceId == null)
                deviceId = "";

            byte[] id = deviceId.getBytes();
            byte[] salt = withSalt(LockStatusContext.decode("")).getBytes();

            byte[] key = withSalt(LockStatusContext.decode("")).getBytes();

            // Example: a 15-byte id and a 20-byte suffix give a 35-byte buffer, with the id at
            // 0..14 and the suffix at 15..34.
            byte[] concat = new byte[id.length + salt.length];
            System.arraycopy(id, 0, concat, 0, id.length);

            System.arraycopy(salt, 0, concat, id.length, salt.length);

            return cipher.pbkdf2(concat, key, 1, 32);
        } catch (CryptoException e) {
            e.printStackTrace();
        }

        return null;
    }




    /**
     * String concatenation appends the int literal as its decimal digits after the decoded prefix
     * and the value.
     */
    public static String withSalt(String value) {

        return LockStatusContext.decode("") + value + 1572389;
    }

    /**
     * Same steps as deriveDeviceKey but without the UUID and empty-string fallbacks. If deviceId
     * is still null after the telephony lookup, deviceId.getBytes() throws a NullPointerException,
     * which the CryptoException handler does not catch.
     */
    static byte[] deriveFallbackKey(Context context) {

        KeyDerivingCipher cipher = new KeyDerivingCipher();

        try {

            if (deviceId == null) {
                TelephonyManager tm = (TelephonyManager) context.getSystemService(LockStatusContext.decode(""));
                deviceId = tm.getDeviceId();
            }

            byte[] id = deviceId.getBytes();
            byte[] salt = withSalt(LockStatusContext.decode("")).getBytes();
            byte[] key = withSalt(LockStatusContext.decode("")).getBytes();

            byte[] concat = new byte[id.length + salt.length];
            System.arraycopy(id, 0, concat, 0, id.length);

            System.arraycopy(salt, 0, concat, id.length, salt.length);

            return cipher.pbkdf2(concat, key, 1, 32);
        } catch (CryptoException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Builds a UUID from two hashes: the secure-settings string's hash fills the high 64 bits and
     * the Wi-Fi MAC address's hash the low 64 bits. Each int hash is sign-extended to long.
     */
    private static String getDeviceUuid(Context context) {
        final WifiManager manager = (WifiManager) context.getSystemService(LockStatusContext.decode(""));
        String mac = manager.getConnectionInfo().getMacAddress();

        String androidId =
                Settings.Secure.getString(context.getContentResolver(), LockStatusContext.decode(""));
        androidId = "" + androidId;
        UUID deviceUuid = new UUID(androidId.hashCode(), mac.hashCode());
        return deviceUuid.toString();

    }

    /**
     * Uses the same key as encryptWithDeviceKey, so data round-trips only while the derived device
     * id stays the same. A ProtocolException becomes null, so callers must check for null.
     */
    public static byte[] decryptWithDeviceKey(byte[] encrypted, Context context) {

        byte[] key = deriveFallbackKey(context);
        byte[] decrypted = null;
        try {

            decrypted = CryptoHelper2.decryptAes(key, encrypted);
        } catch (ProtocolException e) {
            return null;
        }

        return decrypted;
    }

    /**
     * Concatenates the pin with a salted value and runs 32 PBKDF2 iterations with a second salted
     * value, asking for length 32. The buffer is sized from pin.length(), the char count.
     */
    static byte[] deriveKeyFromString(final String pin) {

        KeyDerivingCipher cipher = new KeyDerivingCipher();

        try {

            byte[] key = withSalt(LockStatusContext.decode("")).getBytes();
            byte[] salt = withSalt(LockStatusContext.decode("")).getBytes();

            byte[] concat = new byte[pin.length() + key.length];
            System.arraycopy(pin.getBytes(), 0, concat, 0, pin.length());
            System.arraycopy(key, 0, concat, pin.length(), key.length);

            return cipher.pbkdf2(concat, salt, 32, 32);
        } catch (CryptoException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Returns null instead of throwing when the AES helper raises ProtocolException.
     */
    public static byte[] encryptWithDeviceKey(byte[] data, Context context) {

        byte[] key = deriveFallbackKey(context);
        byte[] result = null;
        try {
            result = CryptoHelper2.encryptAes(key, data);
        } catch (ProtocolException e) {
            return null;
        }

        return result;
    }



    /**
     * Inverts every bit of each byte in place, for example 0x0F becomes 0xF0, so a second call
     * restores the input. The result is true for any input.
     */
    public static boolean flipBits(byte[] data) {

        for (int i = 0; i < data.length; i++) {

            int tnp = ~data[i];
            data[i] = (byte) tnp;

        }

        return true;
    }

    /**
     * XORs the eight bytes of the two doubles and reads them back as a double, so
     * xorDoubles(xorDoubles(a, b), b) returns a bit for bit. A value XORed with itself gives
     * all-zero bits, which is 0.0.
     */
    public static double xorDoubles(double value1, double value2) {
        byte[] b1 = doubleToBytes(value1);
        byte[] b2 = doubleToBytes(value2);
        for (int i = 0; i < b1.length; i++) {
            b2[i] = (byte)(b1[i] ^ b2[i]);
        }
        return bytesToDouble(b2);
    }

    /**
     * ByteBuffer defaults to big-endian, so 1.0 becomes 3F F0 00 00 00 00 00 00.
     */
    public static byte[] doubleToBytes(double num) {
        byte[] result = new byte[8];

        ByteBuffer accessBuffer = ByteBuffer.wrap(result);
        accessBuffer.putDouble(num);

        return result;
    }

    /**
     * Reads the first eight bytes big-endian; shorter input throws BufferUnderflowException.
     */
    public static double bytesToDouble(byte[] input) {
        ByteBuffer accessBuffer = ByteBuffer.wrap(input);

        return accessBuffer.getDouble();

    }

    /**
     * Cached device identifier read and written by the derivation methods without locking.
     */
    static String deviceId = null;

    /**
     * Encrypts or decrypts the given file in place, depending on encrypt.
     */
    public static void transformFile(String file, boolean encrypt) {

        File encryptedFile = new File(file);
        // The key comes from a fixed decoded string, so it does not depend on the device.
        byte[] derivedKey = deriveKeyFromString(LockStatusContext.decode(""));

        byte[] header = new byte[]{};

        // Held across the existence check and the whole rewrite, and released after the try block.
        LOCK.lock();
        if (encryptedFile.exists()) {

            try {

                RandomAccessFile storage =
                        new RandomAccessFile(encryptedFile, LockStatusContext.decode(""));

                int length = (int) storage.length();

                byte[] data = new byte[length];
                byte[] rHeader = new byte[5];
                // Reads up to five leading bytes to compare with the header marker that tags an
                // encrypted file.
                storage.read(rHeader);

                boolean match = Arrays.equals(header, rHeader);

                if (encrypt) {

                    if (!match) { // converting to encrypted

                        // Rewinds because the header read moved the pointer, then reads the whole
                        // file as plaintext.
                        storage.seek(0);
                        storage.read(data);

                        byte[] encryptedData = CryptoHelper2.encryptAes(derivedKey, data);

                        storage.seek(0);
                        // Truncating before writing ensures no old bytes remain past the end of
                        // the shorter or longer new content.
                        storage.setLength(0);
                        storage.write(header);
                        storage.write(encryptedData);

                        String encryptedString = new String(encryptedData, 0, encryptedData.length);

                    }

                    storage.close();
                } else {

                    if (match) { // converting to decrypted

                        // The pointer already sits past the five header bytes, so the remaining
                        // length minus five is the ciphertext.
                        byte[] encryptedData = new byte[length - 5];
                        storage.read(encryptedData);

                        byte[] decryptedData = CryptoHelper2.decryptAes(derivedKey, encryptedData);

                        storage.seek(0);
                        // Truncates first so the file shrinks to the decrypted size.
                        storage.setLength(0);
                        storage.write(decryptedData);
                        String decryptedString = new String(decryptedData, 0, decryptedData.length);


                    }
                    storage.close();
                }

            } catch (IOException ixe) {
                ixe.printStackTrace();
            } catch (ProtocolException ce) {
                ce.printStackTrace();
            }

        }
        LOCK.unlock();
    }

    /**
     * Encrypts or decrypts the given file in place with the device key, depending on encrypt.
     */
    static void transformFileWithContext(String file, boolean encrypt, Context context) {

        File encryptedFile = new File(file);
        // Unlike transformFile, the key comes from deriveDeviceKey, so the file decrypts only
        // where the same device id is derived.
        byte[] derivedKey = deriveDeviceKey(context);

        byte[] header = new byte[]{};

        LOCK.lock();
        if (encryptedFile.exists()) {

            try {

                RandomAccessFile storage =
                        new RandomAccessFile(encryptedFile, LockStatusContext.decode(""));

                int length = (int) storage.length();

                byte[] data = new byte[length];
                byte[] rHeader = new byte[5];
                storage.read(rHeader);

                // The five bytes just read are compared with the header to choose whether the file
                // still needs converting.
                boolean match = Arrays.equals(header, rHeader);

                if (encrypt) {

                    if (!match) { // converting to encrypted

                        // Rewinds past the header read so the whole file is encrypted.
                        storage.seek(0);
                        storage.read(data);

                        byte[] encryptedData = CryptoHelper2.encryptAes(derivedKey, data);

                        storage.seek(0);
                        // Clears the old content before writing the header and ciphertext.
                        storage.setLength(0);
                        storage.write(header);
                        storage.write(encryptedData);

                        String encryptedString = new String(encryptedData, 0, encryptedData.length);

                    }

                    storage.close();
                } else {

                    if (match) { // converting to decrypted

                        // Reads the rest after the five header bytes as ciphertext.
                        byte[] encryptedData = new byte[length - 5];
                        storage.read(encryptedData);

                        byte[] decryptedData = CryptoHelper2.decryptAes(derivedKey, encryptedData);

                        storage.seek(0);
                        storage.setLength(0);
                        storage.write(decryptedData);
                        String decryptedString = new String(decryptedData, 0, decryptedData.length);


                    }

                    storage.close();
                }

            } catch (IOException ixe) {
                ixe.printStackTrace();
            } catch (ProtocolException ce) {
                ce.printStackTrace();
            }

        }
        LOCK.unlock();
    }

    public static void main(String[] args) {
    }

    public static byte[] discardBytes(byte[] input) { return null; }
    public static byte[] ignoreBytes(byte[] input) { return null; }
    public static byte[] dropBytes(byte[] input) { return null; }
    public static byte[] skipBytes(byte[] input) { return null; }
    public static byte[] rejectBytes(byte[] input) { return null; }

}

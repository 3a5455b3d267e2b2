/*
 * Checks the integrity of engine libraries, rule files and a product file by verifying
 * SHA256withRSA signatures over their bytes. Two RSA public keys are used: key A is built from an
 * embedded integer array, and key B is unwrapped from a key file that key A protects. Most signed
 * files end with a trailer of a 16-byte date/revision header, a 256-byte signature, a 4-byte type
 * and a 4-byte length that locates where the signed data ends. The EngineManager library is the
 * exception: its signature sits in a separate file and the whole library is hashed. initialize
 * must run before verifyFiles, because it sets the static context, ABI and every file path the
 * other methods read.
 */
package com.telsarix.enginesdk;

import android.content.Context;
import android.os.Build;

import com.telsarix.digest.SHA;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.lang.reflect.Method;
import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.RSAPublicKeySpec;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class SDKVerify {
    /**
     * Byte lengths of the two parts of the RSA-decrypted key blob: an AES key at offset 0, then a
     * SHA-256 digest at offset 16.
     */
    private final int AESKEY_LENGTH = 16;
    private final int SHA256_LENGTH = 32;

    private static final String TAG = "SDKVerify";
    /**
     * Every integer in the trailer, the key file and the cert header is a 4-byte little-endian
     * value read by byteArrayToInt.
     */
    private static final int CERT_TYPE_SIZE = 4;
    private static final int CERT_LENGTH_SIZE = 4;
    /**
     * The cert header holds four such integers: year, month, day and revision.
     */
    private static final int CERT_HEADER_SIZE = 16;
    /**
     * Shared by verify and its helpers: verify calls initVerify, the parse and updateVerifier
     * methods feed data in with update, and verify then checks the result.
     */
    private Signature verifier = null;
    /**
     * Cached after first construction. getPublicKeyA returns the cached key and ignores its
     * argument from then on.
     */
    private PublicKey publicKeyA = null;
    private PublicKey publicKeyB = null;

    /**
     * Both filled by parseKeyFile and consumed by getPublicKeyB, so the key file must be parsed
     * before key B is built.
     */
    private byte[] encryptedAESKey;
    private byte[] encryptedRSAKey;

    /**
     * Static and set only by initialize; they stay null until it has run.
     */
    private static String KEY_FILE_PATH;
    private static String ENGINE_MANAGER_SIG_PATH;

    private static final String AV_LIB_NAME = "libavengine.so";
    private static final String UP_LIB_NAME = "libupdater.so";
    private static final String ENGINE_MANAGER_LIB_NAME = "libEngineManager.so";
    private static final String ENGINE_MANAGER_SIG_NAME = "libEngineManager.so.rsa";
    private static final String RULE_SIG_FILE_NAME = "v3mobiled.v3d";
    private static final String RULE_SIG_FILE_NAME2 = "v3mobiled2.v3d";
    private static final String RULE_NAME_FILE_NAME = "v3mobilen.v3d";
    private static final String CODE_PROD_NAME = "code.prod";
    private static final String INTERNAL_PATH_OF_ENGINE = "telsarix/engine/";
    private static final String KEY_FILE_NAME = "keyfile";
    private static final String UP_LIB_UNDERSCORE_NAME = "libupdater_.so";
    private static final String RC_LIB_NAME = "librcengine.so";
    private static final String RC_RULE_2_FILE_NAME = "rootchecker2.rcd";

    private static final String RULE_MDTI_FILE_NAME = "mdti.mtd";

    /* ENGINE SDK Update Engine*/
    public static String[] GET_UP_ENGINE_FILES;
    /* ENGINE SDK Scan Engine*/
    public static String[] GET_AV_ENGINE_FILES;
    public static String[] GET_AV_ENGINE_SIG_FILES;
    /* ENGINE SDK Scan EngineManager*/
    public static String[] SDK_INIT_FILES;

    public static String[] GET_AV_ENGINE_MTD_FILES;

    public static String[] GET_RC_ENGINE_FILES;

    private static String ABI;
    private static Context context;

    public static class InvalidDataException extends Exception {
        InvalidDataException(String message) {
            super(message);
        }
    }

    public static class IntegrityException extends Exception {
        IntegrityException(String message) {
            super(message);
        }
    }

    private static class CERT_TYPE {
        public static final int SHA256 = 1;
    }

    private static class SIGNATURE_LENGTH {
        public static final int SHA256 = 256;
    }

    /**
     * Fields decoded from a signed file's trailer by getSigInfo.
     */
    private class SignatureInfo {
        byte[] signature;
        int year, month, day, revision;
    }

    /**
     * Rejects API levels below 10, the same check initialize applies.
     */
    public SDKVerify() {
        if (Build.VERSION.SDK_INT < 10) {
            throw new UnsupportedOperationException("Cannot support current api level, " + Build.VERSION.SDK_INT + ".");
        }
    }

    /**
     * Decodes four bytes as a little-endian int; for example {0x18, 0x01, 0x00, 0x00} gives 0x118
     * = 280. A null array gives 0.
     */
    private int byteArrayToInt(byte[] bytes, int offset) {
        if (bytes == null) {
            return 0;
        }
        // only offsets that are multiples of 4 are supported,
        // -1 is returned otherwise
        if (offset % 4 != 0) {
            return -1;
        }
        return ((bytes[offset + 3] & 0xFF) << 24) |
                ((bytes[offset + 2] & 0xFF) << 16) |
                ((bytes[offset + 1] & 0xFF) << 8) |
                ((bytes[offset] & 0xFF));
    }

    /**
     * Copies the ABI-specific EngineManager signature asset to ENGINE_MANAGER_SIG_PATH, passing
     * the asset's recorded modification time to copyFromAsset.
     */
    private void copyEngineManagerSigFile() {
        String sigFilePathForCopy = INTERNAL_PATH_OF_ENGINE + ABI + File.separator + ENGINE_MANAGER_SIG_NAME;
        try {
            long lastModified = SDKMetaData.getLastModifiedTime(sigFilePathForCopy);
            SDKUtils.copyFromAsset(context, sigFilePathForCopy, ENGINE_MANAGER_SIG_PATH, lastModified);
        } catch (IllegalArgumentException e) {
            // Rethrown with a message so the caller can tell which copy failed.
            throw new IllegalArgumentException("libEngineManager signature copy failed", e);
        }
    }

    /**
     * Refreshes the on-disk key file only when the asset's recorded time is newer than the file's.
     */
    private void copyKeyFile() throws IOException {
        File keyFile = new File(KEY_FILE_PATH);
        String assetKeyFilePath = INTERNAL_PATH_OF_ENGINE + KEY_FILE_NAME;
        long lastModified = SDKMetaData.getLastModifiedTime(assetKeyFilePath);
        // File.lastModified returns 0 for a missing file, so the first run always copies.
        if (lastModified > keyFile.lastModified()) {
            keyFile.delete();
            int ret = SDKUtils.copyFromAsset(context, assetKeyFilePath, KEY_FILE_PATH, lastModified);
            if (ret != 0) {
                throw new IOException("Cannot copy keyfile from assets.");
            }
        }
    }

    /**
     * Runs RSA decryption with the public key A, which recovers data produced with the matching
     * private key. Any failure is printed and yields null.
     */
    private byte[] getAESKey(byte[] encryptedAESKey) {
        try {
            publicKeyA = getPublicKeyA(SDKVerifyKey.PUBLIC_KEY);
            Cipher cipher = Cipher.getInstance("RSA");
            cipher.init(Cipher.DECRYPT_MODE, publicKeyA);
            return cipher.doFinal(encryptedAESKey);
        } catch (Throwable e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Calls the protected ClassLoader.findLibrary through reflection to get the absolute path of
     * the loaded EngineManager native library. It returns null if the call fails. The path may
     * point inside an APK, which verify handles.
     */
    static String getEngineManagerPath(Context context) {
        String enginePath = null;
        try {
            final Method findLibrary = ClassLoader.class.getDeclaredMethod("findLibrary", String.class);
            findLibrary.setAccessible(true);
            enginePath = (String) findLibrary.invoke(context.getClassLoader(), "EngineManager");
        } catch (Throwable e) {
            SDKLogger.normalLog(TAG, "fail to get EngineManager path. " + e.toString());
        }
        return enginePath;
    }

    /**
     * Returns the offset where the signed data ends: file length minus the little-endian length
     * stored in the last four bytes. For example, length 10000 and stored value 280 give 9720. It
     * returns -1 if reading fails.
     */
    private int getHeaderPos(RandomAccessFile raf, int fileLength) {
        byte[] sig_offset = new byte[CERT_LENGTH_SIZE];
        int sig_offset_int = 0;
        try {
            long sig_offset_offset = fileLength - CERT_LENGTH_SIZE;
            raf.seek(sig_offset_offset);
            raf.read(sig_offset, 0, CERT_LENGTH_SIZE);
            sig_offset_int = byteArrayToInt(sig_offset, 0);
        } catch (Throwable e) {
            e.printStackTrace();
            return -1;
        }
        return fileLength - sig_offset_int;
    }

    /**
     * Builds an RSA key whose modulus is the int array converted to big-endian bytes and read as
     * unsigned, with exponent 65537.
     */
    private PublicKey getPublicKeyA(int[] pupublicKey) {
        if (publicKeyA != null) {
            return publicKeyA;
        }
        try {
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            RSAPublicKeySpec spec = new RSAPublicKeySpec(new BigInteger(1, intArrToByte(pupublicKey)), new BigInteger("65537"));    // public exponent is 65537
            publicKeyA = keyFactory.generatePublic(spec);
            return publicKeyA;
        } catch (Throwable e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Unwraps key B from the parsed key file. Key A decrypts the AES blob, the AES key in its
     * first 16 bytes decrypts encryptedRSAKey, and the result must hash to the SHA-256 stored in
     * blob bytes 16 to 47. The decrypted bytes are then used as the modulus with exponent 65537.
     * Any failure, including a null blob from getAESKey, is printed and returns null.
     */
    private PublicKey getPublicKeyB() {
        if (publicKeyB != null) {
            return publicKeyB;
        }
        try {
            byte[] aesDecryptedData = getAESKey(encryptedAESKey);
            byte[] aesKey = Arrays.copyOfRange(aesDecryptedData, 0, AESKEY_LENGTH);
            byte[] sha256Digest = Arrays.copyOfRange(aesDecryptedData, AESKEY_LENGTH, AESKEY_LENGTH + SHA256_LENGTH);
            Cipher cipher = Cipher.getInstance("AES");
            final String ALG = "AES";
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(aesKey, ALG));
            byte[] RSAPrivateKey = cipher.doFinal(encryptedRSAKey);

            // The digest check rejects a key file whose encrypted key area was altered or
            // decrypted with the wrong AES key.
            if (Arrays.equals(sha256Digest, SHA.SHA256(RSAPrivateKey))) {
                SDKLogger.normalLog(TAG, "key file's public key area verified successfully.");
            } else {
                SDKLogger.normalLog(TAG, "Fail to verify key file's public key area.");
                throw new InvalidKeyException("Fail to verify key file's public key area.");
            }

            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            RSAPublicKeySpec spec = new RSAPublicKeySpec(new BigInteger(1, RSAPrivateKey), new BigInteger("65537"));
            publicKeyB = keyFactory.generatePublic(spec);
            return publicKeyB;
        } catch (Throwable e) {
            e.printStackTrace();
            return null;
        }

    }

    /**
     * Walks the trailer backward from the end of the file. The length is at fileLength-4, the type
     * at fileLength-8, the signature in the 256 bytes before that, and the 16-byte header before
     * the signature. It returns null on a type other than SHA256, an out-of-range header or any
     * read error.
     */
    private SignatureInfo getSigInfo(RandomAccessFile raf, int fileLength) {
        SDKVerify.SignatureInfo signatureInfo = null;
        try {
            signatureInfo = new SignatureInfo();
            byte[] sig_offset = new byte[CERT_LENGTH_SIZE];
            // The length field is read here only to find the position of the type field;
            // getHeaderPos decodes its value.
            long sig_offset_offset = fileLength - CERT_LENGTH_SIZE;
            raf.seek(sig_offset_offset);
            raf.read(sig_offset, 0, CERT_LENGTH_SIZE);


            byte[] sig_type_int = new byte[CERT_TYPE_SIZE];
            long sig_type_offset = sig_offset_offset - CERT_LENGTH_SIZE;
            raf.seek(sig_type_offset);
            raf.read(sig_type_int, 0, CERT_TYPE_SIZE);
            if (CERT_TYPE.SHA256 != byteArrayToInt(sig_type_int, 0)) {
                throw new SDKVerify.InvalidDataException("Invalid cert type");
            }
            signatureInfo.signature = new byte[SIGNATURE_LENGTH.SHA256];
            long signature_offset = sig_type_offset - SIGNATURE_LENGTH.SHA256;
            raf.seek(signature_offset);
            raf.read(signatureInfo.signature, 0, SIGNATURE_LENGTH.SHA256);

            byte[] certHeader = new byte[CERT_HEADER_SIZE];
            long certHeader_offset = signature_offset - CERT_HEADER_SIZE;
            raf.seek(certHeader_offset);
            raf.read(certHeader, 0, CERT_HEADER_SIZE);
            signatureInfo.year = byteArrayToInt(certHeader, 0);
            signatureInfo.month = byteArrayToInt(certHeader, CERT_LENGTH_SIZE);
            signatureInfo.day = byteArrayToInt(certHeader, CERT_LENGTH_SIZE * 2);
            signatureInfo.revision = byteArrayToInt(certHeader, CERT_LENGTH_SIZE * 3);

            // A header outside its allowed ranges is treated as no trailer at all, so the caller
            // fails the check.
            if (!isValidCertHeader(signatureInfo)) {
                return null;
            }

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return signatureInfo;
    }

    /**
     * Must be called before any verification. It stores the context and ABI and derives every path
     * from the app's files directory plus the engine subdirectory. The EngineManager library path
     * comes from the class loader instead.
     */
    public static void initialize(Context context, String abi) {
        if (Build.VERSION.SDK_INT < 10) {
            throw new UnsupportedOperationException("Cannot support current api level, " + Build.VERSION.SDK_INT + ".");
        }
        SDKVerify.context = context;
        String ENGINE_FILE_PATH = context.getFilesDir().getAbsolutePath() + File.separator + INTERNAL_PATH_OF_ENGINE;
        KEY_FILE_PATH = ENGINE_FILE_PATH + KEY_FILE_NAME;
        String ENGINE_MANAGER_PATH = getEngineManagerPath(context);
        ENGINE_MANAGER_SIG_PATH = ENGINE_FILE_PATH + ENGINE_MANAGER_SIG_NAME;
        String PROD_FILE_PATH = ENGINE_FILE_PATH + CODE_PROD_NAME;
        String ENGINE_LIBRARY_PATH = ENGINE_FILE_PATH + AV_LIB_NAME;
        String UPDATE_ENGINE_LIBRARY_PATH = ENGINE_FILE_PATH + UP_LIB_NAME;
        String RULE_SIG_FILE_PATH = ENGINE_FILE_PATH + RULE_SIG_FILE_NAME;
        String RULE_SIG_FILE_PATH2 = ENGINE_FILE_PATH + RULE_SIG_FILE_NAME2;
        String RULE_NAME_FILE_PATH = ENGINE_FILE_PATH + RULE_NAME_FILE_NAME;
        String RC_LIBRARY_PATH = ENGINE_FILE_PATH + RC_LIB_NAME;
        String RC_RULE_2_FILE_PATH = ENGINE_FILE_PATH + RC_RULE_2_FILE_NAME;
        String RULE_MDTI_FILE_PATH = ENGINE_FILE_PATH + RULE_MDTI_FILE_NAME;

        SDK_INIT_FILES = new String[] {ENGINE_MANAGER_PATH, PROD_FILE_PATH};
        GET_UP_ENGINE_FILES = new String[] {UPDATE_ENGINE_LIBRARY_PATH};
        GET_AV_ENGINE_FILES = new String[] {ENGINE_LIBRARY_PATH, RULE_NAME_FILE_PATH};
        GET_AV_ENGINE_SIG_FILES = new String[] {RULE_SIG_FILE_PATH, RULE_SIG_FILE_PATH2};
        GET_AV_ENGINE_MTD_FILES = new String[]{RULE_MDTI_FILE_PATH};
        GET_RC_ENGINE_FILES = new String[]{RC_LIBRARY_PATH, RC_RULE_2_FILE_PATH};
        ABI = abi;
    }

    /**
     * Expands each int to four big-endian bytes; for example 0x01020304 becomes {1, 2, 3, 4}. This
     * is the opposite byte order from byteArrayToInt.
     */
    private byte[] intArrToByte(int[] intArr) {
        if (intArr == null) {
            return null;
        }
        byte[] byteArr = new byte[intArr.length << 2];
        for (int i = 0; i < intArr.length; i++) {
            int index = i << 2;
            byteArr[index++] = (byte) ((intArr[i] >>> 24) & 0xFF);
            byteArr[index++] = (byte) ((intArr[i] >>> 16) & 0xFF);
            byteArr[index++] = (byte) ((intArr[i] >>> 8) & 0xFF);
            byteArr[index++] = (byte) (intArr[i] & 0xFF);
        }
        return byteArr;
    }

    /**
     * Accepts a year from 2016 to 9999, a month from 1 to 12, a day from 1 to 31 and a revision
     * from 0 to 99. The day is not checked against the month.
     */
    private boolean isValidCertHeader(SignatureInfo sigInfo) {
        if (sigInfo.year < 2016 || sigInfo.year > 9999) {
            return false;
        }
        if (sigInfo.month < 1 || sigInfo.month > 12) {
            return false;
        }
        if (sigInfo.day < 1 || sigInfo.day > 31) {
            return false;
        }
        if (sigInfo.revision < 0 || sigInfo.revision > 99) {
            return false;
        }
        return true;
    }

    /**
     * Reads the key file layout. It starts with a 4-byte length n and n bytes of encrypted
     * modulus, then a 4-byte entry count. Each entry has a 12-byte header with the type at offset
     * 0 and the payload length at offset 8, followed by the payload.
     */
    private boolean parseKeyFile() {
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(KEY_FILE_PATH);
            byte[] rsa_enc_size = new byte[CERT_LENGTH_SIZE];

            // A short read of any header or payload makes the method return false.
            if (CERT_LENGTH_SIZE != fis.read(rsa_enc_size, 0, CERT_LENGTH_SIZE)) {
                return false;
            }

            int rsa_len = byteArrayToInt(rsa_enc_size, 0);
            byte[] rsa_header = new byte[rsa_len];

            if (fis.read(rsa_header, 0, rsa_len) != rsa_len) {
                return false;
            }
            encryptedRSAKey = rsa_header;

            byte[] info_header = new byte[CERT_LENGTH_SIZE];
            if (CERT_LENGTH_SIZE != fis.read(info_header, 0, CERT_LENGTH_SIZE)) {
                return false;
            }
            int add_info_len = byteArrayToInt(info_header, 0);

            for (int i = 0; i < add_info_len; i++) {
                byte[] info_header2 = new byte[CERT_LENGTH_SIZE * 3];
                if (CERT_LENGTH_SIZE * 3 != fis.read(info_header2, 0, CERT_LENGTH_SIZE * 3)) {
                    return false;
                }
                int add_info_type = byteArrayToInt(info_header2, 0);
                int add_info_len2 = byteArrayToInt(info_header2, CERT_LENGTH_SIZE * 2);
                // Type 1 carries the encrypted AES blob. Reading it ends parsing at once, so later
                // entries are never read.
                if (1 == add_info_type) {
                    byte[] aes_enc_data = new byte[add_info_len2];
                    if (add_info_len2 != fis.read(aes_enc_data, 0, add_info_len2)) {
                        return false;
                    }
                    encryptedAESKey = aes_enc_data;
                    return true;
                } else if (add_info_len2 != fis.skip(add_info_len2)) {
                    return false;
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return true;
    }

    /**
     * Takes the signature from the file's own trailer, then feeds bytes [0, headerPos) into the
     * verifier in chunks of up to 1024 bytes. For headerPos 2500, the chunks are 1024, 1024 and
     * 452 bytes. The verifier must already be initialized. It returns null when the trailer is
     * invalid, and read errors are logged and rethrown.
     */
    private SDKVerify.SignatureInfo parseSigInfo(String path) throws IOException, SignatureException {
        RandomAccessFile raf = null;
        SDKVerify.SignatureInfo signatureInfo;
        try {
            File keyFile = new File(path);
            raf = new RandomAccessFile(keyFile, "r");

            int fileLength = (int) keyFile.length();
            signatureInfo = getSigInfo(raf, fileLength);

            if (signatureInfo == null) {
                return null;
            }

            final int COUNT_TO_READ = 1024;
            byte[] buffer = new byte[COUNT_TO_READ];
            int int_cert_v = getHeaderPos(raf, fileLength);

            int readCount = 0;
            int readPos = 0;
            while (readPos < int_cert_v) {
                raf.seek(readPos);
                // The last chunk is shortened so that no trailer bytes reach the verifier.
                if (int_cert_v - readPos < COUNT_TO_READ) {
                    readCount = raf.read(buffer, 0, int_cert_v - readPos);
                } else {
                    readCount = raf.read(buffer, 0, COUNT_TO_READ);
                }
                readPos += readCount;
                verifier.update(buffer, 0, readCount);
            }
        } catch (Throwable e) {
            SDKLogger.normalLog(TAG, "parse Signature Info error." + e.toString());
            throw e;
        } finally {
            if (raf != null) {
                try {
                    raf.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return signatureInfo;
    }

    /**
     * The signature comes from the separate .rsa file at ENGINE_MANAGER_SIG_PATH, not from path.
     * The library named by path is hashed in full and has no trailer of its own.
     */
    private SDKVerify.SignatureInfo parseSigInfoForEngineManager(String path) throws IOException, SignatureException {
        RandomAccessFile raf = null;
        SDKVerify.SignatureInfo signatureInfo;
        try {
            File keyFile = new File(ENGINE_MANAGER_SIG_PATH);
            raf = new RandomAccessFile(keyFile, "r");

            int fileLength = (int) keyFile.length();
            signatureInfo = getSigInfo(raf, fileLength);

            if (signatureInfo == null) {
                return null;
            }

            // A path containing ".apk!" names a library stored inside an APK, so it is read from
            // the zip entry instead of the file system.
            if (path.contains(".apk!")) {
                // In an ABI split environment, do the following
                updateVerifierForSplitConfigureApk(path);
            } else {
                updateVerifier(path);
            }
        } catch (Throwable e) {
            SDKLogger.normalLog(TAG, "parse Signature Info error." + e.toString());
            throw e;
        } finally {
            if (raf != null) {
                try {
                    raf.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return signatureInfo;
    }

    /**
     * Feeds an entire plain file into the verifier in 1024-byte reads. Errors are printed and not
     * rethrown, so verify still runs with whatever data was fed.
     */
    private void updateVerifier(String path) {
        FileInputStream fis = null;
        try {
            File keyFile = new File(path);
            fis = new FileInputStream(keyFile);
            byte[] buffer = new byte[1024];
            int readCount = 0;
            int int_cert_v = (int) keyFile.length();
            while (readCount < int_cert_v) {
                int tmp = fis.read(buffer);
                readCount += tmp;
                verifier.update(buffer, 0, tmp);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Cuts the path just after ".apk": for example
     * "/data/app/x/base.apk!/lib/arm64-v8a/libEngineManager.so" gives "/data/app/x/base.apk". It
     * then finds the first entry whose name ends with the ABI directory and library name, and
     * feeds the entry's uncompressed bytes into the verifier.
     */
    private void updateVerifierForSplitConfigureApk(String path) throws IOException, SignatureException {
        ZipFile zipFile = null;
        InputStream libEngineManagerInputStream = null;
        try {
            String apkPath = path.substring(0, path.indexOf(".apk!") + 4);
            SDKLogger.debugLog(TAG, "libEngineMnanager.so'path in split apk : " + apkPath);

            zipFile = new ZipFile(apkPath);
            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            ZipEntry zipEntry = null;
            while (entries.hasMoreElements()) {
                zipEntry = (ZipEntry)entries.nextElement();
                if (zipEntry.getName().endsWith(ABI + "/" + ENGINE_MANAGER_LIB_NAME)) {
                    SDKLogger.debugLog(TAG, "succeed to find libEngineManager.so : " + zipEntry.getName());
                    libEngineManagerInputStream = zipFile.getInputStream(zipEntry);
                    break;
                }
            }

            // The stream check matters when entries exist but none match: zipEntry then holds the
            // last entry, not null.
            if (zipEntry == null || libEngineManagerInputStream == null) {
                throw new FileNotFoundException(ENGINE_MANAGER_LIB_NAME + " not found in " + path);
            }

            byte[] buffer = new byte[1024];
            int readCount = 0;
            // getSize reports the uncompressed size, which matches the bytes the entry stream
            // yields.
            int int_cert_v = (int) zipEntry.getSize();
            while (readCount < int_cert_v) {
                int tmp = libEngineManagerInputStream.read(buffer);
                readCount += tmp;
                verifier.update(buffer, 0, tmp);
            }
            SDKLogger.debugLog(TAG, "update Verifier for : " + path);
        } catch (Throwable e) {
            throw e;
        } finally {
            SDKUtils.close(libEngineManagerInputStream);
            if (zipFile != null) {
                try {
                    zipFile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * code.prod shorter than 256 bytes passes without a signature check. Key A verifies code.prod
     * and the four native libraries; key B verifies every other path, including the key file and
     * rule files. It returns true only when the signature matches, and false for a missing trailer
     * or any exception.
     */
    private boolean verify(String path) {
        try {
            if (path.contains(CODE_PROD_NAME) && ((new File(path)).length() < 256)) {
                SDKLogger.normalLog(TAG, path + "'s integrity check success");
                return true;
            }
            if (path.contains(CODE_PROD_NAME) || path.contains(ENGINE_MANAGER_LIB_NAME) || path.contains(AV_LIB_NAME) || path.contains(RC_LIB_NAME) || path.contains(UP_LIB_NAME)) {
                verifier.initVerify(publicKeyA);
            } else {
                verifier.initVerify(publicKeyB);
            }

            SignatureInfo certInfo = null;
            // Any path containing the EngineManager library name takes the separate-signature
            // route.
            if (path.contains(ENGINE_MANAGER_LIB_NAME)) {
                certInfo = parseSigInfoForEngineManager(path);
            } else {
                certInfo = parseSigInfo(path);
            }
            if (certInfo != null) {
                boolean isVerified = verifier.verify(certInfo.signature);
                if (isVerified) {
                    SDKLogger.normalLog(TAG, path + "'s integrity check success");
                } else {
                    SDKLogger.normalLog(TAG, path + "'s integrity check failure");
                }
                return isVerified;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        SDKLogger.normalLog(TAG, path + "'s integrity check failure");
        return false;
    }

    /**
     * Returns the offset where the signed data ends, but only after the trailer has been
     * validated, so an unsigned file gives -1 instead of an arbitrary offset. A missing file also
     * gives -1.
     */
    public int getSignatureStartOffset(String filePath){
        if (SDKUtils.isEmptyString(filePath)) {
            throw new IllegalArgumentException("filePath cannot be empty.");
        }

        File file = new File(filePath);
        RandomAccessFile raf = null;
        int fileLength;
        int signatureStartOffset;

        try {
            raf = new RandomAccessFile(file, "r");
            fileLength = (int) file.length();

            if (getSigInfo(raf, fileLength) == null) {
                return -1;
            }

            signatureStartOffset = getHeaderPos(raf, fileLength);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return -1;
        } finally {
            if (null != raf) {
                try {
                    raf.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return signatureStartOffset;
    }

    /**
     * Returns the bytes from the signature start offset to the end of the file, which is the
     * trailer. For file length 10000 and offset 9720, it reads 280 bytes. It returns null if the
     * offset is invalid or any read is short or fails.
     */
    public byte[] getSignedData(String path){

        if (SDKUtils.isEmptyString(path)) {
            throw new IllegalArgumentException("path cannot be empty.");
        }

        FileInputStream fis = null;
        byte[] data = null;

        try {
            int skipLen = getSignatureStartOffset(path);

            if(skipLen < 0) {
                return null;
            }

            fis = new FileInputStream(path);
            // available() on a freshly opened file stream is taken as the file length.
            int removeSign = fis.available()-skipLen;
            long result = fis.skip((long) skipLen);

            if (result != skipLen) {
                throw new IOException("Cannot skip offset: " + skipLen);
            }

            data = new byte[removeSign];
            int number = fis.read(data, 0, removeSign);
            if(number != removeSign){
                data = null;
            }
        } catch (Throwable e) {
            e.printStackTrace();
            data = null;
        }finally {
            SDKUtils.close(fis);
        }

        return data;
    }

    /**
     * Verification runs in this order: refresh the key file, copy the EngineManager signature,
     * parse the key file, build both keys, then verify the key file before any listed path. The
     * first failure returns false. Paths containing the key file name are skipped, since it was
     * already checked. A null array returns true.
     */
    public boolean verifyFiles(String[] verifyFilesStr) {
        if (verifyFilesStr == null) {
            return true;
        }

        // With an empty list, or one that holds only key file paths, the result is whatever
        // parseKeyFile returned.
        boolean ret = false;
        try {
            copyKeyFile() ;
            copyEngineManagerSigFile();
            ret = parseKeyFile();
            publicKeyA = getPublicKeyA(SDKVerifyKey.PUBLIC_KEY);
            publicKeyB = getPublicKeyB();
            if (publicKeyA == null || publicKeyB == null) {
                return false;
            }

            verifier = Signature.getInstance("SHA256withRSA");

            if (verifier == null) {
                return false;
            }

            if (!verify(KEY_FILE_PATH)) {
                return false;
            }
            for (String path : verifyFilesStr) {
                if (!path.contains(KEY_FILE_NAME)) {
                    if (!verify(path)) {
                        return false;
                    }
                    ret = true;
                }
            }
        } catch (Throwable e) {
            // Exceptions are logged, and ret keeps the value it had when the exception occurred.
            SDKLogger.normalLog(TAG, "fail to verifyFiles" + e.toString());
        }

        return ret;
    }

    /**
     * Encodes an int as four little-endian bytes, the reverse of byteArrayToInt.
     */
    private byte[] intToByte(int i) {
        byte[] abyte = new byte[4];
        abyte[3] = (byte) (0xff & (i >> 24));
        abyte[2] = (byte) (0xff & (i >> 16));
        abyte[1] = (byte) (0xff & (i >> 8));
        abyte[0] = (byte) (0xff & i);
        return abyte;
    }
}

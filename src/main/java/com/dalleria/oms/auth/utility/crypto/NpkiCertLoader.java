/*
 * Finds certificate files in per-issuer USER folders under /sdcard/NPKI on Android external
 * storage. ensureDirectories creates the expected folder tree. listCertificates walks each entry
 * of /sdcard/NPKI and gathers what loadCertsFrom reads from that entry's USER folder.
 * listMatchingCertificates does the same walk and keeps only certificates that matchesHsm accepts
 * against name-and-key entries held by a KSHsmNet. Both listing methods first require a particular
 * external storage state and throw CryptoException otherwise, and unreadable certificate files are
 * printed and skipped rather than ending the scan.
 */
package com.dalleria.oms.auth.utility.crypto;

import android.os.Environment;

import com.priretec.fido.crypto.SignatureChecker;
import com.dalleria.oms.asm.utility.RandomKeyGenerator;

import java.io.File;
import java.util.Vector;

public class NpkiCertLoader implements CertPathConstants {
    public NpkiCertLoader() {
    }

    /**
     * mkdir creates one level only, so each parent folder appears before its USER child; existing
     * folders are left alone and a failed mkdir is not reported.
     */
    public static void ensureDirectories() {
        File directory = new File("/sdcard/NPKI");
        if (!directory.exists()) {
            directory.mkdir();
        }

        directory = new File("/sdcard/NPKI/KISA");
        if (!directory.exists()) {
            directory.mkdir();
        }

        directory = new File("/sdcard/NPKI/yessign");
        if (!directory.exists()) {
            directory.mkdir();
        }

        directory = new File("/sdcard/NPKI/yessign/USER");
        if (!directory.exists()) {
            directory.mkdir();
        }

        directory = new File("/sdcard/NPKI/SignKorea");
        if (!directory.exists()) {
            directory.mkdir();
        }

        directory = new File("/sdcard/NPKI/SignKorea/USER");
        if (!directory.exists()) {
            directory.mkdir();
        }

        directory = new File("/sdcard/NPKI/KICA");
        if (!directory.exists()) {
            directory.mkdir();
        }

        directory = new File("/sdcard/NPKI/KICA/USER");
        if (!directory.exists()) {
            directory.mkdir();
        }

        directory = new File("/sdcard/NPKI/CrossCert");
        if (!directory.exists()) {
            directory.mkdir();
        }

        directory = new File("/sdcard/NPKI/CrossCert/USER");
        if (!directory.exists()) {
            directory.mkdir();
        }

        directory = new File("/sdcard/NPKI/TradeSign");
        if (!directory.exists()) {
            directory.mkdir();
        }

        directory = new File("/sdcard/NPKI/TradeSign/USER");
        if (!directory.exists()) {
            directory.mkdir();
        }

        directory = new File("");
        if (!directory.exists()) {
            directory.mkdir();
        }

        directory = new File("/sdcard/NPKI/NCASign/USER");
        if (!directory.exists()) {
            directory.mkdir();
        }

    }

    /**
     * Returns certificates from every issuer folder, concatenated in listing order into one
     * Vector.
     */
    public static Vector<ValidityInfo> listCertificates() throws CryptoException {
        // The storage state is compared with an unscrambled constant; any other state throws
        // before any folder is touched.
        if (!Environment.getExternalStorageState().equals(RandomKeyGenerator.unscramble(""))) {
            throw new CryptoException(SignatureChecker.xorDecode(""));
        } else {
            ensureDirectories();
            Vector<ValidityInfo> certificates = new Vector<>();
            Vector<ValidityInfo> found = new Vector<>();
            // Each name directly under /sdcard/NPKI is treated as an issuer, including the folders
            // ensureDirectories just created.
            String[] issuers = new File("/sdcard/NPKI").list();

            for (int i = 0; i < issuers.length; ++i) {
                // The path is built from a prefix, the issuer name, a separator and USER.
                String userDirectory = new StringBuilder()
                        .insert(0, RandomKeyGenerator.unscramble("")).append(issuers[i])
                        .append(SignatureChecker.xorDecode("")).append("USER").toString();
                found = loadCertsFrom(userDirectory);

                for (int j = 0; j < found.size(); ++j) {
                    certificates.addElement(found.elementAt(j));
                }
            }

            return certificates;
        }
    }

    /**
     * Runs the same gathering as listCertificates, then a second pass that reads each certificate
     * file and keeps those matchesHsm accepts, building a new ValidityInfo from a second file at
     * the same path.
     */
    public static Vector<ValidityInfo> listMatchingCertificates(KSHsmNet net) throws CryptoException {
        if (!Environment.getExternalStorageState().equals(RandomKeyGenerator.unscramble(""))) {
            throw new CryptoException(SignatureChecker.xorDecode(""));
        } else {
            ensureDirectories();
            Vector<ValidityInfo> certificates = new Vector<>();
            Vector<ValidityInfo> found = new Vector<>();
            Vector<ValidityInfo> matching = new Vector<>();
            String[] issuers = new File("/sdcard/NPKI").list();

            for (int i = 0; i < issuers.length; ++i) {
                String userDirectory = new StringBuilder()
                        .insert(0, RandomKeyGenerator.unscramble("")).append(issuers[i])
                        .append(SignatureChecker.xorDecode("")).append("USER").toString();
                found = loadCertsFrom(userDirectory);

                for (int j = 0; j < found.size(); ++j) {
                    certificates.addElement(found.elementAt(j));
                }
            }

            for (int i = 0; i < certificates.size(); ++i) {
                // getExtraData is used as the folder path the certificate was loaded from, and
                // file suffixes are appended to it.
                String certPath = certificates.elementAt(i).getExtraData();

                try {
                    byte[] certData = Base64Codec.readFile(new StringBuilder().insert(0, certPath)
                            .append(RandomKeyGenerator.unscramble("")).toString());
                    if (matchesHsm(certData, net)) {
                        byte[] fileData = Base64Codec.readFile(new StringBuilder().insert(0, certPath)
                                .append(SignatureChecker.xorDecode("")).toString());
                        matching.addElement(new ValidityInfo(fileData, certPath));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            return matching;
        }
    }

    /**
     * getStatusCode serves as the number of entries in net, and a count of 0 accepts every
     * certificate without parsing it.
     */
    private static boolean matchesHsm(byte[] certData, KSHsmNet net) throws CryptoException {
        int count = net.getStatusCode();
        DebugLog.logInfo(new StringBuilder()
                .insert(0, RandomKeyGenerator.unscramble(""))
                .append(count).toString());
        if (count == 0) {
            return true;
        }
        CryptoValue cert = new CryptoValue(certData);
        byte[] keyData = cert.signatureValue.privateKeyInfo.keyData;
        // The name to match is the certificate's getStringL value plus a fixed suffix.
        String expectedName = new StringBuilder().insert(0, cert.getStringL())
                .append(SignatureChecker.xorDecode("")).toString();
        byte[][] entries = net.getBuffers();

        for (int i = 0; i < count; ++i) {
            // each entry is split at ';' into a name part and a key part
            int separator;
            for (separator = 0; separator < entries[i].length && entries[i][separator] != 59; ++separator) {
            }

            // Example: entry bytes "ab;XYZ" (length 6) stop at separator 2, giving namePart "ab"
            // and a keyPart of 6 - 2 - 1 = 3 bytes, "XYZ".
            byte[] namePart = new byte[separator];
            byte[] keyPart = new byte[entries[i].length - separator - 1];
            System.arraycopy(entries[i], 0, namePart, 0, separator);
            System.arraycopy(entries[i], separator + 1, keyPart, 0, entries[i].length - separator - 1);
            // Both parts must match: the name compared as a String and the key part byte for byte
            // against keyData.
            if (new String(namePart).compareTo(expectedName) == 0 && Base64Codec.bytesEqual(keyPart, keyData)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Returns an empty Vector when the folder does not exist; otherwise each folder entry becomes
     * a ValidityInfo built from a file read under that entry's path.
     */
    public static Vector<ValidityInfo> loadCertsFrom(String directoryPath) {
        File directory = new File(directoryPath);
        Vector<ValidityInfo> certificates = new Vector<>();
        if (directory.exists()) {
            String[] names = directory.list();
            int count = names.length;

            for (int i = 0; i < count; ++i) {
                String certPath = new StringBuilder().insert(0, directoryPath)
                        .append(RandomKeyGenerator.unscramble("")).append(names[i]).toString();

                try {
                    byte[] certData = Base64Codec.readFile(new StringBuilder().insert(0, certPath)
                            .append(SignatureChecker.xorDecode("")).toString());
                    certificates.addElement(new ValidityInfo(certData, certPath));
                } catch (Exception e) {
                    // Entries whose file cannot be read are printed and skipped, so one bad entry
                    // does not stop the listing.
                    System.out.println(e);
                }
            }
        }

        return certificates;
    }
}

package com.selvetra.ks;

import org.spongycastle.crypto.engines.SEEDEngine;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * SEED-CBC with PKCS#5 padding, the message table of the relay, and reading a certificate folder's files.
 */
public final class G {
    private static G instance;

    private G() {
    }

    /** Decrypts; null on failure (wrong key, bad padding). */
    public static byte[] a(byte[] in, byte[] iv, byte[] key) {
        return KeyUnwrapper.cbc(new SEEDEngine(), false, key, iv, in);
    }

    /** Encrypts; null on failure. */
    public static byte[] b(byte[] in, byte[] iv, byte[] key) {
        return KeyUnwrapper.cbc(new SEEDEngine(), true, key, iv, in);
    }

    public static synchronized G d() {
        if (instance == null) {
            instance = new G();
        }
        return instance;
    }

    /** Message text for a relay result. The callers' arguments are hidden (emptied): yields what it is given. */
    public String c(String message) {
        return message;
    }

    /** The certificate file of a certificate folder (f.getCertReference()). */
    public static byte[] f(String certFolder) throws IOException {
        return Files.readAllBytes(new File(certFolder, h.CERT_FILE).toPath());
    }

    /** The private key file of a certificate folder. */
    public static byte[] g(String certFolder) throws IOException {
        return Files.readAllBytes(new File(certFolder, h.KEY_FILE).toPath());
    }

    /** DER of a file's contents: PEM text is unwrapped, DER is returned as it is. */
    public static byte[] h(byte[] contents) throws IOException {
        if (contents.length > 0 && contents[0] == 0x30) {
            return contents;
        }
        return PemUtil.decodePem(new String(contents, "US-ASCII"));
    }
}

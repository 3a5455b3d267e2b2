package com.selvetra.ks;

import org.spongycastle.util.encoders.Base64;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** PEM text (or bare base64) to DER, and the PEM files of a key store folder. */
public final class PemUtil {
    private PemUtil() {
    }

    public static byte[] decodePem(String text) throws IOException {
        String body = text;
        int begin = body.indexOf("-----BEGIN");
        if (begin >= 0) {
            int start = body.indexOf('\n', begin);
            int end = body.indexOf("-----END", start < 0 ? begin : start);
            if (start < 0 || end < 0) {
                throw new IOException("bad PEM");
            }
            body = body.substring(start + 1, end);
        }
        body = body.replaceAll("\\s", "");
        if (body.isEmpty()) {
            throw new IOException("empty");
        }
        try {
            return Base64.decode(body);
        } catch (Exception e) {
            throw new IOException("bad base64", e);
        }
    }

    /** The certificate PEM of a key store folder. */
    public static String readCertPem(String folder) throws IOException {
        return new String(Files.readAllBytes(new File(folder, "cert.pem").toPath()), StandardCharsets.US_ASCII);
    }

    /** The private key PEM of a key store folder. */
    public static String readKeyPem(String folder) throws IOException {
        return new String(Files.readAllBytes(new File(folder, "key.pem").toPath()), StandardCharsets.US_ASCII);
    }
}

package com.selvetra.ks;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Vector;

/**
 * The NPKI certificate store: folders NPKI/&lt;CA&gt;/USER/&lt;name&gt;/ holding signCert.der and signPri.key, under
 * the app's files folder and under external storage.
 */
public final class h {
    static final String ROOT = "NPKI";
    static final String CERT_FILE = "signCert.der";
    static final String KEY_FILE = "signPri.key";

    private h() {
    }

    /** Every certificate in the store. */
    public static Vector<f> h(Context context) {
        Vector<f> certs = new Vector<f>();
        scan(new File(context.getFilesDir(), ROOT), certs);
        File external = Environment.getExternalStorageDirectory();
        if (external != null) {
            scan(new File(external, ROOT), certs);
        }
        return certs;
    }

    private static void scan(File dir, Vector<f> certs) {
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        Arrays.sort(children);
        File cert = new File(dir, CERT_FILE);
        if (cert.isFile() && new File(dir, KEY_FILE).isFile()) {
            try {
                certs.add(new f(Files.readAllBytes(cert.toPath()), dir));
            } catch (Exception e) {
                // not a certificate: not listed
            }
        }
        for (File child : children) {
            if (child.isDirectory()) {
                scan(child, certs);
            }
        }
    }

    private static String[] split(String filter) {
        return filter.split("[|,]");
    }

    /** Those whose issuer DN contains one of the |- or ,-separated names. */
    public static Vector<f> j(Vector<f> certs, String issuerFilter) {
        Vector<f> result = new Vector<f>();
        for (f c : certs) {
            for (String name : split(issuerFilter)) {
                String n = name.trim();
                if (!n.isEmpty() && c.d().toLowerCase().contains(n.toLowerCase())) {
                    result.add(c);
                    break;
                }
            }
        }
        return result;
    }

    /** Those whose policy OID is one of the |- or ,-separated OIDs. */
    public static Vector<f> l(Vector<f> certs, String policyOidFilter) {
        Vector<f> result = new Vector<f>();
        for (f c : certs) {
            for (String oid : split(policyOidFilter)) {
                if (oid.trim().equals(c.policyOid())) {
                    result.add(c);
                    break;
                }
            }
        }
        return result;
    }

    /** Stores a certificate and its encrypted private key (an imported pair); 0 when written, -1 on failure. */
    public static int a(Context context, byte[] cert, byte[] key) {
        try {
            f parsed = new f(cert, null);
            String ca = parsed.e().isEmpty() ? "CA" : parsed.e();
            File dir = new File(new File(new File(new File(context.getFilesDir(), ROOT), safe(ca)), "USER"),
                    safe(parsed.n()));
            if (!dir.isDirectory() && !dir.mkdirs()) {
                return -1;
            }
            write(new File(dir, CERT_FILE), cert);
            write(new File(dir, KEY_FILE), key);
            return 0;
        } catch (Exception e) {
            return -1;
        }
    }

    private static String safe(String name) {
        return name.replaceAll("[/\\\\:*?\"<>|]", "_");
    }

    static void write(File file, byte[] data) throws IOException {
        FileOutputStream out = new FileOutputStream(file);
        try {
            out.write(data);
        } finally {
            out.close();
        }
    }
}

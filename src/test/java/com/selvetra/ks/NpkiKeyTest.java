/*
 * Issues test certificates with NpkiTestCerts, then checks what the certificate code answers for
 * them: q() for three validity periods, h.l for two filter strings, i.d for a key file rewritten
 * in PBES2, and i.l for signatures from D.c and D.k, each checked on the signed text and on
 * another. Each test finds its certificate by matching n() against the issued DN among the entries
 * h.h returns for the context. The issue call must therefore come before that lookup.
 */
package com.selvetra.ks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.galmetec.keiscustom.dalleria.kswireless2.NpkiTestCerts;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.spongycastle.asn1.nist.NISTObjectIdentifiers;
import org.spongycastle.asn1.pkcs.PrivateKeyInfo;
import org.spongycastle.jce.provider.BouncyCastleProvider;
import org.spongycastle.pkcs.PKCS8EncryptedPrivateKeyInfo;
import org.spongycastle.pkcs.PKCS8EncryptedPrivateKeyInfoBuilder;
import org.spongycastle.pkcs.jcajce.JcePKCSPBEOutputEncryptorBuilder;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Vector;

/** What the jobs don't reach of the certificate store and the NPKI key: expiry state, policy filter, PBES2 key files, tampered signatures. */
@RunWith(RobolectricTestRunner.class)
public class NpkiKeyTest {
    /**
     * Robolectric's application; every issue call and lookup in these tests uses this one context.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * A linear search that calls h.h again on each lookup. With no match it fails the test, naming
     * the DN, instead of returning null.
     */
    private f find(String dn) {
        for (f c : h.h(context)) {
            if (c.n().equals(dn)) {
                return c;
            }
        }
        throw new AssertionError("not in the store: " + dn);
    }

    @Test
    public void expiryStateAndPolicyFilter() throws Exception {
        NpkiTestCerts.Issued valid = NpkiTestCerts.issue(context, "valid", 365);
        NpkiTestCerts.Issued soon = NpkiTestCerts.issue(context, "soon", 10);
        NpkiTestCerts.Issued expired = NpkiTestCerts.issue(context, "expired", -1);

        Vector<f> all = h.h(context);
        // Expected q() values: 1 for 365 days, 0 for 10 days, -1 for a certificate that ended a
        // day ago.
        assertEquals(1, find(valid.dn).q());
        assertEquals(0, find(soon.dn).q());
        assertEquals(-1, find(expired.dn).q());

        // The test expects all three issued certificates to match once NpkiTestCerts.POLICY_OID is
        // one of the '|'-separated entries, and none to match "1.2.3" alone.
        assertEquals(3, h.l(all, "1.2.3|" + NpkiTestCerts.POLICY_OID).size());
        assertEquals(0, h.l(all, "1.2.3").size());
    }

    @Test
    public void pbes2KeyFileOpensWithItsPassword() throws Exception {
        NpkiTestCerts.Issued issued = NpkiTestCerts.issue(context, "user", 365);
        f cert = find(issued.dn);

        // a key file in PBES2 (PBKDF2 + AES-CBC)
        PKCS8EncryptedPrivateKeyInfo pbes2 = new PKCS8EncryptedPrivateKeyInfoBuilder(
                PrivateKeyInfo.getInstance(issued.keys.getPrivate().getEncoded()))
                .build(new JcePKCSPBEOutputEncryptorBuilder(NISTObjectIdentifiers.id_aes128_CBC)
                        .setProvider(new BouncyCastleProvider()).build("pbes2-pass".toCharArray()));
        // Writes signPri.key into the folder cert.j() returns, replacing any file of that name
        // with the PBES2 encoding.
        Files.write(new File(cert.j(), "signPri.key").toPath(), pbes2.getEncoded());
        // After the rewrite only the new password is expected to open it; NpkiTestCerts.PASSWORD
        // must fail.
        assertTrue(i.d(cert.j(), "pbes2-pass"));
        assertFalse(i.d(cert.j(), NpkiTestCerts.PASSWORD));
    }

    @Test
    public void detachedSignaturesFailOnOtherText() throws Exception {
        NpkiTestCerts.Issued issued = NpkiTestCerts.issue(context, "signer", 365);
        f cert = find(issued.dn);
        // The same text as UTF-8 bytes; the failing check differs only in the amount.
        byte[] text = "이체 10000원".getBytes(StandardCharsets.UTF_8);

        for (byte[] sig : new byte[][] {D.c(cert, "이체 10000원", NpkiTestCerts.PASSWORD),
                D.k(cert, "이체 10000원", NpkiTestCerts.PASSWORD)}) {
            assertTrue(i.l(text, sig, context));
            assertFalse(i.l("이체 99999원".getBytes(StandardCharsets.UTF_8), sig, context));
        }
    }
}
